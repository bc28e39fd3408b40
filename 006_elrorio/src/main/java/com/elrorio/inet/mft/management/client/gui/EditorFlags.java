/*
 * Abstract base panel for editing one property described by a PropertyDescriptor. It derives a
 * display name from the property name and picks a marked label when the property is required.
 * Subclasses supply getText, setText and commit. verify rejects empty text for required
 * properties, and setEnabled spreads the enabled state to every nested component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

public abstract class EditorFlags extends StandardPanel {

    private static final String REQUIRED_KEY;
    private static final String PATTERN;
    protected final EventContext context;
    protected final PropertyDescriptor descriptor;
    protected final boolean required;
    protected final String displayName;
    protected final JLabel nameLabel;
    public static int sequence = 0;
    /**
     * PATTERN and REPLACEMENT are passed to String.replaceAll, so PATTERN is a regular expression
     * and REPLACEMENT follows Matcher replacement rules, where '$' and '\' are special.
     */
    private static final String REPLACEMENT = decodeString(decodeChars(""));

    static {
        PATTERN = decodeString(decodeChars(""));
        REQUIRED_KEY = decodeString(decodeChars(""));
    }

    protected EditorFlags(EventContext context, PropertyDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // Computed once: every match of PATTERN in the property name is replaced, and later
        // getName and message calls reuse the result.
        this.displayName = this.descriptor.getPropertyName().replaceAll(PATTERN, REPLACEMENT);
        this.required = this.descriptor.isRequired();
        // Required properties get a MarkedLabel and others a plain JLabel; both show displayName.
        this.nameLabel = (this.required ? new MarkedLabel(this.displayName) : new JLabel(this.displayName));

    }

    /**
     * Removes only ordinary spaces, so "Host Name" becomes "HostName" while tabs stay. This
     * overrides Component.getName.
     */
    public String getName() {
        return this.displayName.replaceAll(" ", "");
    }

    public abstract String getText();

    public abstract void setText(String paramString);

    /**
     * Focus is requested before the check, so the panel takes focus even when verification passes.
     */
    public void verify()
            throws VerificationException {
        requestFocus();

        if (this.required) {
            // Any text of length at least one passes, including a single space. getText must not
            // return null for a required property, or length() throws. displayName is passed as
            // the argument of the message resource.
            UIAssert.isTrue(getText().length() > 0, this, new StringResource(this.context, REQUIRED_KEY).toString(this.displayName));
        }

    }

    public abstract void commit();

    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        // super.setEnabled changes only the panel itself; the recursive helper then walks its
        // children.
        setEnabled(this, flag);
    }

    // The fields may sit inside other containers (a scroll pane around a text area).
    private static void setEnabled(Container container, boolean flag) {
        // Every JComponent is a Container, so the walk descends into each Swing child, however
        // deeply it is nested.
        for (Component component : container.getComponents()) {
            component.setEnabled(flag);
            if (component instanceof Container) {
                setEnabled((Container) component, flag);
            }
        }
    }

    // First decoding step for the encoded string constants.
    private static char[] decodeChars(String str) {
        // Only a one-character string gets this extra XOR, with 0x4F; longer strings are returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4F;
        }
        return chars;
    }

    // Second decoding step: XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        // Index i uses the key at i % 5, so index 6 uses '.', like index 1. A one-character string
        // gets a net XOR of 0x4F ^ '1', which is 0x7E.
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= '1';
                }
                break;
                case 1: {
                    chars[i] ^= '.';
                }
                break;
                case 2: {
                    chars[i] ^= '`';
                }
                break;
                case 3: {
                    chars[i] ^= 'x';
                }
                break;
                default: {
                    chars[i] ^= 'O';
                }
            }
        }
        String str = new String(chars);
        return str.intern();
    }
}
