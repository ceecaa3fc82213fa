/*
 * Runs one window against an ST360 on the serial path /dev/ttyS8, in a fixed order. The first test
 * checks that it is found at start and counts. The second checks that ports which do not answer as
 * an instrument are refused. The third checks that it is found again by ReSync and by the Serial
 * Communications dialog after being unplugged. unplug replaces the static st, so later tests and
 * the final stop act on the process that currently holds the port.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//An ST360 on a serial port, job 3: found at start, by ReSync and by Connect.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class serialTest {

	static instrument st;
	static GUI gui;

	@BeforeAll
	static void start() throws Exception {
		st = new instrument("360", "/dev/ttyS8");
		gui = startProgram();
	}

	@AfterAll
	static void stop() throws Exception {
		st.stop();
	}

	//Unplugged: the program notices on the next command.
	static void unplug(Runnable nextCommand) throws Exception {
		// The port file is gone before the next command runs, so that command fails and the window
		// drops to no device; a new process then opens the same path for ReSync or Connect to
		// find.
		st.stop();
		nextCommand.run();
		waitTitle(gui, "No Device Connected");
		st = new instrument("360", "/dev/ttyS8");
	}

	@Test
	@Order(1)
	void foundAtStartAndCounts() {
		waitTitle(gui, "ST360 - Serial");
		// At 800 V the rate is about 64 per second, so the single 1 s run's counts, in column 2 of
		// row 0, must be above zero.
		setUpRun(gui, st, 800, 1);
		key(gui, KeyEvent.VK_F1);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1 && gui.toolBar.start.isEnabled());
		assertTrue(Integer.parseInt(gui.data.model.getValueAt(0, 2).toString()) > 0);
	}

	@Test
	@Order(2)
	void portsWhereNoInstrumentAnswersAreRefused() throws Exception {
		// socat joins a pseudo-terminal to cat, so every byte written comes back unchanged: a port
		// that answers, but not as an instrument.
		Process echo = new ProcessBuilder("socat", "PTY,link=/dev/ttyS9,raw,echo=0", "EXEC:cat").start();
		waitUntil("the echo port", () -> new File("/dev/ttyS9").exists());
		SerialComm port = new SerialComm(gui);
		// openComm must refuse both the echoing port and a path that does not exist, and leave no
		// port open.
		assertFalse(port.openComm("/dev/ttyS9"));
		assertFalse(port.isCommOpen());
		assertFalse(port.openComm("/dev/ttyNone"));
		echo.destroy();
		// The window's own connection to /dev/ttyS8 must still stand after the probes.
		waitTitle(gui, "ST360 - Serial");
	}

	@Test
	@Order(3)
	void foundByReSyncAndByConnect() throws Exception {
		//Stepping the instrument's display to the high voltage ends when it does not answer.
		unplug(() -> select(gui, "Instrument Display", "High Voltage"));
		// A task queued after the menu click runs only once the event thread is free, so this wait
		// shows the failed display command did not hold the window up.
		boolean[] answered = {false};
		SwingUtilities.invokeLater(() -> answered[0] = true);
		waitUntil("the window to answer", () -> answered[0]);
		select(gui, "Setup", "ReSync");
		waitTitle(gui, "ST360 - Serial");

		unplug(() -> click(gui.hVoltage.stButton1));
		select(gui, "Setup", "Serial Communications");
		JDialog d = dialog("Select Port");
		onEdt(() -> find(d, JComboBox.class).setSelectedItem("/dev/ttyS8"));
		press(d, "Connect");
		waitTitle(gui, "ST360 - Serial");
		// After Connect the program sends the CPS unit command, which the instrument prints as
		// cps.
		st.waitHeard("cps");
	}
}
