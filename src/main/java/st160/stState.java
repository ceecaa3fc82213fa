/*
 * Holds the flags for which graph and rate displays are active, plus the rate unit, behind plain
 * setters and getters with no checks.
 */
package st160;

/**
 *
 * Which windows are open and the rate unit.
 *
 */
public class stState {

	boolean connected;
	boolean graph_active = false;
	boolean analog_rate_active = false;
	boolean digital_rate_active = false;
	/**
	 * The Counts panel treats only 2 as per second and multiplies by 60 for any other value.
	 */
	int rate_type = 2;  //2 counts per second, 1 counts per minute.

	public stState(boolean c) {
		connected = c;
	}

	public void setGraphActive(boolean b) {
		graph_active = b;
	}

	public boolean isGraphActive() {
		return graph_active;
	}

	public void setAnalogRateStatus(boolean b) {
		analog_rate_active = b;
	}

	public boolean isAnalogRateActive() {
		return analog_rate_active;
	}

	public void setDigitalRateStatus(boolean b) {
		digital_rate_active = b;
	}

	public boolean isDigitalRateActive() {
		return digital_rate_active;
	}

	public void setRateType(int i) {
		rate_type = i;
	}

	public int getRateType() {
		return rate_type;
	}
}
