/*
 * Orders files for a tree view: traversable entries come before the rest, and ties are ordered
 * case-insensitively by name. Drives are named by their absolute path; other files use the system
 * display name.
 */
package com.evtenia.util;

import java.io.File;
import java.util.Comparator;

import javax.swing.filechooser.FileSystemView;

public class FileTreeComparator implements Comparator 
{
	private static final FileSystemView fsv=FileSystemView.getFileSystemView();
	
	public int compare(Object obj1, Object obj2) 
	{
		File f1=(File)obj1;
		File f2=(File)obj2;

		boolean dir1=fsv.isTraversable(f1);
		boolean dir2=fsv.isTraversable(f2);

		if(dir1 && !dir2)
			return -1;
		else if(!dir1 && dir2)
			return +1;
		else{
			String name1=null;
			String name2=null;
			
			if(fsv.isDrive(f1))
				name1=f1.getAbsolutePath();
			else
				name1=fsv.getSystemDisplayName(f1);
			if(fsv.isDrive(f2))
				name2=f2.getAbsolutePath();
			else
				name2=fsv.getSystemDisplayName(f2);
			// Upper-casing both names makes "docs" and "Docs" compare equal.
			return name1.toUpperCase().compareTo(name2.toUpperCase());
		}
	}

}
