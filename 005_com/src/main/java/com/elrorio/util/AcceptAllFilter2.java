/*
 * FileEntryFilter that returns true for every entry, null included, without inspecting it.
 */
package com.elrorio.util;

final class AcceptAllFilter2 implements FileEntryFilter {

    @Override
    public boolean accept(FileEntry entry) {
        return true;
    }

}
