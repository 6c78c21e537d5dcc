package com.evtenia.crypto.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;

/**
 * A private key callback. This allows a callback to provide the
 * private key used in PGP for the requested key IDs.
 */
public class PrivateKeyCallBack implements CallBack {

    private long[] keyIDs = null;
    private PGPPrivateKey privateKey = null;
    private String prompt = null;

    /**
     * The key ID array is stored as given, and getKeyIDs returns that same array.
     */
    public PrivateKeyCallBack(String prompt, long[] keyIDs) {
        this.prompt = prompt;
        this.keyIDs = keyIDs;
    }

    /**
     * Obtain the callback prompt.
     * @return A callback prompt.
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * Method that returns the private key IDs.
     *
     * @return The private key IDs.
     */
    public long[] getKeyIDs() {
        return keyIDs;
    }

    /**
     * Provide the private key in the callback.
     * @param privateKey
     * 		A PGP private key.
     */
    public void setPrivateKey(PGPPrivateKey privateKey) {
        // The key stays null until a handler sets it, so getPrivateKey returns null when no
        // handler supplied one.
        this.privateKey = privateKey;
    }

    /**
     * Obtain the private key from the callback.
     *
     * @return A private key.
     */
    public PGPPrivateKey getPrivateKey() {
        return privateKey;
    }
}
