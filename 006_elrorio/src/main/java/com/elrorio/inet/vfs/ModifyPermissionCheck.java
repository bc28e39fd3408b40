package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account change the file's times or attributes?
 */
public class ModifyPermissionCheck extends FilePermissionCheck {

    public ModifyPermissionCheck(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ModifyPermissionCheck check);
    }
}
