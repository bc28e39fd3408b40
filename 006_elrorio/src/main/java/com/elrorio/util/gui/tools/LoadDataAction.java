package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * A button action that lets the user choose a file and gives its content to a receiver
 * (a logo, an image); a file that cannot be read is reported with the notification.
 */
public class LoadDataAction extends AbstractAction {

    private final Receiver receiver;

    private final JFileChooser chooser;

    private final Notification notification;

    public LoadDataAction(EventContext context, String nameKey, Receiver receiver, JFileChooser chooser, Notification notification) {
        // The action's name is the localized text of nameKey, or the key itself when no text is
        // found.
        super(new StringResource(context, nameKey).toString());
        this.receiver = receiver;
        this.chooser = chooser;
        this.notification = notification;
    }

    public void actionPerformed(ActionEvent e) {
        // A cancelled or failed dialog loads nothing and shows no notification.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
        File file = chooser.getSelectedFile();
        try {
            // The whole file is read into memory before the receiver gets it.
            receiver.dataLoaded(Files.readAllBytes(file.toPath()));
        } catch (IOException x) {
            // The full path is the notification's first format argument, {0}.
            notification.show(file.getAbsolutePath());
        }
    }

    /** Takes the content of the chosen file. */
    public interface Receiver {

        void dataLoaded(byte[] data);
    }
}
