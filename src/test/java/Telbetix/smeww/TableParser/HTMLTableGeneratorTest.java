package Telbetix.smeww.TableParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Generazione della tabella HTML dalle righe di definizione (TITOLO, TABELLA, STRUCT, RIGA).
 */
public class HTMLTableGeneratorTest {

	private HttpServletRequest iRequest;

	@Before
	public void setUp() {
		// Only getAttribute and setAttribute are served, from this map. Any other method returns
		// null, which makes the proxy throw NullPointerException for methods with a primitive
		// return type.
		final Map<String, Object> vAttributes = new HashMap<String, Object>();
		final HttpSession vSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
						if (aMethod.getName().equals("getAttribute"))
							return vAttributes.get(aArgs[0]);
						if (aMethod.getName().equals("setAttribute"))
							vAttributes.put((String) aArgs[0], aArgs[1]);
						return null;
					}
				});
		// The request answers only getSession (any overload) and getRequestURI; everything else
		// gives null.
		iRequest = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
						if (aMethod.getName().equals("getSession"))
							return vSession;
						if (aMethod.getName().equals("getRequestURI"))
							return "/pagina.jsp";
						return null;
					}
				});
	}

	private String generate(String... aRows) {
		// The fourth argument decides whether the title is shown: "NO" hides it, as
		// titleIsHiddenWhenNotWanted checks.
		return new HTMLTableGenerator(iRequest, "CONN", "SITO", "SI", "NO", new Vector<String>(Arrays.asList(aRows))).generaCodiceTabella();
	}

	@Test
	public void buildsTitleHeaderAndRows() {
		// Each line is a kind followed by #-separated fields, and each field holds |-separated
		// attributes with a three-letter prefix. The TABELLA attributes here are expected to give
		// border 2, background FF0000, width 80 and name t1.
		String vHtml = generate("TITOLO#Elenco", "TABELLA#NMEt1|WID80|FIX-2---C---", "STRUCT#CODA|DESCodice#CODB|DESDescrizione",
				"RIGA#DESuno#DESdue");
		assertTrue(vHtml, vHtml.startsWith("<h3 align=\"center\">Elenco</h3>\n<table border=\"2\" bgcolor=\"FF0000\" width=\"80\" name=\"t1\">"));
		assertTrue(vHtml, vHtml.contains("<b>Codice</b>") && vHtml.contains("<b>Descrizione</b>"));
		assertTrue(vHtml, vHtml.contains("        uno\n") && vHtml.contains("        due\n"));
		assertTrue(vHtml, vHtml.trim().endsWith("</table>"));
	}

	@Test
	public void cellFixedParametersOverrideColumn() {
		String vHtml = generate("TABELLA#NMEt1", "STRUCT#CODA|DESa#CODB|DESb", "RIGA#DESuno|FIX2-C#DESdue");
		assertTrue(vHtml, vHtml.contains("<td colspan=\"2\" bgcolor=\"FF0000\">"));
	}

	@Test
	public void emptyCellHasNoText() {
		String vHtml = generate("TABELLA#NMEt1", "STRUCT#CODA|DESa#CODB|DESb", "RIGA#NULL#DESdue");
		// A NULL cell must give an empty cell, not the text "null".
		assertFalse(vHtml, vHtml.contains("null"));
	}

	@Test
	public void titleIsHiddenWhenNotWanted() {
		String vHtml = new HTMLTableGenerator(iRequest, "CONN", "SITO", "NO", "NO",
				new Vector<String>(Arrays.asList("TITOLO#Elenco", "STRUCT#CODA|DESa", "RIGA#DESuno"))).generaCodiceTabella();
		assertFalse(vHtml, vHtml.contains("Elenco"));
		// Without a TABELLA line the table takes the default opening tag: centred, border 1.
		assertTrue(vHtml, vHtml.startsWith("<table align=\"center\" border=\"1\">"));
	}

	@Test
	public void noLinesGiveEmptyTable() {
		// No lines at all give an empty string, not an empty table tag.
		assertEquals("", generate());
	}

	@Test
	public void columnsInheritTableBackground() {
		String vHtml = generate("TABELLA#NMEt1|FIX-2---C---", "STRUCT#CODA|DESa", "RIGA#DESuno");
		// Only the text after the first row is searched, so the match must come from a column cell
		// rather than the table tag.
		assertTrue(vHtml, vHtml.substring(vHtml.indexOf("</tr>")).contains("bgcolor=\"FF0000\""));
	}
}
