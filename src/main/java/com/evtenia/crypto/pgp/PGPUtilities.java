package com.evtenia.crypto.pgp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for PGP. Algorithm name and code conversion methods. Key ID
 * conversion methods. Algorithm choice methods (from public keys). PGP
 * conversion methods (from private/public keys to software-friendly versions).
 * 
 * Notes on names/types
 * 
 * Encryption algorithms == Symmetric algorithms
 * 
 * Asymmetric algorithms == Public key algorithms
 * 
 */
public class PGPUtilities {

    private static Logger LOGGER = LoggerFactory.getLogger(PGPUtilities.class);

    /**
     * Each names array is parallel to its codes array: index i of one matches index i of the
     * other, e.g. "AES-256" at index 2 pairs with 9. Any entry added or removed must change both
     * arrays at the same index.
     */
    private static final int[] SYMMETRIC_ALGORITHM_CODES = new int[] {
        SymmetricKeyAlgorithmTags.AES_128, SymmetricKeyAlgorithmTags.AES_192,
        SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.BLOWFISH,
        SymmetricKeyAlgorithmTags.CAST5, SymmetricKeyAlgorithmTags.DES,
        SymmetricKeyAlgorithmTags.SAFER, SymmetricKeyAlgorithmTags.TRIPLE_DES,
        SymmetricKeyAlgorithmTags.TWOFISH };

    private static final String[] SYMMETRIC_ALGORITHM_NAMES = new String[] {
        "AES-128", "AES-192", "AES-256", "BLOWFISH", "CAST5", "DES",
        "SAFER", "TRIPLE-DES", "TWOFISH" };

    private static final int[] HASH_ALGORITHM_CODES = new int[] {
        HashAlgorithmTags.MD2, HashAlgorithmTags.MD5, HashAlgorithmTags.RIPEMD160,
        HashAlgorithmTags.SHA1, HashAlgorithmTags.SHA256, HashAlgorithmTags.SHA384,
        HashAlgorithmTags.SHA512 };

    private static final String[] HASH_ALGORITHM_NAMES = new String[] { "MD2", "MD5", "RIPEMD160",
        "SHA1", "SHA-256", "SHA-384", "SHA-512" };

    private static final int[] COMPRESSION_ALGORITHM_CODES = new int[] {
        CompressionAlgorithmTags.ZIP, CompressionAlgorithmTags.ZLIB };

    private static final String[] COMPRESSION_ALGORITHM_NAMES = new String[] {
        "ZIP", "ZLIB" };

    /**
     * These names are not the ones PublicKeyAlgorithms uses; for example, 17 is "DSA" here but
     * "Diffie-Hellman/DSS" there.
     */
    private static final int[] ASYMMETRIC_ALGORITHM_CODES = new int[] {
        PublicKeyAlgorithmTags.DIFFIE_HELLMAN, PublicKeyAlgorithmTags.DSA, PublicKeyAlgorithmTags.EC,
        PublicKeyAlgorithmTags.ECDSA, PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT,
        PublicKeyAlgorithmTags.ELGAMAL_GENERAL, PublicKeyAlgorithmTags.RSA_ENCRYPT,
        PublicKeyAlgorithmTags.RSA_GENERAL, PublicKeyAlgorithmTags.RSA_SIGN };

    private static final String[] ASYMMETRIC_ALGORITHM_NAMES = new String[] {
        "DH", "DSA", "EC", "ECDSA", "ELGAMAL/ENCRYPT", "ELGAMAL", "RSA/ENCRYPT", "RSA",
        "RSA/SIGN" };

    /**
     * Retrieve symmetric algorithm code from a given algorithm name.
     * 
     * @param algorithmName
     *            The encryption algorithm name.
     * @return The encryption algorithm code. Returns -1 if the algorithm name
     *         is not supported.
     */
    public static int getEncryptionAlgorithmCode(String algorithmName) {
        // Matching ignores case, so "aes-128" finds 7. A null name matches nothing and gives -1,
        // because equalsIgnoreCase(null) is false.
        for (int test = 0; test < SYMMETRIC_ALGORITHM_NAMES.length; ++test) {
            if (SYMMETRIC_ALGORITHM_NAMES[test].equalsIgnoreCase(algorithmName)) {
                return SYMMETRIC_ALGORITHM_CODES[test];
            }
        }

        // Could not find the algorithm name
        return -1;
    }

