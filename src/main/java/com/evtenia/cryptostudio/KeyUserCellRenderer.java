/*
 * Renders the entry's user ID in a key table cell, drawing expired entries in red. The label is
 * reused for every cell, so text, colours and font are set again on each call.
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

public class KeyUserCellRenderer extends JLabel implements TableCellRenderer {

    public KeyUserCellRenderer() {
        super();
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        // The text is shown as stored, while KeyComparator's default order compares these IDs in
        // upper case.
        setText(entry.getUserID());

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

        // Expired keys get red text on white, inverted when selected; other keys take the table's
        // selection or normal colours.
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
