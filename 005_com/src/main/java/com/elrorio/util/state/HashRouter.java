/*
 * Maps a pair of current state and event class to the next state. The routes are folded into a
 * HashMap once, in the constructor. Each one is keyed by an integer combining the hash codes of
 * its from-state and event type. route builds the same key from the current state and the event's
 * runtime class, and throws RouteNotFoundException when no entry exists. The map is never changed
 * after construction.
 */
package com.elrorio.util.state;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HashRouter implements Router {

    private final Map<Integer, State> handlers = new HashMap<Integer, State>();

    private static final String STRING;

    // Decodes the string constant, which is stored in encoded form.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        STRING = new String(chars).intern();
    }

    public HashRouter(Collection<Route> routes) {
        register(routes);
    }

    public HashRouter(Route... routes) {
        // Arrays.asList only wraps the varargs array, so both constructors go through the same
        // registration.
        this(Arrays.asList(routes));
    }

    @Override
    public State route(State from, Event event) throws RouteNotFoundException {
        Integer key = keyOf(from, event);
        // The lookup uses the event's exact runtime class. An event whose class is a subclass of a
        // registered event type does not match that route.
        State to = handlers.get(key);
        // A route registered with a null target also ends up here as a missing route, because
        // HashMap.get cannot tell the two cases apart.
        checkRoute(from, event, to);
        return to;
    }
    
    @Override
    public String toString() {
        return STRING + handlers + '}';
    }

    private void register(Collection<Route> routes) {
        for (Route route : routes) {
            Integer key = hashKey(route.from, route.eventType);
            // A later route with the same from-state and event type replaces an earlier one, so
            // the last one registered wins.
            handlers.put(key, route.to);
        }
    }

    private Integer keyOf(State state, Event event) {
        return hashKey(state, event.getClass());
    }

    private Integer hashKey(State state, Class eventType) {
        // Combines the two hash codes in the same way as List.hashCode. For example, a state hash
        // of 2 and a type hash of 5 give 31 * 2 + 5 = 67.
        return 31 * state.hashCode() + eventType.hashCode();
    }

    private void checkRoute(State from, Event event, State to) throws RouteNotFoundException {
        if (to == null) {
            throw new RouteNotFoundException(from, event);
        }
    }

}
