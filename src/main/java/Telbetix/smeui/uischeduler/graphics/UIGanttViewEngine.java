/*
 * A modal dialog that stores, lists, applies and deletes named Gantt views for the scheduler it is
 * built with. Every instance shares one static dom4j document, read once from uiganttviews.xml in
 * the views directory or created with an empty Views root; each View element is tied to a
 * scheduler by its key attribute and identified by its code. Saving copies the time window, zoom,
 * row height, data-model keys, divider and each column's visibility and width from the scheduler
 * into a new View element, writes the whole document to the file and rebuilds the table. Loading
 * pushes those values back into the scheduler and then hides the dialog.
 */
package Telbetix.smeui.uischeduler.graphics;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uischeduler.UIGanttScheduler;
import Telbetix.smeui.uischeduler.UISchedulerModule;
import Telbetix.smeui.uischeduler.datamodel.UIGanttDataModel;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.dlsc.djt.gantt.DjtTimeLine;
import com.dlsc.djt.table.DjtCategory;
import com.dlsc.djt.table.DjtTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * La classe permette di salvare le viste del Gantt. In particolare è possibile
 * salvare:
 * <ul>
 * <li>Ora inizio e fine dell'intervallo visibile</li>
 * <li>Categorie applicate per raggruppare e/o ordinare</li>
 * <li>Altezza delle barre</li>
 * </ul>
 * Le viste vengono salvate per schedulatore.
 *
 */
public class UIGanttViewEngine extends JDialog implements MouseListener {

    /**
     * Shared by all instances of the dialog: the first constructor fills it, and saveView and
     * deleteView change it, so later dialogs see every saved view, filtered by scheduler key.
     */
    private static Document iViewXmlDoc = null;

    JPanel iTablePanel = new JPanel();
    Border border1;

    JPanel iButtonPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JButton iExitButton = new JButton();
    JButton iDeleteButton = new JButton();
    JButton iSaveButton = new JButton();
    JButton iLoadButton = new JButton();

    JTable iTable = null;
    private ViewTableModel iTableModel = null;

    UIGanttScheduler iScheduler = null;
    UISchedulerModule iSchedulerModule = null;

    JPanel iCurrentViewPanel = new JPanel();
    JLabel iCurrentViewCaptionLabel = new JLabel();
    FlowLayout flowLayout1 = new FlowLayout();
    JLabel iCurrentViewLabel = new JLabel();
    JButton iSaveCurrentViewButton = new JButton();
    JButton iViewXMLButton = new JButton();

    /**
     * Directory resolved through UIVariableManager with a fallback value; both the constructor and
     * saveXml join it with VIEW_XML_FILE_NAME to get the file path.
     */
    private String GNT_VIEWS_PATHDIR = UIVariableManager.getSolvedVarValue(
	    "GNT_VIEWS_PATHDIR", "LOOCUP_DAT/GNT");
    private String VIEW_XML_FILE_NAME = "uiganttviews.xml";

