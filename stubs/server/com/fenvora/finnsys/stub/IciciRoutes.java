package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for My Purse: the fund house's instant-redemption service (ICICI, JSON under
 * /icici/v1/: checkImpsAllowed, getRedeemBankDetails, sendTransactionOtp, redeemSubmit) and the
 * advisor portal's My Purse services (master.service.asp svc mypursefoliomaster, myinvestments).
 * The folios of the My Purse scheme, their balances in units and their bank accounts are in
 * stubs/data/mypurse.json ("mypurse"); the folios' transactions ("mypurse_transactions") join the
 * investors' transactions at start, so gettxns lists them. The scheme's NAV comes from the scheme
 * master's data. A redemption needs an OTP sent to the folio's holder (checked by PAN) and
 * validated, for an amount within the balance and the instant limit of the day (a share of the
 * balance, at most a sum per day); it lowers the units and is recorded as a transaction.
 */
public class IciciRoutes {

    /** OTPs sent, by folio number (without check digit); the OTP an SMS would carry. */
    public static final Map<String, String> sentOtps = new HashMap<>();

    /** OTP ids issued: the folio number and the OTP of each. */
    private static final Map<String, String[]> otps = new HashMap<>();

    /** OTP ids whose OTP was validated; each confirms one redemption. */
    private static final Set<String> validated = new HashSet<>();

    private static final SecureRandom random = new SecureRandom();

    private static final String DATE = "dd-MMM-yyyy";

