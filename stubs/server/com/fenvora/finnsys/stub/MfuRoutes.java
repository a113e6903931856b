package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the MF Utility (MFU) platform under /mfu/v1/, which can't be had here. It keeps the
 * CANs of stubs/data/mfu.json ("mfu_cans": the investors' common account numbers with their holders,
 * banks, OTM mandates, nominee verifications and bank proofs) and the orders posted ("mfu_orders"),
 * and answers from them:
 * <ul>
 * <li>GET cans/{can}/status: the CAN's nominee links, one per holder (PRI, SEC, THR) who has not yet
 * verified the nomination; a link is cans/{can}/nominee?holder=..., which verifies it with
 * &amp;action=verify.</li>
 * <li>POST cans/{can}/proof (multipart actionType AD, imageType, file): records a bank proof, one per
 * bank of the CAN.</li>
 * <li>POST transactions/purchase, sip, redeem, switch (JSON): checks the CAN, its holders, the
 * paying bank of a purchase, the approved OTM of a SIP and the schemes, records a Pending order and
 * answers its number and the primary holder's approval link, transactions/approve?orderNo=..., where
 * &amp;action=approve, reject or cancel sets the order's status (Approved, Rejected, Canceled) and leads
 * to transactions/CalinMFUPGResponseHandler.do.</li>
 * <li>GET transactions/orderStatus?orderNo=&amp;can=: the order's status.</li>
 * <li>POST mandates (JSON): adds an OTM to the CAN (aggregator status IN) and answers its MMRN and
 * approval link, mandates/approve?can=&amp;mmrn=, where &amp;action=authorise (PA) or reject (RA) leads
 * to mandates/EPayeezNetResHandler.do.</li>
 * <li>GET mandates/{can}/{mmrn}/status: the OTM's registration and aggregator status.</li>
 * </ul>
 */
class MfuRoutes {

    private static final String PREFIX = "/mfu/v1/";
    private static final String[] HOLDER_TYPES = {"PRI", "SEC", "THR"};
    private static final String[] HOLDER_KEYS = {"1ST_APPL", "JH1", "JH2"};

    private static final Pattern CAN_PATH = Pattern.compile("cans/([^/]+)/(status|proof|nominee)");
    private static final Pattern MANDATE_STATUS_PATH = Pattern.compile("mandates/([^/]+)/([^/]+)/status");

    static void register(StubServer stub) {
        stub.route(PREFIX + "*", request -> {
            synchronized (stub.data) {
                return answer(stub, request, request.path.substring(PREFIX.length()));
            }
        });
    }

    private static Object answer(StubServer stub, StubServer.Request request, String path) {
        Matcher can = CAN_PATH.matcher(path);
        if (can.matches()) {
            JsonObject record = can(stub, can.group(1));
            if (record == null) {
                return failure("CAN " + can.group(1) + " is not registered");
            }
            switch (can.group(2)) {
                case "status":
                    return canStatus(request, record);
                case "proof":
                    return proof(request, record);
                default:
                    return nominee(request, record);
            }
        }
        Matcher mandateStatus = MANDATE_STATUS_PATH.matcher(path);
        if (mandateStatus.matches()) {
            return mandateStatus(stub, mandateStatus.group(1), mandateStatus.group(2));
        }
        switch (path) {
            case "transactions/purchase":
                return order(stub, request, "P");
            case "transactions/sip":
                return order(stub, request, "SIP");
            case "transactions/redeem":
                return order(stub, request, "R");
            case "transactions/switch":
                return order(stub, request, "S");
            case "transactions/orderStatus":
                return orderStatus(stub, request);
            case "transactions/approve":
                return approveOrder(stub, request);
            case "transactions/CalinMFUPGResponseHandler.do": {
                JsonObject order = order(stub, request.param("orderNo"));
                return page("Order " + request.param("orderNo"),
                        order == null ? "Unknown order." : "Status: " + order.get("status").getAsString());
            }
            case "mandates":
                return createMandate(stub, request);
            case "mandates/approve":
                return approveMandate(stub, request);
            case "mandates/EPayeezNetResHandler.do": {
                JsonObject otm = otm(can(stub, request.param("can")), request.param("mmrn"));
                return page("Mandate " + request.param("mmrn"),
                        otm == null ? "Unknown mandate." : "Status: " + otm.get("AGGR_STATUS").getAsString());
            }
            default:
                return StubServer.error(404, "no MFU route " + path);
        }
    }

    // ---- CANs

