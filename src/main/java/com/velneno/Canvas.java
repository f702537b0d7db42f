/*
 * Backs a scripted drawing surface with an ARGB BufferedImage and the Graphics2D that draws on it,
 * both sized by the width and height given to the constructor. getContext builds a Context2d
 * script object in the canvas's parent scope and binds it to this canvas. On the first call it
 * also allocates the image, so drawing through Context2d needs getContext first. saveAs swaps in a
 * fresh copy of the graphics and writes the image as PNG.
 */
package com.velneno;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Canvas  extends ScriptableObject {

	private static final long serialVersionUID = 438270592527335641L;
	 	private int width;
	 	private int height;
	  	private BufferedImage image;
	  	private Graphics2D graphics;
	  	private Context2d context;
	  	
	  	/**
	  	 * The string argument is not read. Every call returns a new Context2d, but all of them
	  	 * share this canvas's single image and graphics.
	  	 */
	  	public Scriptable jsFunction_getContext(String str)
	  	{
	  		Scriptable ctx = Context.getCurrentContext().newObject(getParentScope(), "Context2d");
	  		context = (Context2d)Context.jsToJava(ctx, Context2d.class);
	  		context.setCanvas(this);
	  		if(image == null) {
	  			// BufferedImage rejects a zero or negative width or height, so a canvas built with
	  			// such sizes fails here with IllegalArgumentException.
	  			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		  		graphics = image.createGraphics();
		  		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	  		}
	  		return ctx;
	  	}
	  
	  	  public void jsFunction_saveAs(String filename) {
	  		  try {
	  		      // Saving before any getContext still allocates a blank image, so there is
	  		      // something to write.
	  		      if(graphics == null)
	  		    	  jsFunction_getContext("2d");
	  		      // Graphics.create returns a copy with the same transform, clip, paint and
	  		      // composite, so drawing after the old object is disposed keeps those settings.
	  		      Graphics2D disposed = graphics;
	  		      graphics = (Graphics2D) disposed.create();
	  		      disposed.dispose();
	  		      // An empty name only swaps the graphics and writes nothing.
	  		      if(!filename.isEmpty()) {
	  		    	  File file = new File(filename);
	  		    	  ImageIO.write(image, "png", file);
	  		      }
	  		    } catch (IOException e) {
	  		       // The IOException becomes a script runtime error, so the calling script sees
	  		       // the failure.
	  		       throw Context.reportRuntimeError(e.toString());
	  		    }
	  	  }
	  
	  	  public BufferedImage jsGet_image() {
	  		return image;
	  	  }
	  
	  	 public void jsConstructor(int width, int height) {
	  	    this.width = width;
	  	    this.height = height;
	  	  }
	  
	  	  @Override
	  	  public String getClassName() {  
	  		  return "Canvas";
	  	  }

		public Graphics2D getGraphics() {
			return graphics;
		}
		
		public BufferedImage getImage() {
			return image;
		}
	  }
