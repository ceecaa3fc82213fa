/*
 * A background thread that watches USB communication like communicationMoniter, and needs
 * setWatchMode before start. In WATCH_FOR_DEVICE it reuses one usbCommSTX and, every 500 ms, tries
 * to open the first name from getAllUSBDevices until the connection is open. In
 * WATCH_FOR_DEVICE_LOSS it sleeps 500 ms between deviceLost checks. When the device is lost it
 * closes the device, stops the run, zeroes the high voltage and disables input. Both loops call
 * System.gc once every 11 polls through gc_counter.
 */
package st160;

public class communicationMoniterSTX extends Thread {

	static final int WATCH_FOR_DEVICE = 1;
	static final int WATCH_FOR_DEVICE_LOSS = 2;
	volatile boolean end_watch;
	usbCommSTX u;
	int watchMode;
	GUI stGui;
	int serialNumber;
	boolean grace = false;
	/**
	 * Shared by both loops, though each run uses only one mode.
	 */
	int gc_counter = 0;

	public communicationMoniterSTX(GUI g) {
		stGui = g;
	}

	// constructor used when watching for loss of communication,
	// ie for loss of the device
	public communicationMoniterSTX(GUI g, usbCommSTX c) {
		super();
		stGui = g;
		u = c;
		serialNumber = u.getSerialNumber();
	}

	public void run() {
		end_watch = false;

		// if we are watching for the device
		if (watchMode == WATCH_FOR_DEVICE) {
			u = new usbCommSTX();
			
			do {
				try {
					sleep(500);
				} catch (Exception e) {
				}
				String[] devices = u.getAllUSBDevices();
				// A null list means no devices this poll; only the first entry is tried.
				if(devices != null){
					u.openComm(devices[0]);
				}
				// Checked after the open attempt, so a device may already be open when the watch
				// stops.
				if (end_watch)return;
				
				// Run the garbage collector every 11 polls
				gc_counter++;
				// The counter reaches 11 on every eleventh poll, then restarts from zero.
				if(gc_counter > 10){
					gc_counter = 0;
					System.gc();
				}

			} while (u.isCommOpen() == false);

			stGui.openUSBStx(u);
			int device_id = u.getDeviceID();
			stGui.enableDeviceInput(device_id);
			stGui.menu.enableMenuInput(device_id);
		} else if (watchMode == WATCH_FOR_DEVICE_LOSS) {
			do {
				try {
					sleep(500);
				} catch (Exception e) {
				}

				gc_counter++;
				if(gc_counter > 10){
					gc_counter = 0;
					System.gc();
				}
			} while (u.deviceLost() == false);
			stGui.closeDevice();
			stGui.actions.stopRun();
			stGui.stateValues.setHighVoltage(0);
			stGui.disableDeviceInput();
			stGui.menu.disableMenuInput();

		}
	}

	public void setWatchMode(int mode) {
		watchMode = mode;
	}

	public void endWatch() {
		end_watch = true;
	}

}
