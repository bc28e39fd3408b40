/*
 * Builds an HTTP request message from a method, a URL, an optional proxy and credentials, and two
 * separate stores of name/value data. MIME headers live in the inherited StringUtil store and are
 * written with folding turned off. HeaderField entries in the local fields vector become either
 * query parameters on the URL or a URL-encoded body, depending on the method. buildRequestLine and
 * buildBody turn that state into text, and getBytes adds body, length and proxy headers before
 * asking the superclass to serialize everything. The host header is recomputed by updateHost
 * whenever the URL or proxy changes, and header names and fixed tokens come from the strings table
 * filled at class load.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.StringUtil;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The inherited StringUtil supplies the header store used through super.addField,
 * super.replaceField, getHeader, setContent and super.getBytes; this class layers request-specific
 * state and serialization on top of it.
 */
public class HttpRequest extends StringUtil implements Serializable
{
    private static final byte CR = 13;
    private static final byte LF = 10;
    /**
     * Maps parameter names to values; putParameter rebuilds a single header from the whole map
     * after each insertion.
     */
    private Hashtable parameters = new Hashtable();
    /**
     * HeaderField entries, kept apart from the inherited MIME headers; they are emitted as URL
     * parameters or as the form body, never as headers.
     */
    private Vector fields = new Vector();
    private String method;
    private String url;
    private int timeout;
    private String proxy;
    private String username;
    private String password;
    private String version;
    private boolean encoding;

    /**
     * Indexed by byte value in urlEncode; the indices it uses run from 0 up to 0xEF.
     */
    static final String escapeTable[];
    /**
     * Fixed header names and tokens, addressed by position throughout the class.
     */
    private static final String strings[];

    /**
     * Delegates to the two-argument constructor with strings[1] as the method.
     */
    public HttpRequest(String url)
            throws HttpException
    {
        this(url, strings[1]);
    }

