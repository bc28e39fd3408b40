/*
 * Owns one ProtocolConnection and the state around it. Construction registers 14 message classes
 * by numeric id, startWorker starts a daemon thread for the receive side, and processLoop passes
 * each received packet to the MessageConsumer until the connection yields null or the handler is
 * closed. Requests that need an answer go through sendAndWait, which blocks on responseQueue until
 * enqueueResponse supplies a packet, so answers pair with requests by order alone. Incoming global
 * and channel-open requests are looked up by name in two handler maps. close closes every
 * registered channel, then the queue, then the connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.j.IdGenerator;
import com.elrorio.inet.j.SerialQueue;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages communication with a remote machine.
 *
 */
public abstract class SessionHandler3 {
	
	/**
	 * Public name constant built through the same scrambleChars and decodeString pair as strings.
	 */
	public static final String defaultName=(
 decodeString(scrambleChars("")));

	/**
	 * Receives every packet read by processLoop; it starts null, so it must be assigned before the
	 * loop runs.
	 */
	protected MessageConsumer handler;
    protected final ProtocolLogger logger;
	protected final ProtocolConnection connection;
	/**
	 * Registered channels keyed by their getTimeout value as a Long; close iterates the map under
	 * its own lock.
	 */
	protected final Map pendingRequests;
	protected final IdGenerator idGenerator;
	/**
	 * Holds packets handed over by enqueueResponse; sendAndWait takes one per request.
	 */
	protected final SerialQueue responseQueue;
	/**
	 * volatile so the worker thread sees a close made on another thread without locking.
	 */
	protected volatile boolean closed;
	/**
	 * Global request name to GlobalRequestHandler; channelHandlers below maps channel type to
	 * ChannelOpenHandler.
	 */
	protected final Map requestHandlers;
	protected final Map channelHandlers;
	
	/**
	 * Each cached class is loaded once by registerClassRefs and reused on later calls.
	 */
	static Class cachedClass1;
	static Class cachedClass2;
	static Class cachedClass3;
	static Class cachedClass4;
	static Class cachedClass5;
	static Class cachedClass6;
	static Class cachedClass7;
	static Class cachedClass8;
	static Class cachedClass9;
	static Class cachedClass10;
	static Class cachedClass11;
	static Class cachedClass12;
	static Class cachedClass13;
	static Class cachedClass14;
	/**
	 * Filled by the static block; registerClassRefs reads the indices out of order, and indices 14
	 * and 15 are error message prefixes.
	 */
	private static final String[] strings = new String[16];
	
////// Initialization Block /////

	static {
		int i=0;
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
		strings[i++] = decodeString(scrambleChars(""));
	}
	
    /**
     * The collections are created before the null checks, and registerClassRefs runs last because
     * it needs connection; a subclass overriding it still sees its own fields unset at that point.
     */
    protected SessionHandler3(ProtocolConnection connection, SessionConfig conf) {
        super();
		pendingRequests = Collections.synchronizedMap(new HashMap());
		idGenerator = new IdGenerator();
		responseQueue = new SerialQueue();
		closed = false;
		handler = null;
		requestHandlers = Collections.synchronizedMap(new HashMap());
		channelHandlers = Collections.synchronizedMap(new HashMap());

		Assert.notNull(connection);
		this.connection = connection;
        Assert.notNull(conf);
        logger = conf.getLogger();

		registerClassRefs();
	}

