/*
 * Builds the context menu for the key manager, where each item forwards its action command to the
 * CryptoStudio instance. Just before the menu shows, popupMenuWillBecomeVisible reads the current
 * selection from the key manager panel and enables only the items that fit it. New and Import are
 * never disabled here, so they stay enabled.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class OpenPGPKeyManagerPopupMenu extends JPopupMenu implements PopupMenuListener {
	private static final long serialVersionUID = 8630910920855930596L;
	/**
	 * Receives every item's action events and supplies the key manager panel that is queried when
	 * the menu opens.
	 */
	private CryptoStudio studio=null;
	private JMenuItem miNew;
	private JMenuItem miDelete;
	private JMenuItem miExportPublicKeys;
	private JMenuItem miExportKeyPairs;
	private JMenuItem miImportKeys;
	private JMenuItem miChangePassphrase=null;
	private JMenuItem miProperties;

	public OpenPGPKeyManagerPopupMenu(CryptoStudio studio) {
		this.studio=studio;
		// Registering itself lets the menu refresh the item states each time it is about to show.
		this.addPopupMenuListener(this);

		miNew=new JMenuItem();
		miNew.setText(getBundleString("miNewKey.text"));
		miNew.setActionCommand("cmd.newKey");
		miNew.addActionListener(studio);
		miNew.setIcon(Icons.newKeyIconSm);
		
		miDelete=new JMenuItem();
		miDelete.setText(getBundleString("miDeleteKeys.text"));
		miDelete.setActionCommand("cmd.deleteKeys");
		miDelete.addActionListener(studio);
		miDelete.setIcon(Icons.deleteKeyIconSm);
		
		miExportPublicKeys=new JMenuItem();
		miExportPublicKeys.setText(getBundleString("miExportPublicKeys.text"));
		miExportPublicKeys.setActionCommand("cmd.exportPublicKeys");
		miExportPublicKeys.addActionListener(studio);
		miExportPublicKeys.setIcon(Icons.exportPublicKeyIconSm);
		
		miExportKeyPairs=new JMenuItem();
		miExportKeyPairs.setText(getBundleString("miExportKeyPairs.text"));
		miExportKeyPairs.setActionCommand("cmd.exportKeyPairs");
		miExportKeyPairs.addActionListener(studio);
		miExportKeyPairs.setIcon(Icons.exportKeyPairIconSm);
		
		miImportKeys=new JMenuItem();
		miImportKeys.setText(getBundleString("miImportKeys.text"));
		miImportKeys.setActionCommand("cmd.importKeys");
		miImportKeys.addActionListener(studio);
		miImportKeys.setIcon(Icons.importPublicKeyIconSm);
		
		miChangePassphrase=new JMenuItem();
		miChangePassphrase.setText(getBundleString("miChangePassphrase.text"));
		miChangePassphrase.setActionCommand("cmd.changePassphrase");
		miChangePassphrase.addActionListener(studio);

		miProperties=new JMenuItem();
		miProperties.setText(getBundleString("miProperties.text"));
		miProperties.setActionCommand("cmd.keyProperties");
		miProperties.addActionListener(studio);
		
		// Separators split the items into four groups: new and delete, export and import,
		// passphrase change, and properties.
		this.add(miNew);
		this.add(miDelete);
		this.addSeparator();
		this.add(miExportPublicKeys);
		this.add(miExportKeyPairs);
		this.add(miImportKeys);
		this.addSeparator();
		this.add(miChangePassphrase);
		this.addSeparator();
		this.add(miProperties);
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { ; }

	/**
	 * Runs each time the menu is about to appear, so the item states follow the selection at that
	 * moment.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		OpenPGPKeyManagerPanel km=studio.getKeyManagerPanel();
		int selCount=km.getKeySelectionCount();
		OpenPGPKeyEntry entry=km.getSelectedEntry();

		// Delete and both export items need at least one selected key.
		miDelete.setEnabled(selCount>0);
		miExportPublicKeys.setEnabled(selCount>0);
		miExportKeyPairs.setEnabled(selCount>0);
		// Because && short-circuits, isKeyPair is called only when exactly one key is selected. An
		// entry for which isKeyPair is false leaves the item disabled.
		miChangePassphrase.setEnabled(selCount==1 && entry.isKeyPair());
		// Needs exactly one selected key; no selection or several keys disable the item.
		miProperties.setEnabled(selCount==1);
	}
	
	/**
	 * The labels come from the OpenPGPMenuBar bundle rather than one named after this class, so
	 * the keys above must exist in that bundle.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPMenuBar").getString(key);
	}
	
	
}
