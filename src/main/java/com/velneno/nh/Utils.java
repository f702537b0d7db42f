/*
 * Turns a color string into a java.awt.Color. Names found in an upper-cased lookup table, which is
 * filled on first use, are first rewritten as "#" plus hex digits. The result is then parsed as
 * rgba(...), rgb(...) or "#"/"0x" hex.
 */
package com.velneno.nh;

import java.awt.Color;
import java.util.HashMap;

public class Utils {
	private static HashMap<String, String> htmlColors = new HashMap<>();

	public static void initColors() {
	    htmlColors.put("RED", "FF0000");
        htmlColors.put("ANTIQUEWHITE", "FAEBD7");
    }

    public static Color parseColor(String str) {
	    if (htmlColors.size() == 0) {
	        initColors();
        }

		int r = 0;
		int g = 0;
		int b = 0;
		// Alpha defaults to opaque, so any unmatched form, or a hex string that is neither 3 nor 6
		// digits, yields opaque black.
		int a = 255;

		String colorStr = str.trim();
        if (htmlColors.containsKey(colorStr.toUpperCase())) {
            colorStr = "#" + htmlColors.get(colorStr.toUpperCase());
        }

		// "rgba" must be tested first, because an rgba string also begins with "rgb".
		if (colorStr.indexOf("rgba") == 0) {
			String[] color = colorStr.replace("rgba", "").replace("(", "").replace(")","").split(",");
			r = Integer.parseInt(color[0].trim());
			g = Integer.parseInt(color[1].trim());
			b = Integer.parseInt(color[2].trim());
			// Alpha is a 0–1 fraction, scaled and truncated, so 0.5 gives 127.
			a = (int) (255 * Float.parseFloat(color[3].trim()));
		} else if (colorStr.indexOf("rgb") == 0) {
			String[] color = colorStr.replace("rgb", "").replace("(", "").replace(")","").split(",");
			r = Integer.parseInt(color[0].trim());
			g = Integer.parseInt(color[1].trim());
			b = Integer.parseInt(color[2].trim());
        } else if (colorStr.indexOf("#") == 0 || colorStr.indexOf("0x") == 0) {
            colorStr = colorStr.replace("#", "").replace("0x", "");
            if (colorStr.length() == 3) {
                // In shorthand each digit is doubled, so "f80" gives 255, 136, 0.
                r = Integer.valueOf(colorStr.substring(0, 1) + colorStr.substring(0, 1), 16);
                g = Integer.valueOf(colorStr.substring(1, 2) + colorStr.substring(1, 2), 16);
                b = Integer.valueOf(colorStr.substring(2, 3) + colorStr.substring(2, 3), 16);
            } else if (colorStr.length() == 6) {
                r = Integer.valueOf(colorStr.substring(0, 2), 16);
                g = Integer.valueOf(colorStr.substring(2, 4), 16);
                b = Integer.valueOf(colorStr.substring(4, 6), 16);
            }
        }

        return new Color(r, g, b, a);
    }
}
