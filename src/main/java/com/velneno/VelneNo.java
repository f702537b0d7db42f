/*
 * Command-line entry point that sets up a Rhino scope with the Java-backed classes, runs the
 * bundled library, and turns each key=value argument into a property of one velneno.render({...})
 * call. Locale and plugin files named by arguments are evaluated into the same scope as soon as
 * they are seen, before the render call runs.
 */
package com.velneno;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class VelneNo 
{
	public static void main(String[] args)  throws Exception
	{
		Context context = Context.enter();

		try
		{
			ScriptableObject scope = context.initStandardObjects();
			//add the System.out object to scope
			ScriptableObject.putProperty(scope, "out", Context.javaToJS(System.out, scope));
			
			ScriptableObject.putProperty(scope, "zcImage", Context.javaToJS(null, scope));
			
			//create custom classes for use with rhino
			ScriptableObject.defineClass(scope, Canvas.class);
			ScriptableObject.defineClass(scope, Context2d.class);
			ScriptableObject.defineClass(scope, CanvasGradient.class);
			ScriptableObject.defineClass(scope, CanvasPattern.class);
			ScriptableObject.defineClass(scope, Image.class);
			ScriptableObject.defineClass(scope, URLReader.class);
			
			if (args.length > 0)
			{
				velneno_rhino_min compiledCode = new velneno_rhino_min();
				compiledCode.exec(context, scope);
				String renderCmd = "velneno.render({";
				
				for (int i = 0; i < args.length; i++) 
				{
					// Everything after the first "=" is rejoined below, so "data=a=b" yields key
					// "data" and value "a=b"; an argument without "=" gets an empty value.
					String[] argPieces = args[i].split("=");
					String key = argPieces[0];
					String value = "";
					
					if(argPieces.length > 1)
					{
						for (int p = 1; p < argPieces.length; p++) 
						{
							value += argPieces[p] + "=";
						}
						value = value.substring(0, value.length() - 1);
					}
					String[] apikeys = {"id", "dataurl", "defaultsurl", "filename", "locale", "plugins", "modules", "license", "theme"};
					
					// Both the two-character sequence backslash-n and real newlines become <br>,
					// and backslash-quote becomes a placeholder token.
					if(key.equals("data"))
					{
						value = value.replace("\\n", "<br>");
						value = value.replace("\n", "<br>");
						value = value.replace("\\\"", "[RHINO_ESCAPED_QUOTE]");
					}
					
					// Keys outside the list are pasted raw as JavaScript expressions (width=400
					// gives "width" : 400,), while listed keys are quoted with backslashes and
					// quotes escaped (id=c1 gives "id" : "c1",).
					if (Arrays.asList(apikeys).indexOf(key) == -1)
					{	
						renderCmd += "\"" + key + "\" : " + value + ",";
					}
					else
					{
						renderCmd += "\"" + key + "\" : \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
					}

					if (key.equals("locale"))
					{
						String code = "";
						BufferedReader in = new BufferedReader(new FileReader(value));
						String str;
						while ((str = in.readLine()) != null) 
						{
							code += str + "\n";
					    }
						in.close();
						context.evaluateString(scope, code, "<cmd>", 1, null);
					}
					if(key.equals("plugins")) 
					{
						// Level -1 makes Rhino interpret rather than compile the plugin scripts.
						context.setOptimizationLevel(-1);
						String code = "";
						String[] plugins = value.split(",");
						for (int p = 0; p < plugins.length; p++) 
						{
							code = "";
							BufferedReader in = new BufferedReader(new FileReader(plugins[p]));
							String str;
							while ((str = in.readLine()) != null) 
							{
								code += str + "\n";
						    }
							in.close();
							context.evaluateString(scope, code, "<cmd>", 1, null);
						}
					}
				}
				// Every argument appends a trailing comma, so the last one is cut before closing
				// the object.
				renderCmd = renderCmd.substring(0, renderCmd.length()-1);
				renderCmd += "});";
				context.evaluateString(scope, renderCmd, "<cmd>", 1, null);
			}
		}
		finally
		{
			Context.exit();
		}
	}
}
