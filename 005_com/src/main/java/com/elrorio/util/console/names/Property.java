package com.elrorio.util.console.names;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;

/**
 * Property descriptor to get values via console
 *
 */
public class Property<T> implements
                         ValueHolder {
    public static Property<String> ofString(final String name,
                                            final boolean required) {
        return new Property<String>(name, ValueType.STRING, required);
    }

    public static Property<Integer> ofInteger(final String name,
                                               final boolean required) {
        return new Property<Integer>(name, ValueType.INTEGER, required);
    }

    public static Property<Long> ofLong(final String name,
                                               final boolean required) {
        return new Property<Long>(name, ValueType.LONG, required);
    }
    public static Property<Boolean> ofBoolean(final String name,
                                              final boolean required) {
        return new Property<Boolean>(name, ValueType.BOOLEAN, required);
    }

    private final String name;
    private final ValueType type;
    private final boolean required;
    private T value;

    public Property(final String name,
                    final ValueType type,
                    final boolean required,
                    final T value) {
        ArgChecks.notNull((Object) name);
        this.name = name;
        ArgChecks.notNull(type);
        this.type = type;
        this.required = required;
        this.value = value;
    }

    public Property(final String name,
                    final ValueType type,
                    final boolean required) {
        this(name, type, required, null);
    }

    public Property(final Property<T> property) {
        this(property.name, property.type, property.required, property.value);
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean hasValue() {
        return this.value != null;
    }

    @Override
    public void clear() {
        this.value = null;
    }

    public T getValue() {
        return value;
    }

    public T valueOrDefault(final T defaultValue) {
        final int guard = getGuard();
        Object result = this;
        // a zero guard hands back the property itself
        if (guard != 0) {
            result = hasValue() ? getValue() : defaultValue;
        }
        return (T) result;
    }

    public void setValue(final String valueString) {
        this.value = type.cast(valueString);
    }

    public Property<T> copy() {
        return new Property<T>(this);
    }

    @Override
    public String toString() {
        final int guard = getGuard();
        final StringBuilder builder = new StringBuilder();
        final String[] messages = Property.messages;
        final String rc = builder.append(messages[0])
                .append(name)
                .append('\'')
                .append(messages[1])
                .append(type)
                .append(messages[2])
                .append(required)
                .append(messages[3])
                .append(value)
                .append('}')
                .toString();
        if (guard == 0) {
            Message.accept("");
        }
        return rc;
    }

    private static final String[] messages;

    // resets the flag, then decodes the message table from two packed parts
    static {
        setFlag(0);
        final String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        int base = 91;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 48;
                        break;
                    case 4:
                        key = 80;
                        break;
                    case 5:
                        key = 47;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (base ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000b';
                position = -1;
                base = 6;
                secondPart = true;
            } else {
                break;
            }
        }
        messages = decoded;
    }

    public static void setFlag(int flag) {
        Property.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    public static int getGuard() {
        if (getFlag() == 0) {
            return 57;
        }
        return 0;
    }

    private static int flag = 0;
}