    /**
     * Contrusisce l'oggetto
     *
     * @param aScheduler
     *            scheduler del Gantt
     */
    public UIGanttViewEngine(UIGanttScheduler aScheduler) {

	// Modal and owned by the scheduler's frame, so the Gantt gets no input until the dialog is
	// hidden.
	super(JOptionPane.getFrameForComponent(aScheduler), true);

	iSchedulerModule = aScheduler.getSchedulerModule();
	iScheduler = aScheduler;

	// Only the first construction reads the file; later instances reuse the document already in
	// memory.
	if (iViewXmlDoc == null) {
	    File vExtDir = FileUtility.getFile(GNT_VIEWS_PATHDIR);
	    // Creates the directory up front so that the write in saveXml has a place to go.
	    if (!FileUtility.fileExists(vExtDir)) {
		vExtDir.mkdirs();
	    }

	    String filename = "";
	    // Adds a separator only when one is missing, so "dir/" and "dir" both give
	    // "dir/uiganttviews.xml" (with "/" as the separator).
	    if (GNT_VIEWS_PATHDIR.endsWith(File.separator)) {
		filename = GNT_VIEWS_PATHDIR + VIEW_XML_FILE_NAME;
	    } else {
		filename = GNT_VIEWS_PATHDIR + File.separator
			+ VIEW_XML_FILE_NAME;
	    }

	    iViewXmlDoc = UIXmlUtilities.buildDocumentFromXmlFile(filename);

	    // A null result from the file read starts an empty Views root that uses the application
	    // encoding; it reaches disk only on the first save.
	    if (iViewXmlDoc == null) {
		String vXml = "<?xml version=\"1.0\" encoding=\""
			+ MainApplication.ENCODING + "\"?><Views></Views>";

		try {
		    iViewXmlDoc = UIXmlUtilities.parseText(vXml);
		} catch (DocumentException vExc) {
		    LogManager.error("Problemi nella creazione del file delle viste");
		    return;
		}
	    }
	}

	try {
	    // jbInit sets the texts, listeners and layout before the icons and the current-view label
	    // are set below; any exception from it is only logged.
	    jbInit();
	} catch (Exception e) {
	    LogManager.error(e);
	}

	iExitButton.setIcon(IconUtility.getImageIcon("LOOCUP_F03"));
	iDeleteButton.setIcon(IconUtility.getImageIcon("LOOCUP_UISCH_DELETE"));
	iSaveButton.setIcon(IconUtility.getImageIcon("LOOCUP_UISCH_SAVE"));
	iLoadButton.setIcon(IconUtility.getImageIcon("LOOCUP_UISCH_LOAD"));
	iSaveCurrentViewButton.setIcon(IconUtility
		.getImageIcon("LOOCUP_UISCH_REFRESH"));

	// getAppliedView returns {code, description}; a view coded pre_refresh_view leaves the label
	// empty.
	if (!iScheduler.getAppliedView()[0].equals("pre_refresh_view")) {
	    iCurrentViewLabel.setText(iScheduler.getAppliedView()[0]);
	}
	// se non è stata applicata alcuna vista disabilito il bottone per
	// salvre
	// la vidta corrente
	if (iScheduler.getAppliedView()[0].equalsIgnoreCase("NESSUNA")) {
	    iSaveCurrentViewButton.setEnabled(false);
	}

	// The table is built after jbInit, so it is wrapped in its scroll pane here; the mouse
	// listener routes double-clicks to mouseClicked.
	iTable = new JTable();
	iTable.addMouseListener(this);

	final JScrollPane vScrollPane = new JScrollPane(iTable);
	vScrollPane.getViewport().add(iTable, null);
	iTablePanel.add(vScrollPane, BorderLayout.CENTER);
	// loadData needs iTable and iScheduler to be set, so it runs after both are ready and before
	// the window is sized.
	loadData();

	// imposto le dimensioni della finestra
	FrameUtilites.centraFinestra(this, 600, 400);

    }

