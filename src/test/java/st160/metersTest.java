/*
 * Opens the digital and analog rate meters during a counting run on the USB instrument that
 * st360Connected starts. It checks that both meters follow the instrument's rate and switch
 * together from CPS to CPM. It then checks that the analog meter takes its scale choices and
 * closes from its own menu.
 */
package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static st160.stDriver.*;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//An ST360 over USB: the rate meter windows, jobs 12 and 13.
class metersTest extends st360Connected {

	@BeforeAll
	static void setUp() throws Exception {
		// 900 V is above the instrument's 600 V threshold, so its rate is nonzero, about 67 per
		// second (60 × (1 − e^−7.5) × 1.12). A 9 s preset leaves the meters time to read it.
		setUpRun(gui, st, 900, 9);
	}

	@Test
	void digitalAndAnalogRateMetersDuringARun() {
		select(gui, "View", "Digital Rate Meter");
		select(gui, "View", "Analog Rate Meter");
		waitUntil("the meters", () -> gui.drm != null && gui.drm.isShowing() && gui.arm != null && gui.arm.isShowing());
		assertEquals("CPS", gui.drm.label.getText());

		key(gui, KeyEvent.VK_F1);
		// The rate reads 0 until a whole second has been counted, because the instrument divides
		// counts by elapsed whole seconds.
		waitUntil("the rate in CPS", () -> Integer.parseInt(gui.drm.counter.value.getText()) > 0);
		waitUntil("the needle", () -> gui.arm.analog_panel.meter_value > 0);

		select(gui, "View", "CPM");
		waitUntil("the rate in CPM", () -> gui.drm.label.getText().equals("CPM")
				&& gui.arm.analog_panel.rate_label.equals("CPM"));
		// In CPM the instrument answers with its per-second rate times 60, so every reading, 0
		// included, is a multiple of 60; for example, 67 per second is read as 4020.
		waitUntil("a rate per minute", () -> Integer.parseInt(gui.drm.counter.value.getText()) % 60 == 0
				&& gui.arm.analog_panel.meter_value % 60 == 0);

		select(gui.arm, "Rate", "x100");
		waitUntil("x100", () -> gui.arm.analog_panel.rate_value == 6000);
		// Auto scaling must be off after the fixed x100 scale, so the wait that follows proves
		// that Auto Scale turned it on.
		assertFalse(gui.stateValues.isAutoScaling());
		select(gui.arm, "Rate", "Auto Scale");
		waitUntil("auto scale", () -> gui.stateValues.isAutoScaling());

		select(gui.arm, "File", "Exit");
		waitUntil("the analog meter closed", () -> !gui.arm.isShowing());
		// Exit from the meter's own menu must also clear the device-state flag, not only hide the
		// window.
		assertFalse(gui.device_state.isAnalogRateActive());
	}
}
