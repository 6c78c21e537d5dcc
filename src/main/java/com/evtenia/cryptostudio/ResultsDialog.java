/*
 * Shows batch results in a dialog as a read-only table whose first column is a generated row
 * number starting at 1, followed by one column per heading. data holds one Object[] per row,
 * indexed by heading position. The inner model reads the dialog's data and headings fields
 * directly, so the constructor sets them before initComponents builds the table. Column types are
 * taken from the first row so JTable can choose renderers per column.
 */
package com.evtenia.cryptostudio;

import com.evtenia.gui.JDialogPlus;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class ResultsDialog extends JDialogPlus{
	
	private JTable table = null;
	/**
	 * Raw vectors: headings holds column names cast to String, and data holds Object[] rows.
	 */
	private Vector data = null,headings = null;
	
	public  ResultsDialog(
		Frame parent,String title,
		boolean modal,Vector data,Vector headings
	){
		super(parent,title,modal);
		this.data = data;
		this.headings = headings;
		
		initComponents();
		pack();
	}//Of constructor
	
	private void initComponents(){
		getContentPane().setLayout(new GridBagLayout());
    	
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	
    	table = new JTable(new ResultsTableModel());
    	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The 75 counts the row-number column, whose own width is left at the default, and each
		// heading column adds 150, capped at 800. For example, 3 headings give 525 and 5 headings
		// give 825, capped to 800. AUTO_RESIZE_OFF keeps these widths and scrolls horizontally.
		int preferredWidth = 75;//row id
		for(int i= 0; i < headings.size(); i++){
			table.getColumnModel().getColumn(i+1).setPreferredWidth(150);
			preferredWidth += 150;
		}//Of for
    	JScrollPane tableScroller = new JScrollPane(table);
    	tableScroller.getViewport().setPreferredSize(new Dimension(Math.min(800,preferredWidth),500));
    	
    	c.gridx = 0;c.gridy = 0;
    	c.gridwidth = 1;c.gridheight = 1;
    	c.weightx = 1;c.weighty = 1;
    	c.fill =  GridBagConstraints.BOTH;
    	c.insets = new Insets(12, 12, 12, 12);
    	getContentPane().add(tableScroller,c);		
	}//Of initComponents
	
	class ResultsTableModel extends AbstractTableModel{
		
		private Class[] columnClasses = null;
		
		public ResultsTableModel(){
			columnClasses = new Class[headings.size()+1];
			columnClasses[0] = Integer.class;
			// The first row decides each column's class, and a null there gives Object; with no
			// rows every heading column is Object.
			if(data.size() > 0){
				Object[] rowData = (Object[])data.get(0);
				for(int i= 0; i < headings.size(); i++){
					if(rowData[i] != null)
						columnClasses[i+1] = rowData[i].getClass();
					else
						columnClasses[i+1] = Object.class;
				}//Of for
			}//Of if
			else{
				for(int i= 0; i < headings.size(); i++)
				columnClasses[i+1] = Object.class;
			}//Of else
		}//Of constructor

		public int getRowCount() {
			return data.size();
		}//Of getRowCount

		public int getColumnCount() {						
			return headings.size()+1;
		}//Of getColumnCount

		public String getColumnName(int col) {
			if(col == 0)///Row id
				return "Sl No.";
			return (String)headings.get(col-1);
		}//Of getColumnName

		public Object getValueAt(int row, int col){
			// Rows are 0-based, so row 0 shows 1.
			if(col == 0)///Row id
				return (new Integer(row+1));
			
			Object[] rowData = (Object[])data.get(row);
			// col is shifted by one to skip the generated row-number column.
			return rowData[col-1];
		}//Of getValueAt

		public boolean isCellEditable(int rowIndex,int columnIndex){
			return false;
		}//Of isCellEditable
		
		public Class getColumnClass(int col){
			return columnClasses[col];
		}//Of getColumnClass
	}//Of ResultsTableModel
}//Of class ResultsDialog
