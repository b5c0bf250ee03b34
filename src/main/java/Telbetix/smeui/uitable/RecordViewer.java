/*
 * Modal read-only dialog, centred on screen, that shows one Record. The top holds its table and
 * record codes, and the middle is a scrollable grid with one row per record element. The bottom
 * has an OK button that Escape also triggers. The grid is built once, during construction, through
 * addGui, which places every component with one shared GridBagConstraints. After the dialog
 * closes, the parent panel gets its cursor reset and takes focus.
 */
package Telbetix.smeui.uitable;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiobjectfield.UIObjectField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

public class RecordViewer extends JDialog {

  /**
   * Parent panel: it supplies the main frame and session for object fields, gets its cursor reset
   * after the dialog closes, and receives focus on OK.
   */
  AbstractModulePanel iFather = null;
  Record iRecord = null;

	/** Creates a new instance of RecordViewer */
	public RecordViewer(AbstractModulePanel aFather, Record aRecord) {
		iFather = aFather;
		iRecord = aRecord;
		createUI();
	}

  /**
   * For a modal dialog, super.show() blocks until the dialog is disposed, so the parent's cursor
   * is reset only after the user closes it.
   */
  public void show(){
    super.show();
    CursorUtility.setDefaultCursor(iFather);
  }

  public void createUI(){

		// The size must be set before centring, because the location is computed from getSize();
		// on a 1920x1080 screen, (1920-800)/2 and (1080-500)/2 give (560, 290).
		setSize(800,500);
    setModal(true);

		Dimension vScreenSize = getToolkit().getScreenSize();
    Dimension vFrameSize  = getSize();
		setLocation(new Point((vScreenSize.width-vFrameSize.width)/2, (vScreenSize.height-vFrameSize.height)/2));

		setTitle(LangManager.getMessage("TIT.0019"));
    getContentPane().setLayout(new BorderLayout());

    //--- Pannello in testata
    JPanel vHeaderPanel = new JPanel(true);
		vHeaderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    vHeaderPanel.setBorder(new EtchedBorder());

    JLabel vTabelLabel = new JLabel("Tabel ");
    vHeaderPanel.add(vTabelLabel);
    JTextField vTabelField = new JTextField(iRecord.getCodiceTabella());
    vTabelField.setEditable(false);
    vHeaderPanel.add(vTabelField);

    JLabel vRecordLabel = new JLabel("Record ");
    vHeaderPanel.add(vRecordLabel);
    JTextField vRecordField = new JTextField(iRecord.getCodiceRecord());
    vRecordField.setEditable(false);
    vHeaderPanel.add(vRecordField);

    getContentPane().add(vHeaderPanel, BorderLayout.NORTH);

    //--- Pannello del contenuto del Record
		JScrollPane vScrollPanel = new JScrollPane();
		// The record grid is built only here, so later changes to the Record do not show in an
		// open dialog.
		vScrollPanel.getViewport().add(createRecordPanel());
		getContentPane().add(vScrollPanel, BorderLayout.CENTER);

    //--- Pannello del comandi
    JPanel vButtonPanel = new JPanel(true);
		vButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    vButtonPanel.setBorder(new EtchedBorder());
		JButton vOkButton = new JButton("Ok");
	  vOkButton.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_ENTER")));
		vOkButton.addActionListener(new OkButtonListener());
    // Escape fires the same close logic as clicking OK, from anywhere in the focused window.
    vOkButton.registerKeyboardAction(new OkButtonListener(),KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false),JComponent.WHEN_IN_FOCUSED_WINDOW);
		vButtonPanel.add(vOkButton);
		getContentPane().add("South", vButtonPanel);
  }


  //--------------
  //-------- Crea un pannello con rappresentato il record
  protected JPanel createRecordPanel() {

    // A fixed-width font keeps the value fields, sized in columns, aligned from row to row.
    Font vFont = new Font("Courier", Font.PLAIN, 12);

    JPanel vRecPanel = new JPanel(true);
    vRecPanel.setLayout(new GridBagLayout());

    Vector vListaElementi =  iRecord.getListaElementi();
    // Each element adds four cells: index, field description, value component and description
    // label. The last cell has gridwidth 0 (REMAINDER), which ends the row so the next element
    // starts a new one.
    for (int i=0; i<vListaElementi.size(); i++) {

      ElementoRecord vRecElement = (ElementoRecord)vListaElementi.elementAt(i);
      boolean vTypedField = false;


      //Gestisco l'indice
      JLabel vIndexLabel = new JLabel();
      // The index is shown 1-based, so element i=0 appears as "1) ".
      vIndexLabel.setText((i+1)+")"+" ");
      vIndexLabel.setForeground(Color.blue);
      // A gridx and gridy of -1 mean RELATIVE, so each cell goes right after the previous one.
      addGui(vRecPanel, vIndexLabel,   -1, -1,  1,  1, 0.0, 1.0, GridBagConstraints.NONE,       GridBagConstraints.EAST,  new Insets(2,2,2,2));

      //Gestisco la descrizione del campo
      JLabel vNameFieldLabel = new JLabel(vRecElement.getCampoRecord().getDescrizione());
      addGui(vRecPanel, vNameFieldLabel,   -1, -1,  1,  1, 0.0, 1.0, GridBagConstraints.HORIZONTAL,       GridBagConstraints.CENTER,  new Insets(2,2,2,2));

      //Prepara descrizione associata
      JLabel vDescLabel = new JLabel();
      // This label goes to the object field only when an associated object exists; for plain
      // values it stays empty but still fills the row's last cell.
      vDescLabel.setForeground(Color.red);


      //-- Se associato ad un oggetto creo un "campo a due braccia" tipo oggetto
      if (vRecElement.getOggettoAssociato() != null) {
        // The field is one column wider than the element's length (length 10 gives 11 columns) and
        // is neither editable nor selectable.
        UIObjectField vObjField = new UIObjectField(iFather.getMainFrame(), iFather.getMainFrame(), iFather.getMainFrame().getServerSessionID(), vRecElement.getOggettoAssociato(), vRecElement.getCampoRecord().getLunghezza()+1, 0, vDescLabel);
        vObjField.setEditable(false);
        vObjField.setSelectable(false);
        vObjField.setFont(vFont);
        addGui(vRecPanel, vObjField,   -1, -1,  1,  1, 0.0, 1.0, GridBagConstraints.HORIZONTAL,       GridBagConstraints.CENTER,  new Insets(2,2,2,2));

      //-- altrimenti un campo semplice
      } else {
        // Plain values are shown through toString() in a field sized to length+1 columns, anchored
        // west with no fill and a 27-pixel left inset.
        JTextField vValField = new JTextField(vRecElement.getValore().toString(), vRecElement.getCampoRecord().getLunghezza()+1);
        vValField.setEditable(false);
        vValField.setFont(vFont);
        addGui(vRecPanel, vValField,   -1, -1,  1,  1, 0.0, 1.0, GridBagConstraints.NONE,       GridBagConstraints.WEST,  new Insets(2,27,2,2));

      }

      //-- Aggiungo area descrittiva
      addGui(vRecPanel, vDescLabel,   -1,  -1,  0,  1, 1.0, 1.0, GridBagConstraints.HORIZONTAL,       GridBagConstraints.CENTER,  new Insets(2,2,2,2));

    }
    return vRecPanel;
  }


	class OkButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// Closing disposes the dialog, which ends the blocking show(), and returns focus to
			// the parent panel.
			dispose();
      iFather.requestFocus();
		}
	}

  /**
   * One constraints object is reused for every component; this works because
   * GridBagLayout.setConstraints stores a clone rather than the object itself.
   */
  private GridBagConstraints gbc = new GridBagConstraints();
  /**
   * aFather must use a GridBagLayout, or the cast below fails; every argument is copied into the
   * shared constraints before the child is added.
   */
  public void addGui(Container aFather, Component aChild, int aGX, int aGY, int aGW, int aGH,
		double aWx, double aWy, int aFill, int aAnchor, Insets aInsets) {
		gbc.gridx  = aGX;
		gbc.gridy  = aGY;
		gbc.gridwidth  = aGW;
		gbc.gridheight = aGH;
		gbc.weightx = aWx;
		gbc.weighty = aWy;
		gbc.fill    = aFill;
		gbc.anchor  = aAnchor;
		gbc.insets  = aInsets;
		((GridBagLayout)aFather.getLayout()).setConstraints(aChild, gbc);
		aFather.add(aChild);
	}


}
