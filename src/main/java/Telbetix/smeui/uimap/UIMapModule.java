/*
 * Shows a map made of background panels, built from a text script that the server answer carries
 * in its Contenuto tag. The constructor and the refresh timer fetch that answer through
 * UIXmlProvider. readScript splits the script on "::", root and its helpers turn each row into an
 * XML element, and the resulting document is handed to the UIMapScrReader; the panels are then
 * read back through iPanelBackground. createPanel either lays the panels out in a percentage grid
 * or leaves them for paint, which places them absolutely by scaling map thousandths to pixels. The
 * scale factors are recomputed on resize and shared with each panel's grill, and mouse moves
 * report positions in map units on the status bar.
 */
package Telbetix.smeui.uimap;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SwingRecursiveUpdate;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.layouts.PercentLayout;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UIMapModule extends AbstractModulePanel implements ComponentListener, MouseMotionListener {
	
	private static final long serialVersionUID = 1L;
	
// ATTRIBUTI DI CLASSE 
	private UIMapPanelBackground[] iPanelBackground;
//------------------------------------------------------------------------------------------------	
	private String iTipo;
//------------------------------------------------------------------------------------------------
	private String iParametro;
	
//------------------------------------------------------------------------------------------------
	private String iCodice;
	
//------------------------------------------------------------------------------------------------
	private UIMapScrReader iReader;
	
//------------------------------------------------------------------------------------------------
	private Image iImageBgd;
	
//------------------------------------------------------------------------------------------------
	// Fattore di scala sulle X tra i millesimi della mappa e i pixel della finestra
	private float iXPercModule;
//------------------------------------------------------------------------------------------------
	// Fattore di scala sulle Y tra i millesimi della mappa e i pixel della finestra
	private float iYPercModule;
//------------------------------------------------------------------------------------------------
	private String[] iContentRows;
	
//------------------------------------------------------------------------------------------------
	private Document iXMLScript;
	
//------------------------------------------------------------------------------------------------
	private boolean iAddPanel = false;
		
//------------------------------------------------------------------------------------------------	
	private java.util.Timer iTimer;
	
//------------------------------------------------------------------------------------------------
	private JFrame iDrawTool;
	
//------------------------------------------------------------------------------------------------
	private boolean iEdit = false;
	
//------------------------------------------------------------------------------------------------	
	private boolean iReady = false;
	
	
	/**
	 * Wraps summary and details, each encoded, in one information message element under a Messaggi
	 * element, shows it on the given frame through a UIMessageShower and returns whatever the
	 * shower returns; callers in this class ignore the result.
	 */
	private String createErrorMessage(MainGuiFrame	aMainFrame,
									  String		summary,
									  String		details) {
		Element vMessaggiEl = DocumentHelper.createElement("Messaggi");
		Element vSingleMessaggioEl = UIXmlUtilities.buildMessageElement(UIXmlUtilities.encodeString(summary),
																  UIXmlUtilities.encodeString(details),
																  30,
																  UIMessageObject.TYPE.INFORMATION);
		vMessaggiEl.add(vSingleMessaggioEl);
		UIMessageShower vShower = new UIMessageShower(aMainFrame);
		return vShower.displaySingleMessage(vSingleMessaggioEl);
	}
	
//------------------------------------------------------------------------------------------------	
	public boolean isReady(){
		return this.iReady;
	}
	
	/*************************************************************************************************
	 *		COSTRUTTORI 													 						 		* 
	 *************************************************************************************************/

	public UIMapModule() {
		this(null);
	}
	
	/**
	 * Runs after the panel is shown. A map that built correctly gets a SwingRecursiveUpdate
	 * started on its own thread over this panel, while a map whose createPanel failed (iReady
	 * false) is passed straight to undo.
	 */
	public void doAfterShowInitialization() {
		super.doAfterShowInitialization();
		if(isReady()){
			SwingRecursiveUpdate vUpd = new SwingRecursiveUpdate(this);
			new Thread(vUpd).start();
		}
		else
			this.undo();
	}
	
	public UIMapModule(String aInputFile) {
		this(aInputFile, null, null, null);
	}
	
	public UIMapModule(String					aInputFile, 
					   MainGuiFrame				aMainFrame,
					   UIFunInputStructure	  	aFunInputStructure, 
					   Document					aXmlDocument) {
		super(aMainFrame, 
			  aFunInputStructure,
			  aXmlDocument);
		// The panel is its own component and mouse-motion listener, so resizes and pointer moves
		// reach componentResized and mouseMoved below.
		addComponentListener(this);
		addMouseMotionListener(this);
		// The reader must exist before createPanel, because readScript hands it the built script
		// and createPanel reads its errors on failure.
		iReader = new UIMapScrReader(this);
		iTipo = aFunInputStructure.getTipoOggetto1();
		iParametro = aFunInputStructure.getParametroOggetto1();
		iCodice = aFunInputStructure.getCodiceOggetto1();
		// With no document given, the answer for the current function input is fetched from the
		// server synchronously, in the constructor.
		if(aXmlDocument == null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(getDocXML());
		} else {
			iXMLDocument = aXmlDocument;
		}
		createPanel();
	}

	/**
	 * set refresh map
	 */
	public void setRefresh(long aTime) {		
		// Schedules a single run of doTimerTask aTime milliseconds from now on a fresh
		// java.util.Timer. Any earlier timer is cancelled first, so only one refresh is pending
		// for this module.
		if(iTimer!=null)
		{
			iTimer.cancel();
		}
		iTimer = new java.util.Timer();
		TimerTask vTimerTask = new TimerTask() {
			@Override
			public void run() {
				doTimerTask();
			}
		};
		iTimer.schedule(vTimerTask, aTime);
	}
	
	/**
	 * Esegue il refresh della map
	 */
	public void doTimerTask() {
		// Clears the method before re-reading, so the request does not repeat a method set by an
		// earlier call, such as the CLO sent by functionF12Performed.
		getFunInputStructure().setMetodo("");	
		iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(getDocXML());
		// The answer is read on the timer thread; the panel is rebuilt on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Every child is removed first because createPanel adds the new panels again and,
				// in grid mode, also installs a new layout.
				removeAll();
				createPanel();
				invalidate();
				validate();
				repaint();
				SwingRecursiveUpdate vUpd = new SwingRecursiveUpdate(UIMapModule.this);
				new Thread(vUpd).start();
			}
		});
	}
	
	/**
	 * Crea la map con le corrette righe e colonne
	 */
	private void createPanel()
	{
		// Reset on each build. It is set again only when paint must place the panels absolutely,
		// and that includes the single-panel grid case below.
		iAddPanel = false;
		boolean xml_Ok = this.readScript(iXMLDocument);
		if (xml_Ok)
		{
			// An iPos[2] of 1 marks grid mode, where iPos[0] and iPos[1] are a column and a row
			// index; otherwise they are an absolute position in thousandths of the map. Only the
			// first panel's flag is tested, so it decides the mode for all panels.
			if	(iPanelBackground[0].iPos[2]==1)
			{
				if (iPanelBackground.length==1)
				{
					iAddPanel = true;
					// A lone grid panel is turned into an absolute one centred in the 1000 by 1000
					// map. For example, a panel 600 wide and 400 high gets iPos 200, 300 and its
					// flag cleared, and paint then places it.
					int vGapDx = (int) ((1000 - iPanelBackground[0].getIDim().getWidth()) / 2);
					int vGapTop = (int) ((1000 - iPanelBackground[0].getIDim().getHeight()) / 2);
					iPanelBackground[0].iPos[0] = vGapDx;
					iPanelBackground[0].iPos[1] = vGapTop;
					iPanelBackground[0].iPos[2] = 0;
				}
				else
				{
					// The counts end up one more than the largest column and row index seen, so
					// indices 0 and 2 give 3 columns even if column 1 is empty. Any panel wider
					// than 500 thousandths switches to the row-first layout.
					int vCountCol = 1;
					int vCountRow = 1;
					int vTempX = 1;
					boolean splitHoriz = true;
					for	(int y=0; y<iPanelBackground.length; y++)
					{
						vTempX = iPanelBackground[y].iPos[0];
						if (vTempX >= vCountCol)
						{
							vCountCol = vTempX + 1;
						}
						
						vTempX = iPanelBackground[y].iPos[1];
						if (vTempX >= vCountRow)
						{
							vCountRow = vTempX + 1;
						}
						if (iPanelBackground[y].getIDim().getWidth()>500)
						splitHoriz=false;
					}

					if (splitHoriz)
					{
						// Column-first layout. Each column is as wide as its widest panel divided
						// by 10, as a percent, so 400 gives "40%". Each panel then takes its own
						// height over 10 as its share of the column.
						int[] maxWidth = new int[vCountCol];
						for (int v=0; v<iPanelBackground.length; v++)
						{
							int vTempW = (int)iPanelBackground[v].getIDim().getWidth();
							if(vTempW>maxWidth[iPanelBackground[v].iPos[0]])
							{
								maxWidth[iPanelBackground[v].iPos[0]]=vTempW;
							}
						}
						
						PercentLayout vLayout = new PercentLayout(PercentLayout.HORIZONTAL, vCountCol);
						this.setLayout(vLayout);
						
						JPanel[] vArrayPanel = new JPanel[vCountCol];
						for	(int x=0; x<vArrayPanel.length; x++) {
							vArrayPanel[x] = new JPanel();
							vArrayPanel[x].setLayout(new PercentLayout(PercentLayout.VERTICAL, vCountRow));
							this.add(vArrayPanel[x], String.valueOf((maxWidth[x]/10) + "%"));
						}
						
						
						for	(int k=0; k<iPanelBackground.length; k++)
						{
							// The panel's row index is not passed, so the order inside a column is
							// the order of the array.
							vArrayPanel[iPanelBackground[k].iPos[0]].add(iPanelBackground[k], String.valueOf((int)((iPanelBackground[k].getIDim().getHeight()/10)) + "%"));
						}
					}
					else
					{
						// Row-first layout mirrors the column case. Each row is as tall as its
						// tallest panel over 10 percent, and each panel's width over 10 is its
						// share of the row.
						int[] maxHeight = new int[vCountRow];
						for (int v=0; v<iPanelBackground.length; v++)
						{
							int vTempH = (int)iPanelBackground[v].getIDim().getHeight();
							if(vTempH>maxHeight[iPanelBackground[v].iPos[1]])
							{
								maxHeight[iPanelBackground[v].iPos[1]]=vTempH;
							}
						}

						PercentLayout vLayout = new PercentLayout(PercentLayout.VERTICAL, vCountRow);
						this.setLayout(vLayout);
						
						JPanel[] vArrayPanel = new JPanel[vCountRow];
						for	(int x=0; x<vArrayPanel.length; x++) {
							vArrayPanel[x] = new JPanel();
							vArrayPanel[x].setLayout(new PercentLayout(PercentLayout.HORIZONTAL, vCountCol));
							this.add(vArrayPanel[x], String.valueOf(maxHeight[x]/10 + "%"));
						}

						for	(int k=0; k<iPanelBackground.length; k++)
						{
							vArrayPanel[iPanelBackground[k].iPos[1]].add(iPanelBackground[k], String.valueOf((int)((iPanelBackground[k].getIDim().getWidth()/10)) + "%"));
						}
					}
				}
			}
			else
			{
				// Absolute mode adds nothing here; paint adds the panels once the real size of the
				// module is known.
				iAddPanel = true;
			}
			// Set on both success paths; doAfterShowInitialization relies on it to decide between
			// updating and undoing.
			iReady = true;
		}
		else
		{
			// Joins the reader's errors with "; " and cuts the last separator, so errors a and b
			// give "a; b". With no errors the detail text ends with an empty string.
			String err = "";
			if (iReader.getErrors()!=null && !iReader.getErrors().isEmpty())
			{
				for (String er : iReader.getErrors())
				{
					err = err + er + "; ";
				}
				err = err.substring(0, err.length()-2);
			}
			this.createErrorMessage(iMainFrame,"Errore nella lettura dello script",getFunInputStructure() + " ha generato una risposta errata.\n " + err);
			this.iReady = false;
		}
	}
	
	
	/**
	 * assegna posizione trasformata ai panel contenuti nella map. 
	 *  
	 */
	public void paint(Graphics g)
	{
		// The background image is drawn after super.paint, stretched to the panel's current size.
		super.paint(g);

		if (iImageBgd != null)
		{
			g.drawImage(iImageBgd,0,0,getWidth(), getHeight(),this);
		}
		
		// Runs once per build, because iAddPanel is cleared at once and later repaints skip this
		// block. The factors are map thousandths per pixel, so dividing a map value by them gives
		// pixels. They are also copied into each panel's grill so it uses the same scale.
		if (iAddPanel && iPanelBackground[0].iPos[2]==0)
		{
			iAddPanel = false;
			XYLayout vLayout = new XYLayout();
			setLayout(vLayout);		
			iXPercModule = UIMapLabelImage.MILLE/getWidth();
			iYPercModule = UIMapLabelImage.MILLE/getHeight();	
			for (int j=0; j<iPanelBackground.length; j++)
			{
				iPanelBackground[j].getILabelBackground().iUIMapGrill.iXPercModule = iXPercModule;
				iPanelBackground[j].getILabelBackground().iUIMapGrill.iYPercModule = iYPercModule;
				// Each panel's x, y, width and height are converted from map units to pixels for
				// its XYLayout constraint.
				add(iPanelBackground[j], new XYConstraints((int)(iPanelBackground[j].iPos[0]/iXPercModule), (int)(iPanelBackground[j].iPos[1]/iYPercModule), (int)(iPanelBackground[j].getIDim().getWidth()/iXPercModule), (int)(iPanelBackground[j].getIDim().getHeight()/iYPercModule)));
			}
		}
	}
	
	public void functionF12Performed() {
		// Stops any pending refresh first, then sends a CLO request for the current function and
		// clears the status bar before the superclass handles F12.
		if(iTimer!=null){
			iTimer.cancel();
		}
		if(iFunInputStructure!=null){
			iFunInputStructure.setMetodo("CLO");
			UIXmlProvider.readXml(getMainFrame(), iFunInputStructure);
			getMainFrame().setTextStatusBarLabel("");
		}
		super.functionF12Performed();
	}
	
	
	/**
	 * Restituisce l'attributo Titolo1 del tag Service
	 */
	public String getTitolo1() {
		// Returns the Titolo1 attribute of the root's Service child, or an empty string when the
		// document, the root or the Service element is missing. dom4j gives null when only the
		// attribute is missing.
		if (iXMLDocument!=null && iXMLDocument.getRootElement()!=null && iXMLDocument.getRootElement().element("Service")!=null)
			return iXMLDocument.getRootElement().element("Service").attributeValue("Titolo1");
		else
			return "";
	}
	
	/**
	 * Restituisce l'attributo Titolo2 del tag Service
	 */
	public String getTitolo2() {
		// Same lookup as getTitolo1, for the Titolo2 attribute.
		if (iXMLDocument!=null && iXMLDocument.getRootElement()!=null && iXMLDocument.getRootElement().element("Service")!=null)
			return iXMLDocument.getRootElement().element("Service").attributeValue("Titolo2");
		else
			return "";
	}
	
	/*************************************************************************************************
	 *		UTILITIES 														 						 		* 
	 *************************************************************************************************/

	protected String getDocXML() {
		// Fetches the answer for the current function input through the main frame; both the
		// constructor and each refresh use it.
		return UIXmlProvider.readXml(getMainFrame(), getFunInputStructure());
	}
	
	public boolean isMenuModule() {
		return true;
	}

	
	
	
	public String getModuleCode() {
		return "UIMAP_MODULE";
	}
	
	
	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
		
		ArrayList<CustomActionKeyFunction> vRetTable = new ArrayList<CustomActionKeyFunction>();
		
		// Ctrl+F5, fired on key release, opens the editor function for the code of the first
		// object; only vCodice varies in the function string.
		KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK, true);
		FunctionKeyObject vButtonKey = new FunctionKeyObject(vStroke, LangManager.getMessage("LAB.0292"));
		UIAbstractAction vAction = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			public void performLoocupAction() {
				
					
					String vCodice = UIMapModule.this.getOggetto1().getCodice();
					String vFun = "F(EDT;*EDTLET;) 1(MB;SCP_MAP;" + vCodice
							+ ") 2(OJ;*LIB;*LIBL) 3(;;) 4(;;) 5(;;) 6(;;) P()"; 
					
					// The function string is decoded into a GUI event and passed to the main
					// frame's guiActionRequested.
					GenericGuiEvent vGevent = new FunctionToGuiEventDecoder(this).getGuiEvent(vFun);
					UIMapModule.this.getMainFrame().guiActionRequested(vGevent);
				
			}
		};
		vRetTable.add(getCustomActionHashRow(vStroke, vButtonKey, vAction));

		// Ctrl+W, fired on key release, opens a small always-on-top frame with a text area and an
		// OK button, and sets iEdit while it is open. Pressing it again while the frame exists
		// does nothing.
		KeyStroke vStrokeW = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK, true);
		FunctionKeyObject vButtonKeyW = new FunctionKeyObject(vStrokeW, LangManager.getMessage("LAB.0153"));
		UIAbstractAction vActionW = new UIAbstractAction(this) {
			private static final long serialVersionUID = 1L;
			public void performLoocupAction() {
				if(iDrawTool == null){
					iEdit = true;
					iDrawTool = new JFrame(LangManager.getMessage("TIT.0027"));
					// The window's close button does nothing, so OK is the only way this code
					// dismisses it. OK clears iEdit and drops the frame, so the next Ctrl+W builds
					// a new one.
					iDrawTool.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
					iDrawTool.setSize(700,150);
					FrameUtilites.alwaysOnTop(iDrawTool, true);
					JTextArea vArea = new JTextArea();
					JPanel vPanel = new JPanel();
					JButton vOk = new JButton("OK");
					vOk.addActionListener(new ActionListener() {
						
						public void actionPerformed(ActionEvent e) {
							iEdit = false;
							iDrawTool.setVisible(false);
							iDrawTool = null;
						}
					});
					vPanel.setLayout(new BorderLayout());
					vPanel.add(vArea, BorderLayout.NORTH);
					vPanel.add(vOk, BorderLayout.SOUTH);
					iDrawTool.getContentPane().add(vPanel);
					iDrawTool.setVisible(true);
				}
			}
		};
		vRetTable.add(getCustomActionHashRow(vStrokeW, vButtonKeyW, vActionW));

		return vRetTable;
	}
	
	
	/**
	 * Legge lo script XML.<br> 
	 * 
	 * @param aXmlDocument documento che contiene lo script
	 * @return boolean: true = successo; false = insuccesso
	 */
	boolean readScript( Document	aXmlDocument )
	{
		// Returns false for a missing root, a missing Contenuto tag, or a content of just <br>
		// (ignoring case and surrounding blanks). In those cases iContentRows is left as it was.
		Element vRootEl = aXmlDocument != null ? aXmlDocument.getRootElement() : null;
		if	( vRootEl == null )
		{
			return false;
		}

			// Cerco il tag <Contenuto>
		Element vContentEl = vRootEl.element("Contenuto");
		if	(vContentEl == null)
		{
			return false;
		}

			// Controllo se il tag <Contenuto> non e' vuoto
		String vRawContent = vContentEl.getText();
		if ( vRawContent.trim().equalsIgnoreCase("<br>") )
		{
			return false;
		}
	     		
			// Splitto il file xml (Contenuto) con il separatore doppio dei 2 punti
	    iContentRows = vRawContent.split("::");
	    	// Preparo la struttura dell' XML

	    String vOMNewContent = UIMapScrReader.HEADXML + "<root>";
		vOMNewContent += root();
		vOMNewContent += "</root>";
		// The built text is parsed with the application encoding. Parsing only succeeds if every
		// row is valid as tag content; when it yields null, the else branch runs.
		iXMLScript = UIXmlUtilities.buildDocumentFromXmlString(vOMNewContent, MainApplication.ENCODING);
		if( iXMLScript != null ){
			try {
				iReader.analyze(iXMLScript);
			} catch (Exception e) {
				LogManager.error( e );
				return false;
			}
		} else {
			// A script that cannot be parsed is reported to the user and, in debug mode, logged
			// raw. The reader then analyses an empty root, so the map opens blank and the method
			// still returns true.
			createErrorMessage(iMainFrame, LangManager.getMessage("MSG.0013"), LangManager.getMessage("TIT.0034"));
			if( MainApplication.DEBUG ) {
				LogManager.logSYSOUT( vOMNewContent );
			}
			 // gestione di errore sullo script, viene mostrata una mappa vuota
			 iXMLScript = UIXmlUtilities.buildDocumentFromXmlString("<root></root>",MainApplication.ENCODING);	
			 try {
				 iReader.analyze(iXMLScript);
			 } catch (Exception e) {
				 LogManager.error( e );
				 return false;
			 }			 
		}
		return true;
	}
	
	
	/**
	 * Converts the rows into XML text. Everything from "//" on is removed from a row, blank rows
	 * are skipped, and the row's own text becomes the tag with its attributes, so a row D.SEZ
	 * a="1" becomes <D.SEZ a="1"/>. G.SUB and G.SET rows are not dispatched here; sectionData
	 * pulls them in after the G.SEZ row they follow.
	 */
	String root()
	{
		String vReturn = "";
	
		for(int y=0; y<iContentRows.length; y++)
		{
			int vIndex = iContentRows[y].indexOf("//");
				
			if( vIndex != -1 ) {
				iContentRows[y] = iContentRows[y].substring(0, vIndex);
			}
			if(!iContentRows[y].trim().equals("")) {
				int vSelection = -1;
				// Prefixes are tested on the untrimmed row, so a row with leading blanks matches
				// none of them and is dropped.
				if( iContentRows[y].startsWith("D.SEZ") ) {
					vSelection = 0;
				} else if( iContentRows[y].startsWith("G.SEZ") ) {
					vSelection = 1;
				} else if( iContentRows[y].startsWith("G.TIM") ) {
					vSelection = 2;
				}
		    	switch (vSelection) {
		    		case 0:
		    			vReturn += sectionDef(y);
		    			break;
		    			
		    		case 1:
		    			vReturn += sectionData(y);
		    			break;
				
		    		case 2:
		    			vReturn += ref(y);
		    			break;
				}
			}
		}
		if(vReturn.indexOf("<br>") != -1) {
			return vReturn.replaceAll("<br>", "");
		} else {
			return vReturn;
		}
	}

	/**
	 * Timer row, emitted as an empty element in the same way as a section definition.
	 */
	String ref( int aRow )
	{
		String vReturn = "<";
		vReturn += iContentRows[aRow];
		vReturn += "/>";
		return vReturn;
	}

	String sectionDef(int aRow)
	{
		String vReturn = "<";
		vReturn += iContentRows[aRow];
		vReturn += "/>";
		return vReturn;
	}
	
	
	/**
	 * Emits a G.SEZ row as an open element, nests the G.SUB groups that follow it, and always
	 * closes it with </G.SEZ>. A G.SEZ row with no G.SUB after it gives an empty element, and the
	 * bounds check stops the last row from looking past the array.
	 */
	String sectionData(int aRow)
	{
		String vReturn = "<";
		
		vReturn += iContentRows[aRow];
		vReturn += ">";
		try
		{
			if(aRow + 1 < iContentRows.length && iContentRows[aRow + 1].startsWith("G.SUB")) {
				vReturn += subObject(aRow + 1);
			}
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			LogManager.error(ex);
		}
		vReturn += "</G.SEZ>";
		return vReturn;
	}


	/**
	 * Consumes the run of G.SUB rows starting at aRow, each with the G.SET rows right after it as
	 * self-closing children. Rows G.SUB a, G.SET b, G.SET c, G.SUB d give <G.SUB a><G.SET
	 * b/><G.SET c/></G.SUB><G.SUB d></G.SUB>. It stops at the first row of another kind or at the
	 * end of the rows. root has not yet stripped comments from rows after its current one, so each
	 * row is cut at "//" here.
	 */
	String subObject( int aRow )
	{
		String vReturn = "";
		boolean vItera;
		
		if (aRow < iContentRows.length)
		{
			vItera = true;
		}
		else
		{
			vItera = false;
		}
		while (vItera && iContentRows[aRow].startsWith("G.SUB"))
		{
			vReturn += "<" + iContentRows[aRow].split("//")[0] + ">";
			aRow++;
			if (aRow < iContentRows.length)
			{
				vItera = true;
			}
			else
			{
				vItera = false;
			}
			while ( vItera && iContentRows[aRow].startsWith("G.SET") )
			{
				vReturn += "<" + iContentRows[aRow].split("//")[0] + "/>";
				aRow++;
				if (aRow < iContentRows.length)
				{
					vItera = true;
				}
				else
				{
					vItera = false;
				}
			}
			vReturn += "</G.SUB>";
		}

		return vReturn;
	}

	
	
	
	/**
	 * Imposta l'immagine di background della mappa
	 * @param	aImageBgd 	pathname dell'immagine
	 */
	public void setBgdMapModule( String aImageBgd )
	{
		// Loads the image from a file path through the default Toolkit and blocks until the
		// MediaTracker reports it loaded; an interruption is only logged.
		MediaTracker vTracker = new MediaTracker( this );
		iImageBgd = Toolkit.getDefaultToolkit().getImage( aImageBgd );
		vTracker.addImage( iImageBgd, 0 );
		try
		{
			vTracker.waitForAll();
		}
		catch( Exception e )
		{
			LogManager.error( e );
		}
	}
	
	
