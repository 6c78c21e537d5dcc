/*
 * Shows a read-only, non-modal window describing one OpenPGP key pair: master key details, a table
 * of subkeys, and the key's preferred encryption, hash and compression algorithms. Every value is
 * read once in initComponents, either from the public ring's master key or, when there is no
 * public ring, from the public key inside the secret ring. The components are then laid out top to
 * bottom in a two-column GridBagLayout whose row counter advances once per section. The only
 * interaction is the Close button, which is also the default button; its command is handled by the
 * dialog's own actionPerformed, which disposes the window.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.crypto.pgp.PGPUtilities;
import com.evtenia.crypto.pgp.PublicKeyAlgorithms;
import com.evtenia.gui.JDialogPlus;
import com.evtenia.gui.JTablePlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.util.encoders.Hex;

public class OpenPGPKeyPropertiesDialog extends JDialogPlus implements ActionListener {
	private static final long serialVersionUID = -6883433305207258359L;
	/**
	 * The pair whose rings are displayed; set in the constructor before initComponents reads it,
	 * so it must not be null.
	 */
	private OpenPGPKeyringPair kp = null;
	private JButton btnClose = null;
	
	
	public OpenPGPKeyPropertiesDialog(Frame parent, OpenPGPKeyringPair kp) {
		// The false argument makes the dialog non-modal, so the caller carries on after showing
		// it; getBundleString is static so it can supply the title before the instance exists.
		super(parent, OpenPGPKeyPropertiesDialog.getBundleString("dialog.title"), false); //$NON-NLS-1$
		this.setDefaultCloseOperation(JDialogPlus.DISPOSE_ON_CLOSE);
		
		this.kp = kp;
		// Components must be added before pack, which sizes the window from their preferred sizes.
		this.initComponents();
		this.pack();
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		
		// Any other command is ignored. Closing hides and disposes the window, then asks the JVM
		// for a garbage collection, which it may or may not perform.
		if(cmd.equals("cmd.close")) { //$NON-NLS-1$
			this.setVisible(false);
			this.dispose();
			System.gc();
		}
	}
	
	private void initComponents() {
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		PGPPublicKeyRing pkr = this.kp.getPkr();
		PGPSecretKeyRing skr = this.kp.getSkr();
		
		long keyID = 0;
		String user = null;
		String keyType = null;
		int masterKeySize = 0;
		Date createdOn = null;
		Date expiresOn = null;
		String fingerPrint = null;
		PGPPublicKey publicKey = null;
		
		// At least one of the two rings must be non-null, otherwise the call below throws
		// NullPointerException; when both are present the public ring's master key is used.
		if(pkr != null) {
			publicKey = pkr.getPublicKey();
		}else {
			publicKey = skr.getPublicKey();
		}
		
		keyID = publicKey.getKeyID();
		// Only the first user ID is shown; a key with no user ID makes next() throw
		// NoSuchElementException.
		user = (String)publicKey.getUserIDs().next();
		keyType = PublicKeyAlgorithms.getAlgorithmName(publicKey.getAlgorithm());
		masterKeySize = publicKey.getBitStrength();
		createdOn = publicKey.getCreationTime();
		// A validSeconds of 0 means the key does not expire, so expiresOn stays null and the field
		// later shows the bundle's "never" text. Otherwise, e.g. a creation time of t ms and 86400
		// valid seconds give an expiry at t + 86,400,000 ms; multiplying by 1000L keeps the
		// arithmetic in long.
		long validSeconds = publicKey.getValidSeconds();
		long expirationDate = publicKey.getCreationTime().getTime() + (validSeconds * 1000L);
		if(validSeconds != 0) expiresOn = new Date(expirationDate);
		fingerPrint = this.getFingerPrint(publicKey.getFingerprint());
		
		// Subkeys come from a new pair built from the same two rings, so either ring may still be
		// null at this point.
		List<OpenPGPKeyEntry> subkeyEntries = PGPUtilities.getSubkeyEntries(new OpenPGPKeyringPair(pkr, skr));
		
		JLabel lblKeyID = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.keyId")); //$NON-NLS-1$
		JLabel lblUser = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.user")); //$NON-NLS-1$
		JLabel lblKeyType = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.keyType")); //$NON-NLS-1$
		JLabel lblKeySize = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.keySize")); //$NON-NLS-1$
		JLabel lblCreatedOn = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.createdOn")); //$NON-NLS-1$
		JLabel lblExpiresOn = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.expiresOn")); //$NON-NLS-1$
		JLabel lblFingerprint = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.fingerprint")); //$NON-NLS-1$
		
		JTextField txtKeyID = new JTextField(20);
		JTextField txtUser = new JTextField(25);
		JTextField txtKeyType = new JTextField(15);
		JTextField txtKeySize = new JTextField(5);
		JTextField txtCreatedOn = new JTextField(10);
		JTextField txtExpiresOn = new JTextField(10);
		JTextField txtFingerprint = new JTextField(40);
		
		txtKeyID.setEditable(false);
		txtUser.setEditable(false);
		txtKeyType.setEditable(false);
		txtKeySize.setEditable(false);
		txtCreatedOn.setEditable(false);
		txtExpiresOn.setEditable(false);
		txtFingerprint.setEditable(false);
		
		// - Encryption algorithms
		int[] algorithms = PGPUtilities.getPreferredSymmetricAlgorithms(publicKey);
		// Names are joined one per line with no trailing newline, e.g. three preferences give
		// "A\nB\nC"; a null or empty array leaves the pane blank. Hash and compression preferences
		// below follow the same pattern.
		StringBuilder sb = new StringBuilder();
		if(algorithms != null && algorithms.length > 0) {
			for(int i = 0; i < algorithms.length; i++) {
				if(i > 0) sb.append("\n"); //$NON-NLS-1$
				sb.append(PGPUtilities.getSymmetricAlgorithmName(algorithms[i]));
			}
		}
		
		JTextPane txtEncryptionAlgorithms = new JTextPane();
		// Each pane takes the dialog's background colour, so the lists look like plain text rather
		// than input boxes.
		txtEncryptionAlgorithms.setBackground(this.getContentPane().getBackground());
		txtEncryptionAlgorithms.setText(sb.toString());
		
		// - Hash algorithms
		algorithms = PGPUtilities.getPreferredHashAlgorithms(publicKey);
		sb = new StringBuilder();
		if(algorithms != null && algorithms.length > 0) {
			for(int i = 0; i < algorithms.length; i++) {
				if(i > 0) sb.append("\n"); //$NON-NLS-1$
				sb.append(PGPUtilities.getHashAlgorithmName(algorithms[i]));
			}
		}
		
		JTextPane txtHashAlgorithms = new JTextPane();
		txtHashAlgorithms.setBackground(this.getContentPane().getBackground());
		txtHashAlgorithms.setText(sb.toString());
		
		// Compression algorithms
		algorithms = PGPUtilities.getPreferredCompressionAlgorithms(publicKey);
		sb = new StringBuilder();
		if(algorithms != null && algorithms.length > 0) {
			for(int i = 0; i < algorithms.length; i++) {
				if(i > 0) sb.append("\n"); //$NON-NLS-1$
				sb.append(PGPUtilities.getCompressionAlgorithmName(algorithms[i]));
			}
		}
		
		JTextPane txtCompressionAlgorithms = new JTextPane();
		txtCompressionAlgorithms.setBackground(this.getContentPane().getBackground());
		txtCompressionAlgorithms.setText(sb.toString());
		
		// Long.toHexString treats the ID as unsigned and drops leading zeros, e.g. an ID of
		// 0x00000000ABCD1234 is shown as "0xABCD1234".
		txtKeyID.setText("0x"+Long.toHexString(keyID).toUpperCase()); //$NON-NLS-1$
		txtUser.setText(user);
		txtKeyType.setText(keyType);
		txtKeySize.setText(String.valueOf(masterKeySize));
		// Uses the default locale's date-time format; the expiry field below uses the same format.
		txtCreatedOn.setText(DateFormat.getDateTimeInstance().format(createdOn));
		if(expiresOn == null) {
			txtExpiresOn.setText(OpenPGPKeyPropertiesDialog.getBundleString("text.never")); //$NON-NLS-1$
		}else {
			txtExpiresOn.setText(DateFormat.getDateTimeInstance().format(expiresOn));
		}
		txtFingerprint.setText(fingerPrint);
		
		// Each later section increments rowNumber before placing its components: the master key
		// header sits on row 0, the seven label/value pairs on rows 1 to 7, the subkey header on
		// 8, the table on 9, the algorithms panel on 10 and the buttons on 11.
		int rowNumber = 0;
		JLabel lblMasterKey = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("tab.masterKey")); //$NON-NLS-1$
		// Bold copy of the default label font, shared by all four section headers.
		Font headerFont = new Font(lblMasterKey.getFont().getName(),Font.BOLD,lblMasterKey.getFont().getSize());
		lblMasterKey.setFont(headerFont);
		c.gridx = 0;
		c.gridy = rowNumber;
		// Headers span both columns, while the label/value rows below use width 1, with the value
		// in column 1 taking all extra width through weightx 1.0.
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(12,12,12,12);
		this.getContentPane().add(lblMasterKey,c);
		
		// Key ID
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The single constraints object is reused, so any field that is not reassigned carries
		// over to later components; anchor, for example, stays WEST until the buttons row. Labels
		// get a 12-pixel left inset, values none.
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblKeyID,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtKeyID,c);
		
		// User
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblUser,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtUser,c);
		
		// Key type
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblKeyType,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtKeyType,c);
		
		// Key size
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblKeySize,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtKeySize,c);
		
		// Created on
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblCreatedOn,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtCreatedOn,c);
		
		// Expires on
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblExpiresOn,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtExpiresOn,c);
		
		// Fingerprint
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblFingerprint,c);
		c.gridx = 1;
		c.gridy = rowNumber;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,12,12);
		this.getContentPane().add(txtFingerprint,c);
		
		// - List of Subkeys
		JLabel lblSubkeys = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("tab.subkeys")); //$NON-NLS-1$
		lblSubkeys.setFont(headerFont);
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(lblSubkeys,c);
		
		OpenPGPSubkeyListTableModel keysTableModel = new OpenPGPSubkeyListTableModel();
		JTablePlus tblSubkeys = new JTablePlus(keysTableModel);
		// Columns share the width proportionally when the dialog is resized; grid lines and cell
		// gaps are removed for a list-like look.
		tblSubkeys.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tblSubkeys.setShowGrid(false);
		tblSubkeys.setIntercellSpacing(new Dimension(0,0));
		tblSubkeys.setFillsViewportHeight(true);
		
		JScrollPane tableScroller = new JScrollPane(tblSubkeys);
		// Renderers are bound by column index, so columns 0 to 5 must stay in the model's order of
		// key ID, type, size, creation, expiry and revocation.
		tblSubkeys.getColumnModel().getColumn(0).setCellRenderer(new KeyIDCellRenderer());
		tblSubkeys.getColumnModel().getColumn(1).setCellRenderer(new KeyTypeCellRenderer());
		tblSubkeys.getColumnModel().getColumn(2).setCellRenderer(new SubkeySizeCellRenderer());
		tblSubkeys.getColumnModel().getColumn(3).setCellRenderer(new CreatedOnCellRenderer());
		tblSubkeys.getColumnModel().getColumn(4).setCellRenderer(new ExpiresOnCellRenderer());
		tblSubkeys.getColumnModel().getColumn(5).setCellRenderer(new KeyRevokedCellRenderer());
		tblSubkeys.getColumnModel().getColumn(0).setPreferredWidth(150);
		tblSubkeys.getColumnModel().getColumn(1).setPreferredWidth(75);
		tblSubkeys.getColumnModel().getColumn(2).setPreferredWidth(75);
		tblSubkeys.getColumnModel().getColumn(3).setPreferredWidth(90);
		tblSubkeys.getColumnModel().getColumn(4).setPreferredWidth(90);
		tblSubkeys.getColumnModel().getColumn(5).setPreferredWidth(75);
		// A 680×40 viewport keeps the table short, so extra subkeys are reached by scrolling; fill
		// NONE and weightx 0 below keep it at that size when the dialog grows.
		tableScroller.getViewport().setPreferredSize(new Dimension(680,40));
		// The viewport takes the table's background, so the empty area below the last row matches
		// the rows.
		tableScroller.getViewport().setBackground(tblSubkeys.getBackground());
		// Data is set after the columns are configured; the renderers and widths stay in place as
		// rows arrive.
		keysTableModel.setData(subkeyEntries);
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(tableScroller,c);
		
		// Algorithms
		// - Labels
		JLabel lblEncryptionAlgorithms = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.encryptionAlgorithms")); //$NON-NLS-1$
		lblEncryptionAlgorithms.setFont(headerFont);
		
		JLabel lblHashAlgorithms = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.hashAlgorithms")); //$NON-NLS-1$
		lblHashAlgorithms.setFont(headerFont);
		
		JLabel lblCompressionAlgorithms = new JLabel(OpenPGPKeyPropertiesDialog.getBundleString("label.compressionAlgorithms")); //$NON-NLS-1$
		lblCompressionAlgorithms.setFont(headerFont);
		
		GridBagLayout layoutAlgorithms = new GridBagLayout();
		GridBagConstraints gbcAlgorithms = new GridBagConstraints();
		
		JPanel pnlAlgorithms = new JPanel(layoutAlgorithms);
		
		// Forms a three-column grid, with headers on row 0 and lists on row 1; every cell has 12
		// pixels below and 75 to its right, which spaces the columns apart.
		gbcAlgorithms.fill = GridBagConstraints.BOTH;
		gbcAlgorithms.gridx = 0;
		gbcAlgorithms.gridy = 0;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(lblEncryptionAlgorithms,gbcAlgorithms);
		
		gbcAlgorithms.gridx = 1;
		gbcAlgorithms.gridy = 0;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(lblHashAlgorithms,gbcAlgorithms);
		
		gbcAlgorithms.gridx = 2;
		gbcAlgorithms.gridy = 0;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(lblCompressionAlgorithms,gbcAlgorithms);
		
		gbcAlgorithms.gridx = 0;
		gbcAlgorithms.gridy = 1;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(txtEncryptionAlgorithms,gbcAlgorithms);
		
		gbcAlgorithms.gridx = 1;
		gbcAlgorithms.gridy = 1;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(txtHashAlgorithms,gbcAlgorithms);
		
		gbcAlgorithms.gridx = 2;
		gbcAlgorithms.gridy = 1;
		gbcAlgorithms.insets = new Insets(0,0,12,75);
		pnlAlgorithms.add(txtCompressionAlgorithms,gbcAlgorithms);
		
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,12,12,12);
		this.getContentPane().add(pnlAlgorithms,c);
		
		c.gridx = 0;
		rowNumber++;
		c.gridy = rowNumber;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(6,12,12,12);
		// The anchor changes only here, after every other component has been added, so only the
		// buttons row is pushed to the bottom-right corner.
		c.anchor = GridBagConstraints.SOUTHEAST;
		this.getContentPane().add(this.getButtonsPanel(),c);
	}
	
	/**
	 * Get the button box (Close) for this dialog
	 */
	private Component getButtonsPanel() {
		Box box = Box.createHorizontalBox();
		
		this.btnClose = new JButton(OpenPGPKeyPropertiesDialog.getBundleString("button.close")); //$NON-NLS-1$
		this.btnClose.setActionCommand("cmd.close"); //$NON-NLS-1$
		this.btnClose.addActionListener(this);
		box.add(this.btnClose);
		// Making Close the default button means pressing Enter anywhere in the dialog closes it.
		this.getRootPane().setDefaultButton(this.btnClose);
		
		return box;
	}
	
	/**
	 * Hex-encodes the fingerprint in uppercase and splits it into groups of four characters, each
	 * followed by a space. For example, 20 bytes give 40 characters, written as ten groups such as
	 * "ABCD EF01 … " with a trailing space. Each group takes two bytes, so the loop fits byte
	 * counts that are multiples of two.
	 */
	private String getFingerPrint(byte[] bytes) {
		String fingerPrint = new String(Hex.encode(bytes));
		fingerPrint = fingerPrint.toUpperCase();
		StringBuffer buffer = new StringBuffer(fingerPrint.length() + 5);
		for(int i = 0; i < fingerPrint.length(); i+=4) {
			buffer.append(fingerPrint.substring(i, i+4));
			buffer.append(" "); //$NON-NLS-1$
		}
		
		fingerPrint = buffer.toString();
		
		return fingerPrint;
	}
	
	/**
	 * Looks the bundle up by name on every call and returns the string for key; a missing bundle
	 * or key throws MissingResourceException.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.ViewKeyPropertiesDialog").getString(key); //$NON-NLS-1$
	}
}
