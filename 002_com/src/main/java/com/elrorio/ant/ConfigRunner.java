/*
 * Command-line driver that turns key/value arguments into settings on a FileTransferSession, reads
 * one input file into memory, parses it with SyntaxParser and walks the resulting tree, handing
 * each node to the session as its ParseListener. PairTable splits the arguments. Each key is
 * replaced through the alias table built at construction, loses its first character, and is stored
 * both on the session and in the values table. loadBytes parses first, then applyOptions copies
 * selected values into typed session setters, then the tree walk runs. The private constructor
 * logs load failures through the session rather than throwing, and closes the session once the
 * arguments have been read.
 */
package com.elrorio.ant;

import com.elrorio.ConfigException;
import com.elrorio.PairTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigRunner {
    /**
     * Maps an incoming argument key to the key it is stored under; initAliases fills it before any
     * argument is read.
     */
    private Hashtable aliases = new Hashtable();
    /**
     * Every argument after alias mapping and first-character stripping; applyOptions and the
     * input-file lookup read only from here.
     */
    private Hashtable values = new Hashtable();
    /**
     * Receives each setting, every log message and the node callbacks during visit.
     */
    private FileTransferSession reporter = new FileTransferSession();
    private byte[] sourceBytes = null;

    public ConfigRunner() {
        initAliases();
    }

    /**
     * Does all the work inside the constructor, so main keeps no reference. A ConfigException from
     * PairTable reaches main before the session is closed.
     */
    private ConfigRunner(String[] args) throws ConfigException {
        this();

        PairTable map = new PairTable(args);
        Hashtable keyValues = map.getTable();

        for (Enumeration e = keyValues.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            // Only values are unquoted; keys are used exactly as PairTable returns them.
            String value = FileTransferSession.unquote((String)keyValues.get(key));

            if (!key.startsWith("")) {
                throw new ConfigException(key);
            } else {
                // Both branches drop the first character, so alias targets must carry the same
                // one-character lead as raw keys. An empty key would make substring(1) throw
                // StringIndexOutOfBoundsException.
                if (aliases.get(key) != null) {
                    key = (String)aliases.get(key);
                    key = key.substring(1);
                } else {
                    key = key.substring(1);
                }
            }

            // If two keys map to the same name, the later put wins; Hashtable enumeration order is
            // not defined, so which value survives is not fixed.
            reporter.setProperty(key, value);
            values.put(key, value);

        }

        // With no input-file entry, a message is logged, the session is closed and nothing is
        // parsed.
        String inputFile = (String) values.get(strings[12]);

        if (inputFile == null) {
            reporter.logMessage(strings[34]);
            reporter.close();
            return;
        }

        File rslt = new File(inputFile);

        // A missing file is reported with its absolute path, and no reading is attempted.
        if (!rslt.exists()) {
            reporter.logMessage(strings[33]+rslt.getAbsolutePath()+strings[32]);
            reporter.close();
            return;
        }

        // Every failure here is logged, not rethrown, so main sees none of them; the session is
        // closed after success or failure alike.
        try {
            byte[] sourceBytes = readFile(new File(inputFile));
            loadBytes(sourceBytes);
        } catch (TaskException le) {
            reporter.logMessage(le.getMessage());
        } catch (IOException ioe) {
            reporter.logMessage(ioe.getMessage());
        } catch (Exception e1) {
            reporter.logMessage(e1.getMessage());
        } catch (Throwable e2) {
            reporter.logMessage(e2.getMessage());
        }
        reporter.close();
    }

    /**
     * Entry point for a runner built with the public constructor. Its values table is then empty,
     * so applyOptions changes nothing. IOException is wrapped in TaskException.
     */
    public void loadFile(File input) throws TaskException {
        try {
            byte[] sourceBytes = readFile(input);
            loadBytes(sourceBytes);
        } catch (IOException ioe) {
            throw new TaskException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Parsing the whole buffer comes before applyOptions, so a syntax failure leaves the session
     * with no options and no visited nodes. Any exception, including a TaskException from a node,
     * is printed and rewrapped as TaskException.
     */
    public void loadBytes(byte[] sourceBytes) throws TaskException {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(sourceBytes);
            SyntaxParser p = new SyntaxParser(bais);
            SyntaxNode node = p.parse();
            applyOptions();

            visit(node, reporter);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * Copies the stream byte by byte until read returns -1; the array length equals the number of
     * bytes in the file.
     */
    private byte[] readFile(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int i = -1;

        while ((i = fis.read()) != -1) {
            baos.write(i);
        }
        return baos.toByteArray();
    }

    /**
     * Call this before loadFile or loadBytes so their output goes to the given stream.
     */
    public void printTo(PrintStream ps) {
        reporter.setLogStream(ps);
    }

    /**
     * Pre-order depth-first walk: a node is applied before its children, and children run left to
     * right. A null children array marks a leaf, and recursion depth equals tree depth.
     */
    private void visit(SyntaxNode node, ParseListener p) throws TaskException {
        node.apply(p, null);

        if (node.children != null) {
            for (int i = 0; i < node.children.length; i++) {
                visit((SyntaxNode)node.children[i], p);
            }
        }
    }

    /**
     * Each option is copied only when present. Booleans go through Boolean.valueOf, so any text
     * other than "true" (any case) gives false. Numbers go through Integer.parseInt, so a
     * non-numeric timeout or port throws NumberFormatException, which loadBytes wraps as
     * TaskException.
     */
    private void applyOptions() throws TaskException {
        if (values.get(strings[7]) != null)
            reporter.setHost((String) values.get(strings[7]));

        if (values.get(strings[15]) != null)
            reporter.setUser((String) values.get(strings[15]));

        if (values.get(strings[6]) != null)
            reporter.setPassword((String) values.get(strings[6]));

        if (values.get(strings[11]) != null)
            reporter.setSecure(Boolean.valueOf((String) values.get(strings[11])).booleanValue());

        if (values.get(strings[14]) != null)
            reporter.setLogEnabled(Boolean.valueOf((String) values.get(strings[14])).booleanValue());

        if (values.get(strings[9]) != null)
            reporter.setKeyFile((String) values.get(strings[9]));

        if (values.get(strings[5]) != null)
            reporter.setTimeout(Integer.parseInt((String) values.get(strings[5])));

        if (values.get(strings[10]) != null)
            reporter.setPort(Integer.parseInt((String) values.get(strings[10])));
    }

    /**
     * Nine aliases. Each target is either the input-file key or one of the eight names
     * applyOptions reads.
     */
    private void initAliases() {
        aliases.put(strings[3], strings[12]);
        aliases.put(strings[13], strings[7]);
        aliases.put(strings[2], strings[10]);
        aliases.put(strings[17], strings[15]);
        aliases.put(strings[16], strings[6]);
        aliases.put(strings[4], strings[11]);
        aliases.put(strings[0], strings[9]);
        aliases.put(strings[8], strings[14]);
        aliases.put(strings[1], strings[5]);
    }

    /**
     * With no arguments, only the usage text is printed. A ConfigException is printed as its
     * message and not rethrown, so a caller such as ToolTask receives no exception for it.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            printUsage();
            return;
        }
        try {
            new ConfigRunner(args);
        } catch (ConfigException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Prints usage lines from the string table, with blank lines separating groups.
     */
    private static void printUsage() {
        System.out.println(strings[29]);
        System.out.println("");
        System.out.println(strings[24]);
        System.out.println(strings[19]);
        System.out.println(strings[21]);
        System.out.println("");
        System.out.println(strings[26]);
        System.out.println("");
        System.out.println(strings[25]);
        System.out.println("");
        System.out.println(strings[23]);
        System.out.println("");
        System.out.println(strings[22]);
        System.out.println("");
        System.out.println(strings[31]);
        System.out.println("");
        System.out.println(strings[28]);
        System.out.println("");
        System.out.println(strings[27]);
        System.out.println("");
        System.out.println(strings[30]);
        System.out.println("");
        System.out.println(strings[20]);
        System.out.println(strings[18]);
        System.out.println("");
    }


    /**
     * Built once at class load; code refers to entries by index, so the order must not change.
     */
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
        /* 12 */decodeString(decodeChars("")),
        /* 13 */decodeString(decodeChars("")),
        /* 14 */decodeString(decodeChars("")),
        /* 15 */decodeString(decodeChars("")),
        /* 16 */decodeString(decodeChars("")),
        /* 17 */decodeString(decodeChars("")),
        /* 18 */decodeString(decodeChars("")),
        /* 19 */decodeString(decodeChars("")),
        /* 20 */decodeString(decodeChars("")),
        /* 21 */decodeString(decodeChars("")),
        /* 22 */decodeString(decodeChars("")),
        /* 23 */decodeString(decodeChars("")),
        /* 24 */decodeString(decodeChars("")),
        /* 25 */decodeString(decodeChars("")),
        /* 26 */decodeString(decodeChars("")),
        /* 27 */decodeString(decodeChars("")),
        /* 28 */decodeString(decodeChars("")),
        /* 29 */decodeString(decodeChars("")),
        /* 30 */decodeString(decodeChars("")),
        /* 31 */decodeString(decodeChars("")),
        /* 32 */decodeString(decodeChars("")),
        /* 33 */decodeString(decodeChars("")),
        /* 34 */decodeString(decodeChars("")),
    };


      /**
       * Only a one-character input has its single char XORed here; longer inputs reach
       * decodeString unchanged.
       */
      private static char[] decodeChars(String p)
      {
        char[] c = p.toCharArray();
        if (c.length == 1)
          c[0] ^= 0x41;
        return c;
      }

      // Reverses the XOR masking applied to the string constants.
      private static String decodeString(char[] p)
      {
        // XORs each char in place with a key that repeats every five positions; for example, index
        // 7 gives 7 % 5 = 2, so key 0x43. The passed array is modified and the result is interned.
        int soff = 0;
        int slen = p.length;
        char[] e = p;
        for (int i = 0; i < slen; i++)
        {
          int key;
          switch (i % 5)
          {
            case 0:
              key = 0x43;
              break;
            case 1:
              key = 0x5;
              break;
            case 2:
              key = 0x43;
              break;
            case 3:
              key = 0x39;
              break;
            default:
              key = 0x41;
              break;
          }
          e[i + soff] ^= key;
        }
        return new String(e).intern();
      }


}
