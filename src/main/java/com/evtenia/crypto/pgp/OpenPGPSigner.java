/*
 * Makes embedded signatures through the inherited writeLiteral, or forwards to an
 * OpenPGPDetachedSigner it owns for detached ones. The signing key and added listeners are copied
 * to that inner signer as they are set, so both paths use the same key and report to the same
 * listeners.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.ProgressListener;
import com.evtenia.util.StatusEvent;
import com.evtenia.util.StatusListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * Signs files with an embedded signature, or hands them to OpenPGPDetachedSigner for a detached
 * one.
 */
public class OpenPGPSigner extends OpenPGPProcess implements OpenPGPConstants {

  private PGPPrivateKey signingKey = null;
  /**
   * Created once with this object and never replaced, so the setters can forward to it directly.
   */
  private OpenPGPDetachedSigner detachedSigner = new OpenPGPDetachedSigner();

  public void setSigningKey(PGPPrivateKey signingKey) {
    this.signingKey = signingKey;
    detachedSigner.setSigningKey(signingKey);
  }

  /**
   * Listeners are mirrored only when added; the inherited remove methods change this object's
   * lists alone.
   */
  @Override
  public void addStatusListener(StatusListener l) {
    super.addStatusListener(l);
    detachedSigner.addStatusListener(l);
  }

  @Override
  public void addProgressListener(ProgressListener l) {
    super.addProgressListener(l);
    detachedSigner.addProgressListener(l);
  }

  public void sign(File inputfile, File outputfile, boolean detached, boolean armor, boolean v3,
      String signerUserId) throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
      PGPException, SignatureException {
    // The detached path returns before this method's status event and key check, and signerUserId
    // is not passed on.
    if (detached) {
      detachedSigner.sign(inputfile, outputfile, armor, v3);
      return;
    }
    fireStatusChanged(new StatusEvent(this, "Signing: \"" + inputfile.getName() + "\""));
    if (signingKey == null)
      throw new NullPointerException();
    OutputStream fileOut = null;
    try {
      fileOut = new BufferedOutputStream(new FileOutputStream(outputfile), DEFAULT_BUFFER_SIZE);
      OutputStream out = armor ? new ArmoredOutputStream(fileOut) : fileOut;
      // There is no encryption layer here: the output is the compressed one-pass header, literal
      // data and signature, optionally armored.
      writeLiteral(inputfile, out, newSignatureGenerator(signingKey, v3, signerUserId));
      out.close();
    }
    finally {
      if (fileOut != null)
        fileOut.close();
      fireStatusChanged(new StatusEvent(this, "Ready"));
    }
  }

  /**
   * Package-private so OpenPGPEncryptorAndSigner can reuse it. The signature algorithm follows the
   * key's public key algorithm and the hash is DEFAULT_HASH_ALGORITHM. BINARY_DOCUMENT hashes the
   * bytes unchanged.
   */
  static OpenPGPSignatureGenerator newSignatureGenerator(PGPPrivateKey key, boolean v3,
      String signerUserId) throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
    OpenPGPSignatureGenerator generator = new OpenPGPSignatureGenerator(
        key.getPublicKeyPacket().getAlgorithm(), DEFAULT_HASH_ALGORITHM, "BC", v3);
    generator.initSign(PGPSignature.BINARY_DOCUMENT, key);
    generator.setSignerUserId(signerUserId);
    return generator;
  }
}
