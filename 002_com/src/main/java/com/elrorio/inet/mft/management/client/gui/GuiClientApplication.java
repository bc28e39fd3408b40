/*
 * Starts the management GUI client. main registers the Bouncy Castle security provider, builds the
 * application context and fires its start request. The constructor sets SSL defaults and builds
 * the action class list from a fixed set plus classes read from a plugin jar. It then attaches
 * several handler objects to this context, installs a shutdown hook and binds two more classes,
 * and fires the init request last. When a class registry asks, the context hands over the metrics,
 * themes, locales, handler classes and action classes kept in fields, and it answers string
 * lookups from an English resource bundle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.inet.mft.management.client.ClassRegistryHandler;
import com.elrorio.inet.mft.management.client.ClientEventHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.GetStringRequest;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Event context that also answers class registry requests and string lookup requests. The only
 * constructor is private, so main is the only place an instance is created.
 */
public final class GuiClientApplication extends CommonEventContext implements ClassRegistryHandler, GetStringRequest.Handler {

    /**
     * Decoded once during class initialization and passed to SSLContextTools.initDefaults at the
     * start of the constructor.
     */
    private static final String sslDefaultsPath = unscramble(scramble(""));
    /**
     * Base name of the bundle that handle(GetStringRequest) searches. It is read on every lookup,
     * and ResourceBundle caches the loaded bundle.
     */
    private static final String bundleBaseName = unscramble(scramble(""));

