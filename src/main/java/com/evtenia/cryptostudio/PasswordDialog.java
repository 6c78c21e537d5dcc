/*
 * Shows a dialog that lists the secret keys for a set of key IDs and asks for a passphrase, then
 * tries that passphrase against their key pairs until one yields a private key. The constructor
 * fills the table from the keyring before packing. The Continue and Cancel buttons both route
 * through actionPerformed, which hides the dialog, after which a caller reads isApproved and
 * getPrivateKey. Approval is set only after validateScreen has found a private key.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.gui.JDialogPlus;
import com.evtenia.gui.JTablePlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDialog that prompts for a valid password for one of the given keys.
 */
public class PasswordDialog extends JDialogPlus implements ActionListener {

	private static final long				serialVersionUID	= -5276627353306945891L;
	
	private static Logger 					LOGGER	 			= LoggerFactory.getLogger(PasswordDialog.class);
	
	private JTable							tblKeys				= null;
	private OpenPGPKeyListTableModel		keysTableModel		= null;
	private JPasswordField 					txtPassphrase		= null;
	private JButton							btnContinue			= null;
	private JButton							btnCancel			= null;
							
	private OpenPGPKeyringCollection 		keyring				= null;
	/**
	 * IDs the caller will accept a key for; they drive both the table rows and the passphrase
	 * attempts, in array order.
	 */
	private long[]							keyIDs				= null;
	/**
	 * Set true only by a successful Continue and reset to false by Cancel; getPrivateKey returns
	 * null unless it is true.
	 */
	private boolean 						approved	  		= false;
	/**
	 * Holds the key decrypted in validateScreen; getPrivateKey exposes it only once the dialog is
	 * approved.
	 */
	private PGPPrivateKey					privateKey			= null;

	/**
	 * Constructor
	 */
	public PasswordDialog(Frame parent, OpenPGPKeyringCollection keyring, long[] keyIDs) {
		super(parent, getBundleString("dialog.title"), true);
		this.keyring   = keyring;
		this.keyIDs	   = keyIDs;
		initComponents();
		// Order matters: initComponents creates keysTableModel, loadTable fills it, and pack sizes
		// the window after the table is in place.
		loadTable();
		pack();
	}

	public boolean isApproved() {
		return approved;
	}
	
	public PGPPrivateKey getPrivateKey() {
		if (!approved)
			return null;
		return privateKey;
	}
	
	//-----------------------------------------------------------------------
	//-ActionListener interface methods
	//-----------------------------------------------------------------------
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();