    private static JsonObject canStatus(StubServer.Request request, JsonObject record) {
        JsonObject reply = reply(1, "CAN status");
        String canId = record.get("CAN_ID").getAsString();
        reply.addProperty("can", canId);
        reply.addProperty("canStatus", record.get("CAN_STATUS").getAsString());
        JsonObject verified = record.getAsJsonObject("NOMINEE_VERIFIED");
        String[] names = {"primaryHolderNomineeLink", "secondHolderNomineeLink", "thirdHolderNomineeLink"};
        for (int i = 0; i < HOLDER_TYPES.length; i++) {
            boolean pending = !str(record, HOLDER_KEYS[i] + "_NAME").isEmpty()
                    && !(verified.has(HOLDER_TYPES[i]) && verified.get(HOLDER_TYPES[i]).getAsBoolean());
            reply.addProperty(names[i], pending
                    ? request.origin + PREFIX + "cans/" + canId + "/nominee?holder=" + HOLDER_TYPES[i] : "");
        }
        reply.addProperty("proofsReceived", record.getAsJsonArray("PROOFS").size());
        reply.addProperty("proofsRequired", record.getAsJsonArray("BANKLIST").size());
        return reply;
    }

    /** The nominee verification page of one holder; with action=verify the holder has verified. */
    private static String nominee(StubServer.Request request, JsonObject record) {
        String holder = request.param("holder");
        String canId = record.get("CAN_ID").getAsString();
        int index = Arrays.asList(HOLDER_TYPES).indexOf(holder);
        if (index < 0 || str(record, HOLDER_KEYS[index] + "_NAME").isEmpty()) {
            return page("Nominee verification", "CAN " + canId + " has no holder " + holder + ".");
        }
        if ("verify".equals(request.param("action"))) {
            record.getAsJsonObject("NOMINEE_VERIFIED").addProperty(holder, true);
            return page("Nominee verification", "The nomination of " + str(record, HOLDER_KEYS[index] + "_NAME")
                    + " for CAN " + canId + " is verified.");
        }
        return page("Nominee verification", "Verify the nomination of " + str(record, HOLDER_KEYS[index] + "_NAME")
                + " for CAN " + canId + ": <a href=\"" + request.origin + request.path + "?holder=" + holder
                + "&action=verify\">Verify</a>");
    }

    /** A bank proof (multipart actionType, imageType, file) for the next bank of the CAN without one. */
    private static JsonObject proof(StubServer.Request request, JsonObject record) {
        List<Part> parts = multipart(request);
        String actionType = partText(parts, "actionType");
        String imageType = partText(parts, "imageType");
        Part file = part(parts, "file");
        JsonArray proofs = record.getAsJsonArray("PROOFS");
        int banks = record.getAsJsonArray("BANKLIST").size();
        if (!"AD".equals(actionType)) {
            return failure("Unknown action type '" + actionType + "'");
        }
        if (imageType.isEmpty()) {
            return failure("The image type is missing");
        }
        if (file == null || file.filename == null || file.body.length == 0) {
            return failure("The proof file is missing");
        }
        if (proofs.size() >= banks) {
            return failure("All " + banks + " bank proofs of CAN " + record.get("CAN_ID").getAsString()
                    + " are already received");
        }
        JsonObject proof = new JsonObject();
        proof.addProperty("bankId", record.getAsJsonArray("BANKLIST").get(proofs.size())
                .getAsJsonObject().get("BANK_ID").getAsString());
        proof.addProperty("imageType", imageType);
        proof.addProperty("fileName", file.filename);
        proof.addProperty("size", file.body.length);
        proofs.add(proof);
        JsonObject reply = reply(1, "Bank proof received");
        reply.addProperty("proofsReceived", proofs.size());
        reply.addProperty("proofsRequired", banks);
        return reply;
    }

    // ---- Orders

