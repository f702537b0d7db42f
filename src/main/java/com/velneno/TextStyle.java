/*
 * Holds CSS-like text settings for a Context2d and turns them into an AWT Font; getMetrics
 * measures that font with the graphics of the context's canvas.
 */
package com.velneno;

import java.awt.Font;
import java.awt.FontMetrics;

public class TextStyle {

	private Context2d context;
	public String fontFamily = "sans-serif";
	public String fontSize = "10px";
	public String fontVariant = "none";
	public String fontWeight = "regular";
	public String textAlign = "start";
	public String verticalAlign = "alphabetic";

	public TextStyle(Context2d context) {
		this.context = context;
	}

	public Font getFont() {
		int style = ("bold".equals(fontWeight) ? Font.BOLD : Font.PLAIN)
				| ("italic".equals(fontVariant) ? Font.ITALIC : Font.PLAIN);
		float size = 10;
		if (!fontSize.isEmpty()) {
			String units = fontSize.substring(fontSize.length() - 2);
			// pixels in one px, pt, mm, cm, in and pc, as in CSS
			double[] pixels = { 1, 4 / 3.0, 96 / 25.4, 96 / 2.54, 96, 16 };
			// Units are the last two characters: "12pt" finds ",pt," at index 3, and 3 / 3 = 1, so
			// the size is 12 · 4/3 = 16 px; an unknown unit gives -1, and -1 / 3 is 0 in integer
			// division, so it counts as px.
			size = (float) (Float.parseFloat(fontSize.substring(0, fontSize.length() - 2))
					* pixels[",px,pt,mm,cm,in,pc,".indexOf("," + units + ",") / 3]);
		}
		// The font is made at size 1 and then derived, since only deriveFont takes a fractional
		// size.
		return new Font(fontFamily, style, 1).deriveFont(size);
	}

	public FontMetrics getMetrics() {
		return context.getCanvas().getGraphics().getFontMetrics(getFont());
	}
}
