package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public abstract interface GetIdRequest$Handler extends EventHandler
{
  public abstract void handle(GetIdRequest request);
}
