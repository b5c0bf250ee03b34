/*
 * Provides a Swing editor panel for one definition row of a PDF layout. A combo box picks one of
 * six three-letter operation codes, and the centre area is rebuilt to show the coordinate panel,
 * the definition panel, both or neither. A row reaches the panel through fillPanel or a
 * selection-event notification. dataExtractor turns the row into a Vector of fields, and the
 * content field is then split into four coordinates and free text, which go into
 * dgSpecificsDefPanel and dgXYDefinitionPanel. The centre container iSpecPropPan and both child
 * panels are single shared instances, so updatePanel must empty the centre before a builder fills
 * it again.
 */
package Telbetix.smedg.dgConf;

import Telbetix.smeui.uiform.XnfPDFGenerator;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smedg.dgConf.event.dgSelectionEvent;
import Telbetix.smedg.dgConf.event.dgSelectionEventGenerator;
import Telbetix.smedg.dgConf.event.dgSelectionEventListener;

import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Registers as a selection-event listener so that a row picked elsewhere is loaded here. Add and
 * Modify only flag the main editor frame as modified.
 */
public class dgSpecificsPanel extends JPanel implements dgSelectionEventListener {
    
    /** Oper by default */
    private static final String DEFAULT_OPER = "BOX";
       
    /** Array of specifics available */
    String[] iAvailableSpecificsArray = {
        "BOX",
        "INC",
        "NPG",
        "PAG",
        "ROW",
        "TXT"};
        
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * Centre container. updatePanel reassigns it to whatever a builder returns, but every builder
	 * returns this same object, so the reference itself does not change.
	 */
	JPanel iSpecPropPan = new JPanel();
    String iActualSpec = iAvailableSpecificsArray[0];
	JPanel iButtonPanel = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton iCancelButton = new JButton();
	JButton iAddButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Single coordinate editor. Only the BOX and TXT layouts add it to the centre; the other
	 * layouts leave it detached after updatePanel's removeAll.
	 */
	dgXYDefinitionPanel iPanCoord = new dgXYDefinitionPanel();
	XYLayout xYLayout1 = new XYLayout();
    /**
     * Single definition editor, placed in every layout except NPG.
     */
    dgSpecificsDefPanel iSpecsDefPanel = new dgSpecificsDefPanel();
	JButton iCleanButton = new JButton();
	JPanel iNorthPanel = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
    /**
     * Built from the same array, so its items are exactly the six codes and BOX, the first, starts
     * selected.
     */
    JComboBox iSpecificsCombo = new JComboBox(iAvailableSpecificsArray);
	JButton iModifyButton = new JButton();

