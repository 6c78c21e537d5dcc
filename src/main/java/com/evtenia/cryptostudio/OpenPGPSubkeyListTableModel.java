/*
 * Presents a list of OpenPGPKeyEntry objects as JTable rows with six localized columns. Each cell
 * returns the whole entry rather than one field, so each column's display must come from its
 * renderer. getKeyID and getEntry give direct access to the entry behind a row.
 */
package com.evtenia.cryptostudio;

import com.evtenia.crypto.pgp.OpenPGPKeyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A table model for entries in an OpenPGP keyring.
 */
public class OpenPGPSubkeyListTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -5756076167348990329L;

	/**
	 * Resolved once, when the class is initialized. A missing bundle or key makes class
	 * initialization fail.
	 */
	private static final String[] COLUMN_NAMES = { OpenPGPSubkeyListTableModel.getBundleString("keyId.text"),
			OpenPGPSubkeyListTableModel.getBundleString("keyType.text"),
			OpenPGPSubkeyListTableModel.getBundleString("keySize.text"),
			OpenPGPSubkeyListTableModel.getBundleString("createdOn.text"),
			OpenPGPSubkeyListTableModel.getBundleString("expiresOn.text"),
			OpenPGPSubkeyListTableModel.getBundleString("revoked.text") };
	private List<OpenPGPKeyEntry> data = null;

	public OpenPGPSubkeyListTableModel() {
		this(new ArrayList<OpenPGPKeyEntry>());
	}

	public OpenPGPSubkeyListTableModel(java.util.List<OpenPGPKeyEntry> data) {
		setData(data);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, and replaces null with an empty list so
	 * getRowCount returns 0. Firing the data-changed event makes attached tables reload all rows.
	 */
	public void setData(List<OpenPGPKeyEntry> data) {
		if (data == null)
			this.data = new ArrayList<OpenPGPKeyEntry>();
		else
			this.data = data;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Every column gets the whole entry
		return data.get(row);
	}

	/**
	 * JTable picks renderers by these classes: Long for column 0, Integer for column 2, and the
	 * AbstractTableModel default (Object) for the other columns.
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		if (col == 0)
			return Long.class;
		else if (col == 2)
			return Integer.class;
		return super.getColumnClass(col);
	}

	/**
	 * row is a model index; a sorted table must convert view rows first. An out-of-range row
	 * throws from List.get.
	 */
	public long getKeyID(int row) {
		return data.get(row).getKeyID();
	}

	public OpenPGPKeyEntry getEntry(int row) {
		return data.get(row);
	}

	/**
	 * Returns the String for the specified <code>key</code>
	 * 
	 * @param key
	 *            The key you want to have an ResourceBundle String for.
	 * @return Returns the String for the specified <code>key</code>.
	 */
	public static String getBundleString(String key) {
		// Labels are read from the OpenPGPKeyListTableModel bundle.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.cryptostudio.OpenPGPKeyListTableModel");
		return bundle.getString(key);
	}
}
