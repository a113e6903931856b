/*
 * Registers handlers on the StubServer, one per named service plus a route under /mftools/json/
 * that answers only master.scheme.php and gives 404 for any other name. Each named service goes
 * through HomeRoutes.answer, which supplies the user and the investor ids that the handler reads
 * from stub.data. The referral, support-mail and risk-profile handlers write into that same shared
 * data, so later requests see their changes. A holding, plan or transaction whose scheme_id is in
 * neither schemes nor wrapper_schemes makes scheme() throw IllegalStateException instead of
 * producing a reply. Dates are parsed strictly as dd-MMM-yyyy with English month names.
 */
package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the advisor portal's portfolio and account services (master.service.asp svc
 * portfolio, gettxns, mailtoadmin, referclient, riskprofiling.change, sipstp, swpstp, stpreport) and
 * the wrapper's scheme master (mftools/json/master.scheme.php). Answers are computed from the
 * request and the data: schemes, holdings, transactions and recommendations in portfolio.json,
 * SIPs, SWPs, STPs, extra schemes, support mails and referrals in reports.json. Every service
 * checks log/pwd against the users (a wrong pair answers responsecode -1, as an ended session)
 * and serves only the investors of the user's group.
 */
class PortfolioRoutes {

    private static final String DATE = "dd-MMM-yyyy";

    static void register(StubServer stub) {
        stub.service("portfolio", request -> HomeRoutes.answer(stub, request, (user, ids) -> portfolio(stub, ids)));
        stub.service("gettxns", request -> HomeRoutes.answer(stub, request, (user, ids) -> transactions(stub, request, ids)));
        stub.service("mailtoadmin", request -> HomeRoutes.answer(stub, request, (user, ids) -> mailToAdmin(stub, request, user)));
        stub.service("referclient", request -> HomeRoutes.answer(stub, request, (user, ids) -> referClient(stub, request, user)));
        stub.service("riskprofiling.change", request -> HomeRoutes.answer(stub, request, (user, ids) -> riskProfile(stub, request, ids)));
        stub.service("sipstp", request -> HomeRoutes.answer(stub, request, (user, ids) -> systematic(stub, ids, "sips", "sipdata")));
        stub.service("swpstp", request -> HomeRoutes.answer(stub, request, (user, ids) -> systematic(stub, ids, "swps", "swpdata")));
        stub.service("stpreport", request -> HomeRoutes.answer(stub, request, (user, ids) -> stpReport(stub, ids)));
        stub.route("/mftools/json/*", request -> {
            String service = request.path.substring(request.path.lastIndexOf('/') + 1);
            if (!service.equals("master.scheme.php")) {
                return StubServer.error(404, "no service " + service);
            }
            return schemeMaster(stub, request);
        });
    }

