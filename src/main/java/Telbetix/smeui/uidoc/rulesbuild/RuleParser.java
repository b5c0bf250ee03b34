package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.RuleExecInfoVector;
import Telbetix.smec_s.utility.LogManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * STAND-IN of the rule engine of the questionnaires (the grammar parser generated from the rule
 * grammar, whose token kinds are in RuleParserConstants, with its interpreter and its translation
 * of rules into Java classes).
 * This stand-in reads the rule text into tokens, checks its structure
 * (SE ... ALLORA ... ALTRIMENTI, brackets, functions), gives back the normalised and the readable
 * text, and handles the messages and answers of the form xml. It does not run rules nor translate
 * them into Java: executeRulesNew runs no rule and doTranslateRule reports an error.
 */
public class RuleParser implements RuleParserConstants {

	/** operatori di confronto delle condizioni */
	public static final String[] iBoolOperators = { "=", "<>", ">", ">=", "<", "<=" };
	/** tipo degli operatori (3 = confronto) */
	public static final int[] iBoolOperatorsType = { 3, 3, 3, 3, 3, 3 };

	private RuleEnviroment iEnviroment = null;
	private CfWebRuntime iRuntime = null;
	private Window iFather = null;
	private boolean iDebugRule = false;

	private String iErrorMessage = null;
	private String iRegolaElaborata = null;
	private String iTranslatedRule = null;
	private ArrayList iTokenRuleList = new ArrayList();
	private RuleExecInfoVector iRuleInfoVector = new RuleExecInfoVector(0, 1);

	public RuleParser(RuleEnviroment aEnviroment, boolean aIsDebugRule, CfWebRuntime aRuntime) {
		iEnviroment = aEnviroment;
		iDebugRule = aIsDebugRule;
		iRuntime = aRuntime;
	}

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

	public ArrayList getTokenRuleList() {
		return iTokenRuleList;
	}

