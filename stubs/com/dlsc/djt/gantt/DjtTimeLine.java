/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtTimeLine: the time axis of a sheet. A time unit is one millisecond since the epoch; the time line
 * keeps the earliest/latest times of the plan (shown whole once both are set), the current time, the visible range of units and the
 * grid level (0 hour, 1 half day, 2 day, 3 week, 4 month, 5 year).
 */
package com.dlsc.djt.gantt;

import java.util.Calendar;

public class DjtTimeLine {

	private static final long DAY = 86400000L;
	private Calendar iEarliest;
	private Calendar iLatest;
	private long iFirstUnit;
	private long iLastUnit;
	private int iGridLevel = 2;
	private final DjtSheet iSheet;

	public DjtTimeLine(DjtSheet aSheet) {
		iSheet = aSheet;
		iFirstUnit = getTimeUnit(getTime(getTimeNowUnit(), 2));
		iLastUnit = iFirstUnit + 30 * DAY;
	}

	public void setEarliestTime(Calendar aTime) {
		iEarliest = aTime == null ? null : (Calendar) aTime.clone();
		showPlan();
	}

	public Calendar getEarliestTime() {
		return iEarliest == null ? null : (Calendar) iEarliest.clone();
	}

	public void setLatestTime(Calendar aTime) {
		iLatest = aTime == null ? null : (Calendar) aTime.clone();
		showPlan();
	}

	/** The time line spans the plan: once both ends are known the visible range is the whole plan. */
	private void showPlan() {
		if (iEarliest != null && iLatest != null) {
			makeVisible(getTimeUnit(iEarliest), getTimeUnit(iLatest));
		}
	}

	public Calendar getLatestTime() {
		return iLatest == null ? null : (Calendar) iLatest.clone();
	}

	/** Scrolls the visible range so that it starts at aTime, keeping its length. */
	public void setCurrentTime(Calendar aTime) {
		long vLength = iLastUnit - iFirstUnit;
		iFirstUnit = getTimeUnit(aTime);
		iLastUnit = iFirstUnit + vLength;
		changed();
	}

	public long getTimeNowUnit() {
		return System.currentTimeMillis();
	}

	public long getTimeUnit(Calendar aTime) {
		return aTime.getTimeInMillis();
	}

	/** Time of unit aUnit, cut to the start of its hour/half day/day/week/month/year by aLevel (0-5; other values: not cut). */
	public Calendar getTime(long aUnit, int aLevel) {
		Calendar vCal = Calendar.getInstance();
		vCal.setTimeInMillis(aUnit);
		if (aLevel >= 0 && aLevel <= 5) {
			vCal.set(Calendar.MILLISECOND, 0);
			vCal.set(Calendar.SECOND, 0);
			vCal.set(Calendar.MINUTE, 0);
			if (aLevel == 1) {
				vCal.set(Calendar.HOUR_OF_DAY, vCal.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 12);
			} else if (aLevel >= 2) {
				vCal.set(Calendar.HOUR_OF_DAY, 0);
			}
			if (aLevel == 3) {
				vCal.set(Calendar.DAY_OF_WEEK, vCal.getFirstDayOfWeek());
			} else if (aLevel >= 4) {
				vCal.set(Calendar.DAY_OF_MONTH, 1);
			}
			if (aLevel == 5) {
				vCal.set(Calendar.MONTH, Calendar.JANUARY);
			}
		}
		return vCal;
	}

	public void makeVisible(long aFirstUnit, long aLastUnit) {
		iFirstUnit = aFirstUnit;
		iLastUnit = Math.max(aFirstUnit + 1, aLastUnit);
		changed();
	}

	public long getFirstTimeUnit() {
		return iFirstUnit;
	}

	public long getLastTimeUnit() {
		return iLastUnit;
	}

	public void setGridLevel(int aLevel) {
		iGridLevel = aLevel;
		changed();
	}

	public int getGridLevel() {
		return iGridLevel;
	}

	private void changed() {
		if (iSheet != null) {
			iSheet.repaint();
		}
	}
}
