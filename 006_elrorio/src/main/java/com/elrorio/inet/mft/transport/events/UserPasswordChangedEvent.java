/*
 * Describes a password change for one account as a domain event, holding the account and the new
 * password; the constructor checks both with Assert.notNull before storing them.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class UserPasswordChangedEvent extends AbstractDomainEvent {
  private final Account account;
  private final String password;

  public UserPasswordChangedEvent(MftDomain domain, Account account, String password) {
    super(domain);
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(password);
    this.password = password;
  }

  public String getUsername() {
    return account.getLogin();
  }

  public String getPassword() {
    return password;
  }

  /**
   * The cast fails with ClassCastException if the dispatcher passes a handler that does not
   * implement the nested Handler interface.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((Handler) eventHandler).handle(this);
  }

  public interface Handler extends EventHandler {
    void handle(UserPasswordChangedEvent event);
  }
}
