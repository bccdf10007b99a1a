/*
 * Renders one departure into a pair of TextViews: a clock time and a relative "departs in" label,
 * coloured from three ColorStateLists fixed at construction. The DepartureDateTime overload
 * unpacks the timetable time and the determined flag, treating a null departure as undetermined,
 * and passes them to the worker overload. That overload first works out text, colour and
 * visibility for both labels and only then writes them to the views. An undetermined departure
 * shows a placeholder time, and a determined one is compared with the current time in whole
 * minutes to choose the label.
 */
package net.zalsatia.imbus.application.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import net.zalsatia.imbus.application.model.DepartureDateTime;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.TimetableDateTime;
import net.zalsatia.smarttimetable2.model.TimetableTime;

public class DepartureTextViewFormatter {

    /**
     * Primary marks departures up to ten minutes away and tertiary those 11 to 30 minutes away;
     * secondary always colours the time label and is the default for the relative one.
     */
    private ColorStateList primaryColorStateList;
    private ColorStateList secondaryColorStateList;
    private ColorStateList tertiaryColorStateList;

    public DepartureTextViewFormatter(final ColorStateList primaryColorStateList,
                                      final ColorStateList secondaryColorStateList,
                                      final ColorStateList tertiaryColorStateList) {
        this.primaryColorStateList = primaryColorStateList;
        this.secondaryColorStateList = secondaryColorStateList;
        this.tertiaryColorStateList = tertiaryColorStateList;
    }

    public void updateTextViews(final DepartureDateTime departureDateTime,
                                TextView textViewMinDep, TextView textViewDep)
    {
        // A null departure leaves time null and determined false, so the worker shows the
        // placeholder.
        TimetableDateTime time = null;
        boolean determined = false;
        if (departureDateTime != null) {
            time = departureDateTime.getTimetableDateTime();
            determined = departureDateTime.isDetermined();
        }
        updateTextViews(time, determined, textViewMinDep, textViewDep);
    }

    public void updateTextViews(final TimetableDateTime time,
                                boolean determined,
                                TextView textViewTime, TextView textViewDepartsIn)
    {
        // Defaults hide both labels and leave them empty, and the branches below change only what
        // they need, so a determined departure with a null time or date-time hides both views.
        CharSequence textTime = "";
        ColorStateList colorStateListDepartsIn = secondaryColorStateList;
        int visibleTimeDeparts = View.GONE;
        int visibleDepartsIn = View.GONE;
        CharSequence textDepartsIn = "";
        // The targets start as given; departures up to ten minutes away swap them, so the relative
        // label lands in the first view and the time in the second.
        TextView targetTime = textViewTime;
        TextView targetDepartsIn = textViewDepartsIn;

        if (determined)
        {
            if (time != null) {
                DateTime timeDeparts = time.getDateTime();
                if (timeDeparts != null) {
                    visibleTimeDeparts = View.VISIBLE;
                    textTime = TimetableTime.toString(timeDeparts.getHour(), timeDeparts.getMinute(), time.getTags());
                    
                    DateTime now = DateTime.now();
                    long ticksDeparts = timeDeparts.getTicks();
                    // Both tick counts are divided by 60000 and truncated before the subtraction,
                    // so the difference counts boundaries crossed rather than time elapsed: ticks
                    // 120001 and 119999 give 2 - 1 = 1.
                    long minutesDeparts = ticksDeparts / 60000L;
                    long minutesNow = now.getTicks() / 60000L;
                    long minutesFromNowToDeparts = minutesDeparts - minutesNow;
                    // Negative differences and those over 30 match no branch, so the time is shown
                    // and the relative label stays hidden.
                    if (minutesFromNowToDeparts == 0) {
                        colorStateListDepartsIn = primaryColorStateList;
                        visibleDepartsIn = View.VISIBLE;
                        textDepartsIn = "do 1 min";
                        // For imminent departures the two views swap their contents.
                        targetTime = textViewDepartsIn;
                        targetDepartsIn = textViewTime;
                    } else if (minutesFromNowToDeparts >= 1 && minutesFromNowToDeparts <= 10) {
                        colorStateListDepartsIn = primaryColorStateList;
                        visibleDepartsIn = View.VISIBLE;
                        textDepartsIn = String.format("za %d min", minutesFromNowToDeparts);
                        targetTime = textViewDepartsIn;
                        targetDepartsIn = textViewTime;
                    } else if (minutesFromNowToDeparts >= 11 && minutesFromNowToDeparts <= 30) {
                        // From 11 to 30 minutes the label is shown in the tertiary colour, and the
                        // views keep their own roles.
                        colorStateListDepartsIn = tertiaryColorStateList;
                        visibleDepartsIn = View.VISIBLE;
                        textDepartsIn = String.format("za %d min", minutesFromNowToDeparts);
                    }
                }
            }
        } else {
            // Undetermined departures show the placeholder in the time view, and the relative view
            // stays hidden.
            visibleTimeDeparts = View.VISIBLE;
            textTime = "--:--";
        }

        // Null views are skipped, so a caller may pass only one of the two.
        if (targetTime != null) {
            targetTime.setText(textTime);
            // The time label always uses the secondary colour, whichever view it lands in.
            targetTime.setTextColor(secondaryColorStateList);
            targetTime.setVisibility(visibleTimeDeparts);
        }
        if (targetDepartsIn != null) {
            targetDepartsIn.setText(textDepartsIn);
            targetDepartsIn.setTextColor(colorStateListDepartsIn);
            targetDepartsIn.setVisibility(visibleDepartsIn);
        }
    }

    public ColorStateList getPrimaryColorStateList() {
        return primaryColorStateList;
    }

    public ColorStateList getSecondaryColorStateList() {
        return secondaryColorStateList;
    }

    public ColorStateList getTertiaryColorStateList() {
        return tertiaryColorStateList;
    }
}
