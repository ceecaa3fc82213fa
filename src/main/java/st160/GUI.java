/*
 * Builds the main window and connects it to a counting device over USB or a serial port. The
 * constructor finds the USB devices and opens one, asking the user to choose when there are
 * several. It then queues createAndShowGUI on the event thread, which lays out the panels and
 * calls tryOpenDevice. That method falls back to the serial ports, and if nothing opens it starts
 * a monitor that watches for a device. Both link types finish in genericOpen, which sets the
 * title, menu, enabled panels and settings. Methods that use menu need tryOpenDevice or
 * genericOpen to have created it first.
 */
package st160;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *
 * This class handles active updates to the user interface.
 *
 */
public class GUI extends JFrame implements KeyListener, MouseListener {

    /**
     * Base panel size handed to the panel constructors; the right-hand panels get half of each, so
     * 300 by 150.
     */
    int xDim = 600;
    int yDim = 300;
    //Alll the sub panels that make up the layout.
    stPanel eTime;  //Used to display the elapsed time.
    stCounts counts;  //Used to display current counts.
    presetTimePanel pTime;  //Panel for preset time.
    highVoltagePanel hVoltage;  //Panel for high voltage.
    stDataPanel data;  //Panel for recording data.
    runsPanel runs;  //Panel for number of runs.
    topToolBar toolBar;  //Top speed bar along top of frame.
    JPanel st;  //Main JPanel to hold all elements above.
    JPanel left, right, total;  //Unused sub panels.
    stMenu menu;  //Menu attached to frame.
    usbCommSTX comm;
    stCommands stCommand;
    communicationMoniterSTX comm_watch_stx; //Moniters USB communication.
    /**
     * Replaced by stState(false) in the constructor before the window is built; genericOpen also
     * handles a null value.
     */
    stState device_state = null;
    digitalRateMeter drm;  //Digital Rate Meter.
    analogRateMeter arm; //Analog Rate Meter.
    Color guiBackGroundColor = Color.LIGHT_GRAY;
    Color dialogBackGroundColor = Color.LIGHT_GRAY;
    valueControl stateValues;
    actionControl actions;
    SerialComm sComm = null;
    GraphModel gm;
    StGraphWindow sgw = null;
    String[] usb_devices;
    boolean lib_comm;  //Flag for library communication.
    boolean stx_comm_mode = false;

    public GUI(String[] usb) {
    }

