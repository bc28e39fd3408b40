package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Store for the {@link com.elrorio.inet.mft.transport.web.accounts.password.Challenge} object,
 * with expiration support.
 *
 */
public class ChallengeRepository {

    private final DataFile repository;
    private final Map cache = new HashMap();

    public ChallengeRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);
        this.repository = repository;
        load();
        clearExpired();
    }

    /**
     * Returns the challenge with the specified id if available; otherwise returns null.
     *
     * @param id challenge id
     * @return the challenge with the specified id if available; otherwise null
     */
    public Challenge get(String id) {
        clearExpired();
        return (Challenge) cache.get(id);
    }

    /**
     * Adds a challenge to the cache.
     *
     * @param challenge challenge to be added
     */
    public void put(Challenge challenge) {
        cache.put(challenge.getId(), challenge);
    }

    /**
     * Removes from the cache a challenge with the specified id.
     *
     * @param id id of the challenge to be removed
     * @return the removed challenge
     */
    public Challenge remove(String id) {
        return (Challenge) cache.remove(id);
    }

    /**
     * Saves all challenges from the cache to the repository.
     *
     * @throws IOException if cannot save challenges
     */
    public void store() throws IOException {
        clearExpired();
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        synchronized (cache) {
            for (Iterator i = cache.values().iterator(); i.hasNext();) {
                if (((Challenge) i.next()).isExpired()) {
                    i.remove();
                }
            }
        }
    }

    private void load() throws IOException {
        if (!repository.isAvailable()) {
            return;
        }
        List challenges = (List) repository.read();
        for (Iterator i = challenges.iterator(); i.hasNext();) {
            put((Challenge) i.next());
        }
    }
}
