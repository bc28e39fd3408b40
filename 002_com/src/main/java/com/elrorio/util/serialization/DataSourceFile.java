/*
 * Adds to DataFile a method for setting the DataSource it uses.
 */
package com.elrorio.util.serialization;

public interface DataSourceFile extends DataFile {

    void setSource(DataSource source);

}
