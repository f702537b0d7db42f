/*
 * Drives VelneNo.main and the two component classes with name=value arguments and checks the
 * charts they produce by counting pixels of a known colour. render adds a filename argument
 * pointing into the temporary folder and reads the written PNG back; height counts the pixels of
 * one colour in a column, and textWidth measures the horizontal span of dark pixels. chart builds
 * the argument map shared by the component tests.
 */
package com.velneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelneNoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * The chart is always written to chart.png in the temporary folder, so each call overwrites
	 * the last one.
	 */
	BufferedImage render(String... args) throws Exception {
		File png = new File(tmp.getRoot(), "chart.png");
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = "filename=" + png;
		VelneNo.main(all);
		return ImageIO.read(png);
	}

	/**
	 * Counts every pixel in column x whose colour matches rgb exactly, ignoring alpha; for a solid
	 * bar this is its height in pixels.
	 */
	public static int height(BufferedImage image, int x, int rgb) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			if ((image.getRGB(x, y) & 0xffffff) == rgb)
				n++;
		return n;
	}

	/**
	 * Treats pixels with a blue channel below 128 as ink and returns the span from the leftmost to
	 * the rightmost; with none found it returns minus the width.
	 */
	static int textWidth(BufferedImage image) {
		int left = image.getWidth(), right = -1;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xff) < 128) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		return right - left + 1;
	}

	@Test
	public void drawsBarsInTheirColoursAndProportions() throws Exception {
		BufferedImage image = render("id=c1", "data={\"type\":\"bar\",\"series\":[{\"values\":[2,4],\"color\":\"#ff0000\"}]}",
				"width=200", "height=200");
		assertEquals(200, image.getWidth());
		// Values 2 and 4 give bars of 60 and 120 px, keeping their 1 to 2 ratio.
		assertEquals(60, height(image, 70, 0xff0000));
		assertEquals(120, height(image, 130, 0xff0000));
		assertEquals(0xffffff, image.getRGB(20, 20) & 0xffffff);
	}

	@Test
	public void drawsALineThroughTheValues() throws Exception {
		BufferedImage image = render("data={\"type\":\"line\",\"series\":[{\"values\":[0,10],\"color\":\"#0000ff\"}]}",
				"width=200", "height=200");
		for (int y = 0; y < 200; y++) {
			int rgb = image.getRGB(100, y);
			// A pixel counts as blue when its blue channel exceeds red by more than 150; only rows
			// within 1 of y 100, where the line from 0 to 10 crosses the middle column, may be
			// blue.
			boolean blue = (rgb & 0xff) - (rgb >> 16 & 0xff) > 150;
			assertEquals("row " + y, Math.abs(y - 100) <= 1, blue);
		}
	}

	@Test
	public void readsDataUrlAndFillsInDefaults() throws Exception {
		File data = write("data.json", "{\"series\":[{\"values\":[1,2]}]}");
		File defaults = write("defaults.json", "{\"type\":\"bar\",\"series\":[{\"color\":\"#00ff00\",\"values\":[9]}]}");
		BufferedImage image = render("dataurl=" + data, "defaultsurl=" + defaults, "width=200", "height=200");
		// The data's values [1, 2] win over the defaults' [9], while the bar type and green colour
		// come from the defaults.
		assertEquals(60, height(image, 70, 0x00ff00));
		assertEquals(120, height(image, 130, 0x00ff00));
	}

	@Test
	public void takesTextsFromTheLocale() throws Exception {
		String noData = "data={\"series\":[]}";
		// With no series the chart shows a no-data text, wider than 50 px by default.
		assertTrue(textWidth(render(noData, "width=300", "height=100")) > 50);
		// The file name carries a double quote, which loading the locale must get past.
		File locale = write("x\"x.js", "// one line a statement\nvelneno.i18n['no-data'] = 'I'\n");
		int width = textWidth(render("locale=" + locale, noData, "width=300", "height=100"));
		// The no-data text, replaced by the single letter I, is under 10 px wide.
		assertTrue(width > 0 && width < 10);
	}

	@Test
	public void usesAChartTypeThatAPluginAdds() throws Exception {
		// The plugin adds a chart type that fills a 10 by 10 square in the first series' colour.
		File plugin = write("dots.js", "// a chart type\nvelneno.types.dots = function (ctx, series, plot, nodes) {"
				+ " ctx.fillStyle = series[0].color; ctx.fillRect(0, 0, 10, 10); };");
		BufferedImage image = render("plugins=" + plugin, "data={\"type\":\"dots\",\"series\":[{\"values\":[1],\"color\":\"#00ff00\"}]}",
				"width=100", "height=100");
		assertEquals(0x00ff00, image.getRGB(5, 5) & 0xffffff);
	}

	static HashMap<String, String> chart(String values, String color) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", "sales");
		args.put("data", "{\"series\":[{\"values\":" + values + ",\"color\":\"" + color + "\"}]}");
		args.put("width", "200");
		args.put("height", "200");
		return args;
	}

	@Test
	public void componentGivesImageAreasAndNodeInfo() throws Exception {
		// The working directory is listed before and after, so any file written there would show
		// up.
		String[] before = new File(".").list();
		VelneNoComponent component = new VelneNoComponent(chart("[2,4]", "#ff0000"), 0);
		BufferedImage image = (BufferedImage) component.getImage();
		assertEquals(120, height(image, 130, 0xff0000));
		// Each area is one bar: x 46 to 94 and 106 to 154, from its top (100 for value 2, 40 for
		// value 4) down to 160.
		assertEquals("<map name=\"sales\"><area shape=\"rect\" coords=\"46,100,94,160\">"
				+ "<area shape=\"rect\" coords=\"106,40,154,160\"></map>", component.getHtmlArea());
		assertTrue(component.getNodeInfo(), component.getNodeInfo().contains("\"node\":1,\"value\":4"));
		assertEquals("no file without a filename", Arrays.asList(before), Arrays.asList(new File(".").list()));
		assertFalse(new File("undefined").exists());
	}

	@Test
	public void componentDRendersAgainWithOtherData() throws Exception {
		VelneNoComponentD component = new VelneNoComponentD();
		// No node info exists before the first render.
		assertNull(component.getNodeInfo());
		component.render(chart("[4]", "#ff0000"));
		assertEquals(120, height((BufferedImage) component.getImage(), 100, 0xff0000));
		component.render(chart("[4,2]", "#0000ff"));
		BufferedImage image = (BufferedImage) component.getImage();
		// After the second render no red remains at x 100, so the image is drawn afresh, and [4,
		// 2] gives a 60 px blue bar at x 130.
		assertEquals(0, height(image, 100, 0xff0000));
		assertEquals(60, height(image, 130, 0x0000ff));
		assertTrue(component.getNodeInfo().contains("\"value\":2"));
		assertEquals(2, component.getHtmlArea().split("<area").length - 1);
	}
}
