package com.elrorio.ftcl;

/**
 * The command line settings of {@link MinimalFtclShell}: <code>[options] host</code>.
 */
public class TransferSettings extends FtpSettings {

    /**
     * Adds nothing to FtpSettings; parsing and its failures happen there.
     */
    public TransferSettings(String[] args) throws SettingsException {
        super(args);
    }
}
