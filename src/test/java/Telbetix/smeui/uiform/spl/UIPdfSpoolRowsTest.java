package Telbetix.smeui.uiform.spl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

public class UIPdfSpoolRowsTest {

	/** A line height that is not a number leaves the default one: the rows of the spec are still written. */
	@Test
	public void rowsAreWrittenWhenLineHeightIsNotANumber() {
		final List<String> vWritten = new ArrayList<String>();
		Document vDoc = new Document() {
			@Override
			public boolean add(Element aElement) {
				vWritten.add(((Paragraph) aElement).getContent());
				return true;
			}
		};
		new UIPdfSpoolRows(new String[] { "Bolla 42", "Cliente C001" }, "ROW DimFont(10) AltRiga(doppia)", null, "Cp1252")
				.addToDocument(vDoc);
		assertEquals(Arrays.asList("Bolla 42", "Cliente C001"), vWritten);
	}
}
