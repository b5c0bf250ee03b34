package Telbetix.smec_s.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilityTest {

	/** Fixed-length fields as the AS/400 answers need them (see XmlUtility, UIVariableManager). */
	@Test
	public void toSizedStringAlignsPadsAndTruncates() {
		// true pads on the right (left-aligned), false pads on the left.
		assertEquals("AB   ", StringUtility.toSizedString("AB", 5, true));
		assertEquals("   AB", StringUtility.toSizedString("AB", 5, false));
		assertEquals("00042", StringUtility.toSizedString("42", 5, false, '0'));
		// Longer text keeps its start and is cut at the right.
		assertEquals("ABC", StringUtility.toSizedString("ABCDE", 3, true));
		// null is treated as empty, so the result is all padding.
		assertEquals("  ", StringUtility.toSizedString(null, 2, true));
		assertEquals("07", StringUtility.toSizedString(7, 2));
		assertEquals("1920", StringUtility.toSizedString(Double.valueOf(1920), 4, 0));
		// Total length 8 includes the sign and the decimal point; the integer part is zero-padded.
		assertEquals("-012.340", StringUtility.toSizedString(Double.valueOf(-12.34), 8, 3));
	}

	@Test
	public void replaceHonoursLimitAndCase() {
		// Replaced text is not scanned again: ";;" matches once at the start of ";;;", leaving the
		// last ";".
		assertEquals("; ;;", StringUtility.change(";;;", ";;", "; ;"));
		// The last argument true makes the match case-sensitive; -1 sets no limit on the count.
		assertEquals("x-b-A", StringUtility.replace("a-b-A", "a", "x", -1, true));
		assertEquals("x-b-x", StringUtility.replace("a-b-A", "a", "x", -1, false));
		assertEquals("[V]-[X]", StringUtility.replaceOnce("[X]-[X]", "[X]", "[V]"));
		assertEquals(null, StringUtility.replace(null, "a", "b"));
	}

	/** RuleBuilder reads the grammar step from the words of the open condition. */
	@Test
	public void wordsOfACondition() {
		// Repeated and trailing blanks make no empty words; words are indexed from 0 and an index
		// past the end gives "".
		assertEquals(2, StringUtility.numWords("$A  EQ "));
		assertEquals("EQ", StringUtility.word("$A  EQ ", 1));
		assertEquals("", StringUtility.word("$A", 3));
		// An empty piece after the last separator is dropped, while an empty piece between
		// separators is kept.
		assertArrayEquals(new String[] { "F(A", "B" }, StringUtility.words("F(A)B)", ")"));
		// grid cells keep their column even when one is empty
		assertArrayEquals(new String[] { "A", "", "B" }, StringUtility.words("A||B", "|"));
		// The separator may be several characters long; the blanks around it stay in the pieces.
		assertArrayEquals(new String[] { "cd x ", " start y" }, StringUtility.words("cd x && start y", "&&"));
		// Only blanks gives null, not an empty array.
		assertEquals(null, StringUtility.splitWords("   "));
	}

	/** The server answer is cut in blocks; with IXP=1 no tag may be split (UILoocupServer). */
	@Test
	public void cutXmlNeverSplitsATag() {
		String vXml = "<A><B>testo</B><C/></A>";
		String[] vParts = StringUtility.cutXML(vXml, 8);
		StringBuffer vJoined = new StringBuffer();
		for (int i = 0; i < vParts.length; i++) {
			assertTrue(vParts[i].length() <= 8);
			// A block must not end inside an open tag, i.e. with a '<' after its last '>'.
			assertFalse("tag split in " + vParts[i], vParts[i].lastIndexOf('<') > vParts[i].lastIndexOf('>'));
			vJoined.append(vParts[i]);
		}
		assertEquals(vXml, vJoined.toString());
	}

	@Test
	public void ipAndWildcards() {
		assertTrue(StringUtility.isValidAsIP("10.0.0.255"));
		assertFalse(StringUtility.isValidAsIP("10.0.0.256"));
		assertFalse(StringUtility.isValidAsIP("10.0.0"));
		assertTrue(StringUtility.isLike("Report_2024.PDF", "report_*.pdf"));
		// '?' matches exactly one character and '*' any run; case is ignored.
		assertFalse(StringUtility.isLike("Report.pdf", "report_?.pdf"));
	}
}
