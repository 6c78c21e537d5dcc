/*
 * Abstract file handle whose subclasses supply metadata, names and listings. The base class keeps
 * only a file type. The constructor rejects a null File and always sets that type to LOCAL, and
 * isLocal and isRemote compare against it.
 */
package com.evtenia.fe;

import java.io.File;
import java.io.FileFilter;

public abstract class FileWrapper {
	private FileType fileType = null;

	/**
	 * The File is only checked for null here; the base class keeps no reference to it.
	 */
	public FileWrapper(File file) {
		if (file == null)
			throw new NullPointerException();
		fileType = FileType.LOCAL;
	}

	public FileType getFileType() {
		return fileType;
	}

	public boolean isLocal() {
		if (getFileType() == FileType.LOCAL)
			return true;
		return false;
	}

	public boolean isRemote() {
		if (getFileType() == FileType.REMOTE)
			return true;
		return false;
	}

	public abstract boolean exists();

	public abstract boolean isDirectory();

	public abstract long length();

	public abstract long lastModified();

	public abstract String getAbsolutePath();

	public abstract FileWrapper getParentFile();

	public abstract String getName();

	public abstract String getDisplayName();

	public abstract String getDescription();

	public abstract String getPath();

	public abstract String getExtension();

	/**
	 * The base returns null, so callers must handle a missing File.
	 */
	public File getFile() {
		return null;
	}

	public abstract FileWrapper[] listFiles();

	public abstract FileWrapper[] listFiles(FileFilter filter);
}
