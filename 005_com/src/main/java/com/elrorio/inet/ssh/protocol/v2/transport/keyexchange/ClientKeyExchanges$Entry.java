package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

public abstract class ClientKeyExchanges$Entry
  extends ComponentClientKeyExchangeFactory$Entry
{
  public ClientKeyExchanges$Entry(String name, ClientKeyExchange clientKeyExchange)
  {
    super(name, clientKeyExchange);
  }
  
  public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, String provider);
  
  public abstract ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, Provider provider);
}