    /**
     * Retrieve symmetric algorithm name code from a given algorithm code.
     * 
     * @param algorithmCode
     *            The encryption algorithm code.
     * @return The encryption algorithm name. Returns null if the algorithm code
     *         is not supported.
     */
    public static String getSymmetricAlgorithmName(int algorithmCode) {
        for (int test = 0; test < SYMMETRIC_ALGORITHM_CODES.length; ++test) {
            if (SYMMETRIC_ALGORITHM_CODES[test] == algorithmCode) {
                return SYMMETRIC_ALGORITHM_NAMES[test];
            }
        }

        // Could not find the algorithm code
        return null;
    }

    /**
     * Retrieve hash algorithm code from a given algorithm name.
     * 
     * @param algorithmName
     *            The hash algorithm name.
     * @return The hash algorithm code. Returns -1 if the algorithm name
     *         is not supported.
     */
    public static int getHashAlgorithmCode(String algorithmName) {
        for (int test = 0; test < HASH_ALGORITHM_NAMES.length; ++test) {
            if (HASH_ALGORITHM_NAMES[test].equalsIgnoreCase(algorithmName)) {
                return HASH_ALGORITHM_CODES[test];
            }
        }

        // Could not find the algorithm name
        return -1;
    }

    /**
     * Retrieve hash algorithm name from a given algorithm code.
     * 
     * @param algorithmCode
     *            The hash algorithm code.
     * @return The hash algorithm name. Returns null if the algorithm code
     *         is not supported.
     */
    public static String getHashAlgorithmName(int algorithmCode) {
        for (int test = 0; test < HASH_ALGORITHM_CODES.length; ++test) {
            if (HASH_ALGORITHM_CODES[test] == algorithmCode) {
                return HASH_ALGORITHM_NAMES[test];
            }
        }

        // Could not find the algorithm code
        return null;
    }

    /**
     * Retrieve compression algorithm code from a given algorithm name.
     * 
     * @param algorithmName
     *            The compression algorithm name.
     * @return The compression algorithm code. Returns -1 if the algorithm name
     *         is not supported.
     */
    public static int getCompressionAlgorithmCode(String algorithmName) {
        for (int test = 0; test < COMPRESSION_ALGORITHM_NAMES.length; ++test) {
            if (COMPRESSION_ALGORITHM_NAMES[test].equalsIgnoreCase(algorithmName)) {
                return COMPRESSION_ALGORITHM_CODES[test];
            }
        }

        // Could not find the algorithm name
        return -1;
    }

    /**
     * Retrieve compression algorithm name from a given algorithm code.
     * 
     * @param algorithmCode
     *            The compression algorithm code.
     * @return The compression algorithm name. Returns null if the algorithm
     *         code is not supported.
     */
    public static String getCompressionAlgorithmName(int algorithmCode) {
        for (int test = 0; test < COMPRESSION_ALGORITHM_CODES.length; ++test) {
            if (COMPRESSION_ALGORITHM_CODES[test] == algorithmCode) {
                return COMPRESSION_ALGORITHM_NAMES[test];
            }
        }

        // Could not find the algorithm code
        return null;
    }

    /**
     * Retrieve public key algorithm code from a given algorithm name.
     * 
     * @param algorithmName
     *            The public key algorithm name.
     * @return The public key algorithm code. Returns -1 if the algorithm name
     *         is not supported.
     */
    public static int getAsymmetricAlgorithmCode(String algorithmName) {
        for (int test = 0; test < ASYMMETRIC_ALGORITHM_NAMES.length; ++test) {
            if (ASYMMETRIC_ALGORITHM_NAMES[test].equalsIgnoreCase(algorithmName)) {
                return ASYMMETRIC_ALGORITHM_CODES[test];
            }
        }

        // Could not find the algorithm name
        return -1;
    }

    /**
     * Retrieve asymmetric algorithm name code from a given algorithm code.
     * 
     * @param algorithmCode
     *            The asymmetric algorithm code.
     * @return The asymmetric algorithm name. Returns null if the algorithm code
     *         is not supported.
     */
    public static String getAsymmetricAlgorithmName(int algorithmCode) {
        for (int test = 0; test < ASYMMETRIC_ALGORITHM_CODES.length; ++test) {
            if (ASYMMETRIC_ALGORITHM_CODES[test] == algorithmCode) {
                return ASYMMETRIC_ALGORITHM_NAMES[test];
            }
        }

        // Could not find the algorithm code
        return null;
    }

