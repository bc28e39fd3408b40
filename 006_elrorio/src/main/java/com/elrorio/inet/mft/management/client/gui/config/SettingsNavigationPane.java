/*
 * Builds a tree-navigation settings pane from seven item panels, each seeded from the
 * ValidatingEditor or the ManagerSession passed to the constructor. The constructor creates every
 * item; populateTree then lists their labels under the root, and addPanelsToTree attaches the
 * panels in the same sequence. collectConfiguration and collectPreferences write the edited values
 * back into those same two objects and return them, so callers get the originals mutated rather
 * than new instances. isCorrect combines checks from four of the items.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ValidatingEditor;

import com.elrorio.inet.mft.management.client.gui.AccountSources;
import com.elrorio.inet.mft.management.client.gui.ManagerSession;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class SettingsNavigationPane extends TreeNavigationPane implements Verifiable {

    // << Constants >>

    private final static Icon icon = new ImageIcon(
            loadClass(decodeString(prepareChars(""))).getResource(
            decodeString(prepareChars(""))),
            ""
    );


    // << Instance >>

    private final ValidatingEditor configuration;
    private final ManagerSession preferences;

    private final ManagerItem generalPanel;
    private final ManagerSecurityItem serverPanel;
    private final WebItem aliasPanel;
    private final TabbedTreeItem optionsPanel;
    private final EmailTreeItem securityPanel;
    private final FailoverServiceItem notificationPanel;
    private final ClientItem advancedPanel;

    /**
     * Resource keys for the general item's two text arguments, resolved through StringResource in
     * the constructor.
     */
    private static final String[] strings = new String[]{
        decodeString(prepareChars("")), // 0
        decodeString(prepareChars(""))
    };

    // Constructor -------------------------------------------------------
    public SettingsNavigationPane(final EventContext context,
                                  final ValidatingEditor config,
                                  final ManagerSession prefs) throws Throwable {
        // The root is an IconTreeItem, and populateTree and addPanelsToTree cast getRootComponent
        // back to that type.
        super(new IconTreeItem(context));

        this.configuration = config;
        this.preferences = prefs;

        this.generalPanel = new ManagerItem(
                context, icon,
                new StringResource(context, strings[0]).toString(),
                new StringResource(context, strings[1]).toString(),
                true,
                prefs.getConfiguration(),
                prefs.isEnabled()
        );
        this.serverPanel = new ManagerSecurityItem(
                context,
                config.getManagerConfiguration(),
                config.getSecurityConfiguration()
        );
        // AccountSources.load runs here during construction, so the key-pair aliases are read
        // once, when the pane is built.
        this.aliasPanel = new WebItem(
                context,
                AccountSources.load(context).getKeyPairMap().getAliases(),
                config.getServiceNames(),
                config.getWebConfiguration(),
                config.getTaggedProperties(),
                config.getData()
        );
        this.optionsPanel = new TabbedTreeItem(context, config.getTags());
        this.securityPanel = new EmailTreeItem(
                context,
                config.getEmailConfiguration(),
                config.getProperties()
        );
        this.notificationPanel = new FailoverServiceItem(context, config.getFailoverConfiguration());
        this.advancedPanel = new ClientItem(context, prefs.getClient());

        // populateTree runs before addPanelsToTree, so each label is registered in the root before
        // its panel is attached.
        populateTree();
        addPanelsToTree();
    }
    //======================================================================
    // Verifiable

    public boolean isCorrect() {
        // Evaluates left to right and stops at the first false. The general and server items
        // answer isCorrect, while the email item contributes isEnabled and the failover item
        // contributes isConfigured.
        return generalPanel.isCorrect()
                && serverPanel.isCorrect()
                && securityPanel.isEnabled()
                && notificationPanel.isConfigured();
    }

    /**
     * Copies the current values of the five editor-backed items into the stored configuration
     * object. The general and client items are left out because collectPreferences reads them.
     */
    public ValidatingEditor collectConfiguration() {
        configuration.setManagerConfiguration(serverPanel.getManagerConfiguration());
        configuration.setSecurityConfiguration(serverPanel.getSecurityConfiguration());
        configuration.setWebConfiguration(aliasPanel.getWebConfiguration());
        configuration.setTaggedProperties(aliasPanel.getFileProperties());
        configuration.setData(aliasPanel.getFileData());
        configuration.setTags(optionsPanel.getValues());
        configuration.setEmailConfiguration(securityPanel.getConfiguration());
        configuration.setProperties(securityPanel.getProperties());
        configuration.setFailoverConfiguration(notificationPanel.getConfiguration());

        return configuration;
    }

    public ManagerSession collectPreferences() {
        preferences.setConfiguration(generalPanel.getConfiguration());
        // The stored enabled flag is taken from generalPanel.isLocked.
        preferences.setEnabled(generalPanel.isLocked());
        preferences.setClient(advancedPanel.getSettings());

        return preferences;
    }

    private void populateTree() {
        IconTreeItem root = (IconTreeItem) getRootComponent();
        // The general item supplies getDescription as its second argument, while the other six
        // supply getTitle.
        root.addItem(generalPanel.toString(), generalPanel.getDescription());
        root.addItem(serverPanel.toString(), serverPanel.getTitle());
        root.addItem(aliasPanel.toString(), aliasPanel.getTitle());
        root.addItem(securityPanel.toString(), securityPanel.getTitle());
        root.addItem(notificationPanel.toString(), notificationPanel.getTitle());
        root.addItem(optionsPanel.toString(), optionsPanel.getTitle());
        root.addItem(advancedPanel.toString(), advancedPanel.getTitle());
        // update is called once, after all seven items have been added.
        root.update();
    }

    private void addPanelsToTree() {
        IconTreeItem root = (IconTreeItem) getRootComponent();
        addComponent(root, generalPanel);
        addComponent(root, serverPanel);
        addComponent(root, aliasPanel);
        addComponent(root, securityPanel);
        addComponent(root, notificationPanel);
        addComponent(root, optionsPanel);
        addComponent(root, advancedPanel);
    }

    // Static -------------------------------------------------------------

    static Class loadClass (String s) {
        try
        {
          // The one-argument forName loads through the class loader of this class and initializes
          // the named class.
          return Class.forName (s);
        }
        catch (java.lang.ClassNotFoundException e)
        {
          // Wraps the checked exception as a NoClassDefFoundError with the original as its cause,
          // so it can escape the static icon initializer. Being an Error, it propagates from class
          // initialization unwrapped.
          throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra XOR with 0x11, the same key decodeString
        // applies at index 4. Longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x11;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5. For a six-character
     * array, index 5 wraps back to the '`' key. Interning makes equal results share one String
     * instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i<len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= (char) '`';
                    break;
                case 1:
                    chars[i] ^= (char) 'C';
                    break;
                case 2:
                    chars[i] ^= (char) '<';
                    break;
                case 3:
                    chars[i] ^= (char) 0x1f;
                    break;
                case 4:
                    chars[i] ^= (char) 0x11;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
