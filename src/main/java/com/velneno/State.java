/*
 * Plain holder for one set of 2D drawing settings: each style as given alongside its Java Paint,
 * line and alpha settings, a composite mode name, and a transform and clip that start null.
 */
package com.velneno;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class State {

	public Object fillStyle = "#000000";
	public Object strokeStyle = "#000000";
	public Paint fillPaint = Color.BLACK;
	public Paint strokePaint = Color.BLACK;
	public int lineWidth = 1;
	public String lineCap = "butt";
	public String lineJoin = "miter";
	public float miterLimit = 10;
	public float globalAlpha = 1;
	public String globalCompositeOperation = "source-over";
	public AffineTransform transform;
	public Shape clip;
}
