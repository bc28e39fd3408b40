/*
 * An event object that carries a source and a target File alongside the EventObject source that
 * raised it. Both files are fixed at construction and can only be read afterwards.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

public class FilePairEvent extends EventObject {

    private File sourceFile;
    private File targetFile;

    public FilePairEvent(Object source, File sourceFile, File targetFile) {
        super(source);
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public File getTargetFile() {
        return targetFile;
    }
}
