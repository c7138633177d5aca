package com.Norlarel.Util;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class serves no real purpose other than
 * to provide a class that can be casted to in
 * order to programmatically set elements of a
 * table editable.
 * 
 */
public class OptionalEditTable extends JTable {

	private boolean editable = false;

	public OptionalEditTable() { super(); }
	public OptionalEditTable(TableModel dm) { super(dm); }
	public OptionalEditTable(TableModel dm, TableColumnModel cm) { super(dm, cm); }
	public OptionalEditTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) { super(dm, cm, sm); }
	public OptionalEditTable(int numRows, int numColumns) { super(numRows, numColumns); }
	public OptionalEditTable(Vector rowData, Vector columnNames) { super(rowData, columnNames); }
	public OptionalEditTable(Object[][] rowData, Object[] columnNames) { super(rowData, columnNames); }


	/**
	 * @inheritDoc
     */
	public boolean isCellEditable(int row, int column) {
		return editable;
	}

	/**
	 * @param flag should the cell be editable
	 */
	public void setEditable(boolean flag) {
		this.editable = flag;
	}


}
