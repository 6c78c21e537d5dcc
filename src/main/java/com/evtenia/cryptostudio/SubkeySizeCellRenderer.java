/*
 * Renders a key size as right-aligned text in a table cell. Expired keys are drawn in red, and
 * other keys use the table's normal or selection colors.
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

public class SubkeySizeCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 6592172094989472210L;

	//constructor
    public SubkeySizeCellRenderer()
    {
        // The label must be opaque, or the background colors set below would not be drawn.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.RIGHT);
        setBorder(BorderFactory.createEmptyBorder(2,2,2,5));
    }
    
    //return UI component
    @Override
    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                                                   boolean hasFocus,int row,int column)
    {
        // The cell value must be a whole key entry rather than a number, because the expired flag
        // is read from the same object.
        OpenPGPKeyEntry entry = (OpenPGPKeyEntry)value;
        setText(String.valueOf(entry.getKeySize()));
        Color bgColor = null;
        Color fgColor = null;
        // One label is reused for every cell, so the text, colors and font are all set on each
        // call to avoid carrying them over from the previous cell.
        Font font = table.getFont();
        if(entry.isExpired())
        {
            // For an expired key, selection swaps the colors. A selected cell shows white text on
            // red, and an unselected one shows red text on white.
            bgColor = isSelected ? Color.RED : Color.WHITE;
            fgColor = isSelected ? Color.WHITE : Color.RED;
        }
        else
        {
            bgColor = isSelected ? table.getSelectionBackground() : table.getBackground();
            fgColor = isSelected ? table.getSelectionForeground() : table.getForeground();
        }
        setBackground(bgColor);
        setForeground(fgColor);
        setFont(font);
        return this;	       
    }		
}
