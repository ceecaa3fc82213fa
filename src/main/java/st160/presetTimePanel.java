/*
 * Picks a preset time from the 55-entry table in stGui.stateValues.time by index, using only the
 * up/down buttons. Each press moves timeIndex by one, clamped to 0 to 54. It then shows that
 * entry, refits the font and sends the index to the device as hex.
 */
package st160;

public class presetTimePanel extends stPanel {

	int timeIndex;
	
	int initial_preset_time;
	
	public presetTimePanel(int x, int y, GUI g){
		
		super(x, y, "Preset Time:", true, 1, g);
		timeIndex = 0;
		
		// keyboard input will not be part of the preset time panel
		counterTools.remove(stInput);
 		this.revalidate();
	}

      protected void st1Push() {
		
    	  timeIndex ++;
    	  // At the top, pressing up stays at 54, which is sent as "36".
    	  if(timeIndex >= 55)
    		  timeIndex = 55 - 1;    	 
    	  value.setText(stGui.stateValues.time[timeIndex]);
    	  checkFont(value.getText());
    	  stGui.stCommand.setPresetTime(Integer.toHexString(timeIndex));
    	  stGui.regainFocus();    	  
      }
      
      protected void st2Push() {
  		
    	  	timeIndex --;
    	  	if(timeIndex < 0)
    	  		timeIndex = 0;
      	   	
      	  value.setText(stGui.stateValues.time[timeIndex]);
      	 
    	checkFont(value.getText());
    	stGui.stCommand.setPresetTime(Integer.toHexString(timeIndex));
    	stGui.regainFocus();  
      	}
      
      public String getHexTimeIndex(){
    	  
    	  int tIndex = 0;
    	  // Searches for the table entry matching the displayed text and returns its index in hex.
    	  // If nothing matches, the loop runs out and returns 55, which is "37".
    	  for(tIndex = 0; tIndex < 55; tIndex++)
    		  if(stGui.stateValues.time[tIndex] == value.getText())
    			  break;
    	  
    	  return Integer.toHexString(tIndex);
      }
      
      public void setSTPanelValue(int i){
   	   
      // There is no range check, so i must be 0 to 54 or the table lookup throws. Unlike the
      // buttons, this sends nothing to the device.
      timeIndex = i;
      System.out.println("Time Index = " + timeIndex);
      System.out.println("Value = " + stGui.stateValues.time[timeIndex]);
      value.setText(stGui.stateValues.time[timeIndex]);
      checkFont(value.getText());
      }
      
       public void setInitialPresetTime() {
    	
    	  // The current table entry must parse as an integer.
    	  initial_preset_time = (Integer.valueOf(stGui.stateValues.time[timeIndex])).intValue();
       }
       
       public int getInitialPresetTime() {
         	
    	  return initial_preset_time;
       }

}