	// ------------------------------------------------------------------ tokens

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '£' || c == '§' || c == '#' || c == '@';
	}

	/**
	 * Divide il testo della regola in token.
	 * @throws RuleException per un testo fra apici non chiuso
	 */
	List<LoocupToken> tokenize(String aRule) throws RuleException {
		List<LoocupToken> vTokens = new ArrayList<LoocupToken>();
		String vRule = (aRule == null) ? "" : aRule;
		int vPos = 0;
		int vLen = vRule.length();
		while (vPos < vLen) {
			char c = vRule.charAt(vPos);
			if (c == '\n') {
				vTokens.add(new LoocupToken(LINE_BREAK, "\n"));
				vPos++;
				continue;
			}
			if (Character.isWhitespace(c)) {
				vPos++;
				continue;
			}
			if (vRule.startsWith("//", vPos)) {
				int vEnd = vRule.indexOf('\n', vPos);
				if (vEnd < 0)
					vEnd = vLen;
				vTokens.add(new LoocupToken(COMMENTO, vRule.substring(vPos, vEnd)));
				vPos = vEnd;
				continue;
			}
			if (c == '\'' || c == '"') {
				int vEnd = vRule.indexOf(c, vPos + 1);
				if (vEnd < 0)
					throw new RuleException(1, "Testo non chiuso: " + vRule.substring(vPos));
				vTokens.add(new LoocupToken(VALORE, vRule.substring(vPos, vEnd + 1)));
				vPos = vEnd + 1;
				continue;
			}
			if (vRule.startsWith("..", vPos)) {
				vTokens.add(new LoocupToken(OPERATORE_RANGE, ".."));
				vPos += 2;
				continue;
			}
			if (vRule.startsWith("<>", vPos) || vRule.startsWith(">=", vPos) || vRule.startsWith("<=", vPos)) {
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
			case '|': vTokens.add(new LoocupToken(OPERATORE_LISTA, "|")); vPos++; continue;
			case '=': case '>': case '<':
				vTokens.add(new LoocupToken(OPERATORE_CONFRONTO, String.valueOf(c))); vPos++; continue;
			case '*': case '/':
				vTokens.add(new LoocupToken(OPERATORE_PER_DIVISO, String.valueOf(c))); vPos++; continue;
			case '+': case '-':
				vTokens.add(new LoocupToken(OPERATORE_PIU_MENO, String.valueOf(c))); vPos++; continue;
			default:
				break;
			}
			int vEnd = vPos;
			while (vEnd < vLen && isWordChar(vRule.charAt(vEnd)))
				vEnd++;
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
		int vVarType = (iEnviroment == null) ? 0 : iEnviroment.getVariableType(aWord);
		if (vVarType == 0)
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
		int vState = 0; // 0 = fuori da SE, 1 = condizione, 2 = azioni ALLORA, 3 = azioni ALTRIMENTI
		for (LoocupToken vToken : aTokens) {
			int vKind = vToken.getCodiceToken();
			if (vKind == APERTA_TONDA || vKind == APERTA_QUADRA || (vKind > LINE_BREAK && vToken.getImage().endsWith("("))) {
				vOpen.push(vKind == APERTA_QUADRA ? APERTA_QUADRA : APERTA_TONDA);
			} else if (vKind == CHIUSA_TONDA || vKind == CHIUSA_QUADRA) {
				int vExpected = (vKind == CHIUSA_QUADRA) ? APERTA_QUADRA : APERTA_TONDA;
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
		iErrorMessage = null;
		iRegolaElaborata = null;
		iTranslatedRule = null;
		iTokenRuleList = new ArrayList();
		try {
			List<LoocupToken> vTokens = tokenize(aRule);
			checkStructure(vTokens);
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
	 * La traduzione delle regole in classi Java non è disponibile in questo stand-in: dopo il
	 * controllo di sintassi la regola risulta in errore.
	 */
	public void doTranslateRule(String aRule, String aRuleName, String aObjDesc, boolean aWithSyntaxCheck) {
		List<LoocupToken> vTokens = parse(aRule);
		if (vTokens != null)
			iErrorMessage = "Traduzione in Java della regola " + aRuleName + " non disponibile";
	}

	// ------------------------------------------------------------------ execution

	public void initializeRuleInfoVector() {
		iRuleInfoVector = new RuleExecInfoVector(0, 1);
	}

	public RuleExecInfoVector getRuleInfoVector() {
		return iRuleInfoVector;
	}

	/**
	 * Esecuzione delle regole: non disponibile in questo stand-in, nessuna regola viene eseguita.
	 * @return le informazioni di esecuzione (vuote)
	 */
	public RuleExecInfoVector executeRulesNew(CfWebRuntime aRuntime, Element aObject, CfWebRule aRules, String aPreOrPos, String aTipoOggQst) {
		iErrorMessage = null;
		initializeRuleInfoVector();
		if (iDebugRule)
			LogManager.logSYSOUT("RuleParser: regole " + aPreOrPos + " di " + (aObject == null ? "FORM" : aObject.attributeValue("Codice")) + " non eseguite");
		return iRuleInfoVector;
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
		vMsg.addAttribute("Livello", "Terminale".equals(aTipo) ? "90" : ("Warning".equals(aTipo) ? "50" : "10"));
	}

	/**
	 * Cancella i messaggi terminali (Tipo='Terminale') generati dalle regole sotto l'elemento.
	 */
	public void clearAllMsgT(Element aRoot) {
		if (aRoot == null)
			return;
		List vList = aRoot.selectNodes(".//Messaggi/Messaggio[@Tipo='Terminale']");
		for (int i = 0; i < vList.size(); i++)
			((Element) vList.get(i)).detach();
	}

	/**
	 * @return la risposta (attributo Ris della prima Risposta) della domanda, "" se senza risposta,
	 *         null se la domanda non esiste
	 */
	public String getVarValue(Element aFormRoot, String aQstCode, String aDefault) {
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
	 * Ordina i valori della domanda (Oggetto figli dei valori) mettendo prima quelli validi (VI='1'),
	 * mantenendo l'ordine relativo.
	 */
	public void sortValoriDomandaVerificaRisposta(Element aQuestion, Element aValues, String aMode, int aLevel) {
		Element vValues = aValues;
		if (vValues == null && aQuestion != null)
			vValues = aQuestion.element("Valori");
		if (vValues == null || !"SORT-VALID".equals(aMode))
			return;
		List vList = new ArrayList(vValues.elements("Oggetto"));
		List vInvalid = new ArrayList();
		for (int i = 0; i < vList.size(); i++) {
			Element vVal = (Element) vList.get(i);
			if (!"1".equals(vVal.attributeValue("VI"))) {
				vVal.detach();
				vInvalid.add(vVal);
			}
		}
		for (int i = 0; i < vInvalid.size(); i++)
			vValues.add((Element) vInvalid.get(i));
	}
}
