/*
 * Builds a scrollable Swing editor for the parameters of one workflow action class. It
 * instantiates the class to read its property descriptors and turns each descriptor into a
 * PropertyPanel through PropertyPanelFactory. Key-selection properties get their choice lists from
 * the key store in KeyStoreSettings. The fields are built lazily by load(), which save,
 * getActionContext, setActionContext and isCorrect each call first, and are then cached for every
 * later call. getActionContext copies each field's name and value into a new ActionContext,
 * setActionContext writes parameters back by field name, and isCorrect runs verify on the fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.KeyMaterialStore;
import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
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

public abstract class ActionPanel extends ConfigurablePanel {

    /**
     * Title of the notification that isCorrect shows when a field fails verification.
     */
    private static final String errorTitle = decodeString(toXorChars(""));
    /**
     * Action class whose descriptors define the fields; setActionContext also checks incoming
     * contexts against it, and toString derives the label from its name.
     */
    private final Class actionClass;
    /**
     * Inner panel from createPanel; it is wrapped in the scroll pane at construction, and load
     * later adds the stacked fields to it.
     */
    private final JPanel panel;
    /**
     * Null until the first load; afterwards it holds one editor per descriptor in descriptor
     * order, or an empty array if createFields failed.
     */
    private PropertyPanel[] fields;
    public static boolean toggled;
    private static final String[] decodedStrings;

    static { 
        // Filled once during class initialization. Entries 0 and 1 are BorderLayout constraints,
        // and the others are property names, regex parts, choice prefixes and an assertion message
        // used below.
        String[] staticStrings = new String[13];
        staticStrings[0] = decodeString(toXorChars(""));
        staticStrings[1] = decodeString(toXorChars(""));
        staticStrings[2] = decodeString(toXorChars(""));
        staticStrings[3] = decodeString(toXorChars(""));
        staticStrings[4] = decodeString(toXorChars(""));
        staticStrings[5] = decodeString(toXorChars(""));
        staticStrings[6] = decodeString(toXorChars(""));
        staticStrings[7] = decodeString(toXorChars(""));
        staticStrings[8] = decodeString(toXorChars(""));
        staticStrings[9] = decodeString(toXorChars(""));
        staticStrings[10] = decodeString(toXorChars(""));
        staticStrings[11] = decodeString(toXorChars(""));
        staticStrings[12] = decodeString(toXorChars(""));
        decodedStrings = staticStrings;
    }

    /**
     * Builds only the empty container, so constructing a panel neither instantiates the action
     * class nor reads the key store.
     */
    protected ActionPanel(EventContext context, Class actionClass, boolean editable) {
        super(context, editable);
        if (toggled) {
            Event.enabled = !Event.enabled;
        }
        // Rejects a null action class before anything stores or uses it.
        Assert.notNull(actionClass);

        this.actionClass = actionClass;
        this.setLayout(new BorderLayout());

        panel = createPanel();
        this.add(new JScrollPane(panel), decodedStrings[0]);
    }

    /**
     * Runs at most once: a second call returns at once because fields is no longer null. That also
     * holds after a failed build, since an empty array is not null, so a failure is not retried.
     */
    public void load() {
        if (fields != null) {
            return;
        }

        fields = createFields();
        panel.add(UITools.createVerticalPanel(fields), decodedStrings[1]);

        // Components were added after construction, so the layout is marked as needing
        // revalidation.
        invalidate();
    }

    /**
     * Makes sure the fields exist, then calls reset on the field panels.
     */
    public void save() {
        boolean savedFlag = toggled;
        load();
        int index = 0;
        while (true) {
            if (index < fields.length) {
                fields[index].reset();
                ++index;
                if (savedFlag) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns a new ActionContext on each call, tagged with this panel's action class. Each
     * parameter is keyed by the PropertyPanel's name and holds its current value.
     */
    public ActionContext getActionContext() {
        boolean savedFlag = toggled;
        load();

        ActionContext actionContext = new ActionContext();
        actionContext.setActionClass(this.actionClass);

        int index = 0;
        while (true) {
            if (index < this.fields.length) {
                PropertyPanel panel = this.fields[index];
                actionContext.setParameter(panel.getName(), panel.getValue());
                ++index;
                if (savedFlag) {
                    break;
                }
            } else {
                break;
            }
        }

        if (Event.enabled) {
            toggled = !savedFlag;
        }
        return actionContext;
    }

    /**
     * The class check runs before load, so a context for a different action is rejected before any
     * fields are built. Each field is then set from the parameter stored under its own name.
     */
    public void setActionContext(ActionContext actionContext) {
        boolean savedFlag = toggled;
        Assert.areEqual(actionContext.getActionClass(), this.actionClass, decodedStrings[12]);
        load();

        int index = 0;
        while (true) {
            if (index < this.fields.length) {
                PropertyPanel panelField = this.fields[index];
                String name = panelField.getName();
                panelField.setValue(actionContext.getParameter(name));
                ++index;
                if (savedFlag) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Stops at the first VerificationException, shows its message in a notification and returns
     * false. With no fields at all it returns true.
     */
    public boolean isCorrect() {
        boolean savedFlag = toggled;
        load();
        try {
            int index = 0;
            while (true) {
                if (index < fields.length) {
                    fields[index].verify();
                    ++index;
                    if (savedFlag) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            return false;
        }
    }

    /**
     * Builds the display label from the action class name: it cuts off a prefix, then applies two
     * regex replacements whose patterns and replacements come from the string table.
     */
    public String toString() {
        String shortName = this.actionClass.getName();
        shortName = shortName.substring(shortName.lastIndexOf("") + 1);
        shortName = shortName.replaceAll(decodedStrings[8], decodedStrings[9]);
        shortName = shortName.replaceAll(decodedStrings[7], decodedStrings[6]);
        return shortName;
    }

    /**
     * Overridable hook that supplies the inner container; the default is a BorderLayout panel with
     * the recommended border.
     */
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Produces one editor per descriptor at the same index. The key store is read once per call,
     * and its alias list and combined choice list are shared by all descriptors. Any Throwable,
     * including a ClassCastException when a matching property is not a ChoiceField, fires an
     * ErrorEvent and yields an empty array, so the panel then shows no fields.
     */
    protected PropertyPanel[] createFields() {
        boolean savedFlag = toggled;
        try {
            PropertyDescriptor[] descriptors = getPropertyDescriptors2(actionClass);
            PropertyPanel[] panels = new PropertyPanel[descriptors.length];

            com.elrorio.KeyMaterialStore keyMaterialStore = KeyStoreSettings.load(context).getKeyStore();
            String[] aliases = keyMaterialStore.getKeyAliases();
            String[] defaultChoices = buildChoiceVariants(keyMaterialStore);

            int index = 0;
            while (true) {
                if (index < descriptors.length) {
                    PropertyDescriptor descr = descriptors[index];
                    String fieldName = descr.getPropertyName();
                    // Fill the choice lists of the key selection properties
                    choiceSetup:
                    {
                        // Two property names receive the key aliases as choices; two further names
                        // receive the combined certificate-and-key list.
                        if (fieldName.equals(decodedStrings[3]) ||
                            fieldName.equals(decodedStrings[2])) {
                            ChoiceField fieldType = (ChoiceField) descr.getFieldType();
                            fieldType.setVariants(aliases);
                            if (!savedFlag) {
                                break choiceSetup;
                            }
                        }

                        if (fieldName.equals(decodedStrings[5])) {
                            ChoiceField choiceField = (ChoiceField) descr.getFieldType();
                            choiceField.setVariants(defaultChoices);
                            if (!savedFlag) {
                                break choiceSetup;
                            }
                        }

                        if (fieldName.equals(decodedStrings[4])) {
                            ChoiceField choiceField = (ChoiceField) descr.getFieldType();
                            choiceField.setVariants(defaultChoices);
                        }
                    }

                    // The choice variants are set before this point, so the factory receives a
                    // descriptor whose choice list is already filled.
                    PropertyPanelFactory editorFactory = new PropertyPanelFactory(context, descr);
                    panels[index] = editorFactory.createEditor().getPanel();
                    restrictDisabledProperty(descr, panels[index]);
                    ++index;
                    if (savedFlag) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return panels;
        } catch (Throwable throwable) {
            new ErrorEvent(this.context, throwable, true).fire();
            return new PropertyPanel[0];
        }
    }

    /**
     * Concatenates certificate aliases, each prefixed with table entry 11, followed by key
     * aliases, each prefixed with entry 10. For example, two certificate aliases and one key alias
     * give three entries, with the certificate entries at indexes 0 and 1.
     */
    private String[] buildChoiceVariants(com.elrorio.KeyMaterialStore keyMaterialStore) {
        boolean savedFlag = toggled;
        List<String> defaultChoices = new ArrayList<String>();

        String[] trusted = keyMaterialStore.getCertificateAliases();
        int loopIndex = 0;

        while (true) {
            if (loopIndex < trusted.length) {
                defaultChoices.add(decodedStrings[11] + trusted[loopIndex]);
                ++loopIndex;
                if (savedFlag) {
                    break;
                }
            } else {
                break;
            }
        }

        String[] entries = keyMaterialStore.getKeyAliases();
        int entryIndex = 0;

        while (true) {
            if (entryIndex < entries.length) {
                defaultChoices.add(decodedStrings[10] + entries[entryIndex]);
                ++entryIndex;
                if (savedFlag) {
                    break;
                }
            } else {
                break;
            }
        }

        // Passing a presized array lets toArray fill it in place, in list order.
        String[] choiceVariants = new String[defaultChoices.size()];
        choiceVariants = defaultChoices.toArray(choiceVariants);
        return choiceVariants;
    }

    /**
     * Requires a no-argument constructor and an AbstractAction subtype. Any Exception, such as
     * instantiation failure or a failed cast, or a null descriptor array, yields an empty array,
     * so no fields are built. Errors thrown by the constructor propagate to createFields'
     * Throwable handler.
     */
    protected PropertyDescriptor[] getPropertyDescriptors2(Class<?> clazz) {
        try {

            PropertyDescriptor[] descriptors = ((AbstractAction) clazz.newInstance()).getPropertyDescriptors();
            if (descriptors != null) {
                return descriptors;
            }

            return new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Linear search by exact property name. With duplicate names the first match wins, and it
     * returns null when no descriptor matches.
     */
    protected PropertyDescriptor findDescriptor(String name, PropertyDescriptor[] descriptors) {
        boolean savedFlag = toggled;
        int index = 0;
        while (true) {
            if (index < descriptors.length) {
                PropertyDescriptor descriptor = descriptors[index];
                if (!name.equals(descriptor.getPropertyName())) {
                    ++index;
                    if (savedFlag) {
                        return null;
                    }
                } else {
                    return descriptor;
                }
            } else {
                return null;
            }
        }
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 103;
        }

        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;

        for (int index = 0; arrayLength > index; ++index) {
            array[index] ^= new int[]{3, 30, 11, 54, 103}[index % 5];
        }

        // The char array is changed in place, and the result is interned, so equal constants share
        // one String instance.
        return new String(key).intern();
    }
}
