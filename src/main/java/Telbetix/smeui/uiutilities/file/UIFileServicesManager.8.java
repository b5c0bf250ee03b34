package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import java.io.File;
import java.util.regex.Pattern;

public class UIFileServicesManager {
	protected static final Object XMLFORMAT_HTM_LOOCUPLOG;
	protected static final Object XMLFORMAT_TXT_LOOCUPLOG;
	/**
	 * Legge il contenuto del file (o dei file della cartella) indicato dall'oggetto 1
	 * e lo restituisce in formato XML.
	 */
	protected String manageFileRead(UIFunInputStructure aFunInput)
	{
	File[] vSelFiles=null;
	//Parametro per individuare i file in base ad una pattern
	PatternFilenameFilter vFExtFilter=null;
	boolean vSeparateFiles=false;

		if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1()))
		{
			vSelFiles=null;
		}
		else
		{
		File vCodiceOggetto1=FileUtility.getFile(aFunInput.getCodiceOggetto1());
		String vFiltro=aFunInput.getParamValue("Filt","*");
			vFExtFilter=new PatternFilenameFilter(vFiltro);

			if (vCodiceOggetto1.isDirectory())
			{
				vSelFiles=vCodiceOggetto1.listFiles(vFExtFilter);//Ritorna null in caso di errore IO
				if (vSelFiles==null) {vSelFiles=new File[0];}
				else {vSeparateFiles=true;}
			}
			else
			{
				vSelFiles=new File[]{vCodiceOggetto1};
			}
		}
		String vEncoding=aFunInput.getParamValue("Encod",MainApplication.ENCODING);
		StringBuffer vFileContent = new StringBuffer("<?xml version='1.0' encoding='"+vEncoding+"'?>");
		vFileContent.append("<UiTelbetix Testo='").append("Lettura contenuto file").append("'>");
		vFileContent.append("<Service Titolo1='").append("Lettura contenuto file");
		vFileContent.append("' Titolo2='' Funzione='").append(aFunInput.toString());
		vFileContent.append("' Servizio='").append(aFunInput.getFunzione()).append("'/>");

		String vMetodo=aFunInput.getMetodo();

		boolean vRecursive="REA.RIC".equals(vMetodo);

		String vTipoFile=aFunInput.getParamValue("FType","TEXT");
		String vFormatoOutput=aFunInput.getParamValue("FOXML");

		if ("REA.TXT".equalsIgnoreCase(aFunInput.getMetodo())) vFormatoOutput="EXB";

		String vHeader=aFunInput.getParamValue("HEADER");
		String vFieldSeparator=aFunInput.getParamValue("FLDSEP");//Field Separator
		if ("pipe".equals(vFieldSeparator)) {vFieldSeparator="|";}
		else if ("punvir".equals(vFieldSeparator)) {vFieldSeparator=";";}
		else if ("tab".equals(vFieldSeparator)) {vFieldSeparator="\t";}
		else if ("vir".equals(vFieldSeparator)) {vFieldSeparator=",";}
		else {vFieldSeparator=null;}
		String vNumeroRigheDaLeggere=aFunInput.getParamValue("NROW","*ALL");//Max numero righe da leggere per file (default "*ALL")

		if ("TEXT".equals(vTipoFile))
		{
			if (vFormatoOutput==null && "EXB".equals(aFunInput.getProgramma())) {vFormatoOutput="EXB";}
			if ("TEXT".equals(vFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(vFormatoOutput)) {vFileContent.append("<Contenuto><![CDATA[");}
			else if ("HTM".equals(vFormatoOutput)) {vFileContent.append("<Contenuto><![CDATA[");}
			else if (XMLFORMAT_HTM_LOOCUPLOG.equals(vFormatoOutput))
			{
				vFileContent.append("<Contenuto><![CDATA[ <html>");
				vFileContent.append("<head>");
				vFileContent.append("</head>");
				vFileContent.append("<style type=\"text/css\">").append("<!--").append("body,td,th {").append(" font-family: Courier, New;").append("}").append("-->").append("</style>");
				vFileContent.append("<body>");
			}
			else if ("EXB".equals(vFormatoOutput))
			{
				if (vSelFiles!=null && vSelFiles.length>0)
				{
				File vFile=vSelFiles[0];//La griglia si basa sul primo file
					if (vHeader!=null && StringUtility.isNotEmpty(vHeader)) //Ha l'header
					{
						vFileContent.append(getGrid(vFile,vHeader,vFieldSeparator));
					}
					else if (vFieldSeparator!=null && StringUtility.isNotEmpty(vFieldSeparator)) //Delimitato ma sconosciuto cosa
					{
						vFileContent.append(getGrid(vFile,null,vFieldSeparator));
					}
					else //Quello che invece conosco
					{
						vFileContent.append(getGrid(getLogFileGridType(vFile)));
					}
				}
			}
			else if ("EXB.G53".equals(vFormatoOutput))
			{
				vFileContent.append(getGrid(1000));
			}
			else if ("EXB.INP".equals(vFormatoOutput))
			{
				vFileContent.append(getGrid(1001));
			}
		}
		for (int i=0; vSelFiles!=null && i<vSelFiles.length; i++)
		{
		File vCurrFile=vSelFiles[i];
			try
			{
				readFileContent(vCurrFile,aFunInput,vRecursive,vFExtFilter,vTipoFile,vEncoding,vFormatoOutput,vFileContent,vSeparateFiles,vNumeroRigheDaLeggere,vFieldSeparator,"*FIRSTROW".equals(vHeader));
			}
			catch (Exception exc)
			{
				LogManager.log(MainGuiFrame.LOG_CODE,"Eccezione nella lettura del file: "+vCurrFile.getAbsolutePath());
			}
		}
		if ("TEXT".equals(vTipoFile))
		{
			if ("TEXT".equals(vFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(vFormatoOutput)) {vFileContent.append("]]></Contenuto>");}
			else if ("HTM".equals(vFormatoOutput)) {vFileContent.append("]]></Contenuto>");}
			else if (XMLFORMAT_HTM_LOOCUPLOG.equals(vFormatoOutput))
			{
				vFileContent.append("</body>");
				vFileContent.append("</html>]]></Contenuto>");
			}
		}
		vFileContent.append("</UiTelbetix>");
		return vFileContent.toString();
	}
	
	protected StringBuffer getGrid(File aFile, String aHeader, String aFieldSeparator)
	{
	StringBuffer grid = new StringBuffer("<Griglia>");
		if (aHeader!=null && StringUtility.isNotEmpty(aHeader))
		{
			
		} else
		{
		//Senza header le colonne si deducono dalla prima riga del file
		String[] vRows=FileUtility.readFileRowsInVar(aFile, "cp1252",1,"\r\n");
		String[] vFirstRow=(vRows[0].split(Pattern.quote(aFieldSeparator)));
		UIGridColumn vCol;
		int vColSize=0;
			for (int i = 0; i < vFirstRow.length; i++)
			{
				if ("*FIRSTROW".equals(aHeader)) {}
				vColSize=Math.max(vFirstRow[i].length(),35);
				vCol=new UIGridColumn("FCOL"+StringUtility.toSizedString(i, 2), "Col "+i,"",""+vColSize,"","","","");
				grid.append(vCol.getXml());
			}
		}
		
		grid.append("</Griglia>");
		return grid;
    }

	public static StringBuffer getGrid(int aType)
	{
	StringBuffer grid = new StringBuffer("<Griglia>");
	UIGridColumn[] vCols=getLogFileGridCol(aType);
		if (vCols!=null)
        {
			for(int i=0; i<vCols.length; i++)
			{
				grid.append(vCols[i].getXml());
			}
        }
        grid.append("</Griglia>");
			
		return grid;
    }

	protected StringBuffer getGrid_OLD(int aType)
	{
		StringBuffer grid = new StringBuffer("<Griglia>");
		switch (aType)
		{
			case 1:
			case 2:
			case 3:
			case 5:
				grid.append(new UIGridColumn("TCMN00","TR","","15","H","**","","").getXml());
				grid.append(new UIGridColumn("TCMN01",LangManager.getMsgDef("MSG.0081","Livello"),"","5","","NR","","").getXml());

				grid.append(new UIGridColumn("TCMN02",LangManager.getMsgDef("MSG.0694","Data"),"","10","","D8*DMYY","","").getXml());
				grid.append(new UIGridColumn("TCMN03",LangManager.getMsgDef("MSG.1047","Ora"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN04",LangManager.getMsgDef("MSG.0476","Utente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN05",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());

				grid.append(new UIGridColumn("TCMN06",LangManager.getMsgDef("VAL.0031","Descrizione"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN07",LangManager.getMsgDef("MSG.0695","Dati"),"","1024","","","","").getXml());

				grid.append(new UIGridColumn("TCMN08","PMTXML","","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN09","Stack","","15","","","","").getXml());
				grid.append(new UIGridColumn("TCMN10",LangManager.getMsgDef("TIT.0056","Versione"),"","15","","","","").getXml());
				break;
			case 4:
				grid.append(new UIGridColumn("EPR01",LangManager.getMsgDef("MSG.0694","Data"),"","12","","**","","").getXml());
				grid.append(new UIGridColumn("EPR02",LangManager.getMsgDef("MSG.1047","Ora"),"","12","","**","","").getXml());
				grid.append(new UIGridColumn("EPR03",LangManager.getMsgDef("MSG.0696","Prog."),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR04",LangManager.getMsgDef("MSG.0697","t.communic"),"","10","","NR","","").getXml());

				grid.append(new UIGridColumn("EPR05",LangManager.getMsgDef("MSG.0698","t.NormaXml"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR06",LangManager.getMsgDef("MSG.0699","t.BldContr"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR07",LangManager.getMsgDef("MSG.0700","t.BldGrid"),"","10","","NR","","").getXml());
				grid.append(new UIGridColumn("EPR08",LangManager.getMsgDef("MSG.0701","t.BuffUpd"),"","10","","NR","","").getXml());

				grid.append(new UIGridColumn("EPR09",LangManager.getMsgDef("VAL.0005","Programma"),"","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR10",LangManager.getMsgDef("MSG.0702","Video"),"","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR11","x","","10","","**","","").getXml());
				grid.append(new UIGridColumn("EPR12",LangManager.getMsgDef("MSG.0703","operazione"),"","10","","**","","").getXml());
				break;
			case 100:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case 101:
				grid.append(new UIGridColumn("JQUE01",LangManager.getMsgDef("MSG.0704","Data Compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JQUE02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JQUE03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JQUE04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JQUE05",LangManager.getMsgDef("MSG.0081","Livello"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JQUE08",LangManager.getMsgDef("MSG.0633","Classe"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JQUE09","T.AZI/EVT","","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE10","AZI/EVT","","15","","","","").getXml());
				grid.append(new UIGridColumn("JQUE11",LangManager.getMsgDef("MSG.1098","XML"),"","255","","","","").getXml());
				break;
			case 102:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0709","Tipo Info"),"","30","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("MSG.0587","Info"),"","128","","**","","").getXml());
				break;
			case 103:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.1100","DATA COMPL"),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.1101","DATA"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.1102","ISTANTE"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("MSG.1103","TIPO"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.1104","LIVELLO"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("MSG.1105","AMBIENTE"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07",LangManager.getMsgDef("MSG.0710","T.Rich."),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.1106","T"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("MSG.0711","Progressivo"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("MSG.1107","INFO"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11","Xml Scritto/letto","","1024","","","","").getXml());
				break;
			case 104:
			case 106:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0704","Data Compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0081","Livello"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.0633","Classe"),"","35","","","","").getXml());

				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("VAL.0006","Metodo"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("VAL.0001","Tipo"),"","35","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case 105:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.1099","MSG"),"","15","","**","","").getXml());

				grid.append(new UIGridColumn("JLOG06",LangManager.getMsgDef("VAL.0065","Ambiente"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG07","A","","1","H","","","").getXml());
				grid.append(new UIGridColumn("JLOG08",LangManager.getMsgDef("MSG.0706","Cod.Sess."),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG09",LangManager.getMsgDef("MSG.0707","Lib.coda"),"","15","","","","").getXml());

				grid.append(new UIGridColumn("JLOG10",LangManager.getMsgDef("MSG.0708","Coda"),"","15","","","","").getXml());
				grid.append(new UIGridColumn("JLOG11",LangManager.getMsgDef("MSG.0587","Info"),"","255","","","","").getXml());
				break;
			case 107:
				grid.append(new UIGridColumn("JLOG00",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","","","").getXml());
				break;
			case 1000:
				grid.append(new UIGridColumn("JLOG01",LangManager.getMsgDef("MSG.0705","Data compl."),"","25","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG02",LangManager.getMsgDef("MSG.0694","Data"),"","8","","D8*YYMD","","").getXml());
				grid.append(new UIGridColumn("JLOG03",LangManager.getMsgDef("MSG.0586","Istante"),"","15","","NR","","").getXml());
				grid.append(new UIGridColumn("JLOG04",LangManager.getMsgDef("VAL.0001","Tipo"),"","15","","**","","").getXml());
				grid.append(new UIGridColumn("JLOG05",LangManager.getMsgDef("MSG.0587","Info"),"","1024","","**","","").getXml());
				//prosegue nel caso successivo
			case 1001:
				grid.append(new UIGridColumn("INPK01",LangManager.getMsgDef("LAB.0329","Oggetto"),"","9999","B","J1STR","","").getXml());
				break;
			case 1002:
				grid.append(new UIGridColumn("TXTK01",LangManager.getMsgDef("LAB.0329","Oggetto"),"","9999","B","","","").getXml());
				break;
			default:
				break;
		}

		grid.append("</Griglia>");
        return grid;
    }

}
