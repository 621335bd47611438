/*
 * Logs a fault as one error line and, if a server address is set, also sends its five fields as
 * parameters of a "report" request.
 */
package com.elmetia.report;

import com.elmetia.network.RequestHelper;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.util.KTLog;

/**
 * Reports faults that the SDK meets: to the log, and to the community server's "report" endpoint
 * when a server address is set. Never throws.
 */
public class Reporter {
    public static void report(Class<?> source, String category, String action, String label, String detail) {
        try {
            // A null source is logged and sent as an empty name; other null arguments print as
            // "null" in the log line.
            String name = source == null ? "" : source.getName();
            KTLog.e("KTReporter", name + " " + category + "/" + action + "/" + label + ": " + detail);
            if (RequestHelper.getServerUrl() != null) {
                RequestHelper.run(new KTHttpRequest("report", null, null).addParam("source", name)
                        .addParam("category", category).addParam("action", action).addParam("label", label)
                        .addParam("detail", detail));
            }
        } catch (Exception e) {
            // Any Exception from logging or from building and running the request is logged at
            // debug level and swallowed.
            KTLog.d("KTReporter", "report failed", e);
        }
    }
}
