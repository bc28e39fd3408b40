// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.runtime.installer.helper;

/** A script of an installer screen or action; the runtime passes its context objects as the arguments. */
public abstract class Script {

    protected abstract Object evaluate(Object[] args) throws Exception;
}
