/*
 * Routes the counter window's menu and toolbar actions to file, print, clipboard, run-control,
 * port-selection, help and per-device configuration work, keeping shared state on the GUI object's
 * stateValues, data and device fields. Counting runs go through one runThread held in run:
 * startCounts creates and starts it or wakes it from pause, stopCounts pauses it, and stopRun,
 * clearData and exitProgram finish it. Data files are tab-separated text read line by line into
 * the GUI and written back through its writeData. Before data is discarded, openFile, clearData
 * and exitProgram ask whether to save it.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;

public class actionControl implements Printable, ClipboardOwner {

	GUI stGui;
	/**
	 * Counting thread; null before the first run and after stopRun or runPlateau drop it. A
	 * finished thread can stay here, so callers test isAlive as well as null.
	 */
	runThread run;
	/**
	 * Rebuilt by print on every call; its length is the highest page index that still prints.
	 */
	int [] pageBreaks;
	PrinterJob job;
	/**
	 * Page setup chosen in printSetup and reused by printData; null until one of them first runs.
	 */
	PageFormat actionPageFormat=null;
	/**
	 * Built by selectComm and disposed by either button listener in constructPortSelectionDialog.
	 */
	JDialog select_port_dialog;
	JComboBox ports;
	String lastPath=null;
	/**
	 * Lines per printed page, used by print both to count pages and to bound the rows on pages
	 * after the first.
	 */
	int port_lines = 54;
	int landscape_lines = 38;
	DialogControl dialogs;

	public actionControl(GUI g) {
		stGui = g;
		dialogs = new DialogControl(stGui);
		run=null;
		pageBreaks=null;
	}

	/**
	 * Loads a tab-separated data file in place of the shown data, offering to save existing data
	 * first.
	 */
	public void openFile() {
		// Cancel abandons the open; No goes on and discards the current data.
		if(stGui.data.isPopulated()){
			int result=saveDataDialog();
			if(result==JOptionPane.YES_OPTION){
				saveFile();
			}else if(result==JOptionPane.CANCEL_OPTION){
				return;
			}
		}
		// Starts the chooser in the directory last used for opening or saving, if one is recorded.
		String open_location = (stGui.stateValues).getFileOpenLocation();
		JFileChooser open_file;
		if(open_location!=null){
			open_file=new JFileChooser(open_location);
		}else{
			open_file=new JFileChooser();
		}

		FileFilter type=new TSVFilter();
		open_file.setFileFilter(type);

		int retValue = open_file.showOpenDialog(stGui);
		if(retValue==JFileChooser.APPROVE_OPTION){
			// The display is cleared before reading so the file's rows replace the old data rather
			// than follow it.
			stGui.data.clearDisplay();
			try {
				BufferedReader br = new BufferedReader(new FileReader(open_file.getSelectedFile()));
				String line;
				// Each line goes to readData for parsing; readLine returns null at end of file,
				// which ends the loop.
				do{
					line = br.readLine();
					if(line!=null){
						stGui.readData(line);
					}
				}while(line!=null);
				br.close();
				//The settings read are those of the data now shown.
				stGui.hVoltage.setInitialHighVoltage();
				stGui.hVoltage.setInitialStepVoltage();
				stGui.pTime.setInitialPresetTime();
				stGui.runs.setInitialRuns();

				// File options are re-enabled and the directory remembered only after a read
				// without exception; on an exception the message is printed and any rows read so
				// far stay shown.
				stGui.menu.enableFileOptions();
				stGui.toolBar.enableFileOptions();
				stGui.stateValues.setFileOpenLocation(open_file.getCurrentDirectory().getPath());

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		// Runs even when the chooser is cancelled, so kept data still has its Clear button
		// enabled.
		if(stGui.data.isPopulated()){
			stGui.toolBar.enableClear();
		}
	}

	/**
	 * With a target recorded by saveFileAs the data is written there without a chooser; otherwise
	 * a chooser asks for the file. Either way ".tsv" is added unless the last dot-separated piece
	 * is exactly "tsv": "run1" becomes "run1.tsv", "run1.tsv" stays, and "run.TSV" becomes
	 * "run.TSV.tsv" because compareTo is case-sensitive.
	 */
	public void saveFile() {
		File save_target = (stGui.stateValues).getSaveFileTarget();
		if(save_target!=null){
			System.out.println("Hey, no file chooser, just save to file " + save_target.getName());
			String mf=save_target.getAbsolutePath();
			BufferedWriter out;
			try {
				String [] split = mf.split("\\.");
				if(split[split.length-1].compareTo("tsv")!=0){
					out = new BufferedWriter(new FileWriter(mf + ".tsv"));
				}else{
					out = new BufferedWriter(new FileWriter(mf));
				}
				stGui.writeData(out);
				// The save-needed flag is cleared only after writeData returns without an
				// exception.
				stGui.stateValues.setSaveNeeded(false);
			}catch (Exception e) {
				stGui.menu.warningDialog("Data Not Saved:  " + e.getMessage(), "Save Warning");
			}
		}else{
			try {
				String open_location = (stGui.stateValues).getFileOpenLocation();
				JFileChooser save_file;
				if(open_location!=null){
					save_file=new JFileChooser(open_location);
				}else{
					// Without a remembered directory the chooser opens in the process's working
					// directory.
					save_file = new JFileChooser(".");
				}
				FileFilter filter=new TSVFilter();
				save_file.setOpaque(true);
				save_file.setFileFilter(filter);
				int result=save_file.showSaveDialog(stGui);
				if(result==JFileChooser.APPROVE_OPTION){
					String mf=save_file.getSelectedFile().getAbsolutePath();
					// The directory is remembered before writing, so it is kept even if the write
					// then fails. This branch does not record a save target, so the next saveFile
					// shows the chooser again.
					stGui.stateValues.setFileOpenLocation(save_file.getCurrentDirectory().getPath());

					BufferedWriter out;
					String [] split = mf.split("\\.");
					if(split[split.length-1].compareTo("tsv")!=0){
						out = new BufferedWriter(new FileWriter(mf + ".tsv"));
					}else{
						out = new BufferedWriter(new FileWriter(mf));
					}

					stGui.writeData(out);
					stGui.stateValues.setSaveNeeded(false);
				}
			}catch (IOException e) {
				stGui.menu.warningDialog("Data Not Saved:  " + e.getMessage(), "Save Warning");
			}
		}
	}

	/**
	 * Repeats the chooser until the user picks a file that does not yet exist or confirms
	 * overwriting one; cancelling the chooser breaks out and nothing is written.
	 */
	public void saveFileAs() {

		int ret=1;
		int result=-1;

		// These UIManager keys are global defaults, so every later option pane also gets the grey
		// background.
		UIManager.put("OptionPane.background", new ColorUIResource(192,192,192));
		UIManager.put("Panel.background", new ColorUIResource(192,192,192));

		try {
			String open_location = (stGui.stateValues).getFileOpenLocation();
			JFileChooser save_file;
			if(open_location!=null){
				save_file=new JFileChooser(open_location);
			}else{
				save_file = new JFileChooser(".");
			}
			FileFilter filter=new TSVFilter();
			save_file.setOpaque(true);
			String f;
			String mf;
			File save;

			do{
				save_file.setFileFilter(filter);
				result=save_file.showSaveDialog(stGui);
				if(result!=JFileChooser.APPROVE_OPTION){
					break;
				}
				f=save_file.getSelectedFile().getName();
				mf=save_file.getSelectedFile().getAbsolutePath();
				// The existence check uses the path with ".tsv" added when missing, so choosing
				// "run1" asks about overwriting "run1.tsv".
				save=new File(mf.endsWith(".tsv") ? mf : mf + ".tsv");
				if(save.exists()){
					// OK ends the loop; Cancel or closing the dialog shows the chooser again. The
					// YES_OPTION set for a new file ends the loop too, since JOptionPane gives
					// YES_OPTION and OK_OPTION the same value.
					ret = JOptionPane.showConfirmDialog(stGui,"Overwrite Existing File: " + f,
							"File Exist",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
					System.out.println("\tJoption return value " + ret);
				}else{
					ret=JOptionPane.YES_OPTION;
				}

			}while(ret!=JOptionPane.OK_OPTION);


			if(result==JFileChooser.APPROVE_OPTION){
				f=save_file.getSelectedFile().getName();
				mf=save_file.getSelectedFile().getAbsolutePath();
				// The recorded target is the path as chosen, without the added extension; saveFile
				// adds ".tsv" again when it writes, so "run1" is stored and "run1.tsv" written.
				save=new File(mf);
				BufferedWriter out;
				String [] split = mf.split("\\.");
				if(split[split.length-1].compareTo("tsv")!=0){
					out = new BufferedWriter(new FileWriter(mf + ".tsv"));
				}else{
					out = new BufferedWriter(new FileWriter(mf));
				}
				stGui.writeData(out);
				stGui.stateValues.setSaveNeeded(false);
				stGui.stateValues.setSaveFileTarget(save);
				stGui.stateValues.setFileOpenLocation(save_file.getCurrentDirectory().getPath());
			}
		}catch (IOException e) {
			stGui.menu.warningDialog("Data Not Saved:  " + e.getMessage(), "Save Warning");
		}
	}

	/**
	 * Clears the shown data and device counters; save says whether to offer saving first. A No to
	 * the running-run prompt or Cancel to the save prompt leaves everything as it was.
	 */
	public void clearData(boolean save) {

		if(run!=null && run.isAlive()){
			int i = confirmClearDialog("Runs remaining, confirm clear data?");
			if(i==JOptionPane.NO_OPTION){
				return;
			}
		}
		if(save){
			int i=saveDataDialog();
			if(i==JOptionPane.YES_OPTION){
				saveFile();
			}else if(i==JOptionPane.CANCEL_OPTION){
				return;
			}
		}
		// Device counters and displays are reset only when a device command object exists; rate
		// meters are cleared only while active.
		if(stGui.stCommand!=null){
			stGui.stCommand.reset();
			stGui.counts.clearDisplay();
			stGui.eTime.clearDisplay();
			if(stGui.device_state.isDigitalRateActive()){
				stGui.drm.clear();
			}
			if(stGui.device_state.isAnalogRateActive()){
				stGui.arm.setRate(0);
			}
		}
		if(stGui.data.isPopulated()){
			stGui.data.clearDisplay();
			stGui.toolBar.disableClear();
		}
		// The run thread is finished last, after the displays are cleared.
		if(run!=null && run.isAlive()){
			run.cleanupAndFinishRun();
			run=null;
		}
	}

	/**
	 * Prints the data with a 36-point margin on each side, which is half an inch at 72 points per
	 * inch.
	 */
	public void printData() {

		job=PrinterJob.getPrinterJob();

		if(actionPageFormat==null){
			actionPageFormat=job.defaultPage();
		}

		// getPaper returns a copy, so the changed paper must be set back on the format to take
		// effect.
		Paper paper= actionPageFormat.getPaper();
		double margin=36;
		paper.setImageableArea(margin, margin, paper.getWidth()-(margin*2), paper.getHeight()-(margin*2));
		actionPageFormat.setPaper(paper);


		// The job calls this class's print for each page; printDialog returns false when the user
		// cancels, and then nothing prints.
		job.setPrintable(this,actionPageFormat);
		boolean p=job.printDialog();
		if(p){
			try {
				job.print();
			} catch (PrinterException e) {
				stGui.menu.warningDialog("Data Not Printed:  " + e.getMessage(), "Print Warning");
			}
		}
	}

	/**
	 * Shows the page setup dialog seeded with the stored format, or the default one at first use,
	 * and keeps the result for printData.
	 */
	public void printSetup(){
		job = PrinterJob.getPrinterJob();

		if(actionPageFormat==null){
			actionPageFormat=job.pageDialog(job.defaultPage());
		}else{
			actionPageFormat=job.pageDialog(actionPageFormat);
		}
		if(job.isCancelled()){
			printData();
		}
	}

	public void startCounts(int initialPause, boolean clear_check) {

		if(run==null || !run.isAlive()){
			if(clear_check && (stGui.stateValues).useExperiementClear() && stGui.data.isPopulated()){
				int i=confirmClearDialog("Clear Existing Data");
				if(i==JOptionPane.YES_OPTION){
					clearData(stGui.stateValues.save_on_clear);
				}
			}
			run = new runThread(stGui,stGui.runs.getDisplayValue(),stGui.stateValues.getPauseTime(),stGui.hVoltage.getStepVoltage(),initialPause);
			stGui.hVoltage.setInitialHighVoltage();
			stGui.hVoltage.setInitialStepVoltage();
			stGui.pTime.setInitialPresetTime();
			stGui.runs.setInitialRuns();
			stGui.menu.disableFileOptions();
			run.start();
		}
		if(run != null && run.paused) {
			synchronized(run) {
				run.paused = false;
				run.notify();
			}
			stGui.toolBar.setCountingButtonState();
			(stGui.stateValues).setSaveNeeded(true);
		}else{
			(stGui.stateValues).setSaveNeeded(true);
			stGui.toolBar.setCountingButtonState();
		}
	}

	public void stopCounts(){
		if(run!=null && run.isAlive()) {
			stGui.stCommand.stopCounts();
			synchronized(run) {
				run.paused = true;
			}

		}
		stGui.toolBar.setStopButtonState();
		stGui.menu.enableFileOptions();
		stGui.toolBar.enableFileOptions();
	}

	public void stopRun(){
		if(run!=null && run.isAlive()) {
			stopCounts();
			run.cleanupAndFinishRun();
		}
		run = null;
	}


	/**
	 * Printable callback: the job calls it for page indices from 0 until it gets NO_SUCH_PAGE. The
	 * origin moves to the imageable area, then the device transform is rescaled so its scale
	 * factors (portrait) or shear factors (landscape) equal scale; a transform rotated for
	 * landscape carries its factors in the shear terms.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		int number_of_lines=0;
		Graphics2D g2d=(Graphics2D)g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		double scale=7;
		if(System.getProperty("os.name").startsWith("Mac")) scale=1;
		AffineTransform af=g2d.getTransform();
		if(pf.getOrientation()==PageFormat.PORTRAIT) {
			double xScale = scale / af.getScaleX();
			double yScale = scale / af.getScaleY();
			g2d.scale(xScale, yScale);
		}else{
			double xScale = scale / af.getShearX();
			double yScale = scale / af.getShearY();
			g2d.scale(yScale,-xScale);
		}
		System.out.println("After Transform" + g2d.getTransform());

		// Page count is rows plus 12 header lines, minus one, divided by the lines per page. For
		// 100 rows in portrait, (112 - 1) / 54 = 2, so indices 0, 1 and 2 print and index 3
		// returns NO_SUCH_PAGE.
		int dataRows = stGui.data.getNumberOfRows();
		number_of_lines=dataRows+12;

		Font font=new Font("Courier",Font.PLAIN,11);
		FontMetrics metrics=g.getFontMetrics(font);
		int lineHeight=metrics.getHeight()-1;
		int lpp=(int)(pf.getImageableHeight()/lineHeight);

		if(pf.getOrientation()==PageFormat.PORTRAIT) {
			number_of_lines=(number_of_lines-1)/port_lines;
		}else{
			number_of_lines=(number_of_lines-1)/landscape_lines;
		}

		pageBreaks = new int [number_of_lines];

		if(pageIndex>pageBreaks.length) return NO_SUCH_PAGE;

		g2d.setFont(font);
		int lineNumber=1;

		// Page 0 holds the header and at most 42 data rows in portrait, or 26 in landscape.
		int rows_per_page=42;
		int lines_per_page=port_lines;
		int xOffSet=0;
		int yOffSet=0;

		if(pf.getOrientation()==PageFormat.LANDSCAPE){
			xOffSet=0;
			yOffSet=(int)((af.getTranslateX()-4698)*.143);
			rows_per_page=26;
			lines_per_page=landscape_lines;
		}

		// The first page lists the summary, alarm and volume lines only for ST360 devices, a blank
		// line and the column headings, then the first rows.
		if(pageIndex==0){
			g2d.setColor(Color.BLACK);
			Object [] summary=stGui.data.dataSummary();
			g2d.drawString("Description  ",xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("Number of Runs " + summary[0].toString(),xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("Preset Time    "+summary[1].toString(),xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("Pause Time     "+(stGui.stateValues).getPauseTime(),xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			if(stGui.getDeviceType()==stCommands.ST360){
				g2d.drawString("Alarm Level    " + stGui.stCommand.readAlarm(), xOffSet,yOffSet+lineNumber*lineHeight);
				lineNumber++;
			}
			g2d.drawString("High Voltage   "+summary[2].toString(),xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("Step Voltage   "+summary[3].toString(),xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			if(stGui.getDeviceType()==stCommands.ST360){
				g2d.drawString("Volume         " + stGui.stCommand.readVolume(), xOffSet,yOffSet+lineNumber*lineHeight);
				lineNumber++;
			}
			lineNumber++;
			g2d.drawString("Run    High             Elapsed",xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("Number Voltage Counts   Time    Date/Time",xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			g2d.drawString("------ ------- -------- ------- ----------------------",xOffSet,yOffSet+lineNumber*lineHeight);
			lineNumber++;
			for(int i=0;(i<rows_per_page) && (i < dataRows);i++){
				g2d.drawString(stGui.data.writeFormattedLine(i),xOffSet,yOffSet+lineNumber*lineHeight);
				lineNumber++;
			}
		}

		if(pageIndex>0){
			// Later pages start after the first page's rows and hold lines_per_page rows each.
			// Portrait page 1 prints rows 42 to 95 and page 2 starts at 96; landscape page 1
			// prints rows 26 to 63. The start formula agrees with the loop bound because
			// rows_per_page + 12 equals lines_per_page in both orientations.
			int startRow=((pageIndex-1)*(rows_per_page+12))+rows_per_page;

			lineNumber=1;
			for(int i=startRow;(i<dataRows) && (i<(pageIndex*lines_per_page)+rows_per_page);i++){
				g2d.drawString(stGui.data.writeFormattedLine(i),xOffSet,yOffSet+lineNumber*lineHeight);
				lineNumber++;
			}
		}
		return PAGE_EXISTS;
	}

	/**
	 * Returns YES, NO or CANCEL, or CLOSED_OPTION when dismissed; callers act only on YES and
	 * CANCEL, so dismissing works like No.
	 */
	public int saveDataDialog() {
		UIManager.put("OptionPane.background", new ColorUIResource(192,192,192));
		UIManager.put("Panel.background", new ColorUIResource(192,192,192));

		return JOptionPane.showConfirmDialog(stGui, "Save Current Data?",
			"Data Present", JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/**
	 * Yes/No prompt with the given message; callers act on the answer they test for.
	 */
	public int confirmClearDialog(String s) {
		UIManager.put("OptionPane.background", new ColorUIResource(192,192,192));
		UIManager.put("Panel.background", new ColorUIResource(192,192,192));

		return JOptionPane.showConfirmDialog(stGui, s,
			"Data Present", JOptionPane.YES_NO_OPTION);
	}

	//Copy data to the clipboard
	public void copyData() {
		// Builds tab-separated text with the same layout as the printout, including the
		// description from stateValues and every data row, and puts it on the system clipboard
		// with this object as owner, so lostOwnership gets the notice.
		Object [] summary=stGui.data.dataSummary();
		int dataRows=stGui.data.getNumberOfRows();
		String clipString=new String();

		clipString=clipString.concat("Description\t"+(stGui.stateValues).getDescription()+"\n");
		clipString=clipString.concat("Number of Runs\t"+summary[0].toString()+"\n");
		clipString=clipString.concat("Preset Time\t"+summary[1].toString()+"\n");
		clipString=clipString.concat("Pause Time\t"+(stGui.stateValues).getPauseTime()+"\n");
		if(stGui.getDeviceType()==stCommands.ST360){
			clipString=clipString.concat("Alarm Level\t" + stGui.stCommand.readAlarm() + "\n");
		}
		clipString=clipString.concat("High Voltage\t"+summary[2].toString()+"\n");
		clipString=clipString.concat("Step Voltage\t"+summary[3].toString()+"\n");
		if(stGui.getDeviceType()==stCommands.ST360){
			clipString=clipString.concat("Volume\t\t" + stGui.stCommand.readVolume() + "\n");
		}
		clipString=clipString.concat("\nRun\tHigh\t\tElapsed\nNumber\tVoltage\tCounts\tTime\tData/Time\n");
		clipString=clipString.concat("------\t-------\t-------\t-------\t----------------------\n");
		for(int i=0;i<dataRows;i++){
			clipString=clipString.concat(stGui.data.writeTabSeparatedLine(i)+"\n");
		}
		StringSelection stringSelection = new StringSelection( clipString );
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents( stringSelection, this );
	}

	/**
	 * The dialog is modal, so setVisible blocks until a button disposes it. Subtracting 100 and 87
	 * from the window's centre roughly centres the 200 by 160 dialog on it.
	 */
	public void selectComm() {
		select_port_dialog=new JDialog(stGui,"Select Port",true);	//Make modal
		select_port_dialog.setMinimumSize(new Dimension(200,160));
		select_port_dialog.setPreferredSize(new Dimension(200,160));
		select_port_dialog.setLocation(stGui.getLocation().x + (stGui.getBounds().width/2) - 100,
			stGui.getLocation().y + (stGui.getBounds().height/2) - 87);
		select_port_dialog.getContentPane().add(constructPortSelectionDialog());
		select_port_dialog.setVisible(true);
	}

	/**
	 * The port list is read from SerialComm when the panel is built, so it shows the ports present
	 * when the dialog opens.
	 */
	protected JPanel constructPortSelectionDialog() {
		JPanel port_selection = new JPanel();
		JPanel select;
		JPanel buttons;
		port_selection.setOpaque(true);
		port_selection.setBackground(Color.LIGHT_GRAY);
		port_selection.setLayout(new BoxLayout(port_selection,BoxLayout.PAGE_AXIS));

		select = new JPanel();
		select.setOpaque(true);
		select.setBackground(Color.LIGHT_GRAY);
		select.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Communications"));

		buttons = new JPanel();
		buttons.setOpaque(true);
		buttons.setBackground(Color.LIGHT_GRAY);

		ports=new JComboBox(SerialComm.getComList());
		JLabel l = new JLabel("Select Port");
		select.add(l);
		select.add(ports);

		JButton connect=new JButton("Connect");
		JButton cancel=new JButton("Cancel");
		buttons.add(connect);
		buttons.add(cancel);

		port_selection.add(Box.createVerticalStrut(10));
		port_selection.add(select);
		port_selection.add(buttons);

		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A port is opened only when no connection is open and one is selected; the dialog
				// closes either way.
				if(!stGui.isCommOpen()){
					String port=(String)ports.getSelectedItem();
					if(port!=null){
						stGui.openSerial(port);
					}
				}
				select_port_dialog.dispose();
			}
		});

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select_port_dialog.dispose();
			}
		});

		return port_selection;
	}

	/**
	 * Asks the GUI to find and open the device again.
	 */
	public void resync() {
		stGui.tryOpenDevice();
	}

	/**
	 * Stores a voltage sweep as the run settings. Runs are (end - start) / step + 1 with integer
	 * division: 600 to 1000 in steps of 50 gives 400 / 50 + 1 = 9; a step of 0 throws
	 * ArithmeticException.
	 */
	public void runPlateau(int voltage_start,int voltage_end,int voltage_step,int time,boolean graph){
		stGui.stateValues.setPlateau(voltage_start, voltage_end,voltage_step, time);
		int runs = (voltage_end-voltage_start)/voltage_step + 1;
		stGui.stateValues.setRunNumber(runs);
		(stGui.stateValues).setHighVoltage(voltage_start);
		(stGui.stateValues).setStepVoltage(voltage_step);
		(stGui.stateValues).setPresetTime(time);
		// Dropping the reference makes the next startCounts build a new thread with these
		// settings.
		run=null;
		if(graph){
			// Graphs data columns 1 and 2, titled as high voltage against counts.
			GraphModel gm = new GraphModel("Plateau","High Voltage","Counts",stGui.data.getDataPoints(1,2),GraphModel.NO_MIN_VALUE,0,1,2,true);
			stGui.createGraphWindow(gm);
		}
	}

	/**
	 * Stores half-life settings and optionally graphs data columns 0 and 2, titled as run number
	 * against counts.
	 */
	public void runHalfLife(int runs, int time, int highVoltage, boolean graph) {
		stGui.stateValues.setHalfLife(runs,time,highVoltage);
		stGui.stateValues.setRunNumber(runs);
		stGui.stateValues.setHighVoltage(highVoltage);
		stGui.stateValues.setPresetTime(time);
		if(graph){
			GraphModel gm = new GraphModel("Half Life","Run Number","Counts",stGui.data.getDataPoints(0,2),GraphModel.NO_MIN_VALUE,0,0,2,true);
			stGui.createGraphWindow(gm);
		}
	}


    /**
     * Nothing to release: the clipboard text is a one-off copy.
     */
    public void lostOwnership( Clipboard aClipboard, Transferable aContents ){
    	//do nothing
    }

    /**
     * Loads the help set from a jar under lib, relative to the working directory; if loading fails
     * the message is printed and no help is shown.
     */
    public void displayHelp() {
		HelpSet hs;
		try{
			URL jarURL = new URL("jar:file:lib/STX_Help.jar!/main_ar.hs");
            System.out.println("jarURL = " + jarURL.getPath());
            hs = new HelpSet(null, jarURL);
		}catch (Exception ee) {
		    System.out.println("HelpSet " + ee.getMessage());
		    return;
		}

		HelpBroker hb = hs.createHelpBroker();
		hb.setDisplayed(true);
    }

	/**
	 * The run is finished before the save prompt. Cancel sets DO_NOTHING_ON_CLOSE so the window
	 * stays open. Configuration is saved only while the serial link is open, keyed by serial
	 * number and device type, before the device is closed and the process exits.
	 */
	public void exitProgram() {


		if(run!=null && run.isAlive()){
			stopCounts();
			run.cleanupAndFinishRun();
			run=null;
		}

		if(stGui.data !=null && stGui.data.isPopulated()){
			int retValue=saveDataDialog();
			if(retValue==JOptionPane.YES_OPTION){
				saveFile();
			}else if(retValue==JOptionPane.CANCEL_OPTION){
				stGui.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				return;
			}
		}
		if(stGui.isCommOpen()){
			if(stGui.comm != null && stGui.comm.isCommOpen()){
				saveConfig(stGui.comm.getSerialNumber(),stGui.getDeviceType());
			}
			stGui.stCommand.closeDevice();
		}

		stGui.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		stGui.dispose();
		System.exit(0);
	}

	/**
	 * Each line is split on ";" and checked by validConfig, so the last line decides the state. A
	 * missing file, or a device type with no file name, disables the config button; read errors
	 * are ignored.
	 */
	public void readConfig(int serial_number,int device){

		File config_file = getFileForConfig(serial_number,device);
		String line=null;
		if(config_file!=null && config_file.exists()){
			try{
				//if the file exists, open it and read lines
				BufferedReader in=new BufferedReader(new FileReader(config_file));
				do{
					line=in.readLine();
					if(line!=null){
						String [] cut = line.split(";");
						validConfig(cut);
					}
				}while(line!=null);
				in.close();
			}catch (Exception e){}
		}else{
			stGui.toolBar.setConfigEnable(false);
		}
	}

	/**
	 * Expects four fields: five flag characters each '0' or '1', then voltage, preset time and
	 * runs as integers. "10100;900;3;10" gives flags true, false, true, false, false. Flag 0 also
	 * becomes save_on_clear; any bad field marks the configuration invalid and disables the
	 * button.
	 */
	protected void validConfig(String [] config){

		boolean valid = true;
		String flags = new String();
		Integer volt = null;
		Integer ptime = null;
		Integer runs = null;
		boolean[] preference_state = new boolean[5];

		if(config.length != 4){
			stGui.stateValues.setValidConfig(false);
			valid =false;
		}else{
			flags=config[0];
			try{
				volt=new Integer(config[1]);
				ptime=new Integer(config[2]);
				runs=new Integer(config[3]);
			}catch (Exception e){
				System.out.println("validConfig - " + e.getMessage());
				valid=false;
			}
		}

		// With the wrong field count flags stays empty, so this length check also fails.
		if(!valid || flags.length() != 5){
			valid=false;
		}else{
			for(int i=0;i<5;i++){
				char sub=flags.charAt(i);
				if(sub != '0' && sub != '1'){
					valid=false;
				}else{
					if(sub=='0'){
						preference_state[i]=false;
					}else{
						preference_state[i]=true;
					}
				}
			}
		}

		if(valid){
			stGui.stateValues.setPreferenceState(preference_state);
			stGui.stateValues.setPreferenceVoltage(volt);
			stGui.stateValues.setPreferencePresetTime(ptime);
			stGui.stateValues.setPreferenceRuns(runs);
			stGui.stateValues.save_on_clear=preference_state[0];
			stGui.stateValues.setValidConfig(true);
			stGui.toolBar.setConfigEnable(true);
		}else{
			System.out.println("Not Valid");
			stGui.stateValues.setValidConfig(false);
			stGui.toolBar.setConfigEnable(false);
		}
	}

	/**
	 * Writes one line in the format validConfig reads. Flags 1 and 2 take the device's current
	 * high voltage and preset time, and flag 3 the maximum runs, in place of the stored
	 * preferences; write errors are ignored.
	 */
	public void saveConfig(int serial_number,int device) {

		File config_file = getFileForConfig(serial_number,device);

		boolean[] pref_state = stGui.menu.getBooleanPreferenceState();
		String state = stGui.menu.getPreferenceState();
		Integer voltage =stGui.stateValues.getPreferenceVoltage();

		if(pref_state[1]){
			voltage=stGui.stCommand.readHighVoltage();
		}

		Integer time=stGui.stateValues.getPreferencePresetTime();
		if(pref_state[2]){
			time=stGui.stCommand.readPresetTime();
		}

		Integer runs=stGui.stateValues.getPreferenceRuns();
		if(pref_state[3]){
			runs=stGui.stateValues.getMaxRuns();
		}

		String write_out= new String(state+";"+voltage+";"+time+";"+runs);

		try{
			BufferedWriter out=new BufferedWriter(new FileWriter(config_file));
			out.write(write_out);
			out.close();
		}catch( Exception e){}
	}

	/**
	 * Builds names such as "cfg/st160_1234.cfg" for an ST160 with serial 1234, relative to the
	 * working directory; other device types give null.
	 */
	protected File getFileForConfig(int serial_number, int device){
		String file_name = new String();
		if(device==stCommands.ST160){
			file_name=new String("st160_"+serial_number+".cfg");
		}else if(device==stCommands.ST360){
			file_name=new String("st360_"+serial_number+".cfg");
		}else if(device==stCommands.ST370){
			file_name=new String("st370_"+serial_number+".cfg");
		}else{
			return null;
		}
		return new File("cfg/"+file_name);
	}

	/**
	 * A value of -1 means the preference is unset and leaves the setting alone. The preset-time
	 * preference is an index into valueControl.time, looked up before it is stored.
	 */
	public void loadConfig(){
			int volt = stGui.stateValues.getPreferenceVoltage();
			int time = stGui.stateValues.getPreferencePresetTime();
			int runs = stGui.stateValues.getPreferenceRuns();

			if(volt!=-1) stGui.stateValues.setHighVoltage(volt);
			if(time!=-1){
				time = new Integer(valueControl.time[time]);
				stGui.stateValues.setPresetTime(time);
			}
			if(runs!=-1) stGui.stateValues.setRunNumber(runs);

	}

	public boolean isConnected(){
		if(stGui.isCommOpen()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The listener is stored in stateValues so stop260Listener and is260ListenerActive can find
	 * it.
	 */
	public void start260Listener(){
		st260Listener l_260 = new st260Listener(stGui);
		l_260.startTimer();
		stGui.stateValues.set260Listener(l_260);
	}
	/**
	 * Clearing the slot makes is260ListenerActive return false afterwards.
	 */
	public void stop260Listener(){
		stGui.stateValues.get260Listener().stopTimer();
		stGui.stateValues.set260Listener(null);
	}
	public boolean is260ListenerActive(){
		st260Listener l_260 = stGui.stateValues.get260Listener();

		if(l_260==null){
			return false;
		}
		if(l_260.isRunning()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Panel text codes: 0 shows counts, 1 rate, 2 the analog view.
	 */
	public void countsDisplay(){
		stGui.counts.setPanelText(0);
	}

	public void rateDisplay(){
		stGui.counts.setPanelText(1);
	}

	public void analogDisplay(){
		stGui.counts.setPanelText(2);
	}

	/**
	 * The meter is repainted so it shows the newly stored rate.
	 */
	public void setAnalogRate(int i){
		stGui.stateValues.setAnalogRate(i);
		stGui.arm.repaint();
	}

	public int getAnalogRate(){
		return stGui.stateValues.getAnalogRate();
	}

	/**
	 * The status is marked inactive so clearData no longer resets this meter.
	 */
	public void killAnalogRateMeter(){
		stGui.device_state.setAnalogRateStatus(false);
		stGui.arm.dispose();
	}

	public boolean isAutoScaling(){
		return stGui.stateValues.isAutoScaling();
	}

	public void setAutoScaling(boolean b){
		stGui.stateValues.setAutoScale(b);
	}

	/**
	 * Also updates the view menu's radio buttons to match the panel.
	 */
	public void setCountsPanelDisplay(int type){
		stGui.counts.setPanelText(type);
		stGui.menu.setViewAnalogRadio(type);
	}
	
	/**
	 * File filter that also reports its extension.
	 */
	protected abstract class MFilter extends FileFilter{	
		public abstract String getExtension();
	}
	
	/**
	 * Accepts directories so the user can browse, plus files ending exactly in ".tsv", which is
	 * case-sensitive.
	 */
	protected class TSVFilter extends MFilter{
		public boolean accept(File f) {
			if(f.isDirectory()){
				return true;
			}

			if(f.toString().endsWith(".tsv")){
				return true;
			}else{
				return false;
			}
		}

		public String getDescription() {
			return "TSV File";
		}

		public String getExtension() {
			return ".tsv";
		}
	}
}
