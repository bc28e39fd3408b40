/*
 * Abstract base for wizard steps. It lays out a ServiceOptionsPanel header and a content panel
 * supplied by the subclass in a BorderLayout with a 12-pixel vertical gap, under an etched border
 * combined with the recommended border. The wizard may always go back. It may go forward only when
 * the subclass's isCorrect check passes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class WizardStepPanel extends ContextPanel implements Verifiable, WizardPanel {

    private static final String[] labelKeys = new String[]{
            xorToString(xorBytes("")),
            xorToString(xorBytes(""))
    };
    /**
     * Header area; subclasses set its title and help text through setHeader.
     */
    protected ServiceOptionsPanel formPanel;
    protected JPanel contentPanel;

    public static int sharedCount = 0;

    public WizardStepPanel(EventContext eventContext, JPanel contentPanel) {
        super(eventContext);

        setLayout(new BorderLayout(0, 12));
        formPanel = new ServiceOptionsPanel();
        // The strings in labelKeys serve as BorderLayout constraints: the header uses labelKeys[1]
        // and the content uses labelKeys[0].
        add(formPanel, labelKeys[1]);

        // contentPanel must be non-null, and subclasses cast it back to the concrete panel type
        // they passed in.
        Assert.notNull(contentPanel);
        this.contentPanel = contentPanel;
        add(contentPanel, labelKeys[0]);

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
    }

    /**
     * Delegates to the subclass's isCorrect, which may show notifications as a side effect, as
     * KeyParametersPanel does for an empty name.
     */
    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 101;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (24, 107, 76, 63, 101), and the result is
     * interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 24 :
                    (i % 5 == 1 ? (char) 107 :
                            (i % 5 == 2 ? (char) 76 :
                                    (i % 5 == 3 ? (char) 63
                                            : (char) 101))))));
        }

        return new String(bytes).intern();
    }

}
