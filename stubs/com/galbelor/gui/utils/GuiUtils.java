// Stand-in for the galbelor GUI's window helpers (the GUI is not in the repository).
package com.galbelor.gui.utils;

import java.awt.Window;

public class GuiUtils {

    public static void centerMe(Window window) {
        window.setLocationRelativeTo(null);
    }
}
