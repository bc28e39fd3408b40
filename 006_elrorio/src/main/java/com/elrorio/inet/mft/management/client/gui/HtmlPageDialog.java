/*
 * Shows an HTML page read from a URL in a read-only, resizable dialog with OK and print buttons.
 * The constructor loads the page into a JEditorPane, wraps it in a scroll pane, and adds that to
 * the dialog's content panel. composeButtonsPanel supplies the button row. The title is a decoded
 * key looked up through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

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

final class HtmlPageDialog extends StandardDialog
{
	private static  int dialogWidth = 720;
	private static  int dialogHeight = 590;
	private static final String dialogTitle = decodeChars(stringToChars(""));
	private final Action viewerAction;

	/**
	 * An IOException from loading the page propagates, so the caller gets no dialog when the URL
	 * can't be read.
	 */
	public HtmlPageDialog(EventContext context, URL pageURL) throws IOException
	{
		super(null, (new StringResource(context, dialogTitle)).toString(), new JPanel(new BorderLayout()), context);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		pane.setPage(pageURL);
		// PrintAction receives the same pane that displays the page.
		viewerAction = new PrintAction(this.context, pane);
		JScrollPane viewer = new JScrollPane(pane);
		// The preferred size sets the viewer's initial area to 720 by 590 pixels; resizing can
		// change it later.
		viewer.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
		content.add(viewer);
		setResizable(true);
	}

	protected JPanel composeButtonsPanel()
	{
		// Two buttons: the inherited OK action and the print action created in the constructor.
		JButton buttons[] = new JButton[2];
		buttons[0] = new JButton(okAction);
		buttons[1] = new JButton(viewerAction);
		JPanel _buttonsPanel = UITools.createButtonsPanel(buttons, 2);
		_buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		return _buttonsPanel;
	}

	private static char[] stringToChars(String chars)
	{
        char string[] = chars.toCharArray();
        if(string.length == 1)
        {
        	int len = 0;
            string[len] ^= 88;
        }
        return string;
    }

    /**
     * XORs each character in place with getKey1 of its index, cycling through five keys, and
     * interns the result.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= getKey1(i);
        }
        return new String(chars).intern();
    }

    private static int getKey1(int count1)
    {
        switch(count1 % 5)
        {
            case 0:
                return 24;

            case 1:
                return 111;

            case 2:
                return 63;

            case 3:
                return 86;
        }
        return 88;
    }
}
