/*
 * Gathers decryption options in a dialog: where decrypted output goes (the default, reported as
 * null, or a directory the user types or browses to), which file extensions to process, and
 * whether to delete the inputs. The constructor builds the grid layout, and every button and radio
 * sends an action command to actionPerformed, which toggles the directory controls, opens the
 * folder chooser, or validates and closes. Callers show the dialog, then read isApproved and the
 * getters; showing it again clears the approval. The folder chooser starts from, and updates, the
 * last visited directory held by the CryptoStudio parent.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;
import com.evtenia.util.ExtensionBasedFileFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DecryptionDialog extends JDialogPlus
	implements ActionListener
{	
	private static final ResourceBundle resources = ResourceBundle.getBundle("com.evtenia.cryptostudio.DecryptionDialog");
	/**
	 * Owner window, and also the shared store of the last visited directory that browse reads and
	 * writes.
	 */
	private CryptoStudio studio = null;
	private JRadioButton radioDefaultOutputDir = null;
	private JRadioButton radioCustomOutputDir = null;
	private JTextField tfOutputDirectory = null;
	private JButton butBrowse = null;
	private JTextField tfFilter = null;
	private JButton butApprove = null;
	private JButton butCancel = null;
	private JCheckBox cbDelete = null;
	/**
	 * Set only when Decrypt passes validateScreen; read by callers after the dialog closes.
	 */
	private boolean approved = false;
	
	public DecryptionDialog(CryptoStudio parent)
	{
		super(parent,resources.getString("dialog.title"),true);
		studio = parent;
		initComponents();
		pack();
	}
	
	/**
	 * Disabling also empties the field, so getFilter then builds its filter from an empty string.
	 */
	public void setFilterEnabled(boolean enable)
	{
		tfFilter.setEnabled(enable);
		if(!enable)
			tfFilter.setText("");
	}
	
	public boolean isApproved()
	{
		return approved;
	}
	
	public void setVisible(boolean visible)
	{
		// Reset on each show so an approval from an earlier use is not reported again after a
		// cancel or a window close.
		if(visible)
			approved = false;
		super.setVisible(visible);
	}
	
	/**
	 * Null means the default output location was chosen; otherwise the trimmed text, which
	 * validateScreen checked to be an existing directory if the dialog was approved.
	 */
	public File getOutputDirectory()
	{
		if(radioDefaultOutputDir.isSelected())
			return null;
		
		return new File(tfOutputDirectory.getText().trim());
	}
	
	public FileFilter getFilter()
	{
		return new ExtensionBasedFileFilter(tfFilter.getText().trim());
	}
	
	public boolean getDeleteFlag()
	{
		return cbDelete.isSelected();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
	
		if(cmd.equals("cmd.cancel"))
		{
			approved = false;
			setVisible(false);
		}else if(cmd.equals("cmd.decrypt")){
			// On a failed check the dialog stays open and approved stays false.
			if(!validateScreen())
				return;
			approved = true;
			setVisible(false);
		}else if(cmd.equals("cmd.defaultOutputDirectory")){
			// Both radios share this logic: the directory field and Browse are usable only while
			// the custom radio is selected.
			tfOutputDirectory.setEnabled(radioCustomOutputDir.isSelected());
			butBrowse.setEnabled(radioCustomOutputDir.isSelected());
		}else if(cmd.equals("cmd.browse")){
			browse();
		}else if(cmd.equals("cmd.customOutputDirectory")){
			tfOutputDirectory.setEnabled(radioCustomOutputDir.isSelected());
			butBrowse.setEnabled(radioCustomOutputDir.isSelected());
			// Choosing the custom option while the field is empty opens the chooser at once; a
			// filled field is left as it is.
			if(tfOutputDirectory.getText().trim().length() == 0)
				browse();
		}
	}
	
	private void initComponents()
	{
		getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		 	
		c.anchor = GridBagConstraints.WEST;
		
		JLabel labOutputDirectory = new JLabel(resources.getString("labOutputDir.text"));
		JLabel labFilter = new JLabel(resources.getString("labFilter.text"));
		radioDefaultOutputDir =  new JRadioButton(resources.getString("radioDefaultOutputDir.text"),true);
		radioDefaultOutputDir.setActionCommand("cmd.defaultOutputDirectory");
		radioDefaultOutputDir.addActionListener(this);
		radioCustomOutputDir = new JRadioButton(resources.getString("radioCustomOutputDir.text"),false);
		radioCustomOutputDir.setActionCommand("cmd.customOutputDirectory");
		radioCustomOutputDir.addActionListener(this);
		tfOutputDirectory = new JTextField(30);
		butBrowse = new JButton(resources.getString("butBrowse.text"));
		butBrowse.setActionCommand("cmd.browse");
		butBrowse.addActionListener(this);
		// Default filter text lists the .pgp and .asc extensions.
		tfFilter = new JTextField(".pgp, .asc",20);
		cbDelete = new JCheckBox(resources.getString("cbDelete.text"));
		
		// Grouping makes the two radios mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioDefaultOutputDir);
		bg.add(radioCustomOutputDir);
		
		// Start disabled to match the default radio, which is selected on creation.
		tfOutputDirectory.setEnabled(false);
		butBrowse.setEnabled(false);
		
		// The grid is three columns wide and seven rows tall; full-width rows span all three
		// columns, while row 2 places the custom radio, the directory field (the only one of the
		// three that stretches) and Browse side by side. A left inset of 36 instead of 12 indents
		// option controls under their labels.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(12,12,3,12);
		getContentPane().add(labOutputDirectory,c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,36,3,12);
		getContentPane().add(radioDefaultOutputDir,c);

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,36,12,6);
		getContentPane().add(radioCustomOutputDir,c);

		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,6);
		getContentPane().add(tfOutputDirectory,c);

		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,0,12,12);
		getContentPane().add(butBrowse,c);
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,6,12);
		getContentPane().add(labFilter,c);
		
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,36,12,12);
		getContentPane().add(tfFilter,c);
		
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 1D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		getContentPane().add(cbDelete,c);	

		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weightx = 0D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,12,12,12);
		// Anchor changes only for this last row, so earlier rows keep WEST and the button box sits
		// at the lower right.
		c.anchor = GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(),c);
	}
	
	/**
	 * Also creates and stores the two buttons, so it must run during initComponents before either
	 * field is used.
	 */
	private Component getButtonsPanel()
	{
		Box box = Box.createHorizontalBox();

		butApprove = new JButton(resources.getString("butApprove.text"));
		butApprove.setActionCommand("cmd.decrypt");
		butApprove.addActionListener(this);
		
		butCancel = new JButton(resources.getString("butCancel.text"));
		butCancel.setActionCommand("cmd.cancel");
		butCancel.addActionListener(this);

		box.add(butApprove);
		box.add(Box.createRigidArea(new Dimension(5,1)));
		box.add(butCancel);
		
		// Enter triggers Decrypt, which still goes through validateScreen.
		getRootPane().setDefaultButton(butApprove);
		
		return box;
	}
	
	private boolean validateScreen()
	{
		String error = null;
		Component errorComponent = null;
		
		// Only the custom directory is checked; the default choice, the filter and the delete flag
		// always pass. Empty text and a path that is missing or not a directory give different
		// messages.
		if(radioCustomOutputDir.isSelected())
		{
			String dirName = tfOutputDirectory.getText().trim();
			if(dirName.length() > 0)
			{
				File dir = new File(dirName);
				if(!dir.exists() || !dir.isDirectory())
					error = resources.getString("message.invalidOutputDir");
			}else
				error = resources.getString("message.outputDir");
			errorComponent = tfOutputDirectory;
		}
		
		if(error != null)
		{
			JOptionPane.showMessageDialog(this,error,"Error",JOptionPane.ERROR_MESSAGE);
			// Focus moves to the faulty field once the message box is dismissed.
			if(errorComponent != null)
				errorComponent.requestFocus();
			return false;
		}
		return true;
	}
	
	private void browse()
	{
		JFileChooser chooser = new JFileChooser();
		
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(resources.getString("title.selectOutputDir"));
		
		File lastVisitedDirectory = studio.getLastVisitedDirectory();
		if(lastVisitedDirectory != null)
			chooser.setCurrentDirectory(lastVisitedDirectory);
		
		int option = chooser.showDialog(this,resources.getString("butSelect.text"));
		if(option != JFileChooser.APPROVE_OPTION)
			return;
		
		// Stores the folder the chooser was showing, not necessarily the selected directory
		// itself, as the next starting point.
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());
		File dir = chooser.getSelectedFile();
		String path = "";
		
		// The canonical form resolves relative parts and links; if it throws IOException the
		// absolute path is used instead.
		try {
			path = dir.getCanonicalPath();
		} catch (IOException exp) {
			path = dir.getAbsolutePath();
		}
		
		tfOutputDirectory.setText(path);
	}
}