/**
 * Recomputes the thousandths-per-pixel factors for the new size and shares them with every panel's
 * grill. setPerc is called on each label only after all grills are updated, then the panel is
 * revalidated.
 */
public void componentResized(ComponentEvent e) {
		
		
		iXPercModule = UIMapLabelImage.MILLE/getWidth();
		iYPercModule = UIMapLabelImage.MILLE/getHeight();
		for	(int p=0; p<iPanelBackground.length; p++) {
			iPanelBackground[p].getILabelBackground().iUIMapGrill.iXPercModule = iXPercModule;
			iPanelBackground[p].getILabelBackground().iUIMapGrill.iYPercModule = iYPercModule;
		}
		for (int h=0; h<iPanelBackground.length; h++) {
			iPanelBackground[h].getILabelBackground().setPerc();
		}
		this.revalidate();
	}
	
//------------------------------------------------------------------------------------------------	
	public void componentHidden(ComponentEvent e) {
	}

//------------------------------------------------------------------------------------------------	
	public void componentShown(ComponentEvent e) {
	}

//------------------------------------------------------------------------------------------------	
	public void componentMoved(ComponentEvent e) {
	}
	
//------------------------------------------------------------------------------------------------	
	Document getXmlScript() {
		return this.iXMLScript;
	}

