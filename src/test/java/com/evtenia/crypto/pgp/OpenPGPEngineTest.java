/*
 * Tests the OpenPGP engine end to end on real key pairs and files. generateKeys runs once per
 * class: it creates an RSA pair and a DSS pair in a class-wide temporary keyring and reloads them
 * from disk. It stores the shared keyring and the two entries in static fields that every test
 * reads. Each test writes its plain, encrypted and output files to its own temporary folder, and
 * gets private and public keys through KeyringCallBackHandler with the shared passphrase. The
 * helper assertFails passes only when the task throws a PGPException with exactly the expected
 * message.
 */
package com.evtenia.crypto.pgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenPGPEngineTest {
  /**
   * Protects both generated secret keys; signingKey and every handler built with it unlock keys
   * with this value.
   */
  private static final String PASSPHRASE = "secret words";
  /**
   * Replaced in generateKeys by a collection read back from the keyring files, so all tests see
   * keys as stored on disk.
   */
  private static OpenPGPKeyringCollection keyring;
  /**
   * Set once by generateKeys from the reloaded entries and shared read-only by all tests.
   */
  private static OpenPGPKeyEntry rsa, dss;

  /**
   * Class-wide, so the keyring files outlive each test, while tmp below is emptied and recreated
   * for every test.
   */
  @ClassRule
  public static TemporaryFolder keys = new TemporaryFolder();
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void generateKeys() throws Exception {
    // The provider is registered before any key generation or keyring use in this class.
    Security.addProvider(new BouncyCastleProvider());
    File dir = keys.getRoot();
    keyring = new OpenPGPKeyringCollection(new File(dir, "pubring.pkr"), new File(dir, "secring.skr"));
    OpenPGPKeyringPairGenerator generator = OpenPGPKeyringPairGenerator.getInstance();
    // Expiry argument 0 gives a key with no expiration date, which the first test checks.
    keyring.addKeyringPair(generator.generateKeyringPair(1, 1024, "Rita Rsa", "rita@example.org",
        PASSPHRASE.toCharArray(), 0));
    // Expiry 30L * 86400 is 30 days in seconds; the first test gets 30 back from the dates.
    keyring.addKeyringPair(generator.generateKeyringPair(17, 2048, "Dora Dss", "dora@example.org",
        PASSPHRASE.toCharArray(), 30L * 86400));
    // read back from the files, as the program does at its next start
    keyring = new OpenPGPKeyringCollection(keyring.getPkrFile(), keyring.getSkrFile());
    // Any entry whose user id does not start with "Rita" becomes dss, so this split relies on the
    // keyring holding exactly the two generated pairs.
    for (OpenPGPKeyEntry entry : keyring.getAllEntries(false))
      if (entry.getUserID().startsWith("Rita"))
        rsa = entry;
      else
        dss = entry;
  }

  @Test
  public void generatedKeysAreStoredWithTheirSizesAndExpiry() throws Exception {
    assertEquals(2, keyring.getAllEntries(false).size());
    assertEquals("Rita Rsa <rita@example.org>", rsa.getUserID());
    assertEquals("RSA", rsa.getAlgorithmName());
    assertEquals("1024", rsa.getDisplayKeySize());
    assertNull(rsa.getExpirationDate());
    assertTrue(rsa.isKeyPair());

    assertEquals("Diffie-Hellman/DSS", dss.getAlgorithmName());
    // The DSS pair reports two sizes joined by a slash, while the RSA pair reports one.
    assertEquals("2048/1024", dss.getDisplayKeySize());
    // Dividing the millisecond gap by 86400000 gives whole days: 30 days is 2592000000 ms, and
    // 2592000000 / 86400000 = 30.
    long days = (dss.getExpirationDate().getTime() - dss.getCreatedOnDate().getTime()) / 86400000L;
    assertEquals(30, days);
    assertEquals(1, PGPUtilities.getSubkeyEntries(keyring.getKeyPair(dss.getKeyID())).size());
  }

  @Test
  public void encryptThenDecryptForSeveralRecipients() throws Exception {
    File plain = text("letter.txt", "dear friends");
    File encrypted = new File(tmp.getRoot(), "letter.txt.asc");
    OpenPGPEncryptor encryptor = new OpenPGPEncryptor();
    encryptor.reset();
    encryptor.addEncryptionKey(keyring.getKeyPair(rsa.getKeyID()));
    encryptor.addEncryptionKey(keyring.getKeyPair(dss.getKeyID()));
    encryptor.encrypt(plain, encrypted, true);
    // guessFileType recognizes the written output as an encrypted message.
    assertEquals(OpenPGPConstants.ENCRYPTED_FILE, OpenPGPUtil.guessFileType(encrypted));

    File out = tmp.newFolder("out");
    OpenPGPDecryptor decryptor = new OpenPGPDecryptor();
    decryptor.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    // Index 1 of the result is the written file, named after the original "letter.txt" inside the
    // output folder.
    Object[] result = decryptor.decrypt(encrypted, out);
    assertEquals(new File(out, "letter.txt"), result[1]);
    assertEquals("dear friends", read((File) result[1]));
  }

  @Test
  public void decryptWithoutTheMatchingPrivateKeyFails() throws Exception {
    File encrypted = new File(tmp.getRoot(), "note.pgp");
    OpenPGPEncryptor encryptor = new OpenPGPEncryptor();
    encryptor.addEncryptionKey(keyring.getKeyPair(rsa.getKeyID()));
    encryptor.encrypt(text("note.txt", "x"), encrypted, false);
    OpenPGPDecryptor decryptor = new OpenPGPDecryptor();
    // With a wrong passphrase, getDecryptionKey throws inside the handler, the handler swallows it
    // and leaves the private key unset, and the decryptor then fails with this message.
    decryptor.setCallBackHandler(new KeyringCallBackHandler(keyring, "wrong passphrase"));
    try {
      decryptor.decrypt(encrypted, tmp.newFolder("out"));
      fail();
    }
    catch (PGPException expected) {
      assertEquals("Could not extract the private key", expected.getMessage());
    }
  }

  @Test
  public void signEmbeddedAndDetachedThenVerify() throws Exception {
    File data = text("report.txt", "all is well");
    OpenPGPSigner signer = new OpenPGPSigner();
    signer.setSigningKey(signingKey(dss));
    File embedded = new File(tmp.getRoot(), "report.txt.pgp");
    File detached = new File(tmp.getRoot(), "report.txt.sig");
    signer.sign(data, embedded, false, false, false, dss.getUserID());
    // setSigningKey replaces the key, so the same signer makes the second file with the RSA key.
    signer.setSigningKey(signingKey(rsa));
    signer.sign(data, detached, true, true, true, rsa.getUserID());
    assertEquals(OpenPGPConstants.SIGNED_FILE, OpenPGPUtil.guessFileType(embedded));
    assertEquals(OpenPGPConstants.SIGNED_FILE, OpenPGPUtil.guessFileType(detached));

    OpenPGPVerifier verifier = new OpenPGPVerifier();
    verifier.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    File out = tmp.newFolder("out");
    // For verify, index 1 is the output file, 3 the signer's user id and 4 the signer's key id in
    // hex.
    Object[] r = verifier.verify(embedded, out, null);
    assertEquals(new File(out, "report.txt"), r[1]);
    assertEquals("all is well", read((File) r[1]));
    assertEquals(dss.getUserID(), r[3]);
    assertEquals(PGPUtilities.toHexKeyID(dss.getKeyID()), r[4]);

    // A null output folder is passed here, and index 2 of the result is the signature file itself.
    r = verifier.verify(detached, null, null);
    assertEquals(detached, r[2]);
    assertEquals(rsa.getUserID(), r[3]);
  }

  @Test
  public void encryptAndSignThenDecryptAndVerify() throws Exception {
    OpenPGPEncryptorAndSigner encryptorAndSigner = new OpenPGPEncryptorAndSigner();
    encryptorAndSigner.reset();
    encryptorAndSigner.setSigningKey(signingKey(rsa));
    encryptorAndSigner.setSignerUserId(rsa.getUserID());
    encryptorAndSigner.addEncryptionKey(keyring.getKeyPair(dss.getKeyID()));
    File encrypted = new File(tmp.getRoot(), "plan.txt.pgp");
    encryptorAndSigner.encryptAndSign(text("plan.txt", "go north"), encrypted, false, false);

    OpenPGPDecryptorAndVerifier decryptorAndVerifier = new OpenPGPDecryptorAndVerifier();
    decryptorAndVerifier.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    File out = tmp.newFolder("out");
    // The indexes are shifted from verify's: here 2 is the signer's user id and 3 the key id.
    Object[] r = decryptorAndVerifier.decryptAndVerify(encrypted, out);
    assertEquals("go north", read((File) r[1]));
    assertEquals(rsa.getUserID(), r[2]);
    assertEquals(PGPUtilities.toHexKeyID(rsa.getKeyID()), r[3]);
  }

  @Test
  public void decryptRejectsAModifiedMessage() throws Exception {
    byte[] noise = new byte[20000];
    // A fixed seed makes the 20000 bytes repeatable, and the size puts the file's middle well
    // inside the encrypted data.
    new Random(7).nextBytes(noise);
    File plain = new File(tmp.getRoot(), "noise.bin");
    Files.write(plain.toPath(), noise);
    final File encrypted = new File(tmp.getRoot(), "noise.bin.pgp");
    OpenPGPEncryptor encryptor = new OpenPGPEncryptor();
    encryptor.addEncryptionKey(keyring.getKeyPair(rsa.getKeyID()));
    encryptor.encrypt(plain, encrypted, false);
    RandomAccessFile file = new RandomAccessFile(encrypted, "rw");
    file.seek(file.length() / 2);
    int b = file.read();
    // read() advanced the file pointer, so the method seeks back before writing the byte with its
    // lowest bit flipped.
    file.seek(file.length() / 2);
    file.write(b ^ 1);
    file.close();

    final File out = tmp.newFolder("out");
    final OpenPGPDecryptor decryptor = new OpenPGPDecryptor();
    decryptor.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    // Both the plain decryptor and the combined decryptor and verifier must report the integrity
    // failure.
    assertFails("Integrity check failed", () -> decryptor.decrypt(encrypted, out));
    final OpenPGPDecryptorAndVerifier decryptorAndVerifier = new OpenPGPDecryptorAndVerifier();
    decryptorAndVerifier.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    assertFails("Integrity check failed", () -> decryptorAndVerifier.decryptAndVerify(encrypted, out));
  }

  @Test
  public void decryptAndVerifyNamesANamelessMessageAfterItsFile() throws Exception {
    File data = text("memo.txt", "meet at noon");
    File onePass = new File(tmp.getRoot(), "memo.pgp");
    OpenPGPEncryptorAndSigner encryptorAndSigner = new OpenPGPEncryptorAndSigner();
    encryptorAndSigner.setSigningKey(signingKey(rsa));
    encryptorAndSigner.addEncryptionKey(keyring.getKeyPair(dss.getKeyID()));
    // The anonymous File reports an empty name, so the message carries no file name.
    encryptorAndSigner.encryptAndSign(new File(data.getPath()) {
      public String getName() {
        return "";
      }
    }, onePass, false, false);

    // a signature ahead of the data, as older programs write it
    File oldStyle = new File(tmp.getRoot(), "note.pgp");
    byte[] bytes = "meet at one".getBytes(StandardCharsets.UTF_8);
    OpenPGPSignatureGenerator signature = OpenPGPSigner.newSignatureGenerator(signingKey(rsa), false, null);
    // The data is fed to the generator before generate(), so the signature covers exactly these
    // bytes.
    signature.update(bytes, 0, bytes.length);
    OutputStream file = new FileOutputStream(oldStyle);
    // The stream is encrypted for the DSS key that was added to encryptorAndSigner above.
    OutputStream encrypted = encryptorAndSigner.openEncrypted(file);
    // The signature packet is written before the literal data, which is the layout this part of
    // the test checks.
    signature.generate().encode(encrypted);
    OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", bytes.length, new Date());
    literal.write(bytes);
    // The streams are closed from the innermost outward, so each layer finishes its packets before
    // the stream below it closes.
    literal.close();
    encrypted.close();
    file.close();

    OpenPGPDecryptorAndVerifier decryptorAndVerifier = new OpenPGPDecryptorAndVerifier();
    decryptorAndVerifier.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    File out = tmp.newFolder("out");
    assertEquals("meet at noon", read((File) decryptorAndVerifier.decryptAndVerify(onePass, out)[1]));
    Object[] r = decryptorAndVerifier.decryptAndVerify(oldStyle, out);
    // With no name in the literal data, the output is named after the encrypted file "note.pgp"
    // without its extension.
    assertEquals(new File(out, "note"), r[1]);
    assertEquals("meet at one", read((File) r[1]));
    assertEquals(rsa.getUserID(), r[2]);
  }

  @Test
  public void verifyRejectsATamperedFileAndAnUnknownSigner() throws Exception {
    File data = text("contract.txt", "pay 100");
    File signature = new File(tmp.getRoot(), "contract.txt.sig");
    OpenPGPSigner signer = new OpenPGPSigner();
    signer.setSigningKey(signingKey(rsa));
    signer.sign(data, signature, true, false, false, rsa.getUserID());
    // Rewrites the signed file at the same path, so the detached signature no longer matches its
    // content.
    text("contract.txt", "pay 900");

    OpenPGPVerifier verifier = new OpenPGPVerifier();
    verifier.setCallBackHandler(new KeyringCallBackHandler(keyring, PASSPHRASE));
    assertVerifyFails(verifier, signature, "Bad Signature");

    File embedded = new File(tmp.getRoot(), "contract.pgp");
    signer.sign(data, embedded, false, false, false, rsa.getUserID());
    RandomAccessFile file = new RandomAccessFile(embedded, "rw");
    // Overwrites one byte near the end of the embedded message, which may break the signature or a
    // packet, so any exception is accepted.
    file.seek(file.length() - 20);
    file.write(0x55);
    file.close();
    try {
      verifier.verify(embedded, tmp.newFolder("out"), null);
      fail();
    }
    catch (Exception expected) {
      // a bad signature or a broken packet
    }

    File strangers = tmp.newFolder("strangers");
    // A keyring in a fresh folder holds none of the keys, so the handler leaves the public key
    // unset and verification reports an unknown signer.
    verifier.setCallBackHandler(new KeyringCallBackHandler(new OpenPGPKeyringCollection(
        new File(strangers, "p.pkr"), new File(strangers, "s.skr")), PASSPHRASE));
    assertVerifyFails(verifier, signature, "Unknown signer");
  }

  @Test
  public void guessFileTypeOfKeyringsAndOtherFiles() throws Exception {
    assertEquals(OpenPGPConstants.PUBLIC_KEYRING_FILE, OpenPGPUtil.guessFileType(keyring.getPkrFile()));
    assertEquals(OpenPGPConstants.SECRET_KEYRING_FILE, OpenPGPUtil.guessFileType(keyring.getSkrFile()));
    assertEquals(OpenPGPConstants.UNKNOWN_PGP_FILE,
        OpenPGPUtil.guessFileType(text("plain.pgp", "just some words, not OpenPGP")));
    try {
      // The single-argument decrypt is given plain text; the expected message includes its
      // trailing space.
      new OpenPGPDecryptor().decrypt(text("plain.txt", "not encrypted"));
      fail();
    }
    catch (PGPException expected) {
      assertEquals("Not an encrypted message. ", expected.getMessage());
    }
  }

  /**
   * Only a PGPException is caught; any other exception propagates and fails the calling test, and
   * a normal return hits fail().
   */
  private static void assertFails(String message, Callable<?> task) throws Exception {
    try {
      task.call();
      fail();
    }
    catch (PGPException expected) {
      assertEquals(message, expected.getMessage());
    }
  }

  /**
   * Passes null for both the output folder and the last argument, as the detached-signature checks
   * need.
   */
  private void assertVerifyFails(OpenPGPVerifier verifier, File file, String message) throws Exception {
    assertFails(message, () -> verifier.verify(file, null, null));
  }

  /**
   * Unlocks the key pair's signing key with the shared passphrase.
   */
  private static PGPPrivateKey signingKey(OpenPGPKeyEntry entry) throws Exception {
    return keyring.getKeyPair(entry.getKeyID()).getSigningKey(PASSPHRASE.toCharArray());
  }

  /**
   * Files.write truncates an existing file, so calling this again with the same name replaces the
   * content, as the tampering test does.
   */
  private File text(String name, String content) throws Exception {
    File file = new File(tmp.getRoot(), name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
