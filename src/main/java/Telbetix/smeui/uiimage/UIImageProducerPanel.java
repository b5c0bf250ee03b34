/*
 * A Swing panel that lists environment directories for images or icons and lets the user copy,
 * associate, delete or open them. The list always starts with a "DEFAULT LOOCUP" entry that maps
 * to the default location, followed by the names of the subdirectories of the files location.
 * Selecting an entry shows its path in a read-only field. The owner must call setFilesLocation
 * after construction: it stores both directories, records in a static field of
 * UIImageProducerDialog which environment is in use, and fills the list, and every button handler
 * builds its paths from those two directories. The cell renderer reads the same static field each
 * time it paints, to mark the environment in use with an icon.
 */
package Telbetix.smeui.uiimage;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Enviroment managing panel for images and icons.
 * 
 *
 */
public class UIImageProducerPanel extends javax.swing.JPanel implements ListSelectionListener {
	
	private static final long serialVersionUID = 1L;
	private JPanel iCenterPanel;
	private JPanel iEastPanel;
	private JScrollPane jScrollPane1;
	private JLabel iPathLabel;
	private JButton iExploreButton;
	private JButton iDeleteButton;
	private JTextField iFileOrganizationTextField;
	private JLabel iFileOrganizationLabel;
	private JButton iRefreshButton;
	private JButton iAssociateButton;
	private JButton iCopyButton;
	private JTextField iPathTextField;
	/**
	 * Holds only String entries, all built by initData, so the casts in the delete and explore
	 * handlers hold.
	 */
	private JList iEnvironmentList;
	/**
	 * Parent directory whose subdirectories become list entries after "DEFAULT LOOCUP". It stays
	 * null until setFilesLocation is called.
	 */
	private String iFilesLocation;
	/**
	 * Directory that the "DEFAULT LOOCUP" entry stands for. The copy, associate and explore
	 * actions read it instead of a subdirectory of iFilesLocation.
	 */
	private String iDefaultFileLocation;
	
	/**
	 * True selects the image environment and false the icon environment. The choice decides which
	 * static field of UIImageProducerDialog setFilesLocation writes and the renderer compares
	 * against.
	 */
	boolean iImageType = true;