	/**
	 * registers built-in message classes
	 */
	protected void registerClassRefs() {
		// The strings index does not follow the id order, so changing one pair means checking both
		// the id and the index.
		connection.registerMessageClass(97, cachedClass1==null ? cachedClass1=loadClass(strings[6]) : cachedClass1);
		connection.registerMessageClass(94, cachedClass2==null ? cachedClass2=loadClass(strings[3]) : cachedClass2);
		connection.registerMessageClass(96, cachedClass3==null ? cachedClass3=loadClass(strings[4]) : cachedClass3);
		connection.registerMessageClass(95, cachedClass4==null ? cachedClass4=loadClass(strings[11]) : cachedClass4);
		connection.registerMessageClass(100, cachedClass5==null ? cachedClass5=loadClass(strings[13]) : cachedClass5);
		connection.registerMessageClass(90, cachedClass6==null ? cachedClass6=loadClass(strings[1]) : cachedClass6);
		connection.registerMessageClass(91, cachedClass7==null ? cachedClass7=loadClass(strings[2]) : cachedClass7);
		connection.registerMessageClass(92, cachedClass8==null ? cachedClass8=loadClass(strings[5]) : cachedClass8);
		connection.registerMessageClass(98, cachedClass9==null ? cachedClass9=loadClass(strings[0]) : cachedClass9);
		connection.registerMessageClass(99, cachedClass10==null ? cachedClass10=loadClass(strings[8]) : cachedClass10);
		connection.registerMessageClass(93, cachedClass11==null ? cachedClass11=loadClass(strings[10]) : cachedClass11);
		connection.registerMessageClass(80, cachedClass12==null ? cachedClass12=loadClass(strings[9]) : cachedClass12);
		connection.registerMessageClass(82, cachedClass13==null ? cachedClass13=loadClass(strings[12]) : cachedClass13);
		connection.registerMessageClass(81, cachedClass14==null ? cachedClass14=loadClass(strings[7]) : cachedClass14);
	}

	/**
	 * Daemon thread, so it does not keep the JVM alive once the other threads have ended.
	 */
	protected void startWorker() {
		Thread worker = new Thread(new WorkerRunnable(this));
		worker.setDaemon(true);
		worker.start();
	}

	protected void processLoop() {
		try {
			// Stops when receive returns null or close has been called; closed is checked only
			// after a receive returns.
			for (Packet packet = receive(); (packet!= null)&&(!isClosed()); packet = receive()) {
				handler.consume(packet);
			}
		} catch (Exception e) {
			// Exceptions raised after close are dropped silently; any other ends the loop with a
			// log entry and a call to close.
			if (!isClosed()) {
                logger.error(e.getMessage());
				close();
			}

		}
	}

	/**
	 * Synchronized on this, so packets are written one at a time; sendAndWait holds the same
	 * monitor while it waits.
	 */
	public synchronized void send(Packet packet) throws IOException {
		connection.send(packet);
	}

	protected Packet receive() throws IOException {
		return connection.receive();
	}

	public long nextId() {
		return idGenerator.next();
	}

	/**
	 * A ChannelOpenFailure raises ChannelOpenFailedException, and any other packet that is not a
	 * confirmation raises ConnectionNotFoundException, so the cast below only ever sees a
	 * confirmation.
	 */
	public ChannelOpenConfirmationPacket request(ChannelOpenRequest request) throws IOException, ConnectionNotFoundException {
    	Packet packet = sendAndWait((Packet) request);
		checkError(packet);
		checkResponse(packet);

		return (ChannelOpenConfirmationPacket)packet;
	}

	/**
	 * The monitor is held across send and take, so only one request is in flight at a time, and
	 * other threads calling send or sendAndWait wait until the response is enqueued.
	 */
	private synchronized Packet sendAndWait(Packet request) throws IOException {
        send(request);
		return (Packet)responseQueue.take();
	}

	/**
	 * Runs before checkResponse so that a failure packet raises the specific exception rather than
	 * the generic one.
	 */
	protected void checkError(Packet response) throws ConnectionNotFoundException {
		if (response instanceof ChannelOpenFailure) {
			throw new ChannelOpenFailedException((ChannelOpenFailure)response);
		}
	}

	protected void checkResponse(Packet response) throws ConnectionNotFoundException {
		if (response instanceof ChannelOpenConfirmationPacket) {
			return;
		}
		// The message is strings[15] followed by the response's string form.
		throw new ConnectionNotFoundException(strings[15]+response);
	}

    /**
     * Waits the same way as request; any response that is not a DataPacket3 raises
     * ConnectionNotFoundException prefixed with strings[14].
     */
    public DataPacket3 sendGlobalRequest(String name, boolean wantReply, byte[] byteData) throws IOException, ConnectionNotFoundException {
        GlobalRequest globalRequest = new GlobalRequest(name, wantReply, byteData);
    	Packet response = sendAndWait(globalRequest);
		checkDataResponse(response);

		return (DataPacket3)response;
    }

