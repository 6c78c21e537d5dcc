package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.gui.JDialogPlus;
import com.evtenia.gui.JTablePlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * <code>EncryptionDialog</code> is the dialog window that shows up when the
 * user elects to encrypt one or more files.
 */
public class EncryptionDialog extends JDialogPlus implements ActionListener {
	private static final long serialVersionUID = 3139910945555156911L;

	private CryptoStudio studio = null;
	private OpenPGPKeyringCollection keyring = null;
	private JTable tblKeys = null;
	private OpenPGPKeyListTableModel keysTableModel = null;
	private JButton btnEncrypt = null;
	private JButton btnCancel = null;
	private OpenPGPKeyringPair[] selectedKeys = null;
	private JCheckBox chkArmor = null;
	private JCheckBox chkDelete = null;
	private JRadioButton rdbDefaultOutputDir = null;
	private JRadioButton rdbCustomOutputDir = null;
	private JTextField txtOutputDirectory = null;
	private JTextField txtPrefix = null;
	private JTextField txtSuffix = null;
	private JButton btnBrowse = null;

	/**
	 * Creates a new instance of the Encryption Dialog
	 * 
	 * @param owner
	 *            The handle to the owner frame.
	 * @param ring
	 *            The keyring collection.
	 */
	public EncryptionDialog(CryptoStudio owner, OpenPGPKeyringCollection ring) {
		// getBundleString is static because an argument to super(...) cannot call an instance
		// method before the object exists.
		super(owner, getBundleString("dialog.title"), true);
		studio = owner;
		keyring = ring;
		// initComponents must run before loadKeyring, which fills keysTableModel and selects rows
		// in tblKeys, both created there.
		initComponents();
		loadKeyring();
		pack();
	}

	/**
	 * Gets the list of keys selected by the user for encryption.
	 * 
	 * @return The list of selected keys.
	 */
	public OpenPGPKeyringPair[] getSelectedKeys() {
		return selectedKeys;
	}

	/**
	 * Gets whether to ASCII armor the encrypted files.
	 * 
	 * @return <code>true</code> in case the encrypted files should be ASCII
	 *         armored or <code>false</code> otherwise.
	 */
	public boolean getArmorFlag() {
		return chkArmor.isSelected();
	}

	/**
	 * Gets whether delete the source files after encrypting them is required.
	 * 
	 * @return <code>true</code> in case the source files should be deleted
	 *         or <code>false</code> otherwise.
	 */
	public boolean getDeleteFlag() {
		return chkDelete.isSelected();
	}

	/**
	 * Gets whether a custom output directory has been selected.
	 * 
	 * @return <code>true</code> in case a custom output directory has been
	 *         selected or <code>false</code> otherwise.
	 */
	public boolean getCustomOutputDirectoryFlag() {
		return rdbCustomOutputDir.isSelected();
	}

	/**
	 * Gets the output directory in which the encrypted files should be saved.
	 * 
	 * @return The output directory.
	 */
	public File getOutputDirectory() {
		// A null return means the default output directory. Callers must check this before using
		// the value as a path.
		if (rdbDefaultOutputDir.isSelected()) {
			return null;
		}

		return new File(txtOutputDirectory.getText().trim());
	}

	/**
	 * Gets the prefix to append in front of the new encrypted file name.
	 * 
	 * @return The encrypted file name prefix.
	 */
	public String getFileNamePrefix() {
		return txtPrefix.getText().trim();
	}

	/**
	 * Gets the suffix to append to the new encrypted file name.
	 * 
	 * @return The encrypted file name suffix.
	 */
	public String getFileNameSuffix() {
		return txtSuffix.getText().trim();
	}

	/**
	 * Reacts to user events (most likely button click events) and invokes proper
	 * procedures to handle the intent of the user to the best it can.
	 * 
	 * @param ev
	 *            The ActionEvent object containing details about the user
	 *            intent.
	 */
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();

