/*
 * Drives ST160, ST260, ST360 and ST370 counters through one GenericComm, taking each command code
 * from the current device's table and decoding replies with getReturnedValue. Every method
 * branches on the device field, which is set at construction or by setDeviceType. A device without
 * a branch has nothing sent and gets the default result (0, -1 or false). ST360 display selection
 * presses DISPSW and rereads RDDISP until the wanted state shows. closeDevice sends the interface
 * code and closes comm, so it must be the last call.
 */
package st160;

public class stCommands
{
  /**
   * Device codes are hex values whose digits spell the model number; for example, ST360 is 0x0360,
   * which is 864 in decimal, so getDeviceType maps them rather than returning device.
   */
  static final int NO_DEVICE  = 0x0000;
  
  static final int ST160      = 0x0160;
  static final int ST260      = 0x0260;
  static final int ST360      = 0x0360;
  static final int ST370      = 0x0370;
  
  int device;

  GenericComm comm;
  SerialComm  sComm;
  
  /**
   * When true, command methods print trace lines to standard output. The constructor reads this
   * field right after its false initializer, so the constructor's trace line appears only if that
   * initializer changes.
   */
  boolean echo = false;

  public stCommands(int deviceType,
                    GenericComm c)
  {
    if(echo) System.out.println("Device ID = " + deviceType);
    device = deviceType;
    comm = c;
    sComm = null;
  }

  public void setDeviceType(int deviceType)
  {
      device = deviceType;
  }

  /**
   * Maps the device code to its plain model number, for example 0x0260 to 260; NO_DEVICE or any
   * unknown code gives -1.
   */
  public int getDeviceType()
  {
    if(device == ST160)
      return 160;
    else if(device == ST260)
      return 260;
    else if(device == ST360)
      return 360;
    else if(device == ST370)
      return 370;
    else return -1;
  }

  /**
   * Stores the SerialComm in sComm only; commands keep going through comm until setSerialComm or
   * setUSBComm replaces it.
   */
  public void addSerialComm(SerialComm s)
  {
      sComm = s;
  }

  public void setSerialComm(SerialComm s)
  {
      comm = s;
  }

  public void setUSBComm(GenericComm u)
  {
      comm = u;
  }

  /**
   * ST160 uses the code named SETHV_360 from its own table; an ST260 gets no command.
   */
  public void setHighVoltage(String setValue)
  {
      if(echo) System.out.println("Set High Voltage");
      if(device == ST160)
          comm.sendCommand(st160Commands.SETHV_360, setValue);
      else if(device == ST360)
          comm.sendCommand(st360Commands.SETHV_360, setValue);
      else if(device == ST370)
          comm.sendCommand(st370Commands.SETHV_370, setValue);
  }

  /**
   * The only setter sent to all four models, each with its own table's code.
   */
  public void setPresetTime(String setValue)
  {
      if(echo) System.out.println("set Preset time");
      if(device == ST160)
          comm.sendCommand(st160Commands.SETPTIME_360, setValue);
      else if(device == ST260)
          comm.sendCommand(st260Commands.SETPTIME_260, setValue);
      else if(device == ST360)
          comm.sendCommand(st360Commands.SETPTIME_360, setValue);
      else if(device == ST370)
          comm.sendCommand(st370Commands.SETPTIME_370, setValue);
  }

  /**
   * Only ST360 and ST370 are sent a volume; nothing is sent to other devices.
   */
  public void setVolume(String setValue)
  {
      if(echo) System.out.println("set volume");
      if(device == ST360)
          comm.sendCommand(st360Commands.SETVOLUME, setValue);
      else if(device == ST370)
          comm.sendCommand(st370Commands.SETVOLUME, setValue);
  }

  public void setAlarmPoint(String setValue)
  {
      if(echo) System.out.println("set alarm point");
      if(device == ST360)
          comm.sendCommand(st360Commands.SETALARM_360, setValue);
      else if(device == ST370)
          comm.sendCommand(st370Commands.SETALARM_370, setValue);
  }

  
  /**
   * Sends SETCPS only to ST360. When display is true, it then steps the display through
   * displayRate, whereas setCPM always steps to the CPM view.
   */
  public void setCPS(boolean display)
  {
    if(echo) System.out.println("set CPS");
    if(device == ST360)
      {
        comm.sendCommand(st360Commands.SETCPS);
        if(display)
	          displayRate();
      }
  }

  
  public void setCPM()
  {
    if(echo) System.out.println("set CPM");
    if(device == ST360)
      {
        comm.sendCommand(st360Commands.SETCPM);
        displayCPMRate();
      }
  }

