package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.security.Provider;

final class ClientKeyExchanges$Group17Sha512
  extends ClientKeyExchanges$Entry
{
  ClientKeyExchanges$Group17Sha512(String name, ClientKeyExchange clientKeyExchange)
  {
    super(name, clientKeyExchange);
  }
  
  @Override
  public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, String provider)
  {
    return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory$Entry(name, DiffieHellmanClientKeyExchange.group17Sha512(true, provider)));
  }
  
  @Override
  public ComponentClientKeyExchangeFactory update(ComponentClientKeyExchangeFactory clientKeyExchangeFactory, Provider provider)
  {
    return clientKeyExchangeFactory.set(new ComponentClientKeyExchangeFactory$Entry(name, DiffieHellmanClientKeyExchange.group17Sha512(true, provider)));
  }
}
