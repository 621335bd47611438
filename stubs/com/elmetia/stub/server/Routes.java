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
        server.route("topic/detail", new TopicDetailEndpoint());
        server.route("topic/list", new ListEndpoint("topics", "user_id", "user.user_id"));
        server.route("collection/topics", new ListEndpoint("topics", "collection_id", "collection_id"));
        server.route("collection/list", new ListEndpoint("collections", null, null));
        server.route("promotion/games", new ListEndpoint("promotions", null, null));
        server.route("account/lookup", new AccountLookupEndpoint());
        server.route("account/code/send", new SendCodeEndpoint());
        server.route("account/password/reset", new ResetPasswordEndpoint());
        server.route("account/register/email", new RegisterEmailEndpoint());
        server.route("account/profile/update", new ProfileEndpoint());
        server.route("message/latest", new MessageEndpoint("latest"));
        server.route("message/list", new MessageEndpoint("list"));
        server.route("message/read", new MessageEndpoint("read"));
        server.route("message/dismiss", new MessageEndpoint("dismiss"));
        server.route("message/reward", new MessageEndpoint("reward"));
        server.route("message/delete", new MessageEndpoint("delete"));
        server.route("message/clear", new MessageEndpoint("clear"));
    }
}
