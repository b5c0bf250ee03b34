package Telbetix.smeui.uidoc.viewer;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UILoocUpDialog;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uipopupmenu.UIMenuItem;
import Telbetix.smeui.uipopupmenu.UIPopupListener;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uipopupmenu.UIXMLMenuItemMouseAdapter;
import Telbetix.smeui.uitree.UITreeUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.dom4j.Element;

public class UIHTMLEditorKit extends HTMLEditorKit {
	/**
	 * Stays null when the father is not a UIDocViewer; the constructor then never calls install.
	 */
	LinkController myController = null;
	AbstractModulePanel iFather = null;
	UIDocViewer iViewerFather = null;
	JTextPane iPane = null;
	
	JLabel iCommEnd = null;
	
	/**
	 * Modes for activateLink: JUMP for a left click, MOVE for pointer motion, POPU for any other
	 * mouse button.
	 */
	public static final int JUMP = 0;
	public static final int MOVE = 1;
	public static final int POPU = 2;
	  
	/**
	 * Static, so the last clicked point is shared by every kit and controller rather than kept per
	 * pane.
	 */
	static Point iActualMouseEventPoint = null; 

	public UIHTMLEditorKit(AbstractModulePanel aFather, JTextPane aTextPanel) {
		this(aFather, aTextPanel, null);
	}
	public UIHTMLEditorKit(AbstractModulePanel aFather, JTextPane aTextPanel, JLabel aCommEnd) {
		iFather = aFather;
		iPane = aTextPanel;
		this.iCommEnd = aCommEnd;
		// Only a UIDocViewer father gets link handling; for other fathers this kit adds no mouse
		// listeners to the pane.
		if (iFather instanceof UIDocViewer){
			iViewerFather = (UIDocViewer) iFather;
			myController = new LinkController(iViewerFather, aTextPanel, iCommEnd);
			install(iPane);
		}
	}
	
	public void install(JTextPane c) {
		c.addMouseListener(myController);
		c.addMouseMotionListener(myController);
	}

