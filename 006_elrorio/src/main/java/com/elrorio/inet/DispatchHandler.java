package com.elrorio.inet;

/**
 * Handles data read requests and answers each with the data read or a status message.
 */
public class DispatchHandler extends AccountBinding implements DataPacketHandler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers = new ProtocolCodecType[]{new RecordSerializer(), new SessionMessageCodec(), new LongIntMessageCodec()};

    static Class cachedClass;
    private static final String strings = decode(toXorChars(""));


    public void handle( RequestEvent request ) {
        Session session = request.getSession();
        session.bind( cachedClass == null ? (cachedClass = loadClass( strings )) : cachedClass, this );
        registerAll( session, DispatchHandler.handlers );
    }


    public void handle( KeyedDataPacket2 packet ) {
        Session session = packet.getSession();
        try {
            RemoteFileStream stream = (RemoteFileStream)new TransformFactory( session, packet.getData() ).create().getHandler();
            byte[] data = stream.read( packet.getSequenceNumber(), packet.getCount() );
            if( data != null ) {
                sendData( session, packet.getRequestId(), data );
            } else {
                sendStatusOk( session, packet.getRequestId() );
            }
        } catch( Throwable error ) {
            sendStatusError( session, packet.getRequestId() );
            return;
        } finally {
            packet.setHandled();
        }
    }


    /**
     * sends the data that was read.
     *
     * @param session session
     * @param requestId request id
     * @param data data
     */
    protected void sendData( Session session, long requestId, byte[] data ) {
        HexDataEvent event = new HexDataEvent( session, requestId, data );
        event.send();
    }


    /**
     * sends a status message when the read returned no data.
     *
     * @param session session
     * @param requestId request id
     */
    protected void sendStatusOk( Session session, long requestId ) {
        SizedCommand event = new SizedCommand( session, requestId, 1 );
        event.send();
    }


    /**
     * sends a status message when the read failed.
     *
     * @param session   session
     * @param requestId request id
     */
    protected void sendStatusError( Session session, long requestId ) {
        SizedCommand event = new SizedCommand( session, requestId, 4 );
        event.send();
    }


    static Class loadClass( String name ) {
        try {
            return Class.forName( name );
        } catch( ClassNotFoundException e ) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }


    private static char[] toXorChars( String key ) {
        char[] data = key.toCharArray();
        if( data.length == 1 ) {
            data[0] ^= 'b';
        }
        return data;
    }


    private static String decode( char[] data ) {
        for( int i = 0; data.length > i; i++ ) {
            data[i] ^= (i % 5 == 0 ? '4' : i % 5 == 1 ? 'x' : i % 5 == 2 ? 'A' : i % 5 == 3 ? '\u001A' : 'b');
        }
        return new String( data ).intern();
    }
}
