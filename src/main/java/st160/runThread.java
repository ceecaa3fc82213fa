/*
 * A background thread that performs one counting session. With zero runs it does a single count
 * and records one row. Otherwise it repeats count cycles, recording a row for each run that
 * completes, optionally stepping the high voltage and sleeping pause_time seconds between runs.
 * During each count it polls the device every 150 ms while counting continues, pushing counts,
 * elapsed time and rate to the open displays. Panel input is disabled for the whole session, and
 * cleanupAndFinishRun re-enables it and restores the initial voltage and run count.
 */
package st160;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class runThread extends Thread
{
	GUI stGui;
	int number_of_runs;
	int pause_time;
	int high_voltage_step;
	int initialPause;
	
	/**
	 * paused is read under this object's monitor, so code that clears it must call notify on this
	 * thread object. wasPaused marks the current run for repetition.
	 */
	boolean paused = false;
	boolean wasPaused = false;
	
	Object [] tableData;
	Date time;
	
	public runThread(GUI g, int runs, int pauseTime, int step, int initPause) {
		
		stGui = g;
		number_of_runs = runs;
		pause_time = pauseTime;
		high_voltage_step = step;
		time = new Date();
		initialPause = initPause;
	}
	
public void run() {
		
		int runNumber = 0;
		
		stGui.disablePanelInput();
		// The initial delay is in milliseconds. A value of 0 is skipped because wait(0) would
		// block until notified.
		synchronized(this) {
			
			try{
				if(initialPause != 0)
					this.wait(initialPause);
			} catch (Exception e) {
			}			
		}
		
		if(number_of_runs == 0) {
		 
			issueRun();
			issueRow(Integer.toString((stGui.data.getNextRunNumber())));
			if (stGui.device_state.isGraphActive()) {				
				stGui.gm.updateData(stGui.data.getDataPoints(stGui.gm.x_data_column, stGui.gm.y_data_column));
				stGui.sgw.repaintGraph(stGui.gm);
			}
			
		} 
		else {
					
			// i counts the runs still to do, including the current one.
			for (int i = number_of_runs; i > 0; i--) {
				
				stGui.stCommand.reset();
				
				issueRun();
				
				synchronized (this) {

					// Waits after a count finishes. The loop re-checks paused after each wakeup.
					while (paused) {
						wasPaused = true;
						try {
							this.wait();
						} catch (Exception e) {
						}
					}
				}
				
				// a paused run is repeated rather than recorded
				if(wasPaused) {
					// i++ cancels the loop's decrement so the same run repeats. For example, a
					// pause at i=2 sets i to 3, the loop brings it back to 2, and that run is
					// counted again.
					i++;
					wasPaused = false;
				}
				else {

					runNumber++;
					// add the row to the data base.
					issueRow(Integer.toString(runNumber));
					stGui.runs.decrementRuns();

					// The step is applied only while more runs remain, so the voltage after the
					// last run is left alone. For example, 800 + 50 = 850 is sent as "aa" and
					// shown on the HV panel.
					if (high_voltage_step != 0 && i > 1) {

						int newVoltage = stGui.hVoltage.getDisplayValue()
								.intValue() + high_voltage_step;
						stGui.stCommand.setHighVoltage(Integer
								.toHexString(newVoltage / 5));
						stGui.hVoltage.setSTPanelValue(newVoltage);
					}

					if (stGui.device_state.isGraphActive()) {												
						stGui.gm.updateData(stGui.data.getDataPoints(stGui.gm.x_data_column, stGui.gm.y_data_column));
						stGui.sgw.repaintGraph(stGui.gm);
					}

				}

				// Seconds are converted to milliseconds, and no sleep follows the final run.
				if (pause_time > 0 && i - 1 > 0) {

					try {

						this.sleep(pause_time * 1000);
					} 
					catch (Exception e) {
					}

				}

			}
		}
		cleanupAndFinishRun();			
	}
	
	/**
	 * Starts counting and polls while readMode stays true. Displays are updated only while the
	 * connection is open. Count display mode 0 shows total counts, and any other mode shows the
	 * rate.
	 */
	protected void issueRun() {

		stGui.stCommand.startCounts();
		while (stGui.stCommand.readMode()) {
			int counts = stGui.stCommand.readCounts();
			int eTime = stGui.stCommand.readElapsedTime();
			int cps = stGui.stCommand.readCPS();

			if (stGui.isCommOpen()) {
				if (stGui.counts.getCountDisplayMode() == 0)
					stGui.counts.setSTPanelValue(counts);
				else
					stGui.counts.setSTPanelValue(cps);

				stGui.stateValues.setElapsedTime(eTime);

				if (stGui.device_state.isDigitalRateActive())
					stGui.drm.setDisplayValue(cps);

				if (stGui.device_state.isAnalogRateActive())
					stGui.arm.setRate(cps);
			}
			
			try {
				this.sleep(150);
			} 
			catch (Exception e) {
			}			
			this.yield();
		}
		
		// A final read after counting stops, so the panels show the finished totals rather than
		// the last polled values.
		if (stGui.isCommOpen()) {
			if (stGui.counts.getCountDisplayMode() == 0)
				stGui.counts.setSTPanelValue(stGui.stCommand.readCounts());
			else
				stGui.counts.setSTPanelValue(stGui.stCommand.readCPS());

			stGui.stateValues.setElapsedTime(stGui.stCommand.readElapsedTime());
		}
		
		time = new Date();
		Calendar now = Calendar.getInstance();
		System.out.println(now.getTime() + "   Battery Average = " + stGui.stateValues.getBatteryMeterAverage() + "%" + "tHV = " + stGui.stateValues.getHighVoltage());
		this.yield();
	}
	
	/**
	 * Builds a five-column row: next run number, high voltage, counts, elapsed time, and a 12-hour
	 * timestamp. Every column except the timestamp comes from stateValues rather than directly
	 * from the device.
	 */
	protected void issueRow(String runNumber) {
		
		time = new Date();
		Calendar now = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
		// add the row to the data base.
		tableData = new Object[5];
		tableData[0] = stGui.data.getNextRunNumber();
		tableData[1] = Integer.toString(stGui.stateValues.getHighVoltage());
		tableData[2] = Integer.toString(stGui.stateValues.getCounts());
		tableData[3] = Integer.toString(stGui.stateValues.getElapsedTime());
		tableData[4] = formatter.format(now.getTime());
		stGui.data.addRecord(tableData);
	}
	
	/**
	 * The high voltage is restored only while connected. A plateau session also resets the step
	 * voltage to 0 and reports completion.
	 */
	public void cleanupAndFinishRun() {
		
		stGui.enablePanelInput();		
		stGui.toolBar.allowStart();
		stGui.toolBar.enableFileOptions();		
		stGui.menu.enableFileOptions();
		
		if(stGui.actions.isConnected()) {
			stGui.stateValues.setHighVoltage(stGui.hVoltage.getInitialHighVoltage());
		}
		
		stGui.stateValues.setRunNumber(stGui.runs.getInitialRuns());
		
		if(stGui.stateValues.isRunPlateau()) {
			stGui.stateValues.setStepVoltage(0);
			stGui.stateValues.plateauFinished();
		}
	}
}
