package st160;

import java.util.Vector;

import com.fazecast.jSerialComm.SerialPort;

/**
 *
 * A USB instrument: a USB virtual serial port (ttyACM*, ttyUSB* on Linux),
 * spoken to as SerialComm speaks to a serial one.
 *
 */
public class usbCommSTX extends SerialComm {

	String portName = null;

	public usbCommSTX() {
		super(null);
	}

	//-----------------------------------------------------------------------------------------------------
	// Returns the USB instruments' ports, or null when there is none.
	//-----------------------------------------------------------------------------------------------------
	public String[] getAllUSBDevices() {
		Vector<String> devices = new Vector<String>();
		SerialPort[] ports = SerialPort.getCommPorts();
		for (int i = 0; i < ports.length; i++) {
			String name = ports[i].getSystemPortName();
			if (name.startsWith("ttyACM") || name.startsWith("ttyUSB"))
				devices.add(ports[i].getSystemPortPath());
		}
		if (devices.isEmpty())
			return null;
		return devices.toArray(new String[devices.size()]);
	}

	public boolean openComm(String comm) {
		portName = comm;
		return super.openComm(comm);
	}

	//-----------------------------------------------------------------------------------------------------
	// The USB serial number the port reports, 0 when it reports none.
	//-----------------------------------------------------------------------------------------------------
	public int getSerialNumber() {
		try {
			return Integer.parseInt(port.getSerialNumber());
		} catch (Exception e) {
			return 0;
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// True once the port is gone.
	//-----------------------------------------------------------------------------------------------------
	public boolean deviceLost() {
		String[] devices = getAllUSBDevices();
		for (int i = 0; devices != null && i < devices.length; i++) {
			if (devices[i].equals(portName))
				return false;
		}
		return true;
	}
}
