package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

//The other models, one after another through the same window: the ST160 (jobs 5 and 14),
//the ST260 (job 23), and two USB instruments at start (job 2).
class modelsTest {

	@Test
	void modelsAndTheChoiceOfInstrument() throws Exception {
		//Two at start: the choice.
		instrument st360 = new instrument("360", "/dev/ttyACM0");
		instrument st370 = new instrument("370", "/dev/ttyACM1");
		GUI[] started = new GUI[1];
		// startProgram blocks on the choice dialog, so it runs on its own thread.
		Thread main = new Thread(() -> started[0] = startProgram());
		main.start();
		JDialog choice = dialog("Select USB Device");
		JList<?> list = find(choice, JList.class);
		assertEquals(2, list.getModel().getSize());
		onEdt(() -> list.setSelectedValue("/dev/ttyACM1", true));
		press(choice, "Start");
		main.join();
		GUI gui = started[0];
		waitTitle(gui, " 370 - USB - SN 0");
		st370.waitHeard("computer");
		// Only the chosen instrument is spoken to.
		assertFalse(st360.heard("computer"));
		// The ST370 gets no Instrument Display menu.
		assertFalse(gui.menu.instDisplay.isVisible());
		enter(gui.hVoltage.stInput, "1500");
		// 1500 is held to 1200 V on the ST370.
		st370.waitHeard("high voltage 1200 V");
		st360.stop();
		st370.stop();
		// With both stopped, the same window waits for the next instrument.
		waitTitle(gui, "No Device Connected");

		//ST160: at most 800 V; its own display switches.
		instrument st160 = new instrument("160", "/dev/ttyACM0");
		waitTitle(gui, " 160 - USB - SN 0");
		enter(gui.hVoltage.stInput, "1000");
		// The ST160 is capped at 800 V, whether from the panel or from HV Setting.
		st160.waitHeard("high voltage 800 V");
		select(gui, "Setup", "HV Setting");
		type("High Voltage", "900");
		waitUntil("800 V", () -> gui.hVoltage.value.getText().equals("800"));
		// The ST160 display has no Rate choice.
		assertNull(item(gui, "Instrument Display", "Rate"));
		select(gui, "Instrument Display", "Time");
		st160.waitHeard("display 2");
		select(gui, "Instrument Display", "High Voltage");
		st160.waitHeard("display 1");
		select(gui, "Instrument Display", "Counts");
		st160.waitHeard("display 0");
		st160.stop();
		waitTitle(gui, "No Device Connected");

		//ST260: its menus, its knob's high voltage, its battery and the analog rate display.
		instrument st260 = new instrument("260", "/dev/ttyACM0", "900");
		waitTitle(gui, " 260 - USB - SN 0");
		waitUntil("the knob's voltage", () -> gui.hVoltage.value.getText().equals("900"));
		// The battery shows 90.
		waitUntil("the battery", () -> gui.toolBar.battery.isShowing() && gui.toolBar.battery.getValue() == 90);
		assertFalse(gui.toolBar.config.isShowing());
		assertEquals("Analog Count Rate (CPS):", gui.counts.titleLabel.getText());
		assertTrue(gui.counts.analog_panel.isShowing());
		assertTrue(item(gui, "File", "Exit") != null && item(gui, "File", "Open...") == null);
		assertTrue(item(gui, "Setup", "ReSync") != null && item(gui, "Setup", "HV Setting") == null);
		// The ST260 takes its high voltage from its knob, so the panel's buttons are off.
		assertFalse(gui.hVoltage.stButton1.isEnabled());
		//After a run its High Voltage panel still takes no input.
		select(gui, "Preset", "Time");
		choose("Time", "1");
		st260.waitHeard("preset time 1 s");
		click(gui.toolBar.start);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1 && gui.toolBar.start.isEnabled());
		// The panel still takes no input after a run.
		assertFalse(gui.hVoltage.stButton1.isEnabled() || gui.hVoltage.stInput.isEnabled());
		st260.stop();
	}
}