//------------------------------------------------------------------------------------------------		
	public String getTipo() {
		return this.iTipo;
	}	
	
//------------------------------------------------------------------------------------------------
	public String getParametro() {
		return this.iParametro;
	}
	
//------------------------------------------------------------------------------------------------
	public String getCodice() {
		return this.iCodice;
	}
	
//------------------------------------------------------------------------------------------------
	public void mouseDragged(MouseEvent e) {
	}

//------------------------------------------------------------------------------------------------	
	public void mouseMoved(MouseEvent e) {
		// Multiplying a pixel by the factor gives map units, so with a factor of 2, x 150 shows as
		// xModule 300. Section coordinates are not known here, so placeholders are shown for them.
		getMainFrame().setTextStatusBarLabel("xSection: XXX | ySection: XXX"+" - xModule: " + (int)(e.getX()*iXPercModule) + " yModule:" + (int)(e.getY()*iYPercModule) + " ");
	}

//------------------------------------------------------------------------------------------------	
	public void mouseMoved(MouseEvent e, int x, int y) {
		
		// Same report, with section coordinates supplied by the caller.
		getMainFrame().setTextStatusBarLabel("xSection: " + x + " ySection: " + y + " | xModule: " + (int)(e.getX()*iXPercModule) + " yModule:" + (int)(e.getY()*iYPercModule) + " ");
	}
	
