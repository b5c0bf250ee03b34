/*
 * Shows a dialog that asks the server for an XML list of objects, builds a selectable grid from
 * it, and reports whether the user closed it with OK or cancel. Each constructor picks a default
 * function: a given search function, a service and method pair, or a fixed list query. It then
 * calls loadXml, which sends the request through UIXmlService and parses the reply, and
 * initDialog, which lays out the window and fills the query, schema and order-by combos and the
 * table from the parsed document. Later actions (combo changes, code or description search,
 * reload, the configuration button) change iXmlService, iScriptRicerca or iG30Response and call
 * reload, which runs the same two steps again; the next-rows action appends pages to the existing
 * table instead. The function strings read from the grid's popup entries decide which bottom
 * buttons are enabled, and the caller reads getExitMode and the selected objects once the dialog
 * is hidden.
 */
package Telbetix.smeui.uiobjectselection;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.LightWeightJComboBox;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uicommand.UILoocUpAnnullButton;
import Telbetix.smeui.uicommand.UILoocUpDialog;
import Telbetix.smeui.uicommand.UILoocUpOKButton;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.tablepanel.ObjectSelectionEvent;
import Telbetix.smeui.uidatastructure.uigridxml.tablepanel.ObjectSelectionListener;
import Telbetix.smeui.uidatastructure.uigridxml.tablepanel.UIGridXmlTablePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Document;
import org.dom4j.Element;

public class UIObjectSelectionDialog extends ParentModalDialog implements GuiEventListener, MouseListener, ActionListener, WindowListener, ObjectSelectionListener {

	private static final long serialVersionUID = 5697986640304436999L;
	/**
	 * Stores the request header of every XML call, one entry per loadXml and per next-rows page.
	 * Nothing clears it, so it keeps growing for as long as the dialog lives, and the function
	 * list button shows all of it.
	 */
	Vector iDebugFunctionList = new Vector();
	/**
	 * Receives the GUI events this dialog forwards. main passes null, and only
	 * notifyFunctionPreviewText checks for null. guiActionRequested and the table, edit-script and
	 * doc handlers call it directly, so those paths need a listener to be set.
	 */
	GuiEventListener iGuiListener = null;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel iHeaderPanel = new JPanel();
	JPanel iCenterPanel = new JPanel();
	JPanel iBottomPanel = new JPanel();
	Border iPanelBorder;
	BorderLayout borderLayout2 = new BorderLayout();
	FlowLayout flowLayout1 = new FlowLayout();
	UILoocUpOKButton iOKButton = null;
	UILoocUpAnnullButton iAnnullButton = null;

	UIGridXmlTablePanel iTablePanel = null;

	/**
	 * Document from the last successful loadXml. It is null when a configuration step returned an
	 * empty response, and then neither initDialog nor the condition button builds any components.
	 */
	Document iXmlDocument = null;
	String iTipo = "";
	String iParametro = "";
	/**
	 * Sent as the service parameter on every loadXml. searchRequested rewrites it with a "+!" or
	 * "+?" prefix, and the value is kept across later reloads.
	 */
	String iScriptRicerca = "";

	/**
	 * Function run when no query is chosen; each constructor sets it, and the value never changes
	 * afterwards.
	 */
	UIFunInputStructure iDefaultExec = null;
	UIFunInputStructure iLastExec = null;
	/**
	 * Service used by the next loadXml. Callers replace it to choose which function runs; when it
	 * is null, loadXml builds a new one from iDefaultExec.
	 */
	UIXmlService iXmlService = null;

	/**
	 * Maps each item code to its combo item and is rebuilt on every load. If two entries share a
	 * Codice, the map keeps only the later one while the combo shows both.
	 */
	private Hashtable iQueriesList = null;
	private String iQueryExtDesc = "";
	private Hashtable iSchemaList;
	private String iSchemaExtDesc;
	private Hashtable iOrderByList;
	private String iOrderByExtDesc;

	private JButton iFunctionListButton;

	/**
	 * Result of the last configuration dialog closed with OK. loadXml sends it as the service
	 * input, and any combo change clears it so an old configuration does not follow a new query.
	 */
	private String iG30Response = "";
	/**
	 * Exec string of the *NEXT popup entry. When it is empty, the next-rows button is disabled and
	 * keyboard paging does nothing.
	 */
	private String iNextRowFunction = "";
	private JButton iEditScriptButton;
	private String iConfigFunction = "";

	/**
	 * Stays NO_EXIT until the dialog closes. It becomes OK through the OK button, Enter in the
	 * table or a double click, and ANNULL through the cancel button or by closing the window.
	 */
	private int iExitMode = NO_EXIT;

	public final static int NO_EXIT = -1;
	public final static int OK = 0;
	public final static int ANNULL = 1;
	JButton iXmlButton = new JButton();
	private static final boolean DEBUG = false;
	long iXmlLoadTime = 0;
	long iGraphicsTime = 0;
	JButton iReloadButton = new JButton();
	JPanel iQueryPanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel iRowNrLabel = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel iQueryLabel = new JLabel();
	JLabel iSchemaLabel = new JLabel();
	JLabel iOrderByLabel = new JLabel();
	JButton iConditionButton = new JButton();
	JButton iNextRowsButton = new JButton();
	JButton iTableButton = new JButton();
	LightWeightJComboBox iQueryComboBox = new LightWeightJComboBox();
	LightWeightJComboBox iSchemaComboBox = new LightWeightJComboBox();
	LightWeightJComboBox iOrderByComboBox = new LightWeightJComboBox();

	private String iEdtScpFunction;
	private boolean iTableExportEnabled = true;
	private JButton iDocButton;
	private String iDocFunction;

	/**
	 * Two-step flag for keyboard paging. Releasing Page Down or Down on the last row arms it the
	 * first time and loads the next page the second time. Ctrl+End arms it at once, and moving the
	 * selection to any other row clears it.
	 */
	protected boolean iLastRowSelected;
	private JPanel iHeaderBottomPanel;
	private JLabel iCodeLabel;
	private JTextField iCodeTextField;
	private JLabel iDescLabel;
	private JTextField iDescTextField;

	/**
	 * Selected index stored after each combo load, so the combos can be reset if a reload started
	 * by a combo change fails.
	 */
	private int iQueryComboLastSelectedIndex;

	private int iSchemaComboLastSelectedIndex;

	private int iOrderByComboLastSelectedIndex;

	/**
	 * When not null, loadXml sets this code as the server of iDefaultExec before every request.
	 */
	private String iExtServerCode;

