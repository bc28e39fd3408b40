/*
 * Runs HTTP request/response exchanges over one connection obtained from a connection factory.
 * open() must be called first: it connects, passes the raw connection to the listener, and wraps
 * it both in a codec-backed message connection and in plain input and output streams, which all
 * later calls and close() rely on. Each verb method frames the request body through
 * messageBodyFor, builds the matching request message and hands it to exchange. exchange sends the
 * message, reads a response, and on an intermediate response notifies the listener, streams the
 * body and reads again. Response bodies are bounded by status, Content-Length or chunk decoding,
 * and error responses surface as ServerException.
 */
package com.elrorio.inet.http.protocol;

import com.elrorio.inet.http.protocol.marshaling.ChunkDecodingInputStream;
import com.elrorio.inet.http.protocol.marshaling.ChunkEncodingInputStream;
import com.elrorio.inet.http.protocol.marshaling.ClientCodec;
import com.elrorio.inet.http.protocol.marshaling.ContentHeader;
import com.elrorio.inet.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.http.protocol.messages.DeleteRequest;
import com.elrorio.inet.http.protocol.messages.GetRequest;
import com.elrorio.inet.http.protocol.messages.HeadRequest;
import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.OptionsRequest;
import com.elrorio.inet.http.protocol.messages.PatchRequest;
import com.elrorio.inet.http.protocol.messages.PostRequest;
import com.elrorio.inet.http.protocol.messages.PutRequest;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import com.elrorio.inet.http.protocol.messages.StatusCode;
import com.elrorio.inet.http.protocol.messages.TraceRequest;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.connection.BufferedMessageConnection;
import com.elrorio.util.connection.ConnectionCloser;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.ConnectionListener;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.io.EmptyInputStream;
import com.elrorio.util.io.LimitedInputStream;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements AutoCloseable so it can sit in try-with-resources; close() does nothing if open()
 * never set a connection.
 */
public class HttpClient implements AutoCloseable {
    /**
     * 64 KiB copy buffer, used only when exchange streams the request body after an intermediate
     * response.
     */
    protected static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Chunk size of 4 KiB given to ChunkEncodingInputStream when an outgoing body is sent chunked.
     */
    protected static final int CHUNK_SIZE = 4 * 1024;

    /**
     * Called once per open() to create the raw connection.
     */
    protected final ConnectionFactory<RawConnection> connector;
    /**
     * Receives onOpen with the raw connection before any wrapping; if it throws, open() closes the
     * raw connection and fails.
     */
    protected final ConnectionListener connectionProtector;
    /**
     * Handed to BufferedMessageConnection, which uses it to write request messages and read
     * response messages.
     */
    protected final StreamCodec<Message> messageCodec;
    protected final Logger logger;
    /**
     * Stays null until open() succeeds, which is why the address getters and close() check for
     * null.
     */
    protected BufferedMessageConnection<Message> connection;
    /**
     * Read the same raw connection as the message connection but bypass the codec; exchange writes
     * request body bytes through connectionOut.
     */
    protected InputStream connectionIn;
    protected OutputStream connectionOut;

    /**
     * Same as the constructor but with ClientCodec.defaultCodec() as the message codec.
     */
    public static HttpClient defaultClientFor(ConnectionFactory<RawConnection> connectionFactory, ConnectionListener connectionListener, Logger logger) {
        return new HttpClient(connectionFactory, connectionListener, ClientCodec.defaultCodec(), logger);
    }

    /**
     * Each argument is rejected by ArgChecks when null before it is stored; no connection is made
     * until open().
     */
    public HttpClient(ConnectionFactory<RawConnection> connector, ConnectionListener connectionProtector, StreamCodec<Message> messageCodec, Logger logger) {
        ArgChecks.notNull(connector);
        this.connector = connector;

        ArgChecks.notNull(connectionProtector);
        this.connectionProtector = connectionProtector;

        ArgChecks.notNull(messageCodec);
        this.messageCodec = messageCodec;

        ArgChecks.notNull(logger);
        this.logger = logger;
    }

