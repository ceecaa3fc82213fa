/*
 * Writes a preferences file for the ST360 with serial number 0, then connects. It checks that the
 * file's settings are not applied at connect, but are applied by F4 and again by the toolbar's
 * config button. A rewritten file with Load Preferences on Start-up ticked is then applied by
 * itself at the next connect.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

//An ST360 over USB with saved preferences, job 22 (exitTest sees them written).
class preferencesTest {

	/**
	 * Named after the model and serial number the title shows; it is deleted once all tests have
	 * run.
	 */
	static File cfg = new File("cfg/st360_0.cfg");

	@AfterAll
	static void removeConfig() {
		cfg.delete();
	}

	@Test
	void readOnConnectAppliedByF4OrTheToolbarOrAtOnceWhenTicked() throws Exception {
		Files.writeString(cfg.toPath(), "11110;700;11;4");
		instrument st = new instrument("360", "/dev/ttyACM0");
		GUI gui = startProgram();
		waitTitle(gui, " 360 - USB - SN 0");
		assertTrue(gui.toolBar.config.isEnabled());
		// At connect the instrument's own preset of 10 s is still shown, so the file has not been
		// applied yet; F4 then sends 700 V and 20 s and sets 4 runs.
		assertEquals("10", gui.pTime.value.getText());

		key(gui, KeyEvent.VK_F4);
		st.waitHeard("high voltage 700 V");
		st.waitHeard("preset time 20 s");
		waitUntil("4 runs", () -> gui.runs.value.getText().equals("4"));
		select(gui, "Setup", "HV Setting");
		type("High Voltage", "0");
		// Clears the heard lines so the next wait cannot match the 700 V line heard after F4; the
		// toolbar button has to send it again.
		st.forget();
		click(gui.toolBar.config);
		st.waitHeard("high voltage 700 V");

		//Load Preferences on Start-up ticked: applied at the next connect.
		Files.writeString(cfg.toPath(), "11111;800;12;2");
		st.stop();
		waitTitle(gui, "No Device Connected");
		st = new instrument("360", "/dev/ttyACM0");
		waitTitle(gui, " 360 - USB - SN 0");
		st.waitHeard("high voltage 800 V");
		st.waitHeard("preset time 25 s");
		waitUntil("2 runs", () -> gui.runs.value.getText().equals("2"));
		assertTrue(gui.menu.load_preference.isSelected());
		st.stop();
	}
}
