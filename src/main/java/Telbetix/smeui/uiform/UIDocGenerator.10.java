/*
 * Abstract base for threaded generators that write PDF, RTF or HTML output with iText from a dom4j
 * element tree. It picks and creates the output file from the definition element stored under key
 * "0" in the shared static table, a proposed name, the page format and the orientation, and it
 * adds a millisecond timestamp unless overwriting is enabled. Entries gathered in iGlossary are
 * written by generateIndex as an index page. The index goes either into the main document with
 * local links or into a separate TOC document whose links point to an "_ALL.pdf" file. The header
 * and footer elements supply image positions.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import org.dom4j.Element;

public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface
   {
    protected Document iDocument=null;
    protected Document iToc;
    protected Element iRootEl=null;
    /**
     * Page format and orientation are joined into default file names, e.g. "A4" + "V" gives "A4V".
     */
    protected String iOrientamento="V";
    protected String iPageFormat="A4";
    /**
     * Only setOutputFile writes this field; getGeneratedFilePath fills it when it is still null.
     */
    protected File iOutFile=null;
    protected File iTocOutFile=null;
    /**
     * Takes effect only when setOutputFile is asked to test the path.
     */
    protected boolean iDeleteOnExit=false;
    
    protected Element iHeadElement=null;
    protected Element iFooterElement=null;
    
    public int iChapterDocumentCounter=0;
    protected boolean iIsIndexed=false;
    
    /**
     * Color codes are in the R..G..B.. form that TelbetixFormatUtility.colorCodeToColorObj
     * converts.
     */
    protected String iIndexTitleFgColor="R00G00B255";
    protected String iIndexTextFgColor="R000G000B000";

    public static String PROJECT_NAME=null;
    
    /**
     * These fonts are shared statics, and generateIndex sets their color in place, so the last
     * color set stays on them for every generator instance.
     */
    public static Font FONT_INDEX_TITLE=FontFactory.getFont("Arial","Cp1252",true,30,Font.BOLD,new Color(0,0,0));
    public static Font FONT_INDEX_TEXT=FontFactory.getFont("Arial","Cp1252",true,10,Font.ITALIC,new Color(0,0,0));
                          
    protected int iDocumentType=0;
    public Glossary iGlossary;
    protected UIPdfColor iFilteredColor;
    
    /**
     * The entry under key "0" is read as the document definition element, with optional "filename"
     * and "dir" attributes.
     */
    public static Hashtable iDocumentTableDefinition=new Hashtable();
    /**
     * When non-null, the output directory is forced to UIFormModule.BASE_OUTPUT_DIR.
     */
    public static Element G30_SETUP_ELEMENT=null;
    
    /**
     * A non-empty proposed name takes precedence over every other naming source.
     */
    protected String iProposedFileName="";
    /**
     * While false, a System.currentTimeMillis() suffix keeps generated names distinct.
     */
    private boolean iOverwriteGenerated=false;
    /**
     * When true, generateIndex writes the index into a separate TOC document instead of the main
     * one.
     */
    private boolean iIndexIsAtBeginning = false;
    
    protected boolean iAvoidFileLock = FILE_LOCK_CHECKING;

    /**
     * Two parallel lists, where position i in each belongs to the same entry; put appends to both,
     * so their sizes stay equal and duplicates are kept. The getters throw
     * IndexOutOfBoundsException outside 0..getSize()-1.
     */
    public class Glossary
     {
       ArrayList iIndexList = new ArrayList();
       ArrayList iIndexTextList = new ArrayList();

       public void put(String aIndex, Chunk aDescriptionChunk)
        {
          iIndexList.add(aIndex);
          iIndexTextList.add(aDescriptionChunk);
        }
       public String getIndex(int aIndex)
        {
          return (String)iIndexList.get(aIndex);
        }
       public String getIndexText(int aIndex)
        {
          return getIndexChunk(aIndex).content();
        }
       public com.lowagie.text.Chunk getIndexChunk(int aIndex)
        {
          return (Chunk)iIndexTextList.get(aIndex);
        }
       public int getSize()
        {
          return iIndexList.size();
        }
     }

    /**
     * With overwriting on, uses the root "Testo" attribute made path-safe with "_" (current millis
     * if the attribute is absent). On any exception, or with overwriting off, it returns the
     * current millis as a decimal string.
     */
    private String getProjectName()
     {
       String vProjectName=null;
       if(iOverwriteGenerated==true)
        {
          try
           {
             vProjectName = FileUtility.validateStringAsPath(iRootEl.attributeValue("Testo",String.valueOf(System.currentTimeMillis())),"_");
           } catch(Exception exc)
            {
              vProjectName=null;
            }
        }
       if(vProjectName==null)
        {
          vProjectName=Long.toString(System.currentTimeMillis());
        }
       return vProjectName;
     }

    /**
     * There are three cases: a definition element exists, none exists, or an output file is
     * already set. Only the last case can keep an existing file, and only when overwriting is on.
     */
    protected File getGeneratedFilePath()
     {
        if(getOutputFile()==null)
         {
           Element vDocEl = (Element)iDocumentTableDefinition.get("0");
           if(vDocEl!=null)
            {
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }

              String vFileName=vDocEl.attributeValue("filename");
              // Without a "dir" attribute, the default is a temp folder built from the session ID,
              // getGenCod(), and the path-safe environment description and user.
              String vDir=vDocEl.attributeValue("dir",FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+getGenCod()+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente())+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getUser())+File.separator).getAbsolutePath());
              // An empty "dir" attribute gives the same temp folder, but with the environment and
              // user not passed through validateStringAsPath.
              if("".equalsIgnoreCase(vDir))
               {
                 vDir=FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+getGenCod()+File.separator+MainGuiFrame.getDescAmbiente()+File.separator+MainGuiFrame.getUser()+File.separator).getAbsolutePath();
               }
              try
               {
                 if(G30_SETUP_ELEMENT!=null) vDir=UIFormModule.BASE_OUTPUT_DIR;

                 String vFinalNameFile=null;
                 // Precedence is proposed name, then the "filename" attribute, then a fixed
                 // default, then a timestamped default. For RTF with "A4" and "V", overwriting
                 // gives "rtf_X_A4V.rtf", otherwise "rtf_X_A4V_<millis>.rtf".
                 if(StringUtility.isNotEmpty(iProposedFileName))
                  {
                    vFinalNameFile = iProposedFileName;
                  } else if(StringUtility.isNotEmpty(vFileName))
                  {
                    vFinalNameFile = FileUtility.validateStringAsPath(vFileName,"_");                      
                  } else if(iOverwriteGenerated==true)
                  {
                   vFinalNameFile = vExtension+"_X_"+iPageFormat+iOrientamento+"."+vExtension;
                  } else
                  {
                   vFinalNameFile = vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension;
                  }
                 // Every chosen name, including the proposed one, is made path-safe again here.
                 vFinalNameFile=FileUtility.validateStringAsPath(vFinalNameFile,"_");                
                 setOutputFile(FileUtility.getFile(vDir,vFinalNameFile,iAvoidFileLock));
                 
                 // Creates the parent folders and an empty file so the path exists before writing
                 // starts.
                 if(FileUtility.fileExists(getOutputFile())==false)
                  {
                    getOutputFile().getParentFile().mkdirs();
                    getOutputFile().createNewFile();
                  }
               } catch(Exception ex)
               {
                 // Fallback: a timestamped default name under the base output directory, inside a
                 // PROJECT_NAME subfolder when one is set. The file is not created here.
                 LogManager.error(ex);
                 String vPath = UIFormModule.BASE_OUTPUT_DIR;
                 String vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,"_");
                 vPath=vPath+(PROJECT_NAME!=null?File.separator+PROJECT_NAME:"");
                 setOutputFile(FileUtility.getFile(vPath,vNameFile));
               }
            } else
            {
              // Without a definition element, the file goes under UIFormModule.BASE_OUTPUT_DIR.
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }
              String vPath = UIFormModule.BASE_OUTPUT_DIR;
              String vNameFile = iProposedFileName;
              if(StringUtility.isEmpty(vNameFile))
               {
                 // The fallback title is the trimmed root "Testo" attribute, or "No Title" when
                 // the attribute is absent.
                 vNameFile = FileUtility.validateStringAsPath(iRootEl.attributeValue("Testo","No Title").trim(),'_');
               }
              if(iOverwriteGenerated==true)
               {
                 // PROJECT_NAME becomes a subfolder prefix. E.g. PROJECT_NAME "P", name "Form",
                 // PDF, no overwrite gives "P/Form_<millis>.pdf" under the base directory.
                 vNameFile = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
               } else
               {
                 vNameFile = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile+"_"+System.currentTimeMillis();
               }
              vNameFile=vNameFile+"."+vExtension;             

              try
               {
                 setOutputFile(FileUtility.getFile(vPath,vNameFile));

                 if(FileUtility.fileExists(getOutputFile())==false)
                  {
                    getOutputFile().getParentFile().mkdirs();
                    getOutputFile().createNewFile();
                  }
               } catch(Exception ex)
               {
                 LogManager.error(ex);
                 try
                  {
                    // First fallback: a timestamped default name with only the PROJECT_NAME
                    // prefix, built without the base output directory.
                    vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,'_');
                    String vFinalPath = (PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
                    setOutputFile(FileUtility.getFile(vFinalPath));

                    if(FileUtility.fileExists(getOutputFile())==false)
                     {
                       getOutputFile().getParentFile().mkdirs();
                       getOutputFile().createNewFile();
                     }
                  } catch(Exception exc)
                  {
                    LogManager.error(exc);
                    // Last fallback: the same kind of name under the base output directory, with
                    // no attempt to create the file.
                    vNameFile = FileUtility.validateStringAsPath(vExtension+"_X_"+iPageFormat+iOrientamento+"_"+System.currentTimeMillis()+"."+vExtension,'_');
                    vNameFile=(PROJECT_NAME!=null?PROJECT_NAME+File.separator:"")+vNameFile;
                    setOutputFile(FileUtility.getFile(vPath,vNameFile));
                  }
               }
            }
         } else
         {
           // An output file that already exists is replaced by a timestamped sibling unless
           // overwriting is on. E.g. existing "/out/report.pdf" becomes
           // "/out/report_<millis>.pdf", and the extension is taken from iDocumentType.
           if(FileUtility.fileExists(getOutputFile())==true&&iOverwriteGenerated==false)
            {
              String vExtension="pdf";
              if(iDocumentType==RTF)
               {
                 vExtension="rtf";
               } else if(iDocumentType==HTM)
               {
                 vExtension="html";
               }

              String vFileName=getOutputFile().getName();
              String vName=FileUtility.getFileNameNoExtension(vFileName);
              String vDir=getOutputFile().getParentFile().getAbsolutePath();
              File vFinalNameFile = FileUtility.getFile(vDir,vName+"_"+System.currentTimeMillis()+"."+vExtension);
              setOutputFile(vFinalNameFile);
            }
         }
        return getOutputFile();
     }
    
    /**
     * Writes the index into the given document, linking each row to a local destination named by
     * the entry text and labelling pages with the literal " pagina ".
     */
    public Document generateIndex_OLD(Document aDoc) throws DocumentException
     {
       Document vDocument=aDoc;
       if(iIsIndexed==true)
        {          
          if(iGlossary!=null&&iGlossary.getSize()>0)
           {
             vDocument.newPage();
             Font vIndexFont = FONT_INDEX_TITLE;
             vIndexFont.setColor(iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTitleFgColor)));
             UIStyledParagraph vIndexUIPdfParagraph = new UIStyledParagraph(LangManager.getMessage("TIT.0072"), vIndexFont);
             setChapterCounter(iChapterDocumentCounter++);
             vDocument.newPage();
             
             Glossary vGeneratedGlossary=iGlossary;
 
             Font vFontIndexText = FONT_INDEX_TEXT;
             vFontIndexText.setColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTextFgColor));

            // The rows start 48 points below the top margin and step down 16 points each, so row 0
            // is at top-48 and row 1 at top-64.
            float top=vDocument.top();
            float left=vDocument.left();
            float right=vDocument.right();
            float offset=top-48;

            vDocument.add(vIndexUIPdfParagraph);

            for(int i=0;i<vGeneratedGlossary.getSize();i++)
             {
               Chunk vIndexChunk = vGeneratedGlossary.getIndexChunk(i);
               String vIndexChunkText = vIndexChunk.content();
               Chunk vNewIndexChunk = new Chunk(vIndexChunkText, vFontIndexText);
               String vIndexString = vGeneratedGlossary.getIndex(i);

                vNewIndexChunk.setLocalGoto(vIndexChunkText);
                UIStyledPhrase vIndexRow=new UIStyledPhrase(vNewIndexChunk);
                Chunk vPagNumChunk = new Chunk(" pagina "+vIndexString,vFontIndexText);
                vPagNumChunk.setLocalGoto(vIndexChunkText);
                UIStyledPhrase vIndexPag=new UIStyledPhrase(vPagNumChunk);

                textLine(iDocument,offset,left,right,".", FONT_INDEX_TEXT,vIndexRow,vIndexPag,null);
                offset-=16;
             }

           }
        }       
       return vDocument;     
     }
    
    /**
     * Returns aDoc when the index goes to the TOC document, otherwise the document it wrote into.
     * Nothing is written when indexing is off or the glossary is null or empty.
     */
    public Document generateIndex(Document aDoc) throws DocumentException, FileNotFoundException
     {
        Document vDocument = null;   
        // When the index goes at the beginning it is written to a separate TOC document
        if(iIndexIsAtBeginning && iIsIndexed && iGlossary!=null&&iGlossary.getSize()>0)
        {
            iToc = new Document();
            File vOutputFile =getOutputFile();
            String vBaseName=vOutputFile.getAbsolutePath();
            // The last four characters of the output path are replaced, so "/out/a.pdf" gives
            // "/out/a_TOC.pdf".
            String vTocPath=vBaseName.substring(0,vBaseName.length()-4)+"_TOC.pdf";
            iTocOutFile=FileUtility.getFile(vTocPath);
            iToc.open();
        
            vDocument=iToc;
         }  else
         {
             vDocument = aDoc;
         }
        
        if(iIsIndexed&&iGlossary!=null&&iGlossary.getSize()>0)
         {
             vDocument.newPage();
             Font vIndexFont = FONT_INDEX_TITLE;
             vIndexFont.setColor(iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTitleFgColor)));
             UIStyledParagraph vIndexUIPdfParagraph = new UIStyledParagraph(LangManager.getMessage("TIT.0072"), vIndexFont);
             
             // The chapter counter is touched only when the index is written inline.
             if(iIndexIsAtBeginning==false)
              {
                setChapterCounter(iChapterDocumentCounter++);
              }
             
             Glossary vGeneratedGlossary=iGlossary;
 
             Font vFontIndexText = FONT_INDEX_TEXT;
             vFontIndexText.setColor(TelbetixFormatUtility.colorCodeToColorObj(iIndexTextFgColor));

            // Layout measures come from aDoc even when writing into the TOC document.
            float top=aDoc.top();
            float left=aDoc.left();
            float right=aDoc.right();
            float offset=top-48;

            vDocument.add(vIndexUIPdfParagraph);
            
            String vFileName=getOutputFile().getAbsolutePath();  
            // Remote links target the combined file, e.g. "/out/a.pdf" gives "/out/a_ALL.pdf".
            vFileName = vFileName.substring(0,vFileName.length()-4)+"_ALL.pdf";

            for(int i=0;i<vGeneratedGlossary.getSize();i++)
             {
               Chunk vIndexChunk = vGeneratedGlossary.getIndexChunk(i);
               String vIndexChunkText = vIndexChunk.content();
               Chunk vNewIndexChunk = new Chunk(vIndexChunkText, vFontIndexText);
               String vIndexString = vGeneratedGlossary.getIndex(i);

                if(iIndexIsAtBeginning==true)
                 {
                   // The trimmed entry text is the named destination in the combined file; the
                   // local link uses the text untrimmed.
                   vNewIndexChunk.setRemoteGoto(vFileName,vIndexChunkText.trim());
                 } else
                 {
                   vNewIndexChunk.setLocalGoto(vIndexChunkText);
                 }
                UIStyledPhrase vIndexRow=new UIStyledPhrase(vNewIndexChunk);
                
                // The page label is the localized "MSG.0403" message followed by the entry's index
                // string.
                Chunk vPagNumChunk = new Chunk(" "+LangManager.getMessage("MSG.0403")+" "+vIndexString,vFontIndexText);
                
                UIStyledPhrase vIndexPag=new UIStyledPhrase(vPagNumChunk);

                // Passes "." together with the row and page phrases to textLine at the current
                // vertical offset.
                textLine(vDocument,offset,left,right,".", FONT_INDEX_TEXT,vIndexRow,vIndexPag,null);
                offset-=16;
             }
        }
        
        // Closes the TOC document and hands back the main document so the caller keeps writing to
        // it.
        if(iIndexIsAtBeginning==true)
         {
           if(iToc!=null)
            {
              iToc.close();
            }
           return aDoc;
         }        
        return vDocument;
     }
    
    public Document getDocument()
     {
       return iDocument;
     }

    @Override
    public File getOutputFile()
     {
       return iOutFile;
     }

    public File getTocOutputFile()
     {
       return iTocOutFile;
     }

    /**
     * With path testing on and a non-null file, creates missing parent folders and, if
     * iDeleteOnExit is set, registers the file for deletion at JVM exit. A null file is stored as
     * is.
     */
    public void setOutputFile(File aFile,boolean aTestPathExistence)
     {
       File vTestedFile=aFile;
       if(vTestedFile!=null&&aTestPathExistence)
        {
          if(FileUtility.fileExists(vTestedFile.getParentFile())==false)
           {
             vTestedFile.getParentFile().mkdirs();
           }
          if(iDeleteOnExit)
           {
             vTestedFile.deleteOnExit();
           }
        }
       iOutFile=vTestedFile;
     }

    public void setOutputFile(File aFile)
     {
       setOutputFile(aFile,true);
     }
    public void setChapterCounter(int aIndex)
     {
       iChapterDocumentCounter=aIndex;
     }
    public int getChapterCounter()
     {
       return iChapterDocumentCounter;
     }
    /**
     * Delegates with true as the second argument.
     */
    public Document buildDocumentAndOpen(Document aDocument)
     {
        return buildDocumentAndOpen(aDocument,true);
     }

    /**
     * Returns the header's "PosImgH" attribute, or null when there is no header element or no such
     * attribute.
     */
    public String getImgHeaderPosition()
     {
        String vRet = null;
        if(iHeadElement!=null)
         {
           vRet = iHeadElement.attributeValue("PosImgH");
         }               
        return vRet; 
     }
    
    /**
     * Returns the footer's "PosImgF" attribute, or null when there is no footer element or no such
     * attribute.
     */
    public String getImgFooterPosition()
     {
        String vRet = null;
        if(iFooterElement!=null)
         {
           vRet = iFooterElement.attributeValue("PosImgF");
         }               
        return vRet; 
     }
   }
