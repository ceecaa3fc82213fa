/*
 * Checks saving, opening, printing and copying the data of a connected ST360. A 1 s run at 800 V
 * with a description is recorded once before all tests. The tests run in order on the file and the
 * row that setUp leaves. The print test adds rows and then trims the table back to its one row so
 * the copy test sees only that row.
 */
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
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//An ST360 over USB with a run's data: files, print and copy, jobs 18 to 20.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class dataTest extends st360Connected {

	/**
	 * Shared by the tests in turn: Save As creates it, and Save and Open reuse it.
	 */
	static File file;

	@BeforeAll
	static void setUp() throws Exception {
		setUpRun(gui, st, 800, 1);
		select(gui, "Setup", "Description");
		type("Description", "Background run");
		key(gui, KeyEvent.VK_F1);
		waitUntil("a row", () -> gui.data.getNumberOfRows() == 1 && gui.toolBar.start.isEnabled());
		// Written in a fresh temporary directory, so no file from an earlier test run is found
		// there.
		file = new File(Files.createTempDirectory("st").toFile(), "run.tsv");
	}

	@Test
	@Order(1)
	void saveAsSaveAndOpen() throws Exception {
		select(gui, "File", "Save As...");
		chooseFile("Save", file);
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

		// The voltage and description are changed so that only reading the file can bring back 800
		// and the description.
		select(gui, "Setup", "HV Setting");
		type("High Voltage", "700");
		select(gui, "Setup", "Description");
		type("Description", "");
		select(gui, "File", "Open...");
		press(dialog("Data Present"), "No");
		chooseFile("Open", file);
		waitUntil("the settings read back", () -> gui.hVoltage.value.getText().equals("800")
				&& gui.stateValues.getDescription().equals("Background run"));
		assertEquals(1, gui.data.getNumberOfRows());
		// The row read back matches the saved line exactly, so saving and opening together change
		// nothing.
		assertEquals(lines.get(11), gui.data.writeTabSeparatedLine(0));

		//Save As a name without .tsv asks before it writes over that name's .tsv.
		file.setLastModified(0);
		select(gui, "File", "Save As...");
		// Choosing "run" without .tsv targets the run.tsv that already exists, which brings up the
		// File Exist prompt.
		chooseFile("Save", new File(file.getParent(), "run"));
		press(dialog("File Exist"), "OK");
		waitUntil("run.tsv written again", () -> file.lastModified() > 0);
	}

	@Test
	@Order(2)
	void printsSettingsHeadingsAndRows() throws Exception {
		// Each field is padded to its width plus one space: run number in 0 to 5, voltage from 7,
		// counts from 15, time from 24 and date from 32, so spaces fall at 23 and 31 while the
		// values fit.
		String line = gui.data.writeFormattedLine(0);
		assertEquals(7, line.indexOf("800"));
		assertEquals(' ', line.charAt(23));
		assertEquals(' ', line.charAt(31));

		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		// Page 0 exists and draws something onto the white image; with one row there is no page 1.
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
			// Adds 69 rows for 70 in all, which makes page 1 exist but not page 2 in the default
			// page format.
			for (int i = 0; i < 69; i++) {
				gui.data.addRecord(new Object[] {i + 2, "800", "100", "1", "12/11/26 10:00:00 AM"});
			}
		});
		assertEquals(Printable.PAGE_EXISTS, gui.actions.print(page.createGraphics(), new PageFormat(), 1));
		assertEquals(Printable.NO_SUCH_PAGE, gui.actions.print(page.createGraphics(), new PageFormat(), 2));

		//In landscape, on a PostScript printer, each row is printed once over three pages.
		ByteArrayOutputStream ps = new ByteArrayOutputStream();
		PrinterJob job = PrinterJob.getPrinterJob();
		// Prints to a PostScript stream instead of a printer, so the output can be read back as
		// text.
		job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(ps));
		PageFormat landscape = job.defaultPage();
		landscape.setOrientation(PageFormat.LANDSCAPE);
		job.setPrintable(gui.actions, landscape);
		job.print();
		List<String> printed = new ArrayList<String>();
		// Collects each hex string followed by a space in the PostScript output and decodes it as
		// ISO-8859-1 text.
		Matcher text = Pattern.compile("<([0-9a-f]+)> ").matcher(ps.toString("ISO-8859-1"));
		while (text.find()) {
			printed.add(new String(HexFormat.of().parseHex(text.group(1)), "ISO-8859-1"));
		}
		assertEquals(3, ps.toString("ISO-8859-1").split("%%Page: ").length - 1);
		for (int i = 0; i < 70; i++) {
			// Each of the 70 formatted rows is found exactly once, so no row is lost or printed
			// twice across the pages.
			assertEquals(1, Collections.frequency(printed, gui.data.writeFormattedLine(i)), "row " + (i + 1));
		}
		// Trims the table back to the setUp row for the next test.
		onEdt(() -> gui.data.model.setRowCount(1));
	}

	@Test
	@Order(3)
	void copyPutsSettingsAndRowsOnTheClipboard() throws Exception {
		select(gui, "Edit", "Copy");
		// Reads the clipboard until it holds the expected text, treating any failure to read it as
		// not yet ready.
		waitUntil("the clipboard", () -> {
			try {
				String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
				// The copied text starts with the description line, holds the high-voltage line
				// and ends with the one data row in its tab-separated form.
				return text.startsWith("Description\tBackground run\n") && text.contains("\nHigh Voltage\t800\n")
						&& text.endsWith("\n" + gui.data.writeTabSeparatedLine(0) + "\n");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
