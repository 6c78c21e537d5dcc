/*
 * Shows a FileWrapper cell as its display name beside the system icon for the wrapped file. When
 * that icon lookup fails, it falls back to a fixed document icon. The label is shared across
 * cells, so text, icon and colours are set again on each call.
 */
package com.evtenia.fe;

import com.evtenia.cryptostudio.CryptoStudio;
import com.evtenia.cryptostudio.Icons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that displays the file name and the associated icon.
 */
public class FileNameRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = -5933542618476581275L;

	public FileNameRenderer() {
		super();
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		setOpaque(true);
	}

	/*
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		FileWrapper file = (FileWrapper) value;
		setText(file.getDisplayName());
		// Any Throwable from the icon lookup is caught, errors included, so a file whose icon
		// cannot be read still gets a row.
		try {
			setIcon(CryptoStudio.fileSystemView.getSystemIcon(file.getFile()));
		} catch (Throwable e) {
			setIcon(Icons.documentIcon);
		}
		// Opacity set in the constructor makes this background actually fill the cell.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setFont(table.getFont());
		return this;
	}
}
