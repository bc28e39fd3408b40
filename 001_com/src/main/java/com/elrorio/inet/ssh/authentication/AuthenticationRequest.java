package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.task.Task;

/**
 * Defines a request for an authentication method.
 */

public interface AuthenticationRequest
	extends Task, Cloneable
{

	/**
	 * Get the user whose credentials are used by this request.
	 * @return SSH user
	 */

	public User getUser();

	/**
	 * Set the user whose credentials are used by this request.
	 * @param user SSH user
	 */

	public void setUser(User user);

	/**
	 * Return name of the service for which authentication is requested.
	 * @return the name of the service associated with the authentication request.
	 */

	public String getServiceName();

	/**
	 * Set the name of the service for which authentication is requested.
	 * @param serviceName the name of the service to be associated with the authentication request.
	 */

	public void setServiceName(String serviceName);

	/**
	 * Returns current transport session for which authentication is requested.
	 * @return current transport session.
	 */

	public TransportClient getTransportSession();

	/**
	 * Set the current transport session for which authentication is requested.
	 * @param transportSession transport session.
	 */

	public void setTransportSession(TransportClient transportSession);

	/**
	 * Returns a boolean flag indicating successful (true) or unsuccessful (false)
	 * authentication for this request.
	 * @return the boolean flag indicating the status of the request
	 */

	public boolean isSuccessful();

	/**
	 * Returns a boolean flag indicating if the request is valid.
	 * @return the boolean flag of the request validity
	 */

	public boolean isValid();

	/**
	 * Returns the authentication banner for this request.
	 * @return the authentication banner
	 */

	public String getBanner();

	/**
	 * Returns recorded throwable while processing SSH authentication.
	 *
	 * @return recorded throwable.
	 */

	public Throwable getError();

	/**
	 * Returns a clone AuthenticationRequest.
	 * @return the clone
	 */

	public Object clone();

}
