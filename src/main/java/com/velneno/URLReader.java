/*
 * Exposes to Rhino scripts an object whose url property names an http or https address or a local
 * file path; calling read() loads that resource line by line into the response property.
 */
package com.velneno;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.mozilla.javascript.ScriptableObject;

public class URLReader extends ScriptableObject
{
	private static final long serialVersionUID = 438270592527335646L;
	public String url;
	public String response;
	
	public URLReader()
	{
		response = "";
	}
	
	public void jsSet_url(String url)
	{
		this.url = url;
	}
	
	public String jsGet_url()
	{
		return this.url;
	}
	
	public String jsGet_response()
	{
		return this.response;
	}
	
	public void jsFunction_read()
	{
		// Cleared first so an earlier result never survives; any IOException is swallowed, leaving
		// only the lines read before the failure.
		this.response = "";
		try
		{
			//does the url point to a file or a site?
			//currently only works with http:// and https://
			if(this.url.startsWith("http://") || this.url.startsWith("https://"))
			{
			    URL site = new URL(this.url);
			    
			    // Read all the text returned by the server
			    BufferedReader in = new BufferedReader( new InputStreamReader(site.openStream()));
			            
		        String str;
		        while ((str = in.readLine()) != null) 
		        {
		        	// Each line gets "\n" appended, so a two-line source yields "a\nb\n" even
		        	// without a final newline.
		        	this.response += str + "\n";
		        }
		        in.close();
			}
			else
			{
				BufferedReader in = new BufferedReader(new FileReader(this.url));
				 String str;
				 while ((str = in.readLine()) != null) 
			     {
				     this.response += str + "\n";
			     }
				 in.close();
			}
		}
		catch(IOException e)
		{
			
		}
	}
	
	public void jsConstructor()
	{}
	
	@Override
	public String getClassName() 
	{
		return "URLReader";
	}

}
