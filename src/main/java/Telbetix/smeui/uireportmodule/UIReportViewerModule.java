/*
 * Shows a report in a Swing module panel, or exports it to PDF or HTML and opens the exported
 * file, with a console tab below for timestamped progress messages. The constructor lays out the
 * console, then starts a thread that waits until the main frame is visible. That thread hands the
 * viewer build to the event thread, which hides the console once the build finishes. The template
 * supplies the report path, design files, output format and titles, and a Ctrl+F5 custom action
 * shows or hides the console again.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.view.JRDesignViewer;
import net.sf.jasperreports.view.JRViewer;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIReportViewerModule extends AbstractModulePanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies report path, design file list, output format and titles; the title getters allow
	 * null, but the viewer build dereferences it.
	 */
	private ReportTemplate iReportTemplate;
	/**
	 * Console text; log appends every message here, so it must exist before the first log call.
	 */
	private JTextArea iTextArea;
	private Document iEXBXmlDocument;
	/**
	 * Holds the Console tab at the south edge; hidden after the build and toggled by Ctrl+F5.
	 */
	private JTabbedPane iConsoleTabbedPanel;
	
	public UIReportViewerModule(MainGuiFrame aMainGuiFrame, UIFunInputStructure aFunInputStructure, ReportTemplate aTemplate)
	{
		super(aMainGuiFrame, aFunInputStructure);
		
		iReportTemplate = aTemplate;
		this.setLayout(new BorderLayout());
		
		iConsoleTabbedPanel = new JTabbedPane();
		// A preferred height of 150 keeps the console a strip under the report area.
		iConsoleTabbedPanel.setPreferredSize(new Dimension(100,150));

		
		//track event in text area
		JScrollPane vScrollableDebugArea = new JScrollPane();
		vScrollableDebugArea.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		vScrollableDebugArea.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		iTextArea = new JTextArea();
		vScrollableDebugArea.getViewport().add(iTextArea);
		
		iConsoleTabbedPanel.add("Console",vScrollableDebugArea);
		
		this.add(iConsoleTabbedPanel,BorderLayout.SOUTH);
	    
		// Works only because iTextArea was created above; calling log earlier would hit a null
		// field.
		log("Start generator module");
		
		
		//NB: il thread aspetta che la finestra sia visibile prima di
		//	far costruire i viewer del report sul thread degli eventi.
		Thread vBuildThread = new Thread()
		{
			public void run()
			{
				// Polls visibility every 100 ms; an interruption is ignored, so the loop keeps
				// waiting until the frame is shown.
				while( ! getMainFrame().isVisible() )
				{
					try
					{
						this.sleep(100) ;
						this.yield();
				    }
				    catch (InterruptedException e){}
				}
				// Viewer components are created and added to the panel on the event dispatch
				// thread, as Swing requires.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Any exception from the build is logged to both logs, and the finish
						// message and console hiding still run afterwards.
						try
						{
							buildReportGraphicViewers();
						}
						catch (Exception exc) 
						{
							LogManager.error(exc);
							UIReportGenerator.log("ERROR: " + exc.toString(), false);
						}
						log("Finish buildReport in module");
						
						//Rimuovo la console
						iConsoleTabbedPanel.setVisible(false);
					}
				});
			}
		};
		vBuildThread.start();
	}
	

	/**
	 * Legge il contenuto xml da stampare, questa lettura può essere parziale se tornano più pagine
	 * @param aFunInputStructure
	 * @throws Exception
	 */
	private Document readXMLDocument(UIFunInputStructure aFunInputStructure) throws Exception
	{
		Document vXMLDocument = null;
		Document vTempXMLDocument = null;
		String vXml = UIXmlProvider.readXml(getMainFrame(), aFunInputStructure);
		try
		{
			vTempXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		}
		catch (Exception exc)
		{
			XMLErrorEvent vEvt = new XMLErrorEvent(this,vXml);
			this.getMainFrame().guiActionRequested(vEvt);
			throw exc;
		}
		vXMLDocument = (Document)vTempXMLDocument.clone();
		if (vXMLDocument.selectSingleNode("//Griglia") != null)
		{
			Element vRigheElementInResult = (Element)vXMLDocument.selectSingleNode("//Base/Righe");
			//cerco tutti gli elementi Riga del document e li aggiungo al nodo Righe del document totale xml
			String vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*NEXT\"]";
			String vNextRowFunction = null;
			UIFunInputStructure vNextRowFunInpStr = null;
			while (true)
			{
				Element vNextPopupElem = (Element)vTempXMLDocument.getRootElement().selectSingleNode(vXPath);
				if (vNextPopupElem == null)
				{
					break;
				}
				vNextRowFunction = vNextPopupElem.attributeValue("Exec");
				if (vNextRowFunction == null)
				{
					break;
				}
				vNextRowFunInpStr = new UIFunctionDecoder(vNextRowFunction).getFunInput();
				vXml = UIXmlProvider.readXml(getMainFrame(), vNextRowFunInpStr);
				if (StringUtility.isNotEmptyString(vXml))
				{
					try
					{
						vTempXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
					}
					catch (Exception exc)
					{
						XMLErrorEvent vEvt = new XMLErrorEvent(this,vXml);
						this.getMainFrame().guiActionRequested(vEvt);
						throw exc;
					}
					List vRowElements = vTempXMLDocument.selectNodes("//Base/Righe/Riga");
					Iterator vIter = vRowElements.iterator();
					Element vTempNode = null;
					while (vIter.hasNext())
					{
						vTempNode = (Element)vIter.next();
						vTempNode.detach();
						vRigheElementInResult.add(vTempNode);
					}
				}
				else
				{
					break;
				}
			}
		}
		return vXMLDocument;
	}	

	
	public void doAfterShowInitialization()
	{
		super.doAfterShowInitialization();
	}


	public void returnedAnswerFromProgramCall(String aAnswer)
	{
		super.returnedAnswerFromProgramCall(aAnswer);
	}
	
	public String getModuleCode()
	{
		return null;
	}	
	
	public boolean isMenuModule()
	{
		return true;
	}
	
	public String getTitolo1()
	{
		// Without a template the title is the empty string.
		if (iReportTemplate != null)
		{
			return iReportTemplate.getTitolo1();
		}
		return "";
	}
	
	public String getTitolo2()
	{
		if (iReportTemplate != null)
		{
			return iReportTemplate.getTitolo2();
		}
		return "";
	}	

	public void log(String aMessage)
	{
		// Timestamp in the default locale's date-time format, so each console line reads "<date
		// time>: message".
		String vNow = SimpleDateFormat.getDateTimeInstance().format(GregorianCalendar.getInstance().getTime());
		iTextArea.append(vNow + ": " + aMessage + "\n");
	}
	
	/**
	 * Costruisce i viewer del report, oppure esporta il report nel formato di output richiesto
	 */
	private void buildReportGraphicViewers()
	{
		JTabbedPane vTabbedPane = new JTabbedPane();
		vTabbedPane.setMinimumSize(new Dimension(100,100));
		JRDesignViewer vDesignViewerPanel = null;

		log("Build report result viewer");
		JRViewer vReportViewerPanel = null;
		try {
			// The Report view tab is added only when the viewer loads the file at the template's
			// report path.
			vReportViewerPanel = new JRViewer(iReportTemplate.getReportFilePath(), false);
			vTabbedPane.addTab("Report view", vReportViewerPanel);
		} catch (JRException e) {
			
		}

		
		
		Vector vDesignFilesPathList = iReportTemplate.getDesignFilesPathList();
		String vOutVar = iReportTemplate.getOutputFile();
		// A non-empty output format selects export; an empty one shows the design viewers instead.
		// In the export branch the tabbed pane is never added to this panel.
		if(!"".equalsIgnoreCase(vOutVar))
		{
			try {
				String vOutFile = null, vCompiled = iReportTemplate.getReportFilePath();
				if(vCompiled != null )
				{
					// The output name replaces the last extension, e.g. "/r/sales.jrprint" with
					// vOutVar "PDF" becomes "/r/sales.pdf".
					int vDot = vCompiled.lastIndexOf(".");
					
					// Case-insensitive, so "PDF" and "pdf" both select PDF export.
					if("pdf".equalsIgnoreCase(vOutVar))
					{
						if(vDot > -1)
						{
							vOutFile = vCompiled.substring(0,vDot).concat(".pdf");
						}
						JasperExportManager.exportReportToPdfFile(vCompiled, vOutFile);
					}
					else if("html".equalsIgnoreCase(vOutVar))
					{
						if(vDot > -1)
						{
							vOutFile = vCompiled.substring(0,vDot).concat(".html");
						}
						JasperExportManager.exportReportToHtmlFile(vCompiled, vOutFile);
					}
				}
				// Opens the exported file with whatever FileOpener uses for that file type.
				FileOpener.openFile(vOutFile);
			}
			catch (JRException ex)
			{
				LogManager.error(ex);
				UIReportGenerator.log(ex.toString(), false);
			}
		}
		else
		{
			
			// Adds one tab per design file, titled by index: "Design view 0", "Design view 1", and
			// so on.
			for (int i = 0; i < vDesignFilesPathList.size() ; i++ )
			{
				log("Build report script viewer for "+ (String)vDesignFilesPathList.elementAt(i));
				vDesignViewerPanel = null;
				try
				{
					vDesignViewerPanel = new JRDesignViewer((String)vDesignFilesPathList.elementAt(i),true);
				}
				catch (JRException vExc)
				{
					// A failed design viewer is only logged to the report generator log; the loop
					// goes on to the next file.
					UIReportGenerator.log(false, "UIReportModule problem: error creating DesignViewer. " + vExc.getMessage());
				}
				vTabbedPane.add("Design view " + i, vDesignViewerPanel);
			}
			
			// The panel is already on screen, so revalidate lays out the new center component and
			// repaint draws it.
			this.add(vTabbedPane,BorderLayout.CENTER);
			this.revalidate();
			this.repaint();
		}
		
	}	

	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList()
	{
		//Gestione del tasto Ctrl+F5
		ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>(); 
		// The final true makes the stroke fire when Ctrl+F5 is released, not when it is pressed.
		KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5,KeyEvent.CTRL_DOWN_MASK,true);
		FunctionKeyObject vButtonKey = new FunctionKeyObject(vStroke,"Console");
		UIAbstractAction vAction = new UIAbstractAction(this) {

			private static final long serialVersionUID = 1L;

			// The action's hook forwards to functionCTRL_F5Performed, so subclasses can override
			// the toggle.
			public void performLoocupAction()
			{
				functionCTRL_F5Performed();
			}
		};
		// Bundles the stroke, the "Console" key label and the action into one entry for the main
		// frame's key handling.
		vRetTable.add(getCustomActionHashRow(vStroke,vButtonKey,vAction));

		return vRetTable;
	}
	
	protected void functionCTRL_F5Performed()
	{
		// Flips console visibility; revalidate lets BorderLayout give the freed space to the
		// center tabs or take it back.
		iConsoleTabbedPanel.setVisible(!iConsoleTabbedPanel.isVisible());
		this.revalidate();
		this.repaint();
	}
}
