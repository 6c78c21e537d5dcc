/*
 * Builds the right-click menu of file tasks for the browse panel and keeps each item's enabled
 * state in step with the current file selection. The constructor creates each item with bundle
 * text, an action command string and the studio as its ActionListener, so a click is handled by
 * the studio matching that command. The menu listens to its own popup events, so each time it is
 * about to show it asks the studio's file explorer how many files are selected and enables or
 * disables items before they are drawn.
 */
package com.evtenia.cryptostudio;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * JPopupMenu component which displays the available actions on the Browse panel.
 */
public class OpenPGPTasksPopupMenu extends JPopupMenu implements PopupMenuListener {

	private static final long		serialVersionUID	= -6714105003036269681L;
	/**
	 * Receives every item's action events and supplies the file explorer whose selection count
	 * drives enabling; popupMenuWillBecomeVisible dereferences it, so the menu cannot be shown
	 * without it.
	 */
	private CryptoStudio 			studio				= null;
	
	private JMenuItem				miOpen;
	private JMenuItem				miEncrypt;
	private JMenuItem				miSign;
	private JMenuItem				miEncryptAndSign;
	private JMenuItem				miVerify;
	private JMenuItem				miDecryptAndVerify;
	private JMenuItem				miNewDir;
	private JMenuItem				miRename;
	private JMenuItem				miDelete;
	private JMenuItem				miRefresh;
	
	public OpenPGPTasksPopupMenu(CryptoStudio studio) {
		super();
		
		this.studio = studio;
		// Registering before the items exist is fine because the listener fires only when the menu
		// is shown, and by then the constructor has filled every field.
		addPopupMenuListener(this);
		
		//-Create each of the menu items
		miOpen = new JMenuItem();
        miOpen.setText( getBundleString("miOpen.text"));
        // The studio dispatches on this command string rather than on the source item, so the
        // toolbar button carrying the same string triggers the same action.
        miOpen.setActionCommand("cmd.open");
        miOpen.addActionListener(studio);
		
        miEncrypt = new JMenuItem();
        miEncrypt.setText( getBundleString("miEncrypt.text"));
        miEncrypt.setActionCommand("cmd.encrypt");
        miEncrypt.addActionListener(studio);
        miEncrypt.setIcon(Icons.encryptIconSm);
        
        miSign = new JMenuItem();
        miSign.setText( getBundleString("miSign.text"));
        miSign.setActionCommand("cmd.sign");
        miSign.addActionListener(studio);
        miSign.setIcon(Icons.signIconSm);
        
        miEncryptAndSign = new JMenuItem();
        miEncryptAndSign.setText( getBundleString("miEncryptAndSign.text"));
        miEncryptAndSign.setActionCommand("cmd.encryptAndSign");
        miEncryptAndSign.addActionListener(studio);
        miEncryptAndSign.setIcon(Icons.encryptAndSignIconSm);
        
        miVerify = new JMenuItem();
        miVerify.setText( getBundleString("miVerify.text"));
        miVerify.setActionCommand("cmd.verify");
        miVerify.addActionListener(studio);
        miVerify.setIcon(Icons.verifyIconSm);
        
        miDecryptAndVerify = new JMenuItem();
        miDecryptAndVerify.setText( getBundleString("miDecryptAndVerify.text"));
        miDecryptAndVerify.setActionCommand("cmd.decryptAndVerify");
        miDecryptAndVerify.addActionListener(studio);
        miDecryptAndVerify.setIcon(Icons.decryptAndVerifyIconSm);
        
        miNewDir = new JMenuItem();
        miNewDir.setText( getBundleString("miCreateDir.text"));
        miNewDir.setActionCommand("cmd.newDirectory");
        miNewDir.addActionListener(studio);
        
        miRename = new JMenuItem();
        miRename.setText( getBundleString("miRename.text"));
        miRename.setActionCommand("cmd.rename");
        miRename.addActionListener(studio);
        
        miDelete = new JMenuItem();
        miDelete.setText( getBundleString("miDelete.text"));
        miDelete.setActionCommand("cmd.deleteFiles");
        miDelete.addActionListener(studio);
        
        miRefresh = new JMenuItem();
        miRefresh.setText( getBundleString("miRefresh.text"));
        miRefresh.setActionCommand("cmd.refresh");
        miRefresh.addActionListener(studio);
        miRefresh.setIcon(Icons.refreshIconSm);
        
        //-Add the menu items to the popup menu
        add(miOpen);
        // Separators split the menu into open, encrypt/sign, decrypt/verify, file management and
        // refresh groups.
        addSeparator();
        add(miEncrypt);
        add(miSign);
        add(miEncryptAndSign);
        addSeparator();
        // Decrypt-and-verify is added before verify, the reverse of creation order; only these add
        // calls set the on-screen order.
        add(miDecryptAndVerify);
        add(miVerify);
        addSeparator();
        add(miNewDir);
        add(miRename);
        add(miDelete);
        addSeparator();
        add(miRefresh);
        
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {			
	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {		
	}

	/**
	 * Runs just before each display, so item states reflect the selection at that moment. Example:
	 * with 2 files selected, Open and Rename are disabled because they need exactly 1, while the
	 * crypto tasks and Delete are enabled; with 0 selected only New Directory and Refresh stay
	 * enabled, because this method never touches them.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		OpenPGPTasksPanel fileExplorer = studio.getFileExplorer();
		
		int selectionCount = fileExplorer.getFileSelectionCount();
		miOpen.setEnabled(selectionCount == 1);
		miEncrypt.setEnabled(selectionCount > 0);
		miSign.setEnabled(selectionCount > 0);
		miEncryptAndSign.setEnabled(selectionCount > 0);
		miDecryptAndVerify.setEnabled(selectionCount > 0);
		miVerify.setEnabled(selectionCount > 0);
		miRename.setEnabled(selectionCount == 1);
		
		//-Disable the delete menu item if no files are selected
		miDelete.setEnabled(selectionCount > 0);
	}
	
	/**
	 * Loads the OpenPGPMenuBar bundle, not one named for this class, so the popup shares the menu
	 * bar's texts; getString throws MissingResourceException for an absent key, which would
	 * surface from the constructor.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPMenuBar").getString(key);
	}
}
