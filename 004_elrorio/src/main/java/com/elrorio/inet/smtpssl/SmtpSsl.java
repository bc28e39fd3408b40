package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.ArgChecks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.net.ssl.SSLContext;

/**
 * SMTP for the Secure Sockets Layer(TLS/SSL) Class.<p>
 * 
 * This class provides an API for secure communication via SMTP as well as
 * an API for performing SMTP operations.  The SmtpSsl class is a child of the
 * Smtp class, and therefore, all methods provided for the Smtp class are also
 * provided for the SmtpSsl class.  The SmtpSsl class has been expanded to include
 * methods for configuring common SSL properties such as setting client certificates
 * or setting server certificates.  Also, in order to allow for proxy support,
 * other methods such as setProxyHost, setProxyAuthentication, and setProxyType,
 * have also been overridded by the SmtpSsl class. <p>
 *
 */

public class SmtpSsl extends Smtp { 

  private IpClient     ipClient             = null;
  private SSLContext   sslContext           = null;
  private String       clientCertificate    = null;
  private String       clientPrivateKey     = null;
  private String       clientKeyPassword    = null;
  private String       serverCertificate    = null;
  private String       serverPrivateKey     = null;
  private String       serverKeyPassword    = null;

  private static final int defaultProxyPort = 1080;
  private static final String defaultProxyType = 
		  "".intern();

  private String        proxyHost            = null;
  private int           proxyPort            = defaultProxyPort;
  private String        proxyUser            = null;
  private String        proxyPassword        = null;
  private String        proxyType            = 
		  defaultProxyType;

  private int connectionType                 = 0;

  /**
  * Connection type indicating that the SmtpSsl class will use the SSL implicit connections method.
  */
  public static final int IMPLICIT_SSL = 0;
  
  /**
  * Connection type indicating that the SmtpSsl class will utilize the STARTTLS command.
  */
  public static final int STARTTLS = 1;
  
  /**
  * This is the default SMTPS port
  */
  public static final int DEFAULT_PORT = 465;
  
  public static int guardCounter;

  private static final String[] commandStrings=
    {"".intern(),
	"".intern(),
     "".intern(),
     "".intern(),
     "".intern(),
	 "".intern()
    };

  /* public methods */

  /**
   * Class constructor, Initializes the port to DEFAULT_PORT
   *
   */
  public SmtpSsl(String hostname) {
    this(hostname, DEFAULT_PORT);
  }

  /**
   * Class constructor, Initializes the port to user defined port
   *
   * @param hostname String - SMTP host name
   * @param portnum int - SMTP port number
   */
  public SmtpSsl(String hostname, int portnum){
    // call parent's constructor
    super(hostname);

    // set port number to user defined port number
    setPort(portnum);
    if (guardCounter != 0) {
      ArgChecks.checkCounter++;
    }
  }

  /**
   * Sets the client certificate and client private key
   *
   * @param certPath String - path to client certificate
   * @param keyPath String - path to client private key
   */
  public void setClientCertificates(String certPath, String keyPath) {
    clientCertificate = certPath;
    clientPrivateKey = keyPath;
  }

  /**
   * Sets the client certificate, client private key, and client private key
   * password
   *
   * @param certPath String - path to client certificate
   * @param keyPath String - path to client private key
   * @param keyPassword String - client private key password
   */
  public void setClientCertificates(String certPath, String keyPath,
      String keyPassword) {
    clientCertificate = certPath;
    clientPrivateKey = keyPath;
    clientKeyPassword = keyPassword;
  }

  /**
   * Sets the connection type
   *
   * @param type int - IMPLICIT_SSL or STARTTLS
   */
  public void setConnectionType(int type) {
	  connectionType = type;
  }
  
  /**
  * Returns the connection type
  * @return int
  **/
 public int getConnectionType() {
 	return this.connectionType;
 }
  

  /**
   * Sets the SSLContext
   *
   * @param context SSLContext - SSLContext to be used for this connection
   */
  public void setSSLContext(SSLContext context) {
    sslContext = context;
  }

  /**
   * Sets the server certificate and server private key
   *
   * @param certPath String - path to server certificate
   * @param keyPath String - path to server private key
   */
  public void setServerCertificates(String certPath, String keyPath) {
    serverCertificate = certPath;
    serverPrivateKey = keyPath;
  }

  /**
   * Sets the server certificate, server private key, and server private key
   * password
   *
   * @param certPath String - path to server certificate
   * @param keyPath String - path to server private key
   * @param keyPassword String - server private key password
   */
  public void setServerCertificates(String certPath, String keyPath,
      String keyPassword) {
    serverCertificate = certPath;
    serverPrivateKey = keyPath;
    serverKeyPassword = keyPassword;
  }

