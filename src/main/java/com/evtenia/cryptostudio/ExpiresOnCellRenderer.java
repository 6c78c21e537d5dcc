package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <code>ExpiresOnCellRenderer</code> is the cell renderer for the expire date
 * for an PGP key entry.
 */
public class ExpiresOnCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 6107374224461111512L;

	/**
	 * Creates a new instance of the renderer.
	 */
	public ExpiresOnCellRenderer() {
		super();
		// Opacity is required for the background colours set below to be painted.
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
	}

	/**
	 * Returns the cell renderer for the expiration date of a PGP key. Expired
	 * keys are shown in red.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The cell value must be the key entry itself, because both the date and the expired state
		// are read from it.
		OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;
		Date date = entry.getExpirationDate();

		// A null expiration date means the key does not expire.
		if (date != null) {
			setText(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date));
		} else {
			setText("Never");
		}

		Color background = null;
		Color foreground = null;
		Font font = table.getFont();

		// Expired keys show red text on white, inverted to white on red while selected. All other
		// keys follow the table's own colours.
		if (entry.isExpired()) {
			background = isSelected ? Color.RED : Color.WHITE;
			foreground = isSelected ? Color.WHITE : Color.RED;
		} else {
			background = (isSelected ? table.getSelectionBackground() : table
					.getBackground());
			foreground = (isSelected ? table.getSelectionForeground() : table
					.getForeground());
		}

		setBackground(background);
		setForeground(foreground);
		setFont(font);

		return this;
	}
}
