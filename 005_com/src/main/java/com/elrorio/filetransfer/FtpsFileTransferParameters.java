/*
 * Holds the FTPS-specific settings of a transfer on top of the general ones kept by
 * FileTransferParameters. The constructor fills every field, and each field also has a getter and
 * setter. applyTo first applies the base settings, then pushes each FTPS setting that is not null
 * onto an FtpsTransfer, so null means "leave the transfer's own value". toString prints the
 * connection options using labels that a static initializer decodes once when the class loads.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.DataSize;
import com.elrorio.util.Time;

import java.io.File;
import java.io.PrintStream;
import java.util.TimeZone;

public class FtpsFileTransferParameters extends FileTransferParameters {

  /**
   * Key file and its password go to the transfer together, and only when the file is non-null; a
   * password set without a file is never used.
   */
  protected File clientKeyFile;
  protected String clientKeyFilePassword;
  protected File serverCertificatesFile;
  protected String serverCertificatesFilePassword;

  /**
   * Boxed Booleans let null mean "not configured", which applySpecificTo relies on to skip the
   * setting.
   */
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

  /**
   * Filled once in the static initializer and read by index, out of order, in toString.
   */
  private static final String[] toStringLabels;

  static {
    // Labels are stored encoded in two packed strings of length-prefixed chunks
    String[] labels = new String[10];
    // count is the next free slot in labels; more than ten chunks across both passes would throw
    // ArrayIndexOutOfBoundsException.
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 42;
    int key = 54;
    int offset = -1;
    boolean secondPass = false;
    // Each round decodes one chunk, then reads the character just after it as the next chunk's
    // length. offset++ at the top of the loop steps over that length character. When offset runs
    // past the end, the first pass switches to the second packed string with its own first length
    // and key; the second pass then breaks.
    while (true) {
      offset++;
      // Math.min clamps the last chunk to the end of the string so substring does not throw when
      // the stated length is too long.
      labels[count++] = decode(packed.substring(offset, Math.min(offset + chunkLength, packed.length())), key);
      offset += chunkLength;
      if (offset < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPass) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 14;
      key = 4;
      offset = -1;
      secondPass = true;
    }
    toStringLabels = labels;
  }

  /**
   * XORs each character with key ^ mask, where the mask cycles through seven constants by position
   * (i % 7). Applying the same key twice restores the input, so one routine can both encode and
   * decode.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 113;
          break;
        case 1:
          mask = 54;
          break;
        case 2:
          mask = 76;
          break;
        case 3:
          mask = 22;
          break;
        case 4:
          mask = 82;
          break;
        case 5:
          mask = 124;
          break;
        default:
          mask = 21;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    // intern makes equal labels share one String instance.
    return new String(chars).intern();
  }

  /**
   * Stores arguments without checks; any of them may be null and then counts as unset when
   * applied.
   */
  public FtpsFileTransferParameters(Protocol protocol, String host, Integer port, Time timeout, String user,
                                    String password, Boolean useAutoResume, Boolean useTransferLog,
                                    Boolean useStatTransfers, PrintStream logStream, File logFile,
                                    File clientKeyFile, String clientKeyFilePassword,
                                    File serverCertificatesFile, String serverCertificatesFilePassword,
                                    Boolean usePassiveMode, TransferMode transferMode, DataSize transferBlockSize,
                                    String wireEncoding, Boolean useCompression, Boolean useEprtCommand,
                                    Boolean useEpsvCommand, Boolean useIP6AutoDetection, String natAddress,
                                    TimeZone timeZone) {
    // The base class receives the connection, login and logging settings; only the fields below
    // belong to FTPS.
    super(protocol, host, port, timeout, user, password, useAutoResume, useTransferLog, useStatTransfers,
        logStream, logFile);
    this.clientKeyFile = clientKeyFile;
    this.clientKeyFilePassword = clientKeyFilePassword;
    this.serverCertificatesFile = serverCertificatesFile;
    this.serverCertificatesFilePassword = serverCertificatesFilePassword;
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

  public File getClientKeyFile() {
    return clientKeyFile;
  }

  public void setClientKeyFile(File clientKeyFile) {
    this.clientKeyFile = clientKeyFile;
  }

  public String getClientKeyFilePassword() {
    return clientKeyFilePassword;
  }

  public void setClientKeyFilePassword(String clientKeyFilePassword) {
    this.clientKeyFilePassword = clientKeyFilePassword;
  }

  public File getServerCertificatesFile() {
    return serverCertificatesFile;
  }

  public void setServerCertificatesFile(File serverCertificatesFile) {
    this.serverCertificatesFile = serverCertificatesFile;
  }

  public String getServerCertificatesFilePassword() {
    return serverCertificatesFilePassword;
  }

  public void setServerCertificatesFilePassword(String serverCertificatesFilePassword) {
    this.serverCertificatesFilePassword = serverCertificatesFilePassword;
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
  public FtpsFileTransferParameters applyTo(FileTransfer fileTransfer) throws FileTransferException {
    super.applyTo(fileTransfer);
    if (fileTransfer instanceof com.elrorio.filetransfer.FtpsTransfer) {
      applySpecificTo((com.elrorio.filetransfer.FtpsTransfer) fileTransfer);
    }
    return this;
  }

  /**
   * Public so an FtpsTransfer can be configured directly without the base settings. Every setting
   * is guarded by a null check, so the transfer keeps its defaults for anything not configured
   * here.
   */
  public void applySpecificTo(com.elrorio.filetransfer.FtpsTransfer ftpsTransfer) throws FileTransferException {
    if (clientKeyFile != null) {
      // The absolute path is resolved at apply time, so a relative file depends on the working
      // directory when this runs. The password is passed as stored and may be null.
      ftpsTransfer.setClientCertificates(clientKeyFile.getAbsolutePath(), clientKeyFilePassword);
    }
    if (serverCertificatesFile != null) {
      ftpsTransfer.setServerCertificates(serverCertificatesFile.getAbsolutePath(), serverCertificatesFilePassword);
    }
    if (usePassiveMode != null) {
      ftpsTransfer.setPassive(usePassiveMode);
    }
    if (transferMode != null) {
      // The mode configures the transfer through its own applyTo rather than through a single
      // setter here.
      transferMode.applyTo(ftpsTransfer);
    }
    if (transferBlockSize != null) {
      // The byte count is cast to int, so the block size must fit in int range; for example, 64
      // KiB is passed as 65536.
      ftpsTransfer.setBlockTransferSize((int) transferBlockSize.toBytes());
    }
    if (wireEncoding != null) {
      ftpsTransfer.setWireEncoding(wireEncoding);
    }
    if (useCompression != null) {
      ftpsTransfer.setCompression(useCompression);
    }
    if (useEprtCommand != null) {
      ftpsTransfer.setUseEPRT(useEprtCommand);
    }
    if (useEpsvCommand != null) {
      ftpsTransfer.setUseEPSV(useEpsvCommand);
    }
    if (useIP6AutoDetection != null) {
      ftpsTransfer.setAutoDetectIpv6(useIP6AutoDetection);
    }
    if (natAddress != null) {
      ftpsTransfer.setNATAddress(natAddress);
    }
    if (timeZone != null) {
      ftpsTransfer.setTimeZone(timeZone);
    }
  }

  @Override
  public String toString() {
    String[] labels = toStringLabels;
    return labels[0] + usePassiveMode
        + labels[4] + transferMode
        + labels[2] + transferBlockSize
        + labels[7] + wireEncoding + '\''
        + labels[6] + useCompression
        + labels[9] + useEprtCommand
        + labels[3] + useEpsvCommand
        + labels[1] + useIP6AutoDetection
        + labels[8] + natAddress + '\''
        + labels[5] + timeZone + '}';
  }
}
