/*
 * Implements a script-facing 2D drawing context on top of the Canvas's Graphics2D, so setCanvas
 * must run and the canvas graphics must exist before any drawing call. Style setters store the
 * script value in the shared State and precompute the matching Java2D Paint, stroke or composite,
 * which the fill, stroke and text calls then read. Path calls map each point through the graphics
 * transform in force at that moment and store device coordinates. For that reason fill and clip
 * draw with an identity transform, while stroke maps the path back through the inverse. save and
 * restore keep a stack of State copies that also hold the graphics transform and clip.
 */
package com.velneno;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Context2d extends ScriptableObject {

	private static final long serialVersionUID = 438270592527335642L;
	private Canvas canvas;
	/**
	 * LIFO store for save/restore. A restore on an empty stack does nothing.
	 */
	private Stack<State> stack = new Stack<State>();
	private State state = new State();
	/**
	 * Coordinates here are already in device space; later transform changes do not move points
	 * already added.
	 */
	private GeneralPath path = new GeneralPath();
	private TextStyle textStyle;
	/**
	 * Whether the current subpath has a start point. lineTo starts one when it is false, and
	 * closePath only closes when it is true.
	 */
	private boolean bMoveTo = false;

	public void setCanvas(Canvas c) {
		canvas = c;
	}

	public Canvas getCanvas() {
		return canvas;
	}
	
	public void setTextStyle(TextStyle ts) {
		textStyle = ts;
	}
	
	public TextStyle getTextStyle() {
		return textStyle;
	}

	/**
	 * Copies field by field into the existing State instead of replacing the reference. The clip
	 * is not copied here; restore sets it separately. The transform is pushed to the graphics only
	 * when non-null, so a State without one leaves the current transform in place.
	 */
	public void setState(State state) {
		this.state.fillStyle = state.fillStyle;
		this.state.strokeStyle = state.strokeStyle;
		this.state.fillPaint = state.fillPaint;
		this.state.strokePaint = state.strokePaint;
		this.state.lineWidth = state.lineWidth;
		this.state.lineJoin = state.lineJoin;
		this.state.lineCap = state.lineCap;
		this.state.miterLimit = state.miterLimit;
		this.state.globalAlpha = state.globalAlpha;
		this.state.globalCompositeOperation = state.globalCompositeOperation;
		this.state.transform = state.transform;
		if(state.transform != null)
			getCanvas().getGraphics().setTransform(state.transform);
	}

	public State getState() {
		return state;
	}

	/**
	 * Example: "bold 12px Arial" sets bold, leaving " 12px Arial". The token "12px" ends in a
	 * listed unit, so it becomes the size and is removed, and the remaining "Arial" becomes the
	 * family. Any token whose last two characters are a listed unit counts as a size, and the last
	 * one wins. replace removes every occurrence of the matched word.
	 */
	public void jsSet_font(String str) {
		int bold = 0;
		int italic = 0;
		String size = "";

		if (str.indexOf("bold") != -1) {
			bold = 1;
			str = str.replace("bold", "");
		}

		if (str.indexOf("italic") != -1) {
			italic = 1;
			str = str.replace("italic", "");
		}

		String[] params = str.split(" ");

		String units = ",px,pt,mm,cm,in,pc,";

		for (int j = 0; j < params.length; j++) {
			if (!params[j].trim().isEmpty()) {

				String t = params[j].trim();

				// if size:
				if (units.indexOf("," + t.substring(Math.max(0, t.length() - 2), t.length())
						+ ",") != -1) {
					size = params[j].trim();
					str = str.replace(size, "");
				}
			}
		}
		String family = str.trim();

		textStyle.fontFamily = family;
		textStyle.fontSize = size;
		// Italic is recorded as the font variant, not as a separate style field.
		textStyle.fontVariant = italic == 1 ? "italic" : "none";
		textStyle.fontWeight = bold == 1 ? "bold" : "regular";
	}

	/**
	 * The font is write-only here; the getter always returns an empty string.
	 */
	public String jsGet_font() {
		return "";
	}

	public void jsSet_textAlign(String str) {
		textStyle.textAlign = str;
	}

	public String jsGet_textAlign() {
		return textStyle.textAlign;
	}

	public void jsSet_textBaseline(String str) {
		textStyle.verticalAlign = str;
	}

	public String jsGet_textBaseline() {
		return textStyle.verticalAlign;
	}

	/**
	 * Delegates to fillText, so the outlined-text call paints filled text with the fill paint.
	 */
	public void jsFunction_strokeText(String str, double x, double y) {
		this.jsFunction_fillText(str, x, y);
	}
	
	public int jsFunction_getStringWidth(String str) {
		return getTextStyle().getMetrics().stringWidth(str);
	}

	/**
	 * Alignment shifts x by the full or half string width, using integer halving. Vertically, y
	 * starts as the top of the line box, so with leading 2, ascent 10, descent 3 and y=100 the
	 * default gives 112. The other cases give baseline 100, text-top 110, middle 100+10-5=105, and
	 * bottom or text-bottom 112-15=97. Coordinates are truncated to int before drawing.
	 */
	public void jsFunction_fillText(String str, double x, double y) {
		FontMetrics metrics = getTextStyle().getMetrics();

		String align = textStyle.textAlign;

		if ("center".equals(align)) {
			x -= metrics.stringWidth(str) / 2;
		} else if ("right".equals(align)) {
			x -= metrics.stringWidth(str);
		}

		double yVal = y + metrics.getLeading() + metrics.getAscent();

		String baseLine = textStyle.verticalAlign;

		if ("baseline".equals(baseLine)) {
			yVal = yVal - metrics.getLeading() - metrics.getAscent();
		} else if ("text-top".equals(baseLine)) {
			yVal -= metrics.getLeading();
		} else if ("middle".equals(baseLine)) {
			yVal = (yVal - metrics.getLeading()) - (metrics.getAscent() / 2);
		} else if ("bottom".equals(baseLine) || "text-bottom".equals(baseLine)) {
			yVal -= metrics.getHeight();
		}

		// Paint, font and text antialiasing are set on every call, because other drawing calls
		// change the shared graphics.
		getCanvas().getGraphics().setPaint(getState().fillPaint);
		getCanvas().getGraphics().setFont(getTextStyle().getFont());
		getCanvas().getGraphics().setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		getCanvas().getGraphics().drawString(str, (int) x, (int) yVal);

	}

	/**
	 * Accepts a Canvas or an Image, scaled to width by height; any other object draws nothing.
	 */
	public void jsFunction_drawImage(Object img, double x, double y,
			double width, double height) {
		if (img instanceof Canvas) {
			getCanvas().getGraphics()
					.drawImage(((Canvas) img).getImage(), (int) x, (int) y,
							(int) width, (int) height, null);
		} else if (img instanceof Image) {
			getCanvas().getGraphics().drawImage(((Image) img).image, (int) x,
					(int) y, (int) width, (int) height, null);
		}
	}

	/**
	 * The eight-int Graphics.drawImage overload takes corner pairs: destination
	 * (dx1,dy1)-(dx2,dy2) and source (sx1,sy1)-(sx2,sy2), not positions with sizes.
	 */
	public void jsFunction_drawImageRect(Object img, double dx1, double dy1,
			double dx2, double dy2, double sx1, double sy1, double sx2,
			double sy2) {
		if (img instanceof Canvas) {
			getCanvas()
					.getGraphics()
					.drawImage(((Canvas) img).getImage(), (int) dx1,
							(int) dy1, (int) dx2, (int) dy2, (int) sx1,
							(int) sy1, (int) sx2, (int) sy2, null);
		} else if (img instanceof Image) {
			getCanvas().getGraphics().drawImage(((Image) img).image,
					(int) dx1, (int) dy1, (int) dx2, (int) dy2, (int) sx1,
					(int) sy1, (int) sx2, (int) sy2, null);
		}
	}

	/**
	 * Keeps the raw script value for the getter and builds the Paint now, so color stops added to
	 * a gradient afterwards are not seen until the style is assigned again. Unrecognized types
	 * leave a null paint.
	 */
	public void jsSet_fillStyle(Object fillStyle) {
		state.fillStyle = fillStyle;
		Paint paint = null;
		if (state.fillStyle instanceof String) {
			paint = Utils.parseColor(state.fillStyle.toString());
		} else if (state.fillStyle instanceof CanvasGradient) {
			paint = ((CanvasGradient) state.fillStyle).getPaint();
		} else if (state.fillStyle instanceof CanvasPattern) {
			paint = ((CanvasPattern) state.fillStyle).getPaint();
		}
		state.fillPaint = paint;
	}

	public Object jsGet_fillStyle() {
		return state.fillStyle;
	}

	/**
	 * Only color strings and gradients yield a paint here; any other value, including a pattern,
	 * leaves strokePaint null.
	 */
	public void jsSet_strokeStyle(Object strokeStyle) {
		state.strokeStyle = strokeStyle;
		Paint paint = null;
		if (state.strokeStyle instanceof String) {
			paint = Utils.parseColor(state.strokeStyle.toString());
		} else if (state.strokeStyle instanceof CanvasGradient) {
			paint = ((CanvasGradient) state.strokeStyle).getPaint();
		}
		state.strokePaint = paint;
	}

	public Object jsGet_strokeStyle() {
		return state.strokeStyle;
	}

	public void jsSet_lineWidth(int lineWidth) {
		state.lineWidth = lineWidth;
	}

	public int jsGet_lineWidth() {
		return state.lineWidth;
	}

	public void jsSet_lineCap(String lineCap) {
		state.lineCap = lineCap;
	}

	public String jsGet_lineCap() {
		return state.lineCap;
	}

	public void jsSet_lineJoin(String lineJoin) {
		state.lineJoin = lineJoin;
	}

	public String jsGet_lineJoin() {
		return state.lineJoin;
	}

	public void jsSet_miterLimit(double miterLimit) {
		state.miterLimit = (float) miterLimit;
	}

	public double jsGet_miterLimit() {
		return state.miterLimit;
	}

	/**
	 * The mode is read from state.globalCompositeOperation. Null or unknown names fall back to
	 * SRC_OVER. AlphaComposite.getInstance throws IllegalArgumentException when globalAlpha is
	 * outside 0..1.
	 */
	public AlphaComposite setupComposite(String operation) {
		int c3 = AlphaComposite.SRC_OVER;

		if ("source-atop".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.SRC_ATOP;
		else if ("source-in".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.SRC_IN;
		else if ("source-out".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.SRC_OUT;
		else if ("destination-atop".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.DST_ATOP;
		else if ("destination-in".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.DST_IN;
		else if ("destination-out".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.DST_OUT;
		else if ("destination-over".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.DST_OVER;
		else if ("xor".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.XOR;
		else if ("over".equals(state.globalCompositeOperation))
			c3 = AlphaComposite.SRC_OVER;
		else {
			c3 = AlphaComposite.SRC_OVER;
		}

		return AlphaComposite.getInstance(c3, state.globalAlpha);
	}

	public void jsSet_globalAlpha(Object globalAlpha) {
		// Parsing the toString form accepts both a script number and a numeric string; non-numeric
		// text throws NumberFormatException. The composite is applied at once.
		state.globalAlpha = Float.parseFloat(globalAlpha.toString());
		applyComposite();
	}

	public float jsGet_globalAlpha() {
		return state.globalAlpha;
	}

	public void jsSet_globalCompositeOperation(String globalCompositeOperation) {
		state.globalCompositeOperation = globalCompositeOperation;
		applyComposite();
	}

	public String jsGet_globalCompositeOperation() {
		return state.globalCompositeOperation;
	}

	/**
	 * The composite lives on the shared graphics, so it affects every later draw until it is
	 * changed again.
	 */
	public void applyComposite() {
		AlphaComposite ac = setupComposite(state.globalCompositeOperation);
		getCanvas().getGraphics().setComposite(ac);
	}

	/**
	 * Rectangles are drawn through the current graphics transform directly, unlike path calls.
	 */
	public void jsFunction_fillRect(int x, int y, int width, int height) {
		getCanvas().getGraphics().setPaint(state.fillPaint);
		getCanvas().getGraphics().fillRect(x, y, width, height);
	}

	public void jsFunction_strokeRect(int x, int y, int width, int height) {
		getCanvas().getGraphics().setPaint(state.strokePaint);
		getCanvas().getGraphics().setStroke(setupStroke());
		getCanvas().getGraphics().drawRect(x, y, width, height);
	}

	public Scriptable jsFunction_createLinearGradient(double x0,
			double y0, double x1, double y1) {
		
		// -1 radii make CanvasGradient treat the result as linear.
		Object[] args = new Object[] {(float) x0, (float) y0, -1.0F, (float) x1, (float) y1, -1.0F};
		// newObject looks the constructor up by class name in the canvas's parent scope, so
		// CanvasGradient must be defined there.
		return Context.getCurrentContext().newObject(getCanvas().getParentScope(),	"CanvasGradient", args);
	}

	public Scriptable jsFunction_createRadialGradient(double x0, double y0,
			double r0, double x1, double y1, double r1) {
		Object[] args = new Object[] {(float) x0, (float) y0, (float) r0, (float) x1, (float) y1, (float) r1};
		return Context.getCurrentContext().newObject(getCanvas().getParentScope(),	"CanvasGradient", args);
	}
	
	public Scriptable jsFunction_createPattern(Image image, String repetition,
			int x, int y) {
		Object[] args = new Object[] {image, repetition, x, y};
		return Context.getCurrentContext().newObject(getCanvas().getParentScope(),	"CanvasPattern", args);
	}

	/**
	 * Discards the old path and resets the subpath flag.
	 */
	public void jsFunction_beginPath() {
		path = new GeneralPath();
		bMoveTo = false;
	}

	/**
	 * Clearing the flag makes the next lineTo begin a new subpath with a moveTo.
	 */
	public void jsFunction_closePath() {
		if(bMoveTo) {
			bMoveTo = false;
			path.closePath();
		}
	}

	/**
	 * The path is already in device space, so the identity transform during setClip keeps it from
	 * being transformed twice. setClip replaces any earlier clip rather than intersecting with it.
	 */
	public void jsFunction_clip() {
		AffineTransform transform = getCanvas().getGraphics().getTransform();
		getCanvas().getGraphics().setTransform(new AffineTransform());
		getCanvas().getGraphics().setClip(path);
		getCanvas().getGraphics().setTransform(transform);
	}

	public void jsFunction_moveTo(double x, double y) {
		bMoveTo = true;
		Point2D to = new Point2D.Float((float) x, (float) y);
		// transform(to, to) writes the mapped point back into the same object.
		getCanvas().getGraphics().getTransform().transform(to, to);
		path.moveTo((float) to.getX(), (float) to.getY());
	}

	public void jsFunction_lineTo(double x, double y) {
		Point2D to = new Point2D.Float((float) x, (float) y);
		getCanvas().getGraphics().getTransform().transform(to, to);
		// With no start point, lineTo first moves to its own point, giving a zero-length first
		// segment.
		if(!bMoveTo) {
			bMoveTo = true;
			path.moveTo((float) to.getX(), (float) to.getY());
		}
		path.lineTo((float) to.getX(), (float) to.getY());
	}

	public void jsFunction_quadraticCurveTo(double cpx, double cpy, double x,
			double y) {
		float[] p = { (float) cpx, (float) cpy, (float) x, (float) y };
		// Maps both point pairs in place. GeneralPath.quadTo throws IllegalPathStateException if
		// no earlier call set a current point, and so does curveTo.
		getCanvas().getGraphics().getTransform().transform(p, 0, p, 0, 2);
		path.quadTo(p[0], p[1], p[2], p[3]);
	}

	public void jsFunction_bezierCurveTo(double cp1x, double cp1y, double cp2x,
			double cp2y, double x, double y) {
		float[] p = { (float) cp1x, (float) cp1y, (float) cp2x, (float) cp2y,
				(float) x, (float) y };
		getCanvas().getGraphics().getTransform().transform(p, 0, p, 0, 3);
		path.curveTo(p[0], p[1], p[2], p[3], p[4], p[5]);
	}

	/**
	 * The current point is stored in device space, so it is mapped back to user space to compare
	 * with the corner. With no current point, or a transform that cannot be inverted, p0 stays at
	 * the corner and the call degrades to a line.
	 */
	public void jsFunction_arcTo(double x1, double y1, double x2, double y2,
			double radius) {
		Point2D p0 = new Point2D.Double(x1, y1);
		if (path.getCurrentPoint() == null) {
			jsFunction_moveTo(x1, y1);
		} else {
			try {
				getCanvas().getGraphics().getTransform().inverseTransform(path.getCurrentPoint(), p0);
			} catch (NoninvertibleTransformException e) {
			}
		}
		// unit vectors from the corner (x1, y1) towards the current point and towards (x2, y2)
		double l0 = p0.distance(x1, y1), l2 = Point2D.distance(x1, y1, x2, y2);
		double ux = (p0.getX() - x1) / l0, uy = (p0.getY() - y1) / l0;
		double vx = (x2 - x1) / l2, vy = (y2 - y1) / l2;
		double cross = ux * vy - uy * vx;
		// A zero radius, a zero-length leg or collinear legs cannot hold a tangent circle, so the
		// path just runs to the corner.
		if (radius == 0 || l0 == 0 || l2 == 0 || cross == 0) {
			jsFunction_lineTo(x1, y1);
			return;
		}
		// The circle centre lies on the bisector of the two legs at radius/sin(half), with tangent
		// points radius/tan(half) along each leg. Example: current point (0,0), corner (10,0),
		// next point (10,10), radius 2 gives half=pi/4, tangent 2, centre (8,2), and a clockwise
		// arc from -pi/2 to 0.
		double half = Math.acos(ux * vx + uy * vy) / 2;
		double tangent = radius / Math.tan(half), centre = radius / Math.sin(half);
		double bl = Math.hypot(ux + vx, uy + vy);
		double cx = x1 + (ux + vx) / bl * centre, cy = y1 + (uy + vy) / bl * centre;
		jsFunction_arc(cx, cy, radius,
				Math.atan2(y1 + uy * tangent - cy, x1 + ux * tangent - cx),
				Math.atan2(y1 + vy * tangent - cy, x1 + vx * tangent - cx), cross > 0);
	}

	public void jsFunction_rect(double x, double y, double width, double height) {
		// append with connect=true draws a line from any current point to the rectangle's first
		// corner.
		path.append(getCanvas().getGraphics().getTransform()
				.createTransformedShape(new Rectangle2D.Double(x, y, width, height)), true);
	}

	public void jsFunction_arc(double x, double y, double radius,
			double startAngle, double endAngle, boolean anticlockwise) {
		boolean clockwise = !anticlockwise;
		
		// Both angles are first brought into 0..2pi. The end is then moved by a full turn so the
		// sweep runs in the requested direction.
		double FULL_TURN = 2.0 * Math.PI;
		while (startAngle < 0.0)
			startAngle += FULL_TURN;
		while (startAngle > FULL_TURN)
			startAngle -= FULL_TURN;

		while (endAngle < 0.0)
			endAngle += FULL_TURN;
		while (endAngle > FULL_TURN)
			endAngle -= FULL_TURN;

		if (clockwise) {
			if (startAngle > endAngle) 
				endAngle += FULL_TURN;
		} else {
			if (startAngle < endAngle)
				endAngle -= FULL_TURN;
		}

		// Canvas angles grow clockwise on screen and Arc2D angles grow counter-clockwise, so the
		// start is negated and the extent is start-end. Example: start 0 and end pi/2, clockwise,
		// gives -90 degrees, a quarter from 3 to 6 o'clock. Equal angles give a full circle.
		double angle = startAngle - endAngle;
		if (angle == 0.0)
			angle = FULL_TURN;
		
		// Appending with connect=true joins the current point to the arc's start with a straight
		// line.
		path.append(getCanvas().getGraphics().getTransform()
				.createTransformedShape(
						new Arc2D.Double(x - radius, y - radius, radius * 2.0,
								radius * 2.0, Math.toDegrees(-startAngle), Math
										.toDegrees(angle), Arc2D.OPEN)), true);
	}

	public void jsFunction_fill() {
		AffineTransform transform = getCanvas().getGraphics().getTransform();
		// The identity transform stops the device-space path from being transformed a second time;
		// the saved transform is put back afterwards.
		getCanvas().getGraphics().setTransform(new AffineTransform());
		getCanvas().getGraphics().setPaint(state.fillPaint);
		getCanvas().getGraphics().fill(path);
		getCanvas().getGraphics().setTransform(transform);
	}

	public void jsFunction_stroke() {		
		try {
			getCanvas().getGraphics().setPaint(state.strokePaint);
			getCanvas().getGraphics().setStroke(setupStroke());
			// Mapping the path through the inverse lets the graphics transform apply to both the
			// geometry and the stroke. After scale(2,2), lines come out twice as wide.
			getCanvas().getGraphics().draw(
					getCanvas()
							.getGraphics()
							.getTransform()
							.createInverse()
							.createTransformedShape(path));
		} catch (NoninvertibleTransformException e) {
		}		
	}

	/**
	 * lineCap and lineJoin must be non-null because equals is called on them; unknown names fall
	 * back to butt and miter. BasicStroke throws IllegalArgumentException for a negative width or
	 * a miter limit below 1.
	 */
	public BasicStroke setupStroke() {
		int cap = 0;
		int join = 0;

		if (state.lineCap.equals("round"))
			cap = BasicStroke.CAP_ROUND;
		else if (state.lineCap.equals("square"))
			cap = BasicStroke.CAP_SQUARE;
		else
			cap = BasicStroke.CAP_BUTT;

		if (state.lineJoin.equals("round"))
			join = BasicStroke.JOIN_ROUND;
		else if (state.lineJoin.equals("bevel"))
			join = BasicStroke.JOIN_BEVEL;
		else
			join = BasicStroke.JOIN_MITER;

		return new BasicStroke(getState().lineWidth, cap, join, state.miterLimit);
	}

	public void jsFunction_save() {
		State s = new State();
		s.fillStyle = state.fillStyle;
		s.strokeStyle = state.strokeStyle;
		s.fillPaint = state.fillPaint;
		s.strokePaint = state.strokePaint;
		s.lineWidth = state.lineWidth;
		s.lineCap = state.lineCap;
		s.lineJoin = state.lineJoin;
		s.miterLimit = state.miterLimit;
		s.globalAlpha = state.globalAlpha;
		s.globalCompositeOperation = state.globalCompositeOperation;
		// Transform and clip are taken from the graphics, not from State, because transform calls
		// go straight to the graphics. The current path is not saved.
		s.transform = getCanvas().getGraphics().getTransform();
		s.clip = getCanvas().getGraphics().getClip();

		stack.push(s);
	}

	public void jsFunction_restore() {
		if (stack.isEmpty())
			return;
		State saved = stack.pop();
		setState(saved);
		// setState restores the transform first, and setClip reads its shape in the current user
		// space, so the saved clip lands where it was. The composite is rebuilt because alpha and
		// mode may have changed.
		getCanvas().getGraphics().setClip(saved.clip);
		applyComposite();
	}

	/**
	 * Transform changes affect only path points added afterwards and direct draws, not points
	 * already in the path.
	 */
	public void jsFunction_scale(double x, double y) {
		getCanvas().getGraphics().scale(x, y);
	}

	public void jsFunction_rotate(double angle) {
		getCanvas().getGraphics().rotate(angle);
	}

	public void jsFunction_translate(double x, double y) {
		getCanvas().getGraphics().translate(x, y);
	}

	public void jsFunction_transform(double m00, double m10, double m01,
			double m11, double m02, double m12) {
		// Argument order matches AffineTransform(m00, m10, m01, m11, m02, m12), and the matrix is
		// multiplied onto the current one.
		AffineTransform transform = new AffineTransform(m00, m10, m01, m11, m02, m12);
		getCanvas().getGraphics().transform(transform);
	}

	public void jsFunction_setTransform(double m00, double m10, double m01,
			double m11, double m02, double m12) {
		// Replaces the whole current transform instead of composing with it.
		getCanvas().getGraphics().setTransform(new AffineTransform(m00, m10, m01, m11, m02, m12));
	}	
	
	/**
	 * Runs before setCanvas, so nothing here may reach the graphics. The TextStyle is bound to
	 * this context.
	 */
	public Context2d() {		
		setState(new State());
		setTextStyle(new TextStyle(this));
	}
	
	@Override
	public String getClassName() {  
		return "Context2d";
  	}
}