    /**
     * The communication objects and state holders are created before the window build is queued,
     * because createAndShowGUI and tryOpenDevice read comm, sComm, actions and stateValues.
     */
    public GUI() {

        //Create a communication object.
        comm = new usbCommSTX();
        lib_comm = false;
        // The result may be null, or may hold a single empty name; both cases are checked below
        // before anything is opened.
        usb_devices = comm.getAllUSBDevices();
        stateValues = new valueControl(this);
        //Create a controlling object.
        actions = new actionControl(this);
        //Construct SerialComm object.
        sComm = new SerialComm(this);
        addKeyListener(this);
        // The frame must be focusable so that keyPressed receives the function-key shortcuts.
        setFocusable(true);
        device_state = new stState(false);

        // With more than one device, the dialog stores the user's choice in stateValues; a null
        // choice leaves every device closed, and tryOpenDevice later tries the serial ports.
        if (usb_devices != null && usb_devices.length > 1) {
            //Several STX devices - have user choose.
            actions.dialogs.usbSelectionDialogCommSTX(usb_devices);
            String dev = stateValues.getSelectedSTXDevice();
            // if a device was selected, then open the device
            if (dev != null) {
                comm.openComm(dev);
            }

        } else if (usb_devices != null && usb_devices.length > 0
                && usb_devices[0].length() != 0) {
            // A failed open is only logged here; because comm stays closed, tryOpenDevice moves on
            // to the serial ports.
            if (!comm.openComm(usb_devices[0])) {
                System.out.println("Open Failed");
            }
        }

        // The Swing components are built on the event dispatch thread, after this call returns.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                createAndShowGUI();
            }
        });

        stx_comm_mode = true;
    }

    private void createAndShowGUI() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        DisplayMode dm = gs[0].getDisplayMode();
        // The preferred frame size is four fifths of the first screen's display mode, for example
        // 1536 by 864 on a 1920 by 1080 display.
        Dimension preferred = new Dimension((4 * dm.getWidth()) / 5, (4 * dm.getHeight()) / 5);
        //Construct all different panels displayed.
        counts = new stCounts(xDim, yDim, this);
        data = new stDataPanel(xDim, yDim, "Data:", false, 0, this);
        pTime = new presetTimePanel(xDim / 2, yDim / 2, this);
        eTime = new stPanel(xDim / 2, yDim / 2, "Elapsed Time:", false, 0, this);
        runs = new runsPanel(xDim / 2, yDim / 2, this);
        hVoltage = new highVoltagePanel(xDim / 2, yDim / 2, this);
        //Use the GridBagLayout to arrange the frames

        setLayout(new BorderLayout());
        st = new JPanel();
        st.setPreferredSize(new Dimension((2 * counts.getX()) / 3, 2 * counts.getY()));
        st.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every panel, so each block only overrides the
        // fields it changes; fill BOTH stretches each panel over its cells.
        c.fill = GridBagConstraints.BOTH;
        {
            // Counts and data each span two columns by two rows, stacked in rows 0-1 and 2-3;
            // column 2 holds four one-cell panels in rows 0 to 3.
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.gridheight = 2;
            st.add(counts, c);
        }
        {
            c.gridx = 0;
            c.gridy = 2;
            c.gridwidth = 2;
            c.gridheight = 2;
            st.add(data, c);
        }
        {
            c.gridx = 2;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            st.add(pTime, c);
        }
        {
            // gridwidth and gridheight are still 1 from the preset time block, so the order of
            // these blocks matters.
            c.gridx = 2;
            c.gridy = 1;
            st.add(eTime, c);
        }
        {
            c.gridx = 2;
            c.gridy = 2;
            st.add(runs, c);
        }
        {
            c.gridx = 2;
            c.gridy = 3;
            st.add(hVoltage, c);
        }
        //Add the top speed bar to the content of the main frame.
        toolBar = new topToolBar(this);
        //Centered frame location (computed but not applied).
        int xLoc = (dm.getWidth() / 2) - (preferred.width / 2);
        int yLoc = (dm.getHeight() / 2) - (preferred.height / 2);
        // The toolbar sits in the north and the panel grid fills the centre.
        add(toolBar, BorderLayout.NORTH);
        add(st, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(540, 540));
        this.setPreferredSize(preferred);
        setDefaultLookAndFeelDecorated(true);
        // pack sizes the frame from the preferred size before it is shown; the listeners below are
        // attached after the frame is visible.
        pack();
        this.setVisible(true);

        this.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
            }

            public void focusGained(FocusEvent e) {
            }
        });

        this.addWindowListener(new WindowListener() {

            public void windowActivated(WindowEvent e) {
            }

            public void windowDeactivated(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowOpened(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
            }

            // Closing the window hands off to actions.exitProgram rather than simply disposing the
            // frame.
            public void windowClosing(WindowEvent e) {
                processClose();
            }
        });

        this.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                // Every resize passes the frame's full bounds to stResize, so the panels track the
                // window size.
                Rectangle newSize = e.getComponent().getBounds();
                stResize(newSize.width, newSize.height);
            }
        });

        //--- Attempt to open a device ---
        tryOpenDevice();
    }

    /**
     * A USB link opened in the constructor takes priority, then each serial port is tried. If
     * neither works, a menu is built with only the file options, device input is disabled, and a
     * monitor thread starts in WATCH_FOR_DEVICE mode.
     */
    public void tryOpenDevice() {


        if (comm != null && comm.isCommOpen()) {
            openUSBStx(comm);
        } else if (!tryAllSerialPorts()) {
            //No device connections were established.
            menu = new stMenu(this);
            setJMenuBar(menu.getStMenuBar());
            menu.disableMenuInput();
            menu.enableFileOptions();
            disableDeviceInput();
            setTitle("No Device Connected" + Main.version);
            // A new monitor thread is created each time, because a started thread cannot be
            // started again.
            comm_watch_stx = new communicationMoniterSTX(this);
            comm_watch_stx.setWatchMode(communicationMoniterSTX.WATCH_FOR_DEVICE);
            comm_watch_stx.start();
            toolBar.disableStartStop();
            toolBar.toggleConfigBatteryToolBar(true);

            validate();

        }
    }

    /**
     * 80 pixels of height are reserved; the left panels get two thirds of the width and half the
     * remaining height, and the right panels get one third of the width and a quarter of the
     * height. For example, 900 by 680 gives 600 by 300 and 300 by 150.
     */
    protected void stResize(int x, int y) {
        int adjustment = 80;
        counts.stPanel_resize((2 * x) / 3, (y - adjustment) / 2);
        data.stPanel_resize((2 * x) / 3, (y - adjustment) / 2);
        pTime.stPanel_resize(x / 3, (y - adjustment) / 4);
        hVoltage.stPanel_resize(x / 3, (y - adjustment) / 4);
        eTime.stPanel_resize(x / 3, (y - adjustment) / 4);
        runs.stPanel_resize(x / 3, (y - adjustment) / 4);

    }

    public void eraseAll() {
        counts.clearDisplay();
        data.clearDisplay();
        pTime.clearDisplay();
        eTime.clearDisplay();
        runs.clearDisplay();
        hVoltage.clearDisplay();
        // drm exists only after createDigitalRateWindow, so it is cleared only while the digital
        // rate meter is active.
        if (device_state.isDigitalRateActive()) {
            drm.clear();
        }
    }

    protected void processClose() {
        //Closing the main window.
        actions.exitProgram();
    }

    /**
     * The 260 listener is stopped before the USB link closes. A monitor then watches for the
     * device to return, the stored high voltage is reset to 0, and starting is disabled.
     */
    public void closeDevice() {

        System.out.println("Close Device");
        if (actions.is260ListenerActive()) {
            actions.stop260Listener();
        }
        comm.closeComm();
        setTitle("No Device Connected" + Main.version);
        comm_watch_stx = new communicationMoniterSTX(this);
        comm_watch_stx.setWatchMode(communicationMoniterSTX.WATCH_FOR_DEVICE);
        comm_watch_stx.start();
        stateValues.setHighVoltage(0);
        toolBar.disableStartStop();
        toolBar.toggleConfigBatteryToolBar(true);
        // arm exists only after createAnalogRateWindow, hence the check on the active flag.
        if (device_state.isAnalogRateActive()) {
            arm.deviceLost();
        }
    }

    public void disableDeviceInput() {
        hVoltage.disableTools();
        pTime.disableTools();
        runs.disableTools();
        counts.disableTools();
    }

    /**
     * ST260 enables preset time and runs but disables high voltage and leaves counts unchanged;
     * ST160, ST360 and ST370 enable all four; any other id changes nothing.
     */
    public void enableDeviceInput(int device_model) {

        if (device_model == stCommands.ST260) {
            hVoltage.disableTools();
            pTime.enableTools();
            runs.enableTools();
        } else if (device_model == stCommands.ST160 || device_model == stCommands.ST360
                || device_model == stCommands.ST370) {
            hVoltage.enableTools();
            pTime.enableTools();
            runs.enableTools();
            counts.enableTools();
        }
    }

    public void createDigitalRateWindow() {

        drm = new digitalRateMeter(this);
    }

    public void createAnalogRateWindow() {

        arm = new analogRateMeter(this);
    }

    /**
     * An earlier graph window is disposed only if it is still active or showing. Creating graphs
     * is then disabled on the toolbar and in the menu, which must already exist.
     */
    public void createGraphWindow(GraphModel g) {
        if (sgw != null && (sgw.isActive() || sgw.isShowing())) {
            sgw.dispose();
        }

        gm = g;
        device_state.setGraphActive(true);
        sgw = new StGraphWindow(gm, this);
        toolBar.disableGraph();
        menu.disableCreateGraph();
    }

    /**
     * The ports are tried in list order and the search stops at the first one that opens; on
     * success openSerial has already run genericOpen. An empty list returns false.
     */
    protected boolean tryAllSerialPorts() {
        String[] ports = SerialComm.getComList();
        for (int i = 0; i < ports.length; i++) {
            openSerial(ports[i]);
            if (sComm.isCommOpen()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless a serial link is open; otherwise it returns to the same no-device state
     * that tryOpenDevice sets up.
     */
    public void closeSerialConnection() {
        if (sComm.isCommOpen()) {
            sComm.closeComm();
            comm_watch_stx = new communicationMoniterSTX(this);
            comm_watch_stx.setWatchMode(communicationMoniterSTX.WATCH_FOR_DEVICE);
            comm_watch_stx.start();
            disableDeviceInput();
            menu.disableMenuInput();
            toolBar.disableStartStop();
            setTitle("No Device Connected" + Main.version);
            validate();

        }
    }

    /**
     * If the link is open, INTF2 is sent first; an exception returns false before any monitor
     * starts. A closed link skips the command but continues setup. The 75 ms pause comes before
     * the loss monitor starts and the configuration is read.
     */
    public boolean openUSBStx(usbCommSTX c) {
        comm = c;
        // The title is built before the command so that the exception log can include it.
        String title = new String(" " + comm.getDeviceName() + " - USB - SN " + comm.getSerialNumber());
        if (comm.isCommOpen()) {
            try {
                comm.sendCommand(st160Commands.INTF2);
            } catch (Exception e) {
                System.out.println("openUSB - Exception");
                System.out.println("\tmessage = " + e.getMessage());
                System.out.println("\t" + title);
                return false;
            }
        }

        try {
            //Short pause to let the device settle.
            Thread.sleep(75L);
        } catch (Exception e) {
        }

        //Create a CommMoniterSTX and start it.
        comm_watch_stx = new communicationMoniterSTX(this, comm);
        // This monitor watches for the device being lost, the opposite of the mode used while no
        // device is connected.
        comm_watch_stx.setWatchMode(communicationMoniterSTX.WATCH_FOR_DEVICE_LOSS);
        comm_watch_stx.start();

        //Read in the designated board from the serial number.
        actions.readConfig(comm.getSerialNumber(), getDeviceType());

        //Continue to set up a generic GUI.
        genericOpen(title, comm);
        return true;
    }

    /**
     * A failed open does nothing. On success, any running device-search monitor is ended, because
     * a device is now connected.
     */
    public void openSerial(String port) {
        String title;

        if (sComm.openComm(port)) {
            title = new String("ST" + sComm.getDeviceName() + " - Serial");

            if (comm_watch_stx != null && comm_watch_stx.isAlive()) {
                comm_watch_stx.endWatch();
            }

            //Continue to set up a generic GUI.
            genericOpen(title, sComm);
        }
    }

    /**
     * Shared by the USB and serial paths. The menu is rebuilt for the device model. Settings are
     * either loaded from the configuration or read from the device, with the preset-time index
     * converted to a time.
     */
    protected void genericOpen(String title, GenericComm gc) {

        setTitle(title + Main.version);
        enableDeviceInput(gc.getDeviceID());
        stCommand = new stCommands(gc.getDeviceID(), gc);
        menu = new stMenu(this);
        setJMenuBar(menu.getStMenuBar());
        menu.enableFileOptions();
        if (gc.getDeviceID() == stCommands.ST260) {
            menu.st260MenuEnable();
        } else {
            menu.stNon260MenuEnable();
        }
        if (stateValues.isLoadPrefered()) {
            actions.loadConfig();
        } else {

            stateValues.setHighVoltage(stCommand.readHighVoltage());
            stateValues.setTime(stateValues.convertTimeIndexToPresetTime(stCommand.readPresetTime()));

        }
        if (device_state == null) {
            device_state = new stState(true);
        } else if (!device_state.connected) {
            device_state.connected = true;
        }
        toolBar.allowStart();
        // An ST260 hides the battery/config toolbar, sets counts panel display mode 2 and starts
        // the 260 listener, which closeDevice stops again.
        if (gc.getDeviceID() == stCommands.ST260) {
            toolBar.toggleConfigBatteryToolBar(false);
            actions.setCountsPanelDisplay(2);
            actions.start260Listener();
        } else {
            toolBar.toggleConfigBatteryToolBar(true);
        }

        if (device_state.isAnalogRateActive()) {
            arm.deviceFound();
        }

        validate();
    }

    /**
     * USB is checked first, so when both links are open the USB device id wins; NO_DEVICE is
     * returned when neither is open.
     */
    public int getDeviceType() {
        if (comm != null && comm.isCommOpen()) {
            return comm.getDeviceID();
        } else if (sComm != null && sComm.isCommOpen()) {
            return sComm.getDeviceID();
        } else {
            return stCommands.NO_DEVICE;
        }
    }

    public boolean isCommOpen() {
        if (comm != null && comm.isCommOpen()) {
            return true;
        } else if (sComm != null && sComm.isCommOpen()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes tab-separated "key\tvalue" header lines, a blank line, two column-heading lines, then
     * the data table rows. Alarm and volume are read from the device, or written as 0 when no
     * stCommands exists. The finally block closes the caller's writer even if a write fails.
     */
    public void writeData(BufferedWriter out) throws IOException {
        try {
            out.write("Description\t" + stateValues.getDescription());
            out.newLine();
            out.write("Number of Runs\t" + runs.getInitialRuns());
            out.newLine();
            out.write("Preset Time\t" + pTime.getInitialPresetTime());
            out.newLine();
            out.write("Pause Time\t" + stateValues.getPauseTime());
            out.newLine();
            out.write("Alarm Level\t" + (stCommand != null ? stCommand.readAlarm() : 0));
            out.newLine();
            out.write("High Voltage\t" + hVoltage.getInitialHighVoltage());
            out.newLine();
            out.write("Step Voltage\t" + hVoltage.getInitialStepVoltage());
            out.newLine();
            out.write("Volume\t" + (stCommand != null ? stCommand.readVolume() : 0));
            out.newLine();
            out.newLine();
            out.write("Run\tHigh\t\tElapsed");
            out.newLine();
            out.write("Number\tVoltage\tCounts\tTime\tDate/Time");
            out.newLine();
            data.writeData(out);
        } finally {
            out.close();
        }
    }

    /**
     * Parses one line of the writeData format, always returning true. Lines are split on single
     * whitespace characters and keyed on the first token, so "Number of Runs\t5" gives the tokens
     * Number, of, Runs, 5 and sLine[3] is 5.
     */
    public boolean readData(String line) {
        String sLine[] = line.split("\\s");
        if (line != null) {
            //Check for Key Words.
            if (sLine[0].compareTo("Number") == 0 && sLine[1].compareTo("of") == 0) {
                stateValues.setRunNumber((new Integer(sLine[3])));
            } else if (sLine[0].compareTo("Description") == 0 && sLine.length > 1) {
                String d = new String();
                for (int i = 1; i < sLine.length; ++i) {
                    d = d.concat(sLine[i]);
                    if (i + 1 < sLine.length) {
                        d = d.concat(" ");
                    }
                }
                stateValues.setDescription(d);
            } else if (sLine[0].compareTo("Preset") == 0) {
                // "Preset Time\t60" splits into Preset, Time, 60, so the value is sLine[2]; the
                // same holds for Pause, Alarm, High and Step.
                stateValues.setTime(new Integer(sLine[2]));
            } else if (sLine[0].compareTo("Pause") == 0) {
                stateValues.setPauseTime(new Integer(sLine[2]));
            } else if (sLine[0].compareTo("Alarm") == 0) {
                stateValues.setAlarmPoint(new Integer(sLine[2]));
            } else if (sLine[0].compareTo("High") == 0) {
                stateValues.setHighVoltage(new Integer(sLine[2]));
            } else if (sLine[0].compareTo("Step") == 0) {
                stateValues.setStepVoltage(new Integer(sLine[2]));
            } else if (sLine[0].compareTo("Volume") == 0) {
                // Volume takes the last token instead of a fixed index.
                stateValues.setVolume(new Integer(sLine[sLine.length - 1]));
            } else {
                // The data rows have more than five tokens because the date/time column contains
                // spaces; tokens 4 to 6 are rejoined into the fifth column. Blank lines and both
                // heading lines have five or fewer tokens and are skipped.
                if (sLine.length > 5) {
                    Object[] tableData = new Object[5];
                    tableData[0] = sLine[0];
                    tableData[1] = sLine[1];
                    tableData[2] = sLine[2];
                    tableData[3] = sLine[3];
                    tableData[4] = sLine[4] + " " + sLine[5] + (sLine.length > 6 ? " " + sLine[6] : "");
                    data.addRecord(tableData);
                }
            }
        }
        return true;
    }

    /**
     * Also disables the preset entries in the menu, so menu must already exist.
     */
    public void disablePanelInput() {
        hVoltage.disablePanelInput();
        pTime.disablePanelInput();
        runs.disablePanelInput();
        menu.disableMenuPresets();
    }

    public void enablePanelInput() {
        hVoltage.enablePanelInput();
        pTime.enablePanelInput();
        runs.enablePanelInput();
        menu.enableMenuPresets();
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * F1 to F4 start counts, stop counts, clear data (using the save-on-clear flag) and load the
     * configuration. Ctrl+O and Ctrl+S only print a message.
     */
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_O:
                if (e.isControlDown()) {
                    System.out.println("Open");
                }
                // The O and S key events are consumed even without Ctrl held.
                e.consume();
                break;
            case KeyEvent.VK_S:
                if (e.isControlDown()) {
                    System.out.println("Save");
                }
                e.consume();
                break;
            case KeyEvent.VK_F1:
                actions.startCounts(0, true);
                e.consume();
                break;
            case KeyEvent.VK_F2:
                actions.stopCounts();
                e.consume();
                break;
            case KeyEvent.VK_F3:
                actions.clearData(stateValues.save_on_clear);
                e.consume();
                break;
            case KeyEvent.VK_F4:
                actions.loadConfig();
                e.consume();
                break;
            default:
                break;
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // Any click returns focus to the frame so that the keyboard shortcuts keep reaching
        // keyPressed.
        regainFocus();
        if (SwingUtilities.isRightMouseButton(e)) {
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void regainFocus() {
        requestFocus();
    }
}
