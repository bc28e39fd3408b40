/*
 * Tab page for one domain, built from a DomainDescriptor: a service selection tab, a syslog
 * subsystem tab, a log configuration tab and a counts tab, plus a button row and a popup menu for
 * two actions. The constructor picks the current service and subsystem descriptors from the domain
 * and loads the available descriptors synchronously through an AuthEvent, then binds the panel
 * into the EventContext under a class loaded by name. commit snapshots what the views show into
 * the descriptor fields and revert pushes those snapshots back into the views, so commit must run
 * before a later revert can keep the edits. Class objects are loaded by name on first use and
 * cached in static fields, and destroy unbinds the panel again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.AccessRequest;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ServiceBindingDescriptor;
import com.elrorio.inet.mft.subsystems.SyslogServicePanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainDetailPanel2 extends AbstractServicePanel implements TabItem {
    /**
     * Resource keys for the selection panel's labels and the classpath location of the tab icon.
     */
    private static final String nameLabelKey = unscramble(scramble(""));
    private static final String descriptionLabelKey = unscramble(scramble(""));
    private static final String iconPath = unscramble(scramble(""));

    /**
     * Last committed descriptors, which revert restores; either may be null when the domain holds
     * no matching service.
     */
    private ServiceDescriptor descriptor, subsystemDescriptor;
    private final ServiceSelectionPanel serviceConfigPanel;
    private final SyslogServicePanel subsystemPanel;
    private final LogConfigurationPanel logConfigPanel;
    private final CountPanel detailsPanel;
    private final Action primaryAction;
    private final Action secondaryAction;
        /**
         * Class objects cached lazily by the `x == null ? (x = loadClass(...)) : x` pattern used
         * throughout.
         */
        static Class ownerClass;
        static Class serviceDescriptorClass;
        static Class managerClass;
        static Class boundClass;
        static Class firstServiceClass;
        static Class secondServiceClass;
        public static int flag;
    
        /**
         * Shared strings: index 0 is the permission denial message, 1, 3, 4, 6 and 7 are class
         * names for loadClass, 2 is the selection panel's first argument, and 5 is the button
         * row's layout position.
         */
        private static final String[] strings = {
                unscramble(scramble("")), // 0
                unscramble(scramble("")), // 1
                unscramble(scramble("")), // 2
                unscramble(scramble("")), // 3
                unscramble(scramble("")), // 4
                unscramble(scramble("")), // 5
                unscramble(scramble("")), // 6
                unscramble(scramble(""))  // 7
        };

    /**
     * Built at class initialisation: the resource path is resolved through the class loader of a
     * class loaded by name, and that class is cached in ownerClass.
     */
    private static final Icon icon = new ImageIcon((ownerClass == null
            ? (ownerClass = loadClass(unscramble(scramble("")))) : ownerClass)
            .getClassLoader().getResource(iconPath), "");

    /**
     * Declares Throwable because the AuthEvent runs synchronously inside the constructor, and
     * loadClass can also fail here.
     */
    public DomainDetailPanel2(EventContext context, DomainDescriptor domainDescriptor) throws Throwable {
        super(context, domainDescriptor.getName());
        int currentFlag = DomainDetailPanel2.flag;
        this.descriptor = findServiceDescriptor(domainDescriptor);
        // Looks up the subsystem descriptor by a single class loaded by name.
        this.subsystemDescriptor = domainDescriptor.findServiceDescriptor((serviceDescriptorClass == null ?
                (serviceDescriptorClass = loadClass(strings[3])) : serviceDescriptorClass));
        // The selectable descriptors come from an AuthEvent for this domain and manager class,
        // which is run to completion before the panel is built.
        this.serviceConfigPanel = new ServiceSelectionPanel(strings[2], new StringResource(this.context, nameLabelKey).toString(),
            new StringResource(this.context, descriptionLabelKey).toString(), new AuthEvent(this.context, domainDescriptor.getName(),
          (managerClass == null ? (managerClass = loadClass(strings[4])) : managerClass)).runAndWait().getDescriptors(),
              true);
        this.serviceConfigPanel.applyRecommendedBorder();
        this.subsystemPanel = new SyslogServicePanel(this.context);
        this.logConfigPanel = new LogConfigurationPanel(this.context, domainDescriptor.getConfigurations());
        this.detailsPanel = new CountPanel(this.context, domainDescriptor.getName());
        this.primaryAction = new ServiceStartAction3(this.context, this);
        this.secondaryAction = new DelegatingAction(this.context, this);
        this.tabbedPane.addTab(serviceConfigPanel.toString(), this.serviceConfigPanel);
        this.tabbedPane.addTab(this.subsystemPanel.toString(), this.subsystemPanel);
        this.tabbedPane.addTab(logConfigPanel.toString(), this.logConfigPanel);
        this.tabbedPane.addTab(detailsPanel.toString(), this.detailsPanel);
        // createButtonPanel reads primaryAction and secondaryAction, so it must come after they
        // are assigned.
        this.add(createButtonPanel(), strings[5]);
        // The views are filled only after all tabs exist, showing the descriptors found above.
        this.serviceConfigPanel.selectDescriptor(this.descriptor);
        this.subsystemPanel.setDescriptor(this.subsystemDescriptor);
        // Registers this panel in the context under the loaded class; destroy removes it again.
        this.context.bind((boundClass == null ? (boundClass = loadClass(strings[1])) : boundClass), this);
        if (currentFlag != 0) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Uses && so the subsystem panel is not validated once the service selection fails.
     */
    public boolean areSettingsCorrect() {
        return this.serviceConfigPanel.isCorrect() && this.subsystemPanel.isCorrect();
    }

    /**
     * Returns null instead of a descriptor when the selection does not validate.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return serviceConfigPanel.isCorrect() ? this.serviceConfigPanel.getSelectedDescriptor() : null;
    }

    public LogConfiguration getLogConfiguration() {
        return this.logConfigPanel.buildConfiguration();
    }

    public ServiceBindingDescriptor getSubsystem() {
        // Returns null when the subsystem panel does not validate; otherwise it builds a fresh
        // descriptor each call.
        return this.subsystemPanel.isCorrect() ? (ServiceBindingDescriptor)this.subsystemPanel.createDescriptor() : null;
    }

    public void commit() {
        this.descriptor = this.serviceConfigPanel.getSelectedDescriptor();
        this.subsystemDescriptor = this.subsystemPanel.createDescriptor();
        this.logConfigPanel.saveFromView();
    }

    public void revert() {
        this.serviceConfigPanel.selectDescriptor(this.descriptor);
        this.subsystemPanel.setDescriptor(this.subsystemDescriptor);
        this.logConfigPanel.loadIntoView();
    }

    // Denies requests from other panels for the descriptor this panel holds.
    public void checkPermission(AccessRequest request) {
        // Nothing is denied while this panel holds no descriptor.
        if (this.descriptor != null) {
            // The panel's own requests always pass; another requester is denied only when it asks
            // for an equal descriptor.
            if (this != request.getRequester() && this.descriptor.equals(request.getRequestedDescriptor())) {
                request.setDenied(new PermissionException(strings[0]));
            }
        }
    }

    /**
     * A new popup is built on each call; both items share the actions used by the buttons, so
     * their enabled state matches.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item1 = new JMenuItem(this.primaryAction);
        item1.setFont(item1.getFont().deriveFont(Font.PLAIN));
        menu.add(item1);
        JMenuItem item2 = new JMenuItem(this.secondaryAction);
        item2.setFont(item2.getFont().deriveFont(Font.PLAIN));
        menu.add(item2);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Takes the selection panel's text, which is also used as the first tab's title and as
     * getText.
     */
    public String toString() {
        return this.serviceConfigPanel.toString();
    }

    public void destroy() {
        // The same class lookup is used as in the constructor, so the unbind matches the earlier
        // bind.
        this.context.unbind((boundClass == null ? (boundClass = loadClass(strings[1])) : boundClass), this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] {new JButton(primaryAction), new JButton(secondaryAction)}, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private ServiceDescriptor findServiceDescriptor(DomainDescriptor domainDescriptor) {
        // Searches by two service classes at once and keeps only the first match, or null when
        // none is found.
        ServiceDescriptor[] serviceDescriptors = domainDescriptor.findServiceDescriptors(new Class[]{
            (firstServiceClass == null ? (firstServiceClass = loadClass(strings[6])) : firstServiceClass),
            (secondServiceClass == null ? (secondServiceClass = loadClass(strings[7])) : secondServiceClass)
        });
        return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
    }
    
     /**
      * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its
      * cause, thrown unchecked through sneakyThrow.
      */
     static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      throw sneakyThrow(error.initCause(e)); 
    } 
  }
  
  private static char[] scramble(String value) {
    char[] bytes = value.toCharArray();
    int i = 0, len;
    // Only a one-character input is changed, its char XORed with 0x31; other lengths pass through
    // unchanged.
    if ((len = bytes.length) == 1) {
      bytes[i] = (char)(bytes[i] ^ 0x31);
    } 
    return bytes;
  }
  
  // Unmasks the string constants with a repeating five-value XOR key.
  private static String unscramble(char[] chars) {
    int i = 0, len;
    for (; i < (len = chars.length); i++) {
      // For example, index 6 gives 6 % 5 = 1 and is XORed with 59.
      chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 102 : (((i % 5 == 1) ? 59 : (((i % 5 == 2) ? 29 : (((i % 5 == 3) ? 86 : 49))))))));
    } 
    return (new String(chars)).intern();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked throwable escape; callers write `throw sneakyThrow(...)`
    // only to satisfy the compiler, since this method never returns.
    throw (T) thrown;
  }
}
