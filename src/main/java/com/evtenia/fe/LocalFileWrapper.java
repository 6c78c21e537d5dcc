/*
 * Wraps a local File and snapshots its name, size, modification time, directory flag, system
 * display name and type description at construction, so those getters keep returning the values
 * from that moment even if the file changes. Existence, paths and listings query the file live,
 * and listings wrap each child in a new wrapper. A file missing at construction gets its plain
 * name as display name and an empty description.
 */
package com.evtenia.fe;

import java.io.File;
import java.io.FileFilter;

import javax.swing.filechooser.FileSystemView;

/**
 * A FileWrapper implementation of a Java File for local files.
 * 
 */
public class LocalFileWrapper extends FileWrapper
{
	/**
	 * Shared by all instances to look up system display names and type descriptions.
	 */
	private static FileSystemView fsv = FileSystemView.getFileSystemView();
	private File localFile = null;
	private long cachedSize = 0L;
	private long cachedModifiedDate = 0L;
	private String cachedName = null;
	private String cachedDisplayName = null;
	private String cachedDescription = null;
	private boolean dir = false;
	
	public LocalFileWrapper(File f)
	{
		super(f);
		
		localFile = f;
		
		cachedName = f.getName();
		cachedSize = f.length();
		cachedModifiedDate = f.lastModified();
		dir = f.isDirectory();
		if (f.exists())
		{
			cachedDisplayName = fsv.getSystemDisplayName(f);
			cachedDescription = fsv.getSystemTypeDescription(f);
		}
		else
		{
			cachedDisplayName = cachedName;
			cachedDescription = "";
		}
	}
	
	@Override
	public boolean exists()
	{
		return localFile.exists();
	}

	@Override
	public boolean isDirectory()
	{
		return dir;
	}

	@Override
	public long length()
	{
		return cachedSize;
	}
	
	@Override
	public String getExtension()
	{
		// Requiring dotIndex above 0 gives names like ".profile" no extension; "a.tar.gz" gives
		// "gz", and "a." gives "".
		int dotIndex = cachedName.lastIndexOf(".");
		if (dotIndex > 0)
			return cachedName.substring(dotIndex+1);
		
		return "";
	}

	@Override
	public File getFile()
	{
		return localFile;
	}

	@Override
	public long lastModified()
	{
		return cachedModifiedDate;
	}

	@Override
	public String getAbsolutePath()
	{
		return localFile.getAbsolutePath();
	}

	@Override
	public FileWrapper getParentFile()
	{
		// A fresh wrapper is built on each call, so the parent's cached values are current at the
		// time of the call.
		File parent = localFile.getParentFile();
		if (parent != null)
			return new LocalFileWrapper(parent);
		
		return null;
	}

	@Override
	public String getName()
	{
		return cachedName;
	}

	@Override
	public String getDisplayName()
	{
		return cachedDisplayName;
	}

	@Override
	public String getDescription()
	{
		return cachedDescription;
	}

	@Override
	public String getPath()
	{
		return localFile.getPath();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Two wrappers are equal when their File objects are equal; the cached values are not
		// compared.
		if (!(obj instanceof LocalFileWrapper))
			return false;
		
		LocalFileWrapper that = (LocalFileWrapper)obj;
		return localFile.equals(that.localFile);
	}
	
	@Override
	public String toString()
	{
		return localFile.toString();
	}
	
	@Override
	public FileWrapper[] listFiles()
	{
		// Uses the cached directory flag; a non-directory returns null, and an unreadable
		// directory also returns null through wrapLocal.
		if (isDirectory())
		{
			File[] children = localFile.listFiles();
			return wrapLocal(children);
		}
		return null;
	}

	@Override
	public FileWrapper[] listFiles(FileFilter filter)
	{
		if (isDirectory())
		{
			File[] children = localFile.listFiles(filter);
			return wrapLocal( children );
		}
		return null;
	}
	
	/**
	 * Keeps null as null and otherwise wraps each File in order, one wrapper per entry.
	 */
	private static FileWrapper[] wrapLocal(File[] files)
	{
		if (files != null)
		{
			FileWrapper[] fwList = new FileWrapper[files.length];
			for (int i = 0; i < files.length; i++)
				fwList[i] = new LocalFileWrapper(files[i]);
			return fwList;
		}
		return null;
	}	
}