    /**
     * Returns local HTTP client address.
     * @return localAddress
     */
    public TransportAddress localAddress() {
        // Null before open() has succeeded.
        return connection == null ? null : connection.localAddress();
    }

    /**
     * Returns remote server address.
     * @return remoteAddress
     */
    public TransportAddress remoteAddress() {
        // Null before open() has succeeded.
        return connection == null ? null : connection.remoteAddress();
    }

    /**
     * Returns this so calls can chain, as in client.open().get(request, listener).
     */
    public HttpClient open() throws OperationException {
        RawConnection rawConnection = null;
        try {
            rawConnection = connector.connect();
            connectionProtector.onOpen(rawConnection);
            connection = new BufferedMessageConnection<Message>(rawConnection, messageCodec);
            connectionIn = new RawConnectionInputStream(rawConnection);
            connectionOut = new RawConnectionOutputStream(rawConnection);

            logConnectionCreated();

            return this;
        } catch (Exception e) {
            // Any failure after connect() closes the raw connection quietly so it is not left
            // open.
            ConnectionCloser.closeQuietly(rawConnection);
            // wrap returns an existing OperationException as it is and wraps anything else, so
            // callers only see OperationException.
            throw OperationException.wrap(e);
        }
    }

    @Override
    public void close() {
        // Makes close() before open() or a second close() do nothing.
        if (connection == null || connection.closed()) {
            return;
        }

        connection.close();

        // Logged after closing, so the addresses are read from the already-closed connection.
        logConnectionClosed();
    }

    /**
     * Initiates <tt>CONNECT</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response connect(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        // Every verb method follows this pattern: frame the body, build the method-specific
        // message from the request's URI, version and header array, then exchange; a
        // ServerException passes through wrap unchanged because it is already an
        // OperationException.
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new ConnectRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>HEAD</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response head(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            // HEAD goes through exchange like the other methods, but its result is rebuilt below.
            Response headResponse = exchange(
                    new HeadRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );

            // The body is replaced by an empty stream because a HEAD response carries headers
            // only; this five-argument Response does not carry the trailer headers.
            return new Response(
                    headResponse.protocolVersion,
                    headResponse.statusCode,
                    headResponse.reasonPhrase,
                    headResponse.headers,
                    new EmptyInputStream()
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>OPTIONS</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response options(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new OptionsRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>TRACE</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response trace(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new TraceRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>GET</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response get(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new GetRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>PATCH</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response patch(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new PatchRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>PUT</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response put(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new PutRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>POST</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response post(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new PostRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Initiates <tt>DELETE</tt> method call.
     * @param request request
     * @param intermediateResponseListener intermediateResponseListener
     * @return response
     * @throws IOException fail
     */
    public Response delete(Request request, IntermediateResponseListener intermediateResponseListener) throws IOException {
        try {
            InputStream body = messageBodyFor(request);
            return exchange(
                    new DeleteRequest(request.uri, request.protocolVersion, request.headers.toArray(), body),
                    intermediateResponseListener
            );
        } catch (Exception e) {
            throw OperationException.wrap(e);
        }
    }

    /**
     * Returns raw connection input stream.
     * @return connectionInputStream
     */
    public InputStream inputStream() {
        // Null before open(); bytes read here do not go through the message codec.
        return connectionIn;
    }

    /**
     * Returns raw connection output stream.
     * @return connectionOutputStream
     */
    public OutputStream outputStream() {
        // Null before open(); writes here go straight to the raw connection.
        return connectionOut;
    }

    /**
     * An error status on either response makes receive() throw, so the listener never sees an
     * error response.
     */
    protected Response exchange(RequestMessage request, IntermediateResponseListener intermediateResponseListener) throws Exception {
        send(request);
        Response response = receive();

        // Only one intermediate response is handled: after the body is sent, the next response is
        // returned as it is.
        if (response.intermediate()) {
            // Called before any body bytes are copied; callers that need no callback pass
            // IntermediateResponseListener.NULL.
            intermediateResponseListener.onResponse(this, response);

            // request.body is the stream built by messageBodyFor, so its length or chunk framing
            // is applied as it is copied.
            IoUtils.copy(request.body, connectionOut, BUFFER_SIZE);
            // Flushes so the body reaches the server before the blocking read that follows.
            connectionOut.flush();

            response = receive();
        }

        return response;
    }

