package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class TBCCommand implements ControlCommand {
    public static final String CANONICAL_FORM;
    private static final TBCCommand instance;
    private static final String[] strings;

    static {
        // Decodes the length-prefixed, XOR-masked string constants.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (33 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        CANONICAL_FORM = strings[1];
        instance = new TBCCommand();
    }

    public static TBCCommand getInstance() {
        return instance;
    }

    private TBCCommand() {
    }

    @Override
    public void execute(final int[] codes, Terminal terminal) {
        if (codes == null || codes.length == 0) {
            _resetTabAt(0, terminal);
            return;
        }

        for (int i = 0; i < codes.length; i++) {
            _resetTabAt(codes[i], terminal);
        }
    }

    @Override
    public void send(int[] codes, Terminal terminal) {
        if (codes == null || codes.length == 0) {
            terminal.send(strings[0]);
            return;
        }

        StringBuffer stringBuffer = new StringBuffer(strings[2]);
        for (int i = 0; i < codes.length; i++) {
            stringBuffer.append(codes[i]);
            if (i < codes.length - 1) {
                stringBuffer.append(';');
            }
        }
        stringBuffer.append('g');
        terminal.send(stringBuffer.toString());
    }

    private void _resetTabAt(int i, Terminal terminal) {
        switch (i) {
            case 0:
                terminal.getScreen().getCursor().getCell().setTabstop(false);
                return;
            case 3:
                terminal.getScreen().clearTabs();
                return;
            default:
                return;
        }
    }
}