    /**
     * Four theme entries, each built from a pair of decoded strings. handle(ClassRegistry) passes
     * them on in this order.
     */
    private static final ThemeInfo[] themes = new ThemeInfo[]{
            new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))),
            new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))),
            new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))),
            new ThemeInfo(unscramble(scramble("")), unscramble(scramble("")))
    };

    /**
     * Only English is offered as a default locale. The bundle lookup in handle(GetStringRequest)
     * also uses English, whatever the default locale is.
     */
    private static final Locale[] defaultLocales = new Locale[]{
            Locale.ENGLISH
    };

    /**
     * Every locale the running JVM reports, read once at class initialization and handed to the
     * registry next to the defaults.
     */
    private static final Locale[] availableLocales = Locale.getAvailableLocales();

    /**
     * Thirteen metric instances, created once at class initialization. Every registry request gets
     * this same array in this same order.
     */
    private static final Metrics[] metrics = new Metrics[]{
            new GeneralStatistics(),
            new TopUsers(),
            new TopHosts(),
            new TopErrors(),
            new TopUploads(),
            new TopExternalUploads(),
            new TopDownloads(),
            new TopExternalDownloads(),
            new TopAttachmentsSent(),
            new TopAttachmentsReceived(),
            new HourlyStatistics(),
            new DailyStatistics(),
            new MonthlyStatistics()
    };

    /**
     * Lazy slots for classes loaded by name. Slots 1 to 50 fill handlerClasses, slots 51 to 107
     * fill baseActionClasses, and slots 108 and 109 are filled in the constructor. The pattern
     * "slot == null ? slot = loadClass(...) : slot" loads a class once and reuses it. These fields
     * are declared before the arrays, so they are still null when the arrays are initialized, and
     * every array entry calls loadClass during class initialization.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;
    static Class cachedClass24;
    static Class cachedClass25;
    static Class cachedClass26;
    static Class cachedClass27;
    static Class cachedClass28;
    static Class cachedClass29;
    static Class cachedClass30;
    static Class cachedClass31;
    static Class cachedClass32;
    static Class cachedClass33;
    static Class cachedClass34;
    static Class cachedClass35;
    static Class cachedClass36;
    static Class cachedClass37;
    static Class cachedClass38;
    static Class cachedClass39;
    static Class cachedClass40;
    static Class cachedClass41;
    static Class cachedClass42;
    static Class cachedClass43;
    static Class cachedClass44;
    static Class cachedClass45;
    static Class cachedClass46;
    static Class cachedClass47;
    static Class cachedClass48;
    static Class cachedClass49;
    static Class cachedClass50;
    static Class cachedClass51;
    static Class cachedClass52;
    static Class cachedClass53;
    static Class cachedClass54;
    static Class cachedClass55;
    static Class cachedClass56;
    static Class cachedClass57;
    static Class cachedClass58;
    static Class cachedClass59;
    static Class cachedClass60;
    static Class cachedClass61;
    static Class cachedClass62;
    static Class cachedClass63;
    static Class cachedClass64;
    static Class cachedClass65;
    static Class cachedClass66;
    static Class cachedClass67;
    static Class cachedClass68;
    static Class cachedClass69;
    static Class cachedClass70;
    static Class cachedClass71;
    static Class cachedClass72;
    static Class cachedClass73;
    static Class cachedClass74;
    static Class cachedClass75;
    static Class cachedClass76;
    static Class cachedClass77;
    static Class cachedClass78;
    static Class cachedClass79;
    static Class cachedClass80;
    static Class cachedClass81;
    static Class cachedClass82;
    static Class cachedClass83;
    static Class cachedClass84;
    static Class cachedClass85;
    static Class cachedClass86;
    static Class cachedClass87;
    static Class cachedClass88;
    static Class cachedClass89;
    static Class cachedClass90;
    static Class cachedClass91;
    static Class cachedClass92;
    static Class cachedClass93;
    static Class cachedClass94;
    static Class cachedClass95;
    static Class cachedClass96;
    static Class cachedClass97;
    static Class cachedClass98;
    static Class cachedClass99;
    static Class cachedClass100;
    static Class cachedClass101;
    static Class cachedClass102;
    static Class cachedClass103;
    static Class cachedClass104;
    static Class cachedClass105;
    static Class cachedClass106;
    static Class cachedClass107;
    static Class cachedClass108;
    static Class cachedClass109;

    /**
     * Fifty classes, loaded during static initialization. If any one is missing, the
     * NoClassDefFoundError from loadClass escapes class initialization and main never runs.
     */
    private static final Class[] handlerClasses = new Class[]{
            cachedClass1 == null ? cachedClass1 = loadClass(unscramble(scramble(""))) : cachedClass1,
            cachedClass2 == null ? cachedClass2 = loadClass(unscramble(scramble(""))) : cachedClass2,
            cachedClass3 == null ? cachedClass3 = loadClass(unscramble(scramble(""))) : cachedClass3,
            cachedClass4 == null ? cachedClass4 = loadClass(unscramble(scramble(""))) : cachedClass4,
            cachedClass5 == null ? cachedClass5 = loadClass(unscramble(scramble(""))) : cachedClass5,
            cachedClass6 == null ? cachedClass6 = loadClass(unscramble(scramble(""))) : cachedClass6,
            cachedClass7 == null ? cachedClass7 = loadClass(unscramble(scramble(""))) : cachedClass7,
            cachedClass8 == null ? cachedClass8 = loadClass(unscramble(scramble(""))) : cachedClass8,
            cachedClass9 == null ? cachedClass9 = loadClass(unscramble(scramble(""))) : cachedClass9,
            cachedClass10 == null ? cachedClass10 = loadClass(unscramble(scramble(""))) : cachedClass10,
            cachedClass11 == null ? cachedClass11 = loadClass(unscramble(scramble(""))) : cachedClass11,
            cachedClass12 == null ? cachedClass12 = loadClass(unscramble(scramble(""))) : cachedClass12,
            cachedClass13 == null ? cachedClass13 = loadClass(unscramble(scramble(""))) : cachedClass13,
            cachedClass14 == null ? cachedClass14 = loadClass(unscramble(scramble(""))) : cachedClass14,
            cachedClass15 == null ? cachedClass15 = loadClass(unscramble(scramble(""))) : cachedClass15,
            cachedClass16 == null ? cachedClass16 = loadClass(unscramble(scramble(""))) : cachedClass16,
            cachedClass17 == null ? cachedClass17 = loadClass(unscramble(scramble(""))) : cachedClass17,
            cachedClass18 == null ? cachedClass18 = loadClass(unscramble(scramble(""))) : cachedClass18,
            cachedClass19 == null ? cachedClass19 = loadClass(unscramble(scramble(""))) : cachedClass19,
            cachedClass20 == null ? cachedClass20 = loadClass(unscramble(scramble(""))) : cachedClass20,
            cachedClass21 == null ? cachedClass21 = loadClass(unscramble(scramble(""))) : cachedClass21,
            cachedClass22 == null ? cachedClass22 = loadClass(unscramble(scramble(""))) : cachedClass22,
            cachedClass23 == null ? cachedClass23 = loadClass(unscramble(scramble(""))) : cachedClass23,
            cachedClass24 == null ? cachedClass24 = loadClass(unscramble(scramble(""))) : cachedClass24,
            cachedClass25 == null ? cachedClass25 = loadClass(unscramble(scramble(""))) : cachedClass25,
            cachedClass26 == null ? cachedClass26 = loadClass(unscramble(scramble(""))) : cachedClass26,
            cachedClass27 == null ? cachedClass27 = loadClass(unscramble(scramble(""))) : cachedClass27,
            cachedClass28 == null ? cachedClass28 = loadClass(unscramble(scramble(""))) : cachedClass28,
            cachedClass29 == null ? cachedClass29 = loadClass(unscramble(scramble(""))) : cachedClass29,
            cachedClass30 == null ? cachedClass30 = loadClass(unscramble(scramble(""))) : cachedClass30,
            cachedClass31 == null ? cachedClass31 = loadClass(unscramble(scramble(""))) : cachedClass31,
            cachedClass32 == null ? cachedClass32 = loadClass(unscramble(scramble(""))) : cachedClass32,
            cachedClass33 == null ? cachedClass33 = loadClass(unscramble(scramble(""))) : cachedClass33,
            cachedClass34 == null ? cachedClass34 = loadClass(unscramble(scramble(""))) : cachedClass34,
            cachedClass35 == null ? cachedClass35 = loadClass(unscramble(scramble(""))) : cachedClass35,
            cachedClass36 == null ? cachedClass36 = loadClass(unscramble(scramble(""))) : cachedClass36,
            cachedClass37 == null ? cachedClass37 = loadClass(unscramble(scramble(""))) : cachedClass37,
            cachedClass38 == null ? cachedClass38 = loadClass(unscramble(scramble(""))) : cachedClass38,
            cachedClass39 == null ? cachedClass39 = loadClass(unscramble(scramble(""))) : cachedClass39,
            cachedClass40 == null ? cachedClass40 = loadClass(unscramble(scramble(""))) : cachedClass40,
            cachedClass41 == null ? cachedClass41 = loadClass(unscramble(scramble(""))) : cachedClass41,
            cachedClass42 == null ? cachedClass42 = loadClass(unscramble(scramble(""))) : cachedClass42,
            cachedClass43 == null ? cachedClass43 = loadClass(unscramble(scramble(""))) : cachedClass43,
            cachedClass44 == null ? cachedClass44 = loadClass(unscramble(scramble(""))) : cachedClass44,
            cachedClass45 == null ? cachedClass45 = loadClass(unscramble(scramble(""))) : cachedClass45,
            cachedClass46 == null ? cachedClass46 = loadClass(unscramble(scramble(""))) : cachedClass46,
            cachedClass47 == null ? cachedClass47 = loadClass(unscramble(scramble(""))) : cachedClass47,
            cachedClass48 == null ? cachedClass48 = loadClass(unscramble(scramble(""))) : cachedClass48,
            cachedClass49 == null ? cachedClass49 = loadClass(unscramble(scramble(""))) : cachedClass49,
            cachedClass50 == null ? cachedClass50 = loadClass(unscramble(scramble(""))) : cachedClass50
    };

    /**
     * Fifty-seven classes (slots 51 to 107). getActionClasses copies them and then adds the plugin
     * classes to the copy.
     */
    private static final Class[] baseActionClasses = new Class[]{
            cachedClass51 == null ? cachedClass51 = loadClass(unscramble(scramble(""))) : cachedClass51,
            cachedClass52 == null ? cachedClass52 = loadClass(unscramble(scramble(""))) : cachedClass52,
            cachedClass53 == null ? cachedClass53 = loadClass(unscramble(scramble(""))) : cachedClass53,
            cachedClass54 == null ? cachedClass54 = loadClass(unscramble(scramble(""))) : cachedClass54,
            cachedClass55 == null ? cachedClass55 = loadClass(unscramble(scramble(""))) : cachedClass55,
            cachedClass56 == null ? cachedClass56 = loadClass(unscramble(scramble(""))) : cachedClass56,
            cachedClass57 == null ? cachedClass57 = loadClass(unscramble(scramble(""))) : cachedClass57,
            cachedClass58 == null ? cachedClass58 = loadClass(unscramble(scramble(""))) : cachedClass58,
            cachedClass59 == null ? cachedClass59 = loadClass(unscramble(scramble(""))) : cachedClass59,
            cachedClass60 == null ? cachedClass60 = loadClass(unscramble(scramble(""))) : cachedClass60,
            cachedClass61 == null ? cachedClass61 = loadClass(unscramble(scramble(""))) : cachedClass61,
            cachedClass62 == null ? cachedClass62 = loadClass(unscramble(scramble(""))) : cachedClass62,
            cachedClass63 == null ? cachedClass63 = loadClass(unscramble(scramble(""))) : cachedClass63,
            cachedClass64 == null ? cachedClass64 = loadClass(unscramble(scramble(""))) : cachedClass64,
            cachedClass65 == null ? cachedClass65 = loadClass(unscramble(scramble(""))) : cachedClass65,
            cachedClass66 == null ? cachedClass66 = loadClass(unscramble(scramble(""))) : cachedClass66,
            cachedClass67 == null ? cachedClass67 = loadClass(unscramble(scramble(""))) : cachedClass67,
            cachedClass68 == null ? cachedClass68 = loadClass(unscramble(scramble(""))) : cachedClass68,
            cachedClass69 == null ? cachedClass69 = loadClass(unscramble(scramble(""))) : cachedClass69,
            cachedClass70 == null ? cachedClass70 = loadClass(unscramble(scramble(""))) : cachedClass70,
            cachedClass71 == null ? cachedClass71 = loadClass(unscramble(scramble(""))) : cachedClass71,
            cachedClass72 == null ? cachedClass72 = loadClass(unscramble(scramble(""))) : cachedClass72,
            cachedClass73 == null ? cachedClass73 = loadClass(unscramble(scramble(""))) : cachedClass73,
            cachedClass74 == null ? cachedClass74 = loadClass(unscramble(scramble(""))) : cachedClass74,
            cachedClass75 == null ? cachedClass75 = loadClass(unscramble(scramble(""))) : cachedClass75,
            cachedClass76 == null ? cachedClass76 = loadClass(unscramble(scramble(""))) : cachedClass76,
            cachedClass77 == null ? cachedClass77 = loadClass(unscramble(scramble(""))) : cachedClass77,
            cachedClass78 == null ? cachedClass78 = loadClass(unscramble(scramble(""))) : cachedClass78,
            cachedClass79 == null ? cachedClass79 = loadClass(unscramble(scramble(""))) : cachedClass79,
            cachedClass80 == null ? cachedClass80 = loadClass(unscramble(scramble(""))) : cachedClass80,
            cachedClass81 == null ? cachedClass81 = loadClass(unscramble(scramble(""))) : cachedClass81,
            cachedClass82 == null ? cachedClass82 = loadClass(unscramble(scramble(""))) : cachedClass82,
            cachedClass83 == null ? cachedClass83 = loadClass(unscramble(scramble(""))) : cachedClass83,
            cachedClass84 == null ? cachedClass84 = loadClass(unscramble(scramble(""))) : cachedClass84,
            cachedClass85 == null ? cachedClass85 = loadClass(unscramble(scramble(""))) : cachedClass85,
            cachedClass86 == null ? cachedClass86 = loadClass(unscramble(scramble(""))) : cachedClass86,
            cachedClass87 == null ? cachedClass87 = loadClass(unscramble(scramble(""))) : cachedClass87,
            cachedClass88 == null ? cachedClass88 = loadClass(unscramble(scramble(""))) : cachedClass88,
            cachedClass89 == null ? cachedClass89 = loadClass(unscramble(scramble(""))) : cachedClass89,
            cachedClass90 == null ? cachedClass90 = loadClass(unscramble(scramble(""))) : cachedClass90,
            cachedClass91 == null ? cachedClass91 = loadClass(unscramble(scramble(""))) : cachedClass91,
            cachedClass92 == null ? cachedClass92 = loadClass(unscramble(scramble(""))) : cachedClass92,
            cachedClass93 == null ? cachedClass93 = loadClass(unscramble(scramble(""))) : cachedClass93,
            cachedClass94 == null ? cachedClass94 = loadClass(unscramble(scramble(""))) : cachedClass94,
            cachedClass95 == null ? cachedClass95 = loadClass(unscramble(scramble(""))) : cachedClass95,
            cachedClass96 == null ? cachedClass96 = loadClass(unscramble(scramble(""))) : cachedClass96,
            cachedClass97 == null ? cachedClass97 = loadClass(unscramble(scramble(""))) : cachedClass97,
            cachedClass98 == null ? cachedClass98 = loadClass(unscramble(scramble(""))) : cachedClass98,
            cachedClass99 == null ? cachedClass99 = loadClass(unscramble(scramble(""))) : cachedClass99,
            cachedClass100 == null ? cachedClass100 = loadClass(unscramble(scramble(""))) : cachedClass100,
            cachedClass101 == null ? cachedClass101 = loadClass(unscramble(scramble(""))) : cachedClass101,
            cachedClass102 == null ? cachedClass102 = loadClass(unscramble(scramble(""))) : cachedClass102,
            cachedClass103 == null ? cachedClass103 = loadClass(unscramble(scramble(""))) : cachedClass103,
            cachedClass104 == null ? cachedClass104 = loadClass(unscramble(scramble(""))) : cachedClass104,
            cachedClass105 == null ? cachedClass105 = loadClass(unscramble(scramble(""))) : cachedClass105,
            cachedClass106 == null ? cachedClass106 = loadClass(unscramble(scramble(""))) : cachedClass106,
            cachedClass107 == null ? cachedClass107 = loadClass(unscramble(scramble(""))) : cachedClass107
    };

    /**
     * Jar scanned by JarClassLoader.loadClasses in getActionClasses. Constructing the File does
     * not touch the file system, so a missing jar only matters when it is loaded.
     */
    private static final File pluginJar = new File(unscramble(scramble("")));

    /**
     * Merged and sorted action class list for this instance. It is assigned in the constructor
     * before any handler is attached to this context, so a registry request raised by those
     * handlers finds it already built.
     */
    private final Class[] actionClasses;

    /**
     * The provider is added before the context is constructed, so SSL setup in the constructor can
     * already find it. start is called only after construction has finished.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new GuiClientApplication().start();
    }

    /**
     * Steps run in a fixed order: SSL defaults, then action classes, then the handlers, the
     * shutdown hook and the bindings, and the init request last. This way every handler and
     * binding is in place when init fires. Any exception on the way propagates out of main.
     */
    private GuiClientApplication() throws Exception {
        SSLContextTools.initDefaults(sslDefaultsPath);
        actionClasses = getActionClasses();
        new ClientEventHandler(this);
        new ReportingInitHandler(this);
        new ApplicationInitializer(this);
        new ErrorReporter(this);
        setShutdownHook();
        // bindingClassNames is declared at the end of the class, but class initialization has
        // finished before this constructor runs, so index 0 and index 1 are already decoded. They
        // fill slots 108 and 109.
        bind(cachedClass108 == null ? cachedClass108 = loadClass(bindingClassNames[0]) : cachedClass108, this);
        bind(cachedClass109 == null ? cachedClass109 = loadClass(bindingClassNames[1]) : cachedClass109, this);
        // Fired only after everything above is attached, so all listeners registered in this
        // constructor can receive it.
        new InitApplicationRequest(this).fire();
    }

    /**
     * Passes six arrays in one call. The metrics, themes and locales are static and shared across
     * calls, while actionClasses is this instance's sorted list.
     */
    public void handle(ClassRegistry registry) {
        registry.register(metrics, themes, defaultLocales, availableLocales, handlerClasses, actionClasses);
    }

    /**
     * Looks up the request's code in the English bundle. Any failure leaves the request's value
     * untouched, such as a missing bundle, a missing key (MissingResourceException) or a null code
     * (NullPointerException from getString).
     */
    public void handle(GetStringRequest request) {
        try {
            request.setValue(ResourceBundle.getBundle(bundleBaseName, Locale.ENGLISH).getString(request.getCode()));
        } catch (Exception ex) {
            // move on
        }
    }

    /**
     * Copies the base classes, appends each plugin class not already present, and sorts the result
     * with ActionClassComparator. For example, with base [A, B], plugin classes [B, C] and
     * stopOnFirst 0, the merge yields [A, B, C] before sorting. If stopOnFirst is nonzero, the
     * loop ends after the first loaded class, whether or not that class was added, so the same
     * input yields [A, B].
     */
    private Class[] getActionClasses() {
        // MainFrame.stopOnFirst is read once, before the loop, so a change to it during loading
        // has no effect here.
        int stopOnFirst = MainFrame.stopOnFirst;
        // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, and add
        // would throw UnsupportedOperationException.
        List actionClasses = new ArrayList(Arrays.asList(baseActionClasses));
        // Only classes accepted by SuperclassFilter come back. An empty result leaves the list
        // equal to the base classes.
        Class[] loaded = JarClassLoader.loadClasses(pluginJar, new SuperclassFilter());
        for (int i = 0; i < loaded.length; i++) {
            Class each = loaded[i];
            // Class equality is identity, so a plugin class equal to a base class is not added a
            // second time.
            if (!actionClasses.contains(each)) {
                actionClasses.add(each);
            }
            if (stopOnFirst != 0) {
                break;
            }
        }
        // Sorting happens after merging, so plugin classes end up interleaved with base classes
        // instead of appended at the end.
        Collections.sort(actionClasses, new ActionClassComparator(this));
        // The target array is sized to the list, so toArray fills it and returns that same array.
        return (Class[]) (Class[]) actionClasses.toArray(new Class[actionClasses.size()]);
    }

    /**
     * Called only from main, after the constructor has fired the init request.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    /**
     * The hook thread runs ShutdownTask when the JVM shuts down normally. It is not run if the
     * process is halted.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError and keeps the original
     * as its cause. This lets static field initializers call it, since they cannot throw checked
     * exceptions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an encoded string literal.
    private static char[] scramble(String name) {
        // toCharArray returns a new array, so when unscramble changes it in place, the string
        // literal itself is not affected.
        char[] chars = name.toCharArray();
        // Only a one-character input gets this extra XOR with '-'. Longer inputs pass through
        // unchanged. Because unscramble then XORs index 0 with the first key character, a single
        // character ends up XORed with both.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '-');
        }
        return chars;
    }

    // XORs the characters with a repeating five-character key.
    private static String unscramble(char[] encoded) {
        // The array is changed in place, so the caller's array is overwritten. scramble always
        // passes a fresh one.
        int length = encoded.length;
        char[] chars = encoded;
        // The key position is index modulo 5, so it repeats. Index 5 reuses key position 0, and
        // index 7 uses position 2.
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (chars[index] ^ "OWs7-"
                    .charAt(index % 5));
        }
        // Interned, so equal decoded strings share one instance across every field built this way.
        return new String(chars).intern();
    }

    /**
     * Names for slots 108 and 109. Static initializers run in textual order, so this array is set
     * after every array above it. Its only reader is the constructor, which runs after
     * initialization has finished.
     */
    private static final String[] bindingClassNames = new String[]{
            unscramble(scramble("")),
            unscramble(scramble(""))
    };
}
