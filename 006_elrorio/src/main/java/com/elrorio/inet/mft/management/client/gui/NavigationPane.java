/*
 * A tree navigation pane rooted at a DomainTreeItem, into which each domain connection's nodes are
 * inserted and from which they are removed. addServiceNodes hangs the connection's domain node
 * under the root and then its fourteen section nodes under that domain node, first to fourteenth.
 * removeServiceNodes removes the section nodes before the domain node. The same connection must
 * return the same node objects on both calls, because removal works by component identity.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class NavigationPane extends TreeNavigationPane {

    public NavigationPane(EventContext context, ClientContext clientContext) {
        super(new DomainTreeItem(context, clientContext));
        setBorder(UITools.createRecommendedBorder());
    }

    public void addServiceNodes(DomainConnection connection) {
        JComponent domainNode = connection.getDomainNode();
        // The domain node has to be in the tree before its sections, since each section is added
        // under it.
        addComponent(getRootComponent(), domainNode);
        addComponent(domainNode, connection.getFirstSectionNode());
        addComponent(domainNode, connection.getSecondSectionNode());
        addComponent(domainNode, connection.getThirdSectionNode());
        addComponent(domainNode, connection.getFourthSectionNode());
        addComponent(domainNode, connection.getFifthSectionNode());
        addComponent(domainNode, connection.getSixthSectionNode());
        addComponent(domainNode, connection.getSeventhSectionNode());
        addComponent(domainNode, connection.getEighthSectionNode());
        addComponent(domainNode, connection.getNinthSectionNode());
        addComponent(domainNode, connection.getTenthSectionNode());
        addComponent(domainNode, connection.getEleventhSectionNode());
        addComponent(domainNode, connection.getTwelfthSectionNode());
        addComponent(domainNode, connection.getThirteenthSectionNode());
        addComponent(domainNode, connection.getFourteenthSectionNode());
    }

    public void removeServiceNodes(DomainConnection connection) {
        // Order is fourteenth down to first, except that seventh is removed before eighth; the
        // domain node goes last, after all its children.
        removeComponent(connection.getFourteenthSectionNode());
        removeComponent(connection.getThirteenthSectionNode());
        removeComponent(connection.getTwelfthSectionNode());
        removeComponent(connection.getEleventhSectionNode());
        removeComponent(connection.getTenthSectionNode());
        removeComponent(connection.getNinthSectionNode());
        removeComponent(connection.getSeventhSectionNode());
        removeComponent(connection.getEighthSectionNode());
        removeComponent(connection.getSixthSectionNode());
        removeComponent(connection.getFifthSectionNode());
        removeComponent(connection.getFourthSectionNode());
        removeComponent(connection.getThirdSectionNode());
        removeComponent(connection.getSecondSectionNode());
        removeComponent(connection.getFirstSectionNode());
        removeComponent(connection.getDomainNode());
    }
}
