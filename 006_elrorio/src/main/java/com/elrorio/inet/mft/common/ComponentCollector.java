/*
 * Gathers a domain's components by dispatching itself as an event. collect runs the handler
 * iteration, and accept casts each handler to MftComponent and passes it this collector, on which
 * the component can call add. The collected list then answers lookups by class, in the order the
 * components were added. Each handler reached must implement MftComponent, or the cast throws
 * ClassCastException.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the components bound in a domain.
 */
public class ComponentCollector extends Event {

    /**
     * Kept in insertion order and without duplicates, because add checks contains (equals) before
     * appending.
     */
    private final List components = new ArrayList();

    public ComponentCollector(EventContext context) {
        super(context);
    }

    public ComponentCollector collect() {
        // Returns this so calls can chain, e.g. new
        // ComponentCollector(ctx).collect().getComponents().
        iterateHandlers();
        return this;
    }

    public void add(AbstractMftComponent component) {
        // A component that answers twice is stored once. Each add scans the whole list.
        if (!components.contains(component))
            components.add(component);
    }

    public AbstractMftComponent[] getComponents() {
        return (AbstractMftComponent[]) components.toArray(new AbstractMftComponent[components.size()]);
    }

    /** The first collected component that is an instance of the class, or null. */
    public AbstractMftComponent getComponent(Class cls) {
        for (int i = 0; i < components.size(); i++) {
            // isInstance also matches subclasses and implementors, so asking for a superclass
            // returns the first subtype found.
            if (cls.isInstance(components.get(i)))
                return (AbstractMftComponent) components.get(i);
        }
        return null;
    }

    /** The collected components that are instances of any of the classes. */
    public AbstractMftComponent[] getComponents(Class[] classes) {
        List result = new ArrayList();
        for (int i = 0; i < components.size(); i++) {
            for (int j = 0; j < classes.length; j++) {
                if (classes[j].isInstance(components.get(i))) {
                    result.add(components.get(i));
                    // Stops at the first matching class, so a component matching two of the
                    // classes is added once.
                    break;
                }
            }
        }
        return (AbstractMftComponent[]) result.toArray(new AbstractMftComponent[result.size()]);
    }

    protected void accept(EventHandler handler) {
        ((MftComponent) handler).accept(this);
    }
}
