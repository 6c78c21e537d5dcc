/*
 * Checks a detached OpenPGP signature against a separate data file. The signature file is decoded
 * and unwrapped from a compressed packet if needed, and its first signature names a key ID. The
 * call back handler is then asked for the matching public key through a PublicKeyCallBack. The
 * data file is streamed through the signature while progress and status events are fired, and the
 * result array reports both files, the key ID and the signer's first user ID.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.ProgressEvent;
import com.evtenia.util.StatusEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class OpenPGPDetachedSignatureVerifier extends OpenPGPProcess implements OpenPGPConstants {

  /**
   * Must be set before verify is called, because it supplies the signer's public key.
   */
  private CallBackHandler cbh = null;

  public void setCallBackHandler(CallBackHandler cbh) {
    this.cbh = cbh;
  }  

	/**
	 * Looks for the data file in the signature file's own directory.
	 */
	public Object[] verify(File signaturefile) throws NoSuchProviderException,SignatureException, IOException, PGPException
	{
		return verify(signaturefile,signaturefile.getAbsoluteFile().getParentFile());
	}
	
  public Object[] verify(
      File signaturefile,File indir)
      throws IOException,NoSuchProviderException,
             PGPException,SignatureException {
	    fireStatusChanged(new StatusEvent(this,"Verifying: \"" + signaturefile.getName() + "\""));
		// Result layout: data file, signature file, key ID as hex, and the signer's first user ID.
		Object[] rc = new Object[4];
		if (cbh == null)
	      throw new IllegalStateException("No CallBackHandler");
		if(indir == null)
			indir = signaturefile.getAbsoluteFile().getParentFile();

	    long keyID = 0;
	    rc[1] = signaturefile;
	    InputStream in = null, objIn = null;
	    try {
	      objIn = new FileInputStream(signaturefile);
	      // Accepts both ASCII-armored and binary input.
	      objIn = PGPUtil.getDecoderStream(objIn);
	      if(!(objIn instanceof BufferedInputStream))
	        objIn = new BufferedInputStream(objIn,DEFAULT_BUFFER_SIZE);
	      PGPObjectFactory pgpFactory = new PGPObjectFactory(objIn);
	      Object obj = pgpFactory.nextObject();
	      PGPCompressedData cData = null;
	      if (obj instanceof PGPCompressedData) {
	        cData = (PGPCompressedData) obj;
	        pgpFactory = new PGPObjectFactory(cData.getDataStream());
	        obj = pgpFactory.nextObject();
	      }
	      if (obj instanceof PGPSignatureList) {
	        PGPSignatureList sigList = (PGPSignatureList) obj;
	        // Only the first signature in the list is checked.
	        PGPSignature sig0 = sigList.get(0);
	        keyID = sig0.getKeyID();
	        PublicKeyCallBack pkcb = new PublicKeyCallBack(keyID);
	        cbh.handle(pkcb);
	        PGPPublicKey verKey = pkcb.getPublicKey();
	        // Verify the message signature...
	        if (verKey == null) {
	          throw new PGPException("Unknown signer");
	        }
	        sig0.initVerify(verKey,"BC");
	        // The signed data file is the signature file name without its
	        // last extension.
	        String filename = signaturefile.getName();
	        // For example "report.pdf.sig" gives "report.pdf", and a name without a dot is used
	        // whole.
	        int p = filename.lastIndexOf('.');
	        if(p >= 0)
	        	filename = filename.substring(0,p);
	        File datafile = new File(indir,filename);
	        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
	        int bytesRead = 0;
	        long totalBytesRead = 0;      
	        long fileSize =  datafile.length();
	        in = new BufferedInputStream(new FileInputStream(datafile),
	                DEFAULT_BUFFER_SIZE);
	        try {
	          while ( (bytesRead = in.read(buf)) != -1) {
	            sig0.update(buf, 0, bytesRead);   
	            totalBytesRead+=bytesRead;
	            // Percent of data bytes hashed so far; for example, 32768 of 131072 gives 25. An
	            // empty data file never enters the loop.
	            double fraction = 100.00*(double)totalBytesRead /(double)
	                fileSize;
	            fireProgressChanged(new ProgressEvent(this, (int)(fraction)));
	          }
	        }
	        catch (IOException ex) {
	          throw ex;
	        }
	        if(sig0.verify()){
	        	rc[0] = datafile;
	        	// Key ID as uppercase hex, so 255 gives "0xFF"; IDs with the top bit set print as
	        	// all 16 two's-complement digits.
	        	rc[2] = "0x" + Long.toHexString(keyID).toUpperCase();
	  	        rc[3] = verKey.getUserIDs().next();
	  	        return rc;
	        }
	        rc[0] = datafile;
	        rc[2] = "0x" + Long.toHexString(keyID).toUpperCase();
	        rc[3] = verKey.getUserIDs().next();
	        throw new PGPException("Bad Signature");
	      }
	      else {
	        throw new PGPException("Not a signed message");
	      }
	    }
	    catch (IOException ex) {
	      throw ex;
	    }
	    finally {
	      // The data stream is closed before the signature stream; either may be null if opening
	      // failed.
	      if (in != null)
	        in.close();
	      if (objIn != null)
	        objIn.close();
	      fireStatusChanged(new StatusEvent(this,"Ready"));
	    }
  }
}
