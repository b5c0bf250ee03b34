/*
 * Formats search-engine log entries before handing them to LogManager.logExt. Every overload ends
 * in the private String/int variant, which turns a null level, key or attribute list into an empty
 * string and flattens the message onto one line. The overloads without a log type default to
 * T_DBG. The Oggetto variants first append a short code for each non-null object to the message,
 * then log it with no keys.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Logger specifico del motore di ricerca, le informazioni in ingresso vengono
 * opportunamente trascodificate in modo da aumentare la leggibilita'.
 */
public class LogLoocup
        extends LogManager{

    public static synchronized void log(LOGGER aLogCode,
            String aLevel,
            String aKey1,
            String aKey2,
            String aAttrList,
            String aMsg){
        // Delegates to the typed overload with T_DBG. The public entry points are static
        // synchronized, so calls through them run one at a time under the class lock.
        log(aLogCode, T_DBG, aLevel, aKey1, aKey2, aAttrList, aMsg);
    }

    private static void log(String aLogCode,
            String aLevel,
            String aKey1,
            String aKey2,
            String aAttrList,
            String aMsg){
        log(aLogCode, T_DBG, aLevel, aKey1, aKey2, aAttrList, aMsg);
    }

    public static synchronized void log(LOGGER aLogCode,
            int aLogType,
            String aLevel,
            String aKey1,
            String aKey2,
            String aAttrList,
            String aMsg){
        log(aLogCode.getCode(), aLogType, aLevel, aKey1, aKey2, aAttrList, aMsg);
    }

    private static void log(String aLogCode,
            int aLogType,
            String aLevel,
            String aKey1,
            String aKey2,
            String aAttrList,
            String aMsg){
        if (aLevel == null){
            aLevel = "";
        }
        if (aKey1 == null){
            aKey1 = "";
        }
        if (aKey2 == null){
            aKey2 = "";
        }
        if (aAttrList == null){
            aAttrList = "";
        }
        if (aMsg != null){
            // Tabs become commas and CR or LF become spaces, so one entry stays on one line: for
            // example a\tb\r\nc becomes a,b  c. A null message is passed on as null.
            aMsg = aMsg.replace('\t', ',');
            aMsg = aMsg.replace('\r', ' ');
            aMsg = aMsg.replace('\n', ' ');
        }
        logExt(aLogCode, aLogType, aLevel, aKey1, aKey2, aAttrList, aMsg);
    }

    private static void log(LOGGER aLogCode,
            String aMsg,
            Oggetto aQuest,
            Oggetto aK1,
            Oggetto aK2,
            Oggetto aK3){
        log(aLogCode.getCode(), aMsg, aQuest, aK1, aK2, aK3);
    }

    private static void log(String aLogCode,
            String aMsg,
            Oggetto aQuest,
            Oggetto aK1,
            Oggetto aK2,
            Oggetto aK3){
        // aMsg must not be null here, because StringBuffer rejects a null string. Each object adds
        // its type, parameter and code: message m with a question of type A, parameter 1 and code
        // X gives m Q=A1-X.
        StringBuffer vMsg = new StringBuffer(aMsg);
        Oggetto vQuest = aQuest;
        Oggetto vCfgKey1 = aK1;
        Oggetto vCfgKey2 = aK2;
        Oggetto vCfgKey3 = aK3;
        if (vQuest != null){
            vMsg.append(" Q=");
            vMsg.append(vQuest.getTipo());
            vMsg.append(vQuest.getParametro());
            vMsg.append("-");
            vMsg.append(vQuest.getCodice());
        }
        if (vCfgKey1 != null){
            vMsg.append(" Cfg1=");
            vMsg.append(vCfgKey1.getTipo());
            vMsg.append(vCfgKey1.getParametro());
            vMsg.append("-");
            vMsg.append(vCfgKey1.getCodice());
        }
        if (vCfgKey2 != null){
            vMsg.append(" Cfg2=");
            vMsg.append(vCfgKey2.getTipo());
            vMsg.append(vCfgKey2.getParametro());
            vMsg.append("-");
            vMsg.append(vCfgKey2.getCodice());
        }
        if (vCfgKey3 != null){
            vMsg.append(" Cfg3=");
            vMsg.append(vCfgKey3.getTipo());
            vMsg.append(vCfgKey3.getParametro());
            vMsg.append("-");
            vMsg.append(vCfgKey3.getCodice());
        }
        // The String casts select the six-String overload; bare nulls would also match the Oggetto
        // overload and the call would not compile.
        log(aLogCode, (String) null, (String) null, (String) null, (String) null, vMsg.toString());
    }
}
