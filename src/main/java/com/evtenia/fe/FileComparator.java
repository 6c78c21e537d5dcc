package com.evtenia.fe;

import java.util.Comparator;

/**
 * Class to compare 2 files in different ways
 *
 */

public class FileComparator implements Comparator<FileWrapper> {
  private CompareBy compareBy = null;

  public FileComparator() {
    this(CompareBy.NAME);
  }

  public FileComparator(CompareBy compareBy) {
    this.compareBy = compareBy;
  }

  /**
   * Compares two files by the configured criterion and returns zero if they
   * are equal. Directories always come before files.
   * 
   * @param f1 The first file
   * @param f2 The second file
   * 
   * @return an integer value
   */
  public int compare(FileWrapper f1, FileWrapper f2) {
    // A null compareBy makes this switch throw a NullPointerException.
    switch (compareBy) {
      case NAME:
        return compareByName(f1, f2);
      case SIZE:
        return compareBySize(f1, f2);
      case DATE:
        return compareByDate(f1, f2);
      case TYPE:
        return compareByType(f1, f2);
    }
    // Reached only for a CompareBy constant that has no case above.
    throw new RuntimeException("Unknown or unimplemented by CompareBy: " + compareBy);
  }

  /**
   * Directories sort before files. Within each group, display names compare case-insensitively,
   * and equal names give zero with no further tie-break.
   */
  public int compareByName(FileWrapper f1, FileWrapper f2) {
    int retVal = 0;
    if (f1.isDirectory() && !f2.isDirectory())
      retVal = -1; // f1 < f2: f1 is a directory and f2 is not
    else if (!f1.isDirectory() && f2.isDirectory())
      retVal = 1; // f1 > f2: f1 is not a directory and f2 is a directory
    else
      retVal = f1.getDisplayName().toUpperCase().compareTo(f2.getDisplayName().toUpperCase());
    return retVal;
  }

  private int compareByType(FileWrapper f1, FileWrapper f2) {
    int retVal = 0;
    if (f1.isDirectory() && !f2.isDirectory())
      retVal = -1; // f1 < f2: f1 is a directory and f2 is not
    else if (!f1.isDirectory() && f2.isDirectory())
      retVal = 1; // f1 > f2: f1 is not a directory and f2 is a directory
    else {
      String type1 = f1.getDescription();
      String type2 = f2.getDescription();

      retVal = type1.compareToIgnoreCase(type2);

    }
    // This also covers two directories or two files with equal descriptions. Ties fall back to
    // getName, not getDisplayName.
    if (retVal == 0) // If type is identical, sort by file name
      retVal = f1.getName().compareToIgnoreCase(f2.getName());
    return retVal;
  }

  private int compareBySize(FileWrapper f1, FileWrapper f2) {
    int retVal = 0;
    if (f1.isDirectory() && !f2.isDirectory())
      retVal = -1; // f1 < f2: f1 is a directory and f2 is not
    else if (!f1.isDirectory() && f2.isDirectory())
      retVal = 1; // f1 > f2: f1 is not a directory and f2 is a directory
    else {
      long size1 = f1.length();
      long size2 = f2.length();

      // Sizes are compared rather than subtracted, so a large long difference cannot overflow an
      // int result.
      if (size1 > size2)
        retVal = 1;// f1 size is greater than f2 size
      else if (size1 < size2)
        retVal = -1; // f1 size is smaller than f2 size
    }
    if (retVal == 0) // If same size, sort by file name
      retVal = f1.getName().compareToIgnoreCase(f2.getName());
    return retVal;
  }

  private int compareByDate(FileWrapper f1, FileWrapper f2) {
    int retVal = 0;
    if (f1.isDirectory() && !f2.isDirectory())
      retVal = -1; // f1 < f2: f1 is a directory and f2 is not
    else if (!f1.isDirectory() && f2.isDirectory())
      retVal = 1; // f1 > f2: f1 is not a directory and f2 is a directory
    else {
      long date1 = f1.lastModified();
      long date2 = f2.lastModified();

      // Older files sort first. Dates are compared rather than subtracted, so the long difference
      // cannot overflow.
      if (date1 > date2)
        retVal = 1; // f1 is newer than f2
      else if (date1 < date2)
        retVal = -1; // f1 is older than f2
    }
    if (retVal == 0) // If same date, sort by file name
      retVal = f1.getName().compareToIgnoreCase(f2.getName());
    return retVal;
  }

  public enum CompareBy {
    NAME, SIZE, DATE, TYPE
  };

}
