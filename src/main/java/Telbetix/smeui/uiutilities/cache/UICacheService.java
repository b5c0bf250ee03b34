/*
 * Handles cache administration requests from the UI: requestService maps the request's method code
 * to an action and returns the reply as an XML string. FLU builds a lookup document holding one
 * entry whose action string calls CLR with CACHETYPE(ALL). CLR empties one cache type or all of
 * them through UICacheUtility, and INF, ENB and DIS all produce the same grid listing every cached
 * element. Any other or missing method code yields a message document instead. Each call stores
 * its input and frame in the instance fields, so one instance serves one request at a time.
 */
package Telbetix.smeui.uiutilities.cache;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import net.sf.ehcache.Element;

import org.dom4j.Document;

public class UICacheService {

	/**
	 * Set on every requestService call and overwritten by the next one; the private handlers
	 * receive the same values as arguments instead of reading these fields.
	 */
	UIFunInputStructure iFunInput;
	MainGuiFrame iMainFrame;

	public enum METODO {
		CLR, CLR_ALL, DIS, ENB, INF , FLU , UNDEFINED
	}

	public enum PARAM {
		ALL, CACHETYPE
	}

	public enum PAR_VALUE {
		ALL
	}

	/**
	 * Returns null when writing the XML document fails, since the IOException is only logged.
	 */
	public String requestService(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame){
		iFunInput = aFunInput;
		iMainFrame = aMainFrame;
		String vResult=null;
		String vMetodo = iFunInput!=null?iFunInput.getMetodo():null;
		if(vMetodo!=null){
			// Dots become underscores, so a method written as "CLR.ALL" matches the constant
			// CLR_ALL; that constant has no case of its own and ends in the default branch.
			vMetodo=vMetodo.replace('.', '_');
		}
		METODO m = METODO.UNDEFINED;
		try{
			// valueOf is case-sensitive and throws for null or unknown codes; the exception is
			// logged and m stays UNDEFINED, which leads to the default branch.
			m = METODO.valueOf(vMetodo);
		}catch(Exception exc){
			LogManager.error(exc);
		}

		switch(m) {
			case FLU: vResult = this.getXmlClrCache(aFunInput, aMainFrame);
				break;
			case CLR: vResult = this.clearCache(aFunInput, aMainFrame);
				break;
			case INF:
			case ENB:
			// ENB and DIS fall through to the same listing as INF; none of the three changes any
			// cache state here.
			case DIS: vResult = this.getInfo(aFunInput, aMainFrame);
				break;
			default:
				// Reached for UNDEFINED, CLR_ALL and any code that failed to parse; the reply is a
				// base document carrying a single message.
				Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
				UIXmlUtilities.addMessage(60, LangManager.getMessage("MSG.0123"), vDoc);
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
                    LogManager.error(e);
				}

				
		}
		
