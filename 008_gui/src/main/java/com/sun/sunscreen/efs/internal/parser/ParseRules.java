/*
 * Tokenizes each line with NestedVector and walks the tokens once, filling row i of every field
 * for line i. A keyword followed by a parenthesized group files that group's items by keyword: ESP
 * and AH items go to the reverse arrays after REVERSE and to the forward arrays otherwise. Tunnel
 * and screen keywords take the next plain word as their name. Every String[][] row ends with "-",
 * and every String[] entry defaults to "".
 */
package com.sun.sunscreen.efs.internal.parser;

import java.util.Vector;

import com.sun.sunscreen.efs.internal.gui.NestedVector;

/**
 * The IPsec parts of policy rule lines, as IPsecPanel.generateRuleFormat() writes them, one table
 * index per line. Each list ends with "-":
 * rules_ipsec_str holds the direction keywords (SYMMETRIC, FORWARD, REVERSE), or "IKE" and the
 * IKE(...) items; rules_ike_str the IKE(...) items alone; rules_esp_str, rules_ah_str the forward
 * and rules_esprev_str, rules_ahrev_str the reverse ESP(...) and AH(...) items.
 * rules_transport_str is "TRANSPORT" or "", and the tunnel and screen fields hold the names given
 * after TUNNEL, SOURCE_TUNNEL, DESTINATION_TUNNEL, SOURCE_SCREEN, DESTINATION_SCREEN, or "".
 */
public class ParseRules {

    /**
     * Row i holds line i's items with "-" appended, so a line without a given item still gets the
     * row {"-"}.
     */
    public String rules_ipsec_str[][], rules_ike_str[][], rules_esp_str[][], rules_ah_str[][],
            rules_esprev_str[][], rules_ahrev_str[][];
    public String rules_transport_str[], rules_tunnel_str[], rules_srcT_str[], rules_dstT_str[],
            rules_srcS_str[], rules_dstS_str[];

    /**
     * Position j here matches position j in named[], which is copied out in this order: tunnel,
     * source tunnel, destination tunnel, source screen, destination screen.
     */
    private static final String[] NAMED = {"TUNNEL", "SOURCE_TUNNEL", "DESTINATION_TUNNEL",
            "SOURCE_SCREEN", "DESTINATION_SCREEN"};

    public ParseRules(String[] lines) {
        int n = lines.length;
        rules_ipsec_str = new String[n][];
        rules_ike_str = new String[n][];
        rules_esp_str = new String[n][];
        rules_ah_str = new String[n][];
        rules_esprev_str = new String[n][];
        rules_ahrev_str = new String[n][];
        rules_transport_str = new String[n];
        rules_tunnel_str = new String[n];
        rules_srcT_str = new String[n];
        rules_dstT_str = new String[n];
        rules_srcS_str = new String[n];
        rules_dstS_str = new String[n];
        for (int i = 0; i < n; i++) {
            parse(i, new NestedVector(lines[i]));
        }
    }

    private void parse(int i, Vector t) {
        Vector ipsec = new Vector(), ike = new Vector(), esp = new Vector(), ah = new Vector(),
                esprev = new Vector(), ahrev = new Vector();
        String[] named = {"", "", "", "", ""};
        rules_transport_str[i] = "";
        // The direction carries over to later tokens until the next direction keyword; FORWARD and
        // SYMMETRIC both set it back to false.
        boolean reverse = false;
        for (int k = 0; k < t.size(); k++) {
            Object word = t.elementAt(k);
            // Lookahead of one token; on the last token next is null, so a trailing keyword pairs
            // with nothing.
            Object next = k + 1 < t.size() ? t.elementAt(k + 1) : null;
            if (next instanceof Vector) {
                Vector items = (Vector) next;
                // Consumes the group so the next pass does not read it as a word; a group after
                // any other word is consumed and ignored.
                k++;
                // Example: tokens IKE, (DES, MD5) put IKE, DES, MD5 into ipsec and DES, MD5 into
                // ike.
                if (word.equals("IKE")) {
                    ipsec.addElement("IKE");
                    ipsec.addAll(items);
                    ike.addAll(items);
                } else if (word.equals("ESP")) {
                    (reverse ? esprev : esp).addAll(items);
                } else if (word.equals("AH")) {
                    (reverse ? ahrev : ah).addAll(items);
                }
            } else if (word.equals("SYMMETRIC") || word.equals("FORWARD") || word.equals("REVERSE")) {
                // Example: "REVERSE ESP(a) FORWARD ESP(b)" gives esprev {a, -}, esp {b, -} and
                // ipsec {REVERSE, FORWARD, -}.
                ipsec.addElement(word);
                reverse = word.equals("REVERSE");
            } else if (word.equals("TRANSPORT")) {
                rules_transport_str[i] = "TRANSPORT";
            } else {
                for (int j = 0; j < NAMED.length; j++) {
                    // A name is taken and skipped only when the next token is a plain word; at the
                    // end of the line the field keeps "". Unrecognized words are ignored.
                    if (word.equals(NAMED[j]) && next instanceof String) {
                        named[j] = (String) next;
                        k++;
                    }
                }
            }
        }
        rules_ipsec_str[i] = list(ipsec);
        rules_ike_str[i] = list(ike);
        rules_esp_str[i] = list(esp);
        rules_ah_str[i] = list(ah);
        rules_esprev_str[i] = list(esprev);
        rules_ahrev_str[i] = list(ahrev);
        rules_tunnel_str[i] = named[0];
        rules_srcT_str[i] = named[1];
        rules_dstT_str[i] = named[2];
        rules_srcS_str[i] = named[3];
        rules_dstS_str[i] = named[4];
    }

    /**
     * The array is one longer than the vector so "-" always fits last; an empty vector gives
     * {"-"}.
     */
    private static String[] list(Vector v) {
        String[] s = new String[v.size() + 1];
        v.copyInto(s);
        s[v.size()] = "-";
        return s;
    }
}
