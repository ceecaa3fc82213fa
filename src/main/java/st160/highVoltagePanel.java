/*
 * An stPanel for editing the high voltage, kept within 0 to 1200 in steps of 5. It can split into
 * side-by-side readouts for the HV value and a step voltage. Typed input, the up/down buttons and
 * setSTPanelValue all write the inherited value label, mirror it into hvValue, refit fonts and
 * recolor the panel. Typed input and the buttons also send the voltage to the device as hex in
 * units of 5. The panel is red with white text when the voltage is nonzero and blue with yellow
 * text at zero. splitHVPanel and combineHVPanel swap the child components and ask the GUI to
 * resize. The initial_* fields hold snapshots taken on request for later readback.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class highVoltagePanel extends stPanel {
		
	String stepVoltageValue;
	
	/**
	 * Stays 0 until setInitialHighVoltage is called. The same applies to initial_step_voltage and
	 * setInitialStepVoltage.
	 */
	int initial_high_voltage;
	int initial_step_voltage;
	
	JPanel splitPanel;	
	JPanel orginalPanel;
	
	JPanel hvTitle;
	JPanel stepTitle;
	JPanel splitTitle;
	JPanel hvCounter;
	JPanel stepCounter;
	JPanel hvCounterDisplay;
	JPanel stepCounterDisplay;
	
	JLabel hvLabel;
	JLabel hvValue;
	JLabel splitLabel;
	JLabel splitValue;
	
	/**
	 * True while the split layout is showing. checkFont, updatePanelColoring, getStepVoltage and
	 * setInitialStepVoltage each branch on it.
	 */
	boolean split;
			
	public highVoltagePanel(int x, int y, GUI g){
		
		super(x, y, "High Voltage:", true, 20, g);
      
		split = false;
        Font f = new Font( "Serif", Font.BOLD, 13 );
   			
		hvLabel = new JLabel("HV:");
		hvLabel.setForeground(Color.YELLOW);
		hvLabel.setFont(f);
		
		// hvValue starts with the inherited value's text and color, so both readouts agree before
		// the first update.
		hvValue = new JLabel(value.getText());
		hvValue.setForeground(value.getForeground());
		
		splitLabel = new JLabel("Step:");
		splitLabel.setForeground(Color.YELLOW);
		splitLabel.setFont(f);
		
		splitValue = new JLabel("0");
		splitValue.setForeground(Color.YELLOW);
		      
        hvTitle = new JPanel();
        hvTitle.setOpaque(true);
        hvTitle.setBackground(Color.BLUE);
        hvTitle.setLayout(new BoxLayout(hvTitle, BoxLayout.LINE_AXIS));
        hvTitle.add(Box.createRigidArea(new Dimension(5,0)));
        hvTitle.add(hvLabel);
        hvTitle.add(Box.createHorizontalGlue());
        
        hvCounterDisplay = new JPanel();
        hvCounterDisplay.setOpaque(true);
        hvCounterDisplay.setBackground(Color.BLUE);
        hvCounterDisplay.setLayout(new BoxLayout(hvCounterDisplay, BoxLayout.LINE_AXIS));
        hvCounterDisplay.add(Box.createHorizontalGlue());
        hvCounterDisplay.add(hvValue);
        hvCounterDisplay.add(Box.createRigidArea(new Dimension(5,0)));
        
        hvCounter = new JPanel();
        hvCounter.setOpaque(true);
        hvCounter.setBackground(Color.BLUE);
        hvCounter.setLayout(new BoxLayout(hvCounter, BoxLayout.LINE_AXIS));
        hvCounter.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));  
        hvCounter.add(hvCounterDisplay);
        // Each half is capped at half the panel width so the HV and step boxes share the row
        // equally. stPanel_resize recomputes both caps.
        hvCounter.setMaximumSize(new Dimension(xDim/2, yDim));
        
        stepTitle = new JPanel();
        stepTitle.setOpaque(true);
        stepTitle.setBackground(Color.BLUE);
        stepTitle.setLayout(new BoxLayout(stepTitle, BoxLayout.LINE_AXIS));
        stepTitle.add(Box.createRigidArea(new Dimension(5,0)));
        stepTitle.add(splitLabel);
        stepTitle.add(Box.createHorizontalGlue());
        
        
        stepCounterDisplay = new JPanel();
        stepCounterDisplay.setOpaque(true);
        stepCounterDisplay.setBackground(Color.BLUE);
        stepCounterDisplay.setLayout(new BoxLayout(stepCounterDisplay, BoxLayout.LINE_AXIS));
        stepCounterDisplay.add(Box.createHorizontalGlue());
        stepCounterDisplay.add(splitValue);
        stepCounterDisplay.add(Box.createRigidArea(new Dimension(5,0)));
        
        stepCounter = new JPanel();
        stepCounter.setOpaque(true);
        stepCounter.setBackground(Color.BLUE);
        stepCounter.setLayout(new BoxLayout(stepCounter, BoxLayout.LINE_AXIS));
        stepCounter.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));  
        stepCounter.add(stepCounterDisplay);
        stepCounter.setMaximumSize(new Dimension(xDim/2, yDim));
        
        splitTitle = new JPanel();
        splitTitle.setOpaque(true);
        splitTitle.setBackground(Color.BLUE);
        splitTitle.setLayout(new BoxLayout(splitTitle, BoxLayout.LINE_AXIS));
        splitTitle.add(hvTitle);
        splitTitle.add(stepTitle);
    	
        splitPanel = new JPanel();
        splitPanel.setOpaque(true);
        splitPanel.setBackground(Color.BLUE);
        splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.LINE_AXIS));
        splitPanel.add(hvCounter);
        splitPanel.add(stepCounter);
      
        // Run here so colors and button icons match the starting value. This requires value to
        // hold an integer string, because updatePanelColoring parses it.
        updatePanelColoring();
	}
	
	protected void updateHVValue() {
		
		hvValue.setText(value.getText());		
	}
	
	protected void updatePanelColoring(){
				
		// Throws NumberFormatException if the label text is not an integer.
		Integer intValue = new Integer(value.getText());  
		
		Color bgColor;
		Color textColor;
				
		if(intValue.intValue() == 0) {
            bgColor = Color.BLUE;
            textColor = Color.YELLOW;          
                      
            // The icons are loaded by a path relative to the working directory.
            ImageIcon b1Icon = new ImageIcon("lib/yellowUp24.png");
			ImageIcon b2Icon = new ImageIcon("lib/yellowDown24.png");   
			
			stButton1.setIcon(b1Icon);
			stButton1.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
							
			stButton2.setIcon(b2Icon);
			stButton2.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
		}
		else {
			bgColor = Color.RED;
	        textColor = Color.WHITE;
			
	        ImageIcon b1Icon = new ImageIcon("lib/whiteUp24.png");
			ImageIcon b2Icon = new ImageIcon("lib/whiteDown24.png"); 
			
			stButton1.setIcon(b1Icon);
			stButton1.setBorder(BorderFactory.createLineBorder(Color.WHITE));	
			
			stButton2.setIcon(b2Icon);
			stButton2.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		}
        
		updateBackgroundColor(bgColor);
		updateValueColor(textColor);		
		
		// The step readout is recolored only in split mode, using the same zero/nonzero rule as
		// the HV value.
		if(split) {
		
			Integer step_voltage_value = new Integer(splitValue.getText());	 	
			
			if(step_voltage_value.intValue() == 0){			
				bgColor = Color.BLUE;
				textColor = Color.YELLOW;
			}
			else {
				bgColor = Color.RED;
				textColor = Color.WHITE;
			}
				
			splitValue.setForeground(textColor);			
			
			stepCounter.setBackground(bgColor);
			stepCounterDisplay.setBackground(bgColor);
		}
		
		// Revalidates so the changed borders and icons are laid out again.
		revalidate();
	}
	
	protected void issueHVCommand(int HV) {
		
		 // The device takes the voltage in units of 5, written as hex. For example, 850 / 5 = 170,
		 // which is sent as "aa".
		 String setHV = new String(Integer.toHexString(HV / 5));
    	 stGui.stCommand.setHighVoltage(setHV);	
	}
	
	protected void updateValueColor(Color textColor) {
		
		value.setForeground(textColor);
		hvValue.setForeground(textColor);		
	}
	
	/**
	 * Paints both the combined-view parts and the split HV box, so whichever layout is showing has
	 * the right color.
	 */
	protected void updateBackgroundColor(Color bgColor) {
				
		counterDisplay.setBackground(bgColor);
		stButton1.setBackground(bgColor);
		stButton2.setBackground(bgColor);		
		counterTools.setBackground(bgColor);
		counter.setBackground(bgColor);
		
		hvCounter.setBackground(bgColor);
		hvCounterDisplay.setBackground(bgColor);
	}
	
	/**
	 * Clamps typed input to 0 and to the device maximum: 800 for ST160, 1200 otherwise. Typing 950
	 * on an ST160 gives 800. setSTPanelValue then rounds down to a multiple of 5, so 803 shows as
	 * 800, and 803/5 = 160 is sent as "a0". Non-numeric text lands in the catch block, which puts
	 * the current value back in the field.
	 */
	protected void stIAction() {
				 
				try{
					int displayValue = Integer.parseInt(stInput.getText());
					if(displayValue < 0) 
						displayValue = 0;
					else if ((displayValue > 1200) && (stGui.stCommand.device != stCommands.ST160)) 
						displayValue = 1200;
					else if ((displayValue > 800) && (stGui.stCommand.device == stCommands.ST160)) 
						displayValue = 800;
					
					setSTPanelValue(displayValue);
					 stInput.setText(value.getText());				
					 updateHVValue();
					 checkFont(value.getText());				 
					 issueHVCommand(displayValue); 				 
					 updatePanelColoring();	 
				}
				catch (Exception e){
					stInput.setText(value.getText());
				}			
			 // Runs whether or not the parse succeeded.
			 stGui.regainFocus();
		} 	
		
	protected void st1Push() {
			
			// Raises the value by incValue and clamps only at the top. For example, 1190 plus an
			// increment of 20 on a non-ST160 device gives 1210, which clamps to 1200.
			int displayValue = Integer.parseInt(value.getText());
			displayValue = displayValue + incValue;
			if ((displayValue > 1200) && (stGui.stCommand.device != stCommands.ST160)) 
				displayValue = 1200;
			else if ((displayValue > 800) && (stGui.stCommand.device == stCommands.ST160)) 
				displayValue = 800;
			
			setSTPanelValue(displayValue);
			
			stInput.setText(value.getText());
			updateHVValue();
			checkFont(value.getText());
			issueHVCommand(displayValue);		 
			updatePanelColoring();	 
			stGui.regainFocus();
		}
      
      protected void st2Push() {
     			
      		// Lowers the value by incValue and clamps only at 0, since subtracting cannot pass the
      		// maximum.
      		int displayValue = Integer.parseInt(value.getText());
    		displayValue = displayValue - incValue;
    		if(displayValue < 0) 
    			displayValue = 0;
    		
    		setSTPanelValue(displayValue);
    		
    		stInput.setText(value.getText());
    		updateHVValue();
    		checkFont(value.getText());
    		issueHVCommand(displayValue);		 
    	    updatePanelColoring();
			stGui.regainFocus();
     }
      
    /**
     * In combined mode the inherited fitting is used. In split mode, each readout starts at a font
     * two-thirds of the panel height and shrinks one point at a time until its text fits (xDim -
     * 30)/2 pixels. With xDim 325 that limit is 147. The two halves are sized independently, and s
     * is not used in split mode.
     */
    protected void checkFont(String s){
	
		if(!split)
			super.checkFont(s);
		else if (split){
			JLabel stepTemp = new JLabel(splitValue.getText());
			JLabel hvTemp = new JLabel(hvValue.getText());
			stepTemp.setFont(new Font("Serif", Font.BOLD, (2 * yDim) / 3));
			hvTemp.setFont(new Font("Serif", Font.BOLD, (2 * yDim) / 3));
			
			// shrink each half's font until its text fits in half the panel width
			FontMetrics fm = stepTemp.getFontMetrics(stepTemp.getFont());
			int size = stepTemp.getFont().getSize();
			int width = fm.stringWidth(stepTemp.getText());				
			if((width) > ((xDim - 30)/2)) {
				while((width) > ((xDim - 30)/2)){
					size-- ;
					stepTemp.setFont(new Font("Serif", Font.BOLD, size));
					width = stepTemp.getFontMetrics(stepTemp.getFont()).stringWidth(stepTemp.getText());
				}
			}
			splitValue.setFont(new Font("Serif", Font.BOLD, size));
			
			fm = hvTemp.getFontMetrics(hvTemp.getFont());
			size = hvTemp.getFont().getSize();
			width = fm.stringWidth(hvTemp.getText());				
			if((width) > ((xDim - 30)/2)) {
				while((width) > ((xDim - 30)/2)){
					size-- ;
					hvTemp.setFont(new Font("Serif", Font.BOLD, size));
					width = hvTemp.getFontMetrics(hvTemp.getFont()).stringWidth(hvTemp.getText());
				}
			}
			hvValue.setFont(new Font("Serif", Font.BOLD, size));
		}
	}
 
	/**
	 * Clamps to 0 to 1200 whatever the device, then rounds down to a multiple of 5: 1197 becomes
	 * 1195 and -10 becomes 0. It only updates the display and sends nothing to the device.
	 */
	public void setSTPanelValue(int i){
    	  
		int displayValue = i;
    	if(displayValue < 0)
    		displayValue = 0;
    	
    	if(displayValue > 1200)
    		displayValue = 1200;
    
    	if(displayValue % 5 != 0) 
    		displayValue = ((displayValue / 5) * 5);
    			
    	value.setText(String.valueOf(displayValue));
    	stInput.setText(value.getText());
    	updateHVValue();
		checkFont(value.getText());	
    	updatePanelColoring();	
    	
    	repaint();
     }
     
    /**
     * The step voltage is clamped to 0 to 100 and rounded down to a multiple of 5, so 37 becomes
     * 35.
     */
    public void setStepVoltageValue(int split_display_value){
	   
    	if(split_display_value < 0)
    		split_display_value = 0;
    	
    	if(split_display_value > 100)
    		 split_display_value = 100;
    
    	if(split_display_value % 5 != 0) 
    		 split_display_value = ((split_display_value / 5) * 5);
    			
    	splitValue.setText(String.valueOf(split_display_value));
    	checkFont(splitValue.getText());
    	updatePanelColoring();		
     }  
     
    /**
     * The guard makes repeated calls do nothing. After the components are swapped, the GUI is
     * resized to its current bounds so the new layout gets sized.
     */
    public void splitHVPanel(){
	   
    	if(!split){
    		removeAll();
    		add(splitTitle);
    		add(splitPanel);
    		split = true;
    		Rectangle bounds = stGui.getBounds();
			stGui.stResize(bounds.width, bounds.height);
    	}
    	
     }
    
    /**
     * Puts back the inherited counterLabel and counter that splitHVPanel removed.
     */
    public void combineHVPanel(){
	   
    	if(split){
    		removeAll();
    		add(counterLabel);
    		add(counter);
    		split = false ;
    		Rectangle bounds = stGui.getBounds();
			stGui.stResize(bounds.width, bounds.height);
			revalidate();
			repaint();
    	}
    	
     }  
    
    /**
     * Returns 0 while combined. getVoltageStep, by contrast, returns the step readout in either
     * mode.
     */
    public int getStepVoltage() {
    	
    	if(split)
    		return (new Integer(splitValue.getText())).intValue();
    	else 
    		return 0;
    }
    
    public boolean isSplit() {
    	
    	return split;
    }
      
    /**
     * Besides storing the new size, this updates the half-width caps of the split boxes and refits
     * fonts for the current mode.
     */
    public void stPanel_resize(int x, int y) {
        	
    	xDim = x;
    	yDim = y;
    	setPreferredSize(new Dimension( xDim, yDim ) );  
    	setMinimumSize(new Dimension( xDim, yDim ) );  
    	hvCounter.setMaximumSize(new Dimension(xDim/2, yDim));
    	stepCounter.setMaximumSize(new Dimension(xDim/2, yDim));
    	checkFont(value.getText());
    }
 
    
     public int getVoltageStep() {
    	 
    	return (new Integer(splitValue.getText())).intValue();
     }
     
     public void setInitialHighVoltage() {
    	
    	  initial_high_voltage = new Integer(value.getText()).intValue();
     }
     
     /**
      * Records 0 when not split, so a combined panel reports no step voltage.
      */
     public void setInitialStepVoltage() {
       	
    	 if(split)
    	   initial_step_voltage = new Integer(splitValue.getText()).intValue();
    	 else
    	   initial_step_voltage = 0;
     }
     
     public int getInitialHighVoltage() {
     
    	return initial_high_voltage;
     }
     
     public int getInitialStepVoltage() {
       	
    	return initial_step_voltage;
     }     
}
