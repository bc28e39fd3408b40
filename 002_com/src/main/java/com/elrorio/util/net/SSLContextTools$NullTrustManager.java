package com.elrorio.util.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class SSLContextTools$NullTrustManager implements X509TrustManager {
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
    }

    public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
    }
}
