/*
 * Parses a multi-line listing entry into file attributes. The entry's lines are unfolded, handed
 * to the MimeHeader base parser, and the base's quoted value is then split into lines. The first
 * line fills name2 and value2. Each later line goes to parseField, which sets the type, owner,
 * link target or modification date by name, and a lone matching keyword sets the directory flag.
 * When HttpException.enabled is true, the loop stops after the first line and the early returns
 * are skipped.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ListingParser extends MimeHeader {

    /**
     * Name and value of the first line only; later lines never overwrite them.
     */
    private String name2;
    private String value2;

    private String type;

    private boolean directory;

    private String owner;

    private Date modified;

    private String linkTarget;

    /**
     * Static fields are set up before instance fields, so constants already holds its values when
     * this pattern is read.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(constants[1]);

    /**
     * Each entry is built by decodeChars and then decodeString; index 1 is the first date pattern,
     * 5 the time zone, 6 the date field name and 7 the fallback date pattern.
     */
    private static final String[] constants = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public ListingParser() throws HeaderException {
        super("", "", constants[0]);
        // parse unfolds continuation lines itself before calling the base parser.
        setFolding(false);
    }

    public String getName2() {
        return name2;
    }

    public String getValue2() {
        return value2;
    }

    public String getType() {
        return type;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public Date getModified() {
        return modified;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isDirectory() {
        return directory;
    }

    protected void parse(byte[] bytes) throws HeaderException {
        parse(new ByteBuffer(bytes));
    }

    protected void parse(ByteBuffer buffer) throws HeaderException {
        boolean xxx = HttpException.enabled;
        
        // The buffer becomes a String, has its folded lines joined, and is turned back into bytes
        // for the base class; getQuotedValue below reads what this call stored.
        super.parse(new ByteBuffer(unfoldLines(buffer.toString()).getBytes()));
        StringTokenizer tokens = new StringTokenizer(getQuotedValue(), "");
        boolean first = true;
        while(tokens.hasMoreTokens()){
            String token = tokens.nextToken();
            parseLine(token, first);
            first = false;
            // With the flag set, only the first line is processed.
            if (xxx) break;
        }
    }

    /**
     * Chooses by token count: two tokens mean name and value, one token is a bare keyword, and
     * anything else keeps the first token and takes the rest of the line as the value.
     */
    private void parseLine(String line, boolean first) {
        boolean xxx = HttpException.enabled;
        StringTokenizer tokens = new StringTokenizer(line, "");
        if(tokens.countTokens() == 2){
            String name = tokens.nextToken().trim();
            String value = tokens.nextToken().trim();
            if(first){
                setName2(name);
                setValue2(value);
                // With the flag set, the first line is stored as name2 and value2 and is also
                // applied as an attribute.
                if (xxx)
                    parseField(name, value);
            }else{
                parseField(name, value);
            }
            if(!xxx) return;
        }

        if(tokens.countTokens() == 1){
            String name = tokens.nextToken().trim();
            // A bare keyword on the first line becomes name2 with an empty value2 and sets no
            // attribute.
            if(first){
                setName2(name);
                setValue2("");
                if(!xxx) return;
            }
            // The match ignores case.
            if(name.equalsIgnoreCase(constants[2])){
                setDirectory(true);
            }
            if(!xxx) return;
        }

        String name = tokens.nextToken();
        try{
            // The value is the whole text after the first separator, so it may itself contain
            // separators.
            String value = line.substring(line.indexOf("") + 1);
            if(first){
                setName2(name);
                setValue2(value);
                if(!xxx) return;
            }
            parseField(name, value);
        }catch(IndexOutOfBoundsException ex){
            // a line without a value is ignored
        }
    }

    /**
     * Matches names without regard to case and keeps the last value seen for each attribute.
     */
    private void parseField(String name, String value) {
        boolean xxx = HttpException.enabled;
        if(name.equalsIgnoreCase(constants[8])){
            setType(value);
            if(!xxx) return;
        }
        if(name.equalsIgnoreCase(constants[3])){
            setOwner(value);
            if(!xxx) return;
        }
        if(name.equalsIgnoreCase(constants[4])){
            setLinkTarget(value);
            if(!xxx) return;
        }
        if(name.equalsIgnoreCase(constants[6])){
            try {
                dateFormat.setTimeZone(TimeZone.getTimeZone(constants[5]));
                setModified(dateFormat.parse(value));
            }catch(Exception ex){
                try{
                    // The field is replaced, so every later date is parsed with the fallback
                    // pattern first. If both patterns fail, modified keeps its earlier value.
                    dateFormat = new SimpleDateFormat(constants[7]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(constants[5]));
                    setModified(dateFormat.parse(value));
                }catch(Exception ex1){
                    ex1.printStackTrace();
                }

            }
        }
    }

    private void setDirectory(boolean directory) {
        this.directory = directory;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setOwner(String owner) {
        this.owner = owner;
    }

    private void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    private void setModified(Date modified) {
        this.modified = modified;
    }

    private void setName2(String name2) {
        this.name2 = name2;
    }

    private void setValue2(String value2) {
        this.value2 = value2;
    }

    private static char[] decodeChars(String encoded) {
        char buffer[] = encoded.toCharArray();
        // Only one-character inputs get this extra XOR with 'T' before decodeString applies its
        // keys.
        if(buffer.length == 1)
            buffer[0] ^= 'T';
        return buffer;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decodeString(char buffer[]) {
        int length = buffer.length;
        for(int i = 0; length > i; i++){
            int key;
            // For example, index 7 gives 7 % 5 = 2, so that character is XORed with 46. Index 9
            // falls to the default key, 84.
            switch(i % 5){
                case 0:
                    key = 68;
                    break;

                case 1:
                    key = 114;
                    break;

                case 2:
                    key = 46;
                    break;

                case 3:
                    key = 55;
                    break;

                default:
                    key = 84;
                    break;
                }
            buffer[i] = (char)(buffer[i] ^ key);
        }

        // The array is changed in place, and the interned result lets equal constants share one
        // String instance.
        return new String(buffer).intern();
    }

}
