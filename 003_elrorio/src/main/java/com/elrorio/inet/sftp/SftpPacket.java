/*
 * Base of SFTP packets: each carries a type code and a request id, written as a one-byte type
 * followed by a uint32 id. readFrom builds a packet by reflection, invoking a static read method
 * looked up on the given packet class, and wraps every failure in SftpException. strictMode is a
 * global switch read here and by SftpFile.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class SftpPacket {
    private static final String readMethodName              = "";
    private static final Class[] readParameterTypes         = new Class[]{ InputStream.class, String.class };
    private static final String messageSeparator            = "";

    protected final int type;
    /**
     * Stays 0 until setId is called.
     */
    protected long id               = 0;

    /**
     * Public, static and mutable: one value governs every packet and SftpFile in the JVM.
     */
    public static boolean strictMode = false;
    
    /**
     * The read method is found by name with (InputStream, String) parameters and invoked with a
     * null receiver, so it must be static; errors it throws arrive as InvocationTargetException
     * and are reported by their inner class and message, while lookup or access failures are
     * wrapped, outside strictMode unwrapping an SftpException to its own cause.
     */
    public static SftpPacket readFrom(InputStream in, Class packetClass, String charset) throws SftpException {
        try {
            return (SftpPacket) packetClass.getMethod(readMethodName, readParameterTypes).invoke(null, in, charset);
        } catch(InvocationTargetException e){
            Throwable t = e.getTargetException();
            throw new SftpException(t.getClass().getName() + messageSeparator + t.getMessage(), e);
        } catch(Exception e){
            Exception cause = null;

            if(!SftpPacket.strictMode) {
                cause = e instanceof SftpException ? (Exception) ((SftpException)e).getCause() : e;
            } else {
                cause = e;
            }
    
            throw new SftpException(e.getClass().getName() + messageSeparator + e.getMessage(), cause);
        }
    }
    
    /**
     * Same reflective lookup and error wrapping as above, passing the reader as the only argument.
     */
    public static SftpPacket readFrom(SshReader reader, Class packetClass) throws SftpException {
        try {
            return (SftpPacket) packetClass.getMethod(readMethodName, readParameterTypes).invoke(null, reader);
        } catch(InvocationTargetException e){
            Throwable t = e.getTargetException();
            throw new SftpException(t.getClass().getName() + messageSeparator + t.getMessage(), e);
        } catch(Exception e){
            Exception cause = null;
    
            if(!SftpPacket.strictMode) {
                cause = e instanceof SftpException ? (Exception) ((SftpException)e).getCause() : e;
            } else {
                cause = e;
            }
    
            throw new SftpException(e.getClass().getName() + messageSeparator + e.getMessage(), cause);
        }
    }
    
    protected SftpPacket(int type){
        this.type = type;
    }
    
    public int getType(){
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
    
    /**
     * Writes only the header, type first then id; charset is not used at this level.
     */
    public void writeTo(OutputStream out, String charset) throws IOException{
        ArgChecks.checkNotNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }

    public void writeTo(SshWriter out) throws IOException{
        ArgChecks.checkNotNull(out);
        out.writeByte(type);
        out.writeUint32(id);
    }

}
