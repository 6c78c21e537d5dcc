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
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class OpenPGPDecryptorAndVerifier extends OpenPGPProcess implements OpenPGPConstants {

  private CallBackHandler cbh = null;

  public void setCallBackHandler(CallBackHandler cbh) {
    this.cbh = cbh;
  }

  /**
   * Decrypts and verifies the encrpted OpenPGP message with a private key.
   * The private key is obtained through a <code>PrivateKeyCallBack</code>,
   * the signer's public key through a <code>PublicKeyCallBack</code>.
   *
   * @param inputfile the file that contains the encrypted OpenPGP message
   * @param outdir the directory where the decrypted message will be written;
   * if <code>null</code>, the directory of the input file is used.
   * @return the input file, the output file, the signer's user ID and the
   * signer's key ID
   * @throws IOException if the input file could not be read or the output
   * file could not be written.
   * @throws NoSuchProviderException if the Bouncy Castle provider is not
   * installed.
   * @throws PGPException if the message is not a valid encrypted OpenPGP
   * message, could not be decrypted or has a bad signature.
   * @throws SignatureException if the signature could not be processed
   */
  public Object[] decryptAndVerify(File inputfile,File outdir) 
      throws IOException,
             NoSuchProviderException,
             PGPException,
             SignatureException {
    fireStatusChanged(new StatusEvent(this,"Decrypting & Verifying: \"" + inputfile.getName() + "\""));
    if(cbh == null)
      throw new NullPointerException("Please set the call back handler");
    if(outdir == null)
    	outdir = inputfile.getAbsoluteFile().getParentFile();
    FileInputStream fin = null;
    InputStream in = null;
    OutputStream out = null;
    long keyID = 0;
    Object[] rc = new Object[4];
    rc[0] = inputfile;
    try {
      fin = new FileInputStream(inputfile);
      // Open OpenPGP input. The private key is not known yet, therefore, it
      // is not possible to write the decrypted message here.
      in = PGPUtil.getDecoderStream(fin);
      if(!(in instanceof BufferedInputStream))
        in = new BufferedInputStream(in,DEFAULT_BUFFER_SIZE);
      PGPObjectFactory pgpf = new PGPObjectFactory(in);
      Object obj = null;
      PGPEncryptedDataList enc = null;
      PGPPublicKeyEncryptedData encData = null;
      obj = pgpf.nextObject();
      // Skip a leading marker packet and continue with the first real
      // header.
      if (obj instanceof PGPMarker) {
        obj = pgpf.nextObject();
      }
      if (obj instanceof PGPEncryptedDataList) {
        enc = (PGPEncryptedDataList) obj;
        long[] result = new long[enc.size()];
        for (int i = 0; i < enc.size(); i++) {
          encData = (PGPPublicKeyEncryptedData) enc.get(i);
          long keyid = encData.getKeyID();
          result[i] = keyid; 
        }
        PrivateKeyCallBack pkcb =
            new PrivateKeyCallBack("Enter Passphrase",result);
        cbh.handle(pkcb);
        // Extract the private key
        PGPPrivateKey privKey = pkcb.getPrivateKey();
        if (privKey == null)
          throw new PGPException("Could not extract the private key");
        // Find the encrypted data packet whose key ID matches the private
        // key; if none matches, the last packet is used.
        int i = 0;
        for (i = 0; i < enc.size(); i++) {
          encData =
              (PGPPublicKeyEncryptedData) enc.get(i);
          long KeyID = encData.getKeyID();
          if (privKey.getKeyID() == KeyID) {
            break;
          }
        }
        // Use the encrypted message now that a secret key has been found.
        in = encData.getDataStream(privKey,"BC");
        pgpf = new PGPObjectFactory(in);
        obj = pgpf.nextObject();
        boolean onePass = false;
        PGPOnePassSignatureList ops = null;
        PGPSignatureList sigList = null;
        // If the message is compressed, extract the real data
        if (obj instanceof PGPCompressedData) {
          PGPCompressedData cData = (PGPCompressedData) obj;
          pgpf = new PGPObjectFactory(cData.getDataStream());
          obj = pgpf.nextObject();
        }
        if (obj instanceof PGPOnePassSignatureList) {
          ops = (PGPOnePassSignatureList)obj;
          onePass = true;
        }
        else if (obj instanceof PGPSignatureList){
          sigList = (PGPSignatureList)obj;
          onePass = false;
        }
        else if(obj instanceof PGPLiteralData){
          PGPLiteralData ldata = (PGPLiteralData) obj;
          File output = literalToPlain(ldata,outdir,inputfile);
          rc[1] = output;
          if (encData.isIntegrityProtected() && !encData.verify())
            throw new PGPException("Integrity check failed");
          return rc;
        }
        else
          throw new PGPException("Invalid format. No signed or literal data found. ");
        if(onePass){
          PGPOnePassSignature ops0 = ops.get(0);
          PGPLiteralData pgpLiteralData = (PGPLiteralData)pgpf.nextObject();
          // Extract the literal data containing the decrypted message
          in = pgpLiteralData.getInputStream();
          keyID = ops0.getKeyID();
          PublicKeyCallBack pkcb2 =
              new PublicKeyCallBack(keyID);
          cbh.handle(pkcb2);
          PGPPublicKey verKey = pkcb2.getPublicKey();
          // Verify the message signature...
          if (verKey == null) {
            in.close();
            throw new PGPException("Unknown Signer");
          }
          ops0.initVerify(verKey,"BC");
          String outputfilename = pgpLiteralData.getFileName();

          File outputfile = resolveOutputFile(outdir,outputfilename,inputfile);
          rc[1] = outputfile;
          out = new BufferedOutputStream(new FileOutputStream(outputfile),
                  DEFAULT_BUFFER_SIZE);
          byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
          int bytesRead = 0;
          long totalBytesRead = 0;      
          long fileSize =  inputfile.length();
          try {
            while ( (bytesRead = in.read(buf)) != -1) {
              out.write(buf, 0, bytesRead);
              ops0.update(buf, 0, bytesRead);   
              totalBytesRead+=bytesRead;
              double fraction = 100.00*(double)totalBytesRead /(double)
                  fileSize;
              fireProgressChanged(new ProgressEvent(this, (int)(fraction)));
            }
          }
          catch (IOException ex) {
            throw ex;
          }
          sigList = (PGPSignatureList)pgpf.nextObject();
          if (!ops0.verify(sigList.get(0)))
            throw new PGPException("Bad Signature");
          if (encData.isIntegrityProtected() && !encData.verify())
            throw new PGPException("Integrity check failed");
          rc[2] = verKey.getUserIDs().next();
          rc[3] = "0x" + Long.toHexString(keyID).toUpperCase();
          return rc;
        }
        PGPSignature sig = sigList.get(0);
        //get literal data!
        PGPLiteralData pgpLiteralData = (PGPLiteralData)pgpf.nextObject();
        // Extract the literal data containing the decrypted message
        in = pgpLiteralData.getInputStream();
        keyID = sig.getKeyID();
        PublicKeyCallBack pkcb2 =
            new PublicKeyCallBack(keyID);
        cbh.handle(pkcb2);
        PGPPublicKey verKey = pkcb2.getPublicKey();
        // Verify the message signature...
        if (verKey == null) {
          in.close();
          throw new PGPException("Unknown Signer");
        }
        sig.initVerify(verKey,"BC");
        String outputfilename = pgpLiteralData.getFileName();
        File outputfile = resolveOutputFile(outdir,outputfilename,inputfile);
        rc[1] = outputfile;
        out = new BufferedOutputStream(new FileOutputStream(outputfile),
                DEFAULT_BUFFER_SIZE);
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int bytesRead = 0;
        long totalBytesRead = 0;      
        long fileSize =  inputfile.length();
        try {
          while ( (bytesRead = in.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
            sig.update(buf, 0, bytesRead);   
            totalBytesRead+=bytesRead;
            double fraction = 100.00*(double)totalBytesRead /(double)
                fileSize;
            fireProgressChanged(new ProgressEvent(this, (int)(fraction)));
          }
        }
        catch (IOException ex) {
          throw ex;
        }
        if (!sig.verify())
          throw new PGPException("Bad Signature");
        if (encData.isIntegrityProtected() && !encData.verify())
          throw new PGPException("Integrity check failed");
        rc[2] = verKey.getUserIDs().next();
        rc[3] = "0x" + Long.toHexString(keyID).toUpperCase();
        return rc;
      }
      else {
        throw new PGPException("Not an encrypted message. ");
      }

    }
    finally {
      // Clean up
      if (fin != null)
        fin.close();
      if (out != null)
        out.close();
      fireStatusChanged(new StatusEvent(this,"Ready"));
    }
  }

  private static File resolveOutputFile(File outdir,String name) throws IOException {
    File outputfile = new File(outdir,name);
    String basePath = outdir.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    if (!outputfile.getCanonicalPath().startsWith(basePath))
      throw new IOException("Invalid output file name: \"" + name + "\"");
    return outputfile;
  }

  /**
   * A message with no file name gives the input name without its last extension, as in
   * literalToPlain.
   */
  private static File resolveOutputFile(File outdir,String name,File inputfile) throws IOException {
    if (name == null || name.trim().length() == 0) {
      int i = inputfile.getName().lastIndexOf('.');
      name = i > 0 ? inputfile.getName().substring(0,i) : inputfile.getName() + ".decrypted";
    }
    return resolveOutputFile(outdir,name);
  }

  private File literalToPlain(PGPLiteralData ldata,File outdir,File inputfile) throws IOException{
	  BufferedOutputStream out = null;
	  File outputfile = null;
	  try{
		  String outputfilename = ldata.getFileName();
	      if (outputfilename == null || outputfilename.trim().length() == 0) {
	         int i = inputfile.getName().lastIndexOf('.');
	         if(i > 0)
	        	 outputfilename = inputfile.getName().substring(0,i);
	         else
	        	 outputfilename = inputfile.getName() + ".decrypted";
	      }
	      outputfile = resolveOutputFile(outdir,outputfilename);
	      InputStream tmpin = ldata.getInputStream();
	      if(!(tmpin instanceof BufferedInputStream))
		        tmpin = new BufferedInputStream(tmpin,DEFAULT_BUFFER_SIZE);
	      out = new BufferedOutputStream(new FileOutputStream(outputfile),
	    	          DEFAULT_BUFFER_SIZE);
	      byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
	      int bytesRead = 0;
	      long totalBytesRead = 0;      
	      long fileSize =  inputfile.length();
	      try {
	        while ( (bytesRead = tmpin.read(buf)) != -1) {
	          out.write(buf, 0, bytesRead);
	          totalBytesRead+=bytesRead;
	          double fraction = 100.00*(double)totalBytesRead /(double)
	              fileSize;
	          fireProgressChanged(new ProgressEvent(this, (int)(fraction)));
	        }
	      }
	      catch (IOException ex) {
	        throw ex;
	      }
		  return outputfile;
	  }
	  finally{
		  if(out != null)
			  out.close();
	  }
  }
	  
}
