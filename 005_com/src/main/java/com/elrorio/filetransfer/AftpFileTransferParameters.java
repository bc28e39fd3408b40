package com.elrorio.filetransfer;

import com.elrorio.util.Duration;
import com.elrorio.util.Time;
import com.elrorio.util.keystore.KeyStoreUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TimeZone;

public class AftpFileTransferParameters extends FileTransferParameters {
	protected AftpSecurityMode securityMode;
	protected File clientKeyFile;
	protected String clientKeyFilePassword;
	protected Duration uploadRate;
	protected Duration downloadRate;
	protected Boolean useCongestionControl;
	protected Boolean useCompression;
	protected String[] compressionExcludedFileExtensions;
	protected Long compressionMinFileSize;
	protected TimeZone timeZone;
	private static final String[] labels;

	static {
		// decode the toString labels, packed as length-prefixed chunks in two strings
		String[] h = new String[10];
		int k = 0;
		String g = "";
		int m = g.length();
		char[] s;
		char j = '\u000f';
		int key = 43;
		boolean secondPart = false;
		for(int d = -1;;) {
			String local = g.substring(++d, Math.min(d + j, g.length()));
			s = local.toCharArray();
			for(int f = 0, l = s.length; l > f; f++) {
				char c;
				switch(f % 7) {
				case 0:
					c = 33;
					break;
				case 1:
					c = 87;
					break;
				case 2:
					c = 99;
					break;
				case 3:
					c = 66;
					break;
				case 4:
					c = 78;
					break;
				case 5:
					c = 63;
					break;
				default:
					c = 99;
					break;
				}
				s[f] = (char) (s[f] ^ (c ^ key));
			}
			String n = new String(s).intern();
			h[k++] = n;
			if ((d += j) < m) {
				j = g.charAt(d);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining labels use a second string and key
			g = "";
			m = g.length();
			j = '\u0010';
			d = -1;
			key = 22;
			secondPart = true;
		}
		labels = h;
	}

	public AftpFileTransferParameters(String host, Integer port, Time timeout, String username, String password,
			Boolean useModex, Boolean usePort, Boolean saveResults, PrintStream logStream,
			File logFile, AftpSecurityMode securityMode, File clientKeyFile, String clientKeyFilePassword,
			Duration uploadRate, Duration downloadRate, Boolean useCongestionControl, Boolean useCompression,
			String[] compressionExcludedFileExtensions, Long compressionMinFileSize, TimeZone timeZone) {
		super(Protocol.AFTP, host, port, timeout, username, password, useModex, usePort, saveResults, logStream, logFile);
		this.securityMode = securityMode;
		this.clientKeyFile = clientKeyFile;
		this.clientKeyFilePassword = clientKeyFilePassword;
		this.uploadRate = uploadRate;
		this.downloadRate = downloadRate;
		this.useCongestionControl = useCongestionControl;
		this.useCompression = useCompression;
		this.compressionExcludedFileExtensions = compressionExcludedFileExtensions;
		this.compressionMinFileSize = compressionMinFileSize;
		this.timeZone = timeZone;
	}

	public AftpSecurityMode getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(AftpSecurityMode securityMode) {
		this.securityMode = securityMode;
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

	public Duration getUploadRate() {
		return uploadRate;
	}

	public void setUploadRate(Duration uploadRate) {
		this.uploadRate = uploadRate;
	}

	public Duration getDownloadRate() {
		return downloadRate;
	}

	public void setDownloadRate(Duration downloadRate) {
		this.downloadRate = downloadRate;
	}

	public Boolean getUseCongestionControl() {
		return useCongestionControl;
	}

	public void setUseCongestionControl(Boolean useCongestionControl) {
		this.useCongestionControl = useCongestionControl;
	}

	public Boolean getUseCompression() {
		return useCompression;
	}

	public void setUseCompression(Boolean useCompression) {
		this.useCompression = useCompression;
	}

	public String[] getCompressionExcludedFileExtensions() {
		return compressionExcludedFileExtensions;
	}

	public void setCompressionExcludedFileExtensions(String[] compressionExcludedFileExtensions) {
		this.compressionExcludedFileExtensions = compressionExcludedFileExtensions;
	}

	public Long getCompressionMinFileSize() {
		return compressionMinFileSize;
	}

	public void setCompressionMinFileSize(Long compressionMinFileSize) {
		this.compressionMinFileSize = compressionMinFileSize;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
		super.applyTo(transfer);
		if(transfer instanceof AftpFileTransfer) {
			applySpecificTo((AftpFileTransfer) transfer);
		}
		return this;
	}

	public void applySpecificTo(AftpFileTransfer transfer) throws FileTransferException {
		if(securityMode != null) {
			securityMode.applyTo(transfer);
		}
		applyClientKeyFile(transfer);
		if(uploadRate != null) {
			transfer.setUploadRate(uploadRate.getScaledValue());
		}
		if(downloadRate != null) {
			transfer.setDownloadRate(downloadRate.getScaledValue());
		}
		if(useCongestionControl != null) {
			transfer.setUseCongestionControl(useCongestionControl);
		}
		if(useCompression != null) {
			if(!useCompression) {
				transfer.suppressCompressionDecision();
			} else {
				transfer.setCompressionDecision(compressionMinFileSize, compressionExcludedFileExtensions == null ?
						new String[0] : compressionExcludedFileExtensions);
			}
		}
		if(timeZone != null) {
			transfer.setTimeZone(timeZone);
		}
	}

	public void applyClientKeyFile(AftpFileTransfer transfer) throws FileTransferException {
		try {
			if(clientKeyFile == null) {
				return;
			}
			File keyFile = clientKeyFile;
			transfer.setSslKeyStore(KeyStoreUtils.toSslKeyStore(KeyStoreUtils.read(keyFile, clientKeyFilePassword),
					clientKeyFilePassword));
		} catch (Exception e) {
			throw FileTransferException.wrap(e);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append(labels[5]).append(securityMode)
				.append(labels[8]).append(clientKeyFile)
				.append(labels[6]).append(clientKeyFilePassword == null ? null : "****")
				.append('\'')
				.append(labels[1]).append(uploadRate)
				.append(labels[0]).append(downloadRate)
				.append(labels[7]).append(useCongestionControl)
				.append(labels[4]).append(useCompression)
				.append(labels[9]).append(Arrays.toString(compressionExcludedFileExtensions))
				.append(labels[3]).append(compressionMinFileSize)
				.append(labels[2]).append(timeZone)
				.append('}')
				.toString();
	}
}
