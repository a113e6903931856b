/*
 * Routes each exchange path through nse(), which parses the JSON body, checks the username and
 * password, and passes "data" to a handler while holding the lock on stub.data; msgtoclient and
 * the payment page take the same lock themselves. Handlers look up and change the stored
 * JsonObjects in place, so a later call sees earlier records. For example, an order only becomes
 * payable after purchase-redemption-order stores it as PAYMENT_PENDING, and the payment page only
 * works after order-payment stores an INITIATED payment.
 */
package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the exchange's NSE order platform (the app's /nse/v2/ API) and for the portal's
 * msgtoclient service. Not the real platform: it checks the login of each request against the
 * users in stubs/data, and keeps in stub.data the client master records ("nse_clients", by client
 * code), mandates ("nse_mandates"), SIP registrations ("nse_sips"), orders ("nse_orders"),
 * payments ("nse_payments") and the messages sent to clients ("client_messages"). Registrations,
 * orders and payments are checked against those records and recorded there, and the reports list
 * what was registered.
 *
 * Every reply is {"code", "message", "data"}: code 1 when every row went through, 2 when some did
 * (each row says which), 0 on an error. All values in "data" are strings, as the app reads them.
 */
class NseRoutes {

    /** Mandate states under which a mandate can pay for orders and carry SIPs. */
    private static final List<String> ACCEPTED_MANDATE_STATES =
            List.of("APPROVED", "ASSIGNED TO AGENCY", "SCAN IMAGE NOT UPLOADED", "RECEIVED BY EXCHANGE");

    /** Minimum order and SIP amount where the scheme names none. */
    private static final BigDecimal DEFAULT_MINIMUM = new BigDecimal(100);

    /** The bank-account fields of the five slots of a client master record. */
    private static final String[] BANK_FIELDS =
            {"account_no", "account_type", "bank_name", "bank_branch", "ifsc_code", "default_bank_flag"};

    static void register(StubServer stub) {
        stub.route("/nse/v2/reports/client-master-report", request -> nse(stub, request, NseRoutes::clientMasterReport));
        stub.route("/nse/v2/reports/mandate-status-report", request -> nse(stub, request, NseRoutes::mandateStatusReport));
        stub.route("/nse/v2/registration/mandate-registration", request -> nse(stub, request, NseRoutes::mandateRegistration));
        stub.route("/nse/v2/registration/sip-registration", request -> nse(stub, request, NseRoutes::sipRegistration));
        stub.route("/nse/v2/transaction/purchase-redemption-order", request -> nse(stub, request, NseRoutes::purchaseRedemptionOrder));
        stub.route("/nse/v2/transaction/switch-order", request -> nse(stub, request, NseRoutes::switchOrder));
        stub.route("/nse/v2/payments/order-payment", request -> nse(stub, request, (s, data) -> orderPayment(s, data, request.origin)));
        stub.route("/nse/v2/payments/pay/*", request -> paymentPage(stub, request));
        stub.service("msgtoclient", request -> msgToClient(stub, request));
    }

    /** Checks the login of an NSE request and hands its "data" to the handler. */
    private static Object nse(StubServer stub, StubServer.Request request,
                              BiFunction<StubServer, JsonObject, JsonObject> handler) {
        JsonObject body;
        try {
            body = request.json();
        } catch (RuntimeException e) {
            return reply(0, "Request body is not JSON", null);
        }
        if (login(stub, str(body, "username"), str(body, "password")) == null) {
            return reply(0, "Invalid login credentials", null);
        }
        if (!body.has("data") || !body.get("data").isJsonObject()) {
            return reply(0, "data is required", null);
        }
        synchronized (stub.data) {
            return handler.apply(stub, body.getAsJsonObject("data"));
        }
    }

    // ---- reports ----