    /**
     * Metodo di inizializzazione
     *
     * @throws Exception
     *             nel caso di errori nella inizializzazione
     */
    private void jbInit() throws Exception {
	border1 = BorderFactory.createBevelBorder(0, Color.white, Color.white,
		new Color(148, 145, 140), new Color(103, 101, 98));
	iTablePanel.setLayout(borderLayout1);
	iButtonPanel.setLayout(gridBagLayout1);
	iExitButton.setText("OK");
	iExitButton
		.addActionListener(new UIGanttViewEngine_iExitButton_actionAdapter(
			this));
	iDeleteButton.setHorizontalAlignment(SwingConstants.LEFT);
	iDeleteButton.setText(LangManager.getMessage("LAB.0075"));
	iDeleteButton
		.addActionListener(new UIGanttViewEngine_iDeleteButton_actionAdapter(
			this));
	iSaveButton.setActionCommand("Salva nuova vista");
	iSaveButton.setHorizontalAlignment(SwingConstants.LEFT);
	iSaveButton.setText(LangManager.getMessage("LAB.0076"));
	iSaveButton
		.addActionListener(new UIGanttViewEngine_iSaveButton_actionAdapter(
			this));
	iLoadButton.setHorizontalAlignment(SwingConstants.LEFT);
	iLoadButton.setText(LangManager.getMessage("LAB.0077"));
	iLoadButton
		.addActionListener(new UIGanttViewEngine_iLoadButton_actionAdapter(
			this));
	this.setTitle(LangManager.getMessage("TIT.0017"));
	iCurrentViewCaptionLabel.setFont(new Font("Dialog", Font.BOLD, 11));
	iCurrentViewCaptionLabel.setToolTipText("");
	iCurrentViewCaptionLabel.setText(LangManager.getMessage("LAB.0078") + ": ");
	iCurrentViewPanel.setLayout(flowLayout1);
	flowLayout1.setAlignment(FlowLayout.LEFT);
	iCurrentViewLabel.setFont(new Font("Dialog", Font.BOLD, 11));
	iCurrentViewLabel.setForeground(Color.red);
	iSaveCurrentViewButton.setHorizontalAlignment(SwingConstants.LEFT);
	iSaveCurrentViewButton.setText(LangManager.getMessage("LAB.0079"));
	iSaveCurrentViewButton
		.addActionListener(new UIGanttViewEngine_iSaveCurrentViewButton_actionAdapter(
			this));
	iViewXMLButton.setText(LangManager.getMessage("LAB.0041"));
	iViewXMLButton
		.addActionListener(new UIGanttViewEngine_iViewXMLButton_actionAdapter(
			this));
	getContentPane().add(iTablePanel, BorderLayout.CENTER);
	iTablePanel.add(iCurrentViewPanel, BorderLayout.NORTH);
	iCurrentViewPanel.add(iCurrentViewCaptionLabel, null);
	iCurrentViewPanel.add(iCurrentViewLabel, null);
	getContentPane().add(iButtonPanel, BorderLayout.EAST);
	// The grid rows 0 to 5 stack the buttons top to bottom as save current, save new, load,
	// delete, XML and OK. Only the XML button at row 4 has weighty 1.0, so it takes the spare
	// height and, anchored SOUTH, pushes itself and OK to the bottom.
	iButtonPanel.add(
		iExitButton,
		new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
			GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
			new Insets(0, 5, 5, 5), 0, 0));
	iButtonPanel.add(
		iDeleteButton,
		new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
			0, 0));
	iButtonPanel.add(
		iLoadButton,
		new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
			0, 0));
	iButtonPanel.add(
		iSaveButton,
		new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
			0, 0));
	iButtonPanel.add(
		iSaveCurrentViewButton,
		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
			0, 0));
	iButtonPanel
		.add(iViewXMLButton,
			new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5,
					5, 5), 0, 0));
    }

    /**
     * Attualizza la tabella con le informazioni su tutte le viste associate al
     * gantt
     */
    private void loadData() {
	// A new model is built from the shared document on every call, so the table shows the result
	// of each save or delete. getColumn finds the code column by its header text, which must match
	// the model's first column name.
	iTableModel = new ViewTableModel(iViewXmlDoc);
	iTable.setModel(iTableModel);
	iTable.getColumn(LangManager.getMessage("VAL.0003"))
		.setPreferredWidth(150);
	iTable.getColumn(LangManager.getMessage("VAL.0003")).setMaxWidth(200);

	// seleziono la riga corrispondente alla vista correntemente applicata
	int vCurrViewIndex = iTableModel.getRowIndexByCode(iScheduler
		.getAppliedView()[0]);
	if (vCurrViewIndex != -1) {
	    iTable.setRowSelectionInterval(vCurrViewIndex, vCurrViewIndex);
	}
    }

    /**
     * Salva le viste in un file xml
     */
    private void saveXml() {

	// Uses the same path rule as the constructor. The whole document is written, so the file holds
	// the views of every scheduler, not just this one.
	String filename = "";
	if (GNT_VIEWS_PATHDIR.endsWith(File.separator)) {
	    filename = GNT_VIEWS_PATHDIR + VIEW_XML_FILE_NAME;
	} else {
	    filename = GNT_VIEWS_PATHDIR + File.separator + VIEW_XML_FILE_NAME;
	}
	UIXmlUtilities.buildXmlFileFromDocument(iViewXmlDoc, filename);
    }

    /**
     * Carica la vista selezionata
     *
     * @param e
     *            evento generato dall'azione dell'utente
     */
    void iLoadButton_actionPerformed(ActionEvent e) {

	// The wait cursor is reset here on an empty selection; otherwise loadView resets it, but only
	// when it finds the view.
	CursorUtility.setWaitCursor(this);

	if (iTable.getSelectedRowCount() == 0) {
	    CursorUtility.setDefaultCursor(this);
	    JOptionPane.showMessageDialog(this,
		    LangManager.getMessage("MSG.0057"));
	    return;
	}

	int vSelRow = iTable.getSelectedRow();
	// Column 0 of the model holds the view code.
	String vCodice = (String) iTable.getModel().getValueAt(vSelRow, 0);

	loadView(vCodice);
    }

    /**
     * Verifica se la vista è già stata salvata per questo scheduler.
     *
     * @param aCode
     *            codice della vista
     * @return true se esiste una vista salvata con quel codice
     */
    public boolean existView(String aCode) {
	boolean vResult = false;
	// The XPath needs both the code and this scheduler's code as key, so the same view code can
	// exist separately for different schedulers.
	Element vElement = (Element) iViewXmlDoc.getRootElement()
		.selectSingleNode(
			"View[@code=\"" + aCode + "\" and @key=\""
				+ iScheduler.getSchedulerCode() + "\"]");
	if (vElement != null) {
	    vResult = true;
	}
	return vResult;
    }

    /**
     * Carica la vista con il codice selezionato
     *
     * @param aCode
     *            codice della vista da caricare
     */
    public void loadView(String aCode) {
	Element vElement = (Element) iViewXmlDoc.getRootElement()
		.selectSingleNode(
			"View[@code=\"" + aCode + "\" and @key=\""
				+ iScheduler.getSchedulerCode() + "\"]");
	if (vElement != null) {

	    String vDescription = vElement.attributeValue("description");

	    // The applied view is set to the stored code and description before any setting is
	    // applied.
	    iScheduler.setAppliedView(new String[] { aCode, vDescription });

	    Element vTmpElem = null;

	    UIGanttDataModel vDataModel = iScheduler.getGanttDataModel();

	    // chiave per il colore
	    String vColorKey = vElement.selectSingleNode("ColorKey").getText();
	    // Each stored key is applied only if the data model still has that column; otherwise the
	    // scheduler keeps its current key.
	    if (vDataModel.existColumn(vColorKey)) {
		iScheduler.changeColorKey(vColorKey);
	    }

	    // chiave per la descrizione
	    String vTextKey = vElement.selectSingleNode("TextKey").getText();
	    if (vDataModel.existColumn(vTextKey)) {
		iScheduler.changeTextKey(vTextKey);
	    }

	    // all'inizio verifico se la chiave relativa alle categorie è
	    // presente, se lo è l'applico, altrimenti ignoro il valore salvato
	    String vGroupKey = vElement.selectSingleNode("GroupKey").getText();

	    if (vDataModel.existColumn(vGroupKey)) {
		iScheduler.changeGroupKey(vGroupKey);
	    }

	    // reimposto le colonne come nella vista e configuro
	    Element vColumnsElem = (Element) vElement.selectSingleNode("Columns");
	    // info sulle colonne
	    List vColumns = vColumnsElem.elements("Column");
	    Iterator vIterator = vColumns.iterator();
	    Element vColumn = null;
	    String vColKey = null;
	    int vDim = -1;
	    DjtCategory vCategory = null;
	    String vText = null;
	    // Each Column element names a table category by its key attribute, a preferred width in
	    // dim, and visibility in its text. Categories the table lacks are skipped, and a dim that
	    // is missing or not numeric becomes -1 and leaves the width as it is. For example, <Column
	    // key="X" dim="120">OFF</Column> hides X and sets its width to 120.
	    while (vIterator.hasNext()) {
		vColumn = (Element) vIterator.next();
		vColKey = vColumn.attributeValue("key");

		try {
		    vDim = Integer.parseInt(vColumn.attributeValue("dim"));
		} catch (NumberFormatException exc) {
		    vDim = -1;
		}

		vCategory = iScheduler.getTable().getCategory(vColKey);
		if (vCategory != null) {
		    // Any text other than exactly "ON" hides the column.
		    if (vColumn.getText().equals("ON")) {
			vCategory.setVisible(true);
		    } else {
			vCategory.setVisible(false);
		    }

		    if (vDim != -1) {
			vCategory.setPreferredWidth(vDim);
		    }
		}
	    }

	    // divider location
	    try {
		// Both the current and the last divider location are set, so a later saveView, which reads
		// getLastDividerLocation, writes back the same value. A missing or bad value skips this
		// step only.
		int vDividerLocation = Integer.parseInt(vElement.selectSingleNode(
		        "DividerLocation").getText());

		iScheduler.setDividerLocation(vDividerLocation);
		iScheduler.setLastDividerLocation(vDividerLocation);
	    } catch (Exception e) {
		// valore assente o non valido: lo ignoro
	    }
	    
	    // se non c'è filtro posso applicare le date
	    if (!(iSchedulerModule.START != null && iSchedulerModule.END != null)) {
		long vIniTime = Long.parseLong(vElement.selectSingleNode(
		        "IniTime").getText());
		long vEndTime = Long.parseLong(vElement.selectSingleNode(
		        "EndTime").getText());

		long vLength = vEndTime - vIniTime;

		// configuro la timeline
		DjtTimeLine vTimeLine = iScheduler.getTimeLine();
		long vNow = vTimeLine.getTimeNowUnit();
		vNow = vTimeLine.getTimeUnit(vTimeLine.getTime(vNow, 2));

		// vNow è l'inizio dell'oggi, per farlo coincidere con
		// l'inizio della finestra considero
		// la linea temporale visualizza da vTime a vTime + length
		iScheduler.getTimeLine().makeVisible(vNow, vNow + vLength);

		// The grid level is set after makeVisible, and the repaint then shows both changes.
		int vZoomLevel = Integer.parseInt(vElement.selectSingleNode(
			"ZoomLevel").getText());

		iScheduler.getTimeLine().setGridLevel(vZoomLevel);
		iScheduler.repaint();
	    
	    }


	    // altezza righe
	    int vRowHeight = Integer.parseInt(vElement.selectSingleNode(
		    "RowHeight").getText());

	    iScheduler.getTable().setRowHeight(vRowHeight);

	    // The dialog is hidden and the cursor reset only when a matching view was found; otherwise
	    // the dialog stays open.
	    CursorUtility.setDefaultCursor(this);
	    setVisible(false);

	}

    }

    /**
     * Salva la vista corrente
     *
     * @param e
     *            evento generato dall'azione dell'utente
     */
    void iSaveCurrentViewButton_actionPerformed(ActionEvent e) {

	// Saves again under the applied code and description, which replaces the stored element with
	// the scheduler's present state.
	String[] vCurrentView = iScheduler.getAppliedView();
	if (!vCurrentView[0].equalsIgnoreCase("NESSUNA")) {
	    saveView(vCurrentView[0], vCurrentView[1]);
	}

    }

    /**
     * Salva con un nuovo nome la vista corrente
     *
     * @param e
     *            evento generato dall'azione dell'utente
     */
    void iSaveButton_actionPerformed(ActionEvent e) {
	// Asks for two fields, code and description, with widths 15 and 50. Nothing is saved when the
	// result is null or the code is empty.
	String[] vResponse = ExtendedOptionPane.showInputDialog(this,
		LangManager.getMessage("TIT.0031"),
		new String[] { LangManager.getMessage("VAL.0003"),
			LangManager.getMessage("VAL.0031") }, new String[] {
			"", "" }, new int[] { 15, 50 });
	if (vResponse != null
		&& !StringUtility.isEmptyString(vResponse[0])) {

	    vResponse[0] = vResponse[0].trim();
	    vResponse[1] = vResponse[1].trim();

	    // The applied view gets the trimmed code before saving, so the loadData call inside
	    // saveView selects the new row through getRowIndexByCode.
	    iScheduler.setAppliedView(vResponse);
	    saveView(vResponse[0], vResponse[1]);
	}

    }

    /**
     * Salva la vista corrente
     *
     * @param aCodice
     *            codice della vista
     * @param aDescrizione
     *            descrizione associata alla vista
     */
    public void saveView(String aCodice, String aDescrizione) {
	// elimino eventuali spazi vuoti iniziali o finali
	String vCodice = aCodice.trim();
	// Trimming here makes the lookup, the stored attributes and later matches all use the same
	// code.
	String vDescrizione = aDescrizione.trim();

	// cerco se la vista è già presente per questo schedulatore
	Element vViewElem = (Element) iViewXmlDoc.getRootElement()
		.selectSingleNode(
			"View[@code=\"" + vCodice + "\" and @key=\""
				+ iScheduler.getSchedulerCode() + "\"]");

	// An existing view with the same code and key is detached and then rebuilt, so saving replaces
	// it instead of adding a copy. The new element is added at the end of the root, so a replaced
	// view moves to the last table row.
	DocumentFactory vFactory = DocumentFactory.getInstance();
	// elimino la view già presente
	if (vViewElem != null) {
	    // elimino
	    vViewElem.detach();
	}

	vViewElem = vFactory.createElement("View");
	iViewXmlDoc.getRootElement().add(vViewElem);
	vViewElem.addAttribute("code", vCodice);
	vViewElem.addAttribute("description", vDescrizione);
	vViewElem.addAttribute("key", iScheduler.getSchedulerCode());

	// The first and last time units of the visible window; loadView uses only their difference.
	String vIniTime = Long.toString(iScheduler.getTimeLine()
		.getFirstTimeUnit());
	String vEndTime = Long.toString(iScheduler.getTimeLine()
		.getLastTimeUnit());
	String vRowHeigh = Integer.toString(iScheduler.getTable()
		.getRowHeight()); // altezza righe

	// The order key of the data model is stored as GroupKey, which loadView passes to
	// changeGroupKey.
	String vGroupKey = iScheduler.getGanttDataModel().getOrderKey();
	String vColorKey = iScheduler.getGanttDataModel().getColorKey();
	String vTextKey = iScheduler.getGanttDataModel().getTextKey();

	// livello di zoom
	String vZoomLevel = Integer
		.toString(iScheduler.getTimeLine().getGridLevel());
	String vDividerLocation = Integer.toString(iScheduler
		.getLastDividerLocation());

	DjtTable vTable = iScheduler.getTable();
	// Every category of the table, visible or hidden, is written, so loadView can restore hidden
	// columns as hidden.
	DjtCategory[] vCategories = vTable.getCategories();

	Element vTmpElem = null;

	vTmpElem = vFactory.createElement("IniTime");
	vTmpElem.setText(vIniTime);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("EndTime");
	vTmpElem.setText(vEndTime);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("RowHeight");
	vTmpElem.setText(vRowHeigh);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("GroupKey");
	vTmpElem.setText(vGroupKey);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("ColorKey");
	vTmpElem.setText(vColorKey);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("TextKey");
	vTmpElem.setText(vTextKey);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("ZoomLevel");
	vTmpElem.setText(vZoomLevel);
	vViewElem.add(vTmpElem);

	vTmpElem = vFactory.createElement("DividerLocation");
	vTmpElem.setText(vDividerLocation);
	vViewElem.add(vTmpElem);

	// colonne
	vTmpElem = vFactory.createElement("Columns");
	Element vColElem = null;
	for (int i = 0; i < vCategories.length; i++) {
	    vColElem = vFactory.createElement("Column");
	    vColElem.addAttribute("key", vCategories[i].getName());
	    vColElem.addAttribute("dim", Integer.toString(vCategories[i]
		    .getPreferredWidth()));
	    if (vCategories[i].isVisible()) {
		vColElem.setText("ON");
	    } else {
		vColElem.setText("OFF");
	    }
	    vTmpElem.add(vColElem);
	}
	vViewElem.add(vTmpElem);

	// scrivo il tutto nel file
	saveXml();
	// aggiorno la tabella delle viste salvate
	loadData();

    }

    /**
     * Cancella la vista selezionata
     *
     * @param aCodice
     *            codice della vita da cancellare
     */
    public void deleteView(String aCodice) {
	// Removes only the view with this code and this scheduler's key. When there is none, nothing
	// is written and the table is not rebuilt.
	Element vDelElement = (Element) iViewXmlDoc.getRootElement()
		.selectSingleNode(
			"View[@code=\"" + aCodice + "\" and @key=\""
				+ iScheduler.getSchedulerCode() + "\"]");
	if (vDelElement != null) {

	    vDelElement.detach();

	    // scrivo il tutto nel file
	    saveXml();

	    // aggiorno la tabella delle viste salvate
	    loadData();
	}

    }

    /**
     * Elimina dal file la vista selezionata
     *
     * @param e
     *            evento generato dall'azione dell'utente
     */
    void iDeleteButton_actionPerformed(ActionEvent e) {

	if (iTable.getSelectedRowCount() == 0) {
	    JOptionPane.showMessageDialog(this,
		    LangManager.getMessage("MSG.0057"));
	    return;
	}

	// The indices are read before any deletion. Each deleteView rebuilds the model in document
	// order, so the loop goes from the last selected row to the first: removing a later row leaves
	// earlier indices pointing at the same codes. For example, with rows 1 and 3 selected, row 3
	// goes first and row 1 still holds its code.
	int[] vSelRows = iTable.getSelectedRows();

	String vCodice = null;
	Element vDelElement = null;
	// per ogni riga devo cancellare la corrispondente view
	for (int i = vSelRows.length - 1; i >= 0; i--) {

	    vCodice = (String) iTable.getModel().getValueAt(vSelRows[i], 0);

	    deleteView(vCodice);

	}
    }

    /**
     * Chiude la finestra
     *
     * @param e
     *            evento generato dall'azione dell'utente
     */
    void iExitButton_actionPerformed(ActionEvent e) {
	// The dialog is only hidden, not disposed.
	setVisible(false);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
	// A double-click loads the selected row's view, the same path as the load button.
	if (e.getClickCount() == 2) {
	    int vSelRow = iTable.getSelectedRow();
	    String vCodice = (String) iTable.getModel().getValueAt(vSelRow, 0);
	    loadView(vCodice);
	}
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Table model per visualizzare le viste salvate
     *
     *
     */
    class ViewTableModel extends AbstractTableModel {
	/**
	 * The headers come from LangManager; loadData uses the first header as the identifier to find
	 * the code column.
	 */
	final String[] iColumnNames = {
		LangManager.getMessage("VAL.0003"),
		LangManager.getMessage("VAL.0031") };

	Object[][] iData = null;

	/**
	 * Builds a fixed snapshot of code and description pairs for this scheduler's views, in the
	 * order they appear in the document.
	 */
	public ViewTableModel(Document aXmlDoc) {
	    // considero tutti le viste salvate per questo schedulatore

	    List vViste = iViewXmlDoc.getRootElement().selectNodes(
		    "View[@key=\"" + iScheduler.getSchedulerCode() + "\"]");

	    Iterator vIterator = vViste.iterator();

	    int vCounter = 0;
	    // The array has one row per matching View, so with no views the table is empty.
	    iData = new Object[vViste.size()][2];

	    Element vTmpElem = null;

	    while (vIterator.hasNext()) {

		vTmpElem = (Element) vIterator.next();
		iData[vCounter][0] = vTmpElem.attributeValue("code");
		iData[vCounter][1] = vTmpElem.attributeValue("description");

		vCounter++;
	    }

	}

	@Override
	public int getColumnCount() {
	    return iColumnNames.length;
	}

	@Override
	public int getRowCount() {
	    return iData.length;
	}

	@Override
	public String getColumnName(int col) {
	    return iColumnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
	    return iData[row][col];
	}

	@Override
	public Class getColumnClass(int c) {
	    return getValueAt(0, c).getClass();
	}

	/**
	 * Restituisce l'indice di riga data la vista
	 *
	 * @param aCode
	 *            codice della vista
	 * @return indice di riga
	 */
	public int getRowIndexByCode(String aCode) {
	    // Linear search on column 0 that returns the first matching row, or -1 when no row has
	    // that code.
	    int vResult = -1;
	    for (int i = 0; i < iData.length; i++) {
		if (iData[i][0].equals(aCode)) {
		    vResult = i;
		    break;
		}
	    }
	    return vResult;
	}
    }

    /**
     * Writes the file first, then shows the in-memory document through XmlDebug.
     */
    void iViewXMLButton_actionPerformed(ActionEvent e) {
	saveXml();
	new XmlDebug().showXml(iViewXmlDoc);
    }

    /**
     * Returns the scheduler passed to the constructor.
     */
    public synchronized UIGanttScheduler getScheduler() {
	return iScheduler;
    }

    /**
     * Returns the module taken from that scheduler in the constructor.
     */
    public synchronized UISchedulerModule getSchedulerModule() {
	return iSchedulerModule;
    }

}
