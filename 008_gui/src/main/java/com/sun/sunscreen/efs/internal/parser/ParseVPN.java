package com.sun.sunscreen.efs.internal.parser;

/**
 * The IKE, ESP, AH and TUNNEL parts of VPN entry lines; rules_ike_str holds the IKE(...) items
 * (encryption, hash, Oakley group, method, certificate, options) ending with "-".
 */
public class ParseVPN extends ParseRules {

    /**
     * All parsing is in ParseRules; index i holds line i.
     */
    public ParseVPN(String[] lines) {
        super(lines);
    }
}
