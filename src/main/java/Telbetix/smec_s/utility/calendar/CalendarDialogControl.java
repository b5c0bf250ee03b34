package Telbetix.smec_s.utility.calendar;

public class CalendarDialogControl {
}
