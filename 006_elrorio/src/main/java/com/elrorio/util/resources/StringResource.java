package com.elrorio.util.resources;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;

/**
 * A localized string named by a code; its text is asked for with a {@link GetStringRequest} in the context.
 */
public class StringResource {

    private final EventContext context;

    private final String code;

    public StringResource(EventContext context, String code) {
        this.context = context;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Returns the text for the code, or the code itself when no handler knows it. */
    public String toString() {
        // Without a context no lookup is made and the code is the text.
        if (context == null)
            return code;
        String value = new GetStringRequest(context, code).fire().getValue();
        return value == null ? code : value;
    }

    /** Returns the text formatted with the arguments (java.text.MessageFormat patterns). */
    public String toString(Object... arguments) {
        // The pattern is the looked-up text, or the code if none; e.g. "Cannot read {0}" with
        // "a.png" gives "Cannot read a.png".
        return MessageFormat.format(toString(), arguments);
    }
}
