package com.elrorio.util.event;

/**
 * An event asking its handlers whether something is permitted; a handler denies it with
 * {@link #setDenied(PermissionException)}, and the first denial ends the dispatch.
 */
public abstract class PermissionRequest extends Event {

    private PermissionException denial;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    public void setDenied(PermissionException denial) {
        if (denial == null)
            throw new IllegalArgumentException();
        this.denial = denial;
        // Marking the event handled is what stops further handlers after this first denial.
        setHandled();
    }

    public boolean isDenied() {
        return denial != null;
    }

    public PermissionException getDenial() {
        return denial;
    }

    /**
     * Throws the stored instance each time, so its stack trace is from where the denial was
     * created.
     */
    protected void assertNotDenied() throws PermissionException {
        if (denial != null)
            throw denial;
    }
}
