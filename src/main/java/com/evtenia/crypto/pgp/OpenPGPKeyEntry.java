/*
 * Holds what is shown for one key ring's master key: its ID, first user ID, algorithm, sizes,
 * dates, and expiry and revocation flags, and whether a secret key is held for it. Values arrive
 * only through setters after construction. Equality and hash use only the key ID, while ordering
 * uses only the user ID.
 */
package com.evtenia.crypto.pgp;

import java.util.Date;

public class OpenPGPKeyEntry implements Comparable {
   private long keyID = 0L;
   private String userID = null;
   private int algorithmCode = 0;
   private int masterKeySize = 0;
   private int subKeySize = 0;
   /**
    * The collection sets this to the master key's bit strength, the same value it puts in
    * masterKeySize.
    */
   private int keySize = 0;

   /**
    * The collection sets this true for entries built from secret rings and false for entries from
    * public rings.
    */
   private boolean isKeyPair = false;

   private Date expirationDate = null;
   /**
    * A flag stored when the entry is built; it is not checked again against the clock later.
    */
   private boolean expired = false;
   private Date createdOnDate = null;
   private String fingerprint = null;

   private boolean revoked = false;

   public int getAlgorithmCode() {
      return this.algorithmCode;
   }

   public void setAlgorithmCode(int algorithmCode) {
      this.algorithmCode = algorithmCode;
   }

   public String getAlgorithmName() {
      return PublicKeyAlgorithms.getAlgorithmName(this.algorithmCode);
   }

   public boolean isKeyPair() {
      return this.isKeyPair;
   }

   public void setKeyPair(boolean isKeyPair) {
      this.isKeyPair = isKeyPair;
   }

   public long getKeyID() {
      return this.keyID;
   }

   public void setKeyID(long keyID) {
      this.keyID = keyID;
   }

   public int getKeySize() {
      return this.keySize;
   }

   public void setKeySize(int keySize) {
      this.keySize = keySize;
   }

   public String getUserID() {
      return this.userID;
   }

   public void setUserID(String userID) {
      this.userID = userID;
   }

   public Date getExpirationDate() {
      return this.expirationDate;
   }

   public void setExpirationDate(Date expirationDate) {
      this.expirationDate = expirationDate;
   }

   public Date getCreatedOnDate() {
      return this.createdOnDate;
   }

   public void setCreatedOnDate(Date createdOnDate) {
      this.createdOnDate = createdOnDate;
   }

   public boolean isExpired() {
      return this.expired;
   }

   public void setExpired(boolean expired) {
      this.expired = expired;
   }

   public int getMasterKeySize() {
      return this.masterKeySize;
   }

   public void setMasterKeySize(int masterKeySize) {
      this.masterKeySize = masterKeySize;
   }

   public int getSubKeySize() {
      return subKeySize;
   }

   public void setSubKeySize(int subkeySize) {
      this.subKeySize = subkeySize;
   }

   /**
    * Gives "sub/master" when a subkey size is set, e.g. subKeySize 2048 and masterKeySize 1024
    * give "2048/1024". A subkey size of zero or below gives only the master size, e.g. "1024".
    */
   public String getDisplayKeySize() {
      String text = String.valueOf(masterKeySize);
      if (subKeySize > 0) {
         text = subKeySize + "/" + masterKeySize;
      }
      return text;
   }

   public String getFingerprint() {
      return this.fingerprint;
   }

   public void setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
   }

   public boolean isRevoked() {
      return revoked;
   }

   public void setRevoked(boolean revoked) {
      this.revoked = revoked;
   }

   /**
    * Casting to int keeps the low 32 bits of the key ID, which matches equals, since that also
    * looks only at keyID.
    */
   public int hashCode() {
      return (int) keyID;
   }

   /**
    * Two entries are equal when their key IDs match, whatever their other fields hold.
    * getAllEntries relies on this to drop a public entry when the secret entry for the same key is
    * already listed.
    */
   public boolean equals(Object obj) {
      if (obj == null || !(obj instanceof OpenPGPKeyEntry))
         return false;
      OpenPGPKeyEntry that = (OpenPGPKeyEntry) obj;
      if (this.keyID == that.keyID)
         return true;
      else
         return false;
   }

   /**
    * Sorts by the natural String order of user IDs. A null argument puts this entry after it by
    * returning 1, and an argument that is not an entry makes the cast throw ClassCastException.
    */
   public int compareTo(Object obj) {
      if (obj == null) {
         return 1;
      }
      OpenPGPKeyEntry that = (OpenPGPKeyEntry) obj;

      return this.userID.compareTo(that.userID);
   }
}
