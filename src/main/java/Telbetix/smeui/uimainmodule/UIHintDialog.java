/*
 * Shows a "Lo sapevi che...?" hint dialog whose HTML text is cached in a per-user file and whose
 * on/off state is the presence of a marker file in the same folder. Each constructor runs init,
 * which builds the window only when getHintText finds something to show. The static loadNextHint
 * asks the server for a new hint while a session is connected, writes its content into the cache
 * file and keeps its Exec function in the static WANT_MORE_FUN that launchMore later runs. The "Un
 * altro" button calls loadNextHint and then loadHintText, so the pane always shows what the cache
 * file holds. closeAction writes the disable marker when the checkbox is ticked, and the
 * overridden setVisible disposes instead of showing while that marker exists.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.ImagePanel;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingRecursiveUpdate;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidoc.UIDocHyperLinkListener;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Every constructor ends in init, which must run once per instance because it creates the widgets
 * that loadHintText, setHintText and closeAction later read through the fields.
 */
public class UIHintDialog extends JDialog {

private JPanel		    iHintPanel;
private JTextPane       iTextArea;
private static String	TITLE =		"Loocup hint window";
private JCheckBox		iDisableCheck;
/**
 * Evaluated once when the class loads, so the user name MainGuiFrame gives at that moment fixes
 * the hint folder for the whole run; the trailing separator lets file names be appended directly.
 */
public static final String	HINT_DIR_PATH			= FileUtility.getLoocupAPPDATASubpath("WRK") + SystemUtils.FILE_SEPARATOR + "HNT" + SystemUtils.FILE_SEPARATOR + MainGuiFrame.getUser() + SystemUtils.FILE_SEPARATOR;
private static final String DEFAULT_HINT_TEXT = "Nessun suggerimento disponibile";
public static String LOADED_HINT_TEXT=DEFAULT_HINT_TEXT;

private static String 	HINT_VAR				= "LOOCUP_HINT";
/**
 * Cache of the last hint HTML; loadNextHint writes it and getHintText reads it, so a hint is still
 * there at the next start.
 */
private static File 	HINT_HTML_FILE			= FileUtility.getFile(HINT_DIR_PATH + "lasthint.html");
/**
 * Only the existence of this file matters: as a regular file it means the hint window is disabled.
 */
private static File 	HINT_DISABLE_FILE		= FileUtility.getFile(HINT_DIR_PATH + "hide");
/**
 * Starts null, so launchMore uses its built-in function string until a server reply supplies an
 * Exec attribute; being static, the last value is shared by every dialog.
 */
private static String   WANT_MORE_FUN			= null;	 
private JButton iOkButton;
/**
 * Set only when init finds no hint text and stops before building any widget, so callers should
 * check isHintTextEmpty before showing the dialog.
 */
private boolean 		iHintTextIsEmpty = false;
private boolean         iShowEmptyHint = false;		//Indica se deve mostrare anche se il testo del suggerimento e' DEFAULT_HINT_TEXT.


public UIHintDialog(Frame aOwner, boolean aShowEmptyHint){
	super(aOwner);
	iShowEmptyHint = aShowEmptyHint;
	init();
	}

public UIHintDialog(Frame aOwner){
	this(aOwner, false);
	}

public UIHintDialog(Dialog aOwner, boolean aShowEmptyHint){
	super(aOwner);
	iShowEmptyHint = aShowEmptyHint;
	init();
	}


public UIHintDialog(Dialog aOwner){
	this(aOwner, false);
	}




/**
 * The hint folder is created first so that later writes of the cache and marker files have a
 * parent directory; the mkdirs result is not checked.
 */
private void init(){
setIconImage(MainApplication.DEFAULT_ICON);
File vUsrDir = FileUtility.getFile(HINT_DIR_PATH);
if (!FileUtility.fileExists(vUsrDir) || !vUsrDir.isDirectory()){
	vUsrDir.mkdirs();
	}

// With no cache file and iShowEmptyHint false getHintText returns null, and construction stops
// here: no content pane, text pane or OK button is created.
if (getHintText() == null){
	iHintTextIsEmpty = true;
	return;
	}

setTitle(TITLE + " for " + MainGuiFrame.getUser());
iHintPanel = new ImagePanel(MainApplication.class.getResource("hint.jpg"));
iHintPanel.setLayout(new BorderLayout());
setContentPane(iHintPanel);
buildHintContent();
pack();
FrameUtilities.centraFinestra(this);
FrameUtilities.alwaysOnTop(this, true);
// When hints are disabled the widgets are still built but no text is loaded; setVisible then
// disposes the dialog instead of showing it.
if (getVisualizableState())
	loadHintText();
// Gives the OK button the focus so keyboard input reaches it first.
iOkButton.requestFocusInWindow();

}


/**
 * Reads the cache file again on each call, so after loadNextHint has rewritten it the pane shows
 * the new hint; a null result falls back to DEFAULT_HINT_TEXT.
 */
private void loadHintText(){
String vHintText =  getHintText();
if (vHintText == null)
	vHintText = DEFAULT_HINT_TEXT;
iTextArea.setText(vHintText);
// Moves the caret to the start so the scroll pane shows the top of a long hint rather than its
// end.
iTextArea.setCaretPosition(0);
}


/**
 * Returns the cache file content, or null when the file is absent; DEFAULT_HINT_TEXT replaces a
 * missing or empty text only when iShowEmptyHint is set. Example: no file and iShowEmptyHint true
 * gives the default text, so init goes on and builds the window.
 */
private String getHintText(){
String vHintText = null;

if (FileUtility.fileExists(HINT_HTML_FILE))
	vHintText = FileUtility.readFileInVar(HINT_HTML_FILE, MainApplication.ENCODING);
if (StringUtility.isEmpty(vHintText) && iShowEmptyHint)
				vHintText = DEFAULT_HINT_TEXT;

return vHintText;
}

/**
 * Builds the same title, text pane, three buttons and checkbox as buildHintContent, but places
 * them in three sub-panels in the NORTH, CENTER and SOUTH regions of a BorderLayout instead of one
 * shared grid.
 */
private void buildHintContentNew(){
	iHintPanel.setLayout(new BorderLayout());
    JLabel vHintLabel= new JLabel("Lo sapevi che...?");
    vHintLabel.setForeground(Color.WHITE);
    vHintLabel.setFont(new Font("Helvetica", Font.PLAIN, 24));
    JPanel vNorthPanel = new JPanel(new GridBagLayout());
    GridBagUtility.addGui( vNorthPanel,
		   vHintLabel,
		   0, 0,
		   4, 1, 
		   0.0, 0.0, 
		   GridBagConstraints.HORIZONTAL,
		   GridBagConstraints.NORTHEAST, 
		   new Insets(65, 5, 2, 2));

	iTextArea = new JTextPane();
	// Hints are rendered as HTML, and link clicks inside them are passed to
	// UIDocHyperLinkListener.
	iTextArea.setContentType("text/html");
	iTextArea.setEditable(false);
	iTextArea.addHyperlinkListener(new UIDocHyperLinkListener(null));
	iTextArea.setBorder(null);
	JScrollPane vScrollPane = new JScrollPane( iTextArea
							   			     , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
				    		      		     , JScrollPane.HORIZONTAL_SCROLLBAR_NEVER		
		                              		);
	// The scroll pane and its viewport draw no background and no border of their own.
	vScrollPane.setOpaque(false);
	vScrollPane.getViewport().setOpaque(false);
	vScrollPane.setViewportBorder(null);
	vScrollPane.setBorder(null);
	JPanel vCenterPanel = new JPanel(new GridBagLayout());
    GridBagUtility.addGui( vCenterPanel,
	   	   			   vScrollPane,
		               0, 1,
	   		           4, 1, 
	   		           1.0, 1.D, 
	   		           GridBagConstraints.BOTH,
	   		           GridBagConstraints.NORTHWEST, 
	   		           new Insets(15, 5, 5, 5));

	JPanel vSouthPanel = new JPanel(new GridBagLayout());
	iOkButton = new JButton("OK");
	iOkButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						closeAction();
						}
				     });


	GridBagUtility.addGui( vSouthPanel,
        				   iOkButton,
	        	           0, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 5, 10, 5));


	JButton vMoreButton = new JButton("Saperne di più");
	vMoreButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						launchMore();
						closeAction();
						}
					});
	GridBagUtility.addGui( vSouthPanel,
        				   vMoreButton,
	        	           1, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 0, 10, 5));

	JButton vAnotherButton = new JButton("Un altro");
	vAnotherButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						loadNextHint();
						loadHintText();
						}
					});
	GridBagUtility.addGui( vSouthPanel,
        				   vAnotherButton,
	        	           2, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 0, 10, 5));


	iDisableCheck = new JCheckBox("Non mostrare al prossimo avvio");
	iDisableCheck.setForeground(Color.WHITE);
	iDisableCheck.setHorizontalTextPosition(SwingConstants.LEFT);
	iDisableCheck.setOpaque(false);
	iDisableCheck.addMouseListener(new MouseAdapter() {

					public void mouseClicked(MouseEvent evt) {
						final JCheckBox comp = (JCheckBox) evt.getSource();
						if (comp.isSelected()) {
							int vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Hai chiesto di disabilitare \"Lo sapevi che...?\" sei sicuro?<br>Si tratta della prima fonte di documentazione di Loocup.<br>Non snobbarlo, la documentazione è una risorsa importante. Vuoi veramente disabilitarlo?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.YES_OPTION)
								vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Se proprio insisti...<br>Sappi comunque che puoi riabilitarlo selezionando \"Mostra finestra suggerimenti all\'avvio\" nella finestra di <b>About</b> presente nel menù <b>Help</b>.<br><b>Ultimo avvertimento</b>: vuoi veramente disabilitare \"Lo sapevi che...?\"?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.NO_OPTION)
								iDisableCheck.setSelected(false);
						}
						}
					});
	iDisableCheck.addKeyListener(new KeyAdapter() {

					public void keyTyped(KeyEvent evt) {
						final JCheckBox comp = (JCheckBox) evt.getSource();
						if (!comp.isSelected()) {
							int vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Hai chiesto di disabilitare \"Lo sapevi che...?\" sei sicuro?<br>Si tratta della prima fonte di documentazione di Loocup.<br>Non snobbarlo, la documentazione è una risorsa importante. Vuoi veramente disabilitarlo?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.YES_OPTION)
								vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Se proprio insisti...<br>Sappi comunque che puoi riabilitarlo selezionando \"Mostra finestra suggerimenti all\'avvio\" nella finestra di <b>About</b> presente nel menù <b>Help</b>.<br><b>Ultimo avvertimento</b>: vuoi veramente disabilitare \"Lo sapevi che...?\"?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.NO_OPTION)
								iDisableCheck.setSelected(false);
						}
						}
					});



	GridBagUtility.addGui( vSouthPanel,
        				   iDisableCheck,
	        	           3, 2,
        		           1, 1, 
        		           1.0D, .0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.EAST, 
        		           new Insets(5, 0, 10, 5));

	getContentPane().add(vNorthPanel, BorderLayout.NORTH);
	getContentPane().add(vCenterPanel, BorderLayout.CENTER);
	getContentPane().add(vSouthPanel, BorderLayout.SOUTH);

}


