package com.sun.sunscreen.efs.internal.parser;

/**
 * The IKE, ESP, AH and TUNNEL parts of remote administration access entry lines; rules_tunnel_str
 * is "" for an entry in transport mode.
 */
public class ParseAccess extends ParseRules {

    /**
     * All parsing is in ParseRules; index i holds line i.
     */
    public ParseAccess(String[] lines) {
        super(lines);
    }
}
