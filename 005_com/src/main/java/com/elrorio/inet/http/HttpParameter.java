package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * HttpParameter represents a single HTTP parameter.
 *
 */
public class HttpParameter implements Serializable {

    private String name;
    private String value;
    private boolean encoded = false;

    /**
     * Constructs a new parameter with the given name and value.
     *
     * @param name  the name of the parameter, not <code>null</code>
     * @param value the value of the parameter, not <code>null</code>
     */
    public HttpParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Constructs a new parameter with the given name, value and encoding flag.
     *
     * @param name    the name of the parameter, not <code>null</code>
     * @param value   the value of the parameter, not <code>null</code>
     * @param encoded determines whether the parameter is encoded
     */
    public HttpParameter(String name, String value, boolean encoded) {
        this(name, value);
        this.encoded = encoded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
        compares this parameter to another parameter. Two parameters are equal
        if they have the same name and value.

        @param o the parameter to compare to

        @return true if this parameter equals to o, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = HttpRequest.secondaryFlag();
        if (!flag) {
            if (!(o instanceof HttpParameter)) {
                return false;
            }
        }
        HttpParameter param = (HttpParameter)o;
        boolean eq = param.getName().equals(name);
        if (!flag) {
            if (eq) {
                eq = param.getValue().equals(value);
                if (flag) {
                    return eq;
                }
                if (eq) {
                    return true;
                }
            }
            eq = false;
        }
        return eq;
    }

    public boolean isEncoded() {
        return encoded;
    }

    public void setEncoded(boolean b) {
        encoded = b;
    }

}
