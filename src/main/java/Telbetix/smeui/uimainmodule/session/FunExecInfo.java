/*
 * Records one function execution for the statistics grid: function text, execution time, response
 * length, extracted function id, request counter, session id, log type, and two timestamps that
 * give a waiting time. The shorter constructors chain into the seven-argument one, using blank ids
 * and -1 timestamps. toArray yields one row whose eleven values line up in order with the columns
 * from getCols. compareTo puts slower executions first.
 */
package Telbetix.smeui.uimainmodule.session;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatUtility;

public class FunExecInfo implements Comparable{
	
	/**
	 * Cap on the stored function text: 100 characters when MainApplication.SERVER is set,
	 * otherwise 999. The Fun column width in getCols uses the same value.
	 */
	private static int iMaxLength=MainApplication.SERVER?100:999;
	
	long timestamp;
	String funAsString;
	long execTime;
	int xmlLength;
	private String idFun;
	private String requestCount;
	private String clientSessionID="";
	private String logType="";
	
	/*
	timestamp di ingresso richiesta allo UIXmlService e quello di scrittura su coda risposta:
	permettono di effettuare una analisi dettagliata sul ciclo di vita delle fun, dall'ingresso fino alla scrittura su coda di risposta
	*/
	private long timestampScritturaCoda;
	private long timestampIngressoUIXmlService;
	


	public FunExecInfo(String funAsString, long execTime, int xmlLength)
	{
		this(funAsString, execTime, xmlLength, "", "");
	}
	public FunExecInfo(String aFun, long delta, int aXmlLength, String aIDFun, String aRequestCount)
	{
		// With both timestamps at -1, the waiting-time value in toArray comes out as 0.
		this(aFun, delta, aXmlLength, aIDFun, aRequestCount, -1L, -1L);
	}	
	
	public FunExecInfo(String aFun, long delta, int aXmlLength, String aIDFun, String aRequestCount,
			long t0, long tIngressoMetodo) {
		super();
		// The record's timestamp is the moment of construction, not a value passed in by the
		// caller.
		timestamp=System.currentTimeMillis();
		if (aFun!=null && aFun.length()>iMaxLength)
		{
			funAsString=aFun.substring(0,iMaxLength);
		}
		else
		{
			funAsString=aFun;
		}
		execTime=delta;
		xmlLength=aXmlLength;
		int posIdFun=-1;// posizione IdFun
		// estraggo lo IdFun dall'ID ricevuto (IdFun="xxxxx")
		if (aIDFun!=null &&
		   (posIdFun=aIDFun.indexOf("IdFun="))>=0)
		{
			// estraggo la stringa tra le "
			int posFine=aIDFun.indexOf('"',posIdFun+7);
			// The offset 7 skips the six characters of IdFun= plus the opening quote. For example,
			// x IdFun="AB12" y gives posIdFun 2, start 9 and closing quote 13, so idFun is AB12.
			// Without a closing quote the rest of the string is kept. Without the marker, the
			// whole value (or null) is stored.
			idFun=posFine>=0 ? aIDFun.substring(posIdFun+7,posFine) : aIDFun.substring(posIdFun+7);
		}
		else
		{
			idFun=aIDFun;
		}
		requestCount=aRequestCount;
		timestampScritturaCoda=t0;
		timestampIngressoUIXmlService=tIngressoMetodo;

	}
	
	public long getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	public String getFunAsString() {
		return funAsString;
	}


	public void setFunAsString(String funAsString) {
		this.funAsString = funAsString;
	}


	public long getExecTime() {
		return execTime;
	}


	public void setExecTime(long execTime) {
		this.execTime = execTime;
	}


	public int getXmlLength() {
		return xmlLength;
	}


	public void setXmlLength(int xmlLength) {
		this.xmlLength = xmlLength;
	}


	public String[] toArray() {
		
		// Waiting time is timestampScritturaCoda minus timestampIngressoUIXmlService. The date and
		// time entries are derived from the construction timestamp.
		return 	new String[]	{""+timestamp,
							 	FunStatUtility.getDataD8(timestamp),
							 	FunStatUtility.getOra(timestamp),
							 	""+execTime,
							 	""+(this.timestampScritturaCoda-this.timestampIngressoUIXmlService),	
							 	""+xmlLength,
							 	idFun,
							 	requestCount,
							 	clientSessionID,
							 	logType,
							 	funAsString};
	}


	public static UIGridColumn[] getCols()
	{
		// These eleven columns mirror toArray entry by entry, so a change to one needs the same
		// change in the other.
		UIGridColumn vCols[]=new UIGridColumn[]{

				new UIGridColumn("CFEI01", "Timestamp","","15","","NR","","","",""),
				new UIGridColumn("CFEI02", LangManager.getMsgDef("MSG.0694", "Data"),"","8", "O","D8*YYMD","","","",""),
				new UIGridColumn("CFEI03", LangManager.getMsgDef("MSG.1047", "Ora"),"","8", "O","I12","","","",""),	
				new UIGridColumn("CFEI04", "T.exec(ms)","","10", "","NR","","","",""),
				new UIGridColumn("CFEI04B", "T.attesa(ms)","","10", "","NR","","","",""),
				new UIGridColumn("CFEI05", "Lung.Risp","","5", "","NR","","","",""),
				new UIGridColumn("CFEI06", "idfun","","20", "","","","","",""),
				new UIGridColumn("CFEI07", "num req.","","20", "","","","","",""),
				new UIGridColumn("CFEI08", "ses id.","","10",  "","","","","",""),
				new UIGridColumn("CFEI09", "tipo","","5",  "","","","","",""),
				new UIGridColumn("CFEI10", "Fun","",iMaxLength+"",  "","","","","","")
		};
		
		return vCols;
	}
	public void setSessionId(String aClientSessionID)
	{
		this.clientSessionID=aClientSessionID;
	}
	public void setLogType(String aLogType)
	{
		this.logType=aLogType;
	}
	
	
	public String getLogType()
	{
		return logType;
	}
	/**
	 * Orders by descending execTime; equal times compare as 0.
	 */
	@Override
	public int compareTo(Object o) {
		//se minore di o -> return 1
		//se maggiore di o -> return -1, se uguale -> return 0
		if (o==null)
			return -1;
		
		// A null argument sorts this record first. An argument that is not a FunExecInfo fails the
		// cast, is logged, and also yields -1.
		try
		{
			if (this.execTime>((FunExecInfo)o).getExecTime())
				return -1;
			if (this.execTime==((FunExecInfo)o).getExecTime())
				return 0;
			else
				return 1;
		}
		catch(Exception ee)
		{
			LogManager.error(ee);
			return -1;
		}
	}
}
