/*
 * Polls an ST260 every 250 ms on a java.util.Timer thread through stGui.stCommand, reading
 * voltage, rate range and battery. The battery value is averaged by stateValues, scaled to 0..100
 * and shown on the tool bar. The voltage reaches stateValues only when unlatchHighVoltage allows
 * it. startTimer must come before stopTimer, and stopTimer before any restart, because startTimer
 * replaces the only Timer reference.
 */
package st160;

import java.util.Timer;
import java.util.TimerTask;

public class st260Listener
{
    Timer st260_listener_timer;
    boolean report_data, running = false;
    GUI stGui;
    int latch_voltage = 0, battery_life_test_value = 100, latch_delay = 5;

    public st260Listener(GUI g)
    {
	stGui = g;
    }

    public void startTimer()
    {
	st260_listener_timer = new Timer();
	st260_listener_timer.scheduleAtFixedRate(new ReadST260(), 0, 250);
	running = true;
    }

    public void stopTimer()
    {
	st260_listener_timer.cancel();
	st260_listener_timer = null;
	running = false;
    }

    public void toggleReportData(boolean b)
    {
	report_data = b;
    }

    public boolean isRunning()
    {
	return running;
    }

    class ReadST260 extends TimerTask
    {

	@Override
	public void run()
	{
	    Integer high_volt,
		battery_life;
	    double battery_average;

	    // request data
	    synchronized(this)
		{
		    high_volt = stGui.stCommand.readHighVoltage();
		    stGui.stCommand.readRateRange();
		    battery_life = stGui.stCommand.readBattery();
		}

	    // scale the averaged battery reading to a 0..100 percentage
	    battery_average = stGui.stateValues.addBatteryMeterData(battery_life);
	    // For example, an average of 220 gives 220 x 1.9608 - 390 = 41.4, truncated to 41;
	    // averages below about 199 clamp to 0 and averages above about 250 clamp to 100.
	    battery_life = new Integer( (int) (battery_average * 1.9608 - 390.0));
	    if(battery_life.intValue() > 100) battery_life = new Integer(100);
	    if(battery_life.intValue() < 0)   battery_life = new Integer(0);

	    if(unlatchHighVoltage(high_volt.intValue()))
		{
		    stGui.stateValues.setHighVoltage(high_volt);
		}
	    stGui.toolBar.setBatteryLife(battery_life);
	}
    }

    /**
     * A zero latch, a zero reading or a change of more than 10 relatches and publishes. Five more
     * small changes still publish, and after that they are held back. For example, with the latch
     * at 900, a reading of 905 shows five times, then nothing shows until a reading leaves
     * 890..910.
     */
    protected boolean unlatchHighVoltage(int voltage)
    {
        if (  (latch_voltage == 0) || (voltage == 0)  )
                {
                    latch_voltage = voltage;
                    return true;
		}
	int change = Math.abs(latch_voltage - voltage);
	if(change > 10)
	    {
		latch_voltage = voltage;
		latch_delay = 5;
		return true;
	    }
	if(latch_delay > 0)
	    {
		latch_delay--;
		return true;
	    }
	return false;
    }
    
}
