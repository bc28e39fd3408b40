/*
 * Drives an SSLEngine handshake and outbound close, using an SslDecoder for incoming records and
 * an SslEncoder for outgoing ones. Each pass reads the engine's handshake status and then runs
 * delegated tasks, wraps an empty application buffer to send handshake data, or unwraps incoming
 * records into a temporary application buffer. That buffer exists only while handshake or
 * closeOutbound runs and is set back to null afterwards.
 */
package com.elrorio.util.ssl;

import static javax.net.ssl.SSLEngineResult.HandshakeStatus.FINISHED;
import static javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_TASK;
import static javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
import static javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_WRAP;
import static javax.net.ssl.SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

class SslHandshaker {

    private final SSLEngine engine;
    private final SslDecoder input;
    private final SslEncoder output;

    private ByteBuffer appBuffer;

    private SslHandshaker(SSLEngine engine, SslDecoder input, SslEncoder output) {
        this.engine = engine;
        this.input = input;
        this.output = output;
    }


    public synchronized void handshake() throws IOException {
        // Returns at once when the engine is NOT_HANDSHAKING or reports FINISHED.
        if (!needsHandshake()) {
            return;
        }
        doHandshake();
    }


    public synchronized void closeOutbound() throws IOException {
        appBuffer = BufferType.APPLICATION.allocate(engine);
        // Wraps empty data until isOutboundDone is true, so each pass sends whatever closing
        // records the engine produces.
        do {
            sendPending();
        } while (!engine.isOutboundDone());

        appBuffer = null;
    }

    private boolean needsHandshake() {
        SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
        if (status == NOT_HANDSHAKING) {
            return false;
        } else if (status == FINISHED) {
            return false;
        }
        return true;
    }

    private void doHandshake() throws IOException {
        appBuffer = BufferType.APPLICATION.allocate(engine);
        // continue in a do-while jumps to the loop condition, so the status is checked again after
        // a wrap or unwrap. With NEED_TASK, the tasks run and a wrap follows in the same pass.
        do {
            if (!needsTask()) {
                boolean needsWrap = needsWrap();
                if (needsWrap) {
                    sendPending();
                } else {
                    boolean needsUnwrap = needsUnwrap();
                    if (needsUnwrap) {
                        unwrapPending();
                    }
                }
                continue;
            }
            runDelegatedTasks();
            sendPending();
        } while (needsHandshake());
        appBuffer = null;
    }

    private boolean needsTask() {
        return engine.getHandshakeStatus() == NEED_TASK;
    }


    private void runDelegatedTasks() {
        // Runs each task on the calling thread until getDelegatedTask returns null.
        for (Runnable task; (task = engine.getDelegatedTask()) != null;) {
            task.run();
        }
    }

    private boolean needsWrap() {
        return engine.getHandshakeStatus() == NEED_WRAP;
    }

    private void sendPending() throws IOException {
        // clear then flip leaves position and limit at 0, so the wrap gets no application bytes
        // and emits only handshake or close records.
        appBuffer.clear();
        appBuffer.flip();
        output.write(appBuffer);
    }

    private boolean needsUnwrap() {
        return engine.getHandshakeStatus() == NEED_UNWRAP;
    }

    private void unwrapPending() throws IOException {
        appBuffer.clear();
        // Reassigned because the decoder may return a larger buffer after an overflow.
        appBuffer = input.unwrap(appBuffer);
    }

}
