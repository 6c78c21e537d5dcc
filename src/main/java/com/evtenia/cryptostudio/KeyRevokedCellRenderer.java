/*
 * Renders a key table cell as "Yes" or "No" from the entry's revoked flag. Colour follows expiry
 * rather than revocation, so a revoked key that has not expired is drawn in the table's normal
 * colours. The single label is reconfigured on each call.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class KeyRevokedCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 592998824864177847L;

    public KeyRevokedCellRenderer() {
        super();
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The cast requires the column value to be the OpenPGPKeyEntry itself, not a derived
        // string.
        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        if (entry.isRevoked()) {
            setText("Yes");
        } else {
            setText("No");
        }

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

        // Selected expired rows swap to white on red, so the selection still shows against red
        // text.
        if (entry.isExpired()) {
            bgColor = isSelected ? Color.RED : Color.WHITE;
            fgColor = isSelected ? Color.WHITE : Color.RED;
        } else {
            bgColor = isSelected ? table.getSelectionBackground() : table.getBackground();
            fgColor = isSelected ? table.getSelectionForeground() : table.getForeground();
        }

        setBackground(bgColor);
        setForeground(fgColor);
        setFont(font);

        return this;
    }

}
