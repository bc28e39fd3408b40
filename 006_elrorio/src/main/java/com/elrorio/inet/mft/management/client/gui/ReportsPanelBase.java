/*
 * Abstract base for report tab panels that keeps a display name and an id obtained once by firing
 * a GetIdRequest through the event context. getItemName and getId return these values, and destroy
 * has nothing to release.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class ReportsPanelBase extends BaseTabPanel implements Identifiable, PopupMenuOwner,
    TreeItem, Destroyable {

	protected final String name;
	protected final String id;
	public static int flag;

	protected ReportsPanelBase(EventContext context, String name) {
		super(context);
		// A null name is rejected here, before any id is requested.
		Assert.notNull(name);
		this.name = name;
		// The request is fired after super(context) so the inherited context is set; the returned
		// id is stored as a string and never changes.
		id = new GetIdRequest(this.context).fire().getId().toString();
	}

	public String getItemName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void destroy() { /* nothing to do */ }
}
