/*
 * Runs performance tests of a function over a connection code and reports the timings as an XML
 * grid, or runs the same measurement on a repeating schedule. manageRequest reads the connection
 * code, the function to test and the method name, then branches. CAL runs callFun, either on the
 * calling thread or inside a ProgressionThread that shows a progress dialog and stores its grid
 * through setResult. MON hands an AS400PerformanceMonitor to the single-thread scheduler at a
 * fixed rate and records its settings in UI variables, and END shuts that scheduler down and
 * replaces it. The single lazily created instance holds this state across requests, along with the
 * test-ID counter and iResult.
 */
package Telbetix.smeui.uiperformance;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ProgressionDialogThread;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe che esegue i calcoli per la simulazione di chiamate multiple
 * 
 * Gestore del test delle prestazioni dell'AS400
 */
public class AS400PerformanceManager
{
    /* Istanza del gestore */
    private static AS400PerformanceManager iManager = null;
    /**
     * Separator placed between the fields of each record written by log, so the log line can be
     * split on tabs.
     */
    private static final String SEPA = "\t";
    /**
     * Default thresholds, as strings, compared with each test's average time; they are parsed by
     * getDoubleValue, so a non-numeric value becomes 0.
     */
    private static final String DEFAULT_ERROR_THRESOLD = "160";
    private static final String DEFAULT_WARING_THRESOLD = "80";
    /** esecutore dei test se schedulati */
    private ScheduledExecutorService scheduler = null;
    /**
     * Set only by startMonitor and cleared by stopMonitor; isMonitorActive reads it to tell
     * whether a MON schedule is in place.
     */
    AS400PerformanceMonitor monitor = null;

    /* Valore di uscita */
    private String iResult;

    /* progression Dialog Thread */
    private ProgressionThread iProgressionDialog;

