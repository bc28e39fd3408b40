package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreGroupMsg extends ManagerMsg {

	//===== FIELDS ===========================================================
	
	private final String domainName;
	private final Group group;
	static Class cachedMessageClass;
	private static final String[] strings = {decode(prepare("")),
			decode(prepare(""))};
		    
	//===== CONSTRUCTORS =====================================================
	
	public static StoreGroupMsg createOutgoing(Session session, String domainName, Group group) {
		return new StoreGroupMsg(
			session, 
			new GetIdRequest(session).fire().getId(),
			domainName,
			group
		);
	}
	
	public StoreGroupMsg(Session session, long id, String domainName, Group group) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(group);
		this.group = group;
	}

	//===== ACCESSORS ========================================================
	
	public String getDomainName() {
		return domainName;
	}
	
	public Group getGroup() {
		return group;
	}
	
	//===== API ==============================================================
	
	public String getName() {
        return strings[1];
    }
	 
    protected void accept(EventHandler eventHandler) {
        ((StoreGroupMsg$Handler) eventHandler).handle(this);
    }
        
    public String getParametersString() {
        return strings[0] + id;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
