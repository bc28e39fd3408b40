package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <P>
 * This class represents SSH2_FXP_ATTRS packet from SFTP protocol.
 * </P>
 * <P>
 * Description of SFTP packet:<BR>
 * <PRE>
 *   uint32   id
 *   ATTRS    attrs
 * </PRE>
 * </P>
 *
 * @see  SftpPacket
 */
public class SshFxpAttrs extends SftpPacket
{
    public static final int TYPE = 105;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(final InputStream in) throws IOException
    {
        final long id = SshUint32.readLongFrom(in);
        final SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(final SftpFileAttributes attrs)
    {
        super(TYPE);
        ArgChecks.notNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs()
    {
        return attrs;
    }

    /**
     * Write packet content to specified output stream.
     * @param out the <code>OutputStream</code> to write to.
     * @exception IOException if the transmission of the packet has failed.
     * @see #readFrom
     */
    public void writeTo(final OutputStream out) throws IOException
    {
        super.writeTo(out);
        attrs.writeTo(out);
    }

    /**
     * Allows SshFxpAttrs packet to be logged.
     *
     * @return <code>String</code> representation of the packet.
     */
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        return sb.append(labels).append(attrs).toString();
    }

    /**
     * Static fields initializer
     */
    private static String labels;
    static
    {
        StringBuffer _sb=new StringBuffer();
        _sb.append("");
        char[] _chars=_sb.toString().toCharArray();
        for(int _i=0, _j=_chars.length;_i<_j;_i++){
            char _k=_chars[_i];
            switch(_i%5){
                case 0:
                    _k^='f';
                    break;
                case 1:
                    _k^='_';
                    break;
                case 2:
                    _k^='`';
                    break;
                case 3:
                    _k^='\023';
                    break;
                default:
                    _k^='h';
                    break;
            }
            _chars[_i]=_k;
        }
        labels=new String(_chars).intern();
    }
}
