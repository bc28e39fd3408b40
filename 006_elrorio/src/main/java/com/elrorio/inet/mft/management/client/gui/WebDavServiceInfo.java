/*
 * ServiceInfo row for a WebDAV service, filling a table's columns from the current web
 * configuration. The second and third columns list addresses and ports for whichever of HTTP and
 * HTTPS the descriptor allows. Each of them reloads the configuration on every call, and
 * hasAddress does the same. Any failure while loading or formatting yields a single space, or
 * false from hasAddress. Label strings come from the static block at the end, which passes each
 * literal through toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceInfo
  implements ServiceInfo
{

  private final EventContext context;
  private final WebDavServiceDescriptor descriptor;
  /**
   * Index 0 is the first column's text. Index 4 and index 3 prefix the HTTP and HTTPS parts, index
   * 1 separates them, and index 2 stands in for a disabled protocol.
   */
  private static final String strings[];
  public WebDavServiceInfo(EventContext context,
                           WebDavServiceDescriptor descriptor)
  {
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getFirstColumnValue() {
    return strings[0];
  }

  public String getSecondColumnValue() {
    try {
      // Loading on each call keeps the column in step with the stored configuration.
      WebConfiguration config = ValidatingEditor
        .loadFromOption(context).getWebConfiguration();
      StringBuffer summary = new StringBuffer();
      if (descriptor.getHttpAllowed()) {
        summary.append(strings[4]);
        // A protocol that is allowed but not enabled shows strings[2] instead of an address.
        summary.append(config.getHttpEnabled() ? config.getHttpAddress() : strings[2]);
      }
      if (descriptor.getHttpsAllowed()) {
        // The separator goes in only when an HTTP part came first. With both protocols allowed,
        // HTTP enabled and HTTPS disabled, the result is strings[4], the HTTP address, strings[1],
        // strings[3], then strings[2].
        summary.append(summary.length() > 0 ? strings[1] : "");
        summary.append(strings[3]);
        summary.append(config.getHttpsEnabled() ? config.getHttpsAddress() : strings[2]);
      }
      return summary.toString();
    }
    catch (Throwable t) {
      // A single space is returned on any Throwable, so the cell still has text.
      return " ";
    }
  }

  public String getThirdColumnValue() {
    try {
      WebConfiguration config = ValidatingEditor.loadFromOption(context).getWebConfiguration();
      StringBuffer summary = new StringBuffer();
      if (descriptor.getHttpAllowed()) {
        summary.append(strings[4]);
        // Same layout as the second column, but with port numbers turned into text in place of
        // addresses.
        summary.append(config.getHttpEnabled() ? Integer.toString(config.getHttpPort()) : strings[2]);
      }
      if (descriptor.getHttpsAllowed()) {
        summary.append(summary.length() > 0 ? strings[1] : "");
        summary.append(strings[3]);
        summary.append(config.getHttpsEnabled() ? Integer.toString(config.getHttpsPort()) : strings[2]);
      }
      return summary.toString();
    }
    catch (Throwable t) {
      return " ";
    }
  }

  /**
   * The fourth column is always empty for this service.
   */
  public String getFourthColumnValue() {
    return "";
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean matches(String host) {
    // No host ever matches this service.
    return false;
  }

  public boolean hasAddress(String host, int port) {
    try {
      WebConfiguration config = ValidatingEditor.loadFromOption(context).getWebConfiguration();
      // Both the HTTP and the HTTPS binding are compared, whatever the descriptor's allowed flags
      // or the configuration's enabled flags say.
      return InetTools.sameBinding(host, port, config.getHttpAddress(), config.getHttpPort()) ||
          InetTools.sameBinding(host, port, config.getHttpsAddress(), config.getHttpsPort());
    }
    catch (Throwable t) {
      return false;
    }
  }
  private static String decode(char enc[])
  {
    // XORs each character in place with one of five key characters chosen by index modulo 5, then
    // interns the string.
    for (int i1 = 0; i1 < enc.length; i1++)
      enc[i1] ^= i1 % 5 == 0 ? '\002' : i1 % 5 == 1 ? '\021' : i1 % 5 == 2 ? '\021' : i1 % 5 == 3 ? 'k' : 'Z';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x5a;
    return ret;
  }

  /**
   * The label array is built once, when the class is initialized.
   */
  static 
  {
    strings = (new String[] {
  decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
}
);
  }
}
