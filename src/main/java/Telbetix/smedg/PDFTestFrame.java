/*
 * Swing test window that feeds a source, read from a file or typed as text, to one of several
 * document generators and then shows or opens the result. Four tabs pick the input and output
 * kinds: file to file, file to text, text to file and text to text. The OK handler dispatches on
 * the selected tab's title and on the format radio group (PDF, UIPDF, RTF, HTML), and passes the
 * orientation radio and page-format combo to the generators that accept them. The file-chooser
 * handlers share iCurrentDir, so each dialog opens in the folder of the previous pick. The grid
 * button builds a file through SKCreator, loads its paths into the FI2FI tab and then triggers OK
 * programmatically.
 */
package Telbetix.smedg;

import Telbetix.smeui.uiform.XnfPDFGenerator;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Un frame usato per fare un test del PDFGenerator caricandogli un file e
 * facendo generare un file PDF...
 *
 */
public class PDFTestFrame extends JFrame {
  private static final long serialVersionUID = 2846592468115012482L;
  /**
   * Holds the four mode tabs; their titles ("FI2FI", "FI2STRI", "STRI2FI", "STRI2STRI") are
   * compared case-insensitively in the OK handler and in the tab listener, so renaming a tab
   * silently disables its generation path.
   */
  protected JTabbedPane iMainTabPan = new JTabbedPane();
  /**
   * One panel per tab, each laid out by its own GridBagLayout field; the Fi2Fi panel is the only
   * one with password fields and is the only tab on which the grid button is enabled.
   */
  protected JPanel iFi2FiTabPan = new JPanel();
  protected JPanel iFi2StriTabPan = new JPanel();
  protected JPanel iStri2FiTabPan = new JPanel();
  protected JPanel iStri2StriTabPan = new JPanel();
  protected JPanel iCommandPanel = new JPanel();
  /**
   * OK starts generation and ESC closes the window; both are wired through adapter objects that
   * receive this frame.
   */
  protected JButton iOkButton = new JButton();
  protected JButton iEscButton = new JButton();
  protected GridBagLayout iFi2FiLayout = new GridBagLayout();
  protected JLabel iSrcFi2FiLab = new JLabel();
  protected JLabel iDstFi2FiLab = new JLabel();
  protected JLabel iMPWFi2FiLab = new JLabel();
  protected JLabel iUPWFi2FiLab = new JLabel();
  protected JTextField iSrcFi2FiTxt = new JTextField();
  protected JTextField iDestFi2FiTxt = new JTextField();
  protected JTextField iMPWFi2FiTxt = new JTextField();
  protected JTextField iUPWFi2FiTxt = new JTextField();
  /**
   * The "..." buttons open file choosers that write the chosen absolute path into the text field
   * beside them.
   */
  protected JButton iSrcFi2FiChooser = new JButton();
  protected JButton iDstFi2FiChooser = new JButton();
  protected GridBagLayout iStri2StriLayout = new GridBagLayout();
  protected JLabel iSrcStr2StrLab = new JLabel();
  protected JLabel iDstStr2StrLab = new JLabel();
  /**
   * The text-to-text pair: the source area is read on OK and the destination area receives the
   * generated bytes decoded as a String.
   */
  protected JTextArea iSrcStr2StrTxt = new JTextArea();
  protected JTextArea iDstStr2StrTxt = new JTextArea();
  protected GridBagLayout iStri2FiLayout = new GridBagLayout();
  /**
   * Typed source for the text-to-file mode, placed inside iSrcStr2FilScroll.
   */
  protected JTextArea iSrcStr2FilTxt = new JTextArea();
  protected JLabel iSrcStr2FilLab = new JLabel();
  protected JButton iDstStr2FilChooser = new JButton();
  protected JLabel iDstStr2FilLab = new JLabel();
  protected JTextField iDestStr2FilTxt = new JTextField();
  protected GridBagLayout iFi2StriLayout = new GridBagLayout();
  protected JLabel iSrcFi2StrLab = new JLabel();
  protected JTextField iSrcFi2StrTxt = new JTextField();
  protected JButton iSrcFi2StrChooser = new JButton();
  protected JLabel iDstFi2StrLab = new JLabel();
  protected JScrollPane iDstFi2StrScroll = new JScrollPane();
  /**
   * Receives the generated output of the file-to-text mode.
   */
  protected JTextArea iDstFi2StrTxt = new JTextArea();
  protected JScrollPane iSrcStr2StrScroll = new JScrollPane();
  protected JScrollPane iDstStr2StrScroll = new JScrollPane();
  protected JScrollPane iSrcStr2FilScroll = new JScrollPane();
  /**
   * Start folder shared by all four file choosers; each successful pick moves it to the chosen
   * file's parent, so the next dialog opens there.
   */
  protected File iCurrentDir = null;
  /**
   * When true, ESC ends the whole JVM; when false the frame only disposes itself, so a host
   * application that opened it keeps running.
   */
  protected boolean iIsAlone = false;
  /** Controlla se orientamento orizzontale */
  protected JRadioButton iOrizzontRadio = new JRadioButton();
  /** Controlla se orientamento verticale */
  protected JRadioButton iVertRadio = new JRadioButton();
  /**
   * Makes the two orientation radios mutually exclusive; jbInit selects vertical by default.
   */
  protected ButtonGroup iOrientaRadioGroup = new ButtonGroup();
  /**
   * Enabled only while the FI2FI tab is selected, because its handler reads and writes the FI2FI
   * source and destination fields.
   */
  JButton iSKGeneratorButt = new JButton();
  /**
   * Page format passed as a string to the generators and to SKCreator; jbInit fills it and
   * preselects index 4 ("A4").
   */
  JComboBox iFormatSelectorCombo = new JComboBox();
  /** Controlla se generare un UIPDF */
  protected JRadioButton iUIPDFGenRadio = new JRadioButton();
  /** Controlla se generare un PDF */
  protected JRadioButton iPDFGenRadio = new JRadioButton();
  /**
   * RTF and HTML choices; together with PDF and UIPDF they form iGenFormRadioGroup, so exactly one
   * generator kind is chosen per OK click once the defaults are set.
   */
  protected JRadioButton iRTFGenRadio = new JRadioButton();
  protected JRadioButton iHTMLGenRadio = new JRadioButton();
  protected ButtonGroup iGenFormRadioGroup = new ButtonGroup();

