package com.elrorio.filetransfer;

import com.elrorio.util.DataSize;
import com.elrorio.util.Time;

import java.io.File;
import java.io.PrintStream;
import java.util.TimeZone;

public class FtpFileTransferParameters extends FileTransferParameters {

    protected Boolean usePassiveMode;

    protected TransferMode transferMode;

    protected DataSize transferBlockSize;

    protected String wireEncoding;

    protected Boolean useCompression;

    protected Boolean useEprtCommand;

    protected Boolean useEpsvCommand;

    protected Boolean useIP6AutoDetection;

    protected String natAddress;

    protected TimeZone timeZone;

    public FtpFileTransferParameters(String host, Integer port, Time time, String user, String password, Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag, PrintStream stream, File file, Boolean usePassiveMode, 
            TransferMode transferMode, DataSize transferBlockSize, String wireEncoding, Boolean useCompression, Boolean useEprtCommand, Boolean useEpsvCommand, 
            Boolean useIP6AutoDetection, String natAddress, TimeZone timeZone) {
        super(Protocol.FTP, host, port, time, user, password, firstFlag, secondFlag, thirdFlag, stream, file);
        this.usePassiveMode = usePassiveMode;
        this.transferMode = transferMode;
        this.transferBlockSize = transferBlockSize;
        this.wireEncoding = wireEncoding;
        this.useCompression = useCompression;
        this.useEprtCommand = useEprtCommand;
        this.useEpsvCommand = useEpsvCommand;
        this.useIP6AutoDetection = useIP6AutoDetection;
        this.natAddress = natAddress;
        this.timeZone = timeZone;
    }

    public Boolean getUsePassiveMode() {
        return usePassiveMode;
    }

    public void setUsePassiveMode(Boolean usePassiveMode) {
        this.usePassiveMode = usePassiveMode;
    }

    public TransferMode getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(TransferMode transferMode) {
        this.transferMode = transferMode;
    }

    public DataSize getTransferBlockSize() {
        return transferBlockSize;
    }

    public void setTransferBlockSize(DataSize transferBlockSize) {
        this.transferBlockSize = transferBlockSize;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
    }

    public Boolean getUseCompression() {
        return useCompression;
    }

    public void setUseCompression(Boolean useCompression) {
        this.useCompression = useCompression;
    }

    public Boolean getUseEprtCommand() {
        return useEprtCommand;
    }

    public void setUseEprtCommand(Boolean useEprtCommand) {
        this.useEprtCommand = useEprtCommand;
    }

    public Boolean getUseEpsvCommand() {
        return useEpsvCommand;
    }

    public void setUseEpsvCommand(Boolean useEpsvCommand) {
        this.useEpsvCommand = useEpsvCommand;
    }

    public Boolean getUseIP6AutoDetection() {
        return useIP6AutoDetection;
    }

    public void setUseIP6AutoDetection(Boolean useIP6AutoDetection) {
        this.useIP6AutoDetection = useIP6AutoDetection;
    }

    public String getNatAddress() {
        return natAddress;
    }

    public void setNatAddress(String natAddress) {
        this.natAddress = natAddress;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public FtpFileTransferParameters applyTo(FileTransfer filetransfer) throws FileTransferException {
        super.applyTo(filetransfer);
        if (filetransfer instanceof FtpTransfer) {
            applySpecificTo((FtpTransfer) filetransfer);
        }
        return this;
    }

    public void applySpecificTo(FtpTransfer ftptransfer) throws FileTransferException {
        if (usePassiveMode != null) {
            ftptransfer.setPassive(usePassiveMode);
        }
        if (transferMode != null) {
            transferMode.applyTo(ftptransfer);
        }
        if (transferBlockSize != null) {
            ftptransfer.setBlockTransferSize((int) transferBlockSize.toBytes());
        }
        if (wireEncoding != null) {
            ftptransfer.setWireEncoding(wireEncoding);
        }
        if (useCompression != null) {
            ftptransfer.setCompression(useCompression);
        }
        if (useEprtCommand != null) {
            ftptransfer.setUseEPRT(useEprtCommand);
        }
        if (useEpsvCommand != null) {
            ftptransfer.setUseEPSV(useEpsvCommand);
        }
        if (useIP6AutoDetection != null) {
            ftptransfer.setAutoDetectIpv6(useIP6AutoDetection);
        }
        if (natAddress != null) {
            ftptransfer.setNATAddress(natAddress);
        }
        if (timeZone != null) {
            ftptransfer.setTimeZone(timeZone);
        }
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append(strings[0]).append(usePassiveMode).append(strings[8]).append(transferMode).append(strings[6]).append(transferBlockSize).append(strings[3]).append(wireEncoding).append('\'').append(strings[4]).append(useCompression).append(strings[5]).append(useEprtCommand).append(strings[9]).append(useEpsvCommand).append(strings[7]).append(useIP6AutoDetection).append(strings[2]).append(natAddress).append('\'').append(strings[1]).append(timeZone).append('}').toString();
    }

    private static final String[] strings;

    static {

        final String[] decodedStrings = new String[10];
        int i = 0;
        String packed = "";
        int len = "".length();
        char partLength = '*';
        int offset = -1;
        int key = 70;
        boolean secondBlock = false;
        while (true) {
            // Each part is prefixed by its length; the first part's length is given above
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
            for (int currCharIndex = 0; currCharIndex < chars.length; currCharIndex++) {
                int mask;
                switch (currCharIndex % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[currCharIndex] = (char) (chars[currCharIndex] ^ (key ^ mask));
            }
            decodedStrings[i++] = new String(chars).intern();
            if ((offset += partLength) < len) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Switch to the second packed block, which uses another key
            packed = "";
            len = "".length();
            partLength = '\u000f';
            offset = -1;
            key = 71;
            secondBlock = true;
        }
        strings = decodedStrings;
    }

}
