/*
 * Event carrying a key and a value string from a source, dispatched to an EventVisitor through
 * accept.
 */
package com.elrorio;

public class KeyValueEvent extends BaseEvent {
    private String key;
    private String value;

    public KeyValueEvent(Object source, String key, String value) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void accept(EventVisitor visitor) {
        // A null visitor is ignored rather than causing a failure.
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
