/*
 * Starts one window with no instrument and runs its tests in a fixed order. It checks the empty
 * window and the help windows, then opens and saves a data file with nothing connected. It then
 * covers a USB instrument that appears and goes away, and a serial one found by ReSync. The tests
 * share the window, so each relies on the one before leaving no instrument connected.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.help.JHelp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//Started with no instrument: jobs 1, 24, 18 (data files), 2 (plugged in later, unplugged) and 3 (ReSync).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class startTest {

	static GUI gui;

	@BeforeAll
	static void start() {
		gui = startProgram();
	}

	@Test
	@Order(1)
	void opensWithNoInstrument() {
		// Titles are set, inputs and Start are off, and comm_watch_stx is already running with no
		// instrument present.
		waitTitle(gui, "No Device Connected");
		assertEquals("Counts:", gui.counts.titleLabel.getText());
		assertEquals("Data:", gui.data.titleLabel.getText());
		assertEquals("Preset Time:", gui.pTime.titleLabel.getText());
		assertEquals("Elapsed Time:", gui.eTime.titleLabel.getText());
		assertEquals("Runs Remaining:", gui.runs.titleLabel.getText());
		assertEquals("High Voltage:", gui.hVoltage.titleLabel.getText());
		assertTrue(gui.toolBar.isShowing());
		assertFalse(gui.hVoltage.stButton1.isEnabled());
		assertFalse(gui.runs.stInput.isEnabled());
		assertFalse(gui.toolBar.start.isEnabled());
		assertFalse(gui.menu.preset.isEnabled());
		assertTrue(gui.comm_watch_stx.isAlive());
	}

	@Test
	@Order(2)
	void helpContentsAndAbout() {
		select(gui, "Help", "Contents");
		// The help viewer opens in a window of its own, so the wait looks for a JHelp component in
		// any showing window.
		waitUntil("the help viewer", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, JHelp.class) != null) {
					return true;
				}
			}
			return false;
		});
		select(gui, "Help", "About...");
		// The About dialog must close on OK before the next test uses the window.
		press(dialog("ST360 and ST160"), "OK");
	}

	@Test
	@Order(3)
	void dataFileOpenedAndSavedWithNoInstrument() throws Exception {
		File dir = Files.createTempDirectory("st").toFile();
		File in = new File(dir, "in.tsv");
		// Eight settings lines, a blank line, two header lines and two rows; the second row's date
		// has a four-digit year and no seconds or AM/PM.
		Files.writeString(in.toPath(), "Description\tCs-137\nNumber of Runs\t2\nPreset Time\t1\nPause Time\t0\n"
				+ "Alarm Level\t0\nHigh Voltage\t800\nStep Voltage\t0\nVolume\t0\n\nRun\tHigh\t\tElapsed\n"
				+ "Number\tVoltage\tCounts\tTime\tDate/Time\n1\t800\t100\t1\t12/11/26 10:00:00 AM\n2\t800\t120\t1\t12/11/2026 10:00\n");
		select(gui, "File", "Open...");
		chooseFile("Open", in);
		//A row whose time has no AM or PM is read too.
		waitUntil("both rows", () -> gui.data.getNumberOfRows() == 2);

		File out = new File(dir, "out.tsv");
		select(gui, "File", "Save As...");
		chooseFile("Save", out);
		//Saved whole, with the settings read.
		waitUntil("the whole file", () -> {
			// Retried until the check holds, because readAllLines throws while the file does not
			// exist yet, and that throw counts as not ready.
			try {
				List<String> lines = Files.readAllLines(out.toPath());
				// 8 settings, 1 blank and 2 header lines plus 2 rows make 13 lines; index 12 is
				// the second row, written back exactly as it was read.
				return lines.size() == 13 && lines.get(12).equals("2\t800\t120\t1\t12/11/2026 10:00")
						&& lines.get(1).equals("Number of Runs\t2") && lines.get(5).equals("High Voltage\t800");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(4)
	void usbInstrumentPluggedInLaterThenUnplugged() throws Exception {
		instrument st = new instrument("370", "/dev/ttyACM0");
		waitTitle(gui, " 370 - USB - SN 0");
		// The program switches the instrument to computer control, then reads its preset index 9
		// and shows it as 10 s.
		st.waitHeard("computer");
		waitUntil("the preset time read", () -> gui.pTime.value.getText().equals("10"));
		assertTrue(gui.hVoltage.stButton1.isEnabled());
		assertTrue(gui.menu.preset.isEnabled());

		st.stop();
		waitTitle(gui, "No Device Connected");
		waitUntil("the inputs off", () -> !gui.hVoltage.stButton1.isEnabled());
		// comm_watch_stx must still be running after the instrument goes.
		assertTrue(gui.comm_watch_stx.isAlive());
	}

	@Test
	@Order(5)
	void serialInstrumentFoundByReSync() throws Exception {
		instrument st = new instrument("360", "/dev/ttyS8");
		// ReSync makes the program look for the serial instrument, and the title turns to ST360 -
		// Serial.
		select(gui, "Setup", "ReSync");
		waitTitle(gui, "ST360 - Serial");
		assertTrue(gui.hVoltage.stButton1.isEnabled());
		st.stop();
	}
}
