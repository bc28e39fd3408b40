// Stand-in for the galbelor GUI's help viewer (the GUI and its help files are not in the repository):
// says which help topic was asked for.
package com.galbelor.gui.utils;

import javax.swing.JOptionPane;

public class HelpFile {

    public HelpFile(String topic) {
        JOptionPane.showMessageDialog(null, "Help topic: " + topic + " (no help files in this build)");
    }
}