    /**
     * Folio-wise portfolio: one data entry per investor, one subdata row per holding, amounts as
     * text with Indian grouping. cval is units times the scheme's NAV; pur, sin, sout and red sum
     * the folio's transactions (purchases and SIPs, switch-ins, switch-outs, redemptions; a
     * holding without transactions counts its purchase cost as purchase); divr and divp are the
     * holding's dividends.
     */
    private static JsonObject portfolio(StubServer stub, List<String> ids) {
        JsonArray data = new JsonArray();
        int rows = 0;
        for (String id : ids) {
            JsonArray holdings = list(stub, "holdings", id);
            if (holdings.size() == 0) {
                continue;
            }
            JsonArray subdata = new JsonArray();
            double investorValue = 0;
            for (JsonElement element : holdings) {
                JsonObject holding = element.getAsJsonObject();
                JsonObject scheme = scheme(stub, holding.get("scheme_id").getAsString());
                double nav = scheme.get("nav").getAsDouble();
                double units = holding.get("units").getAsDouble();
                double cval = units * nav;
                double pur = 0, sin = 0, sout = 0, red = 0;
                int txns = 0;
                for (JsonElement t : list(stub, "transactions", id)) {
                    JsonObject txn = t.getAsJsonObject();
                    if (!txn.get("scheme_id").getAsString().equals(holding.get("scheme_id").getAsString())
                            || !txn.get("folio").getAsString().equals(holding.get("folio").getAsString())) {
                        continue;
                    }
                    txns++;
                    String type = txn.get("txntype").getAsString().toUpperCase(Locale.ENGLISH);
                    double amount = txn.get("amount").getAsDouble();
                    if (type.contains("DIVIDEND") || type.contains("IDCW")) {
                        continue;
                    } else if (type.contains("SWITCH IN") || type.contains("STP IN")) {
                        sin += amount;
                    } else if (type.contains("SWITCH OUT") || type.contains("STP OUT")) {
                        sout += amount;
                    } else if ("Sell".equalsIgnoreCase(txn.get("txnnature").getAsString())) {
                        red += amount;
                    } else {
                        pur += amount;
                    }
                }
                if (txns == 0) {
                    pur = holding.get("purchase_cost").getAsDouble();
                }
                double divr = holding.get("dividend_reinvest").getAsDouble();
                double divp = holding.get("dividend_payout").getAsDouble();
                JsonObject row = new JsonObject();
                row.addProperty("scheme_id", holding.get("scheme_id").getAsString());
                row.addProperty("scheme_name", scheme.get("scheme_name").getAsString());
                row.addProperty("asset_type", scheme.get("asset_type").getAsString());
                row.addProperty("folio", holding.get("folio").getAsString());
                row.addProperty("units", String.format(Locale.ENGLISH, "%.3f", units));
                row.addProperty("nav", String.format(Locale.ENGLISH, "%.4f", nav));
                row.addProperty("nav_date", scheme.get("nav_date").getAsString());
                row.addProperty("cval", amount(cval));
                row.addProperty("pur", amount(pur));
                row.addProperty("sin", amount(sin));
                row.addProperty("sout", amount(sout));
                row.addProperty("red", amount(red));
                row.addProperty("divr", amount(divr));
                row.addProperty("divp", amount(divp));
                row.addProperty("gain", amount(cval + red + divp - (pur + sin - sout)));
                subdata.add(row);
                investorValue += cval;
                rows++;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("inv_id", id);
            entry.addProperty("inv_name", LoginRoutes.investor(stub, id).get("INV_NAME").getAsString());
            entry.addProperty("cval", amount(investorValue));
            entry.add("subdata", subdata);
            data.add(entry);
        }
        if (rows == 0) {
            return HomeRoutes.reply(0, "No holdings");
        }
        JsonObject result = new JsonObject();
        result.addProperty("valuation_date", stub.data.get("valuation_date").getAsString());
        result.add("data", data);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject reply = HomeRoutes.reply(1, null);
        reply.add("results", results);
        return reply;
    }

    /**
     * The investors' transactions, latest first, between frdate and todate (dd-MMM-yyyy, both
     * days included) when both are given. txnnature is PURCHASE for money in, REDEMPTION for money
     * out. A date that does not parse, or a start after the end, answers code 2.
     */
    private static JsonObject transactions(StubServer stub, StubServer.Request request, List<String> ids) {
        Date from = null, to = null;
        if (!request.param("frdate").isEmpty() && !request.param("todate").isEmpty()) {
            from = date(request.param("frdate"));
            to = date(request.param("todate"));
            if (from == null || to == null) {
                return HomeRoutes.reply(2, "Dates must be given as " + DATE);
            }
            if (from.after(to)) {
                return HomeRoutes.reply(2, "Start date is after end date");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            for (JsonElement element : list(stub, "transactions", id)) {
                JsonObject txn = element.getAsJsonObject();
                Date day = date(txn.get("txndate").getAsString());
                if (from != null && (day.before(from) || day.after(to))) {
                    continue;
                }
                JsonObject row = txn.deepCopy();
                row.addProperty("txnnature", "Sell".equalsIgnoreCase(txn.get("txnnature").getAsString()) ? "REDEMPTION" : "PURCHASE");
                row.addProperty("inv_name", LoginRoutes.investor(stub, id).get("INV_NAME").getAsString());
                found.add(row);
            }
        }
        found.sort((a, b) -> {
            int byDate = date(b.get("txndate").getAsString()).compareTo(date(a.get("txndate").getAsString()));
            return byDate != 0 ? byDate : Long.compare(b.get("txn_id").getAsLong(), a.get("txn_id").getAsLong());
        });
        JsonArray results = new JsonArray();
        found.forEach(results::add);
        JsonObject reply = HomeRoutes.reply(1, null);
        reply.add("results", results);
        return reply;
    }

    /** A query to the advisor: subject and body are required; it is kept in support_mails. */
    private static JsonObject mailToAdmin(StubServer stub, StubServer.Request request, JsonObject user) {
        String subject = request.param("subject").trim();
        String body = request.param("body").trim();
        if (subject.isEmpty() || body.isEmpty()) {
            return HomeRoutes.reply(0, "Subject and message are required");
        }
        JsonArray mails = array(stub, "support_mails");
        JsonObject mail = new JsonObject();
        mail.addProperty("ticket_id", 91000 + mails.size() + 1);
        mail.addProperty("log", user.get("username").getAsString());
        mail.addProperty("inv_id", user.get("investorId").getAsString());
        mail.addProperty("arn", user.get("arn").getAsString());
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        mail.addProperty("date", new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date()));
        mails.add(mail);
        JsonObject reply = HomeRoutes.reply(1, "Your query has been sent");
        reply.addProperty("ticket_id", mail.get("ticket_id").getAsInt());
        return reply;
    }

    /**
     * A referral: name and a 10-digit mobile are required (code 0 otherwise); a mobile this user
     * already referred answers code 2; the referral is kept in referrals.
     */
    private static JsonObject referClient(StubServer stub, StubServer.Request request, JsonObject user) {
        String name = request.param("toname").trim();
        String mobile = request.param("tomob").trim();
        if (name.isEmpty() || !mobile.matches("\\d{10}")) {
            return HomeRoutes.reply(0, "Name and a 10-digit mobile number are required");
        }
        JsonArray referrals = array(stub, "referrals");
        for (JsonElement element : referrals) {
            JsonObject referral = element.getAsJsonObject();
            if (referral.get("tomob").getAsString().equals(mobile)
                    && referral.get("log").getAsString().equals(user.get("username").getAsString())) {
                return HomeRoutes.reply(2, mobile + " has already been referred");
            }
        }
        JsonObject referral = new JsonObject();
        referral.addProperty("log", user.get("username").getAsString());
        referral.addProperty("arn", user.get("arn").getAsString());
        referral.addProperty("toname", name);
        referral.addProperty("tomob", mobile);
        referral.addProperty("toemail", request.param("toemail").trim());
        referral.addProperty("date", new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date()));
        referrals.add(referral);
        return HomeRoutes.reply(1, "Referral received");
    }

