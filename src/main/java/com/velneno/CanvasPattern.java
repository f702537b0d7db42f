/*
 * Wraps an Image as a tiling TexturePaint for scripts, anchored at (x, y), with one tile the size
 * of the image.
 */
package com.velneno;

import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;

import org.mozilla.javascript.ScriptableObject;

public class CanvasPattern extends ScriptableObject {
	
	private static final long serialVersionUID = 438270592527335644L;
	//image:Image, repetition:String, x:int, y:int
	private Image image;
	private String repetition;
	private Paint paint;
	private int x;
	private int y;

	@Override
	public String getClassName() {
		return "CanvasPattern";
	}

	public void jsConstructor(Image image, String repetition, int x, int y) {
		this.image = image;
		this.repetition = repetition;
		this.x = x;
		this.y = y;
	}
	
	public Paint getPaint() {
		// The tile size comes from the Image's width and height fields, which are set when its src
		// is loaded.
		Rectangle2D.Float r = new Rectangle2D.Float(x, y, image.width, image.height);
		
		paint = new TexturePaint(image.image, r);

		return paint;
	}

	}
