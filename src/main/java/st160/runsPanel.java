/*
 * Keeps a non-negative run counter as text in the panel's value field, with stInput mirroring it:
 * st1Push adds one, stIAction accepts typed entries, decrementRuns counts down, and setInitialRuns
 * snapshots the count for getInitialRuns. Methods that parse value throw if it ever holds a
 * non-number.
 */
package st160;

public class runsPanel extends stPanel
{
    int initial_runs;


    public runsPanel(int x, int y, GUI g)
    {
	super(x, y, "Runs Remaining:", true, 1, g);
    }


    public void decrementRuns()
    {
	Integer displayValue = new Integer(value.getText());
	// Stops at zero, so 0 stays 0; unlike st1Push, this leaves stInput unchanged.
	if(displayValue.intValue() > 0)
	    {
		displayValue--;
	    }
	value.setText(Integer.toString(displayValue.intValue()));
	checkFont(value.getText());
    }


    @Override
    protected void st1Push()
    {
	int displayValue = Integer.parseInt(value.getText());
	if(displayValue < 900000) displayValue++;
	value.setText(Integer.toString(displayValue));
	stInput.setText(value.getText());
	checkFont(value.getText());
	stGui.regainFocus();
    }

    @Override
    protected void stIAction()
    {
	try
	    {
		int displayValue = Integer.parseInt(stInput.getText());
		// Clamps typed input to 0..900000 and writes the clamped text back to the input field; for
		// example, -3 becomes 0 and 1000000 becomes 900000.
		if(displayValue < 0)
		    {
			displayValue = 0;
			stInput.setText("0");
		    }
		else if(displayValue > 900000)
		    {
			displayValue = 900000;
			stInput.setText("900000");
		    }
		value.setText(String.valueOf(displayValue));
		checkFont(value.getText());
	    }
	catch(Exception ex)
	    {
		stInput.setText(value.getText());
	    }
	stGui.regainFocus();
    }

    public void setInitialRuns()
    {
	initial_runs = Integer.valueOf(value.getText()).intValue();
    }

    public void setCurrentRuns(int i)
    {
	String run = Integer.toString(i);
	stInput.setText(run);
	value.setText(run);
    }

    public int getCurrentRuns()
    {
	return Integer.valueOf(value.getText()).intValue();
    }


    public int getInitialRuns()
    {
	return initial_runs;
    }

}
