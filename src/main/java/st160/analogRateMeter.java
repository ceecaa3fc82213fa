/*
 * A frame showing an AnalogPanel meter with the menu bar from AnalogMenu. It is built later on the
 * event dispatch thread, so its fields are null until that runs. setRate treats its argument as
 * counts per second: in CPS mode (rate type 2) it passes the value and the scale limit from
 * actions unchanged. Otherwise it multiplies both by 60 for a per-minute display, so r = 5 with a
 * limit of 10 becomes 300 against 600. Closing the frame clears the analog status flag in the
 * device state.
 */
package st160;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class analogRateMeter extends JFrame{

	GUI stGui;
	AnalogPanel analog_panel;
	AnalogMenu analog_menu;
	/**
	 * Overwritten by the actions value on every setRate call, so 10 holds only until the first
	 * call.
	 */
	int rate = 10;
	
	public analogRateMeter(GUI g){
		super();
		stGui = g;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				createAndShowGUI();
			}
		});
	}
	
	private void createAndShowGUI(){
		JPanel meterPanel;
		int xDim = 450;
		int yDim = 250;
	
		meterPanel = new JPanel();
		analog_panel = new AnalogPanel(xDim, yDim);
		analog_menu = new AnalogMenu(stGui);
		// The panel labels itself from the current device type; deviceLost uses -1 for no device.
		analog_panel.setLabelType(stGui.stCommand.getDeviceType());
		updateLabel();
		
		meterPanel.setLayout(new BoxLayout(meterPanel, BoxLayout.X_AXIS));
		
		meterPanel.add(analog_panel);
		
		add(meterPanel);
		setJMenuBar(analog_menu.getMenu());
		
		addComponentListener( new ComponentListener(){
			public void componentHidden(ComponentEvent e) { }
				public void componentShown(ComponentEvent e) { }
				public void componentMoved(ComponentEvent e) { }
				public void componentResized(ComponentEvent e) { }
		});
		
		addWindowListener(new WindowListener(){
			public void windowActivated(WindowEvent e) { }
		    public void windowDeactivated(WindowEvent e) { }
		    public void windowIconified(WindowEvent e) { }
		    public void windowDeiconified(WindowEvent e) { }
		    public void windowOpened(WindowEvent e) { }
		    public void windowClosed(WindowEvent e) { }
			// The frame keeps JFrame's default close operation, so it is hidden rather than
			// disposed.
			public void windowClosing(WindowEvent e) {
				processClose();
			}
		});
		
		setTitle("Anolog Rate Meter");
		setMinimumSize(new Dimension(xDim,yDim + 40));
		
		setDefaultLookAndFeelDecorated(true);
		
		pack();
		setVisible(true);
	}
	protected void stResize(int x, int y){
		setSize(x, y);
	}
	protected void processClose(){
		stGui.device_state.setAnalogRateStatus(false);
	}
	public void clear(){
		
	}
	public void updateLabel(){
		// Rate type 2 is counts per second
		if(stGui.device_state.getRateType() == 2){
			analog_panel.setRateTypeLabel("CPS");
		}else{
			analog_panel.setRateTypeLabel("CPM");
		}
	}
	public void setRate(int r){
		// The scale limit and auto-scaling flag are read fresh on each call, so menu changes take
		// effect on the next reading.
		rate = stGui.actions.getAnalogRate();
		boolean auto = stGui.actions.isAutoScaling();
		if(stGui.device_state.getRateType() == 2){
			analog_panel.setRate(r, rate, auto);
		}else{
			r = r * 60;
			analog_panel.setRate(r, rate * 60, auto);
		}
	}
	/**
	 * Restores the window from iconified and raises it above other windows.
	 */
	public void reActivate(){
		setState(NORMAL);
		toFront();
	}
	
	/**
	 * Clears the device label and drives the needle to zero.
	 */
	public void deviceLost() {
		analog_panel.setLabelType(-1);
		setRate(0);
	}
	
	public void deviceFound() {
		analog_panel.setLabelType(stGui.stCommand.getDeviceType());
	}
}
