/*
 * Builds a docked toolbar of five icon-over-label buttons for the OpenPGP tasks on the browse
 * panel. Each button carries the same action command string as the matching popup menu item and
 * sends its events to the studio, which performs the task. Nothing here tracks the selection on
 * its own: updateState must be called from outside whenever the file selection changes.
 */
package com.evtenia.cryptostudio;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * JToolBar component which displays the available actions on the Browse panel.
 */
public class OpenPGPTasksToolBar extends JToolBar {

	private static final long		serialVersionUID	= 5284988477616626827L;
	
	/**
	 * Shared listener for every button and, through getFileExplorer, the source of the selection
	 * count read by updateState.
	 */
	private CryptoStudio 			studio				= null;
	
	//-Declare buttons for Browse View toolbar
	private JButton					butEncrypt;
	private JButton					butSign;
	private JButton					butEncryptAndSign;
	private JButton					butVerify;
	private JButton					butDecryptAndVerify;

	
	/**
	 * Constructor
	 */
	public OpenPGPTasksToolBar(CryptoStudio studio) {
		super();
		
		this.studio = studio;
		// Keeps the toolbar in place; the user cannot drag it out into its own window.
		setFloatable(false);
		
		initComponents();
	}

	
	/**
	 * Returns a fixed 2-pixel margin on every side on each call, in place of the insets the
	 * toolbar's border would otherwise report.
	 */
	@Override
	public Insets getInsets() {
		return new Insets(2, 2, 2, 2);
	}
	
	private void initComponents() {

		// The two position calls below put the text under the icon, centred, giving tall buttons.
		butEncrypt = new JButton(getBundleString("butEncrypt.text"), Icons.encryptIcon);
        butEncrypt.setToolTipText(getBundleString("butEncrypt.tooltip"));
        butEncrypt.setActionCommand("cmd.encrypt");
        butEncrypt.addActionListener(studio);
        butEncrypt.setVerticalTextPosition(SwingConstants.BOTTOM);
        butEncrypt.setHorizontalTextPosition(SwingConstants.CENTER);
		
        butSign = new JButton(getBundleString("butSign.text"), Icons.signIcon);
        butSign.setToolTipText(getBundleString("butSign.tooltip"));
        butSign.setActionCommand("cmd.sign");
        butSign.addActionListener(studio);
        butSign.setVerticalTextPosition(SwingConstants.BOTTOM);
        butSign.setHorizontalTextPosition(SwingConstants.CENTER);
        
        butEncryptAndSign = new JButton(getBundleString("butEncryptAndSign.text"), Icons.encryptAndSignIcon);
        butEncryptAndSign.setToolTipText(getBundleString("butEncryptAndSign.tooltip"));
        butEncryptAndSign.setActionCommand("cmd.encryptAndSign");
        butEncryptAndSign.addActionListener(studio);
        butEncryptAndSign.setVerticalTextPosition(SwingConstants.BOTTOM);
        butEncryptAndSign.setHorizontalTextPosition(SwingConstants.CENTER);
        
        butVerify = new JButton(getBundleString("butVerify.text"), Icons.verifyIcon);
        butVerify.setToolTipText(getBundleString("butVerify.tooltip"));
        butVerify.setActionCommand("cmd.verify");
        butVerify.addActionListener(studio);
        butVerify.setVerticalTextPosition(SwingConstants.BOTTOM);
        butVerify.setHorizontalTextPosition(SwingConstants.CENTER);
        
        butDecryptAndVerify = new JButton(getBundleString("butDecryptAndVerify.text"), Icons.decryptAndVerifyIcon);
        butDecryptAndVerify.setToolTipText(getBundleString("butDecryptAndVerify.tooltip"));
        butDecryptAndVerify.setActionCommand("cmd.decryptAndVerify");
        butDecryptAndVerify.addActionListener(studio);
        butDecryptAndVerify.setVerticalTextPosition(SwingConstants.BOTTOM);
        butDecryptAndVerify.setHorizontalTextPosition(SwingConstants.CENTER);
       
        //-Add the buttons to the toolbar
        add(Box.createRigidArea(new Dimension(5,0)));
        add(butEncrypt);
        add(Box.createRigidArea(new Dimension(5,0)));
        add(butSign);
        add(Box.createRigidArea(new Dimension(5,0)));
        add(butEncryptAndSign);
        add(Box.createRigidArea(new Dimension(5,0)));
        addSeparator();
        add(Box.createRigidArea(new Dimension(5,0)));
        add(butDecryptAndVerify);
        add(Box.createRigidArea(new Dimension(5,0)));
        add(butVerify);
        add(Box.createRigidArea(new Dimension(5,0)));
	}
	
	/**
	 * Any count above zero enables all five buttons. Example: 0 selected disables all of them; 3
	 * selected enables all, since none of these tasks needs exactly one file.
	 */
	public void updateState() {
		OpenPGPTasksPanel fileExplorer = studio.getFileExplorer();
		
		int selectionCount = fileExplorer.getFileSelectionCount();
		butEncrypt.setEnabled(selectionCount > 0);
		butSign.setEnabled(selectionCount > 0);
		butEncryptAndSign.setEnabled(selectionCount > 0);
        butDecryptAndVerify.setEnabled(selectionCount > 0);
        butVerify.setEnabled(selectionCount > 0);
	}
	
	public static String getBundleString(String key) {
		// Reads a bundle named for this class, separate from the popup menu's bundle, so the two
		// can word the same actions differently.
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPTasksToolBar").getString(key);
	}
}
