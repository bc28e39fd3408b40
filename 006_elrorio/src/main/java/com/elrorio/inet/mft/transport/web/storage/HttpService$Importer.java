package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;

import java.util.Map;

/**
 * Service importer contract.
 */
public interface HttpService$Importer {
    boolean getHttpAllowed();
    boolean getHttpsAllowed();
    String  getRedirectionUrl();
    boolean getShowLoginInfo();
    boolean getShowAccountLink();
    boolean getShowButtonsShortcuts();
    long    getConnectionTimeout();
    Map     getLanguages();
    Map     getIcons();
    AutoLogoutTimeout getAutoLogoutTimeout();
    boolean getShowTransferType();
}
