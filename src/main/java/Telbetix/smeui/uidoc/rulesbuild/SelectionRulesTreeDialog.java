package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Modal dialog that shows a list of rule-building choices as a tree and returns the content code
 * picked with a double click, or null when cancelled.
 */
public class SelectionRulesTreeDialog extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;

	Document iDocXml = null;

	/**
	 * Non-null default, so closing the dialog without double-clicking and without Interrompi still
	 * returns this placeholder text.
	 */
	String iSelectedItem = new String("Oggetto Selezionato");

	/**
	 * Costruttore che crea un albero di nodi a partire dal <code>Document</code> passato come
	 * parametro
	 * 
	 * @param iFather
	 *            il padre di questo dialogo
	 * @param aDocXml
	 *            xml dal quale reperire l'albero
	 */
	public SelectionRulesTreeDialog(Frame iFather, Document aDocXml)
	{
		super(iFather, "", true);
		this.iDocXml = aDocXml;
	}

	public SelectionRulesTreeDialog(Frame iFather, RuleEnviroment aRuleEnv)
	{
		// The iFather argument is ignored here; the dialog is owned by a new, never shown Frame.
		super(new Frame(), "", true);
		String vXml = aRuleEnv.getXml();
		SAXReader vReader;
		try
		{
			vReader = UIXmlUtilities.getXmlReader();
			this.iDocXml = vReader.read(new StringReader(vXml));
		}
		catch (DocumentException exc)
		{
			// On a parse failure iDocXml keeps its previous value, null on first construction, so
			// a later view call on a parse-based view fails with a NullPointerException.
			LogManager.logSYSOUT("SelectionRulesTreeDialog: XML passato non valido");
		}

	}

	/**
	 * Costruttore che crea un albero di nodi a partire dal <code>Document</code> passato come
	 * parametro
	 * 
	 * @param iFather
	 *            un dialogo che funga da padre a questo dialogo
	 * @param aDocXml
	 *            xml dal quale reperire l'albero
	 */
	public SelectionRulesTreeDialog(Dialog iFather, Document aDocXml)
	{
		super(iFather, "", true);
		this.iDocXml = aDocXml;
	}

	public SelectionRulesTreeDialog(Dialog iFather, RuleEnviroment aRuleEnv)
	{
		super(iFather, "", true);
		String vXml = aRuleEnv.getXml();
		SAXReader vXmlReader;
		try
		{
			vXmlReader = UIXmlUtilities.getXmlReader();
			this.iDocXml = vXmlReader.read(new StringReader(vXml));
		}
		catch (DocumentException exc)
		{
			LogManager.logSYSOUT("SelectionRulesTreeDialog: XML passato non valido");
		}
	}

	/**
	 * Metodo che costruisce graficamente l'albero e visualizza il dialogo
	 * 
	 * @param aDocXml
	 *            xml dal quale reperire l'albero
	 */
	public void buildTree(Document aDocXml)
	{
		// The root element must carry a Type attribute, otherwise this line throws a
		// NullPointerException; modifyDocXml always writes one.
		setTitle("Seleziona uno dei seguenti " + aDocXml.getRootElement().attribute("Type").getValue());

		DefaultMutableTreeNode vTop = new DefaultMutableTreeNode(aDocXml.getRootElement().attribute("Type")
				.getValue());

		// Only direct Node children of Root become entries, one flat level under the root.
		List vPart = aDocXml.selectNodes("/Root/Node");
		for (int i = 0; i < vPart.size(); i++)
		{
			// creo un nodo per ogni elemento Node dell'xml
			SelectionTreeNode vSubTop = new SelectionTreeNode((Element) vPart.get(i));
			// inserisco ogni nodo dentro al nodo root
			vTop.add(vSubTop);
		}

		// svuoto il contenuto del dialogo prima di ricostruirlo
		try
		{
			// Clearing first lets buildTree be called again on the same dialog without stacking
			// the old tree and buttons.
			getContentPane().removeAll();
		}
		catch (Exception e1)
		{
			// passa avanti
		}

		JTree vTree = new JTree(vTop);
		vTree.setFont(new Font("Dialog", Font.PLAIN, 14));
		vTree.addMouseListener(new SelectionRulesTreeDialog_jTree1_mouseAdapter(this));
		JScrollPane vScrollpane = new JScrollPane(vTree);
		JPanel vTreePanel = new JPanel();
		vTreePanel.setLayout(new BorderLayout());
		vTreePanel.add("Center", vScrollpane);

		// Componenti della pannelloBottoni
		JPanel vButtonPanel = new JPanel();
		JButton vBtn = new JButton("  Interrompi  ");
		vBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Null is how callers tell a cancel apart from a selection.
				iSelectedItem = null;
				setVisible(false);
			}
		});
		// aggiungo il pulsante e il pannello al dialog
		vButtonPanel.add(vBtn);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vTreePanel, BorderLayout.CENTER);
		getContentPane().add(vButtonPanel, BorderLayout.SOUTH);
		this.getContentPane().invalidate();
		this.getContentPane().repaint();
		this.setLocation(200, 200);
		// setto la dimensione
		this.setSize(400, 400);
		// setVisible on a modal dialog blocks until it is hidden, so getSelectedItem reads the
		// final choice after this method returns.
		this.setModal(true);
		// rendo la finestra visibile
		this.setVisible(true);
	}

	/**
	 * Metodo che costruisce l'albero relativo alle sezioni
	 */
	public void sectionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(0, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo agli attributi di sezione
	 */
	public void attributesSectionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(1, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo alle domande
	 */
	public void questionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(2, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo agli attributi di domanda
	 */
	public void attributesQuestionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(3, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo alle keyword dei blocchi di condizione
	 */
	public void conditionKeywordsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(4, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo agli operatori logici e matematici
	 */
	public void operatorsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(5, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo agli operatori di intervallo
	 */
	public void operatorsRangeTreeView()
	{
		Document vDocXml = null;
		// Flag 13 is handled by its own branch in modifyDocXml, with its title at index 13 of
		// vTitoli.
		vDocXml = modifyDocXml(13, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo ai templates
	 */
	public void templatesTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(6, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo alle keyword dei blocchi di azione
	 */
	public void actionKeywordsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(7, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo all'elemento di tipo valore
	 */
	public void valueTypeTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(8, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo ai tipi di azione
	 */
	public void typeActionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(9, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo alle azioni
	 */
	public void actionsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(10, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo ai tipi di valore (valore singolo o intervallo)
	 */
	public void SingleIntervalTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(11, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce l'albero relativo ai tokens iniziali
	 */
	public void startsTreeView()
	{
		Document vDocXml = null;
		vDocXml = modifyDocXml(12, iDocXml);
		buildTree(vDocXml);
	}

	/**
	 * Metodo che costruisce un nuovo <code>Document</code> contenente i nodi coerenti con l'albero
	 * che si desidera fare
	 * 
	 * @param aFlag
	 *            la parola chiave che specifica che albero si vuole creare:<br>
	 *            <br>
	 *            0. sezioni<br>
	 *            1. attributi di sezione<br>
	 *            2. domande<br>
	 *            3. attributi di domanda<br>
	 *            4. keyword per blocco condizione<br>
	 *            5. operatori<br>
	 *            6. template<br>
	 *            7. keyword per blocco azione<br>
	 *            8. elemento di tipo valore<br>
	 *            9. elemento di tipo azione<br>
	 *            10. azioni<br>
	 *            11. valore singolo o intervallo<br>
	 *            12. condizioni e azioni di partenza<br>
	 *            13. operatori di intervallo
	 * @param aXmlDoc
	 *            xml dal quale leggere le variabili (usato per i valori da 0 a 3)
	 * @return il documento XML contenente il contenuto dell'albero
	 */
	public Document modifyDocXml(int aFlag, Document aXmlDoc)
	{
		Document vDocXml = null;
		String vContent = new String();
		List vPart = null;
		// Title order must follow the flag numbers, because the flag is the index into this list.
		Vector vTitoli = new Vector(10);
		vTitoli.addElement("Sezioni");
		vTitoli.addElement("Attributi di sezione");
		vTitoli.addElement("Domande");
		vTitoli.addElement("Attributi di domanda");
		vTitoli.addElement("Keywords per blocco condizone");
		vTitoli.addElement("operatori logici e matematici");
		vTitoli.addElement("Templates");
		vTitoli.addElement("Keyword per blocco azione");
		vTitoli.addElement("Tipo valore");
		vTitoli.addElement("Tipo azione");
		vTitoli.addElement("Azioni");
		vTitoli.addElement("Tipo valore");
		vTitoli.addElement("Token di partenza");
		vTitoli.addElement("Operatori di intervallo");

		// The title goes inside a single-quoted attribute unescaped, so it must not contain a
		// quote or an ampersand.
		vContent = "<?xml version='1.0' encoding='" + MainApplication.ENCODING + "'?><Root Type='"
				+ vTitoli.get(aFlag).toString() + "'>";

		if (aFlag >= 0 && aFlag <= 3)
		{
			// XPath positions are 1-based, so flag 0 reads the first Domande block and flag 3 the
			// fourth, e.g. aFlag 2 gives position()=3.
			vPart = aXmlDoc.selectNodes("/UIDoc/Variabili/Domande[position()=" + String.valueOf(aFlag + 1)
					+ "]/Domanda");
			for (int i = 0; i < vPart.size(); i++)
			{
				// A missing attribute is concatenated as the text "null", e.g. "A01 - Prezzo -
				// null".
				String vTmp = ((Element) vPart.get(i)).attributeValue("Cod") + " - "
						+ ((Element) vPart.get(i)).attributeValue("Des") + " - "
						+ ((Element) vPart.get(i)).attributeValue("Ogg");
				// Escaping is required because user texts are spliced into single-quoted
				// attributes; one apostrophe would break the parse.
				vTmp = escapeXmlAttribute(vTmp);
				vContent = vContent + "<Node Content='" + vTmp + "' Dec='" + vTmp + "'/>";

			}
		}

		else if (aFlag == 4)
		{
			vContent = vContent
					+ "<Node Content='E' Dec=' e '/>"
					+ "<Node Content='O' Dec=' o '/>"
					+ "<Node Content='ALLORA'  Dec=' allora '/>";
		}
		else if (aFlag == 5)
		{
			// Characters that are special in XML are written already escaped, since this text is
			// parsed as XML; the parsed Content is the plain operator, e.g. "<=".
			vContent = vContent + "<Node Content=')' Dec='chiusa tonda'/>" 
					+ "<Node Content='+' Dec='somma'/>"
					+ "<Node Content='-' Dec='sottrazione'/>"
					+ "<Node Content='*' Dec='moltiplicazione'/>"
					+ "<Node Content='\\' Dec='divisione'/>"
					+ "<Node Content='&lt;' Dec='minore'/>"
					+ "<Node Content='&lt;=' Dec='minore uguale'/>"
					+ "<Node Content='&gt;' Dec='maggiore'/>"
					+ "<Node Content='&gt;=' Dec='maggiore uguale'/>"
					+ "<Node Content='&lt;&gt;' Dec='diverso'/>"
					+ "<Node Content='==' Dec='uguale'/>"
					+ "<Node Content='IN_LISTA' Dec='incluso nella lista'/>"
					+ "<Node Content='OUT_LISTA' Dec='escluso dalla lista'/>"
					+ "<Node Content='IN' Dec='maggiore del limite sx e minore del dx'/>"
					+ "<Node Content='=IN' Dec='maggiore uguale del limite sx e minore del dx'/>"
					+ "<Node Content='IN=' Dec='maggiore del limite sx e minore uguale del dx'/>"
					+ "<Node Content='=IN=' Dec='maggiore uguale del limite sx e minore uguale del dx'/>"
					+ "<Node Content='OUT' Dec='minore del limite sx o maggiore del limite dx'/>"
					+ "<Node Content='=OUT' Dec='minore uguale del limite sx o maggiore del limite dx'/>"
					+ "<Node Content='OUT=' Dec='minore del limite sx o maggiore uguale del limite dx'/>"
					+ "<Node Content='=OUT=' Dec='minore uguale del limite sx o maggiore uguale del limite dx'/>"
			;
		}
		else if (aFlag == 6)
		{
			vContent = vContent + "<Node Content='SE () ALLORA []'/>" 
			+ "<Node Content='SE () ALLORA [] ALTRIMENTI []'/>" 
			+ "<Node Content='('/>" 
			+ "<Node Content=')'/>" 
			+ "<Node Content='['/>"
			+ "<Node Content=']'/>" 
			+ "<Node Content='( () E () )'/>" 
			+ "<Node Content='() E ()'/>" 
			+ "<Node Content='( () O () )'/>" 
			+ "<Node Content='() O ()'/>" 
			+ "<Node Content='( ( () O () ) E ( () O () ) )'/>" 
			+ "<Node Content='( ( () E () ) O ( () E () ) )'/>" 
			;
		}
		else if (aFlag == 7)
		{
			vContent = vContent + "<Node Content='|' Dec=' esegui altra azione '/>" 
								+ "<Node Content=']' Dec=' fine elenco azioni '/>" 
					;
		}
		else if (aFlag == 8)
		{
			vContent = vContent + "<Node Content='ESPRESSIONE' Dec='componi espressione'/>" 
					+ "<Node Content='VARIABILE' Dec='variabile '/>" 
					+ "<Node Content='VALORE' Dec=' valore '/>";
		}
		else if (aFlag == 9)
		{
			vContent = vContent + "<Node Content='VARIABILE' Dec='seleziona variabile'/>" 
			+ "<Node Content='FUNZIONE'  Dec='seleziona funzione'/>" 
			;
		}
		else if (aFlag == 10)
		{
			vContent = vContent + "<Node Content='ADDVAL(' Dec='Aggiungi valore'/>" 
					+ "<Node Content='ADDALL(' Dec='Aggiungi tutti i valori'/>" 
					+ "<Node Content='RMVVAL(' Dec='Rimuovi valore'/>"
					+ "<Node Content='RMVALL(' Dec='Rimuovi tutti i valori'/>"
					+ "<Node Content='ADDMSGT(' Dec='Emetti messaggio bloccante'/>" 
					+ "<Node Content='ADDMSGW(' Dec='Emetti messaggio di avviso'/>" 
					+ "<Node Content='ADDMSGI(' Dec='Emetti messaggio informativo'/>" 
					+ "<Node Content='SETFILTRO(' Dec='Imposta filtro su domanda'/>" 
					+ "<Node Content='RESETFILTRO(' Dec='Rimuovi filtro su domanda'/>" 
					+ "<Node Content='VARIABLE = VARIABLE' Dec='Assegna valore variabile alla variabile'/>" 
					+ "<Node Content='VARIABLE = VALUE' Dec='Assegna valore alla variabile'/>" 
					+ "<Node Content='VARIABLE = EXPRESSION' Dec='Assegna risultato espressione alla variabile'/>" 
					+ "<Node Content='ADDFUNVAL(' Dec='Aggiungi lista valori letti da servizio'/>" 
					+ "<Node Content='RMVFUNVAL(' Dec='Rimuovi lista valori letti da servizio'/>" 
			;
		}
		else if (aFlag == 11)
		{
			vContent = vContent + "<Node Content='VALORE SINGOLO'/>" 
					+ "<Node Content='INTERVALLO DI VALORI'/>" 
					;
		}
		else if (aFlag == 12)
		{
			vContent = vContent + "<Node Content='SE (' Dec='Definisci condizione (SE)'/>" 
					+ "<Node Content='//' Dec='Commento'/>" 
					+ "<Node Content='AZIONE DIRETTA' Dec='Esegui sempre'/>" 
					;
		}
		else if (aFlag == 13)
		{
			// Once parsed, these contents read <IN> and <OUT>.
			vContent = vContent
					+ "<Node Content='&lt;IN&gt;'/><Node Content='&lt;OUT&gt;'/>"
					;
		}
		vContent += "</Root>";
		vDocXml = UIXmlUtilities.buildDocumentFromXmlString(vContent);
		return vDocXml;
	}

	/**
	 * Rende il testo utilizzabile come valore di un attributo xml
	 */
	private static String escapeXmlAttribute(String aValue)
	{
		// Five XML-special characters are replaced with entities and everything else is copied as
		// is; a null argument throws NullPointerException.
		StringBuilder vSb = new StringBuilder(aValue.length());
		for (int i = 0; i < aValue.length(); i++)
		{
			char vChar = aValue.charAt(i);
			switch (vChar)
			{
				case '&':
					vSb.append("&amp;");
					break;
				case '<':
					vSb.append("&lt;");
					break;
				case '>':
					vSb.append("&gt;");
					break;
				case '\'':
					vSb.append("&apos;");
					break;
				case '"':
					vSb.append("&quot;");
					break;
				default:
					vSb.append(vChar);
			}
		}
		return vSb.toString();
	}

	/**
	 * Metodo che restituisce l'oggetto selezionato
	 * 
	 * @return l'item selezionato
	 */
	public String getSelectedItem()
	{
		return this.iSelectedItem;
	}

	/**
	 * Metodo interno, non usare
	 * 
	 * @param e
	 *            evento del mouse sull'albero
	 */
	void jTree_mouseClicked(MouseEvent e)
	{
		// Only double clicks select; a single click just moves the tree selection.
		if (e.getClickCount() == 2)
		{
			// The cast assumes a child node. Double-clicking the root, a plain
			// DefaultMutableTreeNode, throws ClassCastException, and getSelectionPath can return
			// null when nothing is selected.
			SelectionTreeNode vContent = (SelectionTreeNode) ((JTree) e.getSource()).getSelectionPath()
					.getLastPathComponent();
			iSelectedItem = vContent.getContentCode();
			setVisible(false);
		}
	}
}
