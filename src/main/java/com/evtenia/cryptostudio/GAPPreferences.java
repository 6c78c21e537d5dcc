/*
 * Holds the application's user settings in one shared instance: keyring files, last directory and
 * tab, window size and state, a divider location, and ordered lists of allowed encryption, hash
 * and compression algorithm names. loadSystemProperties reads the XML properties file named by
 * GAPConstants.SYSTEM_PREFERENCES. It fills in defaults for anything missing and filters each
 * algorithm list down to the names PGPUtilities reports as supported. Other code then reads and
 * changes the values through the getters and setters, and savePreferences writes them all back to
 * the same file. savePreferences relies on loadSystemProperties having run first, since only that
 * sets both keyring files.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.PGPUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GAPPreferences {

	private static Logger LOGGER = LoggerFactory.getLogger(GAPPreferences.class);

	// setting names
	private static final String ATTR_DEFAULT_PKR = "defaultPublicKeyring";
	private static final String ATTR_DEFAULT_SKR = "defaultSecretKeyring";
	private static final String ATTR_LAST_VISITED_DIRECTORY = "lastVisitedDirectory";
	private static final String ATTR_LAST_VISITED_TAB = "lastVisitedTab";
	private static final String ATTR_TASK_DIVIDER_LOCATION = "taskDividerLocation";
	private static final String ATTR_WINDOW_WIDTH = "windowWidth";
	private static final String ATTR_WINDOW_HEIGHT = "windowHeight";
	private static final String ATTR_EXTENDED_STATE = "extendedState";
	private static final String ATTR_ENCRYPTION_ALGORITHMS = "encryptionAlgorithms";
	private static final String ATTR_HASH_ALGORITHMS = "hashAlgorithms";
	private static final String ATTR_COMPRESSION_ALGORITHMS = "compressionAlgorithms";

	// setting data
	private File defaultPublicKeyring = null;
	private File defaultSecretKeyring = null;
	private File lastVisitedDirectory = null;
	private int lastVisitedTab = 0;
	private int taskDividerLocation = -1;
	private int windowWidth = 0;
	private int windowHeight = 0;
	private int extendedState = 0;
	/**
	 * Each list stays null until loadSystemProperties tokenizes a non-empty stored or default
	 * value; savePreferences skips a list that is null or empty.
	 */
	private List<String> encryptionAlgorithms = null;
	private List<String> hashAlgorithms = null;
	private List<String> compressionAlgorithms = null;

	/**
	 * The same separator joins algorithm names when saving or building defaults and splits them
	 * with StringTokenizer when loading, so a name containing it would be split in two.
	 */
	private String listDelim="|";

	private GAPPreferences(){
		// empty constructor
	}
	
	/**
	 * The nested holder class is only initialized on the first getInstance call, so the single
	 * instance is created lazily, and JVM class initialization makes that creation happen once
	 * even across threads.
	 */
	private static class GAPPreferencesHolder{
		public static final GAPPreferences INSTANCE = new GAPPreferences();
	}
	
	public static final GAPPreferences getInstance(){
		return GAPPreferencesHolder.INSTANCE;
	}
	
	public File getDefaultPublicKeyring() {
		return defaultPublicKeyring;
	}

	public void setDefaultPublicKeyring(File defaultPublicKeyring) {
		this.defaultPublicKeyring = defaultPublicKeyring;
	}

	public File getDefaultSecretKeyring() {
		return defaultSecretKeyring;
	}

	public void setDefaultSecretKeyring(File defaultSecretKeyring) {
		this.defaultSecretKeyring = defaultSecretKeyring;
	}

	/**
	 * While no directory is stored, each call builds a fresh File for the platform default; the
	 * fallback is never stored, so savePreferences still omits the setting.
	 */
	public File getLastVisitedDirectory() {
		if (lastVisitedDirectory == null) {
			// no directory remembered yet: fall back to the platform's default directory
			String value = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
			return new File(value);
		}
		return lastVisitedDirectory;
	}

	public void setLastVisitedDirectory(File lastVisitedDirectory) {
		this.lastVisitedDirectory = lastVisitedDirectory;
	}

	public int getLastVisitedTab() {
		return lastVisitedTab;
	}

	public void setLastVisitedTab(int lastVisitedTab) {
		this.lastVisitedTab = lastVisitedTab;
	}

	public int getTaskDividerLocation() {
		return taskDividerLocation;
	}

	public void setTaskDividerLocation(int taskDividerLocation) {
		this.taskDividerLocation = taskDividerLocation;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getExtendedState() {
		return extendedState;
	}

	public void setExtendedState(int extendedState) {
		this.extendedState = extendedState;
	}

	public List<String> getEncryptionAlgorithms() {
		return encryptionAlgorithms;
	}

	/**
	 * The setters for the three lists keep the caller's list object, so later changes the caller
	 * makes to it show up here and in the next save.
	 */
	public void setEncryptionAlgorithms(List<String> encryptionAlgorithms) {
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	public List<String> getHashAlgorithms() {
		return hashAlgorithms;
	}

	public void setHashAlgorithms(List<String> hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	public List<String> getCompressionAlgorithms() {
		return compressionAlgorithms;
	}

	public void setCompressionAlgorithms(List<String> compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	/**
	 * Loads settings from the XML file, then sets every field from it in a fixed order. A missing
	 * file or a read error is only logged, leaving the Properties empty so that the defaults
	 * apply; nothing is thrown for those cases. Settings absent from the file leave the current
	 * field values alone, except for two cases: the keyrings fall back to the GAPConstants
	 * defaults, and the algorithm lists fall back to every supported name.
	 */
	public void loadSystemProperties(){
		InputStream in = null;
		Properties props = new Properties();
		try {
			if (GAPConstants.SYSTEM_PREFERENCES.exists() == false) {
				LOGGER.error("System configuration file not found " + GAPConstants.SYSTEM_PREFERENCES);
			}else{
				LOGGER.info("Loading system configuration from "+GAPConstants.SYSTEM_PREFERENCES );
				in = new FileInputStream(GAPConstants.SYSTEM_PREFERENCES);
				props.loadFromXML(in);
			}
		} catch (Exception e) {
			// Catches any failure from opening or parsing the file, including malformed XML, so
			// the steps below still run and supply defaults.
			LOGGER.error("An error occurred trying to load the openpgpstudio.xml file.", e);
		}finally{
			// The stream is closed here whether or not loading succeeded; a close failure is
			// logged rather than thrown.
			if(in != null){
				try{
					in.close();
				}catch (IOException ioe) {
					LOGGER.error(ioe.getMessage(), ioe);
				}
			}
		}

		// Each lookup returns null when the key is absent, which is what the checks below test
		// for; an empty value is not null and is used as is.
		String defaultPublicKeyring = props.getProperty(ATTR_DEFAULT_PKR);
		String defaultSecretKeyring = props.getProperty(ATTR_DEFAULT_SKR);
		String lastVisitedDirectory = props.getProperty(ATTR_LAST_VISITED_DIRECTORY);
		String lastVisitedTab = props.getProperty(ATTR_LAST_VISITED_TAB);
		String taskDividerLocation = props.getProperty(ATTR_TASK_DIVIDER_LOCATION);
		String windowWidth = props.getProperty(ATTR_WINDOW_WIDTH);
		String windowHeight = props.getProperty(ATTR_WINDOW_HEIGHT);
		String extendedState = props.getProperty(ATTR_EXTENDED_STATE);
		String encryptionAlgorithms = props.getProperty(ATTR_ENCRYPTION_ALGORITHMS);
		String hashAlgorithms = props.getProperty(ATTR_HASH_ALGORITHMS);
		String compressionAlgorithms = props.getProperty(ATTR_COMPRESSION_ALGORITHMS);

		// if an expected setting is not found it's set with a default value

		// set default pubblickeyring
		if (defaultPublicKeyring == null) {
			String path = GAPConstants.DEFAULT_PKR.getAbsolutePath();
			this.defaultPublicKeyring = new File(path);
		} else { 
			this.defaultPublicKeyring = new File(defaultPublicKeyring);
		}

		// set default privatekeyring
		if (defaultSecretKeyring == null) {
			String path = GAPConstants.DEFAULT_SKR.getAbsolutePath();
			this.defaultSecretKeyring = new File(path);
		} else {
			this.defaultSecretKeyring = new File(defaultSecretKeyring);
		}

		// set last dir
		if (lastVisitedDirectory != null) {
			this.lastVisitedDirectory = new File(lastVisitedDirectory);
		}

		// set last tab selected
		if (lastVisitedTab != null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric stored value, and
			// that exception leaves this method with the remaining settings unprocessed.
			this.lastVisitedTab = Integer.parseInt(lastVisitedTab);
		}

		// divider locaion
		if (taskDividerLocation != null) {
			this.taskDividerLocation = Integer.parseInt(taskDividerLocation);
		}

		if (windowWidth != null) {
			this.windowWidth = Integer.parseInt(windowWidth);
		}

		if (windowHeight != null) {
			this.windowHeight = Integer.parseInt(windowHeight);
		}

		if (extendedState != null) {
			this.extendedState = Integer.parseInt(extendedState);
		}
		// without a stored setting, default to all supported encryption algorithms
		final String[] encryptionAlgorithmList = PGPUtilities.getSupportedSymmetricAlgorithmNames(); 
		if (encryptionAlgorithms == null) {
			final StringBuilder sbAlgorithms = new StringBuilder();
			for (String algorithm : encryptionAlgorithmList) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			// Builds the default by appending each supported name followed by the delimiter and
			// then cutting at the last delimiter; for names A and B this gives "A|B|" and then
			// "A|B".
			encryptionAlgorithms = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
		}
		// keep only the supplied encryption algorithms that are supported.
		if (encryptionAlgorithms.isEmpty() == false) {
			// Reached only for a non-empty value; an empty stored string leaves the field as it
			// was, null on a first load. StringTokenizer skips empty tokens, so "A||B" yields A
			// and B. Tokens keep their stored order, and a repeated token is added again.
			StringTokenizer st = new StringTokenizer(encryptionAlgorithms, listDelim);
			this.encryptionAlgorithms = new ArrayList<>();
			while (st.hasMoreElements()) {
				boolean isSupported = false;
				final String currAlgorithm = st.nextToken();
				// Exact, case-sensitive comparison against each supported name; an unsupported
				// name is logged and dropped rather than failing the load.
				for (String algorithm : encryptionAlgorithmList) {
					if(currAlgorithm.equals(algorithm)) {
						isSupported = true;
					}
				}
				if (isSupported) {
					this.encryptionAlgorithms.add(currAlgorithm);
				} else {
					LOGGER.info("Encryption algorithm "+currAlgorithm+" not supported and will be ignored");
				}
			}
		}
		// without a stored setting, default to all supported hash algorithms
		final String[] hashAlgorithmList = PGPUtilities.getSupportedHashAlgorithmNames();
		// Same defaulting and filtering as for encryption, checked against the supported hash
		// names.
		if (hashAlgorithms == null) {
			final StringBuilder sbAlgorithms = new StringBuilder();
			for (String algorithm : hashAlgorithmList) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			hashAlgorithms = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
		}
		// keep only the supplied hash algorithms that are supported.
		if (hashAlgorithms.isEmpty() == false) {
			final StringTokenizer st = new StringTokenizer(hashAlgorithms, listDelim);
			this.hashAlgorithms = new ArrayList<>();
			while (st.hasMoreElements()) {
				boolean isSupported = false;
				final String currAlgorithm = st.nextToken();
				for (String algorithm : hashAlgorithmList) {
					if(currAlgorithm.equals(algorithm)) {
						isSupported = true;
					}
				}
				if (isSupported) {
					this.hashAlgorithms.add(currAlgorithm);
				} else {
					LOGGER.info("Hash algorithm "+currAlgorithm+" not supported and will be ignored");
				}
			}
		}
		// without a stored setting, default to all supported compression algorithms
		final String[] compressionAlgorithmList = PGPUtilities.getSupportedCompressionAlgorithmNames();
		// Same again for compression, checked against the supported compression names.
		if (compressionAlgorithms == null) {
			final StringBuilder sbAlgorithms = new StringBuilder();
			for (String algorithm : compressionAlgorithmList) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			compressionAlgorithms = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
		}
		// keep only the supplied compression algorithms that are supported.
		if (!compressionAlgorithms.isEmpty()) {
			final StringTokenizer st = new StringTokenizer(compressionAlgorithms, listDelim);
			this.compressionAlgorithms = new ArrayList<>();
			while (st.hasMoreElements()) {
				boolean isSupported = false;
				final String currAlgorithm = st.nextToken();
				for (String algorithm : compressionAlgorithmList) {
					if(currAlgorithm.equals(algorithm)) {
						isSupported = true;
					}
				}
				if (isSupported) {
					this.compressionAlgorithms.add(currAlgorithm);
				} else {
					LOGGER.info("Compression algorithm "+currAlgorithm+" not supported and will be ignored");
				}
			}
		}


	}

	/**
	 * Writes every setting into a fresh Properties object and stores it as XML over the
	 * preferences file, replacing its previous contents. Both keyring fields must be non-null,
	 * which holds after loadSystemProperties; otherwise getAbsolutePath throws
	 * NullPointerException. Open and write failures propagate to the caller as IOException.
	 */
	public void savePreferences() throws IOException {
		Properties properties = new Properties();
		properties.setProperty(ATTR_DEFAULT_PKR, defaultPublicKeyring.getAbsolutePath());
		properties.setProperty(ATTR_DEFAULT_SKR, defaultSecretKeyring.getAbsolutePath());
		// A null directory is left out, so the next load keeps the field null and the getter's
		// platform-default fallback applies.
		if (lastVisitedDirectory != null) {
			properties.setProperty(ATTR_LAST_VISITED_DIRECTORY, lastVisitedDirectory.getAbsolutePath());
		}
		properties.setProperty(ATTR_LAST_VISITED_TAB, String.valueOf(lastVisitedTab));
		properties.setProperty(ATTR_TASK_DIVIDER_LOCATION, String.valueOf(this.taskDividerLocation));
		properties.setProperty(ATTR_WINDOW_WIDTH, String.valueOf(this.windowWidth));
		properties.setProperty(ATTR_WINDOW_HEIGHT, String.valueOf(this.windowHeight));
		properties.setProperty(ATTR_EXTENDED_STATE, String.valueOf(this.extendedState));
		StringBuilder sbAlgorithms = null;
		// A null or empty list is not written, so on the next load the missing key makes that list
		// default to every supported name again.
		if (encryptionAlgorithms != null && encryptionAlgorithms.size() > 0) {
			sbAlgorithms = new StringBuilder();
			for (String algorithm : encryptionAlgorithms) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			// Same join as the loading defaults: [A, B] becomes "A|B|" and then "A|B".
			final String algorithmList = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
			properties.setProperty(ATTR_ENCRYPTION_ALGORITHMS, algorithmList);
		}
		if (hashAlgorithms != null && hashAlgorithms.size() > 0) {
			sbAlgorithms = new StringBuilder();
			for (String algorithm : hashAlgorithms) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			final String algorithmList = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
			properties.setProperty(ATTR_HASH_ALGORITHMS, algorithmList);
		}
		if (compressionAlgorithms != null && compressionAlgorithms.size() > 0) {
			sbAlgorithms = new StringBuilder();
			for (String algorithm : compressionAlgorithms) {
				sbAlgorithms.append(algorithm);
				sbAlgorithms.append(listDelim);
			}
			final String algorithmList = sbAlgorithms.toString().substring(0, sbAlgorithms.toString().lastIndexOf(listDelim));
			properties.setProperty(ATTR_COMPRESSION_ALGORITHMS, algorithmList);
		}
		FileOutputStream outputStream=null;
		try {
			// The stream is closed in the finally block even if storeToXML fails; an exception
			// from close itself is thrown to the caller.
			outputStream = new FileOutputStream(GAPConstants.SYSTEM_PREFERENCES);
			properties.storeToXML(outputStream, null);
		}finally{
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}


}
