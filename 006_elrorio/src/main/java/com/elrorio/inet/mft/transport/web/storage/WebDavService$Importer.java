package com.elrorio.inet.mft.transport.web.storage;

import java.util.Map;

public interface WebDavService$Importer {

    boolean getHttpAllowed();

    boolean getHttpsAllowed();

    boolean getAppletAllowed();

    String getRedirectionUrl();

    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    Map getLanguages();

    Map getIcons();
}
