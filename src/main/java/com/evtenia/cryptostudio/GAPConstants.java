package com.evtenia.cryptostudio;

import java.io.File;

/**
 * The data folders and files of the program, all in one folder of the user's home.
 */
public class GAPConstants {
	public static final File DATA_HOME_DIR = new File(System.getProperty("user.home"), ProductInformation.PRODUCT_NAME);
	public static final File CONFIG_DIR = new File(DATA_HOME_DIR, "config");
	public static final File KEYS_DIR = new File(DATA_HOME_DIR, "keys");
	public static final File LOGS_DIR = new File(DATA_HOME_DIR, "logs");
	public static final File REPORTS_DIR = new File(DATA_HOME_DIR, "reports");
	public static final File SYSTEM_PREFERENCES = new File(CONFIG_DIR, "openpgpstudio.xml");
	public static final File DEFAULT_PKR = new File(KEYS_DIR, "pubring.pkr");
	public static final File DEFAULT_SKR = new File(KEYS_DIR, "secring.skr");
}
