package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

/**
 * Stores an account of the domain on the server (a new one is added, one of the same login replaced).
 */
public final class UpdateAccountRequest extends ManagerTask {

    private final String domain;
    private final Account account;

    /**
     * The domain and account are stored without checks. The account reference is read only when
     * execute builds the message.
     */
    public UpdateAccountRequest(EventContext context, String domain, Account account) {
        super(context);
        this.domain = domain;
        this.account = account;
    }

    /**
     * A fresh StoreAccountMsg assembler is registered on each run before send, instead of sharing
     * a static array.
     */
    protected void execute() throws Exception {
        Session session = createConnection();
        registerAssemblers(session, new ManagerMsgAssembler[] {new StoreAccountMsg.Assembler()});
        send(StoreAccountMsg.createOutgoing(session, domain, account));
    }
}
