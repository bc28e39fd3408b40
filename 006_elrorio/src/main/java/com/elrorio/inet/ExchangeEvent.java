/*
 * Event carrying two required strings and a flag. dispatch runs the handlers through
 * iterateHandlers and then throws any ApplyTask that a handler recorded with setError, so a
 * handler's failure reaches whoever called dispatch. On success it returns the same event.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExchangeEvent extends Event
{
	private final String primary;
	private final String secondary;
	private final boolean flag;
	/**
	 * Null until a handler calls setError, and once set it is thrown by each later dispatch call.
	 */
	private ApplyTask error;


	public ExchangeEvent(final EventContext context, final String primary, final String secondary, final boolean flag)
	{
		super(context);

		Assert.notNull(primary);
		this.primary = primary;

		Assert.notNull(secondary);
		this.secondary = secondary;

		this.flag = flag;
	}


	public ExchangeEvent(final EventContext context, final String primary, final String secondary)
	{
		// Omitting the flag means true.
		this(context, primary, secondary, true);
	}


	public String getPrimary()
	{
		return this.primary;
	}


	public String getSecondary()
	{
		return this.secondary;
	}


	public boolean isFlag()
	{
		return this.flag;
	}


	public void setError(final ApplyTask error)
	{
		Assert.notNull(error);

		this.error = error;
		// Recording an error also marks the event handled.
		setHandled();
	}

	@Override
	public void setHandled()
	{
		super.setHandled();
	}


	public ExchangeEvent dispatch()
		throws ApplyTask
	{
		iterateHandlers();

		if (this.error != null)
		{
			throw this.error;
		}

		return this;
	}

	@Override
	protected void accept(final EventHandler eventHandler)
	{
		((ExchangeEventHandler) eventHandler).handle(this);
	}
}
