package com.elrorio.inspect;

import com.elrorio.inet.dns.Dns;
import com.elrorio.inet.dns.DnsException;
import com.elrorio.inet.dns.DnsRequest;
import com.elrorio.inet.dns.DnsResponse;
import com.elrorio.inet.dns.record.Address;
import com.elrorio.inet.dns.record.CanonicalName;
import com.elrorio.inet.dns.record.DnsRecord;
import com.elrorio.inet.dns.record.MailExchanger;
import com.elrorio.inet.dns.record.MailExchangerComparator;
import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class inspects an email address for its syntax validity and
 * its existence on a domain.
 * This class uses a {@link com.elrorio.inet.dns.Dns Dns} class
 * to retrieve information about mail exchangers and host names for that
 * particular domain.
 * <p>
 * In addition, this class uses a low level socket connection
 * which talks to the mail server using the <b>SMTP</b> protocol.
 * There are several steps to validate an email address:
 * <ol>
 * <li>Check the email's <b>syntax</b>.</li>
 * <li>Look up the domain via <i>DNS</i> to get the mail exchangers and
 * host name for that particular domain.</li>
 * <li>Set up a connection to the mail exchanger via <b>SMTP</b> and see
 * if it accepts the recipient.</li>
 * </ol>
 * Four different inspection levels decide how far these checks go.</p>
 */

public class EmailInspector implements Serializable {

    /**
     * Specify <code>EmailInspector</code> class to perform a syntax
     * analysis on each <code>validate()</code> method called
     */
    public static final EmailInspectionLevel SYNTAX_VALIDATION;
    /**
     * Specify <code>EmailInspector</code> class to perform a syntax and
     * domain analysis on each <code>validate()</code> method called
     */
    public static final EmailInspectionLevel DOMAIN_VALIDATION;
    /**
     * Specify <code>EmailInspector</code> class to perform a syntax,
     * domain, and simple level analyze each <code>validate()</code>
     * method called
     */
    public static final EmailInspectionLevel MX_VALIDATION;
    /**
     * Specify <code>EmailInspector</code> class to perform a syntax,
     * domain, and complex level analyze each <code>validate()</code>
     * method called
     */
    public static final EmailInspectionLevel USER_VALIDATION;
    /**
     * Default SMTP port of server.
     */
    private static final int smtpPort = 25;
    private EmailInspectionLevel inspectionLevel;
    private EmailAddress emailAddress;
    private String nameserver;
    private Vector denyDomains;
    private boolean debug;
    private PrintStream debugStream;
    private File dnsCacheFile;
    private Hashtable dnsCacheTable;
    private int dnsCacheDays;
    private boolean ignoreDnsResponseLength;
    private int timeout;
    private String heloAddress;
    private String fromAddress;

    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * Sets fromAddress value. Default value is - null.
     * If fromAddress is null, the inspector will use the same email address that is being tested.
     *
     * @param fromAddress value to set.
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    private static final String[] messages;

    static {
        String[] decoded = new String[47];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 9;
        int position = -1;
        int key = 69;
        boolean secondPart = false;
        // Two encoded blocks, each made of length-prefixed chunks
        while (true) {
            String chunk = encoded.substring(++position, Math.min(position + chunkLength, encoded.length()));
            decoded[count++] = new String(decrypt(chunk.toCharArray(), key)).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 24;
            position = -1;
            key = 70;
            secondPart = true;
        }
        messages = decoded;
        SYNTAX_VALIDATION = new EmailInspectionLevel(1);
        DOMAIN_VALIDATION = new EmailInspectionLevel(2);
        MX_VALIDATION = new EmailInspectionLevel(3);
        USER_VALIDATION = new EmailInspectionLevel(4);
    }

    private static char[] decrypt(char[] chars, int key) {
        for (int index = 0, length = chars.length; length > index; ++index) {
            chars[index] ^= key ^ (new int[] {
                    22, 96, 28, 59, 16, 22, 41
            })[index % 7];
        }
        return chars;
    }

