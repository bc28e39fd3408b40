/*
 * Accepts any one of a fixed set of alternatives. The first option is also passed to
 * AbstractMatcher as the pattern, so name() and the inherited equality use it.
 */
package com.elrorio.util.console;

import java.util.Arrays;
import java.util.List;

public class ListMatcher extends AbstractMatcher {
    protected static final String separator = "|";

    private List items;

    /**
     * An empty options array fails at options[0]; items is a fixed-size list view backed by the
     * caller's array.
     */
    public ListMatcher(String[] options, boolean strict, int priority) throws Exception {
        super(options[0], strict, priority);
        items = Arrays.asList(options);
    }

    public String[] getItems() { return (String[]) items.toArray(new String[items.size()]); }

    @Override
    public boolean equals(Object o) {
        boolean checkingMode = AbstractMatcher.isChecking();
        Object other = this;
        if (!checkingMode) {
            if (other == o) return true;
            other = o;
        }
        if (other != null) {
            ListMatcher that = this;
            if (!checkingMode) {
                if (that.getClass() != o.getClass()) return false;
                if (!super.equals(o)) return false;
                that = (ListMatcher) o;
            }
            return items.equals(that.items);
        }
        return false;
    }

    @Override
    public int hashCode() { return 31 * super.hashCode() + items.hashCode(); }

    @Override
    protected boolean matches(String s) { return items.contains(s); }

    @Override
    protected String describe() {
        // Example: options {yes, no} give yes|no; in checking mode only the first option is
        // written.
        StringBuffer buffer = new StringBuffer();
        boolean notChecking = AbstractMatcher.isNotChecking();
        int i = 0;
        int count = items.size();
        while (i < count) {
            if (i > 0) buffer.append("|");

            buffer.append(items.get(i));
            i++;
            if (!notChecking) break;
        }

        return buffer.toString();
    }
}
