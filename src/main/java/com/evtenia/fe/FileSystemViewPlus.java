/*
 * Lists a directory's children through the platform FileSystemView and optionally keeps only those
 * a FileFilter accepts, in their original order; it never returns null.
 */
package com.evtenia.fe;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

public class FileSystemViewPlus {
  private static final FileSystemView fsv = FileSystemView.getFileSystemView();

  public static File[] getFiles(File file) {
    return getFiles(file, null);
  }

  public static File[] getFiles(File file, FileFilter filter) {
    // Passing false turns off file hiding, so hidden entries are listed too.
    File[] children = fsv.getFiles(file, false);
    if (children == null) {
      children = new File[0];
    }
    // A null filter, as the one-argument overload passes, returns the full array unchanged.
    if (filter == null)
      return children;
    else {
      // Holds the original children that passed through the filter. The list
      // will auto-grow as files are added to it.
      List list = new ArrayList(children.length);
      for (int i = 0; i < children.length; i++) {
        if (filter.accept(children[i]))
          list.add(children[i]);
      }
      File[] filteredFiles = new File[list.size()];
      filteredFiles = (File[]) list.toArray(filteredFiles);
      return filteredFiles;
    }
  }

}
