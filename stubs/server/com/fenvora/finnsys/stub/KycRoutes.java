/*
 * Keeps every channel, onboarding and uploaded file in the shared stub data and in fileContents. A
 * flow therefore has to run in order: channel login, then onboarding login, then uploads, forms
 * and executions under the onboarding token, before the verification engine can submit it.
 */
package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the identity-verification provider of the KYC flow (under /kyc/v1/ and its file
 * store /api/files/upload), for the IP lookup (/json) and for the KYC status the app reads
 * (/kyc/v1/status). It checks nothing for real: channel login takes a known app user, onboarding
 * login opens (or reopens) one onboarding per investor, and then it stores what is uploaded,
 * executed and saved per onboarding (data key "kyc_onboardings") and answers with ids and states
 * derived from that. "Recognising" a PAN card or a cheque answers what stubs/data/kyc.json's
 * "kyc_documents" holds for the onboarding's investor, once an image of this onboarding is named.
 * A penny transfer credits a random amount (kept in the onboarding's "pennyTransfers", as the
 * bank statement would show it); the e-sign contract counts as signed once its URL is opened (the
 * e-sign portal); the verification engine submits the onboarding when every step is done, and
 * /kyc/v1/status then answers SUBMITTED.
 */
class KycRoutes {

    private static final SecureRandom random = new SecureRandom();

    /** Uploaded files' bytes by file id (their descriptions are in the onboarding's "files"). */
    static final Map<String, byte[]> fileContents = new HashMap<>();

