package com.elmetia.stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the community server (outside this project): a small HTTP server on a free
 * loopback port, in the same process as the test or run that starts it. It keeps the community's
 * data in memory (CommunityData) and answers each endpoint of Routes from that data and the
 * request. Point the SDK at it with RequestHelper.setServerUrl(server.getUrl()).
 */
public class CommunityServer {
    public final CommunityData data = new CommunityData();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private CommunityServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new Endpoint() {
            @Override
            protected Object answer(Request request) throws Failure {
                throw new Failure(404, "no such endpoint: " + request.path);
            }
        });
        Routes.register(this);
        data.url = getUrl();
        server.setExecutor(executor);
    }

    public static CommunityServer start() throws IOException {
        CommunityServer s = new CommunityServer();
        s.server.start();
        return s;
    }

    /**
     * Serves the endpoint at path (no leading "/") and every path under it.
     */
    public void route(String path, Endpoint endpoint) {
        endpoint.data = data;
        server.createContext("/" + path, endpoint);
    }

    /**
     * The server's address, ending in "/".
     */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
