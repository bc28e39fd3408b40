// Stand-in for the connect.widgets Label3D widget (proprietary, not served): a plain AWT label.
package connect.widgets;

import java.awt.Color;
import java.awt.Label;

public class Label3D extends Label {

    public Label3D(String text, int alignment, Color foreground) {
        super(text, alignment);
        setForeground(foreground);
    }
}
