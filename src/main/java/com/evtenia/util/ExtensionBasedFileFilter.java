package com.evtenia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Accepts the files whose names end with one of the given extensions, for a file chooser or a
 * directory listing. The extensions are comma separated, with or without the dot, and matched
 * ignoring case. Directories are always accepted, and so is every file when no extension is given.
 */
public class ExtensionBasedFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter
{
	private List<String> extensions = new ArrayList<String>();
	private String description = null;

	public ExtensionBasedFileFilter(String extensions)
	{
		StringTokenizer st = new StringTokenizer(extensions, ",");
		while (st.hasMoreTokens())
		{
			String extension = st.nextToken().trim().toLowerCase();
			if (extension.startsWith("."))
				extension = extension.substring(1);
			if (extension.length() > 0)
				this.extensions.add("." + extension);
		}
	}

	public boolean accept(File file)
	{
		if (file.isDirectory() || extensions.isEmpty())
			return true;
		String name = file.getName().toLowerCase();
		for (String extension : extensions)
			if (name.endsWith(extension))
				return true;
		return false;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
