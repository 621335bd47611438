package com.elmetia.stub.server;

/**
 * The community server stand-in's endpoints: one line each, path and handler.
 */
class Routes {
    static void register(CommunityServer server) {
        server.route("report", new ReportEndpoint());
        server.route("images/", new ImageEndpoint());
        server.route("user/info", new UserInfoEndpoint());
        server.route("community/features", new FeaturesEndpoint());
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
        server.route("account/login/sns", new SnsLoginEndpoint());
        server.route("account/profile/update", new ProfileEndpoint());
        server.route("message/latest", new MessageEndpoint("latest"));
        server.route("message/list", new MessageEndpoint("list"));
        server.route("message/read", new MessageEndpoint("read"));
        server.route("message/dismiss", new MessageEndpoint("dismiss"));
        server.route("message/reward", new MessageEndpoint("reward"));
        server.route("message/delete", new MessageEndpoint("delete"));
        server.route("message/clear", new MessageEndpoint("clear"));
        server.route("topic/topped", new TopicListEndpoint("topped"));
        server.route("topic/category", new TopicListEndpoint("category"));
        server.route("topic/search", new TopicListEndpoint("search"));
        server.route("topic/summaries", new TopicSummariesEndpoint());
        server.route("topic/like", new TopicMarkEndpoint("likes", "like_count", true, false));
        server.route("topic/unlike", new TopicMarkEndpoint("likes", "like_count", false, false));
        server.route("topic/favorite", new TopicMarkEndpoint("favorites", "favorite_count", true, false));
        server.route("topic/unfavorite", new TopicMarkEndpoint("favorites", "favorite_count", false, false));
        server.route("reply/like", new TopicMarkEndpoint("reply_likes", "like_count", true, true));
        server.route("reply/unlike", new TopicMarkEndpoint("reply_likes", "like_count", false, true));
        server.route("topic/delete", new TopicDeleteEndpoint());
        server.route("topic/report", new TopicReportEndpoint());
        server.route("topic/settings", new TopicSettingsEndpoint());
        server.route("search/suggestions", new SearchSuggestionsEndpoint());
        server.route("topic/create", new TopicCreateEndpoint());
        server.route("reply/create", new ReplyCreateEndpoint());
        server.route("reply/list", new ReplyListEndpoint());
        server.route("video/create", new VideoCreateEndpoint());
        server.route("video/upload", new VideoUploadEndpoint());
        server.route("video/status", new VideoStatusEndpoint());
    }
}
