package com.evtenia.crypto.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * A Public Key call back.
 */
public class PublicKeyCallBack implements CallBack {

    /**
     * The ID is fixed at construction; only the key is filled in later by the handler.
     */
    private long keyID = 0;
    private PGPPublicKey publicKey = null;

    public PublicKeyCallBack(long keyID) {
        this.keyID = keyID;
    }

    /**
     * Method that returns the numeric key ID (in long format) for the
     * requested public key.
     *
     * @return The PGP public key ID.
     */
    public long getKeyID() {
        return keyID;
    }

    /**
     * Obtain the public key in the callback.
     *
     * @return The public key provided by the handler.
     */
    public PGPPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Provide the public key in the callback.
     *
     * @param publicKey
     * 		The public key to provide in the callback call.
     */
    public void setPublicKey(PGPPublicKey publicKey) {
        // The key stays null until a handler calls this method.
        this.publicKey = publicKey;
    }
}
