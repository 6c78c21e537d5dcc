package com.evtenia.crypto.pgp;

import com.evtenia.util.StatusEvent;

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

/**
 * Signs files and encrypts them, signature included, to the recipients added since the last reset.
 */
public class OpenPGPEncryptorAndSigner extends OpenPGPEncryptor {

  private PGPPrivateKey signingKey = null;
  private String signerUserId = null;

  @Override
  public void reset() {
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
    if (signingKey == null)
      throw new NullPointerException();
    OutputStream fileOut = null;
    try {
      fileOut = new BufferedOutputStream(new FileOutputStream(outputfile), DEFAULT_BUFFER_SIZE);
      OutputStream out = armor ? new ArmoredOutputStream(fileOut) : fileOut;
      OutputStream encrypted = openEncrypted(out);
      writeLiteral(inputfile, encrypted,
          OpenPGPSigner.newSignatureGenerator(signingKey, v3, signerUserId));
      encrypted.close();
      out.close();
    }
    finally {
      if (fileOut != null)
        fileOut.close();
      fireStatusChanged(new StatusEvent(this, "Ready"));
    }
  }
}
