// Stand-in for the SunScreen EFS admin applet SunScreenApplet (the host of these screens, not in
// the repo): its message lookup, shared cursors and button font, and debug level.
package com.sun.sunscreen.efs.internal.gui;

import java.awt.Cursor;
import java.awt.Font;
import java.util.Properties;

public class SunScreenApplet {

    public static Cursor crWait = new Cursor(Cursor.WAIT_CURSOR);
    public static Cursor crDefault = new Cursor(Cursor.DEFAULT_CURSOR);
    public static Font buttonFont = new Font("Dialog", Font.BOLD, 12);

    private static final Properties messages = new Properties();
    static {
        String[] m = {
            "serviceapplet.service", "Service", "serviceapplet.name", "Name",
            "serviceapplet.description", "Description", "serviceapplet.screen", "Screen",
            "serviceapplet.services", "Services", "serviceapplet.members", "Members",
            "serviceapplet.service_type", "Service Type", "serviceapplet.ok", "OK",
            "serviceapplet.cancel", "Cancel", "serviceapplet.delete", "Delete",
            "serviceapplet.rename", "Rename", "serviceapplet.help", "Help",
            "serviceapplet.error", "Error",
            "serviceapplet.incorrect_panel_type_new_line_", "Incorrect panel type\n",
            "serviceapplet.invalid_servicetypepanel_selected_item", "Invalid service type panel",
            "serviceapplet.service_add/modify_error", "Service add/modify error: ",
            "serviceapplet.you_need_to_select/enter_a_service_name_dot_",
            "You need to select/enter a service name.",
            "addBtn", "Add >>", "removeBtn", "<< Remove", "addressapplet.all_screens", "*"};
        for (int i = 0; i < m.length; i += 2) {
            messages.setProperty(m[i], m[i + 1]);
        }
    }

    /** The text for key; keys that are already English text stand for themselves. */
    public static String getMessage(String key) {
        return messages.getProperty(key, key);
    }

    public static int GetDebug() {
        return 0;
    }
}
