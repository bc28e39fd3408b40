/*
 * Builds a domain's top node and all its section panels once, in the constructor, and hands them
 * out by position. The section getters map in order to array indexes 0 to 13. Any panel
 * constructor may throw, and the constructor passes that on. destroy tears down each non-null
 * section and then the domain node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;

/**
 * The views of one domain in the main frame's tree: the domain node (DomainTab) and its sections.
 * Three of the fourteen sections stand in no 006 source (002's log-service section DomainDetailPanel2,
 * one of them, stays out of the build): their nodes are null and the navigation pane leaves them out.
 */
final class DomainPanel2 implements DomainConnection {

    private final String domain;
    private final ReportsPanelBase domainNode;
    /**
     * Fixed length of fourteen, one slot per section getter of DomainConnection.
     */
    private final ReportsPanelBase[] sections;

    /**
     * The client context goes only to StatisticsPanel; ViewFlags and StatisticsPanel receive the
     * domain name instead of the descriptor.
     */
    public DomainPanel2(EventContext context, DomainDescriptor descriptor, ClientContext client) throws Throwable {
        domain = descriptor.getName();
        domainNode = new DomainTab(context, descriptor);
        // Array order fixes which getter returns which panel: getFirstSectionNode returns
        // DomainPanel, getSecondSectionNode returns ServiceTab, and so on. The last three slots
        // hold null, so their getters return null.
        sections = new ReportsPanelBase[] {
                new DomainPanel(context, descriptor),
                new ServiceTab(context, descriptor),
                new DomainNode2(context, descriptor),
                new PasswordServicePanel(context, descriptor),
                new ServiceLimitsPanel(context, descriptor),
                new DomainNode(context, descriptor),
                new ViewFlags(context, domain),
                new DomainResourcesPanel(context, descriptor),
                new TriggerListPanel(context, descriptor),
                new DomainReportsPanel(context, descriptor),
                new StatisticsPanel(context, domain, client),
                null,
                null,
                null};
    }

    public String getDomain() {
        return domain;
    }

    public JComponent getDomainNode() {
        return domainNode;
    }

    public JComponent getFirstSectionNode() {
        return sections[0];
    }

    public JComponent getSecondSectionNode() {
        return sections[1];
    }

    public JComponent getThirdSectionNode() {
        return sections[2];
    }

    public JComponent getFourthSectionNode() {
        return sections[3];
    }

    public JComponent getFifthSectionNode() {
        return sections[4];
    }

    public JComponent getSixthSectionNode() {
        return sections[5];
    }

    public JComponent getSeventhSectionNode() {
        return sections[6];
    }

    public JComponent getEighthSectionNode() {
        return sections[7];
    }

    public JComponent getNinthSectionNode() {
        return sections[8];
    }

    public JComponent getTenthSectionNode() {
        return sections[9];
    }

    public JComponent getEleventhSectionNode() {
        return sections[10];
    }

    public JComponent getTwelfthSectionNode() {
        return sections[11];
    }

    public JComponent getThirteenthSectionNode() {
        return sections[12];
    }

    public JComponent getFourteenthSectionNode() {
        return sections[13];
    }

    public void destroy() {
        // The null check skips the empty last three slots; sections are destroyed before the
        // domain node.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i] != null) {
                sections[i].destroy();
            }
        }
        domainNode.destroy();
    }
}