    /**
     * Sets version and encoding before any other step, then upper-cases the method, so a null
     * method throws NullPointerException at once.
     */
    public HttpRequest(String url, String method)
            throws HttpException
    {
        version = strings[16];
        encoding = true;
        this.method = method.toUpperCase();
        try
        {
            setURL(url);
            setHeader(strings[17], strings[15]);
            // setURL swallows every parse failure, so parsing the URL again here is what lets a
            // malformed URL reach the caller as an HttpException.
            new URLParser(url);
            // Runs again outside setURL's catch block, so a host or header failure now propagates
            // and is wrapped as HttpException.
            updateHost();
        }
        catch(MalformedURLException e)
        {
            throw new HttpException(e.getMessage(), e);
        }
        catch(HeaderException e)
        {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * A proxy changes the effective URL, so the host header is recomputed; a failure there is
     * ignored and leaves the previous host header in place. Passing null turns proxy mode off.
     */
    public void setProxy(String proxy)
    {
        synchronized(this)
        {
            this.proxy = proxy;
            try
            {
                updateHost();
            }
            catch(Exception exception) { }
        }
    }

    public String getProxy()
    {
        return proxy;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * Only stores the pair; no header is written until getBytes runs with a proxy set and calls
     * addAuthorizationHeader.
     */
    public void setCredentials(String username, String password)
    {
        synchronized(this)
        {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * A null name or value makes Hashtable.put throw NullPointerException, which happens before
     * the try block and so reaches the caller.
     */
    public void putParameter(String name, String value)
    {
        boolean ghost_flag = HttpException.enabled;
        parameters.put(name, value);
        try
        {
            MimeHeader mimeHeader = new MimeHeader();
            mimeHeader.setName(strings[21]);
            // Hashtable enumeration order is not insertion order, so the joined header value can
            // list parameters in any order.
            Enumeration en = parameters.keys();
            StringBuffer tmpBuffer = new StringBuffer();
            do
            {
                if(!en.hasMoreElements())
                    break;
                String h = (String)en.nextElement();
                String v = (String)parameters.get(h);
                tmpBuffer.append(h);
                tmpBuffer.append("");
                tmpBuffer.append(v);
                if(en.hasMoreElements())
                    tmpBuffer.append(strings[22]);
                // When HttpException.enabled is true the loop stops after one entry.
                if(ghost_flag)
                    break;
            } while(true);
            mimeHeader.setValue(tmpBuffer.toString());
            // Replaces by name, so the map is held as a single header whose value is rewritten on
            // each call.
            replaceField(mimeHeader);
        }
        catch(Exception ex)
        {
            // A header failure is printed and swallowed; the map still holds the new entry.
            ex.printStackTrace();
        }
    }

    /**
     * Turns folding off before storing, so every header added through this class is written
     * without folding.
     */
    @Override
    public void addField(MimeHeader mimeHeader)
    {
        mimeHeader.setFolding(false);
        super.addField(mimeHeader);
    }

    /**
     * Appends, keeping any header already present under the same name.
     */
    public void addHeader(String name, String value)
            throws HeaderException
    {
        MimeHeader mimeHeader = new MimeHeader(name, value);
        mimeHeader.setFolding(false);
        super.addField(mimeHeader);
    }

    @Override
    public void replaceField(MimeHeader mimeHeader)
    {
        mimeHeader.setFolding(false);
        super.replaceField(mimeHeader);
    }

    /**
     * Replaces any header of the same name through the superclass, unlike addHeader.
     */
    public void setHeader(String name, String value)
            throws HeaderException
    {
        MimeHeader mimeHeader = new MimeHeader(name, value);
        mimeHeader.setFolding(false);
        super.replaceField(mimeHeader);
    }

    /**
     * The HeaderField overloads work on the local fields vector rather than the superclass store;
     * which overload runs depends on the argument's static type.
     */
    public void addField(HeaderField field)
    {
        fields.add(field);
    }

    /**
     * Every entry whose name equals the new one is overwritten, not just the first; with no match
     * the field is appended. Example: names [a, b, a] with a new a give the new field at positions
     * 0 and 2, and the size stays 3.
     */
    public void replaceField(HeaderField field)
    {
        boolean ghost_flag = HttpException.enabled;
        String name = field.getName();
        boolean replaced = false;
        for(int i = 0; i < fields.size(); i++)
        {
            HeaderField f = (HeaderField)fields.get(i);
            if(f.getName().equals(name))
            {
                fields.set(i, field);
                replaced = true;
            }
            // When HttpException.enabled is true only the first entry is checked.
            if(ghost_flag)
                break;
        }

        if(!replaced)
            addField(field);
    }

    /**
     * Despite its name, this writes into the fields vector, so the pair ends up in the query
     * string or body rather than among the headers.
     */
    public void replaceHeader(String name, String value)
    {
        HeaderField field = new HeaderField(name, value);
        replaceField(field);
    }

    /**
     * Appends to the fields vector, allowing duplicate names there.
     */
    public void appendHeader(String name, String value)
    {
        HeaderField field = new HeaderField(name, value);
        addField(field);
    }

    /**
     * Clears only the local fields; headers in the superclass store are untouched.
     */
    public void clearFields()
    {
        fields.clear();
    }

    /**
     * Empties the map only; the header last written by putParameter stays until the next
     * putParameter call.
     */
    public void clearParameters()
    {
        parameters.clear();
    }

    /**
     * Enumerates the live vector, so later changes to fields can show through.
     */
    public Enumeration getFields()
    {
        return fields.elements();
    }

    /**
     * Unlike setCredentials, this writes the header at once: strings[3], holding strings[2]
     * followed by Base64 of user, colon and password. String.getBytes uses the platform default
     * charset, and StringBuffer.append turns a null user or password into the text "null".
     */
    public void setBasicCredentials(String user, String password)
            throws HttpException
    {
        synchronized(this)
        {
            try
            {
                String creds = (new StringBuffer()).append(user).append(':').append(password).toString();
                Base64 b64 = new Base64();
                replaceField(new MimeHeader(strings[3], (new StringBuffer()).append(strings[2]).append(new String(b64.encode(creds.getBytes()))).toString()));
            }
            catch(HeaderException e)
            {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }

    /**
     * The body is held as a header under strings[0], so a second call replaces the first.
     */
    public void setBody(String body)
            throws HttpException
    {
        try
        {
            replaceField(new MimeHeader(strings[0], body));
        }
        catch(HeaderException he)
        {
            throw new HttpException(he.getMessage(), he);
        }
    }

    /**
     * Returns null when setBody has not been called.
     */
    public String getBody()
    {
        MimeHeader header = getHeader(strings[0]);
        if(header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * A null method is ignored; others are upper-cased so the equals checks in the build methods
     * compare like with like.
     */
    public void setMethod(String method)
    {
        if(method != null)
            synchronized(this)
            {
                this.method = method.toUpperCase();
            }
    }

    public String getMethod()
    {
        return method;
    }

    /**
     * The first parse result is thrown away and its failure ignored, so an invalid URL is still
     * stored.
     */
    public void setURL(String url)
    {
        synchronized(this)
        {
            try
            {
                new URLParser(url).getQuery();
            }
            catch(Exception exception) { }
            this.url = url;
            try
            {
                // A failure here leaves the previous host header unchanged.
                updateHost();
            }
            catch(Exception exception1) { }
        }
    }

    public String getURL()
    {
        return url;
    }

    /**
     * With a proxy whose URL protocol matches strings[19], ignoring case, returns strings[20]
     * followed by the URL string minus its first eight characters; otherwise returns the stored
     * url unchanged.
     */
    private String getEffectiveUrl()
    {
        if(getProxy() != null)
        {
            URLParser urlParser = null;
            try
            {
                urlParser = new URLParser(url);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            if(urlParser.getProtocol().equalsIgnoreCase(strings[19]))
                return (new StringBuffer()).append(strings[20]).append(urlParser.getURLString().substring(8)).toString();
            else
                return url;
        } else
        {
            return url;
        }
    }

    /**
     * Port 80 is left out of the host header; any other port is appended. Example: port 8080
     * yields the host, the separator literal and 8080, while port 80 yields the host alone.
     */
    private void updateHost()
            throws MalformedURLException, HeaderException
    {
        URLParser urlParser = new URLParser(getEffectiveUrl());
        if(urlParser.getPort() != 80)
        {
            setHeader(strings[18], (new StringBuffer()).append(urlParser.getHost()).append("").append(urlParser.getPort()).toString());
            // When HttpException.enabled is true control falls through and the host-only value
            // below overwrites the host-and-port value.
            if(!HttpException.enabled)
                return;
        }
        setHeader(strings[18], urlParser.getHost());
    }

    /**
     * The do-while(true) acts as a block that the branches leave with break; the version suffix is
     * appended after it whichever branch ran.
     */
    protected String buildRequestLine()
            throws MalformedURLException
    {
        boolean ghost_flag = HttpException.enabled;
        StringBuffer request = new StringBuffer();
        do
        {
            // For this method the fields are carried in the URL: each is appended to the effective
            // URL before the line is built.
            if(getMethod().equals(strings[1]))
            {
                String parser_url = getEffectiveUrl();
                StringBuffer urlBuffer = new StringBuffer(parser_url);
                Enumeration en = fields.elements();
                if(en.hasMoreElements())
                {
                    // Chooses between two separators by checking the stored url, not the effective
                    // one.
                    if(url.indexOf("") == -1)
                    {
                        urlBuffer.append("");
                        if(ghost_flag)
                            urlBuffer.append("");
                    } else
                    {
                        urlBuffer.append("");
                    }
                }

                while(en.hasMoreElements())
                {
                    HeaderField field = (HeaderField)en.nextElement();
                    // Fields flagged as encoded are copied verbatim; others go through urlEncode.
                    // A null value writes the name alone.
                    urlBuffer.append(field.isEncoded() ? field.getName() : urlEncode(field.getName()));
                    urlBuffer.append("");
                    if(field.getValue() != null)
                        urlBuffer.append(field.isEncoded() ? field.getValue() : urlEncode(field.getValue()));
                    if(en.hasMoreElements())
                        urlBuffer.append("");
                    if(ghost_flag)
                        break;
                }

                // Re-parses the extended URL so its path and query can be taken apart below.
                URLParser urlParser = new URLParser(urlBuffer.toString());
                request.append(strings[7]);
                // With a proxy the full URL string goes into the request line; otherwise only the
                // path and query are used.
                if(getProxy() != null)
                {
                    request.append(urlParser.getURLString());
                    if(!ghost_flag)
                        break;
                }
                String path;
                // Adds the prefix literal to the path when the path does not already start with
                // it.
                if(urlParser.getPath().startsWith(""))
                    path = urlParser.getPath();
                else
                    path = (new StringBuffer()).append("").append(urlParser.getPath()).toString();
                request.append(path);
                String query = urlParser.getQuery();
                if(query != null)
                    request.append((new StringBuffer()).append("").append(query).toString());
                if(!ghost_flag)
                    break;
            }
            // A method equal to neither strings[1] nor strings[5] leaves the line holding only
            // strings[4] and the version.
            if(!getMethod().equals(strings[5]))
                break;
            // Uses the stored URL rather than the effective one, and adds no fields here because
            // buildBody carries them for this method.
            StringBuffer urlBuffer = new StringBuffer(getURL());
            URLParser urlParser = new URLParser(urlBuffer.toString());
            request.append(strings[6]);
            if(getProxy() != null)
            {
                request.append(urlParser.getURLString());
                if(!ghost_flag)
                    break;
            }
            String path;
            if(urlParser.getPath().startsWith(""))
                path = urlParser.getPath();
            else
                path = (new StringBuffer()).append("").append(urlParser.getPath()).toString();
            request.append(path);
            String query = urlParser.getQuery();
            if(query != null)
                request.append((new StringBuffer()).append("").append(query).toString());
            break;
        } while(true);
        request.append((new StringBuffer()).append(strings[4]).append(version).toString());
        return request.toString();
    }

    /**
     * Every name and non-null value is URL-encoded, ignoring isEncoded, unlike the request line;
     * any failure is wrapped as HttpException. Locks this object like the setters do.
     */
    protected String buildBody()
            throws HttpException
    {
        boolean ghost_flag = HttpException.enabled;
        StringBuffer body = new StringBuffer();
        synchronized(this)
        {
            try
            {
                Enumeration en = fields.elements();
                if(en.hasMoreElements())
                {
                    // Adds a leading literal only when the method is strings[1].
                    if(method.equals(strings[1]))
                        body.append("");
                    do
                    {
                        if(!en.hasMoreElements())
                            break;
                        HeaderField field = (HeaderField)en.nextElement();
                        body.append(urlEncode(field.getName()));
                        String value = field.getValue();
                        if(value != null)
                        {
                            body.append("");
                            body.append(urlEncode(value));
                        }
                        if(en.hasMoreElements())
                            body.append("");
                        if(ghost_flag)
                            break;
                    } while(true);
                }
            }
            catch(Exception e)
            {
                throw new HttpException(e.getMessage(), e);
            }
        }
        return body.toString();
    }

    /**
     * Checks only username, so a null password is appended as the text "null". Writes strings[14]
     * with strings[2] followed by Base64 of the joined pair.
     */
    private void addAuthorizationHeader()
            throws HeaderException
    {
        if(username != null)
        {
            String credentials = (new StringBuffer()).append(username).append("").append(password).toString();
            Base64 b64 = new Base64();
            setHeader(strings[14], (new StringBuffer()).append(strings[2]).append(new String(b64.encode(credentials.getBytes()))).toString());
        }
    }

    /**
     * For the strings[5] method the body is built, stored as content and measured before the final
     * serialization; proxy headers are then set and the message serialized.
     */
    @Override
    public byte[] getBytes()
            throws HeaderException
    {
        if(method.equals(strings[5]))
        {
            String body = null;
            try
            {
                body = buildBody();
                if(body != null && body.length() > 0)
                    setContent(body);
                // Serializes once only to measure what follows the header_end marker; that count
                // becomes the length value below.
                ByteBuffer b = new ByteBuffer(super.getBytes());
                byte header_end[] = {};
                int httpheader_end = b.indexOf(header_end);
                b = b.getBuffer(httpheader_end + header_end.length);
                // Sets strings[10] to strings[11] only when the caller has not set it.
                if(getHeader(strings[10]) == null)
                    replaceField(new MimeHeader(strings[10], strings[11]));
                // Written only when absent, so its value reflects the body at the first call that
                // adds it.
                if(getHeader(strings[8]) == null)
                    replaceField(new MimeHeader(strings[8], Integer.toString(b.toByteArray().length)));
            }
            catch(HttpException e)
            {
                // Rethrown as HeaderException to match the inherited getBytes signature.
                throw new HeaderException(e.getMessage(), e);
            }
        }
        // With a proxy, the stored credentials go into a header and strings[13] is set to
        // strings[12]; without one, strings[9] gets strings[12].
        if(proxy != null)
        {
            addAuthorizationHeader();
            setHeader(strings[13], strings[12]);
            if(HttpException.enabled)
                setHeader(strings[9], strings[12]);
        } else
        {
            setHeader(strings[9], strings[12]);
        }
        // This second serialization includes the headers added above.
        byte answer[] = super.getBytes();
        return answer;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * With encoding off, delegates to URLEncoder.encode, which uses the platform default charset.
     * Otherwise letters, digits and the marks - _ . ! ~ * ' ( ) pass through, a space becomes a
     * plus sign, and other chars are written through escapeTable as UTF-8 byte values.
     */
    private String urlEncode(String s)
    {
        boolean ghost_flag = HttpException.enabled;
        if(!encoding)
            return URLEncoder.encode(s);
        StringBuffer sb = new StringBuffer();
        // When HttpException.enabled is true only the first character is processed.
        int l = s.length();
        for(int i = 0; i < l; i++)
        {
            char c = s.charAt(i);
            do
            {
                if('A' <= c && c <= 'Z')
                {
                    sb.append((char)c);
                    if(!ghost_flag)
                        break;
                }
                if('a' <= c && c <= 'z')
                {
                    sb.append((char)c);
                    if(!ghost_flag)
                        break;
                }
                if('0' <= c && c <= '9')
                {
                    sb.append((char)c);
                    if(!ghost_flag)
                        break;
                }
                if(c == ' ')
                {
                    sb.append('+');
                    if(!ghost_flag)
                        break;
                }
                if(c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')')
                {
                    sb.append((char)c);
                    if(!ghost_flag)
                        break;
                }
                // Remaining chars up to 0x7F use one table entry, indexed by the char itself.
                if(c <= '\177')
                {
                    sb.append(escapeTable[c]);
                    if(!ghost_flag)
                        break;
                }
                // Two-byte form: U+00E9 (233) gives 0xC0|3 = 0xC3 and 0x80|41 = 0xA9.
                if(c <= '\u07FF')
                {
                    sb.append(escapeTable[0xc0 | c >> 6]);
                    sb.append(escapeTable[0x80 | c & 0x3f]);
                    // In a do-while(false), continue jumps to the false condition and leaves the
                    // loop, so this acts like break.
                    if(!ghost_flag)
                        continue;
                }
                // Each char above 0x7FF, surrogate halves included, becomes three escapes from its
                // own 16 bits: U+20AC gives 0xE2, 0x82 and 0xAC.
                sb.append(escapeTable[0xe0 | c >> 12]);
                sb.append(escapeTable[0x80 | c >> 6 & 0x3f]);
                sb.append(escapeTable[0x80 | c & 0x3f]);
            } while(false);
            if(ghost_flag)
                break;
        }

        return sb.toString();
    }

    public boolean getEncoding()
    {
        return encoding;
    }

    /**
     * True selects the table-based encoder in urlEncode; false selects URLEncoder.encode.
     */
    public void setEncoding(boolean encode)
    {
        encoding = encode;
    }

    /**
     * A one-character input is XORed with 0x7c here and then again by decryptString with the key
     * for position 0.
     */
    private static char[] stringToChars(String encodedString)
    {
        char chars[] = encodedString.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x7c;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decryptString(char encodedString[])
    {
        // The key depends on i % 5; position 7, for example, uses the key for 2, which is 9. The
        // array is changed in place.
        for(int i = 0; i < encodedString.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 124;
                    break;
            }
            encodedString[i] = (char)(encodedString[i] ^ key);
        }
        // Interned, so equal results share one String instance.
        return (new String(encodedString)).intern();
    }

    /**
     * Runs once at class load, before any constructor can read strings or urlEncode can read
     * escapeTable; each entry passes through stringToChars and then decryptString.
     */
    static 
    {
        strings = (new String[] {
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
        // Its entries are picked by byte value in urlEncode, so their order matters.
        escapeTable = (new String[] {
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), 
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
    }
}
