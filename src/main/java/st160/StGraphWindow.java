/*
 * A frame holding one StGraphPanel for a GraphModel and the menu bar from StGraphMenu. It builds
 * itself later on the event dispatch thread through invokeLater, so graph_panel and graphMenu stay
 * null until that runs, and repaintGraph must not be called before then. Closing the window marks
 * the graph inactive in the GUI and re-enables the graph-creation controls.
 */
package st160;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class StGraphWindow extends JFrame {

	int xDim;
	int yDim;
	StGraphPanel graph_panel;
	GraphModel gm;
	GUI stGui;
	
	StGraphMenu graphMenu;

	static final int BAR_GRAPH = 1;
	static final int LINE_GRAPH = 2;

	public StGraphWindow(GraphModel newGraph, GUI g){
		super();
		gm = newGraph;
		stGui = g;
		// The constructor returns before any component exists.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
		
	}
	private void createAndShowGUI(){
		xDim = 600;
		yDim = 600;
		graphMenu = new StGraphMenu(stGui, this);
		graph_panel = new StGraphPanel(gm);
		
		add(graph_panel);
		setJMenuBar(graphMenu.getStMenuBar());
		

		addWindowListener(new WindowListener(){
			public void windowActivated(WindowEvent e) { }
		    public void windowDeactivated(WindowEvent e) { }
		    public void windowIconified(WindowEvent e) { }
		    public void windowDeiconified(WindowEvent e) { }
		    
		    public void windowOpened(WindowEvent e) { 
		    	processOpen();
		    }
		    public void windowClosed(WindowEvent e) { }
			public void windowClosing(WindowEvent e) {
				processClose();
			}
		});
		
		addComponentListener( new ComponentListener(){
			public void componentHidden(ComponentEvent e) { }
				public void componentShown(ComponentEvent e) { }
				public void componentMoved(ComponentEvent e) { }
				public void componentResized(ComponentEvent e) { }
		});
		
		setTitle("Graph " + stGui.getTitle());
		setMinimumSize(new Dimension(450,450));
		setPreferredSize(new Dimension(600,600));
		
		setDefaultLookAndFeelDecorated(true);
        // windowClosing still fires, and runs processClose, before the frame is disposed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);

	}
	
	/**
	 * The new model goes only to the panel, which copies its values and repaints; the window's own
	 * gm field keeps the first model.
	 */
	public void repaintGraph(GraphModel gm){
		graph_panel.updateGraphModel(gm);
	}
	public void processClose(){
		stGui.device_state.setGraphActive(false);
		stGui.toolBar.enableGraph();
		stGui.menu.enableCreateGraph();
	}
	public void processOpen(){
		getSize();
	}
	protected void stResize(){
		// Sets a fixed outer size for the frame.
		setSize(new Dimension(610,658));
	}
}
