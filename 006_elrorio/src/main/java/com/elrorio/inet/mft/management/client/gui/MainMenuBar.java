/*
 * Builds the main window's menu bar from two menus. The constructor creates one action per entry,
 * most bound to the frame's EventContext and several to the frame itself. Only after that does it
 * build the menus, because createFileMenu and createViewMenu read those action fields. Menu titles
 * and mnemonics are resolved through StringResource, and each menu and item gets a font derived
 * with Font.ROMAN_BASELINE.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class MainMenuBar extends JMenuBar {

    private final NewDomainAction newAction;
    private final OpenClientAction openAction;
    private final OpenManagerAction saveAction;
    private final RefreshAction saveAsAction;
    private final ExitAfterRefreshAction exitAction;
    private final ApplyChangesAction copyAction;
    private final ConfigurationDialogAction pasteAction;
    private final QuitAction refreshAction;
    private final ShowDialogAction settingsAction;
    private final HelpAction aboutAction;
    /**
     * Resource keys for the two menus' titles and mnemonics, set once at class load; three of them
     * are assigned in the static block.
     */
    private static final String fileMenuTitle;
    private static final String fileMenuMnemonic;
    private static final String viewMenuTitle;
    private static final String viewMenuMnemonic = decodeString(decodeChars(""));

    static {
        fileMenuMnemonic = decodeString(decodeChars(""));
        viewMenuTitle = decodeString(decodeChars(""));
        fileMenuTitle = decodeString(decodeChars(""));
    }

    public MainMenuBar(MainFrame frame) {
        boolean singleStep = MainFrame.singleStep;
        // Every action field is assigned before the add calls, because the menu builders wrap
        // these fields in JMenuItems.
        newAction = new NewDomainAction(frame.getContext(), frame);
        openAction = new OpenClientAction(frame.getContext(), frame);
        saveAction = new OpenManagerAction(frame.getContext(), frame);
        saveAsAction = new RefreshAction(frame.getContext(), frame);
        exitAction = new ExitAfterRefreshAction(frame);
        copyAction = new ApplyChangesAction(frame.getContext(), frame);
        pasteAction = new ConfigurationDialogAction(frame);
        refreshAction = new QuitAction(frame.getContext());
        settingsAction = new ShowDialogAction(frame.getContext());
        aboutAction = new HelpAction(frame.getContext());
        add(createFileMenu(frame.getContext()));
        add(createViewMenu(frame.getContext()));
        if(Event.controlFlag) MainFrame.singleStep = !singleStep;
    }

    private JMenu createFileMenu(EventContext context) {
        JMenu fileMenu = new JMenu(new StringResource(context, fileMenuTitle).toString());
        // The mnemonic is the first character of the resolved text, which therefore must not be
        // empty.
        fileMenu.setMnemonic(new StringResource(context, fileMenuMnemonic).toString().charAt(0));
        // deriveFont(int) takes a style, and Font.ROMAN_BASELINE has the same value as Font.PLAIN,
        // so this yields a plain face of the current font; each item below repeats it.
        fileMenu.setFont(fileMenu.getFont().deriveFont(Font.ROMAN_BASELINE));
        JMenuItem newMenuItem = new JMenuItem(newAction);
        newMenuItem.setFont(newMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(newMenuItem);
        // Separators split the menu into five groups: newAction; openAction, saveAction and
        // saveAsAction; exitAction; copyAction and pasteAction; refreshAction.
        fileMenu.addSeparator();
        JMenuItem openMenuItem = new JMenuItem(openAction);
        openMenuItem.setFont(openMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(openMenuItem);
        JMenuItem saveMenuItem = new JMenuItem(saveAction);
        saveMenuItem.setFont(saveMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(saveMenuItem);
        JMenuItem saveAsMenuItem = new JMenuItem(saveAsAction);
        saveAsMenuItem.setFont(saveAsMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(saveAsMenuItem);
        fileMenu.addSeparator();
        JMenuItem exitMenuItem = new JMenuItem(exitAction);
        exitMenuItem.setFont(exitMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(exitMenuItem);
        fileMenu.addSeparator();
        JMenuItem copyMenuItem = new JMenuItem(copyAction);
        copyMenuItem.setFont(copyMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(copyMenuItem);
        JMenuItem pasteMenuItem = new JMenuItem(pasteAction);
        pasteMenuItem.setFont(pasteMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(pasteMenuItem);
        fileMenu.addSeparator();
        JMenuItem refreshMenuItem = new JMenuItem(refreshAction);
        refreshMenuItem.setFont(refreshMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        fileMenu.add(refreshMenuItem);
        return fileMenu;
    }

    private JMenu createViewMenu(EventContext context) {
        JMenu viewMenu = new JMenu(new StringResource(context, viewMenuTitle).toString());
        // Same rule as the file menu: the resolved mnemonic text must have at least one character.
        viewMenu.setMnemonic(new StringResource(context, viewMenuMnemonic).toString().charAt(0));
        viewMenu.setFont(viewMenu.getFont().deriveFont(Font.ROMAN_BASELINE));
        // aboutAction is listed first, then settingsAction, with no separator between them.
        JMenuItem aboutMenuItem = new JMenuItem(aboutAction);
        aboutMenuItem.setFont(aboutMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        viewMenu.add(aboutMenuItem);
        JMenuItem settingsMenuItem = new JMenuItem(settingsAction);
        settingsMenuItem.setFont(settingsMenuItem.getFont().deriveFont(Font.ROMAN_BASELINE));
        viewMenu.add(settingsMenuItem);
        return viewMenu;
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input is changed here, by XOR with 110.
        if (c.length == 1) c[0] ^= 110;
        return c;
    }

    /**
     * Keys cycle by index modulo 5 through 71, 115, 127, 24 and 110; the interned result lets
     * equal constants share one String.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 71;
                    break;
                case 1:
                    b = 115;
                    break;
                case 2:
                    b = 127;
                    break;
                case 3:
                    b = 24;
                    break;
                default:
                    b = 110;
            }
            c[i] = (char) (c[i] ^ b);
        }
        return new String(c).intern();
    }

}
