/*
 * Shows HTML in a read-only JTextPane inside a scroll pane, and the up and down arrow keys nudge
 * the vertical scroll bar. Text given as a dom4j document is first turned into a string by
 * UIDocViewer, and every constructor passes its arguments on to the five-argument one. When the
 * parent module is a UIDocViewer, the text is shown as given. Otherwise loadText wraps it in a
 * fixed XML envelope and runs it through UIHtmlDocGenerator before display. Mouse actions on links
 * are handled by the UIHTMLEditorKit set on the pane.
 */
package Telbetix.smeui.uidoc.viewer;

import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.dom4j.Document;

public class UIDocViewerPanel extends JPanel {
	JTextPane iTextPane = null;
	JScrollPane iScrollPane = new JScrollPane();
	AbstractModulePanel iParent = null;
	UIDocViewer iViewerParent = null;
	
	/**
	 * Last text handed to the pane: either the raw input or the generated HTML, depending on the
	 * parent.
	 */
	String iTextToShow = "";
	
	JLabel iCommEnd = null;
	
	public UIDocViewerPanel(AbstractModulePanel aParent, Document aXmlDocument) {
		this(aParent, aXmlDocument, false);
	}
	public UIDocViewerPanel(AbstractModulePanel aParent, Document aXmlDocument, boolean aExpandedText) {
		this(aParent, UIDocViewer.getTextFromXmlDocument(aXmlDocument), aExpandedText);
	}
	public UIDocViewerPanel(AbstractModulePanel aParent, String aTextToShow) {
		this(aParent, aTextToShow, false);
	}
	public UIDocViewerPanel(AbstractModulePanel aParent, String aTextToShow, boolean aExpandedText) {
		this(aParent, aTextToShow, aExpandedText, null);
	}
	/**
	 * Costruttore per la vista Layout Html
	 * @param aParent
	 * @param aTextToShow
	 */
	public UIDocViewerPanel(AbstractModulePanel aParent, String aTextToShow, boolean aExpandedText, JLabel aCommEnd) {
		this.iParent = aParent;
		// Only a UIDocViewer parent sets iViewerParent, and loadText then shows text as given;
		// otherwise iViewerParent stays null, which selects the conversion path.
		if (iParent instanceof UIDocViewer){
			iTextToShow = aTextToShow;
			iViewerParent = (UIDocViewer)iParent;
		}
		iTextPane = new JTextPane();
		this.iCommEnd = aCommEnd;
		iTextPane.setEditable(false);
		// aCommEnd is passed on so the kit's link controller can write link text to that label.
		iTextPane.setEditorKit(new UIHTMLEditorKit(iParent, iTextPane, aCommEnd));
		iScrollPane.getViewport().add(iTextPane,null);
		setLayout(new BorderLayout());
		add(iScrollPane,BorderLayout.CENTER);
		// Loading runs after the editor kit is set, so setText parses the text with this kit.
		loadText(aTextToShow, aExpandedText);
		
		iTextPane.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {}
			// Each arrow press moves the scroll bar value by one; an IllegalArgumentException from
			// setValue is swallowed and the position is left as it was.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DOWN){
					try {
					int vScrollValue = iScrollPane.getVerticalScrollBar().getValue();
					iScrollPane.getVerticalScrollBar().setValue(++vScrollValue);
					} catch (IllegalArgumentException ex){}
				} else if (e.getKeyCode() == KeyEvent.VK_UP){
					try {
					int vScrollValue = iScrollPane.getVerticalScrollBar().getValue();
					iScrollPane.getVerticalScrollBar().setValue(--vScrollValue);
					} catch (IllegalArgumentException ex){}
				}
			}
			public void keyReleased(KeyEvent e) {}
		});

	}

	
	public void setCommunicationEnd(JLabel aCommEnd) {
		iCommEnd = aCommEnd;
	}
	public JTextPane getTextPane() {
		return iTextPane;
	}
	public void loadText(String aText) {
		loadText(aText,false);
	}
	public JScrollPane getScrollPane() {
		return iScrollPane;
	}

	public void loadText(String aText, boolean aExploded) {
		if (iViewerParent != null){
			iTextToShow = aText;
		} else {
			// The text goes into a CDATA section of a fixed XML envelope so the generator treats
			// it as document content; getFather() is called on the parent, so the parent must not
			// be null on this path.
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(
					"<UiTelbetix Testo=\"\">\n"+
					"   <Service Titolo1=\"\" Titolo2=\"\" Funzione=\"F(HTM;JATRE_34C;DOC) 1(;;) 2(;;) 3(;;)\" Servizio=\"JATRE_34C\"/>\n" +
					"   <Header>\n" +
					"       <Livello Caratteristiche=\"A01\"/>\n" +
					"   </Header>\n"+
					"   <Contenuto><![CDATA[" +aText +"]]></Contenuto>\n"+
					"   <Messaggi/>\n"+
					"   <Esito Stato=\"OK\"/>\n"+
					"</UiTelbetix>");
			UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(iParent.getFather(),vDoc);
			vEngine.setDocumentType(UIDocGenerator.HTM);
			vEngine.run();
			// The generated output, read as a string in the application encoding, replaces the
			// input text.
			String vConvertedText = vEngine.getXmlCompleteOutputAsString(MainApplication.ENCODING);
			iTextToShow = vConvertedText;
		}
		iTextPane.setText(iTextToShow);
		// Puts the caret at offset 0 so the pane starts at the top of the new text.
		iTextPane.setCaretPosition(0);
		repaint();
	}
	public static void main(String[] args) {
	    
	}
}