    /**
     * The investor's risk profile (risk_profiles in portfolio.json); with chg_profile=1 it becomes
     * pr_id (1 Conservative to 4 Very Aggressive; another value answers code 0).
     */
    private static JsonObject riskProfile(StubServer stub, StubServer.Request request, List<String> ids) {
        JsonObject profiles = stub.data.getAsJsonObject("risk_profiles");
        JsonObject names = stub.data.getAsJsonObject("risk_names");
        String investorId = ids.get(0);
        if ("1".equals(request.param("chg_profile"))) {
            if (!names.has(request.param("pr_id"))) {
                return HomeRoutes.reply(0, "Unknown risk profile " + request.param("pr_id"));
            }
            profiles.addProperty(investorId, request.param("pr_id"));
        }
        JsonObject reply = HomeRoutes.reply(1, null);
        String riskId = profiles.has(investorId) ? profiles.get(investorId).getAsString() : "";
        reply.addProperty("risk_id", riskId);
        reply.addProperty("risk_name", names.has(riskId) ? names.get(riskId).getAsString() : "");
        return reply;
    }

    /**
     * Active SIPs (sips) or SWPs (swps) of the investors under the key the app reads, each with its
     * scheme's name; debit_day and installment may list several comma-separated values.
     */
    private static JsonObject systematic(StubServer stub, List<String> ids, String dataKey, String replyKey) {
        JsonArray rows = new JsonArray();
        for (String id : ids) {
            for (JsonElement element : list(stub, dataKey, id)) {
                JsonObject plan = element.getAsJsonObject();
                if (!"1".equals(plan.get("isactive").getAsString())) {
                    continue;
                }
                JsonObject row = plan.deepCopy();
                row.addProperty("inv_id", id);
                row.addProperty("inv_name", LoginRoutes.investor(stub, id).get("INV_NAME").getAsString());
                row.addProperty("scheme_name", scheme(stub, plan.get("scheme_id").getAsString()).get("scheme_name").getAsString());
                rows.add(row);
            }
        }
        JsonObject reply = HomeRoutes.reply(1, null);
        reply.add(replyKey, rows);
        return reply;
    }

