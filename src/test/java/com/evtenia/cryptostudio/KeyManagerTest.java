package com.evtenia.cryptostudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtenia.crypto.pgp.OpenPGPConstants;
import com.evtenia.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPairGenerator;
import com.evtenia.crypto.pgp.OpenPGPUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyManagerTest {
	private static CryptoStudio studio;
	private static OpenPGPKeyManagerPanel panel;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		studio = Gui.studio();
		panel = studio.getKeyManagerPanel();
	}

	@AfterClass
	public static void stop() throws Exception {
		Gui.edt(() -> {
			studio.dispose();
			return null;
		});
	}

	@Before
	public void emptyKeyring() throws Exception {
		final File dir = tmp.newFolder();
		Gui.edt(() -> {
			panel.setKeyring(new File(dir, "pubring.pkr"), new File(dir, "secring.skr"));
			return null;
		});
	}

	/** Lets the last background work of a test end before the next one starts. */
	@After
	public void idle() throws Exception {
		Gui.idle(studio);
	}

	@Test
	public void newKeyringCreatesBothFilesAndBecomesTheDefault() throws Exception {
		final File pub = new File(tmp.getRoot(), "work.pkr"), sec = new File(tmp.getRoot(), "work.skr");
		command("cmd.newKeyring");
		final OpenPGPKeyringDialog dlg = Gui.waitFor(OpenPGPKeyringDialog.class);
		Gui.edt(() -> {
			Gui.text(dlg, "txtPublicKeyring").setText(pub.getPath());
			Gui.text(dlg, "txtSecretKeyring").setText(sec.getPath());
			Gui.button(dlg, "btnApprove").doClick();
			return null;
		});
		Gui.waitGone(OpenPGPKeyringDialog.class);
		assertTrue(pub.isFile() && sec.isFile());
		assertEquals(pub, panel.getKeyring().getPkrFile());
		assertEquals(sec, GAPPreferences.getInstance().getDefaultSecretKeyring());
	}

	@Test
	public void openKeyringShowsItsKeys() throws Exception {
		File dir = tmp.newFolder("other");
		OpenPGPKeyringCollection other = new OpenPGPKeyringCollection(new File(dir, "a.pkr"), new File(dir, "a.skr"));
		other.addKeyringPair(OpenPGPKeyringPairGenerator.getInstance().generateKeyringPair(1, 1024, "Olga Open",
				"olga@example.org", "pw".toCharArray(), 0));
		command("cmd.openKeyring");
		final OpenPGPKeyringDialog dlg = Gui.waitFor(OpenPGPKeyringDialog.class);
		Gui.edt(() -> {
			Gui.text(dlg, "txtPublicKeyring").setText(other.getPkrFile().getPath());
			Gui.text(dlg, "txtSecretKeyring").setText(other.getSkrFile().getPath());
			Gui.button(dlg, "btnApprove").doClick();
			return null;
		});
		waitForRows(1);
		assertEquals("Olga Open <olga@example.org>", row(0).getUserID());
		// the panel loads the keyring a second time when its worker ends
		Gui.idle(studio);
		Thread.sleep(300);
	}

	@Test
	public void newKeyOfEachTypeWithAndWithoutExpiry() throws Exception {
		newKey("Rita Rsa", "RSA", "2048", "pw", "pw", "");
		String inTenDays = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 10 * 86400000L));
		newKey("Dora Dss", "Diffie-Hellman/DSS", "1024", "pw", "pw", inTenDays);
		waitForRows(2);
		OpenPGPKeyEntry dss = row(0), rsa = row(1);
		assertEquals("Dora Dss <dora.dss@example.org>", dss.getUserID());
		assertEquals("1024/1024", dss.getDisplayKeySize());
		assertEquals(inTenDays, new SimpleDateFormat("yyyy-MM-dd").format(dss.getExpirationDate()));
		assertEquals("RSA", rsa.getAlgorithmName());
		assertEquals("2048", rsa.getDisplayKeySize());
		assertEquals(null, rsa.getExpirationDate());
		assertEquals(2, new OpenPGPKeyringCollection(panel.getKeyring().getPkrFile(), panel.getKeyring().getSkrFile())
				.getSecretEntries(false).size());
	}

	@Test
	public void newKeyChecksItsFields() throws Exception {
		command("cmd.newKey");
		NewOpenPGPKeyDialog dlg = Gui.waitFor(NewOpenPGPKeyDialog.class);
		assertEquals("1024", Gui.<JComboBox<?>> field(dlg, "comboKeySize").getItemAt(0));
		assertEquals("Please enter your full name.", create(dlg, "", "pw", "pw", ""));
		assertEquals("The passphrases do not match.", create(dlg, "Pat", "pw", "other", ""));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("The expiry date must be tomorrow or later.", create(dlg, "Pat", "pw", "pw", today));
		assertEquals("The expiry date must be a date in the form yyyy-mm-dd.", create(dlg, "Pat", "pw", "pw", "soon"));
		Gui.edt(() -> {
			Gui.button(dlg, "butCancel").doClick();
			return null;
		});
		Gui.waitGone(NewOpenPGPKeyDialog.class);
		assertEquals(0, panel.getKeyring().getAllEntries(false).size());
	}

	@Test
	public void deleteKeysAfterConfirming() throws Exception {
		addKey("Del One");
		addKey("Del Two");
		waitForRows(2);
		selectRows(0, 1);
		command("cmd.deleteKeys");
		assertEquals("Are you sure you want to delete the selected key(s)?", Gui.answer(JOptionPane.YES_OPTION));
		waitForRows(0);
		assertEquals(0, new OpenPGPKeyringCollection(panel.getKeyring().getPkrFile(), panel.getKeyring().getSkrFile())
				.getAllEntries(false).size());
	}

	@Test
	public void exportPublicKeysThenKeyPairsAndImportThemElsewhere() throws Exception {
		addKey("Exa Port");
		waitForRows(1);
		selectRows(0, 0);
		File publicFile = new File(tmp.getRoot(), "public");
		command("cmd.exportPublicKeys");
		Gui.choose(publicFile);
		File asc = new File(tmp.getRoot(), "public.asc");
		Gui.waitUntil(() -> asc.length() > 0);
		Gui.idle(studio);
		assertTrue(new String(Files.readAllBytes(asc.toPath())).startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
		assertEquals(OpenPGPConstants.PUBLIC_KEYRING_FILE, OpenPGPUtil.guessFileType(asc));

		File pairs = new File(tmp.getRoot(), "pairs.asc");
		command("cmd.exportKeyPairs");
		Gui.choose(pairs);
		Gui.waitUntil(() -> pairs.length() > 0);
		Gui.idle(studio);
		assertTrue(new String(Files.readAllBytes(pairs.toPath())).startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"));

		emptyKeyring();
		importKeys(pairs);
		waitForRows(1);
		assertTrue(row(0).isKeyPair());
		assertEquals(1, panel.getKeyring().getPublicEntries(false).size());
	}

	@Test
	public void importKeysExportedByGnuPG() throws Exception {
		importKeys(resource("gnu_public.asc"));
		waitForRows(1);
		assertEquals("Gnu Import <gnu@example.org>", row(0).getUserID());
		assertEquals("2048/2048", row(0).getDisplayKeySize());
		importKeys(resource("gnu_secret.asc"));
		Gui.waitUntil(() -> row(0).isKeyPair());
		assertNotNull(panel.getKeyring().getKeyPair(row(0).getKeyID()).getSigningKey("gnu pass".toCharArray()));
	}

	@Test
	public void importReportsAFileThatIsNotOpenPGP() throws Exception {
		File junk = new File(tmp.getRoot(), "junk.asc");
		Files.write(junk.toPath(), new byte[] { (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7 });
		importKeys(junk);
		String m = Gui.answer(JOptionPane.OK_OPTION); assertTrue(m, m.contains("Exception"));
		assertEquals(0, panel.getKeyring().getAllEntries(false).size());
	}

	@Test
	public void changePassphraseAsksAgainAfterAWrongOldOne() throws Exception {
		addKey("Cha Nge");
		waitForRows(1);
		selectRows(0, 0);
		command("cmd.changePassphrase");
		changePassphrase("wrong", "new words", "new words");
		assertEquals("Invalid Password", Gui.answer(JOptionPane.OK_OPTION));
		changePassphrase("pw", "new words", "new words");
		Gui.waitUntil(() -> panel.getKeyring().getKeyPair(row(0).getKeyID()).getSigningKey("new words".toCharArray()) != null);
	}

	@Test
	public void changePassphraseChecksTheNewOneTypedTwice() throws Exception {
		addKey("Twi Ce");
		waitForRows(1);
		selectRows(0, 0);
		command("cmd.changePassphrase");
		final ChangePassphraseDialog dlg = Gui.waitFor(ChangePassphraseDialog.class);
		fillPassphrases(dlg, "pw", "one", "two");
		assertEquals("The new passphrases do not match.", Gui.answer(JOptionPane.OK_OPTION));
		Gui.edt(() -> {
			dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, "cmd.cancel"));
			return null;
		});
		assertNotNull(panel.getKeyring().getKeyPair(row(0).getKeyID()).getSigningKey("pw".toCharArray()));
	}

	@Test
	public void keyPropertiesShowSubkeysFingerprintAndPreferredAlgorithms() throws Exception {
		newKey("Pro Perty", "Diffie-Hellman/DSS", "1024", "pw", "pw", "");
		waitForRows(1);
		selectRows(0, 0);
		command("cmd.keyProperties");
		OpenPGPKeyPropertiesDialog dlg = Gui.waitFor(OpenPGPKeyPropertiesDialog.class);
		String text = Gui.edt(() -> Gui.texts(dlg.getContentPane()));
		assertTrue(text, text.contains("Pro Perty <pro.perty@example.org>"));
		assertTrue(text, text.contains("Diffie-Hellman/DSS"));
		assertTrue(text, text.matches("(?s).*([0-9A-F]{4} ){10}.*"));
		assertTrue(text, text.contains("AES-128\nAES-192"));
		assertTrue(text, text.contains("ZIP\nZLIB"));
		JTable subkeys = Gui.find(dlg.getContentPane(), JTable.class);
		assertEquals(1, subkeys.getRowCount());
		Gui.edt(() -> {
			dlg.dispose();
			return null;
		});
	}

	@Test
	public void keyListSortsByEachColumn() throws Exception {
		File dir = tmp.newFolder("sorted");
		OpenPGPKeyringCollection keyring = new OpenPGPKeyringCollection(new File(dir, "s.pkr"), new File(dir, "s.skr"));
		keyring.addKeyringPair(OpenPGPKeyringPairGenerator.getInstance().generateKeyringPair(1, 1024, "Bea", "b@x", "pw".toCharArray(), 0));
		keyring.addKeyringPair(OpenPGPKeyringPairGenerator.getInstance().generateKeyringPair(17, 512, "Abe", "a@x", "pw".toCharArray(), 86400 * 5));
		Gui.edt(() -> {
			panel.setKeyring(keyring);
			return null;
		});
		JTable table = Gui.find(panel, JTable.class);
		String[] firstByColumn = { "Abe", null, "Abe", "Diffie", "Bea", null, "Abe" };
		for (int column = 0; column < firstByColumn.length; column++) {
			final int c = column;
			List<? extends javax.swing.RowSorter.SortKey> keys = java.util.Collections.singletonList(
					new javax.swing.RowSorter.SortKey(c, javax.swing.SortOrder.ASCENDING));
			String first = Gui.edt(() -> {
				table.getRowSorter().setSortKeys(keys);
				OpenPGPKeyEntry e = (OpenPGPKeyEntry) table.getValueAt(0, 0);
				return c == 3 ? e.getAlgorithmName() : e.getUserID();
			});
			if (firstByColumn[column] != null)
				assertTrue(column + ": " + first, first.startsWith(firstByColumn[column]));
		}
	}

	private void command(String cmd) {
		Gui.click(() -> panel.actionPerformed(cmd));
	}

	private void newKey(String name, String type, String size, String pass, String confirm, String expires) throws Exception {
		command("cmd.newKey");
		final NewOpenPGPKeyDialog dlg = Gui.waitFor(NewOpenPGPKeyDialog.class);
		Gui.edt(() -> {
			Gui.<JComboBox<?>> field(dlg, "comboKeyType").setSelectedItem(type);
			Gui.<JComboBox<?>> field(dlg, "comboKeySize").setSelectedItem(size);
			return null;
		});
		fillNewKey(dlg, name, pass, confirm, expires);
		Gui.waitGone(NewOpenPGPKeyDialog.class);
	}

	private String create(NewOpenPGPKeyDialog dlg, String name, String pass, String confirm, String expires) throws Exception {
		fillNewKey(dlg, name, pass, confirm, expires);
		return Gui.answer(JOptionPane.OK_OPTION);
	}

	private void fillNewKey(NewOpenPGPKeyDialog dlg, String name, String pass, String confirm, String expires) throws Exception {
		Gui.click(() -> {
			Gui.text(dlg, "tfName").setText(name);
			Gui.text(dlg, "tfEmail").setText(name.toLowerCase().replace(' ', '.') + "@example.org");
			Gui.text(dlg, "tfPassphrase").setText(pass);
			Gui.text(dlg, "tfConfirmPassphrase").setText(confirm);
			Gui.text(dlg, "tfExpiresOn").setText(expires);
			Gui.button(dlg, "butCreate").doClick();
		});
	}

	private void addKey(String name) throws Exception {
		panel.getKeyring().addKeyringPair(OpenPGPKeyringPairGenerator.getInstance().generateKeyringPair(1, 512, name,
				"k@example.org", "pw".toCharArray(), 0));
		Gui.edt(() -> {
			panel.setKeyring(panel.getKeyring());
			return null;
		});
	}

	private void importKeys(File file) throws Exception {
		command("cmd.importKeys");
		Gui.choose(file);
	}

	private void changePassphrase(String old, String pass, String confirm) throws Exception {
		fillPassphrases(Gui.waitFor(ChangePassphraseDialog.class), old, pass, confirm);
		Gui.waitGone(ChangePassphraseDialog.class);
	}

	private void fillPassphrases(ChangePassphraseDialog dlg, String old, String pass, String confirm) throws Exception {
		Gui.click(() -> {
			Gui.text(dlg, "txtOldPassphrase").setText(old);
			Gui.text(dlg, "txtNewPassphrase").setText(pass);
			Gui.text(dlg, "txtConfirmPassphrase").setText(confirm);
			dlg.actionPerformed(new java.awt.event.ActionEvent(dlg, 0, "cmd.change"));
		});
	}

	private void selectRows(int from, int to) throws Exception {
		Gui.edt(() -> {
			Gui.find(panel, JTable.class).setRowSelectionInterval(from, to);
			return null;
		});
	}

	private void waitForRows(int rows) throws Exception {
		Gui.waitUntil(() -> Gui.find(panel, JTable.class).getRowCount() == rows);
	}

	private OpenPGPKeyEntry row(int viewRow) throws Exception {
		return Gui.edt(() -> (OpenPGPKeyEntry) Gui.find(panel, JTable.class).getValueAt(viewRow, 0));
	}

	private File resource(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}


}