//------------------------------------------------------------------------------------------------
	public UIMapPanelBackground[] getIPanelBackground() {
		return this.iPanelBackground;
	}
	
//------------------------------------------------------------------------------------------------
	public void setIPanelBackground(UIMapPanelBackground[] aPanelBackground) {
		this.iPanelBackground = aPanelBackground;
	}

//------------------------------------------------------------------------------------------------	
	public void addIPanelBackgroundElem(UIMapPanelBackground aPanelBackgroundObj, int aIndex) {
		// The array must already have been set large enough through setIPanelBackground; this only
		// stores into an existing slot.
		this.iPanelBackground[aIndex] = aPanelBackgroundObj;
	}
	
//------------------------------------------------------------------------------------------------	
	public UIMapPanelBackground getIPanelBackgroundElem(int aIndex) {
		return this.iPanelBackground[aIndex];
	}
	
//------------------------------------------------------------------------------------------------	
	public float getIXPercModule() {
		return iXPercModule;
	}

//------------------------------------------------------------------------------------------------	
	public void setIXPercModule(float aPercModule) {
		iXPercModule = aPercModule;
	}

//------------------------------------------------------------------------------------------------	
	public float getIYPercModule() {
		return iYPercModule;
	}

//------------------------------------------------------------------------------------------------	
	public void setIYPercModule(float aPercModule) {
		iYPercModule = aPercModule;
	}
	
