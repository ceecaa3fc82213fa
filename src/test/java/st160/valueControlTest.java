/*
 * Checks the value rules behind the settings on a window with no instrument. Preset times snap to
 * a table entry, and high and step voltages round to 5 V and are capped. The battery reading is a
 * running average.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static st160.stDriver.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//The rules the settings rest on, shown on the panels of a window with no instrument.
class valueControlTest {

	static GUI gui;

	@BeforeAll
	static void start() {
		gui = startProgram();
	}

	/**
	 * Sets the preset on the event thread through stateValues, then returns what the preset time
	 * panel shows.
	 */
	static String presetFor(int seconds) {
		onEdt(() -> gui.stateValues.setPresetTime(seconds));
		return gui.pTime.value.getText();
	}

	@Test
	void presetTimeIsTheEntryThatMatchesOrTheFirstAbove() {
		assertEquals("1", presetFor(0));
		assertEquals("60", presetFor(60));
		// 11 s is not in the table, so the next entry above, 15, is taken; 100000 s is above every
		// entry, so it gives the last, 86400.
		assertEquals("15", presetFor(11));
		assertEquals("86400", presetFor(100000));
		// Indexes start at 0, so index 9 is the tenth entry, 10 s.
		assertEquals(Integer.valueOf(10), gui.stateValues.convertTimeIndexToPresetTime(9));
	}

	@Test
	void highAndStepVoltagesAreRoundedToFiveAndCapped() {
		// 903 V rounds down to 900, 1500 V is capped at 1200, a step of 150 is capped at 100, and
		// 0 stays 0.
		onEdt(() -> gui.stateValues.setHighVoltage(903));
		assertEquals(900, gui.stateValues.getHighVoltage());
		onEdt(() -> gui.stateValues.setHighVoltage(1500));
		assertEquals(1200, gui.stateValues.getHighVoltage());
		onEdt(() -> gui.stateValues.setStepVoltage(150));
		assertEquals(100, gui.stateValues.getStepVoltage());
		onEdt(() -> gui.stateValues.setStepVoltage(0));
		assertEquals(0, gui.stateValues.getStepVoltage());
	}

	@Test
	void batteryIsTheAverageOfTheLastTenReadings() {
		valueControl values = new valueControl(gui);
		// The first reading, 240, is averaged alone. After ten readings of 230, the 240 and 250
		// have left the last ten, so the average is exactly 230.
		assertEquals(240.0, values.addBatteryMeterData(240));
		values.addBatteryMeterData(250);
		for (int i = 0; i < 10; i++) {
			values.addBatteryMeterData(230);
		}
		assertEquals(230.0, values.getBatteryMeterAverage());
	}
}
