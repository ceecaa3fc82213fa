/*
 * Builds the File and Options menu bar for a graph window, and the modal dialog in which the user
 * sets axis ranges. Menu actions read the graph model held by the window (stgWin.gm). Best Fit
 * derives tick steps from the model's current maxima. The range dialog checks user-entered limits
 * against that model before resizing. Each opening of the dialog rebuilds its checkboxes and text
 * fields, which the button and checkbox listeners then read through the shared fields; Print and
 * Close reach the window through the GUI's sgw field rather than through stgWin.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class StGraphMenu {
	
	/**
	 * Reused as the current menu and the current item while the constructor builds each one, so
	 * after construction they hold only the last ones created.
	 */
	JMenu st_menu;
	JMenuBar st_menu_bar;
	JMenuItem st_menu_item;
	
	// Reference to the Main GUI interface.
	GUI stGui;
	
	/**
	 * Graph window whose model (gm) supplies every axis value read here and which owns the range
	 * dialog.
	 */
	StGraphWindow stgWin;
	
	/**
	 * Rebuilt by each call to rangeDialog; the Okay and Cancel listeners dispose whichever dialog
	 * is current.
	 */
	JDialog axis;
	JCheckBox adjustX;
	JCheckBox adjustY;
	/**
	 * These fields start disabled and are enabled only while the matching axis checkbox is ticked.
	 */
	JTextField xMin;
	JTextField yMin;
	JTextField xMax;
	JTextField yMax;
	
	
	//-----------------------------------------------------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------------------------------------------------
	public StGraphMenu(GUI g, StGraphWindow s) {
		stGui = g;
		stgWin = s;
		
		st_menu_bar = new JMenuBar();
        st_menu_bar.setBorder(BorderFactory.createEtchedBorder());
        st_menu_bar.setBackground(Color.LIGHT_GRAY);
        
        st_menu = new JMenu("File");
        st_menu.setOpaque(true);
        st_menu.setBackground(Color.LIGHT_GRAY);
        st_menu_bar.add(st_menu);
        
        st_menu_item = new JMenuItem("Print Graph");
        st_menu_item.setBackground(Color.LIGHT_GRAY);
        // Printing acts on the graph panel of the GUI's sgw window, not on stgWin.
        st_menu_item.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { 
            	stGui.sgw.graph_panel.printSetup(); 
            } 
        }); 
        st_menu.add(st_menu_item);
        
        st_menu_item = new JMenuItem("Close");
        st_menu_item.setBackground(Color.LIGHT_GRAY);
        st_menu_item.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { 
            	stGui.sgw.processClose();
            	stGui.sgw.dispose(); 
            } 
        }); 
        st_menu.add(st_menu_item);
               
        st_menu = new JMenu("Options");
        st_menu.setOpaque(true);
        st_menu.setBackground(Color.LIGHT_GRAY);
        st_menu_bar.add(st_menu);
              
        st_menu_item = new JMenuItem("Best Fit");
        st_menu_item.setBackground(Color.LIGHT_GRAY);
        st_menu_item.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { 
            	bestFit(); 
            } 
        }); 
        st_menu.add(st_menu_item);
        
        st_menu_item = new JMenuItem("Axis Range Adjustment");
        st_menu_item.setBackground(Color.LIGHT_GRAY);
        st_menu_item.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) { 
            	rangeDialog(); 
            } 
        }); 
        st_menu.add(st_menu_item);

	}
	
	//-----------------------------------------------------------------------------------------------------
	// Return the actual menu bar to the main Graph Window
	//-----------------------------------------------------------------------------------------------------
	public JMenuBar getStMenuBar() {
		return st_menu_bar;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Creates the main dialog box for the Axis Range Adjustment panel
	//-----------------------------------------------------------------------------------------------------
	protected void rangeDialog() {
		axis = new JDialog(stgWin, "Axis Range Adjustment", true);
		// Fixed 220x200 size, pinned by setting minimum, preferred and maximum to the same
		// dimension.
		Dimension d = new Dimension(220, 200);
		axis.setMinimumSize(d);
		axis.setPreferredSize(d);
		axis.setMaximumSize(d);
		
		// Places the dialog near the middle of the graph window by subtracting 100 and 87 from the
		// window's centre point.
		axis.setLocation(stgWin.getLocation().x+stgWin.getBounds().width/2-100, stgWin.getLocation().y + stgWin.getBounds().height/2-87);
		// A fresh panel each time replaces the checkbox and text-field references left from any
		// earlier opening.
		axis.getContentPane().add(constructAxisPanel());
		// The dialog is modal, so this call blocks the caller until Okay or Cancel disposes the
		// dialog.
		axis.setVisible(true);
	}
	
	//-----------------------------------------------------------------------------------------------------
	// Constructs the actual axis panel that will be displayed in the dialog box. 
	//-----------------------------------------------------------------------------------------------------
	protected JPanel constructAxisPanel() {
		JPanel aPanel = new JPanel();
		aPanel.setOpaque(true);
		aPanel.setBackground(Color.LIGHT_GRAY);
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.PAGE_AXIS));
		
		// Create panel to show X-Axis Adjustable parameters
		JPanel xAxis = new JPanel();
		xAxis.setOpaque(true);
		xAxis.setBackground(Color.LIGHT_GRAY);
		xAxis.setLayout(new BoxLayout(xAxis, BoxLayout.PAGE_AXIS));
		xAxis.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "X-Axis"));
	
		adjustX = new JCheckBox(stgWin.gm.getXAxisTitle());
		adjustX.setSelected(false);
		adjustX.setBackground(Color.LIGHT_GRAY);
		
		// Create a sub panel that shows the minimum and maximum ranges of the xAxis
		JPanel xRange = new JPanel();
		xRange.setOpaque(true);
		xRange.setBackground(Color.LIGHT_GRAY);
		xRange.setLayout(new BoxLayout(xRange, BoxLayout.LINE_AXIS));
			
		// Prefilled with the model's current tick start and max range; after a failed parse, xMax
		// is instead restored from getXMax.
		xMin = new JTextField(Integer.toString(stgWin.gm.getXTickStartValue()), 5);
		xMin.setMaximumSize(new Dimension(50,25));
		xMin.setEnabled(false);
		
		xMax = new JTextField(Integer.toString(stgWin.gm.getXMaxRange()), 5);
		xMax.setMaximumSize(new Dimension(50,25));
		xMax.setEnabled(false);
		
		JLabel x_min = new JLabel("Min");
		JLabel x_max = new JLabel("Max");
		
		xRange.add(x_min);
		xRange.add(xMin);
		xRange.add(Box.createHorizontalGlue());
		xRange.add(xMax);
		xRange.add(x_max);
		
		xAxis.add(adjustX);
		xAxis.add(xRange);
		
		// Create panel to show Y-Axis Adjustable parameters
		JPanel yAxis = new JPanel();
		yAxis.setOpaque(true);
		yAxis.setBackground(Color.LIGHT_GRAY);
		yAxis.setLayout(new BoxLayout(yAxis, BoxLayout.PAGE_AXIS));
		yAxis.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Y-Axis"));
		
		adjustY = new JCheckBox(stgWin.gm.getYAxisTitle());
		adjustY.setSelected(false);
		adjustY.setBackground(Color.LIGHT_GRAY);
		
		JPanel yRange = new JPanel();
		yRange.setOpaque(true);
		yRange.setBackground(Color.LIGHT_GRAY);
		yRange.setLayout(new BoxLayout(yRange, BoxLayout.LINE_AXIS));
		
		yMin = new JTextField(Integer.toString(stgWin.gm.getYTickStartValue()), 5);
		yMin.setMaximumSize(new Dimension(50,25));
		yMin.setEnabled(false);
		
		yMax = new JTextField(Integer.toString(stgWin.gm.getYMaxRange()), 5);
		yMax.setMaximumSize(new Dimension(50,25));
		yMax.setEnabled(false);
		
		JLabel y_min = new JLabel("Min");
		JLabel y_max = new JLabel("Max");
		
		yRange.add(y_min);
		yRange.add(yMin);
		yRange.add(Box.createHorizontalGlue());
		yRange.add(yMax);
		yRange.add(y_max);
		
		yAxis.add(adjustY);
		yAxis.add(yRange);
		
		JPanel Buttons = new JPanel();
		Buttons.setOpaque(true);
		Buttons.setBackground(Color.LIGHT_GRAY);
		Buttons.setLayout(new BoxLayout(Buttons, BoxLayout.LINE_AXIS));
		
		JButton okay = new JButton("Okay");
		JButton cancel = new JButton("Cancel");
		
		Buttons.add(Box.createHorizontalGlue());
		Buttons.add(okay);
		Buttons.add(Box.createHorizontalGlue());
		Buttons.add(cancel);
		Buttons.add(Box.createHorizontalGlue());
		
		aPanel.add(xAxis);
		aPanel.add(yAxis);
		aPanel.add(Buttons);
		
		// action listeners for the various buttons
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// focusRequested lets only the first rejected field take focus. reject gathers
				// failures from both axes, so nothing is applied until every ticked axis passes.
				boolean focusRequested = false;
				boolean reject = false;
				
				// These stay 0 for an unticked axis or an unparsable entry, so the later
				// comparisons run against 0 in those cases.
				Integer xMinInt = 0;
				Integer yMinInt = 0;
				Integer xMaxInt = 0;
				Integer yMaxInt = 0;
				
				// Checks to ensure that the values input into the text boxes are actual Integer values that are not negative
				
				// X-Axis
				if(adjustX.isSelected() == true) {	
										
					try {					
						// new Integer parses decimal text and throws on empty or non-numeric
						// input, which lands in the catch below.
						xMinInt = new Integer(xMin.getText());
						
						// A negative limit is replaced by 0 in the field and the entry is
						// rejected, so the user must press Okay again.
						if (xMinInt < 0) {
							xMin.setText("0"); 
							if(focusRequested == false) { xMin.requestFocusInWindow(); focusRequested = true;}
							reject = true;
						}
						
					} catch (Exception ex) { 
						
						// UIManager.put changes application-wide defaults, so this message box and
						// any option pane or panel created later also get the grey background.
						UIManager.put("OptionPane.background", new ColorUIResource(192, 192, 192));  
						UIManager.put("Panel.background", new ColorUIResource(192, 192, 192));
						JOptionPane.showMessageDialog(stgWin, "Invalid entry:  " + xMin.getText()); 
						xMin.setText(Integer.toString(stgWin.gm.getXTickStartValue()));
						reject = true;
						if(focusRequested == false) { xMin.requestFocusInWindow(); focusRequested = true;} 
					}
					
					try {
						
						xMaxInt = new Integer(xMax.getText());
						if (xMaxInt < 0) {
							xMax.setText("0");
							if(focusRequested == false) { xMax.requestFocusInWindow(); focusRequested = true; }
							reject = true;
						}
						
					} catch(Exception ex) { 		
						System.out.println("Regecting Invalide xMax value" + xMax.getText());
						xMax.setText(Integer.toString(stgWin.gm.getXMax())); 
						reject = true;
						if(focusRequested == false) { xMax.requestFocusInWindow(); focusRequested = true; } 
					}
					
					// The new minimum may not exceed the current tick start: with a start of 10,
					// entering 15 is rejected and the field is reset to 10, while 5 passes.
					if(stgWin.gm.getXTickStartValue() < xMinInt) {
						reject = true;
						xMin.setText(Integer.toString(stgWin.gm.getXTickStartValue()));   
						if(focusRequested == false) { xMin.requestFocusInWindow(); focusRequested = true; } 
					}
					
					// The new maximum must be at least the model's X maximum: with getXMax at 80,
					// entering 60 is rejected and the field is reset to 80.
					if(stgWin.gm.getXMax() > xMaxInt) {
						reject = true;
						xMax.setText(Integer.toString(stgWin.gm.getXMax()));  
						if(focusRequested == false) { xMax.requestFocusInWindow(); focusRequested = true; }   
					}
					
					// The ordering check runs only if no X check has failed, since a failed field
					// already holds a reset value.
					if(reject == false) {
						if (xMaxInt < xMinInt) {
							reject = true;
							if(focusRequested == false) { 
								xMax.requestFocusInWindow();
								xMax.setText(Integer.toString(stgWin.gm.getXMax())); 
							}
							
						}
					}
				}
				
				//Y-Axis
				if(adjustY.isSelected() == true) {
										
					try {
						yMinInt = new Integer(yMin.getText());
						System.out.println("Y_Min_Int = " + yMinInt + " graphMin = " + stgWin.gm.getYMin());
						if (yMinInt < 0) { 
							yMin.setText("0");
							if(focusRequested == false) { yMin.requestFocusInWindow(); focusRequested = true;}
							reject = true;
						} 
							
					} catch(Exception ex) { 
						System.out.println("Regecting Invalide yMin value" + yMin.getText());
						yMin.setText(Integer.toString(stgWin.gm.getYTickStartValue())); 
						reject = true;
						if(focusRequested == false) { yMin.requestFocusInWindow(); focusRequested = true; }  
					}
					
					try {
						yMaxInt = new Integer(yMax.getText());
						if (yMaxInt < 0) {
							yMax.setText("0");
							if(focusRequested == false) { yMax.requestFocusInWindow(); focusRequested = true; }
							reject = true;
						}
						
					} catch(Exception ex) { 
						System.out.println("Regecting Invalide yMax value" + yMax.getText());
						yMax.setText(Integer.toString(stgWin.gm.getYMax())); 
						reject = true;
						if(focusRequested == false) { yMax.requestFocusInWindow(); focusRequested = true; }
					}
					
					
					// Unlike the X side, the lower bound is compared with getYMin rather than the
					// tick start, and the field is reset to getYMin.
					if(stgWin.gm.getYMin() < yMinInt) {
						System.out.println("Rejecting yMin - " + stgWin.gm.getYTickStartValue() + " < " + yMinInt);
						reject = true;
						yMin.setText(Integer.toString(stgWin.gm.getYMin())); 
						if(focusRequested == false) { yMin.requestFocusInWindow(); focusRequested = true; } 
					}
					
					if(stgWin.gm.getYMax() > yMaxInt) {
						reject = true;
						yMax.setText(Integer.toString(stgWin.gm.getYMax()));
						if(focusRequested == false) { yMax.requestFocusInWindow(); focusRequested = true; }  
					}
					
					// Here reject also carries any X-axis failure, so the ordering check is
					// skipped whenever either axis was already rejected.
					if(reject == false) {
						if (yMaxInt < yMinInt) {
							reject = true;
							if(focusRequested == false) { 
								yMax.requestFocusInWindow();
								focusRequested = true;
								yMax.setText(Integer.toString(stgWin.gm.getYMax())); 
								
							}
						}
					}					
				}
				
				// On rejection the dialog stays open with the corrected texts shown, and the model
				// has not been changed.
				if(reject) {
					return;
				}
				
				if(adjustX.isSelected() == true) {
					// Step is one twentieth of the range, rounded down, plus one. Min 0 and max
					// 100 give 1+5 = 6; max 95 gives 1+4 = 5. Equal limits give 1, and max is
					// never below min here, so the step is at least 1.
					int xStep = 1+(xMaxInt - xMinInt)/20;
					stgWin.gm.resizeXAxis(xStep, xMinInt);
				}
				
				if(adjustY.isSelected() == true) {
					int yStep = 1 + (yMaxInt-yMinInt)/20;
					stgWin.gm.resizeYAxis(yStep, yMinInt);
				}
				
				// Repaint and close happen even when neither box was ticked, in which case nothing
				// was resized.
				stgWin.repaintGraph(stgWin.gm);
				axis.dispose();
			}
		});
		
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel discards all entries and leaves the model untouched.
				axis.dispose();
			}
		});
		
		// Toggling a checkbox enables or disables its two fields, so only ticked axes can be
		// edited.
		adjustX.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(adjustX.isSelected() == true) {
					xMin.setEnabled(true);
					xMax.setEnabled(true);
				} else {
					xMin.setEnabled(false);
					xMax.setEnabled(false);
				}
			}
		});
		
		adjustY.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(adjustY.isSelected() == true) {
					yMin.setEnabled(true);
					yMax.setEnabled(true);
				} else {
					yMin.setEnabled(false);
					yMax.setEnabled(false);
				}
			}
		});
		
		return aPanel;
	}
	

	//-----------------------------------------------------------------------------------------------------
	// resize x & y axis
	//-----------------------------------------------------------------------------------------------------
	protected void bestFit() {
		// Step is the span from tick start to current max, divided by 20.0 and rounded up. Start 0
		// and max 95 give ceil(4.75) = 5; start 0 and max 100 give 5. When the max equals the tick
		// start the step is 0, unlike the dialog's formula, which adds 1.
		int xStep = (int) Math.ceil((stgWin.gm.getXMax() - stgWin.gm.getXTickStartValue())/20.0);  
		int yStep = (int) Math.ceil((stgWin.gm.getYMax() - stgWin.gm.getYTickStartValue())/20.0);  
		
		// Each axis keeps its current tick start as the origin; only the step changes.
		stgWin.gm.resizeXAxis(xStep, stgWin.gm.getXTickStartValue());
		stgWin.gm.resizeYAxis(yStep, stgWin.gm.getYTickStartValue());	
		stgWin.repaintGraph(stgWin.gm);
	}	
} // end of class StGraphMenu