	/**
	 * Turns mouse events on a non-editable pane into activateLink calls and remembers which link
	 * the pointer is over, so moves within one link don't fire ENTERED again.
	 */
	public static class LinkController extends MouseInputAdapter
							  implements Serializable {
		URL currentUrl = null;
		JTextPane iPanel = null;
		UIDocViewer iFather = null;
		/**
		 * href of the link last entered; compared on each move to detect entry, and set on exit to
		 * the href at the exit point (null off any link).
		 */
		String currentHref = null;
		JLabel iCommEnd = null;

		public LinkController(UIDocViewer aFrame, JTextPane aTextPane) {
			this(aFrame, aTextPane, null);
		}
		public LinkController(UIDocViewer aFrame, JTextPane aTextPane, JLabel aCommEnd) {
			iFather = aFrame;
			iPanel = aTextPane;
			iCommEnd = aCommEnd;
		}
		
	    public void mouseClicked(MouseEvent e) {
	    	iActualMouseEventPoint = e.getPoint();
			JTextPane editor = (JTextPane) e.getSource();
			// Editable panes are skipped, so clicks in edit mode are not treated as link
			// activation.
			if (!editor.isEditable()) {
				Point pt = new Point(e.getX(), e.getY());
				try {
					// viewToModel maps the click to a character offset; a negative result means no
					// position and is ignored.
					int pos = editor.viewToModel(pt);
					if (pos >= 0) {
						// The left button jumps; any other button opens a popup at the click
						// coordinates.
						if (SwingUtilities.isLeftMouseButton(e))
							activateLink(pos, editor, JUMP);
						else
							activateLink(pos,editor, POPU,e.getX(), e.getY());
					}
				} catch (java.lang.IllegalArgumentException ex){}
			}
	    }
	    
	    public void mouseMoved(MouseEvent e) {
			JTextPane editor = (JTextPane) e.getSource();
			if (!editor.isEditable()) {
				Point pt = new Point(e.getX(), e.getY());
				try {
					int pos = editor.viewToModel(pt);
					if (pos >= 0) {
						int onmask = MouseEvent.SHIFT_DOWN_MASK;
						int offmask = MouseEvent.CTRL_DOWN_MASK;
						// Both branches pass MOVE, so hovering behaves the same with or without
						// Shift.
						if (e.getModifiersEx()==onmask)
							activateLink(pos, editor,MOVE);
						else
							activateLink(pos, editor,MOVE);
					}
				} catch (java.lang.IllegalArgumentException ex){}
			}
	    }
	    
	    protected void jumpToLink(URL aUrl) throws IOException {
	    	// Replaces the pane's content with the page at aUrl; an IOException goes back to
	    	// activateLink, which then returns without firing EXITED.
	    	iPanel.setPage(aUrl);
	    }

	    protected void jumpToLink(String aTipo,String aParametro,String aCodice,String aDescrizione,String aExec) {
			// Packs the fields into a dom4j element so that both call forms share one decoding
			// path.
			Element vObjEl = UIXmlUtilities.oggettoToXmlElement(aTipo,aParametro,aCodice,aDescrizione,aExec);
			jumpToLink(vObjEl);
	    }
	  
	    @SuppressWarnings("unused")
		protected void jumpToLink(Element aEl) {
			Element vObjEl = aEl;
			String vTipo = vObjEl.attributeValue("Tipo","");
			String vParametro = vObjEl.attributeValue("Parametro","");
			String vCodice = vObjEl.attributeValue("Codice","");
			// Descrizione falls back to Testo, and then to the literal "no text" when neither
			// attribute exists.
			String vDescrizione = vObjEl.attributeValue("Descrizione");
			if (vDescrizione == null){
				vDescrizione = vObjEl.attributeValue("Testo","no text");
			}
			String vIntestazione = vObjEl.attributeValue("Intestazione","no text");
			String vExec = vObjEl.attributeValue("Exec","");
			MainGuiFrame vMainFrame = iFather.getMainFrame();
			// Values are derived from the element and the father's input structure, and they feed
			// the tooltip shown in the status bar.
			String[] vArrayValori = UITreeUtility.getArrayValori(vObjEl,iFather.getFunInputStructure());
			String vToolText = UIFunctionDecoder.getTooltipText(vTipo,vParametro,vCodice, vExec , vArrayValori);
			if (vMainFrame != null){
				vMainFrame.setTextStatusBarLabel(vToolText,1);
			}
			// Without an Exec function, the link only updates the status bar.
			if (!StringUtility.isEmptyString(vExec)){
				UIFunctionDecoder vFunEngine = new UIFunctionDecoder(vExec,vArrayValori);
				UIFunInputStructure vStruct = vFunEngine.getFunInput();
				// ricostruisco l'input impostando 0 e 1
				vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE]; // x i valori di input
				// The rebuilt array has MAX_INPUT_VALUE slots and only the first two are filled:
				// for Tipo AB, Parametro X and Codice 7, slot 0 is ABX, slot 1 is 7, and the rest
				// are null.
				vArrayValori[0] = vTipo+vParametro;
				vArrayValori[1] = vCodice;
				
				FunctionToGuiEventDecoder vFunToEvent = new FunctionToGuiEventDecoder(iFather); 
				// The Exec string and the rebuilt values become one GUI event, broadcast to every
				// listener of the father.
				iFather.notifyToAllGuiListener(vFunToEvent.getGuiEvent(vExec,vArrayValori,null,vDescrizione));
			}	
	    }
	    
