package com.elrorio.inet.http;

import com.elrorio.inet.https.SecureHttpConnection;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Description: 
 * HttpClient used to send up a get request, post request and read/write cookies.
 * It connects to the server and validates the cookies. Also follows redirects until it finds a valid web page.
 */
public class HttpClient {

    private Hashtable cookieStore = new Hashtable();
    private HttpConnection connection;
    private boolean followRedirects = true;
    private boolean debugEnabled = false;
    private PrintStream log = System.out;

    private static final String[] constants =
    {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    /**
     * Constructor
     */
    public HttpClient()
    {
        this.connection = new HttpConnection();
    }

    /**
     * Constructor
     * @param connection HttpConnection the connection to use...
     */
    public HttpClient(HttpConnection connection)
    {
        this.connection = connection;
    }


    /**
     * Creates a new HTTP POST request and executes that request.
     * @param s
     * @param entityData
     * @return ParsedMessage
     * @exception HttpException
     */
    public ParsedMessage post(String s, String entityData) throws HttpException
    {
        synchronized(this)
        {
            HttpRequest req = new HttpRequest(s, entityData);
            return execute(req);
        }
    }


    /**
     * Creates a new HTTP GET request and executes that request.
     * @param s URL of request to make.
     * @return ParsedMessage
     * @exception HttpException
     */
    public ParsedMessage get(String s) throws HttpException
    {
        synchronized(this)
        {
            logDebug(constants[16] + s);

            HttpRequest req = new HttpRequest(s);
            return execute(req);
        }
    }


    /**
     * Executes an HTTP request.
     * @param request to be executed.
     * @return ParsedMessage
     * @exception HttpException
     */
    public ParsedMessage execute(HttpRequest request) throws HttpException
    {
        synchronized(this)
        {
            String urlStr = request.getUrl();

            if(urlStr.toLowerCase().startsWith(constants[6]))
            {
                if(!(connection instanceof SecureHttpConnection))
                {
                    // The type of HttpConnection needs to be changed
                    connection = new SecureHttpConnection();
                    connection.setDebug(debugEnabled);
                }
            } else
            {
                if(connection instanceof SecureHttpConnection)
                {
                    connection = new HttpConnection();
                    connection.setDebug(debugEnabled);
                }
            }
            // send the request
            addCookies(request);
            ParsedMessage response = connection.execute(request);

            if (followRedirects)
            {
               // Store the returned cookies
               try
               {
                  storeCookies(request, response);
               }
               catch(MimeException ex)
               {
                  throw new HttpException(ex.getMessage(), ex);
               }
            }

            // while there's a status 302 redirect show the header data and
            while(response.getStatus() == 302)
            {
                String redirection = response.getHeader(constants[10]).getValue();
                logDebug(constants[7] + redirection);

                // validate and correct the redirected URL
                if(!redirection.toLowerCase().startsWith(constants[2]) && !redirection.toLowerCase().startsWith(constants[12]))
                {
                    try
                    {
                        URLParser parser = new URLParser(urlStr);
                        StringBuffer buf = new StringBuffer();
                        buf.append(parser.getProtocol());
                        buf.append(constants[5]);
                        buf.append(parser.getHost());
                        if (parser.getPort() != 80 && parser.getPort() != 443)
                        {
                            buf.append("").append(parser.getPort());
                        }

                        if (redirection.startsWith(""))
                        {
                            buf.append(redirection);
                        }
                        else
                        {
                            buf.append(parser.getPath()).append("").append(redirection);
                        }

                        redirection = buf.toString();
                        logDebug(constants[11] + redirection);

                    }
                    catch(MalformedURLException ex)
                    {
                        throw new HttpException(ex.getMessage(), ex);
                    }
                }

                logDebug(constants[4] + redirection);

                // execute the redirect
                HttpRequest redirectionRequest = new HttpRequest(redirection);

                addCookies(redirectionRequest);
                try {
                    logDebug(constants[9] + response.getHeaders());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    logDebug(constants[8]);
                    logDebug(new String(redirectionRequest.getEntityData()));
                    logDebug(constants[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                response = connection.execute(redirectionRequest);
                try {
                    logDebug(constants[3] + response.getHeaders());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (followRedirects)
                {
                   // Store the returned cookies
                   try
                   {
                      logDebug(constants[0] + redirectionRequest.getUrl());
                      storeCookies(redirectionRequest, response);
                   }
                   catch(MimeException ex)
                   {
                     throw new HttpException(ex.getMessage(), ex);
                   }
                }
            }

        return response;
        }
    }


    /**
     * Adds all Cookies to the request that match the request host.
     * @param request
     */
    private void addCookies(HttpRequest request)
    {
        // Get a set of cookies that match the host
        try
        {
            URLParser requestUrl = new URLParser(request.getUrl());
            String host = requestUrl.getHost().toLowerCase();

            // Get all the cookies matching the given host
            Vector cookies = getCookies(host);

            // add each cookie to the request
            for(int x = 0; x < cookies.size(); x++)
            {
                ResponseHeaders tmp = (ResponseHeaders)cookies.elementAt(x);
                request.addCookie(tmp.getName2(), tmp.getValue2());

                logDebug(constants[17] + tmp.getName2() + "" + tmp.getValue2());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Saves Cookies from response to a cookie store under the given host.
     * @param request
     * @param rep
     * @exception MimeException
     */
    private void storeCookies(HttpRequest request, ParsedMessage rep) throws MimeException
    {
        // Get all response headers
        Enumeration headers = rep.getParts2();
        while(headers.hasMoreElements())
        {
            ResponseHeaders header = (ResponseHeaders)headers.nextElement();
            logDebug(constants[15] + header.getName2() + "" + header.getValue2());

            String host = header.getSubject();
            String requestHost = null;
            try
            {
                URLParser requestUrl = new URLParser(request.getUrl());
                requestHost = requestUrl.getHost();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            if(host == null)
            {
                // No host was passed in, so use the hostname of the request
                host = requestHost;
                logDebug(constants[14] + host);
            }
            else if(requestHost == null || !domainMatches(requestHost, host)
                    || (host.indexOf('.', 1) < 0 && !host.equalsIgnoreCase(requestHost)))
            {
                // The cookie domain does not cover the host of the request, or has no embedded dot
                continue;
            }

            // Get cookies for that host
            boolean update = false;
            Vector cookies = getCookies(host);
            for(int i = 0; i < cookies.size(); i++)
            {
                if(((ResponseHeaders)cookies.get(i)).getName2().equals(header.getName2()))
                {
                    // Search for a cookie with the same name, and update it
                    // this implements the overwrite function
                    cookies.set(i, header);
                    update = true;
                }
            }
            if(!update)
            {
                cookies.add(header);
            }
            logDebug(constants[13] + host + "" + cookies.size());
            cookieStore.put(host, cookies);
        }
    }


    /**
     * Gets all cookies stored for the given host
     * @param host
     * @return Vector
     */
    public Vector getCookies(String host)
    {
        Vector ret = new Vector();
        synchronized(this)
        {
            for(Enumeration en = cookieStore.keys(); en.hasMoreElements();)
            {
                // Check to see if the url fits based on domains
                String key = (String)en.nextElement();
                if(domainMatches(host, key))
                {
                    // Add matching cookies to the return value
                    Vector tmp = (Vector)cookieStore.get(key);
                    for(int x = 0; x < tmp.size(); x++)
                    {
                        ret.addElement(tmp.get(x));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Checks whether the given host lies within the given cookie domain.
     * @param host
     * @param domain
     * @return boolean
     */
    private static boolean domainMatches(String host, String domain)
    {
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if(d.startsWith("."))
        {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    public boolean isFollowRedirects() {
      return followRedirects;
    }

    public void setFollowRedirects(boolean flag) {
      followRedirects = flag;
    }

    private void logDebug(String data)
    {
        if (debugEnabled)
        {
            log.println(data);
        }
    }

    public void setDebug(boolean flag)
    {
        debugEnabled = flag;
        connection.setDebug(flag);
    }

    public boolean isDebug()
    {
        return debugEnabled;
    }

    public void setLog(PrintStream log)
    {
        this.log = log;
    }

    public PrintStream getLog()
    {
        return log;
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'l';
        }
        return charArray;
    }
    
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] ^= (char)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 == 3) ? '\u0004' : 'l') : '\r') : 'V') : '\u007f');
        }
        return new String(array).intern();
    }
}