  /**
   * Returns -1 for devices other than ST360, but 0 when an ST360 reply cannot be decoded, so
   * callers can tell an unsupported device from a failed read.
   */
  public int getInstrumentState()
  {
      if(echo) System.out.println("get instrument state");
      int retValue = -1;
      String state;
      if(device == ST360)
      {
          state = comm.sendCommand(st360Commands.RDDISP);
          retValue = getReturnedValue(state).intValue();
      }
      return retValue;
  }

  public void displayHighVoltage()
  {
    if(echo) System.out.println("display high voltage");
    Integer intState;
    String state;
    if(device == ST160)
      {
        comm.sendCommand(st160Commands.DSPHV);
      }
    else if(device == ST360)
      {
        // Steps the ST360 display until RDDISP decodes to 3; for example, starting from state 1,
        // it presses DISPSW and rereads until 3 arrives or five presses are used.
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        // the display goes round five states: past them the instrument does not answer
        for(int steps = 0; intState.intValue() != 3 && steps < 5; steps++)
          {
            comm.sendCommand(st360Commands.DISPSW);
            state = comm.sendCommand(st360Commands.RDDISP);
            intState = getReturnedValue(state);
          }
      }
  }
  
  public void displayTime()
  {
    if(echo) System.out.println("display time");
    Integer intState;
    String state;
    if(device == ST160)
      {
        comm.sendCommand(st160Commands.DSPTIME);
      }
      else if(device == ST360)
      {
        // Uses the same stepping as displayHighVoltage, aiming for display state 1.
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        for(int steps = 0; intState.intValue() != 1 && steps < 5; steps++)
          {
            comm.sendCommand(st360Commands.DISPSW);
            state = comm.sendCommand(st360Commands.RDDISP);
            intState = getReturnedValue(state);
          }
      }
  }
  
  public void displayRate()
  {
    if(echo) System.out.println("display rate");
    Integer intState;
    String state;
    if(device == ST360)
      {
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        // step the display until it shows the rate (2) or the CPM rate (7), at most once round
        int steps = 0;
        // Makes at most five presses; for example, states 0, 1, 2 stop after two presses, with the
        // 2 caught by the test at the top of the next pass.
        do
          {
            if(intState.intValue() == 2)
              break;
            comm.sendCommand(st360Commands.DISPSW);
            intState = getInstrumentState();
          }
        while(intState.intValue() != 7 && ++steps < 5);
      }
  }

  public void displayCPMRate()
  {
    if(echo) System.out.println("display CPM Rate");
    Integer intState;
    String state;
    if(device == ST360)
      {
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        // step the display until it shows the CPM rate (7) or the rate (2), at most once round
        int steps = 0;
        // Mirrors displayRate, with 7 as the target and 2 accepted on the way.
        do
          {
            if(intState.intValue() == 7)
              break;
            comm.sendCommand(st360Commands.DISPSW);
            intState = getInstrumentState();
          }
        while(intState.intValue() != 2 && ++steps < 5);
      }
  }
  
  public void displayAlarmPoint()
  {
    if(echo) System.out.println("display alarm point");
    Integer intState;
    String state;
    if(device == ST360)
      {
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        // Uses the same stepping as displayHighVoltage, aiming for display state 4.
        for(int steps = 0; intState.intValue() != 4 && steps < 5; steps++)
          {
            comm.sendCommand(st360Commands.DISPSW);
            state = comm.sendCommand(st360Commands.RDDISP);
            intState = getReturnedValue(state);
          }
      }
  }

  public void displayCounts()
  {
    if(echo) System.out.println("display counts");
    Integer intState;
    String state;
    if(device == ST160)
      {
        // On ST160, a display state of 1 sends DSPHV through displayHighVoltage and a state of 2
        // sends DSPTIME through displayTime; any other state sends nothing.
        state = comm.sendCommand(st160Commands.RDDISP);
        intState = getReturnedValue(state);
        if(intState.intValue() == 1)
          displayHighVoltage();
        else if(intState.intValue() == 2)
          displayTime();
      }
    else if(device == ST360)
      {
        state = comm.sendCommand(st360Commands.RDDISP);
        intState = getReturnedValue(state);
        // Unlike the other ST360 loops, this one has no press limit: it ends only when the decoded
        // state is 0, which a failed decode also yields.
        while(intState.intValue() != 0)
          {
            comm.sendCommand(st360Commands.DISPSW);
            state = comm.sendCommand(st360Commands.RDDISP);
            intState = getReturnedValue(state);
          }
      }
  }