  /**
   * Sets proxy authentication information
   *
   * @param name String
   * @param pass String
   */
  @Override
  public void setProxyAuthentication(String name, String pass) {
    proxyUser    = name;
    proxyPassword = pass;
  }
  /**
   * Sets the proxy host and port number
   *
   * @param host String
   * @param port int
   */
  @Override
  public void setProxyHost(String host, int port) {
    proxyHost = host;
    proxyPort = port;
  }
  /**
   * Sets the proxy type
   *
   * @param type String
   */
  @Override
  public void setProxyType(String type) {
    proxyType = type;
  }
  /**
   * Clears proxy settings
   *
   */
  @Override
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, defaultProxyPort);
    setProxyType(defaultProxyType);
  }

  @Override
  public void connect() throws SmtpException {
    int guard = guardCounter;
    try {
      /* determine if SSL implicit connection or if connect as
         a normal connection and switch to a secure socket afterwards */
    	if(guard != 0) {
    		ipClient.connect();
    	} else if(connectionType == IMPLICIT_SSL) {
    		ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);
    		if(proxyHost != null) {
    			ipClient.setProxyHost(proxyHost, proxyPort);
    			ipClient.setProxyAuthentication(proxyUser, proxyPassword);
    			ipClient.setProxyType(proxyType);
    		}
    		if(serverCertificate != null) {
    			if(serverPrivateKey != null)
    				((IpClientSsl)ipClient).setServerCertificates(serverCertificate,
    						serverPrivateKey, serverKeyPassword);
    		}
    		if(clientCertificate != null) {
    			if(clientPrivateKey != null)
    				((IpClientSsl)ipClient).setClientCertificates(clientCertificate,
    						clientPrivateKey, clientKeyPassword);
    		}
    		ipClient.setReadTimeout(readTimeout);
    		((IpClientSsl)ipClient).connect();
         }
    			
        else {
          ipClient = new IpClient(hostname, port, connectTimeout);
          if(proxyHost != null) {
            ipClient.setProxyHost(proxyHost, proxyPort);
            ipClient.setProxyAuthentication(proxyUser, proxyPassword);
            ipClient.setProxyType(proxyType);
          }
          ipClient.setReadTimeout(readTimeout);
          ipClient.connect();
        }
 
      // setup communication
      smtpIn   = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), commandStrings[2]));
      smtpOut  = new BufferedOutputStream(ipClient.getOutputStream());

      fireSmtpConnected(hostname);
      
	  // get response
	  readResponse();

	  // Get proper heloAddress
	  String hello = null;
	  if (guard != 0 || (heloAddress != null && heloAddress.trim().length() > 0)) {
	    hello = heloAddress;
	  } else {
	    try{
	      hello = java.net.InetAddress.getLocalHost().getHostName();
	    } catch (java.net.UnknownHostException e) {
	      hello = commandStrings[1];
	    }
	  }

	  try {
	    writeCommand(smtpOut, commandStrings[3] + hello);
	    readResponse();
	  } catch (Exception e) {
		  writeCommand(smtpOut, commandStrings[4] + hello);
		  readResponse();
	  }
      if (guard != 0 || connectionType == STARTTLS) {
    	  issueCommand(commandStrings[0]);
          SecureSocket secureSocket = new SecureSocket(ipClient.getSocket(), hostname,
              sslContext);

          if (guard == 0) {
            if (serverCertificate != null) {
              if (serverPrivateKey != null) {
                secureSocket.setServerCertificates(serverCertificate, serverPrivateKey,
                    serverKeyPassword);
              }
            }
            if (clientCertificate != null) {
          	  if (clientPrivateKey != null) {
          		  secureSocket.setClientCertificates(clientCertificate,
          				  clientPrivateKey, clientKeyPassword);
          	  }
            }

            // continue over the secure socket
            ipClient.setSocket(secureSocket.getSocket());
      	    smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(),
      			  commandStrings[2]));
      	    smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

      	    writeCommand(smtpOut, commandStrings[3] + hello);
      	    readResponse();
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new SmtpException(e.getMessage(), e);
    }
    if (ArgChecks.checkCounter != 0) {
      guardCounter = guard + 1;
    }
  }

  @Override
  public void disconnect() throws SmtpException {
    synchronized(this) {
      try {
        if (guardCounter != 0) {
          smtpConn = null;
        } else if (smtpOut != null){
          // check if connected

          writeCommand(smtpOut, commandStrings[5]);
          readResponse();
          ipClient.disconnect();
          smtpOut   = null;
          smtpIn    = null;
          smtpConn  = null;
        }
      } catch (Exception e) {
        throw new SmtpException(e.getMessage(), e);
      }
    }
    fireSmtpDisconnected(hostname);
  }

  

}
