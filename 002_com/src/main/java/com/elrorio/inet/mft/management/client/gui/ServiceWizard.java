/*
 * Wizard with four steps that gathers one domain descriptor and three service descriptors. The
 * constructor adds a DomainPanel2 step and then three ServiceStepPanel steps, in that order. Each
 * service step gets a title, description and help text from string resources, plus an editor
 * component from an AuthEvent built on a class loaded by name. The window title is formatted from
 * the current position and the step count. Callers read the results afterwards with
 * getDomainDescriptor and the three service-descriptor getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

public final class ServiceWizard extends AbstractWizard {

    private final ServiceStepPanel firstServiceStep;
    private final ServiceStepPanel secondServiceStep;
    private final ServiceStepPanel thirdServiceStep;

    /**
     * Field initializers run after the AbstractWizard constructor returns, so this reads the
     * inherited context set up by that call.
     */
    private final DomainPanel2 domainStep = new DomainPanel2(context);
    
    /**
     * Resource key for the title format; getTitle fills it with the one-based step number and the
     * step count.
     */
    private static final String titleFormat;
    private static final String domainStepTitle;
    private static final String domainStepDescription;
    private static final String domainStepHelp;
    private static final String firstServiceStepTitle;
    private static final String firstServiceStepDescription;
    private static final String firstServiceStepHelp;
    private static final String secondServiceStepTitle;
    private static final String secondServiceStepDescription;
    private static final String secondServiceStepHelp;

    /**
     * Class names for the step editors: index 2 feeds the first service step, index 1 the second
     * and index 0 the third.
     */
    private static final String[] strings = new String[3];

    static {
        domainStepHelp = decode(toXorChars(""));
        firstServiceStepDescription = decode(toXorChars(""));
        firstServiceStepHelp = decode(toXorChars(""));
        titleFormat = decode(toXorChars(""));
        secondServiceStepTitle = decode(toXorChars(""));
        firstServiceStepTitle = decode(toXorChars(""));
        domainStepTitle = decode(toXorChars(""));
        domainStepDescription = decode(toXorChars(""));
        secondServiceStepHelp = decode(toXorChars(""));
        secondServiceStepDescription = decode(toXorChars(""));

        strings[0] = decode(toXorChars(""));
        strings[1] = decode(toXorChars(""));
        strings[2] = decode(toXorChars(""));
    }

    /**
     * The superclass receives an empty title, which is replaced by setTitle(getTitle()) once all
     * steps have been added.
     */
    public ServiceWizard(EventContext context) {
        super(null, "", context);
        int count = FlowCounter.count;

        // The domain step is added first, so it is the wizard's opening step.
        addStep(domainStep);

        // This step takes its texts from the domainStep resource keys. Its editor is the component
        // of an AuthEvent built on the class named by strings[2], which is loaded on first use and
        // cached in gridPanelClass.
        firstServiceStep = new ServiceStepPanel(
                this.context,
                new StringResource(this.context, domainStepTitle).toString(),
                new StringResource(this.context, domainStepDescription).toString(),
                new StringResource(this.context, domainStepHelp).toString(),
                new AuthEvent(this.context, "", gridPanelClass==null ? (gridPanelClass = loadClass(strings[2])) : gridPanelClass).getEditor().getComponent(),
                true
        );
        addStep(firstServiceStep);

        // This step uses the firstServiceStep resource keys and the class named by strings[1],
        // cached in fieldPanelClass.
        secondServiceStep = new ServiceStepPanel(
                this.context,
                new StringResource(this.context, firstServiceStepTitle).toString(),
                new StringResource(this.context, firstServiceStepDescription).toString(),
                new StringResource(this.context, firstServiceStepHelp).toString(),
                new AuthEvent(this.context, "", fieldPanelClass==null ? (fieldPanelClass = loadClass(strings[1])) : fieldPanelClass).getEditor().getComponent(),
                true
        );
        addStep(secondServiceStep);

        // This step uses the secondServiceStep resource keys and the class named by strings[0],
        // cached in listPanelClass.
        thirdServiceStep = new ServiceStepPanel(
                this.context,
                new StringResource(this.context, secondServiceStepTitle).toString(),
                new StringResource(this.context, secondServiceStepDescription).toString(),
                new StringResource(this.context, secondServiceStepHelp).toString(),
                new AuthEvent(this.context, "", listPanelClass==null ? (listPanelClass = loadClass(strings[0])) : listPanelClass).getEditor().getComponent(),
                true
        );
        addStep(thirdServiceStep);

        // The title is computed once here from the step position at construction.
        setTitle(getTitle());
        if (Event.flowFlag) {
            count++;
            FlowCounter.count = count;
        }
    }

    /**
     * currentItem is zero-based, so 1 is added for display. For example, currentItem 0 with four
     * steps gives the format the arguments 1 and 4.
     */
    public String getTitle() {
        Object[] args = new Object[2];

        args[0] = new Integer(currentItem + 1);
        args[1] = new Integer(steps.size());

        return new StringResource(context, titleFormat).toString(args);
    }

    /**
     * Delegates to the step panel, so the result reflects whatever that panel holds at the time of
     * the call.
     */
    public DomainDescriptor getDomainDescriptor() {
        return domainStep.getDescriptor();
    }

    public ServiceDescriptor getFirstServiceDescriptor() {
        return firstServiceStep.getDescriptor();
    }

    public ServiceDescriptor getSecondServiceDescriptor() {
        return secondServiceStep.getDescriptor();
    }

    public ServiceDescriptor getThirdServiceDescriptor() {
        return thirdServiceStep.getDescriptor();
    }

    /**
     * Class caches filled lazily by the constructor through loadClass; they are static, so all
     * wizards share them.
     */
    static Class gridPanelClass;
    static Class fieldPanelClass;
    static Class listPanelClass;

    /**
     * Wraps a ClassNotFoundException as the cause of a NoClassDefFoundError and passes it, or any
     * other Throwable, through rethrow unchanged, so no checked exception is declared.
     */
    static Class loadClass(String s) {
        try {
            try {
                Class clazz = Class.forName(s);
                return clazz;
            }
            catch(ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch(Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Only a one-character array is altered, its char XORed with 97.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            int index = 0;
            first[index] = (char) (first[index] ^ 97);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5 from 13, 121, 49, 52 and
     * 97. For example, index 3 uses 52, and index 8 also gives 8 % 5 = 3 and so 52. The decoded
     * string is interned.
     */
    private static String decode(char[] chars) {
        char key;
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; ++i) {
            char[] target = buffer;
            int index = i;
            int value = target[index];
            switch (i % 5) {
                case 0: {
                    key = 13;
                    break;
                }
                case 1: {
                    key = 121;
                    break;
                }
                case 2: {
                    key = 49;
                    break;
                }
                case 3: {
                    key = 52;
                    break;
                }
                default: {
                    key = 97;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