    /* Unico costruttore */
    private AS400PerformanceManager()
    {
        // One worker thread runs the periodic monitor task.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /** Ritorna l'istanza del manager */
    public static AS400PerformanceManager getInstance()
    {
        // Created on the first call and then reused, so the scheduler, the monitor and the test-ID
        // counter persist between requests.
        if (iManager==null) iManager = new AS400PerformanceManager();
        return iManager;
    }

    /** Parametri della servizio nel comando AS400 */
    public static enum PARAM
    {
        /** funzione di test */
        FUNTEST
        /** cod con */
        , CODCON
        /** numero di chiamate ad ogni test */
        , NUMCALL
        /** numero di test della simulazione */
        , NUMTEST
        /** intervallo in minuti */
        , INTERVAL
        /** limite per emissione errore */
        , ERRLEV
         /** limite per emissione warning */
        , WARNLEV
    }

    /** Metodo */
    public static enum METHOD
    {
        /** Avvia la simulazione */
        CAL
    	/** Avvia il monitoraggio 7/24 */
        , MON
    	/** Arresta il monitoraggio 7/24 */
        , END
    	/** metodo indefinito */
        , UNDEFINED
    }

    /**
     * Gestione della richiesta
     * 
     * @param aFunInputStructure Struttura di input della funzione
     * @param aFrame Livello grafico
     */
    public String manageRequest(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame)
    {
        // Inizializzazioni
        iResult = null;

        // Decodifica il codcon
        String vCodCon = aFunInputStructure.getInputValue(PARAM.CODCON.name());
        // An empty CODCON falls back to the session manager's default session ID.
        if (StringUtility.isEmpty(vCodCon)) vCodCon = SessionManager.getInstance().getDefaultSessionID();
        // Decodifica la fun
        String vFun = aFunInputStructure.getInputValue(PARAM.FUNTEST.name());
        // With no FUNTEST given, a fixed default function string is tested instead.
        if (StringUtility.isEmpty(vFun)) vFun = "F(EXB;B£SER_01;XXX.YYY)";
        // Forbidden characters are filtered out before the function string is decoded.
        UIFunctionDecoder vFunDec=new UIFunctionDecoder(EncodingManager.filterForbiddenChars(vFun));

        // Controlla la funzione
        if (vFunDec==null || vFunDec.getFunInput()==null) 
        {
            // Error path: the reply document is built from the request itself, a level-90 message
            // is added and the document is returned as a string, or null if serialization fails.
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
            UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1080", "Errore: non e' stata fornita la fun da testare o e' errata!"),vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e) {
                LogManager.error(e);
                return null;
            }
        }

        // Causale
        METHOD m = null;
        try
        {
            // Enum.valueOf throws for a null or unknown method name; such names become UNDEFINED,
            // which matches no case, so iResult stays null.
            m = METHOD.valueOf(aFunInputStructure.getMetodo());
        }
        catch (Exception e)
        {
            LogManager.error(e);
            m = METHOD.UNDEFINED;
        }

        // END stops the scheduled monitor; END and UNDEFINED return null.
        switch (m)
        {        
            // CAL defaults to 100 calls per test and 5 tests; INTERVAL has no default here and is
            // passed on as read.
            case CAL:
                String vNumCall = aFunInputStructure.getInputValue(PARAM.NUMCALL.name(),"100");
                String vInterval = aFunInputStructure.getInputValue(PARAM.INTERVAL.name());
                String vNumTest = aFunInputStructure.getInputValue(PARAM.NUMTEST.name(),"5");
                String vThresholdErrore = aFunInputStructure.getInputValue(PARAM.ERRLEV.name(),DEFAULT_ERROR_THRESOLD);
                String vThresholdWarn = aFunInputStructure.getInputValue(PARAM.WARNLEV.name(),DEFAULT_WARING_THRESOLD);
                String vBatchMode=aFunInputStructure.getModoGrafico();
                // Scrive la funzione nella prevision o esegue la funzione in bach
                if (!MainApplication.isMessagesDisabled() && !UIFunInputStructure.GRAPH_MODE_BCH.equalsIgnoreCase(vBatchMode)) 
                {
	                // Interactive path: the dialog thread runs callFun and stores the grid through
	                // setResult, so the value returned below is whatever iResult holds once
	                // doThread returns.
	                this.iProgressionDialog=new ProgressionThread(vFunDec.getFunInput(),vCodCon, vNumCall, vInterval, vNumTest, aFunInputStructure, getTestID(), vThresholdErrore, vThresholdWarn);
	                iProgressionDialog.doThread();
	                break;
                }
                else
                {
               	   // Batch mode, or messages disabled: callFun runs on the calling thread and its
               	   // grid is returned directly.
               	   iResult = callFun(vFunDec.getFunInput(),vCodCon, vNumCall, vInterval, vNumTest, aFunInputStructure, getTestID(), vThresholdErrore, vThresholdWarn);
                   break;                  
                }

            // MON uses different defaults: 20 calls per test, a 20-minute interval and 30 tests.
            case MON:
                String vNumCall_m = aFunInputStructure.getInputValue(PARAM.NUMCALL.name(),"20");
                String vInterval_m = aFunInputStructure.getInputValue(PARAM.INTERVAL.name(),"20");
                String vNumTest_m = aFunInputStructure.getInputValue(PARAM.NUMTEST.name(),"30");
                String vThresholdErrore_m = aFunInputStructure.getInputValue(PARAM.ERRLEV.name(),DEFAULT_ERROR_THRESOLD);
                String vThresholdWarn_m = aFunInputStructure.getInputValue(PARAM.WARNLEV.name(),DEFAULT_WARING_THRESOLD);
                String vBatchMode_m=aFunInputStructure.getModoGrafico();
                
                // A fresh test ID is taken here too, so CAL and MON requests share one numbering.
                iResult = startMonitor(vFunDec.getFunInput(),vCodCon, vNumCall_m, vInterval_m, vNumTest_m, aFunInputStructure, getTestID(), vThresholdErrore_m, vThresholdWarn_m);
               break;                                  

            // END only stops the schedule; iResult stays null, so the caller gets null.
            case END:
                stopMonitor();
                break;
        } // Switch
        return iResult;
    }

