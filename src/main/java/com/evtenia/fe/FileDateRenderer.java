/*
 * Formats a table cell's FileWrapper value as its last-modified time, using the default locale's
 * short date and short time style. It paints with the table's selection or normal colours and the
 * table's font. One label instance is reused for every cell, so each call resets its text and
 * colours before returning itself.
 */
package com.evtenia.fe;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that displays the file's last modified date.
 */
public class FileDateRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = -3997455047136476958L;

	private DateFormat formatter = null;

	public FileDateRenderer() {
		super();
		setHorizontalAlignment(LEFT);
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		// Created once and reused for every cell, so no format is built per paint.
		formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	/*
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Any value that is not a FileWrapper fails this cast with ClassCastException.
		FileWrapper fW = (FileWrapper) value;
		
		Date d = new Date(fW.lastModified());
		setText(formatter.format(d));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setFont(table.getFont());
		return this;
	}
}
