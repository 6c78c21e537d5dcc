package com.evtenia.fe;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class FileSizeRenderer extends JLabel implements TableCellRenderer {
  private static final long serialVersionUID = -3602767959552026412L;

  /**
   * Binary units, so one KB is 1024 bytes. The leading double literal keeps these products from
   * overflowing int.
   */
  private static final double TB = 1024. * 1024 * 1024 * 1024;
  private static final double GB = 1024. * 1024 * 1024;
  private static final double MB = 1024. * 1024;
  private static final double KB = 1024.;

  /**
   * This is the only constructor
   */
  public FileSizeRenderer() {
    super();
    setHorizontalAlignment(JLabel.RIGHT);
    setBorder(new EmptyBorder(2, 5, 2, 5));
    setOpaque(true);
  }

  /**
   * Returns this label configured to render the size of the file.
   * 
   * @param table The JTable
   * @param value The value to assign to the cell at <code>[row, column]</code>
   * @param isSelected True if cell is selected
   * @param hasFocus True if cell has focus
   * @param row The row of the cell to render
   * @param column The column of the cell to render
   * 
   * @return This renderer
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
          int column) {

    // The value must be a FileWrapper, or the cast fails. A null value throws on isDirectory.
    FileWrapper file = (FileWrapper) value;
    String size = null;
    // If the file is a directory then don't report a size
    if(file.isDirectory() == false)
      size = formatFileSize(file.length(), false);
    else
      size = "";
    setText(size);

    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setFont(table.getFont());

    return this;
  }

  /**
   * This method is used to format the size of the file in bytes to a logical
   * format based on the size. It will add units of measure which shortens and
   * makes the numbers easier to read.
   * 
   * @param fileSize This is the file size in bytes as a double
   * @param showBytes Whether sizes below one KB get a byte unit
   * 
   * @return This is a String that contains the file size nicely formatted.
   */
  public static String formatFileSize(double fileSize, boolean showBytes) {
    String unit = "";
    // Gives "byte" for 0 or 1 and "bytes" above that. The unit survives only below one KB, because
    // larger sizes replace it.
    if (showBytes) {
      if (fileSize > 1)
        unit = "bytes";
      else
        unit = "byte";
    }
    // Two decimals with grouping. For example, 1536 gives "1.50 KB" and 5,368,709,120 gives "5.00
    // GB".
    String fmt = "%1$,3.2f %2$s";

    double fileSizeToDisplay = fileSize;

    if (fileSizeToDisplay >= TB) {
      fileSizeToDisplay /= TB;
      unit = "TB";
    } else if (fileSizeToDisplay >= GB) {
      fileSizeToDisplay /= GB;
      unit = "GB";
    } else if (fileSizeToDisplay >= MB) {
      fileSizeToDisplay /= MB;
      unit = "MB";
    } else if (fileSizeToDisplay >= KB) {
      fileSizeToDisplay /= KB;
      unit = "KB";
    } else {
      // Below one KB there are no decimals. For example, 512 gives "512 bytes" with showBytes and
      // "512" without.
      fmt = showBytes ? "%1$,3.0f %2$s" : "%1$,3.0f";
    }
    return String.format(fmt, fileSizeToDisplay, unit);
  }

}
