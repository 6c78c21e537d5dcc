package com.evtenia.fe;

import java.util.ResourceBundle;

public class FileListTableModel extends CommonTableModel<FileWrapper> {
  private static final long serialVersionUID = -6089766576564383988L;

  /**
   * Headers are read once, when the class loads. A missing bundle or key makes class
   * initialisation fail.
   */
  public static final String NAME = getBundleString("labName.text");
  public static final String TYPE = getBundleString("labType.text");
  public static final String SIZE = getBundleString("labSize.text");
  public static final String DATE_MODIFIED = getBundleString("labLastModified.text");

  public FileListTableModel() {
    super();
    // This order fixes the column indexes, so renderers and sorters keyed by index depend on it.
    columnNames = new String[] { NAME, DATE_MODIFIED, TYPE, SIZE };

  }

  /**
   * Returns the class for this column.
   * 
   * @param c The column index
   * 
   * @return A reference to the class of the cell object.
   */
  public Class<?> getColumnClass(int c) {
    // Every column holds the whole FileWrapper. Each renderer picks the field it shows.
    return FileWrapper.class;
  }

  /**
   * Returns the name of the column at col.
   * 
   * @param col The column index
   * 
   * @return A String reference to the name of the column
   */
  public String getColumnName(int col) {
    return columnNames[col];
  }
  
  public FileWrapper getFileWrapperAt(int row){
	  return data.get(row);
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    return data.get(rowIndex);
  }

  public static String getBundleString(String key) {
    return ResourceBundle.getBundle("com.evtenia.fe.FileListTableModel").getString(key);
  }

}
