/*
 * Builds modal Swing dialogs: a counts experiment panel and two variants of a USB device picker.
 * Each picker call overwrites the shared data, list and usb_select fields, shows a modal dialog
 * centered on the first screen, and blocks the caller until the dialog closes. The Start handlers
 * read the selected row back from data by its list index, hand the chosen instrument to the GUI's
 * state values, and dispose the dialog; Exit hands off to the GUI's exit action. Because the
 * fields are overwritten, the handlers always act on the most recently built picker.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DialogControl 
{
	JDialog counts_dialog;
	/**
	 * Picker dialog from the latest picker call; the Start handlers dispose it once a usable
	 * selection is made.
	 */
	JDialog usb_select;
	JDialog save_accept;
	/**
	 * Rows of this list match data index for index, so a selected index can be used directly on
	 * data.
	 */
	JList list;
	Object[] data;
	GUI stGui;
	boolean save_return=false;
	
	public DialogControl(GUI gui)
	{
		stGui=gui;
	}
	
	public void countsExperimentDialog(){
		counts_dialog=new JDialog(stGui,"Counts",true);
		counts_dialog.setMinimumSize(new Dimension(200,220));
		counts_dialog.setPreferredSize(new Dimension(200,220));
		// Places the 200-wide dialog so its left edge is 100 pixels left of the GUI's center. For
		// example, a GUI at x=100 with width 800 gives x=100+400-100=400; y subtracts a fixed 87
		// from the vertical center.
		counts_dialog.setLocation(((stGui.getLocation().x+(stGui.getBounds().width/2))-100),
								  ((stGui.getLocation().y+(stGui.getBounds().height/2))-87));
		counts_dialog.getContentPane().add(createCountsExperimentDialog());
		// The dialog is modal and owned by the GUI frame, so this call blocks until the dialog is
		// closed.
		counts_dialog.setVisible(true);
	}
	
	protected JPanel createCountsExperimentDialog()
	{
		JPanel	counts_panel = new JPanel();
		counts_panel.setOpaque(true);
		counts_panel.setBackground(Color.LIGHT_GRAY);
		counts_panel.setLayout(new BoxLayout(counts_panel,BoxLayout.PAGE_AXIS));
		counts_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Counts Experiment"));
		
		// Glue before, between and after the buttons spreads the leftover width evenly around
		// them.
		JPanel buttons=new JPanel();
		buttons.setOpaque(true);
		buttons.setBackground(Color.LIGHT_GRAY);
		buttons.setLayout(new BoxLayout(buttons,BoxLayout.LINE_AXIS));
		JButton start=new JButton("Start");
		JButton cancel=new JButton("Cancel");
		buttons.add(Box.createHorizontalGlue());
		buttons.add(start);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancel);
		buttons.add(Box.createHorizontalGlue());
		
		
		return counts_panel;
	}
	/**
	 * Each item must be "product,serial" with a numeric product code. A non-numeric code throws
	 * NumberFormatException at the parse, and an item with no comma throws
	 * ArrayIndexOutOfBoundsException when the serial is read.
	 */
	public void usbSelectionDialog(String[] items)
	{
		data=new Object[items.length];
		Dimension dialog_dim=new Dimension(300,400);
		Dimension button_dim=new Dimension(100,50);
		String message=new String();
		
		JFrame f = null;
		
		// each item is "product,serial"
		for(int i=0;i<data.length;i++)
		{
			String[] cut=items[i].split(",");
			int product=new Integer(cut[0]).intValue();
			// An unknown product code leaves message empty, so that row shows only the serial.
			// processStart then sees no product name and ignores that row.
			if(product==stCommands.ST160) message="ST160 - Serial:  ";
			else if(product==stCommands.ST360) message="ST360 - Serial:  ";
			else if(product==stCommands.ST370) message="ST370 - Serial:  ";
			message=message.concat(cut[1]);
			data[i]=message;
			// Resets the label so the next item does not start from the previous row's text.
			message=new String();
		}
		JScrollPane listScroller=createJList(data);
	
		JPanel dialog_panel=new JPanel();
		dialog_panel.setLayout(new BoxLayout(dialog_panel,BoxLayout.PAGE_AXIS));
		dialog_panel.setBackground(Color.BLUE);
		
		JPanel label_panel=new JPanel();
		label_panel.setLayout(new BoxLayout(label_panel,BoxLayout.LINE_AXIS));
		label_panel.setBackground(Color.BLUE);
		JLabel title=new JLabel("Select USB Device");
		title.setForeground(Color.YELLOW);
		title.setFont(new Font("Serif",Font.BOLD,30));
		label_panel.add(Box.createHorizontalGlue());
		label_panel.add(title);
		label_panel.add(Box.createHorizontalGlue());
		
		JPanel list_panel=new JPanel();
		list_panel.setLayout(new BoxLayout(list_panel,BoxLayout.LINE_AXIS));
		list_panel.setBackground(Color.BLUE);
		list_panel.add(Box.createHorizontalGlue());
		list_panel.add(listScroller);
		list_panel.add(Box.createHorizontalGlue());
		
		JPanel button_panel=new JPanel();
		button_panel.setLayout(new BoxLayout(button_panel,BoxLayout.LINE_AXIS));
		button_panel.setBackground(Color.BLUE);
		JButton start=new JButton("Start");
		start.setPreferredSize(button_dim);
		JButton exit=new JButton("Exit");
		exit.setPreferredSize(button_dim);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(start);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(exit);
		button_panel.add(Box.createHorizontalGlue());
		
		dialog_panel.add(Box.createVerticalStrut(5));
		dialog_panel.add(label_panel);
		dialog_panel.add(Box.createVerticalStrut(2));
		dialog_panel.add(list_panel);
		dialog_panel.add(Box.createVerticalGlue());
		dialog_panel.add(button_panel);
		dialog_panel.add(Box.createVerticalGlue());
		
		exit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				processExit();
			}
		});
		
		start.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				processStart();
			}
		});
		
		
		// Centers the dialog on the first screen device. A 1920x1080 display gives x=960-150=810
		// and y=540-200=340.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs[] = ge.getScreenDevices();
		DisplayMode dm = gs[0].getDisplayMode();
		int xLoc = dm.getWidth() / 2 - dialog_dim.width / 2;
		int yLoc = dm.getHeight() / 2 - dialog_dim.height / 2;
		
		// The dialog has no owner frame and is modal, so setVisible below blocks until
		// processStart or another close disposes it.
		usb_select=new JDialog(f,"Select USB Device",true);
		usb_select.setMinimumSize(dialog_dim);
		usb_select.setTitle("Select USB Device");
		usb_select.add(dialog_panel);
		usb_select.setLocation(xLoc, yLoc);
		usb_select.setVisible(true);
	}
	
	/**
	 * Shows the items verbatim, without parsing; Start passes the selected raw string on
	 * unchanged.
	 */
	public void usbSelectionDialogCommSTX(String[] items)  //CommST
	{  
		data=new Object[items.length];
		Dimension dialog_dim=new Dimension(300,400);
		Dimension button_dim=new Dimension(100,50);
		JFrame f = null;
		
		for(int i=0;i<data.length;i++){
			data[i]=items[i];
		}
		JScrollPane listScroller=createJList(data);
	
		JPanel dialog_panel=new JPanel();
		dialog_panel.setLayout(new BoxLayout(dialog_panel,BoxLayout.PAGE_AXIS));
		dialog_panel.setBackground(Color.BLUE);
		
		JPanel label_panel=new JPanel();
		label_panel.setLayout(new BoxLayout(label_panel,BoxLayout.LINE_AXIS));
		label_panel.setBackground(Color.BLUE);
		JLabel title=new JLabel("Select USB Device");
		title.setForeground(Color.YELLOW);
		title.setFont(new Font("Serif",Font.BOLD,30));
		label_panel.add(Box.createHorizontalGlue());
		label_panel.add(title);
		label_panel.add(Box.createHorizontalGlue());
		
		JPanel list_panel=new JPanel();
		list_panel.setLayout(new BoxLayout(list_panel,BoxLayout.LINE_AXIS));
		list_panel.setBackground(Color.BLUE);
		list_panel.add(Box.createHorizontalGlue());
		list_panel.add(listScroller);
		list_panel.add(Box.createHorizontalGlue());
		
		JPanel button_panel=new JPanel();
		button_panel.setLayout(new BoxLayout(button_panel,BoxLayout.LINE_AXIS));
		button_panel.setBackground(Color.BLUE);
		JButton start=new JButton("Start");
		start.setPreferredSize(button_dim);
		JButton exit=new JButton("Exit");
		exit.setPreferredSize(button_dim);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(start);
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(exit);
		button_panel.add(Box.createHorizontalGlue());
		
		dialog_panel.add(Box.createVerticalStrut(5));
		dialog_panel.add(label_panel);
		dialog_panel.add(Box.createVerticalStrut(2));
		dialog_panel.add(list_panel);
		dialog_panel.add(Box.createVerticalGlue());
		dialog_panel.add(button_panel);
		dialog_panel.add(Box.createVerticalGlue());
		
		exit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				processExit();
			}
		});
		
		start.addActionListener(new ActionListener(){
			public void actionPerformed (ActionEvent e)
			{
				processSTXStart();   //CommSTX
			}
		});
		
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs[] = ge.getScreenDevices();
		DisplayMode dm = gs[0].getDisplayMode();
		int xLoc = dm.getWidth() / 2 - dialog_dim.width / 2;
		int yLoc = dm.getHeight() / 2 - dialog_dim.height / 2;
		
		usb_select=new JDialog(f,"Select USB Device",true);
		usb_select.setMinimumSize(dialog_dim);
		usb_select.setTitle("Select USB Device");
		usb_select.add(dialog_panel);
		usb_select.setLocation(xLoc, yLoc);
		usb_select.setVisible(true);
	}
	
	/**
	 * Replaces the list field each time, so earlier dialogs' lists are no longer reachable from
	 * the handlers. The selection mode allows a contiguous range, but the handlers read only
	 * getSelectedIndex, which returns the first selected row.
	 */
	protected JScrollPane createJList(Object[] data)
	{
		Dimension selection_dim=new Dimension(200,250);
		list = new JList(data);
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);
        list.setVisibleRowCount(5);
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(selection_dim);
        return listScroller;
	}
	
	protected void processStart()
	{
		// The index is -1 when nothing is selected; returning leaves the dialog open.
		int i=list.getSelectedIndex();
		if(i<0) return;
		String line=(String)data[i];
		// A row such as "ST160 - Serial:  1234" splits into "ST160", "-", "Serial:", "", "1234".
		// The empty token comes from the double space, and the last token is the serial.
		String[] cut=line.split(" ");
		int device=-1;
		int sn=-1;
		System.out.println(line);
		if(cut[0].contains("ST160"))
		{
			device=stCommands.ST160;
		}
		else if(cut[0].contains("ST360"))
		{
			device=stCommands.ST360;
		}
		else if(cut[0].contains("ST370"))
		{
			device=stCommands.ST370;
		}
		
		try
		{
			// If the last token is not an integer, sn falls back to -1 and the dialog stays open.
			sn=new Integer(cut[cut.length-1]);
		}
		catch(Exception e)
		{
			sn=-1;
		}
		System.out.println(device+" "+sn);
		// Both a recognized product and a parsed serial are required before the choice is stored
		// and the picker closed.
		if(sn!=-1 && device!=-1)
		{
			stGui.stateValues.setSelectedInstrument(device,sn);
			usb_select.dispose();
		}
	}
	/**
	 * Needs no parsing, so any selected row is accepted and closes the picker.
	 */
	protected void processSTXStart()
	{
		int i=list.getSelectedIndex();
		if(i<0) return;
		String line=(String)data[i];
		
		System.out.println("processSTXStart - " + line);

		stGui.stateValues.setSelectedInstrument(line);
		usb_select.dispose();
	}
	
	/**
	 * Shared by both picker variants' Exit buttons; the dialog itself is not disposed here.
	 */
	protected void processExit()
	{
		stGui.actions.exitProgram();
	}
	
}
