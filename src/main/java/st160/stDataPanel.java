package st160;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 *
 * The Data panel: a table with a row for each run.
 *
 */
public class stDataPanel extends stPanel {

	DefaultTableModel model;
	JTable table;

	public stDataPanel(int x, int y, String label, boolean tools, int incValue, GUI g) {

		super(x, y, label, tools, incValue, g);

		Object[] columns = {"Run Number", "High Voltage", "Counts", "Elapsed Time", "Date/Time"};
		// Cells cannot be edited from the table, so each row keeps the values its run wrote.
		model = new DefaultTableModel(columns, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		//A click on a row gives the keyboard back to the frame, for F1-F4.
		table.addMouseListener(g);

		//The table takes the place of the number.
		counter.removeAll();
		counter.add(new JScrollPane(table));
	}

	public void addRecord(Object[] record) {

		model.addRow(record);
	}

	public int getNextRunNumber() {

		// Run numbers start at 1 and follow the row count, so after a clear the next run is 1
		// again.
		return model.getRowCount() + 1;
	}

	public boolean isPopulated() {

		return model.getRowCount() > 0;
	}

	public int getNumberOfRows() {

		return model.getRowCount();
	}

	public void clearDisplay() {

		// Every row is dropped, which also resets getNextRunNumber to 1.
		model.setRowCount(0);
	}

	public boolean isAnyRowSelected() {

		return table.getSelectedRowCount() > 0;
	}

	//x at even and y at odd indexes, for all rows.
	public int[] getDataPoints(int xColumn, int yColumn) {

		int[] rows = new int[model.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		return getPoints(rows, xColumn, yColumn);
	}

	public int[] getSelectedDataPoints(int xColumn, int yColumn) {

		return getPoints(table.getSelectedRows(), xColumn, yColumn);
	}

	/**
	 * Both cells must read as whole numbers, or parseInt throws. Rows {1, 2} give {x1, y1, x2,
	 * y2}, and no rows give an empty array.
	 */
	protected int[] getPoints(int[] rows, int xColumn, int yColumn) {

		int[] points = new int[2 * rows.length];
		for (int i = 0; i < rows.length; i++) {
			points[2 * i] = Integer.parseInt(model.getValueAt(rows[i], xColumn).toString());
			points[2 * i + 1] = Integer.parseInt(model.getValueAt(rows[i], yColumn).toString());
		}
		return points;
	}

	public void writeData(BufferedWriter out) throws IOException {

		for (int i = 0; i < model.getRowCount(); i++) {
			out.write(writeTabSeparatedLine(i));
			out.newLine();
		}
	}

	public String writeTabSeparatedLine(int row) {

		// Starting from column 0 keeps a tab off the front of the line, as in
		// "1\t800\t512\t2\t...".
		String line = model.getValueAt(row, 0).toString();
		for (int i = 1; i < model.getColumnCount(); i++) {
			line = line.concat("\t" + model.getValueAt(row, i));
		}
		return line;
	}

	//In the columns of "------ ------- -------- ------- ----------------------".
	public String writeFormattedLine(int row) {

		// Widths are minimums, and longer values are not cut. The columns start at 0, 7, 15, 24
		// and 32.
		return String.format("%-6s %-7s %-8s %-7s %s", model.getValueAt(row, 0), model.getValueAt(row, 1),
				model.getValueAt(row, 2), model.getValueAt(row, 3), model.getValueAt(row, 4));
	}

	//Number of runs, preset time, high voltage and step voltage of the data.
	public Object[] dataSummary() {

		// These are the initial values the panels hold, not the current ones.
		Object[] summary = new Object[4];
		summary[0] = stGui.runs.getInitialRuns();
		summary[1] = stGui.pTime.getInitialPresetTime();
		summary[2] = stGui.hVoltage.getInitialHighVoltage();
		summary[3] = stGui.hVoltage.getInitialStepVoltage();
		return summary;
	}
}
