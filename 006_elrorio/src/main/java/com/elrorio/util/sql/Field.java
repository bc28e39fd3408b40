package com.elrorio.util.sql;

/**
 * A column of a {@link Table}: its name and SQL type (a java.sql.Types constant).
 */
public class Field {

    private final String name;
    /**
     * A java.sql.Types constant, e.g. Types.VARCHAR.
     */
    private final int type;
    public static int counter;

    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
