/*
 * Event that gathers ServiceEditor results. It is created with a resource name and a service type,
 * both required to be non-null. dispatch passes it to each ClientEventHandler, which can attach
 * editors through addResult, and getResults returns what was gathered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ResultEvent extends Event
{

    public ResultEvent(EventContext context, String resourceName, Class serviceType)
    {
    		
        super(context);
        boolean singleStep = debugFlag;
        Assert.notNull(resourceName);
        this.name = resourceName;
        Assert.notNull(serviceType);
        this.type = serviceType;
        results = new ArrayList();
        // When Event.a is true, debugFlag is set to the opposite of the value it had on entry.
        if(Event.a)
            debugFlag = !singleStep;
    }

    public String getName()
    {
        return name;
    }

    public Class getType()
    {
        return type;
    }

    public ServiceEditor[] getResults()
    {
    	// The list is copied into a new array, so callers cannot change the internal list through
    	// the result.
    	ServiceEditor[] outPut = (ServiceEditor[])results.toArray(new ServiceEditor[results.size()]);
    	
    	return outPut;
    }

    public void addResult(ServiceEditor result)
    {
        // A null result is rejected, so every entry returned by getResults is non-null.
        Assert.notNull(result);
        results.add(result);
    }

    /**
     * Returns this so that creation, dispatch and reading can be chained, as in new
     * ResultEvent(ctx, name, type).dispatch().getResults().
     */
    public ResultEvent dispatch()
    {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler)
    {
        ((ClientEventHandler)eventHandler).onEvent(this);
    }

    public static boolean debugFlag;
    private final String name;
    private final Class type;
    private final List results;
}