	public UIImageProducerPanel(boolean aImageType) {
		super();
		initGUI();
		// Assigned after initGUI, which never reads it. The renderer and setFilesLocation only
		// read it later, so they see the value passed here.
		iImageType = aImageType;
	}
	
	
	/**
	 * 
	 * Inits GUI.
	 * 
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(new Dimension(745, 249));
			
			iCenterPanel = new JPanel();
			GridBagLayout iCenterPanelLayout = new GridBagLayout();
			iCenterPanel.setLayout(iCenterPanelLayout);
			this.add(iCenterPanel, BorderLayout.CENTER);


			
			{
				jScrollPane1 = new JScrollPane();
				// The list spans both columns of row 0 and has both weights, so it takes all extra
				// space in the center panel.
				iCenterPanel.add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
				{
					iEnvironmentList = new JList();
					iEnvironmentList.setCellRenderer(new SpecificListCellRenderer());
					jScrollPane1.setViewportView(iEnvironmentList);
					// The panel itself handles selection changes, through valueChanged.
					iEnvironmentList.addListSelectionListener(this);
				}
			}
			{
				iPathLabel = new JLabel();
				iCenterPanel.add(iPathLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
				iPathLabel.setText(LangManager.getMessage("LAB.0082")+":");
				iPathLabel.setFont(new java.awt.Font("Dialog",1,12));
			}
			{
				iPathTextField = new JTextField();
				iCenterPanel.add(iPathTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
				iPathTextField.setEditable(false);
				iPathTextField.setFont(new java.awt.Font("Dialog",1,12));
			}
			
					{
						iFileOrganizationLabel = new JLabel();
						iCenterPanel.add(iFileOrganizationLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
						iFileOrganizationLabel.setText(LangManager.getMessage("LAB.0083")+":");
				iFileOrganizationLabel.setFont(new java.awt.Font("Dialog",1,12));
			}
			{
				iFileOrganizationTextField = new JTextField();
				iCenterPanel.add(iFileOrganizationTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
				
				// This text only lasts until initData, which replaces it with "TREE".
				iFileOrganizationTextField.setText("iFileOrganizationTextField");
				iFileOrganizationTextField.setEditable(false);
				iFileOrganizationTextField.setFont(new java.awt.Font("Dialog",1,12));
				
			}

			
		
			iEastPanel = new JPanel();
			GridBagLayout jPanel1Layout = new GridBagLayout();

			this.add(iEastPanel, BorderLayout.EAST);
			iEastPanel.setLayout(jPanel1Layout);

			iCopyButton = new JButton();
			iEastPanel.add(iCopyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			iCopyButton.setText(LangManager.getMessage("LAB.0002"));
			iCopyButton.setToolTipText(LangManager.getMessage("LAB.0266"));
			iCopyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					iCopyButtonActionPerformed(evt);
				}
			});

			iAssociateButton = new JButton();
			iEastPanel.add(iAssociateButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			// The environment name is read once, at build time, so the label keeps the name that
			// was current when the panel was created.
			iAssociateButton.setText("<html><center>"+LangManager.getMessage("LAB.0296")+"<br>("+MainGuiFrame.getDescAmbiente()+")</center></html>");
			iAssociateButton.setToolTipText(LangManager.getMessage("LAB.0267"));
			iAssociateButton.setOpaque(false);
			iAssociateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					iAssociateButtonActionPerformed(evt);
				}
			});

			iRefreshButton = new JButton();
			// Created after the copy and associate buttons but placed at row 0. The column reads,
			// from top to bottom: refresh, copy, associate, explore, delete.
			iEastPanel.add(iRefreshButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			iRefreshButton.setText(LangManager.getMessage("LAB.0001"));
			iRefreshButton.setToolTipText(LangManager.getMessage("LAB.0268"));

			iDeleteButton = new JButton();
			// The last row has weighty 1.0, so it takes all leftover height. Because it is
			// anchored NORTH, the five buttons stay stacked at the top.
			iEastPanel.add(iDeleteButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			iDeleteButton.setText(LangManager.getMessage("LAB.0005"));
			iDeleteButton.setToolTipText(LangManager.getMessage("LAB.0269"));
			iDeleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					iDeleteButtonActionPerformed(evt);
				}
			});

			iExploreButton = new JButton();
			iEastPanel.add(iExploreButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			iExploreButton.setText(LangManager.getMessage("LAB.0007"));
			iExploreButton.setToolTipText(LangManager.getMessage("LAB.0270"));
			iExploreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					iExploreButtonActionPerformed(evt);
				}
			});
			
			iRefreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					iRefreshButtonActionPerformed(evt);
				}
			});

			
			
			
		} catch (Exception e) {
			// Any exception while building is only logged, which can leave the panel partly built.
			LogManager.error(e);
		}
	}

	
	/**
	 * 
	 * Button action: actionPerformed.
	 * 
	 * @param evt - the evt
	 */
	private void iCopyButtonActionPerformed(ActionEvent evt) {
		
		// initData selects index 0, but a control-click can clear the selection, so nothing is
		// done when no entry is selected.
		if (iEnvironmentList.getSelectedValue() == null)
			return;
		String vStartEnv = iEnvironmentList.getSelectedValue().toString();
		// The user types the name of the new environment. The selected name is passed for the
		// message text.
		String vDestEnv = ExtendedOptionPane.showInputDialog(this, LangManager.getMessage("TIT.0032"), LangManager.getMessage("MSG.0072", vStartEnv), "", 20);
		
		// Empty input creates and copies nothing.
		if (StringUtility.isNotEmptyString(vDestEnv)) {
			
			// The reserved entry name cannot be a destination, whatever its case.
			if (vDestEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
				JOptionPane.showMessageDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0058"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The name is uppercased, so typing "test" targets iFilesLocation/TEST.
			File vDestDir = FileUtility.getFile(iFilesLocation+File.separator+vDestEnv.toUpperCase());
			if (FileUtility.fileExists(vDestDir) && vDestDir.isDirectory()) {
				// An existing destination is only reused after confirmation. Closing the dialog
				// counts as a refusal.
				int vSel = JOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0059", vDestEnv), LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (vSel!=JOptionPane.YES_OPTION)
					return;
			}
			
			else
				vDestDir.mkdirs();
			
			File vStartDir = null;
			
			// The default entry maps to the default location. Any other entry maps to the
			// subdirectory with the displayed name.
			if (vStartEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
				vStartDir = FileUtility.getFile(iDefaultFileLocation);
			}
			else {
				vStartDir = FileUtility.getFile(iFilesLocation+File.separator+vStartEnv);
			}
			
			FileUtility.copyDirectory(vStartDir, vDestDir, false);
			
			// Rebuilds the list so the new directory appears, and moves the selection back to the
			// first entry.
			refresh();
			
		}
	}

	
	/**
	 * 
	 * Button action: actionPerformed.
	 * 
	 * @param evt - the evt
	 */
	private void iAssociateButtonActionPerformed(ActionEvent evt) {
		if (iEnvironmentList.getSelectedValue() == null)
			return;

		String vStartEnv = iEnvironmentList.getSelectedValue().toString();
		
		// Unlike the copy action, the destination name is fixed to the current environment and is
		// not uppercased.
		File vDestDir = FileUtility.getFile(iFilesLocation+File.separator+MainGuiFrame.getDescAmbiente(),false,true);
		if (FileUtility.fileExists(vDestDir) && vDestDir.isDirectory()) {
			// If the environment's directory already exists, the user must confirm before the
			// files are copied into it. Closing the dialog counts as a refusal.
			int vSel = JOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0059", MainGuiFrame.getDescAmbiente()), LangManager.getMessage("MSG.0127"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (vSel!=JOptionPane.YES_OPTION)
				return;
		}
		else
			vDestDir.mkdirs();
		
		File vStartDir = null;
		
		if (vStartEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
			vStartDir = FileUtility.getFile(iDefaultFileLocation);
		}
		else {
			vStartDir = FileUtility.getFile(iFilesLocation+File.separator+vStartEnv);
		}
		
		FileUtility.copyDirectory(vStartDir, vDestDir, false);
		
		refresh();
	}

	
	
	private void iRefreshButtonActionPerformed(ActionEvent evt) {
		refresh();
	}

	


	/**
	 * 
	 * Refreshes model and repaints.
	 * 
	 */
	private void refresh() {
		// Rebuilds the entries, which also selects index 0 and updates the path field.
		initData();
		this.invalidate();
		this.repaint();
		// Selects the first entry again after the events already queued on the event thread have
		// run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iEnvironmentList.setSelectedIndex(0);
			}
		});

	}
	
	/**
	 * 
	 * Sets the files location.
	 * 
	 * @param aDefaultPath - the a default path
	 * @param aImagePath - the a image path
	 */
	public void setFilesLocation(String aDefaultPath, String aImagePath) {
		// Both paths must be set here before initData or any button handler runs, because each of
		// them concatenates onto these fields.
		iDefaultFileLocation = aDefaultPath;
		iFilesLocation = aImagePath;
		
		// Records the environment in use for the renderer: "DEFAULT LOOCUP" when the default set
		// is active, otherwise the current environment's name.
		if(iImageType) {
			if (TelbetixImageUtility.isDefaultImages()) {
				UIImageProducerDialog.IMAGES_USED_ENVIRONMENT = "DEFAULT LOOCUP";	
			} else {
				UIImageProducerDialog.IMAGES_USED_ENVIRONMENT = MainGuiFrame.getDescAmbiente();
			}
		} else {
			if (TelbetixIconUtility.isDefaultIcons()) {
				UIImageProducerDialog.ICONS_USED_ENVIRONMENT = "DEFAULT LOOCUP";	
			} else {
				UIImageProducerDialog.ICONS_USED_ENVIRONMENT = MainGuiFrame.getDescAmbiente();
			}
		}

		initData();
	}
	
	
	/**
	 * 
	 * Inits data.
	 * 
	 */
	private void initData() {		
		// The listener is removed so that replacing the entries does not run the selection handler
		// partway through the rebuild.
		iEnvironmentList.removeListSelectionListener(this);

		iFileOrganizationTextField.setText("TREE");
		
		File[] vDirs = FileUtility.listDirs(FileUtility.getFile(iFilesLocation));


		// One slot more than the directory count, with the default entry first. Subdirectories A
		// and B give ["DEFAULT LOOCUP", "A", "B"].
		String[] vEnviroments = new String[vDirs.length+1];
		vEnviroments[0] = "DEFAULT LOOCUP";
		
		for (int i=0;i<vDirs.length;i++) {
			vEnviroments[i+1] = vDirs[i].getName();
		}
		
		iEnvironmentList.removeAll();
		// setListData replaces the list's whole model with the new array.
		if (vEnviroments.length>0)
			iEnvironmentList.setListData(vEnviroments);
			
		// Re-added before the selection, so selecting index 0 does reach the handler and fills the
		// path field.
		iEnvironmentList.addListSelectionListener(this);
		iEnvironmentList.setSelectedIndex(0);
	}
	
	
	/**
	 * 
	 * List action: valueChanged.
	 * 
	 * @param evt - the evt
	 */
	private void doEnvironmentListValueChanged(ListSelectionEvent evt) {
		if (iEnvironmentList.getSelectedValue() == null)
			return;
		String vSelectedValue = iEnvironmentList.getSelectedValue().toString();
		try {
			// The default entry shows the canonical default path. Any other entry shows the
			// canonical files location plus a separator and its name, for example "/x/img" + "/" +
			// "A".
			if (vSelectedValue.equalsIgnoreCase("DEFAULT LOOCUP")) {
				iPathTextField.setText(FileUtility.getFile(iDefaultFileLocation).getCanonicalPath());
			}
			else
				iPathTextField.setText(FileUtility.getFile(iFilesLocation).getCanonicalPath()+ File.separator +vSelectedValue);
		} catch (IOException e) {
			//Fail silently!			
		}
		
	}
	
	
	/**
	 * 
	 * Button action: actionPerformed.
	 * 
	 * @param evt - the evt
	 */
	private void iDeleteButtonActionPerformed(ActionEvent evt) {
		
		// The cast holds because initData only stores Strings.
		String vEnv = (String)iEnvironmentList.getSelectedValue();
		
		if (vEnv == null)
			return;
		// Deletion is refused for the default entry and for the environment currently open, both
		// compared without case.
		if (vEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
			JOptionPane.showMessageDialog(this, LangManager.getMessage("MSG.0166"), LangManager.getMessage("MSG.0002"), JOptionPane.ERROR_MESSAGE);
		} else if (vEnv.equalsIgnoreCase(MainGuiFrame.getDescAmbiente())) {
			JOptionPane.showMessageDialog(this, LangManager.getMessage("MSG.0167"), LangManager.getMessage("MSG.0002"), JOptionPane.ERROR_MESSAGE);			
		}
		else {
			// Deletes only after an explicit Yes. Closing the dialog deletes nothing.
			int vResult = JOptionPane.showConfirmDialog(this, LangManager.getMessage("MSG.0168", vEnv),LangManager.getMessage("TIT.0040") , JOptionPane.YES_NO_OPTION);
			if (vResult==JOptionPane.YES_OPTION) {
				File vDelDir = FileUtility.getFile(iFilesLocation+File.separator+vEnv);
				// Only an existing directory is deleted, and the list is then rebuilt. Otherwise
				// the absolute path is reported in an error.
				if (FileUtility.fileExists(vDelDir) && vDelDir.isDirectory()) {
					FileUtility.deleteRecursive(vDelDir);
					refresh();
				}
				else {
					JOptionPane.showMessageDialog(this, LangManager.getMessage("MSG.0060", vDelDir.getAbsolutePath()), LangManager.getMessage("MSG.0002"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
	}

	
	/**
	 * 
	 * List action: valueChanged.
	 * 
	 */
	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// Runs for every selection change, including the ones initData and refresh trigger.
		doEnvironmentListValueChanged(evt);
	}

	
	/**
	 * 
	 * Button action: actionPerformed.
	 * 
	 * @param evt - the evt
	 */
	private void iExploreButtonActionPerformed(ActionEvent evt) {
		
		String vEnv = (String)iEnvironmentList.getSelectedValue();
		
		if (vEnv == null)
			return;
		// For the default entry a warning is shown first, but the directory is still opened
		// afterwards.
		if (vEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
			JOptionPane.showMessageDialog(this, 
					"<html><center>"+LangManager.getMessage("MSG.0177")+"<br>"+LangManager.getMessage("MSG.0178")+"<br>"+LangManager.getMessage("MSG.0177")+"</center></html>",
					LangManager.getMessage("TIT.0034"), 
					JOptionPane.WARNING_MESSAGE);
		}
		
		
		File vDirToOpne = null;
		
		if (vEnv.equalsIgnoreCase("DEFAULT LOOCUP")) {
			vDirToOpne = FileUtility.getFile(iDefaultFileLocation);
		}
		else
			vDirToOpne = FileUtility.getFile(iFilesLocation+File.separator+vEnv);
		
		// Opens the resolved directory with FileOpener.
		FileOpener.openFile(vDirToOpne);
	}
	
	
	@SuppressWarnings("rawtypes")
	class SpecificListCellRenderer extends DefaultListCellRenderer  {
		private static final long serialVersionUID = 1L;
		
		/**
		 * 
		 * Instantiates a new specific list cell renderer.
		 * 
		 */
		SpecificListCellRenderer() {
			super();
			// Places the text to the left of any icon, so the marker appears after the name.
			setHorizontalTextPosition(SwingConstants.LEFT);
		}
		
		@Override
		public Icon getIcon() {

			// Called each time a cell is painted. It compares the cell's text, without case,
			// against the static field chosen by iImageType, and a match gets the "LOOCUP_OK"
			// icon. A non-matching entry keeps whatever icon the default renderer set.
			if(iImageType) {
				if (getText().equalsIgnoreCase(UIImageProducerDialog.IMAGES_USED_ENVIRONMENT)){ 
					return new ImageIcon(IconUtility.getIcon("LOOCUP_OK")); 
				} else  
					return super.getIcon(); 
			} else {
				if (getText().equalsIgnoreCase(UIImageProducerDialog.ICONS_USED_ENVIRONMENT)){ 
					return new ImageIcon(IconUtility.getIcon("LOOCUP_OK")); 
				} else  
					return super.getIcon(); 
			}
			

		}
	}	


}
