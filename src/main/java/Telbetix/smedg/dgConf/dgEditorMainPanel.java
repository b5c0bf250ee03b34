/*
 * Builds the editor's main panel for a schema file, with a file selection area at the top, a
 * document structure viewer in the center and a Save, Exit and Test button row at the bottom. The
 * viewer starts empty and is refilled with each file passed to updateSelectedFile. Save and Exit
 * each open a confirmation dialog over the owning frame. Test writes the viewer's content to a
 * scratch .sk file, turns it into a PDF and opens it. The panel also holds a parser that splits
 * one schema row into fields by its three-letter operation code.
 */
package Telbetix.smedg.dgConf;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smedg.PDFGenerator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class dgEditorMainPanel extends JPanel {

    private static final String DEFAULT_OPER = "BOX";
    String[] iAvailableSpecificsArray = {"BOX", "INC", "NPG", "PAG", "ROW", "TXT"};
    BorderLayout borderLayout1 = new BorderLayout();
    dgEditorFileSelection iFileSelection = null;
    dgEditorDocumentStructViewer iDocStructViewer = null;
    File iSelectedFile = null;
    JPanel iButtonPanel = new JPanel();
    JButton iSaveButton = new JButton();
    JButton iExitButton = new JButton();
    dgEditorMainFrame iFather = null;
    String iFilePath = "";
     JButton iTestButton = new JButton();

    /**
     * The frame and path are stored before jbInit runs because jbInit reads both; if jbInit
     * throws, the trace is printed and the panel keeps only the parts built up to that point.
     */
    public dgEditorMainPanel(dgEditorMainFrame aFather, String aFilePath) {
        iFather = aFather;
        iFilePath=aFilePath;
        //Costruttore
        try{
           jbInit();            
        } catch(Exception ex){
          ex.printStackTrace();
        }
    }

    void jbInit() throws Exception{        
        this.setLayout(borderLayout1);
        // The selection panel receives this panel as its owner and the initial path, while the
        // viewer starts from an empty Vector, so nothing is listed until a file is chosen.
        iFileSelection = new dgEditorFileSelection(this,iFilePath);
        iDocStructViewer = new dgEditorDocumentStructViewer(iFather,new Vector());
        iSaveButton.addActionListener(new dgEditorMainPanel_iSaveButton_actionAdapter(this));
        iTestButton.setMaximumSize(new Dimension(53, 27));
        iTestButton.setMinimumSize(new Dimension(53, 27));
        iTestButton.setPreferredSize(new Dimension(75, 27));
        iTestButton.setMnemonic('0');
        iTestButton.setText("Test");      
        iTestButton.addActionListener(new dgEditorMainPanel_iTestButton_actionAdapter(this));
        this.add(iDocStructViewer,BorderLayout.CENTER);
        this.add(iFileSelection,BorderLayout.NORTH);
        iSaveButton.setPreferredSize(new Dimension(75, 27));
        iSaveButton.setText("Save");
        // Uses the frame stored by the constructor; with a null frame this call throws and the
        // button row below is never added.
        this.getFather().setTitle("Editor SmeDG Schema-File");

        iExitButton.setPreferredSize(new Dimension(75, 27));
        iExitButton.setText("Exit");
        iExitButton.addActionListener(new dgEditorMainPanel_iExitButton_actionAdapter(this));
        iButtonPanel.add(iSaveButton, null);
        iButtonPanel.add(iExitButton, null);
        iButtonPanel.add(iTestButton, null);
        this.add(iButtonPanel, BorderLayout.SOUTH);
    }

    public dgEditorMainFrame getFather(){
        //Metodo che restituisce il riferimento alla classe dgEditorMainFrame
        return iFather;
    }

   public void updateSelectedFile(File aFile){
        //Metodo che aggiorna il File selezionato
        iSelectedFile = aFile;
        // The viewer rebuilds its list from the new file, and the field keeps the last choice.
        iDocStructViewer.updateList(iSelectedFile);
    }

    /**
     * Returns a one-element array whose Vector holds the row's fields. An empty row, or a code
     * other than the six handled ones, leaves that Vector empty. NPG, BOX, TXT, PAG and ROW are
     * split by the matching static extractor, while INC is split here by fixed columns.
     */
    private Vector[] dataExtractor(String aRow){
        //Metodo per scomporre la riga
        String vDataRow = aRow;
        Vector[] vOperDataVect = new Vector[1];
        vOperDataVect[0] = new Vector();

        String vOperationV = "";
        if (vDataRow.length()>0){
                // The first three characters select the operation, so a non-empty row shorter than
                // three characters makes substring throw.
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
                  // INC fields are one character each at columns 3 to 10, so an INC row needs at
                  // least 11 characters. Example: "INC1234501X" gives font type "1", size "2",
                  // style "3", colour "4", leading "5", the column 8 flag "0", no-border "1" and
                  // background "X".
                  String vFontTypeV = new String(aRow.substring(3,4));
                  String vFontDimV = new String(aRow.substring(4,5));
                  String vFontStyleV = new String(aRow.substring(5,6));
                  String vFontColourV = new String(aRow.substring(6,7));
                  String vLeadingV = new String(aRow.substring(7,8));
                  String vNoBorderV = new String(aRow.substring(9,10));
                  String vBgColourV = new String(aRow.substring(10,11));
                  String vRawDataV = " ";
                  String s = "";
                  // Raw data starts at column 24 and is trimmed; a row of exactly 24 characters
                  // yields an empty string, and a shorter one keeps the single-space default.
                  if (aRow.length()>=24)
                      vRawDataV = new String(aRow.substring(24).trim());
                          vOperDataVect[0].insertElementAt(vOperationV,0);
                          vOperDataVect[0].insertElementAt(vFontTypeV,1);
                          vOperDataVect[0].insertElementAt(vFontDimV,2);
                          vOperDataVect[0].insertElementAt(vFontStyleV,3);
                          vOperDataVect[0].insertElementAt(vFontColourV,4);
                          vOperDataVect[0].insertElementAt(vLeadingV,5);
                          // Index 6 holds the no-action flag (column 8), so the later fields keep
                          // their written positions.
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
     * The dialog gets the viewer, no file and 1 as its last argument, and opens at the frame's
     * top-left corner.
     */
    void iExitButton_actionPerformed(ActionEvent e) {
        //Handler chiamato alla pressione del tasto Exit
        //visualizza un messaggio di conferma

        dgEditorWarningMessage vMess = new dgEditorWarningMessage(iFather,iDocStructViewer,null,1);
        vMess.setSize(250,250);
        vMess.setLocation(iFather.getLocation());
        vMess.setVisible(true);
    }

    /**
     * Unlike Exit, the dialog receives the file currently chosen in the selection panel and 0 as
     * its last argument.
     */
    void iSaveButton_actionPerformed(ActionEvent e) {
        //Handler chiamato alla pressione del tasto Save
        //visualizza un messaggio di conferma
        dgEditorWarningMessage vMess = new dgEditorWarningMessage(iFather,iDocStructViewer,iFileSelection.getSelectedFile(),0);
        vMess.setSize(350,250);
        vMess.setLocation(iFather.getLocation());
        vMess.setVisible(true);
    }

    void iTestButton_actionPerformed(ActionEvent e) {
        // Metodo che genera il file .PDF di anteprima e lo apre per la visualizzazione
        File vOutputDir = new File("tmp");
        if (!vOutputDir.exists()){
                vOutputDir.mkdir();
        }
        // Both scratch files have fixed names, so each Test run overwrites the previous preview.
        File vSkFile = new File(vOutputDir,"tmp.sk");
        File vPdfFile = new File(vOutputDir,"tmp.pdf");
        // The content must be saved first because pdfIt takes the .sk file on disk as its input;
        // the resulting PDF is then handed to the system viewer.
        this.iDocStructViewer.saveContent(vSkFile.getAbsolutePath());
        PDFGenerator vGen = new XnfPDFGenerator("V");
        vGen.pdfIt(vSkFile,vPdfFile,false);
        FileOpener.openFile(vPdfFile.getAbsolutePath());
  }
}
