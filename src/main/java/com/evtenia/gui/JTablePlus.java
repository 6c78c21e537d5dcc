package com.evtenia.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table used throughout the program.
 */
public class JTablePlus extends JTable {
	private static final long serialVersionUID = -2870151440155325512L;

	public JTablePlus(TableModel model) {
		super(model);
	}
}
