/*
 * Dialog for picking a new service or editing an existing one. The one-argument constructor
 * dispatches a ResultEvent for a class loaded lazily by name and fills a ServiceSelectorPanel with
 * the results. The descriptor constructor dispatches ServiceEvent2 for the given descriptor, wraps
 * the returned panel in a ServiceDescriptorPanel and builds the title from that content. Both
 * constructors clear the packed flag and fix the size. getServiceDescriptor then reads the result
 * back from the content panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class ServiceDescriptorDialog extends StandardDialog {

    private static final String dialogTitleKey;
    private static final String fieldKey;
    private static final String titleKey;
    private static final String buttonKey;
    private static final String labelKey;
    private static final String classNameKey = decodeChars(stringToChars(""));
    /**
     * Cached Class for classNameKey, filled on the first use by the selector constructor and
     * reused after that.
     */
    static Class dialogClass;

    static {
        titleKey = decodeChars(stringToChars(""));
        labelKey = decodeChars(stringToChars(""));
        dialogTitleKey = decodeChars(stringToChars(""));
        fieldKey = decodeChars(stringToChars(""));
        buttonKey = decodeChars(stringToChars(""));
    }

    public ServiceDescriptorDialog(EventContext eventContext) {
        super(null, new StringResource(eventContext, dialogTitleKey).toString(), new ServiceSelectorPanel(eventContext, new StringResource(eventContext, labelKey).toString(), new StringResource(eventContext, fieldKey).toString(),
                new StringResource(eventContext, buttonKey).toString(), new ResultEvent(eventContext, "", (dialogClass == null) ? (dialogClass = loadClass(classNameKey))
                        : dialogClass).dispatch().getResults(), true), eventContext);
        // Clears the inherited packed flag before fixing the size at 450 by 450 pixels.
        packed = false;
        setSize(450, 450);
    }

    public ServiceDescriptorDialog(EventContext eventContext, ServiceDescriptor serviceDescriptor) {
        super(null, "", new ServiceDescriptorPanel(eventContext, new StringResource(eventContext, labelKey).toString(), new StringResource(eventContext, fieldKey).toString(), new ServiceEvent2(eventContext, "", serviceDescriptor).dispatch()
                .getPanel()), eventContext);
        // The title is set only after super returns, because it is formatted with
        // content.toString(), and content exists only once the panel has been passed in.
        setTitle(new StringResource(eventContext, titleKey).toString(content.toString()));
        packed = false;
        setSize(450, 400);
    }

    public ServiceDescriptor getServiceDescriptor() {
        // The content panel must implement ServiceEditor, otherwise this cast throws
        // ClassCastException.
        return ((ServiceEditor) content).getDescriptor();
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
     * so the inline use inside the super call needs no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] stringToChars(String s_) {
        char[] chars = s_.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 34;

        return chars;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (46, 69, 46, 103, 34), and the result is
     * interned.
     */
    private static String decodeChars(char[] chars) {

        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = ((char) (chars[i] ^ (i % 5 == 0 ? (char) 46 :
                    (i % 5 == 1 ? (char) 69 :
                            (i % 5 == 2 ? (char) 46 :
                                    (i % 5 == 3 ? (char) 103
                                            : (char) 34))))));
        }

        return new String(chars).intern();
    }

}
