/*
 * Two-phase script parser: tokenize first reads the whole stream into a linked list of ParseState
 * tokens behind a dummy head, then statement consumes one line at a time by advancing token, whose
 * next field is the single token of lookahead. Each line becomes one node: a command word is
 * looked up case-insensitively in COMMANDS for its argument counts, its arguments are collected,
 * and create builds the matching node class. The parsing methods report errors as SyntaxException,
 * and tokenize throws ParseError for an unterminated string.
 */
package com.elrorio.ant;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Parses a transfer script: one statement a line, a command word followed by its arguments
 * (words or quoted strings, kept with their quotes), <code>name = value</code> assignments,
 * <code>#</code> comments and blank lines. The root node holds the statements as children.
 */
public class SyntaxParser {
    /**
     * Token kinds; each value is also the index of its text in tokenImage, which the error
     * messages use.
     */
    static final int EOF = 0;
    static final int EOL = 1;
    static final int WORD = 2;
    static final int STRING = 3;
    static final int ASSIGN = 4;
    static final int COMMENT = 5;

    static final String[] tokenImage = {"<EOF>", "<EOL>", "<WORD>", "<STRING>", "\"=\"", "<COMMENT>"};

    /** command word, least and most arguments */
    private static final Object[][] COMMANDS = {
        {"exec", 1, 1}, {"copy", 2, 2}, {"move", 2, 2}, {"encoding", 1, 1}, {"print", 1, 1},
        {"property", 2, 2}, {"option", 2, 2}, {"prompt", 2, 2}, {"password", 2, 2}, {"set", 2, 2},
        {"host", 1, 1}, {"lcd", 1, 1}, {"connect", 0, 0}, {"disconnect", 0, 0}, {"remotedir", 1, 1},
        {"ascii", 1, 1}, {"lmdelete", 1, 1}, {"ldelete", 1, 1}, {"rmdir", 1, 1}, {"mkdir", 1, 1},
        {"dir", 0, 1}, {"put", 1, 2}, {"get", 1, 2}, {"deletedir", 1, 1}, {"cd", 1, 1},
        {"mode", 1, 1}, {"rename", 2, 2}, {"chmod", 2, 2}, {"ls", 0, 1}, {"wait", 1, 1},
    };

    private Reader reader;
    /**
     * The last consumed token; token.next is the lookahead that every parsing method tests before
     * consuming.
     */
    private ParseState token;

    public SyntaxParser(InputStream in) {
        reader = new InputStreamReader(in);
    }

    public SyntaxNode parse() throws SyntaxException, IOException {
        // An empty ParseState serves as the head, so the first real token is token.next like every
        // later lookahead.
        token = new ParseState();
        tokenize(token);
        Vector statements = new Vector();
        // The EOF token is never consumed, so this test ends the loop; an empty stream gives a
        // root with no children.
        while (token.next.kind != EOF) {
            statements.add(statement());
        }
        SyntaxNode root = new SyntaxNode();
        root.children = new SyntaxNode[statements.size()];
        statements.copyInto(root.children);
        return root;
    }

