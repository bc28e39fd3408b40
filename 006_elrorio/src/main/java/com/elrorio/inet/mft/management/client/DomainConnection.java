package com.elrorio.inet.mft.management.client;

import javax.swing.JComponent;

/**
 * The views of one domain in the admin client: the domain's tree node and the nodes of its sections.
 */
public interface DomainConnection {

    /** The domain's name. */
    String getDomain();

    /**
     * The domain's own node; its sections follow as fourteen nodes, first to fourteenth.
     */
    JComponent getDomainNode();

    JComponent getFirstSectionNode();

    JComponent getSecondSectionNode();

    JComponent getThirdSectionNode();

    JComponent getFourthSectionNode();

    JComponent getFifthSectionNode();

    JComponent getSixthSectionNode();

    JComponent getSeventhSectionNode();

    JComponent getEighthSectionNode();

    JComponent getNinthSectionNode();

    JComponent getTenthSectionNode();

    JComponent getEleventhSectionNode();

    JComponent getTwelfthSectionNode();

    JComponent getThirteenthSectionNode();

    JComponent getFourteenthSectionNode();

    /**
     * Called when the domain is taken out of the client's view.
     */
    void destroy();
}
