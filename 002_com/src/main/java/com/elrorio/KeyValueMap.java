/*
 * Builds a Hashtable from a flat array of alternating keys and values, and prints its contents.
 * The constructor splits the array into a key list and a value list, then stores each non-blank
 * key with the value at the same position. printPairs builds a map this way and writes each entry,
 * then a footer line. Each loop repeats only while the FlowState.counter value read at entry is
 * zero; otherwise its body runs once.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class KeyValueMap
{

    /**
     * Constructor for KeyValueMap.
     * 
     * @param pairs String[]
     */
    public KeyValueMap(String pairs[])
    {
        int state = FlowState.counter;
        map = new Hashtable();

        Vector passwords = new Vector();
        Vector values = new Vector();

        //extract values from arguments: even indexes are keys, odd indexes are values
        if (pairs != null)
        {
            int i = 0;
            do
            {
                if (i >= pairs.length)
                    break;
                // Example with a zero counter: {"a","1","b","2"} gives keys [a, b] and values [1,
                // 2], so the map holds a->1 and b->2.
                if (i % 2 == 0)
                {
                    passwords.addElement(pairs[i]);
                    // With a nonzero counter the loop runs once, the first key is also added to
                    // the value list and Event.flag flips, so the map ends up holding only that
                    // first key mapped to itself.
                    if (state != 0)
                    {
                        Event.flag = !Event.flag;
                        values.addElement(pairs[i]);
                    }
                }
                else
                    values.addElement(pairs[i]);
                i++;
            } while (state == 0);
        } //put non-blank key-value pairs into the table
        int i = 0;
        do
        {
            if (i >= passwords.size())
                break;
            String keyValue = (String) passwords.elementAt(i);
            // Blank or whitespace-only keys are skipped; a null key throws NullPointerException
            // from trim, which is outside the try.
            if (keyValue.trim().length() > 0)
            {
                // A key with no value at its position, as with an odd-length array, makes
                // elementAt throw; a null value makes Hashtable.put throw. Both are caught and the
                // pair is dropped, and a repeated key keeps the value stored last.
                try
                {
                    map.put(keyValue, values.elementAt(i));
                } catch (Exception ex)
                {
                }
            }

            i++;
        } while (state == 0);
    }

    public Hashtable getMap()
    {
        return map;
    }

    private Hashtable map;

    public static void printPairs(String pairs[])
    {
        int state = FlowState.counter;
        KeyValueMap kvm = new KeyValueMap(pairs);
        Hashtable map = kvm.getMap();
        Enumeration keys = map.keys();
        do
        {
            if (!keys.hasMoreElements())
                break;
            String key = (String) keys.nextElement();
            String entry = (String) map.get(key);
            // Key and value are joined with nothing between them, and Hashtable enumeration order
            // is unspecified, so lines need not follow input order.
            System.out.println(key + "" + entry);
        } while (state == 0);
        System.out.println(footer);
        // When Event.flag is set, the shared counter is moved up from the value read at entry,
        // which changes how later loops that read it behave.
        if(Event.flag)
        {
            state++;
            FlowState.counter = state;
        }
    }

    private static final String footer;
    static
    {
        footer = decodeToString(decodeToChars(""));
    }

    /**
     * A one-character input is XORed with 118; other lengths pass through unchanged and are
     * handled only by decodeToString.
     */
    private static char[] decodeToChars(String value)
    {
        char chArray[] = value.toCharArray();
        if (chArray.length == 1)
            chArray[0] ^= 118;
        return chArray;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5; for example, index
     * 7 gives 7 % 5 = 2 and so XOR 36. The result is interned, so equal results share one String
     * instance.
     */
    private static String decodeToString(char data[])
    {
        int k = data.length;
        for (int i = 0; i < k; i++)
            switch (i % 5)
            {
                case 0: // '\0'
                    data[i] ^= 53;
                    break;

                case 1: // '\001'
                    data[i] ^= 11;
                    break;

                case 2: // '\002'
                    data[i] ^= 36;
                    break;

                case 3: // '\003'
                    data[i] ^= 85;
                    break;

                default:
                    data[i] ^= 118;
                    break;
            }

        return (new String(data)).intern();
    }
}
