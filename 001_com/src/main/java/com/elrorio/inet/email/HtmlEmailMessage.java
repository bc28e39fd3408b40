/*
 * Builds a MIME email with a plain-text body, an HTML body and embedded resources taken from URLs
 * or files. Setters and embed only record values. The first getMessage call reads each embedded
 * resource, adds one part per resource to the inherited message, and then adds a container holding
 * the text and HTML parts. After that it clears pendingBuild, so later body or embed changes do
 * not affect the output, and every call returns the inherited getMessage result.
 */
package com.elrorio.inet.email;

import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class HtmlEmailMessage extends EmailMessage
{

    /**
     * Maps each key passed to embed to a URL or a File; embedding again with the same key replaces
     * the earlier resource, and Hashtable rejects a null key or value with NullPointerException.
     */
    private Hashtable embeddedParts;
    private String textBody;
    private String htmlBody;
    /**
     * True until getMessage has added the parts once; it guards against adding duplicate parts on
     * repeated calls.
     */
    private boolean pendingBuild;
    /**
     * Seven header names and values filled by the static initializer and used by index in
     * getMessage.
     */
    private static String strings[];

    public HtmlEmailMessage()
        throws MimeException
    {
        embeddedParts = new Hashtable();
        textBody = "";
        htmlBody = "";
        pendingBuild = true;
    }

    /**
     * Always passes false as the second argument of the inherited two-argument addAttachment.
     */
    public void addAttachment(Attachment attachment)
        throws MimeException
    {
        super.addAttachment(attachment, false);
    }

    public void setTextBody(String s)
    {
        textBody = s;
    }

    public void setHtmlBody(String s)
    {
        htmlBody = s;
    }

    public void setHtmlBody(File file)
        throws IOException
    {
        // new String(bytes) uses the platform default charset, so non-ASCII files may decode
        // differently across systems.
        byte bytes[] = readFileBytes(file);
        htmlBody = new String(bytes);
    }

    public void setTextBody(File file)
        throws IOException
    {
        byte bytes[] = readFileBytes(file);
        textBody = new String(bytes);
    }

    public void embed(URL url, String s)
    {
        // Nothing is read here; the URL is opened only when getMessage builds the message.
        embeddedParts.put(s, url);
    }

    public void embed(File file, String s)
    {
        embeddedParts.put(s, file);
    }

    public byte[] getMessage()
        throws MimeException
    {
        // Assembly happens once; with pendingBuild false the method just returns the inherited
        // message.
        if(pendingBuild)
        {
            MimeMessage bodyMessage = new MimeMessage();
            bodyMessage.setContentType(strings[1]);
            try
            {
                MimeMessage textPart = new MimeMessage();
                textPart.setContentType(strings[6]);
                textPart.addHeader(new MimeHeader(strings[3], strings[0]));
                textPart.setBody(textBody);
                bodyMessage.addPart(textPart);
            }
            catch(Exception e)
            {
                System.out.println(e);
            }
            try
            {
                MimeMessage htmlPart = new MimeMessage();
                htmlPart.setContentType(strings[4]);
                htmlPart.addHeader(new MimeHeader(strings[3], strings[0]));
                htmlPart.setBody(htmlBody);
                bodyMessage.addPart(htmlPart);
            }
            catch(Exception e)
            {
                System.out.println(e);
            }
            try
            {
                // Hashtable key order is not insertion order, so embedded parts may appear in any
                // order.
                Enumeration enumeration = embeddedParts.keys();
                do
                {
                    if(!enumeration.hasMoreElements())
                    {
                        break;
                    }
                    String s = (String)enumeration.nextElement();
                    String contentType = null;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Object part = null;
                    part = embeddedParts.get(s);
                    File file;
                    if(part instanceof URL)
                    {
                        URL url = (URL)embeddedParts.get(s);
                        // For a URL the content type comes from the connection, which may be null.
                        URLConnection connection = url.openConnection();
                        contentType = connection.getContentType();
                        part = connection.getInputStream();
                    } else
                    {
                        file = (File)embeddedParts.get(s);
                        part = new FileInputStream(file);
                        // For a file the type is looked up from its name through
                        // MimetypesFileTypeMap.
                        contentType = (new MimetypesFileTypeMap()).getContentType(file.getName());
                    }
                    int read;
                    do
                    {
                        // Reads one byte at a time until -1, buffering the whole resource in
                        // memory.
                        read = ((InputStream) (part)).read();
                        if(read == -1)
                        {
                            break;
                        }
                        out.write(read);
                    } while(true);
                    ((InputStream) (part)).close();
                    MimeMessage embeddedPart = new MimeMessage();
                    // A missing content type falls back to the value stored in strings[2].
                    if(contentType == null)
                    {
                        contentType = strings[2];
                    }
                    embeddedPart.setContentType(contentType);
                    // The header value is built from the embed key s, which links this part to
                    // that key.
                    embeddedPart.addHeader(strings[5], (new StringBuffer()).append("").append(s).append("").toString());
                    embeddedPart.addHeader(new MimeHeader(strings[3], strings[0]));
                    embeddedPart.setBody(out.toByteArray());
                    // Embedded parts go straight to the inherited message, and the text/HTML
                    // container is added only after the loop.
                    super.addPart(embeddedPart);
                } while(true);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            super.addPart(bodyMessage);
            pendingBuild = false;
        }
        return super.getMessage();
    }

    private byte[] readFileBytes(File file)
        throws IOException
    {
        // Reads the whole file byte by byte; the input stream is closed in finally, and an open
        // failure throws before out is used.
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            int read = 0;
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            do
            {
                read = in.read();
                if(read == -1)
                {
                    break;
                }
                out.write(read);
            } while(true);
        }
        finally
        {
            if(in != null)
            {
                in.close();
            }
        }
        return out.toByteArray();
    }

    /**
     * Fills strings once per class load, XORing each character with a key chosen by its index
     * modulo 5, then interning each result.
     */
    static 
    {
        String decoded[] = new String[7];
        char chars[] = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[3] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[4] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[5] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            char key;
            switch(j % 5)
            {
            case 0:
                key = ';';
                break;

            case 1:
                key = 'U';
                break;

            case 2:
                key = '3';
                break;

            case 3:
                key = 'B';
                break;

            default:
                key = 'k';
                break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        decoded[6] = (new String(chars)).intern();
        strings = decoded;
    }
}
