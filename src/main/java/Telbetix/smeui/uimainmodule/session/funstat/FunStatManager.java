/*
 * Collects performance figures for three kinds of work, kept in separate counter sets labelled
 * FUN, XML and SRVLT, and serves them back as grid XML. The increment methods add execution times
 * to running and partial counters. Each updateFunStatInfo call logs a line per kind, stores a
 * FunStat snapshot under the GLOB key and resets the partial counters. When the hour of day has
 * changed, it first does the same for the hourly HR counters. manageStatFun maps a method string
 * onto the stored snapshots, the slowest-execution sets or a memory log grid joined by timestamp,
 * and all state lives in the one instance from getInstance.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.FunExecInfo;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.SlowestFunComparator;
import Telbetix.smeui.uimainmodule.session.stat.SessionStat;
import Telbetix.smeui.uimainmodule.session.stat.SessionStatManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

import org.dom4j.Document;

public class FunStatManager {
	//LINEA DI COMANDO  
	// metodo=MEM.INFO  (informazioni sulla statistica)
	// metodo=MEM.DIS   (disattivazione statistiche)
	// metodo=MEM.ENA   (attivazione statistiche)
	// metodo=SLW.xxx   (funzioni piu' lente)
	// metodo=SES.LST   (lista sessioni)
	// metodo=yyy.xxx 
	//	SESID=yyyy (id sessione)
	public static final String MEM_STATINFO 	= "MEM.INFO"; 
	public static final String MEM_STATDIS		= "MEM.DIS";  
	public static final String MEM_STATENABLE	= "MEM.ENA"; 
	/**
	 * Any method beginning with SLW. goes to getSlow. SLW.SRVLT, SLW.FUN and SLW.XML read the
	 * sorted set of the session named by the SESID parameter. SLW.GLOB reads the one cross-session
	 * set and can be narrowed with a TLOG parameter.
	 */
	public static final String SLW_SRVLT       = "SLW.SRVLT";
	public static final String SLW_FUN         = "SLW.FUN";
	public static final String SLW_XML	        = "SLW.XML";
	
	public static final String SLW_GLOB	        = "SLW.GLOB";
	
	// metodi AGR.xxx (statistiche aggregate con la memoria)
	public static final String AGR_GLOB = "AGR.GLOB";
	/**
	 * AGR.GLOB, matched exactly, goes to getAggregateStatSrvltFunXml, which puts servlet, function
	 * and service figures side by side. The other AGR. methods go to getAggregateStat, which
	 * strips the four-character prefix and shows one kind. Both append eight columns taken from
	 * the memory log grid.
	 */
	public static final String AGR_SRVLT = "AGR.SRVLT";
	public static final String AGR_FUN = "AGR.FUN";
	public static final String AGR_XML = "AGR.XML";
	
	//metodi FUN.xxx
	public static final String FUN_GLOB = "FUN.GLOB";
	/**
	 * For each kind, the GLOB form reads the list stored under the GLOB key, the SES form reads
	 * the list stored under the SESID parameter, and the ALL form reads every list in the table.
	 * The HR forms do the same on the hourly tables.
	 */
	public static final String FUN_SES  = "FUN.SES";
	public static final String FUN_ALL  = "FUN.ALL";
	public static final String FUN_GLOB_HR = "FUN.GLOB.HR";
	public static final String FUN_SES_HR  = "FUN.SES.HR";
	public static final String FUN_ALL_HR  = "FUN.ALL.HR";
	//metodi XML.xxx
	public static final String XML_GLOB = "XML.GLOB";
	public static final String XML_ALL  = "XML.ALL";
	public static final String XML_SES  = "XML.SES";
	public static final String XML_GLOB_HR = "XML.GLOB.HR";
	public static final String XML_ALL_HR = "XML.ALL.HR";
	public static final String XML_SES_HR  = "XML.SES.HR";
	//metodi SRVLT.xxx
	public static final String SRVLT_GLOB = "SRVLT.GLOB";
	public static final String SRVLT_ALL = "SRVLT.ALL";
	public static final String SRVLT_SES  = "SRVLT.SES";
	public static final String SRVLT_GLOB_HR = "SRVLT.GLOB.HR";
	public static final String SRVLT_ALL_HR = "SRVLT.ALL.HR";
	public static final String SRVLT_SES_HR  = "SRVLT.SES.HR";
	//chiave delle statistiche globali
	public static final String GLOB = "GLOB";
	
	
	/**
	 * GLOB is also the hashtable key for snapshots stored without a SessionStat. GLOB and SES are
	 * written into the fourth value, the Tipo Log column, of the placeholder rows that report an
	 * empty or missing list.
	 */
	public static final String SES  = "SES";
	
	/**
	 * Type tags handed to the FunStat constructor, one per store method, so each record carries
	 * which counter set and which interval produced it.
	 */
	private static final String RECORD_FUN    =     "FUN";
	private static final String RECORD_FUN_HR =     "FUN_HR";
	private static final String RECORD_XML    =     "XML";
	private static final String RECORD_XML_HR =     "XML_HR";
	private static final String RECORD_SRVLT  =     "SRVLT";
	private static final String RECORD_SRVLT_HR =   "SRVLT_HR";
	
	/**
	 * Created by getInstance on first use; every counter, table and sorted set below belongs to
	 * this single object.
	 */
	private static FunStatManager instance = null;
	/**
	 * Gates only the store methods. While it is false, snapshots are not kept, but the increment
	 * methods still count and the log methods still write their lines and reset the partial
	 * counters. MEM.DIS sets it false and MEM.ENA sets it true.
	 */
	private boolean iEnableMemStat = true;
	private OperatingSystemMXBean operatingSystemMXBean;
	private ThreadMXBean threadMXBean;
	private MemoryMXBean memoryMXBean;
	/**
	 * Taken first in the constructor and taken again on each updateMemStat call, just before their
	 * values are written.
	 */
	private MemoryUsage heapMemory;
	private MemoryUsage nonHeapMemory;
 
	 
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static FunStatManager getInstance() {
		if (instance == null)
		{
			instance = new FunStatManager();
		}
		return instance;
	}
	
	private FunStatManager() {
		operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
		threadMXBean = ManagementFactory.getThreadMXBean();
		memoryMXBean = ManagementFactory.getMemoryMXBean();
		heapMemory = memoryMXBean.getHeapMemoryUsage();
		nonHeapMemory = memoryMXBean.getNonHeapMemoryUsage();
	}
	
	/**
	 * Function snapshots, keyed by client session ID or by GLOB, with each list in the order its
	 * records were stored. getStat and both aggregate views read it.
	 */
	Hashtable<String, LinkedList<FunStat> > iFunStatList = new Hashtable<String, LinkedList<FunStat>>();

	/**
	 * Builds a FunStat from the given figures and appends it to the list for its session. A null
	 * aSessionStat files the record under GLOB, which is how logFunStat stores the global
	 * snapshot.
	 */
	public void storeFunStat(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotFun, 
			long aTempoTotaleEsecuzioneFun, 
			int aNumManagedFun, 
			long aTempoParzialeEsecuzioneFun)
	{
		if (!iEnableMemStat) return;
			
		FunStat funStat = new FunStat(aRecordTime, aSessionStat, RECORD_FUN);
		funStat.setActiveSessCount(aActiveSessCount);
		funStat.setNumTotFun(aNumTotFun);
		funStat.setTotalTimeFun(aTempoTotaleEsecuzioneFun);
		funStat.setNumParzFun(aNumManagedFun);
		funStat.setParzTimeFun(aTempoParzialeEsecuzioneFun);
		
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList vFunStatList = iFunStatList.get(vSesId);
		if (vFunStatList == null) vFunStatList = new LinkedList();
		vFunStatList.add(funStat);
		
		// The put registers a freshly created list; for an existing key it puts back the same list
		// object.
		iFunStatList.put(vSesId, vFunStatList);
	}
		
	
	private LinkedList<FunStat> getFunStatList(String clientSessionID) {
		return iFunStatList.get(clientSessionID);
	}

	/**
	 * Hourly counterpart of iFunStatList, filled by storeFunStatHR and read by the FUN.*.HR
	 * methods.
	 */
	Hashtable<String, LinkedList<FunStat> > iFunStatListHR = new Hashtable<String, LinkedList<FunStat>>();

	/**
	 * Same as storeFunStat, but tags the record RECORD_FUN_HR and files it in the hourly table.
	 * logFunStatHR calls it with a null SessionStat each time the hour changes.
	 */
	public void storeFunStatHR(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotFun, 
			long aTempoTotaleEsecuzioneFun, 
			int aNumManagedFun, 
			long aTempoParzialeEsecuzioneFun)
	{
		if (!iEnableMemStat) return;
			
		FunStat funStat = new FunStat(aRecordTime, aSessionStat, RECORD_FUN_HR);
		funStat.setActiveSessCount(aActiveSessCount);
		funStat.setNumTotFun(aNumTotFun);
		funStat.setTotalTimeFun(aTempoTotaleEsecuzioneFun);
		funStat.setNumParzFun(aNumManagedFun);
		funStat.setParzTimeFun(aTempoParzialeEsecuzioneFun);
		
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList vFunStatList = iFunStatListHR.get(vSesId);
		if (vFunStatList == null) vFunStatList = new LinkedList();
		vFunStatList.add(funStat);
		
		iFunStatListHR.put(vSesId, vFunStatList);
	}
	
	private LinkedList<FunStat> getFunStatListHR(String clientSessionID) {
		return iFunStatListHR.get(clientSessionID);
	}

	
	/**
	 * Dispatches on the method string in a fixed order: the three MEM commands, SES.LST, any SLW.
	 * method, a FILE parameter, AGR.GLOB, other AGR. methods, and finally getStat. The order
	 * matters. An SLW. method is handled before FILE is looked at, and AGR.GLOB must be tested
	 * before the generic AGR. prefix or it would reach getAggregateStat.
	 */
	public String manageStatFun(UIFunInputStructure aFunInput)
	{
		String vMetodo = aFunInput.getMetodo();
		// Turning null into an empty string keeps the equalsIgnoreCase and startsWith calls below
		// from throwing; an empty method falls through to getStat.
		if (vMetodo == null) vMetodo = "";
		
		
		// MEM.INFO changes nothing; it only reports the current value of iEnableMemStat as an
		// information message. An IOException while serialising the document yields an empty
		// string.
		if (MEM_STATINFO.equalsIgnoreCase(vMetodo))
		{
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			if (iEnableMemStat)
			{
				UIXmlUtilities.addMessage(d, (LangManager.getMsgDef("MSG.1253", "Statistiche performance ATTIVE")), "", 20, UIMessageObject.TYPE.INFORMATION);
			}
			else
			{
				UIXmlUtilities.addMessage(d, (LangManager.getMsgDef("MSG.1254", "Statistiche performance DISATTIVE")), "", 20, UIMessageObject.TYPE.INFORMATION);
			}
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		
		// Disabling stops further snapshots from being stored but keeps those already held, so the
		// stat methods still return them.
		if (MEM_STATDIS.equalsIgnoreCase(vMetodo))
		{
			iEnableMemStat = false;
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(d, (LangManager.getMsgDef("MSG.1256", "Disattivate statistiche performance")), "", 20, UIMessageObject.TYPE.INFORMATION);
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		
		if (MEM_STATENABLE.equalsIgnoreCase(vMetodo))
		{
			iEnableMemStat = true;
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(d, (LangManager.getMsgDef("MSG.1255", "Attivate statistiche performance")), "", 20, UIMessageObject.TYPE.INFORMATION);
			try {
				return UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		
		// Read before the SES.LST and SLW. checks but only consulted after them, so those commands
		// ignore a FILE parameter.
		String vStatFile = aFunInput.getParamInputValue("FILE");
		
		if (SessionStatManager.SES_LST.equalsIgnoreCase(vMetodo))
			return SessionStatManager.getInstance().getSessionList(aFunInput);
		
		// The prefix test is case-sensitive, unlike the MEM and SES.LST comparisons above, so a
		// lower-case slw.fun is not routed here.
		if (vMetodo.startsWith("SLW."))
		{
			return getSlow(aFunInput);
		}
		

		if (vStatFile != null)
			return getStatFromFile(aFunInput);
		
		
		// Exact, case-sensitive match. The target method ignores the rest of the method string and
		// chooses global or session data from SESID alone.
		if (AGR_GLOB.equals(vMetodo))
		{
			return getAggregateStatSrvltFunXml(aFunInput);
		}
		
		if (vMetodo.startsWith("AGR."))
		{
			return getAggregateStat(aFunInput);
		}
		
		// Everything else, including the FUN, XML and SRVLT method families, goes to getStat.
		return getStat(aFunInput);
	}
	
	
	private String getAggregateStat_TEST(UIFunInputStructure aFunInput)
	{
		
		UIFunInputStructure vFunStatFun = aFunInput.cloneIt();
		String vMetodo = vFunStatFun.getMetodo().substring(4);
		String vSesId = aFunInput.getParamInputValue("SESID");
		if (vSesId != null && vSesId.trim().length() > 0)
			vMetodo += ".SES";
		else vMetodo += ".GLOB";
		
		vFunStatFun.setMetodo(vMetodo);
		
		//eseguo per riempire le statistiche
		String vStat = getStat(vFunStatFun);
		
		//costruisco la Grid per le statistiche
		UIGridXmlObject vGrid = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlFile(vStat));
		
		//preparo la sorgente per la memory
		UIFunInputStructure vFunMem = UIFunctionDecoder.getFunInputStructure("F(EXB;JA_00_44;REA.LOG) P(LOGGER(MEM))");
		String vMem = UIXmlProvider.readXml(vFunMem);
		
		UIGridXmlObject vGridMem = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlFile(vMem));
		
		
		return null;
	}
	
	
	
	
	
	/**
	 * Shows the stored snapshots of one kind next to the memory log taken at about the same time.
	 * The memory grid is read by running the function string below through UIXmlProvider. Its rows
	 * are scanned in step with the snapshots. Each snapshot matched to a memory row less than 45
	 * seconds away becomes one output row of 20 statistic values plus 8 memory values.
	 */
	private String getAggregateStat(UIFunInputStructure aFunInput)
	{
		
		// Drops the four-character AGR. prefix and appends .SES when SESID is non-blank, .GLOB
		// otherwise. AGR.FUN without SESID becomes FUN.GLOB; AGR.XML with SESID becomes XML.SES.
		// The result picks both the column layout and the source list.
		String vTipoStatistiche = aFunInput.getMetodo().substring(4);
		
		String vSesId = aFunInput.getParamInputValue("SESID");
		if (vSesId != null && vSesId.trim().length() > 0)
			vTipoStatistiche += ".SES";
		else vTipoStatistiche += ".GLOB";
		
		//preparo la sorgente per la memory
		UIFunInputStructure vFunMem = UIFunctionDecoder.getFunInputStructure("F(EXB;JA_00_44;REA.LOG) P(LOGGER(MEM))");
		
		String vMem = UIXmlProvider.readXml(vFunMem);
		
		// The memory grid is fetched afresh on every request, and its rows are scanned in the
		// order the grid returns them.
		UIGridXmlObject vGridMem = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlString(vMem));
		UIGridRow[] vRows =vGridMem.getRows();
		
		//costruisco le colonne
		UIGridColumn[] vColsMem = vGridMem.getColumns();
		
		UIGridColumn[] vColsStat = getGridColumns(vTipoStatistiche);
		
		// Eight extra slots for memory columns 10, 11, 13, 16, 24, 26, 27 and 29. They are
		// appended after the statistic columns in the same order that the row values below take
		// them from each memory row.
		UIGridColumn[] vCols = new UIGridColumn[vColsStat.length + 8];
		
		int vOffset = vColsStat.length;
		System.arraycopy(vColsStat, 0, vCols, 0, vOffset);
		
		//copio le 10,11, 13, 16, 24, 26, 27, 29
		vCols[vOffset++] = vColsMem[10];
		vCols[vOffset++] = vColsMem[11];
		vCols[vOffset++] = vColsMem[13];
		vCols[vOffset++] = vColsMem[16];
		vCols[vOffset++] = vColsMem[24];
		vCols[vOffset++] = vColsMem[26];
		vCols[vOffset++] = vColsMem[27];
		vCols[vOffset++] = vColsMem[29];
		
		
		
		
		
		LinkedList<UIGridRow> vRowList = new LinkedList<UIGridRow>();
		Iterator<FunStat> it = null;
		
		LinkedList<FunStat> vFunStatList = null;
		
		//itero fra le gridRow
		int memId = 0;

		// The GLOB forms are chosen only when the GLOB list exists. The SES forms are reached only
		// with a non-blank SESID, because .SES is appended only then, and the lookup uses SESID
		// untrimmed. A type that matches none, such as one built from an unknown AGR. suffix,
		// leaves both iterator and list null and produces the NO ELEMENTS row.
		if (FUN_GLOB.equalsIgnoreCase(vTipoStatistiche) && iFunStatList.get(GLOB) != null)
			it = iFunStatList.get(GLOB).iterator();
		else if (XML_GLOB.equalsIgnoreCase(vTipoStatistiche) && iServiceStatList.get(GLOB) != null)
			it = iServiceStatList.get(GLOB).iterator();
		else if (SRVLT_GLOB.equalsIgnoreCase(vTipoStatistiche) && iServletStatList.get(GLOB) != null)
			it = iServletStatList.get(GLOB).iterator();
		else if (FUN_SES.equalsIgnoreCase(vTipoStatistiche))
			vFunStatList = getFunStatList(vSesId);
		else if (XML_SES.equalsIgnoreCase(vTipoStatistiche))
			vFunStatList = getServiceStatList(vSesId);
		else if (SRVLT_SES.equalsIgnoreCase(vTipoStatistiche))
			vFunStatList = getServletStatList(vSesId);
		if (it == null && vFunStatList != null)
			it = vFunStatList.iterator();
		
			
		
		if (it != null)
		{
			while (it.hasNext())
			{
				FunStat vFunStat = it.next();
				Date recordTime = new Date(vFunStat.getRecordTime());
				
				// memId is not reset between snapshots, so each snapshot resumes the scan where
				// the last match was found. For snapshots at 10:00:00 and 10:01:00 and memory rows
				// at 10:00:05 and 10:01:03, the first matches row 0. The second tests row 0, 55 s
				// apart and rejected, then matches row 1. A snapshot with no memory row within 45
				// seconds consumes all remaining rows.
				while (memId < vRows.length)
				{
					
					String[] rowValues = vRows[memId].getValues();
					if (isTheSameMinute(recordTime, rowValues[0]))
					{
						vRowList.add(new UIGridRow("", "", "", new String[] { vFunStat.getRecordTimeStr(),
								FunStatUtility.getDataD8(vFunStat),
								FunStatUtility.getOra(vFunStat), 
			                    vFunStat.getType(),
			                    vFunStat.getSessionID(), 
			                    vFunStat.getServer(), 
			                    vFunStat.getUser(), 
			                    vFunStat.getEnv(), 
			                    vFunStat.getJobNumber(), 
			                    vFunStat.getActiveSessCountStr(),
			         			vFunStat.getNumTotFunStr(), 
			         			vFunStat.getTotalTimeFunStr(), 
			         			vFunStat.getMediaTotaleStr(),
			        			vFunStat.getNumParzFunStr(), 
			        			vFunStat.getParzTimeFunStr(), 
			        			vFunStat.getMediaParzialeStr(),
			        			vFunStat.getTotalWaitTimeStr(), 
			        			vFunStat.getMediaTotaleWaitStr(), 
			        			vFunStat.getParzialeWaitTimeStr(),
			        			vFunStat.getMediaParzialeWaitStr(),
			        			rowValues[10],
			        			rowValues[11],
			        			rowValues[13],
			        			rowValues[16],
			        			rowValues[24],
			        			rowValues[26],
			        			rowValues[27],
			        			rowValues[29]
								}));
						// Leaving without incrementing memId lets the next snapshot be tested
						// against the same memory row first.
						break;
						
					}
						
					memId ++;
				}
			
				
			}
		}
		else
		{
			// Placeholder row used when no list was found: the fourth value is SES or GLOB and the
			// fifth reads NO ELEMENTS.
			vRowList.add(new UIGridRow("", "", "", new String[] { 	"", "", "",  
					vSesId != null && vSesId.trim().length() > 0 ? SES : GLOB, 
					"NO ELEMENTS", "", "", "", "", "", "", "", "", "", "", "" 
					} ));
		}
		
	
			
		UIGridXmlObject vGrid = new UIGridXmlObject(vCols, vRowList.toArray(new UIGridRow[vRowList.size()]));
		return vGrid.getXml("", aFunInput.toString()
				, "", "");
	}
	
	
	/**
	 * Puts servlet, function and service snapshots side by side: the n-th record of each of the
	 * three lists forms one row. Rows are matched against the memory log as in getAggregateStat,
	 * giving 40 values per row. With a non-blank SESID it reads that session's lists, otherwise
	 * the GLOB lists.
	 */
	private String getAggregateStatSrvltFunXml(UIFunInputStructure aFunInput)
	{
		String vTipoStatistiche = aFunInput.getMetodo().substring(4);
		
		String vSesId = aFunInput.getParamInputValue("SESID");

		String vMetodoStat = null; 
		
		// Without SESID, the five identity columns for client session, server, user, environment
		// and job get H instead of O, as getGridColumns does for global layouts.
		String vIO = "O";
		if (vSesId != null && vSesId.trim().length() > 0)
		{
			vTipoStatistiche += ".SES";
			vMetodoStat = FUN_SES;
		}
		else
		{
			vTipoStatistiche += ".GLOB";
			vMetodoStat = FUN_GLOB;
			vIO = "H";
		}
		
		//preparo la sorgente per la memory
		UIFunInputStructure vFunMem = UIFunctionDecoder.getFunInputStructure("F(EXB;JA_00_44;REA.LOG) P(LOGGER(MEM))");
		String vMem = UIXmlProvider.readXml(vFunMem);
		
		UIGridXmlObject vGridMem = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlString(vMem));
		UIGridRow[] vRows =vGridMem.getRows();
		
		//costruisco le colonne
		UIGridColumn[] vColsMem = vGridMem.getColumns();
		
		String vWaitLength = "10";
				
		// Forty columns: nine identity and time columns, the session count, six columns each for
		// servlet, function and service figures, four service wait columns, then the eight memory
		// columns. The row array built below must keep this exact order and length.
		UIGridColumn[] vColumns = new UIGridColumn[] {
				 new UIGridColumn("STAT01", 	LangManager.getMsgDef("MSG.1257", "Timestamp"),  "",   	"15", 	"O", 	"J1TIMESTAMP", "", 	"", "", "")
				,new UIGridColumn("STAT02", 	LangManager.getMsgDef("MSG.0694", "Data"),  "",   			"8", 	"O", 	"D8*YYMD", "", 	"", "", "")
				,new UIGridColumn("STAT03", 	LangManager.getMsgDef("MSG.1047", "Ora"),  "",   				"8", 	"O", 	"I12", "", 	"", "", "")
				,new UIGridColumn("STAT04", 	LangManager.getMsgDef("LAB.0319", "Tipo Log"),  "",   		"15", 	"O", 	"", "", 	"", "", "")
				,new UIGridColumn("STAT05", 	LangManager.getMsgDef("MSG.1258", "IDSesCli"),  "",   		"15", 	vIO, 	"", "", 	"", "", "")
				,new UIGridColumn("STAT06", 	LangManager.getMsgDef("MSG.1030", "Server"),  "",   			"30", 	vIO, 	"", "", 	"", "", "")
				,new UIGridColumn("STAT07", 	LangManager.getMsgDef("SGO.0013", "Utente"),  "",   		"15", 	vIO, 	"OJ*USRPRF", "", 	"", "", "")
				,new UIGridColumn("STAT08", 	LangManager.getMsgDef("VAL.0065", "Ambiente"),  "",   	"15", 	vIO,	"", "", 	"", "", "")
				,new UIGridColumn("STAT09", 	LangManager.getMsgDef("MSG.1259", "Num.Job"),  "",   		"15", 	vIO,	"", "", 	"", "", "")
				,new UIGridColumn("STAT10", 	LangManager.getMsgDef("MSG.1260", "N.Ses."),  "",   				"5", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT11", 	"SRVLT "+LangManager.getMsgDef("MSG.1261", "N.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT12", 	"SRVLT "+LangManager.getMsgDef("MSG.1262", "T.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT13", 	"SRVLT "+LangManager.getMsgDef("MSG.1263", "Media Tot."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT14", 	"SRVLT "+LangManager.getMsgDef("MSG.1264", "N.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT15", 	"SRVLT "+LangManager.getMsgDef("MSG.1265", "T.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT16", 	"SRVLT "+LangManager.getMsgDef("MSG.1266", "Media Parz."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT17", 	"FUN "+LangManager.getMsgDef("MSG.1261", "N.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT18", 	"FUN "+LangManager.getMsgDef("MSG.1262", "T.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT19", 	"FUN "+LangManager.getMsgDef("MSG.1263", "Media Tot."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT20", 	"FUN "+LangManager.getMsgDef("MSG.1264", "N.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT21", 	"FUN "+LangManager.getMsgDef("MSG.1265", "T.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT22", 	"FUN "+LangManager.getMsgDef("MSG.1266", "Media Parz."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT23", 	"XML "+LangManager.getMsgDef("MSG.1261", "N.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT24", 	"XML "+LangManager.getMsgDef("MSG.1262", "T.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT25", 	"XML "+LangManager.getMsgDef("MSG.1263", "Media Tot."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT26", 	"XML "+LangManager.getMsgDef("MSG.1264", "N.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT27", 	"XML "+LangManager.getMsgDef("MSG.1265", "T.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT28", 	"XML "+LangManager.getMsgDef("MSG.1266", "Media Parz."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT29", 	"XML "+LangManager.getMsgDef("MSG.1267", "T.Wait.Tot."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT30", 	"XML "+LangManager.getMsgDef("MSG.1268", "Media Wait Tot."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT31", 	"XML "+LangManager.getMsgDef("MSG.1269", "T.Wait.Parz."),  "",   "10", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT32", 	"XML "+LangManager.getMsgDef("MSG.1270", "Media Wait Parz."),  "", vWaitLength, 	"O", 	"NR", "", 	"", "", "")
				,vColsMem[10] //memory
				,vColsMem[11] //Memory
				,vColsMem[13] //Memory
				,vColsMem[16] //Memory
				,vColsMem[24] //Memory
				,vColsMem[26] //Memory
				,vColsMem[27] //Memory
				,vColsMem[29] //Memory
				} ;
		
		LinkedList<UIGridRow> vRowList = new LinkedList<UIGridRow>();
		
		Iterator<FunStat> itSrvlt = null, itFun = null, itXml = null;
		
		LinkedList<FunStat> vStatListSrvlt = null, vStatListFun = null, vStatListXml = null;
		
		//itero fra le gridRow
		int memId = 0;
		
		try
		{
	
			// For a session, any missing list leaves its iterator null, which sends the method to
			// the NO ELEMENTS row.
			if (vSesId != null && vSesId.trim().length() > 0)
			{
				
				
				vStatListSrvlt = getServletStatList(vSesId);
				if (vStatListSrvlt != null)
				itSrvlt = vStatListSrvlt.iterator();
				
				vStatListFun = getFunStatList(vSesId);
				if (vStatListFun != null)
				itFun = vStatListFun.iterator();
				
				vStatListXml = getServiceStatList(vSesId);
				if (vStatListXml != null)
				itXml = vStatListXml.iterator();
				
			}
			else
			{
					// If one of the three GLOB lists was never stored, get returns null and the
					// iterator call throws. The catch below absorbs it and leaves at least that
					// iterator null, so the NO ELEMENTS row is produced.
					itSrvlt = iServletStatList.get(GLOB).iterator();
					itFun = iFunStatList.get(GLOB).iterator();
					itXml = iServiceStatList.get(GLOB).iterator();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
		if (itSrvlt != null && itFun != null && itXml != null)
		{
			// The three lists are walked in lockstep, and the loop stops at the end of the
			// shortest. Each updateFunStatInfo call stores one global record of each kind with the
			// same record time, which keeps same-position entries of the GLOB lists together.
			while (itSrvlt.hasNext() && itFun.hasNext() && itXml.hasNext())
			{
				FunStat vStatSrvlt = itSrvlt.next();
				FunStat vStatFun = itFun.next();
				FunStat vStatXml = itXml.next();
				
				// Only the function record's time is compared with the memory rows, and the
				// identity columns also come from the function record; the servlet record supplies
				// the session count.
				Date recordTime = new Date(vStatFun.getRecordTime());
				
				while (memId < vRows.length)
				{
					
					String[] rowValues = vRows[memId].getValues();
					if (isTheSameMinute(recordTime, rowValues[0]))
					{
						vRowList.add(new UIGridRow("", "", "", new String[] { 
								  vStatFun.getRecordTimeStr()
								, FunStatUtility.getDataD8(vStatFun)
								, FunStatUtility.getOra(vStatFun)
			                    , vStatFun.getType()
			                    , vStatFun.getSessionID()
			                    , vStatFun.getServer()
			                    , vStatFun.getUser()
			                    , vStatFun.getEnv()
			                    , vStatFun.getJobNumber()
			                    , vStatSrvlt.getActiveSessCountStr()
			         			, vStatSrvlt.getNumTotFunStr()
			         			, vStatSrvlt.getTotalTimeFunStr()
			         			, vStatSrvlt.getMediaTotaleStr()
			        			, vStatSrvlt.getNumParzFunStr()
			        			, vStatSrvlt.getParzTimeFunStr()
			        			, vStatSrvlt.getMediaParzialeStr()
			        			
			        			, vStatFun.getNumTotFunStr()
			         			, vStatFun.getTotalTimeFunStr()
			         			, vStatFun.getMediaTotaleStr()
			        			, vStatFun.getNumParzFunStr()
			        			, vStatFun.getParzTimeFunStr()
			        			, vStatFun.getMediaParzialeStr()
								

			         			, vStatXml.getNumTotFunStr()
			         			, vStatXml.getTotalTimeFunStr()
			         			, vStatXml.getMediaTotaleStr()
			        			, vStatXml.getNumParzFunStr()
			        			, vStatXml.getParzTimeFunStr()
			        			, vStatXml.getMediaParzialeStr()
								
			        			
				        		, vStatXml.getTotalWaitTimeStr()
				    			, vStatXml.getMediaTotaleWaitStr()
				    			, vStatXml.getParzialeWaitTimeStr()
				    			, vStatXml.getMediaParzialeWaitStr()
			        			
			        			, rowValues[10]
			        			, rowValues[11]
			        			, rowValues[13]
			        			, rowValues[16]
			        			, rowValues[24]
			        			, rowValues[26]
			        			, rowValues[27]
			        			, rowValues[29]
								}));
						break;
						
					}
						
					memId ++;
				}
			
				
			}
		}
		else
		{
			vRowList.add(new UIGridRow("", "", "", new String[] { 	"", "", "",  
					vSesId != null && vSesId.trim().length() > 0 ? SES : GLOB, 
					"NO ELEMENTS", "", "", "", "", "", "", "", "", "", "", "" 
					} ));
		}
		
	
			
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, vRowList.toArray(new UIGridRow[vRowList.size()]));
		return vGrid.getXml("", aFunInput.toString()
				, "", "");
	}
	
	
	
	
		
	/**
	 * Parses the first value of each memory log row. A value not in this pattern, with a comma
	 * before the milliseconds, fails to parse and never matches.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	/**
	 * Despite the name, the test is whether the two instants are less than 45 seconds apart, not
	 * whether they fall in the same calendar minute. Null input gives false. An unparseable string
	 * also gives false, after printing the stack trace.
	 */
	private boolean isTheSameMinute(Date aRecordTime, String aDataOra)
	{
		if (aRecordTime == null || aDataOra == null) return false;
		
		Date d;
		try {
			d = sdf.parse(aDataOra);
			// A row stamped 10:00:30,000 against a record at 10:01:10 differs by 40000 ms and
			// matches; against 10:01:20 the gap is 50000 ms and it does not. The absolute value
			// lets the memory row be either earlier or later than the record.
			if (Math.abs(d.getTime() - aRecordTime.getTime()) < 45000)//entro 45 secondi
				return true;
			else
				return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
	}


	public boolean isEnableMemStat() {
		return iEnableMemStat;
	}


	private String getStatFromFile(UIFunInputStructure aFunInput) {
		return null;
	}


	/**
	 * Builds a 20-column grid of stored snapshots for a FUN, XML or SRVLT method. The method picks
	 * the column layout through getGridColumns and the source: the GLOB list, the list of the
	 * session named by SESID, or every list of one table. Method names are compared
	 * case-insensitively here.
	 */
	private String getStat(UIFunInputStructure aFunInput) {
		
		String vMetodo = aFunInput.getMetodo();
		
		UIGridColumn[] vCols = getGridColumns(vMetodo);
		
		LinkedList<UIGridRow> vRowList = new LinkedList<UIGridRow>();
		
		
		// Global methods are tested first and handled in the outer else; the remaining methods
		// split into session methods and ALL methods.
		if (!FUN_GLOB.equalsIgnoreCase(vMetodo) && !XML_GLOB.equalsIgnoreCase(vMetodo) && !SRVLT_GLOB.equalsIgnoreCase(vMetodo) 
				&& !FUN_GLOB_HR.equalsIgnoreCase(vMetodo) && !XML_GLOB_HR.equalsIgnoreCase(vMetodo) && !SRVLT_GLOB_HR.equalsIgnoreCase(vMetodo))
		{
			
			if (FUN_SES.equalsIgnoreCase(vMetodo) || XML_SES.equalsIgnoreCase(vMetodo) || SRVLT_SES.equalsIgnoreCase(vMetodo)
					|| FUN_SES_HR.equalsIgnoreCase(vMetodo) || XML_SES_HR.equalsIgnoreCase(vMetodo) || SRVLT_SES_HR.equalsIgnoreCase(vMetodo) )
			{
				//SESSIONE
				String vSesId = aFunInput.getParamInputValue("SESID");
				// A null SESID, or an ID with no stored list, gives the INVALID placeholder row.
				// The ID is used as given, without trimming.
				LinkedList<FunStat> vFunStatList = null;
				if (vSesId == null)
					vFunStatList = null;
				else if (FUN_SES.equalsIgnoreCase(vMetodo))
					vFunStatList = getFunStatList(vSesId);
				else if (XML_SES.equalsIgnoreCase(vMetodo))
					vFunStatList = getServiceStatList(vSesId);
				else if (SRVLT_SES.equalsIgnoreCase(vMetodo))
					vFunStatList = getServletStatList(vSesId);
				else if (FUN_SES_HR.equalsIgnoreCase(vMetodo))
					vFunStatList = getFunStatListHR(vSesId);
				else if (XML_SES_HR.equalsIgnoreCase(vMetodo))
					vFunStatList = getServiceStatListHR(vSesId);
				else if (SRVLT_SES_HR.equalsIgnoreCase(vMetodo))
					vFunStatList = getServletStatListHR(vSesId);
				
				if (vFunStatList == null)
				{
					vRowList.add(new UIGridRow("", "", "", new String[] { 	"", "", "",  
							SES, 
							"INVALID", "", "", "", "", "", "", "", "", "", "", ""
							} ));
				}
				else
				{
					Iterator<FunStat> it = vFunStatList.iterator();
					while (it.hasNext())
					{
						FunStat vFunStat = it.next();
							vRowList.add(new UIGridRow("", "", "", new String[] { vFunStat.getRecordTimeStr(),
									FunStatUtility.getDataD8(vFunStat),
									FunStatUtility.getOra(vFunStat), 
				                                vFunStat.getType(),
				                                vFunStat.getSessionID(), 
				                                vFunStat.getServer(), 
				                                vFunStat.getUser(), 
				                                vFunStat.getEnv(), 
				                                vFunStat.getJobNumber(), 
				                                vFunStat.getActiveSessCountStr(),
									         			vFunStat.getNumTotFunStr(), 
									         			vFunStat.getTotalTimeFunStr(), 
									         			vFunStat.getMediaTotaleStr(),
													        			vFunStat.getNumParzFunStr(), 
													        			vFunStat.getParzTimeFunStr(), 
													        			vFunStat.getMediaParzialeStr(),
									                        			vFunStat.getTotalWaitTimeStr(),
												        			vFunStat.getMediaTotaleWaitStr(),
												        			vFunStat.getParzialeWaitTimeStr(),
												        			vFunStat.getMediaParzialeWaitStr()}));
						}//while vFunStatList
					
				}//else vFunStatList == null
			}
			else
			{
				if (FUN_ALL.equalsIgnoreCase(vMetodo) || XML_ALL.equalsIgnoreCase(vMetodo) || SRVLT_ALL.equalsIgnoreCase(vMetodo)
						|| FUN_ALL_HR.equalsIgnoreCase(vMetodo) || XML_ALL_HR.equalsIgnoreCase(vMetodo) || SRVLT_ALL_HR.equalsIgnoreCase(vMetodo) ) 
				{
					//TUTTO
					Enumeration<LinkedList<FunStat> > e = null;
					
					// Enumerates every list in the chosen table, so FUN.ALL returns global
					// snapshots under key GLOB mixed with per-session ones. Hashtable enumeration
					// order is unspecified, so the lists come out in no set order, though each
					// list keeps its own storage order.
					if (FUN_ALL.equalsIgnoreCase(vMetodo))
						e = iFunStatList.elements();
					else if (XML_ALL.equalsIgnoreCase(vMetodo))
						e = iServiceStatList.elements();
					else if (SRVLT_ALL.equalsIgnoreCase(vMetodo))
						e = iServletStatList.elements();
					else if (FUN_ALL_HR.equalsIgnoreCase(vMetodo))
						e = iFunStatListHR.elements();
					else if (XML_ALL_HR.equalsIgnoreCase(vMetodo))
						e = iServiceStatListHR.elements();
					else if (SRVLT_ALL_HR.equalsIgnoreCase(vMetodo))
						e = iServletStatListHR.elements();

					
					while(e != null && e.hasMoreElements())
					{
						LinkedList<FunStat> linkedList = e.nextElement();
						Iterator<FunStat> it = linkedList.iterator();
						while(it.hasNext())
						{
							FunStat vFunStat = it.next();
						
							vRowList.add(new UIGridRow("", "", "", new String[] { vFunStat.getRecordTimeStr(),
									FunStatUtility.getDataD8(vFunStat),
									FunStatUtility.getOra(vFunStat), 
				                                vFunStat.getType(),
				                                vFunStat.getSessionID(), 
				                                vFunStat.getServer(), 
				                                vFunStat.getUser(), 
				                                vFunStat.getEnv(), 
				                                vFunStat.getJobNumber(), 
				                                vFunStat.getActiveSessCountStr(),
									         			vFunStat.getNumTotFunStr(), 
									         			vFunStat.getTotalTimeFunStr(), 
									         			vFunStat.getMediaTotaleStr(),
													        			vFunStat.getNumParzFunStr(), 
													        			vFunStat.getParzTimeFunStr(), 
													        			vFunStat.getMediaParzialeStr(),
									                        			vFunStat.getTotalWaitTimeStr(),
												        			vFunStat.getMediaTotaleWaitStr(),
												        			vFunStat.getParzialeWaitTimeStr(),
												        			vFunStat.getMediaParzialeWaitStr()}));
						}
					}
				}
				else
				{
					Enumeration<LinkedList<FunStat> > linkedServiceStatEnum = null;
					if (vMetodo.startsWith("FUN"))
						linkedServiceStatEnum = iFunStatList.elements();
					else if (vMetodo.startsWith("XML"))
						linkedServiceStatEnum = iServiceStatList.elements();
					else
						linkedServiceStatEnum = iServletStatList.elements();
					
					String vUser = aFunInput.getParamInputValue("USER");
					String vServer = aFunInput.getParamInputValue("SERVER");
					String vEnv = aFunInput.getParamInputValue("ENV");
					
					vRowList.add(new UIGridRow("", "", "", new String[] { 	"", "", "",  
							"OTH", 
							"NOT implemented", "", "", "", "", "", "", "", "", "", ""
							} ));
				}
			}
		}
		else
		{
			//GLOBALE
			Iterator<FunStat> it = null;
			
				// Only one of the six global methods can match, so the second chain, starting at
				// FUN_GLOB_HR, never overwrites an iterator set by the first. A missing GLOB list
				// leaves the iterator null and gives the NO ELEMENTS row.
				if (FUN_GLOB.equalsIgnoreCase(vMetodo) && iFunStatList.get(GLOB) != null)
					it = iFunStatList.get(GLOB).iterator();
				else if (XML_GLOB.equalsIgnoreCase(vMetodo) && iServiceStatList.get(GLOB) != null)
					it = iServiceStatList.get(GLOB).iterator();
				else if (SRVLT_GLOB.equalsIgnoreCase(vMetodo) && iServletStatList.get(GLOB) != null)
					it = iServletStatList.get(GLOB).iterator();
				if (FUN_GLOB_HR.equalsIgnoreCase(vMetodo) && iFunStatListHR.get(GLOB) != null)
					it = iFunStatListHR.get(GLOB).iterator();
				else if (XML_GLOB_HR.equalsIgnoreCase(vMetodo) && iServiceStatListHR.get(GLOB) != null)
					it = iServiceStatListHR.get(GLOB).iterator();
				else if (SRVLT_GLOB_HR.equalsIgnoreCase(vMetodo) && iServletStatListHR.get(GLOB) != null)
					it = iServletStatListHR.get(GLOB).iterator();
			
			if (it != null)
			{
				while (it.hasNext())
				{
					FunStat vFunStat = it.next();
					// Global rows leave the five identity values blank; getGridColumns marks those
					// columns H for global methods.
					vRowList.add(new UIGridRow("", "", "", new String[] { vFunStat.getRecordTimeStr(),
							FunStatUtility.getDataD8(vFunStat),
							FunStatUtility.getOra(vFunStat), 
		                    vFunStat.getType(),
		                    "", 
		                    "", 
		                    "", 
		                    "", 
		                    "", 
		                    vFunStat.getActiveSessCountStr(),
		         			vFunStat.getNumTotFunStr(), 
		         			vFunStat.getTotalTimeFunStr(), 
		         			vFunStat.getMediaTotaleStr(),
		        			vFunStat.getNumParzFunStr(), 
		        			vFunStat.getParzTimeFunStr(), 
		        			vFunStat.getMediaParzialeStr(),
                 			vFunStat.getTotalWaitTimeStr(),
		        			vFunStat.getMediaTotaleWaitStr(),
		        			vFunStat.getParzialeWaitTimeStr(),
		        			vFunStat.getMediaParzialeWaitStr()}));
		
					
				}
			}
			else
			{
				vRowList.add(new UIGridRow("", "", "", new String[] { 	"", "", "",  
						GLOB, 
						"NO ELEMENTS", "", "", "", "", "", "", "", "", "", "", ""
						} ));
			}
			
		}
		
		//costruisco la griglia statistica e la restituisco
		UIGridRow[] vRows = new UIGridRow[vRowList.size()];
		// Copies the rows into an array, in list order, for the grid constructor.
		for(int i=0; i<vRowList.size(); i++)
		{
			vRows[i]= vRowList.get(i);
		}
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
		return vTable.getXml("", aFunInput.toString()
							, "", "");
	}


	/**
	 * Returns the 20 columns that stat rows fill, matching position for position the values built
	 * in getStat and the first 20 values of getAggregateStat rows. Only the O or H flag of columns
	 * 5 to 9 and 17 to 20 depends on the method.
	 */
	private UIGridColumn[] getGridColumns(String aMetodo) {
		
		UIGridColumn[] vGridColumns = null;
		
		String vIO = "O";
		String vIOWait = "H";
		// Global methods set the five identity columns to H, since their rows leave those values
		// blank.
		if (FUN_GLOB.equals(aMetodo) || XML_GLOB.equals(aMetodo) || SRVLT_GLOB.equals(aMetodo)
				|| FUN_GLOB_HR.equals(aMetodo) || XML_GLOB_HR.equals(aMetodo) || SRVLT_GLOB_HR.equals(aMetodo) )
		{
			vIO = "H";
		}
		
		// Only XML.GLOB and XML.SES show the four wait columns as O; every other layout, including
		// XML.ALL and the HR forms, gets H. Wait figures are set only by storeServiceStat.
		if (XML_GLOB.equals(aMetodo) || XML_SES.equals(aMetodo))
		{
			vIOWait= "O";
		}
		
		
		String vMediaLength = "10";
		 vGridColumns = new UIGridColumn[] {
				 new UIGridColumn("STAT01", 	LangManager.getMsgDef("MSG.1257", "Timestamp"),  "",   	"15", 	"O", 	"J1TIMESTAMP", "", 	"", "", "")
				,new UIGridColumn("STAT02", 	LangManager.getMsgDef("MSG.0694", "Data"),  "",   			"8", 	"O", 	"D8*YYMD", "", 	"", "", "")
				,new UIGridColumn("STAT03", 	LangManager.getMsgDef("MSG.1047", "Ora"),  "",   				"8", 	"O", 	"I12", "", 	"", "", "")
				,new UIGridColumn("STAT04", 	LangManager.getMsgDef("LAB.0319", "Tipo Log"),  "",   		"15", 	"O", 	"", "", 	"", "", "")
				,new UIGridColumn("STAT05", 	LangManager.getMsgDef("MSG.1258", "IDSesCli"),  "",   		"15", 	vIO, 	"", "", 	"", "", "")
				,new UIGridColumn("STAT06", 	LangManager.getMsgDef("MSG.1030", "Server"),  "",   			"30", 	vIO, 	"", "", 	"", "", "")
				,new UIGridColumn("STAT07", 	LangManager.getMsgDef("SGO.0013", "Utente"),  "",   		"15", 	vIO, 	"OJ*USRPRF", "", 	"", "", "")
				,new UIGridColumn("STAT08", 	LangManager.getMsgDef("VAL.0065", "Ambiente"),  "",   	"15", 	vIO,	"", "", 	"", "", "")
				,new UIGridColumn("STAT09", 	LangManager.getMsgDef("MSG.1259", "Num.Job"),  "",   		"15", 	vIO,	"", "", 	"", "", "")
				,new UIGridColumn("STAT10", 	LangManager.getMsgDef("MSG.1260", "N.Ses."),  "",   				"5", 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT11", 	LangManager.getMsgDef("MSG.1261", "N.Tot."),  "",   				"10",   "O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT12", 	LangManager.getMsgDef("MSG.1262", "T.Tot."),  "",   				"10",   "O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT13", 	LangManager.getMsgDef("MSG.1263", "Media Tot."),  "", vMediaLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT14", 	LangManager.getMsgDef("MSG.1264", "N.Parz."),  "",   				"10",   "O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT15", 	LangManager.getMsgDef("MSG.1265", "T.Parz."),  "",   				"10",   "O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT16", 	LangManager.getMsgDef("MSG.1266", "Media Parz."),  "", vMediaLength, 	"O", 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT17", 	LangManager.getMsgDef("MSG.1267", "T.Wait.Tot."),  "",   				"10",   vIOWait, 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT18", 	LangManager.getMsgDef("MSG.1268", "Media Wait Tot."),  "", vMediaLength, 	vIOWait, 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT19", 	LangManager.getMsgDef("MSG.1269", "T.Wait.Parz."),  "",   				"10",   vIOWait, 	"NR", "", 	"", "", "")
				,new UIGridColumn("STAT20", 	LangManager.getMsgDef("MSG.1270", "Media Wait Parz."),  "", vMediaLength, 	vIOWait, 	"NR", "", 	"", "", "")
			} ;
		
		return vGridColumns;
	}

	/**
	 * Service snapshots, keyed like iFunStatList; each record also carries total and partial wait
	 * times.
	 */
	Hashtable<String, LinkedList<FunStat> > iServiceStatList = new Hashtable<String, LinkedList<FunStat>>();
	
	/**
	 * Like storeFunStat, but also records the two wait totals. logServiceStat calls it with a null
	 * SessionStat, which files the record under GLOB.
	 */
	public void storeServiceStat(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotService, 
			long aTempoTotaleEsecuzioneService, 
			int aNumManagedService, 
			long aTempoParzialeEsecuzioneService, 
			long aTempoTotaleWaitService, 
			long aTempoParzialeWaitService)
	{
		if (!iEnableMemStat) return;
				
		FunStat vServiceStat = new FunStat(aRecordTime, aSessionStat, RECORD_XML);
		vServiceStat.setActiveSessCount(aActiveSessCount);
		vServiceStat.setNumTotFun(aNumTotService);
		vServiceStat.setTotalTimeFun(aTempoTotaleEsecuzioneService);
		vServiceStat.setNumParzFun(aNumManagedService);
		vServiceStat.setParzTimeFun(aTempoParzialeEsecuzioneService);
		vServiceStat.setTotalTimeWait(aTempoTotaleWaitService);
		vServiceStat.setParzTimeWait(aTempoParzialeWaitService);
		
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList<FunStat> vServiceStatList = iServiceStatList.get(vSesId);
		if (vServiceStatList == null) vServiceStatList = new LinkedList<FunStat>();
		vServiceStatList.add(vServiceStat);
		iServiceStatList.put(vSesId, vServiceStatList);
	}
	
	private LinkedList<FunStat> getServiceStatList(String clientSessionID) {
		return iServiceStatList.get(clientSessionID);
	}


	/**
	 * Hourly service snapshots, read by the XML.*.HR methods.
	 */
	Hashtable<String, LinkedList<FunStat> > iServiceStatListHR = new Hashtable<String, LinkedList<FunStat>>();
	
	/**
	 * Hourly service snapshot tagged RECORD_XML_HR. Unlike storeServiceStat it takes no wait
	 * figures, so hourly service records carry none.
	 */
	public void storeServiceStatHR(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotService, 
			long aTempoTotaleEsecuzioneService, 
			int aNumManagedService, 
			long aTempoParzialeEsecuzioneService)
	{
		if (!iEnableMemStat) return;
				
		FunStat vServiceStat = new FunStat(aRecordTime, aSessionStat, RECORD_XML_HR);
		vServiceStat.setActiveSessCount(aActiveSessCount);
		vServiceStat.setNumTotFun(aNumTotService);
		vServiceStat.setTotalTimeFun(aTempoTotaleEsecuzioneService);
		vServiceStat.setNumParzFun(aNumManagedService);
		vServiceStat.setParzTimeFun(aTempoParzialeEsecuzioneService);
								
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList<FunStat> vServiceStatList = iServiceStatListHR.get(vSesId);
		if (vServiceStatList == null) vServiceStatList = new LinkedList<FunStat>();
		vServiceStatList.add(vServiceStat);
		iServiceStatListHR.put(vSesId, vServiceStatList);
	}
	
	private LinkedList<FunStat> getServiceStatListHR(String clientSessionID) {
		return iServiceStatListHR.get(clientSessionID);
	}
	

	/**
	 * Servlet snapshots, keyed like iFunStatList and read by the SRVLT methods and by both
	 * aggregate views.
	 */
	Hashtable<String, LinkedList<FunStat> > iServletStatList = new Hashtable<String, LinkedList<FunStat>>();
	
	/**
	 * Appends a RECORD_SRVLT snapshot to the list of its session, or of GLOB when aSessionStat is
	 * null, as logServletStat passes it.
	 */
	public void storeServletStat(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotServlet, 
			long aTempoTotaleEsecuzioneServlet, 
			int aNumManagedServlet, 
			long aTempoParzialeEsecuzioneServlet)
	{
		if (!iEnableMemStat) return;
				
		FunStat vServletStat = new FunStat(aRecordTime, aSessionStat, RECORD_SRVLT);
		vServletStat.setActiveSessCount(aActiveSessCount);
		vServletStat.setNumTotFun(aNumTotServlet);
		vServletStat.setTotalTimeFun(aTempoTotaleEsecuzioneServlet);
		vServletStat.setNumParzFun(aNumManagedServlet);
		vServletStat.setParzTimeFun(aTempoParzialeEsecuzioneServlet);
			
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList<FunStat> vServletStatList = iServletStatList.get(vSesId);
		if (vServletStatList == null) vServletStatList = new LinkedList<FunStat>();
		vServletStatList.add(vServletStat);
		iServletStatList.put(vSesId, vServletStatList);
	}
		
	
	private LinkedList<FunStat> getServletStatList(String clientSessionID) {
		return iServletStatList.get(clientSessionID);
	}
	

	/**
	 * Hourly servlet snapshots, read by the SRVLT.*.HR methods.
	 */
	Hashtable<String, LinkedList<FunStat> > iServletStatListHR = new Hashtable<String, LinkedList<FunStat>>();
	
	/**
	 * Hourly servlet snapshot tagged RECORD_SRVLT_HR, filed by session or GLOB like
	 * storeServletStat.
	 */
	public void storeServletStatHR(SessionStat aSessionStat, long aRecordTime, 
			int aActiveSessCount, 
			int aNumTotServlet, 
			long aTempoTotaleEsecuzioneServlet, 
			int aNumManagedServlet, 
			long aTempoParzialeEsecuzioneServlet)
	{
		if (!iEnableMemStat) return;
				
		FunStat vServletStat = new FunStat(aRecordTime, aSessionStat, RECORD_SRVLT_HR);
		vServletStat.setActiveSessCount(aActiveSessCount);
		vServletStat.setNumTotFun(aNumTotServlet);
		vServletStat.setTotalTimeFun(aTempoTotaleEsecuzioneServlet);
		vServletStat.setNumParzFun(aNumManagedServlet);
		vServletStat.setParzTimeFun(aTempoParzialeEsecuzioneServlet);
								
		String vSesId = null;
		if (aSessionStat != null) vSesId = aSessionStat.getClientSessionID();
		else vSesId = GLOB;
		LinkedList<FunStat> vServletStatList = iServletStatListHR.get(vSesId);
		if (vServletStatList == null) vServletStatList = new LinkedList<FunStat>();
		vServletStatList.add(vServletStat);
		iServletStatListHR.put(vSesId, vServletStatList);
	}
	
	private LinkedList<FunStat> getServletStatListHR(String clientSessionID) {
		return iServletStatListHR.get(clientSessionID);
	}
	
	
	
	 /**
	  * Function counters. The total count and time run from startup and are not reset in this
	  * class. The plain partial pair is reset by logFunStat and the HR pair by logFunStatHR, so
	  * each pair covers the time since its own last log.
	  */
	 private int totalManagedFun = 0;
	 private int numManagedFun = 0;
	 private int numManagedFunHR = 0;
	
	
	 private long tempoTotaleEsecuzioneFun = 0;
	 private long tempoParzialeEsecuzioneFun = 0; 
	 private long tempoParzialeEsecuzioneFunHR = 0;
		
	
	
	//delta = tempo esecuzione Fun()
	public void incrementNumManagedFun(long delta) {
		// Adds one execution lasting delta to all three time accumulators and all three counters.
		// After calls with 100, 200 and 300, every counter is 3 and every time is 600. A
		// logFunStat then zeroes only the plain partial pair, leaving the HR pair at 3 and 600
		// until the next logFunStatHR.
		tempoTotaleEsecuzioneFun += delta;
		tempoParzialeEsecuzioneFun += delta;
		tempoParzialeEsecuzioneFunHR += delta;
		
		totalManagedFun++;
		numManagedFun++;
		numManagedFunHR++;
	}
	
	
	private int getTotalManagedFun() {
		return totalManagedFun;
	}

	private long getTempoTotaleEsecuzioneFun() {
		return tempoTotaleEsecuzioneFun;
	}
	
	private long getTempoParzialeEsecuzioneFun() {
		return tempoParzialeEsecuzioneFun;
	}

	private void resetTempoParzialeEsecuzioneFun() {
		tempoParzialeEsecuzioneFun = 0;
	}

	private void resetNumManagedFun() {
		numManagedFun = 0;
	}

	private int getNumManagedFun() {
		return numManagedFun;
	}
	
	private void resetNumManagedFunHR() {
		numManagedFunHR = 0;
	}

	private int getNumManagedFunHR() {
		return numManagedFun;
	}
	/**
	 * A closing quote followed by a tab, appended after each value, so log lines read KEY="value"
	 * fields separated by tabs.
	 */
	public static final String QUOTE_FIELD_SEP = "\"\t";
	
	/**
	 * Writes the function counters as one INFO line, stores the same figures as a global snapshot,
	 * then resets the partial pair. Take type SM, 5 sessions, 12 functions with total time 3400,
	 * and 4 functions with time 1000 since the last call. The line reads SM, a tab, then NSES="5",
	 * NFUNTOT="12", TTOT="3400", TTOTMEDIA="283", NFUN="4", TPARZ="1000", TPARZMEDIA="250", each
	 * closed by a quote and tab.
	 */
	private void logFunStat(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append('\t').append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NFUNTOT=\"").append(totalManagedFun).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneFun).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaFun()).append(QUOTE_FIELD_SEP);
		msg.append(" NFUN=\"").append(numManagedFun).append(QUOTE_FIELD_SEP);
		msg.append("TPARZ=\"").append(tempoParzialeEsecuzioneFun).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIA=\"").append(getParzMediaFun()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		
		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);
		

		// Storing before the resets keeps the stored snapshot equal to the logged line; resetting
		// first would store zero partials. Storage is skipped while iEnableMemStat is false, but
		// the resets still run.
		storeFunStat(null, aRecordTime, aActiveSessCount, totalManagedFun, tempoTotaleEsecuzioneFun, 
				numManagedFun, tempoParzialeEsecuzioneFun);
		resetNumManagedFun();
		resetTempoParzialeEsecuzioneFun();
		
		
	}
	
	/**
	 * Integer mean of the partial pair: time 1000 over 3 functions gives 333. It returns an empty
	 * string when no function ran since the last reset, which avoids dividing by zero.
	 */
	private String getParzMediaFun() {
		if (numManagedFun > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneFun / numManagedFun;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
	/**
	 * Integer mean over the whole run, empty when nothing has been counted yet; 3400 over 12 gives
	 * 283.
	 */
	private String getTotMediaFun() {
		if (totalManagedFun > 0)
		{
			long totMedia = tempoTotaleEsecuzioneFun / totalManagedFun;
			return String.valueOf(totMedia);
		}
		return "";
	}

	
	/**
	 * Hourly version of logFunStat. The totals are the same, but the partial fields come from the
	 * HR pair and are named NFUNHR, TPARZHR and TPARZMEDIAHR. It stores through storeFunStatHR and
	 * resets only the HR pair, leaving the plain partials untouched.
	 */
	private void logFunStatHR(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append(QUOTE_FIELD_SEP).append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NFUNTOT=\"").append(totalManagedFun).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneFun).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaFun()).append(QUOTE_FIELD_SEP);
		
		msg.append("NFUNHR=\"").append(numManagedFunHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZHR=\"").append(tempoParzialeEsecuzioneFunHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIAHR=\"").append(getParzMediaFunHR()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		

		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);

		storeFunStatHR(null, aRecordTime, aActiveSessCount, totalManagedFun, tempoTotaleEsecuzioneFun, 
				numManagedFunHR, tempoParzialeEsecuzioneFunHR);
		resetNumManagedFunHR();
		resetTempoParzialeEsecuzioneFunHR();
		
		
	}
	
	/**
	 * Mean of the HR pair, empty when no function ran since the last hourly log.
	 */
	private String getParzMediaFunHR() {
		if (numManagedFunHR > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneFunHR / numManagedFunHR;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
	private void resetTempoParzialeEsecuzioneFunHR() {
		tempoParzialeEsecuzioneFunHR = 0;
	}
	
	
	/**
	 * Service counters, handled like the function counters, plus two wait accumulators. The total
	 * wait is not reset in this class; the partial wait is zeroed together with the partial time
	 * by resetTempoParzialeEsecuzioneService.
	 */
	private int totalManagedService = 0;
	 private int numManagedService = 0;
	 private int numManagedServiceHR = 0;
	 private long tempoTotaleEsecuzioneService = 0;
	 private long tempoParzialeEsecuzioneService = 0; 
	 private long  tempoTotaleWaitService;
	 private long  tempoParzialeWaitService;
		
	private long  tempoParzialeEsecuzioneServiceHR = 0;
	
	//delta = tempo esecuzione Service()
		public void incrementNumManagedService_(long delta) {
			// Counts a service execution without a wait time, so the wait accumulators are left
			// unchanged.
			tempoTotaleEsecuzioneService += delta;
			tempoParzialeEsecuzioneService += delta;
			tempoParzialeEsecuzioneServiceHR += delta;
			
			totalManagedService++;
			numManagedService++;
		numManagedServiceHR++;
		}
	//delta = tempo esecuzione Service(), waitTime = tempo di attesa
	public void incrementNumManagedService(long delta, long waitTime) {
		// Adds delta to all three service time accumulators and waitTime to the total and partial
		// wait. There is no hourly wait accumulator, in line with storeServiceStatHR, which takes
		// no wait figures.
		tempoTotaleEsecuzioneService += delta;
		tempoParzialeEsecuzioneService += delta;
		tempoParzialeEsecuzioneServiceHR += delta;
		
		totalManagedService++;
		numManagedService++;
		numManagedServiceHR++;
		

		tempoTotaleWaitService += waitTime;
		tempoParzialeWaitService += waitTime;
		

	}
	
	
	private int getTotalManagedService() {
		return totalManagedService;
	}

	private long getTempoTotaleEsecuzioneService() {
		return tempoTotaleEsecuzioneService;
	}
	
	private long getTempoParzialeEsecuzioneService() {
		return tempoParzialeEsecuzioneService;
	}

	/**
	 * Zeroes partial execution time and partial wait time together so both cover the same
	 * interval; the partial count is reset separately by resetNumManagedService.
	 */
	private void resetTempoParzialeEsecuzioneService() {
		tempoParzialeEsecuzioneService = 0;
		tempoParzialeWaitService = 0;
	}

	private void resetNumManagedService() {
		numManagedService = 0;
	}

	private int getNumManagedService() {
		return numManagedService;
	}
	/**
	 * Writes the service counters as one INFO line and stores them as a global snapshot with the
	 * wait totals included. It then resets the partial count, time and wait. The log line itself
	 * carries no wait figures.
	 */
	private void logServiceStat(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append("\"\t");
		msg.append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NServiceTOT=\"").append(totalManagedService).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneService).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaService()).append(QUOTE_FIELD_SEP);
		
		msg.append("NService=\"").append(numManagedService).append(QUOTE_FIELD_SEP);
		msg.append("TPARZ=\"").append(tempoParzialeEsecuzioneService).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIA=\"").append(getParzMediaService()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		

		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);

		// As in logFunStat, the snapshot is stored before the resets so it matches the logged
		// line.
		storeServiceStat(null, aRecordTime, aActiveSessCount, totalManagedService, tempoTotaleEsecuzioneService, 
				numManagedService, tempoParzialeEsecuzioneService,tempoTotaleWaitService,tempoParzialeWaitService);
		resetNumManagedService();
		resetTempoParzialeEsecuzioneService();
		
		
	}
	
	/**
	 * Same integer-mean rule as getTotMediaFun, over all services counted so far.
	 */
	private String getTotMediaService() {
		if (totalManagedService > 0)
		{
			long totMedia = tempoTotaleEsecuzioneService / totalManagedService;
			return String.valueOf(totMedia);
		}
		return "";
	}
	private String getParzMediaService() {
		if (numManagedService > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneService / numManagedService;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
	
	
	private long getTempoParzialeEsecuzioneServiceHR() {
		return tempoParzialeEsecuzioneServiceHR;
	}

	private void resetTempoParzialeEsecuzioneServiceHR() {
		tempoParzialeEsecuzioneServiceHR = 0;
	}

	private void resetNumManagedServiceHR() {
		numManagedServiceHR = 0;
	}

	private int getNumManagedServiceHR() {
		return numManagedServiceHR;
	}
	/**
	 * Hourly service line, built like logServiceStat but with the HR count and time. It stores
	 * through storeServiceStatHR and resets only the HR pair.
	 */
	private void logServiceStatHR(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append("\"\t");
		msg.append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NServiceTOT=\"").append(totalManagedService).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneService).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaService()).append(QUOTE_FIELD_SEP);
		
		msg.append(" NServiceHR=\"").append(numManagedServiceHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZHR=\"").append(tempoParzialeEsecuzioneServiceHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIAHR=\"").append(getParzMediaServiceHR()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		

		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);

		storeServiceStatHR(null, aRecordTime, aActiveSessCount, totalManagedService, tempoTotaleEsecuzioneService, 
				numManagedServiceHR, tempoParzialeEsecuzioneServiceHR);
		resetNumManagedServiceHR();
		resetTempoParzialeEsecuzioneServiceHR();
		
		
	}
	
	private String getParzMediaServiceHR() {
		if (numManagedServiceHR > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneServiceHR / numManagedServiceHR;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
		
	

	 /**
	  * Servlet counters, maintained like the function counters; this kind has no wait figures.
	  */
	 private int totalManagedServlet = 0;
	 private int numManagedServlet = 0;
	 private int numManagedServletHR = 0;
	 private long tempoTotaleEsecuzioneServlet = 0;
	 private long tempoParzialeEsecuzioneServlet = 0; 
	
	private long tempoParzialeEsecuzioneServletHR = 0;
		
	//delta = tempo esecuzione Servlet()
	public void incrementNumManagedServlet(long delta) {
		// Same accumulation as incrementNumManagedFun, for one servlet execution lasting delta.
		tempoTotaleEsecuzioneServlet += delta;
		tempoParzialeEsecuzioneServlet += delta;
		tempoParzialeEsecuzioneServletHR += delta;
		
		totalManagedServlet++;
		numManagedServlet++;
		numManagedServletHR++;
	}
	
	/**
	 * Created on the first updateFunStatInfo call and set to the current time on each call; its
	 * hour of day is compared with oraLog to detect an hour change.
	 */
	GregorianCalendar calendar;
	
	
	private int getTotalManagedServlet() {
		return totalManagedServlet;
	}

	private long getTempoTotaleEsecuzioneServlet() {
		return tempoTotaleEsecuzioneServlet;
	}
	
	private long getTempoParzialeEsecuzioneServlet() {
		return tempoParzialeEsecuzioneServlet;
	}

	private void resetTempoParzialeEsecuzioneServlet() {
		tempoParzialeEsecuzioneServlet = 0;
	}

	private void resetNumManagedServlet() {
		numManagedServlet = 0;
	}

	private int getNumManagedServlet() {
		return numManagedServlet;
	}
	/**
	 * Servlet counterpart of logServiceStat: one INFO line, a global RECORD_SRVLT snapshot, then a
	 * reset of the partial count and time.
	 */
	private void logServletStat(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append("\"\t");
		msg.append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NServletTOT=\"").append(totalManagedServlet).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneServlet).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaServlet()).append(QUOTE_FIELD_SEP);
		
		msg.append(" NServlet=\"").append(numManagedServlet).append(QUOTE_FIELD_SEP);
		msg.append("TPARZ=\"").append(tempoParzialeEsecuzioneServlet).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIA=\"").append(getParzMediaServlet()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		

		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);

		storeServletStat(null, aRecordTime, aActiveSessCount, totalManagedServlet, tempoTotaleEsecuzioneServlet, 
				numManagedServlet, tempoParzialeEsecuzioneServlet);
		resetNumManagedServlet();
		resetTempoParzialeEsecuzioneServlet();
		
		
	}
	
	private String getTotMediaServlet() {
		if (totalManagedServlet > 0)
		{
			long totMedia = tempoTotaleEsecuzioneServlet / totalManagedServlet;
			return String.valueOf(totMedia);
		}
		return "";
	}
	private String getParzMediaServlet() {
		if (numManagedServlet > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneServlet / numManagedServlet;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
	
	
	private long getTempoParzialeEsecuzioneServletHR() {
		return tempoParzialeEsecuzioneServletHR;
	}

	private void resetTempoParzialeEsecuzioneServletHR() {
		tempoParzialeEsecuzioneServletHR = 0;
	}

	private void resetNumManagedServletHR() {
		numManagedServletHR = 0;
	}

	private int getNumManagedServletHR() {
		return numManagedServletHR;
	}
	/**
	 * Hourly servlet line; it stores through storeServletStatHR and resets only the HR pair.
	 */
	private void logServletStatHR(LogManager.LOGGER aLogger, String aLogType, long aRecordTime, int aActiveSessCount) {
		StringBuilder msg = new StringBuilder(aLogType);
		msg.append("\"\t");
		msg.append("NSES=\"").append(aActiveSessCount).append(QUOTE_FIELD_SEP);
		msg.append("NServletTOT=\"").append(totalManagedServlet).append(QUOTE_FIELD_SEP);
		msg.append("TTOT=\"").append(tempoTotaleEsecuzioneServlet).append(QUOTE_FIELD_SEP);
		msg.append("TTOTMEDIA=\"").append(getTotMediaServlet()).append(QUOTE_FIELD_SEP);
		
		msg.append("NServletHR=\"").append(numManagedServletHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZHR=\"").append(tempoParzialeEsecuzioneServletHR).append(QUOTE_FIELD_SEP);
		msg.append("TPARZMEDIAHR=\"").append(getParzMediaServletHR()).append(QUOTE_FIELD_SEP);
		String vMsg = msg.toString();
		

		LogManager.log(aLogger, LogManager.LEVEL.INFO.ordinal(), vMsg, true);

		storeServletStatHR(null, aRecordTime, aActiveSessCount, totalManagedServlet, tempoTotaleEsecuzioneServlet, 
				numManagedServletHR, tempoParzialeEsecuzioneServletHR);
		resetNumManagedServletHR();
		resetTempoParzialeEsecuzioneServletHR();
		
		
	}
	
	private String getParzMediaServletHR() {
		if (numManagedServletHR > 0)
		{
			long parzialeMedia = tempoParzialeEsecuzioneServletHR / numManagedServletHR;
			return String.valueOf(parzialeMedia);
		}
		return "";
	}
	
	
	/**
	 * Hour of day, 0 to 23, against which the next hour change is detected; -1 until the first
	 * updateFunStatInfo call sets it.
	 */
	private int oraLog = -1;

	/**
	 * Takes one round of snapshots: the hourly logs if the hour changed, then the global function,
	 * service and servlet logs, then the per-session logs. Each call closes a partial interval, so
	 * the interval length is set by how often the caller invokes it.
	 */
	public void updateFunStatInfo()
	{
		// The first call only records the current hour, so it never triggers hourly logging.
		if (calendar == null)
		{
			calendar = new GregorianCalendar();
			oraLog = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		}
		long vRecordTime = System.currentTimeMillis();
		// aggiorno il calendario per rilevare il cambio d'ora
		calendar.setTimeInMillis(vRecordTime);
		int vActiveSessionCount = SessionManager.getInstance().getActiveSessionCount(true);
		Enumeration<String> codList = SessionManager.getInstance().getSessionListID();
		
		boolean vLogHour = false;
		
		// Suppose oraLog is 9 and a call at 10:00:20 sees hour 10. The HR lines are then written
		// and stored before the regular ones, and oraLog becomes 10.
		if (oraLog != calendar.get(GregorianCalendar.HOUR_OF_DAY))
		{
			updateFunStatInfoHR();
			oraLog = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		}

		// All three global logs share vRecordTime and the active session count, so the three
		// snapshots stored under GLOB carry the same time; getAggregateStatSrvltFunXml pairs them
		// by position.
		logFunStat(LogManager.LOGGER.STAT_TMNGFUN, "SM", vRecordTime, vActiveSessionCount);
		logServiceStat(LogManager.LOGGER.STAT_RXMLT, "SM", vRecordTime, vActiveSessionCount);
		logServletStat(LogManager.LOGGER.STAT_TXMLSRVLT, "SM", vRecordTime, vActiveSessionCount);

		while (codList.hasMoreElements()) {
			String codConn = codList.nextElement();
			LoocupSession ls = SessionManager.getInstance().getSession(codConn);
			// The session IDs were enumerated before the global logging. Only sessions that
			// getSession still returns, that are valid and that are not remote resource sessions
			// get per-session logging through SessionStatManager.
			if (ls == null || !ls.isValidSession() || ls.isLoocupRemoteResourceSession()) continue;
			SessionStatManager.getInstance().logFunStat(codConn, vRecordTime, vActiveSessionCount);
			SessionStatManager.getInstance().logServiceStat(codConn, vRecordTime, vActiveSessionCount);
			SessionStatManager.getInstance().logServletStat(codConn, vRecordTime, vActiveSessionCount);
		}

		
	}


	    /**
	     * Writes one tab-separated INFO line to the MEM logger with thread counts, heap and
	     * non-heap usage, and the time this method spent collecting them. The fields are
	     * positional, so inserting or removing one shifts every later column of this log.
	     */
	    public void updateMemStat() {
	    		long t0 = System.nanoTime();
		
		long vTotMem = 1;
		long vFreeMem = 1;

		StringBuilder b = new StringBuilder(9);
		b.append("").append('\t');
		b.append("").append('\t');
		b.append("").append('\t');
		b.append("").append('\t');
		b.append(vTotMem).append('\t');
		b.append(vFreeMem).append('\t');
		b.append((float)vFreeMem/vTotMem).append('\t');
		b.append("").append('\t');
		b.append("").append('\t');
		b.append("").append('\t');
		b.append("").append('\t');
		// getCurrentThreadUserTime measures the calling thread only, in nanoseconds, and returns
		// -1 when thread CPU time measurement is disabled.
		b.append(threadMXBean.getCurrentThreadUserTime()).append('\t');//TempoUser
		b.append(threadMXBean.getDaemonThreadCount()).append('\t');//NumThreadDaemon
		b.append(threadMXBean.getPeakThreadCount()).append('\t');//NumThreadPeakThreadCount
		b.append(threadMXBean.getThreadCount()).append('\t');//NumThreadCount
		b.append(threadMXBean.getTotalStartedThreadCount()).append('\t');//TotalStartedThreadCount
		// Fresh usage snapshots replace those held before, so each line reflects the moment of the
		// call.
		heapMemory = memoryMXBean.getHeapMemoryUsage();
		nonHeapMemory = memoryMXBean.getNonHeapMemoryUsage();
	    b.append(heapMemory.getUsed()).append('\t');//heap.used
	    long max = heapMemory.getMax();
	    b.append(max).append('\t');//heap.max
	    b.append(heapMemory.getCommitted()).append('\t');//heap.committed
	    float percHeap = (float)heapMemory.getUsed()/max;
	    // Heap utilisation as used over max: 256 MB used of 1024 MB gives 0.25. MemoryUsage.getMax
	    // returns -1 when no maximum is defined, which makes this value negative.
	    b.append((float)heapMemory.getUsed()/max).append('\t');//heap.utilization
	    b.append(nonHeapMemory.getUsed()).append('\t');//nonHeap.used
	    b.append(nonHeapMemory.getMax()).append('\t');//nonHeap.max
	    b.append(nonHeapMemory.getCommitted()).append('\t');//nonHeap.committed
	    // Elapsed time in milliseconds with a fraction: 1500000 ns gives 1.5. It is written by %f
	    // with six decimals in the default locale, so the decimal separator may be a comma.
	    double delta = ((System.nanoTime() - t0) / 1000000.0);
	    b.append(String.format("%f", delta)).append('\t');//costo del calcolo in ms
		
		LogManager.log(LogManager.LOGGER.MEM, LogManager.LEVEL.INFO.ordinal(), b.toString(), true);
		}
	
	
	
	
	/**
	 * Takes its own record time and session count, so hourly snapshots are stamped a little after
	 * the caller's time rather than with it.
	 */
	private void updateFunStatInfoHR() {
		long vRecordTime = System.currentTimeMillis();
		int vActiveSessionCount = SessionManager.getInstance().getActiveSessionCount(true);

		logFunStatHR(LogManager.LOGGER.STAT_HR_TMNGFUN, "SM_HR", vRecordTime, vActiveSessionCount);
		logServiceStatHR(LogManager.LOGGER.STAT_HR_RXMLT, "SM_HR", vRecordTime, vActiveSessionCount);
		logServletStatHR(LogManager.LOGGER.STAT_HR_TXMLSRVLT, "SM_HR", vRecordTime, vActiveSessionCount);

		SessionManager.getInstance().getSessionList().iterator();
		
		
	}



	//------------------------------------------------------------
	//------------------------Fun slow----------------------------
	//------------------------------------------------------------
	
	
	private String getSlow_(UIFunInputStructure aFunInput) {
		
		String vRet = null;
		
		String sessionId = aFunInput.getParamInputValue("SESID");
			
		String tipoLog = null;
		
		List<FunExecInfo> st = null;
		if (sessionId != null && SLW_SRVLT.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestSrvltExecList.get(sessionId);
		else if (sessionId != null && SLW_FUN.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestFunExecList.get(sessionId);
		else if (sessionId != null && SLW_XML.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestXmlExecList.get(sessionId);
		else if (SLW_GLOB.equalsIgnoreCase(aFunInput.getMetodo()))
		{
			//lista globale
			tipoLog = aFunInput.getParamInputValue("TLOG");
		}
		
		if (st != null)
		{
			UIGridRow[] rows = new UIGridRow[st.size()];
			
			int count = 0;
			for (int i = 0; i < st.size(); i++)
			{
				FunExecInfo funexecinfo = st.get(i);
				boolean addInfo = false;
				if (tipoLog != null)
				{
					if (tipoLog.equalsIgnoreCase(funexecinfo.getLogType()))
						addInfo = true;
				}
				else
					addInfo = true;
				
				if (addInfo)
				{
					rows[count] = new UIGridRow("", "", "", funexecinfo.toArray());
					count++;
				}
			}
			
			UIGridXmlObject vGrid = new UIGridXmlObject(FunExecInfo.getCols() , rows);
			vRet = vGrid.getXml("", aFunInput.toString()
					, "", "");
		}
		else
		{		
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1160", "Esecuzione funzione fallita: la sessione non \u00ef\u00bf\u00bd definita."), d);
			try {
				vRet = UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		
		return vRet;
			
			
		
		
	}


	/**
	 * Lists the recorded executions of one sorted set as a grid, using FunExecInfo's own columns.
	 * SLW.SRVLT, SLW.FUN and SLW.XML need SESID and read that session's set; SLW.GLOB reads the
	 * cross-session set. When no set is found, for instance with no SESID or a session with no
	 * executions, it returns a message document instead.
	 */
	private String getSlow(UIFunInputStructure aFunInput) {
		
		String vRet = null;
		
		String sessionId = aFunInput.getParamInputValue("SESID");
			
		String tipoLog = null;
		
		SortedSet<FunExecInfo> st = null;
		if (sessionId != null && SLW_SRVLT.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestSrvltExecHash.get(sessionId);
		else if (sessionId != null && SLW_FUN.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestFunExecHash.get(sessionId);
		else if (sessionId != null && SLW_XML.equalsIgnoreCase(aFunInput.getMetodo()))
			st = iSlowestXmlExecHash.get(sessionId);
		else if (SLW_GLOB.equalsIgnoreCase(aFunInput.getMetodo()))
		{
			//lista globale
			tipoLog = aFunInput.getParamInputValue("TLOG");
			st = iGlobalSlowestInfoHash;
		}
		
		if (st != null)
		{
			// Rows follow the set's iteration order, which the comparator given at creation
			// decides.
			UIGridRow[] rows = new UIGridRow[st.size()];
			
			int count = 0;
			Iterator<FunExecInfo> it = st.iterator();
			while (it.hasNext())
			{
				FunExecInfo funexecinfo = it.next();
				boolean addInfo = false;
				// tipoLog is set only for SLW.GLOB, so only the global list is filtered. TLOG is
				// compared case-insensitively with the log type stamped by addGlobalSlowestInfo:
				// SRVLT, FUN or AS4.
				if (tipoLog != null)
				{
					if (tipoLog.equalsIgnoreCase(funexecinfo.getLogType()))
						addInfo = true;
				}
				else
					addInfo = true;
				
				if (addInfo)
				{
					rows[count] = new UIGridRow("", "", "", funexecinfo.toArray());
					count++;
				}
			}
			
			UIGridXmlObject vGrid = new UIGridXmlObject(FunExecInfo.getCols() , rows);
			vRet = vGrid.getXml("", aFunInput.toString()
					, "", "");
		}
		else
		{		
			// If serialising the message document fails, the error is logged and null is returned.
			Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1160", "Esecuzione funzione fallita: la sessione non \u00ef\u00bf\u00bd definita."), d);
			try {
				vRet = UIXmlUtilities.writeToStringFromDocument(d);
			} catch (IOException e) {
				LogManager.error(e);
			}
		}
		
		return vRet;
			
			
		
		
	}
	
	
	Hashtable<String, FunExecInfoList> iSlowestSrvltExecList = new Hashtable<String, FunExecInfoList>();
	
	private void addSrvltExecInfo_(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoList vInfoList = iSlowestSrvltExecList.get(aLoocupSession.getClientSessionID());
		if (vInfoList == null) vInfoList = new FunExecInfoList();
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount);
		
		vInfoList.add(vFunExecInfo);
		
		iSlowestSrvltExecList.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "SRVLT", vFunExecInfo);
			
		
	}


	/**
	 * Per-session sorted sets of servlet executions, keyed by client session ID and read by
	 * SLW.SRVLT.
	 */
	Hashtable<String, FunExecInfoSorted> iSlowestSrvltExecHash = new Hashtable<String, FunExecInfoSorted>();
	
	/**
	 * Records one servlet execution in its session's set and in the global set, using the same
	 * FunExecInfo object for both. Calls without a session, or without a client session ID, are
	 * dropped.
	 */
	public void addSrvltExecInfo(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoSorted vInfoList = iSlowestSrvltExecHash.get(aLoocupSession.getClientSessionID());
		// A session's first execution creates its set with a new SlowestFunComparator.
		if (vInfoList == null) vInfoList = new FunExecInfoSorted(new SlowestFunComparator());
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount);
		
		vInfoList.add(vFunExecInfo);
		
		iSlowestSrvltExecHash.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "SRVLT", vFunExecInfo);
			
		
	}
	

	/**
	 * Stamps the session ID and log type on the shared FunExecInfo before inserting it, so the
	 * entry already held in the session set carries them too.
	 */
	private void addGlobalSlowestInfo(String aClientSessionID, String aLogType, FunExecInfo aFunExecInfo) {
		aFunExecInfo.setSessionId(aClientSessionID);
		aFunExecInfo.setLogType(aLogType);
		iGlobalSlowestInfoHash.add(aFunExecInfo);
	}

	/**
	 * One set across all sessions and kinds, created with a SlowestFunComparator and a second
	 * argument of 100; SLW.GLOB reads it.
	 */
	FunExecInfoSorted iGlobalSlowestInfoHash = new FunExecInfoSorted(new SlowestFunComparator(), 100);
	
	Hashtable<String, FunExecInfoList> iSlowestFunExecList = new Hashtable<String, FunExecInfoList>();
	
	private void addFunExecInfo_(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoList vInfoList = iSlowestFunExecList.get(aLoocupSession.getClientSessionID());
		if (vInfoList == null) vInfoList = new FunExecInfoList();
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount);
		vInfoList.add(vFunExecInfo);
		iSlowestFunExecList.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "FUN", vFunExecInfo);
	}
	
	/**
	 * Per-session sorted sets of function executions, read by SLW.FUN.
	 */
	Hashtable<String, FunExecInfoSorted> iSlowestFunExecHash = new Hashtable<String, FunExecInfoSorted>();
	

	/**
	 * Function counterpart of addSrvltExecInfo; the global entry is stamped with log type FUN.
	 */
	public void addFunExecInfo(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoSorted vInfoList = iSlowestFunExecHash.get(aLoocupSession.getClientSessionID());
		if (vInfoList == null) vInfoList = new FunExecInfoSorted(new SlowestFunComparator());
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount);
		vInfoList.add(vFunExecInfo);
		iSlowestFunExecHash.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "FUN", vFunExecInfo);
	}
	

	Hashtable<String, FunExecInfoList> iSlowestXmlExecList = new Hashtable<String, FunExecInfoList>();

	private void addXmlExecInfo_(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoList vInfoList = iSlowestXmlExecList.get(aLoocupSession.getClientSessionID());
		if (vInfoList == null) vInfoList = new FunExecInfoList();
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount);
		
		vInfoList.add(vFunExecInfo);
		
		iSlowestXmlExecList.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "AS4", vFunExecInfo);
	}


	/**
	 * Per-session sorted sets of service executions, read by SLW.XML.
	 */
	Hashtable<String, FunExecInfoSorted> iSlowestXmlExecHash = new Hashtable<String, FunExecInfoSorted>();
	
	/**
	 * Service counterpart of addSrvltExecInfo. t0 and tIngressoUtente go to the seven-argument
	 * FunExecInfo constructor, and the global entry is stamped AS4.
	 */
	public void addXmlExecInfo(String aFun, LoocupSession aLoocupSession, int aXmlLength, long delta, String aRequestCount, String aIDFun, long t0, long tIngressoUtente) {
		
		if (aLoocupSession == null || aLoocupSession.getClientSessionID() == null )
			return;
		
		FunExecInfoSorted vInfoList = iSlowestXmlExecHash.get(aLoocupSession.getClientSessionID());
		if (vInfoList == null) vInfoList = new FunExecInfoSorted(new SlowestFunComparator());
		
		FunExecInfo vFunExecInfo = new FunExecInfo(aFun, delta, aXmlLength, aIDFun, aRequestCount, t0, tIngressoUtente);
		
		vInfoList.add(vFunExecInfo);
		
		iSlowestXmlExecHash.put(aLoocupSession.getClientSessionID(), vInfoList);
		
		addGlobalSlowestInfo(aLoocupSession.getClientSessionID(), "AS4", vFunExecInfo);
		
	}

	

}
