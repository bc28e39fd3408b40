package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PromptRequest extends Packet {
    /**
     * Type code of this packet.
     */
    public static final int typeCode2 = 60;
    private final String name;
    private final String instruction;
    private final String languageTag;
    private final Prompt[] prompts;
    private static final String[] strings;

    static {
        strings = new String[]{toMaskedChars(decrypt("")),
                toMaskedChars(decrypt("")), toMaskedChars(decrypt("")),
                toMaskedChars(decrypt("")), toMaskedChars(decrypt("")),
                toMaskedChars(decrypt("")),
                toMaskedChars(decrypt("")),
                toMaskedChars(decrypt(""))};
    }

    /**
     * Static constructor that deserializes a {@link PromptRequest}
     * from an underlying data stream.
     *
     * @param in the data stream from which to read the prompt request.
     */
    public static PromptRequest readFrom(InputStream in) throws IOException {
        final boolean breakFlag = Prompt.breakFlag;
        Assert.notNull(in);
        String name = new String(BytesCodec2.readBytes(in), strings[6]);
        String instruction = new String(BytesCodec2.readBytes(in), strings[6]);
        String languageTag = new String(BytesCodec2.readBytes(in), strings[7]);
        int count = UnsignedInt.readInt(in);
        if (count < 0) {
            throw new IOException();
        }
        List<Prompt> promptList = new ArrayList<Prompt>();
        int i = 0;
        while (i < count) {
            promptList.add(Prompt.readFrom(in));
            ++i;
            if (breakFlag) {
                break;
            }
        }
        Prompt[] prompts = promptList.toArray(new Prompt[promptList.size()]);
        PromptRequest request = new PromptRequest(name, instruction, languageTag, prompts);
        if (Event.toggleFlag) {
            Prompt.breakFlag =
                !breakFlag;
        }
        return request;
    }

    /**
     * Constructs a {@link PromptRequest} instance.
     * All arguments must be non-null.
     */
    public PromptRequest(String name, String instruction, String languageTag, Prompt[] prompts) {
        super(60);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        this.prompts = prompts.clone();
    }

    /**
     * Returns the name of the prompt request.
     * This method never returns null.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the helper text for the prompt request.
     * This method never returns null.
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     * Returns the language code for the prompts.
     * This method never returns null.
     */
    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Returns a copy of all the prompts associated with this prompt request.
     * Changes to the return value will not be reflected by future calls to
     * this method.
     */
    public Prompt[] getPrompts() {
        return (Prompt[]) prompts.clone();
    }

    /**
     * Writes the binary representation of this instance to
     * the given {@link OutputStream}.
     *
     * @param out the data stream to write to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream out) throws IOException {
        final boolean breakFlag = Prompt.breakFlag;
        Assert.notNull(out);
        super.writeTo(out);
        BytesCodec2.writeBytes(name.getBytes(strings[6]), out);
        BytesCodec2.writeBytes(instruction.getBytes(strings[6]), out);
        BytesCodec2.writeBytes(languageTag.getBytes(strings[7]), out);
        UnsignedInt.writeInt(prompts.length, out);
        int i = 0;
        while (i < prompts.length) {
            prompts[i].writeTo(out);
            ++i;
            if (breakFlag) {
                break;
            }
        }
    }

    public String toString() {
        final boolean breakFlag = Prompt.breakFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[4]);
        sb.append(strings[0]).append(name);
        sb.append(strings[3]).append(instruction);
        sb.append(strings[5]).append(languageTag);
        sb.append(strings[1]);
        int i = 0;
        while (i < prompts.length) {
            sb.append(prompts[i]);
            if (i < prompts.length - 1) {
                sb.append(strings[2]);
            }
            ++i;
            if (breakFlag) {
                Event.toggleFlag =
                    !Event.toggleFlag;
                break;
            }
        }
        return sb.toString();
    }

    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 74;
        }
        return chars;
    }

    private static String toMaskedChars(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 109;
            case 1:
                return 100;
            case 2:
                return 121;
            case 3:
                return 45;
            default:
                return 74;
        }
    }
}
