/*
 * Wizard step that wraps a DomainDetailPanel as its body under a header whose title and message
 * come from resource keys. One constructor starts from an empty panel and the other from an
 * existing DomainDescriptor. Every accessor delegates to the body, casting it to DomainDetailPanel
 * each time.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class DomainPanel2 extends WizardStepPanel {
    private static final String titleKey = decodeChars(xorChars(""));
    private static final String messageKey = decodeChars(xorChars(""));

    public DomainPanel2(EventContext context) {
        // The literal true is passed to the DomainDetailPanel constructor when there is no
        // existing descriptor.
        super(context, new DomainDetailPanel(context, true));
        header.setTitleAndMessage(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, messageKey).toString());
    }

    public DomainPanel2(EventContext context, DomainDescriptor descriptor) {
        super(context, new DomainDetailPanel(context, descriptor));
        header.setTitleAndMessage(new StringResource(this.context, titleKey).toString(), new StringResource(this.context, messageKey).toString());
    }

    public String getDomainName() {
        // The cast fails if body is replaced by a panel of another type.
        return ((DomainDetailPanel)body).getDomainName();
    }

    public void setDomainName(String value) {
        ((DomainDetailPanel)body).setDomainName(value);
    }

    public String getHost() {
        return ((DomainDetailPanel)body).getHost();
    }

    public void setHost(String value) {
        ((DomainDetailPanel)body).setHost(value);
    }
    
    public DomainDescriptor getDescriptor() {
        return ((DomainDetailPanel)body).getDescriptor();
    }

    /**
     * Validation is left entirely to the body panel.
     */
    public boolean isCorrect() {
        return ((DomainDetailPanel)body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }
    
    private static char[] xorChars(String value) {
        char[] bytes = value.toCharArray();
        int i = 0, len;
        // Only a one-character input is XORed, with 0x74; longer or empty inputs come back
        // unchanged.
        if ((len = bytes.length) == 1) {
            bytes[i] ^= 0x74;
        }
        return bytes;
    }
    
    // Unmasks the string constants with a repeating five-value XOR key.
    private static String decodeChars(char[] chars) {
        int i = 0, len;
        for (; i < (len = chars.length); i++) {
            // For example, index 5 gives 5 % 5 = 0 and is XORed with 0x45.
            chars[i] ^= (i % 5) == 0 ? 0x45 : (i % 5) == 1 ? 0x75 : (i % 5) == 2 ? 0x6 : (i % 5) == 3 ? 0x71 : 0x74;
        }
        return new String(chars).intern();
    }
}
