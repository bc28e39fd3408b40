/*
 * Starts the GUI management client. main installs the Bouncy Castle security provider and builds
 * the single application context. The constructor sets SSL defaults, gathers action classes,
 * creates the init, report, look-and-feel and error handlers, registers a shutdown hook, binds two
 * classes to the context and fires the init event; start then fires the started event. Report,
 * theme, locale, service-class and default-action tables are built once during class
 * initialization, with each class or resource name produced by buildString over toCharArray. Those
 * tables reach the rest of the program through handle(ClientConfigEvent), while
 * handle(GetStringRequest) answers string lookups from a fixed English resource bundle.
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
import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.inet.mft.management.client.ClientConfigHandler;
import com.elrorio.inet.mft.management.client.ClientInitHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.GetStringRequest;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Serves as its own event context: the constructor hands this to every handler and both bindings,
 * and the instance answers config and string requests itself. Only main can create it, because the
 * constructor is private.
 */
public final class GuiClientApplication extends CommonEventContext
   implements ClientConfigHandler, GetStringRequest.Handler
{

   /**
    * Base name given to ResourceBundle.getBundle; read only by handle(GetStringRequest).
    */
   private static final String bundleName = buildString(toCharArray(""));
   /**
    * Passed to SSLContextTools.initDefaults as the constructor's first step, before any handler
    * exists.
    */
   private static final String jarPath = buildString(toCharArray(""));
   /**
    * The constructor resolves entry 0 and then entry 1, caching them in classCacheNc and
    * classCacheOc before binding each to the instance.
    */
   private static final String bindingNames[] = {
           buildString(toCharArray("")), buildString(toCharArray(""))
   };

   /**
    * Each theme is built from two decoded strings and handed unchanged to every ClientConfigEvent.
    */
   private static final ThemeInfo themes[] = {
           new ThemeInfo(buildString(toCharArray("")), buildString(toCharArray(""))), 
           new ThemeInfo(buildString(toCharArray("")), buildString(toCharArray(""))), 
           new ThemeInfo(buildString(toCharArray("")), buildString(toCharArray(""))), 
           new ThemeInfo(buildString(toCharArray("")), buildString(toCharArray("")))
   };

   /**
    * Contains only English; handle(GetStringRequest) also hardcodes Locale.ENGLISH, independent of
    * this array.
    */
   private static final Locale supportedLocales[] = {
           Locale.ENGLISH
   };

   /**
    * Captures every locale the running JVM reports, once, at class initialization.
    */
   private static final Locale availableLocales[] = Locale.getAvailableLocales();

   /**
    * One instance of each of the thirteen metrics, created at class load and shared by every
    * ClientConfigEvent this class handles.
    */
   private static final Metrics reports[] = {
           new GeneralStatistics(), new TopUsers(), new TopHosts(), new TopErrors(), new TopUploads(), new TopExternalUploads(), new TopDownloads(), new TopExternalDownloads(), new TopAttachmentsSent(), new TopAttachmentsReceived(), new HourlyStatistics(), new DailyStatistics(), new MonthlyStatistics()
   };

   /**
    * These fields have no initializers and start as null; each is filled by the null-test ternary
    * at its single point of use, so each class is resolved exactly once.
    */
   static Class classCacheL;
   static Class classCacheM;
   static Class classCacheN;
   static Class classCacheO;
   static Class classCacheP;
   static Class classCacheQ;
   static Class classCacheR;
   static Class classCacheS;
   static Class classCacheT;
   static Class classCacheU;
   static Class classCacheV;
   static Class classCacheW;
   static Class classCacheX;
   static Class classCacheY;
   static Class classCacheZ;
   static Class classCacheAU;
   static Class classCacheBU;
   static Class classCacheCU;
   static Class classCacheDU;
   static Class classCacheEU;
   static Class classCacheFU;
   static Class classCacheGU;
   static Class classCacheHU;
   static Class classCacheIU;
   static Class classCacheJU;
   static Class classCacheKU;
   static Class classCacheLU;
   static Class classCacheMU;
   static Class classCacheNU;
   static Class classCacheOU;
   static Class classCachePU;
   static Class classCacheQU;
   static Class classCacheRU;
   static Class classCacheSU;
   static Class classCacheTU;
   static Class classCacheUU;
   static Class classCacheVU;
   static Class classCacheWU;
   static Class classCacheXU;
   static Class classCacheYU;
   static Class classCacheZU;
   static Class classCacheAb;
   static Class classCacheBb;
   static Class classCacheCb;
   static Class classCacheDb;
   static Class classCacheEb;
   static Class classCacheFb;
   static Class classCacheGb;
   static Class classCacheHb;
   static Class classCacheIb;
   static Class classCacheJb;
   static Class classCacheKb;
   static Class classCacheLb;
   static Class classCacheMb;
   static Class classCacheNb;
   static Class classCacheOb;
   static Class classCachePb;
   static Class classCacheQb;
   static Class classCacheRb;
   static Class classCacheSb;
   static Class classCacheTb;
   static Class classCacheUb;
   static Class classCacheVb;
   static Class classCacheWb;
   static Class classCacheXb;
   static Class classCacheYb;
   static Class classCacheZb;
   static Class classCacheAB;
   static Class classCacheBB;
   static Class classCacheCB;
   static Class classCacheDB;
   static Class classCacheEB;
   static Class classCacheFB;
   static Class classCacheGB;
   static Class classCacheHB;
   static Class classCacheIB;
   static Class classCacheJB;
   static Class classCacheKB;
   static Class classCacheLB;
   static Class classCacheMB;
   static Class classCacheNB;
   static Class classCacheOB;
   static Class classCachePB;
   static Class classCacheQB;
   static Class classCacheRB;
   static Class classCacheSB;
   static Class classCacheTB;
   static Class classCacheUB;
   static Class classCacheVB;
   static Class classCacheWB;
   static Class classCacheXB;
   static Class classCacheYB;
   static Class classCacheZB;
   static Class classCacheAc;
   static Class classCacheBc;
   static Class classCacheCc;
   static Class classCacheDc;
   static Class classCacheEc;
   static Class classCacheFc;
   static Class classCacheGc;
   static Class classCacheHc;
   static Class classCacheIc;
   static Class classCacheJc;
   static Class classCacheKc;
   static Class classCacheLc;
   static Class classCacheMc;
   static Class classCacheNc;
   static Class classCacheOc;

   /**
    * Resolved during static initialization in array order. A name that does not resolve makes
    * loadClass throw NoClassDefFoundError. Because that is an Error, it leaves the static
    * initializer unwrapped, the class fails to initialize, and main never runs.
    */
   private static final Class serviceClasses[] = {
           classCacheL == null? (classCacheL = loadClass(buildString(toCharArray("")))) : classCacheL, 
           classCacheM == null? (classCacheM = loadClass(buildString(toCharArray("")))) : classCacheM, 
           classCacheN == null? (classCacheN = loadClass(buildString(toCharArray("")))) : classCacheN, 
           classCacheO == null? (classCacheO = loadClass(buildString(toCharArray("")))) : classCacheO, 
           classCacheP == null? (classCacheP = loadClass(buildString(toCharArray("")))) : classCacheP, 
           classCacheQ == null? (classCacheQ = loadClass(buildString(toCharArray("")))) : classCacheQ, 
           classCacheR == null? (classCacheR = loadClass(buildString(toCharArray("")))) : classCacheR, 
           classCacheS == null? (classCacheS = loadClass(buildString(toCharArray("")))) : classCacheS, 
           classCacheT == null? (classCacheT = loadClass(buildString(toCharArray("")))) : classCacheT, 
           classCacheU == null? (classCacheU = loadClass(buildString(toCharArray("")))) : classCacheU, 
           classCacheV == null? (classCacheV = loadClass(buildString(toCharArray("")))) : classCacheV, 
           classCacheW == null? (classCacheW = loadClass(buildString(toCharArray("")))) : classCacheW, 
           classCacheX == null? (classCacheX = loadClass(buildString(toCharArray("")))) : classCacheX, 
           
           classCacheY == null? (classCacheY = loadClass(buildString(toCharArray("")))) : classCacheY, 
           classCacheZ == null? (classCacheZ = loadClass(buildString(toCharArray("")))) : classCacheZ, 
           
           classCacheAU == null? (classCacheAU = loadClass(buildString(toCharArray("")))) : classCacheAU, 
           classCacheBU == null? (classCacheBU = loadClass(buildString(toCharArray("")))) : classCacheBU, 
           classCacheCU == null? (classCacheCU = loadClass(buildString(toCharArray("")))) : classCacheCU, 
           classCacheDU == null? (classCacheDU = loadClass(buildString(toCharArray("")))) : classCacheDU, 
           classCacheEU == null? (classCacheEU = loadClass(buildString(toCharArray("")))) : classCacheEU, 
           classCacheFU == null? (classCacheFU = loadClass(buildString(toCharArray("")))) : classCacheFU, 
           classCacheGU == null? (classCacheGU = loadClass(buildString(toCharArray("")))) : classCacheGU, 
           classCacheHU == null? (classCacheHU = loadClass(buildString(toCharArray("")))) : classCacheHU, 
           classCacheIU == null? (classCacheIU = loadClass(buildString(toCharArray("")))) : classCacheIU, 
           classCacheJU == null? (classCacheJU = loadClass(buildString(toCharArray("")))) : classCacheJU, 
           classCacheKU == null? (classCacheKU = loadClass(buildString(toCharArray("")))) : classCacheKU, 
           classCacheLU == null? (classCacheLU = loadClass(buildString(toCharArray("")))) : classCacheLU, 
           classCacheMU == null? (classCacheMU = loadClass(buildString(toCharArray("")))) : classCacheMU, 
           classCacheNU == null? (classCacheNU = loadClass(buildString(toCharArray("")))) : classCacheNU, 
           classCacheOU == null? (classCacheOU = loadClass(buildString(toCharArray("")))) : classCacheOU, 
           classCachePU == null? (classCachePU = loadClass(buildString(toCharArray("")))) : classCachePU, 
           classCacheQU == null? (classCacheQU = loadClass(buildString(toCharArray("")))) : classCacheQU, 
           classCacheRU == null? (classCacheRU = loadClass(buildString(toCharArray("")))) : classCacheRU, 
           classCacheSU == null? (classCacheSU = loadClass(buildString(toCharArray("")))) : classCacheSU, 
           classCacheTU == null? (classCacheTU = loadClass(buildString(toCharArray("")))) : classCacheTU, 
           
           classCacheUU == null? (classCacheUU = loadClass(buildString(toCharArray("")))) : classCacheUU, 
           classCacheVU == null? (classCacheVU = loadClass(buildString(toCharArray("")))) : classCacheVU, 
           classCacheWU == null? (classCacheWU = loadClass(buildString(toCharArray("")))) : classCacheWU, 
           classCacheXU == null? (classCacheXU = loadClass(buildString(toCharArray("")))) : classCacheXU, 
           classCacheYU == null? (classCacheYU = loadClass(buildString(toCharArray("")))) : classCacheYU, 
           classCacheZU == null? (classCacheZU = loadClass(buildString(toCharArray("")))) : classCacheZU, 
           classCacheAb == null? (classCacheAb = loadClass(buildString(toCharArray("")))) : classCacheAb, 
           classCacheBb == null? (classCacheBb = loadClass(buildString(toCharArray("")))) : classCacheBb, 
           classCacheCb == null? (classCacheCb = loadClass(buildString(toCharArray("")))) : classCacheCb, 
           classCacheDb == null? (classCacheDb = loadClass(buildString(toCharArray("")))) : classCacheDb, 
           classCacheEb == null? (classCacheEb = loadClass(buildString(toCharArray("")))) : classCacheEb, 
           classCacheFb == null? (classCacheFb = loadClass(buildString(toCharArray("")))) : classCacheFb, 
           
           classCacheGb == null? (classCacheGb = loadClass(buildString(toCharArray("")))) : classCacheGb, 
           classCacheHb == null? (classCacheHb = loadClass(buildString(toCharArray("")))) : classCacheHb, 
           classCacheIb == null? (classCacheIb = loadClass(buildString(toCharArray("")))) : classCacheIb
   };

   /**
    * Loaded the same way as serviceClasses; these entries form the head of actionClasses, in this
    * order.
    */
   private static final Class defaultActionClasses[] = {
           classCacheJb == null? (classCacheJb = loadClass(buildString(toCharArray("")))) : classCacheJb, 
           classCacheKb == null? (classCacheKb = loadClass(buildString(toCharArray("")))) : classCacheKb, 
           classCacheLb == null? (classCacheLb = loadClass(buildString(toCharArray("")))) : classCacheLb, 
           classCacheMb == null? (classCacheMb = loadClass(buildString(toCharArray("")))) : classCacheMb, 
           classCacheNb == null? (classCacheNb = loadClass(buildString(toCharArray("")))) : classCacheNb, 
           classCacheOb == null? (classCacheOb = loadClass(buildString(toCharArray("")))) : classCacheOb, 
           classCachePb == null? (classCachePb = loadClass(buildString(toCharArray("")))) : classCachePb, 
           classCacheQb == null? (classCacheQb = loadClass(buildString(toCharArray("")))) : classCacheQb, 
           classCacheRb == null? (classCacheRb = loadClass(buildString(toCharArray("")))) : classCacheRb, 
           classCacheSb == null? (classCacheSb = loadClass(buildString(toCharArray("")))) : classCacheSb, 
           classCacheTb == null? (classCacheTb = loadClass(buildString(toCharArray("")))) : classCacheTb, 
           classCacheUb == null? (classCacheUb = loadClass(buildString(toCharArray("")))) : classCacheUb, 
           classCacheVb == null? (classCacheVb = loadClass(buildString(toCharArray("")))) : classCacheVb, 
           
           classCacheWb == null? (classCacheWb = loadClass(buildString(toCharArray("")))) : classCacheWb, 
           classCacheXb == null? (classCacheXb = loadClass(buildString(toCharArray("")))) : classCacheXb, 
           classCacheYb == null? (classCacheYb = loadClass(buildString(toCharArray("")))) : classCacheYb, 
           classCacheZb == null? (classCacheZb = loadClass(buildString(toCharArray("")))) : classCacheZb, 
           classCacheAB == null? (classCacheAB = loadClass(buildString(toCharArray("")))) : classCacheAB, 
           classCacheBB == null? (classCacheBB = loadClass(buildString(toCharArray("")))) : classCacheBB, 
           classCacheCB == null? (classCacheCB = loadClass(buildString(toCharArray("")))) : classCacheCB, 
           classCacheDB == null? (classCacheDB = loadClass(buildString(toCharArray("")))) : classCacheDB, 
           classCacheEB == null? (classCacheEB = loadClass(buildString(toCharArray("")))) : classCacheEB, 
           classCacheFB == null? (classCacheFB = loadClass(buildString(toCharArray("")))) : classCacheFB, 
           classCacheGB == null? (classCacheGB = loadClass(buildString(toCharArray("")))) : classCacheGB, 
           
           classCacheHB == null? (classCacheHB = loadClass(buildString(toCharArray("")))) : classCacheHB, 
           classCacheIB == null? (classCacheIB = loadClass(buildString(toCharArray("")))) : classCacheIB, 
           classCacheJB == null? (classCacheJB = loadClass(buildString(toCharArray("")))) : classCacheJB, 
           classCacheKB == null? (classCacheKB = loadClass(buildString(toCharArray("")))) : classCacheKB, 
           classCacheLB == null? (classCacheLB = loadClass(buildString(toCharArray("")))) : classCacheLB, 
           classCacheMB == null? (classCacheMB = loadClass(buildString(toCharArray("")))) : classCacheMB, 
           classCacheNB == null? (classCacheNB = loadClass(buildString(toCharArray("")))) : classCacheNB, 
           
           classCacheOB == null? (classCacheOB = loadClass(buildString(toCharArray("")))) : classCacheOB, 
           classCachePB == null? (classCachePB = loadClass(buildString(toCharArray("")))) : classCachePB, 
           classCacheQB == null? (classCacheQB = loadClass(buildString(toCharArray("")))) : classCacheQB, 
           classCacheRB == null? (classCacheRB = loadClass(buildString(toCharArray("")))) : classCacheRB, 
           classCacheSB == null? (classCacheSB = loadClass(buildString(toCharArray("")))) : classCacheSB, 
           classCacheTB == null? (classCacheTB = loadClass(buildString(toCharArray("")))) : classCacheTB, 
           classCacheUB == null? (classCacheUB = loadClass(buildString(toCharArray("")))) : classCacheUB, 
           
           classCacheVB == null? (classCacheVB = loadClass(buildString(toCharArray("")))) : classCacheVB, 
           classCacheWB == null? (classCacheWB = loadClass(buildString(toCharArray("")))) : classCacheWB, 
           classCacheXB == null? (classCacheXB = loadClass(buildString(toCharArray("")))) : classCacheXB, 
           classCacheYB == null? (classCacheYB = loadClass(buildString(toCharArray("")))) : classCacheYB, 
           classCacheZB == null? (classCacheZB = loadClass(buildString(toCharArray("")))) : classCacheZB, 
           
           classCacheAc == null? (classCacheAc = loadClass(buildString(toCharArray("")))) : classCacheAc, 
           classCacheBc == null? (classCacheBc = loadClass(buildString(toCharArray("")))) : classCacheBc, 
           classCacheCc == null? (classCacheCc = loadClass(buildString(toCharArray("")))) : classCacheCc, 
           classCacheDc == null? (classCacheDc = loadClass(buildString(toCharArray("")))) : classCacheDc, 
           classCacheEc == null? (classCacheEc = loadClass(buildString(toCharArray("")))) : classCacheEc, 
           classCacheFc == null? (classCacheFc = loadClass(buildString(toCharArray("")))) : classCacheFc, 
           classCacheGc == null? (classCacheGc = loadClass(buildString(toCharArray("")))) : classCacheGc, 
           classCacheHc == null? (classCacheHc = loadClass(buildString(toCharArray("")))) : classCacheHc, 
           
           classCacheIc == null? (classCacheIc = loadClass(buildString(toCharArray("")))) : classCacheIc, 
           classCacheJc == null? (classCacheJc = loadClass(buildString(toCharArray("")))) : classCacheJc, 
           classCacheKc == null? (classCacheKc = loadClass(buildString(toCharArray("")))) : classCacheKc, 
           classCacheLc == null? (classCacheLc = loadClass(buildString(toCharArray("")))) : classCacheLc, 
           classCacheMc == null? (classCacheMc = loadClass(buildString(toCharArray("")))) : classCacheMc
   };

   public static void main(String[] args) throws Exception{
      // addProvider appends the provider at the lowest preference and does nothing if one with the
      // same name is already installed; it runs before the constructor so SSL setup can find it.
      Security.addProvider(new BouncyCastleProvider());
      // All setup happens in the constructor, so the init event has already fired before start
      // fires the started event.
      GuiClientApplication guiClientApplication = new GuiClientApplication();
      guiClientApplication.start();
   }
   /**
    * An instance field, unlike the static tables, because its contents depend on the action jar at
    * construction time; it is assigned once.
    */
   private final Class[] actionClasses;

   private GuiClientApplication() throws Exception{
      // SSL defaults are set before any handler is created, so handlers built afterwards see them.
      SSLContextTools.initDefaults(jarPath);
      // Assigned before this is passed to any handler, so handle(ClientConfigEvent) never passes a
      // null array.
      actionClasses = getActionClasses();
      // Each handler receives this context; their constructors run in this order, all before the
      // init event.
      new ClientInitHandler(this);
      new ReportInitHandler(this);
      new LookAndFeelInitializer(this);
      new ErrorEventHandler(this);
      // The hook is registered before the init event, so a JVM exit during initialization still
      // runs ApplicationShutdown.
      setShutdownHook();
      // Same lazy null test as the static tables; a name that does not resolve throws
      // NoClassDefFoundError out of the constructor.
      bind(classCacheNc == null? (classCacheNc = loadClass(bindingNames[0])) : classCacheNc, this);
      bind(classCacheOc == null? (classCacheOc = loadClass(bindingNames[1])) : classCacheOc, this);
      // Fired last so that handlers, the shutdown hook and both bindings already exist when the
      // event goes out.
      new ApplicationInitEvent(this).fire();
   }

   /* (non-Javadoc)
    * @see com.elrorio.inet.mft.management.client.ClientConfigHandler#handle(com.elrorio.inet.mft.management.client.ClientConfigEvent)
    */
   public void handle(ClientConfigEvent clientConfigEvent) {
      // Passes the shared static arrays plus this instance's actionClasses, so every call supplies
      // the same references.
      clientConfigEvent.set(reports, themes, supportedLocales, availableLocales, serviceClasses, actionClasses);
   }

   public void handle(GetStringRequest getStringRequest)
   {
      // Any failure, such as a missing bundle, a missing key (MissingResourceException) or a null
      // code (NullPointerException from getString), is caught and leaves the request's value
      // untouched.
      try
      {
         // Always uses the English bundle, regardless of the default locale or the request, and
         // looks up the request's code as the key.
         getStringRequest.setValue(ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(getStringRequest.getCode()));
      }
      catch (Exception exception) {}
   }

   // Built-in actions first, then classes from the action jar that are not listed yet.
   private Class[] getActionClasses() {
	// The flag is read once, and the loop condition uses this local copy, so later changes to
	// MainFrame.singleStep do not affect this call.
	boolean singleStep = MainFrame.singleStep;
	// Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to allow adding;
	// the static defaults array itself is never modified.
	List list = new ArrayList(Arrays.asList(defaultActionClasses));
	// The result is indexed up to its length, so an empty array leaves only the defaults.
	Class loadedClasses[] = JarClassLoader.loadClasses(actionJarFile, new SuperclassFilter());
	int j = 0;
	do
        {
            if(j < loadedClasses.length)
            {
                Class loadedClass = loadedClasses[j];
                // contains relies on Class equality, so a jar class that is already a default, or
                // that appeared earlier in the jar, is skipped; for example, defaults [A, B] and
                // jar [B, C, C] yield [A, B, C].
                if(!list.contains(loadedClass))
                    list.add(loadedClass);
            } else
            {
                // This is the exit once j reaches loadedClasses.length; with singleStep false, it
                // is the loop's only way out.
                return (Class[])list.toArray(new Class[list.size()]);
            }
            j++;
        } while(!singleStep);
        // Reached only when singleStep is true, after the body has run once for j = 0.
        return (Class[])list.toArray(new Class[list.size()]);
   }

   private void start() {
      // Fires only the started event; all other setup has already happened in the constructor.
      new ApplicationStartedEvent(this).fire();
   }

   private void setShutdownHook() {
      // The thread is not started here; the JVM starts it at shutdown, and ApplicationShutdown
      // receives this context.
      Runtime.getRuntime().addShutdownHook(new Thread(new ApplicationShutdown(this)));
   }
   /**
    * Declared after the class tables, and static initializers run in textual order. It is read
    * only by getActionClasses, which runs from the constructor after class initialization
    * completes, so it is always set by then.
    */
   private static final File actionJarFile = new File(buildString(toCharArray("")));

   /**
    * Uses Class.forName, which loads and initializes the class through this class's loader. The
    * checked ClassNotFoundException becomes an unchecked NoClassDefFoundError that keeps the
    * original as its cause, which lets static field initializers call this method.
    */
   static Class loadClass(String name)
   {
       try
       {
           return Class.forName(name);
       }
       catch (ClassNotFoundException e)
       {
           NoClassDefFoundError error = new NoClassDefFoundError();
           error.initCause(e);
           throw error;
       }
   }

   // Unmasks the characters with a repeating five-value XOR key.
   private static String buildString(char cs[])
   {
       // The loop bound is the input length, and the assignment in the loop condition leaves it
       // unchanged.
       int i = cs.length;
       // buffer aliases cs, so the caller's array is overwritten in place; toCharArray always
       // supplies a fresh array, so no literal is touched.
       char buffer[] = cs;
       for(int k = 0; k < (i = i); k++)
       {
           char c = buffer[k];
           byte key;
           // The key depends only on position: index 7 gives 7 % 5 = 2 and key 81, and index 4
           // reaches the default case with 82, the same key as index 0.
           switch(k % 5)
           {
           case 0:
               key = 82;
               break;

           case 1:
               key = 85;
               break;

           case 2:
               key = 81;
               break;

           case 3:
               key = 8;
               break;

           default:
               key = 82;
               break;
           }
           // XOR with the same key twice restores the original char, so running the routine again
           // over its own output undoes it.
           buffer[k] = (char)(c ^ key);
       }

       // intern returns the canonical instance, so equal decoded names share one String object.
       return (new String(buffer)).intern();
   }

   private static char[] toCharArray(String string)
   {
       // String.toCharArray returns a new array, which buildString is then free to overwrite.
       char chars[] = string.toCharArray();
       // A one-character input is pre-XORed with 0x52, which is 82, the same as buildString's key
       // for index 0. The two XORs cancel, so a single character comes back unchanged, while
       // longer inputs are masked only once.
       if(chars.length == 1)
           chars[0] ^= 0x52;
       return chars;
   }

}
