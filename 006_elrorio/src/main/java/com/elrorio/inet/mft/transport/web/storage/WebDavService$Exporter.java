package com.elrorio.inet.mft.transport.web.storage;

public interface WebDavService$Exporter {

    void setHttpAllowed(boolean allowed);

    void setHttpsAllowed(boolean allowed);

    void setAppletAllowed(boolean allowed);

    void setRedirectionUrl(String url);

    void setShowLoginInfo(boolean show);

    void setShowAccountLink(boolean show);
}