    private static JsonObject clientMasterReport(StubServer stub, JsonObject data) {
        String code = str(data, "client_code");
        JsonObject client = client(stub, code);
        if (client == null) {
            return reply(0, "No client found for client code " + code, null);
        }
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> field : client.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                row.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        row.addProperty("client_code", code);
        // Every slot is listed, an empty one with empty values, as the exchange's report does.
        for (int slot = 1; slot <= 5; slot++) {
            for (String field : BANK_FIELDS) {
                if (!row.has(field + "_" + slot)) {
                    row.addProperty(field + "_" + slot, "");
                }
            }
            String ifsc = str(row, "ifsc_code_" + slot);
            if (str(row, "bank_name_" + slot).isEmpty() && ifsc.length() >= 4) {
                row.addProperty("bank_name_" + slot, bankName(stub, ifsc));
            }
        }
        JsonArray report = new JsonArray();
        report.add(row);
        JsonObject out = new JsonObject();
        out.add("report_data", report);
        return reply(1, "Client master report fetched", out);
    }

    private static JsonObject mandateStatusReport(StubServer stub, JsonObject data) {
        String code = str(data, "client_code");
        if (client(stub, code) == null) {
            return reply(0, "No client found for client code " + code, null);
        }
        Date from = date(str(data, "from_date"));
        Date to = date(str(data, "to_date"));
        JsonArray report = new JsonArray();
        for (JsonElement element : array(stub, "nse_mandates")) {
            JsonObject mandate = element.getAsJsonObject();
            Date registered = date(str(mandate, "registered_on"));
            if (!code.equals(str(mandate, "client_code"))
                    || (!str(data, "mandate_id").isEmpty() && !str(data, "mandate_id").equals(str(mandate, "mandate_id")))
                    || (from != null && registered != null && registered.before(from))
                    || (to != null && registered != null && registered.after(to))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("mandateId", str(mandate, "mandate_id"));
            row.addProperty("clientCode", code);
            row.addProperty("umrnNo", str(mandate, "umrn_no"));
            row.addProperty("status", str(mandate, "status"));
            row.addProperty("amount", str(mandate, "amount"));
            row.addProperty("mandateType", str(mandate, "mandate_type"));
            row.addProperty("bankName", str(mandate, "bank_name"));
            row.addProperty("bankAccountNumber", str(mandate, "account_no"));
            row.addProperty("accountType", str(mandate, "account_type"));
            row.addProperty("ifscCode", str(mandate, "ifsc_code"));
            row.addProperty("startDate", str(mandate, "start_date"));
            row.addProperty("endDate", str(mandate, "end_date"));
            row.addProperty("registrationDate", str(mandate, "registered_on"));
            report.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("report_data", report);
        return reply(1, report.size() == 0 ? "No mandates registered for client code " + code
                : report.size() + " mandate(s) found", out);
    }

    // ---- registrations ----

    private static JsonObject mandateRegistration(StubServer stub, JsonObject data) {
        JsonArray rows = rows(data, "reg_data");
        if (rows == null) {
            return reply(0, "reg_data is required", null);
        }
        JsonArray out = new JsonArray();
        List<String> done = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject client = client(stub, str(row, "client_code"));
            BigDecimal amount = number(str(row, "amount"));
            Date start = date(str(row, "start_date"));
            Date end = date(str(row, "end_date"));
            String error = null;
            if (client == null) {
                error = "No client found for client code " + str(row, "client_code");
            } else if (amount == null || amount.signum() <= 0) {
                error = "Mandate amount must be a positive number";
            } else if (str(row, "mandate_type").isEmpty()) {
                error = "Mandate type is required";
            } else if (str(row, "account_type").isEmpty()) {
                error = "Account type is required";
            } else if (bankSlot(client, str(row, "account_no"), str(row, "ifsc_code")) == 0) {
                error = "Bank account " + str(row, "account_no") + " is not registered for client code " + str(row, "client_code");
            } else if (start == null || end == null || !end.after(start)) {
                error = "Start and end dates (dd/MM/yyyy) are required, the end after the start";
            }
            JsonObject result = copy(row);
            if (error == null) {
                int slot = bankSlot(client, str(row, "account_no"), str(row, "ifsc_code"));
                String mandateId = nextId(stub, "nse_mandates", "mandate_id", 7100001);
                JsonObject mandate = new JsonObject();
                mandate.addProperty("mandate_id", mandateId);
                mandate.addProperty("client_code", str(row, "client_code"));
                // The UMRN comes with the bank's approval, after the investor approves the link.
                mandate.addProperty("umrn_no", "PENDING");
                mandate.addProperty("status", "PENDING");
                mandate.addProperty("amount", str(row, "amount"));
                mandate.addProperty("mandate_type", str(row, "mandate_type"));
                mandate.addProperty("account_type", str(row, "account_type"));
                mandate.addProperty("account_no", str(row, "account_no"));
                mandate.addProperty("ifsc_code", str(row, "ifsc_code"));
                String bank = str(client, "bank_name_" + slot);
                mandate.addProperty("bank_name", bank.isEmpty() ? bankName(stub, str(row, "ifsc_code")) : bank);
                mandate.addProperty("start_date", str(row, "start_date"));
                mandate.addProperty("end_date", str(row, "end_date"));
                mandate.addProperty("registered_on", today());
                array(stub, "nse_mandates").add(mandate);
                result.addProperty("mandate_id", mandateId);
                result.addProperty("reg_status", "REG_SUCCESS");
                result.addProperty("remarks", "Mandate registered");
                done.add(mandateId);
            } else {
                result.addProperty("reg_status", "REG_FAILED");
                result.addProperty("remarks", error);
                errors.add(error);
            }
            out.add(result);
        }
        return outcome(out, done, errors, "Mandate registered successfully. Mandate ID: ",
                "reg_data");
    }

    private static JsonObject sipRegistration(StubServer stub, JsonObject data) {
        JsonArray rows = rows(data, "reg_data");
        if (rows == null) {
            return reply(0, "reg_data is required", null);
        }
        JsonArray out = new JsonArray();
        List<String> done = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String code = str(row, "client_code");
            JsonObject mandate = find(stub, "nse_mandates", "mandate_id", str(row, "sip_mandate_id"));
            BigDecimal amount = number(str(row, "installment_amount"));
            BigDecimal minimum = minimum(stub, str(row, "sch_code"), "min_sip");
            String error = null;
            if (client(stub, code) == null) {
                error = "No client found for client code " + code;
            } else if (str(row, "sch_code").isEmpty()) {
                error = "Scheme code is required";
            } else if (str(row, "frequency_type").isEmpty()) {
                error = "Frequency type is required";
            } else if (date(str(row, "start_date")) == null) {
                error = "SIP start date (dd/MM/yyyy) is required";
            } else if (amount == null || amount.compareTo(minimum) < 0) {
                error = "Minimum SIP installment is Rs " + minimum.toPlainString();
            } else if (mandate == null || !code.equals(str(mandate, "client_code"))) {
                error = "Mandate " + str(row, "sip_mandate_id") + " is not registered for client code " + code;
            } else if (!ACCEPTED_MANDATE_STATES.contains(str(mandate, "status").toUpperCase())) {
                error = "Mandate " + str(row, "sip_mandate_id") + " is not approved yet";
            } else if (amount.compareTo(number(str(mandate, "amount"))) > 0) {
                error = "Installment exceeds the mandate limit of Rs " + str(mandate, "amount");
            }
            JsonObject result = copy(row);
            if (error == null) {
                String regId = nextId(stub, "nse_sips", "sip_reg_id", 8200001);
                JsonObject sip = copy(row);
                sip.addProperty("sip_reg_id", regId);
                sip.addProperty("sip_status", "REGISTERED");
                sip.addProperty("registered_on", today());
                array(stub, "nse_sips").add(sip);
                result.addProperty("sip_reg_id", regId);
                result.addProperty("reg_status", "REG_SUCCESS");
                result.addProperty("remarks", "SIP registered");
                done.add(regId);
            } else {
                result.addProperty("reg_status", "REG_FAILED");
                result.addProperty("remarks", error);
                errors.add(error);
            }
            out.add(result);
        }
        return outcome(out, done, errors, "SIP registered successfully. Registration IDs: ", "reg_data");
    }