    static void register(StubServer stub) {
        if (!stub.data.has("kyc_channels")) {
            stub.data.add("kyc_channels", new JsonArray());
        }
        if (!stub.data.has("kyc_onboardings")) {
            stub.data.add("kyc_onboardings", new JsonArray());
        }

        // Channel login: the app user's credentials; answers the channel's token and agent id.
        stub.route("/kyc/v1/channels/login", request -> {
            JsonObject body = request.json();
            JsonObject user = null;
            for (JsonElement element : stub.data.getAsJsonArray("users")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("username").getAsString().equals(string(body, "userName"))
                        && candidate.get("password").getAsString().equals(string(body, "password"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                return failure(401, "Invalid channel credentials");
            }
            JsonObject channel = new JsonObject();
            channel.addProperty("id", "chn-" + hex(12));
            channel.addProperty("userId", "agent-" + string(body, "arn"));
            channel.addProperty("userName", string(body, "userName"));
            channel.addProperty("arn", string(body, "arn"));
            channel.addProperty("investorId", string(body, "investorId"));
            channel.addProperty("platform", string(body, "platform"));
            stub.data.getAsJsonArray("kyc_channels").add(channel);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", channel.get("id").getAsString());
            reply.addProperty("userId", channel.get("userId").getAsString());
            reply.addProperty("ttl", 1209600);
            return reply;
        });

        // Onboarding login: with a channel's token and agent id, opens the investor's onboarding
        // (the same one again on a later login) and answers its token (id) and merchant id (userId).
        stub.route("/kyc/v1/onboardings/login", request -> {
            JsonObject body = request.json();
            JsonObject channel = null;
            for (JsonElement element : stub.data.getAsJsonArray("kyc_channels")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(request.headers.getOrDefault("authorization", ""))
                        && candidate.get("userId").getAsString().equals(string(body, "channelId"))) {
                    channel = candidate;
                }
            }
            if (channel == null) {
                return failure(401, "Invalid channel token");
            }
            String investorId = string(body, "investorId");
            JsonObject onboarding = null;
            for (JsonElement element : stub.data.getAsJsonArray("kyc_onboardings")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("investorId").getAsString().equals(investorId)
                        && candidate.get("arn").getAsString().equals(string(body, "arn"))) {
                    onboarding = candidate;
                }
            }
            if (onboarding == null) {
                onboarding = new JsonObject();
                onboarding.addProperty("id", "onb-" + hex(16));
                onboarding.addProperty("merchantId", "mer-" + hex(8));
                onboarding.addProperty("investorId", investorId);
                onboarding.addProperty("arn", string(body, "arn"));
                onboarding.addProperty("status", "IN_PROGRESS");
                onboarding.add("files", new JsonArray());
                onboarding.add("executions", new JsonArray());
                onboarding.add("forms", new JsonObject());
                onboarding.add("pennyTransfers", new JsonArray());
                onboarding.add("videoTransactions", new JsonArray());
                stub.data.getAsJsonArray("kyc_onboardings").add(onboarding);
            }
            onboarding.addProperty("channelId", string(body, "channelId"));
            onboarding.addProperty("name", string(body, "name"));
            onboarding.addProperty("email", string(body, "email"));
            onboarding.addProperty("phone", string(body, "phone"));
            JsonObject reply = new JsonObject();
            reply.addProperty("id", onboarding.get("id").getAsString());
            reply.addProperty("userId", onboarding.get("merchantId").getAsString());
            return reply;
        });

        // File store: multipart "file" (and "ttl"), for an onboarding's token.
        stub.route("/api/files/upload", request -> {
            JsonObject onboarding = onboardingByToken(stub, request);
            if (onboarding == null) {
                return failure(401, "Invalid or missing authorization token");
            }
            Map<String, Part> parts = multipart(request);
            Part file = parts.get("file");
            if (file == null || file.data.length == 0) {
                return failure(400, "A non-empty file is required");
            }
            String id = "fil-" + hex(12);
            fileContents.put(id, file.data);
            JsonObject description = new JsonObject();
            description.addProperty("id", id);
            description.addProperty("name", file.filename);
            description.addProperty("mimetype", file.contentType);
            description.addProperty("size", file.data.length);
            description.addProperty("ttl", parts.containsKey("ttl") ? new String(parts.get("ttl").data, StandardCharsets.UTF_8) : "");
            description.addProperty("directURL", request.origin + "/api/files/" + id + "/" + file.filename);
            onboarding.getAsJsonArray("files").add(description);
            JsonObject reply = new JsonObject();
            JsonObject replyFile = description.deepCopy();
            replyFile.addProperty("fileUrl", description.get("directURL").getAsString());
            reply.add("file", replyFile);
            return reply;
        });

        stub.route("/kyc/v1/onboardings/updateForm", request -> {
            JsonObject onboarding = onboardingByToken(stub, request);
            JsonObject body = request.json();
            Object denied = checkAccess(onboarding, body);
            if (denied != null) {
                return denied;
            }
            String type = string(body, "type");
            if (type.isEmpty() || !body.has("data") || !body.get("data").isJsonObject()) {
                return failure(422, "The form type and its data are required");
            }
            JsonObject form = body.getAsJsonObject("data").deepCopy();
            String id = "frm-" + hex(8);
            form.addProperty("formId", id);
            onboarding.getAsJsonObject("forms").add(type, form);
            JsonObject reply = new JsonObject();
            reply.addProperty("object", id);
            return reply;
        });

        stub.route("/kyc/v1/onboardings/execute", request -> {
            JsonObject onboarding = onboardingByToken(stub, request);
            JsonObject body = request.json();
            Object denied = checkAccess(onboarding, body);
            if (denied != null) {
                return denied;
            }
            JsonObject inputData = body.has("inputData") ? body.getAsJsonObject("inputData") : new JsonObject();
            JsonObject data = inputData.has("data") && inputData.get("data").isJsonObject()
                    ? inputData.getAsJsonObject("data") : new JsonObject();
            String service = string(inputData, "service");
            String task = string(inputData, "task");
            JsonObject execution = new JsonObject();
            execution.addProperty("id", "exe-" + hex(8));
            execution.addProperty("service", service);
            execution.addProperty("type", string(inputData, "type"));
            execution.addProperty("task", task);
            onboarding.getAsJsonArray("executions").add(execution);

            switch (service + "/" + task) {
                case "identity/autoRecognition":
                    return recognise(stub, onboarding, string(inputData, "type"), data);
                case "nonRoc/bankTransfer":
                    return bankTransfer(onboarding, data);
                case "nonRoc/verifyAmount":
                    return verifyAmount(onboarding, data);
                case "video/start":
                    return videoStart(onboarding);
                case "video/verify":
                    return videoVerify(onboarding, data);
                case "esign/getEsignData":
                    return esignData(onboarding);
                case "verificationEngine/":
                    return verification(onboarding);
                default:
                    return failure(422, "Unknown service " + service + " task " + task);
            }
        });

        // Creates the e-sign contract (the KYC application as a PDF) and answers the e-sign portal's URL.
        stub.route("/kyc/v1/onboardings/contract", request -> {
            JsonObject onboarding = onboardingByToken(stub, request);
            JsonObject body = request.json();
            Object denied = checkAccess(onboarding, body);
            if (denied != null) {
                return denied;
            }
            JsonObject contract = new JsonObject();
            String id = "ctr-" + hex(10);
            contract.addProperty("id", id);
            contract.addProperty("url", request.origin + "/kyc/v1/esign/" + id);
            contract.addProperty("signed", false);
            onboarding.add("contract", contract);
            JsonObject result = new JsonObject();
            result.addProperty("url", contract.get("url").getAsString());
            result.addProperty("contractId", id);
            return object(result);
        });

        // The e-sign portal: opening the contract's URL stands for signing it with the Aadhaar OTP.
        stub.route("/kyc/v1/esign/*", request -> {
            String id = request.path.substring("/kyc/v1/esign/".length());
            for (JsonElement element : stub.data.getAsJsonArray("kyc_onboardings")) {
                JsonObject onboarding = element.getAsJsonObject();
                if (onboarding.has("contract") && onboarding.getAsJsonObject("contract").get("id").getAsString().equals(id)) {
                    JsonObject contract = onboarding.getAsJsonObject("contract");
                    contract.addProperty("signed", true);
                    contract.addProperty("esignedFile", request.origin + "/kyc/v1/esign/" + id + "/signed.pdf");
                    JsonObject reply = new JsonObject();
                    reply.addProperty("contractId", id);
                    reply.addProperty("signed", true);
                    return reply;
                }
            }
            return failure(404, "No contract " + id);
        });

        stub.route("/kyc/v1/status", request -> status(stub, request));

        // IP lookup: locates the request's address (X-Forwarded-For when given, else the address
        // the request came to, which on this local server is the caller's too) by kyc_ip_locations.
        stub.route("/json", request -> {
            String ip = request.headers.getOrDefault("x-forwarded-for", "").split(",")[0].trim();
            if (ip.isEmpty()) {
                ip = request.origin.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "");
            }
            if (ip.equals("localhost")) {
                ip = "127.0.0.1";
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ip", ip);
            for (JsonElement element : stub.data.getAsJsonArray("kyc_ip_locations")) {
                JsonObject location = element.getAsJsonObject();
                if (ip.startsWith(location.get("prefix").getAsString())) {
                    location.entrySet().stream().filter(e -> !e.getKey().equals("prefix"))
                            .forEach(e -> reply.add(e.getKey(), e.getValue()));
                    return reply;
                }
            }
            return failure(404, "Unknown address " + ip);
        });
    }

