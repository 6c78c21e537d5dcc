/*
 * Modal Swing dialog for editing the default public and secret keyring paths and three ordered
 * lists of preferred encryption, hash and compression algorithms. The constructor builds the
 * layout first, and the inner panel fills the six list models while doing so. It then copies the
 * stored keyring paths into the text fields. The inner panel shares the outer class's fields and
 * handles the browse, add and remove buttons, which move names between each category's "available"
 * and "selected" models. Save first calls the panel's validation, which may offer to create
 * missing keyrings. It then writes the fields and selected lists into the GAPPreferences
 * singleton, closes the dialog, persists the preferences and points the key manager panel at the
 * chosen keyrings.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.PGPUtilities;
import com.evtenia.gui.JDialogPlus;
import com.evtenia.util.ExtensionBasedFileFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bouncycastle.openpgp.PGPException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesDialog extends JDialogPlus implements ActionListener 
{
    private static final long serialVersionUID = 4639921628427918295L;
	private static Logger LOGGER = LoggerFactory.getLogger(PreferencesDialog.class);
	/**
	 * Owner window. It also supplies the last visited directory for the file choosers and the key
	 * manager panel that Save reloads.
	 */
	private CryptoStudio studio = null;
	private JTextField txtPublicKeyring = null;
	private JTextField txtSecretKeyring = null;
	private JButton btnBrowsePublicKeyring = null;
	private JButton btnBrowseSecretKeyring = null;
	private JButton btnSave = null;
	private JButton btnCancel = null;	
	private PreferencesPanel preferencesPanel = null;
	private JButton btnAddEncryptionAlgorithm = null;
	private JButton btnRmvEncryptionAlgorithm = null;
	private JButton btnAddHashAlgorithm = null;
	private JButton btnRmvHashAlgorithm = null;
	private JButton btnAddCompressionAlgorithm = null;
	private JButton btnRmvCompressionAlgorithm = null;
	/**
	 * Each category has a pair of lists: the left one shows supported names not yet chosen, and
	 * the right one shows the chosen names in preference order.
	 */
	private JList lstEncryptionAvailable = null;	
	private JList lstEncryptionSelected = null;	
	private JList lstHashAvailable = null;	
	private JList lstHashSelected = null;	
	private JList lstCompressionAvailable = null;	
	private JList lstCompressionSelected = null;	
	/**
	 * Each model is created by the panel's getPreferred...Algorithms or getAvailable...Algorithms
	 * method, and the matching JList is built on it afterwards. The add and remove handlers then
	 * edit these models in place.
	 */
	private DefaultListModel mdlEncryptionAvailable = null;	
	private DefaultListModel mdlEncryptionSelected = null;	
	private DefaultListModel mdlHashAvailable = null;	
	private DefaultListModel mdlHashSelected = null;	
	private DefaultListModel mdlCompressionAvailable = null;	
	private DefaultListModel mdlCompressionSelected = null;	
	
	/**
	 * Order matters here: initComponents creates the text fields that populateScreen writes to,
	 * and pack must run after every component has been added so the window is sized to their
	 * preferred sizes.
	 */
	public PreferencesDialog(CryptoStudio studio)
	{
		// getBundleString is static, so it can supply the title before the super constructor
		// finishes and before any instance field exists.
		super(studio, getBundleString("dialog.title"), true);
		this.studio = studio;
		initComponents();
		populateScreen();
		pack();
	}

	/**
	 * Receives the Save and Cancel commands set on the buttons in getButtonsPanel. The inner panel
	 * has its own listener for every other command.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals("cmd.save"))
		{
			// A failed check leaves the dialog open with all edits intact. validateScreen has
			// already shown its message, or the user declined to create the keyrings.
			if (!preferencesPanel.validateScreen())
				return;
		
			// Paths are trimmed the same way validateScreen trimmed them, so a path with
			// surrounding spaces that passed validation refers to the same file here.
			File pubFile = new File(txtPublicKeyring.getText().trim());
			File secFile = new File(txtSecretKeyring.getText().trim());
			
			// These setters only change the in-memory preferences. Nothing reaches storage until
			// savePreferences further down.
			GAPPreferences.getInstance().setDefaultPublicKeyring(pubFile);
			GAPPreferences.getInstance().setDefaultSecretKeyring(secFile);
			
			// Each selected list is copied in display order, so the top entry of the list comes
			// first. For example, a selected list showing A, B, C is stored as ["A", "B", "C"].
			// Elements are the String names added by the panel, so toString returns them
			// unchanged.
			ListModel mdlAlgorithms = null;
			List<String> algorithms = null;
			int	i = 0;
			if (this.lstEncryptionSelected.getModel() != null)
			{
				mdlAlgorithms = this.lstEncryptionSelected.getModel();
				algorithms = new ArrayList<String>();
				for (i = 0; i < mdlAlgorithms.getSize(); i++)
					algorithms.add(mdlAlgorithms.getElementAt(i).toString());
				GAPPreferences.getInstance().setEncryptionAlgorithms(algorithms);
			}
			if (this.lstHashSelected.getModel() != null)
			{
				mdlAlgorithms = this.lstHashSelected.getModel();
				algorithms = new ArrayList<String>();
				for (i = 0; i < mdlAlgorithms.getSize(); i++)
					algorithms.add(mdlAlgorithms.getElementAt(i).toString());		
				GAPPreferences.getInstance().setHashAlgorithms(algorithms);
			}
			if (this.lstCompressionSelected.getModel() != null)
			{
				mdlAlgorithms = this.lstCompressionSelected.getModel();
				algorithms = new ArrayList<String>();
				for (i = 0; i < mdlAlgorithms.getSize(); i++)
					algorithms.add(mdlAlgorithms.getElementAt(i).toString());
				GAPPreferences.getInstance().setCompressionAlgorithms(algorithms);
			}
			
			// The dialog is hidden and disposed before the save is attempted, so any error message
			// appears after the dialog has closed.
			this.setVisible(false);
			this.dispose();
			System.gc();
			
			try
			{
				// If saving throws, only a message is shown. The in-memory preferences keep the
				// new values, and the key manager is still switched to the new files below.
				GAPPreferences.getInstance().savePreferences();
			} catch (Exception exp) {
				JOptionPane.showMessageDialog(this, 
						"Unable to save preferences: " + exp.toString(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
			}
			
			// Reloads the key manager with the files just validated. When both were missing,
			// validateScreen has already constructed a keyring collection over them.
			studio.getKeyManagerPanel().setKeyring(pubFile, secFile);
		} else if (cmd.equals("cmd.cancel")) {
			this.setVisible(false);
			this.dispose();
			System.gc();
		}
	}

	/**
	 * Fills only the two keyring fields, because the algorithm lists were filled during
	 * initComponents. Any exception, such as a missing default keyring path, is logged and shown,
	 * and the affected field and any after it stay empty.
	 */
	private void populateScreen()
	{
		try
		{
			this.txtPublicKeyring.setText(GAPPreferences.getInstance().
					getDefaultPublicKeyring().getAbsolutePath());
			this.txtSecretKeyring.setText(GAPPreferences.getInstance().
					getDefaultSecretKeyring().getAbsolutePath());
		} catch (Exception exp) {
			LOGGER.error(exp.getMessage(), exp);
			JOptionPane.showMessageDialog(this, 
					exp.toString(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
		}		
	}
	
    /**
     * Two-row layout: the preferences panel takes all extra space (weight 1, fill BOTH), and the
     * button box sits under it at the bottom-right without stretching.
     */
    private void initComponents()
    { 
    	getContentPane().setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints(); 
    	// The anchor is WEST for the panel and is switched to SOUTHEAST below for the buttons,
    	// because one constraints object is reused for both.
    	c.anchor = GridBagConstraints.WEST;
    	
    	this.preferencesPanel = new PreferencesPanel();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.gridwidth = 1;
    	c.gridheight = 1;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	c.fill = GridBagConstraints.BOTH;
    	c.insets = new Insets(0, 0, 0, 0);
    	getContentPane().add(this.preferencesPanel, c);
    	
    	c.gridx = 0;
    	c.gridy = 1;
    	c.gridwidth = 1;
    	c.gridheight = 1;
    	c.weightx = 0.0;
    	c.weighty = 0.0;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = new Insets(6, 12, 12, 12);
    	c.anchor = GridBagConstraints.SOUTHEAST;
    	getContentPane().add(getButtonsPanel(), c);
    }
    
    /**
     * Both buttons send their commands to the outer actionPerformed. Save is made the root pane's
     * default button, so pressing Enter in the dialog triggers a save.
     */
    private Component getButtonsPanel()
    {
    	Box box = Box.createHorizontalBox();
    	
    	this.btnSave = new JButton();
    	this.btnSave.setText(getBundleString("butSave.text"));
    	this.btnSave.setActionCommand("cmd.save");
    	this.btnSave.addActionListener(this);
    	
    	this.btnCancel = new JButton(getBundleString("butCancel.text"));
    	this.btnCancel.setActionCommand("cmd.cancel");
    	this.btnCancel.addActionListener(this);
    	
    	box.add(this.btnSave);
    	// Fixed 5-pixel horizontal gap between Save and Cancel.
    	box.add(Box.createRigidArea(new Dimension(5, 1)));
    	box.add(this.btnCancel);

    	this.getRootPane().setDefaultButton(this.btnSave);
    	
    	return(box);
    }
    
    /**
     * Inner, non-static class so it can create and read the outer dialog's fields, models and
     * studio reference directly. The outer dialog calls its validateScreen before saving.
     */
    private class PreferencesPanel extends JPanel implements ActionListener 
    {
		private static final long serialVersionUID = 7565570086860448832L;

		public PreferencesPanel() 
		{
			initComponents();
		}
		
		/**
		 * Every add or remove command moves the highlighted names of one category from one model
		 * to the other. Moved names are appended at the end of the target. For example, available
		 * [A, B, C] with A and C highlighted becomes [B] after Add, and selected [X] becomes [X,
		 * A, C]. Removing C then gives available [B, C]. A removed name therefore goes to the
		 * bottom of the list, not back to its original supported position.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			String cmd = evt.getActionCommand();
			
			if (cmd.equals("cmd.browsePublicKeyring"))
			{
				browsePublicKeyring();
			} else if (cmd.equals("cmd.browseSecretKeyring")){
				browseSecretKeyring();
			} else if (cmd.equals("cmd.addEncryptionAlgorithm")){
				// getSelectedValues is taken once before the loop, so removing items from the
				// model while iterating does not disturb the loop.
				for (Object item : lstEncryptionAvailable.getSelectedValues())
				{
					// removeElement drops only the first equal element, so each moved name leaves
					// the source model exactly once.
					mdlEncryptionAvailable.removeElement(item);
					mdlEncryptionSelected.addElement(item);
				}
				lstEncryptionAvailable.setModel(mdlEncryptionAvailable);
				lstEncryptionSelected.setModel(mdlEncryptionSelected);
			} else if (cmd.equals("cmd.rmvEncryptionAlgorithm")){
				for (Object item : lstEncryptionSelected.getSelectedValues())
				{
					mdlEncryptionAvailable.addElement(item);
					mdlEncryptionSelected.removeElement(item);					
				}
				lstEncryptionAvailable.setModel(mdlEncryptionAvailable);
				lstEncryptionSelected.setModel(mdlEncryptionSelected);			
			} else if (cmd.equals("cmd.addHashAlgorithm")){
				for (Object item : lstHashAvailable.getSelectedValues())
				{
					mdlHashAvailable.removeElement(item);
					mdlHashSelected.addElement(item);
				}
				lstHashAvailable.setModel(mdlHashAvailable);
				lstHashSelected.setModel(mdlHashSelected);			
			} else if (cmd.equals("cmd.rmvHashAlgorithm")){
				for (Object item : lstHashSelected.getSelectedValues())
				{
					mdlHashAvailable.addElement(item);
					mdlHashSelected.removeElement(item);					
				}
				lstHashAvailable.setModel(mdlHashAvailable);
				lstHashSelected.setModel(mdlHashSelected);
			} else if (cmd.equals("cmd.addCompressionAlgorithm")){
				for (Object item : lstCompressionAvailable.getSelectedValues())
				{
					mdlCompressionAvailable.removeElement(item);
					mdlCompressionSelected.addElement(item);
				}
				lstCompressionAvailable.setModel(mdlCompressionAvailable);
				lstCompressionSelected.setModel(mdlCompressionSelected);
			} else if (cmd.equals("cmd.rmvCompressionAlgorithm")){
				for (Object item : lstCompressionSelected.getSelectedValues())
				{
					mdlCompressionAvailable.addElement(item);
					mdlCompressionSelected.removeElement(item);					
				}
				lstCompressionAvailable.setModel(mdlCompressionAvailable);
				lstCompressionSelected.setModel(mdlCompressionSelected);
			}
		}
		
    	/**
    	 * Five-column grid: labels (0), available lists (1), add/remove button pairs (2), selected
    	 * lists (3) and browse buttons (4). The keyring text fields span columns 1 to 3. For each
    	 * category, getPreferred... must run before the selected JList is built, because it
    	 * creates that model. getAvailable... needs the preferred list and must run before the
    	 * available JList. A JList constructed on a still-null model throws
    	 * IllegalArgumentException.
    	 */
    	private void initComponents()
    	{
    		setLayout(new GridBagLayout());
    		GridBagConstraints c = new GridBagConstraints();
    		c.anchor = GridBagConstraints.NORTHWEST;
    		int rowIndex = 0;
    		// Preferred size of every list's scroll pane, so all six lists line up at 120 by 82
    		// pixels regardless of content.
    		Dimension dimJList = new Dimension(120, 82);
    		
        	JLabel labPublicKeyring = new JLabel(getBundleString("label.publicKeyring"));
        	JLabel labSecretKeyring = new JLabel(getBundleString("label.secretKeyring"));
        	
        	// Forty columns sets the fields' preferred width, which drives the packed width of the
        	// dialog.
        	txtPublicKeyring = new JTextField(40);
        	txtSecretKeyring = new JTextField(40);
        	
        	btnBrowsePublicKeyring = new JButton(getBundleString("butBrowse.text"));
        	btnBrowseSecretKeyring = new JButton(getBundleString("butBrowse.text"));
        	
        	btnBrowsePublicKeyring.setActionCommand("cmd.browsePublicKeyring");
        	btnBrowseSecretKeyring.setActionCommand("cmd.browseSecretKeyring");
        	
        	btnBrowsePublicKeyring.addActionListener(this);
        	btnBrowseSecretKeyring.addActionListener(this);
        	
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(12, 12, 12, 12);
        	add(labPublicKeyring, c);
        	
        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 3;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(12, 0, 12, 12);
        	add(txtPublicKeyring, c);
        	
        	c.gridx = 4;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(12, 0, 12, 12);
        	add(btnBrowsePublicKeyring, c);
        	
        	rowIndex++;
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 12, 12, 12);
        	add(labSecretKeyring, c);
        	
        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 3;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(txtSecretKeyring, c);
        	
        	c.gridx = 4;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(btnBrowseSecretKeyring, c);
        	
        	rowIndex++;
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 3;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 1.0;
        	c.fill = GridBagConstraints.BOTH;
        	c.insets = new Insets(0, 0, 0, 0);
        	// Empty filler row with weighty 1.0. It absorbs extra vertical space between the
        	// keyring rows and the algorithm rows, because no other row in this panel has vertical
        	// weight.
        	add(new JLabel(), c);
        	
        	JLabel labAvailable = new JLabel(getBundleString("label.available"));
        	// Same face and size as the default label font, only bold, for the "available" and
        	// "selected" column headers.
        	labAvailable.setFont(new Font(labAvailable.getFont().getName(), Font.BOLD, labAvailable.getFont().getSize()));
        	JLabel labSelected = new JLabel(getBundleString("label.selected"));
        	labSelected.setFont(new Font(labSelected.getFont().getName(), Font.BOLD, labSelected.getFont().getSize()));
        	
        	rowIndex++;
        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 2, 12);
        	add(labAvailable, c);
        	
        	c.gridx = 3;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 2, 12);
        	add(labSelected, c);
        	
        	JLabel labEncryptAlgorithm = new JLabel(getBundleString("label.encryptionAlgorithms"));
        	// Also creates mdlEncryptionSelected, and may store the full supported list into
        	// preferences when none is saved yet.
        	List<String> preferredEncryptionAlgorithms = getPreferredEncryptionAlgorithms();
        	
        	lstEncryptionSelected = new JList(mdlEncryptionSelected);
        	lstEncryptionSelected.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstEncryptionSelected.setVisible(true);
        	
        	JScrollPane spnEncryptionSelected = new JScrollPane(lstEncryptionSelected);
        	spnEncryptionSelected.setPreferredSize(dimJList);
        	
        	// Builds mdlEncryptionAvailable from the supported names minus those just placed in
        	// the selected model.
        	getAvailableEncryptionAlgorithms(preferredEncryptionAlgorithms);
        	
        	lstEncryptionAvailable = new JList(mdlEncryptionAvailable);
        	lstEncryptionAvailable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstEncryptionAvailable.setVisible(true);
        	
        	JScrollPane spnEncryptionAvailable = new JScrollPane(lstEncryptionAvailable);
        	spnEncryptionAvailable.setPreferredSize(dimJList);
        	
        	btnAddEncryptionAlgorithm = new JButton(getBundleString("btn.addAlgorithm"));
        	btnAddEncryptionAlgorithm.setActionCommand("cmd.addEncryptionAlgorithm");
        	btnAddEncryptionAlgorithm.addActionListener(this);
        	
        	btnRmvEncryptionAlgorithm = new JButton(getBundleString("btn.rmvAlgorithm"));
        	btnRmvEncryptionAlgorithm.setActionCommand("cmd.rmvEncryptionAlgorithm");
        	btnRmvEncryptionAlgorithm.addActionListener(this);

        	// Two rows and one column, so Add sits above Remove and both get the same size.
        	JPanel pnlEncryptionButtons = new JPanel(new GridLayout(2, 1));
        	pnlEncryptionButtons.add(btnAddEncryptionAlgorithm);
        	pnlEncryptionButtons.add(btnRmvEncryptionAlgorithm);
        	
        	rowIndex++;
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 12, 12, 12);
        	add(labEncryptAlgorithm, c);        	

        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnEncryptionAvailable, c);  

        	c.gridx = 2;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(pnlEncryptionButtons, c);  
        	
        	c.gridx = 3;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnEncryptionSelected, c);              
        	
        	JLabel labHashAlgorithm = new JLabel(getBundleString("label.hashAlgorithms"));
        	// Same sequence as the encryption row: the selected model is built first, then the
        	// available model, then the lists on top of them.
        	List<String> preferredHashAlgorithms = getPreferredHashAlgorithms();
        	
        	lstHashSelected = new JList(mdlHashSelected);
        	lstHashSelected.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstHashSelected.setVisible(true);
        	
        	JScrollPane spnHashSelected = new JScrollPane(lstHashSelected);
        	spnHashSelected.setPreferredSize(dimJList);
        	
        	getAvailableHashAlgorithms(preferredHashAlgorithms);
        	
        	lstHashAvailable = new JList(mdlHashAvailable);
        	lstHashAvailable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstHashAvailable.setVisible(true);
        	
        	JScrollPane spnHashAvailable = new JScrollPane(lstHashAvailable);
        	spnHashAvailable.setPreferredSize(dimJList);
        	
        	btnAddHashAlgorithm = new JButton(getBundleString("btn.addAlgorithm"));
        	btnAddHashAlgorithm.setActionCommand("cmd.addHashAlgorithm");
        	btnAddHashAlgorithm.addActionListener(this);
        	
        	btnRmvHashAlgorithm = new JButton(getBundleString("btn.rmvAlgorithm"));
        	btnRmvHashAlgorithm.setActionCommand("cmd.rmvHashAlgorithm");
        	btnRmvHashAlgorithm.addActionListener(this);

        	JPanel pnlHashButtons = new JPanel(new GridLayout(2, 1));
        	pnlHashButtons.add(btnAddHashAlgorithm);
        	pnlHashButtons.add(btnRmvHashAlgorithm);
        	
        	rowIndex++;
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 12, 12, 12);
        	add(labHashAlgorithm, c);  
        	
        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnHashAvailable, c);  

        	c.gridx = 2;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(pnlHashButtons, c); 
        	
        	c.gridx = 3;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnHashSelected, c);              
        	
        	JLabel labCompressionAlgorithm = new JLabel(getBundleString("label.compressionAlgorithms"));
        	// Same sequence for the compression row, which is the last grid row.
        	List<String> preferredCompressionAlgorithms = getPreferredCompressionAlgorithms();
        	
        	lstCompressionSelected = new JList(mdlCompressionSelected);
        	lstCompressionSelected.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstCompressionSelected.setVisible(true);
        	
        	JScrollPane spnCompressionSelected = new JScrollPane(lstCompressionSelected);
        	spnCompressionSelected.setPreferredSize(dimJList);
        	
        	getAvailableCompressionAlgorithms(preferredCompressionAlgorithms);
        	
        	lstCompressionAvailable = new JList(mdlCompressionAvailable);
        	lstCompressionAvailable.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) 
				{
				}
        	});
        	lstCompressionAvailable.setVisible(true);
        	
        	JScrollPane spnCompressionAvailable = new JScrollPane(lstCompressionAvailable);
        	spnCompressionAvailable.setPreferredSize(dimJList);
        	
        	btnAddCompressionAlgorithm = new JButton(getBundleString("btn.addAlgorithm"));
        	btnAddCompressionAlgorithm.setActionCommand("cmd.addCompressionAlgorithm");
        	btnAddCompressionAlgorithm.addActionListener(this);
        	
        	btnRmvCompressionAlgorithm = new JButton(getBundleString("btn.rmvAlgorithm"));
        	btnRmvCompressionAlgorithm.setActionCommand("cmd.rmvCompressionAlgorithm");
        	btnRmvCompressionAlgorithm.addActionListener(this);

        	JPanel pnlCompressionButtons = new JPanel(new GridLayout(2, 1));
        	pnlCompressionButtons.add(btnAddCompressionAlgorithm);
        	pnlCompressionButtons.add(btnRmvCompressionAlgorithm);
        	
        	rowIndex++;
        	c.gridx = 0;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 12, 12, 12);
        	add(labCompressionAlgorithm, c);  
        	
        	c.gridx = 1;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnCompressionAvailable, c);  

        	c.gridx = 2;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 0.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(pnlCompressionButtons, c); 
        	
        	c.gridx = 3;
        	c.gridy = rowIndex;
        	c.gridwidth = 1;
        	c.gridheight = 1;
        	c.weightx = 1.0;
        	c.weighty = 0.0;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.insets = new Insets(0, 0, 12, 12);
        	add(spnCompressionSelected, c);              
    	}
    	
    	/**
    	 * Shows a single-file chooser filtered to .pkr, opening in the studio's last visited
    	 * directory when one is known. On approval it records the chooser's directory for next
    	 * time, resolves the path and writes it into the public keyring field. Cancelling leaves
    	 * the field unchanged.
    	 */
    	private void browsePublicKeyring()
    	{
    		ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter(".pkr");
    		filter.setDescription("Public Keyring Files (.pkr)");
    		
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.addChoosableFileFilter(filter);
			String title = PreferencesDialog.getBundleString("title.selectPublicKeyring");
			String approveButtonText = "Select";
			chooser.setDialogTitle(title);
			chooser.setApproveButtonText(approveButtonText);
			
			File lastVisitedDirectory = studio.getLastVisitedDirectory();
			
			if (lastVisitedDirectory != null)
				chooser.setCurrentDirectory(lastVisitedDirectory);

			// showDialog returns APPROVE_OPTION only when the user confirms. Cancel, closing the
			// window or an error all lead to the early return below.
			int option = chooser.showDialog(this, approveButtonText);

			if (option != JFileChooser.APPROVE_OPTION)
				return;
			
			studio.setLastVisitedDirectory(chooser.getCurrentDirectory());

			File file = chooser.getSelectedFile();
			String path = file.getAbsolutePath();
			
			try
			{
				// The canonical form resolves "." and ".." segments and links. If that fails, the
				// absolute path from above is kept and the error is only logged.
				path = file.getCanonicalPath();
			} catch (IOException exp) {
				LOGGER.error(exp.getMessage(), exp);
			}
			
			// The extension test ignores case, so "keys.PKR" is kept as it is. The chosen file
			// does not need to exist.
			if (!path.toLowerCase().endsWith(".pkr"))
				path = path + ".pkr";
			
			txtPublicKeyring.setText(path);
    	}
    	
    	/**
    	 * Mirror of browsePublicKeyring for the secret keyring field, using the .skr extension and
    	 * its own dialog title key.
    	 */
    	private void browseSecretKeyring()
    	{
    		ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter(".skr");
    		filter.setDescription("Secret Keyring Files (.skr)");
    		
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			chooser.setFileFilter(filter);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.addChoosableFileFilter(filter);
			String title = PreferencesDialog.getBundleString("title.selectSecretKeyring");
			String approveButtonText = "Select";
			chooser.setDialogTitle(title);
			chooser.setApproveButtonText(approveButtonText);
			
			File lastVisitedDirectory = studio.getLastVisitedDirectory();
			
			if (lastVisitedDirectory != null)
				chooser.setCurrentDirectory(lastVisitedDirectory);

			int option = chooser.showDialog(this, approveButtonText);

			if (option != JFileChooser.APPROVE_OPTION)
				return;
			
			studio.setLastVisitedDirectory(chooser.getCurrentDirectory());

			File file = chooser.getSelectedFile();
			String path = file.getAbsolutePath();
			
			try
			{
				// Falls back to the absolute path when canonicalisation fails, as in
				// browsePublicKeyring.
				path = file.getCanonicalPath();
			} catch (IOException exp) {
				LOGGER.error(exp.getMessage(), exp);
			}
			
			// The same rule applies: "keys.SKR" is kept as it is.
			if (!path.toLowerCase().endsWith(".skr"))
				path = path + ".skr";
			
			txtSecretKeyring.setText(path);
    	}

    	/**
    	 * Runs the checks in a fixed order and reports only the first failure. For example, if
    	 * both keyring fields are blank, only the public keyring message appears. Returns true
    	 * only when both paths are given, every selected list is non-empty, the paths differ, and
    	 * both files exist as regular files. That last state may be reached by creating them here.
    	 */
    	private boolean validateScreen()
    	{
    		String error = null;
    		Component errorComponent = null;
    		
    		if (txtPublicKeyring.getText().trim().length() == 0)
    		{
    			error = getBundleString("message.publicKeyring");
    			errorComponent = txtPublicKeyring;
    		} else if (txtSecretKeyring.getText().trim().length() == 0) {
        		error = getBundleString("message.secretKeyring");
        		errorComponent = txtSecretKeyring;    			
    		} else if (mdlEncryptionSelected.isEmpty()) {
        		error = getBundleString("message.encryptionAlgorithmEmpty");
        		errorComponent = lstEncryptionSelected;    			
    		} else if (mdlHashSelected.isEmpty()) {
        		error = getBundleString("message.hashAlgorithmEmpty");
        		errorComponent = lstHashSelected;    			    			
    		} else if (mdlCompressionSelected.isEmpty()) {
        		error = getBundleString("message.compressionAlgorithmEmpty");
        		errorComponent = lstCompressionSelected;    			
    		} else {
    			File pubringFile = new File(txtPublicKeyring.getText().trim());
    			File secringFile = new File(txtSecretKeyring.getText().trim());
    			
    			// Compared as absolute paths, so a relative name and its absolute form are caught
    			// as the same file. Paths that differ only by "..", case or links are not resolved
    			// before comparing.
    			if (pubringFile.getAbsolutePath().equals(secringFile.getAbsolutePath()))
    			{
    				error = getBundleString("message.invalidKeyRings");
    				errorComponent = txtPublicKeyring;
    			} else if (!pubringFile.exists() && !secringFile.exists()) {
    				int option = JOptionPane.showConfirmDialog(this,
    	    			    "The keyrings specified do not exist. Would you like to create them?", 
    	    			    "Files Not Found",
    	    			    JOptionPane.YES_NO_OPTION, 
    	    			    JOptionPane.WARNING_MESSAGE);
    				
    				if (option != JOptionPane.YES_OPTION)
    					return(false);
    				
    				try
    				{
    					// The collection object is discarded. Only the effect on the two files
    					// matters, and the existence checks below confirm whether both are now
    					// present. Construction failures are logged and return false without an
    					// on-screen message.
    					new OpenPGPKeyringCollection(pubringFile, secringFile);
    				} catch (IOException ie) {
    					LOGGER.error(ie.getMessage(), ie);
    					return(false);
    				} catch (PGPException pe) {
    					LOGGER.error(pe.getMessage(), pe);
    					return(false);
    				}
    			}
    			
    			// Also rejects a path that names a directory, since isFile is false for
    			// directories.
    			if (!pubringFile.exists() || !pubringFile.isFile())
    			{
    				error = getBundleString("message.invalidPublicKeyring");
    				errorComponent = txtPublicKeyring;
    			} else if (!secringFile.exists() || !secringFile.isFile()){
    				error = getBundleString("message.invalidSecretKeyring");
    				errorComponent = txtSecretKeyring;
    			}
    		}
    		
    		if (error != null)
    		{
    			JOptionPane.showMessageDialog(this, 
    					error, 
    					"Error", 
    					JOptionPane.ERROR_MESSAGE);
    			// Moves focus to the field or list that failed, so the user lands on the item to
    			// correct.
    			errorComponent.requestFocus();
    			
    			return(false);
    		}
    		
    		return(true);
    	}
    	
    	/**
    	 * When no encryption preference is stored, the full supported list is written into
    	 * preferences and used. Otherwise the stored list is used as returned by the getter.
    	 * Either way the names fill a new mdlEncryptionSelected in the same order, and the list is
    	 * returned for getAvailableEncryptionAlgorithms.
    	 */
    	private List<String> getPreferredEncryptionAlgorithms()
    	{
    		List<String> preferredEncryptionAlgorithms = new ArrayList<String>();
    		
			if (GAPPreferences.getInstance().getEncryptionAlgorithms() == null)
			{
				String[] supportedAlgorithmNames = PGPUtilities.getSupportedSymmetricAlgorithmNames();
				GAPPreferences.getInstance().setEncryptionAlgorithms(Arrays.asList(supportedAlgorithmNames));
				for (String algorithm : supportedAlgorithmNames)
					preferredEncryptionAlgorithms.add(algorithm);
			} else {
				preferredEncryptionAlgorithms = GAPPreferences.getInstance().getEncryptionAlgorithms();
			}
			
			mdlEncryptionSelected = new DefaultListModel();
			for (String item : preferredEncryptionAlgorithms)
				mdlEncryptionSelected.addElement(item);
			
    		return(preferredEncryptionAlgorithms);
    	}
    	
    	/**
    	 * Available names are the supported names not in the preferred list, kept in supported
    	 * order. For example, supported [A, B, C] and preferred [C, A] give available [B]. A
    	 * preferred name that is not supported appears only in the selected list. Matching uses
    	 * exact, case-sensitive equals.
    	 */
    	private void getAvailableEncryptionAlgorithms(List<String> preferredEncryptionAlgorithms)
    	{
    		List<String> availableEncryptionAlgorithms = new ArrayList<String>();
    		String[] supportedEncryptionAlgorithms = PGPUtilities.getSupportedSymmetricAlgorithmNames();
    		
			for (String supportedAlgorithm : supportedEncryptionAlgorithms)
			{
				Boolean found = false;
				
				for (String preferedAlgorithm : preferredEncryptionAlgorithms)
				{
					if (preferedAlgorithm.equals(supportedAlgorithm))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					availableEncryptionAlgorithms.add(supportedAlgorithm);
			}
			
			mdlEncryptionAvailable = new DefaultListModel();
			for (String item : availableEncryptionAlgorithms)
				mdlEncryptionAvailable.addElement(item);
    	}
    	
    	/**
    	 * Hash counterpart of getPreferredEncryptionAlgorithms: it stores the supported hash names
    	 * when none are saved, and fills mdlHashSelected in preference order.
    	 */
    	private List<String> getPreferredHashAlgorithms()
    	{
    		List<String> preferredHashAlgorithms = new ArrayList<String>();
    		
			if (GAPPreferences.getInstance().getHashAlgorithms() == null)
			{
				String[] supportedAlgorithmNames = PGPUtilities.getSupportedHashAlgorithmNames();
				GAPPreferences.getInstance().setHashAlgorithms(Arrays.asList(supportedAlgorithmNames));
				for (String algorithm : supportedAlgorithmNames)
					preferredHashAlgorithms.add(algorithm);
			} else {
				preferredHashAlgorithms = GAPPreferences.getInstance().getHashAlgorithms();
			}
			
			mdlHashSelected = new DefaultListModel();
			for (String item : preferredHashAlgorithms)
				mdlHashSelected.addElement(item);
			
    		return(preferredHashAlgorithms);
    	}
    	
    	/**
    	 * Supported hash names minus preferred ones, in supported order, which become
    	 * mdlHashAvailable.
    	 */
    	private void getAvailableHashAlgorithms(List<String> preferredHashAlgorithms)
    	{
    		List<String> availableHashAlgorithms = new ArrayList<String>();
    		String[] supportedHashAlgorithms = PGPUtilities.getSupportedHashAlgorithmNames();
    		
			for (String supportedAlgorithm : supportedHashAlgorithms)
			{
				Boolean found = false;
				
				for (String preferedAlgorithm : preferredHashAlgorithms)
				{
					if (preferedAlgorithm.equals(supportedAlgorithm))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					availableHashAlgorithms.add(supportedAlgorithm);
			}
			
			mdlHashAvailable = new DefaultListModel();
			for (String item : availableHashAlgorithms)
				mdlHashAvailable.addElement(item);
    	}
    	
    	/**
    	 * Compression counterpart: it stores the supported compression names when none are saved,
    	 * and fills mdlCompressionSelected in order.
    	 */
    	private List<String> getPreferredCompressionAlgorithms()
    	{
    		List<String> preferredCompressionAlgorithms = new ArrayList<String>();
    		
			if (GAPPreferences.getInstance().getCompressionAlgorithms() == null)
			{
				String[] supportedAlgorithmNames = PGPUtilities.getSupportedCompressionAlgorithmNames();
				GAPPreferences.getInstance().setCompressionAlgorithms(Arrays.asList(supportedAlgorithmNames));
				for (String algorithm : supportedAlgorithmNames)
					preferredCompressionAlgorithms.add(algorithm);
			} else {
				preferredCompressionAlgorithms = GAPPreferences.getInstance().getCompressionAlgorithms();
			}
			
			mdlCompressionSelected = new DefaultListModel();
			for (String item : preferredCompressionAlgorithms)
				mdlCompressionSelected.addElement(item);
			
    		return(preferredCompressionAlgorithms);
    	}
    	
    	/**
    	 * Supported compression names minus preferred ones, in supported order, which become
    	 * mdlCompressionAvailable.
    	 */
    	private void getAvailableCompressionAlgorithms(List<String> preferredCompressionAlgorithms)
    	{
    		List<String> availableCompressionAlgorithms = new ArrayList<String>();
    		String[] supportedCompressionAlgorithms = PGPUtilities.getSupportedCompressionAlgorithmNames();
    		
			for (String supportedAlgorithm : supportedCompressionAlgorithms)
			{
				Boolean found = false;
				
				for (String preferedAlgorithm : preferredCompressionAlgorithms)
				{
					if (preferedAlgorithm.equals(supportedAlgorithm))
					{
						found = true;
						break;
					}
				}
				
				if (!found)
					availableCompressionAlgorithms.add(supportedAlgorithm);
			}
			
			mdlCompressionAvailable = new DefaultListModel();
			for (String item : availableCompressionAlgorithms)
				mdlCompressionAvailable.addElement(item);
    	}
    }
    
	/**
	 * Looks up the bundle named after this class on every call. A missing key throws
	 * MissingResourceException. Being static, it serves the super constructor call and the inner
	 * panel alike.
	 */
	public static String getBundleString(String key)
	{
		return(ResourceBundle.getBundle("com.evtenia.cryptostudio.PreferencesDialog").getString(key));
	}
}
