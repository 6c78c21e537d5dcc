/*
 * Adds a signing key and an optional signer user ID to the encryptor's recipient list.
 * encryptAndSign builds a signature generator from them and passes it to the inherited protected
 * encrypt, so the signature ends up inside the encrypted packet.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.StatusEvent;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;

/**
 * Signs files and encrypts them, signature included, to the recipients added since the last reset.
 */
public class OpenPGPEncryptorAndSigner extends OpenPGPEncryptor {

  private PGPPrivateKey signingKey = null;
  private String signerUserId = null;

  @Override
  public void reset() {
    // Recipients and signing settings are cleared together, so a reused instance carries nothing
    // from one job into the next.
    super.reset();
    signingKey = null;
    signerUserId = null;
  }

  public void setSigningKey(PGPPrivateKey signingKey) {
    this.signingKey = signingKey;
  }

  public void setSignerUserId(String signerUserId) {
    this.signerUserId = signerUserId;
  }

  public void encryptAndSign(File inputfile, File outputfile, boolean armor, boolean v3)
      throws IOException, NoSuchAlgorithmException, NoSuchProviderException, PGPException,
      SignatureException {
    fireStatusChanged(new StatusEvent(this, "Encrypting & Signing: \"" + inputfile.getName() + "\""));
    // The start event fires before this check, so listeners see the start message even when no key
    // was set.
    if (signingKey == null)
      throw new NullPointerException();
    encrypt(inputfile, outputfile, armor,
        OpenPGPSigner.newSignatureGenerator(signingKey, v3, signerUserId));
  }
}
