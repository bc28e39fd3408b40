// Stand-in for the galbelor engine's file copy (the engine is not in the repository).
package com.galbelor.engine.mods.archive;

import com.galbelor.engine.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CopyFile {

    public boolean copyFile(String source, String target, File taskLogFile) {
        try {
            File t = new File(target);
            if (t.getParentFile() != null) t.getParentFile().mkdirs();
            Files.copy(new File(source).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
            return true;
        } catch (Exception e) {
            Log.debug(e);
            if (taskLogFile != null) Log.log(taskLogFile, "Copy failed: " + e.getMessage());
            return false;
        }
    }
}
