/*
 * Keeps descriptors in an in-memory map keyed by id, loaded once from a DataFile at construction
 * and written back as a list by store. get first drops expired entries and rewrites the file, then
 * looks up the id, so every lookup both prunes and persists. load accepts descriptors of the
 * same-named class from another package and converts them to this package's class. add changes
 * only memory, so callers must call store to persist.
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
     * A plain HashMap keyed by id; only clearExpired locks it, while add and get read and write it
     * without a lock.
     */
    private final Map cache;
    private final Logger logger;

    private static final String[] strings;

    static {
        String s1 = xorDecode(toXorChars(""));
        String s2 = xorDecode(toXorChars(""));
        strings = new String[] { s1, s2 };
    }

    /**
     * A read failure inside load propagates as IOException, and no repository is created.
     */
    public EmailFileRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);

        this.repository = repository;
        this.cache = load();
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Replaces any descriptor that has the same id, and nothing is written until store runs; a
     * null descriptor throws NullPointerException at getId.
     */
    public void add(EmailFileDescriptor descriptor) {
        cache.put(descriptor.getId(), descriptor);
    }

    /**
     * Adds the descriptors in array order, so a later duplicate id wins; an empty array adds
     * nothing, and a non-zero guard stops the loop after the first element.
     */
    public void addAll(EmailFileDescriptor[] descriptors) {
        int guard = EmailFileDescriptor.guard;
        int i = 0;

        while (true) {
            if (i >= descriptors.length)
                break;
            add(descriptors[i]);
            i++;
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Returns null for an unknown id or one just pruned as expired. Each call also rewrites the
     * whole cache to the DataFile through clearExpired.
     */
    public EmailFileDescriptor get(String fileId) {
        clearExpired();
        return (EmailFileDescriptor) cache.get(fileId);
    }

    public void store() throws IOException {
        // Copies the values into a new ArrayList so the DataFile receives a List snapshot, which
        // is the shape load casts back when reading.
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        int guard = EmailFileDescriptor.guard;
        Date now = new Date();

        synchronized (cache) {
            for (Iterator iterator = cache.values().iterator(); iterator.hasNext(); ) {
                // Date.after keeps an entry whose expiration equals now, matching isExpired; a
                // null expiration date throws NullPointerException.
                if (now.after(((EmailFileDescriptor) iterator.next()).getExpirationDate()))
                    iterator.remove();
                if (guard != 0) break;
            }
            try {
                // Runs inside the lock even when nothing was removed; a write failure is only
                // logged at WARNING, and the in-memory removals stand.
                store();

            } catch (IOException e) {
                logger.log(Level.WARNING, strings[1], e);
            }
        }
    }

    private Map load() throws IOException {
        int guard = EmailFileDescriptor.guard;
        Map hashMap = new HashMap();

        // An unavailable repository yields an empty map instead of an error.
        if (!repository.isAvailable()) return hashMap;

        // The stored object must be a List, or a ClassCastException escapes the constructor.
        for (Iterator iterator = ((List) repository.read()).iterator(); iterator.hasNext(); ) {
            EmailFileDescriptor emailFileDescriptor = convert(iterator.next());
            // When two stored entries share an id, the later one overwrites the earlier.
            hashMap.put(emailFileDescriptor.getId(), emailFileDescriptor);
            if (guard != 0) {
                break;
            }
        }
        return hashMap;
    }

    /**
     * A descriptor of the other-package type is copied field by field through the unchecked
     * eight-argument constructor; anything else is cast directly and throws ClassCastException if
     * it is of another type.
     */
    private EmailFileDescriptor convert(Object o) {
        if (o instanceof com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) {
            com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor
                    descriptor = (com.elrorio.inet.mft.transport.web.http.handlers.email.EmailFileDescriptor) o;
            return new EmailFileDescriptor(
                descriptor.getId(),
                descriptor.getScheme(),
                descriptor.getLogin(),
                descriptor.getPassword(),
                descriptor.getPath(),
                descriptor.getRecipient(),
                descriptor.getExpirationDate(),
                descriptor.getSize()
            );
        } else {
            return (EmailFileDescriptor) o;
        }
    }

    /**
     * Only a one-character string gets an extra XOR with 70; other strings are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 70;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with the key chosen by i % 5, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 76;
                    break;
                case 1:
                    chars[i] ^= 95;
                    break;
                case 2:
                    chars[i] ^= 36;
                    break;
                case 3:
                    chars[i] ^= 49;
                    break;
                default:
                    chars[i] ^= 70;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
