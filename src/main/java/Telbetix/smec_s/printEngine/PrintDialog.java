/*
 * Shows a modal dialog for printing a Swing component, where the user picks fit-to-page, original
 * size or a percentage zoom and can open a page setup, a preview or the print dialog. Before
 * printing or previewing, applyPageFormat paints the component into an off-screen image and, in
 * zoom mode, rescales it. The dialog is itself the Printable: print draws either the whole image
 * scaled to one page or one page-sized tile of it per page index. The zoom mode string, the page
 * format and the image are shared fields set by the UI handlers and read by the print callback.
 */
package Telbetix.smec_s.printEngine;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.JTextFieldUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Dialog modale di impostazione e stampa di un componente
 */
public class PrintDialog  extends ParentModalDialog implements Printable {
	public final boolean DEBUG = true;

	/**
	 * Upper bound on page indexes that print accepts; it starts at 1 and print overwrites it with
	 * the page count it computes, so a later call is checked against the value set by an earlier
	 * one.
	 */
	public int iMaxNumPage = 1;

	Component iInPrintObject = null;

	PageFormat iPageFormat = null;

	PrinterJob iPrinterJob = null;

	private String iZoomAction = "ADATTA"; 

	private Image iDoubleBuffer = null;

	private int iNumOfPages = 0;

	private int iXCont = 0;

	private int iCounter = 0;

	BorderLayout iContentLayout = new BorderLayout();
	JPanel iOptionsPanel = new JPanel();
	JPanel iButtonsPanel = new JPanel();
	JButton iPageLayoutButton = new JButton();
	JButton iPreviewButton = new JButton();
	GridBagLayout iButtonsLayout = new GridBagLayout();
	JButton iPrintButton = new JButton();
	Border iButtonsBorder, iOptionsBorder;
	GridBagLayout iOptionsLayout = new GridBagLayout();
	JRadioButton iAdattaRadioButton = new JRadioButton();
	JRadioButton iOriginaliRadioButton = new JRadioButton();
	JRadioButton iZoomRadioButton = new JRadioButton();
	JTextField iZoomTextField = new JTextField("100",4);
	ButtonGroup iZoomButtonGroup =  new ButtonGroup();;
	JButton iAnnullButton = new JButton();

	/**
	 * 
	 * @param aFather finestra proprietaria
	 * @param aComponentToPrint componente da stampare
	 */
	public PrintDialog  (Frame aFather, Component aComponentToPrint) {

		// The dialog is modal, so the setVisible(true) at the end of the constructor blocks until
		// the dialog is hidden.
		super(aFather, true);

		// Il campo dello zoom accetta solo numeri
		JTextFieldUtilities.setNumericOnly(iZoomTextField);

		try	{
			jbInit();
		} catch (Exception e) {
			LogManager.error(e);
		}

		// imposto le scorciatoie da tastiera
		this.iPrintButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
		// Bound with WHEN_IN_FOCUSED_WINDOW, so Enter prints whichever control has focus; the
		// adapter is the same class registered as the print button's listener in jbInit.
		this.iPrintButton.getActionMap().put("ENTER", new PrintDialog_iPrintButton_actionAdapter(this));
		
		// F3 and F12 both map to the cancel adapter, giving two keys that close the dialog.
		this.iAnnullButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
		this.iAnnullButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
		this.iAnnullButton.getActionMap().put("F3", new PrintDialog_iAnnullButton_actionAdapter(this));
		this.iAnnullButton.getActionMap().put("F12", new PrintDialog_iAnnullButton_actionAdapter(this));

		// These fields must be set before setVisible, because the button handlers use them while
		// the modal dialog blocks on that call.
		iInPrintObject = aComponentToPrint;

		iPrinterJob = PrinterJob.getPrinterJob();

		FrameUtilites.centraFinestra(this,350,200);
		setVisible(true);

	}

