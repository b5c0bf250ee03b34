package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfwebexec.CfRuleExecInfo;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.RuleExecInfoVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Motore delle regole dei questionari. Divide il testo della regola nei token della grammatica
 * (RuleParserConstants), ne controlla la sintassi (SE ... ALLORA [...] ALTRIMENTI [...], parentesi,
 * condizioni, azioni), dà il testo normalizzato e quello leggibile, esegue le regole sull'xml del
 * form (executeRulesNew) e le traduce nei metodi della classe Java delle regole compilate
 * (doTranslateRule), che le eseguono con lo stesso interprete.
 */
public class RuleParser implements RuleParserConstants {

	/** operatori di confronto delle condizioni ("=" e "==" uguale) */
	public static final String[] iBoolOperators = { "=", "==", "<>", ">", ">=", "<", "<=" };
	/**
	 * tipo degli operatori: 1 = confronto con un valore (RuleBuilder chiede due valori uniti da
	 * ".." solo per il tipo 3)
	 */
	public static final int[] iBoolOperatorsType = { 1, 1, 1, 1, 1, 1, 1 };

	/** tipi dei token letterali ".." (estremi di un intervallo) e "|" (separatore di azioni e di liste) */
	private static final int KIND_RANGE_SEP = getFunctionKind("..");
	/**
	 * Both are looked up like function names, so their kinds are above LINE_BREAK. The function
	 * checks rely on these images not ending in '('.
	 */
	private static final int KIND_LIST_SEP = getFunctionKind("|");
	/** operatori di intervallo (IN, =IN, IN=, =IN=, OUT ...) e di lista (IN_LISTA, OUT_LISTA) */
	private static final java.util.regex.Pattern RANGE_LIST_OPERATOR = java.util.regex.Pattern
			.compile("(=?(IN|OUT)=?|IN_LISTA|OUT_LISTA)(?![A-Za-z0-9_.$£§#@])", java.util.regex.Pattern.CASE_INSENSITIVE);

	/** funzioni il cui primo argomento è una domanda o sezione (per codice) */
	private static final String OBJECT_FUNCTIONS = ",ADDVAL(,RMVVAL(,ADDALL(,RMVALL(,ADDMSGWSD(,ADDMSGISD(,SETNOTA(,SETRESPAT(,SETRESPATINDEX(,"
			+ "GETRESPONSEATINDEX(,GETRESPAT(,GETNRRESPAT(,GETNRRESPATINDEX(,GETDESCRESP(,GETDESCRESPAT(,GETAUXRESP(,GETOBJDESC(,GETNOTA(,ISNOTAEMPTY(,";

	private RuleEnviroment iEnviroment = null;
	private CfWebRuntime iRuntime = null;
	private Window iFather = null;
	private boolean iDebugRule = false;

	private String iErrorMessage = null;
	private String iRegolaElaborata = null;
	private String iTranslatedRule = null;
	private ArrayList iTokenRuleList = new ArrayList();
	private RuleExecInfoVector iRuleInfoVector = new RuleExecInfoVector(0, 1);

	/**
	 * The runtime supplies the form xml and enables compiled rules.
	 */
	public RuleParser(RuleEnviroment aEnviroment, boolean aIsDebugRule, CfWebRuntime aRuntime) {
		iEnviroment = aEnviroment;
		iDebugRule = aIsDebugRule;
		iRuntime = aRuntime;
	}

	/**
	 * There is no runtime here, so execution needs one passed in or an object inside a document.
	 */
	public RuleParser(Window aFather, RuleEnviroment aEnviroment) {
		iFather = aFather;
		iEnviroment = aEnviroment;
	}

	public void setDebugRule(boolean aDebugRule) {
		iDebugRule = aDebugRule;
	}

	public boolean isDebugRule() {
		return iDebugRule;
	}

