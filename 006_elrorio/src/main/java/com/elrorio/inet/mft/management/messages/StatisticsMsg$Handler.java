package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StatisticsMsg$Handler extends EventHandler {

    public void handle(StatisticsMsg msg);
}
