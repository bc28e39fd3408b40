/*
 * A Swing panel that serves as the ServiceEditor for account-authentication service descriptors.
 * supports accepts only AccountAuthenticationServiceDescriptor instances, createDescriptor returns
 * a fresh one, and toString supplies the text used when the panel is displayed as an entry. The
 * constructors build the components and the layout before anything else, so the descriptor-taking
 * constructor loads its descriptor only once the scrolled list area and the button row are in
 * place.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationPanel extends JPanel
        implements ServiceEditor {

    /**
     * The index of each entry is its meaning: entries 0 and 1 are the BorderLayout constraints for
     * the list area and the button row, and entry 2 is the panel's toString text.
     */
    private static final String[] labels = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    public AccountAuthenticationPanel() {
        initComponents();
        layoutComponents();
    }

    /**
     * Chains to the no-argument constructor first, so the layout already exists when the
     * descriptor is loaded.
     */
    public AccountAuthenticationPanel(AccountAuthenticationServiceDescriptor descriptor) {
        this();
        loadDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor) {
        // instanceof is false for null, so a null descriptor is reported as unsupported.
        return descriptor instanceof AccountAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor createDescriptor() {
        AccountAuthenticationServiceDescriptor descriptor =
                new AccountAuthenticationServiceDescriptor();
        return descriptor;
    }

    public void loadDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other ServiceDescriptor subtype, so callers
        // should check supports first.
        AccountAuthenticationServiceDescriptor aa
            = (AccountAuthenticationServiceDescriptor)descriptor;

    }

    public void save() {
        
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return labels[2];    
    }

    private void initComponents() {

    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The constraint strings go to BorderLayout, which rejects with IllegalArgumentException
        // any string that does not name one of its regions.
        add(new JScrollPane(createListPanel()), labels[0]);
        add(createButtonPanel(), labels[1]);
    }

    private JPanel createListPanel() {
        JPanel listPanel = new JPanel();


        return listPanel;
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = new JButton[]{

        };


        // Right alignment is requested for the button row.
        return UITools.createButtonsPanel(buttons, FlowLayout.RIGHT);
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is altered here; empty and longer arrays pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, for example index 7 gives 7
     * % 5 = 2 and key 110. The array is modified in place, and the result is interned so equal
     * results share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
