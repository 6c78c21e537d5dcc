/*
 * Renders the key size text that the entry formats itself, right-aligned, with expired entries
 * drawn in red. The label is shared across cells, so each call resets text, colours and font.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class KeySizeCellRenderer extends JLabel implements TableCellRenderer {

    public KeySizeCellRenderer() {
        super();
        setOpaque(true);
        // Right alignment lines sizes up at the cell's right edge, with the 5-pixel right border
        // as padding.
        setHorizontalAlignment(SwingConstants.RIGHT);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        OpenPGPKeyEntry entry = (OpenPGPKeyEntry) value;

        setText(entry.getDisplayKeySize());

        Color bgColor = null;
        Color fgColor = null;
        Font font = table.getFont();

        // Expired entries get red text on white, or white on red when selected; other entries take
        // the table's own selection or normal colours.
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
