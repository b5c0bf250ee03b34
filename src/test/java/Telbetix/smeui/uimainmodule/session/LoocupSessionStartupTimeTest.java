package Telbetix.smeui.uimainmodule.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class LoocupSessionStartupTimeTest {

	@Test
	public void slowestStartupStepsComeFirstAndPrintOneFieldEach() {
		// The constructor takes the start time in milliseconds first and the elapsed time last.
		// The middle fields may be null.
		Vector<LoocupSessionStartupTime> list = new Vector<LoocupSessionStartupTime>();
		list.add(new LoocupSessionStartupTime(1000L, "J1", "FUN", "fast", "v1", "F1", 20));
		list.add(new LoocupSessionStartupTime(2000L, "J1", "FUN", "slow", "v2", "F2", 900));
		list.add(new LoocupSessionStartupTime(3000L, null, null, "mid", null, null, 300));
		LoocupSessionStartupTimeComparator c = new LoocupSessionStartupTimeComparator();
		// TIME_DESCEND orders by elapsed time from largest, so 900, 300, 20 gives slow, mid, fast.
		c.setCompareCriteria(LoocupSessionStartupTimeComparator.COMPARE_FIELD.TIME_DESCEND);
		Collections.sort(list, c);
		assertEquals("slow", list.get(0).getDescrizione());
		assertEquals("fast", list.get(2).getDescrizione());

		// The -1 limit keeps trailing empty fields, so the count stays 7 even with empty values.
		String[] fields = list.get(0).toString(";").split(";", -1);
		assertEquals(7, fields.length);
		// The first field is the start time: eight digits, a dash, then hh:mm:ss,SSS.
		assertTrue(fields[0].matches("\\d{8}-\\d\\d:\\d\\d:\\d\\d,\\d{3}"));
		// Field 1 is the elapsed time, field 2 the second constructor argument and field 6 the
		// sixth.
		assertEquals("900", fields[1]);
		assertEquals("J1", fields[2]);
		assertEquals("F2", fields[6]);
	}

	@Test
	public void sortsByStartTimeAndByText() {
		Vector<LoocupSessionStartupTime> list = new Vector<LoocupSessionStartupTime>();
		list.add(new LoocupSessionStartupTime(3000L, "B", "2", "d", "v", "f", 1));
		list.add(new LoocupSessionStartupTime(1000L, "C", "1", "d", "v", "f", 5));
		list.add(new LoocupSessionStartupTime(2000L, "A", "3", "d", "v", "f", 3));
		LoocupSessionStartupTimeComparator c = new LoocupSessionStartupTimeComparator();
		// One comparator is reused by switching criteria. NOW, TIPO and TIME all sort ascending.
		c.setCompareCriteria(LoocupSessionStartupTimeComparator.COMPARE_FIELD.NOW);
		Collections.sort(list, c);
		assertEquals(1000L, list.get(0).getNow());
		c.setCompareCriteria(LoocupSessionStartupTimeComparator.COMPARE_FIELD.TIPO);
		Collections.sort(list, c);
		assertEquals("A", list.get(0).getTipo());
		c.setCompareCriteria(LoocupSessionStartupTimeComparator.COMPARE_FIELD.TIME);
		Collections.sort(list, c);
		assertEquals(1, list.get(0).getTimeElapsed());
	}
}
