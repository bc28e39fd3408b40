// Stand-in for the JudoScript engine com.judoscript.JudoEngine (not served): it reads the script and runs nothing.
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class JudoEngine {

    /**
     * Runs a script file.
     *
     * @param scriptPath path of the script.
     * @param args       script arguments (may be null).
     * @param variables  predefined variables (may be null).
     */
    public void runScript(String scriptPath, String[] args, Map variables) throws Exception {
        if (!new File(scriptPath).isFile())
            throw new FileNotFoundException(scriptPath);
    }
}