//------------------------------------------------------------------------------------------------	
	public UIMapScrReader getIReader() {
		return this.iReader;
	}
	
//------------------------------------------------------------------------------------------------	
	public void setIReader(UIMapScrReader aReader) {
		this.iReader = aReader;
	}
	
//------------------------------------------------------------------------------------------------	
	public boolean isIEdit() {
		return iEdit;
	}

//------------------------------------------------------------------------------------------------	
	public void setIEdit(boolean aEdit) {
		iEdit = aEdit;
	}

//------------------------------------------------------------------------------------------------	
	public JFrame getIDrawTool() {
		return iDrawTool;
	}

//------------------------------------------------------------------------------------------------	
	public void setIDrawTool(JFrame aDrawTool) {
		iDrawTool = aDrawTool;
	}
	
	/**
	 * Builds an XML fragment naming the graphic object's code and the current function input,
	 * substitutes it for {0} in the documentation function string, and sends the result to the
	 * main frame.
	 */
	public void functionF1Performed(){
		Oggetto componente = this.getOggettoGrafico();
		String vFun = "F(EXD;*SCO;) 2(MB;SCP_SCH;B£DOCU_F01) INPUT({0})";
		String xml = "<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?>"
					+"<UiTelbetix>"
						+"<Componente Type=\""+componente.getCodice()
						+"\" Function=\""+this.getFunInputStructure().toString()+"\"/>"
					+"</UiTelbetix>";
		vFun = MessageFormat.format(vFun, xml);
		getMainFrame().guiActionRequested(vFun);
		
	}

}
