/*
 * Builds an ErrorReply for the inherited replyClass. Its report holds one FileMode of unknown type
 * whose permissions come from the decimal digits of the inherited code.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.FileMode;
import com.elrorio.inet.fs.FileType;
import com.elrorio.inet.fs.Permission;
import com.elrorio.inet.session.Message;
import com.elrorio.util.event.Event;

public class ReplyBuildingMessage extends ErrorReplyMatcher {
     
	@Override
    protected Message buildReply() {
        int race=StatusReply.instanceCount; 
        DomainReportsPanel reports=new DomainReportsPanel();
       
        // Splits code into its decimal digits; for example 754 gives owner 7, group 5 and other 4,
        // while a code above 999 leaves owner greater than 9.
        Permission owner = new Permission(code / 100);
        Permission group = new Permission((code / 10) % 10);
        Permission other = new Permission(code % 10);

        reports.add(new FileMode(FileType.UNKNOWN, owner, group, other));
         
        
        ErrorReply errorReply=new ErrorReply(replyClass, reports);
        if (race != 0) {
            Event.flag = !Event.flag;
        }
       
        return errorReply;
     
    
    }

 
}
