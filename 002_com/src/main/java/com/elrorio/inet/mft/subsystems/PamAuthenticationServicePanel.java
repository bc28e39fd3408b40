/*
 * Swing editor for the debug and template descriptor: a debug check box, a check box that goes
 * with a combo of account templates, and an add button driven by CreateServiceAction, all in one
 * MigLayout grid with a titled border. Labels come from StringResource lookups through the event
 * context. The panel binds itself to that context under a class loaded by name, so template lists
 * reach onTemplatesChanged, and unregister unbinds it. Unlike the host and domain panel, its
 * descriptor constructor calls loadDescriptor, so the debug box reflects the descriptor at once.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.AccountTemplateHandler;
import com.elrorio.inet.mft.management.client.gui.CreateServiceAction;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

/**
 * Package-private, so it can only be created from this package.
 */
class PamAuthenticationServicePanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {

    private final String serviceName;
    private final JCheckBox debugCheckBox;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton addButton;
    /**
     * Null until a descriptor is loaded; onTemplatesChanged reads it to reselect the template in a
     * fresh list.
     */
    private PamAuthenticationServiceDescriptor descriptor;
    /**
     * Static binding key class, loaded on the first bind or unbind and reused by every instance.
     */
    static Class cachedClass;
    private static final String[] STRINGS = {decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))};

    PamAuthenticationServicePanel(EventContext context, String string) {
        super(context);
        Assert.notNull(string);
        serviceName = string;
        debugCheckBox = new JCheckBox();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        addButton = new JButton(new CreateServiceAction(this.context, this));
        // Components are created before labels and layout use them, and binding comes last so
        // events find a complete panel.
        setLabels();
        layoutComponents();
        bindContext();
        if (PamAuthenticationServiceDescriptor.flowState != 0) {
            Event.flowToggle = !Event.flowToggle;
        }
    }

    PamAuthenticationServicePanel(EventContext context, String string,
                                  PamAuthenticationServiceDescriptor descriptor) {
        this(context, string);
        // Runs after bindContext; if the combo is still empty the template box ends up cleared
        // until onTemplatesChanged supplies a list and reselects.
        loadDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor createDescriptor() {
        // Expects a selected combo item whenever the template box is checked, since toString is
        // called on it.
        return new PamAuthenticationServiceDescriptor(
                debugCheckBox.isSelected(),
                templateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null);
    }

    public void loadDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for other descriptor types; accepts tells beforehand
        // whether it succeeds.
        this.descriptor = (PamAuthenticationServiceDescriptor) descriptor;
        debugCheckBox.setSelected(this.descriptor.isDebugEnabled());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void unregister() {
        unbindContext();
    }

    /**
     * No field here can hold an invalid value, so the form is always accepted.
     */
    public boolean isCorrect() {
        return true;
    }

    public void onTemplatesChanged(AccountTemplatesEvent event) {
        // Template events for other services are ignored.
        if (!serviceName.equals(event.getName()))
            return;

        // Replaces the whole model; items must be AccountTemplate objects for selectTemplate's
        // cast.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // A fixed string, not a resource lookup as the labels use.
        return STRINGS[1];
    }

    private void bindContext() {
        context.bind(cachedClass == null ? (cachedClass = loadClass(STRINGS[0])) : cachedClass, this);
    }

    private void unbindContext() {
        context.unbind(cachedClass == null ? (cachedClass = loadClass(STRINGS[0])) : cachedClass, this);
    }

    private void layoutComponents() {
        new EnablingController(templateCheckBox, templateCombo);
        // MigLayout arguments are layout, column and row constraints in that order.
        setLayout(new MigLayout(STRINGS[6], STRINGS[4], STRINGS[5]));
        // A titled border with a null title.
        setBorder(BorderFactory.createTitledBorder((String) null));
        add(debugCheckBox, STRINGS[2]);
        add(templateCheckBox);
        add(templateCombo, STRINGS[7]);
        add(addButton, STRINGS[3]);
    }

    private void setLabels() {
        // Each StringResource is resolved against the context once, here; the label text does not
        // change afterwards.
        debugCheckBox.setText(new StringResource(context, STRINGS[9]).toString());
        templateCheckBox.setText(new StringResource(context, STRINGS[8]).toString());
    }

    /**
     * Compares each AccountTemplate name in the combo with the given name. With items A and B and
     * name B, index 0 fails and index 1 matches, so the box is checked and index 1 selected. A
     * null name or no match clears the box; with a nonzero flowState only index 0 is compared.
     */
    private void selectTemplate(String name) {
        int flag = PamAuthenticationServiceDescriptor.flowState;
        int i = 0;
        int size = templateCombo.getItemCount();
        while (i < size) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            i++;
            if (flag != 0) {
                break;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying it as the
     * cause.
     */
    static Class loadClass(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static String decrypt(char[] toChars) {
        // In-place XOR of each char, keys 34, 39, 77, 100, 105 by index mod 5; index 9 gives 9 % 5
        // = 4, key 105.
        char[] chars = toChars;
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }


    /**
     * Only one-char strings get this extra XOR with 0x69 before decrypt.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

}
