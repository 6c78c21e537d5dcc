/*
 * Answers key requests raised during PGP operations on behalf of the CryptoStudio window. Private
 * key requests are met from PrivateKeyCache when any requested key ID is cached, otherwise by
 * asking the user for a passphrase in a PasswordDialog and caching the key it yields; public key
 * requests are met from the window's current keyring. Callbacks of any other type are ignored.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.CallBack;
import com.evtenia.crypto.pgp.CallBackHandler;
import com.evtenia.crypto.pgp.OpenPGPKeyringCollection;
import com.evtenia.crypto.pgp.OpenPGPKeyringPair;
import com.evtenia.crypto.pgp.PrivateKeyCallBack;
import com.evtenia.crypto.pgp.PublicKeyCallBack;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class DefaultCallBackHandler implements CallBackHandler 
{
	private CryptoStudio studio = null;

	public DefaultCallBackHandler(CryptoStudio studio)
	{
		this.studio = studio;
	}

	public void handle(CallBack callBack) 
	{
		if(callBack instanceof PrivateKeyCallBack)
		{
			PrivateKeyCallBack pkCallBack = (PrivateKeyCallBack)callBack;
			showPasswordDialog(pkCallBack);
		}else if(callBack instanceof PublicKeyCallBack){
			
			PublicKeyCallBack pkCallBack = (PublicKeyCallBack)callBack;
			long keyID = pkCallBack.getKeyID();
			OpenPGPKeyringCollection keyring = studio.getCurrentKeyring();
			
			// Any exception in the lookup leaves the public key unset and is not passed on to the
			// caller.
			try {
				OpenPGPKeyringPair kp = keyring.getKeyPair(keyID);
				PGPPublicKey publicKey = kp.getVerificationKey(keyID);
				pkCallBack.setPublicKey(publicKey);
			} catch (Exception exp) {
			}			
		}
	}
	
	public void handle(CallBack[] callBack) 
	{
		for(int i = 0;i < callBack.length;i++)
			handle(callBack[i]);
	}	
	
	private void showPasswordDialog(PrivateKeyCallBack callBack)
	{
		long[] keyIDs = callBack.getKeyIDs();
		PGPPrivateKey privateKey = null;
		
		// Use a cached private key if one matches, otherwise prompt for the passphrase
		for(int i = 0;i < keyIDs.length;i++)
		{
			// Key IDs are tried in order and the first cached hit wins.
			privateKey = PrivateKeyCache.getInstance().get(keyIDs[i]);
			if(privateKey != null)
			{
				callBack.setPrivateKey(privateKey);
				return;
			}
		}
		
		PasswordDialog dlg = new PasswordDialog(studio,studio.getCurrentKeyring(),keyIDs);
		dlg.setLocationRelativeTo(studio);
		dlg.setVisible(true);
		// A cancelled dialog returns without setting a key, so the callback's private key stays
		// unset.
		if(!dlg.isApproved())
			return;
		
		privateKey = dlg.getPrivateKey();
		callBack.setPrivateKey(privateKey);
		
		// Caching lets later requests for the same key skip the prompt.
		PrivateKeyCache.getInstance().put(privateKey);
		dlg.dispose();
		System.gc();
	}	
}
