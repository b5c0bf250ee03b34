package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UIFileServicesManager
{

	protected static final Object XMLFORMAT_HTM_LOOCUPLOG;
    protected static final Object XMLFORMAT_TXT_LOOCUPLOG;

    protected static SimpleDateFormat DATE_FORMAT_OUT;
    protected static SimpleDateFormat DATE_FORMAT;
    protected static SimpleDateFormat DATE_FORMAT_ENG;

	/**
	 * Appends the content of aCurrFile, or of every filtered file under it when aRecursive is set,
	 * to aFileContent. The format depends on aTipoFile and aFormatoOutput. Directories are skipped
	 * when aRecursive is false, a null file does nothing, and unknown formats append nothing.
	 */
	protected void readFileContent(File aCurrFile, UIFunInputStructure aFunInput, boolean aRecursive, PatternFilenameFilter aFExtFilter, String aTipoFile, String aEncoding, String aFormatoOutput,
			StringBuffer aFileContent, boolean aSeparateFiles, String aNumRows, String aColSeparator, boolean aIsHeaderInFirstRow) throws Exception
	{
		if (aCurrFile == null) {
			return;
        }
        if (aRecursive && aCurrFile.isDirectory())
        {
            File vSelFiles[] = aCurrFile.listFiles(aFExtFilter);
            // listFiles returns null on an I/O error or when the path is not a directory, so it is
            // replaced by an empty array to avoid a NullPointerException.
            if(vSelFiles==null){
                vSelFiles=new File[0];
            }
            
            for (int i=0;i<vSelFiles.length;i++)
            {
                readFileContent(vSelFiles[i], aFunInput, aRecursive, aFExtFilter, aTipoFile, aEncoding, aFormatoOutput, aFileContent, aSeparateFiles, aNumRows, aColSeparator, aIsHeaderInFirstRow);
            }//for
        }
        else if (aCurrFile.isFile())
        {
        	String vCleanChar="";
        	if( aFunInput!=null){
        		vCleanChar = aFunInput.getParamValue("ChkChr", "");
        	}
            
            if ("TEXT".equals(aTipoFile))
            {
                //Lettura file normale
            	if("TEXT".equals(aFormatoOutput) || XMLFORMAT_TXT_LOOCUPLOG.equals(aFormatoOutput) ){
            		
	                String vEnconding = null;
	                if (StringUtility.isNotEmptyString(aEncoding))
	                {
	                    vEnconding = aEncoding;
	                }//if
	                String vFileStr = FileUtility.readFileInVar(aCurrFile, vEnconding);
	                if (aSeparateFiles)
	                {
	                    aFileContent.append("\n**************************  START  **************************\n");
	                    aFileContent.append(aCurrFile.getCanonicalPath());
	                    aFileContent.append("\n*************************************************************\n");
	                }//if
	                if(StringUtility.isNotEmpty(vFileStr)){
	                    // CDATA start and end markers are altered so that file text containing
	                    // them cannot close an enclosing CDATA section in the output XML.
	                    vFileStr = StringUtility.replace(vFileStr, "<![CDATA[", "<_!_[CDATA[");
                        vFileStr = StringUtility.replace(vFileStr, "]]>", "]_]_>");
	                    aFileContent.append(vFileStr);
	                }//if
	                if (aSeparateFiles)
	                {
	                    aFileContent.append("\n**************************   END   **************************\n");
	                }//if
	                
            	} else if("HTM".equals(aFormatoOutput) || XMLFORMAT_HTM_LOOCUPLOG.equals(aFormatoOutput) ){
		  	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
		  	  		// A leading NUL character after a cp1252-style read means the file is probably
		  	  		// UTF-16, so it is read again with that charset.
		  	  		if(vFileStr!=null && vFileStr.length()> 0 &&  vFileStr.charAt(0)==(char)0x0 ) {
		  	  			vFileStr = FileUtility.readFileInVar(aCurrFile, "UTF-16");
		  	  		}
		  	  			
		  	  		if (aSeparateFiles)
	                {
	                    aFileContent.append("<br>**************************  START  **************************<br>");
	                    aFileContent.append(aCurrFile.getCanonicalPath());
	                    aFileContent.append("<br>*************************************************************<br>");
	                }//if
                	
	                    if(StringUtility.isNotEmpty(vFileStr)){
	                    	Chronograph.reset();
							// Each tab becomes eight non-breaking spaces, because HTML would
							// collapse plain whitespace.
							vFileStr = StringUtility.replace(vFileStr, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	                    	// The tab replacement runs before "<" and ">" are escaped, and those
	                    	// run before "\n" becomes "<br>", so the inserted tags are never
	                    	// escaped themselves.
	                    	vFileStr = StringUtility.replace(vFileStr, "<", "&lt;");
	                    	vFileStr = StringUtility.replace(vFileStr, ">", "&gt;");
	                    	vFileStr = StringUtility.replace(vFileStr, "\n", "<br>");
	                    	aFileContent.append( vFileStr);
	                    }//if
	  			    if (aSeparateFiles)
	                    {
	                        aFileContent.append("<br>**************************   END   **************************<br>");
	                    }//if
            		
            	} else if ("EXB".equals(aFormatoOutput))
            	{
	                //Lettura file in formato grid/flow
	                if (aColSeparator!=null && StringUtility.isNotEmpty(aColSeparator))
	                {
	                    aFileContent.append("<Righe>\n");
	                    
	                    // aNumRows must be a valid integer; null or non-numeric text throws
	                    // NumberFormatException out of this method.
	                    int vNumRows = Integer.parseInt(aNumRows);
	                    String[] vRows = FileUtility.readFileRowsInVar(aCurrFile,"cp1252",vNumRows,"\r\n");
	                    for (int i=0;i<vRows.length;i++)
	                    {
	                        aFileContent.append("<Riga Fld=\"");
	                        // String.split treats the separator as a regular expression, so
	                        // characters such as "|" or "." in aColSeparator are read as regex
	                        // syntax, not as literal text.
	                        String vCols[] = vRows[i].split(aColSeparator);
	                        for (int j=0;j<vCols.length;j++)
	                        {
	                           // Each column is XML-encoded before being joined, so a quote or
	                           // angle bracket in the data cannot end the Fld attribute early.
	                           aFileContent.append(UIXmlUtilities.encodeString(vCols[j]));
	                            if (j+1 < vCols.length)
	                            {
	                                aFileContent.append("|");
	                            }//if
	                        }//for
	                        aFileContent.append("\"/>\n");
	                    }//for
	                    aFileContent.append("</Righe>\n");
	                }
	                else
	                {
	                    String vEnconding = null;
	                    if (StringUtility.isNotEmptyString(aEncoding))
	                    {
	                        vEnconding = aEncoding;
	                    }//if
	                    String vFileStr = FileUtility.readFileInVar(aCurrFile, vEnconding);
	                    String vName = aCurrFile.getName();
	                    // An unreadable file returns at once, so no later sibling in a recursive
	                    // walk is read either.
	                    if (vFileStr == null) {
	                        return;
	                    }
	                    
                    	// The checks run in order and the first match wins, so the specific .log
                    	// names must stay before the generic ".log" test. The second "QUE.log"
                    	// test further down can never be reached.
                    	if (StringUtility.endsWith(vName, "SMETRAY.CMN")) {
                            aFileContent.append(getFileContentAsGrid(vFileStr, 1));
                        } else if (StringUtility.endsWith(vName, "SMETRAY.ERR")) {
                            aFileContent.append(getFileContentAsGrid(vFileStr, 2));
                        } else if (StringUtility.endsWith(vName, "SMEUICLT.CMN")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 3));
	                    } else if (StringUtility.endsWith(vName, "SMEUICLT.PR")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 4));
	                    } else if (StringUtility.endsWith(vName, "BCPROCESSCONTROLLER.LOG")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 5));
	                    } else if (StringUtility.endsWith(vName, "QUE.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 101));
	                    } else if (StringUtility.endsWith(vName, "INFO.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 102));
	                    } else if (StringUtility.endsWith(vName, "BAS.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 103));
	                    } else if (StringUtility.endsWith(vName, "QUE.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 101));
	                    } else if (StringUtility.endsWith(vName, "GUI.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 104));
	                    } else if (StringUtility.endsWith(vName, "PING.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 105));
	                    } else if (StringUtility.endsWith(vName, "5250.log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 106));
	                    } else if (StringUtility.contains(vName, "CONSOLE", false)) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 107));
	                    } else if (StringUtility.endsWith(vName, ".log")) {
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 100));
	                    } else {
	                        // The ChkChr parameter turns on character cleaning only when it equals
	                        // "1", case-insensitively.
	                        aFileContent.append(getFileContentAsGrid(vFileStr, 1002, "1".equalsIgnoreCase(vCleanChar)));
	                    }
	                }//
            	} else if ("EXB.G53".equals(aFormatoOutput))
            	{
        	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
        	  		// This is the same UTF-16 fallback as the HTM branch. The null check below
        	  		// only runs after the fallback read.
        	  		if(vFileStr!=null && vFileStr.length()> 0 &&  vFileStr.charAt(0)==(char)0x0 ) {
        	  			vFileStr = FileUtility.readFileInVar(aCurrFile, "UTF-16");
        	  		}
        	  		if (vFileStr == null) {
                        return;
                    }
        	  		
                    aFileContent.append(getFileContentAsGrid(vFileStr, 1000));
            	} else if ("EXB.INP".equals(aFormatoOutput))
            	{
        	  		String vFileStr = FileUtility.readFileInWindowsEncodingVar(aCurrFile);
                    // Here a null read is not checked; getFileContentAsGrid turns null content
                    // into an empty <Righe> element.
                    aFileContent.append(getFileContentAsGrid(vFileStr, 1001));
                }
            }//else if
        }//else
    }//readFileContent

	/**
	 * Represents as a grid the content of a file. It can be called from various file types
	 */
	protected StringBuffer getFileContentAsGrid(String fileContent, int aFileType) {
		return getFileContentAsGrid(fileContent, aFileType, false);
	}
	 
    /**
     * Represents as a grid the content of a file. It can be called from various file types
     */
    protected StringBuffer getFileContentAsGrid(String fileContent, int aFileType, boolean aCleanChars) {
		StringBuffer b = new StringBuffer("<Righe>\n");
		if (fileContent != null) {
			String[] rows;
			String vCont[];
			switch (aFileType) {
				case 1:
				case 2:
                case 3:
                case 5:
                    String vSplitRow = null;
                    if (aFileType == 2) //.err
                    {
                        vSplitRow = "RGERR";
                    }
                    else if (aFileType == 5){
                        vSplitRow = "RGLOG";
                    }
                    else
                    {
                        vSplitRow = "RGCMN";
                    }

                    // The first line is dropped as a header only if a CRLF appears after position
                    // 0. The records are then split on the marker text, not on line ends.
                    int pos = fileContent.indexOf("\r\n");
                    if (pos > 0 && fileContent.length() > pos) {
                        fileContent = fileContent.substring(pos + 2);
                    }
                    rows = fileContent.split(vSplitRow);
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        String row = StringUtility.replace(rows[i], "|", ":");
                        row = StringUtility.replace(row, "\t", "|");
                        row = StringUtility.replace(row, "\r", " ");
                        row = StringUtility.replace(row, "\n", " ");

                        b.append(UIXmlUtilities.encodeString(row));
                        b.append("\"/>\n");
                    }
                    break;
				case 4:
					pos = fileContent.indexOf("\r\n");
					if (pos > 0 && fileContent.length() > pos) {
						fileContent = fileContent.substring(pos + 2);
					}
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						vCont = rows[i].split("\t");
						for (int j = 0; j < vCont.length; j++) {
							if (j > 0) {
								b.append('|');
							}
							// program inf
							if (j + 1 == vCont.length) {
								String t = StringUtility.replace(vCont[j], "[", ".[");
								// "[" is first prefixed with ".", so splitting on a literal dot
								// also breaks just before each bracket. For example, "a.b[1]"
								// becomes "a", "b" and "[1]".
								String[] vPgmInfo = t.split("[.]");
								for (int k = 0; k < vPgmInfo.length; k++) {
									if (k > 0) {
										b.append('|');
									}
									b.append( UIXmlUtilities.encodeString(vPgmInfo[k]));
								}
							} else {
								b.append( UIXmlUtilities.encodeString(vCont[j]));
							}
						}
						b.append("\"/>\n");
					}
					break;
				case 100: // other .log files
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						vCont = rows[i].split("[\t]");
						try {
							// The first tab field is expanded by splittaData into three columns:
							// the raw text, the formatted date and epoch milliseconds. A failure
							// inside a row is logged, and the row is still closed with whatever
							// was appended so far.
							b.append( UIXmlUtilities.encodeString(splittaData(vCont[0]))); // data
							if (vCont.length > 1) {
								b.append("|");
								String row = StringUtility.replace(vCont[1], "|", ":");
								row = StringUtility.replace(row, "\r", " ");
								row = StringUtility.replace(row, "\n", " ");
								b.append(UIXmlUtilities.encodeString(row));
								if (vCont.length > 2) {
									b.append("|");
									row = StringUtility.replace(vCont[2], "|", ":");
									b.append(UIXmlUtilities.encodeString(row));
									if (vCont.length > 3) {
										b.append("|");
										// Fields from the fourth one onward are joined into a
										// single column, each followed by a space.
										for (int j = 3; j < vCont.length; j++) {
											row = StringUtility.replace(vCont[j], "|", ":");
											b.append( UIXmlUtilities.encodeString(row));
											b.append(' ');
										}
									}
								}
							}
						} catch (Exception exc) {
							LogManager.error("error on rows : " + rows[i], exc);
						}
						b.append("\"/>\n");
					}
					break;
				case 101: // QUE.log
				case 103: // BAS.log
				case 104: // GUI.log
				case 105: // PING.log
				case 106: // 5250.log
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						String row = StringUtility.replace(rows[i], "|", ":"); // sep
						row = StringUtility.replace(row, "\t", "|");
						row = StringUtility.replace(row, "\r", " ");
						row = StringUtility.replace(row, "\n", " ");
						
						if(StringUtility.isNotEmpty(row)){
							try{
								// The date is the text before the first "|", which was a tab. If a
								// row has no tab, indexOf returns -1, substring throws, and the
								// row is logged and left empty.
								int vPos = row.indexOf("|");
								String vData = row.substring(0,vPos);
								String vDatic = splittaData(vData);
								b.append(vDatic);
								// substring(vPos) keeps the leading "|", which separates the date
								// columns from the rest.
								b.append(UIXmlUtilities.encodeString(row.substring(vPos)));
							}catch(Exception e){
								LogManager.error(e);
							}
							
						}
						b.append("\"/>\n");
					}
					break;
				case 102: // INFO.log
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						
						String row = StringUtility.replace(rows[i], "|", ":"); // sep
						row = StringUtility.replace(row, "\t", "|");
						row = StringUtility.replace(row, "\r", " ");
						row = StringUtility.replace(row, "\n", " ");
						if(StringUtility.isNotEmpty(row)){
							try{
								int vPos = row.indexOf("|");
								String vData = row.substring(0,vPos);
								b.append(splittaData(vData));
								int vPos2 = row.lastIndexOf('|');
								b.append(UIXmlUtilities.encodeString(row.substring(vPos, vPos2)));
								
								String vInfo = row.substring(vPos2);
								
								// This assumes the last field, including its leading "|", is at
								// least 29 characters long. The first 29 characters become one
								// column and the remainder another; a shorter field throws and is
								// logged.
								b.append(vInfo.substring(0, 29).trim());
								b.append('|');
								b.append(vInfo.substring(29));
							}catch(Exception e){
								LogManager.error(e);
							}
							
						}
						b.append("\"/>\n");
					}
					break;
                case 107: // console
                    rows = fileContent.split("\r\n");
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        try {
                            String row = StringUtility.replace(rows[i], "\t", "    ");
                            row = StringUtility.replace(row, "|", ":");
                            row = StringUtility.replace(row, "\r", " ");
                            row = StringUtility.replace(row, "\n", " ");
                            b.append(UIXmlUtilities.encodeString(row));
                        } catch (Exception exc) {
                            LogManager.error(exc);
                        }
                        b.append("\"/>\n");
                    }
                    break;
				case 1000: // EXB.G53 format
					rows = fileContent.split("\r\n");
					for (int i = 0; i < rows.length; i++) {
						b.append("<Riga Fld=\"");
						try{
							// Expected row shape is date-text---text. The date runs up to the
							// first "-", and the third column starts 4 characters after the "---"
							// marker, skipping the marker and one more character. Malformed rows
							// are dropped silently, leaving an empty or partial Fld.
							int pos1 = rows[i].indexOf("-");
							String data = rows[i].substring(0,pos1);
							b.append( UIXmlUtilities.encodeString(splittaDataEng(data)));
							
							b.append('|');
						
							int pos2 = rows[i].indexOf("---",pos1+1);
							data = rows[i].substring(pos1+1, pos2);
							b.append( UIXmlUtilities.encodeString(data));
							b.append('|');
							
							data = rows[i].substring(pos2+4);
							b.append( UIXmlUtilities.encodeString(data));
							
						}catch(Exception e){
							
						}
						b.append("\"/>\n");
					}
					break;
				case 1001: // EXB.INP format
					b.append("<Riga Fld=\"");
					b.append( UIXmlUtilities.encodeString(fileContent));
					b.append("\"/>\n");
					break;
                case 1002: // other files
                    // CRLF is used as the line separator only when it appears after position 0;
                    // otherwise the text is split on plain "\n".
                    if(fileContent.indexOf("\r\n")>0){
                        rows = fileContent.split("\r\n");
                    }else {
                        rows = fileContent.split("\n");                        
                    }
                    for (int i = 0; i < rows.length; i++) {
                        b.append("<Riga Fld=\"");
                        try {
                        	// Encoding runs before the pipe and newline placeholders are inserted,
                        	// so the placeholders are not themselves encoded.
                        	String vRow = UIXmlUtilities.encodeString(rows[i]);
                        	if(aCleanChars){
                        		
                        		vRow = checkInvalidChars(vRow);
                        		
                        	}
                        	vRow=StringUtility.replace(vRow, "|", "_$_PIPE_$_");
                        	vRow=StringUtility.replace(vRow, "\n", "_$_CR_$_");
                        	vRow=StringUtility.replace(vRow, "\r", "_$_LF_$_");
                        	
                            b.append( vRow);
                        } catch (Exception exc) {
                            LogManager.error(exc);
                        }
                        b.append("\"/>\n");
                    }
                    break;
			}
		}
		b.append("</Righe>\n");
        return (b);
	}

	/**
	 * Returns aData followed by "|formatted|epochMillis", or aData followed by "||" if it does not
	 * parse, so the row always gains exactly two columns. SimpleDateFormat is not thread-safe, and
	 * DATE_FORMAT is shared static state.
	 */
	protected String splittaData(String aData) {
		String vResult = aData;

		try {
			// Strict parsing rejects impossible dates such as day 32 instead of rolling them over.
			DATE_FORMAT.setLenient(false);
			Date d = DATE_FORMAT.parse(aData);
			vResult += "|" + DATE_FORMAT_OUT.format(d) + "|" + d.getTime();
		} catch (ParseException e) {
			vResult = aData + "||";
		}

		return vResult;

	}// splittaData()
	
	/**
	 * Same three-column result as splittaData, but using DATE_FORMAT_ENG. This one does not set
	 * leniency itself.
	 */
	protected static String splittaDataEng(String aData) {
		String vResult = aData;

		try {
			Date d = DATE_FORMAT_ENG.parse(aData);
			vResult += "|" + DATE_FORMAT_OUT.format(d) + "|" + d.getTime();
		} catch (ParseException e) {
			vResult = aData + "||";
		}

		return vResult;

	}
	
	/**
	 * Ad hoc test entry point. The unconditional exit means the statements after it never run.
	 */
	public static void main(String [] arg){
		
		String a="";
		String b="";
		String c="";
		
		long t0 = System.currentTimeMillis();
		for(int i=0; i<100000; i++){
			a+="a";
			b+="a";
			c+="a";
			
			
		}
		
		System.out.println("delta="+(System.currentTimeMillis()-t0));
		a=null;
		b=null;
		c=null;
		
		StringBuilder ba = new StringBuilder();
		StringBuilder bb = new StringBuilder();
		StringBuilder bc = new StringBuilder();
		
		t0 = System.currentTimeMillis();
		for(int i=0; i<100000; i++){
			ba.append("a");
			bb.append("a");
			bc.append("a");
		}
		
		System.out.println("delta="+(System.currentTimeMillis()-t0));
		
		if(1==1){
			System.exit(-1);
		}
		
		String vFun="F(INT;JA_00_05;CPY) 1(J1;URL;http://www.indicepa.gov.it/public-services/opendata-read-service.php?dstype=FS&filename=serv_fatt.txt) 2(J1;PATHFILE;c:\\temp\\aaaaaa.txt)";
		
		UIFunInputStructure vStructure = UIFunInputStructure.getFunInputStructure(vFun);
		
		String vXml = UIXmlProvider.readXml(vStructure);
		
		System.out.println(vXml);
		System.exit(0);
		
		new File("c:\\tmp\\a_a\\_a.txt");
		for(int c1=32; c1<256; c1++){
			try {
				File dst = new File("c:\\tmp\\a_b\\a_cod="+c1+" ch="+(char)c1+"_.txt");
				
				FileUtility.write(" cod= "+c1+"   ch= "+(char)c1, dst);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//for
		
		
		String c1="èé^@òç°à§ù";
		for(int i=0; i<c1.length(); i++){
			try {
				File dst = new File("c:\\tmp\\a_b\\b_cod="+(int)c1.charAt(i)+" ch="+c1.charAt(i)+"_.txt");
				FileUtility.write("cod="+(int)c1.charAt(i)+"  ch= "+c1.charAt(i), dst);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//for
		
		
		System.exit(1);
		
		
		UIFileServicesManager fm = new UIFileServicesManager();
		fm.manageOpen("C:\\Users\\jdoe\\AppData\\Roaming\\loocup\\LOG\\GLOBAL\\ALL_AS400C.server.example_-SSO_7203682503717598.log", false);
		
		File f = new File("");
		LogManager.logSYSOUT(f.getAbsolutePath());
		
		try {
			LogManager.logSYSOUT(f.getCanonicalPath());
			SystemUtils.printJavaProperties();
		} catch (IOException e) {
			LogManager.error(e);
		}
		
		
	}
}
