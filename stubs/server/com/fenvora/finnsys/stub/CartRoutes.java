package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the advisor portal's cart, goal and gateway services (master.service.asp svc
 * getcart, deletecart, setgoal, gettxngw), which can't be had here. Data in stubs/data/cart.json:
 * the cart items of each investor ("cart", by INV_ID, schemes named from the portfolio data's
 * "schemes"), the goals saved ("goals"), the transaction gateway of each advisor ("txn_gateways",
 * by ARN: GWNAME picks NSE, MFU or BSE, the rest are its credentials) and the accounts the portal
 * holds for each investor ("txn_accounts"; NSE rows are filled from the NSE client master
 * "nse_clients"). Accounts that the new-client screens save ("nse_iins", "bse_codes") and the MFU
 * CANs ("mfu_cans") are listed too. Deleting items removes them from "cart", saving a goal adds
 * to "goals", so later answers show both.
 *
 * Every reply is {"code", "message", ...}; a login that does not match a user, or an investor
 * outside the user's group, gets code 2.
 */
class CartRoutes {

    static void register(StubServer stub) {
        stub.service("getcart", request -> {
            synchronized (stub.data) {
                JsonObject investor = investor(stub, request);
                if (investor == null) {
                    return reply(2, "Invalid login");
                }
                return cart(stub, investor);
            }
        });

        stub.service("deletecart", request -> {
            synchronized (stub.data) {
                JsonObject investor = investor(stub, request);
                if (investor == null) {
                    return reply(2, "Invalid login");
                }
                Set<String> ids = new HashSet<>(Arrays.asList(request.param("del").split(",")));
                JsonArray cart = stub.data.getAsJsonArray("cart");
                for (int i = cart.size() - 1; i >= 0; i--) {
                    JsonObject item = cart.get(i).getAsJsonObject();
                    if (text(item, "INV_ID").equals(text(investor, "INV_ID")) && ids.contains(text(item, "id"))) {
                        cart.remove(i);
                    }
                }
                return cart(stub, investor);
            }
        });

        stub.service("setgoal", request -> {
            synchronized (stub.data) {
                JsonObject investor = investor(stub, request);
                if (investor == null) {
                    return reply(2, "Invalid login");
                }
                String type = request.param("goal_type");
                String name = request.param("goal_name").trim();
                if (!type.matches("[1-4]")) {
                    return reply(0, "Unknown goal type '" + type + "'");
                }
                if (name.isEmpty()) {
                    return reply(0, "The goal needs a name");
                }
                BigDecimal amount = number(request.param("goal_amount"));
                if (amount == null || amount.signum() <= 0) {
                    return reply(0, "The goal amount must be above zero");
                }
                if (!request.param("goal_years").matches("[0-9]{1,2}") || Integer.parseInt(request.param("goal_years")) == 0) {
                    return reply(0, "The years to the goal must be between 1 and 99");
                }
                int years = Integer.parseInt(request.param("goal_years"));
                JsonArray goals = stub.data.getAsJsonArray("goals");
                long id = 1;
                for (JsonElement element : goals) {
                    id = Math.max(id, element.getAsJsonObject().get("goal_id").getAsLong() + 1);
                }
                JsonObject goal = new JsonObject();
                goal.addProperty("goal_id", id);
                goal.add("INV_ID", investor.get("INV_ID"));
                goal.addProperty("goal_type", Integer.parseInt(type));
                goal.addProperty("goal_name", name);
                goal.addProperty("goal_amount", amount.toPlainString());
                goal.addProperty("goal_years", years);
                goal.addProperty("target_year", LocalDate.now().getYear() + years);
                goal.addProperty("created_on", LocalDate.now().toString());
                goals.add(goal);

                JsonArray results = new JsonArray();
                for (JsonElement element : goals) {
                    if (text(element.getAsJsonObject(), "INV_ID").equals(text(investor, "INV_ID"))) {
                        results.add(element);
                    }
                }
                JsonObject reply = reply(1, "Goal " + name + " saved");
                reply.addProperty("goal_id", id);
                reply.add("results", results);
                return reply;
            }
        });

        stub.service("gettxngw", request -> {
            synchronized (stub.data) {
                JsonObject user = NewClientRoutes.user(stub, request.param("log"), request.param("pwd"));
                JsonObject investor = investor(stub, request);
                if (user == null || investor == null) {
                    return reply(2, "Invalid login");
                }
                JsonElement gateway = stub.data.getAsJsonObject("txn_gateways").get(text(user, "arn"));
                if (gateway == null || text(gateway.getAsJsonObject(), "GWNAME").isEmpty()) {
                    return reply(0, "Transaction gateway is not configured for ARN " + text(user, "arn"));
                }
                JsonObject result = gateway.getAsJsonObject().deepCopy();
                String gwName = text(result, "GWNAME").toUpperCase();
                String group = text(investor, "groupId");
                if ("NSE".equals(gwName)) {
                    result.add("INV_IIN_LIST", nseAccounts(stub, group));
                } else if ("MFU".equals(gwName)) {
                    result.add("INV_CAN_LIST", groupRows(stub, "mfu_cans", group));
                } else {
                    JsonArray codes = new JsonArray();
                    for (JsonElement account : stub.data.getAsJsonArray("txn_accounts")) {
                        JsonObject row = account.getAsJsonObject();
                        if ("BSE".equals(text(row, "GW")) && inGroup(stub, row, group)) {
                            JsonObject copy = row.deepCopy();
                            copy.remove("GW");
                            codes.add(copy);
                        }
                    }
                    codes.addAll(groupRows(stub, "bse_codes", group));
                    result.add("INV_CODE_LIST", codes);
                }
                JsonArray results = new JsonArray();
                results.add(result);
                JsonObject reply = reply(1, "");
                reply.add("results", results);
                return reply;
            }
        });
    }

