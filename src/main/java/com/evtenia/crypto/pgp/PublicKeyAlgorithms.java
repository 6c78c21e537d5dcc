package com.evtenia.crypto.pgp;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;

/**
 * Symbolic Names to PGP Public Key Algorithm name. A simple conversion method
 * to match PGP Public Key algorithms with descriptive names.
 */
public class PublicKeyAlgorithms {

    /**
     * Obtain a name from a PGP Public Key algorithm. This is done by matching a
     * predefined algorithm code with a descriptive name. An example would be
     * a three for RSA/Sign.
     * @param algorithmCode
     *            The PGP Public Key algorithm.
     * @return The PGP Public Key algorithm name.
     */
    public static String getAlgorithmName(int algorithmCode) {
        // Unknown codes give "Unknown", never null. Names here are mixed case and do not match
        // PGPUtilities' table, for example 17 maps to "Diffie-Hellman/DSS".
        switch (algorithmCode) {
            case PublicKeyAlgorithmTags.DIFFIE_HELLMAN:
                return "DH";
            case PublicKeyAlgorithmTags.DSA:
                return "Diffie-Hellman/DSS";
            case PublicKeyAlgorithmTags.EC:
                return "EC";
            case PublicKeyAlgorithmTags.ECDSA:
                return "ECDSA";
            case PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT:
                return "ElGamal/Encrypt";
            case PublicKeyAlgorithmTags.ELGAMAL_GENERAL:
                return "ElGamal";
            case PublicKeyAlgorithmTags.RSA_GENERAL:
                return "RSA";
            case PublicKeyAlgorithmTags.RSA_ENCRYPT:
                return "RSA/Encrypt";
            case PublicKeyAlgorithmTags.RSA_SIGN:
                return "RSA/Sign";
            default:
                return "Unknown";
        }
    }

    /**
     * Obtain an algorithm code from a symbolic name. This is done by matching a
     * predefined algorithm name with a matching code. An example would be
     * getAlgorithmCode("RSA") which would return the integer 1.
     * @param algorithmName
     *            The PGP Public Key Algorithm name
     * @return The PGP Public Key Algorithm integer code
     */
    public static int getAlgorithmCode(String algorithmName) {
        // Matching is exact and case-sensitive, so "rsa" gives -1. "DSA" is accepted as a second
        // name for 17. A null name throws NullPointerException.
        if (algorithmName.equals("DH")) {
            return PublicKeyAlgorithmTags.DIFFIE_HELLMAN;
        } else if (algorithmName.equals("Diffie-Hellman/DSS")
            || algorithmName.equals("DSA")) {
            return PublicKeyAlgorithmTags.DSA;
        } else if (algorithmName.equals("EC")) {
            return PublicKeyAlgorithmTags.EC;
        } else if (algorithmName.equals("ECDSA")) {
            return PublicKeyAlgorithmTags.ECDSA;
        } else if (algorithmName.equals("ElGamal/Encrypt")) {
            return PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT;
        } else if (algorithmName.equals("ElGamal")) {
            return PublicKeyAlgorithmTags.ELGAMAL_GENERAL;
        } else if (algorithmName.equals("RSA/Encrypt")) {
            return PublicKeyAlgorithmTags.RSA_ENCRYPT;
        } else if (algorithmName.equals("RSA")) {
            return PublicKeyAlgorithmTags.RSA_GENERAL;
        } else if (algorithmName.equals("RSA/Sign")) {
            return PublicKeyAlgorithmTags.RSA_SIGN;
        } else {
            return -1;
        }
    }
}
