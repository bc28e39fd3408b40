package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;

/** Told of a domain's services starting and stopping. */
public interface ServiceLifecycleListener extends ServiceStartEvent.Handler, ServiceStopEvent.Handler {
}