  public void closeDevice()
  {
      if(echo) System.out.println("close device");
      if(device == ST160)
          {
	      // Each model is sent its interface code only while comm is open, and comm is closed
	      // afterwards in every case, including unknown devices.
	      if(comm.isCommOpen())
                  comm.sendCommand(st160Commands.INTFO);
	  }
      else if(device == ST260)
	  {
	      // st260Commands has no INTFO entry, so the code is written out here; it equals INTFO in
	      // the other tables.
	      if(comm.isCommOpen())
                  comm.sendCommand("0x50");
	  }
      else if(device == ST360)
          {
    	      if(comm.isCommOpen())
                  comm.sendCommand(st360Commands.INTFO);
	  }
      else if(device == ST370)
          {
    	      if(comm.isCommOpen())
                  comm.sendCommand(st370Commands.INTFO);
	  }

      comm.closeComm();
  }



  /**
   * Replaces the first two characters with 0x, so 4801F4 becomes 0x01F4; it throws on null or on a
   * string shorter than two characters.
   */
  protected String removeLeadingCommand(String s)
      {
	  s = s.substring(2);
	  s = new String("0x" + s);
	  return s;
      }

  /**
   * Decodes a reply whose first two characters echo the command and whose rest is hex: 4801F4
   * becomes 0x01F4, which is 500. A null reply stays null, and the NullPointerException from
   * decode is caught. A one-character reply skips the prefix swap and is decoded as decimal. A
   * two-character reply leaves just 0x, which fails. Failures and values past Integer.MAX_VALUE,
   * such as 0xFFFFFFFF, print a message and return 0, so every path returns a non-null Integer and
   * a bad read looks like zero.
   */
  protected Integer getReturnedValue(String s)
      {
	  String os = s;

	  try
	      {
                  if(s != null)
                      {
                          s = s.substring(2);
                          s = new String("0x" + s);
                      }
	      }
	  catch(StringIndexOutOfBoundsException sioobe)
	      {
	      }
	  Integer intState;
	  try
	      {
		  intState = Integer.decode(s);
	      }
	  catch(NumberFormatException e)
	      {
		  System.out.println("Exception Thrown!  NumberFormatException - " + e.getMessage() + "  :s = " + s);
                  System.out.println("\tReturned String = " + os);
	    intState = new Integer(0);
	      }
	  catch(Exception e)
	      {
		  System.out.println("Exception Thrown! - " + e.getMessage() + "  :s = " + s);
		  intState = new Integer(0);
	      }
	  return intState;
      }

  /**
   * Decodes exactly as the one-argument form does; cmd only labels the error messages.
   */
  protected Integer getReturnedValue(String s, String cmd)
      {
	  String os = s;

	  try
	      {
                  if(s != null)
                      {
                          s = s.substring(2);
                          s = new String("0x" + s);
                      }
	      }
	  catch(StringIndexOutOfBoundsException sioobe)
	      {
	      }
	  Integer intState;
	  try
	      {
		  intState = Integer.decode(s);
	      }
	  catch(NumberFormatException e)
	      {
		  System.out.println("For command " + cmd +
				     "Exception Thrown!  NumberFormatException - " + e.getMessage() + "  :s = " + s);
                  System.out.println("\tReturned String = " + os);
	    intState = new Integer(0);
	      }
	  catch(Exception e)
	      {
		  System.out.println("For command " + cmd + " Exception Thrown! - " + e.getMessage() + "  :s = " + s);
		  intState = new Integer(0);
	      }
	  return intState;
      }

  public void startCounts()
  {
      if(echo) System.out.println("Start Counts");
          if(device == ST160)
              comm.sendCommand(st160Commands.STARTSW);
	  else if(device == ST260)
	      comm.sendCommand(st260Commands.STARTSW);
          else if(device == ST360)
              comm.sendCommand(st360Commands.STARTSW);
	  else if(device == ST370)
              comm.sendCommand(st370Commands.STARTSW);
  }

