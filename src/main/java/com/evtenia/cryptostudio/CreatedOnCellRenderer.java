package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;

/**
 * <code>CreatedOnCellRenderer</code> is the cell renderer for the creation date of a PGP key
 * entry, coloured like the expiry date.
 */
public class CreatedOnCellRenderer extends ExpiresOnCellRenderer {
	private static final long serialVersionUID = -3581412367409716352L;

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(((OpenPGPKeyEntry) value).getCreatedOnDate()));
		return this;
	}
}
