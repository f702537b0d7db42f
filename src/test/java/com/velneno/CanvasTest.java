/*
 * Runs canvas scripts through VelneNoComponent as plugin files, saves what they draw to a PNG in a
 * temporary folder and checks chosen pixels against coordinates worked out from the drawing calls.
 * run writes the script and builds the component; draw wraps the script in a 200 by 200 canvas,
 * saves it and reads the image back; rgb, painted and bounds then inspect pixels. Some tests also
 * read the script's globals through the component's scope, and one compares the two parseColor
 * methods on the same inputs.
 */
package com.velneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Scripts run as plugins, the way the program runs them, drawing on a Canvas of their own. */
public class CanvasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the script to a new temporary file and passes its path as the plugins argument, with
	 * an empty JSON object as data, so the component runs the script while it is built; the
	 * component is returned so a test can read the script's globals.
	 */
	VelneNoComponent run(String script) throws Exception {
		File plugin = tmp.newFile();
		Files.writeString(plugin.toPath(), script);
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("plugins", plugin.getPath());
		args.put("data", "{}");
		return new VelneNoComponent(args, 0);
	}

	/**
	 * Prepends a 200 by 200 canvas c with its 2D context ctx and appends a saveAs to canvas.png;
	 * the path enters the script as a single-quoted literal, and every call overwrites the same
	 * file.
	 */
	BufferedImage draw(String script) throws Exception {
		File png = new File(tmp.getRoot(), "canvas.png");
		run("var c = new Canvas(200, 200), ctx = c.getContext('2d');" + script + "c.saveAs('" + png + "');");
		return ImageIO.read(png);
	}

	/**
	 * Drops the alpha byte so a colour can be compared with a plain 0xRRGGBB constant.
	 */
	static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xffffff;
	}

	/**
	 * A pixel counts as painted when its alpha is above 128, more than half opaque; untouched
	 * canvas pixels are expected to stay below that.
	 */
	static boolean painted(BufferedImage image, int x, int y) {
		return (image.getRGB(x, y) >>> 24) > 128;
	}

	/** top, right, bottom and left of what was painted */
	static int[] bounds(BufferedImage image) {
		// Starts with top at the height, left at the width and right and bottom at -1, so the
		// first painted pixel sets all four; with nothing painted these values come back
		// unchanged, giving negative sizes.
		int[] b = { image.getHeight(), -1, -1, image.getWidth() };
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (painted(image, x, y))
					b = new int[] { Math.min(b[0], y), Math.max(b[1], x), Math.max(b[2], y), Math.min(b[3], x) };
		return b;
	}

	@Test
	public void drawsShapesAndPaths() throws Exception {
		// The two saveAs('') calls sit in the middle of the script, so drawing after them must
		// still reach the final file.
		BufferedImage image = draw("ctx.fillStyle = '#ff0000'; ctx.fillRect(0, 0, 20, 20); c.saveAs(''); new Canvas(5, 5).saveAs('');"
				+ "ctx.strokeStyle = '#0000ff'; ctx.lineWidth = 2; ctx.strokeRect(30, 0, 20, 20);"
				+ "ctx.beginPath(); ctx.moveTo(60, 0); ctx.lineTo(80, 0); ctx.lineTo(60, 20); ctx.closePath(); ctx.fill();"
				+ "ctx.beginPath(); ctx.arc(110, 10, 10, 0, Math.PI * 2, false); ctx.fill();"
				+ "ctx.beginPath(); ctx.moveTo(0, 40); ctx.quadraticCurveTo(20, 80, 40, 40); ctx.fill();"
				+ "ctx.beginPath(); ctx.moveTo(50, 40); ctx.bezierCurveTo(50, 80, 90, 80, 90, 40); ctx.fill();"
				+ "ctx.beginPath(); ctx.rect(100, 40, 20, 20); ctx.fill();"
				+ "ctx.lineWidth = 4; ctx.beginPath(); ctx.moveTo(0, 100); ctx.lineTo(100, 100); ctx.stroke();"
				+ "ctx.beginPath(); ctx.moveTo(130, 100); ctx.arcTo(180, 100, 180, 150, 20); ctx.lineTo(180, 150); ctx.stroke();"
				+ "ctx.beginPath(); ctx.lineTo(130, 140); ctx.lineTo(170, 140); ctx.lineTo(170, 180); ctx.fill();"
				+ "ctx.beginPath(); ctx.moveTo(-20, 140); ctx.lineTo(40, 140); ctx.lineTo(40, 180); ctx.fill();"
				+ "ctx.beginPath(); ctx.rect(0, 120, 10, 10); ctx.clip(); ctx.fillRect(0, 120, 50, 50);");
		assertEquals(0xff0000, rgb(image, 10, 10));
		// A stroke of width 2 straddles the rectangle's left edge at x 30, so that column is blue
		// while the inside at x 40 stays empty.
		assertEquals(0x0000ff, rgb(image, 30, 10));
		assertTrue(!painted(image, 40, 10));
		// (63, 3) lies inside the triangle (60, 0), (80, 0), (60, 20); (78, 18) has x + y = 96,
		// beyond its long side where x + y = 80.
		assertTrue(painted(image, 63, 3) && !painted(image, 78, 18));
		// The full arc is a circle of radius 10 around (110, 10); (102, 2) is about 11.3 from its
		// centre, just outside.
		assertTrue(painted(image, 110, 10) && painted(image, 110, 18) && !painted(image, 102, 2));
		// At t = 0.5 the quadratic from y 40 through control y 80 reaches 0.25 · 40 + 0.5 · 80 +
		// 0.25 · 40 = 60, so y 55 is inside the filled shape and y 62 below it.
		assertTrue(painted(image, 20, 55) && !painted(image, 20, 62));
		// The cubic's middle is at (70, 70), since 0.125 · 40 + 0.375 · 80 + 0.375 · 80 + 0.125 ·
		// 40 = 70 for y.
		assertTrue(painted(image, 70, 68) && !painted(image, 70, 73));
		assertTrue(painted(image, 110, 50) && !painted(image, 122, 50));
		// A line of width 4 along y 100 covers about y 98 to 102.
		assertTrue(painted(image, 50, 101) && !painted(image, 50, 104));
		// arcTo: the line, the rounded corner and the line after it; the corner itself stays clear
		assertTrue(painted(image, 150, 100) && painted(image, 174, 106) && painted(image, 180, 135));
		// The arc of radius 20 has its centre at (160, 120), touching the lines at (160, 100) and
		// (180, 120); (174, 106) lies about 19.8 from that centre, on the curve, while (179, 101)
		// is beyond it.
		assertTrue(!painted(image, 179, 101));
		// a path begun with lineTo, and one reaching past the left edge
		assertTrue(painted(image, 165, 145) && painted(image, 5, 150));
		// clip
		assertTrue(painted(image, 5, 125) && !painted(image, 20, 125));
	}

	@Test
	public void placesTextByFontAlignAndBaseline() throws Exception {
		String text = "ctx.fillText('MMM', 100, 100);";
		int[] small = bounds(draw("ctx.font = '20px sans-serif';" + text));
		int[] large = bounds(draw("ctx.font = 'bold 40px sans-serif';" + text));
		// The large text is twice the size and bold, so its painted height must exceed 1.7 times
		// the small one; 17 / 10 keeps the check in int arithmetic, and both heights go into the
		// failure message.
		int smallHeight = small[2] - small[0], largeHeight = large[2] - large[0];
		assertTrue(smallHeight + " " + largeHeight, largeHeight > smallHeight * 17 / 10);

		int[] centre = bounds(draw("ctx.font = '20px sans-serif'; ctx.textAlign = 'center';" + text));
		// The horizontal middle of the painted span must lie within 3 px of the anchor x 100.
		assertTrue(Math.abs((centre[1] + centre[3]) / 2 - 100) <= 3);
		int[] right = bounds(draw("ctx.font = '20px sans-serif'; ctx.textAlign = 'right';" + text));
		// Right-aligned, the text's right edge must fall between x 95 and 100.
		assertTrue(right[1] <= 100 && right[1] >= 95);

		// With a top baseline the glyphs hang below y 100, with a bottom baseline they sit above
		// it.
		assertTrue(bounds(draw("ctx.textBaseline = 'top';" + text))[0] > 100);
		assertTrue(bounds(draw("ctx.textBaseline = 'bottom';" + text))[2] < 100);
		// baseline is assigned without var, so it becomes a global of the scope that the assertion
		// reads.
		VelneNoComponent component = run("var c = new Canvas(10, 10), ctx = c.getContext('2d');"
				+ "ctx.textBaseline = 'middle'; baseline = ctx.textBaseline;");
		assertEquals("middle", component.scope.get("baseline", component.scope));
	}

	@Test
	public void paintsGradientsLineWidthAlphaAndComposite() throws Exception {
		BufferedImage image = draw("var g = ctx.createLinearGradient(0, 0, 100, 0);"
				+ "g.addColorStop(0, '#ff0000'); g.addColorStop(1, '#0000ff'); ctx.fillStyle = g; ctx.fillRect(0, 0, 100, 10);"
				+ "var r = ctx.createRadialGradient(50, 60, 0, 50, 60, 40);"
				+ "r.addColorStop(0, '#00ff00'); r.addColorStop(1, '#0000ff'); ctx.fillStyle = r; ctx.fillRect(0, 20, 100, 80);"
				+ "ctx.lineWidth = 10; ctx.beginPath(); ctx.moveTo(120, 0); ctx.lineTo(120, 100); ctx.stroke();"
				+ "ctx.lineWidth = 1; ctx.beginPath(); ctx.moveTo(160, 0); ctx.lineTo(160, 100); ctx.stroke();"
				+ "ctx.strokeStyle = g; ctx.lineWidth = 6; ctx.beginPath(); ctx.moveTo(180, 0); ctx.lineTo(180, 100); ctx.stroke();"
				+ "ctx.fillStyle = '#ffffff'; ctx.fillRect(0, 110, 200, 90);"
				+ "ctx.globalAlpha = 0.5; ctx.fillStyle = '#ff0000'; ctx.fillRect(0, 110, 50, 50);"
				+ "ctx.globalAlpha = 1; ctx.globalCompositeOperation = 'destination-over';"
				+ "ctx.fillStyle = '#0000ff'; ctx.fillRect(0, 110, 200, 90);");
		// The linear gradient runs from red at x 0 to blue at x 100, so x 2 is nearly pure red and
		// x 97 nearly pure blue.
		Color left = new Color(rgb(image, 2, 5)), right = new Color(rgb(image, 97, 5));
		assertTrue(left.getRed() > 240 && left.getBlue() < 15 && right.getBlue() > 240 && right.getRed() < 15);
		// The radial gradient is pure green at its centre (50, 60) and nearly blue at (50, 98), 38
		// px out of its 40 px radius.
		assertTrue(rgb(image, 50, 60) == 0x00ff00 && new Color(rgb(image, 50, 98)).getBlue() > 240);
		// The width-10 line at x 120 covers about 115 to 125; the width-1 line at x 160 leaves x
		// 164 untouched.
		assertTrue(painted(image, 124, 50) && !painted(image, 164, 50));
		// x 180 lies past the gradient's end at 100, so the gradient stroke there takes the last
		// stop, pure blue.
		assertEquals(0x0000ff, rgb(image, 180, 50));
		// Red at alpha 0.5 over white gives red 255 and green about 255 · 0.5 = 127.5, hence 128
		// within 2.
		Color half = new Color(rgb(image, 25, 135));
		assertTrue(half.toString(), half.getRed() == 255 && Math.abs(half.getGreen() - 128) <= 2);
		// destination-over puts the blue behind what is there, and the white fill is already
		// opaque, so the pixel stays white.
		assertEquals(0xffffff, rgb(image, 100, 135));
	}

	@Test
	public void keepsStateAndTransforms() throws Exception {
		BufferedImage image = draw("ctx.translate(50, 0); ctx.fillRect(0, 0, 10, 10);"
				+ "ctx.setTransform(1, 0, 0, 1, 0, 0); ctx.scale(2, 2); ctx.fillRect(0, 20, 10, 10);"
				+ "ctx.setTransform(1, 0, 0, 1, 0, 0); ctx.rotate(Math.PI / 2); ctx.fillRect(60, -10, 10, 10);"
				+ "ctx.setTransform(1, 0, 0, 1, 0, 0); ctx.transform(1, 0, 0, 1, 100, 0); ctx.transform(1, 0, 0, 1, 0, 100);"
				+ "ctx.fillRect(0, 0, 10, 10); ctx.setTransform(1, 0, 0, 1, 0, 0);"
				+ "ctx.fillStyle = '#ff0000'; ctx.save(); ctx.fillStyle = '#0000ff'; ctx.translate(50, 50);"
				+ "ctx.restore(); ctx.fillRect(150, 150, 10, 10);"
				+ "ctx.translate(20, 150); ctx.beginPath(); ctx.rect(0, 0, 10, 10); ctx.fill();"
				+ "ctx.beginPath(); ctx.moveTo(30, 0); ctx.lineTo(40, 0); ctx.lineTo(40, 10); ctx.lineTo(30, 10); ctx.clip();"
				+ "ctx.save(); ctx.beginPath(); ctx.rect(60, 20, 40, 20); ctx.clip(); ctx.restore(); ctx.restore();"
				+ "ctx.fillRect(0, 0, 100, 50);");
		// translate(50, 0) moves the 10 by 10 square to x 50 to 60.
		assertTrue(painted(image, 55, 5) && !painted(image, 5, 5));
		// scale(2, 2) turns the rectangle at y 20 into x 0 to 20, y 40 to 60.
		assertTrue(painted(image, 15, 45) && !painted(image, 5, 25));
		// A quarter turn maps (x, y) to (-y, x), so x 60 to 70, y -10 to 0 ends up at x 0 to 10, y
		// 60 to 70.
		assertTrue(painted(image, 5, 65));
		// transform multiplies onto the current matrix, so the two shifts add up to (100, 100)
		// instead of the second replacing the first.
		assertTrue(painted(image, 105, 105) && !painted(image, 105, 5));
		// restore brings back the red saved before the blue and drops the translate(50, 50), so
		// the square stays at 150.
		assertEquals(0xff0000, rgb(image, 155, 155));
		assertTrue(!painted(image, 195, 195));
		// rect and clip after a translate; restore brings back the outer clip, one too many does nothing
		assertTrue(painted(image, 25, 155) && painted(image, 55, 155) && !painted(image, 45, 155));
		// The clip path spans x 30 to 40, shifted by the translate to 50 to 60 by 150 to 160; the
		// inner clip at 80 to 120 would leave nothing once intersected, so painting at 55 shows
		// the restore undid it, and the last fillRect would reach (100, 180) without the outer
		// clip.
		assertTrue(!painted(image, 100, 180));
	}

	@Test
	public void drawsImagesCanvasesAndPatterns() throws Exception {
		// A 2 by 2 tile with a green top row and a blue bottom row, so any scaled copy shows which
		// source rows were used.
		BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		tile.setRGB(0, 0, 0xff00ff00);
		tile.setRGB(1, 0, 0xff00ff00);
		tile.setRGB(0, 1, 0xff0000ff);
		tile.setRGB(1, 1, 0xff0000ff);
		File file = tmp.newFile("tile.png");
		ImageIO.write(tile, "png", file);
		// A .png file that holds text, for an image that can't be decoded.
		File text = tmp.newFile("text.png");
		Files.writeString(text.toPath(), "no image");
		BufferedImage image = draw("var img = new Image(); img.onload = function () { loaded = [img.width, img.height].join('x'); };"
				+ "img.src = '" + file + "';"
				+ "var later = new Image(); later.src = '" + file + "'; later.onload = function () { ctx.fillRect(190, 190, 10, 10); };"
				+ "ctx.drawImage(img, 0, 0, 20, 20); ctx.drawImageRect(img, 30, 0, 50, 20, 0, 0, 2, 1);"
				+ "var other = new Canvas(10, 10), octx = other.getContext('2d'); octx.fillStyle = '#ff0000'; octx.fillRect(0, 0, 10, 10);"
				+ "ctx.translate(30, 0); ctx.drawImage(other, 30, 0, 20, 20); ctx.drawImageRect(other, 60, 0, 80, 20, 0, 0, 10, 10);"
				+ "ctx.translate(-30, 0); var bad = new Image(); bad.src = '" + text + "';"
				+ "ctx.fillStyle = ctx.createPattern(img, 'repeat', 0, 0); ctx.fillRect(0, 30, 40, 40);"
				+ "ctx.fillStyle = '#ff0000'; ctx.fillRect(0, 80, 2, 2); ctx.fillRect(6, 80, 2, 2);"
				+ "if (loaded == '2x2' && bad.width == 1) ctx.fillRect(0, 80, 10, 10);");
		// drawImage stretches the tile over 20 by 20: green in the top half, blue in the bottom.
		assertEquals(0x00ff00, rgb(image, 10, 5));
		assertEquals(0x0000ff, rgb(image, 10, 15));
		// The source part 0, 0, 2, 1 is only the green top row, so the copy is green even at y 15.
		assertEquals(0x00ff00, rgb(image, 40, 15));
		// Both copies of the red canvas are drawn after translate(30, 0).
		assertEquals(0xff0000, rgb(image, 70, 10));
		assertEquals(0xff0000, rgb(image, 100, 10));
		// The repeated 2-pixel tile makes even rows green and odd rows blue.
		assertTrue(rgb(image, 20, 50) == 0x00ff00 && rgb(image, 20, 51) == 0x0000ff);
		// (5, 85) lies outside both 2 by 2 red squares, so it turns red only through the guarded
		// 10 by 10 fill.
		assertEquals("onload saw the size; no image read is 1x1", 0xff0000, rgb(image, 5, 85));
		// The handler assigned after src still runs, filling x and y 190 to 200.
		assertTrue("onload set after src", painted(image, 195, 195));
	}

	@Test
	public void readsFilesAndHttp() throws Exception {
		File file = tmp.newFile("data.json");
		Files.writeString(file.toPath(), "{\"a\":\n1}");
		// Port 0 lets the system choose a free port, read back with getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/chart", exchange -> {
			byte[] body = "served".getBytes(StandardCharsets.UTF_8);
			// The body length is sent up front, so the response has a fixed length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			VelneNoComponent component = run("var f = new URLReader(); f.url = '" + file + "'; f.read(); fromFile = f.response;"
					+ "var h = new URLReader(); h.url = 'http://127.0.0.1:" + server.getAddress().getPort() + "/chart';"
					+ "h.read(); fromHttp = h.response;");
			// Each response, from file or from HTTP, is expected to end with a newline the source
			// did not have.
			assertEquals("{\"a\":\n1}\n", component.scope.get("fromFile", component.scope));
			assertEquals("served\n", component.scope.get("fromHttp", component.scope));
		} finally {
			// Stopped in finally so a failing assertion does not leave the server running.
			server.stop(0);
		}
	}

	@Test
	public void parsesColours() {
		// Both parseColor methods must give the same colour for each input.
		List<Function<String, Color>> parsers = List.of(Utils::parseColor, com.velneno.nh.Utils::parseColor);
		for (Function<String, Color> parse : parsers) {
			assertEquals(new Color(255, 0, 0), parse.apply(" Red "));
			assertEquals(new Color(1, 2, 3), parse.apply("rgb(1, 2, 3)"));
			// Alpha 0.5 is expected as 127, so 0.5 · 255 = 127.5 is rounded down.
			assertEquals(new Color(0, 0, 255, 127), parse.apply("rgba(0,0,255,0.5)"));
			// Each digit of the short form is doubled: f gives 255, 8 gives 136, 0 gives 0.
			assertEquals(new Color(255, 136, 0), parse.apply("#f80"));
			assertEquals(new Color(16, 32, 48), parse.apply("#102030"));
			assertEquals(new Color(16, 32, 48), parse.apply("0x102030"));
		}
	}
}
