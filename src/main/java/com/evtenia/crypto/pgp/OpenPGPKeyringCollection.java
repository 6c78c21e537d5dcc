/*
 * Keeps a public and a secret key ring file in step with two Bouncy Castle ring collections held
 * in fields, parsed from the files when the object is built. The listing methods turn each ring's
 * first key into an OpenPGPKeyEntry and work out its expiry from its creation time and validity
 * period. Adding, deleting and changing a password change the in-memory collection and then
 * rewrite the whole matching file. Public methods call load first when the loaded flag is unset,
 * so every read or write sees parsed collections.
 */
package com.evtenia.crypto.pgp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPGPKeyringCollection {
   private static Logger LOGGER = LoggerFactory.getLogger(OpenPGPKeyringCollection.class);

   private File pkrFile = null;
   private File skrFile = null;
   private PGPPublicKeyRingCollection pkrCollection = null;
   private PGPSecretKeyRingCollection skrCollection = null;
   /**
    * load sets this only after both files parse, so it is true once the constructor returns
    * without error.
    */
   private boolean loaded = false;

   /**
    * Creates any missing file empty before load, so both paths exist when they are read.
    * IOException from creating a file and PGPException from parsing go to the caller.
    */
   public OpenPGPKeyringCollection(File pkrFile, File skrFile) throws IOException, PGPException {
      this.pkrFile = pkrFile;
      this.skrFile = skrFile;

      if (!pkrFile.exists()) {
         LOGGER.info("Creating new public key ring: " + pkrFile);
         pkrFile.createNewFile();
      }

      if (!skrFile.exists()) {
         LOGGER.info("Creating new secret key ring: " + skrFile);
         skrFile.createNewFile();
      }

      load();
   }

   public File getPkrFile() {
      return this.pkrFile;
   }

   public File getSkrFile() {
      return this.skrFile;
   }

   /**
    * Puts secret entries first, then public entries whose key ID is not already listed. Example:
    * secret rings {A} and public rings {A, B} give [A as key pair, B as public only].
    */
   public List<OpenPGPKeyEntry> getAllEntries(boolean excludeExpired) throws IOException, PGPException {
      if (!loaded)
         load();

      List<OpenPGPKeyEntry> secretEntries = getSecretEntries(excludeExpired);
      List<OpenPGPKeyEntry> publicEntries = getPublicEntries(excludeExpired);

      Iterator<OpenPGPKeyEntry> it = publicEntries.iterator();
      while (it.hasNext()) {
         OpenPGPKeyEntry entry = it.next();
         // contains calls OpenPGPKeyEntry.equals, so matching is by key ID alone.
         if (secretEntries.contains(entry)) {
            it.remove();
         }
      }

      secretEntries.addAll(publicEntries);
      return secretEntries;
   }

   public List<OpenPGPKeyEntry> getPublicEntries(boolean excludeExpired) throws IOException, PGPException {

      if (!loaded)
         load();

      List<OpenPGPKeyEntry> list = new ArrayList<OpenPGPKeyEntry>();
      Iterator pkrIterator = pkrCollection.getKeyRings();

      while (pkrIterator.hasNext()) {
         PGPPublicKeyRing pkr = (PGPPublicKeyRing) pkrIterator.next();
         // With no argument, getPublicKey returns the ring's first key, and that key is the one
         // described here.
         PGPPublicKey publicKey = pkr.getPublicKey();
         OpenPGPKeyEntry entry = new OpenPGPKeyEntry();

         long keyID = publicKey.getKeyID();
         int algorithmCode = publicKey.getAlgorithm();
         int keySize = publicKey.getBitStrength();
         // Takes only the first user ID of the key.
         String userID = (String) publicKey.getUserIDs().next();
         long createdOnSeconds = publicKey.getCreationTime().getTime() / 1000;
         long validSeconds = publicKey.getValidSeconds();
         // Milliseconds, since the validity in seconds is scaled by 1000 before it is added to the
         // creation time.
         long expirationDate = publicKey.getCreationTime().getTime() + (validSeconds * 1000);
         long now = System.currentTimeMillis() / 1000;
         // A validity of zero means the key never expires. Example: created at 1000 s with
         // validity 86400 s, the key expires after 87400 s, so a current time of 90000 s makes it
         // expired.
         boolean expired = validSeconds == 0 ? false : (now > (createdOnSeconds + validSeconds));

         entry.setKeyID(keyID);
         entry.setAlgorithmCode(algorithmCode);
         entry.setKeySize(keySize);
         entry.setUserID(userID);
         entry.setKeyPair(false);
         entry.setExpired(expired);
         entry.setMasterKeySize(keySize);
         entry.setSubKeySize(OpenPGPUtil.getSubKeySize(pkr));
         entry.setCreatedOnDate(publicKey.getCreationTime());

         // The expiration date stays null for keys that never expire.
         if (validSeconds != 0) {
            entry.setExpirationDate(new Date(expirationDate));
         }
         // The filter runs after the entry is built, so skipped entries are simply dropped.
         if (expired && excludeExpired)
            continue;

         list.add(entry);
      }
      return list;
   }

   /**
    * Works like getPublicEntries, but on secret rings, and it marks each entry as a key pair.
    */
   public List<OpenPGPKeyEntry> getSecretEntries(boolean excludeExpired) throws IOException, PGPException {

      if (!loaded)
         load();

      List<OpenPGPKeyEntry> list = new ArrayList<OpenPGPKeyEntry>();
      Iterator skrIterator = skrCollection.getKeyRings();

      while (skrIterator.hasNext()) {
         PGPSecretKeyRing skr = (PGPSecretKeyRing) skrIterator.next();
         PGPSecretKey secretKey = skr.getSecretKey();
         // All metadata comes from the public half of the ring's first secret key.
         PGPPublicKey publicKey = secretKey.getPublicKey();
         OpenPGPKeyEntry entry = new OpenPGPKeyEntry();

         long keyID = publicKey.getKeyID();
         int algorithmCode = publicKey.getAlgorithm();
         int keySize = publicKey.getBitStrength();
         String userID = (String) publicKey.getUserIDs().next();
         long createdOnSeconds = publicKey.getCreationTime().getTime() / 1000;
         long validSeconds = publicKey.getValidSeconds();
         long expirationDate = publicKey.getCreationTime().getTime() + (validSeconds * 1000);
         long now = System.currentTimeMillis() / 1000;
         boolean expired = validSeconds == 0 ? false : (now > (createdOnSeconds + validSeconds));

         entry.setKeyID(keyID);
         entry.setAlgorithmCode(algorithmCode);
         entry.setKeySize(keySize);
         entry.setUserID(userID);
         entry.setKeyPair(true);
         entry.setMasterKeySize(keySize);
         entry.setSubKeySize(OpenPGPUtil.getSubKeySize(skr));
         entry.setExpired(expired);
         entry.setCreatedOnDate(publicKey.getCreationTime());

         if (validSeconds != 0) {
            entry.setExpirationDate(new Date(expirationDate));
         }

         if (expired && excludeExpired)
            continue;

         list.add(entry);
      }
      return list;
   }

   /**
    * Throws PGPException when neither collection holds the ID. This check runs before the pair
    * constructor, which would reject two nulls with IllegalArgumentException.
    */
   public OpenPGPKeyringPair getKeyPair(long keyID) throws IOException, PGPException {
      if (!loaded)
         load();

      PGPPublicKeyRing pkr = null;
      PGPSecretKeyRing skr = null;

      // A ring missing from one collection is allowed; only both missing is an error
      try {
         pkr = pkrCollection.getPublicKeyRing(keyID);
      } catch (PGPException exp) {
      }
      try {
         skr = skrCollection.getSecretKeyRing(keyID);
      } catch (PGPException exp) {      }
      if (pkr == null && skr == null) {
         throw new PGPException("Key not found");
      }
      return new OpenPGPKeyringPair(pkr, skr);
   }

   /**
    * Builds one entry for the secret ring with this ID. Unlike the list methods it applies no
    * expiry filter, and a missing ring gives PGPException.
    */
   public OpenPGPKeyEntry getSecretEntry(long keyID) throws IOException, PGPException {
      if (!loaded)
         load();

      PGPSecretKeyRing skr = skrCollection.getSecretKeyRing(keyID);
      if (skr == null) {
         throw new PGPException("Key not found");
      }
      PGPSecretKey secretKey = skr.getSecretKey();
      PGPPublicKey publicKey = secretKey.getPublicKey();
      OpenPGPKeyEntry entry = new OpenPGPKeyEntry();

      long masterKeyID = publicKey.getKeyID();
      int algorithmCode = publicKey.getAlgorithm();
      int keySize = publicKey.getBitStrength();
      String userID = (String) publicKey.getUserIDs().next();
      long createdOnSeconds = publicKey.getCreationTime().getTime() / 1000;
      long validSeconds = publicKey.getValidSeconds();
      long expirationDate = publicKey.getCreationTime().getTime() + (validSeconds * 1000);
      long now = System.currentTimeMillis() / 1000;
      boolean expired = validSeconds == 0 ? false : (now > (createdOnSeconds + validSeconds));

      entry.setKeyID(masterKeyID);
      entry.setAlgorithmCode(algorithmCode);
      entry.setKeySize(keySize);
      entry.setUserID(userID);
      entry.setKeyPair(true);
      entry.setMasterKeySize(keySize);
      entry.setSubKeySize(OpenPGPUtil.getSubKeySize(skr));
      entry.setExpired(expired);
      entry.setCreatedOnDate(publicKey.getCreationTime());

      if (validSeconds != 0) {
         entry.setExpirationDate(new Date(expirationDate));
      }
      return entry;
   }

   /**
    * Each non-null half is added and its file saved at once, so the public file is written before
    * the secret file.
    */
   public void addKeyringPair(OpenPGPKeyringPair kp) throws IOException, PGPException {
      if (!loaded)
         load();
      PGPPublicKeyRing pkr = kp.getPkr();
      if (pkr != null)
         addPublicKeyring(pkr);

      PGPSecretKeyRing skr = kp.getSkr();
      if (skr != null)
         addSecretKeyring(skr);

   }

   /**
    * Removes every ring holding any of the given IDs in either collection, then rewrites both
    * files, even when nothing was removed. An empty array therefore leaves the contents as they
    * were but still rewrites both files.
    */
   public void delete(long[] keyID) throws IOException, PGPException {
      if (!loaded)
         load();
      List pkrList = getPkrList();
      Iterator pkrIterator = pkrList.iterator();
      while (pkrIterator.hasNext()) {
         PGPPublicKeyRing pkr = (PGPPublicKeyRing) pkrIterator.next();
         for (int j = 0; j < keyID.length; j++) {
            // getPublicKey(long) looks through every key in the ring, so a subkey ID also selects
            // its whole ring.
            PGPPublicKey pk = pkr.getPublicKey(keyID[j]);
            if (pk != null) {
               // The break stops the inner loop after the ring is removed, so iterator.remove is
               // not called a second time for the same element, which would throw
               // IllegalStateException.
               pkrIterator.remove();
               break;
            }
         }
      }
      List skrList = getSkrList();
      Iterator skrIterator = skrList.iterator();
      while (skrIterator.hasNext()) {
         PGPSecretKeyRing skr = (PGPSecretKeyRing) skrIterator.next();
         for (int j = 0; j < keyID.length; j++) {
            PGPSecretKey sk = skr.getSecretKey(keyID[j]);
            if (sk != null) {
               skrIterator.remove();
               break;
            }
         }
      }
      // Each list-based save builds a new collection, writes it, and replaces the field.
      savePublicKeyring(pkrList);
      saveSecretKeyring(skrList);
   }

   /**
    * Adds by copying the rings into a list and rebuilding the collection through the list-based
    * save.
    */
   private void addPublicKeyringOld(PGPPublicKeyRing pkr) throws IOException, PGPException {
      List pkrList = getPkrList();
      pkrList.add(pkr);
      savePublicKeyring(pkrList);
   }

   /**
    * addPublicKeyRing returns a new collection, so the field must be reassigned before the file is
    * rewritten from it.
    */
   private void addPublicKeyring(PGPPublicKeyRing pkr) throws IOException, PGPException {
      pkrCollection = PGPPublicKeyRingCollection.addPublicKeyRing(pkrCollection, pkr);
      savePublicKeyring();
   }

   private void addSecretKeyringOld(PGPSecretKeyRing skr) throws IOException, PGPException {
      List skrList = getSkrList();
      skrList.add(skr);
      saveSecretKeyring(skrList);
   }

   private void addSecretKeyring(PGPSecretKeyRing skr) throws IOException, PGPException {
      skrCollection = PGPSecretKeyRingCollection.addSecretKeyRing(skrCollection, skr);
      saveSecretKeyring();
   }

   /**
    * First unlocks every secret key with the old passphrase, so a wrong passphrase throws before
    * the ring or the file changes. It then re-encrypts each key with AES-256 under the new
    * passphrase, puts the ring back and saves. An ID with no secret ring changes nothing. The "BC"
    * provider must be registered, or NoSuchProviderException results.
    */
   public void changePassword(long keyID, char[] oldPassphrase, char[] newPassphrase) throws NoSuchProviderException,
         PGPException, IOException {
      PGPSecretKeyRing skr = skrCollection.getSecretKeyRing(keyID);
      if (skr != null) {
         Iterator it = skr.getSecretKeys();
         while (it.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) it.next();
            try {
               key.extractPrivateKey(oldPassphrase, "BC");
            } catch (Exception exp) {
               // Any failure while unlocking, whatever its cause, is reported as this one message.
               throw new PGPException("Invalid Password");
            }
         }

         // The old ring comes out of the collection before the re-encrypted ring is added back
         // under the same key ID.
         skrCollection = PGPSecretKeyRingCollection.removeSecretKeyRing(skrCollection, skr);
         it = skr.getSecretKeys();
         while (it.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) it.next();
            key = PGPSecretKey.copyWithNewPassword(key, oldPassphrase, newPassphrase,
                  PGPEncryptedData.AES_256, new SecureRandom(), "BC");
            // insertSecretKey returns a new ring in which the key replaces the one with the same
            // ID, so skr is reassigned each time.
            skr = PGPSecretKeyRing.insertSecretKey(skr, key);
         }

         skrCollection = PGPSecretKeyRingCollection.addSecretKeyRing(skrCollection, skr);
         saveSecretKeyring();
      }
   }

   /**
    * Copies the rings into a mutable list so callers can remove or add rings and then rebuild a
    * collection. The capacity of 10 is only a starting size.
    */
   private List getPkrList() {
      Iterator pkrIterator = pkrCollection.getKeyRings();
      List pkrList = new ArrayList(10);
      while (pkrIterator.hasNext()) {
         PGPPublicKeyRing pkr = (PGPPublicKeyRing) pkrIterator.next();
         pkrList.add(pkr);
      }
      return pkrList;
   }

   private List getSkrList() {
      Iterator skrIterator = skrCollection.getKeyRings();
      List skrList = new ArrayList(10);
      while (skrIterator.hasNext()) {
         PGPSecretKeyRing skr = (PGPSecretKeyRing) skrIterator.next();
         skrList.add(skr);
      }
      return skrList;
   }

   /**
    * The field is replaced only after encode returns. Opening the FileOutputStream clears the
    * existing file first.
    */
   private void savePublicKeyring(List pkrList) throws IOException, PGPException {
      OutputStream out = null;
      try {

         PGPPublicKeyRingCollection pkrCollection = new PGPPublicKeyRingCollection(pkrList);
         out = new FileOutputStream(this.pkrFile);
         pkrCollection.encode(out);
         this.pkrCollection = pkrCollection;
      } finally {
         if (out != null) {
            out.close();
         }
      }
   }

   private void saveSecretKeyring(List skrList) throws IOException, PGPException {
      OutputStream out = null;
      try {

         PGPSecretKeyRingCollection skrCollection = new PGPSecretKeyRingCollection(skrList);
         out = new FileOutputStream(this.skrFile);
         skrCollection.encode(out);
         this.skrCollection = skrCollection;
      } finally {
         if (out != null) {
            out.close();
         }
      }
   }

   /**
    * Public then secret. If either parse fails, loaded stays false, so the next public call tries
    * again.
    */
   private void load() throws IOException, PGPException {
      loadPublicKeyring();
      loadSecretKeyring();
      loaded = true;
   }

   private void loadPublicKeyring() throws IOException, PGPException {
      InputStream in = null;
      try {
         in = new FileInputStream(pkrFile);
         in = PGPUtil.getDecoderStream(in);
         if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
         }
         // Closing the outermost stream in finally also closes the file stream it wraps.
         pkrCollection = new PGPPublicKeyRingCollection(in);
      } finally {
         if (in != null) {
            in.close();
         }
      }
   }

   private void loadSecretKeyring() throws IOException, PGPException {
      InputStream in = null;
      try {
         in = new FileInputStream(skrFile);
         in = PGPUtil.getDecoderStream(in);
         if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
         }
         skrCollection = new PGPSecretKeyRingCollection(in);
      } finally {
         if (in != null) {
            in.close();
         }
      }
   }

   /**
    * Writes the current field in binary form, which loadPublicKeyring can read back.
    */
   private void savePublicKeyring() throws IOException {
      OutputStream out = null;
      try {
         out = new FileOutputStream(pkrFile);
         pkrCollection.encode(out);
      } finally {
         if (out != null) {
            out.close();
         }
      }
   }

   private void saveSecretKeyring() throws IOException, PGPException {
      OutputStream out = null;
      try {
         out = new FileOutputStream(skrFile);
         skrCollection.encode(out);
      } finally {
         if (out != null) {
            out.close();
         }
      }
   }
}
