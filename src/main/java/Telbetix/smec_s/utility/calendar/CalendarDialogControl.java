package Telbetix.smec_s.utility.calendar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Dialogo di scelta di una data da un calendario mensile. getDate() restituisce il giorno
 * scelto, null se il dialogo e' stato chiuso senza scelta.
 */
public class CalendarDialogControl extends JDialog {

	private static final long serialVersionUID = 1L;

	private GregorianCalendar iMonth;
	private GregorianCalendar iDate = null;
	private JLabel iMonthLabel = new JLabel("", SwingConstants.CENTER);
	private JPanel iDaysPanel = new JPanel(new GridLayout(0, 7));

	public CalendarDialogControl(Dialog aOwner, String aTitle, boolean aModal) {
		this(aOwner, aTitle, aModal, new GregorianCalendar());
	}

	public CalendarDialogControl(Dialog aOwner, String aTitle, boolean aModal, GregorianCalendar aInitial) {
		super(aOwner, aTitle, aModal);
		init(aInitial);
	}

	public CalendarDialogControl(Frame aOwner, String aTitle, boolean aModal) {
		this(aOwner, aTitle, aModal, new GregorianCalendar());
	}

	public CalendarDialogControl(Frame aOwner, String aTitle, boolean aModal, GregorianCalendar aInitial) {
		super(aOwner, aTitle, aModal);
		init(aInitial);
	}

	private void init(GregorianCalendar aInitial) {
		// The initial calendar is cloned so that month navigation never changes the caller's
		// object. Day 1 keeps month arithmetic from clamping the day, and fillDays relies on
		// DAY_OF_WEEK being that of the first day.
		iMonth = (GregorianCalendar) (aInitial == null ? new GregorianCalendar() : aInitial.clone());
		iMonth.set(Calendar.DAY_OF_MONTH, 1);
		JButton vPrev = new JButton("<");
		JButton vNext = new JButton(">");
		vPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iMonth.add(Calendar.MONTH, -1);
				fillDays();
			}
		});
		vNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iMonth.add(Calendar.MONTH, 1);
				fillDays();
			}
		});
		JPanel vTop = new JPanel(new BorderLayout());
		vTop.add(vPrev, BorderLayout.WEST);
		vTop.add(iMonthLabel, BorderLayout.CENTER);
		vTop.add(vNext, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vTop, BorderLayout.NORTH);
		getContentPane().add(iDaysPanel, BorderLayout.CENTER);
		JPanel vBottom = new JPanel(new FlowLayout());
		JButton vToday = new JButton("Oggi");
		vToday.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen date also carries the current time of day. Days picked from the grid
				// keep the time fields of iMonth.
				choose(new GregorianCalendar());
			}
		});
		vBottom.add(vToday);
		getContentPane().add(vBottom, BorderLayout.SOUTH);
		fillDays();
		setSize(320, 260);
	}

	private void fillDays() {
		// The grid is rebuilt on every month change and must be revalidated afterwards.
		iDaysPanel.removeAll();
		DateFormatSymbols vSymbols = new DateFormatSymbols();
		iMonthLabel.setText(vSymbols.getMonths()[iMonth.get(Calendar.MONTH)] + " " + iMonth.get(Calendar.YEAR));
		String[] vDays = vSymbols.getShortWeekdays();
		int vFirstDay = iMonth.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Weekday names are rotated to start at the locale's first day. Names sit at indexes
			// 1..7 with SUNDAY = 1. With MONDAY (2) first, i = 0 gives index 2 and i = 6 gives
			// index 1.
			iDaysPanel.add(new JLabel(vDays[(vFirstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		// This gives the number of empty cells before day 1. A month starting on Wednesday (4)
		// with Monday (2) first gets 2 blanks.
		int vOffset = (iMonth.get(Calendar.DAY_OF_WEEK) - vFirstDay + 7) % 7;
		for (int i = 0; i < vOffset; i++) {
			iDaysPanel.add(new JLabel(""));
		}
		int vMax = iMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= vMax; d++) {
			final int vDay = d;
			JButton vButton = new JButton(String.valueOf(d));
			vButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
			vButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The month is cloned so that iMonth stays on day 1.
					GregorianCalendar vDate = (GregorianCalendar) iMonth.clone();
					vDate.set(Calendar.DAY_OF_MONTH, vDay);
					choose(vDate);
				}
			});
			iDaysPanel.add(vButton);
		}
		iDaysPanel.revalidate();
		iDaysPanel.repaint();
	}

	private void choose(GregorianCalendar aDate) {
		iDate = aDate;
		// The dialog is hidden, not disposed, so a modal setVisible(true) returns and getDate can
		// be read. On reuse, a closed dialog still returns the earlier choice.
		setVisible(false);
	}

	/** Data scelta; null se non e' stata scelta */
	public GregorianCalendar getDate() {
		return iDate;
	}
}
