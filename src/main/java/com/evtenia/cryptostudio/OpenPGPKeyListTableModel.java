/*
 * Adapts a list of OpenPGPKeyEntry objects to a Swing table model with seven localized column
 * headers, one row per entry. setData swaps the list and notifies attached tables.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class OpenPGPKeyListTableModel extends AbstractTableModel  {
	private static final long serialVersionUID=4850828332315260772L;

    /**
     * Read once, when the class loads, from the bundle named after this class.
     */
    private static final String[] COLUMN_NAMES={
    	getBundleString("principal.text"),
    	getBundleString("keyId.text"),
    	getBundleString("description.text"),
    	getBundleString("keyType.text"),
    	getBundleString("keySize.text"),
    	getBundleString("createdOn.text"),
    	getBundleString("expiresOn.text")
    };
    
    private List<OpenPGPKeyEntry> data=null;
    
    public OpenPGPKeyListTableModel() {
    	this(new ArrayList<OpenPGPKeyEntry>());
    }
    
	public OpenPGPKeyListTableModel(List<OpenPGPKeyEntry> data) {
		setData(data);
	}
	
	/**
	 * A null list becomes an empty one, and a non-null list is kept by reference.
	 * fireTableDataChanged makes attached tables reread every row.
	 */
	public void setData(List<OpenPGPKeyEntry> data) {
		if (data==null)
			this.data=new ArrayList<OpenPGPKeyEntry>();
		else
			this.data=data;
		fireTableDataChanged();
	}
	
	public int getRowCount() {
		return this.data.size();
	}
	
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
	
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}
	
	public Object getValueAt(int row, int column) {
		// Returns the whole entry for every column, not a field of it.
		return data.get(row);
	}
	
	public Class<?> getColumnClass(int column) {
		// Column 1 reports Long and column 4 reports Integer; every other column gets Object from
		// super.
		if (column==1)
			return Long.class;
		else if (column==4)
			return Integer.class;
		else
			return super.getColumnClass(column);
	}
	
	public long getKeyID(int row) {
		return data.get(row).getKeyID();
	}
	
	public OpenPGPKeyEntry getEntry(int row) {
		return data.get(row);
	}
	
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle(OpenPGPKeyListTableModel.class.getName()).getString(key);
	}
}
