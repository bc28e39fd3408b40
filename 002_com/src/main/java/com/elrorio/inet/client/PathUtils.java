package com.elrorio.inet.client;

import com.elrorio.inet.vfs.VfsFactory;

/**
 * Utility class for dealing with a remote file system paths.
 *
 */
public class PathUtils {

    public static final String SEPARATOR = "/";

    private static final String root = decodeString(decodeChars(""));
    private static final String dot = ".";

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Resolves the possibly incomplete path relative to the current directory.
     * Returns the absolute normalized path after normalization.
     *
     * @param newPath
     *            possibly incomplete path
     *
     * @return resolved absolute normalized path
     */
    public static String resolvePath(String currentDir, String newPath){
        String path;
        if(isAbsolute(newPath))
            path = newPath;
        else
            path = VfsFactory.resolve(currentDir,newPath);

        if(path.length() > 0)
            return path;

        return SEPARATOR;
    }

    /**
     * Returns a normalized version of the given path.
     *
     * @param path
     *            original path
     *
     * @return the normalized version of the given path
     */
    public static String normalize(String path){
        return VfsFactory.normalize(path);
    }

    private static boolean isAbsolute(String p){
        String s = p;
        boolean bool1;
        boolean bool2;
        boolean bool3;
        boolean bool4;
        boolean bool5;
        boolean bool6;
        bool1 = s.startsWith(SEPARATOR);
        bool2 = (s.length() > 1) && Character.isLetter(s.charAt(0)) && s.charAt(1) == ':';
        bool3 = s.startsWith(strings[1]);
        bool4 = s.indexOf(strings[0]) >= 0;
        bool5 = s.startsWith(root);
        bool6 = s.startsWith(dot);
        return (bool1 || bool2 || bool3 || bool4) && !bool5 && !bool6;
    }

    private static String stripPrefix(String child, String parent){
        String s;
        s = child.substring(parent.length());
        if(s.startsWith(SEPARATOR))
            s = s.substring(SEPARATOR.length());
        return s;
    }

    private static String joinPath(String parent, String child){
        String p = parent;
        String c = child;
        if(!p.endsWith(SEPARATOR))
            p = p+SEPARATOR;
        return p+c;
    }

    private static char[] decodeChars(String s){
        char c[] = s.toCharArray();
        if(c.length==1) c[0] ^= 0x73;
        return c;
    }
    private static String decodeString(char[] c){
        for(int i = 0, j = c.length; i < j; i++){
            switch(i % 5){
                case 0: c[i]=(char)(c[i]^67);break;
                case 1: c[i]=(char)(c[i]^98);break;
                case 2: c[i]=(char)(c[i]^113);break;
                case 3: c[i]=(char)(c[i]^49);break;
                default: c[i]=(char)(c[i]^115);break;
            }
        }
        return (new String(c)).intern();
    }
}
