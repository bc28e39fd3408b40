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

    private final List components = new ArrayList();

    public ComponentCollector(EventContext context) {
        super(context);
    }

    public ComponentCollector collect() {
        iterateHandlers();
        return this;
    }

    public void add(AbstractMftComponent component) {
        if (!components.contains(component))
            components.add(component);
    }

    public AbstractMftComponent[] getComponents() {
        return (AbstractMftComponent[]) components.toArray(new AbstractMftComponent[components.size()]);
    }

    protected void accept(EventHandler handler) {
        ((MftComponent) handler).accept(this);
    }
}
