/*
 * Starts the service described by a ServiceEditor form. It returns quietly if the form is not
 * correct or yields no descriptor. Otherwise it runs a ServiceStartTask3 through execute10 and, if
 * that returns normally, shows a notification. Any Throwable from the task or the notification is
 * fired as an ErrorEvent. Title, description and notification texts are decoded when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public final class StartServiceAction extends ContextAction {


    private static final String title;
    private static final String description;
    /**
     * notificationTitle is set by its own initializer, which runs before the static block assigns
     * the other three strings.
     */
    private static final String notificationTitle = xorToString(toXorChars(""));
    private static final String notificationMessage;

    private final ServiceEditor form;

    public static int counter;

    public StartServiceAction(EventContext context, ServiceEditor form) {
        super(context, title, description);
        Assert.notNull(form);
        this.form = form;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (!form.isCorrect())
            return;
        ServiceDescriptor descriptor = form.getServiceDescriptor();
        // A correct form can still give a null descriptor. That case ends the action without a
        // message.
        if (descriptor == null)
            return;
        try{
            ServiceStartTask3 serviceStartTask3 = new ServiceStartTask3(context, descriptor);
            serviceStartTask3.execute10();
            // The notification appears only if execute10 returned without throwing. The message is
            // passed before the title.
            new Notification(context, notificationMessage, notificationTitle, 1).show();
        }catch (Throwable throwable){
            ErrorEvent errorEvent =  new ErrorEvent(context, throwable, true);
            errorEvent.fire();
        }
    }

    static {

        description = xorToString(toXorChars(""));
        title = xorToString(toXorChars(""));
        notificationMessage =  xorToString(toXorChars(""));
    }


    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 82;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String xorToString(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // result.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 82;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }


}
