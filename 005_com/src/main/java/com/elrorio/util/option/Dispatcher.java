/*
 * Routes each argument object to the handler registered for its exact runtime class, and runs the
 * handlers over one shared cursor of candidates built from the raw strings. applyTo wraps every
 * string in a Candidate, then calls the handlers in the order the arguments were passed. Handlers
 * mark what they consume, so an earlier argument can take a string that a later one would also
 * match. create() uses the four default bindings.
 */
package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dispatcher {

    private static final String[] strings = { decode(""), decode("") };

    /**
     * Lookup uses getClass(), so each entry matches only arguments of exactly that class and never
     * a subclass.
     */
    private static final Binding[] defaultBindings = new Binding[] {
        new Binding(FlagOption.class, new RequiredFlagValidator()),
        new Binding(OptionList.class, new ExactHandler()),
        new Binding(Option.class, new UniqueValueValidator()),
        new Binding(Credential.class, new PrefixHandler())
    };

    private final Map<Class, Binding> bindings = new HashMap<Class, Binding>();

    public static Dispatcher create() {
        return new Dispatcher(defaultBindings);
    }

    /**
     * register puts each binding into a HashMap keyed by type, so a later binding for the same
     * type replaces an earlier one. Passing no bindings gives a dispatcher that supports nothing.
     */
    public Dispatcher(Binding... binding) {
        register(binding);
    }

    public boolean supports(Argument arg) {
        return hasBindingFor(arg.getClass());
    }

    public boolean hasBindingFor(Class binding) {
        return bindings.containsKey(binding);
    }

    /**
     * Candidates are built anew on each call, so marks never carry over between calls. A
     * ParseException2 from one handler stops the remaining arguments from being processed, and
     * arguments already handled keep their values.
     */
    public void applyTo(String[] args, Argument... optionSets) throws ParseException2 {
        ListCursor<Candidate> candidates = toCandidates(args);
        applyEach(optionSets, candidates);
    }

    @Override
    public String toString() {
        return strings[1] + bindings + '}';
    }

    private void register(Binding[] binding) {
        for (Binding b : binding) {
            bindings.put(b.type, b);
        }
    }

    private ListCursor<Candidate> toCandidates(String[] args) {
        List<Candidate> list = new ArrayList<Candidate>();
        // Candidates keep the order of args, which matters because the handlers scan them front to
        // back.
        for (String arg : args) {
            list.add(new Candidate(arg));
        }
        return new ListCursor<Candidate>(list);
    }

    private void applyEach(Argument[] optionSets, ListCursor<Candidate> args) throws ParseException2 {
        for (Argument argument : optionSets) {
            applyOne(argument, args);
        }
    }

    private void applyOne(Argument optionSet, ListCursor<Candidate> args) throws ParseException2 {
        Binding binding = bindingFor(optionSet);
        binding.handler.handle(optionSet, args);
    }

    /**
     * An argument with no binding throws IllegalArgumentException instead of being skipped, so
     * callers can test supports() first.
     */
    private Binding bindingFor(Argument arg) {
        Binding binding = bindings.get(arg.getClass());
        if (binding == null) {
            throw new IllegalArgumentException(strings[0] + arg);
        }
        return binding;
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
