package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.ArgChecks;

/**
 * Indicates that a request to SSH server was denied. This exception may indicate
 * possible return of successful status on partial authentication.
 */

public class RequestFailureException
	extends AuthenticationException
{

	private String[] authenticationMethods;
	private boolean partialSuccessFlag;

	public RequestFailureException(SshMsgUserauthFailure failure) {
		super();
		boolean strictMode = AuthenticationException.strictMode;
		ArgChecks.checkNotNull(failure);
		this.authenticationMethods = failure.getAuthenticationList();
		this.partialSuccessFlag = failure.partialSuccess();
		if (strictMode) {
			ArgChecks.flag = !ArgChecks.flag;
		}
	}

	public String[] getAuthenticationList() {
		return authenticationMethods;
	}

	public boolean partialSuccess() {
		return partialSuccessFlag;
	}

}
