/*
 * Runs the same render flow as the command-line entry point inside an object: the constructor
 * builds a Rhino scope, runs the bundled library, evaluates any locale and plugin files, and
 * issues one velneno.render call built from a map of options. The scope outlives the constructor,
 * and the getters read back the zcImage, zcHtmlArea and zcNodeInfo globals the scripts may have
 * set.
 */
package com.velneno;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class VelneNoComponent
{
	public Context context;
	public Scriptable scope;
	
	public Component frame;
	public String file;
	public java.awt.Image image;
	public String htmlarea;
	
	/**
	 * optlevel is passed to Rhino's optimization setting; a non-empty plugins entry later forces
	 * it to -1, interpreted mode, for the rest of the constructor.
	 */
	public VelneNoComponent(HashMap<String, String> args , int optlevel)  throws Exception
	{
		
		context = Context.enter();
		context.setOptimizationLevel(optlevel);
		context.setGenerateObserverCount(false);
		context.setGeneratingDebug(false);
		context.setGeneratingSource(false);
		
		try
		{
			scope = context.initStandardObjects();
			
			// frame has not been assigned yet, so the script sees a null frame.
			ScriptableObject.putProperty(scope, "frame", Context.javaToJS(frame, scope));
			
			// Seeded so the getters find values even if the scripts never write them.
			ScriptableObject.putProperty(scope, "zcImage", Context.javaToJS(null, scope));
			
			ScriptableObject.putProperty(scope, "zcHtmlArea", Context.javaToJS("", scope));
			ScriptableObject.putProperty(scope, "zcNodeInfo", Context.javaToJS(null, scope));

			//System.out as an object
			ScriptableObject.putProperty(scope, "out", Context.javaToJS(System.out, scope));
			
			//create the java classes that will be used for the user to interact with rhino
			ScriptableObject.defineClass(scope, Canvas.class);
			ScriptableObject.defineClass(scope, Context2d.class);
			ScriptableObject.defineClass(scope, CanvasGradient.class);
			ScriptableObject.defineClass(scope, CanvasPattern.class);
			ScriptableObject.defineClass(scope, Image.class);
			ScriptableObject.defineClass(scope, URLReader.class);
			
			//run the precompiled velneno library
			velneno_rhino_min compiledCode = new velneno_rhino_min();
			compiledCode.exec(context, scope);
			
			String renderCmd = "velneno.render({";
			Set<String> keys = args.keySet();
			
			// HashMap iteration order is unspecified, so the order of properties in the call and
			// of locale versus plugin evaluation can vary between maps.
			for (Iterator<String> i = keys.iterator(); i.hasNext();) 
			{
			    String key = i.next();
			    String value = args.get(key);
				String[] apikeys = {"id", "dataurl", "defaultsurl", "filename", "locale", "plugins", "license", "modules", "theme"};
				
				if(key.equals("data"))
				{
					value = value.replace("\\n", "<br>");
					value = value.replace("\n", "<br>");
					value = value.replace("\\\"", "[RHINO_ESCAPED_QUOTE]");
				}
				
				if (Arrays.asList(apikeys).indexOf(key) == -1)
				{	
					// Values of unlisted keys go in unquoted, so callers must pass valid
					// JavaScript such as 400, true or a quoted string.
					renderCmd += "\"" + key + "\" : " + value + ",";
				}
				else
				{
					renderCmd += "\"" + key + "\" : \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
				}

				if (key.equals("locale"))
				{
					String str = "";
					String code = "";
					BufferedReader in = new BufferedReader(new FileReader(value));

					while ((str = in.readLine()) != null) {
						code += str + "\n";
				    }
					in.close();
					context.evaluateString(scope, code, "<cmd>", 1, null);
				}
				
				else if(key.equals("plugins")) 
				{
					// An empty plugins value is skipped, since splitting "" would try to open a
					// file with an empty name.
					if(!value.equals(""))
					{
						context.setOptimizationLevel(-1);
						String str = "";
						String code = "";
						String[] plugins = value.split(",");
						for (int p = 0; p < plugins.length; p++) 
						{
							code = "";
							BufferedReader in = new BufferedReader(new FileReader(plugins[p]));
							while ((str = in.readLine()) != null) 
							{
								code += str + "\n";
						    }
							in.close();
							context.evaluateString(scope, code, "<cmd>", 1, null);
						}
					}
				}
			}
			// With an empty map nothing was appended, so the comma check keeps "velneno.render({"
			// intact and the command becomes "velneno.render({});".
			if (renderCmd.endsWith(","))
				renderCmd = renderCmd.substring(0, renderCmd.length()-1);
			renderCmd += "});";
			context.evaluateString(scope, renderCmd, "<cmd>", 1, null);
		}
		finally
		{
			Context.exit();
		}
	}
	
	public java.awt.Image getImage() {
		return (java.awt.Image) scope.get("zcImage", null);
	}
	
	public String getHtmlArea() {
		return (String) scope.get("zcHtmlArea", null);
	}
	
	public String getNodeInfo() {
		return (String) scope.get("zcNodeInfo", null);
	}
}
