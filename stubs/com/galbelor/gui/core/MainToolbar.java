// Stand-in for the galbelor GUI's main toolbar (the GUI is not in the repository): only its application
// image, a blank placeholder.
package com.galbelor.gui.core;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class MainToolbar {

    public static Image getApplicationImage() {
        return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    }
}