    private SyntaxNode statement() throws SyntaxException {
        ParseState first = token.next;
        // A bare EOL is a blank line and becomes a node of its own, so each line still yields
        // exactly one node.
        if (first.kind == EOL) {
            token = first;
            return new SkipWorkflow();
        }
        if (first.kind == COMMENT) {
            token = first;
            endOfLine();
            return new IgnoreWorkflow();
        }
        // A line may not start with a string or with '='.
        if (first.kind != WORD) {
            throw new SyntaxException(token, new int[][] {{WORD}, {COMMENT}, {EOL}}, tokenImage);
        }
        token = first;
        // A word followed by '=' is an assignment taking exactly one word or string, so "passive =
        // true" gives ApplyVariableWorkflow("passive", "true"); the name keeps its case.
        if (token.next.kind == ASSIGN) {
            token = token.next;
            String value = argument();
            endOfLine();
            return new ApplyVariableWorkflow(first.image, value);
        }
        String command = first.image.toLowerCase();
        Object[] entry = null;
        // The scan has no break, but the command words are distinct, so at most one entry matches.
        for (int i = 0; i < COMMANDS.length; i++) {
            if (COMMANDS[i][0].equals(command)) {
                entry = COMMANDS[i];
            }
        }
        if (entry == null) {
            throw new SyntaxException("Unknown command \"" + first.image + "\" at line " + first.line
                    + ", column " + first.column + ".");
        }
        int least = ((Integer) entry[1]).intValue();
        int most = ((Integer) entry[2]).intValue();
        // Two slots suffice because no entry allows more than two arguments; unused slots stay
        // null, so "get a.txt" builds DownloadWorkflow("a.txt", null).
        String[] a = new String[2];
        int n = 0;
        while (n < least) {
            a[n++] = argument();
        }
        // Optional arguments are taken only while a word or string follows; an extra one, as in
        // "cd a b", is left for endOfLine to reject.
        while (n < most && (token.next.kind == WORD || token.next.kind == STRING)) {
            a[n++] = argument();
        }
        endOfLine();
        return create(command, a);
    }

    private SyntaxNode create(String c, String[] a) throws SyntaxException {
        // A chain of equality tests in which every entry of COMMANDS except "wait" has its own
        // test, so falling through means the command is "wait".
        if (c.equals("exec")) return new ExecuteWorkflow(a[0]);
        if (c.equals("copy")) return new CopyWorkflow(a[0], a[1]);
        if (c.equals("move")) return new MoveWorkflow(a[0], a[1]);
        if (c.equals("encoding")) return new SetEncodingWorkflow(a[0]);
        if (c.equals("print")) return new MessageWorkflow(a[0]);
        if (c.equals("property")) return new SetPropertyWorkflow(a[0], a[1]);
        if (c.equals("option")) return new SetOptionWorkflow(a[0], a[1]);
        if (c.equals("prompt")) return new PromptWorkflow(a[0], a[1]);
        if (c.equals("password")) return new PromptPasswordWorkflow(a[0], a[1]);
        if (c.equals("set")) return new SetVariableWorkflow(a[0], a[1]);
        if (c.equals("host")) return new SetHostWorkflow(a[0]);
        if (c.equals("lcd")) return new SetLocalDirWorkflow(a[0]);
        if (c.equals("connect")) return new ConnectWorkflow();
        if (c.equals("disconnect")) return new DisconnectWorkflow();
        if (c.equals("remotedir")) return new SetRemoteDirWorkflow(a[0]);
        if (c.equals("ascii")) return new SetAsciiModeWorkflow(a[0]);
        if (c.equals("lmdelete")) return new RenameWorkflow(a[0]);
        if (c.equals("ldelete")) return new DeleteLocalWorkflow(a[0]);
        if (c.equals("rmdir")) return new RemoveDirWorkflow(a[0]);
        if (c.equals("mkdir")) return new CreateDirWorkflow(a[0]);
        if (c.equals("dir")) return new ListWorkflow(a[0]);
        if (c.equals("put")) return new UploadWorkflow(a[0], a[1]);
        if (c.equals("get")) return new DownloadWorkflow(a[0], a[1]);
        if (c.equals("deletedir")) return new DeleteDirectoryWorkflow(a[0]);
        if (c.equals("cd")) return new ChangeDirWorkflow(a[0]);
        if (c.equals("mode")) return new SetTransferModeWorkflow(a[0]);
        if (c.equals("rename")) return new RenameFile2Workflow(a[0], a[1]);
        // The script writes the permissions first, but the node's constructor takes the file name
        // first.
        if (c.equals("chmod")) return new ChangePermissionsWorkflow(a[1], a[0]);
        if (c.equals("ls")) return new ListFilesWorkflow(a[0]);
        String seconds = a[0];
        // STRING tokens keep their quotes, so "'30'" is cut to 30 before parsing, while a bare 30
        // is parsed as it stands.
        if (seconds.startsWith("\"") || seconds.startsWith("'")) {
            seconds = seconds.substring(1, seconds.length() - 1);
        }
        try {
            return new ScheduledWorkflow(Integer.parseInt(seconds));
        } catch (NumberFormatException e) {
            throw new SyntaxException("Not a number of seconds: " + a[0] + " at line " + token.line
                    + ", column " + token.column + ".");
        }
    }