	    /**
	     * Decodes the element like jumpToLink(Element) but returns the XML read for the decoded
	     * function input instead of raising an event; the result is empty when Exec is empty.
	     */
	    protected String readFromLink(Element aEl) {
			Element vObjEl = aEl;
			String vTipo = vObjEl.attributeValue("Tipo","");
			String vParametro = vObjEl.attributeValue("Parametro","");
			String vCodice = vObjEl.attributeValue("Codice","");
			@SuppressWarnings("unused")
			String vDescrizione = vObjEl.attributeValue("Descrizione","no text");
			String vExec = vObjEl.attributeValue("Exec","");
			MainGuiFrame vMainFrame = iFather.getMainFrame();

			String[] vArrayValori = UITreeUtility.getArrayValori(vObjEl,iFather.getFunInputStructure());
			String vToolText = UIFunctionDecoder.getTooltipText(vTipo,vParametro,vCodice, vExec , vArrayValori);
			if (vMainFrame != null){
				vMainFrame.setTextStatusBarLabel(vToolText,1);
			}
			
			String vRet = "";
			if (!StringUtility.isEmptyString(vExec)){
				UIFunctionDecoder vFunEngine = new UIFunctionDecoder(vExec,vArrayValori);
				UIFunInputStructure vStruct = vFunEngine.getFunInput();
				// ricostruisco l'input impostando 0 e 1
				vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE]; // x i valori di input
				vArrayValori[0] = vTipo+vParametro;
				vArrayValori[1] = vCodice;
				
				// Reads through UIXmlProvider, using the father module's parent and the structure
				// decoded from the element's values.
				vRet = UIXmlProvider.readXml(iFather.getFather(),vStruct);
			}	
			return vRet;
	    }
	    
	    protected void activateLink(int pos,JTextPane html,int aMode) {
	    	// The -1 coordinates mean no popup location; only POPU uses the coordinates.
	    	activateLink(pos, html, aMode, -1,-1);
	    }
	    protected void activateLink(int pos,JTextPane html,int aMode,int aX, int aY) {
		Document doc = html.getDocument();
		if (doc instanceof HTMLDocument) {
		    HTMLDocument hdoc = (HTMLDocument)doc;
		    // The character element at pos carries an A attribute set only when the text is inside
		    // an anchor; href is null otherwise.
		    javax.swing.text.Element e = hdoc.getCharacterElement(pos);
		    AttributeSet a = e.getAttributes();
		    AttributeSet anchor = (AttributeSet)a.getAttribute(HTML.Tag.A);
		    String href = (anchor==null) ? 
		    				null:
		    				(String)anchor.getAttribute(HTML.Attribute.HREF);
		    boolean shouldExit = false;    				
		    HyperlinkEvent linkEvent = null;
		    if (href != null) {
			        URL u;
			        try {
			            // Resolved against the document base for hyperlink events; a malformed
			            // href gives a null URL instead of aborting.
			            u = new URL(hdoc.getBase(), href);
			        } catch (MalformedURLException m) {
			            u = null;
			        }
				   	// The first move onto a new href fires ENTERED and records it; later moves
				   	// over the same href fall to the else branch, which only refreshes the status
				   	// line.
				   	if ((aMode == MOVE) && !href.equals(currentHref)) { //enter
				        linkEvent = new HyperlinkEvent(
					      (Object)html, HyperlinkEvent.EventType.ENTERED, 
					      u, href);
						currentHref = href;
						currentUrl = u;
						
				   } else {
						// The prefix decides the action: object links, stored popup text, or any
						// other URL.
						String vNewPath = href;
						if (vNewPath.startsWith("uilink://")){// Syntax: uilink://Tipo|Parametro|Codice|Intestazione|Descrizione|Funzione|Layout
							String vPath = vNewPath.substring("uilink://".length()); // skip to link prefix
							// Each || gains a space because StringTokenizer skips empty tokens, so
							// the empty field keeps its place; the leading space does the same for
							// an empty first field. For MB||C1 the text becomes " MB| |C1", giving
							// Tipo MB, an empty Parametro after trim, and Codice C1.
							String[] vPatterns = new String[] {"||", "||"};
							String[] vReplaces = new String[] {"| |", "| |"};
							String vSpacedString = " "+vPath;
							try {
								vSpacedString = StringUtility.replacePatterns(" "+vPath, vPatterns, vReplaces); // spazia i campi vuoti
							} catch (Exception ex) {
								vSpacedString = " "+vPath;
								// On failure the unpadded text is tokenized, so empty fields may
								// shift later fields left.
								LogManager.error(ex);
							}							
							StringTokenizer vToken = new StringTokenizer(vSpacedString,"|");
							// Missing trailing fields default to empty strings.
							String vTipo = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vParametro = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vCodice = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vIntestazione = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vDescrizione = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vFunzione = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
							String vLayout = vToken.hasMoreTokens() ? vToken.nextToken().trim():"";
	
							// imposta la status line
							Element vObjEl = UIXmlUtilities.oggettoToXmlElement(vTipo,vParametro,vCodice,vDescrizione,vFunzione);
							// Decodes Funzione to build the values for the tooltip; Codice gets a
							// trailing newline in the status text.
							UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunzione);
							UIFunInputStructure vContentFunInput = vDecoder.getFunInput();
							String[] vArrValori = UITreeUtility.getArrayValori(vObjEl,vContentFunInput) ;
							String vTooltipText = UIFunctionDecoder.getTooltipText(vTipo, vParametro, vCodice+"\n", vFunzione, vArrValori);
							if (iFather != null)
								iFather.getMainFrame().setTextStatusBarLabel(vTooltipText,1);	
							if (aMode == POPU){ //popup
								// With no viewer, the click is only reported in the label and no
								// hyperlink event fires.
								if (iFather == null){
									if (iCommEnd != null)
										iCommEnd.setText("Popup: "+vTipo+"-"+vParametro+"-"+vCodice+"-"+vDescrizione);
									return;
								}	
								Oggetto vObj = new Oggetto(vTipo, vParametro, vCodice, vDescrizione);
								MainGuiFrame vMainFrame = iFather.getMainFrame();
								String[] vArrayValori = UITreeUtility.getArrayValori(vObjEl,iFather.getFunInputStructure());
								// The popup offers actions for an Oggetto built from the link
								// fields and is shown at the click point.
								UIPopupMenu vPopup = new UIPopupMenu(
										vMainFrame, 
										vMainFrame, 
										iFather.getFather(), 
										MainGuiFrame.getServerSessionID(), 
										vObj, 
										vDescrizione, 
										"", 
										vFunzione, 
										"", 
										vArrayValori
								);

								// in testa il item "Apri"
								if ("MB".equalsIgnoreCase(vTipo)){
									// For Tipo MB, in any case, a bold Apri item is inserted at
									// index 0 so it heads the menu, wired to a popup listener with
									// the link's values.
									UIMenuItem vApriSubitem = new UIMenuItem("Apri");
									Font vFont = vApriSubitem.getFont();
									vFont = new Font(vFont.getName(),Font.BOLD,vFont.getSize());
									vApriSubitem.setFont(vFont);
									vApriSubitem.setIcon(new ImageIcon(UIPopupMenu.ICONS_DIR+"cond_1.gif"));
									vApriSubitem.addMouseListener(new UIXMLMenuItemMouseAdapter(vPopup,"Apri"));
									vApriSubitem.addActionListener(new UIPopupListener(vPopup, vTipo, vParametro, vCodice, vDescrizione, null, vFunzione, vArrayValori));
									vPopup.insert(vApriSubitem,0);
								}
								vPopup.show(iPanel,aX,aY);
									
							} else if (aMode == JUMP){
								if (iFather == null){
									if (iCommEnd != null)
										iCommEnd.setText("Link: "+vTipo+"-"+vParametro+"-"+vCodice+"-"+vDescrizione);
									return;
								}
								// A left click on an object link runs its function through
								// jumpToLink.
								jumpToLink(vTipo,vParametro,vCodice,vDescrizione,vFunzione);
								shouldExit = false;
							} else if (aMode == MOVE){
								shouldExit = false;
							}
					    } else if (vNewPath.startsWith("uipopup://")) { // Apri vista popup
							// The text after the prefix is a key into the father's popup text map,
							// not the text itself.
							String vCode = vNewPath.substring("uipopup://".length()); // skip to popup prefix							
							String vPopupText = vCode;
							if (aMode == JUMP) {
								if (iFather == null){
									if (iCommEnd != null)
										iCommEnd.setText("Popup");
									return;
								}								
								vPopupText = (String) iFather.getPopupTextHash().get(vCode);
								
						        // Modal dialog whose OK action behaves like cancel, so it only
						        // closes.
						        UILoocUpDialog vDlg = new UILoocUpDialog(iFather.getMainFrame(),true){
									@Override
									public void actionOK(ActionEvent evt) {
										actionAnnulla(evt);
									}						        	
						        };
						        
						        JPanel vPanel = vDlg.getCenterPanel();
						        vPanel.setLayout(new BorderLayout());
						        // The nested panel gets a UIDocViewer parent, so its loadText
						        // shows this HTML directly without the generator.
						        vPanel.add(new UIDocViewerPanel(iFather, "<html><body><font style=\"italic\" face=\"Courier New, Courier, mono\";><i>"+vPopupText+"</i></font>"+"</body></html>"),BorderLayout.CENTER);
						        // Centers the dialog, passing 400 by 400.
						        FrameUtilites.centraFinestra(vDlg, 400, 400);
						        vDlg.setVisible(true);
								shouldExit = false;
							} else if (aMode == MOVE) {
								shouldExit = false;
							}
					    } else {
						    if (aMode == JUMP){
							    // Other hrefs are parsed as absolute URLs, unlike u above; a
							    // malformed one returns with no event.
							    URL vNewURL = null;
							    try {
							      vNewURL = new URL(href);
							    } catch (MalformedURLException m) {
							      vNewURL = null;
							      shouldExit = true;
							      return;
							    }
							    linkEvent = new HyperlinkEvent(
									(Object)html, HyperlinkEvent.EventType.ACTIVATED, 
									vNewURL);
								try {
									// Without a viewer, the target URL is only written to the
									// label.
									if (iFather == null){
										if (iCommEnd != null)
											iCommEnd.setText(linkEvent.getURL().toExternalForm());
										return;
									}
									jumpToLink(linkEvent.getURL());
								} catch (IOException m) {
									vNewURL = null;
									shouldExit = true;
									return;
							    }
							    // After a successful load, ACTIVATED fires below and then, since
							    // shouldExit is true, EXITED for this URL, which clears the status
							    // line.
							    shouldExit = true;
								currentUrl = vNewURL;
						    } else { // move
								shouldExit = false;
						    }
				    	}
			    	}
					html.fireHyperlinkUpdate(linkEvent);
				} else if ((aMode == POPU) && (iFather instanceof UIDocViewer)){
					shouldExit = true;
			    } else {
					shouldExit = true;
				}
			    if (shouldExit) {
					// we've exited a link
					linkEvent = new HyperlinkEvent(
					       	(Object)html, 
					       	HyperlinkEvent.EventType.EXITED, 
					       	currentUrl,
					       	null);
					html.fireHyperlinkUpdate(linkEvent);
					currentUrl = null;
					// Storing href here (null off a link) makes a return to the same link count as
					// a new entry.
					currentHref = href;
					if (iFather != null){
						iFather.getMainFrame().setTextStatusBarLabel("",1);
					}
						
					// On exit the label is reset to a single space.
					if (iCommEnd != null)
						iCommEnd.setText(" ");
			    }
    		}
    	}

	}
}
