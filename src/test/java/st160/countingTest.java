/*
 * Drives a connected ST360 through counting runs and clearing, checking both the window and the
 * commands the instrument hears. The tests run in order and share state. The first sets 800 V, a 2
 * s preset, three runs, a 1 s pause and a 20 V step. It then stops partway through and resumes,
 * leaving three rows. The second clears those rows with and without the save prompt.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//An ST360 over USB: job 4 (counting runs) and job 21 (clear).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class countingTest extends st360Connected {

	/**
	 * Reads a table cell as a string straight from the model.
	 */
	static String cell(int row, int column) {
		return gui.data.model.getValueAt(row, column).toString();
	}

	@Test
	@Order(1)
	void runsCountWithPauseStepStopAndResume() {
		select(gui, "Setup", "HV Setting");
		type("High Voltage", "800");
		st.waitHeard("high voltage 800 V");
		for (int i = 0; i < 8; i++) {
			// Eight clicks of the preset-time panel's second button must leave the instrument
			// reporting 2 s.
			click(gui.pTime.stButton2);
		}
		st.waitHeard("preset time 2 s");
		enter(gui.runs.stInput, "3");
		select(gui, "Preset", "Pause Time");
		type("Pause Time", "1");
		select(gui, "Setup", "Step Voltage");
		JDialog step = dialog("Set Step Voltage:  0 - 100");
		onEdt(() -> find(step, JTextField.class).setText("20"));
		click(button(step, "On"));
		press(step, "Okay");
		waitUntil("the runs set", () -> gui.runs.value.getText().equals("3") && gui.hVoltage.isSplit());

		// After forget, the waitHeard below is met only by a start sent once F1 is pressed.
		st.forget();
		key(gui, KeyEvent.VK_F1);
		st.waitHeard("start");
		waitUntil("the time counting live", () -> gui.eTime.value.getText().equals("1"));
		assertTrue(gui.toolBar.stop.isEnabled());
		waitUntil("the first row", () -> gui.data.getNumberOfRows() == 1);
		waitUntil("the runs counting down", () -> gui.runs.value.getText().equals("2"));

		//Stopped in the second run, which is repeated after Start.
		st.forget();
		// The second start heard is that of the second run, so F2 stops the run partway through.
		st.waitHeard("start");
		key(gui, KeyEvent.VK_F2);
		st.waitHeard("stop");
		// Stop parks the run thread in WAITING instead of ending it, so F1 can go on from there.
		waitUntil("the run to wait", () -> gui.actions.run.getState() == Thread.State.WAITING);
		assertTrue(gui.toolBar.start.isEnabled());
		// The stopped run adds no row, so only the first run's row is in the table.
		assertEquals(1, gui.data.getNumberOfRows());
		key(gui, KeyEvent.VK_F1);
		waitUntil("three rows", () -> gui.data.getNumberOfRows() == 3);

		for (int row = 0; row < 3; row++) {
			assertEquals(Integer.toString(row + 1), cell(row, 0));
			// Each run adds the 20 V step, giving 800, 820 and 840; the repeated second run still
			// records 820.
			assertEquals(Integer.toString(800 + 20 * row), cell(row, 1));
			assertTrue(Integer.parseInt(cell(row, 2)) > 0, "counts");
			// Each run's elapsed time equals the 2 s preset.
			assertEquals("2", cell(row, 3));
		}
		waitUntil("the settings back", () -> gui.runs.value.getText().equals("3")
				&& gui.hVoltage.value.getText().equals("800") && gui.toolBar.start.isEnabled());
		st.waitHeard("high voltage 800 V");
	}

	@Test
	@Order(2)
	void clearOffersToSaveWhenTicked() throws Exception {
		//F3 after a click on a row: the click gives the keyboard back to the frame.
		Point row = gui.data.table.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(row.x + 20, row.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitUntil("a row selected", () -> gui.data.isAnyRowSelected());
		st.forget();
		robot.keyPress(KeyEvent.VK_F3);
		robot.keyRelease(KeyEvent.VK_F3);
		// Declining the save lets the clear go ahead; the instrument is told to erase, and Counts
		// and Elapsed Time are reset to 0.
		press(dialog("Data Present"), "No");
		waitUntil("the data cleared", () -> !gui.data.isPopulated());
		st.waitHeard("erase");
		assertEquals("0", gui.counts.value.getText());
		assertEquals("0", gui.eTime.value.getText());

		//Not ticked: cleared at once.
		enter(gui.runs.stInput, "0");
		key(gui, KeyEvent.VK_F1);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1 && gui.toolBar.clear.isEnabled());
		select(gui, "Preferences", "Save Data on Clear");
		waitUntil("unticked", () -> !gui.stateValues.save_on_clear);
		click(gui.toolBar.clear);
		waitUntil("the data cleared", () -> !gui.data.isPopulated());
		// With the table empty, the Clear button is disabled again.
		assertFalse(gui.toolBar.clear.isEnabled());
	}
}
