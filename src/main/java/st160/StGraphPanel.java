/*
 * Draws a line chart of a GraphModel's paired integer data: a blue background, a white plot area
 * with grid and axes, staggered tick labels and titles, and a value box while the mouse rests on a
 * plotted dot. The constructor and updateGraphModel copy the titles, tick steps, starts and ranges
 * from the model and build 21 labels per axis; paint then draws the frame, the dots, the titles
 * and finally the hover box. drawDataPoints records where each dot was drawn in point_locations,
 * and mouseMoved hit-tests those positions to set overPoint, pointNumber and infoPoint, so
 * hovering depends on the most recent paint. The panel is also its own one-page Printable.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StGraphPanel extends JPanel implements MouseMotionListener, Printable{
	
	String x_title;
	String y_title;
	String graph_title;
	
	/**
	 * Points are stored flat: x at each even index and its y at the following odd index.
	 */
	int[] data_points;
	String[] x_ticks;
	String[] y_ticks;
	
	int x_tick_step;
	int y_tick_step;
	
	int x_tick_start;
	int y_tick_start;
	
	int x_max_range;
	int y_max_range;
	
	int bottom_of_graph;
	
	GraphModel gm;
	
	/**
	 * One slot per data pair, holding the top-left corner of that dot's bounding box; entries stay
	 * null until the first paint fills them.
	 */
	Point[] point_locations;
	boolean overPoint = false;
	boolean first = true;
	
	/**
	 * Centre of the hovered dot, where the info box is anchored.
	 */
	Point infoPoint = new Point(0, 0);
	int pointNumber = 0;
	/**
	 * Dot radius; drawDataPoints resets it on every paint, and mouseMoved uses it for the size of
	 * the hit box.
	 */
	int pointSize = 4;
	
	
	public StGraphPanel(GraphModel newGraph){
		gm = newGraph;
		
		graph_title = gm.getGraphTitle();
		
		x_title = gm.getXAxisTitle();
		x_tick_step = gm.getXTickStep();
		x_tick_start = gm.getXTickStartValue();
		x_max_range = gm.getXMaxRange();
		
			
		y_title = gm.getYAxisTitle();
		y_tick_step = gm.getYTickStep();
		y_tick_start = gm.getYTickStartValue();
		y_max_range = gm.getYMaxRange();
		
		setPreferredSize(new Dimension(600, 600));
			
		data_points = gm.getDataPoints();
		x_ticks = new String[21];
		y_ticks = new String[21];
		
		// Label i is i*step + start, so step 5 and start 10 give "10", "15", up to "110"; 21
		// labels mark the edges of the 20 grid cells.
		for(int i = 0; i < 21; i++){
			y_ticks[i] = Integer.toString((i * y_tick_step + y_tick_start));
			x_ticks[i] = Integer.toString((i * x_tick_step + x_tick_start));
		}
		
		// Integer division drops an unpaired trailing value, so point_locations always has one
		// slot per complete pair.
		point_locations = new Point[data_points.length / 2];
		
		addMouseMotionListener(this);
	}
	
	/**
	 * Repeats the constructor's setup for a new model, then clears the hover state because
	 * pointNumber refers to the old array, and repaints.
	 */
	public void updateGraphModel(GraphModel g){
		gm = g;
		
		graph_title = gm.getGraphTitle();
		
		x_title = gm.getXAxisTitle();
		x_tick_step = gm.getXTickStep();
		x_tick_start = gm.getXTickStartValue();
		x_max_range = gm.getXMaxRange();
		
			
		y_title = gm.getYAxisTitle();
		y_tick_step = gm.getYTickStep();
		y_tick_start = gm.getYTickStartValue();
		y_max_range = gm.getYMaxRange();
		
		setPreferredSize(new Dimension(600, 600));
		setMaximumSize(new Dimension(600, 600));
		
		data_points = gm.getDataPoints();
		x_ticks = new String[21];
		y_ticks = new String[21];
		
		for(int i = 0; i < 21; i++){
			y_ticks[i] = Integer.toString((i * y_tick_step + y_tick_start));
			x_ticks[i] = Integer.toString((i * x_tick_step + x_tick_start));
		}
		
		// Rebuilt so its length matches the new pair count; mouseMoved skips the null entries
		// until the next paint fills them.
		point_locations = new Point[data_points.length / 2];
		overPoint = false;
		repaint();
		
		
	}
	
	/**
	 * Order matters: each layer covers the one before, and the hover box comes last so nothing
	 * overwrites it.
	 */
	public void paint(Graphics g){
		
		Rectangle size = getBounds();
		
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, size.width, size.height);
		
		drawGraph(g, size);
		
		drawDataPoints(g,size);
		drawTitles(g, size);
		if (overPoint) {
			this.drawMouseOverPointInfo(g);
		}
	}
	
	protected void drawGraph(Graphics g, Rectangle size){
		
		// Margins are 5% of each side. In a 600x600 panel the white box spans 30..570 and the axes
		// run from 60 to 540, so bottom_of_graph becomes 540.
		int x_5_offset = (int)(size.width * .05);
		int y_5_offset = (int)(size.height * .05);
		
		bottom_of_graph = size.height - 2 * y_5_offset;
		
		g.setColor(Color.WHITE);
		g.fillRect(x_5_offset, y_5_offset, (size.width - (2 * x_5_offset)), (size.height - (2 * y_5_offset)));
		
		// The grid goes in before the black frame and axes so those stay visible over the grey
		// lines.
		drawGraphLines(g, size, 20, 20);
		
		g.setColor(Color.BLACK);
		
		g.drawRect(x_5_offset, y_5_offset, (size.width - (2 * x_5_offset)), (size.height - (2 * y_5_offset)));
		
		g.drawLine(2 * x_5_offset, 2 * y_5_offset, 2 * x_5_offset, size.height - (2 * y_5_offset));
		g.drawLine(2 * x_5_offset, size.height - (2 * y_5_offset), size.width - (2 * x_5_offset),
				   size.height - (2 * y_5_offset));
		
		
		// Diagonal that joins the lower-left corner of the frame to the axis origin.
		g.drawLine((int)(size.width * .05), (int)(size.height * .95), (int)(size.width * .1), (int)(size.height * .9));
		
	}
	
	protected void drawDataPoints(Graphics g, Rectangle size){
		int point = 0;
		// Smaller dots when there are many points
		if (data_points.length > 80) {
			pointSize = 2;
		}
		else if (data_points.length > 40) {
			pointSize = 3;
		}else{
			pointSize = 4;
		}
		// The plot spans 10% to 90% of each side; y_start is the bottom because screen y grows
		// downward.
		int x_start = (int)(size.width * .1);
		int y_start = (int)(size.height * .9);
		int x_size = (int)(size.width * .8);
		int y_size = (int)(size.height * .8);
		
		// Starting from the origin makes the first segment run from the axis corner to the first
		// point.
		int xLast = x_start;
		int yLast = y_start;
		
		int xPoint = x_start;
		int yPoint = y_start;
		
		g.setColor(Color.BLUE);
		
		for(int i = 0; i < data_points.length; i += 2){
			
			// Linear mapping of start..max onto the 80% span: width 600, start 0, max 100 and
			// value 25 give 60 + 480*0.25 = 180. Values outside that range land outside the plot
			// area. If max equals start, the float division gives infinity or NaN, which the int
			// cast turns into an extreme int or 0.
			xPoint = (int)(x_start + (x_size * (((float)data_points[i] - x_tick_start) / (x_max_range - x_tick_start))));
			yPoint = (int)(y_start - (y_size * (((float)data_points[i + 1] - y_tick_start ) / (y_max_range - y_tick_start))));
			
			
			// fillOval takes a bounding box, so the dot is centred by subtracting the radius and
			// using a size of twice the radius.
			g.fillOval((xPoint - pointSize), (yPoint - pointSize), pointSize * 2, pointSize * 2);
			// The stored corner, not the centre, is what mouseMoved compares against.
			point_locations[point] = new Point((xPoint - pointSize), (yPoint - pointSize));
			point++;
			g.drawLine(xPoint, yPoint, xLast, yLast);
			xLast = xPoint;
			yLast = yPoint;
			
		}
		
	}
	
	
	
	/**
	 * Splits the 80% span into equal spacings. The first vertical line is one spacing right of the
	 * axis and the last lands on the right edge; horizontal lines start at the top and stop one
	 * spacing above the bottom axis. At 600 px the spacing is 24, verticals fall at 84..540 and
	 * horizontals at 60..516.
	 */
	protected void drawGraphLines(Graphics g, Rectangle size, int h_lines, int v_lines){
		int x_line_size = (int)(size.width * .8);
		int y_line_size = (int)(size.height * .8);
		
		float x_line_distance = (float)x_line_size / (float)v_lines;
		float y_line_distance = (float)y_line_size / (float)h_lines;
		
		int x_start = (int)(size.width * .1);
		int x_end = (int)(size.width * .9);
		int y_start = (int)(size.height * .1);
		int y_end = (int)(size.height * .9);
		
		// The first offset is truncated to int, then the lines step by the exact float spacing.
		float x_local = (int)x_line_distance + x_start;
		float y_local = y_start;
		
		g.setColor(Color.LIGHT_GRAY);
		
		for(int i = 0; i < v_lines; i++){
			g.drawLine((int)x_local, y_start, (int)x_local, y_end);
			x_local += x_line_distance;
		}
		
		for(int i = 0; i < h_lines; i++){
			g.drawLine(x_start, (int)y_local, x_end, (int)y_local);
			y_local += y_line_distance;
		}
		
	}
	
	protected void drawTitles(Graphics g, Rectangle size){
		
		Graphics2D g2d = (Graphics2D)g;
		
		float hFontFactor = 1.0f;
		float vFontFactor = 1.0f;
		
		// If either side is under 500 px, the title fonts shrink to 75%: 24 becomes 18 and 20
		// becomes 15.
		if((size.height < 500) || (size.width < 500)){
			hFontFactor = .75f;
			vFontFactor = .75f;
		}
		
		
		
		int height;
		int width;
		
		
		
		g.setColor(Color.YELLOW);
		g.setFont(new Font("Serif", Font.BOLD, (int)(24.0f*hFontFactor)));
		FontMetrics fm = g.getFontMetrics();
		height = fm.getHeight();
		width = fm.stringWidth(graph_title);
		// Centred horizontally, with the baseline at two-thirds of a line height from the top.
		g.drawString(graph_title, ((size.width / 2) - (width / 2)), (2 * height / 3));
		
		g.setFont(new Font("Serif", Font.BOLD, (int)(20.0f * hFontFactor)));
		fm = g.getFontMetrics();
		height = fm.getHeight();
		width = fm.stringWidth(x_title);
		
		// The baseline sits a quarter line height above the bottom edge.
		g.drawString(x_title, ((size.width / 2) - (width / 2)), (size.height - (height / 4)));
		
		drawDataTicks(g, size, true);
		
		g.setColor(Color.YELLOW);
		g.setFont(new Font("Serif", Font.BOLD, (int)(20.0f * vFontFactor)));
		
		// fm still holds the metrics of the x-title font, which has the same size as this one
		// because both factors change together.
		width = fm.stringWidth(y_title);
		// After a -90° turn about the origin, a drawing point (u, v) lands at screen (v, -u). So u
		// = -(height/2) - width/2 centres the text on the vertical midline, and v = height/2 keeps
		// it near the left edge.
		g2d.rotate(-Math.PI / 2.0);
		g.drawString(y_title, (-(size.height / 2) - (width / 2)), (height / 2));
		
		// The y ticks are drawn in the rotated space; the turn is undone afterwards so the hover
		// box uses normal coordinates.
		drawDataTicks(g2d, size, false);
		
		g2d.rotate(Math.PI / 2.0);
		
	}
	
	protected void drawDataTicks(Graphics g, Rectangle size, boolean x){
		
		float FontFactor = 1.0f;
		// Tick labels shrink to 85% on small panels: 11 pt becomes (int)9.35 = 9.
		if((size.height >= 500) && (size.width >= 500)){
			FontFactor = 1.0f;
		}else if((size.height < 500) || (size.width < 500)){
			FontFactor = .85f;
		}
		
		
		g.setColor(Color.BLACK);
		g.setFont(new Font("Serif", Font.PLAIN, (int)(11.0f * FontFactor)));
		FontMetrics fm = g.getFontMetrics();
		float x_start = (float)(size.width * .1);
		float y_start = (float)(size.height * .9);
		
		if(x){
			float x_step = (float)((size.width * .8) / (x_ticks.length - 1));
			float y_step = (float)(fm.getHeight() - 2);
			
			float xPoint = x_start;
			// The baseline alternates between y_start + 2*step and y_start + step, so neighbouring
			// labels sit on two staggered rows and do not overlap.
			float yPoint = (float)(y_start + (y_step * 2));
			
			for(int i = 0; i < x_ticks.length; i++){
				g.drawString(x_ticks[i], (int)(xPoint - (fm.stringWidth(x_ticks[i]) / 2)), (int)(yPoint));
				xPoint += x_step;
				y_step = -y_step;
				yPoint += y_step;
			}
		}else{
			float y_step = (float)((size.height * .8) / (y_ticks.length - 1));
			float x_step = (float)(fm.getHeight());
			
			// In the rotated space, u = -y_start is the bottom axis. Increasing u moves up the
			// screen, so the labels run from the bottom to the top.
			float yPoint = -y_start;
			float xPoint = (float)(x_start - x_step - 2);
			
			// The first flip makes this positive, so the columns alternate between x_start - h - 2
			// and x_start - 2, two staggered columns left of the axis.
			x_step = -x_step;
			
			for(int i = 0; i < y_ticks.length; i++){
					
				g.drawString(y_ticks[i], (int)(yPoint - (fm.stringWidth(y_ticks[i]) / 2)), (int)(xPoint));
				yPoint += y_step;
				x_step = -x_step;
				xPoint += x_step;
				
				
			}
		}
	}
	protected void drawMouseOverPointInfo(Graphics g) {
		g.setFont(new Font("Serif", Font.BOLD, 12));
		FontMetrics fm = g.getFontMetrics();
		int xData = data_points[pointNumber * 2];
		int yData = data_points[pointNumber * 2 + 1];
		String xString = new String(x_title + " = " + xData);
		String yString = new String(y_title + " = " + yData);
		int length = fm.stringWidth(xString);
		if (fm.stringWidth(yString) > length) length = fm.stringWidth(yString);
		// The box is the wider text line plus 20 px of padding, and two line heights plus 10 px
		// tall.
		length += 20;
		int height = 2 * fm.getHeight() + 10;
		int parentWidth = getParent().getBounds().width;
		// If the box would pass the parent's right edge, it is drawn to the left of the dot
		// instead.
		if ((infoPoint.x + length) > parentWidth) {
			g.setColor(Color.BLUE);
			g.fillRect(infoPoint.x - length, infoPoint.y, length, height);
			g.setColor(Color.BLACK);
			g.drawRect(infoPoint.x - length, infoPoint.y, length, height);
			// The four offset rectangles thicken the border to about three pixels.
			g.drawRect(infoPoint.x - length + 1, infoPoint.y, length, height);
			g.drawRect(infoPoint.x - length - 1, infoPoint.y, length, height);
			g.drawRect(infoPoint.x - length, infoPoint.y - 1, length, height);
			g.drawRect(infoPoint.x - length, infoPoint.y + 1, length, height);
			g.setColor(Color.YELLOW);
			g.drawString(xString, infoPoint.x - length + 10, infoPoint.y
					+ fm.getHeight());
			g.drawString(yString, infoPoint.x - length + 10, infoPoint.y + 2
					* fm.getHeight() + 2);
		} else {
			g.setColor(Color.BLUE);
			g.fillRect(infoPoint.x, infoPoint.y, length, height);
			g.setColor(Color.BLACK);
			g.drawRect(infoPoint.x, infoPoint.y, length, height);
			g.drawRect(infoPoint.x + 1, infoPoint.y, length, height);
			g.drawRect(infoPoint.x - 1, infoPoint.y, length, height);
			g.drawRect(infoPoint.x, infoPoint.y - 1, length, height);
			g.drawRect(infoPoint.x, infoPoint.y + 1, length, height);
			g.setColor(Color.YELLOW);
			g.drawString(xString, infoPoint.x + 10, infoPoint.y
					+ fm.getHeight());
			g.drawString(yString, infoPoint.x + 10, infoPoint.y + 2
					* fm.getHeight() + 2);
		}
	}

	// User input methods
	public void mouseMoved(MouseEvent e) {

		// Hit test on the dot's bounding box, inclusive on all sides; the first match wins, so
		// overlapping dots report the lowest index.
		for (int i = 0; i < point_locations.length; i++) {
			Point p = point_locations[i];
			if ((p != null) && ((p.x + 2 * pointSize) >= e.getX())
					&& (p.x <= e.getX())
					&& ((p.y + 2 * pointSize) >= e.getY()) && (p.y <= e.getY())) {
				overPoint = true;
				pointNumber = i;
				infoPoint = new Point(p.x + pointSize, p.y + pointSize);
				repaint();
				return;
			}
		}
		// Repaints only on leaving a dot, not on every move over empty space.
		if (overPoint) {
			overPoint = false;
			repaint();
		}

	}

	/**
	 * Dragging does not update the hover state.
	 */
	public void mouseDragged(MouseEvent e) {
	}

	// Printing methods
	public void printSetup() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		boolean ok = job.printDialog();
		// A cancelled dialog prints nothing; a PrinterException is shown in an error dialog
		// instead of being thrown.
		if (ok) {
			try {
				job.print();
			} catch (PrinterException ex) {
				JOptionPane.showMessageDialog(this, "Graph Not Printed:  " + ex.getMessage(), "Print Warning", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// The chart always fits on one page; the printing system asks for pages until
		// NO_SUCH_PAGE.
		if (pageIndex > 0) {
			return (NO_SUCH_PAGE);
		} else {

			Graphics2D g2d = (Graphics2D) g;
			// Moves the origin to the printable area of the page.
			g2d.translate(pf.getImageableX(), pf.getImageableY());

			double scale = 7;
			String osName = System.getProperty("os.name");
			if (osName.startsWith("Mac")) {
				scale = 1.0;
			}

			AffineTransform af = g2d.getTransform();
			// Dividing by the existing device scale makes the net scale equal to scale whatever
			// the printer resolution; on Mac systems it comes out to 1.0.
			double xScale = scale / af.getScaleX();
			double yScale = scale / af.getScaleY();

			g2d.scale(xScale, yScale);

			printAll(g2d);
			return (PAGE_EXISTS);
		}
	}
}
