package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * report: keeps a fault report (source, category, action, label, detail) and answers its id.
 */
class ReportEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        request.param("category");
        data.reports.add(new JSONObject(request.params));
        return new JSONObject().put("id", data.reports.size());
    }
}
