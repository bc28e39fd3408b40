/*
 * Keeps email download descriptors in an in-memory map keyed by id, loaded once from a DataFile
 * when the repository is built and written back as a list by store. Each lookup first drops
 * expired descriptors and saves what remains, logging rather than throwing if that write fails.
 * Adding only touches the map, so new entries reach the file on a later store or lookup. The loops
 * in addAll, clearExpired and load stop after their first element whenever the shared
 * EmailFileDescriptor.toggled flag is set.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailFileRepository {
    private final DataFile repository;
    /**
     * Raw map from id to EmailFileDescriptor; clearExpired synchronizes on it while pruning and
     * storing, whereas add, get and store use it directly.
     */
    private final Map cache;
    private final Logger logger;
    private static final String[] repositoryStrings = {
    		
    		decrypt(toXorChars(""))
    		, decrypt(toXorChars(""))
    		
    };

    public EmailFileRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        // Loading runs before the logger is assigned, so load must not log; an IOException from
        // reading aborts construction.
        this.cache = load();
        
        this.logger = Logger.getLogger(repositoryStrings[1]);
    }

    public void add(EmailFileDescriptor descriptor) {
        // A duplicate id replaces the earlier descriptor; nothing is persisted until store runs.
        cache.put(descriptor.getId(), descriptor);
    }

    public void addAll(EmailFileDescriptor[] descriptors) {
    	
    	boolean toggled = EmailFileDescriptor.toggled;
    	
    	for (int i = 0; i < descriptors.length; i++) {
    		add(descriptors[i]);
    		// With the flag set only descriptors[0] is added; an empty array adds nothing either
    		// way.
    		if (toggled) break;
    	}
    	
    }

    public EmailFileDescriptor get(String id) {
        // Every lookup prunes and rewrites the file first, so get costs a full write even on a
        // hit; an unknown or just-expired id yields null.
        clearExpired();
        return (EmailFileDescriptor) cache.get(id);
    }

    public void store() throws IOException {
        // Copies the values into a plain List, the shape load reads back and casts.
        List list = new ArrayList(cache.values());
        repository.write(list);
    }

    private void clearExpired() {
    	
    	boolean toggled = EmailFileDescriptor.toggled;
    	
        final Date date = new Date();
        synchronized (cache) {
            Iterator iter = cache.values().iterator();
            while (iter.hasNext()) {
                EmailFileDescriptor descriptor = (EmailFileDescriptor) iter.next();
                // A descriptor is dropped when now is strictly after its expiry; removal goes
                // through the iterator because removing through the map mid-iteration would throw
                // ConcurrentModificationException.
                if (date.after(descriptor.getExpirationDate())) {
                    iter.remove();
                }
                if (toggled) break;
            }

            try {
                store();
            } catch (IOException e) {
                // A failed save is logged and swallowed so the lookup still answers from the
                // pruned map.
                logger.log(Level.WARNING, repositoryStrings[0], e);
            }
        }
    }

    private Map load() throws IOException {
    	
    	boolean toggled = EmailFileDescriptor.toggled;
    	
        final Map map = new HashMap();
        
        // An unavailable file means an empty repository, not an error.
        if (!repository.isAvailable()) {
            return map;
        }
        
        // The file must hold a List of EmailFileDescriptor as written by store; other content
        // fails with ClassCastException.
        List descriptors = (List) repository.read();
        for (Iterator iter = descriptors.iterator(); iter.hasNext();) {
            EmailFileDescriptor descriptor = (EmailFileDescriptor) iter.next();
            
            map.put(descriptor.getId(), descriptor);
            if (toggled) break;
            
        }
        
        return map;
    }

	/**
	 * A one-character input is XORed with 79 here and then with 68 by decrypt at position 0.
	 */
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 79;
		}
		return cs;
	}

	// Decodes an XOR-masked string constant.
	private static String decrypt(char[] cs) {
		// The key cycles by position, with i % 5 picking 68, 26, 18, 28 or 79.
		for (int i = 0, len = cs.length; i < len; i++) {
			char xor = 0;
			switch (i % 5) {
				case 0: {
					xor = 68;
					break;
				}
				case 1: {
					xor = 26;
					break;
				}
				case 2: {
					xor = 18;
					break;
				}
				case 3: {
					xor = 28;
					break;
				}
				default: {
					xor = 79;
				}
			}
			cs[i] = (char) (cs[i] ^ xor);
		}
		return new String(cs).intern();
	}
    
}