    static void register(StubServer stub) {
        addTransactions(stub);

        stub.route("/icici/v1/checkImpsAllowed", request -> {
            JsonObject body = request.json();
            Object found = folio(stub, body);
            if (!(found instanceof JsonObject)) {
                return reply(0, (String) found);
            }
            JsonObject folio = (JsonObject) found;
            if (!schemeCode(stub).equals(text(body, "schemeCode"))) {
                return reply(0, "Scheme " + text(body, "schemeCode") + " is not enabled for instant redemption");
            }
            double redeemable = redeemable(stub, folio);
            JsonObject reply = reply(1, redeemable > 0 ? "IMPS redemption allowed"
                    : "The instant redemption limit for today has been reached");
            reply.addProperty("balanceUnits", folio.get("units").getAsDouble());
            reply.addProperty("redeemableAmount", redeemable);
            return reply;
        });

        stub.route("/icici/v1/getRedeemBankDetails", request -> {
            Object found = folio(stub, request.json());
            if (!(found instanceof JsonObject)) {
                return reply(0, (String) found);
            }
            JsonObject reply = reply(1, null);
            reply.add("banks", ((JsonObject) found).getAsJsonArray("banks").deepCopy());
            return reply;
        });

        stub.route("/icici/v1/sendTransactionOtp", request -> {
            JsonObject body = request.json();
            Object found = folio(stub, body);
            if (!(found instanceof JsonObject)) {
                return reply(0, (String) found);
            }
            JsonObject folio = (JsonObject) found;
            String folioNo = text(body, "folioNo");
            String mode = text(body, "mode");
            String otpId = text(body, "otpId");
            if ("SEND".equals(mode) || "RESEND".equals(mode)) {
                JsonObject holder = LoginRoutes.investor(stub, folio.get("inv_id").getAsString());
                if (!holder.get("pan").getAsString().equalsIgnoreCase(text(body, "panNo"))) {
                    return reply(0, "PAN " + text(body, "panNo") + " is not the PAN of folio " + folioNo);
                }
                otps.remove(otpId);
                validated.remove(otpId);
                String otp = String.format("%06d", random.nextInt(1_000_000));
                String newOtpId = String.format("OTP%010d", random.nextInt(Integer.MAX_VALUE));
                otps.put(newOtpId, new String[]{folioNo, otp});
                // This stub sends no SMS or email: the OTP only goes into memory, under its new id
                // in otps and by folio number in the public sentOtps map. A real OTP service
                // delivers the code to the holder's registered mobile number or email instead.
                sentOtps.put(folioNo, otp);
                JsonObject reply = reply(1, "OTP sent to the mobile number and email registered with folio " + folioNo);
                reply.addProperty("otpId", newOtpId);
                return reply;
            }
            if ("VALIDATE".equals(mode)) {
                String[] sent = otps.get(otpId);
                if (sent == null || !sent[0].equals(folioNo)) {
                    return reply(0, "The OTP has expired. Please request a new OTP.");
                }
                if (!sent[1].equals(text(body, "otp"))) {
                    return reply(0, "Incorrect OTP");
                }
                validated.add(otpId);
                JsonObject reply = reply(1, "OTP verified");
                reply.addProperty("otpId", otpId);
                return reply;
            }
            return reply(0, "Unknown OTP mode " + mode);
        });

        stub.route("/icici/v1/redeemSubmit", request -> {
            JsonObject body = request.json();
            Object found = folio(stub, body);
            if (!(found instanceof JsonObject)) {
                return reply(0, (String) found);
            }
            JsonObject folio = (JsonObject) found;
            String folioNo = text(body, "folioNo");
            String otpId = text(body, "otpId");
            if (!schemeCode(stub).equals(text(body, "schemeCode"))) {
                return reply(0, "Scheme " + text(body, "schemeCode") + " is not enabled for instant redemption");
            }
            if (!validated.contains(otpId) || !otps.get(otpId)[0].equals(folioNo)) {
                return reply(0, "The OTP for this redemption has not been verified");
            }
            JsonObject bank = null;
            for (JsonElement element : folio.getAsJsonArray("banks")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("bankId").getAsString().equals(text(body, "bankId"))
                        && candidate.get("ifscCode").getAsString().equalsIgnoreCase(text(body, "ifscCode"))) {
                    bank = candidate;
                }
            }
            if (bank == null) {
                return reply(0, "The bank account is not registered with folio " + folioNo);
            }
            double amount;
            try {
                amount = Double.parseDouble(text(body, "redemptionAmount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) {
                return reply(0, "Enter a valid redemption amount");
            }
            double nav = nav(stub);
            double units = folio.get("units").getAsDouble();
            if (amount > units * nav) {
                return reply(0, "The amount of Rs " + money(amount) + " is more than the balance of Rs " + money(units * nav));
            }
            double redeemable = redeemable(stub, folio);
            if (amount > redeemable) {
                return reply(0, "Instant redemption is allowed up to Rs " + money(redeemable) + " today");
            }
            double redeemedUnits = Math.min(units, round(amount / nav, 3));
            folio.addProperty("units", round(units - redeemedUnits, 3));
            otps.remove(otpId);
            validated.remove(otpId);
            sentOtps.remove(folioNo);

            JsonObject scheme = scheme(stub);
            JsonObject txn = new JsonObject();
            long txnId = nextTxnId(stub);
            txn.addProperty("txn_id", txnId);
            txn.addProperty("inv_id", folio.get("inv_id").getAsLong());
            txn.addProperty("scheme_id", scheme.get("scheme_id").getAsLong());
            txn.addProperty("schemename", scheme.get("scheme_name").getAsString());
            txn.addProperty("folio", folio.get("folio").getAsString());
            txn.addProperty("txndate", new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date()));
            txn.addProperty("txntype", "REDEMPTION");
            txn.addProperty("txnnature", "Sell");
            txn.addProperty("amount", amount);
            txn.addProperty("units", redeemedUnits);
            txn.addProperty("rate", nav);
            transactions(stub, folio.get("inv_id").getAsString()).add(txn);

            return reply(1, "Your redemption of Rs " + money(amount) + " to " + bank.get("bankName").getAsString()
                    + " account " + bank.get("bankAccountNo").getAsString()
                    + " has been accepted and will be credited by IMPS shortly. Reference no. IR" + txnId + ".");
        });

        stub.service("mypursefoliomaster", request -> {
            JsonObject user = user(stub, request);
            if (user == null) {
                return loggedOut();
            }
            Object ids = investors(stub, request, user);
            if (!(ids instanceof List)) {
                return reply(0, (String) ids);
            }
            JsonArray results = new JsonArray();
            String amcId = scheme(stub).get("amc_id").getAsString();
            if (request.param("amcid").isEmpty() || request.param("amcid").equals(amcId)) {
                for (JsonObject folio : folios(stub)) {
                    String investorId = folio.get("inv_id").getAsString();
                    if (((List<?>) ids).contains(investorId)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("folio", folio.get("folio").getAsString());
                        row.addProperty("inv_id", investorId);
                        row.addProperty("inv_name", LoginRoutes.investor(stub, investorId).get("INV_NAME").getAsString());
                        row.addProperty("amc_id", amcId);
                        row.addProperty("scheme_id", scheme(stub).get("scheme_id").getAsString());
                        results.add(row);
                    }
                }
            }
            JsonObject reply = reply(results.size() > 0 ? 1 : 0, null);
            reply.add("results", results);
            return reply;
        });

        stub.service("myinvestments", request -> {
            JsonObject user = user(stub, request);
            if (user == null) {
                return loggedOut();
            }
            Object ids = investors(stub, request, user);
            if (!(ids instanceof List)) {
                return reply(0, (String) ids);
            }
            JsonObject scheme = scheme(stub);
            JsonArray results = new JsonArray();
            if (request.param("schemeid").equals(scheme.get("scheme_id").getAsString())) {
                for (JsonObject folio : folios(stub)) {
                    String investorId = folio.get("inv_id").getAsString();
                    if (((List<?>) ids).contains(investorId) && folio.get("folio").getAsString().equals(request.param("folio"))) {
                        double nav = nav(stub);
                        double units = folio.get("units").getAsDouble();
                        JsonObject row = new JsonObject();
                        row.addProperty("schemeid", scheme.get("scheme_id").getAsString());
                        row.addProperty("schemename", scheme.get("scheme_name").getAsString());
                        row.addProperty("folio", folio.get("folio").getAsString());
                        row.addProperty("invid", investorId);
                        row.addProperty("invname", LoginRoutes.investor(stub, investorId).get("INV_NAME").getAsString());
                        row.addProperty("units", String.format(Locale.ENGLISH, "%.3f", units));
                        row.addProperty("currnav", String.format(Locale.ENGLISH, "%.4f", nav));
                        row.addProperty("navdate", scheme.get("nav_date").getAsString());
                        row.addProperty("cval", String.format(Locale.ENGLISH, "%.2f", units * nav));
                        row.addProperty("riskname", scheme.get("risk_name").getAsString());
                        row.addProperty("xirr", String.format(Locale.ENGLISH, "%.2f%%", xirr(stub, folio) * 100));
                        results.add(row);
                    }
                }
            }
            JsonObject reply = reply(results.size() > 0 ? 1 : 0, results.size() > 0 ? null : "No holding in folio " + request.param("folio"));
            reply.add("results", results);
            return reply;
        });
    }

