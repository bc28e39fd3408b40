// Stand-in for the galbelor engine's folder and file names (the engine is not in the repository).
// Everything lies under the folder named by the system property galbelor.home (default ~/.galbelor).
package com.galbelor.engine.core;

import java.io.File;

public class Paths {

    public static final String line = System.getProperty("line.separator");
    public static final String MAIN_FOLDER = System.getProperty("galbelor.home",
            System.getProperty("user.home") + File.separator + ".galbelor");
    public static final String SETTINGS_FOLDER = MAIN_FOLDER + File.separator + "settings";
    public static final String TASKLOGS_FOLDER = MAIN_FOLDER + File.separator + "tasklogs";
    public static final String VARIABLES_FOLDER = MAIN_FOLDER + File.separator + "variables";
    public static final String SSH_PROFILES_ELRORIO_FILEPATH = SETTINGS_FOLDER + File.separator + "ssh_profiles_elrorio.properties";
    public static final String SSH_FIREWALL_PROFILES_ELRORIO_FILEPATH = SETTINGS_FOLDER + File.separator + "ssh_firewall_profiles_elrorio.properties";
    public static final String FTP_PROFILES_ELRORIO_FILEPATH = SETTINGS_FOLDER + File.separator + "ftp_profiles_elrorio.properties";
    public static final String FTP_PANEL_SETTINGS_ELRORIO_FILEPATH = SETTINGS_FOLDER + File.separator + "ftp_panel_elrorio.properties";
    public static final String EMAIL_SERVER_PROFILES_FILEPATH = SETTINGS_FOLDER + File.separator + "email_profiles.properties";
}
