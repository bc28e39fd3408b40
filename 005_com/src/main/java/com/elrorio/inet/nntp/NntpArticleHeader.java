package com.elrorio.inet.nntp;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

import java.io.Serializable;

public class NntpArticleHeader extends MimeMessage implements Serializable {

    private int articleId;

    private static final String[] headerNames;

    // Decodes the string table in two passes, each with its own key
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0007';
        int pos = -1;
        int key = 4;
        boolean lastData = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + partLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastData) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\n';
            pos = -1;
            key = 106;
            lastData = true;
        }
        headerNames = decoded;
    }

    public NntpArticleHeader() {
    }

    public NntpArticleHeader(byte[] data) throws MimeException {
        super(data);
    }

    public String getFrom() {
        return this.getHeaderValue(NntpArticleHeader.headerNames[3]);
    }

    public String getSubject() {
        return this.getHeaderValue(NntpArticleHeader.headerNames[2]);
    }

    public String getNewsgroups() {
        return this.getHeaderValue(NntpArticleHeader.headerNames[5]);
    }

    protected void setID(int id) {
        this.articleId = id;
    }

    public int getID() {
        return this.articleId;
    }

    public void setSubject(String value) throws MimeException {
        this.addReplaceHeader(NntpArticleHeader.headerNames[0], value);
    }

    public void setFrom(String value) throws MimeException {
        this.addReplaceHeader(NntpArticleHeader.headerNames[4], value);
    }

    public void setDate(String value) throws MimeException {
        this.addReplaceHeader(NntpArticleHeader.headerNames[6], value);
    }

    public String getDate() {
        return this.getHeaderValue(NntpArticleHeader.headerNames[1]);
    }

}
