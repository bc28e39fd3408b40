// Stand-in for the galbelor engine's transfer log (the engine is not in the repository): one file per task
// under settings/ftplogs, one "|*|"-separated line per transfer (direction, local path, remote path,
// local modified time, ...).
package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

public class FtpLogger {

    private final File logFile;

    public FtpLogger(String taskName) {
        logFile = new File(Paths.SETTINGS_FOLDER + File.separator + "ftplogs" + File.separator + taskName + ".log");
    }

    public void appendFtpLog(String line) {
        try {
            logFile.getParentFile().mkdirs();
            Files.write(logFile.toPath(), (line + Paths.line).getBytes(),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    /** False when a logged transfer of this local path has the same modified time. */
    public boolean sourceModified(String localPath, Date modified) {
        String time = DateFormat.getDateTimeInstance().format(modified);
        try {
            if (!logFile.exists()) return true;
            for (String line : Files.readAllLines(logFile.toPath())) {
                String[] f = line.split("\\|\\*\\|");
                if (f.length > 3 && f[1].equals(localPath) && f[3].equals(time)) return false;
            }
        } catch (Exception e) {
            Log.debug(e);
        }
        return true;
    }
}