    /**
     * Counter shared by every request; pre-increment makes the first ID 1.
     */
    private long testID = 0;
    /** ritorna l'id del test come stringa */
    private String getTestID() {
        // The first call returns "1", the next "2", and so on.
        return ++testID+"";
    }

    /** Imposta il valore per risultato */
    private void setResult(String aResult)
    {
        // Called from ProgressionThread.run to hand the grid built on the dialog thread back to
        // manageRequest.
        this.iResult = aResult;
    }

    /** Ritorna il valore pwr risultato */
    private String getResult()
    {
        return this.iResult;
    }

    /** Avvia il monitor */
    private String startMonitor(UIFunInputStructure aTestFun, String aCodCon, String aNumCall, String aInterval, String aNumTest, UIFunInputStructure aServiceFun, String aTestID, String aThresholdErrore, String aThresholdWarn)
    {
    	
 	    // The reply document is built first because both the already-active branch and the success
 	    // branch add their message to it.
 	    Document vDoc = UIXmlUtilities.buildLoocupDocument(aServiceFun);
// When a schedule is already running, only a level-20 notice is returned and nothing new is
// scheduled.
if (isMonitorActive()) {
        	UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1082", "Performance monitor già attivo"),vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException e) {
                LogManager.error(e);
                return null;
            }
        }
    	 monitor = new AS400PerformanceMonitor(aTestFun, aCodCon, aNumCall, aInterval, aNumTest, aTestID);

         long vDelay  = 0l;
         // INTERVAL is read as whole minutes; parseLong throws NumberFormatException for a
         // non-numeric value, and that exception is not caught in this method.
         long vInterval = Long.parseLong(aInterval);
         
         // Minutes to milliseconds: an interval of 20 gives 60 × 20 × 1000 = 1,200,000 ms. A
         // period of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
         long vPeriod   = 60l * vInterval * 1000l;

