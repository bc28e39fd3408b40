/*
 * Shows a web page read from a URL in a read-only JEditorPane inside a scrollable, resizable
 * dialog, with an OK button and a print button for the pane. The page is loaded in the
 * constructor, so an IOException from setPage aborts construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class PageViewDialog extends StandardDialog
{
    private static final String titleKey = decode(toXorChars(""));
    private static int dialogWidth = 720;
    private static int dialogHeight = 590;

    private final Action extraAction;

    public PageViewDialog(EventContext context, URL url) throws IOException
    {
        // The content panel is a new BorderLayout panel, so content.add below places the scroll
        // pane in its center.
        super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout()), context);
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setPage(url);

        // this.context is the context held by StandardDialog; the print action targets the editor
        // pane.
        extraAction = new PrintComponentAction(this.context, editorPane);
        JScrollPane scrollPane = new JScrollPane(editorPane);
        // The preferred size of 720 by 590 sets the starting size, and setResizable lets the user
        // change it afterwards.
        scrollPane.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
        content.add(scrollPane);
        setResizable(true);
    }

    /**
     * Replaces the standard button row with OK and the print action, laid out by UITools with no
     * border.
     */
    protected JPanel composeButtonsPanel()
    {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {
            new JButton(okAction), new JButton(extraAction)
        }, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return buttonsPanel;
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 63;
        return chars;
    }

    /**
     * Xors each character in place by index modulo 5 and interns the result.
     */
    private static String decode(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 78 : (i % 5 == 1 ? 71 : (i % 5 == 2 ? 100 : (i % 5 == 3 ? 46 : 63)));
        return new String(chars).intern();
    }
}
