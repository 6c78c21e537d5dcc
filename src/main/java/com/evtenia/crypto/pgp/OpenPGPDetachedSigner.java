/*
 * Writes a detached OpenPGP signature for a file. The input is read in chunks and fed only to the
 * signature generator, so the output file holds just the signature packet, compressed and
 * optionally ASCII-armored. A signing key must be set first, through the constructor or
 * setSigningKey. Status events bracket the run, and a progress event follows each chunk.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.ProgressEvent;
import com.evtenia.util.StatusEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;

public class OpenPGPDetachedSigner extends OpenPGPProcess implements OpenPGPConstants {

  private PGPPrivateKey signingKey = null;

  public OpenPGPDetachedSigner() {
    
  }

  public OpenPGPDetachedSigner(PGPPrivateKey signingKey) {
    setSigningKey(signingKey);
  }

  public void setSigningKey(PGPPrivateKey signingKey) {
    this.signingKey = signingKey;
  }

  public void sign(
      File inputfile,
      File outputfile,
      boolean armored,
      boolean v3)
      throws NoSuchAlgorithmException,
             NoSuchProviderException,
             PGPException,
             IOException,
             SignatureException {
    fireStatusChanged(new StatusEvent(this,"Signing: \"" + inputfile.getName() + "\""));
    // Signing without a key fails before any file is opened.
    if (signingKey == null)
      throw new NullPointerException();
    OutputStream out = null;
    OutputStream fout = null;
    InputStream in = null;
    PGPCompressedDataGenerator comData = null;
    try {
      // The generator takes its public key algorithm from the key's own public packet and uses the
      // default hash.
      int keyAlgorithm =
        signingKey.getPublicKeyPacket().getAlgorithm();
      OpenPGPSignatureGenerator sGen =
          new OpenPGPSignatureGenerator(keyAlgorithm, DEFAULT_HASH_ALGORITHM,"BC",v3); 
      // Signs the bytes as a binary document, with no line-ending normalisation.
      sGen.initSign(PGPSignature.BINARY_DOCUMENT,signingKey);
      // fout keeps the file stream so it is closed even when out is replaced by the armor wrapper.
      fout = out = new BufferedOutputStream(new FileOutputStream(outputfile),
                                     DEFAULT_BUFFER_SIZE);
      if (armored)
        out = new ArmoredOutputStream(out);
      comData =
          new PGPCompressedDataGenerator(DEFAULT_COMPRESSION_ALGORITHM);
      OutputStream cout = comData.open(out);
      in = new BufferedInputStream(new FileInputStream(inputfile),
                                   DEFAULT_BUFFER_SIZE);
      byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
      int bytesRead = 0;
      long totalBytesRead = 0;      
      long fileSize =  inputfile.length();
      try {
        // Bytes are hashed, never written, so the file contents do not appear in the output.
        while ( (bytesRead = in.read(buf)) != -1) {

          sGen.update(buf, 0, bytesRead);   
          totalBytesRead+=bytesRead;
          double fraction = 100.00*(double)totalBytesRead /(double)
              fileSize;
          fireProgressChanged(new ProgressEvent(this, (int)(fraction)));
        }
      }
      catch (IOException ex) {
        throw ex;
      }
      // The finished signature goes into the compressed stream, inside any armor.
      sGen.generate().encode(cout);
    }
    finally {
      // Clean up
      if (in != null)
        in.close();
      // Closing order matters: the compressed packet ends first, then the armor is flushed and
      // closed, then the file stream.
      if (comData != null)
        comData.close();
      if (out != null) {
        out.flush();
        out.close();
      }
      if (fout != null)
        fout.close();
      fireStatusChanged(new StatusEvent(this,"Ready"));
    }
  }
}
