// Stand-in for the galbelor GUI's icon set (the GUI and its images are not in the repository): blank
// 24x24 placeholders.
package com.galbelor.gui.utils;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class Images {

    public static final ImageIcon ENCRYPT_PROFILE24 = blank(), CONNECT24 = blank(), EXIT24 = blank(),
            ENGINE_STOPPED24 = blank(), TOOLS24 = blank(), NEW24 = blank(), COL_WIDTH24 = blank(),
            HELP24 = blank(), MOVEUP24 = blank(), HOUSE24 = blank(), DIR24 = blank(), NEWDIR24 = blank(),
            FORWARD24 = blank(), BACK24 = blank(), CUT24 = blank(), EDIT24 = blank(), REFRESH24 = blank(),
            VIEW24 = blank();

    private static ImageIcon blank() {
        return new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB));
    }
}
