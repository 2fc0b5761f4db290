/*
 * Runs a local HTTP file server for tests that can stall ranged downloads partway through the
 * body. Each request with a Range header is recorded in ranges. If hold() has set a gate, that
 * response is wrapped so its first chunk goes out and the rest waits until release() completes the
 * gate. close() stops Jetty.
 */
package com.yl.codelib.dwnload;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * Serves a folder over HTTP on 127.0.0.1 with Jetty's ResourceHandler, which honours Range. While
 * held, each ranged answer sends its first bytes and waits for release() before the rest.
 */
public class FileServer implements AutoCloseable {
    private static final int FIRST_BYTES = 8 * 1024;

    /**
     * Range header values in arrival order; copy-on-write so a test can read it while Jetty
     * threads append.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);
    /**
     * Set only between hold() and release(). Each request reads it once, so a held answer still
     * resumes after release() clears the field.
     */
    private volatile CompletableFuture<Void> gate;

    public FileServer(File folder) throws Exception {
        connector.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port; url() reads the port actually bound.
        connector.setPort(0);
        server.addConnector(connector);
        ResourceHandler files = new ResourceHandler();
        files.setBaseResourceAsString(folder.getAbsolutePath());
        files.setDirAllowed(false);
        server.setHandler(new Handler.Wrapper(files) {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                String range = request.getHeaders().get("Range");
                CompletableFuture<Void> held = gate;
                if (range == null) {
                    return super.handle(request, response, callback);
                }
                ranges.add(range);
                return super.handle(request, held == null ? response : held(request, response, held), callback);
            }
        });
        server.start();
    }

    private static Response held(Request request, Response response, CompletableFuture<Void> gate) {
        return new Response.Wrapper(request, response) {
            private boolean waited;

            @Override
            public void write(boolean last, ByteBuffer content, Callback callback) {
                // Writes pass through once paused, when empty, or when a final write fits in the
                // head. For example, a last 5000-byte write is never held, while a 20000-byte one
                // sends 8192 bytes, then 11808 after release.
                if (waited || !content.hasRemaining() || last && content.remaining() <= FIRST_BYTES) {
                    super.write(last, content, callback);
                    return;
                }
                waited = true;
                ByteBuffer head = content.slice();
                head.limit(Math.min(FIRST_BYTES, head.remaining()));
                // Moves the original buffer past the head so only the remainder is written later.
                content.position(content.position() + head.remaining());
                // The head is sent as non-last. On success the rest is queued behind the gate; on
                // failure the caller's callback fails.
                getWrapped().write(false, head, Callback.from(
                        () -> gate.thenRun(() -> getWrapped().write(last, content, callback)),
                        callback::failed));
            }
        };
    }

    public String url(String path) {
        return "http://127.0.0.1:" + connector.getLocalPort() + path;
    }

    /** Holds each following ranged answer after its first bytes. */
    public void hold() {
        gate = new CompletableFuture<>();
    }

    public void release() {
        CompletableFuture<Void> held = gate;
        // Clearing the gate before completing it means requests arriving from now on are not held.
        gate = null;
        held.complete(null);
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
