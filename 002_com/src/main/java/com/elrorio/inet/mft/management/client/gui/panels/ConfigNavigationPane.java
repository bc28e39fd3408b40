/*
 * Builds a tree navigation pane whose root holds seven configuration panes, each built from either
 * the settings object or the defaults object passed to the constructor. The constructor creates
 * every pane first. It then registers each pane's title on the root node and attaches the panes as
 * child nodes, so both steps see fully built panes. isCorrect combines validity checks from five
 * of the panes. collectSettings and collectDefaults copy the panes' current values back into the
 * same settings and defaults instances that were passed in and return them, so callers see their
 * own objects changed.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.KeyStoreSettings;
import com.elrorio.inet.mft.management.client.gui.ManagerConfigurationSet;
import com.elrorio.inet.mft.management.client.gui.ManagerConfigurations;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ConfigNavigationPane extends TreeNavigationPane implements Verifiable {
    /**
     * Shared by every instance; it is set once in the static initializer and handed to the first
     * pane.
     */
    private static final Icon icon;

    /**
     * The caller's own instance; collectSettings writes into it and returns this object, not a new
     * one.
     */
    private final ManagerConfigurationSet settings;
    /**
     * The caller's own instance; collectDefaults writes into it and returns this object.
     */
    private final ManagerConfigurations defaults;
    private final AbstractService generalPane;
    private final ManagerServicesNode sessionPane;
    private final WebTab aliasesPane;
    private final StringListNode timeoutPane;
    private final EmailServicesNode loggingPane;
    private final FailoverServicesNode limitsPane;
    private final ServerTab proxyPane;

    /**
     * Two keys that StringResource resolves into the first pane's title and its second text
     * argument; they are decoded once, when the class loads.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public ConfigNavigationPane(EventContext context, ManagerConfigurationSet settings, ManagerConfigurations defaults)
            throws Throwable {
        // The root must be a ResourceNode because populateTree and addNodes cast getRoot() back to
        // that type.
        super(new ResourceNode(context));
        this.settings = settings;
        this.defaults = defaults;
        generalPane = new AbstractService(context, icon, new StringResource(context, strings[0]).toString(),
                new StringResource(context, strings[1]).toString(), true, defaults.getGeneralConfiguration(),
                defaults.getGeneralProperties());
        sessionPane = new ManagerServicesNode(context, settings.getManagerConfiguration(),
                settings.getSecurityConfiguration());
        // Loads the key store settings during construction to get the key pair aliases, so a
        // failure there propagates out of the constructor.
        aliasesPane = new WebTab(context, KeyStoreSettings.load(context).getKeyPairMap().getAliases(),
                settings.getServiceNames(), settings.getWebConfiguration(), settings.getTaggedProperties(),
                settings.getKeystore());
        timeoutPane = new StringListNode(context, settings.getAliases());
        loggingPane = new EmailServicesNode(context, settings.getEmailConfiguration(),
                settings.getProperties());
        limitsPane = new FailoverServicesNode(context, settings.getFailoverConfiguration());
        proxyPane = new ServerTab(context, defaults.getServer());

        // Runs only after every pane field is assigned, because both calls read the panes; titles
        // are registered before the nodes are attached.
        populateTree();
        addNodes();
    }

    /**
     * Returns true only when all five checks pass, and it stops at the first false; timeoutPane
     * and proxyPane take no part.
     */
    public boolean isCorrect() {
        return generalPane.isCorrect() && sessionPane.isCorrect() && aliasesPane.isCorrect()
                && loggingPane.isEmailEnabled() && limitsPane.isEnabled();
    }

    /**
     * Pulls values from four panes into settings in a fixed order, then returns the same settings
     * instance.
     */
    public ManagerConfigurationSet collectSettings() {
        settings.setManagerConfiguration(sessionPane.getManagerConfiguration());
        settings.setSecurityConfiguration(sessionPane.getSecurityConfiguration());
        settings.setWebConfiguration(aliasesPane.getConfiguration());
        settings.setProperties(aliasesPane.getProperties());
        settings.setKeystore(aliasesPane.getData());
        settings.setAliases(timeoutPane.getItems());
        settings.setEmailConfiguration(loggingPane.getEmailConfiguration());
        settings.setProperties(loggingPane.getProperties());
        settings.setFailoverConfiguration(limitsPane.getConfiguration());
        return settings;
    }

    /**
     * Only generalPane and proxyPane feed the defaults; the other panes write to settings in
     * collectSettings.
     */
    public ManagerConfigurations collectDefaults() {
        defaults.setGeneralConfiguration(generalPane.getConfiguration());
        defaults.setGeneralProperties(generalPane.getProperties());
        defaults.setServer(proxyPane.getServer());
        return defaults;
    }

    /**
     * Pairs each pane's toString value with its title text on the root, in the same order that
     * addNodes uses, and calls refresh once after all seven are added.
     */
    private void populateTree() {
        ResourceNode rn = (ResourceNode) getRoot();
        rn.addTitle(generalPane.toString(), generalPane.getTitle());
        rn.addTitle(sessionPane.toString(), sessionPane.getTitle());
        rn.addTitle(aliasesPane.toString(), aliasesPane.getTitle());
        rn.addTitle(loggingPane.toString(), loggingPane.getTitleText());
        rn.addTitle(limitsPane.toString(), limitsPane.getTitle());
        rn.addTitle(timeoutPane.toString(), timeoutPane.getHeaderText());
        rn.addTitle(proxyPane.toString(), proxyPane.getTitle());
        rn.refresh();
    }

    /**
     * Once the static initializer has filled this field, the lookup through loadClass is skipped.
     */
    static Class classCache;

    protected void addNodes() {
        ResourceNode rn = (ResourceNode) getRoot();
        addNode(rn, generalPane);
        addNode(rn, sessionPane);
        addNode(rn, aliasesPane);
        addNode(rn, loggingPane);
        addNode(rn, limitsPane);
        addNode(rn, timeoutPane);
        addNode(rn, proxyPane);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps
     * the original as its cause.
     */
    static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x48;} return target; }
    /**
     * Changes the array from toXorChars in place: character i is XORed with one of five fixed
     * constants chosen by i % 5, so the pattern repeats every five characters. The result is
     * interned.
     */
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x5E; break; case 1: ch ^= 0x46; break; case 2: ch ^= 0x41; break; case 3: ch ^= 0x1E; break; default : ch ^= 0x48; break;} target[i] = ch;} return new String(target).intern();}

    static {
        // Resolves a class by name, loads an image resource relative to it and wraps that image as
        // the shared icon; a missing class surfaces as NoClassDefFoundError during class
        // initialization.
        icon = new ImageIcon((classCache == null ? (classCache = loadClass(
                decodeString(toXorChars("")))) : classCache)
                .getResource(decodeString(toXorChars("")
                )), "");

    }
}