/**
 * One GridBagLayout on iHintPanel: row 0 holds the title across four columns, row 1 the text pane,
 * which takes all extra space (weights 1.0, fill BOTH), row 2 the OK, more and another buttons in
 * columns 0 to 2 and the checkbox in column 3.
 */
private void buildHintContent(){
iHintPanel.setLayout(new GridBagLayout());
    JLabel vHintLabel= new JLabel("Lo sapevi che...?");
    vHintLabel.setForeground(Color.WHITE);
    vHintLabel.setFont(new Font("Helvetica", Font.PLAIN, 24));
    // The 65 pixel top inset puts the title that far below the top edge of the image panel.
    GridBagUtility.addGui( iHintPanel,
		   vHintLabel,
		   0, 0,
		   4, 1, 
		   0.0, 0.0, 
		   GridBagConstraints.HORIZONTAL,
		   GridBagConstraints.NORTHEAST, 
		   new Insets(65, 5, 2, 2));

	iTextArea = new JTextPane();
	iTextArea.setContentType("text/html");
	iTextArea.setEditable(false);
	iTextArea.addHyperlinkListener(new UIDocHyperLinkListener(null));
	iTextArea.setBorder(null);
	JScrollPane vScrollPane = new JScrollPane( iTextArea
							   			     , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
				    		      		     , JScrollPane.HORIZONTAL_SCROLLBAR_NEVER		
		                              		);
	vScrollPane.setOpaque(false);
	vScrollPane.getViewport().setOpaque(false);
	vScrollPane.setViewportBorder(null);
	vScrollPane.setBorder(null);
    GridBagUtility.addGui( iHintPanel,
	   	   			   vScrollPane,
		               0, 1,
	   		           4, 1, 
	   		           1.0, 1.D, 
	   		           GridBagConstraints.BOTH,
	   		           GridBagConstraints.NORTHWEST, 
	   		           new Insets(15, 5, 5, 5));

	iOkButton = new JButton("OK");
	iOkButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						closeAction();
						}
				     });

	GridBagUtility.addGui( iHintPanel,
        				   iOkButton,
	        	           0, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 5, 10, 5));
	JButton vMoreButton = new JButton("Saperne di più");
	vMoreButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						// The more-info function runs first and the dialog closes afterwards,
						// whatever launchMore managed to do.
						launchMore();
						closeAction();
						}
					});
	GridBagUtility.addGui( iHintPanel,
        				   vMoreButton,
	        	           1, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 0, 10, 5));
	JButton vAnotherButton = new JButton("Un altro");
	vAnotherButton.addActionListener(new AbstractAction(){

					public void	 actionPerformed(ActionEvent aEvt){
						// Fetches a new hint into the cache file, then reloads from that file; if
						// the fetch fails or there is no connection, the previously cached text is
						// shown again.
						loadNextHint();
						loadHintText();
						}
					});
	GridBagUtility.addGui( iHintPanel,
        				   vAnotherButton,
	        	           2, 2,
        		           1, 1, 
        		           0.0D, 0.0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.WEST, 
        		           new Insets(5, 0, 10, 5));
	iDisableCheck = new JCheckBox("Non mostrare al prossimo avvio");
	iDisableCheck.setForeground(Color.WHITE);
	iDisableCheck.setHorizontalTextPosition(SwingConstants.LEFT);
	iDisableCheck.setOpaque(false);
	// When the box is selected at click time, up to two confirmations follow: the second only
	// after YES on the first, and a NO on whichever was shown last unticks the box. Example: YES
	// then NO unticks it; YES then YES keeps it ticked; closing a prompt returns neither YES nor
	// NO, so the box stays ticked.
	iDisableCheck.addMouseListener(new MouseAdapter() {

					public void mouseClicked(MouseEvent evt) {
						final JCheckBox comp = (JCheckBox) evt.getSource();
							if (comp.isSelected()) {
							int vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Hai chiesto di disabilitare \"Lo sapevi che...?\" sei sicuro?<br>Si tratta della prima fonte di documentazione di Loocup.<br>Non snobbarlo, la documentazione è una risorsa importante. Vuoi veramente disabilitarlo?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.YES_OPTION)
								vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Se proprio insisti...<br>Sappi comunque che puoi riabilitarlo selezionando \"Mostra finestra suggerimenti all\'avvio\" nella finestra di <b>About</b> presente nel menù <b>Help</b>.<br><b>Ultimo avvertimento</b>: vuoi veramente disabilitare \"Lo sapevi che...?\"?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.NO_OPTION)
								iDisableCheck.setSelected(false);
						}
						}
				     });
	// The keyboard path runs the same two-step confirmation, on any typed key while the box is
	// unselected.
	iDisableCheck.addKeyListener(new KeyAdapter() {

					public void keyTyped(KeyEvent evt) {
						final JCheckBox comp = (JCheckBox) evt.getSource();
							if (!comp.isSelected()) {
							int vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Hai chiesto di disabilitare \"Lo sapevi che...?\" sei sicuro?<br>Si tratta della prima fonte di documentazione di Loocup.<br>Non snobbarlo, la documentazione è una risorsa importante. Vuoi veramente disabilitarlo?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.YES_OPTION)
								vResp = JOptionPane.showConfirmDialog(UIHintDialog.this, "<html>Se proprio insisti...<br>Sappi comunque che puoi riabilitarlo selezionando \"Mostra finestra suggerimenti all\'avvio\" nella finestra di <b>About</b> presente nel menù <b>Help</b>.<br><b>Ultimo avvertimento</b>: vuoi veramente disabilitare \"Lo sapevi che...?\"?<html>", "Attenzione", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (vResp == JOptionPane.NO_OPTION)
								iDisableCheck.setSelected(false);
						}
						}
				     });


	// The 1.0 horizontal weight gives the checkbox column all spare width, and the EAST anchor
	// keeps the box at the right edge.
	GridBagUtility.addGui( iHintPanel,
        				   iDisableCheck,
	        	           3, 2,
        		           1, 1, 
        		           1.0D, .0D, 
        		           GridBagConstraints.NONE,
        		           GridBagConstraints.EAST, 
        		           new Insets(5, 0, 10, 5));

}


