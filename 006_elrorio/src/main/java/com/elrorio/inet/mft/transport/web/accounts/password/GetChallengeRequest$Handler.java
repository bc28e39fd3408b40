package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

interface GetChallengeRequest$Handler extends EventHandler {

    void handle(GetChallengeRequest getChallengeRequest);
}
