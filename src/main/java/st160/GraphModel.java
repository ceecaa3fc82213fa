package st160;

/**
 *
 * Class to hold the graph model.
 *
 */
public class GraphModel {

    /**
     * Returned by getMinValue for empty data, and also means no user minimum. A data minimum of
     * exactly -1 is therefore replaced by 0 as well.
     */
    static final int NO_MIN_VALUE = -1;
    String gTitle;
    String xAxis;
    String yAxis;
    int[] data_points; //Integer x is stored at even indexes y at odd.
    int x_range_min, x_range_max, y_range_min, y_range_max;
    int x_step = 2;
    int y_step = 2;
    int[] x_ticks;
    int[] y_ticks;
    int ticks;
    int x_data_column, y_data_column;
    int userXMin, userYMin;
    boolean allData = true;

    /**
     * The x and y ranges come from the interleaved points. A user minimum can only lower the start
     * of a range, never raise it.
     */
    public GraphModel(String title, String xa, String ya,
            int[] data, int minXValue, int minYValue,
            int xColumn, int yColumn, boolean all) {
        gTitle = title;
        xAxis = xa;
        yAxis = ya;
        data_points = data;
        // Counts points, not array entries.
        ticks = data_points.length / 2;
        userXMin = minXValue;
        userYMin = minYValue;
        x_data_column = xColumn;
        y_data_column = yColumn;
        allData = all;

        //Now sort out the indexing.
        x_range_min = getMinValue(data_points, 0, 1);
        y_range_min = getMinValue(data_points, 1, 1);
        x_range_max = getMaxValue(data_points, 0, 1);
        y_range_max = getMaxValue(data_points, 1, 1);

        //Check and see if any NO_MIN_VALUES were detected.
        if (x_range_min == NO_MIN_VALUE) {
            x_range_min = 0;
        }
        if (y_range_min == NO_MIN_VALUE) {
            y_range_min = 0;
        }

        //Check and see if the user has set any minimum values.
        if (userXMin != NO_MIN_VALUE && userXMin < x_range_min) {
            x_range_min = userXMin;
        }
        if (userYMin != NO_MIN_VALUE && userYMin < y_range_min) {
            y_range_min = userYMin;
        }

        //Now construct the ranges.
        x_step = constructStepValue(x_range_min, x_range_max, x_step);
        y_step = constructStepValue(y_range_min, y_range_max, y_step);

    }

    public void updateData(int[] data) {
        data_points = data;
        ticks = data_points.length / 2;

        //Now sort out the indexing.
        x_range_min = getMinValue(data_points, 0, 1);
        y_range_min = getMinValue(data_points, 1, 1);
        x_range_max = getMaxValue(data_points, 0, 1);
        y_range_max = getMaxValue(data_points, 1, 1);

        //Check and see if any NO_MIN_VALUES were detected.
        if (x_range_min == NO_MIN_VALUE) {
            x_range_min = 0;
        }
        if (y_range_min == NO_MIN_VALUE) {
            y_range_min = 0;
        }

        //Check and see if the user has set any minimum values.
        if (userXMin != NO_MIN_VALUE && userXMin < x_range_min) {
            x_range_min = userXMin;
        }
        if (userYMin != NO_MIN_VALUE && userYMin < y_range_min) {
            y_range_min = userYMin;
        }

        //Now construct the ranges.
        x_step = constructStepValue(x_range_min, x_range_max, x_step);
        y_step = constructStepValue(y_range_min, y_range_max, y_step);

    }

    /**
     * Reads every (1 + skipValue)-th entry starting at startValue: with 0,1 these are the x
     * values, with 1,1 the y values. Empty input returns NO_MIN_VALUE.
     */
    public int getMinValue(int[] data, int startValue, int skipValue) {
        int min = NO_MIN_VALUE;
        for (int i = startValue; i < data.length; i = i + 1 + skipValue) {
            //Take data[i] if it is less than min or it is the first.
            if (data[i] < min || i == startValue) {
                min = data[i];
            }
        }
        return min;
    }

    public int getMaxValue(int[] data, int startValue, int skipValue) {
        // Starting from 0 means data that is all negative reports 0.
        int max = 0;
        for (int i = startValue; i < data.length; i = i + 1 + skipValue) {
            if (data[i] > max) {
                max = data[i];
            }
        }
        return max;
    }

    /**
     * An axis spans 20 steps, and the current step is kept while it still covers the range.
     * Otherwise range/20 is rounded up to 2, 4, 6, 8 or 10 times a power of ten: a range of 900
     * with step 2 gives 45, the 4 becomes 6, so the step is 60. updateData therefore never reduces
     * a step.
     */
    public int constructStepValue(int min, int max, int currentStep) {
        int range = (max - min);
        int m = 0;
        int p = 0;
        if (currentStep * 20 >= range) {
            return currentStep;
        }
        range = range / 20;
        int i = range;
        //Count the decimal magnitude of the range.
        while (i >= 10) {
            ++m;
            i = i / 10;
        }
        //i will be decimated.  Now configure its value into 2,4,6,8,10.
        if (i < 2) {
            p = 2;
        } else if (i < 4) {
            p = 4;
        } else if (i < 6) {
            p = 6;
        } else if (i < 8) {
            p = 8;
        } else {
            p = 10;
        }
        return p * (int) (Math.pow(10, m));
    }

    public void resizeXAxis(int newStep, int newMin) {
        x_step = newStep;
        x_range_min = newMin;
    }

    public void resizeYAxis(int newStep, int newMin) {
        y_step = newStep;
        y_range_min = newMin;
    }

    public String getGraphTitle() {
        return gTitle;
    }

    public String getXAxisTitle() {
        return xAxis;
    }

    public String getYAxisTitle() {
        return yAxis;
    }

    public int[] getDataPoints() {
        return data_points;
    }

    public int getXTickStartValue() {
        return x_range_min;
    }

    public int getYTickStartValue() {
        return y_range_min;
    }

    public int getXTickStep() {
        return x_step;
    }

    public int getYTickStep() {
        return y_step;
    }

    public int getXMaxRange() {
        // The axis end is always 20 steps past its start and can exceed the data maximum.
        return (x_step * 20 + x_range_min);
    }

    public int getYMaxRange() {
        return (y_step * 20 + y_range_min);
    }

    public int getXMax() {
        return (x_range_max);
    }

    public int getYMax() {
        return (y_range_max);
    }

    public int getYMin() {
        // Recomputed from the raw y values, so it ignores the user minimum and returns -1 when
        // there are no points.
        return getMinValue(data_points, 1, 1);
    }
}
