/*
 * Defines the integer kinds of the rule language's tokens and, in tokenImage, a printable image
 * for each kind, indexed by that same number. Named constants cover kinds 0 and 5 to 32.
 * tokenImage also lists whitespace kinds and the literal function and action openers such as
 * "ADDVAL(". Those extra kinds have no named constant here.
 */
package Telbetix.smeui.uidoc.rulesbuild;

public interface RuleParserConstants {

  int EOF = 0;
  /**
   * Kinds 1 to 4 have no constant; they are the space, tab, carriage-return and form-feed entries
   * of tokenImage, so named kinds resume at 5.
   */
  int CHAR = 5;
  int CHARNUM = 6;
  int CHARNUM_POS2 = 7;
  int CHARNUM_CON_SPAZIO = 8;
  int CHARNUM_CON_SPAZIO_E_APICE = 9;
  int STRING_CHAR = 10;
  int SE = 11;
  int ALLORA = 12;
  int ALTRIMENTI = 13;
  int DOPPIABARRA = 14;
  int PUNTO_VIRGOLA = 15;
  int APERTA_TONDA = 16;
  int CHIUSA_TONDA = 17;
  int APERTA_QUADRA = 18;
  int CHIUSA_QUADRA = 19;
  /**
   * The logical operators are spelled as the single letters "E" and "O" (see tokenImage[20] and
   * [21]), not as "AND" and "OR".
   */
  int AND = 20;
  int OR = 21;
  int ISEMPTY = 22;
  int COMMENTO = 23;
  int OPERATORE_RANGE = 24;
  int OPERATORE_LISTA = 25;
  int VARIABILE = 26;
  int FUNZIONE = 27;
  int VALORE = 28;
  int OPERATORE_CONFRONTO = 29;
  int OPERATORE_PER_DIVISO = 30;
  int OPERATORE_PIU_MENO = 31;
  /**
   * LINE_BREAK is the highest named kind; tokenImage entries from index 33 onward ("ISEMPTY(" and
   * later) can only be referred to by number.
   */
  int LINE_BREAK = 32;

  /**
   * DEFAULT has the same value 0 as EOF, so a test against one also matches the other.
   */
  int DEFAULT = 0;

  /**
   * Literal tokens appear quoted (tokenImage[SE] is "\"SE\""), while pattern tokens appear in
   * angle brackets (tokenImage[VARIABILE] is "<VARIABILE>"); inserting an entry shifts every later
   * index.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\r\"",
    "\"\\f\"",
    "<CHAR>",
    "<CHARNUM>",
    "<CHARNUM_POS2>",
    "<CHARNUM_CON_SPAZIO>",
    "<CHARNUM_CON_SPAZIO_E_APICE>",
    "<STRING_CHAR>",
    "\"SE\"",
    "\"ALLORA\"",
    "\"ALTRIMENTI\"",
    "\"//\"",
    "\";\"",
    "\"(\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
    "\"E\"",
    "\"O\"",
    "\"ISEMPTY\"",
    "<COMMENTO>",
    "<OPERATORE_RANGE>",
    "<OPERATORE_LISTA>",
    "<VARIABILE>",
    "<FUNZIONE>",
    "<VALORE>",
    "<OPERATORE_CONFRONTO>",
    "<OPERATORE_PER_DIVISO>",
    "<OPERATORE_PIU_MENO>",
    "<LINE_BREAK>",
    "\"ISEMPTY(\"",
    "\"..\"",
    "\"|\"",
    "\"=\"",
    "\"ABS(\"",
    "\"ACOS(\"",
    "\"ASIN(\"",
    "\"ATAN(\"",
    "\"CEIL(\"",
    "\"COS(\"",
    "\"EXP(\"",
    "\"FLOOR(\"",
    "\"LOG(\"",
    "\"MAX(\"",
    "\"MIN(\"",
    "\"POW(\"",
    "\"RANDOM(\"",
    "\"RINT(\"",
    "\"ROUND(\"",
    "\"SIN(\"",
    "\"SQRT(\"",
    "\"TAN(\"",
    "\"TODEGREES(\"",
    "\"TORADIANS(\"",
    "\"ADDVAL(\"",
    "\"SETNOTA(\"",
    "\"ADDFUNVAL(\"",
    "\"RMVFUNVAL(\"",
    "\"RMVVAL(\"",
    "\"ADDALL(\"",
    "\"RMVALL(\"",
    "\"ADDMSGT(\"",
    "\"ADDMSGW(\"",
    "\"ADDMSGI(\"",
    "\"ADDMSGWSD(\"",
    "\"ADDMSGISD(\"",
    "\"CLRMSG(\"",
    "\"SETFILTROEXT(\"",
    "\"SETFILTRO(\"",
    "\"RESETFILTRO(\"",
    "\"SETNEXTSECTION(\"",
    "\"SETRESPATINDEX(\"",
    "\"SETRESPAT(\"",
    "\"SETCFGDESC(\"",
    "\"SETLOOCUPVARVALUE(\"",
    "\"printVal(\"",
    "\"CONCAT(\"",
    "\"SUBSTRINGFROM(\"",
    "\"SUBSTRING(\"",
    "\"TRIM(\"",
    "\"LTRIM(\"",
    "\"RTRIM(\"",
    "\"LENGTH(\"",
    "\"CHARAT(\"",
    "\"AS400CODE2NUMBER(\"",
    "\"NUMBER2STRING(\"",
    "\"STRING2NUMBER(\"",
    "\"NUMBER2AS400CODE(\"",
    "\"CEILASSTRING(\"",
    "\"FLOORASSTRING(\"",
    "\"ROUNDASSTRING(\"",
    "\"GETRESPONSEATINDEX(\"",
    "\"GETRESPAT(\"",
    "\"GETAUXRESP(\"",
    "\"GETNRRESPATINDEX(\"",
    "\"GETNRRESPAT(\"",
    "\"GETDESCRESP(\"",
    "\"GETDESCRESPAT(\"",
    "\"GETLOOCUPVARVALUE(\"",
    "\"GETOBJDESC(\"",
    "\"GETNOTA(\"",
    "\"ISNOTAEMPTY(\"",
  };

}