    protected void send(RequestMessage requestMessage) throws Exception {
        // Logged before writing, so the message appears in the log even if the write fails.
        logOutgoingMessage(requestMessage);
        connection.write(requestMessage);
    }

    protected Response receive() throws Exception {
        // The codec must return a ResponseMessage; any other Message fails the cast, and the verb
        // methods wrap that failure.
        ResponseMessage responseMessage = (ResponseMessage)connection.read();
        logIncomingMessage(responseMessage);

        // Builds the bounded body first so that an error Response thrown as ServerException
        // already has a usable body stream.
        Response response = responseFor(responseMessage);
        assertNoErrors(response);

        return response;
    }

    /**
     * Body framing follows a fixed order: statuses that expect no content get an empty body, then
     * Content-Length limits the stream, then chunked transfer encoding is decoded; with none of
     * these the raw body stream is returned as it is.
     */
    protected Response responseFor(ResponseMessage responseMessage) throws Exception {
        Headers headers = new Headers(responseMessage.headers);
        InputStream messageBody = responseMessage.body;

        // This empty Headers object goes to both the chunk decoder and the Response; for responses
        // that are not chunk-decoded it stays empty.
        Headers trailerHeaders = new Headers();
        // Null when the response has no Content-Length, which lets the chunked check below run.
        Long contentLength = ContentHeader.CONTENT_LENGTH.of(headers);

        if (StatusCode.contentNotExpected(responseMessage.statusCode)) {
            messageBody = new EmptyInputStream();
        } else if (contentLength != null) {
            // For example, a 200 response with Content-Length 10 yields a stream that returns at
            // most 10 bytes of the connection's data.
            messageBody = new LimitedInputStream(messageBody, contentLength, false);
        } else if (ContentHeader.TRANSFER_ENCODING_CHUNKED.of(headers)) {
            messageBody = new ChunkDecodingInputStream(messageBody, trailerHeaders);
        }

        return new Response(
                responseMessage.protocolVersion,
                responseMessage.statusCode,
                responseMessage.reasonPhrase,
                headers,
                messageBody,
                trailerHeaders
        );
    }

    /**
     * Content-Length takes precedence: with both Content-Length 5 and Transfer-Encoding chunked
     * present, chunkedEncoding is false and the body is limited to 5 bytes.
     */
    protected InputStream messageBodyFor(Request request) {
        Long contentLength = ContentHeader.CONTENT_LENGTH.of(request.headers);
        boolean chunkedEncoding =
                contentLength != null
                    ? false
                    : ContentHeader.TRANSFER_ENCODING_CHUNKED.of(request.headers);

        if (chunkedEncoding) {
            // The request's trailer headers go to the encoder along with CHUNK_SIZE.
            return new ChunkEncodingInputStream(request.body, CHUNK_SIZE, request.trailerHeaders);
        }

        if (contentLength != null) {
            return new LimitedInputStream(request.body, contentLength, false);
        }

        // With neither header, the caller's stream is sent unframed.
        return request.body;
    }

    /**
     * Which statuses count as errors is decided by Response.error(); the thrown exception carries
     * the whole response.
     */
    protected void assertNoErrors(Response response) throws ServerException {
        if (response.error()) {
            throw new ServerException(response);
        }
    }

