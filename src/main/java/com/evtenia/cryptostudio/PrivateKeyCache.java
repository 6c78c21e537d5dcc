/*
 * Keeps one process-wide map from a private key's ID to the key, so a key stored once can be
 * looked up or removed later by its long ID.
 */
package com.evtenia.cryptostudio;

import java.util.HashMap;

import org.bouncycastle.openpgp.PGPPrivateKey;

public class PrivateKeyCache extends HashMap {

	private static PrivateKeyCache instance = null;
	
	private PrivateKeyCache() {
		
	}
	
	public synchronized static PrivateKeyCache getInstance() {
		if (instance != null)
			return instance;
	
		if (instance == null) {
			instance = new PrivateKeyCache();
		}
		
		return instance;
	}
	
	public void put(PGPPrivateKey privateKey) {
		// Entries are keyed by boxed Long values, so get and clear box their IDs the same way to
		// find them.
		super.put(new Long(privateKey.getKeyID()), privateKey);
	}
	
	public PGPPrivateKey get(long keyID) {
		return (PGPPrivateKey)get(new Long(keyID));
	}
	
	public void clear(long keyID) {
		super.remove(new Long(keyID));
	}
}