    /**
     * Constructs an <code>EmailInspector</code> object with
     * default inspection level critera - {@link #SYNTAX_VALIDATION}.
     */
    public EmailInspector() {
        /* Default inspection level */
        this.inspectionLevel = SYNTAX_VALIDATION;

        /* Initial values */
        this.emailAddress = null;
        this.nameserver = EmailInspector.messages[4];
        this.denyDomains = new Vector();
        this.debug = false;
        this.debugStream = System.out;
        this.dnsCacheFile = null;
        this.dnsCacheTable = null;
        this.dnsCacheDays = 30;
        this.ignoreDnsResponseLength = false;
        this.timeout = 10000;
        this.heloAddress = null;
        this.fromAddress = null;

        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.checkLicense())
            throw new RuntimeException(licenseChecker.getLog());

        if (EmailInspectionLevel.getLabel() != null) {
            Message.setStateTag("");
        }
    }

    /**
     * Constructs and initializes <code>EmailInspector</code> object
     * with the specified inspection level and preferred nameserver.
     *
     * @param aInspectionLevel The inspection level of email
     *                         inspection. The <code>aInspectionLevel</code>
     *                         must be one of general email inspection
     *                         level: {@link #SYNTAX_VALIDATION},
     *                         {@link #DOMAIN_VALIDATION},
     *                         {@link #MX_VALIDATION}, or
     *                         {@link #USER_VALIDATION}.
     * @param aNameserver      The preferred nameserver to be used for resolving
     *                         email domain records. Its format may be in
     *                         a <b>name</b> or <b>address</b>
     *                         representation of valid DNS domain name servers.
     */
    public EmailInspector(EmailInspectionLevel aInspectionLevel,
                          String aNameserver) {
        this();
        this.inspectionLevel = aInspectionLevel;
        this.nameserver = aNameserver;
    }

    /**
     * Sets the file used as DNS cache.
     * If this method was used, the successfully resolved responses are stored
     * in this file as a serialized <code>Hashtable</code> keyed by domain.
     * As long as a cached response has not expired, it is used instead of
     * a new DNS request. A <code>null</code> value indicates that
     * no DNS cache is used.
     *
     * @param aDnsCacheFile The DNS cache file. If this value is <code>null</code>,
     *                      the DNS cached records are not used.
     * @see #getDnsCache
     * @see #getIgnoreDnsResponseLength
     * @see #setIgnoreDnsResponseLength
     */
    public void setDnsCache(File aDnsCacheFile) {
        this.dnsCacheFile = aDnsCacheFile;
    }

    /**
     * Retrieves the DNS cache file. <code>null</code> value
     * indicates that the DNS cache records are not used.
     * <p>For more information regarding the used DNS cache file, make reference to
     * setDnsCache method.
     *
     * @return A <code>File</code> containing DNS records files or
     *         <code>null</code> indicated DNS cache records are not used.
     * @see #setDnsCache
     */
    public File getDnsCache() {
        return this.dnsCacheFile;
    }

    /**
     * Sets the value indicating the expiration time of cached DNS records.
     * <p>
     * Records get stored in the cached DNS file that was specified as the
     * data source. When a record is added to the cache, it is given a time to
     * live based on the expiration time value that has been set.
     * <p>
     * When subsequent requests are made for the same information the cache
     * is checked for that information. If it exists and has not expired yet,
     * then the cached record is used.
     *
     * @param days the expiration time value of cached DNS records
     * @see #getDnsCacheDays
     */
    public void setDnsCacheDays(int days) {
        this.dnsCacheDays = days;
    }

    /**
     * Sets the <code>ignoreDnsResponseLength</code> value, which is passed
     * to the DNS lookups.
     *
     * @param ignore ignoreDnsResponseLength value
     * @see #getIgnoreDnsResponseLength
     */
    public void setIgnoreDnsResponseLength(boolean ignore) {
        this.ignoreDnsResponseLength = ignore;
    }

    /**
     * Retrieves the <code>ignoreDnsResponseLength</code> value.
     *
     * @return the <code>ignoreDnsResponseLength</code> value.
     * @see #setIgnoreDnsResponseLength
     */
    public boolean getIgnoreDnsResponseLength() {
        return this.ignoreDnsResponseLength;
    }

    /**
     * Retrieves the expiration time value of cached DNS records.
     *
     * @return the expiration time value of cached DNS records.
     * @see #setDnsCacheDays
     */
    public int getDnsCacheDays() {
        return dnsCacheDays;
    }

    /**
     * Sets the flag indicating the validity of the debug mode. If
     * this method was set as <code>true</code>, the inner debug string
     * details are dumped into the <code>PrintStream</code> defined by
     * {@link #setDebugStream} method. Otherwise, if the <code>debug</code>
     * is set as <code>false</code>, the inner debug string details
     * are ignored.
     *
     * @param aDebug <code>true</code> indicates the debug mode
     *               is valid, and <code>false</code> indicates
     *               debug mode is invalid.
     * @see #getDebug
     * @see #setDebugStream
     */
    public void setDebug(boolean aDebug) {
        this.debug = aDebug;
    }

    /**
     * Retrieves the validity of debug mode.  The debug details will
     * be display in a <code>PrintStream</code> defined by
     * {@link #setDebugStream} method.
     *
     * @return <code>true</code> if debug mode is set to be accepted,
     * and <code>false</code> indicates debug mode is not accepted.
     * @see #setDebug
     * @see #setDebugStream
     */
    public boolean getDebug() {
        return this.debug;
    }

    /**
     * Sets the <code>PrintStream</code> to be used. This method allows
     * the debug mode to be flagged verbose logging to the defined
     * <code>aDebugStream</code>.
     *
     * @param aDebugStream The <code>PrintStream</code> used by the debug
     *                     verbose mode.
     * @see #getDebugStream
     * @see #setDebug
     */
    public void setDebugStream(PrintStream aDebugStream) {
        this.debugStream = aDebugStream;
    }

    /**
     * Retrieves the <code>PrintStream</code> for debugging purpose. This
     * method allows the debug mode to be flagged verbose logging to the
     * defined <code>aDebugStream</code>.
     *
     * @return The <code>PrintStream</code> used for debugging purpose.
     * @see #setDebugStream
     * @see #setDebug
     */
    public PrintStream getDebugStream() {
        return this.debugStream;
    }

    /* Prints a message to the debug stream when debug mode is on */
    private void log(String s) {
        if (debug) {
            this.debugStream.println(s);
        }
    }

    /**
     * Adds a domain to deny list table to avoid
     * the spam list in recognized domains.
     * <TABLE BORDER="0" WIDTH="100%">
     * <TR><TD ALIGN="right"><TABLE CELLPADDING="3" BORDER="1" ALIGN="right"><TR VALIGN="top" ALIGN="left"><TD WIDTH="5%"><B>aDomain</B></TD>
     * <TD>The denied domain, for example: "hotmail.com".</TD></TR></TABLE></TD>
     * </TR>
     * </TABLE>
     *
     * @see #removeDenyDomain
     * @see #clearDenyDomain
     * @see #getDenyDomain
     * @see #addDenyDomain(File)
     */
    public void addDenyDomain(String aDomain) {
        synchronized (this) { // Multi-thread synchronization
            this.denyDomains.addElement(aDomain.toLowerCase());
        }
    }

    /* This method is used for loading the deny domain from an
       InputStream, skipping empty lines */
    private void loadDenyDomains(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String s = null;

        while ((s = br.readLine()) != null) {
            if (s.length() > 0) {
                synchronized (this) { // Multi-thread synchronization
                    this.denyDomains.addElement(s.toLowerCase());
                }
            }
        }

        br.close();
    }

    /**
     * Adds a file to deny list domain table to avoid
     * the spam list in recognized domains.
     * <TABLE BORDER="0" WIDTH="100%">
     * <TR><TD ALIGN="right"><TABLE CELLPADDING="3" BORDER="1" ALIGN="right"><TR VALIGN="top" ALIGN="left"><TD WIDTH="5%"><B>aFile</B></TD>
     * <TD>The file to store denied domains, where each domain is
     * seperated by newline character and cannot be a comments, for
     * example: "hotmail.com"</TD></TR></TABLE></TD>
     * </TR>
     * </TABLE>
     *
     * @throws IOException         The specified file is invalid.
     * @throws FileNotFoundException The specified file is not found.
     * @see #removeDenyDomain
     * @see #clearDenyDomain
     * @see #getDenyDomain
     * @see #addDenyDomain(String)
     */
    public void addDenyDomain(File aFile) throws IOException {
        synchronized (this) { // Multi-thread synchronization
            loadDenyDomains(new FileInputStream(aFile));
        }
    }

    /**
     * Clears the deny list table. The dmoain are
     * previously added by using <code>addDenyDomain</code> method
     * will be removed.
     *
     * @see #removeDenyDomain
     * @see #addDenyDomain(String)
     * @see #addDenyDomain(File)
     */
    public void clearDenyDomain() {
        synchronized (this) { // Multi-thread synchronization
            this.denyDomains.removeAllElements();
        }
    }

    /**
     * Removes the deny domain from the list, if and only if
     * the specified <code>aDomain</code> has been listed.
     * <p>This method is independent from <code>clearDenyDomain</code>
     * method, any deny domain added by <code>addDenyDomain</code>
     * can be removed with this method.</p>
     * <TABLE BORDER="0" WIDTH="100%">
     * <TR><TD ALIGN="right"><TABLE CELLPADDING="3" BORDER="1" ALIGN="right"><TR VALIGN="top" ALIGN="left"><TD WIDTH="5%"><B>aDomain</B></TD>
     * <TD>The denied domain, for example: "hotmail.com".</TD></TR></TABLE></TD>
     * </TR>
     * </TABLE>
     *
     * @see #clearDenyDomain
     * @see #addDenyDomain
     */
    public void removeDenyDomain(String aDomain) {
        synchronized (this) { // Multi-thread synchronization
            this.denyDomains.remove(aDomain.toLowerCase());
        }
    }

    /**
     * Retrieves all deny domain currently being set. Each item in the
     * <code>Enumeration</code> object is of type
     * {@link java.lang.String}.
     *
     * @return An <code>Enumeration</code> of type <code>String</code>.
     * @see #addDenyDomain
     */
    public Enumeration getDenyDomain() {
        return this.denyDomains.elements();
    }

    /**
     * Sets prefered nameserver to be used for resolving
     * email domain records. An invalid <code>aNameserver</code>
     * name may cause an email validation fail. This nameserver may
     * use different representation:
     * <ul>
     * <li>ns.domain.example</li>
     * <li>203.0.113.9</li>
     * <li>localhost</li>
     * </ul>
     * <TABLE BORDER="0" WIDTH="100%">
     * <TR><TD ALIGN="right"><TABLE CELLPADDING="3" BORDER="1" ALIGN="right"><TR VALIGN="top" ALIGN="left"><TD WIDTH="5%"><B>aNameserver</B></TD>
     * <TD>The valid DNS domain name server, for example: 203.0.113.1.</TD></TR></TABLE></TD>
     * </TR>
     * </TABLE>
     *
     * @see #getNameserver
     */
    public void setNameserver(String aNameserver) {
        synchronized (this) { // Multi-thread synchronization
            this.nameserver = aNameserver;
        }
    }

    /**
     * Gets prefered nameserver to be used for resolving
     * email domain records. This method should return the value of a
     * nameserver that is format in IP addess or hostname representation.
     *
     * @return The value of a nameserver.
     * @see #setNameserver
     */
    public String getNameserver() {
        return this.nameserver;
    }

    /* Reads SMTP reply lines, logging each, and returns the last one read */
    private String readResponse(BufferedReader br) throws IOException {
        String response;
        do {
            response = br.readLine();
            log(response);
        } while (response != null && response.substring(3, 4).equals(""));
        return (response == null ? "" : response);
    }

    /**
     * sets an inspection level to an instance of <code>EmailInspector</code>
     * class. It is either one of the following callers:
     * {@link #SYNTAX_VALIDATION},
     * {@link #DOMAIN_VALIDATION},
     * {@link #MX_VALIDATION}, or
     * {@link #USER_VALIDATION}.
     *
     * @param aEmailInspectionLevel One of the four inspection level
     *                              instancies.
     * @see #getEmailInspectionLevel
     */
    public void setEmailInspectionLevel(EmailInspectionLevel aEmailInspectionLevel) {
        synchronized (this) { // Multi-thread synchronization
            this.inspectionLevel = aEmailInspectionLevel;
        }
    }

    /**
     * Gets an inspection level to an instance of <code>EmailInspector</code>
     * class. It is either one of the following callers:
     * {@link #SYNTAX_VALIDATION},
     * {@link #DOMAIN_VALIDATION},
     * {@link #MX_VALIDATION}, or
     * {@link #USER_VALIDATION}.
     *
     * @return One of the four inspection level instancies.
     * @see #setEmailInspectionLevel
     */
    public EmailInspectionLevel getEmailInspectionLevel() {
        return this.inspectionLevel;
    }

    /* Cache the response into files */
    private void cacheResponse(String domain, DnsResponse response)
            throws IOException, ClassNotFoundException {

        ObjectOutputStream oos = null;

        if (dnsCacheFile != null) {
            try {
                loadDnsCache();
                if (dnsCacheTable == null) {
                    dnsCacheTable = new Hashtable();
                }

                // Add the new entry
                dnsCacheTable.put(domain,
                        new DnsResponseCached(response, dnsCacheDays));
                oos = new ObjectOutputStream(new FileOutputStream(dnsCacheFile));
                oos.writeObject(dnsCacheTable);
                log(EmailInspector.messages[11]);
            } finally {
                if (oos != null) {
                    oos.close();
                }
            }
        }
    }

    /* Load the caches into memory */
    private void loadDnsCache()
            throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;
        if (dnsCacheTable == null) {
            log(EmailInspector.messages[43]);
            if (dnsCacheFile.exists()) {
                try {
                    ois = new ObjectInputStream(new FileInputStream(dnsCacheFile)) {
                        protected Class resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            if (!isCacheClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName());
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    dnsCacheTable = (Hashtable) ois.readObject();
                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            }
        }
    }

    /* Classes that may appear in the DNS cache file */
    private static boolean isCacheClass(String name) {
        return name.startsWith("[")
                || name.startsWith("com.elrorio.")
                || name.startsWith("java.lang.")
                || name.startsWith("java.util.")
                || name.startsWith("java.net.");
    }

    /* Get the response from the cached table by the given domain name */
    private DnsResponse getCachedResponse(String domain) {
        DnsResponse rsp = null;

        if (dnsCacheTable != null) {
            log(EmailInspector.messages[19]);
            DnsResponseCached rspCached =
                    (DnsResponseCached) dnsCacheTable.get(domain);

            if (rspCached != null) {
                log(EmailInspector.messages[27]);
                log(EmailInspector.messages[38]);
                if (rspCached.getDate().before(new Date())) {
                    log(EmailInspector.messages[10] +
                            rspCached.getDate() + EmailInspector.messages[22]);
                } else {
                    rsp = rspCached.getResponse();
                }
            }
        }

        return rsp;
    }

    /* Check DNS records */
    private void checkDnsRecords()
            throws InvalidEmailException {
        log(EmailInspector.messages[16] + emailAddress.getEmail());

        DnsResponse rsp = getCachedResponse(emailAddress.getDomain());
        if (rsp == null) {
            log(EmailInspector.messages[20] + nameserver);
            Dns dns = new Dns();
            DnsRequest request =
                    new DnsRequest(nameserver, emailAddress.getDomain());
            request.setTimeout(timeout);
            request.setRecordType(255);
            try {
                rsp = dns.getResponse(request, ignoreDnsResponseLength);
            } catch (DnsException ex) {
                if (ex.getMessage() == null) {
                    throw new InvalidEmailException
                            (EmailInspector.messages[6],
                                    emailAddress.toString(), ex);
                } else if (
                        ex.getMessage().equals(EmailInspector.messages[30])) {
                    throw new InvalidEmailException
                            (emailAddress.getEmail(), 300);
                } else if (
                        ex.getMessage().equals(EmailInspector.messages[28])) {
                    throw new InvalidEmailException
                            (emailAddress.getEmail(), 400);
                } else {
                    throw new InvalidEmailException
                            (EmailInspector.messages[6],
                                    emailAddress.toString(), ex);
                }
            }

            try {
                cacheResponse(emailAddress.getDomain(), rsp);
            } catch (Exception ex) {
                log(EmailInspector.messages[42] + ex.getMessage());
            }
        }

        Enumeration answers = rsp.getAnswers();
        if (answers != null && answers.hasMoreElements()) {
            if (debug) {
                DnsRecord aRecord = (DnsRecord) answers.nextElement();
                log(EmailInspector.messages[15]
                        + emailAddress.getDomain()
                        + EmailInspector.messages[14] + aRecord.toString());
            }
        } else {
            throw new InvalidEmailException(emailAddress.getEmail(), 300);
        }
    }

    /* Using SMTP protocol to check for the existence of an email address */
    private void checkSmtp()
            throws InvalidEmailException {
        Socket server = null;
        String host = lookupMailHost();

        try {
            log(EmailInspector.messages[5] + emailAddress.getEmail());
            log(EmailInspector.messages[24] + host);

            server = TimedSocket.getSocket(host, smtpPort, timeout);
            BufferedReader in = new BufferedReader
                    (new InputStreamReader(server.getInputStream()));
            DataOutputStream out = new DataOutputStream(server.getOutputStream());
            String response;
            readResponse(in);

            String localhost;

            if (heloAddress != null) {
                localhost = heloAddress;
            } else {
                localhost = InetAddress.getLocalHost().getHostName();
            }

            out.writeBytes(EmailInspector.messages[17] + localhost +
                    EmailInspector.messages[2]);
            out.flush();
            log(EmailInspector.messages[8] + localhost);
            response = readResponse(in);

            if (fromAddress != null) {
                out.writeBytes(EmailInspector.messages[41] + fromAddress +
                        EmailInspector.messages[31]);
                log(EmailInspector.messages[36] + fromAddress + "");
            } else {
                out.writeBytes(EmailInspector.messages[36] + emailAddress.getEmail() +
                        EmailInspector.messages[46]);
                log(EmailInspector.messages[36] + emailAddress.getEmail() + "");
            }

            out.flush();
            response = readResponse(in);

            if (response.startsWith("")) {
                throw new InvalidEmailException(
                        emailAddress.getEmail(), 500);
            }

            out.writeBytes(EmailInspector.messages[32] + emailAddress.getEmail() +
                    EmailInspector.messages[46]);
            out.flush();
            log(EmailInspector.messages[0] + emailAddress.getEmail() + "");

            response = readResponse(in);
            if (response.startsWith("")) {
                throw new InvalidEmailException
                        (emailAddress.getEmail(), 500);
            }
        } catch (SocketException ex) {
            throw new InvalidEmailException(
                    EmailInspector.messages[25] + host +
                            EmailInspector.messages[37],
                    emailAddress.toString(), ex);
        } catch (IOException ex) {
            throw new InvalidEmailException(
                    EmailInspector.messages[1], emailAddress.toString(), ex);
        } finally {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException io) {/* This is just ignored */}
            }
        }
    }

    /* Check for valid email format */
    private void checkSyntax()
            throws InvalidEmailException {
        log(EmailInspector.messages[9] + emailAddress.getEmail());

        if (emailAddress == null) {
            throw new InvalidEmailException("", 100);
        }
        if (!emailAddress.isValid()) {
            throw new InvalidEmailException
                    (emailAddress.getEmail(), 100);
        }
    }

    /* Check the email domain if it is denied in the list */
    private void checkDenyDomain()
            throws InvalidEmailException {
        if (denyDomains.contains(emailAddress.getDomain().toLowerCase())) {
            throw new InvalidEmailException
                    (emailAddress.getEmail(), 200);
        }
    }

    /* Make reference to certain nameservers to determine the host servers */
    private String lookupMailHost()
            throws InvalidEmailException {
        log(EmailInspector.messages[33] + emailAddress.getEmail());

        DnsResponse rsp = getCachedResponse(emailAddress.getDomain());
        if (rsp == null) {
            log(EmailInspector.messages[3] + nameserver);
            Dns dns = new Dns();
            DnsRequest request =
                    new DnsRequest(nameserver, emailAddress.getDomain());
            request.setTimeout(timeout);
            request.setRecordType(15);
            try {
                rsp = dns.getResponse(request, ignoreDnsResponseLength);
            } catch (DnsException ex) {
                if (ex.getMessage() == null) {
                    throw new InvalidEmailException
                            (EmailInspector.messages[34],
                                    emailAddress.toString(), ex);
                } else if (
                        ex.getMessage().equals(EmailInspector.messages[7])) {
                    throw new InvalidEmailException
                            (emailAddress.getEmail(), 300);
                } else if (
                        ex.getMessage().equals(EmailInspector.messages[26])) {
                    throw new InvalidEmailException
                            (emailAddress.getEmail(), 400);
                } else {
                    throw new InvalidEmailException
                            (EmailInspector.messages[6],
                                    emailAddress.toString(), ex);
                }
            }

            try {
                cacheResponse(emailAddress.getDomain(), rsp);
            } catch (Exception ex) {
                log(EmailInspector.messages[40] + ex.getMessage());
            }
        }

        return pickMailHost(rsp);
    }

    /* Get a record of the mailhost within a given DnsResponse */
    private String pickMailHost(DnsResponse rsp)
            throws InvalidEmailException {
        Enumeration answers = null;
        String mailhost = null;

        answers = rsp.getAnswers();

        if ((answers == null) || (!answers.hasMoreElements())) {
            try {
                log(EmailInspector.messages[23]);

                // No MX entries found, so try to get an A record
                Dns dns = new Dns();
                DnsRequest request =
                        new DnsRequest(nameserver, emailAddress.getDomain());
                request.setTimeout(timeout);
                request.setRecordType(1);
                answers = dns.getResponse(request, ignoreDnsResponseLength).getAnswers();

                Address aRecord = null;
                DnsRecord ansRecord = null;

                while (answers.hasMoreElements()) {
                    ansRecord = (DnsRecord) answers.nextElement();
                    log(EmailInspector.messages[21] + ansRecord.toString());

                    if (ansRecord instanceof Address) {
                        aRecord = (Address) ansRecord;
                        break;
                    }
                }

                if (aRecord == null) {
                    log(EmailInspector.messages[12] + emailAddress.getDomain());
                    throw new InvalidEmailException(emailAddress.getEmail(), 400);
                }

                InetAddress hostMail = aRecord.getInetAddress();
                log(EmailInspector.messages[18] + hostMail);

                Socket smtp = new Socket(hostMail, smtpPort);
                InputStream sIn = smtp.getInputStream();
                if (sIn != null) {
                    mailhost = hostMail.getHostAddress();
                    log(EmailInspector.messages[29] + mailhost);
                    sIn.close();

                    return mailhost;
                } else {
                    throw new InvalidEmailException(emailAddress.getEmail(), 400);
                }
            } catch (Exception ex) {
                throw new InvalidEmailException(emailAddress.getEmail(), 400);
            }

        } else {
            Vector mxRecords = new Vector();
            while (answers.hasMoreElements()) {
                mxRecords.add(answers.nextElement());
            }

            // Sort the Vector first
            Object[] mxRs = mxRecords.toArray();
            Arrays.sort(mxRs, new MailExchangerComparator());

            DnsRecord chosenMx = (DnsRecord) mxRs[0];
            boolean done = false;
            if (!(chosenMx instanceof MailExchanger)) {
                for (int j = 1; !done && (j < mxRs.length); j++) {
                    DnsRecord nextRecord = (DnsRecord) mxRs[j];
                    if (nextRecord instanceof MailExchanger) {
                        done = true;
                        chosenMx = nextRecord;
                    }
                }
            }

            if (chosenMx instanceof MailExchanger) {
                mailhost = ((MailExchanger) chosenMx).getMX();
            } else if (chosenMx instanceof CanonicalName) {
                mailhost = ((CanonicalName) chosenMx).getCanonicalName();
            } else if (chosenMx instanceof Address) {
                mailhost = ((Address) chosenMx).
                        getInetAddress().
                        getHostName();
            }
        }

        log(EmailInspector.messages[13] + mailhost);
        return mailhost;
    }

    /**
     * Validates an <code>address</code> according to its syntax,
     * a domain validation or an email existence validation in a
     * selected inspection level.
     * <TABLE BORDER="0" WIDTH="100%">
     * <TR><TD ALIGN="right"><TABLE CELLPADDING="3" BORDER="1" ALIGN="right"><TR VALIGN="top" ALIGN="left"><TD WIDTH="5%"><B>aAddress</B></TD>
     * <TD>The email address to be validated, for example: someone@mail.example.</TD></TR></TABLE></TD>
     * </TR>
     * </TABLE>
     *
     * @throws InvalidEmailException The specified <code>aAddress</code>
     *                               email address is <b>NOT</b> valid on a selected
     *                               inspection level.
     */
    public void validate(String aAddress)
            throws InvalidEmailException {
        synchronized (this) {
            try {
                loadDnsCache();
            } catch (Exception ex) {
                log(EmailInspector.messages[44] + ex.getMessage());
            }

            this.emailAddress = new EmailAddress(aAddress);
            // Validation level 1: check for syntax
            // Validation level 2: verify if the domain name exists
            // Validation level 3: verify if the domain contains a mail server
            // Validation level 4: check if the email address exists
            log(EmailInspector.messages[39]);
            long start = System.currentTimeMillis();
            switch (this.inspectionLevel.getLevel()) {
                case 1: // Syntax
                    checkSyntax();
                    break;
                case 2: // Domain
                    checkSyntax();
                    checkDenyDomain();
                    checkDnsRecords();
                    break;
                case 3: // Simple
                    checkSyntax();
                    checkDenyDomain();
                    lookupMailHost();
                    break;
                case 4: // Complex
                    checkSyntax();
                    checkDenyDomain();
                    checkSmtp();
                    break;
            }
            long inspectionTime = System.currentTimeMillis() - start;
            log(EmailInspector.messages[45] +
                    inspectionTime + EmailInspector.messages[35]);
        }

        if (Message.getStateTag() == null) {
            EmailInspectionLevel.setLabel("");
        }
    }

    /**
     * Retrieves the value of the timeout, in milliseconds, to use for DNS requests
     * and the SMTP connection.
     *
     * @return the timeout value
     * @see #setTimeout(int)
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout, in milliseconds, to use for DNS requests
     * and the SMTP connection.
     *
     * @param timeout value
     * @see #getTimeout()
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Retrieves already setted helo address.
     *
     * @return helo address
     * @see #setHeloAddress(String)
     */
    public String getHeloAddress() {
        return heloAddress;
    }

    /**
     * Sets helo address value. Default is the local host name if heloAddress is null.
     *
     * @param heloAddress value to set
     * @see #getHeloAddress()
     */
    public void setHeloAddress(String heloAddress) {
        this.heloAddress = heloAddress;
    }
}
