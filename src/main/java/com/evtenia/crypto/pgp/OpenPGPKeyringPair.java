/*
 * Holds the public ring, the secret ring or both for one key, and picks keys from them for
 * encrypting, decrypting, signing and verifying. Public-key lookups use the public ring when it is
 * present and otherwise the public halves of the secret keys. Private-key methods read only the
 * secret ring and unlock a key with a passphrase through the "BC" provider.
 */
package com.evtenia.crypto.pgp;

import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class OpenPGPKeyringPair {
   private PGPPublicKeyRing pkr = null;
   private PGPSecretKeyRing skr = null;

   public OpenPGPKeyringPair(PGPPublicKeyRing pkr, PGPSecretKeyRing skr) {
      // Either ring may be null, but not both, so every lookup has at least one ring to read.
      if (pkr == null && skr == null)
         throw new IllegalArgumentException("Both pkr and skr can not be null");
      this.pkr = pkr;
      this.skr = skr;
   }

   public PGPPublicKeyRing getPkr() {
      return this.pkr;
   }

   public PGPSecretKeyRing getSkr() {
      return this.skr;
   }

   /**
    * Returns the first key flagged as a master key in ring order, or null if there is none.
    */
   public PGPPublicKey getMasterKey() {
      if (this.pkr != null) {
         Iterator pkIterator = pkr.getPublicKeys();
         while (pkIterator.hasNext()) {
            PGPPublicKey publicKey = (PGPPublicKey) pkIterator.next();
            if (publicKey.isMasterKey())
               return publicKey;
         }
      } else {
         Iterator skIterator = skr.getSecretKeys();
         while (skIterator.hasNext()) {
            PGPSecretKey secretKey = (PGPSecretKey) skIterator.next();
            PGPPublicKey publicKey = secretKey.getPublicKey();
            if (publicKey.isMasterKey())
               return publicKey;
         }
      }
      return null;
   }

   /**
    * Returns the first key able to encrypt in ring order, which can be the master key itself. It
    * returns null if no key can encrypt.
    */
   public PGPPublicKey getEncryptionKey() {
      if (this.pkr != null) {
         Iterator pkIterator = pkr.getPublicKeys();
         while (pkIterator.hasNext()) {
            PGPPublicKey publicKey = (PGPPublicKey) pkIterator.next();
            if (publicKey.isEncryptionKey())
               return publicKey;
         }
      } else {
         Iterator skIterator = skr.getSecretKeys();
         while (skIterator.hasNext()) {
            PGPSecretKey secretKey = (PGPSecretKey) skIterator.next();
            PGPPublicKey publicKey = secretKey.getPublicKey();
            if (publicKey.isEncryptionKey())
               return publicKey;
         }
      }
      return null;
   }

   /**
    * Needs a secret ring. It returns null when the ring has no key with this ID, and a wrong
    * passphrase makes extractPrivateKey throw PGPException.
    */
   public PGPPrivateKey getDecryptionKey(long keyID, char[] passphrase) throws NoSuchProviderException, PGPException {
      PGPSecretKey secretKey = skr.getSecretKey(keyID);
      if (secretKey != null) {
         return secretKey.extractPrivateKey(passphrase, "BC");
      }
      return null;
   }

   /**
    * Signs with the ring's first secret key.
    */
   public PGPPrivateKey getSigningKey(char[] passphrase) throws NoSuchProviderException, PGPException {
      PGPSecretKey secretKey = skr.getSecretKey();
      return secretKey.extractPrivateKey(passphrase, "BC");
   }

   /**
    * With a public ring, this looks up the exact ID and gives null if it is absent. Without one,
    * it returns the secret ring's first public key, whatever keyID is.
    */
   public PGPPublicKey getVerificationKey(long keyID) throws PGPException {
      PGPPublicKey pk = null;
      if (pkr != null) {
         pk = pkr.getPublicKey(keyID);
      } else {
         pk = skr.getPublicKey();
      }
      return pk;
   }

}
