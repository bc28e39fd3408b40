// Stand-in for the SunScreen policy editor back end (ssadm edit, not in the repo) that the admin
// applet's EditorCommand runs commands in: an in-memory policy answering "list TYPE [name]",
// "add TYPE "name" ... [SCREEN "s"]" and "del TYPE [SCREEN "s"] "name"", seeded with a few
// services, state engines and screens. Entries are listed with their SCREEN clause first;
// SCREEN "*" names the entry with no SCREEN clause.
package com.sun.sunscreen.efs.internal.gui;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorCommand {

    private static final Map<String, Vector<String>> policy = new HashMap<>();
    static {
        add("service", "\"www\" SINGLE FORWARD \"tcp\" PORT 80 PORT 443 COMMENT \"Web traffic\"");
        add("service", "\"dns\" SINGLE FORWARD \"udp\" PORT 53 FORWARD \"tcp\" PORT 53 COMMENT \"Name service\"");
        add("service", "SCREEN \"dmz-screen\" \"nfs\" SINGLE FORWARD \"rpc\" PORT 100003 PARAMETERS 2 3 COMMENT \"NFS\"");
        add("service", "\"common\" GROUP \"www\" \"dns\" COMMENT \"Everyday services\"");
        for (String s : new String[] {"tcp", "udp", "rpc", "ping", "ftp"}) {
            add("stateengine", s);
        }
        add("screen", "\"admin-screen\"");
        add("screen", "\"dmz-screen\"");
    }

    private static final Pattern TRAILING_SCREEN = Pattern.compile("^(.*?)\\s+(SCREEN\\s+\"[^\"]*\")\\s*$");

    private final Vector<String> reply = new Vector<>();
    private int next;
    private String error;

    public EditorCommand(String command) {
        String[] w = command.trim().split("\\s+", 3);
        String type = w.length > 1 ? w[1].toLowerCase() : "";
        String rest = w.length > 2 ? w[2].trim() : "";
        synchronized (policy) {
            Vector<String> entries = policy.computeIfAbsent(type, k -> new Vector<>());
            if (w[0].equalsIgnoreCase("list")) {
                for (String e : entries) {
                    if (rest.isEmpty() || name(e).equals(new NestedVector(rest).elementAt(0))) {
                        reply.addElement(e);
                    }
                }
            } else if (w[0].equalsIgnoreCase("add") && !rest.isEmpty()) {
                Matcher m = TRAILING_SCREEN.matcher(rest);
                String entry = m.matches() ? m.group(2) + " " + m.group(1) : rest;
                entries.removeIf(e -> key(e).equals(key(entry)));
                entries.addElement(entry);
            } else if (w[0].equalsIgnoreCase("del") && !rest.isEmpty()) {
                entries.removeIf(e -> key(e).equals(key(rest)));
            } else {
                error = "editor: cannot run: " + command;
            }
        }
    }

    private static void add(String type, String entry) {
        policy.computeIfAbsent(type, k -> new Vector<>()).addElement(entry);
    }

    private static String name(String entry) {
        Vector v = new NestedVector(entry);
        return (String) v.elementAt(v.elementAt(0).equals("SCREEN") ? 2 : 0);
    }

    private static String key(String entry) {
        Vector v = new NestedVector(entry);
        return (v.elementAt(0).equals("SCREEN") ? v.elementAt(1) : "*") + "/" + name(entry);
    }

    public String readLine() throws IOException {
        return next < reply.size() ? reply.elementAt(next++) : null;
    }

    public void checkStatus() throws IOException {
        if (error != null) {
            throw new IOException(error);
        }
    }

    /** Escapes backslashes and double quotes; with quote, also puts the text in double quotes. */
    public static String safeString(String s, boolean quote) {
        String t = s.replace("\\", "\\\\").replace("\"", "\\\"");
        return quote ? "\"" + t + "\"" : t;
    }
}