		return vResult;
		
	}

	private String getXmlClrCache(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		// The single entry carries an action string calling method CLR with parameter CACHETYPE
		// set to ALL.
		vDoc.getRootElement().add(
			UIXmlUtilities.oggettoToXmlElement(
				"", "", "", "Pulisci cache risorse e richieste HTTP", 
				"F(INT;JA_00_47;CLR) 1(;;) P(CACHETYPE(ALL))")
			 );
		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
            LogManager.error(e);
		}
		return null;
	}

	private String clearCache(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame) {
		String vResult=null;
		// No default is given here, so a missing parameter fails both checks below and produces
		// the invalid-parameter reply.
		String vCacheTypeParam = aFunInput.getParamValue(PARAM.CACHETYPE.name());
		Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInput);
		UICacheUtility.TYPE vCacheType = null;
		try{
			// Exact, case-sensitive match against the type names, so "img" is rejected while "ALL"
			// is accepted in any case; a null or unknown value leaves vCacheType null.
			vCacheType = UICacheUtility.TYPE.valueOf(vCacheTypeParam);
		}catch (Exception e) {}
		
		// Example: "RULE" parses and skips this block; "all" fails parsing but matches here
		// case-insensitively and also skips it; "FOO" fails both and returns the error message
		// without touching any cache.
		if(vCacheType==null && !"ALL".equalsIgnoreCase(vCacheTypeParam)) {
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.0856","Parametri non validi"), vDoc);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
                LogManager.error(e);
			}
			return vResult;
		}
		
		if("ALL".equalsIgnoreCase(vCacheTypeParam)) {
			// clearAll goes through every type, creating any caches the current session did not
			// have yet before emptying them.
			UICacheUtility.getInstance().clearAll();
		} else {
			UICacheUtility.getInstance().clear(vCacheType);
		}
		try {
			UIXmlUtilities.addMessage(30, LangManager.getMsgDef("MSG.0857","Operazione eseguita correttamente"), vDoc);
			vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
            LogManager.error(e);
		}
		return vResult;
	}

	/**
	 * Builds a grid with one row per cached element of the current session, restricted to the
	 * CACHETYPE parameter, or covering all types when it is absent.
	 */
	private String getInfo(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame) {
		UIGridColumn c[] = {
			new UIGridColumn("JCACHE01",LangManager.getMsgDef("MSG.0847", "Tipo Cache"							),"",		"15","","","",""),//Cachetype vale valori : IMG | RESOURCE_HTTP | ERR_MSG | XML_FUN | RULE
			new UIGridColumn("JCACHE02",LangManager.getMsgDef("MSG.0553", "Chiave"									),"",		"256","","","",""),	
			new UIGridColumn("JCACHE03",LangManager.getMsgDef("VAL.0001", "Tipo"										),"",		"2",	"","OG","",""),	
			new UIGridColumn("JCACHE04",LangManager.getMsgDef("VAL.0002", "Parametro"								),"",		"15",	"","OG[JCACHE03]","",""),	
			new UIGridColumn("JCACHE05",LangManager.getMsgDef("VAL.0003", "Codice"									),"",		"35",	"","[JCACHE03][JCACHE04]","",""),	 
			new UIGridColumn("JCACHE06",LangManager.getMsgDef("MSG.0848", "Tipo Valore"							),"",		"64","","","",""),
			new UIGridColumn("JCACHE07",LangManager.getMsgDef("LAB.0023", "Valore"									),"",		"256","","","",""),
			new UIGridColumn("JCACHE08",LangManager.getMsgDef("MSG.0849", "Dt.Creaz."								),"",		"12","H","NR","",""),	
			new UIGridColumn("JCACHE08A",LangManager.getMsgDef("MSG.0849", "Dt.Creaz."								),"",	"12","","D8*YYMD","",""),					
			new UIGridColumn("JCACHE09",LangManager.getMsgDef("MSG.0850", "Dt.Scad."								),"",	    "12","H","NR","",""),
			new UIGridColumn("JCACHE09A",LangManager.getMsgDef("MSG.0850", "Dt.Scad."								),"",		"12","","D8*YYMD","",""),									
			new UIGridColumn("JCACHE10",LangManager.getMsgDef("MSG.0851", "Hit Count"								),"",		"12","","NR","",""),	
			new UIGridColumn("JCACHE11",LangManager.getMsgDef("MSG.0852", "T.inatt."								),"",		"12","","NR","",""),	
			new UIGridColumn("JCACHE12",LangManager.getMsgDef("MSG.0853", "T.vita."									),"",		"12","","NR","",""),
			new UIGridColumn("JCACHE13",LangManager.getMsgDef("MSG.0854", "Eterno"									),"",		"1",	"","V2SI/NO","",""),	
			new UIGridColumn("JCACHE14",LangManager.getMsgDef("MSG.0855", "Scaduto"									),"",		"1",	"","V2SI/NO","",""),
		};

		// Unlike clearCache, the type filter here is compared case-insensitively, and an unknown
		// value simply yields an empty grid.
		String vCacheType = aFunInput.getParamValue(PARAM.CACHETYPE.name(),PAR_VALUE.ALL.name());

		LinkedList<UIGridRow> rowList = new LinkedList<UIGridRow>();
		// The two Calendar objects are reused for every row; this works because each row converts
		// them to strings immediately.
		Calendar vCreationDate = Calendar.getInstance();
		Calendar vExpirationDate = Calendar.getInstance();
		for (UICacheUtility.TYPE cacheType : UICacheUtility.TYPE.values() ) {
			if(vCacheType.equalsIgnoreCase(PAR_VALUE.ALL.name()) || vCacheType.equalsIgnoreCase(cacheType.name())){
				List<Element> list = UICacheUtility.getInstance().listCacheElements(cacheType);
				for (Element e : list) {
					// Splits the string key written by UICacheUtility back into tipo, parametro
					// and codice to fill the Tipo, Parametro and Codice columns.
					Oggetto o = UICacheUtility.getOggettoFromKey(e.getObjectKey().toString());
					vCreationDate.setTimeInMillis(e.getCreationTime());
					vExpirationDate.setTimeInMillis(e.getExpirationTime());
					// Values follow the column order in c. Each date appears twice, as the raw
					// millisecond value and as a *YYMD code. Eternal elements get an empty
					// expiration date and "1" in the Eterno column.
					rowList.add(new UIGridRow("","","",new String[] {
						cacheType.name(),
						e.getObjectKey().toString(),
						o!=null?o.getTipo():"",
						o!=null?o.getParametro():"",
						o!=null?o.getCodice():"",                                  
						e.getObjectValue().getClass().getName(),
						UICacheUtility.getValueString(e),
						""+e.getCreationTime(),
						TelbetixUtility.dateToCode(vCreationDate,"*YYMD"),
						""+e.getExpirationTime(),
						e.isEternal()?"":TelbetixUtility.dateToCode(vExpirationDate,"*YYMD"),
						""+e.getHitCount(),
						""+e.getTimeToIdle(),
						""+e.getTimeToLive(),
						e.isEternal()?"1":"",
						e.isExpired()?"1":""
					}));
				}
			}
		}

		// Rows come in TYPE declaration order, then in the key order returned by each cache.
		UIGridXmlObject vGrid = new UIGridXmlObject(c, rowList.toArray(new UIGridRow[rowList.size()]));
		return vGrid.getXml("", aFunInput.toString(), "", "");
	}

}
