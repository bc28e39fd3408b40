/*
 * Carries an email service configuration and its Properties to every handler, each of which
 * receives it through onEmailServiceConfigurationEvent. Once the handlers have run, dispatch
 * checks that the event was handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Properties;

public class EmailServiceConfigurationEvent extends Event
{
  private EmailServiceConfiguration configuration;
  private Properties properties;

  public EmailServiceConfigurationEvent(EventContext context)
  {
    super(context);
  }

  public EmailServiceConfiguration getConfiguration()
  {
    return configuration;
  }

  public Properties getProperties()
  {
    return properties;
  }

  /**
   * Both arguments are asserted non-null before they are stored. This is the only place in the
   * class that marks the event handled, so the final check in dispatch relies on a handler calling
   * it.
   */
  public void initialize(EmailServiceConfiguration conf, Properties props)
  {
    Assert.notNull(conf);
    configuration = conf;
    Assert.notNull(props);
    properties = props;
    setHandled();
  }

  public EmailServiceConfigurationEvent dispatch() throws HandleException
  {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /**
   * Every handler reached here must be a ServiceEventSource; any other type fails the cast with a
   * ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((ServiceEventSource) handler).onEmailServiceConfigurationEvent(this);
  }
}