  public void stopCounts()
  {
    if(echo) System.out.println("Stop Counts");
    if(device == ST160)
            comm.sendCommand(st160Commands.STOPSW);
    else if(device == ST260)
	    comm.sendCommand(st260Commands.STOPSW);
    else if(device == ST360)
            comm.sendCommand(st360Commands.STOPSW);
    else if(device == ST370)
            comm.sendCommand(st370Commands.STOPSW);
  }

  public Integer readCounts()
  {
    if(echo) System.out.println("Read Counts");
      Integer retValue = new Integer(0);
      String counts;
      if(device == ST160)
          {
              counts = comm.sendCommand(st160Commands.RDCNTS);
              retValue = getReturnedValue(counts, st160Commands.RDCNTS);
          }
      else if(device == ST260)
          {
              counts = comm.sendCommand(st260Commands.RDCNTS);
	      // A reply that does not start with 40, the echo of RDCNTS, is printed raw for diagnosis
	      // but is still decoded.
	      if(counts.startsWith("40") == false)
		  System.out.println("Counts Raw = " + counts);
              retValue = getReturnedValue(counts, st260Commands.RDCNTS);
          }
      else if(device == ST360)
          {
              counts = comm.sendCommand(st360Commands.RDCNTS);
              retValue = getReturnedValue(counts, st360Commands.RDCNTS);
          }
      else if(device == ST370)
          {
              counts = comm.sendCommand(st370Commands.RDCNTS);
              retValue = getReturnedValue(counts, st370Commands.RDCNTS);
          }
      return retValue;
  }

  public Integer readElapsedTime()
  {
    if(echo) System.out.println("read elapsed time");
      Integer retValue = new Integer(0);
      String eTime;
      if(device == ST160)
          {
              eTime = comm.sendCommand(st160Commands.RDETIME);
              retValue = getReturnedValue(eTime, st160Commands.RDETIME);
          }
      else if(device == ST260)
          {
              eTime = comm.sendCommand(st260Commands.RDETIME);
	      // Prints the raw reply as readCounts does, keyed on 42 for RDETIME.
	      if(eTime.startsWith("42") == false)
		  System.out.println("Elapsed Time Raw = " + eTime);
              retValue = getReturnedValue(eTime, st260Commands.RDETIME);
          }
      else if(device == ST360)
      {
          eTime = comm.sendCommand(st360Commands.RDETIME);
          retValue = getReturnedValue(eTime, st360Commands.RDETIME);
      }
      else if(device == ST370)
      {
          eTime = comm.sendCommand(st370Commands.RDETIME);
          retValue = getReturnedValue(eTime, st370Commands.RDETIME);
      }
      return retValue;
  }

  /**
   * Returns true only when the decoded mode is exactly 1; unknown devices keep mode 0 and so read
   * false.
   */
  public boolean readMode()
  {
      if(echo)
	  {
	      System.out.println("Read Mode");
	      System.out.println("Device Types = " + ST160 + " " + ST260 + " " + ST360 + " " + ST370);
	      System.out.println("Device = " + device);
	  }
      Integer mode = new Integer(0);
      boolean reading = false;
      if(device == ST160)
          mode = getReturnedValue(comm.sendCommand(st160Commands.RDMODE));
      else if(device == ST260)
          mode = getReturnedValue(comm.sendCommand(st260Commands.RDMODE));
      else if(device == ST360)
          {
              mode = getReturnedValue(comm.sendCommand(st360Commands.RDMODE));
	      if(mode == null)
		  System.out.println("Get Mode == null - Problem");
          }
      else if(device == ST370)
          {
              mode = getReturnedValue(comm.sendCommand(st370Commands.RDMODE));
	      if(mode == null)
		  System.out.println("Get Mode == null - Problem");
          }
      if(mode.intValue() == 1)
          reading = true;
      return reading;
  }

  public Integer readPresetTime()
  {
    if(echo) System.out.println("read preset time");
      Integer pTime = new Integer(0);
      if(device == ST160)
          pTime = getReturnedValue(comm.sendCommand(st160Commands.RDPTIME));
      else if(device == ST260)
          pTime = getReturnedValue(comm.sendCommand(st260Commands.RDPTIME));
      else if(device == ST360)
          pTime = getReturnedValue(comm.sendCommand(st360Commands.RDPTIME));
      else if(device == ST370)
	  {
              pTime = getReturnedValue(comm.sendCommand(st370Commands.RDPTIME));
	      if(pTime == null)
		  System.out.println("Get pTime == null - Problem");
	  }
      return pTime;
  }

