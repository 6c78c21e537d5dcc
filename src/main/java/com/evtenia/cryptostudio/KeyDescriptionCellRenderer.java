/*
 * Draws the key-kind cell of a key table, labelling each entry "Key Pair" or "Public Key" and
 * adding "Expired " in front when the entry has expired. One label instance is reconfigured and
 * returned for every cell, so each call must set text, colours and font afresh.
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

public class KeyDescriptionCellRenderer extends JLabel implements TableCellRenderer {

    public KeyDescriptionCellRenderer() {
        super();
        // A JLabel must be opaque to paint the background colour set for each cell.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The column value must be the whole OpenPGPKeyEntry; any other type throws
        // ClassCastException.
        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        String description = entry.isKeyPair() ? "Key Pair" : "Public Key";

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

        // Expired keys show red on white, inverted to white on red when selected. KeyComparator's
        // description order looks only at isKeyPair, not at this prefix.
        if (entry.isExpired()) {
            description = "Expired " + description;
            bgColor = isSelected ? Color.RED : Color.WHITE;
            fgColor = isSelected ? Color.WHITE : Color.RED;
        } else {
            bgColor = isSelected ? table.getSelectionBackground() : table.getBackground();
            fgColor = isSelected ? table.getSelectionForeground() : table.getForeground();
        }

        // Set the cell value
        setText(description);

        setBackground(bgColor);
        setForeground(fgColor);
        setFont(font);

        return this;
    }

}