	public boolean hasError() {
		return iErrorMessage != null;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	public String getRegolaElaborata() {
		return iRegolaElaborata;
	}

	public String getTranslatedRule() {
		return iTranslatedRule;
	}

	/**
	 * The live list, replaced at every parse.
	 */
	public ArrayList getTokenRuleList() {
		return iTokenRuleList;
	}

	// ------------------------------------------------------------------ tokens

	private static boolean isWordChar(char c) {
		// '.' counts, so D.ATTR and S.SEZ.ATTR stay single words.
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '£' || c == '§' || c == '#' || c == '@';
	}

	/**
	 * Divide il testo della regola in token.
	 * @throws RuleException per un testo fra apici non chiuso
	 */
	List<LoocupToken> tokenize(String aRule) throws RuleException {
		List<LoocupToken> vTokens = new ArrayList<LoocupToken>();
		// A null rule is an empty one: it has no tokens and parses without errors.
		String vRule = (aRule == null) ? "" : aRule;
		int vPos = 0;
		int vLen = vRule.length();
		while (vPos < vLen) {
			char c = vRule.charAt(vPos);
			// Handled before the whitespace skip because '\n' is whitespace. join needs the token
			// to keep the layout, and Esecuzione drops it.
			if (c == '\n') {
				vTokens.add(new LoocupToken(LINE_BREAK, "\n"));
				vPos++;
				continue;
			}
			if (Character.isWhitespace(c)) {
				vPos++;
				continue;
			}
			// Checked before '/' as an operator, so "A//B" starts a comment. The newline is left
			// in place and still gives a LINE_BREAK.
			if (vRule.startsWith("//", vPos)) {
				int vEnd = vRule.indexOf('\n', vPos);
				if (vEnd < 0)
					vEnd = vLen;
				vTokens.add(new LoocupToken(COMMENTO, vRule.substring(vPos, vEnd)));
				vPos = vEnd;
				continue;
			}
			// There are no escapes: the text ends at the next quote of the same kind, so 'it''s'
			// gives two values. The image keeps its quotes.
			if (c == '\'' || c == '"') {
				int vEnd = vRule.indexOf(c, vPos + 1);
				if (vEnd < 0)
					throw new RuleException(1, "Testo non chiuso: " + vRule.substring(vPos));
				vTokens.add(new LoocupToken(VALORE, vRule.substring(vPos, vEnd + 1)));
				vPos = vEnd + 1;
				continue;
			}
			// Checked before words because '.' is a word character: "1..10" gives 1, .., 10.
			if (vRule.startsWith("..", vPos)) {
				vTokens.add(new LoocupToken(KIND_RANGE_SEP, ".."));
				vPos += 2;
				continue;
			}
			java.util.regex.Matcher vRangeOp = RANGE_LIST_OPERATOR.matcher(vRule).region(vPos, vLen);
			// The operator must stand alone on both sides, so codes such as INDICE, OUTPUT or XIN
			// stay words.
			if ((vPos == 0 || !isWordChar(vRule.charAt(vPos - 1))) && vRangeOp.lookingAt()) {
				String vOp = vRangeOp.group(1).toUpperCase();
				// Names ending in LISTA become list operators, the rest range operators.
				vTokens.add(new LoocupToken(vOp.endsWith("LISTA") ? OPERATORE_LISTA : OPERATORE_RANGE, vOp));
				vPos = vRangeOp.end(1);
				continue;
			}
			// Taken before the single-character switch so ">=" is not split into ">" and "=".
			if (vRule.startsWith("==", vPos) || vRule.startsWith("<>", vPos) || vRule.startsWith(">=", vPos) || vRule.startsWith("<=", vPos)) {
				vTokens.add(new LoocupToken(OPERATORE_CONFRONTO, vRule.substring(vPos, vPos + 2)));
				vPos += 2;
				continue;
			}
			switch (c) {
			case '(': vTokens.add(new LoocupToken(APERTA_TONDA, "(")); vPos++; continue;
			case ')': vTokens.add(new LoocupToken(CHIUSA_TONDA, ")")); vPos++; continue;
			case '[': vTokens.add(new LoocupToken(APERTA_QUADRA, "[")); vPos++; continue;
			case ']': vTokens.add(new LoocupToken(CHIUSA_QUADRA, "]")); vPos++; continue;
			case ';': vTokens.add(new LoocupToken(PUNTO_VIRGOLA, ";")); vPos++; continue;
			case '|': vTokens.add(new LoocupToken(KIND_LIST_SEP, "|")); vPos++; continue;
			case '=': case '>': case '<':
				vTokens.add(new LoocupToken(OPERATORE_CONFRONTO, String.valueOf(c))); vPos++; continue;
			// A backslash is read as an operator here, and product divides by anything other than
			// '*'.
			case '*': case '/': case '\\':
				vTokens.add(new LoocupToken(OPERATORE_PER_DIVISO, String.valueOf(c))); vPos++; continue;
			case '+': case '-':
				vTokens.add(new LoocupToken(OPERATORE_PIU_MENO, String.valueOf(c))); vPos++; continue;
			default:
				break;
			}
			int vEnd = vPos;
			// una parola finisce prima di ".." (intervallo 1..10)
			while (vEnd < vLen && isWordChar(vRule.charAt(vEnd)) && !vRule.startsWith("..", vEnd))
				vEnd++;
			// A character that is neither a word character nor handled above becomes a
			// one-character operand, so the loop always advances.
			if (vEnd == vPos)
				vEnd = vPos + 1;
			String vWord = vRule.substring(vPos, vEnd);
			String vUpper = vWord.toUpperCase();
			// funzione: parola seguita da '('
			if (vEnd < vLen && vRule.charAt(vEnd) == '(' && getFunctionKind(vUpper + "(") >= 0) {
				vTokens.add(new LoocupToken(getFunctionKind(vUpper + "("), vUpper + "("));
				vPos = vEnd + 1;
				continue;
			}
			// Keywords ignore case. E and O are always AND and OR, so they cannot serve as codes.
			if (vUpper.equals("SE"))
				vTokens.add(new LoocupToken(SE, vUpper));
			else if (vUpper.equals("ALLORA"))
				vTokens.add(new LoocupToken(ALLORA, vUpper));
			else if (vUpper.equals("ALTRIMENTI"))
				vTokens.add(new LoocupToken(ALTRIMENTI, vUpper));
			else if (vUpper.equals("E"))
				vTokens.add(new LoocupToken(AND, vUpper));
			else if (vUpper.equals("O"))
				vTokens.add(new LoocupToken(OR, vUpper));
			else if (vUpper.equals("ISEMPTY"))
				vTokens.add(new LoocupToken(ISEMPTY, vUpper));
			else
				vTokens.add(newOperand(vWord));
			vPos = vEnd;
		}
		return vTokens;
	}

	/**
	 * @return il tipo del token della funzione (indice in tokenImage), -1 se non è una funzione
	 */
	static int getFunctionKind(String aFunction) {
		// Images are stored with their quotes and matched ignoring case. Kinds up to LINE_BREAK
		// are never returned.
		String vImage = "\"" + aFunction + "\"";
		for (int i = LINE_BREAK + 1; i < tokenImage.length; i++) {
			if (tokenImage[i].equalsIgnoreCase(vImage))
				return i;
		}
		return -1;
	}

	/**
	 * Un operando è una variabile se l'ambiente la riconosce, altrimenti un valore.
	 */
	private LoocupToken newOperand(String aWord) {
		// Unknown words, or any word without an environment, become VALORE. Execution treats both
		// kinds alike, so the kind affects only the category and description shown.
		int vVarType = (iEnviroment == null) ? RuleEnviroment.VAR_UNKNOWN : iEnviroment.getVariableType(aWord);
		if (vVarType == RuleEnviroment.VAR_UNKNOWN)
			return new LoocupToken(VALORE, aWord);
		LoocupToken vToken = new LoocupToken(VARIABILE, aWord);
		vToken.setCategName(getCategName(vVarType));
		RuleEnvObject vObj = null;
		if (vVarType == RuleEnviroment.VAR_QUESTION)
			vObj = iEnviroment.getQuestion(aWord);
		else if (vVarType == RuleEnviroment.VAR_SECTION)
			vObj = iEnviroment.getSection(aWord);
		else if (vVarType == RuleEnviroment.VAR_SECTION_ATTRIBUTE)
			vObj = iEnviroment.getAttributeForSection(aWord.substring(aWord.lastIndexOf('.') + 1));
		else if (vVarType == RuleEnviroment.VAR_QUESTION_ATTRIBUTE)
			vObj = iEnviroment.getAttributeForQuestion(aWord.substring(aWord.lastIndexOf('.') + 1));
		if (vObj != null) {
			vToken.setVarValue(vObj.getTipo(), vObj.getParametro());
			vToken.setDescrizione(vObj.getDescrizione());
		}
		return vToken;
	}

	private static String getCategName(int aVarType) {
		switch (aVarType) {
		case RuleEnviroment.VAR_SECTION: return "Sezione";
		case RuleEnviroment.VAR_QUESTION: return "Domanda";
		case RuleEnviroment.VAR_SECTION_ATTRIBUTE: return "Attributo sezione";
		case RuleEnviroment.VAR_QUESTION_ATTRIBUTE: return "Attributo domanda";
		case RuleEnviroment.VAR_VALUE_ATTRIBUTE: return "Attributo valore";
		default: return "";
		}
	}

	/**
	 * Controlla la struttura della regola: parentesi bilanciate, ogni SE seguito da ALLORA,
	 * ALTRIMENTI solo dopo ALLORA.
	 * @throws RuleException alla prima incongruenza
	 */
	void checkStructure(List<LoocupToken> aTokens) throws RuleException {
		java.util.Deque<Integer> vOpen = new java.util.ArrayDeque<Integer>();
		// After ALLORA or ALTRIMENTI a new SE may start. ALTRIMENTI is accepted only right after
		// an ALLORA part, and a rule may end in any state but 1.
		int vState = 0; // 0 = fuori da SE, 1 = condizione, 2 = azioni ALLORA, 3 = azioni ALTRIMENTI
		for (LoocupToken vToken : aTokens) {
			int vKind = vToken.getCodiceToken();
			// A function token includes its '(', so it opens a round bracket that needs a ')'.
			if (vKind == APERTA_TONDA || vKind == APERTA_QUADRA || (vKind > LINE_BREAK && vToken.getImage().endsWith("("))) {
				vOpen.push(vKind == APERTA_QUADRA ? APERTA_QUADRA : APERTA_TONDA);
			} else if (vKind == CHIUSA_TONDA || vKind == CHIUSA_QUADRA) {
				int vExpected = (vKind == CHIUSA_QUADRA) ? APERTA_QUADRA : APERTA_TONDA;
				// Brackets must close in reverse order: "(]", or a ')' with nothing open, fails.
				if (vOpen.isEmpty() || vOpen.pop() != vExpected)
					throw new RuleException(1, "Parentesi '" + vToken.getImage() + "' non attesa");
			} else if (vKind == SE) {
				if (vState == 1)
					throw new RuleException(1, "SE non atteso nella condizione");
				vState = 1;
			} else if (vKind == ALLORA) {
				if (vState != 1)
					throw new RuleException(1, "ALLORA senza SE");
				vState = 2;
			} else if (vKind == ALTRIMENTI) {
				if (vState != 2)
					throw new RuleException(1, "ALTRIMENTI senza ALLORA");
				vState = 3;
			}
		}
		if (!vOpen.isEmpty())
			throw new RuleException(1, "Parentesi non chiuse");
		if (vState == 1)
			throw new RuleException(1, "SE senza ALLORA");
	}

	/**
	 * Tokens are joined by single spaces except after '(', '[' or a line break and before ')', ']'
	 * or ';'. ADDVAL(, D01, ;, 1, ) gives "ADDVAL(D01; 1)".
	 */
	private static String join(List<LoocupToken> aTokens, boolean aHuman) {
		StringBuffer vBuf = new StringBuffer();
		for (LoocupToken vToken : aTokens) {
			int vKind = vToken.getCodiceToken();
			String vText = vToken.getImage();
			if (aHuman) {
				if (vKind == SE) vText = "Se";
				else if (vKind == ALLORA) vText = "allora";
				else if (vKind == ALTRIMENTI) vText = "altrimenti";
				else if (vKind == AND) vText = "e";
				else if (vKind == OR) vText = "o";
				else if (vKind == VARIABILE && vToken.getDescrizione().length() > 0) vText = vToken.getDescrizione();
			}
			if (vKind == LINE_BREAK) {
				vBuf.append('\n');
				continue;
			}
			// nessuno spazio dopo una parentesi aperta o prima di una chiusa o di ';'
			if (vBuf.length() > 0) {
				char vLast = vBuf.charAt(vBuf.length() - 1);
				if (vLast != '\n' && vLast != '(' && vLast != '[' && vKind != CHIUSA_TONDA && vKind != CHIUSA_QUADRA && vKind != PUNTO_VIRGOLA)
					vBuf.append(' ');
			}
			vBuf.append(vText);
		}
		return vBuf.toString();
	}

	private List<LoocupToken> parse(String aRule) {
		// All outputs are reset first, so after a failure only getErrorMessage is set.
		// iTokenRuleList is replaced, not cleared, so lists returned earlier keep their content.
		iErrorMessage = null;
		iRegolaElaborata = null;
		iTranslatedRule = null;
		iTokenRuleList = new ArrayList();
		try {
			List<LoocupToken> vTokens = tokenize(aRule);
			checkStructure(vTokens);
			// lettura completa senza esecuzione: controlla la grammatica di condizioni e azioni
			new Esecuzione(vTokens, false, null, null, null, new CfRuleExecInfo()).run();
			return vTokens;
		} catch (RuleException exc) {
			iErrorMessage = exc.getMessage();
			return null;
		}
	}

	/**
	 * Controlla la sintassi della regola; se corretta getRegolaElaborata restituisce il testo normalizzato.
	 */
	public void doParse(String aRule) {
		List<LoocupToken> vTokens = parse(aRule);
		if (vTokens != null)
			iRegolaElaborata = join(vTokens, false);
	}

	/**
	 * Traduce la regola in forma leggibile (getTranslatedRule).
	 */
	public void doTranslateHuman(String aRule) {
		List<LoocupToken> vTokens = parse(aRule);
		if (vTokens != null)
			iTranslatedRule = join(vTokens, true);
	}

	/**
	 * Divide la regola nei token (getTokenRuleList).
	 */
	public void doTokenizeRule(String aRule) {
		List<LoocupToken> vTokens = parse(aRule);
		if (vTokens != null)
			iTokenRuleList.addAll(vTokens);
	}

	/**
	 * Traduce la regola nel metodo Java della classe delle regole compilata da CfWebRuntime
	 * (getTranslatedRule): un metodo statico senza parametri di nome aRuleName che esegue il testo
	 * della regola con execTranslatedRule. Con aWithSyntaxCheck la regola è prima controllata e,
	 * se errata, non viene tradotta (hasError).
	 */
	public void doTranslateRule(String aRule, String aRuleName, String aObjDesc, boolean aWithSyntaxCheck) {
		if (aWithSyntaxCheck) {
			if (parse(aRule) == null)
				return;
		} else {
			// Without the check only the error and the normalized text are reset; a syntax error
			// then surfaces only when the generated method runs.
			iErrorMessage = null;
			iRegolaElaborata = null;
		}
		StringBuffer vJava = new StringBuffer();
		vJava.append("\n  // ");
		// commento di una riga, solo caratteri ASCII e senza '\\' (sequenze \\u nel sorgente)
		String vDesc = (aObjDesc == null) ? "" : aObjDesc;
		// Java turns Unicode escapes into characters before it reads comments, so a backslash
		// sequence could end the one-line comment or break the generated source. A line break
		// would also end it.
		for (int i = 0; i < vDesc.length(); i++) {
			char c = vDesc.charAt(i);
			vJava.append((c < 32 || c > 126 || c == '\\') ? ' ' : c);
		}
		vJava.append("\n  public static void ");
		// The name goes into the source unchanged. It must be a valid Java identifier and follow
		// the rulSec/rulQst/rulQcf naming for execTranslatedRule to find the object.
		vJava.append(aRuleName);
		vJava.append("()\n  {\n    Telbetix.smeui.uidoc.rulesbuild.RuleParser.execTranslatedRule(");
		vJava.append(toJavaString(aRuleName));
		vJava.append(", ");
		// The rule text is embedded as a literal and read again by the interpreter at every call;
		// the generated method holds no other form of the rule.
		vJava.append(toJavaString(aRule));
		vJava.append(");\n  }\n");
		iTranslatedRule = vJava.toString();
	}

	/** letterale Java del testo (caratteri non ASCII come \\uXXXX) */
	private static String toJavaString(String aText) {
		// Quotes and backslashes are escaped, and non-ASCII characters become four-hex-digit
		// Unicode escapes, so the generated source is plain ASCII. Null gives an empty literal.
		StringBuffer vBuf = new StringBuffer("\"");
		String vText = (aText == null) ? "" : aText;
		for (int i = 0; i < vText.length(); i++) {
			char c = vText.charAt(i);
			if (c == '"' || c == '\\')
				vBuf.append('\\').append(c);
			else if (c == '\n')
				vBuf.append("\\n");
			else if (c == '\r')
				vBuf.append("\\r");
			else if (c < 32 || c > 126)
				vBuf.append(String.format("\\u%04x", Integer.valueOf(c)));
			else
				vBuf.append(c);
		}
		return vBuf.append('"').toString();
	}

	// ------------------------------------------------------------------ execution

	/** parser delle regole tradotte in esecuzione nel thread (vedi initializeRuleInfoVector) */
	private static final ThreadLocal<RuleParser> sCompiledRuleParser = new ThreadLocal<RuleParser>();

	/**
	 * Azzera le informazioni di esecuzione; le regole tradotte (execTranslatedRule) eseguite
	 * subito dopo nello stesso thread le registrano in questo parser.
	 */
	public void initializeRuleInfoVector() {
		// A new vector rather than a cleared one, so a vector returned earlier keeps its entries.
		iRuleInfoVector = new RuleExecInfoVector(0, 1);
		sCompiledRuleParser.set(this);
	}

	public RuleExecInfoVector getRuleInfoVector() {
		return iRuleInfoVector;
	}

	/**
	 * Esegue le regole (tutte le righe di aRules come un solo testo) sull'oggetto aObject
	 * (null = form). In caso di errore l'esecuzione si ferma e getErrorMessage lo descrive.
	 * @param aPreOrPos RUL_PRE o RUL_POS
	 * @param aTipoOggQst Q form, S sezione, D domanda
	 * @return le informazioni di esecuzione (una CfRuleExecInfo per la regola)
	 */
	public RuleExecInfoVector executeRulesNew(CfWebRuntime aRuntime, Element aObject, CfWebRule aRules, String aPreOrPos, String aTipoOggQst) {
		initializeRuleInfoVector();
		// All rows become one text joined by line breaks, so a SE may span rows while a // comment
		// ends with its row. Null rules give an empty text, which runs nothing but still records
		// an info entry.
		execute(aRuntime, aObject, aRules == null ? "" : aRules.getAllRows("\n"), aPreOrPos, aTipoOggQst);
		return iRuleInfoVector;
	}

	/**
	 * Esegue il testo della regola aggiungendo le informazioni di esecuzione a iRuleInfoVector.
	 */
	private void execute(CfWebRuntime aRuntime, Element aObject, String aRule, String aPreOrPos, String aTipoOggQst) {
		iErrorMessage = null;
		// An explicit runtime overrides the constructor's. Without either, the root of aObject's
		// document is used.
		CfWebRuntime vRuntime = (aRuntime != null) ? aRuntime : iRuntime;
		Element vFormRoot = null;
		if (vRuntime != null)
			vFormRoot = vRuntime.getXmlForm();
		if (vFormRoot == null && aObject != null && aObject.getDocument() != null)
			vFormRoot = aObject.getDocument().getRootElement();
		String vObjCode = (aObject == null) ? "FORM" : aObject.attributeValue("Codice");
		CfRuleExecInfo vInfo = new CfRuleExecInfo();
		// The entry is added before parsing so a failure is recorded in the same entry. Actions
		// done before an error stay applied to the xml; nothing is undone.
		iRuleInfoVector.addElement(vInfo);
		vInfo.addExecInfo("Regola " + aPreOrPos + " " + aTipoOggQst + " " + vObjCode, 1, aRule, 1);
		try {
			List<LoocupToken> vTokens = tokenize(aRule);
			checkStructure(vTokens);
			new Esecuzione(vTokens, true, vFormRoot, aObject, aTipoOggQst, vInfo).run();
		} catch (RuleException exc) {
			iErrorMessage = exc.getMessage();
			vInfo.addExecInfo("Errore", 1, exc.getMessage(), 2);
		} catch (RuntimeException exc) {
			iErrorMessage = exc.toString();
			vInfo.addExecInfo("Errore", 1, exc.toString(), 2);
		}
		if (iDebugRule)
			LogManager.logSYSOUT("RuleParser: regola " + aPreOrPos + " di " + vObjCode + (iErrorMessage == null ? " eseguita" : ": " + iErrorMessage));
	}

	/**
	 * Esecuzione di una regola tradotta in Java (doTranslateRule): il metodo generato passa il nome
	 * della regola e il suo testo. La regola viene eseguita dal parser che nello stesso thread ha
	 * appena azzerato le informazioni di esecuzione, sull'oggetto del form il cui nome di regola
	 * (CfWebRuntime.getRuleName) è aRuleName.
	 */
	public static void execTranslatedRule(String aRuleName, String aRule) {
		RuleParser vParser = sCompiledRuleParser.get();
		// Only the first constructor sets iRuntime, so a parser built with a Window cannot run
		// compiled rules.
		if (vParser == null || vParser.iRuntime == null)
			throw new IllegalStateException("Regola " + aRuleName + ": motore delle regole non attivo");
		int vOggType = 1;
		String vTipo = "Q";
		// The prefix sets the object type: rulSec is a section, rulQst and rulQcf are questions
		// (different rule names, same 'D' kind). Anything else is the form, with no object.
		if (aRuleName.startsWith("rulSec")) {
			vOggType = 2;
			vTipo = "S";
		} else if (aRuleName.startsWith("rulQst")) {
			vOggType = 3;
			vTipo = "D";
		} else if (aRuleName.startsWith("rulQcf")) {
			vOggType = 4;
			vTipo = "D";
		}
		// Type prefixes are six characters long, so "Pre" is looked for right after them:
		// rulQstPre... is a pre rule on a question. Any other text there means RUL_POS.
		int vRuleType = aRuleName.startsWith("Pre", 6) ? 1 : 2;
		Element vObject = null;
		Element vForm = vParser.iRuntime.getXmlForm();
		if (vOggType != 1 && vForm != null) {
			// Linear scan comparing each object's generated rule name, and the first match wins.
			// With no match the rule runs with no object, as a form rule would.
			List vList = vForm.selectNodes("//Oggetto[@Codice and Proprieta]");
			for (int i = 0; i < vList.size() && vObject == null; i++) {
				Element vElem = (Element) vList.get(i);
				if (aRuleName.equals(vParser.iRuntime.getRuleName(vOggType, vRuleType, vElem)))
					vObject = vElem;
			}
		}
		// execute appends to the parser's vector without resetting it, so all compiled rules run
		// after one initializeRuleInfoVector collect there.
		vParser.execute(vParser.iRuntime, vObject, aRule, vRuleType == 1 ? "RUL_PRE" : "RUL_POS", vTipo);
	}

	/**
	 * Lettura ed esecuzione della regola dai suoi token (discesa ricorsiva):
	 * <pre>
	 * regola     := { SE condizione ALLORA azioni [ ALTRIMENTI azioni ] | azioni }
	 * azioni     := '[' [azione] { '|' [azione] } ']' | azione
	 * azione     := FUNZIONE( arg { ; arg } ) | variabile = espressione
	 * condizione := e { O e }          e := confronto { E confronto }
	 * confronto  := somma [ op somma | IN.. somma '..' somma | IN_LISTA somma { ;|'|' somma } | ISEMPTY ]
	 * somma      := prodotto { +|- prodotto }    prodotto := unario { *|/ unario }
	 * unario     := -unario | ( condizione ) | FUNZIONE( ... ) | ISEMPTY unario | valore | variabile
	 * </pre>
	 * Con iExec falso legge senza eseguire (rami non scelti, controllo di sintassi).
	 */
	private class Esecuzione {
		private final List<LoocupToken> iTokens = new ArrayList<LoocupToken>();
		private int iPos = 0;
		/**
		 * Off inside branches not taken, in right-hand sides skipped by E/O, and in the dry run.
		 * Operands are then read but give placeholders ("" or FALSE), and no action runs.
		 */
		private boolean iExec;
		private final Element iFormRoot;
		private final Element iObject;
		private final String iTipoOgg;
		private final CfRuleExecInfo iInfo;

		Esecuzione(List<LoocupToken> aTokens, boolean aExec, Element aFormRoot, Element aObject, String aTipoOgg, CfRuleExecInfo aInfo) {
			for (LoocupToken vToken : aTokens) {
				// Comments and line breaks are dropped, so the grammar sees one token stream and
				// lines carry no meaning.
				if (vToken.getCodiceToken() != COMMENTO && vToken.getCodiceToken() != LINE_BREAK)
					iTokens.add(vToken);
			}
			iExec = aExec;
			iFormRoot = aFormRoot;
			iObject = aObject;
			iTipoOgg = aTipoOgg;
			iInfo = aInfo;
		}

		// ---------------------------------------------------------------- lettura token

		private LoocupToken peek() {
			return iPos < iTokens.size() ? iTokens.get(iPos) : null;
		}

		private boolean isKind(int aKind) {
			LoocupToken vToken = peek();
			return vToken != null && vToken.getCodiceToken() == aKind;
		}

		private boolean isImage(String aImage) {
			LoocupToken vToken = peek();
			return vToken != null && aImage.equalsIgnoreCase(vToken.getImage());
		}

		private LoocupToken next() throws RuleException {
			LoocupToken vToken = peek();
			if (vToken == null)
				throw new RuleException(1, "Fine della regola non attesa");
			iPos++;
			return vToken;
		}

		private void expect(int aKind, String aImage) throws RuleException {
			LoocupToken vToken = next();
			if (vToken.getCodiceToken() != aKind)
				throw new RuleException(1, "Atteso '" + aImage + "' invece di '" + vToken.getImage() + "'");
		}

		private boolean isOperand() {
			int vKind = peek() == null ? -1 : peek().getCodiceToken();
			return vKind == VARIABILE || vKind == VALORE;
		}

		// ---------------------------------------------------------------- istruzioni

		void run() throws RuleException {
			// Statements follow one another with no separator, so in "SE A=1 ALLORA X=1 Y=2" only
			// X=1 depends on the condition; Y=2 is a new statement and runs anyway. Group
			// conditional actions in [ ].
			while (peek() != null)
				statement();
		}

		private void statement() throws RuleException {
			if (isKind(SE)) {
				next();
				// iExec is saved and restored so both branches are always read, which keeps the
				// token position right, but only the chosen one acts. Statements after the SE run
				// again under the outer flag.
				boolean vExec = iExec;
				boolean vCond = toBoolean(condition());
				expect(ALLORA, "ALLORA");
				iExec = vExec && vCond;
				actions();
				if (isKind(ALTRIMENTI)) {
					next();
					iExec = vExec && !vCond;
					actions();
				}
				iExec = vExec;
			} else {
				actions();
			}
		}

		private void actions() throws RuleException {
			if (!isKind(APERTA_QUADRA)) {
				action();
				return;
			}
			next();
			// '|' separators are optional and may repeat, so "[|X=1||Y=2]" holds two actions.
			// Without a closing ']' the end of the rule gives "Azione attesa".
			while (!isKind(CHIUSA_QUADRA)) {
				if (isImage("|")) {
					next();
					continue;
				}
				action();
			}
			next();
		}

		private void action() throws RuleException {
			LoocupToken vToken = peek();
			if (vToken == null)
				throw new RuleException(1, "Azione attesa");
			// An assignment needs the second token's image to be exactly "=", so "X == 1" is not
			// an action. The right side is a whole condition, so X = A > 1 stores 1 or 0.
			if (isOperand() && iPos + 1 < iTokens.size() && "=".equals(iTokens.get(iPos + 1).getImage())) {
				String vVar = next().getImage();
				next();
				Object vValue = condition();
				if (iExec)
					assign(vVar, vValue);
				return;
			}
			// A function used as an action has its result discarded.
			if (vToken.getCodiceToken() > LINE_BREAK && vToken.getImage().endsWith("(")) {
				next();
				String vFun = vToken.getImage().toUpperCase();
				List<Object> vArgs = arguments(vFun);
				if (iExec)
					callFunction(vFun, vArgs);
				return;
			}
			throw new RuleException(1, "Azione non valida: '" + vToken.getImage() + "'");
		}

		/**
		 * argomenti della funzione aFun separati da ';', fino alla ')' compresa; il primo argomento
		 * delle funzioni su un oggetto (OBJECT_FUNCTIONS), se è un nome, è il codice dell'oggetto
		 */
		private List<Object> arguments(String aFun) throws RuleException {
			List<Object> vArgs = new ArrayList<Object>();
			if (isKind(CHIUSA_TONDA)) {
				next();
				return vArgs;
			}
			// A bare name followed by ';' or ')' is taken as the object code text without being
			// evaluated, so D01 is not replaced by its response. A quoted code goes through the
			// normal path, which strips the quotes and gives the same code.
			if (OBJECT_FUNCTIONS.indexOf("," + aFun.toUpperCase() + ",") >= 0 && isOperand() && iPos + 1 < iTokens.size()) {
				int vNextKind = iTokens.get(iPos + 1).getCodiceToken();
				String vImage = peek().getImage();
				if ((vNextKind == PUNTO_VIRGOLA || vNextKind == CHIUSA_TONDA) && vImage.charAt(0) != '\'' && vImage.charAt(0) != '"') {
					next();
					vArgs.add(vImage);
					// The separator after the code is consumed here, and a trailing ';' before ')'
					// is also accepted.
					if (next().getCodiceToken() == CHIUSA_TONDA)
						return vArgs;
					if (isKind(CHIUSA_TONDA)) {
						next();
						return vArgs;
					}
				}
			}
			while (true) {
				// Arguments are full conditions separated only by ';'; a '|' here is a syntax
				// error.
				vArgs.add(condition());
				LoocupToken vToken = next();
				if (vToken.getCodiceToken() == CHIUSA_TONDA)
					return vArgs;
				if (vToken.getCodiceToken() != PUNTO_VIRGOLA)
					throw new RuleException(1, "Atteso ';' o ')' invece di '" + vToken.getImage() + "'");
				// separatore finale prima della chiusa: SETNEXTSECTION(S01;)
				if (isKind(CHIUSA_TONDA)) {
					next();
					return vArgs;
				}
			}
		}

		// ---------------------------------------------------------------- espressioni

		private Object condition() throws RuleException {
			Object vResult = andCondition();
			while (isKind(OR)) {
				next();
				boolean vLeft = toBoolean(vResult);
				boolean vExec = iExec;
				// The right side is read but not evaluated when the left is already true. Its
				// placeholder is false, so the result is the left value.
				iExec = vExec && !vLeft;
				boolean vRight = toBoolean(andCondition());
				iExec = vExec;
				vResult = Boolean.valueOf(vLeft || vRight);
			}
			return vResult;
		}

		private Object andCondition() throws RuleException {
			Object vResult = comparison();
			while (isKind(AND)) {
				next();
				boolean vLeft = toBoolean(vResult);
				boolean vExec = iExec;
				// The right side is evaluated only when the left is true; otherwise its false
				// placeholder keeps the result false.
				iExec = vExec && vLeft;
				boolean vRight = toBoolean(comparison());
				iExec = vExec;
				vResult = Boolean.valueOf(vLeft && vRight);
			}
			return vResult;
		}

		private Object comparison() throws RuleException {
			Object vLeft = sum();
			LoocupToken vToken = peek();
			if (vToken == null)
				return vLeft;
			int vKind = vToken.getCodiceToken();
			if (vKind == OPERATORE_CONFRONTO) {
				next();
				Object vRight = sum();
				if (!iExec)
					return Boolean.FALSE;
				int vCmp = compare(vLeft, vRight);
				String vOp = vToken.getImage();
				if (vOp.equals("=") || vOp.equals("=="))
					return Boolean.valueOf(vCmp == 0);
				if (vOp.equals("<>"))
					return Boolean.valueOf(vCmp != 0);
				if (vOp.equals(">"))
					return Boolean.valueOf(vCmp > 0);
				if (vOp.equals(">="))
					return Boolean.valueOf(vCmp >= 0);
				if (vOp.equals("<"))
					return Boolean.valueOf(vCmp < 0);
				return Boolean.valueOf(vCmp <= 0);
			}
			if (vKind == OPERATORE_RANGE) {
				next();
				Object vFrom = sum();
				expect(KIND_RANGE_SEP, "..");
				Object vTo = sum();
				if (!iExec)
					return Boolean.FALSE;
				String vOp = vToken.getImage().toUpperCase();
				// A '=' before the name includes the lower bound, after it the upper: for 5, IN
				// 1..5 is false and IN= 1..5 is true. With OUT an included bound counts as
				// outside, so 5 OUT= 1..5 is true.
				boolean vFromIncl = vOp.startsWith("=");
				boolean vToIncl = vOp.endsWith("=");
				int vCmpFrom = compare(vLeft, vFrom);
				int vCmpTo = compare(vLeft, vTo);
				if (vOp.indexOf("OUT") >= 0)
					return Boolean.valueOf((vFromIncl ? vCmpFrom <= 0 : vCmpFrom < 0) || (vToIncl ? vCmpTo >= 0 : vCmpTo > 0));
				return Boolean.valueOf((vFromIncl ? vCmpFrom >= 0 : vCmpFrom > 0) && (vToIncl ? vCmpTo <= 0 : vCmpTo < 0));
			}
			if (vKind == OPERATORE_LISTA) {
				next();
				boolean vFound = false;
				// Items are separated by ';' or '|', and one separator right after the operator is
				// skipped. Every item is read even after a match, to keep the position. IN_LISTA
				// is true if an item equals the value, OUT_LISTA if none does.
				do {
					if (isKind(PUNTO_VIRGOLA) || isImage("|"))
						next();
					Object vItem = sum();
					if (iExec && compare(vLeft, vItem) == 0)
						vFound = true;
				} while (isKind(PUNTO_VIRGOLA) || isImage("|"));
				return Boolean.valueOf(vToken.getImage().toUpperCase().startsWith("IN") == vFound);
			}
			if (vKind == ISEMPTY) {
				next();
				// Postfix form: "A ISEMPTY" is true when A's text is blank.
				return Boolean.valueOf(iExec && toText(vLeft).trim().length() == 0);
			}
			return vLeft;
		}

		private Object sum() throws RuleException {
			Object vResult = product();
			while (isKind(OPERATORE_PIU_MENO)) {
				// For example, '3' + 4 gives 7 and 'A' + 1 gives "A1", while a condition is joined
				// as 1 or 0. '-' is always numeric and stops the rule on non-numeric text.
				String vOp = next().getImage();
				Object vRight = product();
				if (!iExec)
					continue;
				// '+' fra testi non numerici li concatena
				if (vOp.equals("+") && (!isNumber(vResult) || !isNumber(vRight)))
					vResult = toText(vResult) + toText(vRight);
				else
					vResult = Double.valueOf(vOp.equals("+") ? toNumber(vResult) + toNumber(vRight) : toNumber(vResult) - toNumber(vRight));
			}
			return vResult;
		}

		private Object product() throws RuleException {
			Object vResult = unary();
			while (isKind(OPERATORE_PER_DIVISO)) {
				String vOp = next().getImage();
				Object vRight = unary();
				if (!iExec)
					continue;
				if (vOp.equals("*")) {
					vResult = Double.valueOf(toNumber(vResult) * toNumber(vRight));
				} else {
					double vDivisor = toNumber(vRight);
					// Both '/' and '\' divide; a zero divisor stops the rule with code 2.
					if (vDivisor == 0)
						throw new RuleException(2, "Divisione per zero");
					vResult = Double.valueOf(toNumber(vResult) / vDivisor);
				}
			}
			return vResult;
		}

		private Object unary() throws RuleException {
			LoocupToken vToken = next();
			int vKind = vToken.getCodiceToken();
			if (vKind == OPERATORE_PIU_MENO) {
				Object vValue = unary();
				if (!iExec)
					return "";
				return Double.valueOf(vToken.getImage().equals("-") ? -toNumber(vValue) : toNumber(vValue));
			}
			if (vKind == APERTA_TONDA) {
				Object vValue = condition();
				expect(CHIUSA_TONDA, ")");
				return vValue;
			}
			if (vKind == ISEMPTY) {
				Object vValue = unary();
				// Prefix ISEMPTY binds to the next operand only, so ISEMPTY A + B joins the result
				// 1 or 0 with B.
				return Boolean.valueOf(iExec && toText(vValue).trim().length() == 0);
			}
			if (vKind > LINE_BREAK && vToken.getImage().endsWith("(")) {
				List<Object> vArgs = arguments(vToken.getImage());
				if (!iExec)
					return "";
				return callFunction(vToken.getImage().toUpperCase(), vArgs);
			}
			// Names are resolved against the xml only here, at execution, whatever kind the
			// tokenizer gave them.
			if (vKind == VARIABILE || vKind == VALORE) {
				if (!iExec)
					return "";
				return getOperandValue(vToken.getImage());
			}
			throw new RuleException(1, "Token '" + vToken.getImage() + "' non atteso");
		}

		// ---------------------------------------------------------------- valori

		/**
		 * Valore di un operando: testo fra apici, variabile (domanda o attributo) o numero.
		 */
		private Object getOperandValue(String aImage) throws RuleException {
			if (aImage.length() >= 2 && (aImage.charAt(0) == '\'' || aImage.charAt(0) == '"'))
				return aImage.substring(1, aImage.length() - 1);
			int vDot = aImage.indexOf('.');
			String vPrefix = vDot > 0 ? aImage.substring(0, vDot).toUpperCase() : "";
			// Resolution order is quoted text, D./S./V. attribute, object code, then number. An
			// object code wins over a numeric literal: if an object coded 10 exists, 10 reads its
			// first response. An unquoted word that is none of these stops the rule.
			if (vDot > 0 && (vPrefix.equals("D") || vPrefix.equals("S") || vPrefix.equals("V"))) {
				Element[] vTarget = getAttributeTarget(aImage);
				// An absent attribute reads as "".
				return vTarget[0].attributeValue(vTarget[1].getName(), "");
			}
			Element vObject = findObject(aImage);
			if (vObject != null)
				return getResponse(vObject, 1);
			if (isNumber(aImage))
				return Double.valueOf(toNumber(aImage));
			throw new RuleException(2, "Variabile " + aImage + " non trovata");
		}

		/**
		 * Elemento e nome dell'attributo di una variabile attributo: S.ATTR / D.ATTR (sezione o
		 * domanda della regola), S.SEZ.ATTR / D.DOM.ATTR (Proprieta della sezione o domanda indicata),
		 * V.DOM.ATTR (valore scelto come risposta della domanda). Il nome dell'attributo è restituito
		 * come nome di un elemento vuoto nella seconda posizione.
		 */
		private Element[] getAttributeTarget(String aVar) throws RuleException {
			String[] vParts = aVar.split("\\.");
			String vPrefix = vParts[0].toUpperCase();
			String vAttr = vParts[vParts.length - 1];
			Element vObject = null;
			// Three parts means any prefix, with the object found by code. Two parts: D needs the
			// rule object to be a question, and S takes the current section. V needs three parts,
			// and other lengths fail.
			if (vParts.length == 3) {
				vObject = findObject(vParts[1]);
			} else if (vParts.length == 2 && vPrefix.equals("D")) {
				vObject = "D".equals(iTipoOgg) ? iObject : null;
			} else if (vParts.length == 2 && vPrefix.equals("S")) {
				vObject = getCurrentSection();
			}
			if (vObject == null || vAttr.length() == 0)
				throw new RuleException(2, "Variabile " + aVar + " non trovata");
			Element vTarget;
			if (vPrefix.equals("V")) {
				// V works on the value element whose code equals the first response.
				String vResp = getResponse(vObject, 1);
				vTarget = findValue(vObject, vResp);
				if (vTarget == null)
					throw new RuleException(2, "Variabile " + aVar + ": valore '" + vResp + "' non trovato");
			} else {
				// Even a read creates an empty Proprieta when there is none, so evaluating D.ATTR
				// or S.ATTR can change the xml.
				vTarget = vObject.element("Proprieta");
				if (vTarget == null)
					vTarget = vObject.addElement("Proprieta");
			}
			// The attribute name travels as the name of a detached element; only the name is used.
			return new Element[] { vTarget, org.dom4j.DocumentHelper.createElement(vAttr) };
		}

		/** la sezione della regola: l'oggetto stesso se sezione, altrimenti la sezione della domanda */
		private Element getCurrentSection() {
			if (iObject == null)
				return null;
			if ("S".equals(iTipoOgg))
				return iObject;
			Element vSec = iObject.getParent();
			// A question inside a CFD_CFG container sits one level deeper, so one more step up
			// reaches the section. Form rules have no section.
			if (vSec != null && "CFD_CFG".equals(vSec.attributeValue("Parametro")))
				vSec = vSec.getParent();
			return vSec;
		}

		/**
		 * Oggetto (domanda o sezione) con il codice dato: cercato prima vicino all'oggetto della
		 * regola (stessa ripetizione della sezione), poi in tutto il form.
		 */
		private Element findObject(String aCode) {
			// An apostrophe would end the quoted XPath literal, so such codes are treated as not
			// found.
			if (aCode == null || aCode.indexOf('\'') >= 0 || aCode.length() == 0)
				return null;
			String vXPath = ".//Oggetto[@Codice='" + aCode + "' and Proprieta]";
			// Walks outward from the rule object, so in a repeated section the nearest copy wins.
			// The form root is searched last, and it is the only search for form rules.
			for (Element vParent = iObject; vParent != null; vParent = vParent.getParent()) {
				Element vFound = (Element) vParent.selectSingleNode(vXPath);
				if (vFound != null)
					return vFound;
			}
			if (iFormRoot != null)
				return (Element) iFormRoot.selectSingleNode(vXPath);
			return null;
		}

		private Element getQuestion(Object aCode) throws RuleException {
			String vCode = toText(aCode).trim();
			// Lets function arguments name objects as D.CODE or S.CODE.
			if (vCode.startsWith("D.") || vCode.startsWith("S."))
				vCode = vCode.substring(2);
			Element vQst = findObject(vCode);
			if (vQst == null)
				throw new RuleException(2, "Oggetto " + vCode + " non trovato");
			return vQst;
		}

		/** i valori della domanda (Oggetto figli della lista valori) */
		private List getValues(Element aQst) {
			return aQst.selectNodes("Oggetto/Oggetto");
		}

		private Element findValue(Element aQst, String aCode) {
			List vValues = getValues(aQst);
			for (int i = 0; i < vValues.size(); i++) {
				Element vValue = (Element) vValues.get(i);
				if (vValue.attributeValue("Codice", "").trim().equals(aCode == null ? "" : aCode.trim()))
					return vValue;
			}
			return null;
		}

		/** risposta aIndex (da 1) della domanda, "" se non c'è */
		private String getResponse(Element aQst, int aIndex) {
			List vList = aQst.selectNodes("Risposte/Risposta");
			// Indexes start at 1; outside the range the answer is "".
			if (aIndex < 1 || aIndex > vList.size())
				return "";
			return ((Element) vList.get(aIndex - 1)).attributeValue("Ris", "");
		}

		private Element getResponseElement(Element aQst, int aIndex, boolean aCreate) {
			Element vList = aQst.element("Risposte");
			if (vList == null) {
				if (!aCreate)
					return null;
				vList = aQst.addElement("Risposte");
			}
			List vResps = vList.elements("Risposta");
			// Risposta elements up to aIndex are created with empty Ris and Dec. Index 3 on a
			// question with one response adds two and returns the last.
			if (aIndex <= vResps.size())
				return aIndex < 1 ? null : (Element) vResps.get(aIndex - 1);
			if (!aCreate)
				return null;
			Element vResp = null;
			for (int i = vResps.size(); i < aIndex; i++) {
				vResp = vList.addElement("Risposta");
				vResp.addAttribute("Dom", aQst.attributeValue("Codice"));
				vResp.addAttribute("Ris", "");
				vResp.addAttribute("Dec", "");
			}
			return vResp;
		}

		/** imposta la risposta aIndex della domanda, con la descrizione del valore se esiste */
		private void setResponse(Element aQst, int aIndex, Object aValue) {
			String vRis = toText(aValue);
			Element vResp = getResponseElement(aQst, aIndex, true);
			vResp.addAttribute("Ris", vRis);
			Element vValue = findValue(aQst, vRis);
			// Dec is the Testo of the value with that code, or "" for free text; both attributes
			// are overwritten.
			vResp.addAttribute("Dec", vValue == null ? "" : vValue.attributeValue("Testo", ""));
			iInfo.addExecInfo("Risposta", 2, aQst.attributeValue("Codice") + "[" + aIndex + "] = " + vRis, 1);
		}

		private void assign(String aVar, Object aValue) throws RuleException {
			int vDot = aVar.indexOf('.');
			String vPrefix = vDot > 0 ? aVar.substring(0, vDot).toUpperCase() : "";
			if (vDot > 0 && (vPrefix.equals("D") || vPrefix.equals("S") || vPrefix.equals("V"))) {
				Element[] vTarget = getAttributeTarget(aVar);
				vTarget[0].addAttribute(vTarget[1].getName(), toText(aValue));
				iInfo.addExecInfo("Assegnazione", 2, aVar + " = " + toText(aValue), 1);
				return;
			}
			Element vQst = findObject(aVar);
			if (vQst == null)
				throw new RuleException(2, "Variabile " + aVar + " non trovata");
			// A plain name sets the first response.
			setResponse(vQst, 1, aValue);
		}

		/** l'elemento a cui vanno i messaggi della regola: l'oggetto, o la radice per il form */
		private Element getMessageTarget() {
			// Form rules write their messages on the root.
			return iObject != null ? iObject : iFormRoot;
		}

		private void checkArgs(String aFun, List<Object> aArgs, int aMin) throws RuleException {
			if (aArgs.size() < aMin)
				throw new RuleException(2, "Funzione " + aFun + ": attesi " + aMin + " argomenti");
		}

		private void setValuesVI(String aFun, Element aQst, List<Object> aCodes, String aVI) {
			for (int i = 0; i < aCodes.size(); i++) {
				String vCode = toText(aCodes.get(i));
				Element vValue = findValue(aQst, vCode);
				if (vValue == null)
					iInfo.addExecInfo(aFun, 2, "Valore '" + vCode + "' non trovato nella domanda " + aQst.attributeValue("Codice"), 2);
				else
					vValue.addAttribute("VI", aVI);
			}
		}

		private Object callFunction(String aFun, List<Object> aArgs) throws RuleException {
			String vFun = aFun.substring(0, aFun.length() - 1);
			// Every call is recorded with its arguments before it runs, even if it then fails.
			iInfo.addExecInfo(vFun, 2, argsText(aArgs), 1);
			// ---- azioni
			if (vFun.equals("ADDVAL") || vFun.equals("RMVVAL")) {
				checkArgs(vFun, aArgs, 1);
				// Listed codes get VI="1" (ADDVAL) or an empty VI (RMVVAL). A code not found is
				// recorded and the rule goes on.
				setValuesVI(vFun, getQuestion(aArgs.get(0)), aArgs.subList(1, aArgs.size()), vFun.equals("ADDVAL") ? "1" : "");
				return "";
			}
			if (vFun.equals("ADDALL") || vFun.equals("RMVALL")) {
				checkArgs(vFun, aArgs, 1);
				List vValues = getValues(getQuestion(aArgs.get(0)));
				for (int i = 0; i < vValues.size(); i++)
					((Element) vValues.get(i)).addAttribute("VI", vFun.equals("ADDALL") ? "1" : "");
				return "";
			}
			if (vFun.equals("ADDMSGT") || vFun.equals("ADDMSGW") || vFun.equals("ADDMSGI")) {
				checkArgs(vFun, aArgs, 1);
				String vTipo = vFun.equals("ADDMSGT") ? "Terminale" : (vFun.equals("ADDMSGW") ? "Warning" : "Info");
				addMsg(getMessageTarget(), vTipo, toText(aArgs.get(0)));
				return "";
			}
			if (vFun.equals("ADDMSGWSD") || vFun.equals("ADDMSGISD")) {
				checkArgs(vFun, aArgs, 2);
				addMsg(getQuestion(aArgs.get(0)), vFun.equals("ADDMSGWSD") ? "Warning" : "Info", toText(aArgs.get(1)));
				return "";
			}
			if (vFun.equals("CLRMSG")) {
				Element vTarget = getMessageTarget();
				// Only the target's own Messaggi are removed, not those of nested objects.
				List vMsgs = vTarget == null ? new ArrayList() : vTarget.selectNodes("Messaggi/Messaggio");
				for (int i = 0; i < vMsgs.size(); i++)
					((Element) vMsgs.get(i)).detach();
				return "";
			}
			if (vFun.equals("SETNOTA")) {
				checkArgs(vFun, aArgs, 2);
				CfWebForm.setNota(getQuestion(aArgs.get(0)), toText(aArgs.get(1)), false);
				return "";
			}
			if (vFun.equals("SETRESPAT") || vFun.equals("SETRESPATINDEX")) {
				checkArgs(vFun, aArgs, 3);
				// The index is truncated, so 2.7 selects response 2.
				setResponse(getQuestion(aArgs.get(0)), (int) toNumber(aArgs.get(1)), aArgs.get(2));
				return "";
			}
			if (vFun.equals("SETLOOCUPVARVALUE")) {
				checkArgs(vFun, aArgs, 2);
				UIVariableManager.setVarValue(toText(aArgs.get(0)).trim(), toText(aArgs.get(1)));
				return "";
			}
			if (vFun.equals("GETLOOCUPVARVALUE")) {
				checkArgs(vFun, aArgs, 1);
				return UIVariableManager.getVarValue(toText(aArgs.get(0)).trim(), "");
			}
			if (vFun.equals("PRINTVAL")) {
				LogManager.logSYSOUT("RuleParser printVal: " + argsText(aArgs));
				return "";
			}
			// ---- funzioni con risultato
			if (vFun.equals("ISEMPTY")) {
				checkArgs(vFun, aArgs, 1);
				return Boolean.valueOf(toText(aArgs.get(0)).trim().length() == 0);
			}
			if (vFun.equals("GETRESPONSEATINDEX") || vFun.equals("GETRESPAT")) {
				checkArgs(vFun, aArgs, 2);
				return getResponse(getQuestion(aArgs.get(0)), (int) toNumber(aArgs.get(1)));
			}
			if (vFun.equals("GETNRRESPAT") || vFun.equals("GETNRRESPATINDEX")) {
				checkArgs(vFun, aArgs, 1);
				// Counts every Risposta element, empty ones included.
				return Double.valueOf(getQuestion(aArgs.get(0)).selectNodes("Risposte/Risposta").size());
			}
			if (vFun.equals("GETDESCRESP") || vFun.equals("GETDESCRESPAT")) {
				checkArgs(vFun, aArgs, 1);
				// Response 1 when no index is given; "" when that response does not exist.
				Element vResp = getResponseElement(getQuestion(aArgs.get(0)), aArgs.size() > 1 ? (int) toNumber(aArgs.get(1)) : 1, false);
				return vResp == null ? "" : vResp.attributeValue("Dec", "");
			}
			if (vFun.equals("GETAUXRESP")) {
				checkArgs(vFun, aArgs, 1);
				String vCode = toText(aArgs.get(0)).trim();
				Element vQst = (iFormRoot == null || vCode.indexOf('\'') >= 0) ? null
						: (Element) iFormRoot.selectSingleNode("/*/Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='" + vCode + "']");
				return vQst == null ? "" : getResponse(vQst, 1);
			}
			if (vFun.equals("GETOBJDESC")) {
				checkArgs(vFun, aArgs, 1);
				return getQuestion(aArgs.get(0)).attributeValue("Testo", "");
			}
			if (vFun.equals("GETNOTA") || vFun.equals("ISNOTAEMPTY")) {
				checkArgs(vFun, aArgs, 1);
				String vNota = getQuestion(aArgs.get(0)).elementText("Nota");
				vNota = vNota == null ? "" : vNota;
				return vFun.equals("GETNOTA") ? (Object) vNota : (Object) Boolean.valueOf(vNota.trim().length() > 0);
			}
			if (vFun.equals("CONCAT")) {
				StringBuffer vBuf = new StringBuffer();
				for (int i = 0; i < aArgs.size(); i++)
					vBuf.append(toText(aArgs.get(i)));
				return vBuf.toString();
			}
			if (vFun.equals("SUBSTRING") || vFun.equals("SUBSTRINGFROM")) {
				checkArgs(vFun, aArgs, vFun.equals("SUBSTRING") ? 3 : 2);
				String vText = toText(aArgs.get(0));
				// Start and end are zero-based and clamped to the text, and the end never precedes
				// the start, so no call throws. SUBSTRING('ABCDE';1;3) is "BC" and
				// SUBSTRING('ABC';2;1) is "".
				int vFrom = Math.max(0, Math.min(vText.length(), (int) toNumber(aArgs.get(1))));
				if (vFun.equals("SUBSTRINGFROM"))
					return vText.substring(vFrom);
				return vText.substring(vFrom, Math.max(vFrom, Math.min(vText.length(), (int) toNumber(aArgs.get(2)))));
			}
			if (vFun.equals("TRIM") || vFun.equals("LTRIM") || vFun.equals("RTRIM") || vFun.equals("LENGTH")) {
				checkArgs(vFun, aArgs, 1);
				String vText = toText(aArgs.get(0));
				if (vFun.equals("TRIM"))
					return vText.trim();
				if (vFun.equals("LTRIM"))
					return StringUtility.leftTrim(vText);
				if (vFun.equals("RTRIM"))
					return StringUtility.rightTrim(vText);
				return Double.valueOf(vText.length());
			}
			if (vFun.equals("CHARAT")) {
				checkArgs(vFun, aArgs, 2);
				String vText = toText(aArgs.get(0));
				int vIndex = (int) toNumber(aArgs.get(1));
				// Zero-based; out of range gives "".
				return (vIndex < 0 || vIndex >= vText.length()) ? "" : String.valueOf(vText.charAt(vIndex));
			}
			if (vFun.equals("NUMBER2STRING")) {
				checkArgs(vFun, aArgs, 1);
				// The number comes back as plain text, so 3.50 gives "3.5".
				return toText(Double.valueOf(toNumber(aArgs.get(0))));
			}
			if (vFun.equals("STRING2NUMBER")) {
				checkArgs(vFun, aArgs, 1);
				return Double.valueOf(toNumber(aArgs.get(0)));
			}
			if (vFun.equals("AS400CODE2NUMBER")) {
				checkArgs(vFun, aArgs, 1);
				String vCode = toText(aArgs.get(0));
				// The optional second argument defaults to 0. A null result stops the rule with
				// code 2.
				Double vValue = TelbetixUtility.codeToDouble(vCode, vCode.length(), aArgs.size() > 1 ? (int) toNumber(aArgs.get(1)) : 0, true);
				if (vValue == null)
					throw new RuleException(2, "Funzione " + vFun + ": codice '" + vCode + "' non numerico");
				return vValue;
			}
			if (vFun.equals("NUMBER2AS400CODE")) {
				checkArgs(vFun, aArgs, 2);
				return TelbetixUtility.doubleToCode(Double.valueOf(toNumber(aArgs.get(0))), (int) toNumber(aArgs.get(1)),
						aArgs.size() > 2 ? (int) toNumber(aArgs.get(2)) : 0, true);
			}
			if (vFun.equals("CEILASSTRING") || vFun.equals("FLOORASSTRING") || vFun.equals("ROUNDASSTRING")) {
				checkArgs(vFun, aArgs, 1);
				double vValue = toNumber(aArgs.get(0));
				// Math.round rounds halves up: ROUNDASSTRING(2.5) is "3" and ROUNDASSTRING(-2.5)
				// is "-2".
				double vResult = vFun.equals("CEILASSTRING") ? Math.ceil(vValue) : (vFun.equals("FLOORASSTRING") ? Math.floor(vValue) : Math.round(vValue));
				return toText(Double.valueOf(vResult));
			}
			Double vMath = mathFunction(vFun, aArgs);
			if (vMath != null)
				return vMath;
			// Names known to the grammar but not handled above pass doParse and fail only at
			// execution, with code 2.
			throw new RuleException(2, "Funzione " + vFun + " non gestita");
		}

		/** funzioni di java.lang.Math; null se aFun non lo è */
		private Double mathFunction(String aFun, List<Object> aArgs) throws RuleException {
			// The switch below works by position in this array, so a name added or moved must
			// match its case number.
			String[] vOneArg = { "ABS", "ACOS", "ASIN", "ATAN", "CEIL", "COS", "EXP", "FLOOR", "LOG", "RINT", "ROUND", "SIN", "SQRT", "TAN",
					"TODEGREES", "TORADIANS" };
			if (aFun.equals("RANDOM"))
				return Double.valueOf(Math.random());
			if (aFun.equals("MAX") || aFun.equals("MIN") || aFun.equals("POW")) {
				checkArgs(aFun, aArgs, 2);
				double a = toNumber(aArgs.get(0));
				double b = toNumber(aArgs.get(1));
				return Double.valueOf(aFun.equals("MAX") ? Math.max(a, b) : (aFun.equals("MIN") ? Math.min(a, b) : Math.pow(a, b)));
			}
			for (int i = 0; i < vOneArg.length; i++) {
				if (!vOneArg[i].equals(aFun))
					continue;
				checkArgs(aFun, aArgs, 1);
				double x = toNumber(aArgs.get(0));
				switch (i) {
				case 0: return Double.valueOf(Math.abs(x));
				case 1: return Double.valueOf(Math.acos(x));
				case 2: return Double.valueOf(Math.asin(x));
				case 3: return Double.valueOf(Math.atan(x));
				case 4: return Double.valueOf(Math.ceil(x));
				case 5: return Double.valueOf(Math.cos(x));
				case 6: return Double.valueOf(Math.exp(x));
				case 7: return Double.valueOf(Math.floor(x));
				case 8: return Double.valueOf(Math.log(x));
				case 9: return Double.valueOf(Math.rint(x));
				case 10: return Double.valueOf(Math.round(x));
				case 11: return Double.valueOf(Math.sin(x));
				case 12: return Double.valueOf(Math.sqrt(x));
				case 13: return Double.valueOf(Math.tan(x));
				case 14: return Double.valueOf(Math.toDegrees(x));
				default: return Double.valueOf(Math.toRadians(x));
				}
			}
			return null;
		}

		private String argsText(List<Object> aArgs) {
			StringBuffer vBuf = new StringBuffer();
			for (int i = 0; i < aArgs.size(); i++) {
				if (i > 0)
					vBuf.append("; ");
				vBuf.append(toText(aArgs.get(i)));
			}
			return vBuf.toString();
		}

		// ---------------------------------------------------------------- conversioni

		private boolean toBoolean(Object aValue) throws RuleException {
			if (aValue instanceof Boolean)
				return ((Boolean) aValue).booleanValue();
			// Outside execution placeholders count as false. During execution a non-boolean is an
			// error with code 1.
			if (!iExec)
				return false;
			throw new RuleException(1, "Condizione attesa invece del valore '" + toText(aValue) + "'");
		}

		private boolean isNumber(Object aValue) {
			if (aValue instanceof Double)
				return true;
			if (!(aValue instanceof String))
				return false;
			String vText = ((String) aValue).trim();
			if (vText.length() == 0)
				return false;
			try {
				Double.parseDouble(vText.replace(',', '.'));
				// A comma is read as the decimal point, but not together with a dot: "1,5" is 1.5
				// and "1.000,5" is text. A final f, F, d or D is rejected although parseDouble
				// accepts it.
				return (vText.indexOf(',') < 0 || vText.indexOf('.') < 0) && "fFdD".indexOf(vText.charAt(vText.length() - 1)) < 0;
			} catch (NumberFormatException exc) {
				return false;
			}
		}

		/** numero del valore; un testo vuoto vale 0 */
		private double toNumber(Object aValue) throws RuleException {
			if (aValue instanceof Double)
				return ((Double) aValue).doubleValue();
			String vText = toText(aValue).trim();
			// Blank text counts as 0 in arithmetic. compare sees it as text, though, so an empty
			// answer is not equal to 0.
			if (vText.length() == 0)
				return 0;
			if (!isNumber(vText))
				throw new RuleException(2, "Il valore '" + vText + "' non è un numero");
			return Double.parseDouble(vText.replace(',', '.'));
		}

		/** confronto numerico se entrambi i valori sono numeri, altrimenti fra i testi senza spazi finali */
		private int compare(Object aLeft, Object aRight) throws RuleException {
			if (isNumber(aLeft) && isNumber(aRight))
				return Double.compare(toNumber(aLeft), toNumber(aRight));
			// Texts compare case-sensitively, character by character, ignoring trailing spaces, so
			// "A10" sorts before "A9".
			return StringUtility.rightTrim(toText(aLeft)).compareTo(StringUtility.rightTrim(toText(aRight)));
		}
	}

	/** testo del valore: i numeri senza decimali inutili (3 e non 3.0), le condizioni 1 / 0 */
	static String toText(Object aValue) {
		if (aValue == null)
			return "";
		if (aValue instanceof Double) {
			double vValue = ((Double) aValue).doubleValue();
			if (Double.isNaN(vValue) || Double.isInfinite(vValue))
				return String.valueOf(vValue);
			// The BigDecimal of the shortest decimal form drops trailing zeros without an
			// exponent: 100.0 gives "100" and 2.50 gives "2.5".
			return new BigDecimal(String.valueOf(vValue)).stripTrailingZeros().toPlainString();
		}
		if (aValue instanceof Boolean)
			return ((Boolean) aValue).booleanValue() ? "1" : "0";
		return aValue.toString();
	}

	// ------------------------------------------------------------------ form xml

	/**
	 * Aggiunge un messaggio (Messaggi/Messaggio con Tipo e Testo) all'elemento.
	 */
	public void addMsg(Element aElement, String aTipo, String aTesto) {
		Element vMessaggi = aElement.element("Messaggi");
		if (vMessaggi == null)
			vMessaggi = aElement.addElement("Messaggi");
		Element vMsg = vMessaggi.addElement("Messaggio");
		vMsg.addAttribute("Tipo", aTipo);
		vMsg.addAttribute("Testo", aTesto);
		// Terminale gets level 90, Warning 50, and any other type 10.
		vMsg.addAttribute("Livello", "Terminale".equals(aTipo) ? "90" : ("Warning".equals(aTipo) ? "50" : "10"));
	}

	/**
	 * Cancella i messaggi terminali (Tipo='Terminale') generati dalle regole sotto l'elemento.
	 */
	public void clearAllMsgT(Element aRoot) {
		if (aRoot == null)
			return;
		// Searches at any depth and keeps the other message types.
		List vList = aRoot.selectNodes(".//Messaggi/Messaggio[@Tipo='Terminale']");
		for (int i = 0; i < vList.size(); i++)
			((Element) vList.get(i)).detach();
	}

	/**
	 * @return la risposta (attributo Ris della prima Risposta) della domanda, "" se senza risposta,
	 *         null se la domanda non esiste
	 */
	public String getVarValue(Element aFormRoot, String aQstCode, String aDefault) {
		// aDefault is returned when the root or code is null, the code contains an apostrophe, or
		// no Oggetto has that code. "" is returned when it has no response. The first match in
		// document order is used, and Proprieta is not required.
		if (aFormRoot == null || aQstCode == null || aQstCode.indexOf('\'') >= 0)
			return aDefault;
		Element vQst = (Element) aFormRoot.selectSingleNode(".//Oggetto[@Codice='" + aQstCode + "']");
		if (vQst == null)
			return aDefault;
		Element vRisp = (Element) vQst.selectSingleNode("Risposte/Risposta");
		if (vRisp == null)
			return "";
		return vRisp.attributeValue("Ris", "");
	}

	/**
	 * Ordina i valori della domanda (Oggetto/Oggetto, come in getValues) mettendo prima quelli validi (VI='1'),
	 * mantenendo l'ordine relativo.
	 */
	public void sortValoriDomandaVerificaRisposta(Element aQuestion, Element aValues, String aMode, int aLevel) {
		Element vValues = aValues;
		if (vValues == null && aQuestion != null)
			vValues = aQuestion.element("Oggetto");
		// Only SORT-VALID changes anything.
		if (vValues == null || !"SORT-VALID".equals(aMode))
			return;
		// Copied because detaching alters the live list of children.
		List vList = new ArrayList(vValues.elements("Oggetto"));
		List vInvalid = new ArrayList();
		for (int i = 0; i < vList.size(); i++) {
			Element vVal = (Element) vList.get(i);
			if (!"1".equals(vVal.attributeValue("VI"))) {
				vVal.detach();
				vInvalid.add(vVal);
			}
		}
		// Appending the detached values after the valid ones keeps both groups in order: A(VI=1),
		// B, C(VI=1) becomes A, C, B.
		for (int i = 0; i < vInvalid.size(); i++)
			vValues.add((Element) vInvalid.get(i));
	}
}
