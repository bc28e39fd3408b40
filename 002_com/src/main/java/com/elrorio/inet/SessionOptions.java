package com.elrorio.inet;

import com.elrorio.util.Sequence;

/**
 * Utility class to simplify access to standard session options.
 */
public class SessionOptions extends BaseOptions
{

    private static final String firstBytesOption = decryptString(SessionOptions.prepareChars(""));

    private static final String secondBytesOption = decryptString(SessionOptions.prepareChars(""));

    private static final String thirdBytesOption = decryptString(SessionOptions.prepareChars(""));

    private static final String requestIdSequence = decryptString(SessionOptions.prepareChars(""));

    private static final String sessionIdSequence = decryptString(SessionOptions.prepareChars(""));
    /**
     * Extracts first bytes option.
     *
     * @param session session.
     * @return session option value.
     */
    
    public static byte[] getFirstBytes(Session session)
    {
        return (byte[]) session.getOption(firstBytesOption);
    }

    /**
     * Sets first bytes session option.
     *
     * @param session session.
     * @param bytes   option value.
     */
    
    public static void setFirstBytes(Session session, byte[] bytes)
    {
        session.setOption(firstBytesOption, bytes);
    }

    /**
     * Extracts second bytes option.
     *
     * @param session session.
     * @return session option value.
     */
    
    public static byte[] getSecondBytes(Session session)
    {
        return (byte[]) session.getOption(secondBytesOption);
    }

    /**
     * Sets second bytes session option.
     *
     * @param session session.
     * @param bytes   option value.
     */
    
    public static void setSecondBytes(Session session, byte[] bytes)
    {
        session.setOption(secondBytesOption, bytes);
    }

    /**
     * Extracts third bytes option.
     *
     * @param session session.
     * @return session option value.
     */
    
    public static byte[] getThirdBytes(Session session)
    {
        return (byte[]) session.getOption(thirdBytesOption);
    }

    /**
     * Sets third bytes session option.
     *
     * @param session session.
     * @param bytes   option value.
     */
    
    public static void setThirdBytes(Session session, byte[] bytes)
    {
        session.setOption(thirdBytesOption, bytes);
    }

    /**
     * Extracts next request id.
     *
     * @param session session.
     * @return next request id.
     */
    
    public static long nextCounterA(Session session)
    {
        Sequence sequence = (Sequence) session.getOption(requestIdSequence);
        if (sequence == null)
        {
            sequence = new Sequence(0L, 0x7FFFFFFFL);
            session.setOption(requestIdSequence, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Extracts next session id.
     *
     * @param session session.
     * @return next session id.
     */
    
    public static long nextCounterB(Session session)
    {
        Sequence sequence = (Sequence) session.getOption(sessionIdSequence);
        if (sequence == null)
        {
            sequence = new Sequence(0L, 0x7FFFFFFFL);
            session.setOption(sessionIdSequence, sequence);
        }
        return sequence.nextValue();
    }

    /**
     * Constructor.
     */
    protected SessionOptions()
    {

    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\005';
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0:
                    yield 83;
                case 1:
                    yield 88;
                case 2:
                    yield 106;
                case 3:
                    yield 21;

                default:
                    yield 5;
            };
        }
        return new String(chars).intern();
    }
}