    // ---- orders ----

    private static JsonObject purchaseRedemptionOrder(StubServer stub, JsonObject data) {
        JsonArray rows = rows(data, "transaction_details");
        if (rows == null) {
            return reply(0, "transaction_details is required", null);
        }
        JsonArray out = new JsonArray();
        List<String> done = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String type = str(row, "trxn_type").toUpperCase();
            JsonObject client = client(stub, str(row, "client_code"));
            BigDecimal amount = number(str(row, "order_amount"));
            String error = null;
            if (client == null) {
                error = "No client found for client code " + str(row, "client_code");
            } else if (str(row, "scheme_code").isEmpty()) {
                error = "Scheme code is required";
            } else if ("P".equals(type)) {
                BigDecimal minimum = minimum(stub, str(row, "scheme_code"), "min_investment");
                if (amount == null || amount.compareTo(minimum) < 0) {
                    error = "Minimum purchase amount is Rs " + minimum.toPlainString();
                }
            } else if ("R".equals(type)) {
                error = redemptionError(row, str(row, "redemption_units"), amount);
                if (error == null && bankSlot(client, str(row, "account_no"), null) == 0) {
                    error = "Bank account " + str(row, "account_no") + " is not registered for client code " + str(row, "client_code");
                }
            } else {
                error = "Transaction type must be P or R";
            }
            out.add(order(stub, row, type, error, done, errors));
        }
        return outcome(out, done, errors, "Orders placed successfully. Order IDs: ", "transaction_details");
    }

    private static JsonObject switchOrder(StubServer stub, JsonObject data) {
        JsonArray rows = rows(data, "transaction_details");
        if (rows == null) {
            return reply(0, "transaction_details is required", null);
        }
        JsonArray out = new JsonArray();
        List<String> done = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject client = client(stub, str(row, "client_code"));
            String error = null;
            if (client == null) {
                error = "No client found for client code " + str(row, "client_code");
            } else if (str(row, "from_scheme_code").isEmpty() || str(row, "to_scheme_code").isEmpty()) {
                error = "Source and target scheme codes are required";
            } else if (str(row, "from_scheme_code").equals(str(row, "to_scheme_code"))) {
                error = "Source and target schemes must differ";
            } else {
                error = redemptionError(row, str(row, "units"), number(str(row, "amount")));
            }
            out.add(order(stub, row, "SW", error, done, errors));
        }
        return outcome(out, done, errors, "Switch orders placed successfully. Order IDs: ", "transaction_details");
    }

    /** What a redemption or switch lacks: a folio and all units, some units or an amount. */
    private static String redemptionError(JsonObject row, String units, BigDecimal amount) {
        BigDecimal unitCount = number(units);
        if (str(row, "folio_no").isEmpty()) {
            return "Folio number is required";
        }
        if (!"Y".equalsIgnoreCase(str(row, "all_units"))
                && (unitCount == null || unitCount.signum() <= 0)
                && (amount == null || amount.signum() <= 0)) {
            return "Give all units, a number of units or an amount";
        }
        return null;
    }

    /** Records an order that passed (with a new order id) and gives its row of the reply. */
    private static JsonObject order(StubServer stub, JsonObject row, String type, String error,
                                    List<String> done, List<String> errors) {
        JsonObject result = copy(row);
        if (error == null) {
            String orderId = nextId(stub, "nse_orders", "trxn_order_id", 41000001);
            JsonObject order = copy(row);
            order.addProperty("trxn_order_id", orderId);
            order.addProperty("trxn_type", type);
            // A purchase waits for its payment; a redemption or switch for the investor's approval.
            order.addProperty("order_status", "P".equals(type) ? "PAYMENT_PENDING" : "AUTHORIZATION_PENDING");
            order.addProperty("order_date", today());
            array(stub, "nse_orders").add(order);
            result.addProperty("trxn_order_id", orderId);
            result.addProperty("trxn_status", "TRXN SUCCESS");
            result.addProperty("trxn_remarks", "Order placed");
            done.add(orderId);
        } else {
            result.addProperty("trxn_order_id", "");
            result.addProperty("trxn_status", "TRXN FAILED");
            result.addProperty("trxn_remarks", error);
            errors.add(error);
        }
        return result;
    }

    // ---- payments ----

    private static JsonObject orderPayment(StubServer stub, JsonObject data, String origin) {
        String mode = str(data, "payment_mode").toUpperCase();
        String code = str(data, "client_code");
        JsonObject client = client(stub, code);
        if (client == null) {
            return reply(0, "No client found for client code " + code, null);
        }
        if (!List.of("NETBANKING", "UPI", "MANDATE").contains(mode)) {
            return reply(0, "Payment mode must be NETBANKING, UPI or MANDATE", null);
        }
        List<JsonObject> orders = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String orderId : str(data, "order_ids").split(",")) {
            JsonObject order = find(stub, "nse_orders", "trxn_order_id", orderId.trim());
            if (order == null || !code.equals(str(order, "client_code"))) {
                return reply(0, "Order " + orderId.trim() + " not found for client code " + code, null);
            }
            if (!"PAYMENT_PENDING".equals(str(order, "order_status"))) {
                return reply(0, "Order " + orderId.trim() + " is not awaiting payment", null);
            }
            orders.add(order);
            total = total.add(number(str(order, "order_amount")));
        }
        JsonObject payment = new JsonObject();
        if ("MANDATE".equals(mode)) {
            JsonObject mandate = find(stub, "nse_mandates", "mandate_id", str(data, "mandate_id"));
            if (mandate == null || !code.equals(str(mandate, "client_code"))) {
                return reply(0, "Mandate " + str(data, "mandate_id") + " is not registered for client code " + code, null);
            }
            if (!ACCEPTED_MANDATE_STATES.contains(str(mandate, "status").toUpperCase())) {
                return reply(0, "Mandate " + str(data, "mandate_id") + " is not approved yet", null);
            }
            if (total.compareTo(number(str(mandate, "amount"))) > 0) {
                return reply(0, "Amount Rs " + total.toPlainString() + " exceeds the mandate limit of Rs " + str(mandate, "amount"), null);
            }
            payment.addProperty("mandate_id", str(data, "mandate_id"));
        } else {
            if (bankSlot(client, str(data, "bank_account_no"), str(data, "ifsc")) == 0) {
                return reply(0, "Bank account " + str(data, "bank_account_no") + " is not registered for client code " + code, null);
            }
            if ("UPI".equals(mode) && !str(data, "vpa").matches("[A-Za-z0-9._-]{2,}@[A-Za-z]{2,}")) {
                return reply(0, "Invalid UPI ID " + str(data, "vpa"), null);
            }
            payment.addProperty("bank_account_no", str(data, "bank_account_no"));
            payment.addProperty("ifsc", str(data, "ifsc"));
            payment.addProperty("vpa", str(data, "vpa"));
            payment.addProperty("callback_url", str(data, "callback_url"));
        }
        String paymentId = nextId(stub, "nse_payments", "payment_id", 9300001);
        payment.addProperty("payment_id", paymentId);
        payment.addProperty("payment_mode", mode);
        payment.addProperty("client_code", code);
        payment.addProperty("order_ids", str(data, "order_ids"));
        payment.addProperty("amount", total.toPlainString());
        payment.addProperty("payment_status", "INITIATED");
        array(stub, "nse_payments").add(payment);
        for (JsonObject order : orders) {
            order.addProperty("order_status", "PAYMENT_INITIATED");
            order.addProperty("payment_id", paymentId);
        }
        JsonObject out = new JsonObject();
        out.addProperty("payment_id", paymentId);
        out.addProperty("payment_mode", mode);
        out.addProperty("order_ids", str(data, "order_ids"));
        out.addProperty("amount", total.toPlainString());
        if (!"MANDATE".equals(mode)) {
            out.addProperty("short_url", origin + "/nse/v2/payments/pay/" + paymentId);
        }
        return reply(1, "MANDATE".equals(mode) ? "Payment of Rs " + total.toPlainString() + " initiated through mandate"
                : "Payment link created", out);
    }

    /**
     * The exchange's payment page of a link from order-payment: /nse/v2/payments/pay/{id} shows the
     * payment; /nse/v2/payments/pay/{id}/confirm takes it (the orders are then paid) and links back
     * to the app's callback page.
     */
    private static Object paymentPage(StubServer stub, StubServer.Request request) {
        String[] parts = request.path.substring("/nse/v2/payments/pay/".length()).split("/");
        synchronized (stub.data) {
            JsonObject payment = find(stub, "nse_payments", "payment_id", parts[0]);
            if (payment == null) {
                return StubServer.error(404, "No payment " + parts[0]);
            }
            String mode = str(payment, "payment_mode");
            // Any request to the confirm path of an INITIATED payment marks it SUCCESS and its
            // orders PAYMENT_RECEIVED; no bank or UPI transfer takes place. Once a payment is no
            // longer INITIATED, a second confirm only shows the page again.
            if (parts.length > 1 && "confirm".equals(parts[1]) && "INITIATED".equals(str(payment, "payment_status"))) {
                payment.addProperty("payment_status", "SUCCESS");
                for (String orderId : str(payment, "order_ids").split(",")) {
                    JsonObject order = find(stub, "nse_orders", "trxn_order_id", orderId.trim());
                    if (order != null) {
                        order.addProperty("order_status", "PAYMENT_RECEIVED");
                    }
                }
            }
            if ("SUCCESS".equals(str(payment, "payment_status"))) {
                return "<html><body><h3>Payment received</h3><p>Rs " + str(payment, "amount") + " for orders "
                        + str(payment, "order_ids") + " (" + mode + ").</p><a href=\"" + str(payment, "callback_url")
                        + "?payment_id=" + str(payment, "payment_id") + "\">Return</a></body></html>";
            }
            String from = "UPI".equals(mode) ? "UPI ID " + str(payment, "vpa")
                    : "account " + str(payment, "bank_account_no") + " (" + str(payment, "ifsc") + ")";
            return "<html><body><h3>Pay Rs " + str(payment, "amount") + "</h3><p>Orders " + str(payment, "order_ids")
                    + ", by " + mode + " from " + from + ".</p><a href=\"" + str(payment, "payment_id")
                    + "/confirm\">Pay now</a></body></html>";
        }
    }

    // ---- svc msgtoclient ----

    /** Records a notification to the logged-in user's investor (svc msgtoclient: msgtyp, ntitle, nbody). */
    private static Object msgToClient(StubServer stub, StubServer.Request request) {
        JsonObject user = login(stub, request.param("log"), request.param("pwd"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("responsecode", "-1");
            reply.addProperty("message", "Invalid login");
            return reply;
        }
        if (request.param("ntitle").isEmpty()) {
            reply.addProperty("code", 0);
            reply.addProperty("message", "ntitle is required");
            return reply;
        }
        JsonObject message = new JsonObject();
        synchronized (stub.data) {
            JsonArray messages = array(stub, "client_messages");
            message.addProperty("id", messages.size() + 1);
            message.addProperty("investor_id", str(user, "investorId"));
            message.addProperty("username", str(user, "username"));
            message.addProperty("msgtyp", request.param("msgtyp"));
            message.addProperty("title", request.param("ntitle"));
            message.addProperty("body", request.param("nbody"));
            message.addProperty("sent_on", today());
            messages.add(message);
        }
        reply.addProperty("code", 1);
        reply.addProperty("message", "Message sent");
        return reply;
    }

    // ---- helpers ----

    /** The user whose username and password these are, or null. */
    private static JsonObject login(StubServer stub, String username, String password) {
        if (username.isEmpty()) {
            return null;
        }
        for (JsonElement element : array(stub, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (username.equals(str(user, "username")) && password.equals(str(user, "password"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The client master record of a client code: "nse_clients" keyed by client code, or an array
     * of records with "client_code".
     */
    static JsonObject client(StubServer stub, String code) {
        JsonElement clients = stub.data.get("nse_clients");
        if (clients == null || code == null || code.isEmpty()) {
            return null;
        }
        if (clients.isJsonObject()) {
            JsonElement client = clients.getAsJsonObject().get(code);
            return client != null && client.isJsonObject() ? client.getAsJsonObject() : null;
        }
        for (JsonElement element : clients.getAsJsonArray()) {
            if (element.isJsonObject() && code.equals(str(element.getAsJsonObject(), "client_code"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The slot (1-5) that holds this account (and IFSC, when given) for the client, or 0. */
    private static int bankSlot(JsonObject client, String accountNo, String ifsc) {
        for (int slot = 1; slot <= 5 && !accountNo.isEmpty(); slot++) {
            if (accountNo.equals(str(client, "account_no_" + slot))
                    && (ifsc == null || ifsc.equalsIgnoreCase(str(client, "ifsc_code_" + slot)))) {
                return slot;
            }
        }
        return 0;
    }

    /** The bank of an IFSC, by its first four letters ("nse_banks"), else those letters. */
    private static String bankName(StubServer stub, String ifsc) {
        String prefix = ifsc.length() >= 4 ? ifsc.substring(0, 4).toUpperCase() : ifsc;
        JsonObject banks = stub.data.has("nse_banks") ? stub.data.getAsJsonObject("nse_banks") : new JsonObject();
        return banks.has(prefix) ? banks.get(prefix).getAsString() : prefix;
    }

    /** A scheme's minimum (portfolio data "schemes", by scheme_id), else the default minimum. */
    private static BigDecimal minimum(StubServer stub, String schemeCode, String field) {
        for (JsonElement element : array(stub, "schemes")) {
            JsonObject scheme = element.getAsJsonObject();
            if (schemeCode.equals(str(scheme, "scheme_id")) && number(str(scheme, field)) != null) {
                return number(str(scheme, field));
            }
        }
        return DEFAULT_MINIMUM;
    }

    /** Code 1 when every row passed, 2 when some did, 0 when none did. */
    private static JsonObject outcome(JsonArray rows, List<String> done, List<String> errors, String success,
                                      String key) {
        JsonObject out = new JsonObject();
        out.add(key, rows);
        if (errors.isEmpty()) {
            return reply(1, success + String.join(", ", done), out);
        }
        if (done.isEmpty()) {
            return reply(0, String.join("; ", errors), out);
        }
        return reply(2, done.size() + " of " + rows.size() + " went through (" + String.join(", ", done)
                + "). Failed: " + String.join("; ", errors), out);
    }

    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonArray rows(JsonObject data, String key) {
        return data.has(key) && data.get(key).isJsonArray() && data.getAsJsonArray(key).size() > 0
                ? data.getAsJsonArray(key) : null;
    }

    /** A top-level array of the data, made when missing. */
    private static JsonArray array(StubServer stub, String key) {
        if (!stub.data.has(key) || !stub.data.get(key).isJsonArray()) {
            stub.data.add(key, new JsonArray());
        }
        return stub.data.getAsJsonArray(key);
    }

    private static JsonObject find(StubServer stub, String key, String field, String value) {
        for (JsonElement element : array(stub, key)) {
            if (!value.isEmpty() && value.equals(str(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the highest id recorded under key, or first. */
    private static String nextId(StubServer stub, String key, String field, long first) {
        long next = first;
        for (JsonElement element : array(stub, key)) {
            BigDecimal id = number(str(element.getAsJsonObject(), field));
            if (id != null && id.longValue() >= next) {
                next = id.longValue() + 1;
            }
        }
        return Long.toString(next);
    }

    /** Every primitive field as a string, as the app reads the rows. */
    private static JsonObject copy(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                copy.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        return copy;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static BigDecimal number(String text) {
        try {
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date date(String text) {
        if (text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
