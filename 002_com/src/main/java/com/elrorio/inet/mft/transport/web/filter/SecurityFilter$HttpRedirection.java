package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ServerConfigReader;
import com.elrorio.inet.mft.management.server.WebConfigurationChange;
import com.elrorio.inet.mft.management.server.WebConfigurationChangeHandler;
import com.elrorio.util.event.EventContext;

class SecurityFilter$HttpRedirection
        implements WebConfigurationChangeHandler
{

    public void handle(WebConfigurationChange change)
    {
        configuration = change.getConfiguration();
    }

    public boolean redirectHttp()
    {
        return configuration != null && configuration.getHttpsEnabled() && configuration.getRedirectHttp();
    }

    public String getHost(String s)
    {
        String httpsaddress = configuration.getHttpsAddress();
        return (httpsaddress.equals(stringTable[1]) || httpsaddress.equals(stringTable[2])) ? s : httpsaddress;
    }

    public int getPort()
    {
        return configuration.getHttpsPort();
    }

    public void destroy()
    {
        context.unbind(SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent != null ? SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent : (SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent = SecurityFilter.class$(stringTable[0])), this);
    }

    private SecurityFilter$HttpRedirection(EventContext context)
    {
        this.context = context;
        configuration = (new ServerConfigReader(this.context)).getWebSettings().getConfiguration();
        this.context.bind(SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent != null ? SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent : (SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent = SecurityFilter.class$(stringTable[0])), this);
    }

    SecurityFilter$HttpRedirection(EventContext eventcontext, SecurityFilter$1 filter)
    {
        this(eventcontext);
    }

    private final EventContext context;
    private WebConfiguration configuration;
    private static final String stringTable[];

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'c';
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        int j = ac.length;
        int k;
        for(k = 0; k < j; k++) {
            ac[k] ^= k % 5 == 0 ? 'h' : k % 5 == 1 ? '2' : k % 5 == 2 ? '\035' : k % 5 == 3 ? '1' : 'c';
        }
        return (new String(ac)).intern();
    }

    static 
    {
        stringTable = new String[3];
        stringTable[0] = unmaskToString(toMaskedChars(""));
        stringTable[1] = unmaskToString(toMaskedChars(""));
        stringTable[2] = unmaskToString(toMaskedChars(""));
    }
}
