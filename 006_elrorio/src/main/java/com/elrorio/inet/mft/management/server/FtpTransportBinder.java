/*
 * Builds the FTP command transport for one service descriptor and wires its supporting handlers
 * into an EventContext. createTransport picks a handler class from the descriptor's type, gives it
 * TransportSettings made from the stored domain, locales, configuration and key alias, and binds
 * it along with a data-channel handler and fifteen more handlers. applyTransportType maps a
 * handler's exact runtime class back to a type and writes it into the descriptor. The host, port
 * and key alias accessors pass straight through to the descriptor, the one field that can never be
 * null.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthenticationCommandHandler;
import com.elrorio.inet.DirectoryListingHandler;
import com.elrorio.inet.FtpDataChannelHandler;
import com.elrorio.inet.RequestRouter2;
import com.elrorio.inet.TransferCommandHandler;
import com.elrorio.inet.VfsCommandHandler;
import com.elrorio.inet.ftp.FtpCommandHandler;
import com.elrorio.inet.ftp.TlsAuthHandler;
import com.elrorio.inet.ftp.TlsSessionHandler;
import com.elrorio.inet.ftp.TlsUserHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.security.SecurityEventHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.DirectoryEventHandler;
import com.elrorio.inet.mft.transport.FileEventHandler;
import com.elrorio.inet.mft.transport.FileTransferPermissionHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginEventHandler;
import com.elrorio.inet.mft.transport.PermissionHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Locale;

public class FtpTransportBinder {
  /**
   * Decoded once at class load. createTransport compares the type against entries 0, 7, 5 and 2
   * and uses entry 1 as its error message; applyTransportType loads entries 4, 8, 6 and 3 as
   * classes and writes back the type entry in the same position.
   */
  private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

  private final FtpConfiguration configuration;
  private final FtpServiceDescriptor descriptor;
  private final Locale[] locales;
  private final MftDomain messageContext;

  public static FtpTransportBinder create(com.elrorio.inet.mft.common.MftDomain messageContext, Locale[] locales, FtpConfiguration configuration, FtpServiceDescriptor descriptor)
  {
    // Every argument must be non-null here, unlike createDefault, which passes null for all but
    // the descriptor.
    Assert.notNull(messageContext);
    Assert.notNull(locales);
    Assert.notNull(configuration);
    Assert.notNull(descriptor);
    return new FtpTransportBinder(messageContext, locales, configuration, descriptor);
  }

  public static FtpTransportBinder createDefault()
  {
    return new FtpTransportBinder(null, null, null, new FtpServiceDescriptor());
  }

  private FtpTransportBinder(com.elrorio.inet.mft.common.MftDomain messageContext, Locale[] locales, FtpConfiguration configuration, FtpServiceDescriptor descriptor)
  {
    this.messageContext = messageContext;
    this.locales = locales;
    // Only the descriptor is checked, because createDefault passes null for the other three
    // fields.
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.configuration = configuration;
  }

  public FtpServiceDescriptor getDescriptor()
  {
    return descriptor;
  }

  public String getHost()
  {
        return descriptor.getHost();
  }

  public void setHost(String host)
  {
        descriptor.setHost(host);
  }

  public int getPort()
  {
        return descriptor.getPort();
  }

  public void setPort(int port)
  {
        descriptor.setPort(port);
  }

  public String getKeyAlias()
  {
    return descriptor.getKeyAlias();
  }

  public void setKeyAlias(String keyAlias)
  {
    descriptor.setKeyAlias(keyAlias);
  }


  public FtpCommandHandler createTransport(EventContext context)
  {
      String type = descriptor.getType();

      // The key alias is read at call time, so a setKeyAlias call made before createTransport
      // takes effect; every branch below receives the same settings.
      TransportSettings settings = new TransportSettings(messageContext, locales, configuration, descriptor.getKeyAlias());
      FtpCommandHandler transport;
      // The match ignores case and the first hit wins; a null or unmatched type throws
      // IllegalArgumentException before anything is bound, since equalsIgnoreCase returns false
      // for a null argument.
      if (strings[0].equalsIgnoreCase(type))
      {
          transport = new FtpCommandHandler(settings);
      }
      else if (strings[7].equalsIgnoreCase(type))
      {
        transport = new TlsSessionHandler(settings);
      }
      else if (strings[5].equalsIgnoreCase(type))
      {
          transport = new TlsAuthHandler(settings);
      }
      else if (strings[2].equalsIgnoreCase(type))
      {
          transport = new TlsUserHandler(settings);
      }
      else
      {
          throw new IllegalArgumentException(strings[1]);
      }

    // All sixteen bindings resolve the same class name through truncate, which calls Class.forName
    // each time because nothing caches it here; the transport is bound first, and the rest follow
    // in this order.
    context.bind(truncate(strings[9]), transport);
    // Reads the configuration, so createTransport requires a non-null configuration.
    context.bind(truncate(strings[9]), createDataSettings());
    context.bind(truncate(strings[9]), new VfsCommandHandler());
    context.bind(truncate(strings[9]), new TransferCommandHandler());
    context.bind(truncate(strings[9]), new RequestRouter2());
    context.bind(truncate(strings[9]), new AuthenticationCommandHandler());
    context.bind(truncate(strings[9]), new DirectoryListingHandler());
    context.bind(truncate(strings[9]), new ConnectionEventHandler(messageContext));
    context.bind(truncate(strings[9]), new PermissionHandler(messageContext));
    context.bind(truncate(strings[9]), new CommandEventHandler(messageContext));
    context.bind(truncate(strings[9]), new LoginEventHandler(messageContext));
    context.bind(truncate(strings[9]), new FileTransferPermissionHandler(messageContext));
    context.bind(truncate(strings[9]), new KeyAuthHandler(messageContext));
    context.bind(truncate(strings[9]), new SecurityEventHandler(messageContext));
    context.bind(truncate(strings[9]), new FileEventHandler(messageContext));
    context.bind(truncate(strings[9]), new DirectoryEventHandler(messageContext));
    return transport;
  }

  public void applyTransportType(FtpCommandHandler transport)
  {
      // Exact class equality rather than instanceof, so a subclass of any of the four classes
      // matches none of them and falls through to the exception.
      if (truncate(strings[4]).equals(transport.getClass()))
      {
          descriptor.setType(strings[0]);
      }
      else if (truncate(strings[8]).equals(transport.getClass()))
      {
          descriptor.setType(strings[7]);
      }
      else if (truncate(strings[6]).equals(transport.getClass()))
      {
          descriptor.setType(strings[5]);
      }
      else if (truncate(strings[3]).equals(transport.getClass()))
      {
          descriptor.setType(strings[2]);
      }
      else
      {
          throw new IllegalArgumentException(strings[1]);
      }
  }

  private FtpDataChannelHandler createDataSettings()
  {
    // A fresh data-channel handler is built on each createTransport call from whatever values the
    // configuration holds at that moment.
    return new FtpDataChannelHandler(configuration.getRedirectionIp(),
                                    configuration.getPortRange(),
                                    configuration.getDataConnectionTimeout(),
                                    configuration.getReceiveBufferSize(),
                                    configuration.getSendBufferSize());
  }


    private static char[] toXorChars(final String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars)
  {
    for (int i = 0, l = chars.length; i < l; i++)
    {
        // The key repeats every five characters, so index 6 uses 6 % 5 = 1, the value 113;
        // interning makes equal results share a single instance.
        chars[i] = (char) (chars[i] ^ new int[]{4, 113, 18, 117, 10} [i % 5]);
    }
    return new String(chars).intern();
    }

    /**
     * Looks up a class by name; ClassNotFoundException becomes a NoClassDefFoundError with the
     * original as its cause, and that error or any other Throwable escapes unchecked through
     * rethrow.
     */
    static Class truncate(String className)
    {
        try
        {
            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable x)
        {
            throw rethrow(x);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
    {
        // The cast to T is unchecked and erased, so x is thrown unchanged and a checked exception
        // passes without a throws clause; the RuntimeException return type lets callers write
        // throw rethrow(x).
        throw (T) x;
    }
}
