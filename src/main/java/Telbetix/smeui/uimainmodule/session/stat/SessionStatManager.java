/*
 * Keeps one statistics object per client session in a shared table, created when a session is
 * added and stamped with a close time when it ends. Closing a session also writes its function,
 * service and servlet statistics, and every tracked session, open or closed, can be rendered as an
 * XML grid. Counter updates from running sessions are forwarded to the matching stat object. The
 * forwarding methods swallow every exception, so an unknown or null session is ignored rather than
 * reported.
 */
package Telbetix.smeui.uimainmodule.session.stat;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatUtility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/*
 * manager delle statistiche delle sessioni attive e terminate
 */
public class SessionStatManager {
    
    public static final String SES_LST = "SES.LST";
    
    /**
     * Created lazily on the first getInstance call and then returned to every later caller.
     */
    private static SessionStatManager instance;
    
    private SessionStatManager(){
                
    }
    
    public static SessionStatManager getInstance(){
        if(instance==null)
            instance = new SessionStatManager();
        
        return instance;
    }
    
    
    /**
     * Keyed by client session ID; Hashtable rejects null keys and values, which is why
     * addSessionStat checks the ID before inserting.
     */
    Hashtable<String, SessionStat> iSessionStat = new Hashtable<String, SessionStat>(); 
    
    /*
     * Aggiunge un oggetto di statistica alla mappa delle sessioni monitorizzate
     */
    public void addSessionStat(LoocupSession ls) {
        // Adding a session whose ID is already present replaces the old stat object, so its
        // earlier counters and times are lost.
        if (ls != null && ls.getClientSessionID() != null)
            iSessionStat.put(ls.getClientSessionID(), new SessionStat(ls));
    }
    
    
    /*
     * Alla chiusura della sessione in riferimento viene registrato in stat
     */
    public void storeSessionStat(String aSessionID) {
        SessionStat ss = null;
        // The lookup is assigned inside the condition; a null ID or one never added makes the
        // whole method do nothing.
        if ((aSessionID != null) && (ss = iSessionStat.get(aSessionID))!=null) {
            ss.setCloseTime(System.currentTimeMillis());
            iSessionStat.put(aSessionID, ss);
            // The count and record time are read once and passed unchanged to all three log calls,
            // so the three records share the same timestamp and session count.
            int vActiveSessionCount = SessionManager.getInstance().getActiveSessionCount(true);
            // Read separately from the close time set above, so the two values can differ by a few
            // milliseconds.
            long vRecordTime = System.currentTimeMillis();
            logFunStat(aSessionID, vRecordTime, vActiveSessionCount);
            logServiceStat(aSessionID, vRecordTime, vActiveSessionCount);
            logServletStat(aSessionID, vRecordTime, vActiveSessionCount);
        }
    }
    
    
    /*
     * Recupera la lista delle sessioni monitorate (attive e chiuse)
     */
    public String getSessionList(UIFunInputStructure aFunInput) {
        // Sixteen columns whose order must match the value array built for each row below. Each
        // instant appears three times: raw milliseconds, a date and a time of day.
        UIGridColumn[] vCols = {
                new UIGridColumn("STAT01", LangManager.getMsgDef("MSG.1258", "IDSesCli"), "", "15", "O", "", "", "", "", ""),
                new UIGridColumn("STAT02", LangManager.getMsgDef("MSG.1030", "Server"), "", "30", "O", "", "", "", "", ""),
                new UIGridColumn("STAT03", LangManager.getMsgDef("SGO.0013", "Utente"), "", "15", "O", "OJ*USRPRF", "", "", "", ""),
                new UIGridColumn("STAT04", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "O", "", "", "", "", ""),
                new UIGridColumn("STAT05", LangManager.getMsgDef("MSG.1259", "Num.Job"), "", "15", "O", "", "", "", "", ""),
                new UIGridColumn("STAT06", LangManager.getMsgDef("MSG.1275", "T.creaz."), "", "15", "O", "J1TIMESTAMP", "", "", "", ""),
                new UIGridColumn("STAT07", LangManager.getMsgDef("MSG.1276", "Data creaz."), "", "8", "O", "D8*YYMD", "", "", "", ""),
                new UIGridColumn("STAT08", LangManager.getMsgDef("MSG.1277", "Ora creaz."), "", "8", "O", "I12", "", "", "", ""),
                new UIGridColumn("STAT09", LangManager.getMsgDef("MSG.1278", "T. conn."), "", "15", "O", "J1TIMESTAMP", "", "", "", ""),
                new UIGridColumn("STAT10", LangManager.getMsgDef("LAB.0399", "Data conn."), "", "8", "O", "D8*YYMD", "", "", "", ""),
                new UIGridColumn("STAT11", LangManager.getMsgDef("LAB.0400", "Ora conn."), "", "8", "O", "I12", "", "", "", ""),
                new UIGridColumn("STAT12", LangManager.getMsgDef("MSG.1279", "T. close"), "", "15", "O", "J1TIMESTAMP", "", "", "", ""),
                new UIGridColumn("STAT13", LangManager.getMsgDef("MSG.1280", "Data close"), "", "8", "O", "D8*YYMD", "", "", "", ""),
                new UIGridColumn("STAT14", LangManager.getMsgDef("MSG.1281", "Ora close"), "", "8", "O", "I12", "", "", "", ""),
                new UIGridColumn("STAT15", LangManager.getMsgDef("MSG.1282", "Attiva"), "", "1", "O", "V2SI/NO", "", "", "", ""),
                new UIGridColumn("STAT16", LangManager.getMsgDef("MSG.1283", "Remota"), "", "1", "O", "V2SI/NO", "", "", "", "")
        };
        LinkedList<UIGridRow> vRowList = new LinkedList<UIGridRow>();
        String key;
        SessionStat ss;
        // Hashtable key order is unspecified, so rows come out in no particular order.
        Enumeration<String> vKeys = iSessionStat.keys();
        while (vKeys.hasMoreElements()) {
            key = vKeys.nextElement();
            ss = iSessionStat.get(key);
            // Active holds "1" only while the session is not closed, and Remote holds "1" only for
            // remote sessions; otherwise both are empty, matching the V2SI/NO format of those
            // columns.
            vRowList.add(new UIGridRow("", "", "",
                    new String[]{key, ss.getAs400(), ss.getUser(), ss.getEnv(), ss.getJobNumber(), String.valueOf(ss.getCreationTime()), FunStatUtility.getDataD8(ss.getCreationTime()), FunStatUtility.getOra(ss.getCreationTime()),
                                String.valueOf(ss.getConnectionTime()), FunStatUtility.getDataD8(ss.getConnectionTime()), FunStatUtility.getOra(ss.getConnectionTime()),
                                String.valueOf(ss.getCloseTime()), FunStatUtility.getDataD8(ss.getCloseTime()), FunStatUtility.getOra(ss.getCloseTime()),
                                ss.isClosed() ? "" : "1", ss.isRemote() ? "1" : ""}));
        }

        // Copies the rows into an array because the grid object is built from arrays of columns
        // and rows.
        UIGridRow[] vRows = new UIGridRow[vRowList.size()];
        for (int i=0 ; i < vRowList.size() ; i++){
            vRows[i] = vRowList.get(i);
        }

        UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
        // aFunInput is turned into a string and passed to the XML output, so a null input throws
        // here.
        return vTable.getXml("", aFunInput.toString(), "", "");

    }

