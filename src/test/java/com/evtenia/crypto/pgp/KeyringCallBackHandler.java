package com.evtenia.crypto.pgp;

/**
 * Answers the engine's key requests from a keyring and one passphrase, as the program's own
 * handler does once the user has typed the passphrase.
 */
public class KeyringCallBackHandler implements CallBackHandler {
  private final OpenPGPKeyringCollection keyring;
  private final char[] passphrase;

  public KeyringCallBackHandler(OpenPGPKeyringCollection keyring, String passphrase) {
    this.keyring = keyring;
    this.passphrase = passphrase.toCharArray();
  }

  public void handle(CallBack callBack) {
    try {
      if (callBack instanceof PrivateKeyCallBack) {
        PrivateKeyCallBack cb = (PrivateKeyCallBack) callBack;
        for (long keyID : cb.getKeyIDs())
          if (cb.getPrivateKey() == null)
            cb.setPrivateKey(keyring.getKeyPair(keyID).getDecryptionKey(keyID, passphrase));
      }
      else if (callBack instanceof PublicKeyCallBack) {
        PublicKeyCallBack cb = (PublicKeyCallBack) callBack;
        cb.setPublicKey(keyring.getKeyPair(cb.getKeyID()).getVerificationKey(cb.getKeyID()));
      }
    }
    catch (Exception notInKeyring) {
      // the key stays unanswered
    }
  }

  public void handle(CallBack[] callBacks) {
    for (CallBack callBack : callBacks)
      handle(callBack);
  }
}