    /** The investor's cart, items named from the schemes: code 1 with "results", or 0 when empty. */
    private static JsonObject cart(StubServer stub, JsonObject investor) {
        JsonArray results = new JsonArray();
        for (JsonElement element : stub.data.getAsJsonArray("cart")) {
            JsonObject item = element.getAsJsonObject();
            if (!text(item, "INV_ID").equals(text(investor, "INV_ID"))) {
                continue;
            }
            JsonObject row = item.deepCopy();
            JsonObject scheme = scheme(stub, text(item, "prod_code"));
            row.addProperty("prod_name", text(scheme, "scheme_name"));
            row.addProperty("amc_code", text(scheme, "amc_id"));
            if (!text(item, "tgt_prod_code").isEmpty()) {
                row.addProperty("tgt_prod_name", text(scheme(stub, text(item, "tgt_prod_code")), "scheme_name"));
                row.addProperty("tgt_reinv_flag", "IDCW".equalsIgnoreCase(text(scheme(stub, text(item, "tgt_prod_code")), "plan")) ? "Y" : "Z");
            }
            for (String key : new String[]{"folio", "txn_amount", "txn_units", "all_units", "sip_amt", "sip_day",
                    "sip_freq", "sip_st_date", "sip_en_date", "tgt_prod_code", "tgt_prod_name", "joint_name1", "joint_name2"}) {
                if (!row.has(key)) {
                    row.addProperty(key, "");
                }
            }
            results.add(row);
        }
        JsonObject reply = reply(results.size() > 0 ? 1 : 0, results.size() > 0 ? "" : "Your cart is empty");
        reply.add("results", results);
        return reply;
    }

    /**
     * The group's NSE accounts as INV_IIN_LIST rows: those the portal holds ("txn_accounts"),
     * named and tagged from their client master record, then those saved by the new-client screens
     * ("nse_iins").
     */
    private static JsonArray nseAccounts(StubServer stub, String group) {
        JsonArray rows = new JsonArray();
        Set<String> listed = new HashSet<>();
        for (JsonElement element : stub.data.getAsJsonArray("txn_accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (!"NSE".equals(text(account, "GW")) || !inGroup(stub, account, group)) {
                continue;
            }
            JsonObject client = NseRoutes.client(stub, text(account, "IIN"));
            String name = client == null ? text(LoginRoutes.investor(stub, text(account, "INV_ID")), "INV_NAME")
                    : (text(client, "primary_holder_first_name") + " " + text(client, "primary_holder_last_name")).trim();
            String tag = name;
            for (String holder : new String[]{"second_holder", "third_holder"}) {
                String joint = (text(client, holder + "_first_name") + " " + text(client, holder + "_last_name")).trim();
                if (!joint.isEmpty()) {
                    tag += " joint " + joint;
                }
            }
            JsonObject row = new JsonObject();
            row.add("INV_ID", account.get("INV_ID"));
            row.addProperty("INV_NAME", name);
            row.addProperty("IIN", text(account, "IIN"));
            row.addProperty("IS_IIN_ACTIVE", client != null && "ACTIVE".equalsIgnoreCase(text(client, "client_status")) ? "Y" : "N");
            row.addProperty("IIN_TAG", tag);
            rows.add(row);
            listed.add(text(account, "IIN"));
        }
        for (JsonElement element : groupRows(stub, "nse_iins", group)) {
            if (listed.add(text(element.getAsJsonObject(), "IIN"))) {
                rows.add(element);
            }
        }
        return rows;
    }

    /** The rows of an array in the data whose INV_ID is an investor of the group. */
    private static JsonArray groupRows(StubServer stub, String key, String group) {
        JsonArray rows = new JsonArray();
        if (stub.data.has(key)) {
            for (JsonElement element : stub.data.getAsJsonArray(key)) {
                if (inGroup(stub, element.getAsJsonObject(), group)) {
                    rows.add(element);
                }
            }
        }
        return rows;
    }

    private static boolean inGroup(StubServer stub, JsonObject row, String group) {
        JsonObject investor = LoginRoutes.investor(stub, text(row, "INV_ID"));
        return investor != null && group.equals(text(investor, "groupId"));
    }

    /** The investor invid (or the user's own) when log / pwd match a user of its group, else null. */
    private static JsonObject investor(StubServer stub, StubServer.Request request) {
        JsonObject user = NewClientRoutes.user(stub, request.param("log"), request.param("pwd"));
        if (user == null) {
            return null;
        }
        String id = request.param("invid").isEmpty() ? text(user, "investorId") : request.param("invid");
        JsonObject investor = LoginRoutes.investor(stub, id);
        return investor != null && text(investor, "groupId").equals(text(user, "groupId")) ? investor : null;
    }

    private static JsonObject scheme(StubServer stub, String schemeId) {
        if (stub.data.has("schemes")) {
            for (JsonElement element : stub.data.getAsJsonArray("schemes")) {
                if (text(element.getAsJsonObject(), "scheme_id").equals(schemeId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
