/*
 * Collects an old passphrase and a new one confirmed by a second entry. The caller shows the modal
 * dialog and then reads isApproved. Approval is set only when Change is pressed and validateScreen
 * passes. The getters return the field contents as character arrays. Labels, button texts and
 * messages come from the ChangePassphraseDialog resource bundle.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks for the old passphrase of a key and for the new one, typed twice.
 */
public class ChangePassphraseDialog extends JDialogPlus implements ActionListener {
	private static final long serialVersionUID = 8818061393297314312L;
	private JPasswordField txtOldPassphrase = new JPasswordField(20);
	private JPasswordField txtNewPassphrase = new JPasswordField(20);
	private JPasswordField txtConfirmPassphrase = new JPasswordField(20);
	/**
	 * Starts false and is reset on every button press, so only a validated Change leaves it true.
	 */
	private boolean approved = false;

	public ChangePassphraseDialog(Frame parent) {
		super(parent, getBundleString("dialog.title"), true);
		initComponents();
		pack();
	}

	public boolean isApproved() {
		return approved;
	}

	public char[] getOldPassphrase() {
		// getPassword returns a new array on each call, so the caller can clear it after use
		// without touching the field.
		return txtOldPassphrase.getPassword();
	}

	public char[] getNewPassphrase() {
		return txtNewPassphrase.getPassword();
	}

	public void actionPerformed(ActionEvent evt) {
		// Reset first so that Cancel, or a later showing after an earlier approval, never reports
		// approval.
		approved = false;
		if (evt.getActionCommand().equals("cmd.change")) {
			// On failure the dialog stays visible so the user can correct the field.
			if (!validateScreen())
				return;
			approved = true;
		}
		setVisible(false);
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		String[] labels = { "labOldPassphrase.text", "labNewPassphrase.text", "labConfirmPassphrase.text" };
		JComponent[] fields = { txtOldPassphrase, txtNewPassphrase, txtConfirmPassphrase };
		for (int i = 0; i < fields.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Only the first row gets a 12-pixel top inset; later rows rely on the 12-pixel bottom
			// inset of the row above, which keeps the spacing even.
			c.insets = new Insets(i == 0 ? 12 : 0, 12, 12, 12);
			getContentPane().add(new JLabel(getBundleString(labels[i])), c);
			c.gridx = 1;
			c.weightx = 1.0;
			c.insets = new Insets(i == 0 ? 12 : 0, 0, 12, 12);
			getContentPane().add(fields[i], c);
		}

		JButton btnChange = new JButton(getBundleString("butChange.text"));
		btnChange.setActionCommand("cmd.change");
		btnChange.addActionListener(this);
		JButton btnCancel = new JButton(getBundleString("butCancel.text"));
		btnCancel.setActionCommand("cmd.cancel");
		btnCancel.addActionListener(this);
		Box box = Box.createHorizontalBox();
		box.add(btnChange);
		box.add(Box.createRigidArea(new Dimension(5, 1)));
		box.add(btnCancel);
		// Enter triggers Change, which still runs validation.
		getRootPane().setDefaultButton(btnChange);

		c.gridx = 0;
		// The button box goes in the row after the last field. It spans both columns and sits at
		// the right edge, since the anchor is SOUTHEAST and fill is NONE.
		c.gridy = fields.length;
		c.gridwidth = 2;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.insets = new Insets(6, 12, 12, 12);
		getContentPane().add(box, c);
	}

	/**
	 * Every field must be filled, and the new passphrase typed the same way twice.
	 */
	private boolean validateScreen() {
		String error = null;
		JComponent errorComponent = null;
		// Checks run in order and stop at the first failure: empty old passphrase, empty new
		// passphrase, then mismatch. An empty confirmation with a filled new passphrase fails the
		// mismatch check.
		if (txtOldPassphrase.getPassword().length == 0) {
			error = getBundleString("message.oldPassphrase");
			errorComponent = txtOldPassphrase;
		} else if (txtNewPassphrase.getPassword().length == 0) {
			error = getBundleString("message.newPassphrase");
			errorComponent = txtNewPassphrase;
		} else if (!Arrays.equals(txtNewPassphrase.getPassword(), txtConfirmPassphrase.getPassword())) {
			error = getBundleString("message.confirmPassphrase");
			errorComponent = txtConfirmPassphrase;
		}
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
			// Focus moves to the field that failed so the user can retype it.
			errorComponent.requestFocus();
			return false;
		}
		return true;
	}

	public static String getBundleString(String key) {
		// The bundle is looked up on every call; a missing key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.ChangePassphraseDialog").getString(key);
	}
}
