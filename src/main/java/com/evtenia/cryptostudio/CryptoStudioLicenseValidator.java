package com.evtenia.cryptostudio;

import java.awt.Frame;

/**
 * Registration of the program with its vendor.
 */
public class CryptoStudioLicenseValidator {

	/**
	 * Shows the registration form, which sends the user's details to the registration server.
	 */
	public static void registerPermanentLicense(Frame parent) {
		RegistrationDialog dlg = new RegistrationDialog(parent);
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
	}
}
