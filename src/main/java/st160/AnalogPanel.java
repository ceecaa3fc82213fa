/*
 * Draws an analog rate meter onto a Swing panel: a white face with an arc of eleven labelled
 * ticks, a red needle, a black half-disc hub and the numeric reading, all sized from the panel's
 * current bounds on each paint. setRate stores the reading and, when autoscaling, moves the
 * multiplier among 1, 10, 100 and 1000 or their sixty-times per-minute counterparts, then
 * repaints. The paint helpers share position and radius fields: paintMeter sets the ellipse fields
 * that the needle and hub read, and paintNeedle and paintNeedleRest set the hub location that
 * paintText uses to place the reading, so paint calls them in that order.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/***********************************************************

st160's Analog Panel Class:
  This class defines what happens on the analog screen.

  Methods:
    Constructors:
      AnalogPanel(int x, int y): Create a JPanel instance x by y pixels

    paint(Graphics g): Paint the analog meter
    resize(int x, int y): Resize the JPanel
    setRate(int met_value, int rate, boolean auto_scale): Set Meter Value and scale

************************************************************/

public class AnalogPanel extends JPanel
    implements MouseListener {
    
    // Set the constants;
    
    double PI = 3.141592653589793;
    Dimension panel_size;	
    
    // Set some graphics stuff
    Point meter_center;
    /**
     * With the 140 degree arc this spaces ticks 14 degrees apart, and tick i is labelled
     * i*rate_value, so the face reads 0 to 10 times rate_value.
     */
    int ticks = 11;

    // Default the values
    int meter_value = 0;
    /**
     * Full scale is ten times this multiplier; starting at 1 gives a 0 to 10 face.
     */
    int rate_value = 1;

    // Some positioners and sizers
    int xEnd;
    /**
     * These are written by the paint helpers during each paint and read by the later helpers in
     * the same pass, so they only hold meaningful values after a first paint.
     */
    int yEnd;
    int small_x_radius;
    int small_y_radius;
    int x_radius;
    int y_radius;
    int small_x_loc;
    int small_y_loc;
    int x_loc;
    int y_loc;

    // Some labels and stuff
    String rate_label = "CPS";
    String device_label = "Acmetron";
    
    JPanel count_rate_panel;
    JPanel rate_button_panel;
    JPanel label_panel;

    JRadioButton cps;
    JRadioButton cpm;
    
    ButtonGroup count_rate_group;
    JLabel count_rate_label;

    Font widget_font;

    stPopupMenu pop_menu;

    //******************************************************************
    public AnalogPanel(int x, int y) {
	// Only records preferred and minimum sizes; the real bounds come from the enclosing layout,
	// and every drawing step reads getBounds or getWidth/getHeight instead of panel_size.
	resize(x,y); // Size it for now
	repaint();  // Paint it
	setOpaque(false);
	
	//Create a Mouse Listener
	addMouseListener(this);
	
	//Add a Menu to the JPanel
	pop_menu = new stPopupMenu(1);
    }
    
    //********************************************************************    
    public void paint(Graphics g) {
	Graphics incGraphics = g;
	
	// Paint stuff
	Rectangle bounds = getBounds();

	// Scales with width, e.g. 10 points on a 400 pixel wide panel; it is only read by
	// createRateTypePanel, which therefore picks up the size from the latest paint.
	widget_font = new Font("Serif",Font.BOLD,bounds.width/40);
	
	g.setColor(Color.BLUE);
	g.fillRect(0,0,this.getWidth(),this.getHeight());

	g.setColor(Color.YELLOW);
	// Four one-pixel lines give a yellow frame just inside the panel edge.
	g.drawLine(0,0,bounds.width-1,0);
	g.drawLine(0,0,0,bounds.height-1);
	g.drawLine(0,bounds.height-1,bounds.width-1,bounds.height-1);
	g.drawLine(bounds.width-1,0,bounds.width-1,bounds.height-1);

	//Member functions
	paintMeter(g,bounds);
	// The needle is drawn before the hub so the black half-disc covers the needle's base.
	paintNeedle(g,bounds);
	paintNeedleRest(g,bounds);
	paintText(g,bounds);
	
	//Renew Graphics stuff
	g = incGraphics;
    }
    
    //******************************************************
    protected void paintMeter(Graphics g, Rectangle bounds) {
	int yStart = (int)(.025*bounds.width);
	yEnd = (int)(.5*bounds.width);
	int xStart = (int)(.05*bounds.width);
	xEnd = (int)(.95*bounds.width);

	int xWidth = xEnd - xStart;
	int yHeight = yEnd - yStart;

	// The vertical extent is taken from the panel height, replacing the width-based start and
	// height; e.g. a 400 by 200 panel gives a face at x 20, width 360, y 10, height 180.
	yStart = (int)(.05*this.getHeight());
	yHeight = (int)(.9*this.getHeight());

	g.setColor(Color.WHITE);
	g.fillRect(xStart,yStart,xWidth,yHeight);
	g.setColor(Color.BLACK);
	g.drawRect(xStart,yStart,xWidth,yHeight);
	// Offsetting the outline by one pixel in each direction thickens the border to about three
	// pixels.
	g.drawRect(xStart-1,yStart,xWidth,yHeight);
	g.drawRect(xStart,yStart-1,xWidth,yHeight);
	g.drawRect(xStart+1,yStart,xWidth,yHeight);
	g.drawRect(xStart,yStart+1,xWidth,yHeight);

	x_radius = (int)(xWidth*.95);
	// The ellipse box is twice the face height, so its centre falls near or past the face bottom;
	// for the 400 by 200 example y_loc is 37 and the centre y is 217, leaving only the upper arc
	// visible.
	y_radius = yHeight*2;

	small_x_radius = (int)(x_radius*.25);
	small_y_radius = (int)(y_radius*.25);

	int start_arc = 20;
	int end_arc = 140;

	x_loc = (int)(xStart + xWidth*.02);
	y_loc = (int)(yStart + yHeight*.15);

	// drawArc measures from three o'clock counterclockwise with y upward, so start 20 and extent
	// 140 draw the span from 20 to 160 degrees.
	g.drawArc(x_loc,y_loc,x_radius,y_radius,start_arc,end_arc);
	g.drawArc(x_loc+1,y_loc,x_radius,y_radius,start_arc,end_arc);
	g.drawArc(x_loc,y_loc+1,x_radius,y_radius,start_arc,end_arc);

	small_x_loc = (x_radius/2)+x_loc - small_x_radius/2;
	small_y_loc = (y_radius/2)+y_loc - small_y_radius/2;
	
	meter_center = new Point((x_radius/2)+x_loc,(y_radius/2)+y_loc);

	double angle_increase = end_arc/((double)ticks-1.0);
	// Ticks run in screen coordinates where y points down, so starting at 20-180 = -160 degrees
	// puts tick 0 at the upper left end of the arc, stepping by 140/10 = 14 degrees to -20 at the
	// right end.
	double tick_angle = start_arc-180;
	// Averages width/23 and height/23; for 400 by 200 this is (17+8)/2 = 12, giving tick
	// half-length 6, large font 24 and small font 15.
	int tick_font_size = ((bounds.width/23 + bounds.height/23)/2);
	int tick_size = tick_font_size/2;
	int large_font = tick_font_size*2;
	int small_font = (int)(tick_font_size*1.25);
	String st_label = "Acmetron";

	for (int i = 0; i < ticks; i++) {
	    double radian_angle = tick_angle*PI/180.0;
	    
	    //Compute the polar coordinates
	    double x_cos = Math.cos(radian_angle);
	    double y_sin = Math.sin(radian_angle);
	    
	    // Each tick straddles the ellipse, running tick_size inward and outward along the radius
	    // from the ellipse centre.
	    double x_tick_start = (x_cos*((x_radius/2) - tick_size) + (x_loc+(x_radius/2)));
	    double x_tick_end = (x_cos*((x_radius/2) + tick_size) + (x_loc+(x_radius/2)));
	    
	    double y_tick_start = (y_sin*((y_radius/2) - tick_size) + (y_loc+(y_radius/2)));
	    double y_tick_end = (y_sin*((y_radius/2) + tick_size) + (y_loc+(y_radius/2)));

	    g.drawLine((int)x_tick_start,(int)y_tick_start,(int)x_tick_end,(int)y_tick_end);
	    // The first and last ticks are drawn three pixels wide to mark the scale ends.
	    if ((i == 0) || (i == ticks - 1)) {
		g.drawLine((int)x_tick_start+1,(int)y_tick_start,(int)x_tick_end+1,(int)y_tick_end);
		g.drawLine((int)x_tick_start-1,(int)y_tick_start,(int)x_tick_end-1,(int)y_tick_end);
	    }

	    g.setFont(new Font("Serif",Font.BOLD,tick_font_size));

	    String tick_label = Integer.toString(i*rate_value);

	    int str_length = g.getFontMetrics().stringWidth(tick_label);
	    
	    // Subtracting cos*15 and sin*20 moves the label from the inner tick end toward the meter
	    // centre, and subtracting half the string width centres it horizontally.
	    g.drawString(tick_label,
			 (int)(
			       x_tick_start - 
			       (x_cos*15 + str_length/2)
			       ),
			 (int)(
			       y_tick_start - 
			       (y_sin * 20)
			       ));
	    
	    tick_angle+=angle_increase;
	}

	g.setFont(new Font("Arial",Font.BOLD,large_font-15));
	int str_length = g.getFontMetrics().stringWidth(device_label);
	// The device name baseline sits at y_radius/2.5, and the rate label is raised two font ascents
	// above it.
	int st_label_height = (int)(y_radius/2.5);
	g.drawString(device_label,x_loc + (x_radius/2)-str_length/2,st_label_height);

	g.setFont(new Font("Serif",Font.BOLD,small_font));
	str_length = g.getFontMetrics().stringWidth(rate_label);
	st_label_height = (int)(y_radius/2.5)-g.getFontMetrics().getAscent()*2;
	g.drawString(rate_label,x_loc + (x_radius/2)-str_length/2,st_label_height);
    }
    
    protected void paintRateBox(Graphics g, Rectangle bounds) {
	g.setColor(Color.BLUE);
	int x_box = (small_x_loc + small_x_radius/6);
	int y_box = (small_y_loc + small_y_radius/6);
	int x_box_length = (2*small_x_radius/3);
	int y_box_height = small_y_radius/3;
	g.fillRect(x_box-1,y_box-1,x_box_length,y_box_height-1);
	g.setColor(Color.YELLOW);
	g.drawRect(x_box-1,y_box-1,x_box_length,y_box_height-1);
	int rate_font = bounds.width/10;
	g.setFont(new Font("Serif",Font.BOLD,rate_font));
	String rate_str = Integer.toString(meter_value);
	int str_length;
	int str_height;
	do {
	    str_length = g.getFontMetrics().stringWidth(rate_str);
	    str_height = g.getFontMetrics().getAscent();
	    rate_font--;
	    g.setFont(new Font("Serif",Font.BOLD,rate_font));
	} while ((str_length > x_box_length) || (str_height) > y_box_height);
	g.drawString(rate_str,
		     x_box + x_box_length - str_length, y_box + y_box_height - 5);
    }
    
    /**
     * Draws the reading centred in a box placed from the hub fields that paintNeedle and
     * paintNeedleRest set, using the same box geometry as paintRateBox without filling it.
     */
    protected void paintText(Graphics g, Rectangle bounds) {
	g.setColor(Color.WHITE);
	int x_box = (small_x_loc + small_x_radius/6);
	int y_box = (small_y_loc + small_y_radius/6);
	int x_box_length = (2*small_x_radius/3);
	int y_box_height = small_y_radius/3;

	g.setColor(Color.WHITE);
	int rate_font = bounds.width/10;
	g.setFont(new Font("Serif",Font.BOLD,rate_font));
	String rate_str = Integer.toString(meter_value);
	int str_length;
	int str_height;
	// Starting at width/10, the font shrinks until the measured text fits the box width and
	// ascent; because the size is decremented after measuring, the drawn font is one point smaller
	// than the last size measured.
	do {
	    str_length = g.getFontMetrics().stringWidth(rate_str);
	    str_height = g.getFontMetrics().getAscent();
	    rate_font--;
	    g.setFont(new Font("Serif",Font.BOLD,rate_font));
	} while ((str_length > x_box_length) || (str_height) > y_box_height);
	g.drawString(rate_str,
		     x_box + x_box_length/2 - str_length/2, y_box + y_box_height - 5);
    }

    /**
     * The hub is a filled upper half-ellipse one quarter the size of the scale ellipse, its box
     * starting half its height below the panel's vertical middle.
     */
    protected void paintNeedleRest(Graphics g, Rectangle bounds) {
	g.setColor(Color.BLACK);
	small_x_radius = (int)(x_radius*.25);
	small_y_radius = (int)(y_radius*.25);

	small_x_loc = (int)(0.5*this.getWidth()) - small_x_radius/2;
	small_y_loc = (int)(0.5*this.getHeight()) +small_y_radius/2;

	g.fillArc(small_x_loc,small_y_loc,small_x_radius,
		  small_y_radius,0,180);
    }

    protected void paintNeedle(Graphics g, Rectangle bounds) {
	g.setColor(Color.RED);

	// The tip overshoots the ellipse by width/35, so the needle reaches past the ticks.
	int radius_bump = bounds.width/35;

	small_x_loc = (int)(0.5*this.getWidth()) - small_x_radius/2;
	small_y_loc = (int)(0.5*this.getHeight()) + small_y_radius/2;

	//Compute the angle based on the value and rate values
	double angle = ((double)meter_value/(double)(rate_value*10))*140.0;
	// The angle is value/(10*rate_value)*140, e.g. value 45 with rate_value 10 gives 63 degrees;
	// readings above full scale are pinned at the right end.
	if (angle > 140.0) angle = 140.0;

	//Compute the radian angle
	double radian_angle = ((angle + 20.0)-180.0)*PI/180.0;
	
	//Compute the polar coordinates
	double x_cos = Math.cos(radian_angle);
	// Adding 20 and subtracting 180 maps 0 to -160 degrees, the same screen angle as tick 0, so
	// needle and ticks line up.
	double y_sin = Math.sin(radian_angle);
	
	// The needle starts near the hub centre and ends on the ellipse's own centre-based radius plus
	// the overshoot.
	double x_needle_start = (small_x_loc + small_x_radius/2-1);
	double x_needle_end = (x_cos*((x_radius/2) + radius_bump) + (x_loc+(x_radius/2)));
	double y_needle_start = (small_y_loc + small_y_radius/2-1);
	double y_needle_end = (y_sin*((y_radius/2) + radius_bump) + (y_loc+(y_radius/2)));
	g.drawLine((int)(x_needle_start),(int)(y_needle_start),
		   (int)(x_needle_end),(int)(y_needle_end));
	// Five lines from base points up to two pixels either side converge on one tip, giving a
	// tapered needle.
	g.drawLine((int)(x_needle_start+1.0),(int)(y_needle_start),
		   (int)(x_needle_end),(int)(y_needle_end));
	g.drawLine((int)(x_needle_start-1.0),(int)(y_needle_start),
		   (int)(x_needle_end),(int)(y_needle_end));

	g.drawLine((int)(x_needle_start+2.0),(int)(y_needle_start),
		   (int)(x_needle_end),(int)(y_needle_end));
	g.drawLine((int)(x_needle_start-2.0),(int)(y_needle_start),
		   (int)(x_needle_end),(int)(y_needle_end));
    }
    
    //******************************************************
    protected void createRateTypePanel() {
	// Builds a bordered white panel with a centred caption over two radio buttons; it reads
	// widget_font, which is only set once paint has run.
	count_rate_panel = new JPanel();
	count_rate_panel.setLayout(new BoxLayout(count_rate_panel,BoxLayout.PAGE_AXIS));
	count_rate_panel.setBackground(Color.WHITE);

	count_rate_label = new JLabel("Counts per");
	count_rate_label.setFont(widget_font);
	cps = new JRadioButton("Second",true);
	cps.setHorizontalTextPosition(SwingConstants.CENTER);
	cps.setVerticalTextPosition(SwingConstants.TOP);
	cpm = new JRadioButton("Minute",false);
	cpm.setHorizontalTextPosition(SwingConstants.CENTER);
	cpm.setVerticalTextPosition(SwingConstants.TOP);

	// The group keeps Second and Minute mutually exclusive, with Second selected at creation.
	count_rate_group = new ButtonGroup();
	count_rate_group.add(cps);
	count_rate_group.add(cpm);
	
	//count_rate_button_panel			    
	rate_button_panel = new JPanel();
	rate_button_panel.setOpaque(false);
	rate_button_panel.setLayout(new BoxLayout(rate_button_panel,BoxLayout.LINE_AXIS));
	rate_button_panel.add(Box.createHorizontalGlue());
	rate_button_panel.add(cps);
	rate_button_panel.add(Box.createHorizontalStrut(20));
	rate_button_panel.add(cpm);
	rate_button_panel.add(Box.createHorizontalGlue());
	
	//label_panel
	label_panel = new JPanel();
	label_panel.setOpaque(false);
	label_panel.setLayout(new BoxLayout(label_panel,BoxLayout.LINE_AXIS));
	label_panel.add(Box.createHorizontalGlue());
	label_panel.add(count_rate_label);
	label_panel.add(Box.createHorizontalGlue());
	
	//Add the labels and buttons
	count_rate_panel.add(Box.createVerticalStrut(1));
	count_rate_panel.add(label_panel);
	count_rate_panel.add(Box.createVerticalStrut(1));
	count_rate_panel.add(rate_button_panel);
	count_rate_panel.add(Box.createVerticalStrut(1));

	count_rate_panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }
    
    //*********************************************************************
    public void resize(int x, int y) {
    	// This overrides Component.resize, so calling it never changes the panel's actual bounds.
    	panel_size = new Dimension(x, y);
    	setPreferredSize(panel_size);
    	setMinimumSize(panel_size);
    }

    public void setPanelSize() {
    }

    public void setLabelType(int dev_type) {
	// A type of -1 shows the bare device name; any other value is appended after a space.
	if (dev_type != -1) {
	    device_label = "Acmetron " + dev_type;
	} else {
	    device_label = "Acmetron";
	}
	repaint();
    }

    public void setRateTypeLabel(String s) {
	// No repaint is requested here, so the new label appears on the next repaint, such as the one
	// setRate issues.
	rate_label = s;
    }

    //******************************************************
    public void setRate(int met_value, int rate, boolean auto_scale) {
	// The reading is stored before any scaling decision so the needle and text show it on the next
	// paint.
	meter_value = met_value;
	// This is autoscaling
	if (auto_scale && ((rate == 10) || (rate == 1))) {
	    // In the per-second branch a per-minute multiplier left from earlier is first divided by
	    // 60, e.g. 600 becomes 10.
	    if (rate_value == 60 || rate_value == 600 || 
		rate_value == 6000 || rate_value == 60000) {
		rate_value = rate_value/60;
	    }
	    // Upward switches happen at 98 percent of a range's full scale and downward ones at 2
	    // percent of the lower range's... e.g. at rate_value 100 a value of 50 stays, while 20
	    // drops to 10 and 980 jumps to 1000; from 1, any value above 9 jumps straight to the
	    // fitting range.
	    if ((rate_value == 1)&&(met_value > 9)) {
		if (met_value >= 980) {
		    rate_value = 1000;
		} else if (met_value >= 98) {
		    rate_value = 100;
		} else {
		    rate_value = 10;
		}
	    }
	    else if (rate_value == 10) {
		if (met_value <= 2) {
		    rate_value = 1;
		} else if (met_value >= 980) {
		    rate_value = 1000;
		} else if (met_value >= 98) {
		    rate_value = 100;
		}
	    }
	    else if (rate_value == 100) {
		if (met_value <= 2) {
		    rate_value = 1;
		}
	      
		else if (met_value <= 20) {
		    rate_value = 10;
		} else if (met_value >= 980) {
		    rate_value = 1000;
		}
	    }
	    else if (rate_value == 1000) {
		if (met_value <= 2) {
		    rate_value = 1;
		} else if (met_value <= 20) {
		    rate_value = 10;
		} else if (met_value <= 200) {
		    rate_value = 100;
		}
	    } 
	} else if (auto_scale && (rate == 60 || rate == 600)) {
	    // In the per-minute branch a per-second multiplier is first multiplied by 60, and the
	    // thresholds below are the per-second ones times 60: 540, 5880, 58800, 120, 1200 and
	    // 12000.
	    if (rate_value == 1 || rate_value == 10 ||
		rate_value == 100 || rate_value == 1000) {
		rate_value = rate_value * 60; 
	    } 
	    if ((rate_value == 60) && (met_value > 540)) {
		if (met_value >= 58800) {
		    rate_value = 60000;
		} else if (met_value >= 5880) {
		    rate_value = 6000;
		} else {
		    rate_value = 600;
		}
	    }
	    else if (rate_value == 600) {
		if (met_value <= 120) {
		    rate_value = 60;
		} else if (met_value >= 58800) {
		    rate_value = 60000;
		} else if (met_value >= 5880) {
		    rate_value = 6000;
		}
	    }
	    else if (rate_value == 6000) {
		if (met_value <= 120) {
		    rate_value = 60;
		} else if (met_value <= 1200) {
		    rate_value = 600;
		} else if (met_value >= 58800) {
		    rate_value = 60000;
		}
	    }
	    else if (rate_value == 60000) {
		if (met_value <= 120) {
		    rate_value = 60;
		} else if (met_value <= 1200) {
		    rate_value = 600;
		} else if (met_value <= 12000) {
		    rate_value = 6000;
		}
	    } 
	} else {
	    // Without autoscaling, or with a rate outside the handled values, the caller's rate is
	    // used unchanged.
	    rate_value = rate;
	}
	// Repainting after each call keeps the face, needle and reading consistent with the new value
	// and scale.
	repaint();
    }

    // Handle the right click
    public void mouseClicked(MouseEvent e) {
	if (SwingUtilities.isRightMouseButton(e)) {
	}
    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
