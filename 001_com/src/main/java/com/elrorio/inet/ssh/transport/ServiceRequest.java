package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

/**
 * @h3 Description
 *     <p>
 *     Task allowing to submit service request to server by client.
 */
public class ServiceRequest
    extends AbstractTask {

    // Variables ---------------------------------------

    private String serviceName;
    private TransportClient session;
    private Throwable error;

    static Class serviceRequestClass;
    static Class serviceAcceptClass;

    private static String[] strings;

    static {
        strings = new String[] {
            decode( "" ),
            decode( "" ),
            decode( "" )
        };
    }

    // Constructors ------------------------------------

    /**
     * Constructor.
     */
    public ServiceRequest() {
    }

    // Public methods ----------------------------------

    /**
     * Returns service name.
     *
     * @return service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets service name.
     *
     * @param serviceName service name
     */
    public void setServiceName( String serviceName ) {
        ArgChecks.checkString( serviceName );

        this.serviceName = serviceName;
    }

    /**
     * Returns compatible transport client.
     *
     * @return compatible transport client
     */
    public TransportClient getSession() {
        return session;
    }

    /**
     * Sets transport client to operate on.
     *
     * @param session transport client
     */
    public void setSession( TransportClient session ) {
        ArgChecks.checkNotNull( session );

        this.session = session;
    }

    /**
     * Returns true if service request is valid.
     *
     * @return true if valid
     */
    public boolean isValid() {
        if ( serviceName == null )
            return false;
        if ( session == null )
            return false;
        return true;
    }

    /**
     * Returns true if successful (no errors found).
     *
     * @return true if successful
     */
    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * Returns error (if one occurred).
     *
     * @return error
     */
    public Throwable getError() {
        return error;
    }

    // Protected methods (extends AbstractTask) --------

    protected void onStart() {
        super.onStart();

        // service request message
        session.registerMessage(
            5,
            serviceRequestClass == null
                ? serviceRequestClass = loadClassByName( strings[1])
                : serviceRequestClass
        );
        // service accept message
        session.registerMessage(
            6,
            serviceAcceptClass == null
                ? serviceAcceptClass = loadClassByName( strings[2])
                : serviceAcceptClass
        );
    }

    protected void execute()
        throws Exception {
        SshMsgServiceRequest request = new SshMsgServiceRequest(
            serviceName
        );
        session.sendMessage( request );

        if( !( session.receiveMessage() instanceof SshMsgServiceAccept ) )
            throw new IOException( strings[0]);
    }

    protected void onError( Throwable e ) {
        error = e;
    }

    static Class loadClassByName(
        String name ) {
        try {
            return Class.forName( name );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }

    // Decodes an encoded string literal.
    private static String decode( String value ) {
        char[] chars = value.toCharArray();
        for ( int index = 0; index < chars.length; index++ ) {
            int key;
            switch ( index % 5 ) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

}