/**
 * Decodes the function string into an input structure, turns it into a GUI event and hands it to
 * the focused main frame; if decoding yields null nothing is dispatched.
 */
private void launchMore(){
String vFun = WANT_MORE_FUN  != null ? WANT_MORE_FUN : "F(EXD;*SCO;) 2(MB;SCP_SCH;LOCEXD_HLP)";
UIFunInputStructure vStruct= (new UIFunctionDecoder(vFun)).getFunInput();
if (vStruct != null){
	FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(new Object());
	GenericGuiEvent vEvt = vDecoder.getGuiEvent(vStruct);

	MainGuiFrame.getFocusedGuiFrame().guiActionRequested(vEvt);
	}
}


/**
 * Replaces the pane text without touching the cache file, then runs a SwingRecursiveUpdate over
 * the panel on a newly started thread.
 */
public void setHintText(String aHintText){
iTextArea.setText(aHintText);
SwingRecursiveUpdate vUpd = new SwingRecursiveUpdate(iHintPanel);
new Thread(vUpd).start();
}


/**
 * The disable marker is written only when the box is ticked at closing time; closing with it
 * unticked leaves the marker as it was, so unticking never re-enables hints.
 */
private void closeAction(){
if (iDisableCheck.isSelected()){
	setVisualizableState(false);
	}

// Hiding goes through the overridden setVisible, which always passes a false state on to the
// superclass.
setVisible(false);
dispose();
}


