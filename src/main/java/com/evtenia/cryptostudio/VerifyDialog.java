/*
 * A modal dialog that collects the settings for a verify run: an input directory and an output
 * directory, each either the default or a custom path, plus a comma-separated extension filter.
 * The owning CryptoStudio is the dialog's parent, and its last-visited directory is read and
 * updated by both directory choosers. Every radio button and push button sends a distinct action
 * command to actionPerformed, which switches on that string. After the modal dialog hides, the
 * caller reads isApproved and then getInputDirectory, getOutputDirectory and getFilter. The verify
 * command hides the dialog only once validateScreen accepts any custom directories.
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class VerifyDialog extends JDialogPlus implements ActionListener
{
	private static final long serialVersionUID = -6737689588620778609L;
	/**
	 * Supplies the title, label texts and error messages by key, so each key used below must exist
	 * in the bundle.
	 */
	private static final ResourceBundle resources=ResourceBundle.getBundle("com.evtenia.cryptostudio.VerifyDialog");
	private CryptoStudio studio=null;
	private JRadioButton radioDefaultInputDir=null;
	private JRadioButton radioCustomInputDir=null;
	private JTextField tfInputDir=null;
	private JRadioButton radioDefaultOutputDir=null;
	private JRadioButton radioCustomOutputDir=null;
	private JTextField tfOutputDir=null;
	private JTextField tfFilter=null;
	private JButton butBrowseInputDir=null;
	private JButton butBrowseOutputDir=null;
	private JButton butApprove=null;
	private JButton butCancel=null;
	/**
	 * Starts false and becomes true only after the verify command passes validateScreen; cancel
	 * sets it back to false.
	 */
	private boolean approved=false;
	
	public VerifyDialog(CryptoStudio studio) 
	{
		// The dialog is modal, so setVisible(true) blocks the caller until one of the commands in
		// actionPerformed hides it.
		super(studio, resources.getString("dialog.title"), true);
		this.studio=studio;
		initComponents();
		// Runs after initComponents so that the dialog is sized to the components it has just laid
		// out.
		pack();		
	}

	public boolean isApproved()
	{
		return(approved);
	}

	/**
	 * A null result means the default input directory was chosen. Otherwise the trimmed field text
	 * is wrapped without further checks, so only validateScreen has tested that it exists.
	 */
	public File getInputDirectory()
	{
		if(radioDefaultInputDir.isSelected())
			return(null);
		return(new File(tfInputDir.getText().trim()));
	}

	public File getOutputDirectory()
	{
		if(radioDefaultOutputDir.isSelected())
			return(null);
		return(new File(tfOutputDir.getText().trim()));
	}
	
	/**
	 * Turning the filter off also clears its text, so a later getFilter call receives an empty
	 * string.
	 */
	public void setFilterEnabled(boolean enable)
	{
		tfFilter.setEnabled(enable);
		if(!enable)
			tfFilter.setText("");
	}
	
	/**
	 * Builds a new filter from the trimmed text on each call; with the initial text this passes
	 * ".pgp, .asc, .sig".
	 */
	public FileFilter getFilter()
	{
		return(new ExtensionBasedFileFilter(tfFilter.getText().trim()));
	}
	
	public void actionPerformed(ActionEvent evt) 
	{
		// These strings must match the action commands set in initComponents and getButtonsPanel;
		// an unknown command falls through and does nothing.
		String cmd=evt.getActionCommand();
		if(cmd.equals("cmd.cancel"))
		{					
			approved=false;
			setVisible(false);
		}
		else
		if(cmd.equals("cmd.verify"))
		{
			// If validation fails, the dialog stays open and approved keeps its previous value.
			if(!validateScreen())
				return;
			approved=true;
			setVisible(false);
		}
		else
		if(cmd.equals("cmd.defaultInputDirectory"))
		{
			// Only disables the input widgets and leaves their text in place; getInputDirectory
			// ignores that text while the default radio is selected.
			tfInputDir.setEnabled(false);
			butBrowseInputDir.setEnabled(false);
		}
		else
		if(cmd.equals("cmd.customInputDirectory"))
		{
			tfInputDir.setEnabled(true);
			butBrowseInputDir.setEnabled(true);
			// Picking "custom" with an empty field opens the chooser at once. If the user cancels
			// it, the field stays empty and validateScreen reports this on verify.
			if(tfInputDir.getText().trim().length()==0)
				browseInputDirectory();
		}
		else
		if(cmd.equals("cmd.browseInputDirectory"))
			browseInputDirectory();
		else
		if(cmd.equals("cmd.defaultOutputDirectory"))
		{
			tfOutputDir.setEnabled(false);
			butBrowseOutputDir.setEnabled(false);
		}
		else
		if(cmd.equals("cmd.customOutputDirectory"))
		{
			tfOutputDir.setEnabled(true);
			butBrowseOutputDir.setEnabled(true);
			if(tfOutputDir.getText().trim().length()==0)
				browseOutputDirectory();
		}
		else
		if(cmd.equals("cmd.browseOutputDirectory"))
			browseOutputDirectory();
	}
		
	private void initComponents()
	{
		getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints c=new GridBagConstraints();
	    c.anchor=GridBagConstraints.WEST;

	    
		JLabel labInputDir=new JLabel(resources.getString("labInputDir.text"));
		// Both default radios start selected, which matches the disabled text fields and browse
		// buttons set further down.
		radioDefaultInputDir=new JRadioButton(resources.getString("radioDefaultInputDir.text"),true);
		radioDefaultInputDir.setActionCommand("cmd.defaultInputDirectory");
		radioDefaultInputDir.addActionListener(this);
		radioCustomInputDir=new JRadioButton(resources.getString("radioCustomInputDir.text"));
		radioCustomInputDir.setActionCommand("cmd.customInputDirectory");
		radioCustomInputDir.addActionListener(this);
		tfInputDir=new JTextField(30);
		butBrowseInputDir=new JButton(resources.getString("butBrowse.text"));
		butBrowseInputDir.setActionCommand("cmd.browseInputDirectory");
		butBrowseInputDir.addActionListener(this);

		JLabel labOutputDir=new JLabel(resources.getString("labOutputDir.text"));
		radioDefaultOutputDir=new JRadioButton(resources.getString("radioDefaultOutputDir.text"),true);
		radioDefaultOutputDir.setActionCommand("cmd.defaultOutputDirectory");
		radioDefaultOutputDir.addActionListener(this);
		radioCustomOutputDir=new JRadioButton(resources.getString("radioCustomOutputDir.text"));
		radioCustomOutputDir.setActionCommand("cmd.customOutputDirectory");
		radioCustomOutputDir.addActionListener(this);
		tfOutputDir=new JTextField(30);
		butBrowseOutputDir=new JButton(resources.getString("butBrowse.text"));
		butBrowseOutputDir.setActionCommand("cmd.browseOutputDirectory");
		butBrowseOutputDir.addActionListener(this);
		
		JLabel labFilter=new JLabel(resources.getString("labFilter.text"));
		tfFilter=new JTextField(".pgp, .asc, .sig",20);
		
		// Each group makes its default and custom radios mutually exclusive, independently of the
		// other pair.
		ButtonGroup bg=new ButtonGroup();
		bg.add(radioDefaultInputDir);
		bg.add(radioCustomInputDir);
		ButtonGroup bg2=new ButtonGroup();
		bg2.add(radioDefaultOutputDir);
		bg2.add(radioCustomOutputDir);
		tfInputDir.setEnabled(false);
		butBrowseInputDir.setEnabled(false);
		tfOutputDir.setEnabled(false);
		butBrowseOutputDir.setEnabled(false);
		
		//
		//First Row (Label : Inputs)
		//
		c.gridx=0;
		// The grid has three columns: a radio or a label spanning all three, then text field and
		// browse button. Only the text-field column gets weightx 1, so it absorbs extra width.
		c.gridy=0;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(12, 12, 3, 12); 
		getContentPane().add(labInputDir, c);

		//
		//Second Row (Radio group : Inputs)
		//
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 48, 3, 6); 
		getContentPane().add(radioDefaultInputDir, c);
		c.gridx=0;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 48, 12, 3); 
		getContentPane().add(radioCustomInputDir, c);
		c.gridx=1;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 0, 12, 3); 
		getContentPane().add(tfInputDir, c);
		c.gridx=2;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE; 
		c.insets=new Insets(0, 0, 12, 12); 
		getContentPane().add(butBrowseInputDir, c);
		
		//
		//Third Row (Label : Output)
		//
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 12, 3, 12); 
		getContentPane().add(labOutputDir, c);
		
		//
		//Fourth Row (Radio group : Output)
		//
		c.gridx=0;
		c.gridy=4;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 48, 3, 12); 
		getContentPane().add(radioDefaultOutputDir, c);
		c.gridx=0;
		c.gridy=5;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 48, 12, 3); 
		getContentPane().add(radioCustomOutputDir, c);
		c.gridx=1;
		c.gridy=5;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 0, 12, 3); 
		getContentPane().add(tfOutputDir, c);
		c.gridx=2;
		c.gridy=5;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE; 
		c.insets=new Insets(0, 0, 12, 12); 
		getContentPane().add(butBrowseOutputDir, c);
		
		//
		//Fifth Row (Label : Filter)
		//
		c.gridx=0;
		c.gridy=6;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 12, 3, 12); 
		getContentPane().add(labFilter, c);
		c.gridx=0;
		c.gridy=7;
		c.gridwidth=3;
		c.gridheight=1;
		c.weightx=1;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL; 
		c.insets=new Insets(0, 48, 12, 12); 
		getContentPane().add(tfFilter, c);		
		
		//
		//Sixth Row (Buttons)
		//
		c.gridx=0;
		c.gridy=8;
		c.gridwidth=3;
		// A gridheight of 0 is GridBagConstraints.REMAINDER, which makes the buttons box the last
		// cell in its column.
		c.gridheight=0;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE; 
		c.insets=new Insets(6, 12, 12, 12); 
		// The anchor is changed only here because c is not reused after this row; any rows added
		// later must reset it to WEST.
		c.anchor=GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(), c);
	}
	
	private Component getButtonsPanel()
	{
	    Box box=Box.createHorizontalBox(); 
	    butApprove=new JButton(resources.getString("butApprove.text"));
	    butApprove.setActionCommand("cmd.verify");
	    butApprove.addActionListener(this);
	    
	    butCancel=new JButton(resources.getString("butCancel.text"));
	    butCancel.setActionCommand("cmd.cancel");
	    butCancel.addActionListener(this);
	    
	    box.add(butApprove);
	    box.add(Box.createRigidArea(new Dimension(5,1)));
	    box.add(butCancel);
	    // Makes Enter trigger the verify command, which still goes through validateScreen.
	    getRootPane().setDefaultButton(butApprove); 	    
		return(box);
	}
	
	private void browseInputDirectory()
	{
		JFileChooser chooser=new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(resources.getString("title.selectDir"));
		// Opens in the directory the studio last recorded, so browsing resumes where the previous
		// chooser left off.
		File lastVisitedDirectory=studio.getLastVisitedDirectory();
		if(lastVisitedDirectory!=null)
			chooser.setCurrentDirectory(lastVisitedDirectory);
		int option=chooser.showDialog(this, resources.getString("butSelect.text"));
		if(option!=JFileChooser.APPROVE_OPTION)
			return;
		// Records the folder the chooser was browsing rather than the selected directory itself.
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());
		File dir=chooser.getSelectedFile();
		String path="";
		try
		{
			// Stores a canonical path when one can be resolved. If resolution throws an
			// IOException, it falls back to the absolute path so the field is still filled.
			path=dir.getCanonicalPath();
		}
		catch (IOException exp) 
		{
			path=dir.getAbsolutePath();
		}
		tfInputDir.setText(path);
	}
	
	/**
	 * Works like browseInputDirectory, including the shared last-visited directory, but writes its
	 * result to the output field.
	 */
	private void browseOutputDirectory()
	{
		JFileChooser chooser=new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(resources.getString("title.selectDir"));
		File lastVisitedDirectory=studio.getLastVisitedDirectory();
		if(lastVisitedDirectory!=null)
			chooser.setCurrentDirectory(lastVisitedDirectory);
		int option=chooser.showDialog(this, resources.getString("butSelect.text"));
		if(option!=JFileChooser.APPROVE_OPTION)
			return;
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());
		File dir=chooser.getSelectedFile();
		String path="";
		try
		{
			path=dir.getCanonicalPath();
		}
		catch (IOException exp) 
		{
			path=dir.getAbsolutePath();
		}
		tfOutputDir.setText(path);
	}
		
	/**
	 * Checks only the directories whose custom radio is selected and shows at most one error
	 * message per call. It returns false after showing the error and moving focus to the field at
	 * fault.
	 */
	private boolean validateScreen()
	{
		String error=null;
		Component errorComponent=null;
		if(radioCustomInputDir.isSelected())
		{
			String dirName=tfInputDir.getText().trim();
			if(dirName.length()>0)
			{
				File dir=new File(dirName);
				// A path that exists but names a regular file is rejected in the same way as a
				// missing path.
				if(!dir.exists() || !dir.isDirectory())
					error=resources.getString("message.invalidInputDir");
			}
			else
				error=resources.getString("message.inputDir");
			// This is set even when there is no error; it is used only when error is non-null.
			errorComponent=tfInputDir;
		}
		// The output directory is checked only if the input directory passed. For example, an
		// empty custom input field and a missing custom output directory produce only the input
		// message, with focus on the input field.
		if(error==null && radioCustomOutputDir.isSelected())
		{
			String dirName=tfOutputDir.getText().trim();
			if(dirName.length()>0)
			{
				File dir=new File(dirName);
				if(!dir.exists() || !dir.isDirectory())
					error=resources.getString("message.invalidOutputDir");
			}
			else
				error=resources.getString("message.outputDir");
			errorComponent=tfOutputDir;
		}
		if(error!=null)
		{
			// The message box title is a fixed literal, while the message text comes from the
			// resource bundle.
			JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
			if(errorComponent!=null)
				errorComponent.requestFocus();
			return(false);
		}
		return(true);
	}
}
