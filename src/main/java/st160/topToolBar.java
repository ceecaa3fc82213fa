/*
 * Builds the top toolbar of the main window: each button passes its press to stGui.actions, or to
 * stGui.menu for the graph dialog. The enable and disable methods set which buttons work in each
 * phase. A preferences part and a battery part share one slot, and toggleConfigBatteryToolBar
 * shows just one of them. The constructor leaves start and stop off, open on, the data buttons on
 * only for populated data and preferences off, so callers must enable the buttons as the state
 * changes.
 */
package st160;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;

/**
 *
 * The bar along the top of the main window.
 *
 */
public class topToolBar extends JToolBar {

	GUI stGui;

	JButton start;
	JButton stop;
	JButton clear;
	JButton open;
	JButton save;
	JButton print;
	JButton graph;
	JButton config;

	JPanel config_panel;  //Applies the saved preferences.
	JPanel battery_panel;  //ST260 battery level in its place.
	JProgressBar battery;

	public topToolBar(GUI g) {

		stGui = g;
		setFloatable(false);
		setBackground(Color.LIGHT_GRAY);

		// Buttons appear in the order they are created, since createButton adds each one to the
		// bar as it makes it.
		start = createButton("Start", "Start counting (F1)");
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.startCounts(0, true);
			}
		});

		stop = createButton("Stop", "Stop counting (F2)");
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.stopCounts();
			}
		});

		clear = createButton("Clear", "Clear counts, time and data (F3)");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each press passes the current save_on_clear setting from stGui.stateValues.
				stGui.actions.clearData(stGui.stateValues.save_on_clear);
			}
		});
		addSeparator();

		open = createButton("Open", "Open a data file");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.openFile();
			}
		});

		save = createButton("Save", "Save the data");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.saveFile();
			}
		});

		print = createButton("Print", "Print the data");
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.printData();
			}
		});

		graph = createButton("Graph", "Create a graph");
		graph.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.menu.createGraphDialog();
			}
		});
		addSeparator();

		//Config part
		config_panel = new JPanel();
		config_panel.setBackground(Color.LIGHT_GRAY);
		config = new JButton("Preferences");
		config.setToolTipText("Apply the saved preferences (F4)");
		config.setFocusable(false);
		config.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stGui.actions.loadConfig();
				stGui.regainFocus();
			}
		});
		config_panel.add(config);
		add(config_panel);

		//Battery part
		battery_panel = new JPanel();
		battery_panel.setBackground(Color.LIGHT_GRAY);
		battery = new JProgressBar(0, 100);
		battery.setStringPainted(true);
		battery_panel.add(new JLabel("Battery"));
		battery_panel.add(battery);
		add(battery_panel);
		// Hidden from the start, so the preferences part shows until
		// toggleConfigBatteryToolBar(false) is called.
		battery_panel.setVisible(false);

		disableStartStop();
		enableFileOptions();
		setConfigEnable(false);
	}

	protected JButton createButton(String text, String tip) {

		JButton b = new JButton(text);
		b.setToolTipText(tip);
		// Not focusable, so clicking a button leaves keyboard focus where it was.
		b.setFocusable(false);
		add(b);
		return b;
	}

	public void allowStart() {

		start.setEnabled(true);
		stop.setEnabled(false);
	}

	public void disableStartStop() {

		start.setEnabled(false);
		stop.setEnabled(false);
	}

	//While a run goes.
	public void setCountingButtonState() {

		start.setEnabled(false);
		stop.setEnabled(true);
		open.setEnabled(false);
		save.setEnabled(false);
		// setStopButtonState only swaps start and stop back, so enableFileOptions must be called
		// after a run to bring back open, save and print.
		print.setEnabled(false);
	}

	public void setStopButtonState() {

		start.setEnabled(true);
		stop.setEnabled(false);
	}

	public void enableFileOptions() {

		// With no data object yet, or unpopulated data, save, print and clear are off, while open
		// is always on.
		boolean populated = stGui.data != null && stGui.data.isPopulated();
		open.setEnabled(true);
		save.setEnabled(populated);
		print.setEnabled(populated);
		clear.setEnabled(populated);
	}

	public void enableClear() {

		clear.setEnabled(true);
	}

	public void disableClear() {

		clear.setEnabled(false);
	}

	public void enableGraph() {

		graph.setEnabled(true);
	}

	public void disableGraph() {

		graph.setEnabled(false);
	}

	public void setConfigEnable(boolean b) {

		config.setEnabled(b);
	}

	//True shows the config part, false the battery part.
	public void toggleConfigBatteryToolBar(boolean show_config) {

		config_panel.setVisible(show_config);
		battery_panel.setVisible(!show_config);
	}

	public void setBatteryLife(Integer percent) {

		// percent must not be null, since intValue is called on it; the bar's model keeps the
		// value between 0 and 100, so 130 shows as 100.
		battery.setValue(percent.intValue());
	}
}
