/*
 * Reuses ListMsg unchanged, so it has the same name and dispatch and is handled by any
 * ListMsg.Handler as a ListMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class RefreshMsg
    extends ListMsg {

  public RefreshMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
    super(requestContext, responseContext);
  }
}