	/**
	 * A failure in jbInit is printed and not rethrown, so the constructor can return a partly
	 * built panel.
	 */
	public dgSpecificsPanel() {
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wires the listeners, gives the Clean, Add and Modify buttons a fixed 73x27 size, and places
	 * the centre and south areas. The north panel holding the combo is attached only by
	 * blankPanel, which runs last.
	 */
	private void jbInit()
			throws Exception {
		iSpecificsCombo.setMinimumSize(new Dimension(21, 21));
		iSpecificsCombo.addActionListener(new dgSpecificsPanel_iSpecificsCombo_actionAdapter(this));
		iSpecificsCombo.setMaximumSize(new Dimension(21, 21));
		iSpecificsCombo.addActionListener(new dgSpecificsPanel_iSpecificsCombo_actionAdapter(this));
		this.setLayout(borderLayout1);
		iSpecPropPan.setLayout(gridBagLayout1);
		iButtonPanel.setLayout(flowLayout1);
		iCancelButton.setToolTipText("");
		iCancelButton.setText("Cancel");
		iCancelButton.addActionListener(new dgSpecificsPanel_iCancelButton_actionAdapter(this));
		iAddButton.setMaximumSize(new Dimension(73, 27));
		iAddButton.setMinimumSize(new Dimension(73, 27));
		iAddButton.setPreferredSize(new Dimension(73, 27));
		iAddButton.setText("Add");
		iAddButton.addActionListener(new dgSpecificsPanel_iAddButton_actionAdapter(this));
		iButtonPanel.setBorder(BorderFactory.createEtchedBorder());
		iCleanButton.setMaximumSize(new Dimension(73, 27));
		iCleanButton.setMinimumSize(new Dimension(73, 27));
		iCleanButton.setPreferredSize(new Dimension(73, 27));
		iCleanButton.setText("Clean");
		iCleanButton.addActionListener(new dgSpecificsPanel_iCleanButton_actionAdapter(this));
		iNorthPanel.setLayout(flowLayout2);
		iSpecPropPan.setBorder(BorderFactory.createEtchedBorder());
		iNorthPanel.setBorder(BorderFactory.createEtchedBorder());
		this.setBorder(BorderFactory.createEtchedBorder());
		iModifyButton.setMaximumSize(new Dimension(73, 27));
		iModifyButton.setMinimumSize(new Dimension(73, 27));
		iModifyButton.setPreferredSize(new Dimension(73, 27));
		iModifyButton.setText("Modify");
		iModifyButton.addActionListener(new dgSpecificsPanel_iModifyButton_actionAdapter(this));
		this.add(iSpecPropPan, BorderLayout.CENTER);
		this.add(iButtonPanel, BorderLayout.SOUTH);
		iButtonPanel.add(iCleanButton, null);
		iButtonPanel.add(iCancelButton, null);
		iButtonPanel.add(iAddButton, null);
		iButtonPanel.add(iModifyButton, null);
		iNorthPanel.add(iSpecificsCombo, null);
        // Builds the default BOX layout first and only then attaches the north panel with the
        // combo.
        blankPanel();

	}
	
	/** Initializes the panel with BOX definition */
	public void blankPanel() {
        updatePanel(DEFAULT_OPER);
        // Re-adding the same north panel on a later call moves it rather than duplicating it,
        // because a component has only one parent.
        this.add(iNorthPanel, BorderLayout.NORTH);
	}

    /**
     * Only the first three characters of aOper choose the layout, so either a bare code or a
     * longer string starting with a code works. A string shorter than three characters throws
     * StringIndexOutOfBoundsException. Matching ignores case, and any unknown code falls back to
     * the BOX layout, with coordinates above the definition.
     */
    public void updatePanel(String aOper) {
        String vSelSpec = aOper.substring(0,3);
        // Keeps the combo in step with the layout chosen below.
        iSpecificsCombo.setSelectedItem(vSelSpec);
        // Emptying first is required because each builder adds into this same container. Without
        // it, the coordinate panel from a BOX or TXT layout would stay visible after switching to
        // INC, PAG, ROW or NPG.
        iSpecPropPan.removeAll();       
        iSpecPropPan.revalidate();
        if (vSelSpec.equalsIgnoreCase("BOX")) { // BOX
            iSpecPropPan = buildOPER_BOXPanel();
        } else if (vSelSpec.equalsIgnoreCase("INC")) { // INC
            iSpecPropPan = buildOPER_INCPanel();
        } else if (vSelSpec.equalsIgnoreCase("NPG")) { // NPG
            iSpecPropPan = buildOPER_JMPPanel();
        } else if (vSelSpec.equalsIgnoreCase("PAG")) { // PAG
            iSpecPropPan = buildOPER_PAGPanel();
        } else if (vSelSpec.equalsIgnoreCase("ROW")) { // ROW
            iSpecPropPan = buildOPER_ROWPanel();
        } else if (vSelSpec.equalsIgnoreCase("TXT")) { // TXT
            iSpecPropPan = buildOPER_TXTPanel();
        } else {
            iSpecPropPan = buildOPER_BOXPanel();
        }    
        // Re-adding under CENTER, then revalidating and repainting, makes the new set of children
        // get laid out and drawn.
        this.add(iSpecPropPan, BorderLayout.CENTER);
        iSpecPropPan.revalidate();
        this.repaint();
    }
	
	/** Dynamically replace xY definition and its specific definition accordingly to
	 * the specific selected from combo
	 */
	void iSpecificsCombo_actionPerformed(ActionEvent e) {
		
        // The source is the combo itself, so the value is one of the six three-letter codes and
        // updatePanel's substring cannot fail.
        String vSelSpec = (String)((JComboBox)e.getSource()).getSelectedItem();
        updatePanel(vSelSpec);        
	}
	
	
	/** OPER BOX: coordinates panel above the definition panel */
	private JPanel buildOPER_BOXPanel() {
         // Coordinates go in grid row 0 and the definition in row 1. Both have weightx 1.0 and
         // horizontal fill, so they stretch across the full width.
         iSpecPropPan.add(iPanCoord, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        iSpecPropPan.add(iSpecsDefPanel,        	          new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }
	
	/** OPER INC: just the definition panel */
	private JPanel buildOPER_INCPanel() {
		// Installs a fresh GridBagLayout. Builders that set no layout keep using it afterwards.
		// With gridwidth 2 and weightx 0.0, the column gets no share of extra width, unlike BOX
		// and TXT.
		iSpecPropPan.setLayout(new GridBagLayout());
		iSpecPropPan.add(iSpecsDefPanel,        	          new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }
	
	/** OPER NPG: no specific properties */
	private JPanel buildOPER_JMPPanel() {
        // Adds nothing, so after updatePanel's removeAll the centre stays empty for NPG.
        return iSpecPropPan;
    }
	
	/** OPER PAG: just the definition panel */
	private JPanel buildOPER_PAGPanel() {
		// Same arrangement as INC: a fresh GridBagLayout with the definition panel only,
		// unstretched.
		iSpecPropPan.setLayout(new GridBagLayout());
		iSpecPropPan.add(iSpecsDefPanel,        	          new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }
	
	/** OPER ROW: just the definition panel */
	private JPanel buildOPER_ROWPanel() {
         // Keeps whatever layout is current. weightx 0.0 means the definition panel does not claim
         // extra width.
         iSpecPropPan.add(iSpecsDefPanel,        	          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }
	
	/** OPER TXT: coordinates panel above the definition panel */
	private JPanel buildOPER_TXTPanel() {
         // Builds the same arrangement as BOX: coordinates above, definition below, both
         // stretched.
         iSpecPropPan.add(iPanCoord, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        iSpecPropPan.add(iSpecsDefPanel,        	          new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return iSpecPropPan;
    }
	
	/** Revert to the box operation */
	void iCancelButton_actionPerformed(ActionEvent e) {
		// Restores only the BOX layout. Values already typed into the child panels stay, since
		// neither cleanUpPanel is called here.
		updatePanel(DEFAULT_OPER);
	}
	
	/** Clears the coordinate and definition panels */
	void iCleanButton_actionPerformed(ActionEvent e) {
		// Keeps the current operation's layout and clears both panels, even one not currently
		// shown.
		iPanCoord.cleanUpPanel();
		iSpecsDefPanel.cleanUpPanel();
	}
    
    /** The next token of the coordinates, trimmed; blank when there is none. */
    private static String nextTrimmedToken(StringTokenizer aTok) {
        return aTok.hasMoreTokens() ? aTok.nextToken().trim() : "";
    }

    /** Extract data from a selected definition row */
    private Vector[] dataExtractor(String aRow) {
        String vDataRow = aRow;
        Vector[] vOperDataVect = new Vector[1];
        vOperDataVect[0] = new Vector();
        String vOperation = "";
        // Extract the oper
        if (vDataRow.length() > 0) {
            // The code is matched below ignoring case but stored as it appears in the row.
            vOperation = new String(vDataRow.substring(0,3));

            // Each operation has its own extraction
            if (vOperation.equalsIgnoreCase("NPG")) {            
                vOperDataVect = XnfPDFGenerator.extractJumpData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("BOX")) {
                vOperDataVect = XnfPDFGenerator.extractBoxData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("TXT")) {
                vOperDataVect = XnfPDFGenerator.extractTxtData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("PAG")) {
                vOperDataVect = XnfPDFGenerator.extractPageData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("ROW")) {
                vOperDataVect = XnfPDFGenerator.extractRowData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("INC")) {
                       
                // INC fields are one character each: positions 3 to 7, then 9 and 10, with
                // position 8 skipped. A row shorter than 11 characters throws
                // StringIndexOutOfBoundsException here.
                String vFontType    = new String(aRow.substring(3,4));
                String vFontDim = new String(aRow.substring(4,5));

                String vFontStyle   = new String(aRow.substring(5,6));
                String vFontColour  = new String(aRow.substring(6,7));
                String vLeading     = new String(aRow.substring(7,8));
                
                String vNoBorder    = new String(aRow.substring(9,10));

                String vBgColour    = new String(aRow.substring(10,11));
                
                String vRawData     = " ";
                // Content starts at column 24, trailing blanks are dropped
                if (aRow.length() >= 24) {               
                    vRawData = new String(aRow.substring(24).trim());        
                }
                
                // Setup the std part
                vOperDataVect[0].insertElementAt(vOperation, 0);

                vOperDataVect[0].insertElementAt(vFontType, 1);
                vOperDataVect[0].insertElementAt(vFontDim, 2);
                vOperDataVect[0].insertElementAt(vFontStyle, 3);            
                vOperDataVect[0].insertElementAt(vFontColour, 4);

                vOperDataVect[0].insertElementAt(vLeading, 5);
                // Index 6 is unused for INC, keep it blank so the following indexes line up
                vOperDataVect[0].insertElementAt(" ", 6);
                // insert the fill properties about border and border width
                vOperDataVect[0].insertElementAt(vNoBorder, 7);

                vOperDataVect[0].insertElementAt(vBgColour, 8);
                // insert the data/content
                vOperDataVect[0].insertElementAt(vRawData, 9);                
                String vContentItem = (String)vOperDataVect[0].elementAt(9);
            }
        }
        return vOperDataVect;    
    }
    
    /** Fill panel with data retrieved from PDF definition panel.
     * In that selection there are:
     * 0. OPER
     * 1. Font Type
     * 2. Font Dimension
     * 3. Font style
     * 4. Font colour
     * 5. Row Dimension 
     * 7. Border
     * 8. Background colour
     * 9. Content with coordinates
     * @param aSelection The string of the selected entity
     */
    public void fillPanel(String aSelection) {
        String vSelectedText = aSelection;
        Vector[] vData = dataExtractor(vSelectedText);
        if (vData[0].isEmpty()) {
            return;
        }
        System.out.println("vData: "+vData.toString());
        // getDimension converts the stored dimension code, and the (int) cast keeps only the
        // integer part before it is turned back into text for the definition panel.
        Integer vFontDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(2)));
        Integer vRowDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(5)));        
        
        // Set the combo box selection
        iSpecificsCombo.setSelectedItem((String) vData[0].elementAt(0));

        // Start checking first the coordinates, setting aside x,y 
        String vContent = (String)vData[0].elementAt(9);    // raw String: data and coordinate        
        // Content is read as "xFrom,yFrom,xTo,yTo,text". Note that the token order is X then Y for
        // the start point, then X then Y for the end point. A missing token leaves its coordinate
        // blank.
        StringTokenizer vTok = new StringTokenizer(vContent,",");
        String vXFrom    = "";
        String vXTo       = "";
        String vYFrom    = "";
        String vYTo       = "";
        String vText      = "";       

        int vXFromValue = -1;
        int vXToValue    = -1;
        int vYFromValue = -1;
        int vYToValue    = -1;
        

        try {
            // A missing token comes back blank, which parseInt rejects, so the catch appends
            // nothing and leaves the field blank. A non-numeric token is moved into the text
            // instead, and the next token is still tried as the following coordinate. For example,
            // content "Title,5" gives text "Title", Y-from "5", and both end points blank.
            vXFrom = nextTrimmedToken(vTok);
            vXFromValue = (Integer.parseInt(vXFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXFrom);
            vXFrom = "";
            vXFromValue = -1;
            ex.printStackTrace();
        }

        try {
            // Two failed tokens are joined with no separator, and each was trimmed. Content
            // "Hello, world" therefore gives text "Helloworld" and all four coordinates blank.
            vYFrom = nextTrimmedToken(vTok);
            vYFromValue = (Integer.parseInt(vYFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYFrom);
            vYFrom = "";
            vYFromValue = -1;
            ex.printStackTrace();
        }

        try {
            vXTo = nextTrimmedToken(vTok);
            vXToValue = (Integer.parseInt(vXTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXTo);
            vXToValue = -1;
            vXTo = "";
            ex.printStackTrace();
        }

        // After this fourth coordinate, the remaining tokens are joined without the commas the
        // tokenizer removed, but untrimmed. So "10,20,30,40,Hello, world" gives text "Hello
        // world".
        try {
            vYTo = nextTrimmedToken(vTok);
            vYToValue = (Integer.parseInt(vYTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYTo);
            vYToValue = -1;
            vYTo = "";
            ex.printStackTrace();
        }

        // Retrieve the remaining pieces of text
        while (vTok.hasMoreTokens()) {
            // Assemble a unique string
            vText = vText.concat(vTok.nextToken());
        }
        // Setup panels

        iSpecsDefPanel.updatePanel(vFontDim.toString(), vRowDim.toString(), (String)vData[0].elementAt(1),
        (String)vData[0].elementAt(3), (String)vData[0].elementAt(8), (String)vData[0].elementAt(7), 
        (String)vData[0].elementAt(4), vText);        
        // The definition panel above receives font dimension, row dimension, then fields 1, 3, 8,
        // 7 and 4, so background comes before border and colour comes last. Coordinates are passed
        // grouped by axis, X-from and X-to before Y-from and Y-to, unlike the X, Y, X, Y order
        // they are read in.
        iPanCoord.updatePanel(vXFrom, vXTo, vYFrom, vYTo);
    }
        
    /** Fill panel with data retrieved from PDF definition panel.
     * In that vector there are:
     * 0. OPER
     * 1. Font Type
     * 2. Font Dimension
     * 3. Font style
     * 4. Font colour
     * 5. Row Dimension 
     * 7. Border
     * 8. Background colour
     * 9. Content with coordinates
     * @param aData The array containing definition data.
     */
    public void fillPanel(Vector[] aData) {
        Vector[] vData = aData;
        System.out.println("vData: "+vData.toString());
        Integer vFontDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(2)));
        Integer vRowDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(5)));        
        
        // Set the combo box selection
        iSpecificsCombo.setSelectedItem((String) vData[0].elementAt(0));

        // Start checking first the coordinates, setting aside x,y 
        String vContent = (String)vData[0].elementAt(9);    // raw String: data and coordinate        
        // Token splitting and the fallback of non-numeric tokens into the text follow the same
        // rules as the String overload.
        StringTokenizer vTok = new StringTokenizer(vContent,",");
        String vXFrom    = "";
        String vXTo       = "";
        String vYFrom    = "";
        String vYTo       = "";
        String vText      = "";       

        int vXFromValue = -1;
        int vXToValue    = -1;
        int vYFromValue = -1;
        int vYToValue    = -1;
        

        try {
            vXFrom = nextTrimmedToken(vTok);
            vXFromValue = (Integer.parseInt(vXFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXFrom);
            vXFrom = "";
            vXFromValue = -1;
            ex.printStackTrace();
        }

        try {
            vYFrom = nextTrimmedToken(vTok);
            vYFromValue = (Integer.parseInt(vYFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYFrom);
            vYFrom = "";
            vYFromValue = -1;
            ex.printStackTrace();
        }

        try {
            vXTo = nextTrimmedToken(vTok);
            vXToValue = (Integer.parseInt(vXTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXTo);
            vXToValue = -1;
            vXTo = "";
            ex.printStackTrace();
        }

        try {
            vYTo = nextTrimmedToken(vTok);
            vYToValue = (Integer.parseInt(vYTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYTo);
            vYToValue = -1;
            vYTo = "";
            ex.printStackTrace();
        }

        // Retrieve the remaining pieces of text
        while (vTok.hasMoreTokens()) {
            // Assemble a unique string
            vText = vText.concat(vTok.nextToken());
        }
        
        // Setup panels
        iSpecsDefPanel.updatePanel(vFontDim.toString(), vRowDim.toString(), (String)vData[0].elementAt(1),
        (String)vData[0].elementAt(3), (String)vData[0].elementAt(8), (String)vData[0].elementAt(7), 
        (String)vData[0].elementAt(4), vText);
        // Same argument order as the String overload: both X values first, then both Y values.
        iPanCoord.updatePanel(vXFrom, 
            vXTo,
            vYFrom,
            vYTo);
    }
    
    /**
     * Called by a selection-event generator. The selected element goes through the same extraction
     * and splitting as fillPanel(String). An empty selection or an unknown code leaves the panel
     * unchanged.
     */
    @Override
    public void notification(dgSelectionEvent aEvt, dgSelectionEventGenerator aGen) {
        String vSelectedText = aEvt.getSelectedElement();
        Vector[] vData = dataExtractor(vSelectedText);
        if (vData[0].isEmpty()) {
            return;
        }
        // The dimensions are converted only after the emptiness check, so at least the INC layout
        // guarantees indexes 2 and 5 exist.
        Integer vFontDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(2)));
        Integer vRowDim = new Integer((int)XnfPDFGenerator.getDimension((String)vData[0].elementAt(5)));        
                
        // Set the combo box selection
        iSpecificsCombo.setSelectedItem((String) vData[0].elementAt(0));

        // Start checking first the coordinates, setting aside x,y 
        String vContent = (String)vData[0].elementAt(9);    // raw String: data and coordinate        
            // Same coordinate and text splitting as in fillPanel.
            StringTokenizer vTok = new StringTokenizer(vContent,",");
        String vXFrom    = "";
        String vXTo       = "";
        String vYFrom    = "";
        String vYTo       = "";
        String vText      = "";       

        int vXFromValue = -1;
        int vXToValue    = -1;
        int vYFromValue = -1;
        int vYToValue    = -1;
        

        try {
            vXFrom = nextTrimmedToken(vTok);
            vXFromValue = (Integer.parseInt(vXFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXFrom);
            vXFrom = "";
            vXFromValue = -1;
            ex.printStackTrace();
        }

        try {
            vYFrom = nextTrimmedToken(vTok);
            vYFromValue = (Integer.parseInt(vYFrom));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYFrom);
            vYFrom = "";
            vYFromValue = -1;
            ex.printStackTrace();
        }

        try {
            vXTo = nextTrimmedToken(vTok);
            vXToValue = (Integer.parseInt(vXTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vXTo);
            vXToValue = -1;
            vXTo = "";
            ex.printStackTrace();
        }

        try {
            vYTo = nextTrimmedToken(vTok);
            vYToValue = (Integer.parseInt(vYTo));
        } catch (NumberFormatException ex) {
            vText = vText.concat(vYTo);
            vYToValue = -1;
            vYTo = "";
            ex.printStackTrace();
        }

        // Retrieve the remaining pieces of text
        while (vTok.hasMoreTokens()) {
            // Assemble a unique string
            vText = vText.concat(vTok.nextToken());
        }

        // Setup panels
        iSpecsDefPanel.updatePanel(vFontDim.toString(), vRowDim.toString(),
            (String)vData[0].elementAt(1), (String)vData[0].elementAt(3),(String)vData[0].elementAt(8), (String)vData[0].elementAt(7), (String)vData[0].elementAt(4), vText);
        // Coordinates again go in axis order: X-from, X-to, Y-from, Y-to.
        iPanCoord.updatePanel(vXFrom, 
            vXTo,
            vYFrom,
            vYTo);
    }

	/**
	 * Only marks the editor frame as modified through a static call; nothing is read from this
	 * panel's fields.
	 */
	void iAddButton_actionPerformed(ActionEvent e) {
         dgEditorMainFrame.setModified(true);
	}
	/**
	 * Does exactly what Add does here: only marks the editor frame as modified.
	 */
	void iModifyButton_actionPerformed(ActionEvent e) {
         dgEditorMainFrame.setModified(true);
	}
}
