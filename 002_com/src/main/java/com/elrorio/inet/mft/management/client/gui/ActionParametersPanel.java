/*
 * Builds a panel of property editors for one workflow action class and converts between those
 * editors and an ActionContext. The editors are created lazily by load, which every public
 * accessor calls first. They come from the property descriptors of a freshly instantiated action,
 * and each descriptor gets its editor by firing a PropertyEditorEvent; descriptors that no handler
 * answers are logged and skipped. getActionContext copies each editor's name and value into a new
 * context, setActionContext pushes matching parameter values back, and isCorrect verifies the
 * editors in order, showing a notification for the first failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ActionParametersPanel extends ConfigurablePanel {
    private final static String notificationTitle;
    private final Class actionClass;
    private final JPanel editorPanel;
    /**
     * Null until the first load call; after that it is never replaced, so the editor set is fixed
     * for the life of the panel.
     */
    private FeatureFlags[] editors;
    private final Logger logger;
    private final static String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    static {
        notificationTitle = decodeString(toXorChars(""));
    }

    public ActionParametersPanel(EventContext context, Class actionClass, boolean tracing) {
        super(context, tracing);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        editorPanel = createEditorPanel();
        add(new JScrollPane(editorPanel), strings[0]);
        logger = Logger.getLogger(strings[1]);
    }

    public void load() {
        // The null check lets save, isCorrect and the other accessors call load repeatedly while
        // the editor column is added to the panel only once.
        if (editors == null) {
            editors = createEditors();
            editorPanel.add(UITools.createVerticalPanel(editors), strings[2]);
            // Marks the layout stale so the newly added editors are laid out at the next
            // validation.
            invalidate();
        }
    }

    public void save() {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        load();
        int i = 0;
        while (i < editors.length) {
            editors[i].reset();
            i++;
            if (tracing) {
                break;
            }
        }
    }

    public ActionContext getActionContext() {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        load();
        ActionContext actionContext = new ActionContext();
        actionContext.setActionClass(actionClass);
        int i = 0;
        while (i < editors.length) {
            FeatureFlags editor = editors[i];
            actionContext.setParameter(editor.getName(), editor.getValue());
            i++;
            if (tracing) {
                break;
            }
        }
        return actionContext;
    }

    public void setActionContext(ActionContext actionContext) {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        load();
        // The action classes are compared before any editor is touched.
        Assert.areEqual(actionContext.getActionClass(), actionClass, strings[7]);
        String[] parameters = actionContext.getParameters();
        int i = 0;
        while (i < parameters.length) {
            String parameter = parameters[i];
            // Parameters without an editor of the same name are ignored, so a context with extra
            // parameters still loads; editors with no matching parameter keep their current value.
            FeatureFlags editor = findEditor(parameter);
            if (editor != null)
                editor.setValue(actionContext.getParameter(parameter));
            i++;
            if (tracing) {
                break;
            }
        }
    }

    public boolean isCorrect() {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        load();
        try {
            int i = 0;
            do {
                // With no editors this returns true at once; otherwise each editor's verify runs
                // in order, and the first VerificationException ends the check.
                if (i >= editors.length)
                    return true;
                editors[i].verify();
                i++;
            } while (!tracing);
        } catch (VerificationException e) {
            // Only the first failing editor's message is shown, because the exception leaves the
            // loop.
            new Notification(context, notificationTitle, e.getMessage()).show();
            return false;
        }
        return true;
    }

    public String toString() {
        String name = actionClass.getName();
        return name.substring(name.lastIndexOf("") + 1).replaceAll(strings[4], strings[5]).replaceAll(strings[3], strings[6]);
    }

    private FeatureFlags[] createEditors() {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        PropertyDescriptor[] descriptors = getPropertyDescriptors();
        List list = new ArrayList();
        int i = 0;
        while (i < descriptors.length) {
            PropertyDescriptor descriptor = descriptors[i];
            try {
                // Each editor comes from whichever handler answers the PropertyEditorEvent; it is
                // added to the list before restrictDisabledProperty is applied to it.
                FeatureFlags editor = new PropertyEditorEvent(context, descriptor).fire().getEditor();
                list.add(editor);
                restrictDisabledProperty(descriptor, editor);
            } catch (HandleException e) {
                // A descriptor without an editor costs only a log warning, so the panel still
                // opens with the remaining editors.
                logger.log(Level.WARNING, new StringBuffer().append(strings[8]).append(descriptor).append(strings[9]).toString());
            }
            i++;
            if (tracing) {
                break;
            }
        }
        return (FeatureFlags[]) (FeatureFlags[]) list.toArray(new FeatureFlags[list.size()]);
    }

    private PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // A new action instance is created only to read its descriptors. A failure to
            // instantiate or cast, or a null result, yields an empty array, which gives a panel
            // with no editors.
            PropertyDescriptor[] descriptors = ((AbstractAction) actionClass.newInstance()).getPropertyDescriptors();
            return descriptors != null ? descriptors : new PropertyDescriptor[0];
        } catch (Exception ignored) {
            return new PropertyDescriptor[0];
        }
    }

    private JPanel createEditorPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private FeatureFlags findEditor(String propertyName) {
        boolean tracing = com.elrorio.inet.mft.management.client.gui.FeatureFlags.tracing;
        int i = 0;
        while (i < editors.length) {
            FeatureFlags editor = editors[i];
            // Returns the first editor whose name equals the property name exactly.
            if (editor.getName().equals(propertyName))
                return editor;
            i++;
            if (tracing) {
                break;
            }
        }
        return null;
    }

    // First step of decoding an encoded string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 65;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 32 : ((i % 5) == 1 ? 43 : ((i % 5) == 2 ? 106 : ((i % 5) == 3 ? 47 : 65)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}
