/*
 * A mutable pairing of a day category with its list of departure times. The list reference is
 * stored as given, not copied. equals and hashCode both compare the two fields, with null treated
 * as a value of its own.
 */
package net.zalsatia.smarttimetable2.model;

import java.util.List;

/**
 * The timetable for a day category.
 */
public class DayTimetable {

	private DayCategory dayCategory;
	
	private List<TimetableTime> timeList;

	public DayTimetable() {

	}

	public DayTimetable(DayCategory dayCategory) {
		this.dayCategory = dayCategory;
	}

	public DayTimetable(DayCategory dayCategory, List<TimetableTime> timeList) {
		this.dayCategory = dayCategory;
		this.timeList = timeList;
	}

	public DayCategory getDayCategory() {
		return dayCategory;
	}

	public void setDayCategory(DayCategory dayCategory) {
		this.dayCategory = dayCategory;
	}

	public List<TimetableTime> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<TimetableTime> timeList) {
		this.timeList = timeList;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		DayTimetable other = (DayTimetable) obj;

		if (dayCategory == null) {
			if (other.dayCategory != null)
				return false;
		} else if (!dayCategory.equals(other.dayCategory))
			return false;

		// List.equals compares element by element in order, so the same times in a different order
		// are not equal.
		if (timeList == null) {
			if (other.timeList != null)
				return false;
		} else if (!timeList.equals(other.timeList))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;

		// This combines the same two fields that equals compares, so equal timetables hash alike.
		// Changing either field through a setter after the object is stored as a hash key changes
		// its hash.
		result = prime * result + ((dayCategory == null) ? 0 : dayCategory.hashCode());

		result = prime * result + ((timeList == null) ? 0 : timeList.hashCode());

		return result;
	}

}
