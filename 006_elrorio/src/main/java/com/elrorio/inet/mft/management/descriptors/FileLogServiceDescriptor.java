/*
 * Holds the settings of a file-based log service: a directory, a strategy name drawn from the
 * string constants, and a maximum file size. Getters fall back to defaults when a value is unset.
 * Equality and hashing use the directory alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {    

	public static final String DEFAULT_STRATEGY = xorDecode(xorChars(""));
	public static final String DAILY_STRATEGY = xorDecode(xorChars(""));    
    public static final String MONTHLY_STRATEGY = xorDecode(xorChars(""));
	public static final String WEEKLY_STRATEGY = xorDecode(xorChars(""));
    public static final String FILE_SIZE_STRATEGY = xorDecode(xorChars(""));
	public static final long DEFAULT_FILE_SIZE = 100 * 1024; // 100Kb;
    
    public static final String[] ALL_STRATEGIES = new String[]{DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY, FILE_SIZE_STRATEGY};    
    
    private String directory;
	private String strategyName;
    private long fileSize;

    /**
     * Index 0 is the assertion message for the file-size bound, and index 1 is the text returned
     * by toString.
     */
    private static final String[] messages = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };
    
    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
		setDirectory(directory);
		setStrategyName(strategyName);
        setFileSize(fileSize);
	}
    
	public FileLogServiceDescriptor() {
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor other) {
        // Runs through the three-argument constructor, so the copy meets the same setter checks as
        // a new instance.
        this(other.directory, other.strategyName, other.fileSize);
    }


    public String getDirectory() {
		return directory != null ? directory : "";
	}
	
	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		this.directory = directory;
	}
	
	public String getStrategyName() {
		// setStrategyName accepts null unchecked, and a null name reads back as DEFAULT_STRATEGY.
		return strategyName != null ? strategyName : DEFAULT_STRATEGY;
	}
	
	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}
    
    public long getFileSize() {
        // setFileSize's lower bound is 0L, so zero can be stored, but it reads back as the
        // default. setFileSize(0) then getFileSize() gives 102400, while setFileSize(2048) gives
        // 2048.
        return fileSize > 0 ? fileSize : DEFAULT_FILE_SIZE;
    }
    
    public void setFileSize(long fileSize) {
        Assert.greaterOrEqual(fileSize, 0L, messages[0]);
        this.fileSize = fileSize;
    }   

	/**
	 * Two descriptors with the same directory are equal whatever their strategy or size.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FileLogServiceDescriptor rhs = (FileLogServiceDescriptor)o;
		return directory.equals(rhs.directory);
	}

	public int hashCode() {
		return directory.hashCode();
	}
    
    public String toString() {
		return messages[1];
	}

    private static char[] xorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 42;
        }
        return value;
    }

    /**
     * Key cycle by index % 5 is 110, 32, 42, 82, 42. xorChars first XORs a single-character input
     * with 42, so that char ends up XORed with 42 ^ 110 = 68.
     */
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 110;
                    break;
                case 1:
                    xorKey = 32;
                    break;
                case 2:
                    xorKey = 42;
                    break;
                case 3:
                    xorKey = 82;
                    break;

                default:
                    xorKey = 42;
                    break;
            }
            value[i] ^= xorKey;
        }
        return new String(value).intern();
    }
}