    private static JsonObject order(StubServer stub, StubServer.Request request, String txnType) {
        JsonObject body = request.json();
        List<String> errors = new ArrayList<>();
        JsonObject record = can(stub, str(body, "can"));
        if (record == null) {
            errors.add("CAN '" + str(body, "can") + "' is not registered");
        } else {
            if (!"1".equals(str(record, "ACT_STATUS"))) {
                errors.add("CAN " + str(body, "can") + " is not yet approved");
            }
            checkHolders(body, record, errors);
            if ("SIP".equals(txnType)) {
                JsonObject otm = otm(record, str(body, "mmrn"));
                if (otm == null || !"1".equals(str(otm, "ACT_STATUS"))) {
                    errors.add("No approved OTM '" + str(body, "mmrn") + "' on CAN " + str(body, "can"));
                }
            }
            if ("P".equals(txnType)) {
                boolean known = false;
                for (JsonElement bank : record.getAsJsonArray("BANKLIST")) {
                    known |= str(bank.getAsJsonObject(), "BANK_ID").equals(str(body, "bankId"));
                }
                if (!known) {
                    errors.add("Bank '" + str(body, "bankId") + "' is not a bank of CAN " + str(body, "can"));
                }
            }
        }
        if ("S".equals(txnType) && str(body, "arn").isEmpty()) {
            errors.add("The ARN is missing");
        }
        JsonArray schemes = body.has("schemes") && body.get("schemes").isJsonArray()
                ? body.getAsJsonArray("schemes") : new JsonArray();
        if (schemes.size() == 0) {
            errors.add("No schemes in the order");
        }
        for (JsonElement element : schemes) {
            checkScheme(element.getAsJsonObject(), txnType, errors);
        }
        if (!errors.isEmpty()) {
            JsonObject reply = reply(0, "The order was not accepted");
            JsonArray list = new JsonArray();
            errors.forEach(list::add);
            reply.add("errors", list);
            return reply;
        }

        JsonArray orders = stub.data.getAsJsonArray("mfu_orders");
        String orderNo = "MFO" + (700001 + orders.size());
        JsonObject order = new JsonObject();
        order.addProperty("orderReferenceNumber", orderNo);
        order.addProperty("txnType", txnType);
        order.addProperty("can", str(body, "can"));
        order.addProperty("status", "Pending");
        order.add("request", body);
        orders.add(order);

        JsonObject reply = reply(1, "Order posted, awaiting the investor's approval");
        reply.addProperty("orderReferenceNumber", orderNo);
        reply.addProperty("primaryHolderLink", request.origin + PREFIX + "transactions/approve?orderNo=" + orderNo);
        reply.add("errors", new JsonArray());
        return reply;
    }

    /** A joint CAN takes its holders' types and PANs in the order; a single one takes flag N. */
    private static void checkHolders(JsonObject body, JsonObject record, List<String> errors) {
        String flag = str(body, "jointHolderFlag");
        boolean single = "SI".equals(str(record, "HOLDING"));
        if ("N".equals(flag)) {
            if (!single) {
                errors.add("CAN " + str(record, "CAN_ID") + " is held jointly: the joint holders are required");
            }
            return;
        }
        if (!"Y".equals(flag)) {
            errors.add("The joint holder flag must be Y or N");
            return;
        }
        JsonArray holders = body.has("holders") && body.get("holders").isJsonArray()
                ? body.getAsJsonArray("holders") : new JsonArray();
        List<String> sent = new ArrayList<>();
        for (JsonElement element : holders) {
            sent.add(str(element.getAsJsonObject(), "type") + ":" + str(element.getAsJsonObject(), "pan"));
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < HOLDER_TYPES.length; i++) {
            if (!str(record, HOLDER_KEYS[i] + "_NAME").isEmpty()) {
                expected.add(HOLDER_TYPES[i] + ":" + str(record, HOLDER_KEYS[i] + "_PAN"));
            }
        }
        if (!str(record, "GUARD_NAME").isEmpty()) {
            expected.add("POA:" + str(record, "GUARD_PAN"));
        }
        for (String holder : expected) {
            if (!sent.contains(holder)) {
                errors.add("Holder " + holder.replace(":", " with PAN ") + " of CAN " + str(record, "CAN_ID") + " is missing");
            }
        }
        for (String holder : sent) {
            if (!expected.contains(holder)) {
                errors.add("Holder " + holder.replace(":", " with PAN ") + " is not a holder of CAN " + str(record, "CAN_ID"));
            }
        }
    }

