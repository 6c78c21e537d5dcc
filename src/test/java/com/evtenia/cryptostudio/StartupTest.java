/*
 * Checks that constructing the application with no arguments opens the main window titled with the
 * product name, with two tabs and four menus in a fixed order. It also checks that startup
 * restores the tab stored in the system preferences, creates the default public keyring and the
 * logs folder, and removes a report file found in the reports folder. The report file and the XML
 * preferences are written before the constructor runs so that startup finds them. The window is
 * disposed on the event thread in the finally block, so a failed assertion still closes it.
 */
package com.evtenia.cryptostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startsWithTabsMenusDataFoldersAndSavedPreferences() throws Exception {
		GAPConstants.REPORTS_DIR.mkdirs();
		File oldReport = new File(GAPConstants.REPORTS_DIR, "report_123.html");
		oldReport.createNewFile();
		GAPConstants.CONFIG_DIR.mkdirs();
		Properties saved = new Properties();
		saved.setProperty("lastVisitedTab", "1");
		OutputStream out = new FileOutputStream(GAPConstants.SYSTEM_PREFERENCES);
		saved.storeToXML(out, null);
		out.close();

		new CryptoStudioApplication(new String[0]);
		final CryptoStudio studio = Gui.waitFor(CryptoStudio.class);
		try {
			assertEquals(ProductInformation.PRODUCT_NAME, studio.getTitle());
			JTabbedPane tabs = Gui.find(studio.getContentPane(), JTabbedPane.class);
			assertEquals(2, tabs.getTabCount());
			assertEquals("Key Manager", tabs.getTitleAt(0));
			assertEquals("OpenPGP Tasks", tabs.getTitleAt(1));
			// The selected index 1 is the lastVisitedTab value stored in the preferences above.
			assertEquals(1, tabs.getSelectedIndex());
			JMenuBar menus = studio.getJMenuBar();
			String[] names = { "File", "Keys", "Tasks", "Help" };
			assertEquals(names.length, menus.getMenuCount());
			for (int i = 0; i < names.length; i++)
				assertEquals(names[i], menus.getMenu(i).getText());
			assertTrue(GAPPreferences.getInstance().getDefaultPublicKeyring().isFile());
			assertTrue(GAPConstants.LOGS_DIR.isDirectory());
			assertFalse(oldReport.exists());
		} finally {
			Gui.edt(new Callable<Object>() {
				public Object call() {
					studio.dispose();
					return null;
				}
			});
		}
	}
}
