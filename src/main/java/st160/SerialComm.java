package st160;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Serial link to the device through jSerialComm. One command byte goes out and a fixed number of
 * reply bytes come back as a hex string. The port is usable only after openComm returns true.
 */
public class SerialComm extends GenericComm {
		
	static Enumeration portList;
		
	// the port itself
	SerialPort port = null;
	
	// receive and send streams to device
	InputStream inStream = null;
	OutputStream outStream = null;
	
	// flag which will be true if serial port or tcp socket opened successfully	
	boolean serialPortOpen = false;
		
	// A variable to hold the Service type of the device connected to the serial port. 
	Integer deviceType = null;
	
	// number of total commands received
	int cmdNum = 0;
	
	// reference to main GUI interface 
	GUI stGui;
	
	// command response flag for backpack commands
	boolean twoByte = false;
	
	//-----------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------
	public SerialComm(GUI g){
		stGui = g;	
	}
	
	//-----------------------------------------------------------------------------------------------------
	// close serial communications 
	//-----------------------------------------------------------------------------------------------------
	public void closeComm() {
		serialPortOpen = false;
		if(port != null)
			port.closePort();
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Open Serial Port for communications with BRINK-160
	//-----------------------------------------------------------------------------------------------------	
	public boolean openComm(String comm) {
		// jSerialComm throws when the name cannot be resolved to a port, which ends here with
		// false before any parameter is set.
		try {
			port = SerialPort.getCommPort(comm);
		} catch(Exception e) {
			return false;
		}
		// 9600 baud, 8 data bits, one stop bit, no parity.
		port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		// a silent port fails rather than hangs
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 500, 0);
		if(!port.openPort())
			return false;
		inStream = port.getInputStream();
		outStream = port.getOutputStream();
		// A port that opens but gives no usable identification is closed again, so a false return
		// never leaves it open.
		if(!connectToDevice(comm)) {
			closeComm();
			return false;
		}
		return true;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// establish connection with USB device
	//-----------------------------------------------------------------------------------------------------	
	protected boolean connectToDevice(String s)	{
		// Must be set before identifying, since sendCommand only writes while this flag is true;
		// otherwise the query byte would never go out.
		serialPortOpen = true;
		// Kept null while probing so a short reply here does not make readSerialResponse close the
		// GUI connection. Any exception from parsing the reply counts as no device.
		deviceType = null;
		try {
			deviceType = establishDeviceType();
		} catch(Exception e) {
			System.out.println("No device answered on " + s);
			serialPortOpen = false;
		}
		return serialPortOpen;
	}

	//-----------------------------------------------------------------------------------------------------
	//	Blocking Serial Port Receive
	//-----------------------------------------------------------------------------------------------------
	protected synchronized String readSerialResponse(int returnSize) {
	    
		// Each byte becomes two lowercase hex digits, so bytes 0x0a, 0xff give "0aff"; nothing
		// read gives "".
		String displayString = new String();
		int c = 0;
		int i = 0;
	  		
		try {
			while((c = inStream.read()) != -1) {     // wait until response received.
				
				
				String sByte = Integer.toHexString(c);
				if (sByte.length()==1)
					sByte = "0"+sByte;	
				displayString = displayString.concat(sByte);									
				// stop if correct number of bytes have been read in, in order to release other threads to 
				// send other bytes over serial channel.
				if (++i == returnSize)
					break;				
			}
		} catch(Exception e) {}
		
		// close the connection if the response was incomplete (of an identified serial device)
		if((i != returnSize || c == -1) && deviceType != null && stGui != null) {
			stGui.closeSerialConnection();
		}
		
		// A short read still returns the partial string.
		return displayString;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Send one command to BRINK-160 Device
	//-----------------------------------------------------------------------------------------------------	
	public synchronized String sendCommand(String s ) {
		int cmdByte;				
		int returnSize = 1;
		
		try {
			// Integer.decode takes "0x4b", "#4b" or decimal. An unparsable string returns null
			// with nothing sent. OutputStream.write keeps only the low eight bits, so 0x14b goes
			// out as 0x4b.
			cmdByte = Integer.decode(s).intValue();
		} catch (Exception e) {
			System.out.println("Error\n");
			return null;
		}
				
		try{
			// write the command to the channel.
			if(serialPortOpen == true) {
				outStream.write(cmdByte);
			}
		} catch (IOException e) {
			System.out.println("*********************************************************");
			System.out.println("------------  Failed to Write to the Device -------------");
			System.out.println("*********************************************************");
		}
		
		if(cmdByte > 0x3f && cmdByte <= 0x4f) // commands 0x40-0x4f return five bytes
			returnSize = 5;
			    
		// during backpack commands, the return size differs. So we have a flag to deal with it.
		if(twoByte == true )
			returnSize = 1;
		
		return readSerialResponse(returnSize);
	}
		
	//-----------------------------------------------------------------------------------------------------
	// Send a command followed by a value byte
	//-----------------------------------------------------------------------------------------------------	
	public synchronized void sendCommand(String s, String v ) {
		
		// when sending a two-byte command, set a flag so that the correct number of bytes
		// is received from the device.
		twoByte = true;
		
		// first send the command itself
		sendCommand(s);
				
		// now send the second byte, via another call to sendCommand
		sendCommand("0x"+v);
		
		// Restores the one-byte or five-byte reply sizing for single commands.
		twoByte = false;
	}
	
	
	//-----------------------------------------------------------------------------------------------------
	// Returns TRUE if the port for communications has been opened.
	//-----------------------------------------------------------------------------------------------------
	public boolean isCommOpen() {
		return serialPortOpen;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Returns a list of all the available communication ports.
	//-----------------------------------------------------------------------------------------------------	
	public static String [] getComList() {
		SerialPort [] ports = SerialPort.getCommPorts();
		String [] list = new String[ports.length];
		// Empty array when no ports exist.
		for(int i = 0; i < ports.length; i++)
			list[i] = ports[i].getSystemPortPath();
		return list;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Asks the brick for the name of the connected device
	//-----------------------------------------------------------------------------------------------------	
	public String getDeviceName() {
		// can use the new service info command for this. 
		 String s = sendCommand("0x4b");
		 System.out.println(s);
		 // The 0x4b reply is five bytes. The first byte's two hex digits are dropped and the other
		 // four read as an unsigned value: "4b00000123" gives 0x123 = 291, then "29" once the last
		 // digit goes. A reply under two characters or a one-digit value throws, which
		 // connectToDevice treats as no device.
		 s = s.substring(2);
		 s = "0x"+s;
		 Long i = Long.decode(s);
		 s = i.toString();
		 s = s.substring(0, s.length() - 1); // drop the last character
		return s;
		
	}
	//-----------------------------------------------------------------------------------------------------
	// Establishes the type of device that is connected to the backpack by reading the device name
	// and interpreting it as a hex value.
	//-----------------------------------------------------------------------------------------------------	
	public int establishDeviceType() {
		
		// get the service information for the connected device 
		String s = getDeviceName();  
				
		// The decimal digits are read again as hex, so "29" becomes 0x29 = 41. More than eight
		// digits overflow int and throw.
		s = "0x"+s;
		return Integer.decode(s);
	
	}
	
	public int getDeviceID() {
		// Unboxing throws NullPointerException until a device has been identified.
		return deviceType;
	}
	
} // end class SerialComm
