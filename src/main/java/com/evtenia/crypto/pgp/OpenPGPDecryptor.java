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
import java.security.NoSuchProviderException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;

public class OpenPGPDecryptor extends OpenPGPProcess implements OpenPGPConstants {

  private CallBackHandler cbh = null;

  public void setCallBackHandler(CallBackHandler cbh) {
    this.cbh = cbh;
  }

  public CallBackHandler getCallBackHandler() {
    return this.cbh;
  }

  public Object[] decrypt(File file) throws NoSuchProviderException,
      IOException, PGPException {
    return decrypt(file,file.getAbsoluteFile().getParentFile());
  }

  /**
   * Decrypts the encrpted OpenPGP message with a private key. The private key
   * is obtained through a <code>PrivateKeyCallBack</code> passed to the
   * call back handler.
   *
   * @param inputfile the file that contains the encrypted OpenPGP message
   * @param outdir the directory where the decrypted message will be written;
   *   if <code>null</code>, the directory of the input file is used.
   * @return the input file and the decrypted output file
   * @throws IOException if the input file could not be read or the output
   *   file could not be written.
   * @throws NoSuchProviderException if the Bouncy Castle provider is not
   *   installed.
   * @throws PGPException if the message is not a valid encrypted OpenPGP
   *    message or could not be decrypted.
   */
  public Object[] decrypt(File inputfile,File outdir)
      throws IOException,
             NoSuchProviderException,
             PGPException {
    fireStatusChanged(new StatusEvent(this,"Decrypting: \"" + inputfile.getName() + "\""));
    InputStream in = null;
    InputStream fin = null;
    Object[] rc = new Object[2];
    rc[0] = inputfile;
    
    if (outdir == null)
    	outdir = inputfile.getAbsoluteFile().getParentFile();
    try {
      fin = in = new BufferedInputStream(new FileInputStream(inputfile),
          DEFAULT_BUFFER_SIZE);
      // Open OpenPGP input. The private key is not known yet, therefore, it
      // is not possible to write the decrypted message here.
      in = PGPUtil.getDecoderStream(in);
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
          long keyID = encData.getKeyID(); 
          result[i] = keyID;
        }
        PrivateKeyCallBack pkcb =
            new PrivateKeyCallBack("Enter password",result);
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
          long keyID = encData.getKeyID();
          if (privKey.getKeyID() == keyID) {
            break;
          }
        }
        // Use the encrypted message now that a secret key has been found.
        in = encData.getDataStream(privKey,"BC");
        pgpf = new PGPObjectFactory(in);
        obj = pgpf.nextObject();
        // If the message is compressed, extract the real data
        if (obj instanceof PGPCompressedData) {
          PGPCompressedData cData = (PGPCompressedData) obj;
          pgpf = new PGPObjectFactory(cData.getDataStream());
          obj = pgpf.nextObject();
        }
        // Extract the literal data containing the decrypted message
        if (obj instanceof PGPLiteralData) {
          PGPLiteralData pgpLiteralData = (PGPLiteralData) obj;
          File output = literalToPlain(pgpLiteralData,outdir,inputfile);
          rc[1] = output;
          if (encData.isIntegrityProtected() && !encData.verify())
            throw new PGPException("Integrity check failed");
          return rc;
        }
        else {
          throw new PGPException(
              "Invalid format. No literal data message found. ");
        }
      }
      else {
        throw new PGPException("Not an encrypted message. ");
      }

    }
    catch (IOException ex){
      throw ex;
    }
    finally {
      // Clean up
      if (in != null)
        in.close();
      if (fin != null)
        fin.close();
      fireStatusChanged(new StatusEvent(this,"Ready"));
    }
  }
  
  static File resolveOutputFile(File outdir,String name) throws IOException {
    File outputfile = new File(outdir,name);
    String basePath = outdir.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    if (!outputfile.getCanonicalPath().startsWith(basePath))
      throw new IOException("Invalid output file name: \"" + name + "\"");
    return outputfile;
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
	      long filesize = inputfile.length();
	      try {
	        while ( (bytesRead = tmpin.read(buf)) != -1) {
	          out.write(buf, 0, bytesRead);
	          totalBytesRead+=bytesRead;
	          fireProgressChanged(new ProgressEvent(this, (int)(100.00*(double)totalBytesRead/(double)filesize)));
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
