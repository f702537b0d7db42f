/*
 * Holds a linear or radial gradient definition for scripts and turns it into a Java2D Paint on
 * demand. The constructor takes two points and two radii, and -1 in both radii marks a linear
 * gradient. addColorStop records offset-to-color pairs. getPaint parses the colors and builds the
 * paint from the stops in ascending offset order.
 */
package com.velneno;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.ScriptableObject;

public class CanvasGradient extends ScriptableObject {

	private static final long serialVersionUID = 438270592527335643L;
	private boolean radial;
	private float x1, y1, x2, y2, r1, r2;
	/**
	 * Sorted keys give increasing fractions, which both gradient paints require; they also reject
	 * fewer than two stops.
	 */
	private TreeMap< Float, String> stops = new TreeMap< Float, String>();
	private Paint paint;

	@Override
	public String getClassName() {
		return "CanvasGradient";
	}

	public void jsConstructor(double x0, double y0, double r0, double x1,
			double y1, double r1) {
		this.x1 = (float) x0;
		this.y1 = (float) y0;
		this.r1 = (float) r0;
		this.x2 = (float) x1;
		this.y2 = (float) y1;
		this.r2 = (float) r1;
		
		// LinearGradientPaint rejects equal start and end points. Each equal coordinate moves the
		// end by one unit, so (0,0)-(0,50) becomes (0,0)-(1,50).
		if(this.x1 == this.x2)
			this.x2 += 1;
		
		if(this.y1 == this.y2)
			this.y2 += 1;
		
		radial = r0 != -1 || r1 != -1;
	}

	public void jsFunction_addColorStop(double offset, String color) {
		if(radial && r1 > 0) {
			if(stops.size() == 0 && offset == 0)
				stops.put(new Float(offset), color);
			// RadialGradientPaint starts at the centre, so an offset within the ring r1..r2 is
			// mapped onto r1/r2..1 of the outer radius. With r1=10 and r2=40, offset 0 becomes
			// 0.25 and offset 1 stays 1.
			offset = offset * (this.r2 - this.r1) / this.r2 + this.r1 / this.r2;
		}
		// A repeated offset moves up by a thousandth, so 0.5 becomes 0.5005. A repeated 0 stays 0
		// and replaces the earlier color.
		if(stops.get(new Float(offset)) != null)
			offset += offset / 1000;
		if(offset < 0)
			offset = 0.0;
		if (offset > 1)
			offset = 1.0;
		stops.put(new Float(offset), color);
	}

	public Paint getPaint() {
		float[] fractions = new float[stops.size()];
		Color[] colors = new Color[stops.size()];

		int i = 0;
		Map.Entry<Float, String> entry;
		for( Iterator<Map.Entry<Float, String>> iter=stops.entrySet().iterator(); iter.hasNext();)
		{
			entry = iter.next();
			fractions[i] = entry.getKey();
			colors[i] = Utils.parseColor(entry.getValue());
			i++;
		}

		// Radial paints use the first point as centre and the outer radius as radius; the second
		// point is not read.
		if (radial) {
			paint = new RadialGradientPaint(new Point2D.Float(this.x1,
					this.y1), this.r2, fractions, colors);
		} else {
			paint = new LinearGradientPaint(this.x1, this.y1, this.x2,
					this.y2, fractions, colors);
		}

		return paint;
	}

}
