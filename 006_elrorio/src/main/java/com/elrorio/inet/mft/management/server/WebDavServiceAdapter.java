/*
 * Adapter that presents a WebDAV service descriptor and its configuration to WebDavService, acting
 * as both importer and exporter. The HTTP and HTTPS switches are read from and written to the
 * descriptor. The applet, redirection, login-info, account-link, language and icon values are read
 * from the configuration. Instances come only from the two factories: of requires both parts, and
 * createEmpty supplies a new descriptor with no configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class WebDavServiceAdapter
  implements WebDavService.Importer, WebDavService.Exporter
{
  private final WebDavConfiguration configuration;
  private final WebDavServiceDescriptor descriptor;
  /**
   * Key under which getIcons stores the logo bytes; computed once when the class loads.
   */
  private static final String LOGO_ICON_KEY = decodeString(toCharKey(""));
  
  /**
   * Rejects a null configuration or descriptor before constructing the adapter.
   */
  public static WebDavServiceAdapter of(WebDavConfiguration configuration, WebDavServiceDescriptor descriptor)
  {
    Assert.notNull(configuration);
    Assert.notNull(descriptor);
    return new WebDavServiceAdapter(configuration, descriptor);
  }
  
  /**
   * Creates an adapter with no configuration and a newly created descriptor.
   */
  public static WebDavServiceAdapter createEmpty()
  {
    return new WebDavServiceAdapter(null, new WebDavServiceDescriptor());
  }
  
  private WebDavServiceAdapter(WebDavConfiguration configuration, WebDavServiceDescriptor descriptor)
  {
    this.configuration = configuration;
    this.descriptor = descriptor;
  }
  
  public WebDavServiceDescriptor getDescriptor()
  {
    return descriptor;
  }
  
  /**
   * These flags live on the descriptor, so setting them changes the object that getDescriptor
   * returns.
   */
  public boolean getHttpAllowed()
  {
    return descriptor.getHttpAllowed();
  }
  
  public void setHttpAllowed(boolean httpAllowed)
  {
    descriptor.setHttpAllowed(httpAllowed);
  }
  
  public boolean getHttpsAllowed()
  {
    return descriptor.getHttpsAllowed();
  }
  
  public void setHttpsAllowed(boolean httpsAllowed)
  {
    descriptor.setHttpsAllowed(httpsAllowed);
  }
  
  public boolean getAppletAllowed()
  {
    return configuration.getAppletAllowed();
  }
  
  public void setAppletAllowed(boolean appletAllowed) {}
  
  public String getRedirectionUrl()
  {
    return configuration.getRedirectionUrl();
  }
  
  public void setRedirectionUrl(String redirectionUrl) {}
  
  public boolean getShowLoginInfo()
  {
    return configuration.getShowLoginInfo();
  }
  
  public void setShowLoginInfo(boolean showLoginInfo) {}
  
  public boolean getShowAccountLink()
  {
    return configuration.getShowAccountLink();
  }
  
  public void setShowAccountLink(boolean showAccountLink) {}
  
  /**
   * Maps each language entry's tag to its TaggedProperties, and a later entry with the same tag
   * replaces an earlier one. When AbstractServiceHandler.singleEntryFlag is set, the loop stops
   * after the first entry, so three entries yield a one-entry map.
   */
  public Map getLanguages()
  {
    boolean inline = AbstractServiceHandler.singleEntryFlag;
    Map map = new HashMap();
    TaggedProperties[] tp = configuration.getLanguages();
    for (int i = 0; i < tp.length; i++)
    {
      TaggedProperties p = tp[i];
      map.put(p.getTag(), p);
      if (inline) {
        break;
      }
    }
    return map;
  }
  
  /**
   * Returns a new map with one entry: the configuration's logo bytes under LOGO_ICON_KEY.
   */
  public Map getIcons()
  {
    Map map = new HashMap();
    
    map.put(LOGO_ICON_KEY, configuration.getLogoBytes());
    return map;
  }
  
  /**
   * Only a one-character key is changed, by a single XOR; all other keys pass through unchanged.
   */
  private static char[] toCharKey(String key)
  {
    char[] res = key.toCharArray();
    if (res.length == 1) {
      res[0] = ((char)(res[0] ^ 0x3F));
    }
    return res;
  }
  
  /**
   * Rewrites the array in place, XORing each character with one of five constants picked by its
   * index modulo 5, then interns the result.
   */
  private static String decodeString(char[] pattern)
  {
    int upper = pattern.length;
    char[] pattern2 = pattern;
    for (int i = 0; i < upper; i++) {
      switch (i % 5)
      {
      case 0: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x66));
        break;
      case 1: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x3F));
        break;
      case 2: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x29));
        break;
      case 3: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x3));
        break;
      default: 
        pattern2[i] = ((char)(pattern2[i] ^ 0x3F));
      }
    }
    return new String(pattern2).intern();
  }
}
