/*
 * Keeps running statistics for a domain by receiving domain lifecycle and transport events and
 * applying each one to a single Statistics object held in one field. The constructor creates that
 * object and registers this instance, through the inherited context, as handler for each event
 * type it binds. A domain start replaces the object with a new one, and a domain stop calls stop
 * on the current one. Session, login, logout, upload, download, delete and e-mail retrieval events
 * update its counters, most of them only when the event reports success. reportStatistics gives a
 * collector a new Statistics built from the current one.
 */
package com.elrorio.inet.mft.audit;

import com.elrorio.inet.mft.common.StatisticsCollector;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DomainStartable;
import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.StatisticsProvider;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

public final class StatisticsAuditor extends AbstractMftComponent
        implements StatisticsProvider, DomainStartable, DomainStoppable, UserConnectEvent.Handler, UserDisconnectEvent.Handler,
        UserLoginEvent.Handler, UserLogoutEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler,
        EmailFileRetrievedEvent.Handler {
    
    // Fields
    private Statistics statistics;


    /**
     * Does the same as the constructor, so each call returns a new instance whose event bindings
     * are already in place.
     */
    public static StatisticsAuditor create(MftDomain domain) {
        return new StatisticsAuditor(domain);
    }


    public StatisticsAuditor(MftDomain domain) {
        super(domain);
        statistics = new Statistics();
        // The start date stays null until a DomainStartedEvent replaces this object with a fresh
        // Statistics.
        statistics.setStartDate(null);
        // Logs an entry from the string table followed by the inherited context.
        logger.log(Level.INFO, encodedStrings[1] + context);
        // Binding in the constructor means the instance receives events as soon as it exists.
        bindEvents();
    }


    public void reportStatistics(StatisticsCollector queue) {
        // The collector receives a new Statistics built from the current one rather than the field
        // itself, which later events keep updating.
        queue.add(new Statistics(statistics));
    }


    public void handle(DomainStartedEvent event) {
        // Replacing the whole object drops the counters gathered before a restart; a report taken
        // earlier still holds the object it was built from.
        statistics = new Statistics();
    }


    public void handle(DomainStoppedEvent event) {
        // Only the current object is stopped; the next start creates a new one.
        statistics.stop();
    }


    public void handle(UserConnectEvent event) {
        // Sessions are counted whether or not a login follows, unlike logins, which must succeed.
        statistics.sessionStarted();
    }


    public void handle(UserDisconnectEvent event) {
        statistics.sessionClosed();
    }
    

    public void handle(UserLoginEvent event) {
        // Failed logins are not counted, while logouts below are counted without any check.
        if (event.isSuccess()) {
            statistics.userLogin(event.getUsername());
        }
    }


    public void handle(UserLogoutEvent event) {
        statistics.userLogout(event.getUsername());
    }


    public void handle(FileUploadEvent event) {
        // Only successful uploads add their byte count.
        if (event.isSuccess()) {
            statistics.fileUploaded(event.getBytes());
        }
    }


    public void handle(FileDownloadEvent event) {
        if (event.isSuccess()) {
            statistics.fileDownloaded(event.getBytes());
        }
    }


    public void handle(FileDeleteEvent event) {
        if (event.isSuccess()) {
            statistics.fileDeleted();
        }
    }


    public void handle(EmailFileRetrievedEvent event) {
        if (event.isSuccess()) {
            // E-mail retrieval is recorded as a download, so two successful retrievals of 500
            // bytes each add the same totals as two 500-byte downloads.
            statistics.fileDownloaded(event.getBytes());
        }
    }
    

    public String toString() {
        // Returns the first entry of the string table, so the text never depends on the object's
        // state.
        return encodedStrings[0];
    }


    // Binding of events
    protected synchronized void bindEvents() {
        // Superclass bindings come first, then each event class is bound in turn.
        super.bindEvents();
        // Each class is resolved by name from the string table on first use and cached in a static
        // field, so later binds and unbinds, in this or any other instance, reuse the same
        // reference.
        context.bind( domainStartedEventType == null ? (domainStartedEventType = loadClass9(encodedStrings[9])) : domainStartedEventType, this);
        context.bind( domainStoppedEventType == null ? (domainStoppedEventType = loadClass9(encodedStrings[12])) : domainStoppedEventType, this);
        context.bind( userConnectEventType == null ? (userConnectEventType = loadClass9(encodedStrings[7])) : userConnectEventType, this);
        context.bind( userDisconnectEventType == null ? (userDisconnectEventType = loadClass9(encodedStrings[4])) : userDisconnectEventType, this);
        context.bind( userLoginEventType == null ? (userLoginEventType = loadClass9(encodedStrings[3])) : userLoginEventType, this);
        context.bind( userLogoutEventType == null ? (userLogoutEventType = loadClass9(encodedStrings[11])) : userLogoutEventType, this);
        context.bind( fileUploadEventType == null ? (fileUploadEventType = loadClass9(encodedStrings[8])) : fileUploadEventType, this);
        context.bind( fileDownloadEventType == null ? (fileDownloadEventType = loadClass9(encodedStrings[10])) : fileDownloadEventType, this);
        context.bind( fileDeleteEventType == null ? (fileDeleteEventType = loadClass9(encodedStrings[5])) : fileDeleteEventType, this);
        context.bind( emailFileRetrievedEventType == null ? (emailFileRetrievedEventType = loadClass9(encodedStrings[2])) : emailFileRetrievedEventType, this);
        context.bind( unusedEventType == null ? (unusedEventType = loadClass9(encodedStrings[6])) : unusedEventType, this);
      if (Event.flag) bindDepth++;
    }

    /**
     * Unbinds the same eleven types in the same order as bindEvents, but calls the superclass last
     * rather than first.
     */
    protected synchronized void unbindEvents() {
       int depth = bindDepth;
        context.unbind( domainStartedEventType == null ? (domainStartedEventType = loadClass9(encodedStrings[9])) : domainStartedEventType, this);
        context.unbind( domainStoppedEventType == null ? (domainStoppedEventType = loadClass9(encodedStrings[12])) : domainStoppedEventType, this);
        context.unbind( userConnectEventType == null ? (userConnectEventType = loadClass9(encodedStrings[7])) : userConnectEventType, this);
        context.unbind( userDisconnectEventType == null ?(userDisconnectEventType = loadClass9(encodedStrings[4])) : userDisconnectEventType, this);
        context.unbind( userLoginEventType == null ? (userLoginEventType = loadClass9(encodedStrings[3])) : userLoginEventType, this);
        context.unbind( userLogoutEventType == null ? (userLogoutEventType = loadClass9(encodedStrings[11])) : userLogoutEventType, this);
        context.unbind( fileUploadEventType == null ? (fileUploadEventType = loadClass9(encodedStrings[8])) : fileUploadEventType, this);
        context.unbind( fileDownloadEventType == null ? (fileDownloadEventType = loadClass9(encodedStrings[10])) : fileDownloadEventType, this);
        context.unbind( fileDeleteEventType == null ? (fileDeleteEventType = loadClass9(encodedStrings[5])) : fileDeleteEventType, this);
        context.unbind( emailFileRetrievedEventType == null ? (emailFileRetrievedEventType = loadClass9(encodedStrings[2])) : emailFileRetrievedEventType, this);
        context.unbind( unusedEventType == null ? (unusedEventType = loadClass9(encodedStrings[6])) : unusedEventType, this);
        super.unbindEvents();
      if (depth != 0) Event.flag ^= true;
    }



    // Event class references, resolved lazily by name

    static Class domainStartedEventType;
    static Class domainStoppedEventType;

    static Class userConnectEventType;
    static Class userDisconnectEventType;
    static Class userLoginEventType;
    static Class userLogoutEventType;

    static Class fileUploadEventType;
    static Class fileDownloadEventType;
    static Class fileDeleteEventType;

    static Class emailFileRetrievedEventType;
    static Class unusedEventType;

    public static int bindDepth;
    /**
     * Thirteen entries built once at class load: index 0 is used by toString, 1 by the
     * constructor's log call, and 2 to 12 as the class names bound in bindEvents.
     */
    private static final String encodedStrings []=
    {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as its cause,
     * thrown without being declared so the bind expressions need no throws clause.
     */
    static Class loadClass9(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // sneakyThrow throws itself, so the outer throw is never reached; it only lets the
            // statement compile as one that ends the method.
            throw sneakyThrow(new NoClassDefFoundError().initCause(classnotfoundexception));
        }
    }

    // First stage of decoding an obfuscated string constant
    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character string has its single char changed here; any other length passes on
        // unchanged.
        if(ac.length == 1)
            ac[0] ^= '\\';
        return ac;
    }

    // Second stage: XOR with a five-byte repeating key
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        int j = ac.length;
        // Position i is XORed with one of five key chars chosen by i % 5, so positions 0, 5 and 10
        // share the first key char.
        for(int i = 0; j > i; i++)
            ac1[i] = (char)(ac1[i] ^ (i % 5 == 0 ? '\027' : i % 5 == 1 ? '\077' : i % 5 == 2 ? '\033' : i % 5 == 3 ? '\030' : '\\'));

        // Interning returns the JVM's canonical instance of the resulting text.
        return (new String(ac1)).intern();
    }


    /**
     * T is inferred as RuntimeException at the call site, and the cast is unchecked after erasure,
     * so any Throwable, checked or not, is rethrown as it is.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
