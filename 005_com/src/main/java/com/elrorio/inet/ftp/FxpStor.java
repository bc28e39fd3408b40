package com.elrorio.inet.ftp;

/**
 * The FxpStor class is a thread that issues its command on the target server
 * during file exchanges between servers.
 * 
 */
public class FxpStor extends Thread {

    private static final String commandPrefix;

    static {
        char[] data = "".toCharArray(); //$NON-NLS-1$
        int key = 112;
        char chunk;
        for (int index = 0; data.length > index; index++) {
            switch (index % 7) {
                case 0:
                    chunk = 'R';
                    break;

                case 1:
                    chunk = '*';
                    break;

                case 2:
                    chunk = 6;
                    break;

                case 3:
                    chunk = 'k';
                    break;

                case 4:
                    chunk = 'C';
                    break;

                case 5:
                    chunk = '5';
                    break;

                default:
                    chunk = '@';
                    break;
            }
            data[index] = (char) (data[index] ^ (chunk ^ key));
        }
        commandPrefix = new String(data).intern();
    }

    private Fxp fxp;
    private Ftp source;
    private Ftp target;
    private String fileName;

    /**
     * Class constructor.
     * 
     * @param fxp fxp client to initate the transfer.
     * @param source source ftp.
     * @param target target ftp.
     * @param file file to store to target.
     */
    public FxpStor(
        Fxp fxp,
        Ftp source,
        Ftp target,
        String file) {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.fileName = file;
    }

    /**
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            target.issueCommand(commandPrefix + fileName);
        } catch (Exception e) {
            fxp.fireFxpFailed(source, target, fileName, e);
        }
    }
}
