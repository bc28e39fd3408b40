/*
 * Creates a new domain from a ServiceWizard, triggered by this action or by Ctrl+N.
 * actionPerformed shows the wizard repeatedly until the user cancels or a full pass succeeds. In
 * each pass, createDomain reads the wizard's descriptor, rejects a duplicate name, adds the three
 * chosen services, checks them against permissions and the installed service classes, adds the
 * installed default services and attaches the server configurations. The descriptor is then
 * validated, reloaded by name, resolved to a named item through the AccountProvider and handed to
 * ServiceStopAction. Any failure is reported as an ErrorEvent and the wizard is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.AccessRequest;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.inet.mft.management.client.NamedItem;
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
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

final class CreateDomainAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String errorTitle = xorToString(toXorChars(""));
    private static final String notFoundMessage = xorToString(toXorChars(""));
    private static final String existsTitle = xorToString(toXorChars(""));
    private static final String serviceMessage = xorToString(toXorChars(""));
    private static final String permissionMessage = xorToString(toXorChars(""));

    /**
     * These are shared instances, so every domain this action creates receives these same
     * descriptor objects, filtered by what is installed.
     */
    private static final ServiceDescriptor[] defaultServices = new ServiceDescriptor[] {
            new StatisticsServiceDescriptor(),
            new ReportServiceDescriptor(),
            new ResourceServiceDescriptor(),
            new EventServiceDescriptor(),
            new AccountAuthenticationServiceDescriptor(),
            new IPAccessServiceDescriptor(),
            new DirectoryMonitorServiceDescriptor(),
            new PasswordServiceDescriptor(),
            new AccountTemplateServiceDescriptor()
    };

    /**
     * Indexes 1 and 0 surround the domain name in the not-found message, 2 is the class name
     * looked up in applyConfigurations, and 3 is the version set on the matching configuration.
     */
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    private final AccountProvider client;

    /**
     * Set for the length of one actionPerformed run. Java monitors are reentrant, so this flag,
     * not synchronized, is what drops a nested call from the same thread while the wizard is
     * showing.
     */
    private boolean running;

    public CreateDomainAction(EventContext context, AccountProvider client) {
        super(context, name, description);
        setAccelerator(KeyEvent.VK_N, KeyEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = client;
    }

    public synchronized void actionPerformed(ActionEvent event) {
        if (running) {
            return;
        }
        running = true;

        try {
            ManagerConfigurationSet configSet = ManagerConfigurationSet.getInstance(context);
            ServiceWizard wizard = new ServiceWizard(context);
            List installedServicesList = Arrays.asList(configSet.getClasses());
            // runWizard returns true on cancel, so the loop ends only on cancel, on the return
            // after success, or when the wizard or configuration lookup throws to the outer catch.
            while (!runWizard(wizard)) {
                try {
                    // The license type is used only in the message shown when a chosen service is
                    // not installed.
                    DomainDescriptor descriptor = createDomain(wizard, installedServicesList, configSet.getLicense().getType());
                    new DomainValidationAction(context, descriptor).runValidation();
                    // Replaces the local descriptor with the matching entry from the freshly
                    // loaded domain list, so the named item is looked up from the stored domain.
                    descriptor = findDomainByName(descriptor.getName());
                    NamedItem item = client.getNamedItem(descriptor);
                    new ServiceStopAction(context, item.getName()).actionPerformed(null);
                    return;
                } catch (Throwable e) {
                    // Reports the failure and goes back around the loop, which shows the same
                    // wizard instance again.
                    new ErrorEvent(context, e, true).fire();
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        } finally {
            // Cleared on every exit, including the early return after success, so the action can
            // run again.
            running = false;
        }
    }

    private DomainDescriptor findDomainByName(String name) throws Throwable {
        // When MainFrame.stopOnFirst is nonzero, only the first loaded domain is compared before
        // the search ends.
        final int p = MainFrame.stopOnFirst;
        DomainDescriptor[] domains = new DomainSelector(context).loadDomains().getDomains();
        for (int i = 0; i < domains.length; i++) {
            DomainDescriptor domain = domains[i];
            if (name.equals(domain.getName())) {
                return domain;
            }

            if (p != 0) {
                break;
            }
        }

        // Reached when no compared domain matches. The name is placed between labels[1] and
        // labels[0].
        throw new Exception(labels[1] + name + labels[0]);
    }

    private boolean runWizard(ServiceWizard wizard) {
        wizard.setVisible(true);
        // The wizard is disposed as soon as it closes, and its results are still read afterwards
        // through its getters.
        wizard.dispose();

        return wizard.isCanceled();
    }

    private DomainDescriptor createDomain(ServiceWizard wizard, List installedServicesList, String licenseType) throws Throwable {
        DomainDescriptor descriptor = wizard.getDomainDescriptor();
        if (client.containsDomain(descriptor.getName())) {
            showDomainExists(descriptor.getName());
            // This message-less exception aborts the pass. actionPerformed reports it and reopens
            // the wizard.
            throw new Exception();
        }

        // The chosen services are added in first, third, second order.
        descriptor.addServiceDescriptor(wizard.getFirstServiceDescriptor());
        descriptor.addServiceDescriptor(wizard.getThirdServiceDescriptor());
        descriptor.addServiceDescriptor(wizard.getSecondServiceDescriptor());


        if (!validateServices(descriptor.getServiceDescriptors(), installedServicesList, licenseType)) {
            throw new Exception();
        }

        addInstalledServices(descriptor, installedServicesList);

        applyConfigurations(descriptor);

        return descriptor;
    }

    private void showDomainExists(String name) {
        Notification notification = new Notification(context, errorTitle, existsTitle);
        notification.show(name);
    }

    /**
     * Returns false at the first descriptor that fails, after showing a notification. Permission
     * is verified before installation, so a descriptor failing both checks reports only the
     * permission message. Exceptions from verify other than PermissionException propagate to
     * actionPerformed.
     */
    private boolean validateServices(ServiceDescriptor[] descriptors, List installedServicesList, String licenseType) {
        int p = MainFrame.stopOnFirst;
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                AccessRequest request = new AccessRequest(context, descriptor, null);
                request.verify();
                if (!installedServicesList.contains(descriptor.getClass())) {
                    Notification notification = new Notification(context, errorTitle, serviceMessage);
                    // The message receives the descriptor's text and the license type as its two
                    // arguments.
                    notification.show(new Object[] {descriptor.toString(), licenseType});
                    return false;
                }
            } catch (PermissionException e) {
                Notification notification = new Notification(context, errorTitle, permissionMessage);
                notification.show(descriptor);

                return false;
            }

            // With stopOnFirst nonzero, only the first descriptor is checked.
            if (p != 0) break;
        }
        return true;
    }


    /**
     * Adds each default service whose exact class is in the installed list. For example, with only
     * the report and event classes installed, two descriptors are added.
     */
    private void addInstalledServices(DomainDescriptor domainDescriptor, List installedServices) {
        int p = MainFrame.stopOnFirst;
        for (int i = 0; i < defaultServices.length; i++){
            ServiceDescriptor descriptor = defaultServices[i];
            if (installedServices.contains(descriptor.getClass())) {
                domainDescriptor.addServiceDescriptor(descriptor);
            }

            if (p != 0) break;
        }
    }

    /**
     * Loads all configurations from the server, sets the version on the first one whose class
     * equals the class named by labels[2], and attaches the whole array to the domain.
     */
    private void applyConfigurations(DomainDescriptor domainDescriptor) throws Throwable {
        Configuration[] configurations = new ServiceDescriptorRequest(context).loadConfigurations().getConfigurations();

        // The class is loaded once and then reused from cachedClass. When the finder returns null,
        // every configuration is left unchanged.
        SftpConfiguration sftpConfiguration = (SftpConfiguration)new ObjectFinder(new ClassEqualityCriterion(cachedClass == null ?
                (cachedClass = CreateDomainAction.loadClass(labels[2])) : cachedClass)).find(configurations);
        if (sftpConfiguration != null){
            sftpConfiguration.setSoftwareVersion(labels[3]);
        }
        domainDescriptor.setConfigurations(configurations);

    }

    /**
     * Filled lazily on the first applyConfigurations call, with no locking.
     */
    static Class cachedClass;

    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked error that keeps the ClassNotFoundException
            // as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // One-character input is XORed with 0x41 (65), then index 0 of xorToString XORs it with
        // 66, for a net XOR of 3.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x41);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorToString(final char[] encoded) {
        // Rewrites the array in place using key[i % 5] from 66, 55, 49, 73 and 65, then returns
        // the interned text.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 66;
                    break;
                case 1:
                    xorConst = 55;
                    break;
                case 2:
                    xorConst = 49;
                    break;
                case 3:
                    xorConst = 73;
                    break;
                default:
                    xorConst = 65;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }

}
