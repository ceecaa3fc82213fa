/*
 * Entry point that constructs the GUI; the version suffix is appended to every window title.
 */
package st160;

public class Main {

    public static final String version = " - version 1.2.03";
    public static final String version_number = "1.2.03";

    public Main() {
        new GUI();
    }

    public static void main(String[] args) {
        //Create the gui.
        new Main();
    }
}
