// Stand-in for the galbelor engine's e-mail sender (the engine is not in the repository): it sends nothing
// and answers 1 (not sent).
package com.galbelor.engine.mods.email;

import java.util.ArrayList;

public class EmailCode {

    public int emailCode(ArrayList<?> recipients, ArrayList<?> recipientTypes, String subject, String message,
            ArrayList<?> attachments, String append, String headers, String host, String port,
            String authenticateType, String popHost, String senderName, String senderEmail, String username,
            String password, String encoding, boolean htmlMessage, Object taskLogFile) {
        return 1;
    }
}
