package com.elrorio.inet.nntp;

import java.util.StringTokenizer;

public class NntpNewsgroup {

    /**
     * @param name string containing newsgroup name and identification information.
     */
    protected NntpNewsgroup(String name) throws NntpException {
        try {
            StringTokenizer st = new StringTokenizer(name, " ");
            this.name = st.nextToken();
            lastText = st.nextToken();
            firstText = st.nextToken();
            postPermission = st.nextToken().equals("");
            first = Integer.parseInt(firstText);
            last = Integer.parseInt(lastText);
            articleCount = last - first;
        } catch (Exception ex) {
            throw new NntpException(PARSE_ERROR_MESSAGE);
        }
    }

    /**
     * @param commandResponse server response holding article count, first and last
     * article IDs and the newsgroup name
     */
    protected NntpNewsgroup(String commandResponse, boolean postPermission) throws NntpException {
        try {
            StringTokenizer st = new StringTokenizer(commandResponse, " ");
            String temp = st.nextToken();
            firstText = st.nextToken();
            lastText = st.nextToken();
            name = st.nextToken();
            this.postPermission = postPermission;
            first = Integer.parseInt(firstText);
            last = Integer.parseInt(lastText);
            articleCount = Integer.parseInt(temp);
        } catch (Exception ex) {
            throw new NntpException(PARSE_ERROR_MESSAGE);
        }
    }

    /**
     * @return string name of this newsgroup
     */
    public String getName() {
        return name;
    }

    /**
     * @return first article ID as understood by server
     */
    public int getFirst() {
        return first;
    }

    /**
     * @return last article ID as understood by server
     */
    public int getLast() {
        return last;
    }

    /**
     * @return number of articles in this newsgroup
     */
    public int getArticleCount() {
        return articleCount;
    }

    /**
     * @return whether posting to this newsgroup is permitted
     */
    public boolean getPostPermission() {
        return postPermission;
    }

    /**
     * @return newsgroup information as name, last, first and posting flag.
     */
    @Override
    public String toString() {
        boolean skip = NntpException.flowFlag;
        StringBuffer temp = new StringBuffer();
        temp.append(name);
        temp.append(" ");
        temp.append(lastText);
        temp.append(" ");
        temp.append(firstText);
        temp.append(" ");
        if (!skip)
            temp.append(postPermission ? "" : "");
        return temp.toString();
    }

    private String name;
    private String firstText;
    private String lastText;
    private int articleCount;
    private boolean postPermission;
    private int first;
    private int last;
    private static final String PARSE_ERROR_MESSAGE;
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        PARSE_ERROR_MESSAGE = new String(chars).intern();
    }
}
