package com.velneno.nh;

import java.awt.Image;
import java.io.FileReader;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 *
 * This class provides a complete component for nashorn to provide String and image data
 *
 *
 */
public class VelneNoComponentD {

    public ScriptEngine engine;
    public String file, htmlarea;
    public Image image;

    /**
     *
     * The base constructor sets up the nashorn engine into an object
     *
     * @throws Exception
     */
    public VelneNoComponentD() throws Exception {
        ScriptEngineManager manager = new ScriptEngineManager();
        this.engine = manager.getEngineByName("nashorn");

        // If no nashorn engine is found, engine is null and this constructor fails with a
        // NullPointerException.
        Compilable compilable = (Compilable) this.engine;
        // The script path is relative to the working directory. Evaluating the script here defines
        // the globals that the getters read.
        try (FileReader reader = new FileReader("nashorn/velneno-nashorn.min.js")) {
            compilable.compile(reader).eval();
        }

    }

    public ScriptEngine getEngine() {
        return engine;
    }

    /**
     *
     * @return the html area of the given nh section returns null if n/a
     */
    public String getHtmlArea() {
        return (String) this.engine.get("zcHtmlArea");
    }

    /**
     *
     * @return the rendered chart image returns null if n/a
     */
    public Image getImage() {
        return (Image) this.engine.get("zcImage");
    }

    /**
     *
     * @return the node info returns null if n/a
     */
    public String getNodeInfo() {
        return (String) this.engine.get("zcNodeInfo");
    }


}
