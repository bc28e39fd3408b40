/*
 * Provides an abstract Swing panel that edits the parameters of one workflow action class, turning
 * the action's property descriptors into a vertical stack of editors inside a scrolling content
 * panel. The editors are built lazily by save(), which reset, getActionContext, setActionContext
 * and isCorrect each call first, so they are created at most once per panel. getActionContext and
 * setActionContext move values between the editors and an ActionContext keyed by property name.
 * isCorrect runs each editor's verification and reports the first failure in a notification. The
 * static skipFlag, when set, makes each editor and descriptor loop stop after its first element.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ActionEditorPanel extends EditorPanel {

    /**
     * Table of texts read by index across the class: layout positions passed to add, property
     * names matched in createPropertyEditors, the prefixes used by buildVariantNames, the
     * assertion message in setActionContext and the regex pairs used by toString.
     */
    private static final String[] strings = { decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")) };

    private static final String errorTitle;
    
    static {
        errorTitle = decrypt(toKeyChars(""));
    }

    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Null until the first save(). Afterwards it holds one editor per property descriptor, or an
     * empty array if building failed, and it is never rebuilt.
     */
    private EditorFlags[] propertyEditors;
    
    /**
     * Requires a non-null action class. The content panel comes from the overridable
     * createContentPanel before any editors exist, and it is wrapped in a scroll pane so a long
     * parameter list can scroll.
     */
    protected ActionEditorPanel(EventContext context, Class actionClass, boolean edit) {
        super(context, edit);
        boolean skip = skipFlag;
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        this.setLayout(new BorderLayout());
        this.contentPanel = createContentPanel();
        this.add(new JScrollPane(contentPanel), strings[10]);
        if (skip) {
            Event.flowFlag = !Event.flowFlag;
        }
    }

    /**
     * Builds the editors only on the first call. Because a failed build stores an empty array
     * rather than null, later calls also return here instead of retrying. After the editors are
     * added, invalidate() marks the layout for recomputation.
     */
    public void save() {
        if (propertyEditors != null) {
            return;
        }
        propertyEditors = createPropertyEditors();
        contentPanel.add(UITools.createVerticalPanel(propertyEditors), strings[4]);
        invalidate();
    }

    /**
     * Calls commit() on each editor in array order, after making sure the editors exist.
     */
    public void reset() {
        boolean skip = skipFlag;
        save();
        for (int index = 0; index < propertyEditors.length; index++) {
            propertyEditors[index].commit();
            if (skip) {
                break;
            }
        }
    }

    /**
     * Copies each editor's text into a new ActionContext under the editor's name. For example,
     * editors named a and b give a context holding the action class plus parameters a and b.
     */
    public ActionContext getActionContext() {
        boolean skip = skipFlag;
        save();
        ActionContext context = new ActionContext();
        context.setActionClass(actionClass);
        for (int index = 0; index < propertyEditors.length; index++) {
            EditorFlags editor = propertyEditors[index];
            context.setParameter(editor.getName(), editor.getText());
            if (skip) {
                break;
            }
        }
        if (Event.flowFlag) {
            skipFlag = !skip;
        }
        return context;
    }

    public void setActionContext(ActionContext context) {
        boolean skip = skipFlag;
        // Rejects a context built for a different action class before any editor is touched.
        // Editors then receive whatever getParameter returns for their name.
        Assert.areEqual(context.getActionClass(), actionClass, strings[9]);
        save();
        for (int index = 0; index < propertyEditors.length; index++) {
            EditorFlags editor = propertyEditors[index];
            editor.setText(context.getParameter(editor.getName()));
            if (skip) {
                break;
            }
        }
    }

    /**
     * Verification stops at the first editor that throws VerificationException. Its message is
     * shown in a notification titled errorTitle and false is returned. An empty editor array
     * counts as correct.
     */
    public boolean isCorrect() {
        boolean skip = skipFlag;
        save();
        try {
            for (int index = 0; index < propertyEditors.length; index++) {
                propertyEditors[index].verify();
                if (skip) {
                    break;
                }
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, ActionEditorPanel.errorTitle, e.getMessage()).show();
            return false;
        }
    }

    /**
     * Derives the display text from the action class's fully qualified name through a substring
     * step and two regex replacements taken from the strings table.
     */
    public String toString() {
        String string = actionClass.getName();
        return string.substring(string.lastIndexOf("") + 1).replaceAll(strings[6], strings[8]).replaceAll(strings[5], strings[7]);
    }

    /**
     * Overridable hook. The default panel uses a BorderLayout and the recommended border, so the
     * editor stack can be added at a layout position.
     */
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Builds one editor per descriptor of the action class, first filling the choice variants of
     * four specially named properties from the key store configuration.
     */
    protected EditorFlags[] createPropertyEditors() {
        boolean skip = skipFlag;
        try {
            PropertyDescriptor[] descriptors = getPropertyDescriptors2(actionClass);
            EditorFlags[] editors = new EditorFlags[descriptors.length];
            // The key store configuration supplies the plain names and also, through
            // buildVariantNames, the prefixed variant list.
            ConfigurationValues confValues = AccountSources.load(context).getKeyStore();
            String[] timeZones = confValues.getNames();
            String[] variants = buildVariantNames(confValues);
            for (int index = 0; index < descriptors.length; index++) {
                PropertyDescriptor descriptor = descriptors[index];
                String propertyName = descriptor.getPropertyName();
                // The labeled block assigns variants for the first matching name and then leaves.
                // The names at strings[3] and strings[2] get the plain names, while strings[1] and
                // strings[0] get the prefixed variants. These descriptors must have a ChoiceField
                // type; otherwise the cast fails and the catch below ends the whole build.
                variantsSet: {
                    if (propertyName.equals(strings[3]) || propertyName.equals(strings[2])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(timeZones);
                        if (!skip) {
                            break variantsSet;
                        }
                    }
                    if (propertyName.equals(strings[1])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(variants);
                        if (!skip) {
                            break variantsSet;
                        }
                    }
                    if (propertyName.equals(strings[0])) {
                        ((ChoiceField) descriptor.getFieldType()).setVariants(variants);
                    }
                }
                // Each editor comes from dispatching a PropertyEditEvent for its descriptor. It is
                // then passed, together with that descriptor, to restrictProperty.
                editors[index] = new PropertyEditEvent(context, descriptor).dispatch().getEditor();
                restrictProperty(descriptor, editors[index]);
                if (skip) {
                    break;
                }
            }
            return editors;
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new EditorFlags[0];
        }
    }

    /**
     * Lists each database name with the strings[11] prefix, followed by each configured name with
     * the strings[12] prefix. For example, two database names and three names give five entries,
     * database ones first.
     */
    private String[] buildVariantNames(ConfigurationValues confValues) {
        boolean skip = skipFlag;
        List names = new ArrayList();
        String[] dbNames = confValues.getDbNames();
        for (int index = 0; index < dbNames.length; index++) {
            names.add(new StringBuffer().append(strings[11]).append(dbNames[index]).toString());
            if (skip) {
                break;
            }
        }
        String[] existingNames = confValues.getNames();
        for (int index = 0; index < existingNames.length; index++) {
            names.add(new StringBuffer().append(strings[12]).append(existingNames[index]).toString());
            if (skip) {
                break;
            }
        }
        return (String[]) (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Instantiates the action through its no-argument constructor only to ask it for its
     * descriptors. A null result, a failed instantiation or a class that is not an AbstractAction
     * each give an empty array, which leads to a panel without editors.
     */
    protected PropertyDescriptor[] getPropertyDescriptors2(Class actionClass) {
        try {
            PropertyDescriptor[] descriptors = ((AbstractAction) actionClass.newInstance()).getPropertyDescriptors();
            return descriptors != null ? descriptors : new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Linear search that returns the first descriptor whose property name equals name, or null
     * when none matches. The name must not be null, since equals is called on it.
     */
    protected PropertyDescriptor findDescriptor(String name, PropertyDescriptor[] descriptors) {
        boolean skip = skipFlag;
        for (int index = 0; index < descriptors.length; index++) {
            PropertyDescriptor descriptor = descriptors[index];
            if (name.equals(descriptor.getPropertyName())) {
                return descriptor;
            }
            if (skip) {
                break;
            }
        }
        return null;
    }

    /**
     * Turns the stored text into a mutable char array. A one-character input is additionally XORed
     * with 21 before decoding.
     */
    private static char[] toKeyChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 21);
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with a key chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String decrypt(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 'g';
                    break;
                case 1:
                    chars[index] ^= 18;
                    break;
                case 2:
                    chars[index] ^= 'P';
                    break;
                case 3:
                    chars[index] ^= '>';
                    break;
                case 4:
                    chars[index] ^= 21;
            }
        }
        return new String(chars).intern();
    }

    // When set, the loops over editors and descriptors stop after their first element.
    public static boolean skipFlag;
}
