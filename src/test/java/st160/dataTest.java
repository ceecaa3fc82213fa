package st160;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st160.stDriver.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//An ST360 over USB with a run's data: files, print and copy, jobs 18 to 20.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class dataTest extends st360Connected {

	static File file;

	@BeforeAll
	static void setUp() throws Exception {
		setUpRun(gui, st, 800, 1);
		select(gui, "Setup", "Description");
		type("Description", "Background run");
		key(gui, KeyEvent.VK_F1);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1 && gui.toolBar.start.isEnabled());
		file = new File(Files.createTempDirectory("st").toFile(), "run.tsv");
	}

	static void chooseFile(String title) {
		JFileChooser chooser = find(dialog(title), JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	@Order(1)
	void saveAsSaveAndOpen() throws Exception {
		select(gui, "File", "Save As...");
		chooseFile("Save");
		waitUntil("the file", () -> file.exists() && file.length() > 0);
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("Description\tBackground run", lines.get(0));
		assertEquals("Preset Time\t1", lines.get(2));
		assertEquals("High Voltage\t800", lines.get(5));
		assertTrue(lines.get(11).startsWith("1\t800\t"), lines.get(11));

		//Save writes the file Save As chose, without asking.
		file.delete();
		select(gui, "File", "Save...");
		waitUntil("the file again", () -> file.exists() && file.length() > 0);

		select(gui, "Setup", "HV Setting");
		type("High Voltage", "700");
		select(gui, "Setup", "Description");
		type("Description", "");
		select(gui, "File", "Open...");
		press(dialog("Data Present"), "No");
		chooseFile("Open");
		waitUntil("the settings read back", () -> gui.hVoltage.value.getText().equals("800")
				&& gui.stateValues.getDescription().equals("Background run"));
		assertEquals(1, gui.data.getNumberOfRows());
		assertEquals(lines.get(11), gui.data.wrtieTabSeparatedLine(0));
	}

	@Test
	@Order(2)
	void printsSettingsHeadingsAndRows() throws Exception {
		String line = gui.data.writeFormattedLine(0);
		assertEquals(7, line.indexOf("800"));
		assertEquals(' ', line.charAt(23));
		assertEquals(' ', line.charAt(31));

		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		assertEquals(Printable.PAGE_EXISTS, gui.actions.print(g, new PageFormat(), 0));
		boolean drawn = false;
		for (int x = 0; x < 612 && !drawn; x++) {
			for (int y = 0; y < 792 && !drawn; y++) {
				drawn = page.getRGB(x, y) != Color.WHITE.getRGB();
			}
		}
		assertTrue(drawn, "something printed");
		assertEquals(Printable.NO_SUCH_PAGE, gui.actions.print(page.createGraphics(), new PageFormat(), 1));

		//Rows past the first page go on further pages.
		onEdt(() -> {
			for (int i = 0; i < 49; i++) {
				gui.data.addRecord(new Object[] {i + 2, "800", "100", "1", "12/11/26 10:00:00 AM"});
			}
		});
		assertEquals(Printable.PAGE_EXISTS, gui.actions.print(page.createGraphics(), new PageFormat(), 1));
		assertEquals(Printable.NO_SUCH_PAGE, gui.actions.print(page.createGraphics(), new PageFormat(), 2));
		onEdt(() -> gui.data.model.setRowCount(1));
	}

	@Test
	@Order(3)
	void copyPutsSettingsAndRowsOnTheClipboard() throws Exception {
		select(gui, "Edit", "Copy");
		waitUntil("the clipboard", () -> {
			try {
				String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
				return text.startsWith("Description\tBackground run\n") && text.contains("\nHigh Voltage\t800\n")
						&& text.endsWith("\n" + gui.data.wrtieTabSeparatedLine(0) + "\n");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
