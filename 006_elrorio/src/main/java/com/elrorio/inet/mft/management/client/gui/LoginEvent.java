/*
 * Carries a login request (name, account, password, remember flag) to RequestHandler instances and
 * brings an authentication failure back to the caller. A handler that rejects the login calls
 * setFailure, and dispatch then throws that failure after the handlers have run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ssh.authentication.AuthenticationException;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LoginEvent extends Event {

  private final String name;
  private final Account account;
  private final char[] password;
  private final boolean remember;

  private AuthenticationException failure;

  public LoginEvent(EventContext parent, String name, Account account, char[] password, boolean
      remember) {
    super(parent);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(password);
    // Stores the caller's array itself, so later changes to it are visible through getPassword.
    this.password = password;
    this.remember = remember;
  }

  public String getName() {
    return name;
  }

  public Account getAccount() {
    return account;
  }

  public char[] getPassword() {
    return password;
  }

  public boolean isRemember() {
    return remember;
  }

  public void setFailure(AuthenticationException failure) {
    Assert.notNull(failure);
    this.failure = failure;
    // Recording a failure also marks the event handled.
    setHandled();
  }

  public void dispatch() throws AuthenticationException {
    iterateHandlers();
    if (null != failure) throw failure;
  }

  /**
   * Every handler reached by this event must be a RequestHandler, or the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((RequestHandler) handler).handle(this);
  }
}
