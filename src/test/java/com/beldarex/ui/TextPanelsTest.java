/*
 * Drives TextEditorPanel and TextViewPanel through StreamSource stubs made by source(). It loads
 * text, edits the editor's TextArea and triggers Save by calling actionPerformed directly. It also
 * checks that the viewer's area cannot be edited. Components are reached by index: the editor's
 * child 0 is a container whose first child is Save and child 1 is the TextArea, while the viewer's
 * child 0 is its TextArea.
 */
package com.beldarex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.util.io.StreamSource;
import java.awt.Button;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.Test;

public class TextPanelsTest {

    /** Load a source into the editor, change the text, press Save: the source gets the new text. */
    @Test
    public void editorSavesEditedTextToItsSource() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        TextEditorPanel editor = new TextEditorPanel();
        editor.load("notes.txt", source("first line", saved));
        TextArea area = (TextArea) editor.getComponent(1);
        assertEquals("first line", area.getText());
        area.setText("second line");
        Button save = (Button) ((Container) editor.getComponent(0)).getComponent(0);
        // Calls the handler directly with Save as the event source, so the test needs no visible
        // window or real click.
        editor.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("second line", saved.toString());
    }

    @Test
    public void saveWithoutWritableSourceLeavesItAlone() throws Exception {
        TextEditorPanel editor = new TextEditorPanel();
        editor.load("notes.txt", source("text", null));
        Button save = (Button) ((Container) editor.getComponent(0)).getComponent(0);
        editor.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    public void viewerShowsTextReadOnly() throws Exception {
        TextViewPanel view = new TextViewPanel();
        view.load("log", source("line 1\nline 2\n", null));
        TextArea area = (TextArea) view.getComponent(0);
        assertEquals("line 1\nline 2\n", area.getText());
        assertFalse(area.isEditable());
    }

    /**
     * Stub source that serves the given text on every read; with a null out, writeAllowed is false
     * and getOutputStream throws IOException.
     */
    private static StreamSource source(final String text, final OutputStream out) {
        return new StreamSource() {
            public boolean writeAllowed() { return out != null; }
            public boolean readAllowed() { return true; }
            public InputStream getInputStream() { return new ByteArrayInputStream(text.getBytes()); }
            public OutputStream getOutputStream() throws IOException {
                if (out == null) {
                    throw new IOException("read only");
                }
                return out;
            }
        };
    }
}
