/*
 * Hosts the property editor for one schema row, made of a title, an editing area whose sub-panel
 * depends on the row's three-letter operation, and Esc, Delete, Add and Modify buttons. The code
 * picks a BOX, INC, PAG or ROW editor, a TXT editor, or none for NPG, and an unknown code falls
 * back to BOX; the chosen editor is kept in iSpecsDefPanel. Selection events received through
 * notification are forwarded to that editor. Delete, Add and Modify change the row Vector of the
 * document structure viewer passed in, refresh its list, close the surrounding window and mark the
 * loaded file as modified, while Esc only closes. blankPanel adds a combo box for picking a new
 * row's type.
 */
package Telbetix.smedg.dgConf;

import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smedg.dgConf.event.dgSelectionEvent;
import Telbetix.smedg.dgConf.event.dgSelectionEventGenerator;
import Telbetix.smedg.dgConf.event.dgSelectionEventListener;

import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class dgEditorSpecificsPanel extends JPanel implements dgSelectionEventListener{
    private static final String DEFAULT_OPER = "BOX";
    String[] iAvailableSpecificsArray = {"BOX","INC","NPG","PAG","ROW","TXT"};
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel iSpecPropPan = new JPanel();
    String iActualOperation="";
    String iActualSpec = iAvailableSpecificsArray[0];
    JPanel iButtonPanel = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton iEliminaButton = new JButton();
    JButton iAddButton = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    XYLayout xYLayout1 = new XYLayout();
    JButton iAnnullaButton = new JButton();
    JPanel iNorthPanel = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    JComboBox iSpecificsCombo = new JComboBox(iAvailableSpecificsArray);
    JButton iModifyButt = new JButton();
    dgSelectionEvent iEvent = null;
    /**
     * iSpecsDefPanel is replaced on every updatePanel call except for NPG and supplies the row
     * text for Add and Modify; iGenerator owns the row Vector and the list that the buttons act
     * on.
     */
    dgEditorAbstractOperPanel iSpecsDefPanel=null;
    dgEditorDocumentStructViewer iGenerator=null;

    JPanel iTitlePanel = new JPanel();
    JLabel iTitleLab = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();

    /**
     * The operation is stored before jbInit so the builders can pass it to the new editor.
     * updatePanel runs after jbInit so the shared panels and label already exist. aOper must have
     * at least three characters.
     */
    public dgEditorSpecificsPanel(String aOper, dgEditorDocumentStructViewer aGenerator){
        iGenerator = aGenerator;
        iActualOperation = aOper;
        try{
            jbInit();
        }catch(Exception e){
            e.printStackTrace();
        }
        this.updatePanel(aOper);
    }

    private void jbInit() throws Exception {
        iSpecificsCombo.setMinimumSize(new Dimension(21, 21));
        iSpecificsCombo.addActionListener(new dgEditorSpecificsPanel_iSpecificsCombo_actionAdapter(this));
        iSpecificsCombo.setMaximumSize(new Dimension(21, 21));
        iSpecificsCombo.addActionListener(new dgEditorSpecificsPanel_iSpecificsCombo_actionAdapter(this));

        this.setLayout(borderLayout1);
        iSpecPropPan.setLayout(gridBagLayout1);
        iButtonPanel.setLayout(flowLayout1);

        iEliminaButton.setToolTipText("");
        iEliminaButton.setText("Delete");
        iEliminaButton.addActionListener(new dgEditorSpecificsPanel_iEliminaButton_actionAdapter(this));
        iAddButton.setMaximumSize(new Dimension(73, 27));
        iAddButton.setMinimumSize(new Dimension(73, 27));
        iAddButton.setPreferredSize(new Dimension(73, 27));
        iAddButton.setText("Add");
        iAddButton.addActionListener(new dgEditorSpecificsPanel_iAddButton_actionAdapter(this));
        iButtonPanel.setBorder(BorderFactory.createEtchedBorder());
        iAnnullaButton.setMaximumSize(new Dimension(73, 27));
        iAnnullaButton.setMinimumSize(new Dimension(73, 27));
        iAnnullaButton.setPreferredSize(new Dimension(73, 27));
        iAnnullaButton.setText("Esc");
        iAnnullaButton.addActionListener(new dgEditorSpecificsPanel_iAnnullaButton_actionAdapter(this));
        iNorthPanel.setLayout(flowLayout2);
        iSpecPropPan.setBorder(BorderFactory.createEtchedBorder());
        iNorthPanel.setBorder(BorderFactory.createEtchedBorder());
        this.setBorder(BorderFactory.createEtchedBorder());
        iModifyButt.setMaximumSize(new Dimension(73, 27));
        iModifyButt.setMinimumSize(new Dimension(73, 27));
        iModifyButt.setPreferredSize(new Dimension(73, 27));
        iModifyButt.setText("Modify");
        iModifyButt.addActionListener(new dgEditorSpecificsPanel_iModifyButt_actionAdapter(this));
        iTitlePanel.setBorder(BorderFactory.createEtchedBorder());
        iTitlePanel.setLayout(borderLayout3);
        iTitleLab.setForeground(Color.red);
        iTitleLab.setHorizontalAlignment(SwingConstants.CENTER);
        // The title panel takes the NORTH slot here; the combo's panel is only added later, by
        // blankPanel.
        this.add(iSpecPropPan, BorderLayout.CENTER);
        this.add(iButtonPanel,   BorderLayout.SOUTH);
        iButtonPanel.add(iAnnullaButton, null);
        iButtonPanel.add(iEliminaButton, null);
        iButtonPanel.add(iAddButton, null);
        iButtonPanel.add(iModifyButt, null);
        this.add(iTitlePanel,  BorderLayout.NORTH);
        iTitlePanel.add(iTitleLab, BorderLayout.CENTER);
        iNorthPanel.add(iSpecificsCombo, null);
    }

    /**
     * Switches to a BOX editor and puts the combo panel into NORTH. BorderLayout keeps one
     * component per region, so the combo panel replaces the title panel in the layout and lets the
     * user pick the type of a new row.
     */
    public void blankPanel(){
        this.updatePanel(this.DEFAULT_OPER);
        this.add(iNorthPanel,   BorderLayout.NORTH);

    }

    public void updatePanel(String aOper){
       iActualOperation = aOper;
        System.out.println(iActualOperation);
        // Only the first three characters decide the editor, so a full row starting with "TXT" and
        // the bare combo code "TXT" choose the same panel; a shorter string makes substring throw.
        String vSelSpec = aOper.substring(0,3);
        // Every builder empties and refills this same iSpecPropPan instance, so adding it to
        // CENTER again just puts it back in place.
        iSpecPropPan.removeAll();
        iSpecPropPan.revalidate();
        if (vSelSpec.equalsIgnoreCase("BOX")){
           iSpecPropPan = this.buildOPER_BOXPanel();
        } else if (vSelSpec.equalsIgnoreCase("INC")){
              iSpecPropPan = this.buildOPER_INCPanel();
        } else if (vSelSpec.equalsIgnoreCase("NPG")){
              // NPG gets no editor: the area stays empty, and the title and iSpecsDefPanel keep
              // the values from the previous operation.
              iSpecPropPan = this.buildOPER_JMPPanel();
        } else if (vSelSpec.equalsIgnoreCase("PAG")){
              iSpecPropPan = this.buildOPER_PAGPanel();
        } else if (vSelSpec.equalsIgnoreCase("ROW")){
              iSpecPropPan = this.buildOPER_ROWPanel();
        } else if  (vSelSpec.equalsIgnoreCase("TXT")){
              iSpecPropPan = this.buildOPER_TXTPanel();
        } else iSpecPropPan = this.buildOPER_BOXPanel();
        this.add(iSpecPropPan, BorderLayout.CENTER);
        iSpecPropPan.revalidate();
        this.repaint();
    }

    void iSpecificsCombo_actionPerformed(ActionEvent e) {
        // The combo holds only the six bare codes, so iActualOperation becomes just that code and
        // the new editor is built from the code alone, not from a full row.
        String vSelSpec = (String)(((JComboBox)e.getSource()).getSelectedItem());
        this.updatePanel(vSelSpec);
    }

    private JPanel buildOPER_BOXPanel(){
        iTitleLab.setText("BOX");
        iSpecsDefPanel = new dgEditorBoxOperPanel(iActualOperation);
        // A single cell that stretches horizontally and anchors to the top, so the editor keeps
        // its preferred height.
        iSpecPropPan.add(iSpecsDefPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }

    private JPanel buildOPER_INCPanel(){
        iTitleLab.setText("INC");
        iSpecsDefPanel = new dgEditorIncOperPanel(iActualOperation);
        iSpecPropPan.add(iSpecsDefPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }

    private JPanel buildOPER_JMPPanel(){
        return iSpecPropPan;
    }

    private JPanel buildOPER_PAGPanel(){
        iTitleLab.setText("PAG");
        iSpecsDefPanel = new dgEditorPagOperPanel(iActualOperation );
        iSpecPropPan.add(iSpecsDefPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }

    private JPanel buildOPER_ROWPanel(){
        iTitleLab.setText("ROW");
        iSpecsDefPanel = new dgEditorRowOperPanel(iActualOperation);
        iSpecPropPan.add(iSpecsDefPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return iSpecPropPan;
    }

    private JPanel buildOPER_TXTPanel(){
        iTitleLab.setText("TXT");
        iSpecsDefPanel = new dgEditorTxtOperPanel(iActualOperation);
        iSpecPropPan.add(iSpecsDefPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }



  /**
   * Concatenates the first nine fields without separators, then, for each index from 9 on, appends
   * 24 spaces and aData[9]. Example: {"INC","1","2","3","4","5","0","1","X","abc"} gives
   * "INC1234501X" (11 characters), then 24 spaces, then "abc", so the raw data starts at column
   * 35. dataExtractor reads from column 24 and trims, which drops the padding.
   */
  private String dataComposer(String[] aData){
    //Metodo che ricompone la stringa con gli appositi spazi
        String vOperation = aData[0];
        String vReturnedString = "";
		for(int i=0;i<aData.length;i++){
			if (i<9){
				vReturnedString = vReturnedString.concat(aData[i]);
			}	else {
                for (int j=0;j<24;j++){
                    vReturnedString = vReturnedString.concat(" ");
                }
                vReturnedString = vReturnedString.concat(aData[9]);
            }
		}
        return vReturnedString;
	}

    /**
     * Same splitting as the main panel's parser: a one-element Vector array, filled by the static
     * extractors for NPG, BOX, TXT, PAG and ROW and by fixed single-character columns for INC,
     * with an empty Vector for an empty row or an unknown code.
     */
    private Vector[] dataExtractor(String aRow){
        //Metodo che scompone la riga di testo nelle diverse condizioni
        String vDataRow = aRow;
        Vector[] vOperDataVect = new Vector[1];
        vOperDataVect[0] = new Vector();

        String vOperationV = "";
        if (vDataRow.length()>0){
                vOperationV = (new String(vDataRow.substring(0,3)));
                if (vOperationV.equalsIgnoreCase("NPG")){
                        vOperDataVect = XnfPDFGenerator.extractJumpData(vDataRow);
                }
                else if (vOperationV.equalsIgnoreCase("BOX")){
                        vOperDataVect = XnfPDFGenerator.extractBoxData(vDataRow);
                }
                else if (vOperationV.equalsIgnoreCase("TXT")){
                        vOperDataVect = XnfPDFGenerator.extractTxtData(vDataRow);
                }
                else if (vOperationV.equalsIgnoreCase("PAG")){
                        vOperDataVect = XnfPDFGenerator.extractPageData(vDataRow);
                }
                else if (vOperationV.equalsIgnoreCase("ROW")){
                        vOperDataVect = XnfPDFGenerator.extractRowData(vDataRow);
                }
                else if (vOperationV.equalsIgnoreCase("INC")){
                  // These reads need an INC row of at least 11 characters; index 6 takes column 8,
                  // and the no-border and background fields come from columns 9 and 10.
                  String vFontTypeV = new String(aRow.substring(3,4));
                  String vFontDimV = new String(aRow.substring(4,5));
                  String vFontStyleV = new String(aRow.substring(5,6));
                  String vFontColourV = new String(aRow.substring(6,7));
                  String vLeadingV = new String(aRow.substring(7,8));
                  String vNoBorderV = new String(aRow.substring(9,10));
                  String vBgColourV = new String(aRow.substring(10,11));
                  String vRawDataV = " ";
                  String s = "";
                    // Data from column 24 on is trimmed; with fewer than 24 characters the
                    // single-space default stays.
                    if (aRow.length()>=24)
                      vRawDataV = new String(aRow.substring(24).trim());
                          vOperDataVect[0].insertElementAt(vOperationV,0);
                          vOperDataVect[0].insertElementAt(vFontTypeV,1);
                          vOperDataVect[0].insertElementAt(vFontDimV,2);
                          vOperDataVect[0].insertElementAt(vFontStyleV,3);
                          vOperDataVect[0].insertElementAt(vFontColourV,4);
                          vOperDataVect[0].insertElementAt(vLeadingV,5);
                          vOperDataVect[0].insertElementAt(new String(aRow.substring(8,9)),6);
                          vOperDataVect[0].insertElementAt(vNoBorderV,7);
                          vOperDataVect[0].insertElementAt(vBgColourV,8);
                          vOperDataVect[0].insertElementAt(vRawDataV,9);
                          s = (String)vOperDataVect[0].elementAt(9);
                }
            }
          return vOperDataVect;
     }

    /**
     * Keeps the event and passes its selected element to the current editor, so an editor must
     * already exist; after an NPG selection it is still the editor built for the earlier
     * operation.
     */
    @Override
    public void notification(dgSelectionEvent aEvt,dgSelectionEventGenerator aGen){
        //Metodo richiamato quando arriva un evento da parte dell'oggetto di selezione delle operazioni

        iEvent = aEvt;
        String vSelectedText = aEvt.getSelectedElement();
        iSpecsDefPanel.updatePanel(vSelectedText);
    }

    void iEliminaButton_actionPerformed(ActionEvent e) {
        //Handler chiamato quando viene premuto il tasto elimina
        Vector vDataVector = iGenerator.getSpecs();
        JList vList = iGenerator.getList();
        // Needs a selected row; with none, getSelectedIndex returns -1 and nothing is deleted.
        if (vList.getSelectedIndex() < 0) return;
        vDataVector.removeElementAt(vList.getSelectedIndex());
        iGenerator.updateList(vDataVector);
        // Closes the window that contains this panel; the panel must sit inside a window,
        // otherwise getWindowAncestor returns null.
        SwingUtilities.getWindowAncestor(this).dispose();
        //Aggiornamento della variabile di main che specifica che il file .sk caricato è stato modificato
        dgEditorMainFrame.setModified(true);
    }

    /**
     * Esc closes the window without touching the rows or the modified flag.
     */
    void iAnnullaButton_actionPerformed(ActionEvent e) {
        //Handler chiamato quando viene premuto il tasto Annulla
        SwingUtilities.getWindowAncestor(this).dispose();
    }

    void iAddButton_actionPerformed(ActionEvent e) {
        //Handler chiamato quando viene premuto il tasto Add, esegue l'aggiunta dei contenuti
        Vector vDataVector = iGenerator.getSpecs();
        JList vList = iGenerator.getList();
        String vNewRow = iSpecsDefPanel.getFormattedRow();
        System.out.println("vNewRow= "+vNewRow);
        // New rows go before the selected row, or first when nothing is selected. Example: with
        // row 2 selected, the new row becomes index 2 and the old one moves to 3; with no
        // selection (-1) it becomes index 0.
        int vRowIndex = vList.getSelectedIndex();
        if (vRowIndex > -1){
            vDataVector.insertElementAt(vNewRow,vRowIndex);
        } else {
            vDataVector.insertElementAt(vNewRow,0);
        }
        iGenerator.updateList(vDataVector);
        SwingUtilities.getWindowAncestor(this).dispose();
        //Aggiornamento della variabile di main che specifica che il file .sk caricato è stato modificato
        dgEditorMainFrame.setModified(true);
    }

    void iModifyButt_actionPerformed(ActionEvent e) {
        //Handler chiamato quando si preme il tasto Modifica
        Vector vDataVector = iGenerator.getSpecs();
        JList vList = iGenerator.getList();
        // Modify replaces the selected row: it is removed, the editor builds the new row, and that
        // row is inserted at the index read again from the list, so the row count stays the same.
        // With no selection the method returns before changing anything.
        if (vList.getSelectedIndex() < 0) return;
        vDataVector.removeElementAt(vList.getSelectedIndex());
        String vNewRow = iSpecsDefPanel.getFormattedRow();
        System.out.println("vNewRow= "+vNewRow);
        vDataVector.insertElementAt(vNewRow,vList.getSelectedIndex());
         iGenerator.updateList(vDataVector);
        SwingUtilities.getWindowAncestor(this).dispose();
        //Aggiornamento della variabile di main che specifica che il file .sk caricato è stato modificato
        dgEditorMainFrame.setModified(true);
    }
}