  public Integer readHighVoltage()
  {
    if(echo) System.out.println("read high voltage");
      Integer hv = new Integer(0);
      if(device == ST160)
          hv = getReturnedValue(comm.sendCommand(st160Commands.RDVOLTS));
      else if(device == ST260)
	  {
              hv = getReturnedValue(comm.sendCommand(st260Commands.RDVOLTS));
	      // ST260 replies are multiplied by 5, so a decoded 180 reports 900.
	      hv = hv * 5;
	  }
      else if(device == ST360)
          hv = getReturnedValue(comm.sendCommand(st360Commands.RDVOLTS));
      else if(device == ST370)
          {
              hv = getReturnedValue(comm.sendCommand(st370Commands.RDVOLTS));
	      if(hv == null)
		  System.out.println("Get hv == null - Problem");
	  }
      return hv;
  }
  
  public Integer readCPS()
  {
    if(echo) System.out.println("Read CPS");
    Integer cps = new Integer(0);
    if(device == ST160)
      cps = getReturnedValue(comm.sendCommand(st160Commands.RDCPS));
    else if(device == ST260)
        cps = getReturnedValue(comm.sendCommand(st260Commands.RDCPS));
    else if(device == ST360)
      cps = getReturnedValue(comm.sendCommand(st360Commands.RDCPS));
    else if(device == ST370)
	{
	    cps = getReturnedValue(comm.sendCommand(st370Commands.RDCPS));
	    if(cps == null)
		System.out.println("Get cps == null - Problem");
	}
    return cps;
  }

  /**
   * Sends RDRANGE only for ST260 and does not decode the reply, so the return is always 0;
   * st260Listener calls this between its voltage and battery reads.
   */
  public Integer readRateRange()
      {
	  Integer rate_range = new Integer(0);
	  if(device == ST260)
	      comm.sendCommand(st260Commands.RDRANGE);
	  return rate_range;
      }

  /**
   * Other devices get 0 with no command sent; st260Listener averages this raw ST260 value and
   * scales it to a percentage.
   */
  public Integer readBattery()
      {
	  Integer battery_life = new Integer(0);
	  if(device == ST260)
	      battery_life = getReturnedValue(comm.sendCommand(st260Commands.RDBATTERY));
	  return battery_life;
      }
  
  public Integer readVolume()
  {
    if(echo) System.out.println("Read Volume");
    Integer volume = new Integer(0);
    if(device == ST360)
      volume = getReturnedValue(comm.sendCommand(st360Commands.RDVOL));
    else if(device == ST370)
	{
	    volume = getReturnedValue(comm.sendCommand(st370Commands.RDVOL));
	    if(volume == null)
		System.out.println("Get volume == null - Problem");
	}
    return volume;
  }
  
  public Integer readAlarm()
  {
    if(echo) System.out.println("Read Alarm");
    Integer alarm = new Integer(0);
    if(device == ST360)
      alarm = getReturnedValue(comm.sendCommand(st360Commands.RDALARM));
    else if(device == ST370)
	{
	    alarm = getReturnedValue(comm.sendCommand(st370Commands.RDALARM));
	    if(alarm == null)
		System.out.println("Get alarm == null - Problem");
	}
    return alarm;
  }

      /**
       * Performs the same RDDISP read as getInstrumentState, but devices other than ST360 get 0
       * rather than -1.
       */
      public Integer readDisplay()
      {
	  if(echo) System.out.println("read display");
	  Integer displayMode = new Integer(0);
	  if(device == ST360)
	      {
		  String state = comm.sendCommand(st360Commands.RDDISP);
		  displayMode = getReturnedValue(state);
	      }
	  return displayMode;
      }

      /**
       * ERASE goes to ST260, ST360 and ST370; an ST160 is sent nothing.
       */
      public void reset()
      {
	  if(echo) System.out.println("reset");
	  if(device == ST160)
	  {
	      // not supported on st160
	  }
	  else if(device == ST260)
	      {
		  comm.sendCommand(st260Commands.ERASE);
	      }
	  else if(device == ST360)
	      {
		  comm.sendCommand(st360Commands.ERASE);
	      }
	  else if(device == ST370)
	      {
		  comm.sendCommand(st370Commands.ERASE);
	      }
      }
}
