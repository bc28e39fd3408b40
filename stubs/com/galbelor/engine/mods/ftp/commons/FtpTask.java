// Stand-in for the galbelor engine's FTP task constants (the engine is not in the repository).
package com.galbelor.engine.mods.ftp.commons;

public class FtpTask {

    public static final String AUTO_MODE = "FtpTask.AUTO_MODE";
}
