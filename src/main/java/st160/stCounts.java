package st160;

/**
 *
 * The Counts panel: scalar counts, or the count rate as a number or on a meter.
 *
 */
public class stCounts extends stPanel {

	int countDisplayMode;  //0 scalar counts, 1 digital count rate, 2 analog count rate.
	AnalogPanel analog_panel;

	public stCounts(int x, int y, GUI g) {

		super(x, y, "Counts:", false, 0, g);
		countDisplayMode = 0;
		analog_panel = new AnalogPanel(x, (4 * y) / 5);
	}

	public int getCountDisplayMode() {

		return countDisplayMode;
	}

	public void setPanelText(int mode) {

		countDisplayMode = mode;
		String rate_type = "CPM";
		if (stGui.device_state.getRateType() == 2)
			rate_type = "CPS";
		analog_panel.setRateTypeLabel(rate_type);

		counter.removeAll();
		if (mode == 0) {
			titleLabel.setText("Counts:");
			counter.add(counterDisplay);
		} else if (mode == 1) {
			titleLabel.setText("Digital Count Rate (" + rate_type + "):");
			counter.add(counterDisplay);
		} else {
			titleLabel.setText("Analog Count Rate (" + rate_type + "):");
			counter.add(analog_panel);
		}
		counter.revalidate();
		repaint();
	}

	//Counts in mode 0, counts per second in the rate modes.
	public void setSTPanelValue(int i) {

		if (countDisplayMode == 0) {
			super.setSTPanelValue(i);
		} else if (stGui.device_state.getRateType() == 2) {
			super.setSTPanelValue(i);
			analog_panel.setRate(i, stGui.actions.getAnalogRate(), stGui.actions.isAutoScaling());
		} else {
			super.setSTPanelValue(i * 60);
			analog_panel.setRate(i * 60, stGui.actions.getAnalogRate() * 60, stGui.actions.isAutoScaling());
		}
	}

	public void stPanel_resize(int x, int y) {

		super.stPanel_resize(x, y);
		analog_panel.resize(x, (4 * y) / 5);
	}
}
