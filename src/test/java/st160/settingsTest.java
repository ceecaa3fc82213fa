/*
 * Drives each setting of the USB ST360 from st360Connected through panels, menus and dialogs. It
 * checks either the line the instrument prints or what the window shows. All tests share one
 * window and one instrument process, and no order is fixed among them.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

//An ST360 over USB: the settings, jobs 5 to 11 and 14.
class settingsTest extends st360Connected {

	@Test
	void highVoltage() {
		// From the instrument's initial 0 V, two presses of the up button reach 40 V, so each
		// press is a 20 V step; one press of the down button then gives 20 V.
		click(gui.hVoltage.stButton1);
		click(gui.hVoltage.stButton1);
		st.waitHeard("high voltage 40 V");
		// The panel turns red while voltage is on, and blue again once it is set to 0.
		waitUntil("the panel red", () -> gui.hVoltage.counter.getBackground().equals(Color.RED));
		click(gui.hVoltage.stButton2);
		st.waitHeard("high voltage 20 V");

		// 1500 V is above the ST360's cap, so 1200 V is sent.
		enter(gui.hVoltage.stInput, "1500");
		st.waitHeard("high voltage 1200 V");
		// Input that is not a number sends nothing, and the field gets back the last value, 1200.
		enter(gui.hVoltage.stInput, "12x");
		waitUntil("the typed value put back", () -> gui.hVoltage.stInput.getText().equals("1200"));

		select(gui, "Setup", "HV Setting");
		type("High Voltage", "0");
		st.waitHeard("high voltage 0 V");
		waitUntil("the panel blue", () -> gui.hVoltage.counter.getBackground().equals(Color.BLUE));
	}

	@Test
	void presetTime() {
		// 10 s is the instrument's preset index 9, read at connect; one up press moves to the next
		// table entry, 15 s.
		waitUntil("the preset time read", () -> gui.pTime.value.getText().equals("10"));
		click(gui.pTime.stButton1);
		st.waitHeard("preset time 15 s");
		select(gui, "Preset", "Time");
		choose("Time", "60");
		st.waitHeard("preset time 60 s");
		waitUntil("60 shown", () -> gui.pTime.value.getText().equals("60"));
	}

	@Test
	void runsAndPause() {
		// 5 typed, up to 6, then two presses down to 4: each button press steps the runs by one.
		enter(gui.runs.stInput, "5");
		waitUntil("5 runs", () -> gui.runs.value.getText().equals("5"));
		click(gui.runs.stButton1);
		waitUntil("6 runs", () -> gui.runs.value.getText().equals("6"));
		click(gui.runs.stButton2);
		click(gui.runs.stButton2);
		waitUntil("4 runs", () -> gui.runs.value.getText().equals("4"));

		select(gui, "Preset", "Number of Runs");
		type("Runs", "1000000");
		// Dialog values above the limits are cut to them: 1,000,000 runs become 900,000, and
		// 20,000 s of pause becomes 10,000.
		waitUntil("at most 900,000 runs", () -> gui.runs.value.getText().equals("900000"));
		select(gui, "Preset", "Pause Time");
		type("Pause Time", "20000");
		waitUntil("at most 10,000 s", () -> gui.stateValues.getPauseTime() == 10000);
	}

	@Test
	void stepVoltage() {
		select(gui, "Setup", "Step Voltage");
		// With On and a value of 50, the high voltage panel splits to show the step.
		JDialog step = dialog("Set Step Voltage:  0 - 100");
		onEdt(() -> find(step, JTextField.class).setText("50"));
		click(button(step, "On"));
		press(step, "Okay");
		waitUntil("the panel split", () -> gui.hVoltage.isSplit() && gui.hVoltage.splitValue.getText().equals("50"));

		select(gui, "Setup", "Step Voltage");
		JDialog off = dialog("Set Step Voltage:  0 - 100");
		click(button(off, "Off"));
		press(off, "Okay");
		waitUntil("the panel joined", () -> !gui.hVoltage.isSplit());
		// Off joins the panel and also resets the step voltage to 0.
		assertEquals(0, gui.stateValues.getStepVoltage());
	}

	@Test
	void description() {
		select(gui, "Setup", "Description");
		type("Description", "Cs-137 source, 2 cm from the tube window, shelf 2 of the lead castle, room 104");
		// The description is longer than 64 characters, so only its first 64 are kept.
		waitUntil("the description cut at 64", () -> gui.stateValues.getDescription().length() == 64);
		assertTrue(gui.stateValues.getDescription().startsWith("Cs-137 source"));
	}

	@Test
	void alarmPointAndVolume() {
		select(gui, "Preset", "Alarm Point");
		// The value is passed as an Integer because the list's selection matches by equals, so the
		// list must hold the number 20 itself.
		choose("Alarm Rate", 20);
		st.waitHeard("alarm point 20");
		select(gui, "Setup", "Set Volume");
		choose("Volume", 5);
		st.waitHeard("volume 5");
	}

	@Test
	void rateUnitAndCountsDisplay() {
		select(gui, "View", "CPM");
		st.waitHeard("cpm");
		select(gui, "View", "Digital Count Rate");
		waitUntil("the rate in CPM", () -> gui.counts.titleLabel.getText().equals("Digital Count Rate (CPM):"));
		// In CPM, a value of 3 is shown as 180, that is, 3 × 60.
		gui.counts.setSTPanelValue(3);
		assertEquals("180", gui.counts.value.getText());
		select(gui, "View", "Analog Count Rate");
		waitUntil("the meter", () -> gui.counts.analog_panel.isShowing());
		select(gui, "View", "CPS");
		st.waitHeard("cps");
		waitUntil("the rate in CPS", () -> gui.counts.titleLabel.getText().equals("Analog Count Rate (CPS):"));
		// Scalar Counts hides the analog meter and goes back to plain counts.
		select(gui, "View", "Scalar Counts");
		waitUntil("the counts", () -> gui.counts.titleLabel.getText().equals("Counts:"));
		assertFalse(gui.counts.analog_panel.isShowing());
	}

	@Test
	void instrumentDisplay() {
		// The instrument steps its display one state per command: 0, 1, rate (2 in CPS, 7 in CPM),
		// 3, 4, then back to 0, printing each change. waitHeard matches any line heard so far, and
		// Rate gives 2 only while CPS is chosen.
		select(gui, "Instrument Display", "Time");
		st.waitHeard("display 1");
		select(gui, "Instrument Display", "High Voltage");
		st.waitHeard("display 3");
		select(gui, "Instrument Display", "Alarm Point");
		st.waitHeard("display 4");
		select(gui, "Instrument Display", "Rate");
		st.waitHeard("display 2");
		select(gui, "Instrument Display", "Counts");
		st.waitHeard("display 0");
	}
}