	public void doPrint() {
		// The image is rebuilt on every print so that the current zoom choice and page format are
		// applied.
		applyPageFormat();													

		// chiedo conferma per la stampa
		if (iDoubleBuffer != null && iPrinterJob.printDialog()) {
			// The system print dialog is shown only when an image exists; if the zoom value was
			// rejected the image is null and nothing happens, and cancelling the dialog makes
			// printDialog return false.
			try {
				iPrinterJob.print();
			} catch (PrinterException ex) {
				LogManager.error(ex);
				JOptionPane.showMessageDialog(this, "Errore di stampa: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void applyPageFormat() {

		// se non impostato dall'UI uso il formato pagina di default
		if (iPageFormat == null) {
			// The page format is stored in the field, so later calls reuse it instead of asking
			// the job again.
			iPageFormat = iPrinterJob.defaultPage();	
		}

		// assegno questo oggetto come printable con il formato pagina
		iPrinterJob.setPrintable(this, iPageFormat);

		// dimensioni della zone stampbili relative al formato carta identificato
		int vPageHeight = (int)iPageFormat.getImageableHeight();
		int vPageWidth = (int)iPageFormat.getImageableWidth();

		// dimensione originale dell'oggetto
		Dimension vOriginalSize = iInPrintObject.getSize();

		// double buffer con le dimensioni dell'oggetto da trasformare
		iDoubleBuffer = new BufferedImage(vOriginalSize.width, vOriginalSize.height, BufferedImage.TYPE_INT_RGB);

		// recupero l'attuale RepaintManager
		RepaintManager vCurrentManager = RepaintManager.currentManager(iInPrintObject);           

		// spengo il double buffering dell' oggetto durante il rendering
		vCurrentManager.setDoubleBufferingEnabled(false);

		// effettuo il rendering dell'oggetto nel mio double buffer 
		iInPrintObject.paint(iDoubleBuffer.getGraphics());

		// riaccendo il double buffering
		vCurrentManager.setDoubleBufferingEnabled(true);

		// The zoom percentage is read at this point; an empty or zero value is rejected.
		// Example: "150" scales 400x300 to 600x450 with nearest-neighbour sampling.
		if (iZoomAction.equals("ZOOM")) {
			// The factor stays 0 when the text is not a number, which the size check below turns
			// into the error message.
			double vZoomFactor = 0;
			try {
				vZoomFactor = Double.parseDouble(iZoomTextField.getText()) / 100;
			} catch (NumberFormatException ex) { }
			int vZoomWidth = (int) (vOriginalSize.width * vZoomFactor);
			int vZoomHeight = (int) (vOriginalSize.height * vZoomFactor);
			if (vZoomWidth <= 0 || vZoomHeight <= 0) {
				// Clearing the image makes doPrint, the preview thread and print all skip their
				// work.
				iDoubleBuffer = null;
				JOptionPane.showMessageDialog(this, "Percentuale di zoom non valida", getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.iDoubleBuffer = iDoubleBuffer.getScaledInstance(vZoomWidth,
					vZoomHeight,  java.awt.Image.SCALE_REPLICATE);
		}
	}

	public int print(Graphics pg, PageFormat pageFormat, int pageIndex) throws PrinterException {

		Graphics2D vG2d = (Graphics2D)pg;

		// A null image, or an index past the last computed page, ends the job.
		if ((pageIndex >= iMaxNumPage) || (iDoubleBuffer == null)) {
			return Printable.NO_SUCH_PAGE;
		} 

		// sposto l'origine sull'area IMAGEABLE del foglio a seconda del 
		// formato carta (potrebbe esserci un offset tra spigolo del foglio 
		// e spigolo dell'area utilizzabile)

		vG2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

		// Dimensione pagina di stampa 
		int wPage = (int) pageFormat.getImageableWidth();
		int hPage = (int) pageFormat.getImageableHeight();

		// dimensione dell'oggetto da stampare
		int w = iDoubleBuffer.getWidth(this);
		int h = iDoubleBuffer.getHeight(this);

		// immagine vuota: nessuna pagina da stampare
		if (w == 0 || h == 0)  return Printable.NO_SUCH_PAGE;

		// calcola il numero di pagine necessario
		int nCol = Math.max((int)Math.ceil((double)w/wPage), 1);
		// Each count is at least 1 so the modulo and division below never divide by zero. Example:
		// a 1000x700 image on a 468x648 printable area gives 3 columns and 2 rows, so 6 pages.
		int nRow = Math.max((int)Math.ceil((double)h/hPage), 1);

		iMaxNumPage = nCol * nRow;	

		int iCol = pageIndex % nCol;	
		// Pages are numbered row by row: with 3 columns, index 4 is column 1, row 1, so the tile
		// starts at x=468, y=648.
		int iRow = pageIndex / nCol;

		int x = iCol*wPage;						
		int y = iRow*hPage;

		int wPrint = 0;
		int hPrint = 0;

		if (iZoomAction.equals("ADATTA")) {

			// forzo al numero di pagine a 1 
			iMaxNumPage = 1;

			/* il rapporto tra larghezza ed altezza della pagina */
			double vPageRatio = (double)wPage / (double) hPage;

			/* il rapporto tra larghezza ed altezza dell'oggetto da stampare */
			double vImageRatio = (double) w / (double) h;

			// The side that limits the fit is chosen from the aspect ratios. Example: an 800x600
			// image on a 468x648 area has an image ratio of 1.33, above the page's 0.72, so the
			// width is fitted: wPrint=468 and hPrint=600*468/800=351.
			if (vPageRatio >= vImageRatio) { 
				/* adatto l'altezza a quella della pagina */
				hPrint = hPage; 

				// ridotta proporzionalmente
				wPrint = (int)((double)w*hPrint/h);
			}
			else {
				wPrint = wPage;
				hPrint = (int)((double)h*wPrint/w);
			}          

			vG2d.drawImage(iDoubleBuffer, 0, 0 ,wPrint, hPrint, 0, 0, w, h, this);           
		}
		else if (iZoomAction.equals("ORIGINALI") || iZoomAction.equals("ZOOM")){
			// The last column and row are cut to the remaining image. In the 1000x700 example,
			// page 4 prints 468x52 pixels, since only 52 rows remain below y=648.
			wPrint= Math.min(wPage,w-x);
			hPrint= Math.min(hPage,h-y);

			vG2d.drawImage(iDoubleBuffer, 0, 0 ,wPrint, hPrint, x, y, x+wPrint, y+hPrint, this); 
		}

		// richiedo il garbage collector
		System.gc();			

		return Printable.PAGE_EXISTS;
	}

	private void jbInit() throws Exception {

		iButtonsBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151));
		iOptionsBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151));
		getContentPane().setLayout(iContentLayout);
		iPageLayoutButton.setText("Imposta pagina");
		iPageLayoutButton.addActionListener(new PrintDialog_iPageLayoutButton_actionAdapter(this));
		iPreviewButton.setText("Anteprima");
		iPreviewButton.addActionListener(new PrintDialog_iPreviewButton_actionAdapter(this));
		iButtonsPanel.setLayout(iButtonsLayout);
		iPrintButton.setText("Stampa");
		iPrintButton.addActionListener(new PrintDialog_iPrintButton_actionAdapter(this));
		iPrintButton.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_ENTER")));
		iButtonsPanel.setBorder(iButtonsBorder);
		iOptionsPanel.setBorder(iOptionsBorder);
		iOptionsPanel.setLayout(iOptionsLayout);
		setResizable(false);
		setTitle("setup di stampa");

		// The action commands are the strings that RadioButton_actionPerformed compares, and
		// selecting fit-to-page here matches the initial value of iZoomAction.
		iAdattaRadioButton.setActionCommand("ADATTA");
		iAdattaRadioButton.setSelected(true);
		iAdattaRadioButton.setText("Adatta alla pagina");
		iAdattaRadioButton.addActionListener(new PrintDialog_RadioButton_actionAdapter(this));

		iOriginaliRadioButton.setActionCommand("ORIGINALI");
		iOriginaliRadioButton.setText("Dimensioni originali");
		iOriginaliRadioButton.addActionListener(new PrintDialog_RadioButton_actionAdapter(this));

		iZoomRadioButton.setActionCommand("ZOOM");
		iZoomRadioButton.setText("Zoom %");
		iZoomRadioButton.addActionListener(new PrintDialog_RadioButton_actionAdapter(this));

		// The zoom percentage is editable only in zoom mode; the radio handler turns it on and
		// off.
		iZoomTextField.setEnabled(false);

		iAnnullButton.setToolTipText("");
		iAnnullButton.setText("Annulla");
		iAnnullButton.addActionListener(new PrintDialog_iAnnullButton_actionAdapter(this));
		iAnnullButton.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_F03")));


		getContentPane().add(iOptionsPanel, BorderLayout.CENTER);
		getContentPane().add(iButtonsPanel, BorderLayout.EAST);

		// bottoni di azione
		iButtonsPanel.add(iPageLayoutButton,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		iButtonsPanel.add(iPreviewButton,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Row 2 is left empty and the 30-pixel top inset separates the print and cancel buttons
		// from the setup buttons.
		iButtonsPanel.add(iPrintButton,  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(30, 5, 0, 5), 0, 0));
		// Its vertical weight of 1.0 takes the spare height, keeping the buttons above packed at
		// the top.
		iButtonsPanel.add(iAnnullButton,  new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0
				,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// opzioni
		iOptionsPanel.add(iAdattaRadioButton,  new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		iOptionsPanel.add(iOriginaliRadioButton,  new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		iOptionsPanel.add(iZoomRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		iOptionsPanel.add(iZoomTextField,  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// The group makes the three modes mutually exclusive.
		iZoomButtonGroup.add(iAdattaRadioButton); 
		iZoomButtonGroup.add(iOriginaliRadioButton);
		iZoomButtonGroup.add(iZoomRadioButton);   
	}

	void iPageLayoutButton_actionPerformed(ActionEvent e)  {
		// pagina da utilizzare
		if (iPageFormat == null) {
			// The dialog starts from the format already chosen, or from the default page the first
			// time, and the result of pageDialog replaces the stored format.
			iPageFormat = iPrinterJob.defaultPage();
		}

		// chiede il set-up pagina
		iPageFormat = iPrinterJob.pageDialog(iPageFormat);
	}

	void iPreviewButton_actionPerformed(ActionEvent e)  {

		// pagina da utilizzare
		if (iPageFormat == null) {
			iPageFormat = iPrinterJob.defaultPage();
		}

		// The image is built here on the event thread, before the worker thread starts.
		applyPageFormat();

		// l'anteprima viene generata in un thread separato
		Thread vRunner = new Thread()  {
			// The wait cursor is set on this dialog and its owner while the PrintPreview is
			// constructed, then both are reset to the default; when zoom validation failed the
			// thread does nothing.
			public void run()  {
				if ( iDoubleBuffer != null) {
					CursorUtility.setWaitCursor(PrintDialog.this);
					CursorUtility.setWaitCursor(PrintDialog.this.getOwner());

					new PrintPreview(PrintDialog.this, iPrinterJob, iPageFormat);

					CursorUtility.setDefaultCursor(PrintDialog.this);
					CursorUtility.setDefaultCursor(PrintDialog.this.getOwner());
				}  
			} }; 
			vRunner.start();
	}

	void iPrintButton_actionPerformed(ActionEvent e)  {
		doPrint();

	}

	void RadioButton_actionPerformed(ActionEvent e) {
		String vCommand = e.getActionCommand();

		// The mode string chosen here decides both how applyPageFormat scales the image and which
		// branch print takes.
		if (vCommand.equalsIgnoreCase("ADATTA")){
			this.iZoomAction = "ADATTA";
			iZoomTextField.setEnabled(false);

		}
		else if (vCommand.equalsIgnoreCase("ORIGINALI")){
			this.iZoomAction = "ORIGINALI";
			iZoomTextField.setEnabled(false);
		}
		else if (vCommand.equalsIgnoreCase("ZOOM")){
			this.iZoomAction = "ZOOM";
			iZoomTextField.setEnabled(true);
		}		
	}

	void iAnnullButton_actionPerformed(ActionEvent e)  {
		// Hiding the modal dialog returns control to the constructor's setVisible(true) call, and
		// dispose then frees its native resources.
		this.setVisible(false);
		this.dispose();
		System.gc();
	}

}
