/*
 * Checked exception for lifecycle failures. wrap2 reuses an existing LifecycleException instead of
 * nesting it, and the Throwable constructor falls back to the cause's toString when the cause has
 * no message.
 */
package com.elrorio.util.lifecycle;

public class LifecycleException extends Exception {

    private static final long serialVersionUID = 8191870657063840710L;

    public static LifecycleException wrap2(Throwable e){
        return e instanceof LifecycleException ? (LifecycleException) e : new LifecycleException(e);
    }

    public LifecycleException() {
    }

    public LifecycleException(final String s) {
        super(s);
    }

    public LifecycleException(final String s, final Throwable wrap) {
        super(s, wrap);
    }

    public LifecycleException(final Throwable wrap) {
        super(wrap.getMessage() != null ? wrap.getMessage() : wrap.toString(), wrap);
    }

    public static void setStrings(String[] strings) {
        LifecycleException.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    static {
        // The field declared below has no initializer, so the five-slot array created here stays
        // in place.
        if(getStrings()== null) {
            setStrings(new String[5]);
        }
    }

    private static String[] strings;
}
