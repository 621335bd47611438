package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.List;

/**
 * report: keeps a fault report (source, category, action, label, detail) and answers its id.
 */
class ReportEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        request.param("category");
        List<JSONObject> reports = data.table("reports");
        reports.add(new JSONObject(request.params));
        return new JSONObject().put("id", reports.size());
    }
}
