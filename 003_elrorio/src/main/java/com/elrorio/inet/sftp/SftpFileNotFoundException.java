/*
 * SftpException for a missing file, keeping the filename apart from the message for callers.
 */
package com.elrorio.inet.sftp;

public class SftpFileNotFoundException extends SftpException{
    
    private String filename = null;
    
    public SftpFileNotFoundException(String filename){
        super(""+filename+"");
        this.filename = filename;
    }
    
    public String getFilename(){
        return filename;
    }
    
}
