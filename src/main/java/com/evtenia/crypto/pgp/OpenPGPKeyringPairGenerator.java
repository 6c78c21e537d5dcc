package com.evtenia.crypto.pgp;

import com.evtenia.cryptostudio.GAPPreferences;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

/**
 * Generates new key ring pairs: a single RSA key, or a DSA signing master key ("Diffie-Hellman/DSS")
 * with an ElGamal encryption subkey. The ElGamal group is the platform's fixed, published group of
 * the chosen size, since searching for a new one takes minutes.
 */
public class OpenPGPKeyringPairGenerator {
  private static final int MAX_DSA_KEY_SIZE = 1024;
  private static final OpenPGPKeyringPairGenerator INSTANCE = new OpenPGPKeyringPairGenerator();

  public static OpenPGPKeyringPairGenerator getInstance() {
    return INSTANCE;
  }

  /**
   * @param type the public key algorithm of the master key, RSA or DSA
   * @param size the key size; for DSA keys the size of the ElGamal subkey, the DSA key taking at
   *          most 1024 bits
   * @param secondsToExpire the validity from creation, 0 meaning the key never expires
   */
  public OpenPGPKeyringPair generateKeyringPair(int type, int size, String name, String email,
      char[] passphrase, long secondsToExpire) throws Exception {
    SecureRandom random = new SecureRandom();
    Date now = new Date();
    PGPKeyPair master = null;
    PGPKeyPair subkey = null;
    int masterFlags = KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA;

    if (type == PublicKeyAlgorithmTags.DSA) {
      KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
      dsa.initialize(Math.min(size, MAX_DSA_KEY_SIZE), random);
      master = new PGPKeyPair(PublicKeyAlgorithmTags.DSA, dsa.generateKeyPair(), now, "BC");

      KeyPairGenerator dh = KeyPairGenerator.getInstance("DH");
      dh.initialize(size, random);
      DHParameterSpec group = ((DHPublicKey) dh.generateKeyPair().getPublic()).getParams();
      KeyPairGenerator elGamal = KeyPairGenerator.getInstance("ELGAMAL", "BC");
      elGamal.initialize(new ElGamalParameterSpec(group.getP(), group.getG()), random);
      subkey = new PGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, elGamal.generateKeyPair(), now, "BC");
    }
    else if (type == PublicKeyAlgorithmTags.RSA_GENERAL) {
      KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
      rsa.initialize(size, random);
      KeyPair keyPair = rsa.generateKeyPair();
      master = new PGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, keyPair, now, "BC");
      masterFlags |= KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE;
    }
    else
      throw new IllegalArgumentException("Unsupported key type: " + type);

    PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
    hashed.setKeyFlags(false, masterFlags);
    if (secondsToExpire > 0)
      hashed.setKeyExpirationTime(false, secondsToExpire);
    GAPPreferences preferences = GAPPreferences.getInstance();
    hashed.setPreferredSymmetricAlgorithms(false, toCodes(preferences.getEncryptionAlgorithms(),
        PGPUtilities.getSupportedSymmetricAlgorithmNames(), PGPUtilities::getEncryptionAlgorithmCode));
    hashed.setPreferredHashAlgorithms(false, toCodes(preferences.getHashAlgorithms(),
        PGPUtilities.getSupportedHashAlgorithmNames(), PGPUtilities::getHashAlgorithmCode));
    hashed.setPreferredCompressionAlgorithms(false, toCodes(preferences.getCompressionAlgorithms(),
        PGPUtilities.getSupportedCompressionAlgorithmNames(), PGPUtilities::getCompressionAlgorithmCode));

    PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
        master, name + " <" + email + ">", PGPEncryptedData.AES_256, passphrase, true,
        hashed.generate(), null, random, "BC");
    if (subkey != null) {
      PGPSignatureSubpacketGenerator subkeyHashed = new PGPSignatureSubpacketGenerator();
      subkeyHashed.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
      if (secondsToExpire > 0)
        subkeyHashed.setKeyExpirationTime(false, secondsToExpire);
      generator.addSubKey(subkey, subkeyHashed.generate(), null);
    }
    return new OpenPGPKeyringPair(generator.generatePublicKeyRing(), generator.generateSecretKeyRing());
  }

  /**
   * The preferred algorithms of the preferences, in their order, as codes; all supported ones
   * when the preferences hold no list.
   */
  private static int[] toCodes(List<String> names, String[] supported, ToIntFunction<String> code) {
    String[] list = names == null ? supported : names.toArray(new String[names.size()]);
    int[] codes = new int[list.length];
    for (int i = 0; i < list.length; i++)
      codes[i] = code.applyAsInt(list[i]);
    return codes;
  }
}
