/*
 * Test frame started from main with two file paths. Both files are read as text while the frame is
 * built, and a panel is placed in the centre. Closing the window disposes it and asks the session
 * manager to exit with status 0.
 */
package Telbetix.smeui.uitable;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * !!! DA NON UTILIZZARE SE NON PER PROVE DI LAB.
 */
public class ProvaFrame extends JFrame {

	UITabellaTablePanel iPan =null;
	
	String iStructPath = null;
	String iDataPath = null;
	
  BorderLayout borderLayout1 = new BorderLayout();

	public ProvaFrame(String aStructPath,String aDataPath) {
		iStructPath = aStructPath;
		iDataPath = aDataPath;
		// Any exception during setup is logged, and the constructor still returns a frame.
		try {
			jbInit();
		} catch(Exception e) {
			LogManager.error(e);
		}
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		
		readXMLFromFile(iStructPath);
		readXMLFromFile(iDataPath);

		String[] vStrutturaXML={"Cod","Txt","Tip","Lun","IO","Ogg"};

		addWindowListener(new ProvaFrame_this_windowAdapter(this));
		this.getContentPane().add(iPan,BorderLayout.CENTER);
	}

	/**
	 * Joins the file's lines without separators, so lines "<a>" and "</a>" give "<a></a>"; on a
	 * missing file or read error it logs and returns whatever was read so far, which is empty if
	 * the file was not found.
	 */
	public String readXMLFromFile(String aPath) {
		StringBuffer vWriter = new StringBuffer();
		try {
			BufferedReader vReader = new BufferedReader(new FileReader(aPath));
			String vLetto = "";
			while ((vLetto= vReader.readLine()) != null) {
				vWriter.append(vLetto);
			}
		} catch (FileNotFoundException fnfoe) {
			LogManager.error(fnfoe);
		} catch (IOException ioe) {
			LogManager.error(ioe);
		}
		return vWriter.toString();
  }

	/**
	 * Expects the structure path in args[0] and the data path in args[1]; with fewer than two
	 * arguments the array access throws before any frame exists.
	 */
	public static void main(String[] args) {
		ProvaFrame vFrame = new ProvaFrame(args[0],args[1]);
		vFrame.setSize(300,300);
		vFrame.setVisible(true);
	}

	/**
	 * Disposing the frame in Swing also delivers windowClosed, whose handler repeats the same
	 * dispose and exit request.
	 */
	void this_windowClosing(WindowEvent e) {
     dispose();
     SessionManager.getInstance().manageSystemExit(0);
	}

	void this_windowClosed(WindowEvent e) {
     dispose();
     SessionManager.getInstance().manageSystemExit(0);
	}

}
