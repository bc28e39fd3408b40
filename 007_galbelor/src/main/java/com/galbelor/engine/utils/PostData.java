/*
 * Sends a GET request carrying a caller-built query string to a fixed CGI address and keeps the
 * reply and the outcome in public fields. GetMethod first installs a default authenticator and
 * JVM-wide proxy properties, taken from the WebTask settings or, failing those, from
 * setSystemProxy, and only then opens the connection. Callers read status and dataLine after the
 * call returns.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.mods.http.WebTask;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

public class PostData
{


  /**
   * Holds "OK" or the exception message from the last GetMethod call.
   */
  public  String status = "OK";
  public String dataLine="";
  String postCgi = "http://www.vendor.example/cgi-bin/tracker.pl";


  public int GetMethod(String parString)
  {
    try
    {


      Authenticator.setDefault(new PostAuthenticator());

      // Proxy settings go into system properties, so they affect every later HTTP connection in
      // the JVM, not just this one.
      if (WebTask.isHttpProxyEnabled())
      {
        System.getProperties().put( "proxySet", "true" );
        System.getProperties().put( "http.proxyHost", WebTask.getHttpProxyHost() );
        System.getProperties().put( "http.proxyPort", Integer.toString(WebTask.getHttpProxyPort()) );
      }
      // Try to turn it on anyway
      else
      if (!setSystemProxy())
      System.getProperties().put( "proxySet", "false" );


      postCgi = postCgi + "?" + parString;


      URL url = new URL(postCgi);
      URLConnection urlConn = url.openConnection();

      InputStream in = urlConn.getInputStream();

      // Read all the text returned by the server
      byte [] buffer = new byte[1000000];
      while (in.read(buffer) != -1)
      {
      }
      in.close();

      dataLine = new String(buffer);


      status="OK";

      // 0 means success and 1 means an exception was caught; RegisterToWebsite acts only on 0.
      return 0;
    }
    catch (Exception exp)
    {
      status=exp.getMessage();
      exp.printStackTrace();
      return 1;
    }

  }


  /**
   * Enables the platform proxy lookup for a fixed HTTP URI and copies the first proxy that has an
   * address into http.proxyHost and http.proxyPort. Returns true in that case, and false if every
   * entry has no address or an exception occurs.
   */
  public boolean setSystemProxy()
  {
	    try 
	    {
	        System.setProperty("java.net.useSystemProxies", "true");
	        List l = ProxySelector.getDefault().select(
	            new URI("http://www.google.com/"));

	        for (Iterator iter = l.iterator(); iter.hasNext();) {
	            Proxy proxy = (Proxy) iter.next();
	            System.out.println("proxy type : " + proxy.type());

	            // A DIRECT entry has no address, which is the case the null check catches.
	            InetSocketAddress addr = (InetSocketAddress) proxy.address();

	            if (addr == null) 
	            {
	                System.out.println("No Proxy");
	            } 
	            else 
	            {
	            	System.out.println("proxy hostname : " + addr.getHostName());
	            	System.out.println("proxy port : " + addr.getPort());
	            	System.getProperties().put( "http.proxyHost", addr.getHostName() );
	            	System.getProperties().put( "http.proxyPort", Integer.toString(addr.getPort()) );
	            	return true;
	              
	            }
	        }
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    
	    return false;
  }

}