    private static void checkScheme(JsonObject scheme, String txnType, List<String> errors) {
        String code = str(scheme, "S".equals(txnType) ? "sourceSchemeCode" : "schemeCode");
        if (code.isEmpty()) {
            errors.add("A scheme code is missing");
            return;
        }
        if ("P".equals(txnType) || "SIP".equals(txnType)) {
            String amount = str(scheme, "amount").isEmpty() ? str(scheme, "txnVolume") : str(scheme, "amount");
            if (!positive(amount)) {
                errors.add(code + ": the amount must be above zero");
            }
            return;
        }
        if (str(scheme, "folioNo").isEmpty()) {
            errors.add(code + ": the folio is missing");
        }
        if (str(scheme, "amcCode").isEmpty()) {
            errors.add(code + ": the AMC code is missing");
        }
        String volumeType = str(scheme, "txnVolumeType");
        if ("A".equals(volumeType) || "U".equals(volumeType)) {
            if (!positive(str(scheme, "txnVolume"))) {
                errors.add(code + ": the " + ("A".equals(volumeType) ? "amount" : "units") + " must be above zero");
            }
        } else if (!"E".equals(volumeType)) {
            errors.add(code + ": unknown volume type '" + volumeType + "'");
        }
        if ("S".equals(txnType)) {
            String target = str(scheme, "targetSchemeCode");
            if (target.isEmpty() || target.equals(code)) {
                errors.add(code + ": the target scheme must be another scheme");
            }
            if (!"N".equals(str(scheme, "dividendOption")) && !"R".equals(str(scheme, "dividendOption"))
                    && !"P".equals(str(scheme, "dividendOption"))) {
                errors.add(code + ": unknown dividend option '" + str(scheme, "dividendOption") + "'");
            }
        }
    }

    private static JsonObject orderStatus(StubServer stub, StubServer.Request request) {
        JsonObject order = order(stub, request.param("orderNo"));
        if (order == null || !str(order, "can").equals(request.param("can"))) {
            return failure("No order " + request.param("orderNo") + " on CAN " + request.param("can"));
        }
        JsonObject reply = reply(1, "Order status");
        reply.addProperty("orderReferenceNumber", str(order, "orderReferenceNumber"));
        reply.addProperty("status", str(order, "status"));
        return reply;
    }

    /** The approval page of an order; action approve, reject or cancel decides a Pending order. */
    private static String approveOrder(StubServer stub, StubServer.Request request) {
        String orderNo = request.param("orderNo");
        JsonObject order = order(stub, orderNo);
        if (order == null) {
            return page("Order approval", "Unknown order " + orderNo + ".");
        }
        String action = request.param("action");
        String status = "approve".equals(action) ? "Approved" : "reject".equals(action) ? "Rejected"
                : "cancel".equals(action) ? "Canceled" : null;
        if (status == null) {
            String link = request.origin + request.path + "?orderNo=" + orderNo + "&action=";
            return page("Order approval", "Order " + orderNo + " on CAN " + str(order, "can") + ": <a href=\""
                    + link + "approve\">Approve</a> <a href=\"" + link + "reject\">Reject</a>");
        }
        if ("Pending".equals(str(order, "status"))) {
            order.addProperty("status", status);
        }
        return redirect(request.origin + PREFIX + "transactions/CalinMFUPGResponseHandler.do?orderNo=" + orderNo);
    }

    // ---- Mandates

    private static JsonObject createMandate(StubServer stub, StubServer.Request request) {
        JsonObject body = request.json();
        JsonObject record = can(stub, str(body, "can"));
        if (record == null) {
            return failure("CAN '" + str(body, "can") + "' is not registered");
        }
        if (!"1".equals(str(record, "ACT_STATUS"))) {
            return failure("CAN " + str(body, "can") + " is not yet approved");
        }
        JsonObject bank = null;
        for (JsonElement element : record.getAsJsonArray("BANKLIST")) {
            if (str(element.getAsJsonObject(), "BANK_ID").equals(str(body, "bankId"))) {
                bank = element.getAsJsonObject();
            }
        }
        if (bank == null) {
            return failure("Bank '" + str(body, "bankId") + "' is not a bank of CAN " + str(body, "can"));
        }
        if (!positive(str(body, "amount"))) {
            return failure("The mandate amount must be above zero");
        }
        if (str(body, "startDate").isEmpty()) {
            return failure("The start date is missing");
        }
        int count = 0;
        for (JsonElement element : stub.data.getAsJsonArray("mfu_cans")) {
            count += element.getAsJsonObject().getAsJsonArray("OTMLIST").size();
        }
        String mmrn = String.format("MMRN%08d", 20001 + count);
        JsonObject otm = new JsonObject();
        otm.addProperty("REG_MODE", "N");
        for (String key : new String[]{"BANK_ID", "BANK_NAME", "BANK_AC_NO", "BANK_AC_TYPE", "BANK_MICR", "BANK_IFSC"}) {
            otm.addProperty(key, str(bank, key));
        }
        otm.addProperty("MAX_AMT", str(body, "amount"));
        otm.addProperty("PREP_FLAG", str(body, "perpetualFlag").isEmpty() ? "N" : str(body, "perpetualFlag"));
        otm.addProperty("ST_DATE", str(body, "startDate"));
        otm.addProperty("EN_DATE", str(body, "endDate"));
        otm.addProperty("MMRN", mmrn);
        otm.addProperty("REG_STATUS", "PE");
        otm.addProperty("AGGR_STATUS", "IN");
        otm.addProperty("PRN", mmrn.replace("MMRN", "PRN"));
        otm.addProperty("ACT_STATUS", "0");
        record.getAsJsonArray("OTMLIST").add(otm);

        JsonObject reply = reply(1, "Mandate registered, awaiting the investor's authorisation");
        reply.addProperty("mmrn", mmrn);
        reply.addProperty("approveLink", request.origin + PREFIX + "mandates/approve?can=" + str(body, "can") + "&mmrn=" + mmrn);
        reply.add("errors", new JsonArray());
        return reply;
    }

