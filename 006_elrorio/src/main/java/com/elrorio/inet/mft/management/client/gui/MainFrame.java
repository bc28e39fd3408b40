/*
 * Provides the client's main window and the registry of connected domains. It keeps two views of
 * the domains: domainPanels maps each name to its DomainPanel2, and domainNames holds the names in
 * order. Each add, insert or remove changes both and updates the node tree in domainTabs. The
 * constructor loads saved settings, builds the window, binds this frame to four event types and
 * applies the saved theme. When the settings change through onTaskChange, they are saved and the
 * theme is applied again. Applying a theme rebuilds the tree so the panels pick up the new look.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StatusLinePanel;

import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.util.gui.tools.ThemeInfo;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.ThemeLocaleStore;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class MainFrame extends JFrame
        implements ClientContext, ApplicationStartedEvent.Handler, ActionEventHandler, TaskEventHandler, GetIdRequest.Handler {

    /**
     * titleKey, iconPath and messages are filled in the static block below, before any instance
     * exists.
     */
    private static final String titleKey;
    private static final Dimension windowSize;
    private static final String iconPath;
    private final EventContext context;
    private final List domainNames;
    /**
     * Holds name-to-panel entries and is the source for getDomains and hasDomain. Its iteration
     * order is not the order of domainNames.
     */
    private final Map domainPanels;
    private final NavigationPane domainTabs;
    /**
     * Hands out the ids used by handle(GetIdRequest). The bounds 0 and 2147483647 cap it at the
     * largest int value.
     */
    private final Sequence idSequence;
    private final ThemeLocaleStore clientConfig;
    /**
     * Holds the settings last applied. onTaskChange replaces it only after a successful save.
     */
    private ClientSettings currentConfig;
    private final Logger logger;
    // Cached event classes bound to this frame, resolved lazily by name
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class fourthEventClass;

    static {
        // The ten decoded values are built in a local array and assigned to the final messages
        // field in a single step.
        String[] values = new String[10];
        titleKey = decode(toXoredChars(""));
        iconPath = decode(toXoredChars(""));
        values[0] = decode(toXoredChars(""));
        values[1] = decode(toXoredChars(""));
        values[2] = decode(toXoredChars(""));
        values[3] = decode(toXoredChars(""));
        values[4] = decode(toXoredChars(""));
        values[5] = decode(toXoredChars(""));
        values[6] = decode(toXoredChars(""));
        values[7] = decode(toXoredChars(""));
        values[8] = decode(toXoredChars(""));
        values[9] = decode(toXoredChars(""));
        messages = values;

        // Matches the fixed window size, since buildLayout also makes the frame non-resizable.
        windowSize = new Dimension(880, 680);
    }

    public MainFrame(EventContext context,
            ThemeLocaleStore mftc) throws IOException {
        Assert.notNull(context);
        this.context = context;
        domainNames = new ArrayList();
        domainPanels = new HashMap();
        domainTabs = new NavigationPane(context, this);
        idSequence = new Sequence(0L, 2147483647L);
        Assert.notNull(mftc);
        clientConfig = mftc;
        // The settings must be loaded before the frame is built, because applyTheme needs
        // currentConfig at the end.
        currentConfig = clientConfig.load();
        // The logger is created before the build steps so that applyTheme can log a failure during
        // construction.
        logger = Logger.getLogger(messages[3]);

        initWindow();
        buildLayout();
        bindEvents();
        // The theme is applied last so that refreshDomains works on the finished domainTabs. No
        // domains exist yet, so only a revalidate happens.
        applyTheme(currentConfig.getTheme());
    }

    public EventContext getContext() {
        return context;
    }

    /**
     * Returns the panels in HashMap order. An empty registry gives an empty array, never null.
     */
    public DomainConnection[] getDomains() {
        Collection collection = domainPanels.values();
        return (DomainConnection[]) collection.toArray(new DomainConnection[collection.size()]);
    }

    public DomainConnection addDomain(DomainDescriptor domainInfo) throws Throwable {
        String name = domainInfo.getName();

        // A duplicate name fails the assertion before any state changes.
        Assert.isFalse(hasDomain(name), messages[2]);
        DomainPanel2 panel = new DomainPanel2(context, domainInfo, this);

        domainPanels.put(name, panel);
        domainNames.add(name);

        // The panel is appended to the tree directly. Existing nodes are not rebuilt.
        domainTabs.addServiceNodes(panel);

        revalidateDomains();
        return panel;
    }

    public DomainConnection insertDomain(int index, DomainDescriptor domainInfo) throws Throwable {
        String name = domainInfo.getName();

        Assert.isFalse(hasDomain(name), messages[2]);
        // If index is inside the list, the name already at that position is overwritten by the new
        // name. Otherwise the new name is appended. The tree is then rebuilt from getDomains.
        if (index < domainNames.size()) {
            domainNames.set(index, name);
            if (singleStep) {
                domainNames.add(name);
            }
        } else {
            domainNames.add(name);
        }
        DomainPanel2 panel = new DomainPanel2(context, domainInfo, this);

        domainPanels.put(name, panel);

        refreshDomains();
        return panel;
    }

    public void removeDomain(String name) {
        // An unknown name returns quietly. A known name is removed from the map before its nodes,
        // its list entry and the panel itself are torn down.
        DomainConnection panel = (DomainConnection) domainPanels.remove(name);

        if (panel == null) {
            return;
        }

        domainTabs.removeServiceNodes(panel);
        domainNames.remove(name);

        // The panel is destroyed only after its nodes have left the tree.
        panel.destroy();

        revalidateDomains();
    }

    public boolean hasDomain(String name) {
        return domainPanels.containsKey(name);
    }

    public int getDomainCount() {
        return domainNames.size();
    }

    public int indexOfDomain(String name) {
        return domainNames.indexOf(name);
    }

    public void removeAllDomains() {
        boolean abort = MainFrame.singleStep;
        // Names are copied to an array first, because removeDomain changes domainNames while the
        // loop runs. When singleStep is true, only the first name is removed.
        String[] names = (String[]) (String[]) domainNames.toArray(new String[domainNames.size()]);
        int i = 0;
        while (i < names.length) {
            removeDomain(names[i]);
            i++;
            if (abort) {
                break;
            }
        }
    }

    public void handle(ApplicationStartedEvent e) {
        // The action runs synchronously with a null event before the frame task starts.
        new ExitAfterRefreshAction(this).actionPerformed(null);

        Thread thread = new Thread(new ShowFrameTask(this));
        // A non-daemon thread keeps the JVM alive while ShowFrameTask runs.
        thread.setDaemon(false);
        thread.start();
    }

    public void handleSelection(SelectionEvent ce) {
        ce.setSelection(currentConfig);
    }

    public void onTaskChange(ManagementEvent e) {
        ClientSettings config = e.getTarget();
        try {
            // Settings equal to the current ones are neither saved nor applied, but the finally
            // block still marks the event handled.
            if (currentConfig.equals(config)) {
                return;
            }

            // Saving comes before the assignment, so a failed save leaves currentConfig and the
            // theme unchanged and only logs a warning.
            clientConfig.save(config);

            currentConfig = config;

            applyTheme(currentConfig.getTheme());
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[0], t);
        } finally {
            e.setHandled();
        }
    }

    public void handle(GetIdRequest e) {
        // Each request gets the next sequence value as a decimal string, for example "0", then
        // "1".
        e.setId(Long.toString(idSequence.nextValue()));
    }

    private void initWindow() {
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so closing is left entirely to
        // WindowCloseAdapter.
        setDefaultCloseOperation(0);
        addWindowListener(new WindowCloseAdapter(this));
    }

    private void buildLayout() {
        JPanel workDesk = new JPanel(new BorderLayout());

        workDesk.add(domainTabs, messages[5]);
        // FlowLayout(0) uses FlowLayout.LEFT alignment for the status line.
        workDesk.add(new StatusLinePanel(context, new FlowLayout(0)), messages[4]);

        this.setTitle(new StringResource(context, titleKey).toString());
        this.setContentPane(workDesk);
        this.setSize(windowSize);
        this.setIconImage(new ImageIcon(getClass().getClassLoader().getResource(iconPath), "").getImage());
        this.setResizable(false);
        this.setJMenuBar(new MainMenuBar(this));
        // Passing null centres the window on the screen.
        this.setLocationRelativeTo(null);
    }

    private void bindEvents() {
        // Each event class is loaded by name only on first use and cached in a static field, so
        // later frames reuse it. A missing class surfaces as NoClassDefFoundError from loadClass.
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(messages[8])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(messages[9])) : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(messages[7])) : thirdEventClass, this);
        context.bind(fourthEventClass == null ? (fourthEventClass = loadClass(messages[6])) : fourthEventClass, this);
    }

    private void applyTheme(ThemeInfo theme) {
        try {
            // The theme class is created by reflection through its no-argument constructor. It is
            // applied only when the current look and feel is Alloy. Any failure, including a wrong
            // class type, is logged and ignored.
            Class themeClass = Class.forName(theme.getClassName());
            AlloyTheme alloyTheme = (AlloyTheme) themeClass.newInstance();
            LookAndFeel plaf = UIManager.getLookAndFeel();
            if ((plaf instanceof AlloyLookAndFeel)) {
                ((AlloyLookAndFeel) plaf).setTheme(alloyTheme, true);
                refreshDomains();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    private void refreshDomains() {
        boolean abort = MainFrame.singleStep;
        // Removes every panel's nodes and then adds them back in getDomains order, so tree order
        // follows the HashMap and not domainNames. When singleStep is true, each pass handles only
        // the first panel.
        DomainConnection panels[] = getDomains();
        int index = 0;
        while (index < panels.length) {
            domainTabs.removeServiceNodes(panels[index]);
            index++;
            if (abort) {
                break;
            }
        }
        index = 0;
        while (index < panels.length) {
            domainTabs.addServiceNodes(panels[index]);
            index++;
            if (abort) {
                break;
            }
        }
        revalidateDomains();
    }

    private void revalidateDomains() {
        domainTabs.revalidate();
        domainTabs.repaint();
    }

    static EventContext getContext(MainFrame frame) {
        return frame.context;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the original as its cause,
     * so callers need no checked handler.
     */
    static Class loadClass(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(e);

            throw err;
        }
    }

    /**
     * XORs the character with 50 only when the string has exactly one character.
     */
    private static char[] toXoredChars(String s) {
        char[] cc = s.toCharArray();

        if (cc.length == 1) {
            cc[0] ^= 50;
        }

        return cc;
    }

    /**
     * Rewrites the array in place, XORing each char with one of five values chosen by index modulo
     * 5. For example, index 7 falls in case 2 and uses 72. The result is interned.
     */
    private static String decode(char[] cc) {
        for (int i = 0; i < cc.length; i++) {
            char c = cc[i];
            int r = i % 5;

            switch (r) {
                case 1:
                    cc[i] = (char) (c ^ 52);
                    break;
                case 2:
                    cc[i] = (char) (c ^ 72);
                    break;
                case 3:
                    cc[i] = (char) (c ^ 55);
                    break;
                case 0:
                    cc[i] = (char) (c ^ 82);
                    break;
                default:
                    cc[i] = (char) (c ^ 50);
            }
        }

        return new String(cc).intern();
    }

    public static boolean singleStep = false;
    private static final String[] messages;
}
