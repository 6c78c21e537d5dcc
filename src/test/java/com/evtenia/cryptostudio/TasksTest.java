/*
 * Drives the OpenPGP tasks of one shared studio window from the user's side. Each test writes
 * files into a fresh temporary folder, opens their folder and selects them in the file explorer,
 * fires a command string, clicks through the dialogs that follow and reads the HTML report the
 * task leaves. Alice's and Bob's key pairs live in a keyring in the data home and are generated
 * only when it is empty. Before each test that keyring is set on the key manager and the private
 * key cache is emptied. Widgets are touched through Gui.edt, or through Gui.click where a modal
 * window may open.
 */
package com.evtenia.cryptostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPairGenerator;
import com.evtenia.fe.FileTree;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TasksTest {
	/**
	 * Shared by all tests: the window is taken once in start and disposed in stop.
	 */
	private static CryptoStudio studio;
	private static OpenPGPTasksPanel tasks;
	private static OpenPGPKeyringCollection keyring;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		studio = Gui.studio();
		tasks = studio.getFileExplorer();
		// Kept outside the temporary folder so the generated keys outlive each run, and key
		// generation happens only while the keyring files are new or empty.
		File dir = new File(GAPConstants.DATA_HOME_DIR, "tasks-test");
		dir.mkdirs();
		keyring = new OpenPGPKeyringCollection(new File(dir, "t.pkr"), new File(dir, "t.skr"));
		if (keyring.getAllEntries(false).isEmpty()) {
			OpenPGPKeyringPairGenerator generator = OpenPGPKeyringPairGenerator.getInstance();
			// These passphrases are the ones the tests type into the passphrase fields.
			keyring.addKeyringPair(generator.generateKeyringPair(1, 1024, "Alice Rsa", "alice@example.org", "alice pw".toCharArray(), 0));
			keyring.addKeyringPair(generator.generateKeyringPair(17, 1024, "Bob Dss", "bob@example.org", "bob pw".toCharArray(), 0));
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		Gui.edt(() -> {
			studio.dispose();
			return null;
		});
	}

	@Before
	public void useKeyring() throws Exception {
		// Drops unlocked keys so that each test's passphrase prompts start from nothing, which the
		// count of one prompt checked in a later test depends on.
		PrivateKeyCache.getInstance().clear();
		Gui.edt(() -> {
			// Restores the shared keyring after errorsLandInTheReport switches the key manager to
			// an empty one.
			studio.getKeyManagerPanel().setKeyring(keyring);
			return null;
		});
	}

	/** Lets the last background work of a test end before the next one starts. */
	@After
	public void idle() throws Exception {
		Gui.idle(studio);
	}

	@Test
	public void encryptToTwoRecipientsIntoAFolderWithPrefixSuffixAndDelete() throws Exception {
		File src = text("a.txt", "alpha");
		File out = tmp.newFolder("out");
		select(src);
		command("cmd.encrypt");
		EncryptionDialog dlg = Gui.waitFor(EncryptionDialog.class);
		JTable recipients = Gui.find(dlg.getContentPane(), JTable.class);
		// The renderer is asked for its label on the event thread; row 0 must show Alice's user
		// ID.
		String userCell = Gui.edt(() -> ((javax.swing.JLabel) recipients.prepareRenderer(recipients.getCellRenderer(0, 0), 0, 0)).getText());
		assertEquals("User", recipients.getColumnName(0));
		assertEquals("Alice Rsa <alice@example.org>", userCell);
		Gui.edt(() -> {
			// Rows 0 and 1 make both keys recipients, so Bob's passphrase can decrypt later;
			// clicking chkArmor gives the .asc ending, and with the prefix the output is
			// x_a.txt.asc.
			recipients.setRowSelectionInterval(0, 1);
			Gui.button(dlg, "chkArmor").doClick();
			Gui.button(dlg, "chkDelete").setSelected(true);
			Gui.button(dlg, "rdbCustomOutputDir").setSelected(true);
			Gui.text(dlg, "txtOutputDirectory").setText(out.getPath());
			Gui.text(dlg, "txtPrefix").setText("x_");
			Gui.button(dlg, "btnEncrypt").doClick();
			return null;
		});
		String report = report();
		File encrypted = new File(out, "x_a.txt.asc");
		assertTrue(report, report.contains(encrypted.getPath()));
		// chkDelete must have removed the source once it was encrypted.
		assertFalse(src.exists());
		assertTrue(new String(Files.readAllBytes(encrypted.toPath())).startsWith("-----BEGIN PGP MESSAGE-----"));
		assertFailed(report, 0);

		select(encrypted);
		command("cmd.decryptAndVerify");
		approve(DecryptionDialog.class, "butApprove");
		passphrase("bob pw");
		report = report();
		// Decryption writes a.txt into the same folder, dropping both the x_ prefix and the .asc
		// ending.
		assertEquals("alpha", read(new File(out, "a.txt")));
		assertFailed(report, 0);
	}

	@Test
	public void encryptAFolderRecursively() throws Exception {
		File dir = tmp.newFolder("docs");
		text("docs/one.txt", "1");
		new File(dir, "sub").mkdir();
		text("docs/sub/two.txt", "2");
		select(dir);
		command("cmd.encrypt");
		// With the dialog's defaults every file in the tree, the subfolder's too, gets a .pgp file
		// beside it.
		approve(EncryptionDialog.class, "btnEncrypt");
		assertFailed(report(), 0);
		assertTrue(new File(dir, "one.txt.pgp").isFile());
		assertTrue(new File(dir, "sub/two.txt.pgp").isFile());
	}

	@Test
	public void signEmbeddedAndDetachedThenVerifyBoth() throws Exception {
		File data = text("deed.txt", "i promise");
		select(data);
		command("cmd.sign");
		SignDialog dlg = Gui.waitFor(SignDialog.class);
		Gui.edt(() -> {
			Gui.text(dlg, "txtPassphrase").setText("alice pw");
			// The first signature uses Alice, a V3 signature and armour, and is detached as
			// deed.txt.asc beside the data.
			Gui.button(dlg, "chkUseV3Signature").setSelected(true);
			Gui.button(dlg, "chkArmor").doClick();
			Gui.button(dlg, "btnSign").doClick();
			return null;
		});
		File detached = new File(tmp.getRoot(), "deed.txt.asc");
		assertTrue(report().contains(detached.getPath()));

		select(data);
		command("cmd.sign");
		SignDialog dlg2 = Gui.waitFor(SignDialog.class);
		Gui.edt(() -> {
			// The second picks row 1, Bob, and clicking chkDetachedSignature turns detachment off,
			// so the data and signature go together into signed_deed.txt.pgp.
			Gui.find(dlg2.getContentPane(), JTable.class).setRowSelectionInterval(1, 1);
			Gui.text(dlg2, "txtPassphrase").setText("bob pw");
			Gui.button(dlg2, "chkDetachedSignature").doClick();
			Gui.text(dlg2, "txtPrefix").setText("signed_");
			Gui.button(dlg2, "btnSign").doClick();
			return null;
		});
		File embedded = new File(tmp.getRoot(), "signed_deed.txt.pgp");
		// Only closes the viewer so that the next window waited for is the verify dialog.
		report();

		File out = tmp.newFolder("verified");
		// One run verifies both files, and each signer must then appear in the report.
		select(detached, embedded);
		command("cmd.verify");
		VerifyDialog vd = Gui.waitFor(VerifyDialog.class);
		Gui.edt(() -> {
			Gui.button(vd, "radioCustomOutputDir").setSelected(true);
			Gui.text(vd, "tfOutputDir").setText(out.getPath());
			Gui.button(vd, "butApprove").doClick();
			return null;
		});
		String report = report();
		assertFailed(report, 0);
		// User IDs appear HTML-escaped in the report.
		assertSigner(report, "Alice Rsa &lt;alice@example.org&gt;");
		assertSigner(report, "Bob Dss &lt;bob@example.org&gt;");
		assertEquals("i promise", read(new File(out, "deed.txt")));
	}

	@Test
	public void encryptAndSignThenDecryptAndVerifyAsksThePassphraseOnce() throws Exception {
		File a = text("m1.txt", "first"), b = text("m2.txt", "second");
		select(a, b);
		command("cmd.encryptAndSign");
		// The sign dialog comes before the encryption dialog: Alice signs, and row 1, Bob, is the
		// recipient.
		SignDialog sd = Gui.waitFor(SignDialog.class);
		Gui.edt(() -> {
			Gui.text(sd, "txtPassphrase").setText("alice pw");
			Gui.button(sd, "btnSign").doClick();
			return null;
		});
		EncryptionDialog ed = Gui.waitFor(EncryptionDialog.class);
		Gui.edt(() -> {
			Gui.find(ed.getContentPane(), JTable.class).setRowSelectionInterval(1, 1);
			Gui.button(ed, "btnEncrypt").doClick();
			return null;
		});
		assertFailed(report(), 0);
		// Removing the sources lets the final assertions show that decryption recreated them at
		// the same paths.
		a.delete();
		b.delete();

		select(new File(tmp.getRoot(), "m1.txt.pgp"), new File(tmp.getRoot(), "m2.txt.pgp"));
		// Counting starts before the command so every passphrase window of the decryption is seen;
		// one prompt must serve both files.
		final AtomicInteger prompts = countPrompts();
		command("cmd.decryptAndVerify");
		approve(DecryptionDialog.class, "butApprove");
		passphrase("bob pw");
		String report = report();
		assertFailed(report, 0);
		assertEquals(1, prompts.get());
		assertSigner(report, "Alice Rsa &lt;alice@example.org&gt;");
		assertEquals("first", read(a));
		assertEquals("second", read(b));
	}

	@Test
	public void decryptFiltersTheFilesOfAFolder() throws Exception {
		File dir = tmp.newFolder("mixed");
		text("mixed/keep.txt", "plain");
		text("mixed/secret.txt", "hidden");
		// Only secret.txt is encrypted and then deleted, so the folder holds keep.txt and
		// secret.txt.pgp.
		select(new File(dir, "secret.txt"));
		command("cmd.encrypt");
		approve(EncryptionDialog.class, "btnEncrypt");
		report();
		new File(dir, "secret.txt").delete();

		select(dir);
		command("cmd.decrypt");
		approve(DecryptionDialog.class, "butApprove");
		// Alice's passphrase unlocks the file, so the default recipient choice includes her key.
		passphrase("alice pw");
		String report = report();
		assertFailed(report, 0);
		assertTrue(report, report.contains("<td>1</td>"));
		assertEquals("hidden", read(new File(dir, "secret.txt")));
	}

	@Test
	public void errorsLandInTheReport() throws Exception {
		// Plain text behind a .pgp name must fail as not encrypted.
		File plain = text("plain.pgp", "not OpenPGP at all");
		File data = text("will.txt", "to Bob");
		signAsAlice(data);
		// Overwriting the file after Alice signed it makes its detached will.txt.sig signature
		// bad.
		text("will.txt", "to Eve");

		select(plain);
		command("cmd.decryptAndVerify");
		approve(DecryptionDialog.class, "butApprove");
		String report = report();
		assertFailed(report, 1);
		assertTrue(report, report.contains("Not an encrypted message"));

		select(new File(tmp.getRoot(), "will.txt.sig"));
		command("cmd.verify");
		approve(VerifyDialog.class, "butApprove");
		report = report();
		assertFailed(report, 1);
		assertTrue(report, report.contains("Bad Signature"));

		File dir = tmp.newFolder("strangers");
		Gui.edt(() -> {
			// With an empty keyring in a new folder, the signer of the same signature is unknown.
			studio.getKeyManagerPanel().setKeyring(new File(dir, "s.pkr"), new File(dir, "s.skr"));
			return null;
		});
		select(new File(tmp.getRoot(), "will.txt.sig"));
		command("cmd.verify");
		approve(VerifyDialog.class, "butApprove");
		assertTrue(report().contains("Unknown signer"));
	}

	@Test
	public void aWrongPassphraseIsRefused() throws Exception {
		File src = text("w.txt", "w");
		select(src);
		command("cmd.encrypt");
		approve(EncryptionDialog.class, "btnEncrypt");
		report();
		select(new File(tmp.getRoot(), "w.txt.pgp"));
		command("cmd.decrypt");
		approve(DecryptionDialog.class, "butApprove");
		PasswordDialog dlg = Gui.waitFor(PasswordDialog.class);
		// Gui.click is used since Continue opens a message box; Gui.answer dismisses it with OK
		// and returns its text, and Cancel then ends the task with one failure.
		Gui.click(() -> {
			Gui.text(dlg, "txtPassphrase").setText("bob pw");
			Gui.button(dlg, "btnContinue").doClick();
		});
		assertEquals("The passphrase is not valid for any of the keys.", Gui.answer(JOptionPane.OK_OPTION));
		Gui.edt(() -> {
			Gui.button(dlg, "btnCancel").doClick();
			return null;
		});
		String report = report();
		assertFailed(report, 1);
		assertTrue(report, report.contains("Could not extract the private key"));
	}

	@Test
	public void startingWithAFileRunsTheTaskItsTypeCallsFor() throws Exception {
		File data = text("arg.txt", "argument");
		signAsAlice(data);
		final File sig = new File(tmp.getRoot(), "arg.txt.sig");
		// Passing a signature file as a program argument opens the verify dialog without any menu
		// command.
		Gui.click(() -> studio.setArguments(new String[] { sig.getPath() }));
		approve(VerifyDialog.class, "butApprove");
		String report = report();
		assertFailed(report, 0);
		assertTrue(report, report.contains("Alice Rsa"));
	}

	@Test
	public void fileExplorerCreatesOpensRenamesAndDeletes() throws Exception {
		File home = tmp.getRoot();
		select(text("taken.txt", "t"));
		command("cmd.newDirectory");
		NewDirectoryDialog nd = Gui.waitFor(NewDirectoryDialog.class);
		Gui.edt(() -> {
			Gui.find(nd.getContentPane(), JTextComponent.class).setText("made");
			Gui.button(nd, "butCreate").doClick();
			return null;
		});
		Gui.waitUntil(() -> new File(home, "made").isDirectory());

		File old = text("old.txt", "o");
		select(old);
		command("cmd.rename");
		rename("new.txt");
		Gui.waitUntil(() -> new File(home, "new.txt").isFile() && !old.exists());
		select(new File(home, "new.txt"));
		command("cmd.rename");
		// The path runs through a folder that does not exist, so the rename must fail with a
		// message box.
		rename("made/../nowhere/x.txt");
		assertEquals("Rename Failed", Gui.answer(JOptionPane.OK_OPTION));

		File made = new File(home, "made");
		select(made);
		command("cmd.deleteFiles");
		Gui.answer(JOptionPane.YES_OPTION);
		// Waiting for the glass pane to hide as well as for the folder to go keeps the next step
		// from starting while the window is still covered.
		Gui.waitUntil(() -> !made.exists() && !studio.getGlassPane().isVisible());

		File signed = text("open.txt", "o");
		select(signed);
		command("cmd.encrypt");
		approve(EncryptionDialog.class, "btnEncrypt");
		report();
		select(new File(home, "open.txt.pgp"));
		// Enter on an encrypted file opens the decryption dialog, which is then cancelled.
		press(KeyEvent.VK_ENTER, '\n');
		approve(DecryptionDialog.class, "butCancel");

		text("typed.txt", "t");
		// F5 refreshes the list so typed.txt is listed; 't' must select taken.txt, the first name
		// starting with it, and 'y' then moves on to typed.txt.
		press(KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED);
		press(KeyEvent.VK_T, 't');
		Gui.waitUntil(() -> tasks.getFileSelectionCount() == 1 && "taken.txt".equals(selectedName()));
		press(KeyEvent.VK_Y, 'y');
		Gui.waitUntil(() -> "typed.txt".equals(selectedName()));

		select(new File(home, "taken.txt"));
		// The Delete key asks for the same confirmation as the menu command.
		press(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		Gui.answer(JOptionPane.YES_OPTION);
		Gui.waitUntil(() -> !new File(home, "taken.txt").exists());
	}

	@Test
	public void deleteLeavesTheFolderALinkPointsTo() throws Exception {
		File target = tmp.newFolder("target");
		File kept = text("target/kept.txt", "k");
		// Each way of deleting gets its own folder holding a link to target; the file behind the
		// link must survive deleting the folder.
		for (String way : new String[] { "menu", "key" }) {
			File dir = tmp.newFolder(way);
			Files.createSymbolicLink(new File(dir, "link").toPath(), target.toPath());
			select(dir);
			if (way.equals("menu"))
				command("cmd.deleteFiles");
			else
				press(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
			Gui.answer(JOptionPane.YES_OPTION);
			Gui.waitUntil(() -> !dir.exists() && !studio.getGlassPane().isVisible());
			assertTrue(way, kept.isFile());
		}
	}

	@Test
	public void aSecondFolderTreeListsEachRootOnce() throws Exception {
		// Built on the event thread; one row per file system root means the new tree lists no root
		// twice.
		int rows = Gui.edt(() -> new FileTree().getRowCount());
		assertEquals(FileSystemView.getFileSystemView().getRoots().length, rows);
	}

	@Test
	public void reportViewerSavesTheReport() throws Exception {
		select(text("r.txt", "r"));
		command("cmd.encrypt");
		approve(EncryptionDialog.class, "btnEncrypt");
		ReportViewer viewer = Gui.waitFor(ReportViewer.class);
		// Gui.click is used as Save opens a file chooser; the name chosen without an ending is
		// saved as saved.html.
		Gui.click(() -> Gui.button(viewer, "btnSave").doClick());
		File saved = new File(tmp.getRoot(), "saved");
		Gui.choose(saved);
		Gui.waitUntil(() -> new File(tmp.getRoot(), "saved.html").isFile());
		assertTrue(read(new File(tmp.getRoot(), "saved.html")).contains("Encryption Results"));
		Gui.edt(() -> {
			Gui.button(viewer, "btnClose").doClick();
			return null;
		});
	}

	private static AtomicInteger countPrompts() {
		final AtomicInteger prompts = new AtomicInteger();
		// Listens to every window of the application and counts only the openings of passphrase
		// dialogs.
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(evt -> {
			if (evt.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && evt.getSource() instanceof PasswordDialog)
				prompts.incrementAndGet();
		}, java.awt.AWTEvent.WINDOW_EVENT_MASK);
		return prompts;
	}

	/** Presses the key in the file list, whatever window has the focus. */
	private void press(int key, char c) {
		// The event goes straight to the explorer's TableKeyListener instances, bypassing focus,
		// with no modifiers and a zero time stamp.
		Gui.click(() -> {
			JTable table = Gui.find(tasks, JTable.class);
			for (java.awt.event.KeyListener l : table.getKeyListeners())
				if (l instanceof com.evtenia.fe.JFileExplorer.TableKeyListener)
					l.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, key, c));
		});
	}

	private String selectedName() {
		JTable table = Gui.find(tasks, JTable.class);
		// Column 0 holds a FileWrapper; a row must be selected, as getSelectedRow gives -1
		// otherwise.
		return ((com.evtenia.fe.FileWrapper) table.getValueAt(table.getSelectedRow(), 0)).getName();
	}

	/** Signs the file with Alice's key as the Sign dialog offers it: detached, beside the file. */
	private void signAsAlice(File data) throws Exception {
		// With the default settings the signature is named after the file with .sig, as
		// will.txt.sig for will.txt.
		select(data);
		command("cmd.sign");
		SignDialog sd = Gui.waitFor(SignDialog.class);
		Gui.edt(() -> {
			Gui.text(sd, "txtPassphrase").setText("alice pw");
			Gui.button(sd, "btnSign").doClick();
			return null;
		});
		// Closes the report so that later waits do not find this viewer.
		report();
	}

	private void rename(String name) throws Exception {
		RenameDialog dlg = Gui.waitFor(RenameDialog.class);
		// Gui.click is used since a failing rename opens a message box.
		Gui.click(() -> {
			Gui.find(dlg.getContentPane(), JTextComponent.class).setText(name);
			Gui.button(dlg, "btnRename").doClick();
		});
	}

	private void passphrase(String passphrase) throws Exception {
		PasswordDialog dlg = Gui.waitFor(PasswordDialog.class);
		Gui.edt(() -> {
			Gui.text(dlg, "txtPassphrase").setText(passphrase);
			Gui.button(dlg, "btnContinue").doClick();
			return null;
		});
	}

	private void approve(Class<? extends java.awt.Window> type, String button) throws Exception {
		java.awt.Window dlg = Gui.waitFor(type);
		Gui.edt(() -> {
			Gui.button(dlg, button).doClick();
			return null;
		});
	}

	/** Waits for the task's report, closes it and returns its text. */
	private String report() throws Exception {
		ReportViewer viewer = Gui.waitFor(ReportViewer.class);
		// The viewer's private file field names the report it shows; its text is read before the
		// viewer closes.
		File file = Gui.<File> field(viewer, "file");
		String text = read(file);
		Gui.edt(() -> {
			Gui.button(viewer, "btnClose").doClick();
			return null;
		});
		// Waiting for the viewer to go keeps the next waitFor from finding this one.
		Gui.waitGone(ReportViewer.class);
		return text;
	}

	/** The Signer column holds the user ID, and the next one the key ID. */
	private static void assertSigner(String report, String userId) {
		assertTrue(report, java.util.regex.Pattern.compile(userId + "</td>\\s*<td[^>]*>0x[0-9A-F]+</td>").matcher(report).find());
	}

	private static void assertFailed(String report, int failed) {
		// Matches the exact markup with a newline and two tabs, e.g. for 0: <th
		// align="left">Failed</th>, newline, two tabs, <td>0</td>.
		assertTrue(report, report.contains("<th align=\"left\">Failed</th>\n\t\t<td>" + failed + "</td>"));
	}

	/** Opens the folder of the files in the explorer, as a user clicks down the tree, and selects them. */
	private void select(File... files) throws Exception {
		java.util.LinkedList<File> path = new java.util.LinkedList<File>();
		// Collects the folders from the files' folder up to the temporary root, so the files must
		// share files[0]'s folder below that root; for tmp/docs/sub/two.txt the path becomes the
		// root's parent, the root, docs, sub.
		for (File dir = files[0].getParentFile(); !dir.equals(tmp.getRoot().getParentFile()); dir = dir.getParentFile())
			path.addFirst(dir);
		path.addFirst(tmp.getRoot().getParentFile());
		Gui.edt(() -> {
			for (File dir : path) {
				// Each folder is entered and refreshed in turn, so files written moments before
				// are listed.
				tasks.setCurrentDirectory(dir);
				tasks.refresh();
			}
			tasks.setSelectedFiles(files);
			return null;
		});
	}

	private void command(String cmd) {
		// Gui.click is used since most commands open a modal dialog.
		Gui.click(() -> tasks.actionPerformed(cmd));
	}

	private File text(String name, String content) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Overwrites an existing file; a name may hold subfolders, which must already exist.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		// Read as UTF-8, the charset text writes with.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}



}
