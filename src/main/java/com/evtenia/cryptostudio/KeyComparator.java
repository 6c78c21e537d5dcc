/*
 * Orders OpenPGPKeyEntry objects for a key list by one criterion, chosen when the comparator is
 * built and fixed afterwards. compare hands each pair to one helper for that criterion. The type,
 * size and date helpers break ties by case-insensitive user ID. The ID, name and description
 * helpers have no tie-break, so equal entries there compare as 0.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.util.Comparator;
import java.util.Date;

public class KeyComparator implements Comparator<OpenPGPKeyEntry> {

	public enum CompareBy {
		ID, USER, DESCRIPTION, TYPE, SIZE, CREATED_ON, EXPIRES_ON
	};

	/**
	 * Must not be null, because the switch in compare throws NullPointerException on a null enum.
	 */
	private CompareBy compareBy = null;

	/**
	 * Sorts by user ID when no criterion is given.
	 */
	public KeyComparator() {
		this(CompareBy.USER);
	}

	public KeyComparator(CompareBy compareBy) {
		this.compareBy = compareBy;
	}

	@Override
	public int compare(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		switch (compareBy) {
		case ID:
			return compareByID(k1, k2);
		case USER:
			return compareByName(k1, k2);
		case DESCRIPTION:
			return compareByDescription(k1, k2);
		case TYPE:
			return compareByType(k1, k2);
		case SIZE:
			return compareBySize(k1, k2);
		case CREATED_ON:
			return compareByCreatedOn(k1, k2);
		case EXPIRES_ON:
			return compareByExpiresOn(k1, k2);
		default:
			throw new RuntimeException("Unknown or unimplemented by CompareBy: " + compareBy);
		}
	}

	/**
	 * Compares hex text, not numbers, so 0x1000 ("1000") sorts before 0xFF ("FF") because '1'
	 * comes before 'F'.
	 */
	public int compareByID(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		String id1 = Long.toHexString(k1.getKeyID()).toUpperCase();
		String id2 = Long.toHexString(k2.getKeyID()).toUpperCase();
		return id1.compareTo(id2);
	}

	public int compareByName(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		return k1.getUserID().toUpperCase().compareTo(k2.getUserID().toUpperCase());
	}

	/**
	 * "Key Pair" sorts before "Public Key", so key pairs come first, and two entries of the same
	 * kind tie.
	 */
	public int compareByDescription(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		String d1 = k1.isKeyPair() ? "Key Pair" : "Public Key";
		String d2 = k2.isKeyPair() ? "Key Pair" : "Public Key";
		return d1.compareTo(d2);
	}

	private int compareByType(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		int retVal = k1.getAlgorithmName().compareToIgnoreCase(k2.getAlgorithmName());
		if (retVal == 0)
			retVal = k1.getUserID().compareToIgnoreCase(k2.getUserID());
		return retVal;
	}

	/**
	 * Subkey size decides first, then master key size, then user ID. For example, subkey 2048 with
	 * master 4096 sorts before subkey 4096 with master 1024.
	 */
	private int compareBySize(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		int retVal = 0;
		int master1 = k1.getMasterKeySize();
		int master2 = k2.getMasterKeySize();

		int sub1 = k1.getSubKeySize();
		int sub2 = k2.getSubKeySize();

		if (sub1 > sub2)
			retVal = 1;
		else if (sub1 < sub2)
			retVal = -1;
		else if (master1 > master2)
			retVal = 1;
		else if (master1 < master2)
			retVal = -1;

		if (retVal == 0)
			retVal = k1.getUserID().compareToIgnoreCase(k2.getUserID());
		return retVal;
	}

	private int compareByCreatedOn(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		int retVal = 0;
		long date1 = k1.getCreatedOnDate().getTime();
		long date2 = k2.getCreatedOnDate().getTime();
		// Explicit comparisons return -1, 0 or 1, whereas a long difference cast to int could
		// overflow and flip its sign.
		if (date1 > date2)
			retVal = 1;
		else if (date1 < date2)
			retVal = -1;
		if (retVal == 0)
			retVal = k1.getUserID().compareToIgnoreCase(k2.getUserID());
		return retVal;
	}

	private int compareByExpiresOn(OpenPGPKeyEntry k1, OpenPGPKeyEntry k2) {
		int retVal = 0;
		Date d1 = k1.getExpirationDate();
		Date d2 = k2.getExpirationDate();
		long date1 = 0;
		// A missing expiration date becomes Long.MAX_VALUE, so keys that never expire sort after
		// every dated key. Two such keys fall through to the user ID.
		if (d1 == null)
			date1 = Long.MAX_VALUE;
		else
			date1 = d1.getTime();

		long date2 = 0;
		if (d2 == null)
			date2 = Long.MAX_VALUE;
		else
			date2 = d2.getTime();

		if (date1 > date2)
			retVal = 1;
		else if (date1 < date2)
			retVal = -1;
		if (retVal == 0)
			retVal = k1.getUserID().compareToIgnoreCase(k2.getUserID());
		return retVal;
	}
}
