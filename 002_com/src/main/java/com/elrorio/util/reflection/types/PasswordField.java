package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * This class defines the representation of a password field type.
 *<p>
 *<B>Example.</B>
 *<PRE>
 *class Login {
 *    private char[] password = "password".toCharArray();
 *
 *    public PasswordField getPasswordField() {
 *        return new PasswordField("password");
 *    }
 *    public char[] getPassword() {
 *        return password;
 *    }
 *    public void setPassword(char[] password) {
 *        this.password = password;
 *    }
 *}
 *</PRE>
*/

public final class PasswordField implements FieldType {
    private final String defaultValue;
	public static boolean sharedFlag;

    /**
     * Default constructor.
     */
    public PasswordField() {
        this("");
    }

    /**
     * Makes FieldType with specified default value.
     *
     * @param defaultValue default String field value.
     */
    public PasswordField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    /**
     * Retrieves default field value.
     *
     * @return default field value.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

}// end of PasswordField class
