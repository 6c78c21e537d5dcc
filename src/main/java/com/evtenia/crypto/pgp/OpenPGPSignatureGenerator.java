/*
 * Puts a version 4 and a version 3 signature generator behind one set of calls. The constructor
 * creates exactly one of them, and each method forwards to whichever is set, testing v3Generator
 * first. Callers construct it, call initSign, optionally call setSignerUserId, feed the data with
 * update, and call generateOnePassVersion before the data and generate after it.
 */
package com.evtenia.crypto.pgp;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPV3SignatureGenerator;

/**
 * Makes a version 4 signature, or a version 3 one when asked, with the same calls for both.
 */
public class OpenPGPSignatureGenerator {
  private PGPSignatureGenerator v4Generator = null;
  private PGPV3SignatureGenerator v3Generator = null;

  public OpenPGPSignatureGenerator(int keyAlgorithm, int hashAlgorithm, String provider, boolean v3)
      throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
    // The provider is the JCA provider name; OpenPGPSigner passes "BC".
    if (v3)
      v3Generator = new PGPV3SignatureGenerator(keyAlgorithm, hashAlgorithm, provider);
    else
      v4Generator = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, provider);
  }

  public void initSign(int signatureType, PGPPrivateKey key) throws PGPException {
    if (v3Generator != null)
      v3Generator.initSign(signatureType, key);
    else
      v4Generator.initSign(signatureType, key);
  }

  /**
   * Names the signer's user ID in the signature. A version 3 signature has no room for it.
   */
  public void setSignerUserId(String userId) {
    // Nothing happens for a version 3 generator or a null user ID. setHashedSubpackets replaces
    // earlier hashed subpackets, so only the last user ID set is kept, and it must be set before
    // generate.
    if (v4Generator != null && userId != null) {
      PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
      subpackets.setSignerUserID(false, userId);
      v4Generator.setHashedSubpackets(subpackets.generate());
    }
  }

  public void update(byte[] buf, int off, int len) throws SignatureException {
    if (v3Generator != null)
      v3Generator.update(buf, off, len);
    else
      v4Generator.update(buf, off, len);
  }

  /**
   * isNested is passed through unchanged; writeLiteral passes false.
   */
  public PGPOnePassSignature generateOnePassVersion(boolean isNested) throws PGPException {
    if (v3Generator != null)
      return v3Generator.generateOnePassVersion(isNested);
    return v4Generator.generateOnePassVersion(isNested);
  }

  public PGPSignature generate() throws PGPException, SignatureException {
    if (v3Generator != null)
      return v3Generator.generate();
    return v4Generator.generate();
  }
}
