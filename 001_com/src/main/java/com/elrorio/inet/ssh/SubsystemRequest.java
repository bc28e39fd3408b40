/*
 * Wraps a SessionRequest so that, after the wrapped request has opened its session channel, the
 * named subsystem is started on that channel. The window size, packet size and channel are all
 * read from the wrapped request, so this class holds only the wrapped request and the subsystem
 * name.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

/**
 * Wraps a SessionRequest and starts a subsystem on the opened session channel
 */

public final class SubsystemRequest
	implements ChannelRequest
{

	private SessionRequest sessionRequest;
	private String subsystemName;

	public SubsystemRequest(SessionRequest sessionRequest, String subsystemName) {
		ArgChecks.checkNotNull(sessionRequest);
		this.sessionRequest = sessionRequest;

		ArgChecks.checkNotEmpty(subsystemName);
		this.subsystemName = subsystemName;
	}

	public int getWindowSize() {
		return sessionRequest.getWindowSize();
	}

	public int getPacketSize() {
		return sessionRequest.getPacketSize();
	}

	public String getSubsystem() {
		return subsystemName;
	}

	public synchronized void execute(ConnectionClient connection)
		throws IOException, ConnectionException
	{
		// The session must be opened first, because getChannel only hands back the wrapped
		// request's channel; the cast assumes that channel is a SessionClient, and any exception
		// from opening stops the call before startSubsystem runs.
		sessionRequest.execute(connection);
		SessionClient session = (SessionClient)getChannel();
		session.startSubsystem(subsystemName);
	}

	public Channel getChannel() {
		return sessionRequest.getChannel();
	}

}
