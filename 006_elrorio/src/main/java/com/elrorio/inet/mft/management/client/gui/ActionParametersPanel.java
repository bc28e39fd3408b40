/*
 * Builds an editing panel for the parameters of one workflow action class, with one editor for
 * each property descriptor that a fresh instance of the class reports. The editors are built
 * lazily by save(), and every public accessor calls it first, so parameterEditors is never null
 * when they use it. getActionContext reads editor names and texts into a new ActionContext, and
 * setActionContext writes a context's values back into the editors with matching names. isCorrect
 * runs each editor's verify and shows a notification on the first failure.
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

class ActionParametersPanel extends EditorPanel {

    /***************************************** C O N S T A N T S & V A R I A B L E S ***************************************/

    private static final String errorTitleKey = xorToString(xorBytes(""));

    /**
     * This is only read: its no-arg instance supplies the descriptors, it is stamped into each
     * context that getActionContext builds, and setActionContext requires incoming contexts to
     * carry the same class.
     */
    private final Class actionClass;
    private final JPanel parametersPanel;
    /**
     * This is null until the first save(). After that it holds, in descriptor order, only the
     * editors whose edit event was handled, so it can be shorter than the descriptor list.
     */
    private EditorFlags[] parameterEditors;
    private final Logger logger;

    /*********************************************************************************************************/
    /***************************************** P U B L I C **************************************************/
    /*********************************************************************************************************/

    public ActionParametersPanel(EventContext eventContext, Class actionClass, boolean editable) {
        super(eventContext, editable);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        // The panel starts empty; editors are added to it on the first save(), not here.
        parametersPanel = createParametersPanel();
        add(new JScrollPane(parametersPanel), literals[2]);
        logger = Logger.getLogger(literals[3]);
    }

    /**
     * Despite its name, this only does one-time construction. The first call builds the editors,
     * mounts them in a vertical panel and invalidates the layout; later calls do nothing.
     */
    public void save() {
        if(parameterEditors == null) {
            parameterEditors = createParameterEditors();
            parametersPanel.add(UITools.createVerticalPanel(parameterEditors), ActionParametersPanel.literals[0]);
            invalidate();
        }
    }

    public void reset() {
        save();
        for(int i = 0; i < parameterEditors.length; i++) {
            parameterEditors[i].commit();
            if(EditorFlags.sequence != 0) {
                return;
            }
        }
    }

    /**
     * Returns a new context on each call. It holds the action class and one parameter per editor,
     * keyed by the editor's name with the editor's current text. An action with no descriptors
     * yields a context with no parameters.
     */
    public ActionContext getActionContext() {
        save();
        ActionContext actionContext = new ActionContext();
        actionContext.setActionClass(actionClass);
        for(int i = 0; i < parameterEditors.length; i++) {
            EditorFlags parameterEditor = parameterEditors[i];
            actionContext.setParameter(parameterEditor.getName(), parameterEditor.getText());
            if(EditorFlags.sequence != 0) {
                break;
            }
        }
        return actionContext;
    }

    public void setActionContext(ActionContext actionContext) {
        save();
        // Fails when the context belongs to a different action class, before any editor is
        // changed.
        Assert.areEqual(actionContext.getActionClass(), actionClass, ActionParametersPanel.literals[1]);
        String[] parameters = actionContext.getParameters();
        for(int i = 0; i < parameters.length; i++) {
            String parameterName = parameters[i];
            EditorFlags parameterEditor = findParameterEditor(parameterName);
            // Parameters that have no editor of that name are ignored, and editors not named in
            // the context keep their current text.
            if(parameterEditor != null) {
                parameterEditor.setText(actionContext.getParameter(parameterName));
            }
            if(EditorFlags.sequence != 0) {
                break;
            }
        }
    }

    /**
     * Verification stops at the first editor that throws. Its message is shown in a notification
     * and false is returned, so later editors are not checked.
     */
    public boolean isCorrect() {
        save();
        try {
            for(int i = 0; i < parameterEditors.length; i++) {
                parameterEditors[i].verify();
                if(EditorFlags.sequence != 0) {
                    break;
                }
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            return false;
        }
    }

    public String toString() {
        String actionClassName = actionClass.getName();
        int delimPos = actionClassName.lastIndexOf("");
        return actionClassName.substring(delimPos + 1).replaceAll(literals[5], literals[4]).replaceAll(literals[6], literals[7]);
    }

    /*********************************************************************************************************/
    /******************************************* P R I V A T E ***********************************************/
    /*********************************************************************************************************/

    private EditorFlags[] createParameterEditors() {
        PropertyDescriptor[] properties = getActionPropertyDescriptors();
        List parameterEditors = new ArrayList();
        for(int i = 0; i < properties.length; i++) {
            PropertyDescriptor prop = properties[i];
            try {
                // The editor comes from the handled result of an edit event dispatched for this
                // property.
                EditorFlags parameterEditor = new PropertyEditEvent(context, prop).dispatch().getEditor();
                parameterEditors.add(parameterEditor);
                restrictProperty(prop, parameterEditor);
            } catch (HandleException e) {
                // An unhandled property is logged as a warning and skipped, so the remaining
                // properties still get editors.
                logger.log(Level.WARNING, literals[8] + prop + literals[9]);
            }
            if(EditorFlags.sequence != 0) {
                break;
            }
        }
        return (EditorFlags[]) (EditorFlags[]) parameterEditors.toArray(new EditorFlags[parameterEditors.size()]);
    }

    /**
     * Instantiates the action only to ask it for descriptors. A null answer, or any exception from
     * instantiation, the cast or the call, gives an empty array and so a panel with no editors.
     */
    private PropertyDescriptor[] getActionPropertyDescriptors() {
        try {
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor[] propertyDescriptors = action.getPropertyDescriptors();
            if(propertyDescriptors != null) {
                return propertyDescriptors;
            }
            return new PropertyDescriptor[0];
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    private JPanel createParametersPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Linear search that returns the first editor whose name equals the given one, or null when
     * none matches.
     */
    private EditorFlags findParameterEditor(String parameterName) {
        for(int i = 0; i < parameterEditors.length; i++) {
            if(parameterEditors[i] .getName().equals(parameterName)) {
                return parameterEditors[i];
            }
            if(EditorFlags.sequence != 0) {
                break;
            }
        }
        return null;
    }

    /**
     * Works on the fresh copy from toCharArray, so the argument is untouched. Only a one-character
     * input is changed here, by XOR with 0x04, before xorToString applies its own pass.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            int i = 0;
            chars[i] = (char) (chars[i++] ^ 0x04);
        }
        return chars;
    }

    /**
     * XORs every char in place with one of five keys chosen by index modulo 5. For example, index
     * 6 gives 6 % 5 = 1 and key 0x43, and index 4 falls to the default key 0x04. The result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        int counter = 0;
        for(int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                case 0:
                    counter = 0x2b;
                    break;
                case 1:
                    counter = 0x43;
                    break;
                case 2:
                    counter = 0x4f;
                    break;
                case 3:
                    counter = 0x35;
                    break;
                default:
                    counter = 0x04;
                    break;
            }
            chars[i] = (char) (chars[i] ^ counter);
        }

        return new String(chars).intern();
    }

    /**
     * Static fields initialise in textual order, so this array is filled after errorTitleKey. Only
     * instance code reads it, and instance code runs after class initialisation is complete.
     */
    private static final String[] literals = {
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes("")),
        xorToString(xorBytes(""))
    };

}
