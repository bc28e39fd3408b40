package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

final class GroupAccountsDialog extends StandardDialog {

    private static final String dialogTitleFormat;
    private static final Dimension defaultSize;

    private final AccountSelectionPanel contentPanel;

    public GroupAccountsDialog(EventContext context, Group group, Account[] accounts, Account[] selectionAccounts) {
        super(null, new StringResource(context, dialogTitleFormat).toString(group.getName()), new AccountSelectionPanel(context), context);

        this.contentPanel = (AccountSelectionPanel)content;
        this.contentPanel.setAccounts(accounts);
        this.contentPanel.setSelectedAccounts(selectionAccounts);
        this.packed = false;
        setSize(defaultSize);
    }

    public Set getSelectedAccounts() {
        return contentPanel.getSelectedAccounts();
    }

    public Set getSelectedGroups() {
        return contentPanel.getSelectedGroups();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'c');
        }

        return chars;
    }

    private static String decode(char[] chars) {
        String xorKey = "Q>\u0005\u0017c";
        for (int i = 0, n = chars.length; i < n; ++i) {
            chars[i] = (char)(chars[i] ^ xorKey.charAt(i % xorKey.length()));
        }

        return new String(chars).intern();
    }

    static {
        dialogTitleFormat = decode(toXorChars(""));
        defaultSize = new Dimension(400, 400);
    }
}
