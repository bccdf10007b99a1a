package net.zalsatia.imbus.application.testing;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.TimeZone;

/**
 * Runs the tests in a fixed-offset time zone where it is about 10:00 when they start, so that the stand-in
 * timetable has departures left today whenever the tests run (the app and the stand-in server read local time).
 */
public class DaytimeTimeZone extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        long utcMinuteOfDay = (System.currentTimeMillis() / 60000L) % (24 * 60);
        long offset = 10 * 60 - utcMinuteOfDay;
        // Keeps the offset within GMT-12:00..GMT+11:59. At 23:00 UTC, -780 becomes +660:
        // GMT+11:00, 10:00 the next day.
        if (offset < -12 * 60) {
            offset += 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(
                String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }
}