    protected void logConnectionCreated() {
        // The isLoggable check means String.format only runs when FINE is enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(
                            logFormats[1],
                            connection.localAddress(),
                            connection.remoteAddress()
                    )
            );
        }
    }

    protected void logConnectionClosed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(
                    Level.FINE,
                    String.format(
                            logFormats[3],
                            connection.localAddress(),
                            connection.remoteAddress()
                    )
            );
        }
    }

    protected void logIncomingMessage(Message message) {
        // Message logging uses FINER, one level below connection events, so it can be enabled
        // separately.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(
                    Level.FINER,
                    String.format(
                            logFormats[0],
                            connection.localAddress(),
                            connection.remoteAddress(),
                            message
                    )
            );
        }
    }

    protected void logOutgoingMessage(Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(
                    Level.FINER,
                    String.format(
                            logFormats[2],
                            connection.localAddress(),
                            connection.remoteAddress(),
                            message
                    )
            );
        }
    }

    /**
     * Extends IOException so it fits the throws IOException clause of every verb method.
     */
    public static class OperationException extends IOException {
        public static OperationException wrap(Throwable e) {
            // Returns the same instance when it is already an OperationException, so rethrowing
            // never nests wrappers.
            return e instanceof OperationException? (OperationException) e : new OperationException(e);
        }

        public OperationException() {}

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Being an OperationException, it passes through wrap unchanged and reaches the caller with
     * its response.
     */
    public static class ServerException extends OperationException {
        /**
         * Built once in the static block below and shared by all instances.
         */
        private static final String messageFormat;

        static {
            // Decodes the obfuscated message format.
            char[] chars = "".toCharArray();
            int seed = 30;
            // Each char is XORed with seed ^ key, where key cycles through seven values chosen by
            // index % 7.
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 65;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 99;
                        break;
                    default:
                        key = 116;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            // Interned, so the format is a single canonical String instance.
            messageFormat = new String(chars).intern();
        }

        /**
         * Holds the full Response, so callers can read the status, headers and body of the failed
         * call.
         */
        public final Response response;

        public ServerException(Response response) {
            // The format receives the reason phrase first and the status code second.
            super(String.format(messageFormat, response.reasonPhrase, response.statusCode));

            ArgChecks.notNull(response);
            this.response = response;
        }
    }

    public interface IntermediateResponseListener {
        /**
         * A listener that does nothing, for callers that do not act on intermediate responses.
         */
        IntermediateResponseListener NULL = new IntermediateResponseListener() {
            @Override
            public void onResponse(HttpClient httpClient, Response response) {
                // ignore
            }
        };

        /**
         * Called from exchange with this client and the intermediate response, before the request
         * body is streamed.
         */
        void onResponse(HttpClient httpClient, Response response);
    }

    /**
     * Filled once by the static block below; the log methods read entries 0 to 3.
     */
    private static final String[] logFormats;
    /**
     * Static, so one array is shared by every HttpClient and replaced by reference through
     * setStrings.
     */
    private static String[] strings;

    static {
        // Decodes the obfuscated log format table from two length-prefixed blocks.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first block; each later block's length is read from the char that follows
        // the previous block.
        int chunkLength = '&';
        int position = -1;
        int seed = 47;
        boolean secondPart = false;
        while (true) {
            position++;
            // Math.min clamps the substring, so a final block shorter than its stated length still
            // decodes without an exception.
            decoded[count++] = decode(data.substring(position, Math.min(position + chunkLength, data.length())), seed);
            position += chunkLength;
            // position now points at the length char of the next block; once it passes the end,
            // the loop moves to the second string or stops.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!secondPart) {
                // The second string is split the same way but decoded with a different seed and
                // starting length.
                secondPart = true;
                data = "";
                dataLength = data.length();
                chunkLength = '&';
                position = -1;
                seed = 14;
            } else {
                break;
            }
        }
        logFormats = decoded;
    }

    /**
     * XORs each char with seed ^ key, where key cycles every seven chars, and interns the result;
     * both static blocks call it with their own seed.
     */
    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 14;
                    break;
                case 5:
                    key = 65;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * Stores the caller's array itself, so later changes to that array are visible through
     * getStrings.
     */
    public static void setStrings(String[] strings) {
		HttpClient.strings = strings;
	}

	/**
	 * Returns the stored array itself, which is null until setStrings is called.
	 */
	public static String[] getStrings() {
		return strings;
	}
}
