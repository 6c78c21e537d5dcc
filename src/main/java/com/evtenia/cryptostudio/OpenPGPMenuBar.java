/*
 * Builds the main window's menu bar with File, Keys, Tasks and Help menus. Every item sends its
 * action command to the single CryptoStudio instance, which is registered as each item's
 * ActionListener. The File, Keys and Tasks menus each listen to their own open and close events
 * and read studio.getTabSelected() each time. Tab 0 turns on the key items, and tab 1 turns on the
 * file task items. When a menu opens, Keys and Tasks narrow their items further by the current
 * selection count in the key manager panel or the file explorer. When a menu closes or is
 * cancelled, the items go back to a blanket state for that tab.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.gui.GUIUtil;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class OpenPGPMenuBar extends JMenuBar {

	private static final long serialVersionUID = 4100986371823182416L;

	/**
	 * Shared by all the inner menus, which read it in their constructors to register listeners and
	 * again in every menu event to find the active tab and panels.
	 */
	private CryptoStudio studio = null;

	public OpenPGPMenuBar(CryptoStudio studio) {
		super();
		this.studio = studio;
		// Runs after the field is assigned, because the inner menu constructors pass studio to
		// addActionListener and pass it to HelpMenu; otherwise they would receive null.
		initComponents();
	}

	private void initComponents() {
		add(new FileMenu());
		add(new KeysMenu());
		add(new TasksMenu());
		add(new HelpMenu(studio));
	}

	/**
	 * Only Preferences depends on the tab: it is enabled on tab 0 and disabled on tab 1. Exit is
	 * never changed. Any other tab value leaves Preferences as it last was.
	 */
	private class FileMenu extends JMenu implements MenuListener {
		private static final long serialVersionUID = -8298796831596928693L;

		private JMenuItem miPreferences, miExit;

		public FileMenu() {
			super();
			setText(getBundleString("menuFile.text"));
			this.addMenuListener(this);
			miPreferences = new JMenuItem();
			miPreferences.setText(getBundleString("miPreferences.text"));
			miPreferences.setActionCommand("cmd.preferences");
			// P with GUIUtil's accelerator mask triggers cmd.preferences without opening the menu,
			// but only while the item is enabled, because a disabled item ignores its accelerator.
			miPreferences.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, GUIUtil.ACCELERATOR_MASK));
			miPreferences.addActionListener(studio);
			miExit = new JMenuItem();
			miExit.setText(getBundleString("miExit.text"));
			miExit.setActionCommand("cmd.exit");
			miExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, GUIUtil.ACCELERATOR_MASK));
			miExit.addActionListener(studio);

			add(miPreferences);
			add(miExit);
		}

		/**
		 * All three handlers in this menu apply the same rule, so Preferences matches the tab
		 * whether the menu is opening, closing or cancelled.
		 */
		public void menuCanceled(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				this.miPreferences.setEnabled(true);
			} else if (selectedTab == 1) {
				this.miPreferences.setEnabled(false);
			}
		}

		public void menuDeselected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				this.miPreferences.setEnabled(true);
			} else if (selectedTab == 1) {
				this.miPreferences.setEnabled(false);
			}
		}

		public void menuSelected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				this.miPreferences.setEnabled(true);
			} else if (selectedTab == 1) {
				this.miPreferences.setEnabled(false);
			}
		}
	}

	/**
	 * Key management items that are active on tab 0 and disabled on tab 1. Opening the menu on tab
	 * 0 also applies rules based on the key selection.
	 */
	private class KeysMenu extends JMenu implements MenuListener {

		private static final long serialVersionUID = -385575900332678554L;

		private JMenuItem miNewKeyRing = null;
		private JMenuItem miOpenKeyRing = null;
		private JMenuItem miNewKey;
		private JMenuItem miDeleteKey;
		private JMenuItem miExportPublicKeys;
		private JMenuItem miExportKeyPairs;
		private JMenuItem miImportKeys;
		private JMenuItem miChangePassphrase = null;
		private JMenuItem miProperties;

		public KeysMenu() {
			super();
			setText(getBundleString("menuKeys.text"));

			miNewKeyRing = new JMenuItem();
			miNewKeyRing.setText(getBundleString("miNewKeyring.text"));
			miNewKeyRing.setActionCommand("cmd.newKeyring");
			miNewKeyRing.addActionListener(studio);

			miOpenKeyRing = new JMenuItem();
			miOpenKeyRing.setText(getBundleString("miOpenKeyring.text"));
			miOpenKeyRing.setActionCommand("cmd.openKeyring");
			miOpenKeyRing.addActionListener(studio);

			miNewKey = new JMenuItem();
			miNewKey.setText(getBundleString("miNewKey.text"));
			miNewKey.setActionCommand("cmd.newKey");
			miNewKey.addActionListener(studio);
			miNewKey.setIcon(Icons.newKeyIconSm);

			miDeleteKey = new JMenuItem();
			miDeleteKey.setText(getBundleString("miDeleteKeys.text"));
			miDeleteKey.setActionCommand("cmd.deleteKeys");
			miDeleteKey.addActionListener(studio);
			miDeleteKey.setIcon(Icons.deleteKeyIconSm);

			miExportPublicKeys = new JMenuItem();
			miExportPublicKeys.setText(getBundleString("miExportPublicKeys.text"));
			miExportPublicKeys.setActionCommand("cmd.exportPublicKeys");
			miExportPublicKeys.addActionListener(studio);
			miExportPublicKeys.setIcon(Icons.exportPublicKeyIconSm);

			miExportKeyPairs = new JMenuItem();
			miExportKeyPairs.setText(getBundleString("miExportKeyPairs.text"));
			miExportKeyPairs.setActionCommand("cmd.exportKeyPairs");
			miExportKeyPairs.addActionListener(studio);
			miExportKeyPairs.setIcon(Icons.exportKeyPairIconSm);

			miImportKeys = new JMenuItem();
			miImportKeys.setText(getBundleString("miImportKeys.text"));
			miImportKeys.setActionCommand("cmd.importKeys");
			miImportKeys.addActionListener(studio);
			miImportKeys.setIcon(Icons.importPublicKeyIconSm);

			miChangePassphrase = new JMenuItem();
			miChangePassphrase.setText(getBundleString("miChangePassphrase.text"));
			miChangePassphrase.setActionCommand("cmd.changePassphrase");
			miChangePassphrase.addActionListener(studio);

			miProperties = new JMenuItem();
			miProperties.setText(getBundleString("miProperties.text"));
			miProperties.setActionCommand("cmd.keyProperties");
			miProperties.addActionListener(studio);

			add(miNewKeyRing);
			add(miOpenKeyRing);
			addSeparator();
			add(miNewKey);
			add(miDeleteKey);
			addSeparator();
			add(miExportPublicKeys);
			add(miExportKeyPairs);
			add(miImportKeys);
			addSeparator();
			add(miChangePassphrase);
			add(miProperties);

			// Registered last, after all items exist, so no handler can run while an item field is
			// still null.
			this.addMenuListener(this);
		}

		/**
		 * On close or cancel, tab 0 turns on every key item regardless of selection; the rules
		 * that depend on selection are applied again only in menuSelected. None of these items has
		 * an accelerator, so this state only matters until the menu next opens.
		 */
		public void menuCanceled(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				miNewKeyRing.setEnabled(true);
				miOpenKeyRing.setEnabled(true);
				miNewKey.setEnabled(true);
				miDeleteKey.setEnabled(true);
				miExportPublicKeys.setEnabled(true);
				miExportKeyPairs.setEnabled(true);
				miImportKeys.setEnabled(true);
				miChangePassphrase.setEnabled(true);
				miProperties.setEnabled(true);
			} else if (selectedTab == 1) {
				miNewKeyRing.setEnabled(false);
				miOpenKeyRing.setEnabled(false);
				miNewKey.setEnabled(false);
				miDeleteKey.setEnabled(false);
				miExportPublicKeys.setEnabled(false);
				miExportKeyPairs.setEnabled(false);
				miImportKeys.setEnabled(false);
				miChangePassphrase.setEnabled(false);
				miProperties.setEnabled(false);
			}
		}

		public void menuDeselected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				miNewKeyRing.setEnabled(true);
				miOpenKeyRing.setEnabled(true);
				miNewKey.setEnabled(true);
				miDeleteKey.setEnabled(true);
				miExportPublicKeys.setEnabled(true);
				miExportKeyPairs.setEnabled(true);
				miImportKeys.setEnabled(true);
				miChangePassphrase.setEnabled(true);
				miProperties.setEnabled(true);
			} else if (selectedTab == 1) {
				miNewKeyRing.setEnabled(false);
				miOpenKeyRing.setEnabled(false);
				miNewKey.setEnabled(false);
				miDeleteKey.setEnabled(false);
				miExportPublicKeys.setEnabled(false);
				miExportKeyPairs.setEnabled(false);
				miImportKeys.setEnabled(false);
				miChangePassphrase.setEnabled(false);
				miProperties.setEnabled(false);
			}
		}

		/**
		 * Runs as the menu opens, so the enabled items reflect the key manager panel's selection
		 * at that moment.
		 */
		public void menuSelected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				OpenPGPKeyManagerPanel kmp = studio.getKeyManagerPanel();
				int selectionCount = kmp.getKeySelectionCount();
				OpenPGPKeyEntry entry = kmp.getSelectedEntry();
				miNewKeyRing.setEnabled(true);
				miOpenKeyRing.setEnabled(true);
				miNewKey.setEnabled(true);
				// Delete and both exports need at least one key. For example, with 3 keys selected
				// these three are enabled, while Change Passphrase and Properties are disabled
				// because the count is not 1.
				miDeleteKey.setEnabled(selectionCount > 0);
				miExportPublicKeys.setEnabled(selectionCount > 0);
				miExportKeyPairs.setEnabled(selectionCount > 0);
				miImportKeys.setEnabled(true);
				// The && short-circuits, so entry.isKeyPair() is only called when exactly one key
				// is selected. The passphrase item also needs that single entry to be a key pair.
				miChangePassphrase.setEnabled(selectionCount == 1 && entry.isKeyPair());
				miProperties.setEnabled(selectionCount == 1);
			} else if (selectedTab == 1) {
				miNewKeyRing.setEnabled(false);
				miOpenKeyRing.setEnabled(false);
				miNewKey.setEnabled(false);
				miDeleteKey.setEnabled(false);
				miExportPublicKeys.setEnabled(false);
				miExportKeyPairs.setEnabled(false);
				miImportKeys.setEnabled(false);
				miChangePassphrase.setEnabled(false);
				miProperties.setEnabled(false);
			}
		}
	}

	/**
	 * File task items that mirror KeysMenu: they are disabled on tab 0 and enabled on tab 1.
	 * Opening the menu on tab 1 also applies rules based on the file selection.
	 */
	private class TasksMenu extends JMenu implements MenuListener {

		private static final long serialVersionUID = -3692929671501052194L;

		private JMenuItem miEncrypt, miSign, miEncryptAndSign, miVerify, miDecryptAndVerify, miOpen;
		private JMenuItem miCreateDir = new JMenuItem();
		private JMenuItem miRename = new JMenuItem();
		private JMenuItem miDelete = new JMenuItem();
		private JMenuItem miRefresh = new JMenuItem();

		public TasksMenu() {
			super();
			setText(getBundleString("menuTasks.text"));
			this.addMenuListener(this);

			miEncrypt = new JMenuItem();
			miEncrypt.setText(getBundleString("miEncrypt.text"));
			miEncrypt.setActionCommand("cmd.encrypt");
			miEncrypt.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, GUIUtil.ACCELERATOR_MASK));
			miEncrypt.addActionListener(studio);
			miEncrypt.setIcon(Icons.encryptIconSm);

			miSign = new JMenuItem();
			miSign.setText(getBundleString("miSign.text"));
			miSign.setActionCommand("cmd.sign");
			miSign.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, GUIUtil.ACCELERATOR_MASK));
			miSign.addActionListener(studio);
			miSign.setIcon(Icons.signIconSm);

			miEncryptAndSign = new JMenuItem();
			miEncryptAndSign.setText(getBundleString("miEncryptAndSign.text"));
			miEncryptAndSign.setActionCommand("cmd.encryptAndSign");
			// E with the accelerator mask plus Shift, which keeps it apart from Encrypt's plain E.
			miEncryptAndSign.setAccelerator(
					KeyStroke.getKeyStroke(KeyEvent.VK_E, GUIUtil.ACCELERATOR_MASK + InputEvent.SHIFT_MASK));
			miEncryptAndSign.addActionListener(studio);
			miEncryptAndSign.setIcon(Icons.encryptAndSignIconSm);

			miDecryptAndVerify = new JMenuItem();
			miDecryptAndVerify.setText(getBundleString("miDecryptAndVerify.text"));
			miDecryptAndVerify.setActionCommand("cmd.decryptAndVerify");
			miDecryptAndVerify.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, GUIUtil.ACCELERATOR_MASK));
			miDecryptAndVerify.addActionListener(studio);
			miDecryptAndVerify.setIcon(Icons.decryptAndVerifyIconSm);

			miVerify = new JMenuItem();
			miVerify.setText(getBundleString("miVerify.text"));
			miVerify.setActionCommand("cmd.verify");
			miVerify.setAccelerator(
					KeyStroke.getKeyStroke(KeyEvent.VK_V, GUIUtil.ACCELERATOR_MASK + InputEvent.SHIFT_MASK));
			miVerify.addActionListener(studio);
			miVerify.setIcon(Icons.verifyIconSm);

			miCreateDir = new JMenuItem();
			miCreateDir.setText(getBundleString("miCreateDir.text"));
			miCreateDir.setActionCommand("cmd.newDirectory");
			miCreateDir.setAccelerator(
					KeyStroke.getKeyStroke(KeyEvent.VK_N, GUIUtil.ACCELERATOR_MASK + KeyEvent.SHIFT_MASK));
			miCreateDir.addActionListener(studio);

			miOpen = new JMenuItem();
			miOpen.setText(getBundleString("miOpen.text"));
			miOpen.setActionCommand("cmd.open");
			miOpen.addActionListener(studio);

			miRename = new JMenuItem();
			miRename.setText(getBundleString("miRename.text"));
			miRename.setActionCommand("cmd.rename");
			miRename.addActionListener(studio);

			miDelete = new JMenuItem();
			miDelete.setText(getBundleString("miDelete.text"));
			miDelete.setActionCommand("cmd.deleteFiles");
			miDelete.addActionListener(studio);

			miRefresh = new JMenuItem();
			miRefresh.setText(getBundleString("miRefresh.text"));
			miRefresh.setActionCommand("cmd.refresh");
			miRefresh.addActionListener(studio);
			miRefresh.setIcon(Icons.refreshIconSm);

			add(miEncrypt);
			add(miSign);
			add(miEncryptAndSign);
			addSeparator();
			add(miDecryptAndVerify);
			add(miVerify);
			addSeparator();
			add(miCreateDir);
			addSeparator();
			add(miOpen);
			add(miRename);
			add(miDelete);
			addSeparator();
			add(miRefresh);
		}

		/**
		 * On tab 1, closing or cancelling turns on every task item, even those that need a
		 * selection. Their accelerators therefore stay active while the menu is closed, even with
		 * no files selected. On tab 0 they all stay off, so the task accelerators do nothing
		 * there.
		 */
		public void menuCanceled(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				miEncrypt.setEnabled(false);
				miSign.setEnabled(false);
				miEncryptAndSign.setEnabled(false);
				miDecryptAndVerify.setEnabled(false);
				miVerify.setEnabled(false);
				miCreateDir.setEnabled(false);
				miOpen.setEnabled(false);
				miRename.setEnabled(false);
				miDelete.setEnabled(false);
				miRefresh.setEnabled(false);
			} else if (selectedTab == 1) {
				miEncrypt.setEnabled(true);
				miSign.setEnabled(true);
				miEncryptAndSign.setEnabled(true);
				miDecryptAndVerify.setEnabled(true);
				miVerify.setEnabled(true);
				miCreateDir.setEnabled(true);
				miOpen.setEnabled(true);
				miRename.setEnabled(true);
				miDelete.setEnabled(true);
				miRefresh.setEnabled(true);
			}
		}

		public void menuDeselected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				miEncrypt.setEnabled(false);
				miSign.setEnabled(false);
				miEncryptAndSign.setEnabled(false);
				miDecryptAndVerify.setEnabled(false);
				miVerify.setEnabled(false);
				miCreateDir.setEnabled(false);
				miOpen.setEnabled(false);
				miRename.setEnabled(false);
				miDelete.setEnabled(false);
				miRefresh.setEnabled(false);
			} else if (selectedTab == 1) {
				miEncrypt.setEnabled(true);
				miSign.setEnabled(true);
				miEncryptAndSign.setEnabled(true);
				miDecryptAndVerify.setEnabled(true);
				miVerify.setEnabled(true);
				miCreateDir.setEnabled(true);
				miOpen.setEnabled(true);
				miRename.setEnabled(true);
				miDelete.setEnabled(true);
				miRefresh.setEnabled(true);
			}
		}

		/**
		 * As the menu opens on tab 1, items are gated by how many files the explorer has selected.
		 * For example, with 0 files selected only Create Directory and Refresh are enabled, and
		 * with 1 or more files selected every item is enabled.
		 */
		public void menuSelected(MenuEvent e) {
			int selectedTab = studio.getTabSelected();
			if (selectedTab == 0) {
				miEncrypt.setEnabled(false);
				miSign.setEnabled(false);
				miEncryptAndSign.setEnabled(false);
				miDecryptAndVerify.setEnabled(false);
				miVerify.setEnabled(false);
				miCreateDir.setEnabled(false);
				miOpen.setEnabled(false);
				miRename.setEnabled(false);
				miDelete.setEnabled(false);
				miRefresh.setEnabled(false);
			} else if (selectedTab == 1) {
				OpenPGPTasksPanel fe = studio.getFileExplorer();
				int selectionCount = fe.getFileSelectionCount();
				miEncrypt.setEnabled(selectionCount > 0);
				miSign.setEnabled(selectionCount > 0);
				miEncryptAndSign.setEnabled(selectionCount > 0);
				miDecryptAndVerify.setEnabled(selectionCount > 0);
				miVerify.setEnabled(selectionCount > 0);
				miCreateDir.setEnabled(true);
				miOpen.setEnabled(selectionCount > 0);
				miRename.setEnabled(selectionCount > 0);
				miDelete.setEnabled(selectionCount > 0);
				miRefresh.setEnabled(true);
			}
		}

	}

	/**
	 * Returns the String for the specified <code>key</code>
	 * 
	 * @param key
	 *            The key you want to have an ResourceBundle String for.
	 * @return Returns the String for the specified <code>key</code>.
	 */
	public static String getBundleString(String key) {
		// The bundle is looked up again on every call. ResourceBundle.getString throws
		// MissingResourceException if the key is absent.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPMenuBar");
		return bundle.getString(key);
	}
}
