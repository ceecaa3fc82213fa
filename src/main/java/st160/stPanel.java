/*
 * Shows one integer in a titled Swing panel, with an optional column of up, down and typed-input
 * tools beside it. The up button, the down button and the input field all go through
 * setSTPanelValue, which writes the label, copies it into the field and refits the font, so a
 * subclass that overrides it changes every path at once. xDim and yDim set both the panel's fixed
 * size and the font fitting. toolsOn remembers whether the tools belong on at all, so turning
 * input back on cannot enable tools that were switched off.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * A titled panel showing one number, with up and down buttons and an
 * input field when it has tools.
 *
 */
public class stPanel extends JPanel {

	int xDim;
	int yDim;
	/**
	 * Added by the up button and subtracted by the down button; with 0 the buttons change nothing.
	 */
	int incValue;  //Step of the up and down buttons.
	GUI stGui;

	JPanel counterLabel;  //Title along the top.
	JPanel counter;  //Holds the display and the tools.
	JPanel counterDisplay;
	JPanel counterTools;
	JLabel titleLabel;
	JLabel value;
	JButton stButton1;  //Up.
	JButton stButton2;  //Down.
	JTextField stInput;
	boolean toolsOn = true;  //Whether the tools are on at all for this instrument.

	public stPanel(int x, int y, String label, boolean tools, int inc, GUI g) {

		xDim = x;
		yDim = y;
		incValue = inc;
		stGui = g;

		setOpaque(true);
		setBackground(Color.BLUE);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		//Title
		titleLabel = new JLabel(label);
		titleLabel.setForeground(Color.YELLOW);
		titleLabel.setFont(new Font("Serif", Font.BOLD, 13));

		counterLabel = new JPanel();
		counterLabel.setOpaque(true);
		counterLabel.setBackground(Color.BLUE);
		counterLabel.setLayout(new BoxLayout(counterLabel, BoxLayout.LINE_AXIS));
		counterLabel.add(Box.createRigidArea(new Dimension(5, 0)));
		counterLabel.add(titleLabel);
		counterLabel.add(Box.createHorizontalGlue());

		//Number
		value = new JLabel("0");
		value.setForeground(Color.YELLOW);

		counterDisplay = new JPanel();
		counterDisplay.setOpaque(true);
		counterDisplay.setBackground(Color.BLUE);
		counterDisplay.setLayout(new BoxLayout(counterDisplay, BoxLayout.LINE_AXIS));
		counterDisplay.add(Box.createHorizontalGlue());
		counterDisplay.add(value);
		counterDisplay.add(Box.createRigidArea(new Dimension(5, 0)));

		//Up, down and typed input
		stButton1 = new JButton(new ImageIcon("lib/yellowUp24.png"));
		stButton2 = new JButton(new ImageIcon("lib/yellowDown24.png"));
		stInput = new JTextField(5);
		stInput.setMaximumSize(new Dimension(60, 25));
		stInput.setText(value.getText());

		counterTools = new JPanel();
		counterTools.setOpaque(true);
		counterTools.setBackground(Color.BLUE);
		counterTools.setLayout(new BoxLayout(counterTools, BoxLayout.PAGE_AXIS));
		counterTools.add(stButton1);
		counterTools.add(stInput);
		counterTools.add(stButton2);
		stButton1.setBackground(Color.BLUE);
		stButton1.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
		stButton2.setBackground(Color.BLUE);
		stButton2.setBorder(BorderFactory.createLineBorder(Color.YELLOW));

		stButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				st1Push();
			}
		});

		stButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				st2Push();
			}
		});

		stInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stIAction();
			}
		});

		counter = new JPanel();
		counter.setOpaque(true);
		counter.setBackground(Color.BLUE);
		counter.setLayout(new BoxLayout(counter, BoxLayout.LINE_AXIS));
		counter.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));
		counter.add(counterDisplay);
		// Without tools the row holds only the number, but the tools are still built and wired, so
		// the enable and disable calls work either way.
		if (tools) {
			counter.add(counterTools);
		}

		add(counterLabel);
		add(counter);
		setPreferredSize(new Dimension(xDim, yDim));
		setMinimumSize(new Dimension(xDim, yDim));
		checkFont(value.getText());
	}

	protected void st1Push() {

		// The step starts from the label's text, so it builds on whatever was last shown; there is
		// no upper limit.
		setSTPanelValue(getDisplayValue().intValue() + incValue);
		// Each tool handler ends by handing focus back through regainFocus.
		stGui.regainFocus();
	}

	protected void st2Push() {

		int displayValue = getDisplayValue().intValue() - incValue;
		// Clamps at zero: showing 3 with a step of 5 gives -2, which becomes 0.
		if (displayValue < 0)
			displayValue = 0;
		setSTPanelValue(displayValue);
		stGui.regainFocus();
	}

	protected void stIAction() {

		// Text that is not an integer, such as "12a", throws NumberFormatException, and the catch
		// puts the label's text back so the field never keeps a rejected entry.
		try {
			setSTPanelValue(Integer.parseInt(stInput.getText()));
		} catch (Exception e) {
			stInput.setText(value.getText());
		}
		stGui.regainFocus();
	}

	//Largest Serif bold font up to two thirds of the height that fits the width.
	protected void checkFont(String s) {

		// For example, yDim 90 starts at size 60, and the loop drops one point at a time until the
		// text fits in xDim minus 30 pixels, stopping at 1 even if it still overflows.
		int size = (2 * yDim) / 3;
		FontMetrics fm = value.getFontMetrics(new Font("Serif", Font.BOLD, size));
		while (size > 1 && fm.stringWidth(s) > xDim - 30) {
			size--;
			fm = value.getFontMetrics(new Font("Serif", Font.BOLD, size));
		}
		value.setFont(new Font("Serif", Font.BOLD, size));
	}

	public void setSTPanelValue(int i) {

		value.setText(String.valueOf(i));
		stInput.setText(value.getText());
		checkFont(value.getText());
	}

	public Integer getDisplayValue() {

		// The label is written here only with "0" or String.valueOf of an int, so this parse does
		// not fail on text set by this class.
		return Integer.valueOf(value.getText());
	}

	public void clearDisplay() {

		setSTPanelValue(0);
	}

	public void stPanel_resize(int x, int y) {

		xDim = x;
		yDim = y;
		setPreferredSize(new Dimension(xDim, yDim));
		setMinimumSize(new Dimension(xDim, yDim));
		checkFont(value.getText());
	}

	//Tools are on while an instrument is open.
	public void enableTools() {

		toolsOn = true;
		setToolsEnabled(true);
	}

	public void disableTools() {

		toolsOn = false;
		setToolsEnabled(false);
	}

	//Input is off while a run goes, and on again after it where the tools are on.
	public void enablePanelInput() {

		// Restores the last enableTools or disableTools choice instead of forcing the tools on.
		setToolsEnabled(toolsOn);
	}

	public void disablePanelInput() {

		setToolsEnabled(false);
	}

	/**
	 * Does not touch toolsOn, so only enableTools and disableTools change the remembered choice.
	 */
	protected void setToolsEnabled(boolean b) {

		stButton1.setEnabled(b);
		stButton2.setEnabled(b);
		stInput.setEnabled(b);
	}
}
