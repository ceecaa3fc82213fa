package st160;

import static st160.stDriver.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

//The program started with the stand-in of an ST360 on /dev/ttyACM0, a USB instrument.
abstract class st360Connected {

	static instrument st;
	static GUI gui;

	@BeforeAll
	static void connect() throws Exception {
		st = new instrument("360", "/dev/ttyACM0");
		gui = startProgram();
		// Waits for the window to be set up, so every test starts with the inputs enabled.
		waitTitle(gui, " 360 - USB - SN 0");
	}

	@AfterAll
	static void unplug() throws Exception {
		st.stop();
	}
}
