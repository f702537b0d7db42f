/*
 * Turns a CSS-style color string into a java.awt.Color, accepting a small table of names,
 * rgb(...), rgba(...), and #/0x hex in three- or six-digit form; anything unrecognized yields
 * opaque black.
 */
package com.velneno;

import java.awt.Color;
import java.util.HashMap;

public class Utils
{
	private static HashMap<String, String> htmlColors = new HashMap<String, String>();
	
	public static void initColors()
	{
		htmlColors.put("RED", "FF0000");
		htmlColors.put("ANTIQUEWHITE", "FAEBD7");
	}
	public static Color parseColor(String color)
	{
		int red;
		int green;
		int blue;
		int alpha;
		
		String[] colorPieces;
		String cleanColor;
		
		// The name table is filled lazily the first time it is found empty.
		if(htmlColors.size() == 0) Utils.initColors();
		
		red = 0;
		green = 0;
		blue = 0;
		alpha = 255;
		
		//trim whitespace
		cleanColor = color.trim();
		
		//does the color exist as an html color?
		if(htmlColors.containsKey(cleanColor.toUpperCase()))
		{
			// A name such as "red" becomes "#FF0000" and is then handled by the hex branch below.
			cleanColor = "#" + htmlColors.get(cleanColor.toUpperCase());
		}
		
		//is the color in rgba format?
		if(cleanColor.indexOf("rgba") == 0)
		{
			colorPieces = cleanColor.replace("rgba", "").replace("(","").replace(")", "").split(",");
			red = Integer.parseInt(colorPieces[0].trim());
			green = Integer.parseInt(colorPieces[1].trim());
			blue = Integer.parseInt(colorPieces[2].trim());
			// Alpha is a 0–1 fraction scaled to 0–255 and truncated: 0.5 gives (int)127.5 = 127.
			alpha = (int)(255*Float.parseFloat(colorPieces[3].trim()));
		}
		else if(cleanColor.indexOf("rgb") == 0)
		{
			colorPieces = cleanColor.replace("rgb", "").replace("(","").replace(")", "").split(",");
			red = Integer.parseInt(colorPieces[0].trim());
			green = Integer.parseInt(colorPieces[1].trim());
			blue = Integer.parseInt(colorPieces[2].trim());
		}
		//is the color in hex form?
		else if(cleanColor.indexOf("#") == 0 || cleanColor.indexOf("0x") == 0)
		{
			//remove the "#", "0x" from the string
			cleanColor = cleanColor.replace("#", "").replace("0x", "");
			//check for 3 character hex form as this is short-hand
			if(cleanColor.length() == 3)
			{
				// Short form doubles each digit: "F0A" gives FF, 00, AA, that is 255, 0, 170.
				red = Integer.valueOf(cleanColor.substring(0, 1) + cleanColor.substring(0, 1), 16);
				green = Integer.valueOf(cleanColor.substring(1, 2) + cleanColor.substring(1, 2), 16);
				blue = Integer.valueOf(cleanColor.substring(2, 3) + cleanColor.substring(2, 3), 16);
			}
			else if (cleanColor.length() == 6)
			{
				red = Integer.valueOf(cleanColor.substring(0, 2), 16);
				green = Integer.valueOf(cleanColor.substring(2, 4), 16);
				blue = Integer.valueOf(cleanColor.substring(4, 6), 16);
			}
		}
		
		// Hex of any other length leaves the components at 0 and alpha at 255; the Color
		// constructor throws IllegalArgumentException for values outside 0–255.
		return new Color(red, green, blue, alpha);
	}
}
