/*
 * SftpException for a refused resource; the message is the fixed prefix plus the resource, which
 * getResource returns unchanged.
 */
package com.elrorio.inet.sftp;

public class SftpPermissionDeniedException extends SftpException{
    private static final String prefix = "";
    
    private String resource;
    
    public SftpPermissionDeniedException(String resource){
        super(prefix+resource);
        this.resource = resource;
    }
    
    public String getResource(){
        return resource;
    }
    
}
