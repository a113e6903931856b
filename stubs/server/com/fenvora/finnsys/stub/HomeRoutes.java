package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the advisor portal's home-screen services (master.service.asp svc home, pandl, xirr,
 * newsandarticles, fundrecom, notiflist). Answers are computed from the request and the data:
 * schemes (NAVs), holdings, transactions, articles, recommendations, risk profiles and
 * notifications in portfolio.json; goals and cart items, transaction accounts (NSE IINs, MFU CANs,
 * BSE codes) and messages sent to the client as the other areas record them. Every service checks
 * log/pwd against the users (a wrong pair answers code 0 with responsecode -1, as an ended
 * session) and serves only the investors of the user's group: invid, else group_id, else the
 * user's own investor.
 */
class HomeRoutes {

    private static final String DATE = "dd-MMM-yyyy";

    /** Highest scheme risk_id (1 Low to 6 Very High) that suits each risk profile (1 to 4). */
    private static final int[] SUITABLE_SCHEME_RISK = {0, 3, 4, 6, 6};

    static void register(StubServer stub) {
        stub.service("home", request -> answer(stub, request, (user, ids) -> home(stub, ids)));
        stub.service("pandl", request -> answer(stub, request, (user, ids) -> profitAndLoss(stub, ids)));
        stub.service("xirr", request -> answer(stub, request, (user, ids) -> xirr(stub, ids)));
        stub.service("newsandarticles", request -> answer(stub, request, (user, ids) -> articles(stub, request)));
        stub.service("fundrecom", request -> answer(stub, request, (user, ids) -> recommendations(stub, request)));
        stub.service("notiflist", request -> answer(stub, request, (user, ids) -> notifications(stub, user)));
    }

    interface Service {
        JsonObject answer(JsonObject user, List<String> investorIds) throws Exception;
    }

