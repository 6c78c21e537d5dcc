/*
 * Renders a FileWrapper cell as its type description text, left aligned with five-pixel side
 * padding. It uses the table's selection or normal colours and the table's font, and one label is
 * reused for every cell.
 */
package com.evtenia.fe;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that displays the file's type in text format.
 */
public class FileTypeRenderer extends JLabel implements TableCellRenderer
{
    private static final long serialVersionUID = 274241567514506087L;

    /**
	 * Constructor
	 */
	public FileTypeRenderer()
	{
		super();
		super.setHorizontalAlignment(LEFT);
		setBorder(new EmptyBorder(2, 5, 2, 5));
		setOpaque(true);
	}

	/*
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A value of any other type fails this cast with ClassCastException.
		FileWrapper fW = (FileWrapper) value;
		
		setText(fW.getDescription());
		// Without the opacity set in the constructor, this background would not be painted.
		setBackground(isSelected ? table.getSelectionBackground() : table
				.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setFont(table.getFont());
		return this;
	}
}
