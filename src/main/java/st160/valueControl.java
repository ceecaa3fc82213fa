/*
 * Holds the experiment's settings in one object that the panels, menus and tests share through the
 * GUI. High voltage, preset time, runs and elapsed time are kept in their panels: each setter
 * writes the panel, and each getter reads back what the panel shows. When an instrument is open,
 * the high-voltage, preset-time, alarm and volume setters also send the value to it as a hex
 * string. Plateau and half-life settings, preferences, file targets, the analog meter and the
 * battery readings are plain fields. They change only through the setters here.
 */
package st160;

import java.io.File;

/**
 *
 * Holds the experiment's settings and keeps the panels and the instrument in step.
 *
 */
public class valueControl {

	//Preset times in seconds, indexed by the instrument's preset-time index.
	static String[] time = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
		"15", "20", "25", "30", "40", "45", "50", "60", "75", "90",
		"100", "120", "150", "180", "200", "240", "300", "360", "400", "420",
		"480", "500", "540", "600", "720", "900", "1000", "1200", "1500", "1800",
		"2000", "2400", "3000", "3600", "4000", "4800", "5000", "6000", "7200", "9000",
		"10000", "14400", "18000", "36000", "86400"};

	//Choices of Set Volume and Alarm Point; each fits the byte it is sent in.
	Integer[] volumeLevel = {0, 1, 2, 3, 4, 5, 6, 7};
	Integer[] cpsLevel = {0, 1, 2, 5, 10, 20, 50, 100, 200, 250};
	Integer[] cpmLevel = {0, 60, 120, 180, 240};

	/**
	 * When true, Clear first shows the Data Present prompt, which offers to save; when false,
	 * Clear empties the table at once, as countingTest checks after unticking Preferences > Save
	 * Data on Clear.
	 */
	boolean save_on_clear = true;

	GUI stGui;
	int pause_time = 0;
	String description = "";

	//Experiments
	int plateau_start, plateau_end, plateau_step, plateau_time;
	/**
	 * Stays true once a plateau has been set, while run_plateau below is cleared by
	 * plateauFinished.
	 */
	boolean plateau_set = false;
	boolean run_plateau = false;
	int half_runs, half_time, half_voltage;
	boolean half_life_set = false;

	//ST260
	int[] battery_readings = new int[10];
	/**
	 * Counts every reading ever added, not just the ten kept, so it keeps growing past the array's
	 * length.
	 */
	int battery_count = 0;
	st260Listener listener_260 = null;

	//Analog meter
	int analog_rate = 10;
	boolean auto_scale = true;

	//Files
	String file_open_location = null;
	File save_file_target = null;
	boolean save_needed = false;

	//Preferences
	boolean[] preference_state = {true, true, true, true, false};
	/**
	 * Each stays -1 until a preference is set.
	 */
	Integer preference_voltage = -1;
	Integer preference_preset_time = -1;
	Integer preference_runs = -1;
	boolean valid_config = false;

	//Instrument choice
	String selected_stx_device = null;
	int selected_product = -1;
	int selected_serial = -1;

	public valueControl(GUI g) {
		stGui = g;
	}

	//An instrument is open to send settings to.
	protected boolean isInstrumentOpen() {
		// Both must hold; when either fails, the setters still update their panels but send
		// nothing to the instrument.
		return stGui.stCommand != null && stGui.isCommOpen();
	}

	//------------------------------High Voltage-------------------------------------
	public void setHighVoltage(int volts) {

		// Only the ST160 is capped, so asking it for 1000 V shows and sends 800; other devices
		// take the value as given.
		if (stGui.getDeviceType() == stCommands.ST160 && volts > 800)
			volts = 800;
		stGui.hVoltage.setSTPanelValue(volts);
		// Sends what the panel accepted, read back through getHighVoltage, rather than the
		// argument itself.
		if (isInstrumentOpen())
			stGui.hVoltage.issueHVCommand(getHighVoltage());
	}

	public int getHighVoltage() {
		return stGui.hVoltage.getDisplayValue().intValue();
	}

	public void setStepVoltage(int volts) {

		// Zero or a negative step joins the High Voltage panel back into one value; any positive
		// step splits it and shows the step.
		if (volts > 0) {
			stGui.hVoltage.splitHVPanel();
			stGui.hVoltage.setStepVoltageValue(volts);
		} else {
			stGui.hVoltage.combineHVPanel();
		}
	}

	public int getStepVoltage() {
		return stGui.hVoltage.getStepVoltage();
	}

	//------------------------------Preset Time--------------------------------------
	public void setTime(int seconds) {
		// Same as setPresetTime, including the rounding up to a preset value.
		setPresetTime(seconds);
	}

	//The preset time that matches, or the first above it.
	public void setPresetTime(int seconds) {

		// Finds the first index whose time is at least seconds: 35 stops at index 14 (40 s), 1 or
		// less gives index 0, and anything over 86400 stops at the last index, 54.
		int index = 0;
		while (index < time.length - 1 && Integer.parseInt(time[index]) < seconds)
			index++;
		// The panel and the instrument both get the index, not the seconds, and the instrument
		// gets it in hex, so index 14 is sent as "e".
		stGui.pTime.setSTPanelValue(index);
		if (isInstrumentOpen())
			stGui.stCommand.setPresetTime(Integer.toHexString(index));
	}

	public int getPresetTime() {
		return stGui.pTime.getDisplayValue().intValue();
	}

	public Integer convertTimeIndexToPresetTime(Integer index) {
		// Turns an index back into seconds, so 14 gives 40; an index outside 0 to 54 throws
		// ArrayIndexOutOfBoundsException.
		return Integer.valueOf(time[index.intValue()]);
	}

	//------------------------------Runs and Pause-----------------------------------
	public void setRunNumber(int runs) {
		stGui.runs.setCurrentRuns(runs);
	}

	public int getNumberOfRuns() {
		return stGui.runs.getCurrentRuns();
	}

	public int getMaxRuns() {
		// The maximum is just the runs now set on the Runs panel.
		return getNumberOfRuns();
	}

	public void setPauseTime(int seconds) {
		pause_time = seconds;
	}

	public int getPauseTime() {
		return pause_time;
	}

	//------------------------------Run Results--------------------------------------
	public void setElapsedTime(int seconds) {
		stGui.eTime.setSTPanelValue(seconds);
	}

	public int getElapsedTime() {
		return stGui.eTime.getDisplayValue().intValue();
	}

	//Counts of the run just finished, not the rate the Counts panel may show.
	public int getCounts() {
		// Asks the instrument on every call; unlike the setters it does not check
		// isInstrumentOpen, so stCommand must be set.
		return stGui.stCommand.readCounts().intValue();
	}

	//------------------------------Description, Alarm and Volume--------------------
	public void setDescription(String s) {
		description = s;
	}

	public String getDescription() {
		return description;
	}

	public void setAlarmPoint(int alarm) {
		// Nothing is stored here: the value only goes to an open instrument, in hex, so an alarm
		// point of 250 is sent as "fa".
		if (isInstrumentOpen())
			stGui.stCommand.setAlarmPoint(Integer.toHexString(alarm));
	}

	public void setVolume(int volume) {
		// Volume 7 is sent as "7"; with no instrument open the call does nothing.
		if (isInstrumentOpen())
			stGui.stCommand.setVolume(Integer.toHexString(volume));
	}

	//------------------------------Experiments--------------------------------------
	public void setPlateau(int start, int end, int step, int t) {

		plateau_start = start;
		plateau_end = end;
		plateau_step = step;
		plateau_time = t;
		plateau_set = true;
		// Setting a plateau also arms it to run; plateauFinished disarms it but leaves
		// isPlateauSet true.
		run_plateau = true;
	}

	public boolean isPlateauSet() {
		return plateau_set;
	}

	public int getPlateauStart() {
		return plateau_start;
	}

	public int getPlateauEnd() {
		return plateau_end;
	}

	public int getPlateauStep() {
		return plateau_step;
	}

	public int getPlateauTime() {
		return plateau_time;
	}

	public boolean isRunPlateau() {
		return run_plateau;
	}

	public void plateauFinished() {
		run_plateau = false;
	}

	public void setHalfLife(int runs, int t, int volts) {

		half_runs = runs;
		half_time = t;
		half_voltage = volts;
		// Only marks the half life as set; nothing here clears it again.
		half_life_set = true;
	}

	public boolean isHalfLifeSet() {
		return half_life_set;
	}

	public int getHalfRuns() {
		return half_runs;
	}

	public int getHalfTime() {
		return half_time;
	}

	public int getHalfVoltage() {
		return half_voltage;
	}

	//------------------------------ST260--------------------------------------------
	//Keeps the last readings and returns their average.
	public double addBatteryMeterData(Integer raw) {

		// Keeps the last ten readings in a ring: the eleventh reading overwrites slot 0, the
		// twelfth slot 1, and so on.
		battery_readings[battery_count % battery_readings.length] = raw.intValue();
		battery_count++;
		return getBatteryMeterAverage();
	}

	public double getBatteryMeterAverage() {

		// Before ten readings only the filled slots count, so after 10, 20 and 30 the average is
		// 60 / 3 = 20.
		int n = Math.min(battery_count, battery_readings.length);
		// With no readings the average is 0, which avoids dividing by zero.
		if (n == 0)
			return 0;
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += battery_readings[i];
		return sum / n;
	}

	public void set260Listener(st260Listener l) {
		listener_260 = l;
	}

	public st260Listener get260Listener() {
		return listener_260;
	}

	//------------------------------Analog Meter-------------------------------------
	public void setAnalogRate(int rate) {
		analog_rate = rate;
	}

	public int getAnalogRate() {
		return analog_rate;
	}

	public void setAutoScale(boolean b) {
		auto_scale = b;
	}

	public boolean isAutoScaling() {
		return auto_scale;
	}

	//------------------------------Files--------------------------------------------
	public String getFileOpenLocation() {
		return file_open_location;
	}

	public void setFileOpenLocation(String s) {
		file_open_location = s;
	}

	public File getSaveFileTarget() {
		return save_file_target;
	}

	public void setSaveFileTarget(File f) {
		save_file_target = f;
	}

	public void setSaveNeeded(boolean b) {
		save_needed = b;
	}

	//Start offers to clear existing data.
	public boolean useExperiementClear() {
		// Always true, so Start always offers to clear data already present.
		return true;
	}

	//------------------------------Preferences--------------------------------------
	public void setPreferenceState(boolean[] state) {
		// Keeps the array passed in, so later changes the caller makes to it show up here.
		preference_state = state;
	}

	public boolean[] getPreferenceState() {
		return preference_state;
	}

	public void setPreferenceVoltage(Integer volts) {
		preference_voltage = volts;
	}

	public Integer getPreferenceVoltage() {
		return preference_voltage;
	}

	//An index into time.
	public void setPreferencePresetTime(Integer index) {
		preference_preset_time = index;
	}

	public Integer getPreferencePresetTime() {
		return preference_preset_time;
	}

	public void setPreferenceRuns(Integer runs) {
		preference_runs = runs;
	}

	public Integer getPreferenceRuns() {
		return preference_runs;
	}

	public void setValidConfig(boolean b) {
		valid_config = b;
	}

	//Load Preferences on Start-up of a valid config.
	public boolean isLoadPrefered() {
		// True only for a valid config whose fifth preference flag is set; that flag starts false.
		return valid_config && preference_state[4];
	}

	//------------------------------Instrument Choice--------------------------------
	public void setSelectedInstrument(String device) {
		// Chosen by device path; the overload below chooses by product and serial number instead.
		selected_stx_device = device;
	}

	public String getSelectedSTXDevice() {
		return selected_stx_device;
	}

	public void setSelectedInstrument(int product, int serial) {
		selected_product = product;
		selected_serial = serial;
	}
}
