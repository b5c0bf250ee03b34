package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;

// Builds the column definitions for the log and queue grids, selected by grid type.
public class UIFileServicesManager {

	// --------------------------------------------------------------------------
	// Columns for the log file grid, selected by grid type
	// --------------------------------------------------------------------------
	public static UIGridColumn[] getLogFileGridCol(int gridType) {
		// Stays null unless a case below assigns it; there is no default branch.
		UIGridColumn vGrid[] = null;
		switch (gridType) {
		// Types 1, 2, 3 and 5 share one layout. Type 4 sits between them with its own layout, so
		// the labels are not one range.
		case 1:
		case 2:
		case 3:
		case 5:
			// The first column has "H" in the fifth argument, as JQUE07 and JLOG07 do in later
			// layouts. The same argument is "B" in types 1001 and 1002 and empty everywhere else.
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TCMN00", "TR", "", "15", "H", "**", "", ""),
					new UIGridColumn("TCMN01", LangManager.getMsgDef("MSG.0081", "Livello"), "", "5", "", "NR", "", ""),
					new UIGridColumn("TCMN02", LangManager.getMsgDef("MSG.0694", "Data"), "", "10", "", "D8*DMYY", "", ""),
					new UIGridColumn("TCMN03", LangManager.getMsgDef("MSG.1047", "Ora"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN04", LangManager.getMsgDef("MSG.0476", "Utente"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN05", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("TCMN06", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "15", "", "", "",
							""),
					new UIGridColumn("TCMN07", LangManager.getMsgDef("MSG.0695", "Dati"), "", "1024", "", "", "", ""),
					new UIGridColumn("TCMN08", "PMTXML", "", "15", "", "", "", ""),
					new UIGridColumn("TCMN09", "Stack", "", "15", "", "", "", ""),
					new UIGridColumn("TCMN10", LangManager.getMsgDef("TIT.0056", "Versione"), "", "15", "", "", "", "")
			};
			break;
		case 4:
			// The date and time columns here use "**" where the other layouts use "D8*DMYY",
			// "D8*YYMD" or "NR". Columns EPR03 to EPR08 all use "NR".
			vGrid = new UIGridColumn[] {
					new UIGridColumn("EPR01", LangManager.getMsgDef("MSG.0694", "Data"), "", "12", "", "**", "", ""),
					new UIGridColumn("EPR02", LangManager.getMsgDef("MSG.1047", "Ora"), "", "12", "", "**", "", ""),
					new UIGridColumn("EPR03", LangManager.getMsgDef("MSG.0696", "Prog."), "", "10", "", "NR", "", ""),
					new UIGridColumn("EPR04", LangManager.getMsgDef("MSG.0697", "t.communic"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR05", LangManager.getMsgDef("MSG.0698", "t.NormaXml"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR06", LangManager.getMsgDef("MSG.0699", "t.BldContr"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR07", LangManager.getMsgDef("MSG.0700", "t.BldGrid"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR08", LangManager.getMsgDef("MSG.0701", "t.BuffUpd"), "", "10", "", "NR", "",
							""),
					new UIGridColumn("EPR09", LangManager.getMsgDef("VAL.0005", "Programma"), "", "10", "", "**", "",
							""),
					new UIGridColumn("EPR10", LangManager.getMsgDef("MSG.0702", "Video"), "", "10", "", "**", "", ""),
					new UIGridColumn("EPR11", "x", "", "10", "", "**", "", ""),
					new UIGridColumn("EPR12", LangManager.getMsgDef("MSG.0703", "operazione"), "", "10", "", "**", "",
							"") };
			break;

		// Types 100, 102, 105 and 1000 share the first four columns (JLOG01 to JLOG04) with the
		// same widths and formats. Types 103 and 104/106 keep the same codes and formats, but
		// their titles differ.
		case 100:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "", "", "") };
			break;

		// The queue grid uses the JQUE prefix. Its columns match the 104/106 log layout up to the
		// eighth column and then change. JQUE11 is 9999 wide, while JLOG11 is 1024.
		case 101:
			// Only this case guards the LangManager lookups. If a lookup throws here, the fallback
			// builds the same eleven columns with the default titles. In every other case, the
			// exception passes out to the caller.
			try {
				vGrid = new UIGridColumn[] {
						new UIGridColumn("JQUE01", LangManager.getMsgDef("MSG.0704", "Data Compl."), "", "25", "", "**",
								"", ""),
						new UIGridColumn("JQUE02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD",
								"", ""),
						new UIGridColumn("JQUE03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
								""),
						new UIGridColumn("JQUE04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "",
								""),
						new UIGridColumn("JQUE05", LangManager.getMsgDef("MSG.0081", "Livello"), "", "15", "", "", "",
								""),
						new UIGridColumn("JQUE06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "",
								""),
						new UIGridColumn("JQUE07", "A", "", "1", "H", "", "", ""),
						new UIGridColumn("JQUE08", LangManager.getMsgDef("MSG.0633", "Classe"), "", "35", "", "", "",
								""),
						new UIGridColumn("JQUE09", "T.AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE10", "AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE11", LangManager.getMsgDef("MSG.1098", "XML"), "", "9999", "", "", "", "") };
			} catch (Exception e) {
				// Fallback with fixed column titles when the translated messages are not available
				vGrid = new UIGridColumn[] { new UIGridColumn("JQUE01", "Data Compl.", "", "25", "", "**", "", ""),
						new UIGridColumn("JQUE02", "Data", "", "8", "", "D8*YYMD", "", ""),
						new UIGridColumn("JQUE03", "Istante", "", "15", "", "NR", "", ""),
						new UIGridColumn("JQUE04", "Tipo", "", "15", "", "**", "", ""),
						new UIGridColumn("JQUE05", "Livello", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE06", "Ambiente", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE07", "A", "", "1", "H", "", "", ""),
						new UIGridColumn("JQUE08", "Classe", "", "35", "", "", "", ""),
						new UIGridColumn("JQUE09", "T.AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE10", "AZI/EVT", "", "15", "", "", "", ""),
						new UIGridColumn("JQUE11", "XML", "", "9999", "", "", "", "") };
			}
			break;

		case 102:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0709", "Tipo Info"), "", "30", "", "**", "",
							""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("MSG.0587", "Info"), "", "128", "", "**", "", "") };
			break;

		// Most titles here use their own upper-case message keys (MSG.1100 to MSG.1107) instead of
		// the shared keys used by the other log layouts. JLOG11 is a fixed string with no lookup.
		case 103:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.1100", "DATA COMPL"), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.1101", "DATA"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.1102", "ISTANTE"), "", "15", "", "NR", "", ""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("MSG.1103", "TIPO"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.1104", "LIVELLO"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("MSG.1105", "AMBIENTE"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", LangManager.getMsgDef("MSG.0710", "T.Rich."), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.1106", "T"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("MSG.0711", "Progressivo"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("MSG.1107", "INFO"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG11", "Xml Scritto/letto", "", "1024", "", "", "", "") };
			break;

		// Types 104 and 106 share one layout. JLOG04 and JLOG10 both resolve message VAL.0001, so
		// the two columns get the same title.
		case 104:
		case 106:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0704", "Data Compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0081", "Livello"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", "A", "", "1", "H", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.0633", "Classe"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("VAL.0006", "Metodo"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "35", "", "", "", ""),
					new UIGridColumn("JLOG11", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "", "", "") };
			break;

		case 105:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.1099", "MSG"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG06", LangManager.getMsgDef("VAL.0065", "Ambiente"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG07", "A", "", "1", "H", "", "", ""),
					new UIGridColumn("JLOG08", LangManager.getMsgDef("MSG.0706", "Cod.Sess."), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG09", LangManager.getMsgDef("MSG.0707", "Lib.coda"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG10", LangManager.getMsgDef("MSG.0708", "Coda"), "", "15", "", "", "", ""),
					new UIGridColumn("JLOG11", LangManager.getMsgDef("MSG.0587", "Info"), "", "255", "", "", "", "") };
			break;

		// This layout has a single column named JLOG00, unlike the JLOG01-based layouts.
		case 107:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG00", LangManager.getMsgDef("MSG.0587", "Info"), "", "999", "", "", "", "") };
			break;

		// All titles in this layout are fixed strings with no LangManager lookup, so they are
		// never translated. The same holds for 109, 1008, 1009/1088 and 10000.
		case 108:
			vGrid = new UIGridColumn[] { new UIGridColumn("JLOG01", "RGCMN", "", "10", "H", "", "", ""),
					new UIGridColumn("JLOG02", "Data", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG03", "Tipo", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG04", "Tread", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG05", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG06", "User", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG07", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG08", "Ses.Id", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG09", "Message", "", "9999", "", "", "", "") };
			break;

		// This is the only layout whose date column uses "D8*DDMMYYYY". It is also the only one
		// that starts at JLOG00 with more columns after it.
		case 109:
			vGrid = new UIGridColumn[] { new UIGridColumn("JLOG00", "file", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG01", "Col 0", "", "10", "H", "", "", ""),
					new UIGridColumn("JLOG02", "Thread", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG03", "Data", "", "30", "", "D8*DDMMYYYY", "", ""),
					new UIGridColumn("JLOG04", "Ora", "", "30", "", "NR", "", ""),
					new UIGridColumn("JLOG05", "Tipo", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG06", "codice", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG07", "desc", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG08", "desc agg", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG09", "T.Tot", "", "10", "", "NR", "", ""),
					new UIGridColumn("JLOG10", "T.Parz", "", "10", "", "NR", "", ""),
					new UIGridColumn("JLOG11", "Dati agg.", "", "9999", "", "", "", "") };
			break;

		// --------------------------------------------------------------------------
		// Log file evoluto (tipo = 1000):
		// --------------------------------------------------------------------------
		case 1000:
			// This layout matches type 100 except that JLOG05 carries the "**" format.
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", LangManager.getMsgDef("MSG.0705", "Data compl."), "", "25", "", "**", "",
							""),
					new UIGridColumn("JLOG02", LangManager.getMsgDef("MSG.0694", "Data"), "", "8", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "", "NR", "",
							""),
					new UIGridColumn("JLOG04", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "15", "", "**", "", ""),
					new UIGridColumn("JLOG05", LangManager.getMsgDef("MSG.0587", "Info"), "", "1024", "", "**", "", "") };
			break;

		// Types 1001 and 1002 each return one 9999-wide column with the same title. They differ
		// only in the column name and the "J1STR" format that 1001 adds.
		case 1001:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("INPK01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "9999", "B", "J1STR", "",
							"")
			};
			break;

		case 1002:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TXTK01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "9999", "B", "", "", "")
			};
			break;

		// Column names in this layout are descriptive codes rather than numbered ones. Type 10000
		// repeats this layout with a PRV column added first, so edits to one usually belong in
		// both.
		case 1008:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("TIME", "Millis", "", "20", "", "NR", "", ""),
					new UIGridColumn("DTIME", "Data", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("LOGLEV", "Livello Log", "", "10", "", "", "", ""),
					new UIGridColumn("THREAD", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("LOGGER", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("SESID", "SesID", "", "30", "", "", "", ""),
					new UIGridColumn("SERVER", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("USRPRF", "User", "", "30", "", "", "", ""),
					new UIGridColumn("ENV", "Env", "", "10", "", "", "", ""),
					new UIGridColumn("SRVSESID", "SrvSesID", "", "10", "", "", "", ""),
					new UIGridColumn("LEV", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("KEY1", "Key1", "", "30", "", "", "", ""),
					new UIGridColumn("KEY2", "Key2", "", "30", "", "", "", ""),
					new UIGridColumn("ATTR", "Attributi", "", "60", "", "", "", ""),
					new UIGridColumn("MSG", "Message", "", "4096", "", "", "", "") };
			break;

		// Types 1009 and 1088 share one layout. Its first column is a "J1TIMESTAMP" timestamp, and
		// separate "D8*YYMD" date and "I12" time columns follow it.
		case 1009:
		case 1088:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("JLOG01", "DataOra", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("JLOG02", "Data", "", "12", "", "D8*YYMD", "", ""),
					new UIGridColumn("JLOG03", "Ora", "", "12", "", "I12", "", ""),
					new UIGridColumn("JLOG04", "TipMsg", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG05", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("JLOG06", "TipLog", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG07", "User", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG08", "AS400", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG09", "SesId", "", "20", "", "", "", ""),
					new UIGridColumn("JLOG10", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG11", "Amb", "", "10", "", "", "", ""),
					new UIGridColumn("JLOG12", "n", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG13", "Rich", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG14", "TipoRich", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG15", "Var", "", "30", "", "", "", ""),
					new UIGridColumn("JLOG16", "Message", "", "9999", "", "", "", "") };
			break;

		// This case has no break, which is harmless only because it is the last label; any case
		// added after it would fall into it and be overwritten by its columns.
		case 10000:
			vGrid = new UIGridColumn[] {
					new UIGridColumn("PRV", "Provider", "", "6", "", "", "", ""),
					new UIGridColumn("TIME", "Millis", "", "20", "", "NR", "", ""),
					new UIGridColumn("DTIME", "Data", "", "30", "", "J1TIMESTAMP", "", ""),
					new UIGridColumn("LOGLEV", "Livello Log", "", "10", "", "", "", ""),
					new UIGridColumn("THREAD", "Thread", "", "40", "", "", "", ""),
					new UIGridColumn("LOGGER", "Logger", "", "30", "", "", "", ""),
					new UIGridColumn("SESID", "SesID", "", "30", "", "", "", ""),
					new UIGridColumn("SERVER", "Server", "", "30", "", "", "", ""),
					new UIGridColumn("USRPRF", "User", "", "30", "", "", "", ""),
					new UIGridColumn("ENV", "Env", "", "10", "", "", "", ""),
					new UIGridColumn("SRVSESID", "SrvSesID", "", "10", "", "", "", ""),
					new UIGridColumn("LEV", "Liv", "", "10", "", "", "", ""),
					new UIGridColumn("KEY1", "Key1", "", "30", "", "", "", ""),
					new UIGridColumn("KEY2", "Key2", "", "30", "", "", "", ""),
					new UIGridColumn("ATTR", "Attributi", "", "60", "", "", "", ""),
					new UIGridColumn("MSG", "Message", "", "4096", "", "", "", "") };

		}

		// Returns null for any gridType without a case, including 0 and negatives, so callers must
		// check for null before using the array.
		return vGrid;
	}

}
