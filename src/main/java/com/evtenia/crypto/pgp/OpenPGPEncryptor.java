/*
 * Encrypts a file to a list of recipients that lasts across calls until reset. The public encrypt
 * fires the start event and hands off to the protected overload. That overload stacks the file
 * stream, optional ASCII armor, the encrypted packet from openEncrypted and the compressed literal
 * data written by the inherited writeLiteral. Subclasses pass a signature generator so the
 * signature sits inside the encryption. Recipients must be added first, or openEncrypted throws.
 */
package com.evtenia.crypto.pgp;

import com.evtenia.util.StatusEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Encrypts files to the encryption keys of every recipient added since the last reset.
 */
public class OpenPGPEncryptor extends OpenPGPProcess implements OpenPGPConstants {

  /**
   * Duplicates are kept, so adding the same pair twice passes its key to the generator twice.
   */
  private List<OpenPGPKeyringPair> recipients = new ArrayList<OpenPGPKeyringPair>();

  public void reset() {
    recipients.clear();
  }

  public void addEncryptionKey(OpenPGPKeyringPair recipient) {
    recipients.add(recipient);
  }

  public void encrypt(File inputfile, File outputfile, boolean armor)
      throws IOException, NoSuchProviderException, PGPException, SignatureException {
    fireStatusChanged(new StatusEvent(this, "Encrypting: \"" + inputfile.getName() + "\""));
    // A null signer makes writeLiteral write unsigned literal data.
    encrypt(inputfile, outputfile, armor, null);
  }

  /**
   * Writes the file encrypted to the recipients, signed inside the encryption when a signature
   * generator is given.
   */
  protected void encrypt(File inputfile, File outputfile, boolean armor,
      OpenPGPSignatureGenerator signer)
      throws IOException, NoSuchProviderException, PGPException, SignatureException {
    OutputStream fileOut = null;
    try {
      fileOut = new BufferedOutputStream(new FileOutputStream(outputfile), DEFAULT_BUFFER_SIZE);
      OutputStream out = armor ? new ArmoredOutputStream(fileOut) : fileOut;
      OutputStream encrypted = openEncrypted(out);
      writeLiteral(inputfile, encrypted, signer);
      // Layers are closed innermost first so each one flushes its trailer into the layer below:
      // first the encrypted packet, then the armor footer.
      encrypted.close();
      out.close();
    }
    finally {
      // Runs even when an earlier step throws, so the file handle is released and listeners still
      // receive Ready.
      if (fileOut != null)
        fileOut.close();
      fireStatusChanged(new StatusEvent(this, "Ready"));
    }
  }

  /**
   * Opens the encrypted data packet for the recipients; closing it ends the packet.
   */
  protected OutputStream openEncrypted(OutputStream out)
      throws IOException, NoSuchProviderException, PGPException {
    // The output file already exists at this point, but an empty list fails before any encrypted
    // packet is written to it.
    if (recipients.isEmpty())
      throw new PGPException("No recipients");
    // The true argument asks the generator to add an integrity-check packet to the encrypted data.
    PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
        DEFAULT_SYMMETRIC_KEY_ALGORITHM, true, new SecureRandom(), "BC");
    for (OpenPGPKeyringPair recipient : recipients) {
      PGPPublicKey key = recipient.getEncryptionKey();
      // A single recipient without an encryption key aborts the whole run; the message names that
      // recipient by the first user ID of its master key.
      if (key == null)
        throw new PGPException("No encryption key for " + recipient.getMasterKey().getUserIDs().next());
      generator.addMethod(key);
    }
    // Passing a buffer makes the generator write partial-length packets, so the total length need
    // not be known before the data is streamed.
    return generator.open(out, new byte[DEFAULT_BUFFER_SIZE]);
  }
}
