package com.elrorio.inet.mft.transport.web.storage;

/**
 * Service exporter contract.
 */
public interface HttpService$Exporter {
    void setHttpAllowed(boolean httpAllowed);
    void setHttpsAllowed(boolean httpsAllowed);
}
