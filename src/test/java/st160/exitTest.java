package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

//An ST360 over USB, job 25: exit, with the program in a JVM of its own since it ends it.
class exitTest {

	//The program: a run going when File > Exit is chosen, and the data not saved.
	public static void main(String[] args) {
		GUI gui = startProgram();
		waitTitle(gui, " 360 - USB - SN 0");
		select(gui, "Setup", "HV Setting");
		type("High Voltage", "650");
		select(gui, "Preset", "Time");
		choose("Time", "1");
		enter(gui.runs.stInput, "3");
		waitUntil("3 runs", () -> gui.runs.value.getText().equals("3"));
		key(gui, KeyEvent.VK_F1);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1);
		select(gui, "File", "Exit");
		press(dialog("Data Present"), "No");
		// Exit must end this JVM during the pause, within the test's 60 s wait.
		pause(30000);
	}

	@Test
	void exitStopsTheRunSavesPreferencesAndHandsBackTheInstrument() throws Exception {
		File cfg = new File("cfg/st360_0.cfg");
		// Deleted so the later read proves the program wrote it on exit.
		cfg.delete();
		instrument st = new instrument("360", "/dev/ttyACM0");
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "st160.exitTest").inheritIO().start();
		assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program quit");
		assertEquals(0, program.exitValue());
		assertTrue(st.heard("stop"), "the run stopped");
		// The instrument is handed back to its front panel.
		assertTrue(st.heard("front panel"), "INTF0");
		// The preferences "11110", then 650 V, preset index 0 (1 s) and 3 runs.
		assertEquals("11110;650;0;3", Files.readString(cfg.toPath()));
		cfg.delete();
		st.stop();
	}
}
