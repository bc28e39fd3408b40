package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.Context;

/**
 * Asks for the value of an action parameter: its text, with ${variable} references substituted from
 * the event's context, converted to the parameter type (TextTransformer handlers, one per type).
 * A text nobody converts is used as it is.
 */
public class ParameterResolver extends Event {

    private final Class parameterType;
    private final String parameterValue;
    private final Context context;
    private Object value;

    public ParameterResolver(EventContext eventContext, Class parameterType, String parameterValue, Context context) {
        super(eventContext);
        this.parameterType = parameterType;
        this.parameterValue = parameterValue;
        this.context = context;
        // The raw text is the default value, so getValue returns it unchanged when no handler
        // converts it.
        this.value = parameterValue;
    }

    public Class getParameterType() {
        return parameterType;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public Context getVariables() {
        return context;
    }

    /**
     * Storing a converted value also marks the event handled.
     */
    public void setParameterValue(Object value) {
        this.value = value;
        setHandled();
    }

    public Object getValue() {
        return value;
    }

    /**
     * Unlike ActionBuilder, execute does not assert the event was handled, so an unconverted text
     * is not an error.
     */
    public ParameterResolver execute() {
        iterateHandlers();
        return this;
    }

    /**
     * Handlers of this event must implement TextTransformer; any other type fails the cast.
     */
    protected void accept(com.elrorio.util.event.EventHandler handler) {
        ((TextTransformer) handler).substituteVariables(this);
    }
}
