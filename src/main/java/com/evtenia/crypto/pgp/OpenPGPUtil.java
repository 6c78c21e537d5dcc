package com.evtenia.crypto.pgp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class OpenPGPUtil implements OpenPGPConstants {

  /**
   * Tells the kind of an OpenPGP file, armored or binary, from its first packets.
   *
   * @return one of the file types of {@link OpenPGPConstants}
   * @throws IOException if the file can not be read or holds no OpenPGP packets
   */
  public static int guessFileType(File file) throws IOException, PGPException {
    InputStream in = null;
    try {
      in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(file),
          DEFAULT_BUFFER_SIZE));
      PGPObjectFactory factory = new PGPObjectFactory(in);
      Object obj = factory.nextObject();
      if (obj instanceof PGPMarker)
        obj = factory.nextObject();
      if (obj instanceof PGPCompressedData) {
        factory = new PGPObjectFactory(((PGPCompressedData) obj).getDataStream());
        obj = factory.nextObject();
      }
      if (obj instanceof PGPEncryptedDataList)
        return ENCRYPTED_FILE;
      if (obj instanceof PGPOnePassSignatureList || obj instanceof PGPSignatureList)
        return SIGNED_FILE;
      if (obj instanceof PGPPublicKeyRing)
        return PUBLIC_KEYRING_FILE;
      if (obj instanceof PGPSecretKeyRing)
        return SECRET_KEYRING_FILE;
      return UNKNOWN_PGP_FILE;
    }
    finally {
      if (in != null)
        in.close();
    }
  }

  /**
   * @return the size of the first subkey of the ring, 0 when it has none
   */
  public static int getSubKeySize(PGPPublicKeyRing pkr) {
    Iterator it = pkr.getPublicKeys();
    while (it.hasNext()) {
      PGPPublicKey key = (PGPPublicKey) it.next();
      if (!key.isMasterKey())
        return key.getBitStrength();
    }
    return 0;
  }

  public static int getSubKeySize(PGPSecretKeyRing skr) {
    Iterator it = skr.getSecretKeys();
    while (it.hasNext()) {
      PGPSecretKey key = (PGPSecretKey) it.next();
      if (!key.isMasterKey())
        return key.getPublicKey().getBitStrength();
    }
    return 0;
  }
}
