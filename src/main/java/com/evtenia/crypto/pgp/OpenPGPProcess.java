/*
 * Base of the OpenPGP operations. It holds the status and progress listener lists and provides the
 * shared writeLiteral, which both the signer and the encryptor use to write compressed literal
 * data, optionally between a one-pass signature header and its signature. Subclasses report their
 * work through the protected fire methods.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.ProgressEvent;
import com.evtenia.util.ProgressListener;
import com.evtenia.util.StatusEvent;
import com.evtenia.util.StatusListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SignatureException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;

/**
 * Base class of the OpenPGP processes: keeps the status and progress listeners and tells them
 * what the process is doing.
 */
public class OpenPGPProcess {
  /**
   * Copy-on-write lists let a listener add or remove listeners while an event is being delivered;
   * each loop sees the list as it was when the loop began.
   */
  private List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
  private List<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();

  public void addStatusListener(StatusListener l) {
    statusListeners.add(l);
  }

  public void removeStatusListener(StatusListener l) {
    statusListeners.remove(l);
  }

  public void addProgressListener(ProgressListener l) {
    progressListeners.add(l);
  }

  public void removeProgressListener(ProgressListener l) {
    progressListeners.remove(l);
  }

  protected void fireStatusChanged(StatusEvent evt) {
    for (StatusListener l : statusListeners)
      l.statusChanged(evt);
  }

  protected void fireProgressChanged(ProgressEvent evt) {
    for (ProgressListener l : progressListeners)
      l.progressChanged(evt);
  }

  /**
   * Writes the file as compressed literal data, with a one-pass signature around it when a
   * signature generator is given.
   */
  protected void writeLiteral(File inputfile, OutputStream out, OpenPGPSignatureGenerator signer)
      throws IOException, PGPException, SignatureException {
    PGPCompressedDataGenerator compressor =
        new PGPCompressedDataGenerator(OpenPGPConstants.DEFAULT_COMPRESSION_ALGORITHM);
    OutputStream cout = compressor.open(out);
    // The one-pass header has to come before the literal packet so a verifier, such as
    // OpenPGPEmbeddedSignatureVerifier, learns the key ID and can hash while it reads the data.
    if (signer != null)
      signer.generateOnePassVersion(false).encode(cout);
    PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
    // The literal packet records the input's name, length and modification time; the
    // embedded-signature verifier uses that name for the file it writes.
    OutputStream lout = literal.open(cout, PGPLiteralData.BINARY, inputfile.getName(),
        inputfile.length(), new Date(inputfile.lastModified()));
    InputStream in = new BufferedInputStream(new FileInputStream(inputfile),
        OpenPGPConstants.DEFAULT_BUFFER_SIZE);
    try {
      byte[] buf = new byte[OpenPGPConstants.DEFAULT_BUFFER_SIZE];
      long totalBytesRead = 0;
      int bytesRead;
      while ((bytesRead = in.read(buf)) != -1) {
        lout.write(buf, 0, bytesRead);
        if (signer != null)
          signer.update(buf, 0, bytesRead);
        totalBytesRead += bytesRead;
        // Progress is bytes so far over the file length: for a 2,000-byte file, after 1,024 bytes
        // 100.0*1024/2000 = 51.2, cast to 51. An empty file never enters the loop, so this line
        // never divides by zero.
        fireProgressChanged(new ProgressEvent(this, (int) (100.0 * totalBytesRead / inputfile.length())));
      }
    }
    finally {
      in.close();
    }
    // The literal packet must be closed before the signature is encoded, so the signature follows
    // the data inside the compressed stream. The caller still closes out after this method
    // returns.
    literal.close();
    if (signer != null)
      signer.generate().encode(cout);
    compressor.close();
  }
}
