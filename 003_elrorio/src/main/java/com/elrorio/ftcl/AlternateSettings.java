package com.elrorio.ftcl;

/**
 * The command line settings of {@link AlternateFtclShell}: <code>[options] host</code>.
 */
public class AlternateSettings extends FtpSettings {

    public AlternateSettings(String[] args) throws SettingsException {
        // Parsing and checking of args are inherited from FtpSettings.
        super(args);
    }
}