public static void setVisualizableState(boolean aState){
		setVisualizableState(aState, null);
	}

/**
 * True deletes the marker and re-enables the hints, false creates it; the delete result is
 * ignored, and a failed create is swallowed below, leaving hints enabled.
 */
public static void setVisualizableState(boolean aState, Frame aParent){
	if (aState)
		HINT_DISABLE_FILE.delete();
	else
        try{
		// createNewFile returns false when the marker already exists, which is enough since only
		// its presence counts.
		HINT_DISABLE_FILE.createNewFile();
        }
        catch(IOException e){
            //Leggera e ignorabile.
        }	
	}



/**
 * Hints count as disabled only when the marker exists and is a regular file; a folder with that
 * name leaves them enabled.
 */
public static boolean getVisualizableState(){
	if (FileUtility.fileExists(HINT_DISABLE_FILE) && HINT_DISABLE_FILE.isFile())
		return false;
	return true;
	}

@Override
public void setVisible(boolean aState){
	// Showing is refused while disabled: the dialog is disposed and super.setVisible never runs,
	// so callers can ask to show it without checking first.
	if (aState){
		if (!getVisualizableState()){
			dispose();
			return;
			}
		}

	super.setVisible(aState);
}


/**
 * Static, so it can refresh the cache file without a dialog; it never throws, since every failure
 * ends in a log entry.
 */
