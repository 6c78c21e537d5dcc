/*
 * Shows a modal dialog in which the user names a public keyring file and a secret keyring file,
 * either to open them or to create them, depending on the mode fixed at construction. Each Browse
 * button runs a file chooser, appends the matching extension, and fills the other field with a
 * guessed sibling path when that field is still empty. Every button reports to actionPerformed
 * through its action command. Approve checks the fields with validateScreen, builds an
 * OpenPGPKeyringCollection from the two paths, can store them as preference defaults, and passes
 * them to the key manager panel. Callers show the dialog and then read getSelectedKeyring, which
 * holds null after Cancel.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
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
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.bouncycastle.openpgp.PGPException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPGPKeyringDialog extends JDialogPlus implements
		ActionListener {

	private static final long serialVersionUID = -8397800862519903264L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(OpenPGPKeyringDialog.class);
	
	public static final int OPEN_MODE = 1;
	
	public static final int SAVE_MODE = 2;
	
	private CryptoStudio studio = null;
	
	/**
	 * Starts at 0, which matches neither OPEN_MODE nor SAVE_MODE; the constructor overwrites it
	 * before any component is built.
	 */
	private int mode = 0;
	
	private JTextField txtPublicKeyring = null;
	
	private JTextField txtSecretKeyring = null;
	
	private JButton btnBrowsePublicKeyring = null;
	
	private JButton btnBrowseSecretKeyring = null;
	
	private JCheckBox chkUpdatePreferences = null;
	
	private JButton btnApprove = null;
	
	private JButton btnCancel = null;
	
	/**
	 * Written in two places: by a successful Approve, and set to null by Cancel; it is the result
	 * the caller reads once the modal dialog is hidden.
	 */
	private OpenPGPKeyringCollection selectedKeyring = null;
	
	public OpenPGPKeyringDialog(CryptoStudio parent,int mode) {
		super(parent);
		
		this.studio = parent;
		this.mode = mode;

		// With this setting the window's close control does not hide the dialog by itself; the
		// code here hides it only through Cancel or Approve.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Any mode other than OPEN_MODE gets the save title.
		setTitle(mode == OPEN_MODE ? getBundleString("title.open")
				: getBundleString("title.save"));

		// Being modal, setVisible(true) blocks the caller until actionPerformed hides the dialog,
		// so getSelectedKeyring can be read right after it returns.
		setModal(true);
		
		initComponents();
		
		// pack must follow initComponents so the window is sized to the components just added.
		pack();
	}
	
	public OpenPGPKeyringCollection getSelectedKeyring() {
		return selectedKeyring;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// The commands compared here are the ones set on the buttons in initComponents and
		// getButtonsPanel; any other command is ignored.
		if (cmd.equals("cmd.cancel")) {
			selectedKeyring = null;

			setVisible(false);
		} else if (cmd.equals("cmd.approve")) {
			if (validateScreen()) {
				File pubFile = null;
				File secFile = null;
				
				try {
					pubFile = new File(txtPublicKeyring.getText());
					secFile = new File(txtSecretKeyring.getText());

					selectedKeyring = new OpenPGPKeyringCollection(pubFile,secFile);

					// In OPEN_MODE the check box is never added to the layout but stays selected
					// from initComponents, so approving also stores both paths as defaults.
					if(chkUpdatePreferences.isSelected()) {
						GAPPreferences.getInstance().setDefaultPublicKeyring(pubFile);
						GAPPreferences.getInstance().setDefaultSecretKeyring(secFile);
						// Both setters run before savePreferences, so the saved preferences
						// include both new paths.
						GAPPreferences.getInstance().savePreferences();
					}
					
					// Hands the same two files to the key manager panel of the owning CryptoStudio
					// window.
					studio.getKeyManagerPanel().setKeyring(pubFile,secFile);
				} catch (IOException e) {
					// Either failure is logged and shown as the exception's toString in an error
					// box; the calls after the failing one in the try block are skipped.
					LOGGER.error(e.getMessage(),e);
					JOptionPane.showMessageDialog(this, e.toString(), "Error",
							JOptionPane.ERROR_MESSAGE);
				} catch (PGPException e) {
					LOGGER.error(e.getMessage(),e);
					JOptionPane.showMessageDialog(this, e.toString(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				
				setVisible(false);
			}
		} else if (cmd.equals("cmd.browsePublicKeyring")) {
			browsePublicKeyring();
		}else if (cmd.equals("cmd.browseSecretKeyring")) {
			browseSecretKeyring();
		}
	}

	private void browsePublicKeyring() {
		ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter(".pkr");

		filter.setDescription("Public Keyring Files (.pkr)");

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		chooser.setFileFilter(filter);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		// The same filter is both made current and added to the choosable list, so it appears
		// selected in the chooser's filter menu.
		chooser.addChoosableFileFilter(filter);
		String title = getBundleString("title.openPublicKeyring");
		String lblApprove = "Open";

		if (mode == SAVE_MODE) {
			title = getBundleString("title.createPublicKeyring");
			lblApprove = "Save";
		}

		chooser.setDialogTitle(title);
		chooser.setApproveButtonText(lblApprove);

		// A null directory is skipped, leaving the chooser at its own default starting folder.
		File lastVisitedDirectory = studio.getLastVisitedDirectory();
		if (lastVisitedDirectory != null)
			chooser.setCurrentDirectory(lastVisitedDirectory);

		// showDialog blocks until the chooser closes; any result other than approve, such as
		// cancel or an error, returns with both text fields unchanged.
		int option = chooser.showDialog(this, lblApprove);
		if (option != JFileChooser.APPROVE_OPTION)
			return;

		// Remembered on the owning window, so the next browse, for either keyring, starts in this
		// directory.
		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());

		File file = chooser.getSelectedFile();

		String path = file.getAbsolutePath();
		// If canonicalization fails, the absolute path is kept and the failure is only logged.
		try {
			path = file.getCanonicalPath();
		} catch (IOException exp) {
			LOGGER.error(exp.getMessage(), exp);
		}

		// In save mode a bare name like "keys" becomes "keys.pkr". The test ignores case, so
		// "KEYS.PKR" is kept as it is.
		if(!path.toLowerCase().endsWith(".pkr"))
			path += ".pkr";
		txtPublicKeyring.setText(path);
		
		// The secret path is guessed only when its field is blank, so a path the user already
		// entered is never overwritten.
		if(txtSecretKeyring.getText().trim().length() == 0) 
			guessSecretKeyringFile();
	}
	
	/**
	 * Derives the secret keyring path from the public one by swapping the last extension:
	 * /keys/work.pkr gives /keys/work.skr, archive.tar.pkr gives archive.tar.skr, and a name
	 * without a dot such as keys gives keys.skr.
	 */
	private void guessSecretKeyringFile() {
		String path = txtPublicKeyring.getText().trim();
		File pubringFile = new File(path);
		File secringFile = null;
		String secretKeyringName = pubringFile.getName();
		
		int dotIndex = secretKeyringName.lastIndexOf('.');
		if(dotIndex >= 0) {
			secretKeyringName = secretKeyringName.substring(0,dotIndex);
		}
		
		secretKeyringName += ".skr";
		
		secringFile = new File(pubringFile.getParent(),secretKeyringName);

		// Opening needs an existing file, so when the derived name is absent the whole parent
		// directory is searched; in SAVE_MODE the derived name is kept even though it does not
		// exist yet.
		if(mode == OPEN_MODE && !secringFile.exists()) {
			File[] children = pubringFile.getParentFile().listFiles();
			
			// Takes the first match in the order listFiles returns, which the platform does not
			// define; this test is case-sensitive, unlike the extension check in the browse
			// methods.
			for(int i = 0;i < children.length;i++) {
				if(children[i].getName().endsWith(".skr")) {
					secringFile = children[i];
					break;
				}
			}
		}
		path = secringFile.getAbsolutePath();
		
		try {
			path = secringFile.getCanonicalPath();
		}catch(IOException exp) {
			LOGGER.error(exp.getMessage(),exp);
		}
		
		txtSecretKeyring.setText(path);
	}

	/**
	 * Mirrors browsePublicKeyring with the .skr extension and the secret-keyring titles, and fills
	 * the public field through guessPublicKeyringFile when that field is blank.
	 */
	private void browseSecretKeyring() {
		ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter(".skr");

		filter.setDescription("Secret Keyring Files (.skr)");

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		chooser.setFileFilter(filter);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.addChoosableFileFilter(filter);
		String title = getBundleString("title.openSecretKeyring");
		String lblApprove = "Open";

		if (mode == SAVE_MODE) {
			title = getBundleString("title.createSecretKeyring");
			lblApprove = "Save";
		}

		chooser.setDialogTitle(title);
		chooser.setApproveButtonText(lblApprove);

		File lastVisitedDirectory = studio.getLastVisitedDirectory();
		if (lastVisitedDirectory != null)
			chooser.setCurrentDirectory(lastVisitedDirectory);

		int option = chooser.showDialog(this, lblApprove);
		if (option != JFileChooser.APPROVE_OPTION)
			return;

		studio.setLastVisitedDirectory(chooser.getCurrentDirectory());

		File file = chooser.getSelectedFile();

		String path = file.getAbsolutePath();
		try {
			path = file.getCanonicalPath();
		} catch (IOException exp) {
			LOGGER.error(exp.getMessage(), exp);
		}

		if(!path.toLowerCase().endsWith(".skr"))
			path += ".skr";
		txtSecretKeyring.setText(path);
		
		if(txtPublicKeyring.getText().trim().length() == 0) 
			guessPublicKeyringFile();
	}
	
	/**
	 * Reverse of guessSecretKeyringFile: /keys/work.skr suggests /keys/work.pkr, and in OPEN_MODE,
	 * when that file does not exist, the first .pkr entry listed in the same directory is used.
	 */
	private void guessPublicKeyringFile() {
		String path = txtSecretKeyring.getText().trim();
		File secringFile = new File(path);
		File pubringFile = null;
		String publicKeyringName = secringFile.getName();
		
		int dotIndex = publicKeyringName.lastIndexOf('.');
		if(dotIndex >= 0) {
			publicKeyringName = publicKeyringName.substring(0,dotIndex);
		}
		
		publicKeyringName += ".pkr";
		
		pubringFile = new File(secringFile.getParent(),publicKeyringName);

		if(mode == OPEN_MODE && !pubringFile.exists()) {
			File[] children = secringFile.getParentFile().listFiles();
			
			for(int i = 0;i < children.length;i++) {
				if(children[i].getName().endsWith(".pkr")) {
					pubringFile = children[i];
					break;
				}
			}
		}
		path = pubringFile.getAbsolutePath();
		
		try {
			path = pubringFile.getCanonicalPath();
		}catch(IOException exp) {
			LOGGER.error(exp.getMessage(),exp);
		}
		
		txtPublicKeyring.setText(path);
	}
	
	/**
	 * Checks run in order and only the first error found is reported, with focus moved to the
	 * field it concerns; returns true when there is nothing to report.
	 */
	private boolean validateScreen() {
		String error = null;
		Component errorComponent = null;
		
		if(txtPublicKeyring.getText().trim().length() == 0) {
			error = getBundleString("message.publicKeyring");
			errorComponent = txtPublicKeyring;
		}else if(txtSecretKeyring.getText().trim().length() == 0) {
			error = getBundleString("message.secretKeyring");
			errorComponent = txtSecretKeyring;
		}else {
			File pubringFile = new File(txtPublicKeyring.getText());
			File secringFile = new File(txtSecretKeyring.getText());
			
			// Rejects the same text in both fields, since one file cannot serve as both keyrings.
			if(pubringFile.getAbsolutePath().equals(secringFile.getAbsolutePath())) {
				error = getBundleString("message.invalidKeyRings");
				errorComponent = txtPublicKeyring;
			}else if(mode == OPEN_MODE) {
				// In OPEN_MODE an error is raised only when neither path names an existing regular
				// file; one existing file is enough to pass.
				if(!pubringFile.exists() || !pubringFile.isFile()) {
					if(!secringFile.exists() || !secringFile.isFile()) {
						error = getBundleString("message.invalidKeyring");
						errorComponent = txtPublicKeyring;
					}
				}
			}
		}
		
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, "Error",
					JOptionPane.ERROR_MESSAGE);
			errorComponent.requestFocus();
			return false;
		}
		
		return true;
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// The WEST anchor set here stays in force for every cell until the button row switches it
		// to SOUTHEAST.
		c.anchor = GridBagConstraints.WEST;
		JLabel lblPublicKeyring = new JLabel(getBundleString("labPublicKeyring.text"));
		JLabel lblSecretKeyring = new JLabel(getBundleString("labSecretKeyring.text"));
		JLabel lblUpdatePreferences = new JLabel(getBundleString("labUpdatePreferences.text"));
		
		txtPublicKeyring = new JTextField(40);
		txtSecretKeyring = new JTextField(40);
		chkUpdatePreferences = new JCheckBox();
		chkUpdatePreferences.setSelected(true);
		
		btnBrowsePublicKeyring =new JButton(getBundleString("butBrowse.text"));
		btnBrowseSecretKeyring = new JButton(getBundleString("butBrowse.text"));
		
		btnBrowsePublicKeyring.setActionCommand("cmd.browsePublicKeyring");
		btnBrowseSecretKeyring.setActionCommand("cmd.browseSecretKeyring");
		
		btnBrowsePublicKeyring.addActionListener(this);
		btnBrowseSecretKeyring.addActionListener(this);

		int rowNumber = 0;
		
		c.gridx = 0;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Only the first row has a 12-pixel top inset and only the first column a 12-pixel left
		// inset, so later rows and columns are not double-spaced.
		c.insets = new Insets(12, 12, 12, 12);
		getContentPane().add(lblPublicKeyring, c);
		
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(12, 0, 12, 12);
		getContentPane().add(txtPublicKeyring, c);
		
		c.gridx = 2;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(12, 0, 12, 12);
		getContentPane().add(this.btnBrowsePublicKeyring, c);

		c.gridx = 0;
		c.gridy = ++rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 12, 12, 12);
		getContentPane().add(lblSecretKeyring, c);

		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 12, 12);
		getContentPane().add(txtSecretKeyring, c);

		c.gridx = 2;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 12, 12);
		getContentPane().add(this.btnBrowseSecretKeyring, c);

		// The preferences check box gets its own row under the text fields only in SAVE_MODE;
		// otherwise the button row moves up one.
		if (mode == SAVE_MODE) {
			Box box = Box.createHorizontalBox();
			box.add(chkUpdatePreferences);
			box.add(lblUpdatePreferences);
			
			c.gridx = 1;
			c.gridy = ++rowNumber;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0,0, 12, 12);
			getContentPane().add(box, c);
		}

		c.gridx = 0;
		c.gridy = ++rowNumber;
		c.gridwidth = 3;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so the button panel takes every
		// remaining row.
		c.gridheight = 0;
		c.weightx = 0;
		// The only cell with vertical weight, so any extra height goes to this row and the
		// SOUTHEAST anchor keeps the buttons in the lower right corner.
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(6, 12, 12, 12); // top padding
		c.anchor = GridBagConstraints.SOUTHEAST;
		getContentPane().add(this.getButtonsPanel(), c);
	}
	
	 /**
	  * Builds the Approve and Cancel buttons into a horizontal box with a 5-pixel gap, wiring both
	  * to actionPerformed, and must run after the root pane exists because it sets the default
	  * button.
	  */
	 private Component getButtonsPanel() {
		 Box box = Box.createHorizontalBox();
	        btnApprove = new JButton();
	        btnApprove.setText(mode == OPEN_MODE ? getBundleString("butOpen.text")
	                                         : getBundleString("butSave.text"));

	        btnApprove.setActionCommand("cmd.approve");
	        btnApprove.addActionListener(this);

	        btnCancel = new JButton(getBundleString("butCancel.text"));
	        btnCancel.setActionCommand("cmd.cancel");
	        btnCancel.addActionListener(this);

	        box.add(btnApprove);
	        box.add(Box.createRigidArea(new Dimension(5,1)));
	        box.add(btnCancel);

	        // Pressing Enter in the dialog then triggers Approve, which runs validateScreen like a
	        // click.
	        getRootPane().setDefaultButton(btnApprove);

	        return box;
	 }
	 
	 /**
	  * Each call looks up the bundle named after this class; ResourceBundle caches loaded bundles,
	  * and getString throws MissingResourceException for an unknown key.
	  */
	 public static String getBundleString(String key) {
		 		return ResourceBundle.getBundle(
				"com.evtenia.cryptostudio.OpenPGPKeyringDialog").getString(key);
	 }
}
