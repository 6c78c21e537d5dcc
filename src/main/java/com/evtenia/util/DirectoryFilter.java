/*
 * Accepts a file only when the Swing file system view reports it as traversable.
 */
package com.evtenia.util;

import java.io.File;
import java.io.FileFilter;

import javax.swing.filechooser.FileSystemView;

public class DirectoryFilter implements FileFilter 
{
	FileSystemView fsv=FileSystemView.getFileSystemView();

	public boolean accept(File file) 
	{
		return fsv.isTraversable(file);
	}
}
