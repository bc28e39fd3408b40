/*
 * Drives the service screen through its static fields and action handler, then checks the result
 * by listing the service back from the policy editor. The open helper loads a service, builds the
 * screen and displays it; press fires a button's action; listed parses the first listed line. The
 * last two tests generate an IKE rule from an IPsecPanel, parse it with ParseRules and check that
 * a panel built from the parse gives the rule back.
 */
package com.sun.sunscreen.efs.internal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jclass.table.Table;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.sunscreen.efs.internal.gui.jmapi.MemberSelectorPanel;
import com.sun.sunscreen.efs.internal.parser.ParseRules;

/** The service screen and IPsec panel over the stand-in policy editor (needs a display, e.g. Xvfb). */
public class ServiceAppletTest {

    /**
     * An assumption failing here skips every test in the class when there is no display.
     */
    @BeforeClass
    public static void display() {
        assumeFalse("no display", GraphicsEnvironment.isHeadless());
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Loads the service before building the screen, then sets the shared name field before
     * displayServ fills the screen. Type 1 gives the group screen, as the example class picks it
     * for a service whose first entry contains GROUP.
     */
    static ServiceApplet open(String name, int type) {
        ServiceApplet.loadServices(name);
        ServiceApplet s = new ServiceApplet(0, type, null);
        ServiceApplet.servName.setText(name);
        s.displayServ(name);
        return s;
    }

    /**
     * Takes the parent of the first AWT Button as the button row and calls the handler directly
     * for each button with the label, so the save has run when press returns. Every child of that
     * row must be a Button.
     */
    static void press(ServiceApplet s, String label) {
        for (Component b : ((Container) find(s, Button.class).getParent()).getComponents()) {
            if (((Button) b).getLabel().equals(label)) {
                s.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
            }
        }
    }

    /**
     * Only the first line of the editor's listing is read.
     */
    static List listed(String name) throws IOException {
        return new NestedVector(new EditorCommand("list Service " + name).readLine());
    }

    @Test
    public void saveWritesTheFilterTableBackIntoTheService() throws IOException {
        ServiceApplet s = open("www", 0);
        Table t = find(s, Table.class);
        assertEquals(2, t.getNumRows());
        t.setCell(0, 3, "x");
        t.setCell(1, 1, "8443");
        ((Checkbox) t.getComponent(0, 4)).setState(true);
        press(s, "OK");
        // REVERSE follows the column-4 checkbox of row 0, x the edited column 3, and 8443 row 1's
        // column 1.
        assertEquals(Arrays.asList("www", "SINGLE", "REVERSE", "tcp", "PORT", "80", "PARAMETERS", "x",
                "PORT", "8443", "COMMENT", "Web traffic"), listed("www"));
    }

    @Test
    public void savingUnderAnotherScreenRemovesTheOldScreensEntry() throws IOException {
        ServiceApplet s = open("nfs", 0);
        assertEquals("dmz-screen", ServiceApplet.screenName.getSelectedItem());
        ServiceApplet.screenName.select("*");
        press(s, "OK");
        EditorCommand c = new EditorCommand("list Service nfs");
        assertEquals(Arrays.asList("nfs", "SINGLE", "FORWARD", "rpc", "PORT", "100003", "PARAMETERS", "2", "3",
                "COMMENT", "NFS"), new NestedVector(c.readLine()));
        // A null second line shows that the nfs entry under dmz-screen was removed rather than
        // kept beside the new one.
        assertEquals(null, c.readLine());
    }

    @Test
    public void savingOffTheAllScreensItemReplacesTheEntryOnNoScreen() throws IOException {
        ServiceApplet s = open("dns", 0);
        ServiceApplet.screenName.select("admin-screen");
        press(s, "OK");
        EditorCommand c = new EditorCommand("list Service dns");
        assertEquals("SCREEN", new NestedVector(c.readLine()).elementAt(0));
        // The single remaining line starts with SCREEN, so the all-screens entry was replaced, not
        // added to.
        assertEquals(null, c.readLine());
    }

    @Test
    public void groupScreenMovesMembersOutOfTheAvailableList() throws IOException {
        List before = listed("common");
        ServiceApplet s = open("common", 1);
        MemberSelectorPanel m = find(s, MemberSelectorPanel.class);
        assertEquals(Arrays.asList("www", "dns"), Arrays.asList(m.getInItems()));
        assertFalse(Arrays.asList(m.getOutItems()).contains("www"));
        press(s, "OK");
        // Pressing OK with the members unchanged must leave the group's listing as it was.
        assertEquals(before, listed("common"));
    }

    @Test
    public void ikeRuleReadsBackAsWritten() {
        IPsecPanel p = new IPsecPanel(IPsecPanel.IKE);
        p.ike_encrypt_alg.select("3DES");
        p.oakley_group.select("2");
        p.ike_key.select("key-beta");
        p.esp = new String[] {"DES", "HMAC-MD5", "-"};
        p.src_tunnel.select("localnet");
        String rule = p.generateRuleFormat();
        // MD5 and PRE-SHARED come from the panel's defaults, and the third ESP entry, a dash, is
        // left out of ESP(...).
        assertEquals("IPSEC IKE(3DES, MD5, 2, PRE-SHARED, \"key-beta\") ESP(DES,HMAC-MD5) SOURCE_TUNNEL \"localnet\"", rule);
        ParseRules parsed = new ParseRules(new String[] {"\"localnet\" \"dmz-net\" \"www\" ALLOW " + rule});
        // The rule is parsed behind three quoted names and ALLOW, and the new panel reads rule 0
        // of that parse.
        assertEquals(rule, new IPsecPanel(parsed, 0, IPsecPanel.IKE).generateRuleFormat());
    }

    @Test
    public void ikeRuleWithAnEmptyKeyBoxReadsBackWithItsOptions() {
        IPsecPanel p = new IPsecPanel(IPsecPanel.IKE);
        p.ike_option_list.add("opt");
        String rule = p.generateRuleFormat();
        IPsecPanel back = new IPsecPanel(new ParseRules(new String[] {"\"localnet\" \"dmz-net\" \"www\" ALLOW " + rule}), 0,
                IPsecPanel.IKE);
        assertEquals("", back.ike_key.getText());
        assertEquals(Arrays.asList("opt"), Arrays.asList(back.ike_option_list.getItems()));
    }
}