		if (command.equals("cmd.approve")) {
			// An invalid screen leaves the dialog open with approved unchanged, after
			// validateScreen has shown its error box.
			if (!validateScreen())
				return;

			approved = true;
			setVisible(false);
		}
		else if (command.equals("cmd.cancel")) {
			approved = false;
			setVisible(false);
		}
	}
	
	//-----------------------------------------------------------------------
	//-Private helper methods
	//-----------------------------------------------------------------------
	private void loadTable() {
		// An ID whose lookup throws is logged and skipped, and a null entry is skipped too, so the
		// table can hold fewer rows than keyIDs, or none.
		List<OpenPGPKeyEntry> data = new ArrayList<OpenPGPKeyEntry>(keyIDs.length);
		for (int i=0; i<keyIDs.length; i++) {
			OpenPGPKeyEntry entry = null;
			try {
				entry = keyring.getSecretEntry(keyIDs[i]);
			}
			catch (IOException exp) {
				LOGGER.error(exp.getMessage(), exp);
			}
			catch (PGPException exp) {
				LOGGER.error(exp.getMessage(), exp);
			}
			if (entry != null) 
				data.add(entry);
		}
		keysTableModel.setData(data);
	}
	
	private void initComponents() {
		//-Define each of the screen components
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		JLabel labDecryptionKey = new JLabel(getBundleString("labDecryptionKey.text"));
		JLabel labPassphrase = new JLabel(getBundleString("labPassphrase.text"));
		
        keysTableModel = new OpenPGPKeyListTableModel();
        tblKeys = new JTablePlus(keysTableModel);
        tblKeys.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        tblKeys.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblKeys.setShowGrid(false);
        tblKeys.setIntercellSpacing(new Dimension(0,0));
        
        JScrollPane tableScroller = new JScrollPane(tblKeys);
        // Renderers and widths are set by index, so the model must expose at least seven columns
        // in this order, user first and expiry last.
        tblKeys.getColumnModel().getColumn(0).setCellRenderer(new KeyUserCellRenderer());
        tblKeys.getColumnModel().getColumn(1).setCellRenderer(new KeyIDCellRenderer());
        tblKeys.getColumnModel().getColumn(2).setCellRenderer(new KeyDescriptionCellRenderer());
        tblKeys.getColumnModel().getColumn(3).setCellRenderer(new KeyTypeCellRenderer());
        tblKeys.getColumnModel().getColumn(4).setCellRenderer(new KeySizeCellRenderer());
        tblKeys.getColumnModel().getColumn(5).setCellRenderer(new CreatedOnCellRenderer());
        tblKeys.getColumnModel().getColumn(6).setCellRenderer(new ExpiresOnCellRenderer());
        tblKeys.getColumnModel().getColumn(0).setPreferredWidth(150);
        tblKeys.getColumnModel().getColumn(1).setPreferredWidth(200);
        tblKeys.getColumnModel().getColumn(5).setPreferredWidth(90);
        tblKeys.getColumnModel().getColumn(6).setPreferredWidth(90);     
        // Sizes the viewport rather than the table, so pack gives the list a 680 by 120 pixel
        // starting area whatever the row count; the matching background keeps the empty space
        // below the rows the same colour as the table.
        tableScroller.getViewport().setPreferredSize(new Dimension(680, 120));
        tableScroller.getViewport().setBackground(tblKeys.getBackground());

		// getPassword returns a char array, which validateScreen passes straight to key
		// decryption.
		txtPassphrase = new JPasswordField(10);
		
		//-Position each of the components onto the screen
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(12, 12, 12, 12);
		getContentPane().add(labDecryptionKey, c);
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		// Only the table row takes vertical weight, so enlarging the dialog grows the key list
		// while the label, field and buttons keep their height.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 12, 12, 12);
		getContentPane().add(tableScroller, c);
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 12, 12, 12);
		getContentPane().add(labPassphrase, c);
		
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 12, 12);
		getContentPane().add(txtPassphrase, c);
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 12, 12, 12);
		// SOUTHEAST with fill NONE pins the button box to the bottom-right corner at its natural
		// size.
		c.anchor = GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(), c);
	}
	
	private Component getButtonsPanel() {
		Box box = Box.createHorizontalBox();
		
		btnContinue = new JButton(getBundleString("btnContinue.text"));
		btnContinue.setActionCommand("cmd.approve");
		btnContinue.addActionListener(this);
		
		btnCancel = new JButton(getBundleString("btnCancel.text"));
		btnCancel.setActionCommand("cmd.cancel");
		btnCancel.addActionListener(this);
		
		box.add(btnContinue);
		box.add(Box.createRigidArea(new Dimension(5, 1)));
		box.add(btnCancel);
		
		// Makes Enter in the passphrase field act as Continue.
		getRootPane().setDefaultButton(btnContinue);
		
		return box;
	}
	
	private boolean validateScreen() {
		String error = null;
		
		//-Verify that a valid key was selected
		if (tblKeys.getRowCount() == 0) {
			error = getBundleString("error.noMatchingKeys");
		}
		//-Verify that a password was specified
		else if (txtPassphrase.getPassword().length == 0) {
			error = getBundleString("error.pleaseEnterPassphrase");
		}
		//-Verify that password works for one of the defined keys
		else {
			char [] passphrase = txtPassphrase.getPassword();
			// Tries each ID in order and stops at the first that yields a private key. Example:
			// with IDs A and B, where A has no key pair and B accepts the passphrase, A is skipped
			// and B's key is kept. An exception for one key is logged and the loop moves on to the
			// next.
			for (int i=0; i<keyIDs.length; i++) {
				try {
					OpenPGPKeyringPair kp = keyring.getKeyPair(keyIDs[i]);
					if (kp != null) {
						privateKey = kp.getDecryptionKey(keyIDs[i], passphrase);
						if (privateKey != null)
							break; 
					}
				}
				catch (Exception exp) {
					LOGGER.error(exp.getMessage(), exp);
				}
			}
			//-Private key could not be found because of an invalid password
			if (privateKey == null)
				error = getBundleString("error.invalidPassword");
		}
		
		if (error != null) {
			// The message is localized, but the box title is fixed English text.
			JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
			return true;
	}
	
	public static String getBundleString(String key) {
		// getString throws MissingResourceException for an absent key; since the title and labels
		// are fetched during construction, a missing key there stops the dialog from being built.
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.PasswordDialog").getString(key);
	}
}
