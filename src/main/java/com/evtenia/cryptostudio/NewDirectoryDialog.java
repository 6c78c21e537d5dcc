/*
 * Shows a modal dialog that asks for a directory name and reports whether the user confirmed it.
 * Create runs validateScreen and hides the dialog only when the trimmed name is non-empty; Cancel
 * hides it at once. Because the dialog is modal, a caller's setVisible(true) returns only after
 * one of these hides it, and the caller then reads the outcome from isApproved and getDirName.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NewDirectoryDialog extends JDialogPlus implements ActionListener {
	private static final ResourceBundle resources = ResourceBundle.getBundle(NewDirectoryDialog.class.getName());
	private CryptoStudio jcrypto = null;
	private JTextField tfDir = null;
	private JButton butCreate = null;
	private JButton butCancel = null;
	/**
	 * True only after Create has passed validation; every button action resets it first, so a
	 * failed Create or a Cancel leaves it false.
	 */
	private boolean approved = false;

	public NewDirectoryDialog(CryptoStudio jcrypto) {
		super(jcrypto,resources.getString("dialog.title"),true);

		this.jcrypto = jcrypto;
		initComponents();
		pack();
	}

	public boolean isApproved() {
		return approved;
	}
	
	/**
	 * Trimmed the same way validateScreen checks it, so after approval the returned name is never
	 * empty.
	 */
	public String getDirName() {
		return tfDir.getText().trim();
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		// Clearing it before the branch means a Create that fails validation keeps the dialog open
		// and leaves approved false.
		approved = false;
		if (cmd.equals("cmd.create")) {
			if (!validateScreen())
				return;
			
			approved = true;
			setVisible(false);
		}
		else if (cmd.equals("cmd.cancel")) {
			approved = false;
			setVisible(false);
		}
	}

	private void initComponents() {
		JLabel labDir = new JLabel(resources.getString("labDir.text"));
		
		tfDir = new JTextField(20);
		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(12,12,12,12);
		getContentPane().add(labDir,gbc);
		
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		// Only the text field has horizontal weight, so it alone takes the extra width when the
		// dialog is widened.
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(12,0,12,12);
		getContentPane().add(tfDir,gbc);

		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=2;
		// A gridheight of 0 is GridBagConstraints.REMAINDER; with weighty 1 and the SOUTHEAST
		// anchor, the button row sits at the bottom right.
		gbc.gridheight=0;
		gbc.weightx=0.0;
		gbc.weighty=1.0;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(6,12,12,12);
		gbc.anchor=GridBagConstraints.SOUTHEAST;
		getContentPane().add(getButtonsPanel(),gbc);
	}
	
	
	private Component getButtonsPanel() {
		Box row=Box.createHorizontalBox();
		
		butCreate=new JButton(resources.getString("butCreate.text"));
		butCreate.setActionCommand("cmd.create");
		butCreate.addActionListener(this);
		
		butCancel=new JButton(resources.getString("butCancel.text"));
		butCancel.setActionCommand("cmd.cancel");
		butCancel.addActionListener(this);
		// Enter in the text field triggers Create, which still goes through validateScreen.
		getRootPane().setDefaultButton(butCreate);
		
		row.add(butCreate);
		row.add(Box.createRigidArea(new Dimension(5,0)));
		row.add(butCancel);
		
		getRootPane().setDefaultButton(butCreate);
		return row;
	}
	
	private boolean validateScreen() {
		String msg=null;
		Component c=null;
		
		if (tfDir.getText().trim().length()==0) {
			msg=resources.getString("message.tfDir");
			c=tfDir;
		}
		
		if (msg!=null) {
			JOptionPane.showMessageDialog(
					this,
					msg,
					"Error",
					JOptionPane.ERROR_MESSAGE);
			// c is set whenever msg is, so focus goes back to the field that failed the check.
			if (c!=null)
				c.requestFocus();
			return false;
		}
		
		return true;
	}

}
