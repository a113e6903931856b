package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in routes of the advisor wrapper: the advisor lookup (getArnInfo.php, by ARN or by the
 * advisor's mobile) and the app version check (app.versions.php).
 */
class AppRoutes {

    static void register(StubServer stub) {
        stub.route("/wrapper/getArnInfo.php", request -> {
            String arn = request.param("arn");
            String mob = request.param("mob");
            JsonObject reply = new JsonObject();
            JsonArray result = new JsonArray();
            for (JsonElement element : stub.data.getAsJsonArray("advisors")) {
                JsonObject advisor = element.getAsJsonObject();
                boolean match = !arn.isEmpty() ? arn.equalsIgnoreCase(advisor.get("ARN_no").getAsString())
                        : !mob.isEmpty() && mob.equals(advisor.get("mob").getAsString());
                if (match) {
                    JsonObject row = advisor.deepCopy();
                    // The advisor's site is this server, so the app's base URL reaches it.
                    row.addProperty("url", request.origin);
                    row.addProperty("logo_url", request.origin + "/logo.png");
                    result.add(row);
                }
            }
            reply.addProperty("code", result.size() > 0 ? 1 : 0);
            reply.add("result", result);
            return reply;
        });

        stub.route("/wrapper/app.versions.php", request -> {
            JsonObject app = stub.data.getAsJsonObject("app");
            String version = request.param("dver");
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.addProperty("latest_version", app.get("latest_version").getAsString());
            reply.addProperty("update_available", compare(version, app.get("latest_version").getAsString()) < 0);
            reply.addProperty("is_force_update", compare(version, app.get("minimum_version").getAsString()) < 0);
            return reply;
        });
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