    /** PAN card or cheque "recognition": the investor's documents, once an image of this onboarding is named. */
    private static Object recognise(StubServer stub, JsonObject onboarding, String type, JsonObject data) {
        JsonObject result = new JsonObject();
        JsonObject documents = stub.data.getAsJsonObject("kyc_documents").getAsJsonObject(onboarding.get("investorId").getAsString());
        boolean imageOfThisOnboarding = false;
        if (data.has("images") && data.get("images").isJsonArray()) {
            for (JsonElement image : data.getAsJsonArray("images")) {
                // Only the URL is checked, and it counts if it names one of this onboarding's
                // uploaded files. The image bytes are never read, whereas a real recognition
                // service reads the document from the image itself.
                imageOfThisOnboarding |= fileByUrl(onboarding, image.getAsString()) != null;
            }
        }
        if (documents != null && imageOfThisOnboarding) {
            if (type.equals("individualPan")) {
                JsonObject investor = LoginRoutes.investor(stub, onboarding.get("investorId").getAsString());
                result.addProperty("name", investor.get("INV_NAME").getAsString().toUpperCase(Locale.ROOT));
                result.addProperty("fatherName", documents.get("fatherName").getAsString());
                result.addProperty("number", investor.get("pan").getAsString());
                result.addProperty("dob", kycDate(investor.get("dob").getAsString()));
            } else if (type.equals("cheque") && documents.has("bank")) {
                JsonObject bank = documents.getAsJsonObject("bank");
                result.addProperty("name", bank.get("name").getAsString());
                result.addProperty("accountNumber", bank.get("accountNumber").getAsString());
                result.addProperty("ifsc", bank.get("ifsc").getAsString());
                result.addProperty("bankName", bank.get("bankName").getAsString());
            }
        }
        return object(result);
    }