    /** The My Purse folios' own transactions join the investors' transactions. */
    private static void addTransactions(StubServer stub) {
        if (!stub.data.has("mypurse_transactions")) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : stub.data.getAsJsonObject("mypurse_transactions").entrySet()) {
            transactions(stub, entry.getKey()).addAll(entry.getValue().getAsJsonArray().deepCopy());
        }
    }

    /**
     * The folio a call to the fund house names (folioNo, the folio without its check digit), for a
     * distributor it knows (arn); otherwise the message saying why not.
     */
    private static Object folio(StubServer stub, JsonObject body) {
        boolean knownArn = false;
        for (JsonElement element : stub.data.getAsJsonArray("advisors")) {
            knownArn |= element.getAsJsonObject().get("ARN_no").getAsString().equalsIgnoreCase(text(body, "arn"));
        }
        if (!knownArn) {
            return "ARN " + text(body, "arn") + " is not registered with the fund house";
        }
        for (JsonObject folio : folios(stub)) {
            if (folio.get("folio").getAsString().split("/")[0].equals(text(body, "folioNo"))) {
                return folio;
            }
        }
        return "Folio " + text(body, "folioNo") + " not found";
    }

    /**
     * What can be redeemed instantly today: a share of the balance's value, and no more than the
     * day's limit less what the folio redeemed today; two decimals, rounded down.
     */
    private static double redeemable(StubServer stub, JsonObject folio) {
        JsonObject purse = stub.data.getAsJsonObject("mypurse");
        String today = new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date());
        double redeemedToday = 0;
        for (JsonElement element : transactions(stub, folio.get("inv_id").getAsString())) {
            JsonObject txn = element.getAsJsonObject();
            if (txn.get("folio").getAsString().equals(folio.get("folio").getAsString())
                    && "Sell".equalsIgnoreCase(txn.get("txnnature").getAsString())
                    && today.equals(txn.get("txndate").getAsString())) {
                redeemedToday += txn.get("amount").getAsDouble();
            }
        }
        double share = folio.get("units").getAsDouble() * nav(stub) * purse.get("instant_share_of_balance").getAsDouble();
        double left = purse.get("instant_limit_per_day").getAsDouble() - redeemedToday;
        return Math.floor(Math.max(0, Math.min(share, left)) * 100) / 100;
    }

    /**
     * The folio's annual return: the rate at which its purchases (money in), redemptions (money
     * out) and present value (at the NAV date, or the last transaction's if later) balance.
     */
    private static double xirr(StubServer stub, JsonObject folio) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ENGLISH);
        List<double[]> flows = new ArrayList<>();
        Date end = format.parse(scheme(stub).get("nav_date").getAsString());
        for (JsonElement element : transactions(stub, folio.get("inv_id").getAsString())) {
            JsonObject txn = element.getAsJsonObject();
            if (!txn.get("folio").getAsString().equals(folio.get("folio").getAsString())) {
                continue;
            }
            Date day = format.parse(txn.get("txndate").getAsString());
            double amount = txn.get("amount").getAsDouble();
            flows.add(new double[]{day.getTime(), "Sell".equalsIgnoreCase(txn.get("txnnature").getAsString()) ? amount : -amount});
            if (day.after(end)) {
                end = day;
            }
        }
        if (flows.isEmpty()) {
            return 0;
        }
        flows.add(new double[]{end.getTime(), folio.get("units").getAsDouble() * nav(stub)});
        double first = Double.MAX_VALUE;
        for (double[] flow : flows) {
            first = Math.min(first, flow[0]);
        }
        double low = -0.99, high = 10;
        if (value(flows, first, low) * value(flows, first, high) > 0) {
            return 0;
        }
        for (int i = 0; i < 200; i++) {
            double mid = (low + high) / 2;
            if (value(flows, first, low) * value(flows, first, mid) <= 0) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return (low + high) / 2;
    }

    /** Present value of the flows at the first one's date, at the annual rate given. */
    private static double value(List<double[]> flows, double first, double rate) {
        double sum = 0;
        for (double[] flow : flows) {
            sum += flow[1] / Math.pow(1 + rate, (flow[0] - first) / 86_400_000d / 365);
        }
        return sum;
    }

    private static JsonObject scheme(StubServer stub) {
        String schemeId = stub.data.getAsJsonObject("mypurse").get("scheme_id").getAsString();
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

    private static double nav(StubServer stub) {
        return scheme(stub).get("nav").getAsDouble();
    }

    /** The fund house's code of the My Purse scheme, which the app sends as schemeCode. */
    private static String schemeCode(StubServer stub) {
        return stub.data.getAsJsonObject("mypurse").get("icici_scheme_code").getAsString();
    }

    private static List<JsonObject> folios(StubServer stub) {
        List<JsonObject> folios = new ArrayList<>();
        stub.data.getAsJsonObject("mypurse").getAsJsonArray("folios").forEach(e -> folios.add(e.getAsJsonObject()));
        return folios;
    }

    /** The investor's transactions (the list gettxns reads), made when missing. */
    private static JsonArray transactions(StubServer stub, String investorId) {
        if (!stub.data.has("transactions")) {
            stub.data.add("transactions", new JsonObject());
        }
        JsonObject byInvestor = stub.data.getAsJsonObject("transactions");
        if (!byInvestor.has(investorId)) {
            byInvestor.add(investorId, new JsonArray());
        }
        return byInvestor.getAsJsonArray(investorId);
    }

    private static long nextTxnId(StubServer stub) {
        long max = 0;
        for (Map.Entry<String, JsonElement> entry : stub.data.getAsJsonObject("transactions").entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                max = Math.max(max, element.getAsJsonObject().get("txn_id").getAsLong());
            }
        }
        return max + 1;
    }

    /** The user of log and pwd, or null. */
    private static JsonObject user(StubServer stub, StubServer.Request request) {
        for (JsonElement element : stub.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(request.param("log"))
                    && user.get("password").getAsString().equals(request.param("pwd"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The investors a request is about, all in the user's group: invid, else those of group_id,
     * else the whole group of the user; otherwise the message saying why not.
     */
    private static Object investors(StubServer stub, StubServer.Request request, JsonObject user) {
        String groupId = user.get("groupId").getAsString();
        List<String> ids = new ArrayList<>();
        if (!request.param("invid").isEmpty()) {
            JsonObject investor = LoginRoutes.investor(stub, request.param("invid"));
            if (investor == null || !groupId.equals(investor.get("groupId").getAsString())) {
                return "Investor " + request.param("invid") + " is not in your group";
            }
            ids.add(request.param("invid"));
            return ids;
        }
        if (!request.param("group_id").isEmpty() && !groupId.equals(request.param("group_id"))) {
            return "Group " + request.param("group_id") + " is not yours";
        }
        for (JsonElement element : stub.data.getAsJsonArray("investors")) {
            if (groupId.equals(element.getAsJsonObject().get("groupId").getAsString())) {
                ids.add(element.getAsJsonObject().get("INV_ID").getAsString());
            }
        }
        return ids;
    }

    /** A wrong log and pwd: the portal's ended session, which logs the app out. */
    private static JsonObject loggedOut() {
        JsonObject reply = reply(0, "Invalid login");
        reply.addProperty("responsecode", "-1");
        return reply;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    private static String money(double amount) {
        return String.format(Locale.ENGLISH, "%,.2f", amount);
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (message != null) {
            reply.addProperty("message", message);
        }
        return reply;
    }
}
