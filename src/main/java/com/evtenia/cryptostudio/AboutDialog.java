package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Modal dialog showing the product's name, version, build, vendor and copyright.
 */
public class AboutDialog extends JDialogPlus implements ActionListener {
	private static final long serialVersionUID = -2164977245389013283L;

	public AboutDialog(Frame parent) {
		super(parent, "About " + ProductInformation.PRODUCT_NAME, true);
		initComponents();
		pack();
	}

	public void actionPerformed(ActionEvent evt) {
		// Hiding and disposing releases the window's native resources once Close is pressed.
		setVisible(false);
		dispose();
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// With gridx fixed at 0 and gridy left at its default of RELATIVE, each added component
		// goes below the previous one in a single column.
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;

		JLabel labName = new JLabel(ProductInformation.PRODUCT_NAME);
		// The new size is the base size plus 4 points; for example, 12 becomes 16.
		labName.setFont(labName.getFont().deriveFont(Font.BOLD, labName.getFont().getSize() + 4f));
		c.insets = new Insets(24, 24, 12, 24);
		getContentPane().add(labName, c);
		c.insets = new Insets(2, 24, 2, 24);
		String[] lines = {
			"Version " + ProductInformation.VERSION + " (Build " + ProductInformation.BUILD + ")",
			ProductInformation.VENDOR_NAME,
			ProductInformation.VENDOR_WEBSITE,
			ProductInformation.VENDOR_EMAIL,
			"Copyright \u00a9 " + ProductInformation.COPYRIGHT + " " + ProductInformation.VENDOR_NAME };
		for (String line : lines)
			getContentPane().add(new JLabel(line), c);

		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(this);
		getRootPane().setDefaultButton(btnClose);
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.insets = new Insets(18, 24, 12, 12);
		getContentPane().add(btnClose, c);
	}
}