    private String argument() throws SyntaxException {
        int kind = token.next.kind;
        // Returns the raw token image, so a quoted argument keeps its quotes.
        if (kind != WORD && kind != STRING) {
            throw new SyntaxException(token, new int[][] {{WORD}, {STRING}}, tokenImage);
        }
        token = token.next;
        return token.image;
    }

    private void endOfLine() throws SyntaxException {
        int kind = token.next.kind;
        // A trailing comment may end any statement and is dropped.
        if (kind == COMMENT) {
            token = token.next;
            kind = token.next.kind;
        }
        if (kind != EOL && kind != EOF) {
            throw new SyntaxException(token, new int[][] {{EOL}, {EOF}}, tokenImage);
        }
        // EOF is left unconsumed so that the loop in parse can see it and stop.
        if (kind == EOL) {
            token = token.next;
        }
    }

    /** Splits the whole input into tokens linked after <code>last</code>, ending with an EOF token. */
    private void tokenize(ParseState last) throws IOException {
        int line = 1;
        int column = 0;
        int c = reader.read();
        while (true) {
            // The column rises once per loop pass and by length minus one after a multi-character
            // token, so it names each token's first character: in "cd x", cd is at column 1 and x
            // at column 4.
            column++;
            // Spaces, tabs and form feeds only separate tokens.
            if (c == ' ' || c == '\t' || c == '\f') {
                c = reader.read();
                continue;
            }
            ParseState t = new ParseState();
            t.line = line;
            t.column = column;
            StringBuffer image = new StringBuffer();
            if (c == -1) {
                t.kind = EOF;
            } else if (c == '\r' || c == '\n') {
                t.kind = EOL;
                int d = reader.read();
                // A "\r\n" pair counts as one line end, as does a lone '\r' or '\n'; the token's
                // image is always "\n".
                if (c == '\r' && d == '\n') {
                    d = reader.read();
                }
                image.append('\n');
                line++;
                column = 0;
                c = d;
            } else if (c == '=') {
                t.kind = ASSIGN;
                image.append('=');
                c = reader.read();
            } else if (c == '#') {
                t.kind = COMMENT;
                // A comment runs from '#' to the line end, and that line end is left for the next
                // token.
                while (c != -1 && c != '\r' && c != '\n') {
                    image.append((char) c);
                    c = reader.read();
                }
                column += image.length() - 1;
            } else if (c == '"' || c == '\'') {
                t.kind = STRING;
                int quote = c;
                image.append((char) c);
                c = reader.read();
                // Strings have no escapes: a string ends at the next matching quote, and a line
                // end or the end of input before it throws ParseError.
                while (c != quote) {
                    if (c == -1 || c == '\r' || c == '\n') {
                        throw new ParseError(c == -1, 0, line, column + image.length(), image.toString(),
                                (char) (c == -1 ? 0 : c), 0);
                    }
                    image.append((char) c);
                    c = reader.read();
                }
                image.append((char) c);
                c = reader.read();
                column += image.length() - 1;
            } else {
                t.kind = WORD;
                // Words stop at '=' as well as at whitespace, so "a=b" becomes WORD, ASSIGN, WORD.
                while (c != -1 && c != ' ' && c != '\t' && c != '\f' && c != '\r' && c != '\n' && c != '=') {
                    image.append((char) c);
                    c = reader.read();
                }
                column += image.length() - 1;
            }
            t.image = image.toString();
            last.next = t;
            last = t;
            if (t.kind == EOF) {
                return;
            }
        }
    }
}
