/*
 * Builds a fixed, non-floating toolbar of five icon buttons that send their action commands to the
 * CryptoStudio object passed in, which is the single ActionListener for all of them. The owner is
 * expected to call updateState whenever the key selection changes, so that Delete and both Export
 * buttons are enabled only while at least one key is selected. Create and Import are never
 * disabled by this class.
 */
package com.evtenia.cryptostudio;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class OpenPGPKeyManagerToolBar extends JToolBar {
	/**
	 * Loaded once, when the class is initialised; only the tooltips come from it, while the button
	 * captions are the fixed strings below.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPKeyManagerToolBar");
	
	/**
	 * Receives every button's action event and is asked for the key manager panel in updateState;
	 * CryptoStudio must therefore implement ActionListener.
	 */
	private CryptoStudio jcrypto = null;
	private JButton butNewKey;
	private JButton butExportPublicKeys;
	private JButton butExportKeyPairs;
	private JButton butImportKeys;
	private JButton butDeleteKeys;
	
	public OpenPGPKeyManagerToolBar(CryptoStudio jcrypto) {
		super();
		// Assigned before initComponents, because each button registers this object as its
		// listener there; reversing the two lines would register null.
		this.jcrypto = jcrypto;
		this.setFloatable(false);
		
		this.initComponents();
	}
	
	/**
	 * Overrides the border-derived insets, so the toolbar always reports a fixed 2-pixel margin on
	 * each side whatever border the look and feel installs.
	 */
	public Insets getInsets() {
		return new Insets(2, 2, 2, 2);
	}
	private void initComponents() {
		this.butNewKey = new JButton(" Create ",Icons.newKeyIcon); //$NON-NLS-1$
		this.butNewKey.setToolTipText(resources.getString("butNewKey.tooltip")); //$NON-NLS-1$
		this.butNewKey.setActionCommand("cmd.newKey"); //$NON-NLS-1$
		this.butNewKey.addActionListener(this.jcrypto);
		// Places the caption under the icon, centred on it; every button gets the same two
		// settings.
		this.butNewKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.butNewKey.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.butExportPublicKeys = new JButton(" Export Public Key(s) ",Icons.exportPublicKeyIcon); //$NON-NLS-1$
		this.butExportPublicKeys.setToolTipText(resources.getString("butExportPublicKeys.tooltip")); //$NON-NLS-1$
		this.butExportPublicKeys.setActionCommand("cmd.exportPublicKeys"); //$NON-NLS-1$
		this.butExportPublicKeys.addActionListener(this.jcrypto);
		this.butExportPublicKeys.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.butExportPublicKeys.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.butExportKeyPairs = new JButton(" Export Key Pair(s) ",Icons.exportKeyPairIcon); //$NON-NLS-1$
		this.butExportKeyPairs.setToolTipText(resources.getString("butExportKeyPairs.tooltip")); //$NON-NLS-1$
		this.butExportKeyPairs.setActionCommand("cmd.exportKeyPairs"); //$NON-NLS-1$
		this.butExportKeyPairs.addActionListener(this.jcrypto);
		this.butExportKeyPairs.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.butExportKeyPairs.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.butImportKeys = new JButton(" Import ",Icons.importPublicKeyIcon); //$NON-NLS-1$
		this.butImportKeys.setToolTipText(resources.getString("butImportKeys.tooltip")); //$NON-NLS-1$
		this.butImportKeys.setActionCommand("cmd.importKeys"); //$NON-NLS-1$
		this.butImportKeys.addActionListener(this.jcrypto);
		this.butImportKeys.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.butImportKeys.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.butDeleteKeys = new JButton(" Delete ",Icons.deleteKeyIcon); //$NON-NLS-1$
		this.butDeleteKeys.setToolTipText(resources.getString("butDeleteKeys.tooltip")); //$NON-NLS-1$
		this.butDeleteKeys.setActionCommand("cmd.deleteKeys"); //$NON-NLS-1$
		this.butDeleteKeys.addActionListener(this.jcrypto);
		this.butDeleteKeys.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.butDeleteKeys.setHorizontalTextPosition(SwingConstants.CENTER);
		
		// The display order differs from the creation order: Create, Delete, a separator, then
		// Import and the two Export buttons, each preceded by a 5-pixel-wide rigid gap.
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(this.butNewKey);
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(this.butDeleteKeys);
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.addSeparator();
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(this.butImportKeys);
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(this.butExportPublicKeys);
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(this.butExportKeyPairs);
	}
	
	/**
	 * A selectionCount of 0 disables the three selection-dependent buttons, and any count of 1 or
	 * more, e.g. 3 selected keys, enables all three; getKeyManagerPanel must return a non-null
	 * panel.
	 */
	public void updateState() {
		OpenPGPKeyManagerPanel kmp = this.jcrypto.getKeyManagerPanel();
		int selectionCount = kmp.getKeySelectionCount();
		
		this.butDeleteKeys.setEnabled(selectionCount > 0);
		this.butExportPublicKeys.setEnabled(selectionCount > 0);
		this.butExportKeyPairs.setEnabled(selectionCount > 0);
	}
}
