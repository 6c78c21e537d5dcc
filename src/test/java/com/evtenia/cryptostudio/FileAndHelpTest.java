/*
 * Drives the running desktop application through its command strings and dialogs. Before each test
 * the preferences file is deleted, a new application is started, and the test waits for the main
 * window and selects its first tab. After each test the window is disposed on the event thread.
 * The tests fill in dialog fields and click buttons on the event thread. They read back the
 * message each dialog shows and check the effects left in the preferences file, the log, the
 * keyrings and a file of opened addresses. The exits helper turns the program's exit into an
 * exception, so quitting can be tested without ending the test run.
 */
package com.evtenia.cryptostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAndHelpTest {
	private CryptoStudioApplication app;
	private CryptoStudio studio;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Deleting the preferences file makes each test start from the program's defaults.
	 */
	@Before
	public void start() throws Exception {
		GAPConstants.SYSTEM_PREFERENCES.delete();
		app = new CryptoStudioApplication(new String[0]);
		studio = Gui.waitFor(CryptoStudio.class);
		Gui.edt(() -> {
			Gui.find(studio.getContentPane(), javax.swing.JTabbedPane.class).setSelectedIndex(0);
			return null;
		});
	}

	@After
	public void stop() throws Exception {
		Gui.edt(() -> {
			studio.dispose();
			return null;
		});
	}

	@Test
	public void preferencesCreateTheKeyringsSaveTheAlgorithmsAndAreReadBack() throws Exception {
		// The keyrings go under the program's data folder and are deleted first, so saving must
		// ask to create them.
		File dir = new File(GAPConstants.DATA_HOME_DIR, "preferred");
		File pub = new File(dir, "new.pkr"), sec = new File(dir, "new.skr");
		dir.mkdirs();
		pub.delete();
		sec.delete();
		command("cmd.preferences");
		PreferencesDialog dlg = Gui.waitFor(PreferencesDialog.class);
		Gui.click(() -> {
			Gui.text(dlg, "txtPublicKeyring").setText(pub.getPath());
			Gui.text(dlg, "txtSecretKeyring").setText(sec.getPath());
			JList<?> hashes = Gui.field(dlg, "lstHashSelected");
			// Removing MD2 leaves six hash names, which are then expected in the saved file and in
			// new keys.
			hashes.setSelectedValue("MD2", false);
			Gui.button(dlg, "btnRmvHashAlgorithm").doClick();
			Gui.button(dlg, "btnSave").doClick();
		});
		// Answering yes creates both keyrings; the wait below holds until the key manager has
		// switched to the new public keyring.
		assertEquals("The keyrings specified do not exist. Would you like to create them?", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitUntil(() -> pub.equals(studio.getKeyManagerPanel().getKeyring().getPkrFile()));
		assertTrue(pub.isFile() && sec.isFile());

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(GAPConstants.SYSTEM_PREFERENCES)) {
			saved.loadFromXML(in);
		}
		assertEquals(sec.getAbsolutePath(), saved.getProperty("defaultSecretKeyring"));
		assertEquals("MD5|RIPEMD160|SHA1|SHA-256|SHA-384|SHA-512", saved.getProperty("hashAlgorithms"));
		// Clearing the in-memory list before reloading shows that the six names come from the
		// saved file.
		GAPPreferences.getInstance().setHashAlgorithms(null);
		GAPPreferences.getInstance().loadSystemProperties();
		assertEquals(java.util.Arrays.asList("MD5", "RIPEMD160", "SHA1", "SHA-256", "SHA-384", "SHA-512"),
				GAPPreferences.getInstance().getHashAlgorithms());
		// new keys carry the preferred algorithms
		int[] hashes = com.evtenia.crypto.pgp.PGPUtilities.getPreferredHashAlgorithms(com.evtenia.crypto.pgp.OpenPGPKeyringPairGenerator
				.getInstance().generateKeyringPair(1, 512, "P", "p@x", "pw".toCharArray(), 0).getMasterKey());
		// A key generated afterwards lists the preferred hashes in the saved order, MD5 first, six
		// in all.
		assertEquals("MD5", com.evtenia.crypto.pgp.PGPUtilities.getHashAlgorithmName(hashes[0]));
		assertEquals(6, hashes.length);
	}

	@Test
	public void preferencesRefuseAMissingKeyring() throws Exception {
		File pub = tmp.newFile("only.pkr"), sec = new File(tmp.getRoot(), "missing.skr");
		command("cmd.preferences");
		PreferencesDialog dlg = Gui.waitFor(PreferencesDialog.class);
		Gui.click(() -> {
			Gui.text(dlg, "txtPublicKeyring").setText(pub.getPath());
			Gui.text(dlg, "txtSecretKeyring").setText(sec.getPath());
			Gui.button(dlg, "btnSave").doClick();
		});
		// The public keyring exists but the secret one does not, so saving is refused with this
		// message.
		assertEquals("The secret keyring does not exist.", Gui.answer(JOptionPane.OK_OPTION));
		Gui.click(() -> {
			Gui.text(dlg, "txtPublicKeyring").setText(new File(tmp.getRoot(), "missing.pkr").getPath());
			Gui.button(dlg, "btnSave").doClick();
		});
		// With both files missing, the create question is answered no, and the dialog stays open.
		Gui.answer(JOptionPane.NO_OPTION);
		assertTrue(Gui.edt(() -> dlg.isShowing()));
		Gui.edt(() -> {
			Gui.button(dlg, "btnCancel").doClick();
			return null;
		});
		// Cancelling leaves nothing created and keeps the key manager on its previous keyring.
		assertFalse(sec.exists());
		assertFalse(pub.equals(studio.getKeyManagerPanel().getKeyring().getPkrFile()));
	}

	@Test
	public void exitFromTheMenuSavesTheWindowSize() throws Exception {
		Dimension size = new Dimension();
		exits(() -> {
			// A width of 1 is saved first, so a saved width equal to the window's can only come
			// from the exit handling.
			GAPPreferences.getInstance().setWindowWidth(1);
			GAPPreferences.getInstance().savePreferences();
			size.setSize(studio.getSize());
			studio.actionPerformed(new ActionEvent(studio, 0, "cmd.exit"));
			return null;
		});
		Properties saved = saved();
		assertEquals(String.valueOf(size.width), saved.getProperty("windowWidth"));
		assertEquals(String.valueOf(size.height), saved.getProperty("windowHeight"));
		// The exit command disposes the window before the program ends.
		assertFalse(studio.isDisplayable());
	}

	@Test
	public void closingTheWindowSavesItsSizeAndState() throws Exception {
		Dimension size = new Dimension();
		exits(() -> {
			GAPPreferences.getInstance().setWindowWidth(1);
			GAPPreferences.getInstance().savePreferences();
			size.setSize(studio.getSize());
			studio.dispatchEvent(new WindowEvent(studio, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertEquals(String.valueOf(size.width), saved().getProperty("windowWidth"));
		// "0" is the value of Frame.NORMAL, the window's state when it is neither maximized nor
		// iconified.
		assertEquals("0", saved().getProperty("extendedState"));
	}

	@Test
	public void checkForUpdatesFindsNone() throws Exception {
		command("cmd.update");
		File log = new File(GAPConstants.LOGS_DIR, "openpgpstudio.log");
		// Waits until the program's log contains "exited: 0"; the main window must still be
		// showing afterwards.
		Gui.waitUntil(() -> new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("exited: 0"));
		assertTrue(studio.isShowing());
	}

	@Test
	public void onlineHelpAndTheWebLinkGoToTheBrowser() throws Exception {
		File opened = new File(System.getenv("OPENED_URLS"));
		// The file named by OPENED_URLS is checked for the addresses the help and the link send
		// out; deleting it first keeps older entries from satisfying the wait.
		opened.delete();
		command("cmd.onlineHelp");
		Gui.waitUntil(() -> opened.isFile() && read(opened).contains("/documentation"));
		JEditorPane link = Gui.find(studio.getContentPane(), JEditorPane.class);
		Gui.edt(() -> {
			// Activates the first editor pane in the window with a null URL, and the second wait
			// expects "/automation" in the file.
			link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null));
			return null;
		});
		Gui.waitUntil(() -> read(opened).contains("/automation"));
	}

	@Test
	public void aboutShowsTheProductInformation() throws Exception {
		Gui.click(() -> app.showAboutDialog());
		AboutDialog dlg = Gui.waitFor(AboutDialog.class);
		String text = Gui.edt(() -> Gui.texts(dlg.getContentPane()));
		// Every product field must appear somewhere in the dialog's text; the failure message
		// shows the whole text.
		for (String value : new String[] { ProductInformation.PRODUCT_NAME, ProductInformation.VERSION,
				ProductInformation.BUILD, ProductInformation.VENDOR_NAME, ProductInformation.VENDOR_WEBSITE,
				ProductInformation.VENDOR_EMAIL, ProductInformation.COPYRIGHT })
			assertTrue(text, text.contains(value));
		Gui.edt(() -> {
			// Clicking the dialog's first button must close it.
			Gui.find(dlg.getContentPane(), AbstractButton.class).doClick();
			return null;
		});
		Gui.waitGone(AboutDialog.class);
	}

	@Test
	public void registrationChecksTheFormAndShowsTheServersRefusal() throws Exception {
		// Port 0 lets the server take a free port, and the system property points the program at
		// it.
		int port = registration.RegistrationServer.start(0);
		System.setProperty("com.evtenia.registrationURL", "http://localhost:" + port + "/register");
		command("cmd.register");
		RegistrationDialog dlg = Gui.waitFor(RegistrationDialog.class);
		// The form is checked in order: first the name, then the state choice, then the typed
		// state once "Other" is chosen.
		assertEquals("Please specify your name", register(dlg));
		for (String f : new String[] { "tfName", "tfCompany", "tfTitle", "tfPhone", "tfAddress1", "tfCity", "tfZip" })
			Gui.edt(() -> {
				Gui.text(dlg, f).setText("x");
				return null;
			});
		Gui.edt(() -> {
			Gui.text(dlg, "tfEmail").setText("reg@example.org");
			return null;
		});
		assertEquals("Please select a state/province", register(dlg));
		Gui.edt(() -> {
			Gui.<JComboBox<?>> field(dlg, "cbState").setSelectedItem("Other");
			return null;
		});
		assertEquals("Please specify state/province", register(dlg));
		Gui.edt(() -> {
			Gui.text(dlg, "tfState").setText("Somewhere");
			return null;
		});
		// Runs of whitespace are collapsed so the check does not depend on how the server's
		// refusal is wrapped.
		String refusal = register(dlg).replaceAll("\\s+", " ");
		assertTrue(refusal, refusal.contains("nothing was registered for reg@example.org"));
		// After the refusal the form stays open, so the test cancels it.
		assertTrue(Gui.edt(() -> dlg.isShowing()));
		Gui.edt(() -> {
			Gui.button(dlg, "butCancel").doClick();
			return null;
		});
	}

	@Test
	public void theApplicationShowsPreferencesAndQuits() throws Exception {
		Gui.click(() -> app.showPreferencesDialog());
		PreferencesDialog dlg = Gui.waitFor(PreferencesDialog.class);
		Gui.edt(() -> {
			Gui.button(dlg, "btnCancel").doClick();
			return null;
		});
		Gui.waitGone(PreferencesDialog.class);
		// Quitting through the application must end the program with status 0.
		exits(() -> {
			app.quit();
			return null;
		});
		assertFalse(studio.isDisplayable());
	}

	/**
	 * Clicks the approve button and returns the message shown, answering it with OK.
	 */
	private String register(RegistrationDialog dlg) throws Exception {
		Gui.click(() -> Gui.button(dlg, "butApprove").doClick());
		return Gui.answer(JOptionPane.OK_OPTION);
	}

	/** Runs the command, which must end the program; the end is caught so the tests go on. */
	private static void exits(Callable<Object> command) throws Exception {
		// Overriding checkPermission with an empty body permits all other operations; only exit is
		// turned into an exception carrying its status.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Gui.edt(command);
			// Reached only if the command returned without trying to end the program.
			throw new AssertionError("The program did not end");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// The manager is removed again, so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	/**
	 * Reads the preferences file as XML properties.
	 */
	private static Properties saved() throws Exception {
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(GAPConstants.SYSTEM_PREFERENCES)) {
			saved.loadFromXML(in);
		}
		return saved;
	}

	/**
	 * Sends a command string to the main window the way its menus do.
	 */
	private void command(String cmd) {
		Gui.click(() -> studio.actionPerformed(new ActionEvent(studio, 0, cmd)));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}




}
