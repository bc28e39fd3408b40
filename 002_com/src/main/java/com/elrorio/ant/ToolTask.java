/*
 * Ant task that turns its attributes into a flag/value argument array and runs ConfigRunner.main
 * with it in the same JVM. execute fails early if the input file is unset or missing, then appends
 * a pair for each optional attribute that is set. Any exception escaping main is rethrown as a
 * RuntimeException carrying only the original message.
 */
package com.elrorio.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ToolTask extends Task {
    private String inputFile;
    private String logFile;
    private String keyFile;
    private String mapFile;
    private boolean verbose;
    private String namespace;
    private String prefix;
    private boolean enabled = true;

    private static final String[] strings = {
        /* 0 */decodeString(decodeChars("")),
        /* 1 */decodeString(decodeChars("")),
        /* 2 */decodeString(decodeChars("")),
        /* 3 */decodeString(decodeChars("")),
        /* 4 */decodeString(decodeChars("")),
        /* 5 */decodeString(decodeChars("")),
        /* 6 */decodeString(decodeChars("")),
        /* 7 */decodeString(decodeChars("")),
        /* 8 */decodeString(decodeChars("")),
        /* 9 */decodeString(decodeChars("")),
        /* 10 */decodeString(decodeChars("")),
        /* 11 */decodeString(decodeChars("")),
    };

    /**
     * Pairs are added in a fixed order: input first, then log, key, map, verbose, namespace and
     * prefix. PairTable on the other side reads them as alternating keys and values.
     */
    public void execute() {
        Vector args = new Vector();

        // Checked before any argument is built, so ConfigRunner never runs without an input file.
        if (inputFile == null) {
            throw new RuntimeException(strings[8]);
        }

        // The existence test here duplicates the one in ConfigRunner but turns failure into an
        // exception instead of a log line.
        if (!new File(inputFile).exists()) {
            throw new RuntimeException(strings[2] + inputFile + strings[9]);
        }

        args.add(strings[1]);
        args.add(inputFile);

        if (logFile != null) {
            args.add(strings[4]);
            args.add(logFile);
        }

        if (keyFile != null) {
            args.add(strings[3]);
            args.add(keyFile);
        }

        if (mapFile != null) {
            args.add(strings[6]);
            args.add(mapFile);
        }

        // Verbose adds two constant entries, a key and its value, which keeps the array strictly
        // paired.
        if (verbose) {
            args.add(strings[10]);
            args.add(strings[5]);
        }

        if (namespace != null) {
            args.add(strings[0]);
            args.add(namespace);
        }

        if (prefix != null) {
            args.add(strings[7]);
            args.add(prefix);
        }

        // main takes a String array, so the Vector is copied element by element with a cast.
        String[] argValues = new String[args.size()];
        for(int i=0; i<argValues.length; i++){
            argValues[i] = (String)args.get(i);
        }


        // ConfigRunner.main handles ConfigException and load errors itself, so only runtime
        // exceptions from argument handling reach this catch. The cause is dropped and only the
        // message is kept.
        try{
            ConfigRunner.main(argValues);
        }catch(Exception e){
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Ant calls these setters for matching build-file attributes before it calls execute.
     */
    public void setInputFile(String infile) {
        inputFile = infile;
    }

    public String getInputFile() {
        return inputFile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getMapFile() {
        return mapFile;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMapFile(String mapFile) {
        this.mapFile = mapFile;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    /**
     * Runs the task with a fixed input path from the string table and no optional attributes; if
     * that file does not exist, it throws RuntimeException.
     */
    public static void main(String[] args) {
        ToolTask t = new ToolTask();
        t.setInputFile(strings[11]);
        t.execute();
    }

     private static char[] decodeChars(String p)
         {
             char[] c = p.toCharArray();
             // A one-character input has its char XORed with 0x70; longer ones are returned
             // untouched.
             if (c.length == 1)
                 c[0] ^= 0x70;
             return c;
         }


         // Reverses the XOR masking applied to the string constants.
         private static String decodeString(char[] p)
         {
             // XORs each char in place with a key picked by position modulo five, then interns the
             // result.
             int soff = 0;
             int slen = p.length;
             char[] e = p;

             for (int i = 0; i < slen; i++)
             {
                 int key;

                 switch (i % 5)
                 {
                     case 0:
                         key = 0x1c;
                         break;
                     case 1:
                         key = 0x3;
                         break;
                     case 2:
                         key = 0x6c;
                         break;
                     case 3:
                         key = 0x62;
                         break;
                     default:
                         key = 0x70;
                         break;
                 }

                 e[i + soff] ^= key;
             }

             return new String(e).intern();
         }

}
