/*
 * Renders a key table cell as the entry's key ID in hex, with expired entries drawn in red. The
 * same label is returned for every cell, so text, colours and font are all reset on each call.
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

public class KeyIDCellRenderer extends JLabel implements TableCellRenderer {

    public KeyIDCellRenderer() {
        super();
        setOpaque(true);
        // Empty border of 2 pixels on the top, left and bottom and 5 on the right.
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        long keyID = entry.getKeyID();
        // There is no zero padding, so key ID 0x1A2B shows as "0x1A2B"; a negative long shows all
        // 16 hex digits.
        String hexValue = "0x" + Long.toHexString(keyID).toUpperCase();
        setText(hexValue);

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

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
