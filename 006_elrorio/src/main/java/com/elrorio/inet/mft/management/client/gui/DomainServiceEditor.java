/*
 * Wizard step that edits a domain through a DomainModel held as its content panel. Both
 * constructors build the model, either fresh or filled from an existing DomainDescriptor, and then
 * set the form header from two localized resource strings. Every getter and setter casts
 * contentPanel to DomainModel and forwards to it, so the content panel must remain that model type
 * for the life of the step.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class DomainServiceEditor extends WizardStepPanel {
    /**
     * Resource keys for the header title and the header message, each built at class load by the
     * helper pair below.
     */
    private static final String titleKey = xorDecode(toXorChars(""));
    private static final String messageKey = xorDecode(toXorChars(""));

    public DomainServiceEditor(EventContext context) {
        // The true argument goes straight to DomainModel's constructor for the no-descriptor case.
        super(context, new DomainModel(context, true));
        this.formPanel.setHeader(new StringResource(this.context, titleKey).toString(), new StringResource(this.context,
                messageKey).toString());
    }

    public DomainServiceEditor(EventContext context, DomainDescriptor descriptor) {
        // Header setup is repeated here because this constructor does not chain to the other one.
        super(context, new DomainModel(context, descriptor));
        this.formPanel.setHeader(new StringResource(this.context, titleKey).toString(), new StringResource(this.context,
                messageKey).toString());
    }

    public String getDomainName() {
        return ((DomainModel) this.contentPanel).getDomainName();
    }

    public void setDomainName(String s) {
        ((DomainModel) this.contentPanel).setDomainName(s);
    }

    public String getDomainHost() {
        return ((DomainModel) this.contentPanel).getDomainHost();
    }

    public void setDomainHost(String s) {
        ((DomainModel) this.contentPanel).setDomainHost(s);
    }

    public DomainDescriptor getDomainDescriptor() {
        return ((DomainModel) this.contentPanel).getDomainDescriptor();
    }

    /**
     * Validity is decided entirely by the model; this step adds no checks of its own.
     */
    public boolean isCorrect() {
        return ((DomainModel) this.contentPanel).isCorrect();
    }

    /**
     * Shows as whatever the content panel's own toString returns.
     */
    public String toString() {
        return this.contentPanel.toString();
    }

    /**
     * Only a one-character array gets the extra XOR with 112; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    /**
     * Index mod 5 selects key 103, 109, 41, 115 or 112; index 3, for example, uses 115. Characters
     * are changed in place and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 112;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
}
