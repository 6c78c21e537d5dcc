/*
 * Renders the entry's algorithm name in a key table cell, drawing expired entries in red. One
 * label instance is returned for every cell, so text, colours and font are set on each call.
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

public class KeyTypeCellRenderer extends JLabel implements TableCellRenderer {

    public KeyTypeCellRenderer() {
        super();
        // Opaque lets the background set for each cell paint.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The column value must be an OpenPGPKeyEntry, or the cast throws ClassCastException.
        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        setText(entry.getAlgorithmName());

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

        // Uses the same expiry colours as the other key renderers: red on white, or white on red
        // when selected.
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
