/*
 * A menu action that creates a new domain through a setup wizard and registers it with the
 * ClientContext. actionPerformed loads the editor configuration and then loops: show the wizard;
 * if it was not canceled, build a DomainDescriptor, validate it, add it and toggle its service. A
 * failed attempt fires an ErrorEvent and shows the same wizard again. Building checks the name for
 * duplicates, adds the wizard's three services, checks each one against permissions and the
 * licensed class list, then adds the licensed built-in services and attaches the loaded
 * configurations. A running flag refuses overlapping invocations.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

final class NewDomainAction extends ContextAction {
    /**
     * Each of these message keys is assigned in the static block at the end of the class.
     */
    private final static String actionName;
    private final static String actionDescription;
    static Class sftpConfigClass;
    private final static String errorTitle;
    private final static String duplicateMessage;
    private final static String permissionMessage;
    private final static String mismatchMessage;
    private final static String successMessage;
    /**
     * The same descriptor instances are passed to every domain this action builds, in this array
     * order, whenever their class is licensed.
     */
    private final static ServiceDescriptor[] serviceDescriptors = {
            new StatisticsServiceDescriptor(), new ReportServiceDescriptor(), new ResourceServiceDescriptor(), new EventServiceDescriptor(),
            new AccountAuthenticationServiceDescriptor(), new IPAccessServiceDescriptor(), new DirectoryMonitorServiceDescriptor(),
            new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()
    };

    private final ClientContext domainManager;
    /**
     * Set for the whole wizard loop and cleared in finally, so an exception cannot leave the
     * action permanently refusing to run.
     */
    private boolean running;

    public NewDomainAction(EventContext context, ClientContext domainManager) {
        super(context, actionName, actionDescription);
        // These values equal KeyEvent.VK_N (78) and InputEvent.CTRL_MASK (2).
        setAccelerator(78, 2);
        Assert.notNull(domainManager);
        this.domainManager = domainManager;
    }

    /**
     * synchronized makes checking and setting running one atomic step. A second call made while a
     * run is in progress returns at once instead of opening another wizard.
     */
    public synchronized void actionPerformed(ActionEvent event) {
        if (running) return;
        running = true;
        try {
            ValidatingEditor config = ValidatingEditor.load(context);
            ServerSetupWizard wizard = new ServerSetupWizard(context);
            // Turned into a List so the checks below can use contains against the licensed
            // classes.
            List serviceClasses = Arrays.asList(config.getClasses());
            // promptDomain returns true on cancel, so the loop ends either on cancel or at the
            // break after a successful add. The wizard is created once outside the loop, so a
            // retry shows the values the user entered before.
            while (!promptDomain(wizard)) {
                try {
                    // For a duplicate name or a rejected service, createDomainDescriptor shows its
                    // own notice and then throws a plain Exception. That exception still reaches
                    // the inner catch, which fires an ErrorEvent and loops back.
                    DomainDescriptor domain = createDomainDescriptor(wizard, serviceClasses, config.getLicense().getType());
                    new DomainValidationAction(context, domain).runValidation();
                    DomainConnection connection = domainManager.addDomain(domain);
                    // Uses the domain taken from the connection that addDomain returned, not the
                    // local descriptor, and passes a null event.
                    new ToggleServiceAction(context, connection.getDomain()).actionPerformed(null);
                    break;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            // Failures while loading the configuration or creating the wizard land here and end
            // the action without retrying.
            new ErrorEvent(context, t, true).fire();
        } finally {
            running = false;
        }
    }

    /**
     * Shows the wizard, disposes it, and then reads its cancel flag. The caller treats true as
     * "stop".
     */
    private boolean promptDomain(ServerSetupWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * The duplicate check runs first, so a taken name stops before any service work. The three
     * wizard services are added before checkServices, so they are verified. The built-in services
     * are added after the check, so they are not verified by it.
     */
    private DomainDescriptor createDomainDescriptor(ServerSetupWizard wizard, List serviceClasses, String licenseType) throws Throwable {
        DomainDescriptor domain = wizard.getDomainDescriptor();
        if (domainManager.hasDomain(domain.getName())) {
            showDuplicateNotice(domain.getName());
            throw new Exception();
        }
        domain.addServiceDescriptor(wizard.getPrimaryService());
        domain.addServiceDescriptor(wizard.getTertiaryService());
        domain.addServiceDescriptor(wizard.getSecondaryService());
        if (!checkServices(domain.getServiceDescriptors(), serviceClasses, licenseType))
            throw new Exception();
        addAvailableServices(domain, serviceClasses);
        loadConfigurations(domain);
        return domain;
    }

    private void showDuplicateNotice(String domainName) {
        new Notification(context, errorTitle, duplicateMessage).show(domainName);
    }

    /**
     * Walks the descriptors in order and stops at the first failure. If ServiceRequest.verify
     * throws PermissionException, the permission notice names that descriptor and the method
     * returns false. If the descriptor's class is missing from the licensed list, the mismatch
     * notice shows the descriptor text and license type and the method returns false. It returns
     * true when none of these cases occurs, including for an empty array.
     */
    private boolean checkServices(ServiceDescriptor[] descriptors, List serviceClasses, String licenseType) {
        int i = 0;
        boolean dead = MainFrame.singleStep;
        while (i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                new ServiceRequest(context, descriptor, null).verify();
                if (!serviceClasses.contains(descriptor.getClass())) {
                    new Notification(context, errorTitle, mismatchMessage).show(new Object[]{
                            descriptor.toString(), licenseType
                    });
                    return false;
                }
            } catch (PermissionException e) {
                new Notification(context, errorTitle, permissionMessage).show(descriptor);
                return false;
            }
            i++;
            if (dead) break;
        }
        return true;
    }

    /**
     * Adds each built-in descriptor whose exact class appears in the list; subclasses do not
     * match, because Class equality is identity. For example, a list holding only
     * StatisticsServiceDescriptor.class and PasswordServiceDescriptor.class adds those two shared
     * instances, Statistics first.
     */
    private void addAvailableServices(DomainDescriptor domain, List serviceClasses) {
        int i = 0;
        boolean dead = MainFrame.singleStep;
        while (i < serviceDescriptors.length) {
            ServiceDescriptor descriptor = serviceDescriptors[i];
            if (serviceClasses.contains(descriptor.getClass()))
                domain.addServiceDescriptor(descriptor);
            i++;
            if (dead) break;
        }
    }

    /**
     * Loads all configurations and looks for one matching the class named by decodedStrings[0],
     * which is resolved once and cached in sftpConfigClass. If the Finder returns a match, its
     * software version is set from decodedStrings[1]. The domain receives the whole array whether
     * or not a match was found.
     */
    private void loadConfigurations(DomainDescriptor domain) throws Throwable {
        Configuration[] configurations = new ConfigurationLoadTask(context).load().getConfigurations();
        SftpConfiguration sftpConfig = (SftpConfiguration) new Finder(
                new ClassEqualityCriterion(sftpConfigClass == null ? (sftpConfigClass = loadClass(decodedStrings[0])) : sftpConfigClass)
        ).find(configurations);
        if (sftpConfig != null)
            sftpConfig.setSoftwareVersion(decodedStrings[1]);
        domain.setConfigurations(configurations);
    }
    private final static String[] decodedStrings;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, then throws
     * everything through rethrow so no throws clause is needed.
     */
    static Class loadClass(String name) {
    	try {
    		try {
    			return Class.forName(name);
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError().initCause(exception);
    		}
    	} catch (Throwable throwable) {
    		throw rethrow(throwable);
    	}
    }
    /**
     * Only a one-character input is changed, XORed with the value of the last key slot.
     */
    private static char[] encodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '@';
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char chars[]) {
        int length = chars.length;
        char replacement[] = chars;
        for (int i = 0; length > i; i++) {
            char pos = replacement[i];
            switch (i % 5) {
                case 0: // '\0'
                    pos ^= 0xf;
                    break;

                case 1: // '\001'
                    pos ^= 0x18;
                    break;

                case 2: // '\002'
                    pos ^= 0x73;
                    break;

                case 3: // '\003'
                    pos ^= 0x3d;
                    break;

                default:
                    pos ^= '@';
                    break;
            }
            replacement[i] = pos;
        }

        return (new String(replacement)).intern();
    }

    /**
     * The erased cast lets a checked exception escape undeclared. The return type allows "throw
     * rethrow(t)" at call sites.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    	throw (T)throwable;
    }

    static {
        // Filled locally and then published to the final field with one assignment.
        String strings[] = new String[2];
        mismatchMessage = decodeString(encodeChars(""));
        actionName = decodeString(encodeChars(""));
        successMessage = decodeString(encodeChars(""));
        duplicateMessage = decodeString(encodeChars(""));
        permissionMessage = decodeString(encodeChars(""));
        actionDescription = decodeString(encodeChars(""));
        errorTitle = decodeString(encodeChars(""));
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        decodedStrings = strings;
    }
}