    /**
     * A missing entry makes get return null and the call throw NullPointerException, which is
     * caught and dropped along with any other failure from the logging.
     */
    public void logFunStat(String aSessionID, long aRecordTime, int aActiveSessionCount) {
        try {
            iSessionStat.get(aSessionID).logFunStat(aRecordTime, aActiveSessionCount);
        } catch (Exception e) { }
    }
    
    public void logServiceStat(String aSessionID, long aRecordTime, int aActiveSessionCount) {
        try {
            iSessionStat.get(aSessionID).logServiceStat(aRecordTime, aActiveSessionCount);
        } catch (Exception e) { }
    }
    
    public void logServletStat(String aSessionID, long aRecordTime, int aActiveSessionCount) {
        try {
            iSessionStat.get(aSessionID).logServletStat(aRecordTime, aActiveSessionCount);
        } catch (Exception e) { }
    }
    
    /**
     * The transaction's client session ID selects the stat object; a null transaction or an
     * untracked ID is silently ignored.
     */
    public void incrementNumManagedServlet(LoocupSession transaction, long delta) {
        try {
            iSessionStat.get(transaction.getClientSessionID()).incrementNumManagedServlet(delta);
        } catch (Exception e) { }
    }

    
    public void incrementNumManagedFun(LoocupSession transaction, long delta) {
        try {
            iSessionStat.get(transaction.getClientSessionID()).incrementNumManagedFun(delta);
        } catch (Exception e) { }
    }
    
    
    /**
     * The wait time is forwarded with the delta so the stat object can record both for the service
     * call.
     */
    public void incrementNumManagedService(LoocupSession transaction, long delta, long waitTime){
        try {
            iSessionStat.get(transaction.getClientSessionID()).incrementNumManagedService(delta, waitTime);
        } catch (Exception e) { }
    }





}
