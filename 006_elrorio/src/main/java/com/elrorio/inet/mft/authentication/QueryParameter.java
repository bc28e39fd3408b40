package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

/** A named value of an authentication query: the name stands in the query text where the value goes. */
public class QueryParameter {

    private final String name;
    private final String value;

    public QueryParameter(String name, String value) {
        // A null name is refused. An empty one is allowed, but QueryBuilder never matches it.
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
