/*
 * Holds the web server settings for a plain HTTP listener and an HTTPS listener, the key alias and
 * excluded cipher list, and several login-page flags. Both explicit constructors go through the
 * setters, so the addresses and the default domain must be non-null and both ports must lie in
 * 1..65535. The copy constructor passes the source's getter values to the full constructor. equals
 * and hashCode cover the same twelve fields and compare the cipher array by content, so two
 * configurations built from equal values are equal and hash alike.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

import java.util.Arrays;

public class WebConfiguration {
  private boolean httpEnabled;
  private String httpAddress;
  private int httpPort;

  private boolean httpsEnabled;
  private String httpsAddress;
  private int httpsPort;
  private String keyAlias;
  /**
   * May be null, as the no-argument constructor passes; equals and hashCode both handle a null
   * array.
   */
  private String[] excludedCiphers;

  private boolean lostPasswordEnabled;

  private boolean redirectHttp;

  private boolean domainVisible;
  private String defaultDomain;

  /**
   * One message shared by the HTTP and HTTPS port range checks.
   */
  private static final String portRangeMessage = (xorToString(toXorChars("")));

  public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled, String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers,  boolean lostPasswordEnabled, boolean redirectHttp, boolean domainVisible, String defaultDomain) {
    setHttpEnabled(httpEnabled);
    setHttpAddress(httpAddress);
    setHttpPort(httpPort);

    setHttpsEnabled(httpsEnabled);
    setHttpsAddress(httpsAddress);
    setHttpsPort(httpsPort);
    setKeyAlias(keyAlias);
    setExcludedCiphers(excludedCiphers);

    setLostPasswordEnabled(lostPasswordEnabled);

    setRedirectHttp(redirectHttp);

    setDomainVisible(domainVisible);
    setDefaultDomain(defaultDomain);
  }

  public WebConfiguration(WebConfiguration webConfiguration) {
    // The source must be non-null. The excluded cipher array is passed by reference, so the copy
    // and the source share one array, and a change to its elements shows through both.
    this(webConfiguration.getHttpEnabled(), webConfiguration.getHttpAddress(), webConfiguration.getHttpPort(), webConfiguration.getHttpsEnabled(), webConfiguration.getHttpsAddress(),
      webConfiguration.getHttpsPort(), webConfiguration.getKeyAlias(), webConfiguration.getExcludedCiphers(), webConfiguration.getLostPasswordEnabled(), webConfiguration.getRedirectHttp(),
        webConfiguration.getDomainVisible(), webConfiguration.getDefaultDomain());
  }

  public WebConfiguration() {
    // Defaults: both listeners off, ports 80 and 443, lost-password and domain visibility on,
    // redirect off, empty strings for the addresses, key alias and default domain, and null for
    // the excluded ciphers, which setExcludedCiphers stores without any check.
    this(false, "", 80, false, "", 443, "", null, true, false, true, "");
  }

  public boolean getHttpEnabled() {
    return httpEnabled;
  }

  public void setHttpEnabled(boolean httpEnabled) {
    this.httpEnabled = httpEnabled;
  }

  public String getHttpAddress() {
    return httpAddress;
  }

  public void setHttpAddress(String httpAddress) {
    // Null is rejected here, so getHttpAddress never returns null on an object built through a
    // constructor.
    Assert.notNull(httpAddress);
    this.httpAddress = httpAddress;
  }

  public int getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(int httpPort) {
    // Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail, so port 0 can never be
    // stored.
    Assert.inRangeInclusive(httpPort, 1L, 65535L, portRangeMessage);
    this.httpPort = httpPort;
  }

  public boolean getHttpsEnabled() {
    return httpsEnabled;
  }

  public void setHttpsEnabled(boolean httpsEnabled) {
    this.httpsEnabled = httpsEnabled;
  }

  public String getHttpsAddress() {
    return httpsAddress;
  }

  public void setHttpsAddress(String httpsAddress) {
    Assert.notNull(httpsAddress);
    this.httpsAddress = httpsAddress;
  }

  public int getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(int httpsPort) {
    Assert.inRangeInclusive(httpsPort, 1L, 65535L, portRangeMessage);
    this.httpsPort = httpsPort;
  }

  public String getKeyAlias() {
    return keyAlias;
  }

  public void setKeyAlias(String keyAlias) {
    // No check: null is stored as given, and equals and hashCode both treat a null alias as a
    // valid value.
    this.keyAlias = keyAlias;
  }

  public String[] getExcludedCiphers() {
    return excludedCiphers;
  }

  public void setExcludedCiphers(String[] excludedCiphers) {
    // Stores the caller's array itself without copying it, and getExcludedCiphers returns that
    // same array.
    this.excludedCiphers = excludedCiphers;
  }

  public boolean getLostPasswordEnabled() {
    return lostPasswordEnabled;
  }

  public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
    this.lostPasswordEnabled = lostPasswordEnabled;
  }

  public boolean getRedirectHttp() {
    return redirectHttp;
  }

  public void setRedirectHttp(boolean redirectHttp) {
    this.redirectHttp = redirectHttp;
  }

  public boolean getDomainVisible() {
    return domainVisible;
  }

  public void setDomainVisible(boolean domainVisible) {
    this.domainVisible = domainVisible;
  }

  public String getDefaultDomain() {
    return defaultDomain;
  }

  public void setDefaultDomain(String defaultDomain) {
    Assert.notNull(defaultDomain);
    this.defaultDomain = defaultDomain;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain WebConfiguration, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;

    WebConfiguration that = (WebConfiguration) o;

    if (httpEnabled != that.httpEnabled) return false;
    if (httpPort != that.httpPort) return false;
    if (httpsEnabled != that.httpsEnabled) return false;
    if (httpsPort != that.httpsPort) return false;
    // Compares the arrays element by element, so equal cipher lists in separate arrays match; two
    // null arrays also match.
    if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
    if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null) return false;
    if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null) return false;
    if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;
    if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
    if (redirectHttp != that.redirectHttp) return false;
    if (domainVisible != that.domainVisible) return false;
    if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
      return false;


    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same fields equals compares, each step multiplying by 31, with null references
    // and false contributing 0, so objects that are equal always get equal hashes.
    int result = httpEnabled ? 1 : 0;
    result = 31 * result + (httpAddress != null ? httpAddress.hashCode() : 0);
    result = 31 * result + httpPort;
    result = 31 * result + (httpsEnabled ? 1 : 0);
    result = 31 * result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
    result = 31 * result + httpsPort;
    result = 31 * result + (keyAlias != null ? keyAlias.hashCode() : 0);
    result = 31 * result + (excludedCiphers != null ? Arrays.hashCode(excludedCiphers) : 0);
    result = 31 * result + (lostPasswordEnabled ? 1 : 0);
    result = 31 * result + (redirectHttp ? 1 : 0);
    result = 31 * result + (domainVisible ? 1 : 0);
    result = 31 * result + (defaultDomain != null ? defaultDomain.hashCode() : 0);
    return result;
  }

    private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 48;
    return chars;
  }

  /**
   * Rewrites the characters in place, XORing each one with a value picked by its index modulo 5,
   * then interns the result.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 92;
          break;
        case 1:
          chars[i] ^= 7;
          break;
        case 2:
          chars[i] ^= 30;
          break;
        case 3:
          chars[i] ^= 67;
          break;
        default:
          chars[i] ^= 48;
          break;
      }
    }
    return new String(chars).intern();
  }
}