    /**
     * Parse the key ID from a hex string. The hex string resembles the hex
     * value of long integer, e.g. "0x185FBA28DE1D3C6E". Regular Hex strings
     * (0-9, A-F) are accepted - the leading "0x" is optional. The case of
     * strings is not important - both "de1a" and "DE1A" will be converted to
     * the same value.
     * 
     * @param hexKeyID
     *            The hex version of the PGP Key ID
     * @return The PGP key ID.
     */
    public static long parseKeyID(String hexKeyID) {
        // Only a lowercase "0x" prefix is removed. A null argument throws NullPointerException.
        if (hexKeyID.startsWith("0x")) {
            hexKeyID = hexKeyID.substring(2);
        }

        // Using BigInteger to parse to avoid sign-bit problems.
        BigInteger bi = new BigInteger(hexKeyID, 16);

        return bi.longValue();
    }

    /**
     * Convert key ID to hex string. The hex string resembles the hex value of
     * long integer, e.g. 0x185FBA28DE1D3C6E.
     * 
     * @param keyID
     * 
     * @return The hex version of the PGP key ID.
     */
    public static String toHexKeyID(long keyID) {
        // Long.toHexString treats the value as unsigned and drops leading zeros, so -1 gives
        // "0xFFFFFFFFFFFFFFFF" and 0x0A gives "0xA". parseKeyID reads either form back to the same
        // long.
        return "0x" + Long.toHexString(keyID).toUpperCase();
    }

    /**
     * Obtain an array of preferred symmetric algorithms. The list is retrieved
     * from the public key's hashed signature subpackets. <i>The result value
     * may be <code>null</code> if no preferences were specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The array of preferred symmetric algorithm codes.
     */
    public static int[] getPreferredSymmetricAlgorithms(PGPPublicKey publicKey) {
        // The first signature with a non-empty preference list wins, and later signatures are not
        // consulted. An empty list counts as no preference.
        Iterator signatures = publicKey.getSignatures();
        while (signatures.hasNext()) {
            PGPSignature signature = (PGPSignature) signatures.next();

            PGPSignatureSubpacketVector subpacketVector = signature.getHashedSubPackets();

            if (subpacketVector != null) {
                int[] symmetricAlgorithms = subpacketVector.getPreferredSymmetricAlgorithms();

                if ((symmetricAlgorithms != null) && (symmetricAlgorithms.length > 0)) {
                    return symmetricAlgorithms;
                }
            }
        }

        return null;
    }

    /**
     * Obtain an array of preferred hash algorithms. The list is retrieved from
     * the public key's hashed signature subpackets. <i>The result value may be
     * <code>null</code> if no preferences were specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The array of preferred hash algorithm codes.
     */
    public static int[] getPreferredHashAlgorithms(PGPPublicKey publicKey) {
        Iterator signatures = publicKey.getSignatures();
        while (signatures.hasNext()) {
            PGPSignature signature = (PGPSignature) signatures.next();

            PGPSignatureSubpacketVector subpacketVector = signature.getHashedSubPackets();

            if (subpacketVector != null) {
                int[] hashAlgorithms = subpacketVector.getPreferredHashAlgorithms();

                if ((hashAlgorithms != null) && (hashAlgorithms.length > 0)) {
                    return hashAlgorithms;
                }
            }
        }

        return null;
    }

    /**
     * Obtain an array of preferred compression algorithms. The list is
     * retrieved from the public key's hashed signature subpackets. <i>The
     * result value may be <code>null</code> if no preferences were
     * specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The array of preferred compression algorithm codes.
     */
    public static int[] getPreferredCompressionAlgorithms(PGPPublicKey publicKey) {
        Iterator signatures = publicKey.getSignatures();
        while (signatures.hasNext()) {
            PGPSignature signature = (PGPSignature) signatures.next();

            PGPSignatureSubpacketVector subpacketVector = signature.getHashedSubPackets();

            if (subpacketVector != null) {
                int[] compressionAlgorithms = subpacketVector.getPreferredCompressionAlgorithms();

                if ((compressionAlgorithms != null) && (compressionAlgorithms.length > 0)) {
                    return compressionAlgorithms;
                }
            }
        }

        return null;
    }

