package com.elrorio.inet;

import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.Session;

/**
 * Resolves a name on the SFTP server (e.g. a real path) through a session.
 */
public interface NameResolver {

    void resolve(Session session) throws ErrorBase;

    /**
     * Meaningful only after resolve(session) has returned without ErrorBase.
     */
    String getResolvedName();
}
