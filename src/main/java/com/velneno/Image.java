package com.velneno;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class Image extends ScriptableObject {

	private static final long serialVersionUID = 438270592527335645L;
	public BufferedImage image;
	public String src;
	public Function onload;
	public boolean notify;
	
	public int width;
	public int height;

	public void jsSet_src(String src) {
        this.src =src;
        try{
        	if(this.src.indexOf("http://") == -1 && this.src.indexOf("https://") == -1)
        		image = ImageIO.read(new File(this.src));
        	else
        		image = ImageIO.read(new URL(this.src));
        }
        catch(IOException e){
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
        // ImageIO.read returns null instead of throwing when no reader understands the data.
        if(image == null)
            image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        width = image.getWidth();
        height = image.getHeight();

        if(onload != null) {
        	// The function serves as its own scope and this, with no arguments.
        	// Context.getCurrentContext needs a Rhino context entered on this thread.
        	onload.call(Context.getCurrentContext(), onload, onload, new Object[] {});
        }
        else {
        	notify = true;
        }
        	
    }

    public String jsGet_src(){
        return this.src;
    }
    
    public int jsGet_width(){
        return width;
    }
    
    public int jsGet_height(){
        return height;
    }

    public void jsSet_onload(Function onload) {
        this.onload = onload;
        if(notify) {
        	// Clearing the flag first means a second assignment does not fire the callback again.
        	notify = false;
        	this.onload.call(Context.getCurrentContext(), this.onload, this.onload, new Object[] {});
        }
    }

    public Function jsGet_onload(){
        return this.onload;
    }

    public void jsConstructor(){
    }
	
	@Override
	public String getClassName() {  
		return "Image";
  	}
}
