package com.elrorio.inspect;

import java.io.Serializable;

/**
 * <b>Class-level Comment:</b>
 * Email Address inspection levels.
 */
public class EmailInspectionLevel implements Serializable {
    private static String label;
    static {
        if (getLabel() != null)
            setLabel("");
    }

    /**
     * Email syntax validation level.
     */
    public static final int SYNTAX_VALIDATION = 1;
    
    /**
     * Email domain validation level.
     */
    public static final int DOMAIN_VALIDATION = 2;
    
    /**
     * Email MX validation level.
     */
    public static final int MX_VALIDATION = 3;
    
    /**
     * Email user validation level.
     */
    public static final int USER_VALIDATION = 4;
    
    private int level;
    
    protected EmailInspectionLevel(int level) {
        this.level = level;
    }
    
    /**
     * Level of inspection associated with this email inspection level object.
     * 
     * @return The level associated with this object
     */
    public int getLevel() {
        return level;
    }
    
    /**
     * Sets the shared label.
     *
     * @param label
     * New value for label
     */
    public static void setLabel(String label) {
        EmailInspectionLevel.label = label;
    }
    /**
     * Returns the shared label.
     *
     * @return label
     */
    public static String getLabel() {
        return label;
    }
}
