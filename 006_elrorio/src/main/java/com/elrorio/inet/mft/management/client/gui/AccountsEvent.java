/*
 * Event that asks registered listeners for the accounts of one named group. dispatch runs the base
 * class's handler iteration, and accept hands this event to each handler's accountsRequested. A
 * handler answers by calling setAccounts, which stores the array and marks the event handled.
 * Callers read getAccounts after dispatch returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountsEvent extends Event
{

  private final String groupName;
  
  private Account[] accounts;

  public AccountsEvent(EventContext context, String groupName)
  {
    super(context);
    Assert.notNull(groupName);
    this.groupName = groupName;
  }

  public String getGroupName()
  {
    return groupName;
  }
  
  public Account[] getAccounts()
  {
    // Before any handler has answered, a new zero-length array is returned instead of null.
    return (accounts != null ? accounts : new Account[0]);
  }

  public void setAccounts(Account[] accounts)
  {
    Assert.notNull(accounts);
    this.accounts = accounts;
    // The event is marked handled only once a non-null array has been stored.
    setHandled();
  }

  public AccountsEvent dispatch()
  {
    iterateHandlers();
    return this;
  }

  /**
   * Each handler must be an AccountsListener, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((com.elrorio.inet.mft.management.client.gui.AccountsListener)handler)
      .accountsRequested(this);
  }

}
