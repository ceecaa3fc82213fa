/*
 * Shows a live count rate in its own window: a large counter panel above a "CPS" or "CPM" unit
 * label. The window is built on the Swing event thread after construction. Callers pass per-second
 * rates to setDisplayValue, which scales them to per-minute unless the device's rate type is 2.
 * Resizing the window rescales the counter to two-thirds of the height and the label font to
 * one-fifth. Closing the window clears the digital-rate status in the shared device state.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class digitalRateMeter extends JFrame{
   
	GUI stGui;
	stPanel counter;
	JPanel bottomLabel;
	JLabel label;

    public digitalRateMeter(GUI g){                
        
    	stGui = g;
    	 
    	// counter and label are assigned only once this runnable has run on the event thread, so
    	// setDisplayValue, clear, updateLabel and stResize all rely on it having finished.
    	SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }});              
    }
    
    private void createAndShowGUI() {        
    	
        int xDim = 325;
        int yDim = 215;
    	// The counter gets two-thirds of the starting height: (2*215)/3 = 143 pixels.
    	counter = new stPanel(xDim, (2*yDim)/3, "", false, 0, stGui);      
       
        JPanel drmPanel = new JPanel();
        drmPanel.setOpaque(true);
        drmPanel.setBackground(Color.BLUE);
        
        bottomLabel = new JPanel();
        bottomLabel.setOpaque(true);
        bottomLabel.setBackground(Color.BLUE);
        // rate type 2 shows counts per second
        if(stGui.device_state.getRateType() == 2) 
        	label = new JLabel("CPS");
        else {
        	label = new JLabel("CPM");        	
        }
        // The label font is one-fifth of the height: 215/5 = 43 points.
        label.setFont(new Font("Serif", Font.BOLD, (1*yDim) / 5));
        label.setForeground(Color.YELLOW);
        bottomLabel.add(label);
                
        drmPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;                   
        c.gridy = 0;                   
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so each component fills its row. The
        // counter spans rows 0 to 2 and the label spans rows 3 and 4.
        c.gridwidth = 0;                     
        c.gridheight = 3;                   
        drmPanel.add(counter, c);
       
        c.gridx = 0;                                 
        c.gridy = 3;                                 
        c.gridwidth = 0;                                     
        c.gridheight = 2;                                   
        drmPanel.add(bottomLabel, c);
      
        add(drmPanel);
          
        addComponentListener(new ComponentListener(){

			public void componentHidden(ComponentEvent e) {}
		
			public void componentShown(ComponentEvent e) {}
		
			public void componentMoved(ComponentEvent e) {}
		
			public void componentResized(ComponentEvent e) {
				// These bounds are the whole frame's size including decorations, and that full
				// size is fed into the height ratios.
				Rectangle newSize = e.getComponent().getBounds();				
				stResize(newSize.width, newSize.height);
			}        	
        });
        
        addWindowListener(new WindowListener() {
		
        	public void windowActivated(WindowEvent e) {}
	
        	public void windowDeactivated(WindowEvent e) {}
	
        	public void windowIconified(WindowEvent e) {}

        	public void windowDeiconified(WindowEvent e) {}

        	public void windowOpened(WindowEvent e) {}

        	public void windowClosed(WindowEvent e) {}

        	public void windowClosing(WindowEvent e) {
        		processClose();			
        	}		    	
        });	
        setTitle("Digital Rate Meter");   
        setMinimumSize(new Dimension(207, 215));
        setDefaultLookAndFeelDecorated(true);
        pack();
        setVisible(true);     
    }      
    
    protected void stResize(int x, int y) {
    	
		// Uses the same ratios as createAndShowGUI. For example, a 300x450 window gives a counter
		// height of 300 and a 90-point label.
		counter.stPanel_resize(x, ((2 * y) / 3));
		label.setFont(new Font("Serif", Font.BOLD, (1*y) / 5));
	}

	protected void processClose() {
		 // Only the status flag changes here. The frame itself is hidden by JFrame's default close
		 // operation.
		 stGui.device_state.setDigitalRateStatus(false);
	}
	
	public void setDisplayValue(int i ) {		
		
		// Rate type 2 shows the value as received. Any other type multiplies by 60, so 7 counts
		// per second displays as 420.
		if(stGui.device_state.getRateType() == 2 ) 		
			counter.setSTPanelValue(i);
		else 
			counter.setSTPanelValue(i*60);		
	}
	
	public void clear() {
		
		counter.clearDisplay();
	}
	
	/**
	 * Switches only the unit text. The number already shown is not rescaled until the next
	 * setDisplayValue call.
	 */
	public void updateLabel() {
		
		if(stGui.device_state.getRateType() == 2 ) 		
			label.setText("CPS");
		else 
			label.setText("CPM");
	}
	
	public void reActivate() {
		
		// Restores a minimized window before raising it, so toFront has a visible frame to bring
		// forward.
		setState (Frame.NORMAL);
        this.toFront();
	}
}
