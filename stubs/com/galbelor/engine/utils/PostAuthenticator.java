// Stand-in for the galbelor engine's proxy authenticator (the engine is not in the repository): no credentials.
package com.galbelor.engine.utils;

import java.net.Authenticator;

public class PostAuthenticator extends Authenticator {
}