    private static JsonObject mandateStatus(StubServer stub, String canId, String mmrn) {
        JsonObject otm = otm(can(stub, canId), mmrn);
        if (otm == null) {
            return failure("No mandate " + mmrn + " on CAN " + canId);
        }
        JsonObject reply = reply(1, "Mandate status");
        reply.addProperty("mmrn", mmrn);
        reply.addProperty("mmrnRegStatus", str(otm, "REG_STATUS"));
        reply.addProperty("mmrnAggrStatus", str(otm, "AGGR_STATUS"));
        return reply;
    }

    /** The e-mandate page of an OTM; action authorise sends it to the bank (PA), reject refuses it (RA). */
    private static String approveMandate(StubServer stub, StubServer.Request request) {
        String canId = request.param("can");
        String mmrn = request.param("mmrn");
        JsonObject otm = otm(can(stub, canId), mmrn);
        if (otm == null) {
            return page("Mandate authorisation", "Unknown mandate " + mmrn + ".");
        }
        String action = request.param("action");
        if (!"authorise".equals(action) && !"reject".equals(action)) {
            String link = request.origin + request.path + "?can=" + canId + "&mmrn=" + mmrn + "&action=";
            return page("Mandate authorisation", "Mandate " + mmrn + " of Rs " + str(otm, "MAX_AMT") + " on "
                    + str(otm, "BANK_NAME") + ": <a href=\"" + link + "authorise\">Authorise</a> <a href=\""
                    + link + "reject\">Reject</a>");
        }
        if ("IN".equals(str(otm, "AGGR_STATUS"))) {
            otm.addProperty("AGGR_STATUS", "authorise".equals(action) ? "PA" : "RA");
        }
        return redirect(request.origin + PREFIX + "mandates/EPayeezNetResHandler.do?can=" + canId + "&mmrn=" + mmrn);
    }

    // ---- Data

    static JsonObject can(StubServer stub, String canId) {
        for (JsonElement element : stub.data.getAsJsonArray("mfu_cans")) {
            if (str(element.getAsJsonObject(), "CAN_ID").equals(canId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject otm(JsonObject record, String mmrn) {
        if (record == null) {
            return null;
        }
        for (JsonElement element : record.getAsJsonArray("OTMLIST")) {
            if (str(element.getAsJsonObject(), "MMRN").equals(mmrn)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject order(StubServer stub, String orderNo) {
        for (JsonElement element : stub.data.getAsJsonArray("mfu_orders")) {
            if (str(element.getAsJsonObject(), "orderReferenceNumber").equals(orderNo)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static boolean positive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject failure(String error) {
        JsonObject reply = reply(0, error);
        JsonArray errors = new JsonArray();
        errors.add(error);
        reply.add("errors", errors);
        return reply;
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    /** A page that moves on to url at once (the platform's redirect back to its response handler). */
    private static String redirect(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head><body>"
                + "<a href=\"" + url + "\">Continue</a></body></html>";
    }

    // ---- Multipart

    private static class Part {
        String name;
        String filename;
        byte[] body;
    }

    private static List<Part> multipart(StubServer.Request request) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(request.headers.getOrDefault("content-type", ""));
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 keeps every byte as one char, so file bodies survive the split.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Part part = new Part();
            part.name = name.group(1);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.filename = filename.find() ? filename.group(1) : null;
            part.body = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static Part part(List<Part> parts, String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    private static String partText(List<Part> parts, String name) {
        Part part = part(parts, name);
        return part == null ? "" : new String(part.body, StandardCharsets.UTF_8);
    }
}
