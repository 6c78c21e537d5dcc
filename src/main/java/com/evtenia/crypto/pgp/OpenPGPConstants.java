/*
 * Buffer size, OpenPGP file-type codes and default symmetric, hash and compression algorithms,
 * shared by the classes that implement this interface.
 */
package com.evtenia.crypto.pgp;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedData;

public interface OpenPGPConstants {
  static final int DEFAULT_BUFFER_SIZE = 65536;
  /**
   * Codes for the kind of OpenPGP file, with zero for an unrecognised one.
   */
  public static final int UNKNOWN_PGP_FILE        = 0;
  public static final int ENCRYPTED_FILE          = 1;
  public static final int SIGNED_FILE             = 2;
  public static final int PUBLIC_KEYRING_FILE     = 3;
  public static final int SECRET_KEYRING_FILE     = 4;
  public static final int DEFAULT_SYMMETRIC_KEY_ALGORITHM     =     
    PGPEncryptedData.AES_256;
  public static final int DEFAULT_HASH_ALGORITHM  =     
    HashAlgorithmTags.SHA1;
  public static final int DEFAULT_COMPRESSION_ALGORITHM     =     
    CompressionAlgorithmTags.ZIP;
}