	/**
	 * Uses no external server, service or search function, so the fixed list query is the default;
	 * for example, tipo "CN" and parametro "CLI" give "F(QRY;JASER_02;OGG.LIS) 1(CN;CLI;)".
	 */
	public UIObjectSelectionDialog(Frame aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, null, null, null, null);
	}

	public UIObjectSelectionDialog(Frame aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca, String aExtServerCode) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, null, null, null);
	}

	/**
	 * The given search function takes priority over any service and method pair.
	 */
	public UIObjectSelectionDialog(Frame aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca, String aExtServerCode, UIFunInputStructure aFunSearch) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, null, null, aFunSearch);
	}

	public UIObjectSelectionDialog(Frame aFather, GuiEventListener aGuiListener, String aTipo, String aParametro,
			String aScriptRicerca, String aExtServerCode, String aServizio, String aFunz_e_metodo)
			throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, aServizio, aFunz_e_metodo, null);
	}

	/**
	 * Full constructor. Every public constructor with a Frame owner ends here, and any failure
	 * while loading or building throws out, so the caller never gets a half-built dialog.
	 */
	private UIObjectSelectionDialog(Frame aFather, GuiEventListener aGuiListener, String aTipo, String aParametro,
			String aScriptRicerca, String aExtServerCode, String aServizio, String aFunz_e_metodo,
			UIFunInputStructure aFunSearch)
			throws UIObjSelectionException {
		super(aFather, true);

		iTipo = aTipo;
		iParametro = aParametro;
		iGuiListener = aGuiListener;
		iScriptRicerca = aScriptRicerca;
		iExtServerCode = aExtServerCode;
		UIFunctionDecoder vFunDec = null;
		/*
		 * se viene passata una funzione di ricerca la si usa come
		 * funzione di default
		 */
		if (aFunSearch != null) {
			iDefaultExec = aFunSearch;
		} else if (aServizio != null && aFunz_e_metodo != null) {
			vFunDec = new UIFunctionDecoder("F(QRY;" + aServizio + ";" + aFunz_e_metodo + ") 1(" + iTipo + ";" + iParametro + ";)");
			iDefaultExec = vFunDec.getFunInput();
		} else {
			vFunDec = new UIFunctionDecoder("F(QRY;JASER_02;OGG.LIS) 1(" + iTipo + ";" + iParametro + ";)");
			iDefaultExec = vFunDec.getFunInput();
		}
		// loadXml has to run before initDialog, because initDialog builds every component from
		// iXmlDocument.
		loadXml();

		initDialog();
	}

	public UIObjectSelectionDialog(Dialog aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, null, null, null, null);
	}

	public UIObjectSelectionDialog(Dialog aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca, String aExtServerCode) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, null, null, null);
	}

	public UIObjectSelectionDialog(Dialog aFather, GuiEventListener aGuiListener, String aTipo, String aParametro,
			String aScriptRicerca, String aExtServerCode, String aServizio, String aFunz_e_metodo)
			throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, aServizio, aFunz_e_metodo, null);
	}

	public UIObjectSelectionDialog(Dialog aFather, GuiEventListener aGuiListener, String aTipo, String aParametro, String aScriptRicerca, String aExtServerCode, UIFunInputStructure aFunSearch) throws UIObjSelectionException {
		this(aFather, aGuiListener, aTipo, aParametro, aScriptRicerca, aExtServerCode, null, null, aFunSearch);
	}

	/**
	 * Same steps as the Frame-owned constructor. iExtServerCode is assigned just before loadXml,
	 * which is still early enough for the server override.
	 */
	private UIObjectSelectionDialog(Dialog aFather, GuiEventListener aGuiListener, String aTipo, String aParametro,
			String aScriptRicerca, String aExtServerCode, String aServizio, String aFunz_e_metodo,
			UIFunInputStructure aFunSearch)
			throws UIObjSelectionException {
		super(aFather, true);

		iTipo = aTipo;
		iParametro = aParametro;
		iGuiListener = aGuiListener;
		iScriptRicerca = aScriptRicerca;

		UIFunctionDecoder vFunDec = null;
		/*
		 * se viene passata una funzione di ricerca la si usa come
		 * funzione di default
		 */
		if (aFunSearch != null) {
			iDefaultExec = aFunSearch;
		} else {
			if (aServizio != null && aFunz_e_metodo != null) {
				vFunDec = new UIFunctionDecoder("F(QRY;" + aServizio + ";" + aFunz_e_metodo + ") 1(" + iTipo + ";" + iParametro + ";)");
			} else {
				vFunDec = new UIFunctionDecoder("F(QRY;JASER_02;OGG.LIS) 1(" + iTipo + ";" + iParametro + ";)");
			}
			iDefaultExec = vFunDec.getFunInput();
		}
		iExtServerCode = aExtServerCode;
		loadXml();

		initDialog();
	}

	/**
	 * Delegates to the current table panel, so it needs loadTable to have run. Each reload creates
	 * a new panel, and listeners added earlier stay on the panel they were added to.
	 */
	public void addObjectSelectionListener(ObjectSelectionListener aObjSelListener) {

		iTablePanel.addObjectSelectionListener(aObjSelListener);
	}

	public void removeObjectSelectionListener(ObjectSelectionListener aObjSelListener) {

		iTablePanel.removeObjectSelectionListener(aObjSelListener);
	}

	/**
	 * The OK and cancel buttons are created first because jbInit sets their text and adds them to
	 * the bottom panel. Errors from jbInit are logged and layout continues.
	 */
	private void initDialog() throws UIObjSelectionException {

		iOKButton = new UILoocUpOKButton(true) {

			private static final long serialVersionUID = 1L;

			public void doAction(ActionEvent evt) {

				requestOKButton(evt);
			}
		};

		iAnnullButton = new UILoocUpAnnullButton(true) {

			private static final long serialVersionUID = 1L;

			public void doAction(ActionEvent evt) {

				requestAnnullButton(evt);
			}
		};

		addWindowListener(this);

		try {
			jbInit();
		} catch (Exception e) {
			LogManager.error(e);
		}

		if (!iTableExportEnabled) {
			iTableButton.setEnabled(false);
			iTableButton.setVisible(false);
		}

		// With no document, for example after a configuration that returned nothing, the combos
		// and table are not built, but the window is still sized.
		if (iXmlDocument != null) {

			// A failure while building the table is raised as UIObjSelectionException and leaves
			// the constructor.
			loadAllGraphicsComponents();

			if (iTablePanel.getDataTable() == null) {
				ExtendedOptionPane.showErrorDialog(getOwner(), LangManager.getMessage("MSG.0002"), LangManager
						.getMessage("MSG.0074"));
			}
		}

		calculateWindowDimension();
	}

	/**
	 * Each step reads iXmlDocument, so callers make sure it is not null. initDialog, reload and
	 * the condition button all use this same sequence.
	 */
	private void loadAllGraphicsComponents() throws UIObjSelectionException {

		loadFilteredFlagState();
		loadQueryCombo();
		loadSchemaCombo();
		loadOrderByCombo();
		loadTable();
	}

	/**
	 * A grid with exactly two columns is packed to its preferred size and centred. Otherwise, when
	 * the owner is another object list, the dialog takes the owner's size minus 30 pixels (for
	 * example, an 800x600 owner gives 770x570, a 15 pixel margin on each side) and is centred on
	 * it. In any other case it is centred with a gap of 100 horizontally and vertically.
	 */
	private void calculateWindowDimension() {

		if (iTablePanel != null && iTablePanel.getDataTable() != null && iTablePanel.getDataTable().getColumnCount() == 2) {
			//se la tabella ha un numero di colonne pari a 2 (codice, testo)
			//allora si può dimensionare con il preferred size
			pack();
			FrameUtilities.centraFinestra(this);
		} else {

			if (getOwner() instanceof UIObjectSelectionDialog) {
				//la owner è una lista oggetti già caricata,
				//quindi si centra sulla owner con dimensioni appena più piccole
				//della owner (di 15 pixel per lato)
				setSize(getOwner().getWidth() - 30, getOwner().getHeight() - 30);
				FrameUtilites.centraFinestraSuComponente(this, getOwner(), true);
			} else {
				FrameUtilites.centraFinestraConGap(this, 100, 100);
			}
		}
	}

	private void loadXml() throws UIObjSelectionException

	{

		// The external server is applied to iDefaultExec even when iXmlService was built from
		// another function, so it only affects requests that run the default function.
		if (getExternalServerCode() != null) {
			iDefaultExec.setServer(getExternalServerCode());
		}

		// An existing service is reused, so the function it was built on is run again. Setting
		// iXmlService to null falls back to the default function.
		if (iXmlService == null) {
			iXmlService = new UIXmlService(iDefaultExec);
		}

		// Parameter and input are set again on every call, so the current search script and
		// configuration response always go with the request.
		iXmlService.setParametro(iScriptRicerca);
		iXmlService.setInput(iG30Response);

		iDebugFunctionList.addElement(iXmlService.getHeader());

		// The request carries both the client session ID and the server session ID linked to it.
		String vXml = iXmlService.requestXML(MainGuiFrame.getClientSessionID(), AbstractNetServer.getInstance()
				.getServerSessionID(MainGuiFrame.getClientSessionID()), true);

		if (StringUtility.isNotEmptyString(vXml)) {

			if (MainApplication.DEBUG) {
				LogManager.logSYSOUT("UIObjectSelectionDialog.loadXml(): XML letto da AS400=\n" + vXml + "\n ------- fine XML query -----");
			}

			iXmlDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);

			if (iXmlDocument != null) {

				// If the server asks for configuration, the configuration dialog runs. With OK and
				// a non-empty result, it calls loadXml again using that result as input. On cancel
				// it throws an exception with an empty message, which callers take as a silent
				// abort.
				Element vConfigActionNode = (Element) iXmlDocument.getRootElement().selectSingleNode(
						"Actions/Action[@Type=\"config\"]");

				if (vConfigActionNode != null) {

					String vFunction = vConfigActionNode.attributeValue("Action");

					if (StringUtility.isNotEmptyString(vFunction)) {

						executeG30Config(vFunction);
					}

				} else {

					// With no configuration step, the function the server says it ran is saved so
					// the reload button can repeat it. On the configuration path, iLastExec is set
					// by the nested loadXml call instead.
					Element vServiceNode = (Element) iXmlDocument.getRootElement().selectSingleNode("Service");

					String vLastExec = vServiceNode.attributeValue("Funzione");

					UIFunctionDecoder vFunDec = new UIFunctionDecoder(vLastExec);

					iLastExec = vFunDec.getFunInput();

				}

			} else {
				// XML that cannot be parsed is opened in the debug viewer before the exception is
				// thrown, so the raw reply can be inspected.
				XmlDebug vDbg = new XmlDebug();
				vDbg.showXml(vXml);
				throw new UIObjSelectionException(LangManager.getMessage("MSG.0013"));
			}
		} else {
			throw new UIObjSelectionException(LangManager.getMessage("MSG.0277"));
		}
	}

	public void setTipo(String aTipo) {

		iTipo = aTipo;
	}

	public void setParametro(String aParametro) {

		iParametro = aParametro;
	}

	public void setScriptRicerca(String aScriptRicerca) {

		iScriptRicerca = aScriptRicerca;
	}

	/**
	 * Sets the wait cursor and only resets it after a full success. When loadXml or the rebuild
	 * throws, the caller restores the cursor, for example through reloadFailed or the combo and
	 * condition handlers.
	 */
	public void reload() throws UIObjSelectionException {

		CursorUtility.setWaitCursor(this);
		loadXml();
		loadAllGraphicsComponents();
		iTablePanel.revalidate();
		repaint();
		// The overridden repaint also resizes the window for the new table, and requestFocus moves
		// focus on to the table panel.
		requestFocus();
		CursorUtility.setDefaultCursor(this);
	}

	/**
	 * The default colour is taken from a new JButton, and the condition button turns yellow only
	 * when the QRY node has Filtered="1", showing that a filter is active.
	 */
	private void loadFilteredFlagState() {

		Color vBackColor = new JButton().getBackground();

		Element vQRYNode = (Element) iXmlDocument.getRootElement().selectSingleNode("Setup/Program/QRY");

		if (vQRYNode != null) {

			String vFilteredFlagValue = vQRYNode.attributeValue("Filtered");

			if (vFilteredFlagValue != null && vFilteredFlagValue.equals("1")) {

				vBackColor = Color.YELLOW;
			}
		}

		iConditionButton.setBackground(vBackColor);
	}

	private void loadQueryCombo() {

		// The listener is removed while the combo is rebuilt, so that removeAllItems, addItem and
		// setSelectedItem do not call actionPerformed and start a second reload.
		iQueryComboBox.removeActionListener(this);
		iQueryComboBox.removeAllItems();
		iQueriesList = new Hashtable();

		// The default item is always at index 0, keyed by DEFAULT, and holds iDefaultExec so the
		// combo can show it.
		UIFunctionComboObject vTmpQueryObj = new UIFunctionComboObject("", "", UIFunctionComboObject.DEFAULT, "Query di default", iDefaultExec.toString());

		iQueriesList.put(UIFunctionComboObject.DEFAULT, vTmpQueryObj);
		iQueryComboBox.addItem(vTmpQueryObj);

		List vQryNodes = iXmlDocument.getRootElement().selectNodes("Setup/Program/QRYLIST/Oggetto");

		Iterator vIter = vQryNodes.iterator();

		Element vTmpElem = null;

		while (vIter.hasNext()) {

			vTmpElem = (Element) vIter.next();

			String vTipo = vTmpElem.attributeValue("Tipo");
			String vParametro = vTmpElem.attributeValue("Parametro");
			String vCodice = vTmpElem.attributeValue("Codice");
			String vTesto = vTmpElem.attributeValue("Testo");
			String vExec = vTmpElem.attributeValue("Exec");

			vTmpQueryObj = new UIFunctionComboObject(vTipo, vParametro, vCodice, vTesto, vExec);
			iQueriesList.put(vCodice, vTmpQueryObj);
			iQueryComboBox.addItem(vTmpQueryObj);
		}

		Element vSelectedQueryNode = (Element) iXmlDocument.getRootElement().selectSingleNode("Setup/Program/QRY");

		if (vSelectedQueryNode != null) {

			// An empty or missing Cod attribute on QRY selects the default query.
			String vQueryCode = StringUtility.isNotEmptyString(vSelectedQueryNode.attributeValue("Cod")) ? vSelectedQueryNode
					.attributeValue("Cod")
					: UIFunctionComboObject.DEFAULT;

			Element vTextSelectedQueryNode = (Element) vSelectedQueryNode.selectSingleNode("TEXT");

			if (vTextSelectedQueryNode != null) {

				// iQueryExtDesc changes only when a TEXT child exists; otherwise the tooltip keeps
				// the text from an earlier load.
				iQueryExtDesc = StringUtility.isNotEmptyString(vTextSelectedQueryNode.getText()) ? vTextSelectedQueryNode
						.getText()
						: "";

			}

			iQueryComboBox.setSelectedItem(iQueriesList.get(vQueryCode));
			iQueryComboBox.setToolTipText(iQueryExtDesc);

			iQueryComboLastSelectedIndex = iQueryComboBox.getSelectedIndex();
		}

		iQueryComboBox.addActionListener(this);
	}

	private void loadSchemaCombo() {

		iSchemaComboBox.removeActionListener(this);
		iSchemaComboBox.removeAllItems();
		iSchemaList = new Hashtable();

		UIFunctionComboObject vTmpSchemaObj = new UIFunctionComboObject("", "", UIFunctionComboObject.DEFAULT, "Schema di default", "");

		iSchemaList.put(UIFunctionComboObject.DEFAULT, vTmpSchemaObj);
		iSchemaComboBox.addItem(vTmpSchemaObj);

		List vSchemaNodes = iXmlDocument.getRootElement().selectNodes("Setup/Program/SCHLIST/Oggetto");

		// When SCHLIST has no entries, only the default item exists and the combo is disabled, so
		// the user cannot pick a schema.
		if (vSchemaNodes.size() > 0) {

			Iterator vIter = vSchemaNodes.iterator();

			Element vTmpElem = null;

			while (vIter.hasNext()) {

				vTmpElem = (Element) vIter.next();

				String vTipo = vTmpElem.attributeValue("Tipo");
				String vParametro = vTmpElem.attributeValue("Parametro");
				String vCodice = vTmpElem.attributeValue("Codice");
				String vTesto = vTmpElem.attributeValue("Testo");
				String vExec = vTmpElem.attributeValue("Exec");

				vTmpSchemaObj = new UIFunctionComboObject(vTipo, vParametro, vCodice, vTesto, vExec);
				iSchemaList.put(vCodice, vTmpSchemaObj);
				iSchemaComboBox.addItem(vTmpSchemaObj);
			}

			Element vSelectedSchemaNode = (Element) iXmlDocument.getRootElement().selectSingleNode("Setup/Program/SCH");

			if (vSelectedSchemaNode != null) {

				String vSchemaCode = StringUtility.isNotEmptyString(vSelectedSchemaNode.attributeValue("Cod")) ? vSelectedSchemaNode
						.attributeValue("Cod")
						: UIFunctionComboObject.DEFAULT;

				Element vTextSelectedSchemaNode = (Element) vSelectedSchemaNode.selectSingleNode("TEXT");

				if (vTextSelectedSchemaNode != null) {

					iSchemaExtDesc = StringUtility.isNotEmptyString(vTextSelectedSchemaNode.getText()) ? vTextSelectedSchemaNode
							.getText()
							: "";

				}

				// A code that the server did not list falls back to the default item, and the
				// tooltip is left unchanged.
				if (iSchemaList.containsKey(vSchemaCode)) {

					iSchemaComboBox.setSelectedItem(iSchemaList.get(vSchemaCode));
					iSchemaComboBox.setToolTipText(iSchemaExtDesc);

				} else {

					iSchemaComboBox.setSelectedItem(iSchemaList.get(UIFunctionComboObject.DEFAULT));
				}

				iSchemaComboLastSelectedIndex = iSchemaComboBox.getSelectedIndex();
			}

			iSchemaComboBox.setEnabled(true);

		} else {

			iSchemaComboBox.setEnabled(false);
		}

		iSchemaComboBox.addActionListener(this);
	}

	/**
	 * Same structure as the schema combo, read from ORDLIST for the items and ORD for the
	 * selection.
	 */
	private void loadOrderByCombo() {

		iOrderByComboBox.removeActionListener(this);
		iOrderByComboBox.removeAllItems();
		iOrderByList = new Hashtable();

		UIFunctionComboObject vTmpOrderByObj = new UIFunctionComboObject("", "", UIFunctionComboObject.DEFAULT, "Ordinamento di default", "");

		iOrderByList.put(UIFunctionComboObject.DEFAULT, vTmpOrderByObj);
		iOrderByComboBox.addItem(vTmpOrderByObj);

		List vOrderByNodes = iXmlDocument.getRootElement().selectNodes("Setup/Program/ORDLIST/Oggetto");

		if (vOrderByNodes.size() > 0) {

			Iterator vIter = vOrderByNodes.iterator();

			Element vTmpElem = null;

			while (vIter.hasNext()) {

				vTmpElem = (Element) vIter.next();

				String vTipo = vTmpElem.attributeValue("Tipo");
				String vParametro = vTmpElem.attributeValue("Parametro");
				String vCodice = vTmpElem.attributeValue("Codice");
				String vTesto = vTmpElem.attributeValue("Testo");
				String vExec = vTmpElem.attributeValue("Exec");

				vTmpOrderByObj = new UIFunctionComboObject(vTipo, vParametro, vCodice, vTesto, vExec);
				iOrderByList.put(vCodice, vTmpOrderByObj);
				iOrderByComboBox.addItem(vTmpOrderByObj);
			}

			Element vSelectedOrderByNode = (Element) iXmlDocument.getRootElement().selectSingleNode("Setup/Program/ORD");

			if (vSelectedOrderByNode != null) {

				String vOrderByCode = StringUtility.isNotEmptyString(vSelectedOrderByNode.attributeValue("Cod")) ? vSelectedOrderByNode
						.attributeValue("Cod")
						: UIFunctionComboObject.DEFAULT;

				Element vTextSelectedOrderByNode = (Element) vSelectedOrderByNode.selectSingleNode("TEXT");

				if (vTextSelectedOrderByNode != null) {

					iOrderByExtDesc = StringUtility.isNotEmptyString(vTextSelectedOrderByNode.getText()) ? vTextSelectedOrderByNode
							.getText()
							: "";

				}

				if (iOrderByList.containsKey(vOrderByCode)) {

					iOrderByComboBox.setSelectedItem(iOrderByList.get(vOrderByCode));
					iOrderByComboBox.setToolTipText(iOrderByExtDesc);

				} else {

					iOrderByComboBox.setSelectedItem(iOrderByList.get(UIFunctionComboObject.DEFAULT));
				}

				iOrderByComboLastSelectedIndex = iOrderByComboBox.getSelectedIndex();
			}

			iOrderByComboBox.setEnabled(true);

		} else {

			iOrderByComboBox.setEnabled(false);
		}

		iOrderByComboBox.addActionListener(this);
	}

	private void loadTable() throws UIObjSelectionException {

		// The previous table panel is removed so that each load shows only the newly built panel.
		iCenterPanel.removeAll();

		try {

			// The new panel gets this dialog as its listener, so popup requests from the grid
			// arrive at guiActionRequested.
			iTablePanel = new UIGridXmlTablePanel(getOwner(), this, iXmlDocument, 1, 1);

			// Mouse clicks on the tables go to mouseClicked, where a double click closes the
			// dialog with OK.
			iTablePanel.addMouseListenerToTables(this);

			/*
			 * per permettere premendo invio di lanciare l'azione
			 * di OK, anche se si è posizionati dentro una tabella
			 */
			AbstractAction vEnterKeyListener = new AbstractAction() {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent aEvt) {

					//qui devo fare accadere quello che si fa al click sul pulsante OK!
					requestOKButton(aEvt);
				}
			};

			// Runs only on the last row. For example, with 50 rows and row 49 selected, the first
			// key release arms iLastRowSelected and the second loads the next page, if one is
			// available.
			AbstractAction vPgDownKeyListener = new AbstractAction() {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent aEvt) {

					if (iTablePanel.getDataTable().getSelectedRow() == (iTablePanel.getDataTable().getRowCount() - 1)) {
						if (iLastRowSelected) {
							requestPgDownOnLastItem();
						} else {
							iLastRowSelected = true;
						}
					}
				}
			};

			AbstractAction vCtrlEndKeyListener = new AbstractAction() {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent aEvt) {

					iLastRowSelected = true;
				}
			};

			// Clears the flag when a selection change starts on any row but the last, so the
			// two-step count starts again after the user moves away.
			iTablePanel.getDataTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent aE) {

					if (aE.getFirstIndex() != (iTablePanel.getDataTable().getRowCount() - 1)) {
						iLastRowSelected = false;
					}
				}

			});

			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter work while focus is on the table or
			// inside one of its child components. Page Down, Down and Ctrl+End are registered for
			// key release, so they run after the table has already moved its selection.
			iTablePanel.getDataTable().registerKeyboardAction(vEnterKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			iTablePanel.getDataTable().registerKeyboardAction(vPgDownKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			iTablePanel.getDataTable().registerKeyboardAction(vPgDownKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			iTablePanel.getDataTable().registerKeyboardAction(vCtrlEndKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			iCenterPanel.add(iTablePanel, BorderLayout.CENTER);

			// The XML debug button is hidden every time a table loads.
			iXmlButton.setVisible(false);

			// Popup entries are read from the grid's own document. Each button is disabled before
			// its lookup, so a list without a matching entry turns that feature off.
			Document aXmlDoc = iTablePanel.getGridXmlObject().getXmlDocument();

			String vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*NEXT\"]";

			Element vNextButtonElem = (Element) aXmlDoc.getRootElement().selectSingleNode(vXPath);

			iNextRowsButton.setEnabled(false);
			iNextRowsButton.setToolTipText("");

			if (vNextButtonElem != null) {

				iNextRowFunction = vNextButtonElem.attributeValue("Exec");

				if (StringUtility.isNotEmptyString(iNextRowFunction)) {

					iNextRowsButton.setEnabled(true);
					iNextRowsButton.setToolTipText(LangManager.getMessage("LAB.0243", iNextRowFunction));
				}
			}

			vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*CONFIG\"]";

			Element vConfigButtonElem = (Element) aXmlDoc.getRootElement().selectSingleNode(vXPath);

			iConditionButton.setEnabled(false);
			iConditionButton.setToolTipText("");

			if (vConfigButtonElem != null) {

				iConfigFunction = vConfigButtonElem.attributeValue("Exec");

				if (StringUtility.isNotEmptyString(iConfigFunction)) {

					iConditionButton.setEnabled(true);
					iConditionButton.setToolTipText(LangManager.getMessage("LAB.0244", iConfigFunction));
				}
			}

			vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*EDTSCP\"]";

			Element vEdtScpButtonElem = (Element) aXmlDoc.getRootElement().selectSingleNode(vXPath);

			iEditScriptButton.setToolTipText("");
			iEditScriptButton.setEnabled(false);

			if (vEdtScpButtonElem != null) {

				iEdtScpFunction = vEdtScpButtonElem.attributeValue("Exec");

				if (StringUtility.isNotEmptyString(iEdtScpFunction)) {

					iEditScriptButton.setEnabled(true);
					iEditScriptButton.setToolTipText(LangManager.getMessage("LAB.0245", iEdtScpFunction));
				}
			}

			iDocButton.setEnabled(false);
			iDocButton.setToolTipText("");

			vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*DOC\"]";

			Element vDocButtonElem = (Element) aXmlDoc.getRootElement().selectSingleNode(vXPath);

			iDocButton.setToolTipText("");
			iDocButton.setEnabled(false);

			if (vDocButtonElem != null) {

				iDocFunction = vDocButtonElem.attributeValue("Exec");

				if (StringUtility.isNotEmptyString(iDocFunction)) {

					iDocButton.setEnabled(true);
					iDocButton.setToolTipText(LangManager.getMessage("LAB.0246", iDocFunction));
				}
			}
			// A *UPDATE entry replaces the function reported by loadXml, so the reload button runs
			// this refresh function instead.
			vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*UPDATE\"]";

			Element vUpdateButtonElem = (Element) aXmlDoc.getRootElement().selectSingleNode(vXPath);

			if (vUpdateButtonElem != null) {
				String vUpdateFunction = vUpdateButtonElem.attributeValue("Exec");

				if (StringUtility.isNotEmptyString(vUpdateFunction)) {
					UIFunctionDecoder vFunDec = new UIFunctionDecoder(vUpdateFunction);
					iLastExec = vFunDec.getFunInput();
				}
			}

			iReloadButton.setToolTipText(LangManager.getMessage("LAB.0274", iLastExec.toString()));

		} catch (Exception exc) {

			LogManager.error(exc);
			throw new UIObjSelectionException(LangManager.getMessage("MSG.0267"));
		}
	}

	/**
	 * Opens the configuration dialog with this dialog as its owner. OK with a result stores it and
	 * reloads; OK with an empty result sets the document to null; any other exit throws an
	 * exception with an empty message.
	 */
	private void executeG30Config(String aFunStr) throws UIObjSelectionException {

		UIFunInputStructure vFunInp = new UIFunctionDecoder(aFunStr).getFunInput();

		UIG30Dialog vG30Dialog = new UIG30Dialog(this, vFunInp, null, null);

		if (vG30Dialog.getExitMode() == UIG30Dialog.OK) {

			iG30Response = vG30Dialog.getResult();

			if (StringUtility.isNotEmptyString(iG30Response)) {

				loadXml();

			} else {

				iXmlDocument = null;
			}

		} else {

			// The empty message marks a cancel, and every caller skips showing an error dialog
			// when the message is empty.
			throw new UIObjSelectionException("");
		}
	}

	private void jbInit() throws Exception {

		// One raised bevel border is shared by the header, center and bottom panels.
		iPanelBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(148, 145, 140),
				new Color(103, 101, 98));
		this.getContentPane().setLayout(borderLayout1);
		iHeaderPanel.setBorder(iPanelBorder);
		iHeaderPanel.setLayout(borderLayout3);
		iCenterPanel.setLayout(borderLayout2);
		iCenterPanel.setBorder(iPanelBorder);
		iBottomPanel.setLayout(flowLayout1);
		iBottomPanel.setBorder(iPanelBorder);
		iOKButton.setText("OK");
		iAnnullButton.setToolTipText("");
		iAnnullButton.setText(LangManager.getMessage("MSG.0001"));
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		this.setTitle(LangManager.getMessage("TIT.0012", iTipo, iParametro));
		iXmlButton.setToolTipText("");
		iXmlButton.setText(LangManager.getMessage("LAB.0041"));
		iXmlButton.addActionListener(new UIObjectSelectionDialog_iXmlButton_actionAdapter(this));
		iReloadButton.setText(LangManager.getMessage("LAB.0001"));
		iReloadButton.addActionListener(new UIObjectSelectionDialog_iReloadButton_actionAdapter(this));
		iTableButton.setText(LangManager.getMessage("LAB.0087"));
		iTableButton.addActionListener(new UIObjectSelectionDialog_iTableButton_actionAdapter(this));
		iQueryPanel.setLayout(gridBagLayout1);
		iQueryLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iQueryLabel.setText("Query");
		iSchemaLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iSchemaLabel.setText(LangManager.getMessage("LAB.0088"));
		iOrderByLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iOrderByLabel.setText(LangManager.getMessage("LAB.0089"));
		iConditionButton.setText(LangManager.getMessage("LAB.0090"));
		iConditionButton.addActionListener(new UIObjectSelectionDialog_iConditionButton_actionAdapter(this));
		iNextRowsButton.setToolTipText("");
		iNextRowsButton.setText(LangManager.getMessage("LAB.0091"));
		iNextRowsButton.addActionListener(new UIObjectSelectionDialog_iNextRowsButton_actionAdapter(this));
		// Layout: the header (the query panel, with a still-empty bottom strip) goes north, the
		// table goes in the centre, and the buttons sit in a right-aligned bottom row ending with
		// cancel and OK.
		getContentPane().add(iHeaderPanel, BorderLayout.NORTH);
		iHeaderPanel.add(iQueryPanel, BorderLayout.NORTH);
		iHeaderBottomPanel = new JPanel();
		iHeaderBottomPanel.setLayout(new BorderLayout());
		iHeaderPanel.add(iHeaderBottomPanel, BorderLayout.SOUTH);
		getContentPane().add(iCenterPanel, BorderLayout.CENTER);
		getContentPane().add(iBottomPanel, BorderLayout.SOUTH);
		iBottomPanel.add(iNextRowsButton, null);
		iBottomPanel.add(iReloadButton, null);
		iBottomPanel.add(iTableButton, null);
		iBottomPanel.add(iXmlButton, null);

		iFunctionListButton = new JButton();
		iBottomPanel.add(iFunctionListButton);
		iFunctionListButton.setText(LangManager.getMessage("LAB.0092"));
		iFunctionListButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				iFunctionListButtonActionPerformed(evt);
			}
		});

		iEditScriptButton = new JButton();
		iBottomPanel.add(iEditScriptButton);
		iEditScriptButton.setText(LangManager.getMessage("LAB.0093"));
		iEditScriptButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				iEditScriptButtonActionPerformed(evt);
			}
		});

		iDocButton = new JButton();
		iBottomPanel.add(iDocButton);
		iDocButton.setText(LangManager.getMessage("LAB.0094"));
		iDocButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				iDocButtonActionPerformed(evt);
			}
		});

		iBottomPanel.add(iAnnullButton, null);
		iBottomPanel.add(iOKButton, null);
		// Row 0 holds label and combo pairs in columns 0 to 5, then the condition button in column
		// 6. The combos all have weight 1, so they share the extra width equally.
		iQueryPanel.add(iQueryLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iQueryComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iSchemaLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iSchemaComboBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iOrderByLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iOrderByComboBox, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		iQueryPanel.add(iConditionButton, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		// Row 1 holds the code search in columns 0 and 1, the description search in columns 2 and
		// 3, and the row-count label across columns 4 to 6.
		iQueryPanel.add(iRowNrLabel, new GridBagConstraints(4, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		iCodeLabel = new JLabel(LangManager.getMessage("VAL.0003"));
		iQueryPanel.add(iCodeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		iCodeLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));

		iDescLabel = new JLabel(LangManager.getMessage("VAL.0031"));
		iQueryPanel.add(iDescLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		iDescLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));

		iCodeTextField = new JTextField();
		AbstractAction vCodeSearchAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {

				searchRequested(0);
			}
		};

		// WHEN_FOCUSED limits this Enter binding to the code field, so it runs a search instead of
		// the table's OK action.
		iCodeTextField.registerKeyboardAction(vCodeSearchAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);

		iQueryPanel.add(iCodeTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		iDescTextField = new JTextField();
		AbstractAction vCodeSearchAction1 = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {

				searchRequested(1);
			}
		};

		// The same binding on the description field searches by description.
		iDescTextField.registerKeyboardAction(vCodeSearchAction1, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);

		iQueryPanel.add(iDescTextField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Hiding the dialog is what lets the caller go on and read getExitMode and the selection.
	 */
	private void manageOK() {

		iExitMode = OK;
		setVisible(false);
	}

	private void requestOKButton(ActionEvent evt) {

		manageOK();
	}

	/**
	 * The enabled state of the next-rows button is used as the signal that more rows can be
	 * fetched.
	 */
	private void requestPgDownOnLastItem() {

		if (iNextRowsButton.isEnabled()) {
			executePageDown();
		}
	}

	private void requestAnnullButton(ActionEvent evt) {

		iExitMode = ANNULL;
		setVisible(false);
	}

	/**
	 * Inoltra l'evento, come richiesta di popup, a chi apre la lista oggetti
	 */
	public void guiActionRequested(GenericGuiEvent aEvt) {

		aEvt.setPopupRequested(true);

		iGuiListener.guiActionRequested(aEvt);
	}

	public void notifyFunctionPreviewText(String aText) {

		if (iGuiListener != null) {
			iGuiListener.notifyFunctionPreviewText(aText);
		}
	}

	/**
	 * Returns null until a table has been built, for example when construction stopped without a
	 * document.
	 */
	public Object getSelectedObject() {

		if (iTablePanel != null) {
			return iTablePanel.getSelectedObject();
		} else {
			return null;
		}
	}

	public Object[] getSelectedObjects() {

		if (iTablePanel != null) {
			return iTablePanel.getSelectedObjects();
		} else {
			return null;
		}
	}

	public void clearSelections() {

		iTablePanel.clearAllSelections();
	}

	public int getExitMode() {

		return iExitMode;
	}

	public void setHeaderPanelVisible(boolean aState) {

		iHeaderPanel.setVisible(aState);
	}

	/**
	 * The focus request is queued with invokeLater, so it runs on the event thread after the
	 * current event, once the dialog is being displayed.
	 */
	public void show() {

		//sincronizzo il focus sulla lista
		if (iTablePanel != null) {

			try {

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						iTablePanel.requestFocus();
					}
				});

			} catch (Exception ex) {

				LogManager.error(ex);
			}
		}

		super.show();
	}

	/**
	 * When showing the dialog, window focus is forced by title and moved to the table later on the
	 * event thread. The current selection is sent to the panel's listeners before the window
	 * appears. Hiding only calls the superclass, which the OK and cancel paths depend on.
	 */
	public void setVisible(boolean aVisible) {

		if (aVisible && iTablePanel != null) {

			//sincronizzo il focus sulla lista e porto in primo piano
			try {

				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						DelphiFunctions.forceWindowFocus(getTitle());

						requestFocus();
					}
				});

			} catch (Exception ex) {

				LogManager.error(ex);
			}

			iTablePanel.notifyObjectSelection();
		}

		super.setVisible(aVisible);
	}

	/**
	 * Focus is passed on to the table panel so keyboard navigation works right away.
	 */
	public void requestFocus() {

		super.requestFocus();

		if (iTablePanel != null) {
			iTablePanel.requestFocus();
		}
	}

	/**
	 * Each repaint first resizes the window with calculateWindowDimension, so a reload that
	 * changes the number of columns also resizes the dialog.
	 */
	public void repaint() {

		calculateWindowDimension();

		super.repaint();
	}

	/**
	 * A double click that is not a popup trigger has the same effect as OK.
	 */
	public void mouseClicked(MouseEvent e) {

		if (e.getClickCount() == 2 && !e.isPopupTrigger()) {

			iExitMode = OK;
			setVisible(false);
		}
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public class EnterKeyListener extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent evt) {

		}
	}

	/**
	 * Standalone run: opens a server session, shows a list for tipo "CN" and parametro "CLI" with
	 * no listener, logs whether the connection worked, and always ends through the session manager
	 * with exit code 0.
	 */
	public static void main(String[] args) {

		AbstractNetServer.getInstance().connect(MainGuiFrame.getClientSessionID(), "as400.example", "USERNAME", "PASSWORD", "",
				"*LIBL", "JAJAC0", true, -1);

		if (AbstractNetServer.getInstance().isConnected()) {
			LogManager.logSYSOUT("Connessione OK");
			try {
				UIObjectSelectionDialog vDlg = new UIObjectSelectionDialog(new JFrame(), null, "CN", "CLI", "");
				vDlg.setVisible(true);
			} catch (UIObjSelectionException exc) {
				LogManager.error(exc);
			}
		} else {
			LogManager.logSYSOUT("Connessione fallita");
		}
		SessionManager.getInstance().manageSystemExit(0);
	}

	/**
	 * Shows the grid document in the debug viewer; loadTable hides this button.
	 */
	void iXmlButton_actionPerformed(ActionEvent e) {

		if (iTablePanel != null) {
			XmlDebug vDbg = new XmlDebug();
			vDbg.showXml(iTablePanel.getGridXmlObject().getXmlDocument());
		}
	}

	/**
	 * Rebuilding the service from iLastExec makes reload repeat the last function the server
	 * reported, instead of the default. The current search script and configuration response are
	 * still sent.
	 */
	void iReloadButton_actionPerformed(ActionEvent e) {

		try {
			/*Ricordando l'ultima funzione usata dalla lista oggetto posso aggiornare la lista oggetto utilizzando i dati più aggiornati
			  possibile.*/
			iXmlService = new UIXmlService(iLastExec);
			reload();
		} catch (UIObjSelectionException exc) {
			reloadFailed(exc);
		}
	}

	/**
	 * Shows why reload failed. Empty messages mark a cancelled configuration and are not shown. The
	 * wait cursor set by reload is restored here because reload did not reach its own reset.
	 */
	private void reloadFailed(UIObjSelectionException aExc) {
		if (StringUtility.isNotEmptyString(aExc.getMessage())) {
			ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0266", aExc.getMessage()));
		}
		CursorUtility.setDefaultCursor(this);
	}

	void iTableButton_actionPerformed(ActionEvent e) {

		Document vXmlDocument = iTablePanel.getGridXmlObject().getXmlDocument();

		String vFunction = "F(EXB;;)";

		((Element) vXmlDocument.getRootElement().selectSingleNode("Service"))
				.addAttribute("Funzione", vFunction);

		FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);

		GenericGuiEvent vGuiEvent = vDec.getGuiEvent(vXmlDocument);

		iGuiListener.guiActionRequested(vGuiEvent);
	}

	void iNextRowsButton_actionPerformed(ActionEvent e) {

		executePageDown();
	}

	/**
	 * Does nothing when no *NEXT function is known. Otherwise it requests the next page and, if a
	 * table document exists, appends the returned rows to the current table.
	 */
	private void executePageDown() {
		if (StringUtility.isNotEmptyString(iNextRowFunction)) {

			CursorUtility.setWaitCursor(this);

			// The selected row is saved here and restored once the new rows are appended.
			int vSelRow = iTablePanel.getDataTable().getSelectedRow();

			UIFunctionDecoder vDec = new UIFunctionDecoder(iNextRowFunction);

			Document vXmlDocument = null;

			if (vDec.getFunInput() != null) {

				UIXmlService vService = new UIXmlService(vDec.getFunInput());

				iDebugFunctionList.addElement(vService.getHeader());

				String vXml = vService.requestXML(MainGuiFrame.getClientSessionID(), AbstractNetServer
						.getInstance().getServerSessionID(MainGuiFrame.getClientSessionID()), true);

				if (StringUtility.isNotEmptyString(vXml)) {

					vXmlDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml, true);

					if (vXmlDocument != null) {

						// The new rows are appended only when a main document is loaded; the
						// button states below are refreshed from the new page either way.
						if (iXmlDocument != null && vXmlDocument != null) {

							iTablePanel.addRows(vXmlDocument);
						}

						// Button functions are read again from the page just loaded. A final page
						// without a *NEXT entry disables both paging and the next-rows button.
						String vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*NEXT\"]";

						Element vNextButtonElem = (Element) vXmlDocument.getRootElement().selectSingleNode(
								vXPath);

						iNextRowsButton.setEnabled(false);
						iNextRowsButton.setToolTipText("");

						if (vNextButtonElem != null) {

							iNextRowFunction = vNextButtonElem.attributeValue("Exec");

							if (StringUtility.isNotEmptyString(iNextRowFunction)) {

								iNextRowsButton.setEnabled(true);
								iNextRowsButton.setToolTipText(LangManager.getMessage("LAB.0243",
										iNextRowFunction));
							}
						}

						vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*CONFIG\"]";

						Element vConfigButtonElem = (Element) vXmlDocument.getRootElement()
								.selectSingleNode(vXPath);

						iConditionButton.setEnabled(false);
						iConditionButton.setToolTipText("");

						if (vConfigButtonElem != null) {

							iConfigFunction = vConfigButtonElem.attributeValue("Exec");

							if (StringUtility.isNotEmptyString(iConfigFunction)) {

								iConditionButton.setEnabled(true);
								iConditionButton.setToolTipText(LangManager.getMessage("LAB.0244",
										iConfigFunction));
							}
						}

						vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*EDTSCP\"]";

						Element vEdtScpButtonElem = (Element) vXmlDocument.getRootElement()
								.selectSingleNode(vXPath);

						iEditScriptButton.setToolTipText("");
						iEditScriptButton.setEnabled(false);

						if (vEdtScpButtonElem != null) {

							iEdtScpFunction = vEdtScpButtonElem.attributeValue("Exec");

							if (StringUtility.isNotEmptyString(iEdtScpFunction)) {

								iEditScriptButton.setEnabled(true);
								iEditScriptButton.setToolTipText(LangManager.getMessage("LAB.0245",
										iEdtScpFunction));
							}
						}

						vXPath = "UIPopup/Oggetto[@Tipo=\"J1\" and @Parametro=\"KEY\" and @Codice=\"*DOC\"]";

						Element vDocButtonElem = (Element) vXmlDocument.getRootElement().selectSingleNode(
								vXPath);

						iDocButton.setToolTipText("");
						iDocButton.setEnabled(false);

						if (vDocButtonElem != null) {

							iDocFunction = vDocButtonElem.attributeValue("Exec");

							if (StringUtility.isNotEmptyString(iDocFunction)) {

								iDocButton.setEnabled(true);
								iDocButton.setToolTipText(LangManager.getMessage("LAB.0246", iDocFunction));
							}
						}
					}
				}
			}

			// If the request fails or the reply is empty or cannot be parsed, the buttons keep
			// their old states, and the row is still restored and the cursor reset.
			iTablePanel.goToRow(vSelRow);

			iTablePanel.repaint();
			iTablePanel.requestFocus();
			CursorUtility.setDefaultCursor(this);
		}
	}

	/**
	 * Runs the configuration function and rebuilds the view only if a document came back.
	 * iXmlService is left as it is, so the new input applies to the function currently selected.
	 */
	void iConditionButton_actionPerformed(ActionEvent e) {

		try {

			executeG30Config(iConfigFunction);

			if (iXmlDocument != null) {

				loadAllGraphicsComponents();

				iTablePanel.revalidate();
				repaint();
				requestFocus();
			}

		} catch (UIObjSelectionException exc) {

			// A cancel has an empty message and closes silently; the wait cursor is reset in
			// either case.
			if (StringUtility.isNotEmptyString(exc.getMessage())) {
				ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), exc.getMessage());
			}
			CursorUtility.setDefaultCursor(this);
		}

	}

	/**
	 * Only the three combos are handled. A more specific choice wins: order-by, then schema, then
	 * query, then the default function. For example, with query Q1 chosen and schema and order-by
	 * both on default, changing order-by back to default runs Q1's function.
	 */
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource() == iQueryComboBox || evt.getSource() == iSchemaComboBox
				|| evt.getSource() == iOrderByComboBox) {

			try {

				UIFunctionComboObject vSelectedFunction = null;

				if (evt.getSource() == iQueryComboBox) {

					vSelectedFunction = (UIFunctionComboObject) iQueryComboBox.getSelectedItem();

					if (vSelectedFunction.isDefault()) {
						iXmlService = new UIXmlService(iDefaultExec);
					} else {
						iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
					}

					// Each combo choice clears the stored configuration response, so the next
					// request is sent without it.
					iG30Response = "";

				} else if (evt.getSource() == iSchemaComboBox) {

					vSelectedFunction = (UIFunctionComboObject) iSchemaComboBox.getSelectedItem();

					if (vSelectedFunction.isDefault()) {

						vSelectedFunction = (UIFunctionComboObject) iQueryComboBox.getSelectedItem();

						if (vSelectedFunction.isDefault()) {

							iXmlService = new UIXmlService(iDefaultExec);

						} else {

							iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
						}

					} else {

						iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
					}

					iG30Response = "";

				} else if (evt.getSource() == iOrderByComboBox) {

					vSelectedFunction = (UIFunctionComboObject) iOrderByComboBox.getSelectedItem();

					if (vSelectedFunction.isDefault()) {

						vSelectedFunction = (UIFunctionComboObject) iSchemaComboBox.getSelectedItem();

						if (vSelectedFunction.isDefault()) {

							vSelectedFunction = (UIFunctionComboObject) iQueryComboBox.getSelectedItem();

							if (vSelectedFunction.isDefault()) {

								iXmlService = new UIXmlService(iDefaultExec);

							} else {

								iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
							}

						} else {

							iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
						}

					} else {

						iXmlService = new UIXmlService(vSelectedFunction.getFunInp());
					}

					iG30Response = "";
				}

				reload();

			} catch (UIObjSelectionException exc) {
				if (StringUtility.isNotEmptyString(exc.getMessage())) {
					ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0266", exc.getMessage()));
				}

				// The listeners are removed while the previous indices are restored, so resetting
				// the selection does not start another failing reload.
				iQueryComboBox.removeActionListener(this);
				iSchemaComboBox.removeActionListener(this);
				iOrderByComboBox.removeActionListener(this);

				iQueryComboBox.setSelectedIndex(iQueryComboLastSelectedIndex);
				iSchemaComboBox.setSelectedIndex(iSchemaComboLastSelectedIndex);
				iOrderByComboBox.setSelectedIndex(iOrderByComboLastSelectedIndex);

				iQueryComboBox.addActionListener(this);
				iSchemaComboBox.addActionListener(this);
				iOrderByComboBox.addActionListener(this);
				CursorUtility.setDefaultCursor(this);
			}
		}
	}

	/**
	 * Turns the edit-script function into a GUI event marked as a popup and sends it to the outer
	 * listener.
	 */
	private void iEditScriptButtonActionPerformed(ActionEvent evt) {

		FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);

		GenericGuiEvent vGuiEvent = vDec.getGuiEvent(iEdtScpFunction);

		vGuiEvent.setPopupRequested(true);

		iGuiListener.guiActionRequested(vGuiEvent);
	}

	private void iDocButtonActionPerformed(ActionEvent evt) {

		FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);

		GenericGuiEvent vGuiEvent = vDec.getGuiEvent(iDocFunction);

		vGuiEvent.setPopupRequested(true);

		iGuiListener.guiActionRequested(vGuiEvent);
	}

	/**
	 * Shows or hides the export button and enables or disables it, and stores the choice in
	 * iTableExportEnabled.
	 */
	public void enableTableExport(boolean aTableExportEnabled) {

		iTableExportEnabled = aTableExportEnabled;
		iTableButton.setVisible(aTableExportEnabled);
		iTableButton.setEnabled(aTableExportEnabled);
	}

	public void windowActivated(WindowEvent aE) {

	}

	public void windowClosed(WindowEvent aE) {

	}

	/**
	 * Closing the window from its frame counts as cancel.
	 */
	public void windowClosing(WindowEvent aE) {

		iExitMode = ANNULL;
	}

	public void windowDeactivated(WindowEvent aE) {

	}

	public void windowDeiconified(WindowEvent aE) {

	}

	public void windowIconified(WindowEvent aE) {

	}

	public void windowOpened(WindowEvent aE) {

	}

	/**
	 * Code search uses the prefix "+!" and description search "+?", and each clears the other
	 * field. For example, typing "ABC" in the code field sets the script to "+!ABC", and an empty
	 * field sets an empty script. iXmlService is set to null, so the search runs on the default
	 * function and any query combo choice is dropped.
	 */
	private void searchRequested(int aType) {

		if (aType == 0) { //ricerca per codice

			iDescTextField.setText("");
			iScriptRicerca = StringUtility.isNotEmptyString(iCodeTextField.getText()) ? "+!" + iCodeTextField
					.getText()
					: "";
		} else { //ricerca per descrizione

			iCodeTextField.setText("");
			iScriptRicerca = StringUtility.isNotEmptyString(iDescTextField.getText()) ? "+?" + iDescTextField
					.getText()
					: "";
		}

		try {

			iXmlService = null;

			reload();
		} catch (UIObjSelectionException e) {
			reloadFailed(e);
		}
	}

	/**
	 * Lists the stored request headers in a JList built on the shared vector; OK just hides the
	 * popup.
	 */
	private void iFunctionListButtonActionPerformed(ActionEvent evt) {

		UILoocUpDialog vDlg = new UILoocUpDialog(this, true) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionOK(ActionEvent evt) {

				setVisible(false);
			}

			@Override
			public void actionAnnulla(ActionEvent evt) {

				super.actionAnnulla(evt);
			}
		};

		JPanel vPanel = vDlg.getCenterPanel();
		vPanel.setLayout(new BorderLayout());

		JScrollPane vScrollPane = new JScrollPane();

		JList vList = new JList(iDebugFunctionList);
		vScrollPane.getViewport().add(vList);

		vPanel.add(vScrollPane, BorderLayout.CENTER);

		FrameUtilites.centraFinestraConXGap(vDlg, 100, 300);
		vDlg.setTitle(LangManager.getMessage("TIT.0013"));
		vDlg.setVisible(true);
	}

	/**
	 * Only the OK and cancel buttons are hidden or shown. Enter in the table and a double click
	 * still close the dialog with OK.
	 */
	public void hideAndDisableButtonPanel(boolean aHideAndDisable) {

		iOKButton.setVisible(!aHideAndDisable);

		iAnnullButton.setVisible(!aHideAndDisable);
	}

	public UIGridXmlTablePanel getTablePanel() {

		return iTablePanel;
	}

	/**
	 * Logs each selected element: the code when it is an Oggetto, otherwise the element cast to
	 * String.
	 */
	public void notifyObjectSelection(ObjectSelectionEvent aEvt) {

		Object[] vSelObjs = aEvt.getSelectedObjects();

		for (int i = 0; i < vSelObjs.length; i++) {

			if (vSelObjs[i] instanceof Oggetto) {
				LogManager.logSYSOUT("Oggetto selezionato: " + ((Oggetto) vSelObjs[i]).getCodice());
			} else {
				LogManager.logSYSOUT("Oggetto selezionato: " + (String) vSelObjs[i]);
			}
		}
	}

	public String getExternalServerCode() {
		return iExtServerCode;
	}
}
