/*
 * Turns an array of local files into a list that holds one LocalFileWrapper per file, in array
 * order.
 */
package com.evtenia.util;

import com.evtenia.fe.FileWrapper;
import com.evtenia.fe.LocalFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystemUtilities 
{
	public static List<FileWrapper> wrapLocal(File[] files)
	{
		if(files!=null){
			List<FileWrapper> fwList=new ArrayList<FileWrapper>(files.length);
			for(File f:files)
				fwList.add(new LocalFileWrapper(f));
			return fwList;
		}
		// A null array yields null, not an empty list.
		return null;
	}
}
