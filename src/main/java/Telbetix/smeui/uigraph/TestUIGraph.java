/*
 * Lets a user pick an XML file, turns it into a new timestamped XML file beside it through
 * UIGraphXMLDriver, and names the result in the title of a full-screen frame. main builds the
 * frame and hands it to the panel. The panel's constructor runs jbInit at once, so the file dialog
 * opens before the panel is added to the frame. Closing the window ends the session through
 * SessionManager.
 */
package Telbetix.smeui.uigraph;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TestUIGraph extends JPanel
{
	private static final long serialVersionUID = 1L;
	BorderLayout    borderLayout1   = new BorderLayout();
	JPanel          jPanel2         = new JPanel();

	UIGraphLinkBrowser iGraph            = null;
	JFrame          iFrame          = null;
	URL             iUrl            = null;

	public TestUIGraph(JFrame aFrame)
	{
		this.iFrame = aFrame;
		try
		{
			jbInit();
		} catch (Exception e)
		{
			// Any exception from jbInit, for instance from the XML driver, is only logged, and the
			// panel stays empty.
			LogManager.error(e);
		}
	}

	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e)
		{
		}
		JFrame vFrame = new JFrame();
		TestUIGraph smeaGraph1 = new TestUIGraph(vFrame);
		vFrame.getContentPane().add("Center", smeaGraph1);
		Dimension vScreenSize = vFrame.getToolkit().getScreenSize();
		vFrame.setSize(vScreenSize.width, vScreenSize.height);
		Dimension vFrameSize = vFrame.getSize();
		// The frame already covers the whole screen, so both offsets come out 0: on a 1920x1080
		// screen, (1920-1920)/2 = 0.
		vFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
		vFrame.setVisible(true);
		vFrame.addWindowListener(new WindowAdapter()
		{
			
			public void windowOpened(WindowEvent e) {
			}
			
			public void windowIconified(WindowEvent e) {
			}
			
			public void windowDeiconified(WindowEvent e) {
			}
			
			public void windowDeactivated(WindowEvent e) {
			}
			
			public void windowClosing(WindowEvent e) {
				SessionManager.getInstance().manageSystemExit(0);
			}
			
			public void windowClosed(WindowEvent e) {
			}
			
			public void windowActivated(WindowEvent e) {
			}
		});
		
	}

	private void jbInit() throws Exception
	{
		String[] vFilters = new String[1];
		vFilters[0] = "xml";
		FilteredFileChooser vSourceFileChooser = new FilteredFileChooser(FileUtility.getFile("c:/"), vFilters);
		int returnVal = vSourceFileChooser.showOpenDialog(this.iFrame);
		File vOriginalXML = null;
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			vOriginalXML = vSourceFileChooser.getSelectedFile();
			String vTempFileName = vOriginalXML.getName();
			// The output goes in the input's folder. Its name is the input name up to the last
			// dot, plus _created_ and the current time in milliseconds, so orders.xml becomes
			// orders_created_<millis>.xml. A name with no dot makes substring throw, and the
			// constructor logs that exception.
			File vElaboratedXML = FileUtility.getFile(vOriginalXML.getParentFile(), vTempFileName.substring(0,vTempFileName.lastIndexOf("."))+"_created_"+Calendar.getInstance().getTime().getTime()+".xml" );
			if (vOriginalXML != null)
			{
				UIGraphXMLDriver vDriver = new UIGraphXMLDriver(vOriginalXML.toURL());
				vDriver.produce(vElaboratedXML.toURL());
			}
			LogManager.logSYSOUT("Procedo su " + vElaboratedXML.getAbsoluteFile());
			this.iFrame.setTitle("Grafo associato al file " + vElaboratedXML.getName());
			// iUrl keeps the produced file's URL. When the dialog is not approved, neither iUrl
			// nor the layout is set.
			this.iUrl = vElaboratedXML.toURL();
			this.setLayout(this.borderLayout1);
		}
	}
}
