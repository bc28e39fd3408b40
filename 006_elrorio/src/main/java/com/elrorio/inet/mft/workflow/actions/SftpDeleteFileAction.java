package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.IntegerField;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpDeleteFileAction extends AbstractSshAction {

    private static final String DESCRIPTION; //$NON-NLS-1$

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new PasswordField()),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true), // 6
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, true, new BooleanField(false)),
            new PropertyDescriptor(decodeText(prepareChars(""))/*$NON-NLS-1$*/, false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String fileName;
    private boolean regularExpression = false;
    private String remoteDirectory;

    public SftpDeleteFileAction() {
    }

    // service

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    protected void execute() throws Exception {
        Sftp sftp = createSftp();
        try {
            sftp.connect();

            if (StringTools.isValidString(remoteDirectory)) {
                sftp.setDir(remoteDirectory);
            }

            if (regularExpression) {
                sftp.deleteFileRegex(fileName);
                resultMessage = strings[1] + fileName + strings[0];
                return;
            }
            sftp.deleteFile(fileName);
            resultMessage = strings[3] + fileName + strings[2];
        } finally {
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    // implementation

    static {
        DESCRIPTION = decodeText(prepareChars(""));/*$NON-NLS-1$*/
        strings = new String[]{
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars("")),/*$NON-NLS-1$*/
                decodeText(prepareChars(""))/*$NON-NLS-1$*/
        };
    }

    private static String decodeText(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= ((i % 5) == 0) ?
                    '\u001e' :
                    (((i % 5) == 1) ?
                            'p' :
                            (((i % 5) == 2) ?
                                    '\u0011' :
                                    ((i % 5) == 3) ?
                                            'i' :
                                            '\u000e'));
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 14);
        }
        return chars;
    }


    private static final String[] strings;

}