  /**
   * Uses "/" as the starting folder and runs as a standalone window.
   */
  public PDFTestFrame() {
    this("/");
  }

  /**
   * Standalone variant: ESC will call System.exit.
   */
  public PDFTestFrame(String aArg) {
    this(aArg, true);
  }

  /**
   * Builds the whole UI; the frame is already visible when this returns because jbInit calls
   * setVisible(true). Any exception from jbInit is printed and swallowed, leaving a partially
   * built frame. A null aArgs makes new File throw NullPointerException before jbInit runs.
   */
  public PDFTestFrame(String aArgs, boolean aIsAlone) {
    super();
    iIsAlone = aIsAlone;
    System.out.println("CuttentDir= " + aArgs);
    iCurrentDir = new File(aArgs);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // main del frame
  public static void main(String[] args) {
    // The system look and feel is installed before the frame is built, so every component created
    // afterwards picks it up; on failure the default look and feel remains.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    PDFTestFrame PDFTestFrame1 = null;
    // The first command-line argument, when present, becomes the file choosers' starting folder;
    // otherwise "/" is used.
    if (args.length > 0) {
      PDFTestFrame1 = new PDFTestFrame(args[0]);
    }
    else {
      PDFTestFrame1 = new PDFTestFrame();
    }

    // The frame makes itself visible in its constructor, so main only needs this listener: closing
    // the window exits the JVM. The remaining empty overrides add nothing beyond WindowAdapter.
    PDFTestFrame1.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }

      public void windowClosed(WindowEvent e) {}

      public void windowOpened(WindowEvent e) {}

      public void windowIconified(WindowEvent e) {}

      public void windowDeiconified(WindowEvent e) {}

      public void windowActivated(WindowEvent e) {}

      public void windowDeactivated(WindowEvent e) {}
    });
  }

  /**
   * Setup grafico del frame di controllo PDFGenerator
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Fallback starting folder used when no directory was set.
    if (iCurrentDir == null) {
      iCurrentDir = new File("c:/");
    }

    iOkButton.setText("OK");
    // Each button gets an adapter built with this frame; the adapters' code is not in this file.
    iOkButton.addActionListener(new PDFTestFrame_iOkButton_actionAdapter(this));
    iEscButton.setText("ESC");
    iEscButton.addActionListener(new PDFTestFrame_iEscButton_actionAdapter(this));
    iFi2FiTabPan.setLayout(iFi2FiLayout);
    iStri2StriTabPan.setLayout(iStri2StriLayout);
    iStri2FiTabPan.setLayout(iStri2FiLayout);
    iFi2StriTabPan.setLayout(iFi2StriLayout);
    iSrcFi2FiLab.setText("Sorgente:");
    iDstFi2FiLab.setText("Destinazione:");
    iMPWFi2FiLab.setText("Master PWD:");
    iUPWFi2FiLab.setText("User PWD:");
    // Preferred size and column count together fix the text fields at 330x30; the column count
    // only matters when a layout ignores the preferred size.
    iSrcFi2FiTxt.setPreferredSize(new Dimension(330, 30));
    iSrcFi2FiTxt.setColumns(30);
    iDestFi2FiTxt.setPreferredSize(new Dimension(330, 30));
    iDestFi2FiTxt.setColumns(30);
    iSrcFi2FiChooser.setText("...");
    iSrcFi2FiChooser.addActionListener(new
                                       PDFTestFrame_iSrcFi2FiChooser_actionAdapter(this));
    iDstFi2FiChooser.setText("...");
    iDstFi2FiChooser.addActionListener(new
                                       PDFTestFrame_iDstFi2FiChooser_actionAdapter(this));
    iSrcStr2StrLab.setText("Src:");
    iDstStr2StrLab.setText("Dst:");
    iSrcStr2StrTxt.setBorder(BorderFactory.createEtchedBorder());
    iSrcStr2StrTxt.setMinimumSize(new Dimension(150, 150));
    iDstStr2StrTxt.setBorder(BorderFactory.createEtchedBorder());
    iSrcStr2StrTxt.setSize(150, 150);
    iDstStr2StrTxt.setSize(150, 150);
    // The 4x21 preferred size keeps the text area small inside its scroll pane; the scroll pane's
    // own 400x150 size decides the visible region.
    iSrcStr2FilTxt.setPreferredSize(new Dimension(4, 21));
    iSrcStr2FilTxt.setBorder(BorderFactory.createEtchedBorder());
    iSrcStr2FilLab.setText("Src:");
    iDstStr2FilChooser.setText("...");
    iDstStr2FilChooser.addActionListener(new
                                         PDFTestFrame_iDstStr2FilChooser_actionAdapter(this));
    iDstStr2FilLab.setText("Dst:");
    iDestStr2FilTxt.setColumns(30);
    iDestStr2FilTxt.setMinimumSize(new Dimension(250, 30));
    iDestStr2FilTxt.setPreferredSize(new Dimension(330, 30));
    iSrcFi2StrLab.setText("Sorgente:");
    iSrcFi2StrTxt.setColumns(30);
    iSrcFi2StrTxt.setMinimumSize(new Dimension(250, 30));
    iSrcFi2StrTxt.setPreferredSize(new Dimension(330, 30));
    iSrcFi2StrChooser.setText("...");
    iSrcFi2StrChooser.addActionListener(new
                                        PDFTestFrame_iSrcFi2StrChooser_actionAdapter(this));
    iDstFi2StrLab.setText("Dst:");
    this.setTitle("PDFGenerator Tester");
    iDstFi2StrTxt.setBorder(BorderFactory.createEtchedBorder());
    // Each scroll pane gets an equal minimum and preferred size of 400x150, so GridBagLayout does
    // not collapse the text areas when the window is narrow.
    iSrcStr2StrScroll.setMinimumSize(new Dimension(400, 150));
    iSrcStr2StrScroll.setPreferredSize(new Dimension(400, 150));
    iDstStr2StrScroll.setMinimumSize(new Dimension(400, 150));
    iDstStr2StrScroll.setPreferredSize(new Dimension(400, 150));
    iDstFi2StrScroll.setMinimumSize(new Dimension(400, 150));
    iDstFi2StrScroll.setPreferredSize(new Dimension(400, 150));
    iSrcStr2FilScroll.setMinimumSize(new Dimension(400, 150));
    iSrcStr2FilScroll.setPreferredSize(new Dimension(400, 150));
    // The string-to-file panel is pinned to 422x150: 400 for the scroll pane plus room for the
    // label column.
    iStri2FiTabPan.setMinimumSize(new Dimension(422, 150));
    iStri2FiTabPan.setPreferredSize(new Dimension(422, 150));
    iOrizzontRadio.setText("Orizz");
    iVertRadio.setText("Vert");
    iUIPDFGenRadio.setText("UIPDF");
    iPDFGenRadio.setText("PDF");
    iRTFGenRadio.setText("RTF");
    iHTMLGenRadio.setText("HTML");
    iSKGeneratorButt.setText("Genera Griglia (Prende Destinazione)");
    iSKGeneratorButt.addActionListener(new PDFTestFrame_iSKGeneratorButt_actionAdapter(this));
    // Keeps the grid button in step with the visible tab. The listener is registered before any
    // tab exists; adding the first tab selects index 0 and fires it, so the button starts enabled
    // because FI2FI is added first.
    iMainTabPan.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        iSKGeneratorButt.setEnabled(iMainTabPan.getTitleAt(iMainTabPan.
            getSelectedIndex()).equalsIgnoreCase("FI2FI"));
      }
    });

    // The tabs fill the center and the command bar sits in the south region.
    this.getContentPane().add(iMainTabPan, BorderLayout.CENTER);
    // FI2STRI grid: row 0 holds label, path field and chooser; row 1 holds the label and the
    // output scroll pane spanning columns 1 and 2, filled in both directions.
    iFi2StriTabPan.add(iSrcFi2StrLab,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iFi2StriTabPan.add(iSrcFi2StrTxt,
                       new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iFi2StriTabPan.add(iSrcFi2StrChooser,
                       new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iFi2StriTabPan.add(iDstFi2StrLab,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iFi2StriTabPan.add(iDstFi2StrScroll,
                       new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 0, 0, 0), 0, 0));
    // Text areas go into each scroll pane's viewport so they scroll rather than grow the layout.
    iDstFi2StrScroll.getViewport().add(iDstFi2StrTxt, null);
    // STRI2FI grid: row 0 holds the source scroll pane spanning two columns; row 1 holds label,
    // destination field (horizontal fill) and chooser.
    iStri2FiTabPan.add(iSrcStr2FilLab,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iStri2FiTabPan.add(iDstStr2FilChooser,
                       new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iStri2FiTabPan.add(iDstStr2FilLab,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iStri2FiTabPan.add(iDestStr2FilTxt,
                       new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iStri2FiTabPan.add(iSrcStr2FilScroll,
                       new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 0, 0, 0), 0, 0));
    iSrcStr2FilScroll.getViewport().add(iSrcStr2FilTxt, null);
    // STRI2STRI grid: two rows of label plus scroll pane; the Dst label gets 3 pixels of internal
    // horizontal padding.
    iStri2StriTabPan.add(iSrcStr2StrLab,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    iStri2StriTabPan.add(iDstStr2StrLab,
                         new GridBagConstraints(0, 1, 1, 1, 0.0,
                                                0.0
                                                , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 3, 0));
    iStri2StriTabPan.add(iSrcStr2StrScroll,
                         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    iSrcStr2StrScroll.getViewport().add(iSrcStr2StrTxt, null);
    iStri2StriTabPan.add(iDstStr2StrScroll,
                         new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
    iDstStr2StrScroll.getViewport().add(iDstStr2StrTxt, null);
    // FI2FI grid starts at row 1, leaving row 0 empty. The source field spans columns 1-2 and the
    // destination field columns 1-3, both with 204 pixels of extra internal width, and the
    // choosers sit in column 4.
    iFi2FiTabPan.add(iSrcFi2FiLab,
                     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iDstFi2FiLab,
                     new GridBagConstraints(0, 2, 1, 1, 0.0,
                                            0.0
                                            , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iSrcFi2FiTxt,
                     new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 204, 0));
    iFi2FiTabPan.add(iDestFi2FiTxt,
                     new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 204, 0));
    iFi2FiTabPan.add(iSrcFi2FiChooser,
                     new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iDstFi2FiChooser,
                     new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iMPWFi2FiLab,
                     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iUPWFi2FiLab,
                     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each password field stretches to
    // the end of its row and fills both directions.
    iFi2FiTabPan.add(iMPWFi2FiTxt,
                     new GridBagConstraints(1, 3, 0, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), 0, 0));
    iFi2FiTabPan.add(iUPWFi2FiTxt,
                     new GridBagConstraints(1, 4, 0, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), 0, 0));
    // Tab order sets the indexes; FI2FI is index 0 and is therefore selected at start-up.
    iMainTabPan.add(iFi2FiTabPan, "FI2FI");
    iMainTabPan.add(iFi2StriTabPan, "FI2STRI");
    iMainTabPan.add(iStri2FiTabPan, "STRI2FI");
    iMainTabPan.add(iStri2StriTabPan, "STRI2STRI");
    this.getContentPane().add(iCommandPanel, BorderLayout.SOUTH);
    iCommandPanel.add(iOkButton, null);
    iCommandPanel.add(iEscButton, null);
    iCommandPanel.add(iPDFGenRadio, null);
    iCommandPanel.add(iUIPDFGenRadio, null);
    iCommandPanel.add(iRTFGenRadio, null);
    iCommandPanel.add(iHTMLGenRadio, null);
    iCommandPanel.add(iOrizzontRadio, null);
    iCommandPanel.add(iVertRadio, null);
    // The eight format codes are passed on verbatim as strings; their order matters only for the
    // default index below.
    iFormatSelectorCombo.addItem("A0");
    iFormatSelectorCombo.addItem("A1");
    iFormatSelectorCombo.addItem("A2");
    iFormatSelectorCombo.addItem("A3");
    iFormatSelectorCombo.addItem("A4");
    iFormatSelectorCombo.addItem("A5");
    iFormatSelectorCombo.addItem("LT");
    iFormatSelectorCombo.addItem("XX");
    // Index 4 is "A4", the default page format.
    iFormatSelectorCombo.setSelectedIndex(4);
    iCommandPanel.add(iFormatSelectorCombo, null);
    iCommandPanel.add(iSKGeneratorButt, null);
    iOrientaRadioGroup.add(iOrizzontRadio);
    iOrientaRadioGroup.add(iVertRadio);
    // Vertical is the default orientation; the OK handler turns it into "V" and the grid button
    // into 0.
    iOrientaRadioGroup.setSelected(iOrizzontRadio.getModel(), false);
    iOrientaRadioGroup.setSelected(iVertRadio.getModel(), true);
    iGenFormRadioGroup.add(iUIPDFGenRadio);
    iGenFormRadioGroup.add(iPDFGenRadio);
    iGenFormRadioGroup.add(iRTFGenRadio);
    iGenFormRadioGroup.add(iHTMLGenRadio);
    // The last call leaves PDF selected, which routes OK to the XnfPDFGenerator branch by default.
    iGenFormRadioGroup.setSelected(iRTFGenRadio.getModel(), false);
    iGenFormRadioGroup.setSelected(iHTMLGenRadio.getModel(), false);
    iGenFormRadioGroup.setSelected(iUIPDFGenRadio.getModel(), false);
    iGenFormRadioGroup.setSelected(iPDFGenRadio.getModel(), true);
    // Sizing and showing happen here at the end of setup, so the constructor returns a visible
    // 800x500 frame.
    this.setSize(800, 500);
    this.setVisible(true);
    this.repaint();
    iDstFi2StrTxt.setSize(150, 150);
  }

  /**
   * Apre il file chooser per scegliere il file sorgente
   * @param e
   */
  void iSrcFi2FiChooser_actionPerformed(ActionEvent e) {
    // A new chooser is built on every click, starting in the shared folder; the dialog's return
    // code is not checked and only getSelectedFile is used.
    JFileChooser vChooser = new JFileChooser(iCurrentDir);
    vChooser.setMultiSelectionEnabled(false);
    vChooser.showOpenDialog(this);
    File vSelfile = vChooser.getSelectedFile();
    String vSelPath = "";
    // With no selection the field is cleared and the shared folder is left as it was; otherwise
    // the absolute path is shown and the folder moves to its parent. A root file has a null
    // parent, so the next chooser then opens in the user's default folder.
    if (vSelfile != null) {
      vSelPath = vSelfile.getAbsolutePath();
      iCurrentDir = vSelfile.getParentFile();
    }
    iSrcFi2FiTxt.setText(vSelPath);
  }

  /**
   * Apre il file chooser per scegliere il file SK destinazione
   * @param e
   */
  void iDstFi2FiChooser_actionPerformed(ActionEvent e) {
    // Same flow as the source chooser, writing the FI2FI destination field, which both OK and the
    // grid button read.
    JFileChooser vChooser = new JFileChooser(iCurrentDir);
    vChooser.setMultiSelectionEnabled(false);
    vChooser.showOpenDialog(this);
    File vSelfile = vChooser.getSelectedFile();
    String vSelPath = "";
    if (vSelfile != null) {
      vSelPath = vSelfile.getAbsolutePath();
      iCurrentDir = vSelfile.getParentFile();
    }
    iDestFi2FiTxt.setText(vSelPath);
  }

  /**
   * Apre il file chooser per scegliere il file sorgente
   * @param e
   */
  void iSrcFi2StrChooser_actionPerformed(ActionEvent e) {
    // Unlike the FI2FI choosers, a missing selection leaves the field's previous text untouched.
    JFileChooser vChooser = new JFileChooser(iCurrentDir);
    vChooser.setMultiSelectionEnabled(false);
    vChooser.showOpenDialog(this);
    if (vChooser.getSelectedFile() != null) {
      iSrcFi2StrTxt.setText(vChooser.getSelectedFile().getAbsolutePath());
      iCurrentDir = vChooser.getSelectedFile().getParentFile();
    }
  }

  /**
   * Apre il file chooser per scegliere il file destinazione
   * @param e
   */
  void iDstStr2FilChooser_actionPerformed(ActionEvent e) {
    // Chooses the output file for the text-to-file mode; the folder update follows the same rule
    // as the other choosers.
    JFileChooser vChooser = new JFileChooser(iCurrentDir);
    vChooser.setMultiSelectionEnabled(false);
    vChooser.showOpenDialog(this);
    if (vChooser.getSelectedFile() != null) {
      iDestStr2FilTxt.setText(vChooser.getSelectedFile().getAbsolutePath());
      iCurrentDir = vChooser.getSelectedFile().getParentFile();
    }
  }

  /**
   * Termina il programma
   * @param e
   */
  void iEscButton_actionPerformed(ActionEvent e) {
    // Disposing first releases the window; exiting only in standalone mode keeps an embedding
    // application alive.
    this.dispose();
    if (iIsAlone) {
      System.exit(0);
    }
  }

  /*************************************************************************************
   * Genera il PDF...
   *************************************************************************************/
  public void iOkButton_actionPerformed(ActionEvent e) {
    // Reads the radios, combo and selected tab at click time, builds a new generator for this
    // click and runs one of sixteen paths (four formats by four tabs).
    System.out.println("Costruttore RTFGenerator.");
    // Starts at "PDF", so if no format radio is selected the click still falls through to the
    // XnfPDFGenerator branch.
    String vFormatoDoc = "PDF";
    // Stabilisce il tipo di documento oggetto della generazione
    if (iPDFGenRadio.isSelected()) {
      vFormatoDoc = "PDF";
    }
    else if (iRTFGenRadio.isSelected()) {
      vFormatoDoc = "RTF";
    }
    else if (iHTMLGenRadio.isSelected()) {
      vFormatoDoc = "HTML";
    }
    else if (iUIPDFGenRadio.isSelected()) {
      vFormatoDoc = "UIPDF";
    }
    // Stabilisce l'orientamento della generazione
    String vOrientamento = iOrizzontRadio.isSelected() ? "H" : "V";
    // The combo always has a selected item after jbInit, so toString here gets one of the eight
    // codes, for example "A4".
    String vFormato = iFormatSelectorCombo.getSelectedItem().toString();
    if ("RTF".equalsIgnoreCase(vFormatoDoc)) {
      // The RTF generator takes neither orientation nor format; only the source and the
      // destination (file or stream) reach it.
      RTFGenerator vRTFG = new RTFGenerator();
      if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
          equalsIgnoreCase("FI2FI")) {
        System.out.println("FI2FI");
        // File-to-file: paths come from the FI2FI fields; an empty field becomes new File(""),
        // which the generator receives unchanged.
        File vDestFile = new File(iDestFi2FiTxt.getText());
        vRTFG.rtfIt(new File(iSrcFi2FiTxt.getText()), vDestFile);
        String vShell = null;
        // Chooses how to open the output: "cmd.exe /C" on systems whose os.name is neither
        // "Windows 98" nor "Windows 95", otherwise "start /m". Either way the quoted absolute path
        // is appended and the command is run so the document opens in its associated program.
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        System.out.println("PDF fatto.");
        try {
          // Launch failures are only printed; the generated file stays in place.
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("FI2STRI")) {
        // File-to-text: output is buffered in memory and then decoded with the platform default
        // charset into the result area; binary output shows as decoded text.
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("FI2STRI");
        vRTFG.rtfIt(new File(iSrcFi2StrTxt.getText()), vOut);
        System.out.println("PDF fatto.");
        iDstFi2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2STRI")) {
        // Text-to-text: the typed source goes straight to the generator, and the buffered result
        // replaces the destination area's text.
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("STRI2STRI");
        vRTFG.rtfIt(iSrcStr2StrTxt.getText(), vOut);
        System.out.println("PDF fatto.");
        iDstStr2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2FI")) {
        System.out.println("STRI2FI");
        // Text-to-file: the typed source is written to the chosen file, which is then opened
        // through the same shell command as in FI2FI.
        File vDestFile = new File(iDestStr2FilTxt.getText());
        vRTFG.rtfIt(iSrcStr2FilTxt.getText(), vDestFile);
        System.out.println("RTF fatto.");
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
    }
    else if ("HTML".equalsIgnoreCase(vFormatoDoc)) {
      // The HTML generator is built with orientation and format, for example ("V", "A4") with the
      // defaults, and is driven through the same pdfIt calls as the PDF generators.
      UIHTMGenerator vHTMG = new UIHTMGenerator(vOrientamento, vFormato);
      if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
          equalsIgnoreCase("FI2FI")) {
        System.out.println("FI2FI");
        File vDestFile = new File(iDestFi2FiTxt.getText());
        vHTMG.pdfIt(new File(iSrcFi2FiTxt.getText()), vDestFile);
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        System.out.println("PDF fatto.");
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("FI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("FI2STRI");
        vHTMG.pdfIt(new File(iSrcFi2StrTxt.getText()), vOut);
        System.out.println("PDF fatto.");
        iDstFi2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("STRI2STRI");
        vHTMG.pdfIt(iSrcStr2StrTxt.getText(), vOut);
        System.out.println("PDF fatto.");
        iDstStr2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2FI")) {
        System.out.println("STRI2FI");
        File vDestFile = new File(iDestStr2FilTxt.getText());
        vHTMG.pdfIt(iSrcStr2FilTxt.getText(), vDestFile);
        System.out.println("PDF fatto.");
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
    }
    else if ("UIPDF".equalsIgnoreCase(vFormatoDoc)) {
      // UIPDF branch: the encodings are static settings on UIPDFGenerator, so they apply to this
      // and every later UIPDF generation in the JVM; they are set after construction but before
      // any pdfIt call.
      UIPDFGenerator vPDFG = new UIPDFGenerator(vOrientamento, vFormato);
      UIPDFGenerator.setENCODING_FONT("Identity-H");
      UIPDFGenerator.ENCODING_FILE = "UTF-8";
      if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
          equalsIgnoreCase("FI2FI")) {
        System.out.println("FI2FI");
        File vDestFile = new File(iDestFi2FiTxt.getText());
        vPDFG.pdfIt(new File(iSrcFi2FiTxt.getText()), vDestFile);
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        System.out.println("PDF fatto.");
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("FI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("FI2STRI");
        vPDFG.pdfIt(new File(iSrcFi2StrTxt.getText()), vOut);
        System.out.println("PDF fatto.");
        iDstFi2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("STRI2STRI");
        vPDFG.pdfIt(iSrcStr2StrTxt.getText(), vOut);
        System.out.println("PDF fatto.");
        iDstStr2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2FI")) {
        System.out.println("STRI2FI");
        File vDestFile = new File(iDestStr2FilTxt.getText());
        vPDFG.pdfIt(iSrcStr2FilTxt.getText(), vDestFile);
        System.out.println("PDF fatto.");
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
    }
    else {
      // Default branch, also reached when no format radio is selected: the generator is created as
      // XnfPDFGenerator and used through the PDFGenerator type.
      PDFGenerator vPDFG = new XnfPDFGenerator(vOrientamento, vFormato);
      if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
          equalsIgnoreCase("FI2FI")) {
        System.out.println("FI2FI");
        File vDestFile = new File(iDestFi2FiTxt.getText());
        // Only FI2FI passes passwords: each argument is the literal prefix plus the field text
        // with no separator, so "abc" becomes "--mpwabc" and an empty field sends just "--mpw" or
        // "--upw".
        vPDFG.pdfIt(new File(iSrcFi2FiTxt.getText()), vDestFile,
                    "--mpw" + iMPWFi2FiTxt.getText(),
                    "--upw" + iUPWFi2FiTxt.getText());
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        System.out.println("PDF fatto.");
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("FI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("FI2STRI");
        // The remaining PDF modes call pdfIt without password arguments.
        vPDFG.pdfIt(new File(iSrcFi2StrTxt.getText()), vOut);
        System.out.println("PDF fatto.");
        iDstFi2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2STRI")) {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        System.out.println("STRI2STRI");
        vPDFG.pdfIt(iSrcStr2StrTxt.getText(), vOut);
        System.out.println("PDF fatto.");
        iDstStr2StrTxt.setText(new String(vOut.toByteArray()));
      }
      else if (iMainTabPan.getTitleAt(iMainTabPan.getSelectedIndex()).
               equalsIgnoreCase("STRI2FI")) {
        System.out.println("STRI2FI");
        File vDestFile = new File(iDestStr2FilTxt.getText());
        vPDFG.pdfIt(iSrcStr2FilTxt.getText(), vDestFile);
        System.out.println("PDF fatto.");
        String vShell = null;
        if (!System.getProperty("os.name").equalsIgnoreCase("Windows 98") &&
            !System.getProperty("os.name").equalsIgnoreCase("Windows 95")) {
          vShell = "cmd.exe /C  \"";
        }
        else {
          vShell = "start /m \"";
        }
        try {
          Runtime.getRuntime().exec(vShell + vDestFile.getAbsolutePath() +
                                    "\"");
        }
        catch (IOException ex) {
          System.out.println("Problemi nell'apertura del file generato");
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Genera la SK
   */
  void iSKGeneratorButt_actionPerformed(ActionEvent e) {
    // The FI2FI destination field is the input to SKCreator, which is why the button text says it
    // takes the destination and why the button is enabled only on that tab.
    String vDestSK = iDestFi2FiTxt.getText();
    // Orientation is passed numerically here (horizontal 1, vertical 0), unlike the "H"/"V" string
    // that OK passes to the generators.
    SKCreator vCreator = new SKCreator(vDestSK,
                                       iOrizzontRadio.isSelected() ? 1 : 0,
                                       (String) iFormatSelectorCombo.
                                       getSelectedItem());
    String vSKGen = vCreator.create();
    // porta il risultato immediatamente a schermo...
    if (vSKGen != null) {
      String vPre = "";
      String vDest = vSKGen + ".pdf";
      iSrcFi2FiTxt.setText(vSKGen);
      iDestFi2FiTxt.setText(vDest);
    }
    // OK is clicked in every case, so generation runs with the current format radios on the
    // selected tab even when create returned null and the fields were not replaced.
    iOkButton.doClick();
  }

}