    protected void checkDataResponse(Packet response) throws ConnectionNotFoundException {
		if(response instanceof DataPacket3){
			return;
		}
		throw new ConnectionNotFoundException(strings[14]+response);
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Later calls return early once closed is set. Registered channels are closed under the map
	 * lock and the map is cleared, then the response queue is closed before the connection is
	 * disconnected.
	 */
	public void close() {
		if(isClosed()){
			return;
		}
		closed = true;
		synchronized(pendingRequests){
			for (Iterator iterator=pendingRequests.keySet().iterator(); iterator.hasNext(); ) {
				// This local connection shadows the field; the field is used again by disconnect
				// below.
				AbstractConnection connection = (AbstractConnection)pendingRequests.get(iterator.next());
				connection.close();
			}
			pendingRequests.clear();
		}
		responseQueue.close();
		connection.disconnect();
	}

	public void registerChannel(AbstractConnection connection) {
		// Keyed by getTimeout as a Long, so two connections with the same value replace each
		// other, and unregister removes whichever is stored.
		pendingRequests.put(new Long(connection.getTimeout()), connection);
	}

	public void unregisterChannel(AbstractConnection connection) {
		pendingRequests.remove(new Long(connection.getTimeout()));
	}
	/**
	 * Replaces any handler already registered for the type; null arguments fail Assert.notNull.
	 */
	public void addRequestHandler(String requestType, GlobalRequestHandler handler) {
		Assert.notNull(requestType);
		Assert.notNull(handler);
		requestHandlers.put(requestType,  handler);
		}

	public void removeRequestHandler(String requestType) {
		Assert.notNull(requestType);
		requestHandlers.remove(requestType);
	}

	public boolean hasRequestHandler(String requestType) {
		Assert.notNull(requestType);
		return requestHandlers.containsKey(requestType);
	}

	public void addChannelHandler(String requestType, ChannelOpenHandler handler) {
		Assert.notNull(requestType);
		Assert.notNull(handler);
		channelHandlers.put(requestType,  handler);
		}

	public void removeChannelHandler(String requestType) {
		Assert.notNull(requestType);
		channelHandlers.remove(requestType);
	}

	public boolean hasChannelHandler(String requestType) {
		Assert.notNull(requestType);
		return channelHandlers.containsKey(requestType);
	}

	/**
	 * Feeds responseQueue, from which sendAndWait takes its answer.
	 */
	protected void enqueueResponse(Packet packet) {
		responseQueue.put(packet);
	}

	/**
	 * Unknown names are answered with a PingMessage; either reply is sent only when the request
	 * wants one, and send failures are dropped.
	 */
	protected void handleGlobalRequest(GlobalRequest request) {
		GlobalRequestHandler handler = (GlobalRequestHandler)requestHandlers.get(request.getName());
		try {
		    Packet packet;
		    if(handler!=null){
			    packet = handler.handle(request, this);
			} else{
				packet = new PingMessage();
			}
			if (request.wantReply()) {
				send(packet);
			}
		} catch (IOException e) {
			// Ignoring
		}
	}

	/**
	 * Unlike global requests, a channel open always gets a reply: the handler's packet, or, when
	 * no handler matches the channel type, a ChannelOpenFailure for the request's sender channel
	 * with reason code 3 and empty texts. Send failures are dropped.
	 */
	protected void handleChannelOpen(ChannelOpenRequest request) {
		ChannelOpenHandler handler = (ChannelOpenHandler)channelHandlers.get(request.getChannelType());
		try {
			send(handler!=null ? handler.handle(request, this) : new ChannelOpenFailure(request.getSenderChannel(), 3L, "", ""));
		} catch (IOException e) {
			// Ignoring
		}
	}

	public ProtocolConnection getConnection() {
		return connection;
	}

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String s) {
        try{
            return Class.forName(s);
        }catch(ClassNotFoundException e){
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }        
    }
    /**
     * Alters only a one-character input, XORing it with the key decodeString uses at positions 4,
     * 9 and so on.
     */
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) 
            chars[0] = (char)( chars[0]^'h');
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, so index 7 uses the key of case 2,
     * then interns the result.
     */
    private static String decodeString(char[] chars) {
        for(int i=0, n=chars.length; i<n; i++) {
            char c = chars[i];
            switch(i%5) {
            case 0:
                c = (char)(c ^ ')');
                break;
            case 1:
                c = (char)(c ^ '~');
                break;
            case 2:
                c = (char)(c ^ 'U');
                break;
            case 3:
                c = (char)(c ^ 'L');
                break;
            default:
                c = (char)(c ^ 'h');
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