    /**
     * Method that checks whether symmetric algorithm (encryption algorithm) is
     * supported.
     * 
     * @param algorithm
     *            A symmetric algorithm code representing the symmetric
     *            algorithm.
     * @return True if the symmetric algorithm is supported, false otherwise
     */
    public static boolean isSymmetricAlgorithmSupported(int algorithm) {
        boolean supported = false;
        for (int code = 0; code < SYMMETRIC_ALGORITHM_CODES.length; code++) {
            if (algorithm == SYMMETRIC_ALGORITHM_CODES[code]) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Method that returns an array containing currently supported symmetric
     * algorithm codes (encryption algorithms).
     * 
     * @return An array of currently supported symmetric algorithm codes.
     */
    public static int[] getSupportedSymmetricAlgorithms() {
        // This returns the backing array itself, not a copy. Callers must not modify it, because
        // every later lookup reads the same array.
        return SYMMETRIC_ALGORITHM_CODES;
    }

    /**
     * Method that returns an array containing currently supported symmetric
     * algorithm names (encryption algorithms).
     * 
     * @return An array of currently supported symmetric algorithm names.
     */
    public static String[] getSupportedSymmetricAlgorithmNames() {
        return SYMMETRIC_ALGORITHM_NAMES;
    }

    /**
     * Method that checks whether hash algorithm is supported.
     * 
     * @param algorithm
     *            A hash algorithm code representing the hash algorithm.
     * @return True if the hash algorithm is supported, false otherwise
     */
    public static boolean isHashAlgorithmSupported(int algorithm) {
        boolean supported = false;
        for (int code = 0; code < HASH_ALGORITHM_CODES.length; code++) {
            if (algorithm == HASH_ALGORITHM_CODES[code]) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Method that returns an array containing currently supported hash
     * algorithm codes.
     * 
     * @return An array of currently supported hash algorithm codes.
     */
    public static int[] getSupportedHashAlgorithms() {
        return HASH_ALGORITHM_CODES;
    }

    /**
     * Method that returns an array containing currently supported hash
     * algorithm names.
     * 
     * @return An array of currently supported hash algorithm names.
     */
    public static String[] getSupportedHashAlgorithmNames() {
        return HASH_ALGORITHM_NAMES;
    }

    /**
     * Method that checks whether compression algorithm is supported.
     * 
     * @param algorithm
     *            A compression algorithm code representing the compression
     *            algorithm.
     * @return True if the compression algorithm is supported, false otherwise
     */
    public static boolean isCompressionAlgorithmSupported(int algorithm) {
        boolean supported = false;
        for (int code = 0; code < COMPRESSION_ALGORITHM_CODES.length; code++) {
            if (algorithm == COMPRESSION_ALGORITHM_CODES[code]) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Method that returns an array containing currently supported compression
     * algorithm codes.
     * 
     * @return An array of currently supported compression algorithm codes.
     */
    public static int[] getSupportedCompressionAlgorithms() {
        return COMPRESSION_ALGORITHM_CODES;
    }

    /**
     * Method that returns an array containing currently supported compression
     * algorithm names.
     * 
     * @return An array of currently supported compression algorithm names.
     */
    public static String[] getSupportedCompressionAlgorithmNames() {
        return COMPRESSION_ALGORITHM_NAMES;
    }

    /**
     * Retrieve a preferred symmetric algorithm that may be used to encrypt a
     * random session key for a message. This is determined from a given public
     * key's hashed signature subpackets. <i>The result value is -1 if no
     * supported preference was specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The preferred supported symmetric algorithm code.
     */
    public static int getSymmetricAlgorithm(PGPPublicKey publicKey) {
        // The key's list is in preference order, so the first code that is also in the supported
        // table is returned. If none matches, or there is no list, the result is -1.
        int[] preferredSymmetricAlgorithms = getPreferredSymmetricAlgorithms(publicKey);

        if (preferredSymmetricAlgorithms != null) {
            for (int test = 0; test < preferredSymmetricAlgorithms.length; ++test) {
                if (isSymmetricAlgorithmSupported(preferredSymmetricAlgorithms[test])) {
                    return preferredSymmetricAlgorithms[test];
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Retrieve a preferred hash algorithm to be used. This is determined from a
     * given public key's hashed signature subpackets. <i>The result value is
     * -1 if no supported preference was specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The preferred supported hash algorithm code.
     */
    public static int getHashAlgorithm(PGPPublicKey publicKey) {
        int[] preferredHashAlgorithms = getPreferredHashAlgorithms(publicKey);

        if (preferredHashAlgorithms != null) {
            for (int test = 0; test < preferredHashAlgorithms.length; ++test) {
                if (isHashAlgorithmSupported(preferredHashAlgorithms[test])) {
                    return preferredHashAlgorithms[test];
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Retrieve a preferred compression algorithm to be used. This is determined
     * from a given public key's hashed signature subpackets. <i>The result
     * value is -1 if no supported preference was specified.</i>
     * 
     * @param publicKey
     *            The public key that will contain the preferred algorithms.
     * @return The preferred supported compression algorithm code.
     */
    public static int getCompressionAlgorithm(PGPPublicKey publicKey) {
        int[] preferredCompressionAlgorithms = getPreferredCompressionAlgorithms(publicKey);

        if (preferredCompressionAlgorithms != null) {
            for (int test = 0; test < preferredCompressionAlgorithms.length; ++test) {
                if (isCompressionAlgorithmSupported(preferredCompressionAlgorithms[test])) {
                    return preferredCompressionAlgorithms[test];
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Retrieve a list of subkeys as read from the public or secret key
     * rings (at least one of which must not be <code>null</code>).
     * 
     * @param keyPair
     * 
     * @return a list (possibly empty) of {@link OpenPGPKeyEntry} objects.
     */
    public static List<OpenPGPKeyEntry> getSubkeyEntries(OpenPGPKeyringPair keyPair) {
        // Try with the public ring first.
        PGPPublicKeyRing pkr = keyPair.getPkr();

        // The public ring takes priority. The secret ring is used only when no public ring is
        // present, and if both are null an IllegalArgumentException is thrown.
        if (pkr != null) {
            return getSubkeyEntries(pkr);
        }

        // Use the private ring only if the public ring is not there.
        PGPSecretKeyRing skr = keyPair.getSkr();

        if (skr != null) {
            return getSubkeyEntries(skr);
        }

        throw new IllegalArgumentException(
            "Invalid key pair. At least the public or secret portion must"
                + " be present in the key pair.");
    }

    /**
     * Retrieve a list of subkeys as read from the public key ring. All subkeys
     * are non-master keys.
     * 
     * @param pkr
     * @return a list (possibly empty) of {@link OpenPGPKeyEntry} objects.
     */
    public static List<OpenPGPKeyEntry> getSubkeyEntries(PGPPublicKeyRing pkr) {
        List<OpenPGPKeyEntry> subkeyEntries = new ArrayList<>(2);
        Iterator<PGPPublicKey> publicKeys = pkr.getPublicKeys();
        while (publicKeys.hasNext()) {
            PGPPublicKey publicKey = publicKeys.next();
            // The master key is left out, so a ring that holds only a master key gives an empty
            // list.
            if (!publicKey.isMasterKey()) {
                // Sub-key
                OpenPGPKeyEntry keyEntry = toSubkeyEntry(publicKey);
                subkeyEntries.add(keyEntry);
            }
        }
        return subkeyEntries;
    }

    /**
     * Retrieve a list of subkeys as read from the secret key ring. All subkeys
     * are non-master keys.
     * 
     * @param skr
     * @return a list (possibly empty) of {@link OpenPGPKeyEntry} objects.
     */
    public static List<OpenPGPKeyEntry> getSubkeyEntries(PGPSecretKeyRing skr) {
        List<OpenPGPKeyEntry> subkeyEntries = new ArrayList<>(2);
        Iterator<PGPSecretKey> secretKeys = skr.getSecretKeys();
        while (secretKeys.hasNext()) {
            PGPSecretKey secretKey = secretKeys.next();
            // Secret ring entries are described through their public half, so both overloads build
            // the same kind of entry.
            PGPPublicKey publicKey = secretKey.getPublicKey();
            if (!publicKey.isMasterKey()) {
                // Sub-key
                OpenPGPKeyEntry keyEntry = toSubkeyEntry(publicKey);
                subkeyEntries.add(keyEntry);
            }
        }
        return subkeyEntries;
    }

    private static OpenPGPKeyEntry toKeyEntry(PGPPublicKey publicKey) {
        OpenPGPKeyEntry keyEntry = new OpenPGPKeyEntry();

        long keyID = publicKey.getKeyID();
        int algorithmCode = publicKey.getAlgorithm();
        int keySize = publicKey.getBitStrength();

        String userID = (String) publicKey.getUserIDs().next();
        long createdOnSeconds = publicKey.getCreationTime().getTime() / 1000;
        long validSeconds = publicKey.getValidSeconds();
        long expirationDate
            = publicKey.getCreationTime().getTime()
            + (validSeconds * 1000);

        // current time in seconds.
        long now = System.currentTimeMillis() / 1000;

        boolean expired
            = ((validSeconds != 0)
            && (now > createdOnSeconds + validSeconds));

        keyEntry.setKeyID(keyID);
        keyEntry.setCreatedOnDate(publicKey.getCreationTime());
        keyEntry.setAlgorithmCode(algorithmCode);
        keyEntry.setKeySize(keySize);
        keyEntry.setUserID(userID);
        keyEntry.setExpired(expired);
        keyEntry.setMasterKeySize(keySize);

        if (validSeconds != 0) {
            keyEntry.setExpirationDate(new Date(expirationDate));
        }
        keyEntry.setFingerprint(getFingerprint(publicKey));
        keyEntry.setRevoked(publicKey.isRevoked());

        return keyEntry;
    }

    /**
     * A validSeconds of 0 means the key never expires: expired stays false and no expiration date
     * is set. For example, a key created at 1,000,000 s with 86,400 valid seconds counts as
     * expired once the clock passes 1,086,400 s. No user ID or fingerprint is set on subkey
     * entries.
     */
    private static OpenPGPKeyEntry toSubkeyEntry(PGPPublicKey publicKey) {
        OpenPGPKeyEntry keyEntry = new OpenPGPKeyEntry();

        long keyID = publicKey.getKeyID();
        int algorithmCode = publicKey.getAlgorithm();
        int keySize = publicKey.getBitStrength();

        // Creation time is in milliseconds while validSeconds is in seconds, so the expiry test is
        // done in seconds. The date is built back in milliseconds.
        long createdOnSeconds = publicKey.getCreationTime().getTime() / 1000;
        long validSeconds = publicKey.getValidSeconds();
        long expirationDate
            = publicKey.getCreationTime().getTime()
            + (validSeconds * 1000);

        // current time in seconds.
        long now = System.currentTimeMillis() / 1000;

        boolean expired
            = ((validSeconds != 0)
            && (now > createdOnSeconds + validSeconds));

        keyEntry.setKeyID(keyID);
        keyEntry.setCreatedOnDate(publicKey.getCreationTime());
        keyEntry.setAlgorithmCode(algorithmCode);
        keyEntry.setKeySize(keySize);
        keyEntry.setExpired(expired);
        keyEntry.setRevoked(publicKey.isRevoked());

        if (validSeconds != 0) {
            keyEntry.setExpirationDate(new Date(expirationDate));
        }

        return keyEntry;
    }

    /**
     * Obtain the formatted fingerprint of the OpenPGP key.<br/>
     * The hexadecimal string representation of the fingerprint is
     * split into sections of 4 characters each, with each section being
     * followed by a space.<br/> 
     * For example,<br/>
     *   79C3A8676774BEBB 8E2CBF49C0D12820<br/> 
     *   becomes<br/>
     *   79C3 A867 6774 BEBB 8E2C BF49 C0D1 2820.<br/>
     * Each displayed alphabetic character is uppercase.
     * 
     * @param publicKey
     * @return the formatted fingerprint.
     */
    public static String getFingerprint(PGPPublicKey publicKey) {
        // Every group of four characters gets a space after it, including the last one. A 20-byte
        // fingerprint gives 40 hex characters, ten groups, and a 50-character string with a
        // trailing space. The buffer capacity is only an initial size and grows as needed.
        String fingerPrint = new String(Hex.encode(publicKey.getFingerprint()));
        fingerPrint = fingerPrint.toUpperCase();
        StringBuffer buffer = new StringBuffer(fingerPrint.length() + 5);
        for (int i = 0 ; i < fingerPrint.length() ; i += 4) {
            buffer.append(fingerPrint.substring(i, i + 4));
            buffer.append(" "); // Insert a space after each section.
        }
        fingerPrint = buffer.toString();
        
        return fingerPrint;
    }

}
