/*
 * Collects a subject, a body text and named file or URL sources, and builds the multipart body
 * from them on the first getBody call. That call puts the subject and the body into one container
 * part, which has two subparts. It turns each source into its own part, with a content type taken
 * from the URL connection or from the file name. The container is added last, and a pending flag
 * stops the parts from being built twice. After the first call, getBody returns the superclass
 * body as it was built.
 */
package com.elrorio.inet;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;
import com.elrorio.inet.header.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 * Mail message that builds a multipart body from its subject, body text
 * and attached sources.
 */

public class MailMessage2 extends MailMessage {

  /**
   * Maps each attachment name to a URL or a File; adding a second source under the same name
   * replaces the first.
   */
  private Hashtable sources = new Hashtable();
  private String subject = "";
  private String body = "";
  /**
   * Cleared once the parts have been built, so changes to subject, body or sources after the first
   * getBody call are ignored.
   */
  private boolean pending = true;

  private final static String strings4[] = new String[7];

  static {
    strings4[4] = xorDecode(toXorChars(""));
    strings4[1] = xorDecode(toXorChars(""));
    strings4[2] = xorDecode(toXorChars(""));
    strings4[3] = xorDecode(toXorChars(""));
    strings4[5] = xorDecode(toXorChars(""));
    strings4[0] = xorDecode(toXorChars(""));
    strings4[6] = xorDecode(toXorChars(""));

  }

  /**
   * Default constructor.
   *
   * @throws HeaderException on construction error.
   */

  public MailMessage2() throws HeaderException {
    super();
  }

  public void attach(MimePart body)
          throws HeaderException {
    super.attachPart(body, false);
  }

  public void setSubject(String _s) {
    subject = _s;
  }

  public void setBody(String b) {
    body = b;
  }

  public void loadBody(File file)
          throws IOException {
    // Decodes the file bytes with the platform default charset.
    body = new String(readFile(file));
  }

  public void loadSubject(File file)
          throws IOException {
    subject = new String(readFile(file));
  }

  public void addSource(URL url, String name) {
    sources.put(name, url);
  }

  public void addSource(File file, String name) {
    sources.put(name, file);
  }

  public byte[] getBody()
          throws HeaderException {

    int loopState = MailMessage.loopState;

    // Builds the parts on the first call only; later calls skip straight to super.getBody.
    if (pending) {
      // create multipart container
      StringUtil buf = new StringUtil();

      buf.setContentType(strings4[0]);

      // If the subject part fails, the error is printed and that part is left out; the body part
      // and the attachments are still built.
      try {
        StringUtil f = new StringUtil();

        f.setContentType(strings4[4]);

        f.addHeader(new MimeHeader(strings4[6],
                strings4[5]));

        f.setContent(subject);

        buf.addSubpart(f);
      } catch (Exception e) {
        System.out.println(e);
      }

      try {
        StringUtil f = new StringUtil();

        f.setContentType(strings4[3]);

        f.addHeader(new MimeHeader(strings4[6],
                strings4[5]));

        f.setContent(body);

        buf.addSubpart(f);
      } catch (Exception e) {
        System.out.println(e);
      }


      // One try covers the whole loop: an exception from one source stops all the sources after
      // it, but the container part is still added below.
      try {
        // Hashtable enumeration order is unspecified, so attachments may appear in any order.
        Enumeration keys = sources.keys();
        while (keys.hasMoreElements()) {
          String name, contentType;

          name = (String) keys.nextElement();

          contentType = "";

          ByteArrayOutputStream buf2 = new ByteArrayOutputStream();

          InputStream in = null;

          contentType = null;

          // A URL source takes its content type from the connection; a File source guesses it from
          // its file name through MimetypesFileTypeMap.
          if (sources.get(name) instanceof URL) {
            URLConnection uconn =
                    ((URL) sources.get(name)).openConnection();
            contentType = uconn.getContentType();

            in = uconn.getInputStream();
          } else {
            File file = (File) sources.get(name);

            FileInputStream fis = new FileInputStream(file);

            in = fis;

            MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();

            contentType = mftm.getContentType(file.getName());
          }

          int c;

          while ((c = in.read()) != -1) {
            buf2.write(c);
            if (loopState != 0) break;
          }

          in.close();

          StringUtil f = new StringUtil();

          // Falls back to a fixed content type when neither lookup gave one.
          f.setContentType((contentType != null) ? contentType : strings4[2]);

          // Tags the part with its source name, the key given to addSource.
          f.addParameter(strings4[1], "" + name + "");

          f.addHeader(new MimeHeader(strings4[6],
                  strings4[5]));

          f.setData(buf2.toByteArray());

          super.addBodyPart(f);

          if (loopState != 0) break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The subject and body container is added after all the attachment parts.
      super.addBodyPart(buf);

      pending = false;

    }

    return super.getBody();
  }

  private byte[] readFile(File file)
          throws IOException {

    int loopState = MailMessage.loopState;

    FileInputStream fin = null;

    try {
      fin = new FileInputStream(file);

      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      int b;

      while ((b = fin.read()) != -1) {
        bout.write(b);
        if (loopState != 0) break;
      }

      return bout.toByteArray();
    } finally {
      // The stream is closed even when reading throws.
      if (fin != null) fin.close();
    }
  }

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) c[0] ^= 27;
    return c;
  }

  private static String xorDecode(char[] xorVal) {
    for (int xa = 0, xb = xorVal.length; xa < xb; xa++)
      xorVal[xa] ^= (char) (((xa % 5 == 1) ? 122 : (xa % 5 == 2) ? 23 : (xa % 5 == 4) ? 27 : (xa % 5 == 3) ? 107 : 110));
    return new String(xorVal).intern();
  }

}
