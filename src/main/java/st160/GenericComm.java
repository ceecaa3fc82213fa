/*
 * Abstract device link shared by USB and serial connections, so setup code such as genericOpen can
 * open a device, send commands and read its name and id through one type.
 */
package st160;

/**
 *
 * Generic Comm class
 *
 */
public abstract class GenericComm {
    
    boolean openComm;
    
    public GenericComm() {
    }
    
    public abstract boolean openComm(String port);
    
    public abstract void closeComm();
    
    public abstract String sendCommand(String command);
    
    public abstract void sendCommand(String command, String value);
    
    public abstract String getDeviceName();
    
    public abstract boolean isCommOpen();
    
    public abstract int getDeviceID();
}
