package st160;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the instrument stand-in of stubs/ and the program as Main does,
 * and uses the program as a user does: menu items, buttons, keys and dialogs.
 */
class stDriver {

	//The instrument stand-in, started as a process, and the lines it prints.
	static class instrument {
		Process process;
		String port;
		List<String> lines = new ArrayList<String>();

		instrument(String... args) throws Exception {
			List<String> command = new ArrayList<String>();
			command.add(System.getProperty("java.home") + "/bin/java");
			// The source file is run directly by the java launcher, with no compile step.
			command.add("stubs/stInstrument.java");
			for (String a : args) {
				command.add(a);
			}
			port = args[1];
			// Error output is merged so one reader drains both. An undrained pipe could block the
			// process.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// Ends the process even when a test never calls stop.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Reads until the process closes its output; a read error just ends the thread.
			new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = in.readLine()) != null;) {
						// Written by this thread and read by the test thread, so every access
						// locks the list.
						synchronized (lines) {
							lines.add(line);
						}
					}
				} catch (Exception e) {
				}
			}).start();
			// Returns only once the first line reports the port open.
			waitHeard("ST" + args[0] + " stand-in on " + port);
		}

		boolean heard(String line) {
			synchronized (lines) {
				// Lines are kept until forget, so a line heard before this call also counts.
				return lines.contains(line);
			}
		}

		void waitHeard(String line) {
			waitUntil("the instrument to receive: " + line, () -> heard(line));
		}

		void forget() {
			synchronized (lines) {
				lines.clear();
			}
		}

		//Unplugging: the port is gone.
		void stop() throws Exception {
			process.destroy();
			process.waitFor();
			// Waits for the port link to go, so a new process or the program's next check on the
			// same path finds it gone.
			waitUntil(port + " to go", () -> !new File(port).exists());
		}
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// Polls every 50 ms for up to 30 s. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(50);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	//The program, started as Main starts it.
	static GUI startProgram() {
		GUI gui = new GUI();
		// Waits for the menu and a title, so tests start on a fully built window.
		waitUntil("the main window", () -> gui.isShowing() && gui.menu != null && gui.getTitle().length() > 0);
		return gui;
	}

	//High voltage and preset time for a run, through Setup > HV Setting and Preset > Time.
	static void setUpRun(GUI gui, instrument st, int volts, int seconds) {
		select(gui, "Setup", "HV Setting");
		type("High Voltage", Integer.toString(volts));
		st.waitHeard("high voltage " + volts + " V");
		select(gui, "Preset", "Time");
		choose("Time", Integer.toString(seconds));
		st.waitHeard("preset time " + seconds + " s");
	}

	//The title, and with an instrument the window set up for it.
	static void waitTitle(GUI gui, String title) {
		// Every title ends with Main.version. Apart from "No Device", the wait also needs Start
		// enabled, showing the window is set up.
		waitUntil("the title " + title, () -> gui.getTitle().equals(title + Main.version)
				&& (title.startsWith("No Device") || gui.toolBar.start.isEnabled()));
	}

	//The item of a visible menu.
	static JMenuItem item(JFrame frame, String menu, String text) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu m = frame.getJMenuBar().getMenu(i);
			// Hidden menus are skipped. The first match is returned, or null when there is none.
			if (m.isVisible() && m.getText().equals(menu)) {
				for (Component c : m.getMenuComponents()) {
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
						return (JMenuItem) c;
					}
				}
			}
		}
		return null;
	}

	static void select(JFrame frame, String menu, String text) {
		JMenuItem i = item(frame, menu, text);
		// A disabled menu blocks its items even when they are enabled.
		assertTrue(i != null && i.isEnabled() && i.getParent().isEnabled(), menu + " > " + text);
		click(i);
	}

	//Pressed later on the event thread, since it may open a modal dialog.
	static void click(AbstractButton b) {
		assertTrue(b.isEnabled(), b.getText() + " enabled");
		// invokeAndWait is not used because a click that opens a modal dialog would not return
		// until it closed. The test could then never answer it.
		SwingUtilities.invokeLater(b::doClick);
	}

	//Runs on the event thread, as Swing asks.
	static void onEdt(Runnable r) {
		try {
			// Must not be called from the event thread, where invokeAndWait throws. Checked
			// failures are rethrown unchecked.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//Chooses a value of an option pane's list or combo box and presses OK.
	static void choose(String title, Object value) {
		JDialog d = dialog(title);
		javax.swing.JComboBox<?> box = find(d, javax.swing.JComboBox.class);
		onEdt(() -> {
			// Some option panes offer a list instead of a combo box.
			if (box != null) {
				box.setSelectedItem(value);
			} else {
				find(d, javax.swing.JList.class).setSelectedValue(value, true);
			}
		});
		press(d, "OK");
	}

	//Types into a panel's input field and presses Enter.
	static void enter(javax.swing.JTextField f, String text) {
		SwingUtilities.invokeLater(() -> {
			f.setText(text);
			// Fires the field's action listeners as Enter does.
			f.postActionEvent();
		});
	}

	static void key(GUI gui, int keyCode) {
		SwingUtilities.invokeLater(() -> gui.dispatchEvent(new KeyEvent(gui, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	//A showing dialog with this title.
	static JDialog dialog(String title) {
		JDialog[] found = new JDialog[1];
		waitUntil("the dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				// getWindows also returns hidden and disposed windows, hence the isShowing check.
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found[0] = (JDialog) w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static void waitClosed(JDialog d) {
		waitUntil("the dialog " + d.getTitle() + " to close", () -> !d.isShowing());
	}

	//The first component of a type in a container, and the button with a text.
	static <T extends Component> T find(Container c, Class<T> type) {
		// Searches depth-first in component order and returns the first match, or null.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	//Presses a button of a dialog and waits for the dialog to close.
	static void press(JDialog d, String text) {
		click(button(d, text));
		// Waits for the close, so the next step sees what the button started.
		waitClosed(d);
	}

	//Chooses a file in the file chooser of this title.
	static void chooseFile(String title, File file) {
		javax.swing.JFileChooser chooser = find(dialog(title), javax.swing.JFileChooser.class);
		// Queued, since approving may start work that opens another dialog.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	//Types into the input field of an option pane and presses OK.
	static void type(String title, String text) {
		JDialog d = dialog(title);
		onEdt(() -> find(d, javax.swing.JTextField.class).setText(text));
		press(d, "OK");
	}
}
