package com.sun.sunscreen.efs.internal.parser;

import java.awt.Choice;
import java.io.IOException;

import com.sun.sunscreen.efs.internal.gui.EditorCommand;
import com.sun.sunscreen.efs.internal.gui.NestedVector;

/**
 * Fills a screen choice: "*" (all screens) first, then the name of each screen the editor lists.
 */
public class ParseScreen {

    public ParseScreen(Choice screens) {
        // "*" stays first even when the list cannot be read.
        screens.add("*");
        try {
            EditorCommand cmd = new EditorCommand("list Screen");
            String line;
            while ((line = cmd.readLine()) != null) {
                // The first token of each line is the screen name; an empty line makes
                // elementAt(0) throw.
                screens.add((String) new NestedVector(line).elementAt(0));
            }
            cmd.checkStatus();
        } catch (IOException e) {
            // The choice keeps the names added before the failure.
            System.err.println("reading screen list: " + e);
        }
    }
}
