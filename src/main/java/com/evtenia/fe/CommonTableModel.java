package com.evtenia.fe;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of rows, with the column names set by the subclass.
 */
public abstract class CommonTableModel<T> extends AbstractTableModel {
  private static final long serialVersionUID = 3390582413964744187L;

  protected String[] columnNames = new String[0];
  protected List<T> data = new ArrayList<T>();

  /**
   * Null becomes an empty list; a list is kept as given, not copied.
   */
  public void setData(List<T> data) {
    this.data = (data == null) ? new ArrayList<T>() : data;
    fireTableDataChanged();
  }

  public int getRowCount() {
    return data.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }
}