		// selectedKeys is assigned only in this branch. Callers reading it after the dialog closes
		// see whatever the last Encrypt left, or null if Encrypt was never pressed.
		if (command.equals("cmd.encrypt")) {
			if (!validateScreen()) {
				return;
			}

			int[] rows = tblKeys.getSelectedRows();

			selectedKeys = new OpenPGPKeyringPair[rows.length];

			for (int i = 0; i < rows.length; i++) {
				long keyID = keysTableModel.getKeyID(rows[i]);

				// When a key ID cannot be resolved, the error is shown, selectedKeys is set to
				// null and the dialog stays open.
				try {
					selectedKeys[i] = keyring.getKeyPair(keyID);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.toString(), "Error",
							JOptionPane.ERROR_MESSAGE);
					selectedKeys = null;
					return;
				}
			}

			// Hiding the modal dialog returns control to the code that opened it. That code then
			// reads the getters.
			setVisible(false);
		} else if (command.equals("cmd.cancel")) {
			setVisible(false);
		} else if (command.equals("cmd.defaultOutputDirectory")) {
			// Both radio commands run the same sync, because ButtonGroup fires only on the button
			// that was clicked.
			txtOutputDirectory.setEnabled(rdbCustomOutputDir.isSelected());
			btnBrowse.setEnabled(rdbCustomOutputDir.isSelected());
		} else if (command.equals("cmd.armor")) {
			// Toggling armor overwrites whatever suffix the user typed: ".asc" when checked,
			// ".pgp" when cleared.
			txtSuffix.setText(chkArmor.isSelected() ? ".asc" : ".pgp");
		} else if (command.equals("cmd.browse")) {
			browse();
		} else if (command.equals("cmd.customOutputDirectory")) {
			txtOutputDirectory.setEnabled(rdbCustomOutputDir.isSelected());
			btnBrowse.setEnabled(rdbCustomOutputDir.isSelected());

			// Switching to a custom directory opens the chooser at once, but only when no path has
			// been entered yet.
			if (txtOutputDirectory.getText().trim().length() == 0) {
				browse();
			}
		}
	}

	/**
	 * Loads the currently available keys from the keyring.
	 */
	private void loadKeyring() {
		try {
			List entries = keyring.getAllEntries(true);

			// The sort relies on the entries' natural ordering, so they must be mutually
			// Comparable.
			Collections.sort(entries);

			keysTableModel.setData(entries);

			// The first key is preselected so that Encrypt passes validation without a click when
			// any key exists.
			if (tblKeys.getRowCount() > 0) {
				tblKeys.addRowSelectionInterval(0, 0);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Initializes the various components of the dialog window.
	 */
	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;

		JLabel labRecipients = new JLabel(getBundleString("labRecipients.text"));

		keysTableModel = new OpenPGPKeyListTableModel();
		tblKeys = new JTablePlus(keysTableModel);
		tblKeys.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tblKeys.setShowGrid(false);
		tblKeys.setIntercellSpacing(new Dimension(0, 0));
		tblKeys.setFillsViewportHeight(true);

		JScrollPane scrollPane = new JScrollPane(tblKeys);

		// Renderers and widths address columns 0 to 6, so the table model must expose at least
		// seven columns. ExpiresOnCellRenderer casts its value to OpenPGPKeyEntry, so the model
		// must return the entry itself for column 6, not a formatted value.
		tblKeys.getColumnModel().getColumn(0).setCellRenderer(
				new KeyUserCellRenderer());
		tblKeys.getColumnModel().getColumn(1).setCellRenderer(
				new KeyIDCellRenderer());
		tblKeys.getColumnModel().getColumn(2).setCellRenderer(
				new KeyDescriptionCellRenderer());
		tblKeys.getColumnModel().getColumn(3).setCellRenderer(
				new KeyTypeCellRenderer());
		tblKeys.getColumnModel().getColumn(4).setCellRenderer(
				new KeySizeCellRenderer());
		tblKeys.getColumnModel().getColumn(5).setCellRenderer(
				new CreatedOnCellRenderer());
		tblKeys.getColumnModel().getColumn(6).setCellRenderer(
				new ExpiresOnCellRenderer());

		tblKeys.getColumnModel().getColumn(0).setPreferredWidth(150);
		tblKeys.getColumnModel().getColumn(1).setPreferredWidth(200);
		tblKeys.getColumnModel().getColumn(5).setPreferredWidth(90);
		tblKeys.getColumnModel().getColumn(6).setPreferredWidth(90);

		scrollPane.getViewport().setPreferredSize(new Dimension(680, 120));
		scrollPane.getViewport().setBackground(tblKeys.getBackground());

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(12, 12, 12, 12);

		getContentPane().add(labRecipients, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		// Only the key table has a vertical weight, so extra height on resize goes to the table.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 12, 12, 12);

		getContentPane().add(scrollPane, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 12, 12, 12);

		getContentPane().add(getOptionsPanel(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so the buttons are the last
		// component in their column.
		gbc.gridheight = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 12, 12, 12);
		// The anchor changes here and stays changed for any later add that reuses gbc.
		gbc.anchor = GridBagConstraints.SOUTHEAST;

		getContentPane().add(getButtonsPanel(), gbc);
	}

	/**
	 * Creates and returns the panel with the advanced options (armoring,
	 * output directory, output file names and deletion of the source files).
	 * 
	 * @return The panel with the advanced options.
	 */
	private Component getOptionsPanel() {
		JPanel panelContainer = new JPanel();
		panelContainer.setLayout(new GridBagLayout());
		panelContainer.setBorder(BorderFactory
				.createTitledBorder(getBundleString("labAdvancedOptions.text")));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;

		JLabel labOutputDir = new JLabel(getBundleString("labOutputDir.text"));
		JLabel labFileNames = new JLabel(
				getBundleString("labOutputFileNames.text"));
		JLabel labPrefix = new JLabel(getBundleString("labPrefix.text"));
		JLabel labSuffix = new JLabel(getBundleString("labSuffix.text"));

		rdbDefaultOutputDir = new JRadioButton(
				getBundleString("radioDefaultOutputDir.text"), true);
		rdbDefaultOutputDir.setActionCommand("cmd.defaultOutputDirectory");
		rdbDefaultOutputDir.addActionListener(this);

		rdbCustomOutputDir = new JRadioButton(
				getBundleString("radioCustomOutputDir.text"), false);
		rdbCustomOutputDir.setActionCommand("cmd.customOutputDirectory");
		rdbCustomOutputDir.addActionListener(this);

		txtOutputDirectory = new JTextField(30);
		btnBrowse = new JButton(getBundleString("butBrowse.text"));
		btnBrowse.setActionCommand("cmd.browse");
		btnBrowse.addActionListener(this);

		txtPrefix = new JTextField(10);
		// The initial suffix ".pgp" matches chkArmor starting unchecked. The armor handler keeps
		// the two in step afterwards.
		txtSuffix = new JTextField(".pgp");

		chkArmor = new JCheckBox(getBundleString("cbArmor.text"));
		chkArmor.setActionCommand("cmd.armor");
		chkArmor.addActionListener(this);
		chkDelete = new JCheckBox(getBundleString("cbDelete.text"));

		// The group keeps exactly one output option selected. Default is selected at construction,
		// which is why the directory field and Browse start disabled.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rdbDefaultOutputDir);
		buttonGroup.add(rdbCustomOutputDir);

		txtOutputDirectory.setEnabled(false);
		btnBrowse.setEnabled(false);

		// The panel uses a three-column grid. Row 3 holds the custom radio, the directory field,
		// which takes the spare width, and Browse.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(6, 6, 6, 6);
		panelContainer.add(chkArmor, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 6, 3, 6);
		panelContainer.add(labOutputDir, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 36, 3, 6);
		panelContainer.add(rdbDefaultOutputDir, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 36, 6, 6);
		panelContainer.add(rdbCustomOutputDir, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 6, 6);
		panelContainer.add(txtOutputDirectory, gbc);

		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 6, 6);
		panelContainer.add(btnBrowse, gbc);

		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 6, 3, 6);
		panelContainer.add(labFileNames, gbc);

		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 36, 3, 6);
		panelContainer.add(labPrefix, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 3, 6);
		panelContainer.add(txtPrefix, gbc);

		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 36, 6, 6);
		panelContainer.add(labSuffix, gbc);

		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 6, 6);
		panelContainer.add(txtSuffix, gbc);

		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 6, 6, 6);
		panelContainer.add(chkDelete, gbc);

		return panelContainer;
	}

	/**
	 * Creates and returns the panel with the buttons to approve and reject the
	 * encryption procedure.
	 * 
	 * @return The panel with the buttons.
	 */
	private Component getButtonsPanel() {
		Box buttonsPanel = Box.createHorizontalBox();

		btnEncrypt = new JButton(getBundleString("butApprove.text"));
		btnEncrypt.setActionCommand("cmd.encrypt");
		btnEncrypt.addActionListener(this);
		btnCancel = new JButton(getBundleString("butCancel.text"));
		btnCancel.setActionCommand("cmd.cancel");
		btnCancel.addActionListener(this);

		buttonsPanel.add(btnEncrypt);
		buttonsPanel.add(Box.createRigidArea(new Dimension(5, 1)));
		buttonsPanel.add(btnCancel);

		// Pressing Enter anywhere in the dialog triggers Encrypt, which still goes through
		// validateScreen.
		getRootPane().setDefaultButton(btnEncrypt);

		return buttonsPanel;
	}

	/**
	 * Validates the screen of all mandatory fields.
	 * 
	 * @return <code>true</code> in case the screen looks good for the
	 *         encryption procedure or <code>false</code> otherwise.
	 */
	private boolean validateScreen() {
		String message = null;

		// Only the first failing check is reported. Fields are trimmed, so whitespace-only input
		// counts as empty.
		if (tblKeys.getSelectedRow() < 0) {
			message = getBundleString("message.recipients");
		} else if (rdbCustomOutputDir.isSelected()) {
			String outputDir = txtOutputDirectory.getText().trim();

			if (outputDir.length() > 0) {
				File checkOutputDir = new File(outputDir);

				// The path must already exist as a directory. It is not created here.
				if (!checkOutputDir.exists() || !checkOutputDir.isDirectory()) {
					message = getBundleString("message.invalidOutputDir");
				}
			} else {
				message = getBundleString("message.outputDir");
			}
		} else if (txtPrefix.getText().trim().length() == 0
				&& txtSuffix.getText().trim().length() == 0) {
			message = getBundleString("message.fileNames");
		}

		if (message != null) {
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Allows the user to select an output directory for the encrypted files.
	 */
	private void browse() {
		JFileChooser browseDirectoryDialog = new JFileChooser();
		browseDirectoryDialog
				.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		browseDirectoryDialog.setDialogTitle(getBundleString("title.selectOutputDir"));

		File directory = studio.getLastVisitedDirectory();

		if (directory != null) {
			browseDirectoryDialog.setCurrentDirectory(directory);
		}

		int selectResult = browseDirectoryDialog
				.showDialog(this, getBundleString("butSelect.text"));

		// Cancelling the chooser leaves the text field and the remembered directory unchanged.
		if (selectResult != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The remembered location is the chooser's current directory, which can be the parent of
		// the selected folder rather than the folder itself.
		studio.setLastVisitedDirectory(browseDirectoryDialog
				.getCurrentDirectory());

		File dir = browseDirectoryDialog.getSelectedFile();
		String result;

		try {
			// A canonical path resolves "." and ".." segments. If that resolution fails with an
			// IOException, the absolute path is used instead.
			result = dir.getCanonicalPath();
		} catch (IOException e) {
			result = dir.getAbsolutePath();
		}

		txtOutputDirectory.setText(result);
	}
	
	/**
	 * Gets a string from the resource bundles using the string ID specified.
	 * 
	 * @param stringID
	 *            The ID of the string to retrieve.
	 * @return The string in the resource bundles.
	 */
	public static String getBundleString(String stringID) {
		// The bundle is looked up on every call. A missing key throws MissingResourceException.
		return ResourceBundle.getBundle(
				"com.evtenia.cryptostudio.EncryptionDialog").getString(stringID);
	}
}