public static void loadNextHint(){
Document vHintDoc = null;
     try{
    	 // Without a connected transaction nothing is requested and only the warning at the end is
    	 // logged.
    	 if (SessionManager.getInstance().getTransaction().isConnected()){
    	String vFunction= EncodingManager.filterForbiddenChars("F(HTM;B£SER_22;CON.HNT)");
	    //La riga sopra serva per mascherare caratteri non amessi e quindi potenzialmente pericolosi.
		UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunction);
		UIFunInputStructure vStruct= vDecoder.getFunInput();
		
		// The request carries both the client and the server session IDs from MainGuiFrame.
		String vXmlResult = (new UIXmlService(vStruct)).requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
		LogManager.debug(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. Letto: " + (vXmlResult == null ? "NULLO" : vXmlResult));
		// A null or empty reply leaves vHintDoc null, which leads to the warning below.
		if (vXmlResult != null && !"".equalsIgnoreCase(vXmlResult))
			vHintDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlResult);
		if (vHintDoc != null){
			Element vRoot = vHintDoc.getRootElement();
			// An Exec attribute under UIPopup/Oggetto replaces WANT_MORE_FUN only when present;
			// otherwise the earlier value stays.
			Element vUIPopup = vRoot.element("UIPopup");
			if (vUIPopup != null){
				Element vOggetto = vUIPopup.element("Oggetto");		
				if (vOggetto != null){
					String vFun = vOggetto.attributeValue("Exec");
					if (vFun != null)
						WANT_MORE_FUN = vFun;
					}
				}
			// The XPath //Contenuto takes the first Contenuto element anywhere in the reply; its
			// text reaches the cache file only when isHtmlCandidate accepts it, otherwise the old
			// hint stays cached.
			Element vContentEl = (Element)vHintDoc.selectSingleNode("//Contenuto");
			if (vContentEl != null && ((String)vContentEl.getData()) != null){
				String vText = ((String)vContentEl.getData());
				if (UIHtmlDocGenerator.isHtmlCandidate(vText)){
					String vHintText = vText;
					FileUtility.write(vHintText, HINT_HTML_FILE, MainApplication.ENCODING, false	);
					LogManager.debug(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. Salvato HINT in  " + HINT_HTML_FILE.getAbsolutePath());
					}
				else{
					LogManager.warn(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. NON salvato HINT, testo non valido:"
							+ (vText == null ? "NULLO" : vText));
					}
				}
			else{
				LogManager.warn(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. NON salvato HINT, manca nodo Contenuto");
				}
			}
		else{
			LogManager.warn(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. NON salvato HINT, letto documento nullo.");
			}
    		}
		else{
			LogManager.warn(LogManager.LOGGER.BAS, "UIHintDialog.loadNextHint. NON salvato HINT, letto documento nullo.");
			}
	  }
   catch(Exception e){
		// Any exception, from the request, the XML parsing or the file write, is logged and
		// swallowed, so a caller such as the "Un altro" button always goes on to loadHintText.
		LogManager.error(e);
		}
}


/**
 * True only when init found no text, in which case the dialog holds no widgets.
 */
public boolean isHintTextEmpty(){
return iHintTextIsEmpty;
}

public static void main(String[] args){
	// The cast to Frame selects the Frame constructor, since a bare null would match both the
	// Frame and the Dialog overloads.
	UIHintDialog vHintDlg = new UIHintDialog((Frame)null);
	vHintDlg.setVisible(true);
}

}
