package com.elmetia.stub.server;

/**
 * The community server stand-in's endpoints: one line each, path and handler.
 */
class Routes {
    static void register(CommunityServer server) {
        server.route("report", new ReportEndpoint());
        server.route("images/", new ImageEndpoint());
        server.route("user/info", new UserInfoEndpoint());
        server.route("hot", new HotEndpoint());
        server.route("user/active", new ActiveUsersEndpoint());
    }
}