    /**
     * All STPs of the investors, active or not (isactive "1" or "0"): in_scheme_name is the scheme
     * the money leaves, out_scheme_name the one it goes to.
     */
    private static JsonObject stpReport(StubServer stub, List<String> ids) {
        JsonArray rows = new JsonArray();
        for (String id : ids) {
            for (JsonElement element : list(stub, "stps", id)) {
                JsonObject plan = element.getAsJsonObject();
                JsonObject row = plan.deepCopy();
                row.addProperty("inv_id", id);
                row.addProperty("inv_name", LoginRoutes.investor(stub, id).get("INV_NAME").getAsString());
                row.addProperty("in_scheme_name", scheme(stub, plan.get("from_scheme_id").getAsString()).get("scheme_name").getAsString());
                row.addProperty("out_scheme_name", scheme(stub, plan.get("to_scheme_id").getAsString()).get("scheme_name").getAsString());
                rows.add(row);
            }
        }
        JsonObject reply = HomeRoutes.reply(1, null);
        reply.add("results", rows);
        return reply;
    }

    /**
     * The scheme master: the schemes whose ids are in sid (comma-separated), or whose name holds
     * every word of sname, in the master's field names. Code 0 is success here; an empty result
     * means no such scheme.
     */
    private static JsonObject schemeMaster(StubServer stub, StubServer.Request request) {
        List<JsonObject> all = new ArrayList<>();
        for (String key : new String[]{"schemes", "wrapper_schemes"}) {
            if (stub.data.has(key)) {
                stub.data.getAsJsonArray(key).forEach(e -> all.add(e.getAsJsonObject()));
            }
        }
        JsonArray result = new JsonArray();
        if (!request.param("sid").isEmpty()) {
            for (String sid : request.param("sid").split(",")) {
                for (JsonObject scheme : all) {
                    if (scheme.get("scheme_id").getAsString().equals(sid.trim())) {
                        result.add(master(scheme));
                    }
                }
            }
        } else if (!request.param("sname").trim().isEmpty()) {
            String[] words = request.param("sname").trim().toLowerCase(Locale.ENGLISH).split("\\s+");
            for (JsonObject scheme : all) {
                String name = scheme.get("scheme_name").getAsString().toLowerCase(Locale.ENGLISH);
                boolean match = true;
                for (String word : words) {
                    match &= name.contains(word);
                }
                if (match) {
                    result.add(master(scheme));
                }
            }
        } else {
            JsonObject reply = HomeRoutes.reply(1, "sid or sname is required");
            reply.add("result", result);
            return reply;
        }
        JsonObject reply = HomeRoutes.reply(0, null);
        reply.add("result", result);
        return reply;
    }

