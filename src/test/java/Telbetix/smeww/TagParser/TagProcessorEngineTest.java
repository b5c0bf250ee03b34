package Telbetix.smeww.TagParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeww.IncFilter.SessionInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Espansione dei tag WTX_ nei file di formato.
 */
public class TagProcessorEngineTest {

	private final Map<String, Object> iAttributes = new HashMap<String, Object>();
	private HttpServletRequest iRequest;

	@Before
	public void setUp() {
		final HttpSession vSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
						String vName = aMethod.getName();
						// The session serves both the current and the older getValue/putValue
						// names from one map, so code using either sees the same values.
						if (vName.equals("getAttribute") || vName.equals("getValue"))
							return iAttributes.get(aArgs[0]);
						if (vName.equals("setAttribute") || vName.equals("putValue"))
							return iAttributes.put((String) aArgs[0], aArgs[1]);
						if (vName.equals("removeAttribute"))
							return iAttributes.remove(aArgs[0]);
						return null;
					}
				});
		iRequest = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
						String vName = aMethod.getName();
						if (vName.equals("getSession"))
							return vSession;
						if (vName.equals("getRequestURI"))
							return "/sito/pagina.jsp";
						if (vName.equals("getQueryString"))
							return "A=1";
						return null;
					}
				});
		// Every test starts with connection and site info in the session under SESSION_KEY.
		iAttributes.put(SessionInfo.SESSION_KEY, new SessionInfo("CONN01", "SITO01"));
	}

	@Test
	public void expandsLinkToObjectImage() {
		String vResult = new TagProcessorEngine(iRequest)
				.processFile("<a href=\"[WTX_LNKOBJIMG WTX_TIPO=\"cn\" WTX_PARAMETRO=col WTX_CODICE=\"a1\"]\">img</a>");
		// Values are uppercased whether quoted or not. WTX_CODOAV is not given, yet still appears,
		// empty.
		assertEquals("<a href=\"/servlet/DocumentOpenerServlet?WTX_TIPO=CN&WTX_PARAMETRO=COL&WTX_CODICE=A1&WTX_CODOAV=\">img</a>", vResult);
	}

	@Test
	public void parameterValueFromSessionVariable() throws Exception {
		GestoreVariabili.scriviVariabile(iRequest.getSession(false), "CODART", "x9");
		// '' gives an empty value. $NAME takes the session variable of that name, uppercased here
		// (x9 becomes X9).
		String vResult = new TagProcessorEngine(iRequest).processFile("[WTX_LNKOBJIMG WTX_TIPO=AR WTX_PARAMETRO='' WTX_CODICE=$CODART]");
		assertEquals("/servlet/DocumentOpenerServlet?WTX_TIPO=AR&WTX_PARAMETRO=&WTX_CODICE=X9&WTX_CODOAV=", vResult);
	}

	@Test
	public void missingRequiredParameterBecomesComment() {
		String vResult = new TagProcessorEngine(iRequest).processFile("x[WTX_LNKOBJIMG WTX_TIPO=CN]y");
		// A missing required parameter turns the tag into an HTML comment and keeps the text
		// around it. Either missing parameter may be the one named.
		assertTrue(vResult, vResult.startsWith("x<!-- ") && vResult.endsWith(" -->y"));
		assertTrue(vResult, vResult.contains("WTX_LNKOBJIMG WTX_PARAMETRO") || vResult.contains("WTX_LNKOBJIMG WTX_CODICE"));
	}

	@Test
	public void textWithoutWtxPrefixIsKept() {
		String vText = "var a = [1, 2]; [WTX_UNKNOWNFUN A=1]";
		String vResult = new TagProcessorEngine(iRequest).processFile(vText);
		// Brackets whose content does not start with WTX_ stay as they are; an unknown WTX_
		// function becomes a comment.
		assertTrue(vResult, vResult.startsWith("var a = [1, 2]; <!-- "));
	}

	@Test
	public void setMarkStoresCurrentPage() {
		// SETMRK writes nothing to the output. It stores a String[] of request URI and query
		// string under the mark's code.
		String vResult = new TagProcessorEngine(iRequest).processFile("[WTX_SETMRK WTX_CODE=\"RITORNO\"]ok");
		assertEquals("ok", vResult);
		Hashtable vMarks = (Hashtable) iAttributes.get(TagProcessorEngine.MARK_HASH_LIST);
		String[] vMark = (String[]) vMarks.get("RITORNO");
		assertEquals("/sito/pagina.jsp", vMark[0]);
		assertEquals("A=1", vMark[1]);
	}

	@Test
	public void formatFileVariablesAreRestored() throws Exception {
		HttpSession vSession = iRequest.getSession(false);
		GestoreVariabili.scriviVariabile(vSession, "WTX_TIPO", "OLD");
		Hashtable<String, String> vVars = new Hashtable<String, String>();
		vVars.put("WTX_TIPO", "cf");
		// The variables passed in are used only while the file is processed; afterwards the
		// earlier session value must be back.
		String vResult = new FormatFileProcessor(iRequest).processFile("[WTX_LNKOBJIMG WTX_TIPO=$WTX_TIPO WTX_PARAMETRO=P WTX_CODICE=C]", vVars);
		assertEquals("/servlet/DocumentOpenerServlet?WTX_TIPO=CF&WTX_PARAMETRO=P&WTX_CODICE=C&WTX_CODOAV=", vResult);
		assertEquals("OLD", GestoreVariabili.leggiVariabile(vSession, "WTX_TIPO"));
	}

	@Test
	public void linkToExternalFunctionStartsWithErrorStateOff() {
		String vResult = new TagProcessorEngine(iRequest).processFile(
				"[WTX_LNKEXTFUN WTX_TIPO=CN WTX_PARAMETRO=COL WTX_GRUPPO=G1 WTX_CODAZIONE=A1 WTX_FUNPAGE=fun.htm]");
		assertTrue(vResult, vResult.startsWith("/servlet/ExtFunctionExecutionServlet?WTX_TIPO=CN&WTX_PARAMETRO=COL&"));
		// The link keeps a trailing "&" after the last parameter.
		assertTrue(vResult, vResult.endsWith("&WTX_ERRORSTATE=OFF&WTX_MSG=&"));
	}
}
