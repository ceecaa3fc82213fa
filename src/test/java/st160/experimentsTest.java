/*
 * Runs the Plateau and Half Life experiments on a connected ST360 and checks the graphs made from
 * their rows. The tests run in order, and each works on the rows and graph window the one before
 * leaves. The first also installs a repaint manager that records whether the High Voltage panel
 * asks to be drawn after it is joined again. The last graphs a selected row and checks the axis
 * range dialog.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//An ST360 over USB: plateau, half life and graphs, jobs 15 to 17.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class experimentsTest extends st360Connected {

	/**
	 * Written by the repaint manager on the event thread and read by waitUntil on the test thread,
	 * so volatile makes each write visible there.
	 */
	static volatile boolean split, drawnJoined;

	static void plateau(String start, String end, String time) {
		// Runs later on the event thread and returns at once, so the caller can answer any prompt
		// that the Run button raises.
		SwingUtilities.invokeLater(() -> {
			gui.menu.sField.setText(start);
			gui.menu.eField.setText(end);
			// The third field gets the time per step.
			gui.menu.step_field.setText(time);
			button(gui.menu.plateau_dialog, "Run").doClick();
		});
	}

	@Test
	@Order(1)
	void plateauRefusesBadInputThenRunsEachStep() {
		select(gui, "Experiments", "Plateau");
		JDialog d = dialog("Plateau");
		// Start above end, an empty end and a non-number are all tried; afterwards the end field
		// must hold 0.
		plateau("900", "700", "1");
		plateau("600", "", "1");
		plateau("600", "7o0", "1");
		waitUntil("the bad number put back", () -> gui.menu.eField.getText().equals("0"));
		// An end above 1200 V raises Voltage Warning and is replaced by 1200, while the dialog
		// stays open and no data is taken.
		plateau("600", "1300", "1");
		press(dialog("Voltage Warning"), "OK");
		waitUntil("the maximum put in", () -> gui.menu.eField.getText().equals("1200"));
		assertTrue(d.isShowing());
		assertFalse(gui.data.isPopulated());

		//Whether the High Voltage panel asks to be drawn again after it is joined.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c == gui.hVoltage) {
					// Notes first that the panel was drawn while split, then that it was drawn
					// again once joined.
					if (gui.hVoltage.isSplit()) {
						split = true;
					} else if (split) {
						drawnJoined = true;
					}
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		// A 50 V step from 600 to 700 makes three runs, at 600, 650 and 700.
		onEdt(() -> gui.menu.sValue.setSelectedItem("50"));
		click(gui.menu.graph_plateau);
		plateau("600", "700", "1");
		waitClosed(d);
		st.waitHeard("preset time 1 s");
		waitUntil("a row a step", () -> gui.data.getNumberOfRows() == 3 && gui.toolBar.start.isEnabled());
		for (int row = 0; row < 3; row++) {
			assertEquals(Integer.toString(600 + 50 * row), gui.data.model.getValueAt(row, 1));
		}
		int first = Integer.parseInt(gui.data.model.getValueAt(0, 2).toString());
		int last = Integer.parseInt(gui.data.model.getValueAt(2, 2).toString());
		assertTrue(first < last, "counts rise with the voltage");
		// Six ints are three x, y pairs, one per step, with the high voltage (column 1) as x.
		waitUntil("the graph of all steps", () -> gui.sgw.gm.getDataPoints().length == 6);
		assertEquals(1, gui.sgw.gm.x_data_column);
		// Once the plateau ends, the panel is joined again at the start voltage.
		waitUntil("the step joined again", () -> !gui.hVoltage.isSplit() && gui.hVoltage.value.getText().equals("600"));
		waitUntil("the High Voltage panel drawn again once joined", () -> drawnJoined);
	}

	@Test
	@Order(2)
	void halfLifeRunsAtItsVoltage() {
		select(gui, "Experiments", "Half Life");
		JDialog d = dialog("Half Life");
		onEdt(() -> {
			gui.menu.runNumber.setText("2");
			gui.menu.countTime.setText("1");
			gui.menu.highVoltage.setText("800");
		});
		click(gui.menu.graphHalfLife);
		click(button(d, "Start"));
		press(dialog("Data Present"), "Yes");
		press(dialog("Data Present"), "No");
		// Two rows after the two prompts shows that the three plateau rows were cleared before the
		// half life ran.
		waitUntil("two rows", () -> gui.data.getNumberOfRows() == 2 && gui.toolBar.start.isEnabled());
		assertEquals("800", gui.data.model.getValueAt(1, 1));
		waitUntil("the graph against the run", () -> gui.sgw.gm.getDataPoints().length == 4);
		// Half-life graphs use column 0, the run number, as x.
		assertEquals(0, gui.sgw.gm.x_data_column);
	}

	@Test
	@Order(3)
	void graphOfSelectedRows() {
		select(gui.sgw, "File", "Close");
		// Closing the graph window turns Create Graph back on in both the menu and the toolbar.
		waitUntil("Create Graph on again", () -> gui.menu.create_graph.isEnabled() && gui.toolBar.graph.isEnabled());
		// Selects the second half-life row, whose voltage is 800.
		SwingUtilities.invokeLater(() -> gui.data.table.setRowSelectionInterval(1, 1));
		waitUntil("a row selected", () -> gui.data.isAnyRowSelected());
		click(gui.toolBar.graph);
		JDialog d = dialog("Create Graph Dialog");
		click(gui.menu.counts_and_voltage);
		click(gui.menu.selected);
		press(d, "Create");
		waitUntil("the graph", () -> gui.sgw.graph_panel != null && gui.sgw.graph_panel.isShowing());
		// One selected row gives a single x, y pair, and its x is that row's 800 V.
		assertEquals(2, gui.sgw.gm.getDataPoints().length);
		assertEquals(800, gui.sgw.gm.getDataPoints()[0]);

		//Mouse-over a point shows its values.
		StGraphPanel p = gui.sgw.graph_panel;
		waitUntil("the point drawn", () -> p.point_locations[0] != null);
		Point at = p.point_locations[0];
		// A move 2 pixels from the drawn point is close enough to count as over it.
		SwingUtilities.invokeLater(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, at.x + 2, at.y + 2, 0, false)));
		waitUntil("the point's values", () -> p.overPoint);

		select(gui.sgw, "Options", "Best Fit");
		select(gui.sgw, "Options", "Axis Range Adjustment");
		JDialog axis = dialog("Axis Range Adjustment");
		click(gui.sgw.graphMenu.adjustX);
		onEdt(() -> {
			// A range of 900 to 1000 is refused: the minimum goes back to the current tick start
			// and the dialog stays open.
			gui.sgw.graphMenu.xMin.setText("900");
			gui.sgw.graphMenu.xMax.setText("1000");
		});
		click(button(axis, "Okay"));
		waitUntil("the bad minimum put back", () -> gui.sgw.graphMenu.xMin.getText().equals(
				Integer.toString(gui.sgw.gm.getXTickStartValue())));
		assertTrue(axis.isShowing());
		// A minimum of 700 is accepted and becomes the x axis's first tick.
		onEdt(() -> gui.sgw.graphMenu.xMin.setText("700"));
		press(axis, "Okay");
		assertEquals(700, gui.sgw.gm.getXTickStartValue());
	}
}
