package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.Provider;

public class JceMacs$Entry extends JceMacFactory$Entry {
    
    public JceMacs$Entry(String name, String algorithm, Object provider, int digestLength, int keyLength) {
        super(name, algorithm, provider, digestLength, keyLength);
    }
    
    public JceMacFactory update(JceMacFactory factory, String providerName) {
        JceMacFactory$Entry entry = 
            JceMacFactory$Entry.entryFor(name, algorithm, providerName, digestLength, keyLength);
        return factory.set(entry);
    }
    
	public JceMacFactory update(JceMacFactory factory, Provider provider) {
		JceMacFactory$Entry entry = 
				JceMacFactory$Entry.entryFor(name, algorithm, provider, digestLength, keyLength);
		return factory.set(entry);
	}
}
