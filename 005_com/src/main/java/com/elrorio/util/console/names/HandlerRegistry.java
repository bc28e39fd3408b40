/*
 * Maps exact holder classes to HandlerBinding objects and sends each holder to the handler bound
 * to its class. create() builds an instance from a fixed table of four bindings. apply turns the
 * scope names into one Entries list of TaggedName items and hands every holder, in order, to its
 * handler with that same list, so each handler sees the marks left by earlier ones. The static
 * Property flag cuts each of the three loops here short after its first element and, through
 * Property.getGuard, decides whether a holder with no binding raises an error.
 */
package com.elrorio.util.console.names;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches value holders to the handlers bound to their classes.
 */
public class HandlerRegistry {

    /**
     * Static, so every registry made by create() shares these binding objects and their handler
     * instances.
     */
    private static final HandlerBinding[] bindings = new HandlerBinding[]{
        new HandlerBinding(Lease.class, new ExclusiveAcquirer()),
        new HandlerBinding(Filter.class, new UpdateHandler()),
        new HandlerBinding(Property.class, new ValueMatchHandler()),
        new HandlerBinding(Account.class, new Renamer())};



    /**
     * Keyed by binding.type; because put overwrites, a later binding for the same type replaces an
     * earlier one.
     */
    private final Map<Class<?>, HandlerBinding> handlers =
            new HashMap<Class<?>, HandlerBinding>();

    public HandlerRegistry(final HandlerBinding... handlers) {
        super();
        register(handlers);
    }

    public static HandlerRegistry create() {
        return new HandlerRegistry(bindings);
    }

    public boolean supports(final ValueHolder holder) {
        // Uses the exact runtime class, so a subclass of a bound type is supported only if it has
        // its own binding.
        return supportsType(holder.getClass());
    }

    public boolean supportsType(final Class<?> type) {
        return handlers.containsKey(type);
    }

    public void apply(final String[] scopeNames,
                      final ValueHolder... holders) throws LeaseException {
        // The Entries list is built once and shared by all holders, which is what lets marks from
        // one handler affect the next.
        applyAll(holders, toItems(scopeNames));
    }

    @Override
    public String toString() {
        // Prints messages[0], the map contents, then a closing brace.
        return messages[0] + handlers + '}';
    }

    private void register(final HandlerBinding[] bindings) {
        // The flag is read once per call, so a change made during the loop takes effect only on
        // the next call.
        final int flag = Property.getFlag();
        for (final HandlerBinding binding : bindings) {
            this.handlers.put(binding.type, binding);
            // with the flag set only the first element is taken
            if (flag != 0) {
                break;
            }
        }
    }

    private Entries toItems(final String[] scopeNames) {
        // Presized to the number of names; each name becomes one TaggedName, kept in input order.
        final List<TaggedName> scope = new ArrayList<TaggedName>(scopeNames.length);
        final int flag = Property.getFlag();
        for (final String scopeName : scopeNames) {
            scope.add(new TaggedName(scopeName));
            if (flag != 0) {
                break;
            }
        }
        return new Entries(scope);
    }

    private void applyAll(final ValueHolder[] holders,
                          final Entries items) throws LeaseException {
        final int flag = Property.getFlag();
        for (final ValueHolder holder : holders) {
            // Holders run in array order, and a LeaseException from any handler stops the
            // remaining holders.
            applyTo(holder, items);
            if (flag != 0) {
                break;
            }
        }
    }

    private void applyTo(final ValueHolder holder,
                         final Entries items) throws LeaseException {
        // Looks up the binding for the holder's class, then passes the holder and the shared
        // entries to its handler.
        bindingFor(holder).handler.process(holder, items);
    }

    private HandlerBinding bindingFor(final ValueHolder holder) {
        // Property.getGuard returns 57 while the flag is zero and 0 once it is set, so the guard
        // is zero exactly when the flag is nonzero.
        final int guard = Property.getGuard();
        final HandlerBinding binding = handlers.get(holder.getClass());

        // a zero guard returns the lookup result unchecked
        if (guard == 0 || binding != null) {
            return binding;
        }

        // Reached only with a nonzero guard and no binding; the message is messages[1] followed by
        // the holder.
        throw new IllegalArgumentException(messages[1] + holder);
    }

    /**
     * Set once at class initialisation; toString reads entry 0 and bindingFor reads entry 1.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = ""
                .length();
        char chunkLength = '\u0017';
        int position = -1;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 112;
                        break;
                    case 4:
                        key = 119;
                        break;
                    case 5:
                        key = 55;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (9 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }
}
