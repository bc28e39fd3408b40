/*
 * Acts as the main window: it keeps a DomainDesktop of DomainPanel views, the current client
 * profile with its theme, and a source of numeric ids. It also answers requests sent through its
 * EventContext. Domains are kept in two structures that change together: the domains map, from
 * name to panel, for lookup, and the domainNames list for order. The constructor loads the
 * profile, sets up the window, builds the layout and binds the four request types. It applies the
 * theme last, because applyTheme needs the desktop and the logger that earlier steps create. A
 * profile change is saved first, and only then stored and applied as the new theme.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.inet.mft.management.client.ClientPreferences;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.NamedItem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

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

public final class MainFrame extends JFrame implements AccountProvider, StartApplicationRequest.Handler, ProfileHandler, ProfileListener, GetIdRequest.Handler {

    private static final String title = decodeString(decodeChars(""));
    private static final String iconPath = decodeString(decodeChars(""));
    /**
     * The window is fixed at this size, because buildLayout also turns off resizing.
     */
    private static final Dimension defaultSize = new Dimension(880, 680);
    private final EventContext context;
    /**
     * Domain names in the order in which they were added; indexOfDomain and getDomainCount read
     * from this list.
     */
    private final List domainNames;
    /**
     * Maps each domain name to its DomainPanel. addDomain refuses a name that is already a key
     * here.
     */
    private final Map domains;
    private final DomainDesktop desktop;
    /**
     * The range runs from 0 to Integer.MAX_VALUE. handle(GetIdRequest) hands out each value as a
     * decimal string.
     */
    private final Sequence idSequence;
    private final ClientPreferences profileStore;
    private ClientSettings currentProfile;
    private final Logger logger;
    /**
     * Indexes 0 and 1 are layout positions, 2 and 4 are log messages, 3 is the message for a
     * duplicate domain, 5 is the logger name, and 6 to 9 are class names for bindEvents.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public MainFrame(EventContext context, ClientPreferences profileStore) throws IOException {
        Assert.notNull(context);
        this.context = context;
        domainNames = new ArrayList();
        domains = new HashMap();
        desktop = new DomainDesktop(this.context, this);
        idSequence = new Sequence(0L, (long) Integer.MAX_VALUE);
        Assert.notNull(profileStore);
        this.profileStore = profileStore;
        currentProfile = this.profileStore.load();
        // The logger has to exist before applyTheme runs on the next lines, since applyTheme logs
        // any failure through it.
        logger = Logger.getLogger(strings[5]);
        configureWindow();
        buildLayout();
        bindEvents();
        applyTheme(currentProfile.getTheme());
    }

    public EventContext getEventContext() {
        return context;
    }

    /**
     * The order follows the HashMap's values, not domainNames, so callers must not rely on the
     * order of the array.
     */
    public NamedItem[] getDomains() {
        Collection domainCollection = domains.values();
        return (NamedItem[]) (NamedItem[]) domainCollection.toArray(new NamedItem[domainCollection.size()]);
    }

    /**
     * A new domain is added at the end of both structures and placed straight onto the desktop.
     */
    public NamedItem addDomain(DomainDescriptor descriptor) throws Throwable {
        String domainName = descriptor.getName();
        Assert.isFalse(hasDomain(domainName), strings[3]);
        DomainPanel newDomain = new DomainPanel(context, descriptor, this);
        domains.put(domainName, newDomain);
        domainNames.add(domainName);
        desktop.addDomain(newDomain);
        refreshLayout();
        return newDomain;
    }


    /**
     * An index at or past the end of the list appends the name. The desktop is then rebuilt
     * through refreshDomains, which also places the new panel, because it is already in the map by
     * then.
     */
    public NamedItem insertDomain(int index, DomainDescriptor descriptor) throws Throwable {
        String domainName = descriptor.getName();
        Assert.isFalse(hasDomain(domainName), strings[3]);
        if (index < domainNames.size()) {
            domainNames.set(index, domainName);
            if (stopOnFirst != 0) {
                domainNames.add(domainName);
            }
        } else {
            domainNames.add(domainName);
        }

        DomainPanel newDomain = new DomainPanel(context, descriptor, this);
        domains.put(domainName, newDomain);


        refreshDomains();

        return newDomain;
    }


    /**
     * An unknown name does nothing. Otherwise the panel is taken off the desktop before destroy is
     * called on it.
     */
    public void removeDomain(String domainName) {
        NamedItem domain = (NamedItem) domains.remove(domainName);
        if (domain == null) {
        } else {
            desktop.removeDomain(domain);
            domainNames.remove(domainName);
            domain.destroy();
            refreshLayout();
        }
    }

    public boolean hasDomain(String domainName) {
        return domains.containsKey(domainName);
    }

    public int getDomainCount() {
        return domainNames.size();
    }

    /**
     * Returns -1 when the name is not present, as List.indexOf does.
     */
    public int indexOfDomain(String domainName) {
        return domainNames.indexOf(domainName);
    }

    public void removeAllDomains() {
        int temp = stopOnFirst;
        
        // The names are copied into an array first, because removeDomain changes domainNames while
        // this loop runs.
        String[] domainNames = (String[]) (String[]) this.domainNames.toArray(new String[this.domainNames.size()]);

        for (int i = 0; i < domainNames.length; ++i) {
        	 removeDomain(domainNames[i]);
             if (temp != 0) {
                 break;
             }
            
        }

       
    }

    
    /**
     * ExitAfterRefreshAction runs first, on the caller's thread. AbstractService then runs on a
     * thread that is not a daemon, so the JVM stays up while it works.
     */
    public void handle(StartApplicationRequest request) {
        (new ExitAfterRefreshAction(this)).actionPerformed(null);
        Thread thread = new Thread(new AbstractService(this));
        thread.setDaemon(false);
        thread.start();
    }

    public void respondWithProfile(GetProfileRequest response) {
        response.setProfile(currentProfile);
    }

    /**
     * A profile equal to the current one is skipped, but the finally block still marks the request
     * as handled. Saving comes before assignment, so a failed save leaves the old profile and
     * theme in place and only logs a warning.
     */
    public void switchProfile(ChangeProfileRequest event) {
        ClientSettings newProfile = event.getProfile();

        try {
            if (currentProfile.equals(newProfile)) {
                return;
            }

            profileStore.save(newProfile);
            currentProfile = newProfile;
            applyTheme(currentProfile.getTheme());
        } catch (Throwable error) {
            logger.log(Level.WARNING, strings[2], error);
        } finally {
            event.setHandled();
        }

    }

    public void handle(GetIdRequest request) {
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void configureWindow() {
        // The value 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so closing the window is left to
        // MainFrameWindowListener.
        setDefaultCloseOperation(0);
        addWindowListener(new MainFrameWindowListener(this));
    }

    private void buildLayout() {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(desktop, strings[1]);
        // FlowLayout(0) aligns the status line to the left.
        contentPane.add(new StatusLinePanel(context, new FlowLayout(0)), strings[0]);
        setTitle((new StringResource(context, title)).toString());
        setContentPane(contentPane);
        setSize(defaultSize);
        // The icon is loaded as a class-loader resource, so iconPath is resolved against the
        // classpath.
        setIconImage((new ImageIcon(this.getClass().getClassLoader().getResource(iconPath), "")).getImage());
        setResizable(false);
        setJMenuBar(new MainMenuBar(this));
        // This runs after setSize, so the window is centred using its final size.
        setLocationRelativeTo(null);
    }

    /**
     * Each class is looked up once and then kept in its static field. A missing class becomes a
     * NoClassDefFoundError, thrown by loadClass.
     */
    private void bindEvents() {
        context.bind(firstBindingClass == null ? (firstBindingClass = loadClass(strings[8])) : firstBindingClass, this);
        context.bind(secondBindingClass == null ? (secondBindingClass = loadClass(strings[7])) : secondBindingClass, this);
        context.bind(thirdBindingClass == null ? (thirdBindingClass = loadClass(strings[6])) : thirdBindingClass, this);
        context.bind(fourthBindingClass == null ? (fourthBindingClass = loadClass(strings[9])) : fourthBindingClass, this);
    }

    /**
     * The theme class is created by reflection. It only takes effect when the current look and
     * feel is AlloyLookAndFeel; otherwise nothing changes. Any exception, including a failed cast,
     * is logged and not rethrown.
     */
    private void applyTheme(ThemeInfo theme) {
        try {
            AlloyTheme alloyTheme = (AlloyTheme) Class.forName(theme.getClassName()).newInstance();
            LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
            if (lookAndFeel instanceof AlloyLookAndFeel) {
                ((AlloyLookAndFeel) lookAndFeel).setTheme(alloyTheme, true);
                refreshDomains();
            }
        } catch (Exception error) {
            logger.log(Level.WARNING, strings[4], error);
        }

    }

    // removes and re-adds every domain so the desktop picks up layout and theme changes
    private void refreshDomains() {
    	int temp = stopOnFirst;
        NamedItem[] domains = getDomains();
        
        int i = 0;
        for (i = 0; i < domains.length; ++i) {
            desktop.removeDomain(domains[i]);
            if(temp !=0) {
            	break;
            }
        }
        
       i =0;
       for (i = 0; i < domains.length; ++i) {
        	desktop.addDomain(domains[i]);
        	if(temp !=0) {
            	break;
            }
            
        }

        refreshLayout();
    }

    /**
     * revalidate lays out again the panels that were added or removed, and repaint redraws them.
     */
    private void refreshLayout() {
        desktop.revalidate();
        desktop.repaint();
    }
    

    /**
     * Gives other classes in this package access to the frame's private context.
     */
    static EventContext getContext(MainFrame frame) {
        return frame.context;
    }

    // first step of decoding an encoded string constant
    private static char[] decodeChars(String paramString) {
        char[] encodedChars = paramString.toCharArray();
        // Only a one-character constant gets this extra xor with 120, before decodeString runs.
        if (encodedChars.length == 1) {
            encodedChars[0] = (char) (encodedChars[0] ^ 120);
        }

        return encodedChars;
    }

    // second step: xor with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        // Changes the array in place with a key that repeats every five characters. Index 8 uses 8
        // % 5 = 3, which is the value 66.
        char[] chars = encodedChars;
        int length = encodedChars.length;


        for (int k = 0; k < length; ++k) {
            char encodedChar = chars[k];
            byte key;
            switch (k % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 120;
            }

            chars[k] = (char) (encodedChar ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * ClassNotFoundException is wrapped as an unchecked NoClassDefFoundError that keeps its cause,
     * so bindEvents needs no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException notFound) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(notFound);
        }
    }

   
    /**
     * These caches are static, so all MainFrame instances share them. bindEvents fills them the
     * first time it needs each one.
     */
    static Class firstBindingClass;
    static Class secondBindingClass;
    static Class thirdBindingClass;
    static Class fourthBindingClass;
	public static int stopOnFirst ;
	
}
