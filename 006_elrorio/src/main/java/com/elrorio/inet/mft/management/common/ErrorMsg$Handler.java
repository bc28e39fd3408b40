package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public abstract interface ErrorMsg$Handler extends EventHandler
{
  public abstract void handle(ErrorMsg message);
}
