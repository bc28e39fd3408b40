/*
 * Holds the state a management session starts from: the manager configuration, an enabled flag and
 * the chosen client settings. create gathers them by dispatching a configuration request and then
 * a selection event. start announces them by dispatching a configuration change followed by a
 * management event for the client.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.client.ConfigurationRequestEvent;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ManagerSession {
  private final EventContext context;

  private ManagerConfiguration configuration;
  private boolean enabled;
  private ClientSettings client;

  public static ManagerSession create(EventContext context) throws Exception {
    ConfigurationRequestEvent configRequestEvent = new ConfigurationRequestEvent(context).dispatch();
    SelectionEvent selectionEvent = new SelectionEvent(context).dispatch();

    ManagerSession session = new ManagerSession(context);
    session.setConfiguration(configRequestEvent.getConfiguration());
    session.setEnabled(configRequestEvent.isEnabled());
    // Both setters pass their argument through Assert.notNull; enabled has no such check and stays
    // false until set.
    session.setClient(selectionEvent.getSelection());

    return session;
  }

  private ManagerSession(EventContext context) {
    Assert.notNull(context);
    this.context = context;
  }

  public ManagerConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(ManagerConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public ClientSettings getClient() {
    return this.client;
  }

  public void setClient(ClientSettings client) {
    Assert.notNull(client);
    this.client = client;
  }

  /**
   * The configuration change is dispatched before the management event; both read the current
   * fields, so setter calls made after create take effect here.
   */
  public void start() throws Exception {
    new ConfigurationChangeEvent(context, configuration, enabled).dispatch();
    new ManagementEvent(context, client).dispatch();
  }

}
