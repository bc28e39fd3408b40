/*
 * Base servlet that sends GET, POST, PUT and DELETE through one final processRequest into the
 * subclass hook doService, so every failure that escapes a handler is logged once at INFO and then
 * passed on to the container. Each instance holds a Logger. The no-arg constructor names that
 * logger after a class resolved by loadClass and cached in the static servletClass. The message
 * texts come from lookupStrings, which the static initializer fills once at class load by passing
 * each source through toXorChars and then decodeXorString.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {
    public static boolean loggingEnabled;
    /**
     * Index 0 names the class behind the default logger, index 1 is the INFO log message and index
     * 2 the message of the wrapping ServletException.
     */
    private static final String[] lookupStrings;
    static Class servletClass;
    protected final Logger logger;

    protected AbstractServlet() {
        // The class is resolved only on first use and kept in the static servletClass, so later
        // instances reuse it; a class that cannot be found surfaces as NoClassDefFoundError from
        // loadClass.
        this(Logger.getLogger((servletClass == null
                ? (servletClass = loadClass(AbstractServlet.lookupStrings[0]))
                : servletClass).getName()));
        boolean previousLogging;
        previousLogging = loggingEnabled;
        if (Event.flag) {
            loggingEnabled = !previousLogging;
        }
    }

    /**
     * Subclasses that bring their own logger call this directly, and the no-arg constructor also
     * ends here through this(...); the logger is checked with Assert.notNull before it is stored.
     */
    protected AbstractServlet(final Logger logger) {
        Assert.notNull(logger);
        this.logger = logger;
    }

    /**
     * Final like the other three handlers, so subclasses cannot bypass processRequest; HEAD
     * requests also arrive here through HttpServlet's default doHead.
     */
    protected final void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected final void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected final void doPut(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected final void doDelete(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Declared to throw Exception so implementations need no wrapping; processRequest converts
     * whatever escapes.
     */
    protected abstract void doService(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception;

    /**
     * Process the request and ensure, that the doService hook method gets called.
     * Any failure is logged at INFO level.
     *
     * @throws javax.servlet.ServletException if there is an internal error
     * @throws IOException                    in case of general errors writing the response
     */
    protected final void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        boolean evtLoggingEnabled = loggingEnabled;
        Throwable t = null;
        try {
            doService(request, response);
        } catch (final ServletException ex) {
            // ServletException and IOException are rethrown with their own type, so the container
            // sees the original failure.
            t = ex;
            throw ex;
        } catch (final IOException ex) {
            t = ex;
            throw ex;
        } catch (final Throwable ex) {
            t = ex;
            // Any other Throwable, including RuntimeException and Error, is wrapped in a
            // ServletException that keeps the cause.
            throw new ServletException(lookupStrings[2], ex);
        } finally {
            // Runs for all three catch paths before the exception leaves the method, so each
            // failure is logged exactly once.
            if (t != null) {
                logger.log(Level.INFO, lookupStrings[1], t);
            }
        }
        // Reached only when doService returned normally, because every catch branch throws.
        if (evtLoggingEnabled) {
            Event.flag = !Event.flag;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error and keeps it as the
            // cause, so a field initializer or constructor can call this without a throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an XOR-encoded string
    private static String decodeXorString(char[] xoredChars) {
        // The array is the one passed in, so the XOR is applied in place; the key repeats every
        // five positions, with i % 5 choosing one of five values.
        char[] decodedChars = xoredChars;
        for (int i = 0; xoredChars.length > i; i++) {
            decodedChars[i] ^=
                    i % 5 == 0 ? 'S'
                            : i % 5 == 1 ? ':'
                            : i % 5 == 2 ? 'o'
                            : i % 5 == 3 ? 19
                            : 'q';
        }
        // intern hands back the JVM's canonical instance for this text.
        return new String(decodedChars).intern();
    }

    // Converts the encoded source to chars; a source shorter than two chars has its first char XORed
    private static char[] toXorChars(String source) {
        char[] result = source.toCharArray();
        if (result.length == 1) {
            // A one-char source is XORed here and then XORed again at index 0 by decodeXorString.
            result[0] ^= 'q';
        }
        return result;
    }


    // Initialize the array of encoded strings
    static {
        // Runs at class load, before any constructor reads lookupStrings[0].
        lookupStrings = new String[]{
                decodeXorString(toXorChars("")),
                decodeXorString(toXorChars("")),
                decodeXorString(toXorChars(""))
        };
    }
}
