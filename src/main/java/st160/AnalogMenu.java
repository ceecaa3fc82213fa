package st160;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/***********************************************************

st160's Analog Menu Class:
  Works pretty close to normal Java Menu stuff. Contains controls for
  closing the meter and setting its scaling or autoscaling.

  Methods:
    Constructors:
      AnalogMenu(GUI gui): Assign it to the gui and bring up the interface

    getMenu(): Returns menubar to display
    setRate(int new_rate): Sets the scaling of the meter
    setAutoScale(): Set the meter to autoscaling
    processClose(): Close the analog rate meter

************************************************************/

public class AnalogMenu {

    GUI stGui;

    JMenu analog_menu;
    JMenuBar analog_menu_bar;
    /**
     * Reused for every item built in the constructor; afterwards it refers to the Auto Scale item.
     */
    JMenuItem analog_menu_item;

    /**
     * All five Rate items share one ButtonGroup, so picking a scale or Auto Scale clears the
     * previous check mark.
     */
    public AnalogMenu(GUI gui) {
	stGui = gui;
	
	//Make Menu stuff go here
	analog_menu_bar = new JMenuBar();
	analog_menu_bar.setBackground(Color.LIGHT_GRAY);
	
	//Make a menu level and put it on the menubar
	analog_menu = new JMenu("File");
	analog_menu.setBackground(Color.LIGHT_GRAY);
	analog_menu_bar.add(analog_menu);
	
	//Put Items on menu
	analog_menu_item = new JMenuItem("Exit");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			processClose();
		    }
		});
	analog_menu.add(analog_menu_item);
	analog_menu_item.setSelected(true);
	
	//Make a menu level and put it on the menubar
	analog_menu = new JMenu("Rate");
	analog_menu.setBackground(Color.LIGHT_GRAY);
	analog_menu_bar.add(analog_menu);
	
	//Put Rate actions on the Menu
	
	//Group the rate settings
	ButtonGroup rate_group = new ButtonGroup();
	
	//x1
	analog_menu_item = new JRadioButtonMenuItem("x1");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			setRate(1);
		    }
		});
	analog_menu.add(analog_menu_item);
	rate_group.add(analog_menu_item);
	
	//x10
	analog_menu_item = new JRadioButtonMenuItem("x10");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			setRate(10);
		    }
		});
	analog_menu.add(analog_menu_item);
	rate_group.add(analog_menu_item);
	
	//x100
	analog_menu_item = new JRadioButtonMenuItem("x100");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			setRate(100);
		    }
		});
	analog_menu.add(analog_menu_item);
	rate_group.add(analog_menu_item);
	
	//x1000
	analog_menu_item = new JRadioButtonMenuItem("x1000");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			setRate(1000);
		    }
		});
	analog_menu.add(analog_menu_item);
	rate_group.add(analog_menu_item);
	
	//Autoscale
	analog_menu_item = new JRadioButtonMenuItem("Auto Scale");
	analog_menu_item.setBackground(Color.LIGHT_GRAY);
	analog_menu_item.addActionListener
	    (new ActionListener() {
		    public void actionPerformed (ActionEvent e) {
			setAutoScale();
		    }
		});
	analog_menu.add(analog_menu_item);
	// Selected before joining the group, which then adopts it as the group's selection.
	// setSelected fires no ActionListener, so setAutoScale is not called here; the check mark only
	// shows the starting choice.
	analog_menu_item.setSelected(true);
	rate_group.add(analog_menu_item);
    }
    
    public JMenuBar getMenu() {
	return analog_menu_bar;
    }

    /**
     * Auto scaling is switched off before the scale is set, so the chosen multiplier holds until
     * Auto Scale is picked again.
     */
    public void setRate(int new_rate) {
	stGui.actions.setAutoScaling(false);
	stGui.actions.setAnalogRate(new_rate);
    }

    /**
     * Only the auto scaling flag changes; the current scale is left in place.
     */
    public void setAutoScale() {
	stGui.actions.setAutoScaling(true);
    }

    /**
     * Exit only asks the actions object to close the meter.
     */
    public void processClose() {
	stGui.actions.killAnalogRateMeter();
    }
}
