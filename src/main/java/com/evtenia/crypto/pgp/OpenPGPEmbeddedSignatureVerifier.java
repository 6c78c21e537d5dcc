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
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Verifies a signed message whose data is embedded with the signature, and writes the data out.
 */
public class OpenPGPEmbeddedSignatureVerifier extends OpenPGPProcess implements OpenPGPConstants {

  private CallBackHandler cbh = null;

  public void setCallBackHandler(CallBackHandler cbh) {
    this.cbh = cbh;
  }

  /**
   * @param outdir the directory the data is written to; if <code>null</code>, the directory of
   *          the input file
   * @return the input file, the data file written, the signer's key ID and the signer's user ID
   * @throws PGPException if the message is not signed, the signer is unknown or the signature is
   *           bad
   */
  public Object[] verify(File inputfile, File outdir)
      throws IOException, NoSuchProviderException, PGPException, SignatureException {
    fireStatusChanged(new StatusEvent(this, "Verifying: \"" + inputfile.getName() + "\""));
    if (cbh == null)
      throw new IllegalStateException("No CallBackHandler");
    if (outdir == null)
      outdir = inputfile.getAbsoluteFile().getParentFile();
    Object[] rc = new Object[4];
    rc[0] = inputfile;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(inputfile),
          DEFAULT_BUFFER_SIZE));
      PGPObjectFactory pgpf = new PGPObjectFactory(in);
      Object obj = pgpf.nextObject();
      if (obj instanceof PGPMarker)
        obj = pgpf.nextObject();
      if (obj instanceof PGPCompressedData) {
        pgpf = new PGPObjectFactory(((PGPCompressedData) obj).getDataStream());
        obj = pgpf.nextObject();
      }
      PGPOnePassSignature ops = null;
      PGPSignature sig = null;
      if (obj instanceof PGPOnePassSignatureList)
        ops = ((PGPOnePassSignatureList) obj).get(0);
      else if (obj instanceof PGPSignatureList)
        sig = ((PGPSignatureList) obj).get(0);
      else
        throw new PGPException("Not a signed message");
      long keyID = ops != null ? ops.getKeyID() : sig.getKeyID();
      PublicKeyCallBack pkcb = new PublicKeyCallBack(keyID);
      cbh.handle(pkcb);
      PGPPublicKey verKey = pkcb.getPublicKey();
      if (verKey == null)
        throw new PGPException("Unknown Signer");
      if (ops != null)
        ops.initVerify(verKey, "BC");
      else
        sig.initVerify(verKey, "BC");

      PGPLiteralData literal = (PGPLiteralData) pgpf.nextObject();
      File outputfile = resolveOutputFile(outdir, literal.getFileName(), inputfile);
      rc[1] = outputfile;
      InputStream lin = literal.getInputStream();
      out = new BufferedOutputStream(new FileOutputStream(outputfile), DEFAULT_BUFFER_SIZE);
      byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
      int bytesRead = 0;
      long totalBytesRead = 0;
      while ((bytesRead = lin.read(buf)) != -1) {
        out.write(buf, 0, bytesRead);
        if (ops != null)
          ops.update(buf, 0, bytesRead);
        else
          sig.update(buf, 0, bytesRead);
        totalBytesRead += bytesRead;
        fireProgressChanged(new ProgressEvent(this, (int) (100.0 * totalBytesRead / inputfile.length())));
      }
      boolean verified = ops != null ? ops.verify(((PGPSignatureList) pgpf.nextObject()).get(0))
          : sig.verify();
      rc[2] = "0x" + Long.toHexString(keyID).toUpperCase();
      rc[3] = verKey.getUserIDs().next();
      if (!verified)
        throw new PGPException("Bad Signature");
      return rc;
    }
    finally {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
      fireStatusChanged(new StatusEvent(this, "Ready"));
    }
  }

  /**
   * The data file keeps the name the message gives it, inside the output directory; a message
   * with no name gives the input name without its last extension.
   */
  private static File resolveOutputFile(File outdir, String name, File inputfile) throws IOException {
    if (name == null || name.trim().length() == 0) {
      name = inputfile.getName();
      int i = name.lastIndexOf('.');
      name = i > 0 ? name.substring(0, i) : name + ".verified";
    }
    return OpenPGPDecryptor.resolveOutputFile(outdir, name);
  }
}
