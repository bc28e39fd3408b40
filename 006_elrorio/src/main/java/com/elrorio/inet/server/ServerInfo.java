package com.elrorio.inet.server;

import com.elrorio.inet.MailMessage;

import java.io.Serializable;

/**
 * This helper class holds an owner, a port and a lowered tag string,
 * and tests the tag for known keywords.
 *
 */
public class ServerInfo implements Serializable {
    private MailMessage owner;
    private String lowered = null;
    private int port;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * Creates a new ServerInfo instance.
     *
     * @param owner the owner of this instance.
     * @param port the port number.
     * @param tag the tags bound to this instance.
     */
    public ServerInfo(MailMessage owner, int port, String tag) {
        this.owner = owner;
        this.port = port;
        if (tag != null) {
            lowered = tag.toLowerCase();
        }
    }

    /**
     * Returns true if the tag contains the third keyword.
     *
     * @return 	true if the tag contains the third keyword.
     */
    public boolean hasTagThree() {
        return containsTag(strings[2]);
    }

    /**
     * Returns true if the tag contains the first keyword.
     *
     * @return 	true if the tag contains the first keyword.
     */
    public boolean hasTagOne() {
        return containsTag(strings[0]);

    }

    /**
     * Returns true if the tag contains the fourth keyword.
     *
     * @return 	true if the tag contains the fourth keyword.
     */
    public boolean hasTagFour() {
        return containsTag(strings[3]);
    }

    /**
     * Returns true if the tag contains the fifth keyword.
     *
     * @return 	true if the tag contains the fifth keyword.
     */
    public boolean hasTagFive() {
        return containsTag(strings[4]);
    }

    /**
     * Returns true if the tag contains the second keyword.
     *
     * @return 	true if the tag contains the second keyword.
     */
    public boolean hasTagTwo() {
        return containsTag(strings[1]);
    }

    /**
     * Returns the owner of this info.
     *
     * @return the owner.
     */
    public MailMessage getOwner() {
        return owner;
    }

    /**
     * Returns the port to be used with this info.
     *
     * @return the port.
     */
    public int getPort() {
        return port;
    }

    private boolean containsTag(String s) {
        if (lowered == null) {
            return false;
        }
        return lowered.indexOf(s) != -1;

    }

    private static char[] toXorChars(String statement) {

		char[] arr = statement.toCharArray();
		if (arr.length == 1) {

			arr[0] = (char)(arr[0] ^ 26);

		}

		return arr;

	}

    private static String xorDecode(char[] arr) {

		for (int k = 0, j = arr.length; k < j; ++k) {

			int xorMax = 5;
			char newXORkey = ' ';
			switch ((k % xorMax)) {

				case 0:
					newXORkey = 102;
					break;

				case 1:
					newXORkey = 59;
					break;

				case 2:
					newXORkey = 111;
					break;

				case 3:
					newXORkey = 26*1;
					break;

				default:
					newXORkey = 26*1;
					break;

			}

			arr[k] = (char)(arr[k] ^ newXORkey);

		}

		return new String(arr).intern();

	}

}
