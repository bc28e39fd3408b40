/*
 * Shows a single scrollable tab whose body is a StandardPanel. Subclasses fill it with label/text
 * pairs through addField and then call finishLayout, which hands off to the panel's own finish
 * step. The tab title comes from a string resource looked up with the key given at construction.
 * The tab is added to the inherited tabs container while the constructor runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractTabPanel2 extends BaseTabPanel {


    protected final String titleKey;
    protected final StandardPanel contentPanel;

    protected AbstractTabPanel2(EventContext context, String titleKey) {
        super(context);
        this.titleKey = titleKey;

        contentPanel = new StandardPanel();
        contentPanel.setBorder(UITools.createRecommendedBorder());

        // The title is resolved once, through toString, when the tab is added. That works only
        // because titleKey is assigned above this call.
        tabs.addTab(toString(), createScrollWrapper());
    }

    public void addField(String label, String text) {
        contentPanel.addLabel(new ContentLabel(label, text));
    }

    public void finishLayout() {
        contentPanel.finish();
    }

    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    /**
     * The BorderLayout wrapper lets the scroll pane fill the tab and puts a second border outside
     * it. contentPanel keeps its own border inside the scroll area.
     */
    private JComponent createScrollWrapper() {
        JPanel wrapper = new JPanel(new BorderLayout());

        wrapper.add(new JScrollPane(contentPanel));
        wrapper.setBorder(UITools.createRecommendedBorder());

        return wrapper;
    }
}