    private static JsonObject master(JsonObject scheme) {
        JsonObject row = new JsonObject();
        String id = scheme.get("scheme_id").getAsString();
        double nav = scheme.get("nav").getAsDouble();
        row.addProperty("SCHEME_ID", id);
        row.addProperty("SCHEME_NAME", scheme.get("scheme_name").getAsString());
        row.addProperty("AMC_ID", scheme.get("amc_id").getAsString());
        row.addProperty("AMC_CODE", scheme.has("amc_code") ? scheme.get("amc_code").getAsString() : "AMC" + scheme.get("amc_id").getAsString());
        row.addProperty("AMC_NAME", scheme.get("amc_name").getAsString());
        row.addProperty("ASSET_TYPE_ID", scheme.get("asset_type_id").getAsString());
        row.addProperty("ASSET_TYPE", scheme.get("asset_type").getAsString());
        row.addProperty("CATEGORY", scheme.get("category").getAsString());
        row.addProperty("SUB_CATEGORY", scheme.get("sub_category").getAsString());
        row.addProperty("SCHEME_TYPE", scheme.get("scheme_type").getAsString());
        row.addProperty("PLAN", scheme.get("plan").getAsString());
        row.addProperty("NAV", String.format(Locale.ENGLISH, "%.4f", nav));
        row.addProperty("NAV_DATE", scheme.get("nav_date").getAsString());
        if (scheme.has("prev_nav") && scheme.get("prev_nav").getAsDouble() != 0) {
            double prev = scheme.get("prev_nav").getAsDouble();
            row.addProperty("CHANGE", String.format(Locale.ENGLISH, "%.2f", (nav - prev) / prev * 100));
        } else {
            row.add("CHANGE", JsonNull.INSTANCE);
        }
        row.addProperty("RISK_ID", scheme.get("risk_id").getAsString());
        row.addProperty("RISK_NAME", scheme.get("risk_name").getAsString());
        row.addProperty("MIN_INVESTMENT", scheme.get("min_investment").getAsString());
        row.addProperty("MIN_SIP", scheme.get("min_sip").getAsString());
        row.addProperty("PLATFORM_SCHEME_CODE", scheme.has("platform_scheme_code") ? scheme.get("platform_scheme_code").getAsString() : "S" + id);
        // The exchanges' codes of the scheme, which new-client screens put in the cart.
        row.addProperty("NSE_SCHEME_CODE", row.get("PLATFORM_SCHEME_CODE").getAsString());
        row.addProperty("BSE_SCHEME_CODE", row.get("PLATFORM_SCHEME_CODE").getAsString());
        row.addProperty("REINVEST_TAG", "IDCW".equalsIgnoreCase(scheme.get("plan").getAsString()) ? "Y" : "Z");
        for (String flag : new String[]{"PURCHASE_ALLOWED", "SIP_ALLOWED", "REDEMPTION_ALLOWED", "SWITCH_ALLOWED"}) {
            String key = flag.toLowerCase(Locale.ENGLISH);
            row.addProperty(flag, scheme.has(key) ? scheme.get(key).getAsString() : "Y");
        }
        return row;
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

    /** The investor's list under a data key keyed by investor id (holdings, transactions, sips...). */
    private static JsonArray list(StubServer stub, String key, String investorId) {
        JsonObject byInvestor = stub.data.getAsJsonObject(key);
        return byInvestor != null && byInvestor.has(investorId) ? byInvestor.getAsJsonArray(investorId) : new JsonArray();
    }

    /** A top-level array of the data, made when missing. */
    private static JsonArray array(StubServer stub, String key) {
        if (!stub.data.has(key)) {
            stub.data.add(key, new JsonArray());
        }
        return stub.data.getAsJsonArray(key);
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Two decimals with Indian grouping, as the portal writes amounts: 1234567.5 is "12,34,567.50". */
    static String amount(double value) {
        String plain = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Math.abs(value));
        String whole = plain.substring(0, plain.indexOf('.'));
        StringBuilder grouped = new StringBuilder();
        int length = whole.length();
        for (int i = 0; i < length; i++) {
            grouped.append(whole.charAt(i));
            int left = length - 1 - i;
            if (left > 0 && (left == 3 || (left > 3 && (left - 3) % 2 == 0))) {
                grouped.append(',');
            }
        }
        return (value < 0 ? "-" : "") + grouped + plain.substring(plain.indexOf('.'));
    }
}