    /**
     * Checks the user (log/pwd) and the investors asked for (invid, else group_id, else the user's
     * own investor), then lets the service answer. The portfolio routes answer the same way.
     */
    static Object answer(StubServer stub, StubServer.Request request, Service service) throws Exception {
        JsonObject user = null;
        for (JsonElement element : stub.data.getAsJsonArray("users")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("username").getAsString().equals(request.param("log"))
                    && candidate.get("password").getAsString().equals(request.param("pwd"))) {
                user = candidate;
            }
        }
        if (user == null) {
            JsonObject reply = reply(0, "Invalid login");
            reply.addProperty("responsecode", "-1");
            return reply;
        }
        String groupId = user.get("groupId").getAsString();
        List<String> ids = new ArrayList<>();
        if (!request.param("invid").isEmpty()) {
            JsonObject investor = LoginRoutes.investor(stub, request.param("invid"));
            if (investor == null || !groupId.equals(investor.get("groupId").getAsString())) {
                return reply(0, "Investor " + request.param("invid") + " is not in your group");
            }
            ids.add(request.param("invid"));
        } else if (!request.param("group_id").isEmpty()) {
            if (!groupId.equals(request.param("group_id"))) {
                return reply(0, "Group " + request.param("group_id") + " is not yours");
            }
            for (JsonElement element : stub.data.getAsJsonArray("investors")) {
                if (groupId.equals(element.getAsJsonObject().get("groupId").getAsString())) {
                    ids.add(element.getAsJsonObject().get("INV_ID").getAsString());
                }
            }
        } else {
            ids.add(user.get("investorId").getAsString());
        }
        return service.answer(user, ids);
    }

    /**
     * The investor's home state: goal and cart counts, risk profile, whether switch and sell are
     * allowed (only with holdings to switch or sell) and the transaction accounts the investor has
     * on each platform (inv_iin_list, inv_can_list, inv_code_list).
     */
    private static JsonObject home(StubServer stub, List<String> ids) {
        String id = ids.get(0);
        JsonObject reply = reply(1, null);
        reply.addProperty("goal", String.valueOf(count(stub, id, "goals")));
        reply.addProperty("cart", String.valueOf(count(stub, id, "cart")));
        JsonObject profiles = stub.data.getAsJsonObject("risk_profiles");
        JsonObject names = stub.data.getAsJsonObject("risk_names");
        String riskId = profiles.has(id) ? profiles.get(id).getAsString() : "";
        reply.addProperty("risk_id", riskId);
        reply.addProperty("risk_name", names.has(riskId) ? names.get(riskId).getAsString() : "");
        boolean holds = list(stub, "holdings", id).size() > 0;
        reply.addProperty("allowswitch", String.valueOf(holds));
        reply.addProperty("allowsell", String.valueOf(holds));

        java.util.Set<String> iins = new java.util.LinkedHashSet<>();
        java.util.Set<String> cans = new java.util.LinkedHashSet<>();
        java.util.Set<String> codes = new java.util.LinkedHashSet<>();
        if (stub.data.has("nse_clients")) {
            for (java.util.Map.Entry<String, JsonElement> entry : stub.data.getAsJsonObject("nse_clients").entrySet()) {
                if (belongsTo(entry.getValue(), id)) {
                    iins.add(entry.getKey());
                }
            }
        }
        for (JsonObject record : records(stub, "mfu_cans", id)) {
            cans.add(first(record, "CAN_ID", "can"));
        }
        for (JsonObject record : records(stub, "bse_codes", id)) {
            codes.add(first(record, "client_code", "bse_code", "code", "CODE"));
        }
        for (JsonObject record : records(stub, "txn_accounts", id)) {
            String gateway = first(record, "GW");
            if ("NSE".equalsIgnoreCase(gateway)) {
                iins.add(first(record, "IIN"));
            } else if ("MFU".equalsIgnoreCase(gateway)) {
                cans.add(first(record, "CAN", "CAN_ID"));
            } else if ("BSE".equalsIgnoreCase(gateway)) {
                codes.add(first(record, "CODE"));
            }
        }
        reply.add("inv_iin_list", accounts("iin", iins));
        reply.add("inv_can_list", accounts("can", cans));
        reply.add("inv_code_list", accounts("client_code", codes));
        return reply;
    }

    /**
     * Profit and loss, one row per holding: currval is units times the scheme's NAV, purcost the
     * holding's purchase cost, pl their difference plus dividends paid out; cagr is the XIRR of the
     * same investors (as "12.34%").
     */
    private static JsonObject profitAndLoss(StubServer stub, List<String> ids) {
        JsonArray results = new JsonArray();
        for (String id : ids) {
            String name = LoginRoutes.investor(stub, id).get("INV_NAME").getAsString();
            for (JsonElement element : list(stub, "holdings", id)) {
                JsonObject holding = element.getAsJsonObject();
                JsonObject scheme = scheme(stub, holding.get("scheme_id").getAsString());
                double nav = scheme.get("nav").getAsDouble();
                double units = holding.get("units").getAsDouble();
                double currval = units * nav;
                double purcost = holding.get("purchase_cost").getAsDouble();
                double divp = holding.has("dividend_payout") ? holding.get("dividend_payout").getAsDouble() : 0;
                JsonObject row = new JsonObject();
                row.addProperty("inv_id", id);
                row.addProperty("inv_name", name);
                row.addProperty("scheme_id", holding.get("scheme_id").getAsString());
                row.addProperty("schemename", scheme.get("scheme_name").getAsString());
                row.addProperty("folio", holding.get("folio").getAsString());
                row.addProperty("units", String.format(Locale.ENGLISH, "%.3f", units));
                row.addProperty("nav", String.format(Locale.ENGLISH, "%.4f", nav));
                row.addProperty("navdate", scheme.get("nav_date").getAsString());
                row.addProperty("purcost", amount(purcost));
                row.addProperty("currval", amount(currval));
                row.addProperty("divp", amount(divp));
                row.addProperty("pl", amount(currval + divp - purcost));
                results.add(row);
            }
        }
        JsonObject reply = reply(1, null);
        reply.add("results", results);
        Double rate = xirrRate(stub, ids);
        reply.addProperty("cagr", rate == null ? "" : percent(rate));
        return reply;
    }

    /** XIRR of the investors' cash flows (purchases out, redemptions and payouts in, the value of the holdings and the My Purse folio in). */
    private static JsonObject xirr(StubServer stub, List<String> ids) {
        Double rate = xirrRate(stub, ids);
        JsonObject reply = reply(1, null);
        reply.addProperty("xirr", rate == null ? "0" : percent(rate));
        return reply;
    }

    private static Double xirrRate(StubServer stub, List<String> ids) {
        List<Date> dates = new ArrayList<>();
        List<Double> flows = new ArrayList<>();
        double value = 0;
        for (String id : ids) {
            for (JsonElement element : list(stub, "transactions", id)) {
                JsonObject txn = element.getAsJsonObject();
                String type = txn.get("txntype").getAsString().toUpperCase(Locale.ENGLISH);
                double amount = txn.get("amount").getAsDouble();
                if (type.contains("REINVEST")) {
                    continue;
                }
                boolean moneyIn = "Sell".equalsIgnoreCase(txn.get("txnnature").getAsString())
                        || type.contains("PAYOUT");
                dates.add(date(txn.get("txndate").getAsString()));
                flows.add(moneyIn ? amount : -amount);
            }
            for (JsonElement element : list(stub, "holdings", id)) {
                JsonObject holding = element.getAsJsonObject();
                value += holding.get("units").getAsDouble()
                        * scheme(stub, holding.get("scheme_id").getAsString()).get("nav").getAsDouble();
            }
            // The My Purse folio (mypurse.json), whose transactions join the investor's at start.
            if (stub.data.has("mypurse")) {
                JsonObject purse = stub.data.getAsJsonObject("mypurse");
                for (JsonElement element : purse.getAsJsonArray("folios")) {
                    if (belongsTo(element, id)) {
                        value += element.getAsJsonObject().get("units").getAsDouble()
                                * scheme(stub, purse.get("scheme_id").getAsString()).get("nav").getAsDouble();
                    }
                }
            }
        }
        if (flows.isEmpty() || value <= 0) {
            return null;
        }
        dates.add(date(stub.data.get("valuation_date").getAsString()));
        flows.add(value);
        return solveXirr(dates, flows);
    }

    /** The yearly rate r with sum(flow / (1 + r)^(days / 365)) = 0, by bisection. */
    static Double solveXirr(List<Date> dates, List<Double> flows) {
        long start = dates.get(0).getTime();
        for (Date date : dates) {
            start = Math.min(start, date.getTime());
        }
        double low = -0.99, high = 10;
        double fLow = npv(low, start, dates, flows), fHigh = npv(high, start, dates, flows);
        if (Math.signum(fLow) == Math.signum(fHigh)) {
            return null;
        }
        for (int i = 0; i < 200; i++) {
            double mid = (low + high) / 2;
            double fMid = npv(mid, start, dates, flows);
            if (Math.signum(fMid) == Math.signum(fLow)) {
                low = mid;
                fLow = fMid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    private static double npv(double rate, long start, List<Date> dates, List<Double> flows) {
        double sum = 0;
        for (int i = 0; i < flows.size(); i++) {
            double years = (dates.get(i).getTime() - start) / 86_400_000d / 365d;
            sum += flows.get(i) / Math.pow(1 + rate, years);
        }
        return sum;
    }

    /** Posts, latest first; for_dashboard=1 gives only the latest. */
    private static JsonObject articles(StubServer stub, StubServer.Request request) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : stub.data.getAsJsonArray("articles")) {
            posts.add(element.getAsJsonObject());
        }
        posts.sort((a, b) -> date(b.get("date").getAsString()).compareTo(date(a.get("date").getAsString())));
        JsonArray array = new JsonArray();
        for (JsonObject post : posts) {
            array.add(post);
            if ("1".equals(request.param("for_dashboard"))) {
                break;
            }
        }
        JsonObject reply = reply(1, null);
        reply.add("posts", array);
        return reply;
    }

    /**
     * Recommended categories (catg_id, catg_name, schemelist of scheme ids). With a risk profile
     * (risk_id 1 to 4) each category tells whether it suits that profile, and its schemes that suit
     * it come first.
     */
    private static JsonObject recommendations(StubServer stub, StubServer.Request request) {
        int limit = 6;
        String riskId = request.param("risk_id");
        if (riskId.matches("[1-4]")) {
            limit = SUITABLE_SCHEME_RISK[Integer.parseInt(riskId)];
        }
        JsonArray recom = new JsonArray();
        for (JsonElement element : stub.data.getAsJsonArray("recommendations")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            List<JsonElement> suitable = new ArrayList<>();
            List<JsonElement> others = new ArrayList<>();
            for (JsonElement schemeId : category.getAsJsonArray("schemelist")) {
                JsonObject scheme = scheme(stub, schemeId.getAsString());
                (scheme.get("risk_id").getAsInt() <= limit ? suitable : others).add(schemeId);
            }
            JsonArray schemeList = new JsonArray();
            suitable.forEach(schemeList::add);
            others.forEach(schemeList::add);
            category.add("schemelist", schemeList);
            category.addProperty("suitable", !suitable.isEmpty());
            recom.add(category);
        }
        JsonObject reply = reply(1, null);
        reply.add("recom", recom);
        return reply;
    }

    /**
     * The user's inbox, latest first: the notifications in portfolio.json and the messages sent to
     * the client (client_messages, recorded by svc msgtoclient) for this user.
     */
    private static JsonObject notifications(StubServer stub, JsonObject user) {
        String username = user.get("username").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (String key : new String[]{"notifications", "client_messages"}) {
            if (!stub.data.has(key) || !stub.data.get(key).isJsonArray()) {
                continue;
            }
            for (JsonElement element : stub.data.getAsJsonArray(key)) {
                JsonObject message = element.getAsJsonObject();
                if (!username.equals(first(message, "log", "username"))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("ntitle", first(message, "ntitle", "title"));
                row.addProperty("nbody", first(message, "nbody", "body"));
                row.addProperty("ndate", first(message, "ndate", "date", "sent_on"));
                row.addProperty("msgtyp", first(message, "msgtyp"));
                found.add(row);
            }
        }
        found.sort((a, b) -> Long.compare(sentOn(b.get("ndate").getAsString()), sentOn(a.get("ndate").getAsString())));
        JsonArray results = new JsonArray();
        found.forEach(results::add);
        JsonObject reply = reply(1, null);
        reply.add("results", results);
        return reply;
    }

    /** A message's date (dd-MMM-yyyy, or dd/MM/yyyy as msgtoclient records it) in ms; 0 when neither. */
    private static long sentOn(String text) {
        Date date = date(text);
        if (date == null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                format.setLenient(false);
                date = format.parse(text);
            } catch (ParseException e) {
                return 0;
            }
        }
        return date.getTime();
    }

    private static JsonArray accounts(String key, java.util.Set<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            if (!value.isEmpty()) {
                JsonObject account = new JsonObject();
                account.addProperty(key, value);
                array.add(account);
            }
        }
        return array;
    }

    /** Records of an array in the data that belong to the investor (see belongsTo). */
    private static List<JsonObject> records(StubServer stub, String key, String investorId) {
        List<JsonObject> found = new ArrayList<>();
        if (stub.data.has(key) && stub.data.get(key).isJsonArray()) {
            for (JsonElement element : stub.data.getAsJsonArray(key)) {
                if (belongsTo(element, investorId)) {
                    found.add(element.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** How many records the investor has in the array (or investor-keyed object of arrays) under key. */
    private static int count(StubServer stub, String investorId, String key) {
        if (!stub.data.has(key)) {
            return 0;
        }
        JsonElement value = stub.data.get(key);
        if (value.isJsonObject()) {
            JsonElement mine = value.getAsJsonObject().get(investorId);
            return mine != null && mine.isJsonArray() ? mine.getAsJsonArray().size() : 0;
        }
        return records(stub, key, investorId).size();
    }

    /** Whether a record names the investor under one of the usual keys. */
    private static boolean belongsTo(JsonElement element, String investorId) {
        if (!element.isJsonObject()) {
            return false;
        }
        return investorId.equals(first(element.getAsJsonObject(), "inv_id", "invid", "INV_ID", "investor_id", "investorId"));
    }

    private static String first(JsonObject record, String... keys) {
        for (String key : keys) {
            if (record.has(key) && !record.get(key).isJsonNull()) {
                return record.get(key).getAsString();
            }
        }
        return "";
    }

    private static JsonArray list(StubServer stub, String key, String investorId) {
        JsonObject byInvestor = stub.data.getAsJsonObject(key);
        return byInvestor.has(investorId) ? byInvestor.getAsJsonArray(investorId) : new JsonArray();
    }

    private static JsonObject scheme(StubServer stub, String schemeId) {
        for (String key : new String[]{"schemes", "wrapper_schemes"}) {
            if (stub.data.has(key)) {
                for (JsonElement element : stub.data.getAsJsonArray(key)) {
                    if (element.getAsJsonObject().get("scheme_id").getAsString().equals(schemeId)) {
                        return element.getAsJsonObject();
                    }
                }
            }
        }
        throw new IllegalStateException("no scheme " + schemeId);
    }

    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String amount(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    private static String percent(double rate) {
        return String.format(Locale.ENGLISH, "%.2f%%", rate * 100);
    }

    static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (message != null) {
            reply.addProperty("message", message);
        }
        return reply;
    }
}
