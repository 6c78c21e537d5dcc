package com.evtenia.crypto.pgp;

import java.io.File;

/**
 * A callback that handles a signed file.
 */
public class SignedFileCallBack implements CallBack {

    private File signedFile = null;

    /**
     * The file stays null until setSignedFile is called.
     */
    public SignedFileCallBack() {
    }

    public SignedFileCallBack(File signedFile) {
        setSignedFile(signedFile);
    }

    /**
     * Specify a signed file for the callback.
     * @param signedFile
     */
    public void setSignedFile(File signedFile) {
        this.signedFile = signedFile;
    }

    /**
     * Retrieve the signed file from the callback.
     * @return The signed file.
     */
    public File getSignedFile() {
        return signedFile;
    }
}
