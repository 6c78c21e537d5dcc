package com.evtenia.crypto.pgp;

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
            case 21:
                return "DH";
            case 17:
                return "Diffie-Hellman/DSS";
            case 18:
                return "EC";
            case 19:
                return "ECDSA";
            case 16:
                return "ElGamal/Encrypt";
            case 20:
                return "ElGamal";
            case 1:
                return "RSA";
            case 2:
                return "RSA/Encrypt";
            case 3:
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
            return 21;
        } else if (algorithmName.equals("Diffie-Hellman/DSS")
            || algorithmName.equals("DSA")) {
            return 17;
        } else if (algorithmName.equals("EC")) {
            return 18;
        } else if (algorithmName.equals("ECDSA")) {
            return 19;
        } else if (algorithmName.equals("ElGamal/Encrypt")) {
            return 16;
        } else if (algorithmName.equals("ElGamal")) {
            return 20;
        } else if (algorithmName.equals("RSA/Encrypt")) {
            return 2;
        } else if (algorithmName.equals("RSA")) {
            return 1;
        } else if (algorithmName.equals("RSA/Sign")) {
            return 3;
        } else {
            return -1;
        }
    }
}