         // Test numbering starts at 1, and the delay of 0 makes the first run start at once.
         monitor.setNumProgTest("1");
            monitor.setScheduled(true);
            // The task repeats every vPeriod ms until stopMonitor shuts the scheduler down; under
            // the executor's rules, a run that throws suppresses all later runs.
            scheduler.scheduleAtFixedRate(monitor,vDelay, vPeriod, TimeUnit.MILLISECONDS);
        
                
        //Registrazione variabili
        
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_STATUS", "Active");                
         // The monitor's settings are stored as UI variables so they can be read outside this
         // class.
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_NUM_CALL", aNumCall);
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_INTERVAL", aInterval);
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_MAX_TEST", aNumTest);
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_FUN", aServiceFun.toString());
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_THRESHOLD_ERR", aThresholdErrore);
         UIVariableManager.setVarValue("*PERFORMANCE_MONITOR_THRESHOLD_WARN", aThresholdWarn);


         
    	// The ID and the interval fill the %0 and %1 placeholders of the start message.
    	String[] _params = {aTestID, aInterval};
    	UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1140", "Avviato performance monitor con ID %0, cadenza di rilevazione %1 minuti ",_params),vDoc);
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (IOException e) {
            LogManager.error(e);
            return null;
        }
    }
    
    /** Ferma il monitor */
    private void stopMonitor()
    {
         // shutdown() stops further periodic runs; a fresh executor is created so that a later MON
         // request can schedule again.
         if (scheduler != null) scheduler.shutdown();
         scheduler = Executors.newSingleThreadScheduledExecutor();
         // Clearing the field makes isMonitorActive false at once, even while a run that already
         // started may still be finishing.
         monitor = null;
    }
    /** Chiama la fun richesta un certo numero di volte e ritorna i risultati
     */
    private String callFun(UIFunInputStructure aTestFun, String aCodCon, String aNumCall, String aInterval, String aNumTest, UIFunInputStructure aServiceFun, String aTestID, String aThresholdErrore, String aThresholdWarning)
    {
        // This local monitor hides the field, so a CAL run never touches the scheduled monitor or
        // changes isMonitorActive.
        AS400PerformanceMonitor monitor = new AS400PerformanceMonitor(aTestFun, aCodCon, aNumCall, aInterval, aNumTest,aTestID);
        
        // ESITO = Valutazione AT > ...| ... > AT > ... | AT < ....

        UIGridColumn[] aColumns = {
                new UIGridColumn("APM010", LangManager.getMsgDef("MSG.0979", "Cod.Conn")          ,""  ,15,""  ,""  ,"",""  ),
                new UIGridColumn("APM020", LangManager.getMsgDef("MSG.0980", "Test Id")       ,""  ,15,""  ,""  ,"",""  ),
                new UIGridColumn("APM030", LangManager.getMsgDef("MSG.0981", "Prova num.")    ,""  ,5 ,"H","NR","",""  ),
                new UIGridColumn("APM040", LangManager.getMsgDef("MSG.0982", "Num. esecuzioni"),""  ,10,""  ,"NR","",""  ),
                new UIGridColumn("APM050", LangManager.getMsgDef("MSG.0983", "Timestamp Inizio"),""  ,10,"H","NR","",""  ),
                new UIGridColumn("APM060", LangManager.getMsgDef("MSG.0717", "Inizio")        ,""  ,25,""  ,""  ,"",""  ),
                new UIGridColumn("APM070", LangManager.getMsgDef("MSG.0984", "Timestamp Fine"),""  ,10,"H","NR","",""  ),
                new UIGridColumn("APM080", LangManager.getMsgDef("MSG.0718", "Fine")          ,""  ,25,""  ,""  ,"",""  ),
                new UIGridColumn("APM090", LangManager.getMsgDef("MSG.0752", "Durata in ms")  ,""  ,10,""  ,"NR","",""  ),
                new UIGridColumn("APM100", LangManager.getMsgDef("MSG.1084", "T min in ms")   ,""  ,10,""  ,"NR","",""  ),
                new UIGridColumn("APM110", LangManager.getMsgDef("MSG.1085", "T MAX in ms")   ,""  ,10,""  ,"NR","",""  ),
                new UIGridColumn("APM120", LangManager.getMsgDef("MSG.1086", "T medio in ms") ,""  ,10,2 ,""  ,"NR","",""  ),
                new UIGridColumn("APM130", LangManager.getMsgDef("MSG.0693", "Esito")         ,""  ,15,""  ,""  ,"",""  ),
                new UIGridColumn("APM140", LangManager.getMsgDef("MSG.1087", "Valutazione")   ,""  ,15,""  ,"J4IMG","",""  ),
                new UIGridColumn("APM150", LangManager.getMsgDef("MSG.1088", "Fun")            ,""  ,256,""  ,"J1FUN","",""  ),
            };
            // The grid has 15 columns; each row below supplies its values in this same column
            // order.
            UIGridXmlObject vTable = new UIGridXmlObject(aColumns);
            // A fixed row height, applied through the grid's setup node.
            Element vSetupNode = UIXmlUtilities.buildElementFromString("<Setup RowHeight=\"30\"/>");
            vTable.setSetupNode(vSetupNode);
        
        // The test and call counts come from the monitor, which parses the string parameters.
        int vNumTest = monitor.getNumTest();
        int aNumCallInt = monitor.getNumCall();
        // A threshold that cannot be parsed becomes 0. With ERRLEV "abc", for example, every
        // non-negative average is rated as over the error level.
        long sogliaErrore = getDoubleValue(aThresholdErrore);
        long sogliaWarning = getDoubleValue(aThresholdWarning);
        
        // One row per test round.
        UIGridRow[] rows = new UIGridRow[vNumTest];
        for (int i = 0; i < vNumTest; i++) {
            
            // The 1-based round number is set before each run so that the row can read it back
            // from the monitor.
            monitor.setNumProgTest(""+(i+1));
            // Each round runs on the current thread, one after another, rather than through the
            // scheduler.
            monitor.run();
            AS400PerformanceResult result = monitor.getResult();
            // The progress bar moves only when a dialog exists; its maximum was set from NUMTEST.
            if (iProgressionDialog!=null) iProgressionDialog.setCurrentValue(i+1);
            log(result);

            // Duration is end minus start, cast to int; the minimum and maximum are truncated to
            // int, and only the average keeps decimals.
            rows[i] = new UIGridRow("","","",new String[] {
                    result.getCodCon(),
                    result.getTestID(),
                    monitor.getNumProgTest(),
                    aNumCall,
                    result.getStartTime()+"",
                    formatTime(result.getStartTime()),
                    result.getEndTime()+"",
                    formatTime(result.getEndTime()),
                    (int)(result.getEndTime() - result.getStartTime()) + "",
                    (int)result.getMinTime()+"",
                    (int)result.getMaxTime()+"",
                    formatAsNumber(result.getAverageTime()),
                    getEsito(result.getAverageTime(), sogliaErrore, sogliaWarning),
                    getValutazione(result.getAverageTime(), sogliaErrore, sogliaWarning),
                    aTestFun.toString()
                });
            
            try {
                // The pause follows every round, the last one included; an interrupt is ignored
                // and the loop carries on.
                Thread.currentThread().sleep(monitor.getIntervalInMillis());
            } catch (InterruptedException e) {
            }
        }
        vTable.setRows(rows);
        // The service function's string form goes into the grid XML alongside the rows.
        return vTable.getXml("",aServiceFun.toString(),"","");
    }


	/**
	 * Parses a whole number as a long and returns 0 on any failure: "160" gives 160, while "1.5"
	 * or null gives 0.
	 */
	private long getDoubleValue(String aNumero) {
		 try
		 {
			 return Long.parseLong(aNumero);
		 }
		 catch (Exception e)
		 {
			return 0;
		}
	}

	/**
	 * Three bands, with a tie going to the higher band. With error 160 and warning 80, an average
	 * of 160 gets the first code, 100 the second and 79.9 the third.
	 */
	private String getValutazione(double averageTime, double errorLevel, double warningLevel) {
		if (averageTime >= errorLevel)
		{
			return "VO;COD_AGG;000011";
		}
		if (averageTime >= warningLevel)
		{
			return "VO;COD_AGG;000010";
		}
		return "VO;COD_AGG;000012";
	}
	

	/**
	 * Same bands as getValutazione, as text: with 160 and 80, an average of 200 gives "Tm > 160",
	 * 100 gives "80 < Tm < 160" and 50 gives "Tm < 80".
	 */
	private String getEsito(double averageTime, double errorLevel, double warningLevel) {
		if (averageTime >= errorLevel){
			return "Tm > " + (int)errorLevel ;
		} else		
	    if (averageTime >= warningLevel)
			{
				return (int)warningLevel + " < Tm < "+ (int)errorLevel ;
			}
		return "Tm < " + (int)warningLevel;
	}
	
	/**
	 * The output comes from the "#.00" pattern, which always shows two decimals and no leading
	 * zero: 12.3 gives "12.30" and 0.5 gives ".50".
	 */
	private String formatAsNumber(double averageTime) {
    	BigDecimal bd = new BigDecimal(String.valueOf(averageTime));
    	bd.setScale(3,java.math.BigDecimal.ROUND_HALF_UP);
    	DecimalFormat decFormat = new DecimalFormat("#.00");
		return decFormat.format(bd.doubleValue());
	}

	/** ritorna il risultato formattato (attualmente sempre vuoto) */
    private String formatResult(AS400PerformanceResult result)
    {
        StringBuilder b = new StringBuilder();
        return b.toString();
    }
    /** scrive un record di log */
    private void log(AS400PerformanceResult result)
    {
        // Tab-separated record of connection code, test ID, round, start and end as raw millis and
        // as formatted text, duration, and the quoted function, ending with a trailing tab.
        StringBuilder b = new StringBuilder();
        b.append(result.getCodCon()).append(SEPA)  
        .append(result.getTestID()).append(SEPA) 
        .append(result.getNumTest()).append(SEPA) 
        .append(result.getStartTime()).append(SEPA)
        .append(formatTime(result.getStartTime())).append(SEPA)
        .append(result.getEndTime()).append(SEPA)
        .append(formatTime(result.getEndTime())).append(SEPA)
        .append(result.getEndTime() - result.getStartTime()).append(SEPA)
        .append("\"").append(result.getFun().toString()).append("\"").append(SEPA)
        ;
        LogManager.info("PERF_MON",b.toString());
    }

    /** controlla il risultato */
    private String checkResult(String aResponse)
    {
        // verifica presenza nel result di CR, TAB o a capo e li sostituisce
        // con lo spazio per rendere il risultato un XML ben formato
        String vResponse = aResponse.replace('\r', ' ');
        vResponse = vResponse.replace('\n', ' ');
        vResponse = vResponse.replace('\t', ' ');
        return vResponse;
    }
    /** formatta data e ora nel formato yyyy MMM dd HH:mm:ss,SSS */
    private String formatTime(long time)
    {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // this method runs on both the dialog and scheduler threads; the month abbreviation
        // follows the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss,SSS");
        return sdf.format(new Date(time));
    }

    /** Thread che permette di visualizzare la fineste di progressione */
    class ProgressionThread extends ProgressionDialogThread
    {
        /**
         * These fields keep the request's arguments so that run can pass them to callFun on the
         * dialog thread.
         */
        private String iNumCall;
        private String iNumTest;
        private String iInterval;
        private UIFunInputStructure iServiceFun;
        private String iCodCon;
        private UIFunInputStructure iTestFun;
        private String iTestID;
        private String iThresholdErrore;
        private String iThresholdWarn;

        ProgressionThread(UIFunInputStructure aTestFun, String aCodCon, String aNumCall, String aInterval, String aNumTest,UIFunInputStructure aServiceFun,String aTestID,String aThresholdErrore,String aThresholdWarn)
        {
            // Title text shown in the progress dialog.
            super("Test performance in corso...");
            this.iTestFun=aTestFun;
            this.iCodCon=aCodCon;
            this.iNumCall=aNumCall;
            this.iInterval=aInterval;
            this.iNumTest=aNumTest;
            this.iServiceFun=aServiceFun;
            this.iTestID=aTestID;
            this.iThresholdErrore=aThresholdErrore;
            this.iThresholdWarn=aThresholdWarn;
            try
			{
        		// The bar's maximum is the number of tests; an unparsable NUMTEST is only logged
        		// and leaves the maximum unset.
        		int numTest=Integer.parseInt(aNumTest);
        		setMaxValue(numTest);
			}
        	catch (Exception e)
			{
        		LogManager.error(e);
			}
        }

        @Override
        public void run()
        {
            // Task da eseguire
            String vResult=callFun(this.iTestFun,this.iCodCon, this.iNumCall, this.iInterval, this.iNumTest,this.iServiceFun,this.iTestID,this.iThresholdErrore,this.iThresholdWarn); 
            // The result is stored before closeThread, so that the value is in place once the
            // dialog thread ends.
            setResult(vResult);
            closeThread();
        }
    }
    
    public boolean isMonitorActive(){
        // All three conditions must hold: a scheduler that has not terminated and a monitor that
        // stopMonitor has not cleared.
        return (this.scheduler != null && !this.scheduler.isTerminated() && monitor != null);
    }
}
