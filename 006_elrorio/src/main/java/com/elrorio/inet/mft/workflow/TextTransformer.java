package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/** Turns an action parameter text into the value of its type (VariableSubstitutingHandler subclasses). */
public interface TextTransformer extends EventHandler {

    /**
     * Called with each resolver. An implementation answers by calling setParameterValue on it.
     */
    void substituteVariables(ParameterResolver resolver);
}
