/*
 * Base Swing panel for editing one property described by a PropertyDescriptor. The constructor
 * derives a display label from the property name, records whether a value is required, and builds
 * the label component, using a MarkedLabel when the property is required. Subclasses supply the
 * editing widget through getValue, setValue and reset. verify uses getValue to reject an empty
 * required value with a localized message looked up through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import javax.swing.JLabel;

public abstract class PropertyPanel extends StandardPanel {

    private static final String requiredMessageKey;
    private static final String spacePattern;
    protected final EventContext context;
    protected final PropertyDescriptor property;
    protected final boolean required;
    protected final String label;
    protected final JLabel labelComponent;
    public static boolean tracing;
    private static final String replacement = decode(unmask(""));

    static {
        spacePattern = decode(unmask(""));
        requiredMessageKey = decode(unmask(""));
    }

    protected PropertyPanel(EventContext context, PropertyDescriptor property) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(property);
        this.property = property;
        // The label is the property name with every match of spacePattern replaced. getName, the
        // label component and the required-value message all use this label rather than the raw
        // name.
        this.label = this.property.getPropertyName().replaceAll(spacePattern, replacement);
        this.required = this.property.isRequired();
        this.labelComponent = required ? new MarkedLabel(label) : new JLabel(label);
    }

    public String getName() {
        // Removes every space from the label, so a label of "Max Size" gives the name "MaxSize".
        return label.replaceAll(" ", "");
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public void verify() throws VerificationException {
        // Focus moves to this panel before the check runs, whether or not the check passes.
        requestFocus();
        if (required) {
            // Passing this panel ties the thrown VerificationException to this component, and the
            // message is formatted with the label. getValue must not return null here, because its
            // length is read directly.
            UIAssert.isTrue(getValue().length() > 0, this, new StringResource(context, requiredMessageKey).toString(label));
        }
    }

    public abstract void reset();

    public void setEnabled(boolean enabled) {
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        // A single-character input has that character XOR-ed with 1 before it reaches decode;
        // input of any other length passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * result so that equal strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