    /** Credits a random amount of one rupee and some paise to a well-formed account and IFSC. */
    private static Object bankTransfer(JsonObject onboarding, JsonObject data) {
        JsonObject searchParam = data.has("searchParam") ? data.getAsJsonObject("searchParam") : new JsonObject();
        String account = string(searchParam, "beneficiaryAccount");
        String ifsc = string(searchParam, "beneficiaryIFSC");
        JsonObject result = new JsonObject();
        if (!account.matches("\\d{9,18}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            result.addProperty("active", "no");
            result.addProperty("reason", "The beneficiary account or IFSC is not valid");
            return object(result);
        }
        JsonObject transfer = new JsonObject();
        String id = "pny-" + hex(10);
        transfer.addProperty("signzyReferenceId", id);
        transfer.addProperty("account", account);
        transfer.addProperty("ifsc", ifsc);
        transfer.addProperty("amount", String.format(Locale.ROOT, "1.%02d", 1 + random.nextInt(99)));
        transfer.addProperty("bankReference", "IMPS" + (100000000L + random.nextInt(900000000)));
        transfer.addProperty("verified", false);
        onboarding.getAsJsonArray("pennyTransfers").add(transfer);
        JsonObject auditTrail = new JsonObject();
        auditTrail.addProperty("nature", "IMPS");
        auditTrail.addProperty("value", transfer.get("bankReference").getAsString());
        auditTrail.addProperty("timestamp", System.currentTimeMillis());
        result.addProperty("active", "yes");
        result.addProperty("signzyReferenceId", id);
        result.add("auditTrail", auditTrail);
        return object(result);
    }

    /** Matches the amount the user read off the statement against the transfer's. */
    private static Object verifyAmount(JsonObject onboarding, JsonObject data) {
        JsonObject searchParam = data.has("searchParam") ? data.getAsJsonObject("searchParam") : new JsonObject();
        JsonObject transfer = null;
        for (JsonElement element : onboarding.getAsJsonArray("pennyTransfers")) {
            if (element.getAsJsonObject().get("signzyReferenceId").getAsString().equals(string(searchParam, "signzyId"))) {
                transfer = element.getAsJsonObject();
            }
        }
        if (transfer == null) {
            return failure(422, "Unknown penny transfer " + string(searchParam, "signzyId"));
        }
        boolean match;
        try {
            match = new BigDecimal(string(searchParam, "amount").trim()).compareTo(transfer.get("amount").getAsBigDecimal()) == 0;
        } catch (NumberFormatException e) {
            match = false;
        }
        if (match) {
            transfer.addProperty("verified", true);
        }
        JsonObject result = new JsonObject();
        result.addProperty("amountMatch", match);
        result.addProperty("signzyReferenceId", transfer.get("signzyReferenceId").getAsString());
        return object(result);
    }

    /** Starts a video: a transaction id and the code the user reads out. */
    private static Object videoStart(JsonObject onboarding) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("transactionId", "vid-" + hex(10));
        transaction.addProperty("randNumber", String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
        transaction.addProperty("verified", false);
        onboarding.getAsJsonArray("videoTransactions").add(transaction);
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject item = transaction.deepCopy();
        item.remove("verified");
        list.add(item);
        reply.add("object", list);
        return reply;
    }

    /** Takes the uploaded video of a started transaction. */
    private static Object videoVerify(JsonObject onboarding, JsonObject data) {
        JsonObject transaction = null;
        for (JsonElement element : onboarding.getAsJsonArray("videoTransactions")) {
            if (element.getAsJsonObject().get("transactionId").getAsString().equals(string(data, "transactionId"))) {
                transaction = element.getAsJsonObject();
            }
        }
        if (transaction == null) {
            return failure(422, "Unknown video transaction " + string(data, "transactionId"));
        }
        if (fileByUrl(onboarding, string(data, "video")) == null) {
            return failure(422, "The video is not an uploaded file of this onboarding");
        }
        transaction.addProperty("verified", true);
        transaction.addProperty("video", string(data, "video"));
        transaction.addProperty("matchImage", string(data, "matchImage"));
        JsonObject result = new JsonObject();
        result.addProperty("transactionId", transaction.get("transactionId").getAsString());
        result.addProperty("randNumber", transaction.get("randNumber").getAsString());
        // faceMatched is true whenever matchImage is an uploaded file of this onboarding. No faces
        // are compared, unlike a real face-match service.
        result.addProperty("faceMatched", fileByUrl(onboarding, string(data, "matchImage")) != null);
        return object(result);
    }

    /** The e-signed contract, once signed on the portal. */
    private static Object esignData(JsonObject onboarding) {
        JsonObject result = new JsonObject();
        if (onboarding.has("contract")) {
            JsonObject contract = onboarding.getAsJsonObject("contract");
            result.addProperty("contractId", contract.get("id").getAsString());
            result.addProperty("signed", contract.get("signed").getAsBoolean());
            if (contract.get("signed").getAsBoolean()) {
                result.addProperty("esignedFile", contract.get("esignedFile").getAsString());
            }
        }
        return object(result);
    }

    /** Submits the onboarding when every step is done; names the missing ones otherwise. */
    private static Object verification(JsonObject onboarding) {
        List<String> missing = new ArrayList<>();
        JsonObject forms = onboarding.getAsJsonObject("forms");
        for (String form : new String[]{"identityProof", "address", "bankAccount", "personalDetails", "signature", "photograph"}) {
            if (!forms.has(form)) {
                missing.add(form);
            }
        }
        if (!anyTrue(onboarding.getAsJsonArray("pennyTransfers"), "verified")) {
            missing.add("bank account verification");
        }
        if (!anyTrue(onboarding.getAsJsonArray("videoTransactions"), "verified")) {
            missing.add("video");
        }
        if (!onboarding.has("contract") || !onboarding.getAsJsonObject("contract").get("signed").getAsBoolean()) {
            missing.add("e-sign");
        }
        if (!missing.isEmpty()) {
            return failure(422, "The onboarding is not complete: " + String.join(", ", missing));
        }
        if (!onboarding.has("verificationId")) {
            onboarding.addProperty("verificationId", "ver-" + hex(10));
        }
        onboarding.addProperty("status", "SUBMITTED");
        JsonObject reply = new JsonObject();
        reply.addProperty("object", onboarding.get("verificationId").getAsString());
        return reply;
    }

    /**
     * The KYC status of a PAN (or, without one, of an investor): the investor's kyc_stat in the
     * data (a KycStatusEnum name), SUBMITTED once an
     * onboarding of theirs was submitted and the record says no more, UNKNOWN for a PAN not known.
     */
    private static Object status(StubServer stub, StubServer.Request request) {
        String pan = request.param("pan").trim();
        String investorId = request.param("investorId").trim();
        JsonObject reply = new JsonObject();
        if (pan.isEmpty() && investorId.isEmpty()) {
            reply.addProperty("success", false);
            reply.addProperty("message", "PAN or investor id is required");
            return reply;
        }
        JsonObject investor = null;
        for (JsonElement element : stub.data.getAsJsonArray("investors")) {
            JsonObject candidate = element.getAsJsonObject();
            if (pan.isEmpty() ? candidate.get("INV_ID").getAsString().equals(investorId)
                    : candidate.get("pan").getAsString().equalsIgnoreCase(pan)) {
                investor = candidate;
            }
        }
        String kycStatus = "UNKNOWN";
        if (investor != null && investor.has("kyc_stat")) {
            String stat = investor.get("kyc_stat").getAsString().toUpperCase(Locale.ROOT);
            kycStatus = stat.isEmpty() ? "UNKNOWN" : stat;
        }
        if (kycStatus.equals("UNKNOWN") || kycStatus.equals("FAILED") || kycStatus.equals("REJECTED")) {
            for (JsonElement element : stub.data.getAsJsonArray("kyc_onboardings")) {
                JsonObject onboarding = element.getAsJsonObject();
                boolean theirs = investor != null
                        ? onboarding.get("investorId").getAsString().equals(investor.get("INV_ID").getAsString())
                        : onboarding.getAsJsonObject("forms").has("identityProof")
                        && string(onboarding.getAsJsonObject("forms").getAsJsonObject("identityProof"), "number").equalsIgnoreCase(pan);
                if (theirs && onboarding.get("status").getAsString().equals("SUBMITTED")) {
                    kycStatus = "SUBMITTED";
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("kycStatus", kycStatus);
        data.addProperty("pan", investor != null ? investor.get("pan").getAsString() : pan);
        reply.addProperty("success", true);
        reply.addProperty("message", "KYC status of " + data.get("pan").getAsString());
        reply.add("data", data);
        return reply;
    }

    // ---- helpers

    private static JsonObject onboardingByToken(StubServer stub, StubServer.Request request) {
        String token = request.headers.getOrDefault("authorization", "");
        for (JsonElement element : stub.data.getAsJsonArray("kyc_onboardings")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(token)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** An error reply when the token is not an onboarding's or the body names another merchant. */
    private static Object checkAccess(JsonObject onboarding, JsonObject body) {
        if (onboarding == null) {
            return failure(401, "Invalid or missing authorization token");
        }
        if (!onboarding.get("merchantId").getAsString().equals(string(body, "merchantId"))) {
            return failure(403, "The merchant id does not match the onboarding");
        }
        return null;
    }

    private static JsonObject fileByUrl(JsonObject onboarding, String url) {
        for (JsonElement element : onboarding.getAsJsonArray("files")) {
            if (element.getAsJsonObject().get("directURL").getAsString().equals(url)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean anyTrue(JsonArray items, String key) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** {"object": {"result": result}}, the provider's reply shape. */
    private static JsonObject object(JsonObject result) {
        JsonObject object = new JsonObject();
        object.add("result", result);
        JsonObject reply = new JsonObject();
        reply.add("object", object);
        return reply;
    }

    /** The provider's error shape, which the app reads as error.details[0].message. */
    private static StubServer.Status failure(int code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", code);
        error.addProperty("message", message);
        error.add("details", details);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return StubServer.error(code, reply.toString());
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    /** dd-MMM-yyyy (the portal's dates) as dd/MM/yyyy (the KYC dates). */
    private static String kycDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    private static String hex(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(Integer.toHexString(random.nextInt(16)));
        }
        return builder.toString();
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String filename = "";
        String contentType = "";
        byte[] data = new byte[0];
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, Part> multipart(StubServer.Request request) {
        Map<String, Part> parts = new HashMap<>();
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + boundary, headersStart);
            if (headersEnd < 0 || next < 0 || text.startsWith("--", start + boundary.length())) {
                break;
            }
            Part part = new Part();
            String name = null;
            for (String header : text.substring(headersStart, headersEnd).split("\r\n")) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(header, "name");
                    String filename = attribute(header, "filename");
                    part.filename = filename == null ? "" : filename;
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(request.body, headersEnd + 4, next);
            if (name != null) {
                parts.put(name, part);
            }
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }
}
