package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for what the new-client screens (CreateClientActivity's steps) reach: the advisor
 * portal's investor services (master.service.asp svc getinvestordetails, updateinvestor,
 * generatenseclientiin, generatebseclientcode, savenseiin, savebsecode), the NSE platform's
 * masters, client registration and FATCA registration (/nse/v2/), and BSE StAR MF client creation
 * (/bse/v2/account). Codes handed out are recorded in "client_codes", registrations in
 * "nse_clients" (the NSE client master, which the client master report reads), "nse_fatca" and
 * "bse_clients", and the accounts saved to an investor in "nse_iins" / "bse_codes" (rows as the
 * gateway's INV_IIN_LIST / INV_CODE_LIST give them); data in stubs/data/newclient.json.
 */
class NewClientRoutes {

    private static final String PAN = "[A-Z]{5}[0-9]{4}[A-Z]";
    private static final String IFSC = "[A-Z]{4}0[A-Z0-9]{6}";

    static void register(StubServer stub) {
        stub.service("getinvestordetails", request -> {
            JsonObject investor = investor(stub, request);
            if (investor == null) {
                return reply(0, "Invalid login");
            }
            JsonObject details = details(stub, investor);
            JsonObject row = new JsonObject();
            row.add("INV_ID", investor.get("INV_ID"));
            row.addProperty("name", text(investor, "INV_NAME"));
            row.addProperty("pan", text(investor, "pan"));
            row.addProperty("email", text(investor, "email"));
            row.addProperty("mobile", text(investor, "mobile"));
            row.addProperty("dob", text(investor, "dob"));
            for (String key : new String[]{"gender", "birth_place", "income", "add1", "add2", "add3", "city", "state", "pincode"}) {
                row.addProperty(key, text(details, key));
            }
            row.addProperty("nseiin", latestCode(stub, investor, "NSE"));
            row.addProperty("bsecode", latestCode(stub, investor, "BSE"));
            JsonArray results = new JsonArray();
            results.add(row);
            JsonObject reply = reply(1, "");
            reply.add("results", results);
            return reply;
        });

        stub.service("updateinvestor", request -> {
            JsonObject investor = investor(stub, request);
            if (investor == null) {
                return reply(0, "Invalid login");
            }
            boolean force = "1".equals(request.param("forceupdate"));
            if (!request.param("invpan").isEmpty() && !request.param("invpan").matches(PAN)) {
                return reply(0, "Invalid PAN " + request.param("invpan"));
            }
            if (!request.param("invdob").isEmpty() && !isDate(request.param("invdob"), "dd-MMM-yyyy")) {
                return reply(0, "Invalid date of birth " + request.param("invdob"));
            }
            int updated = 0;
            updated += update(investor, "INV_NAME", request.param("invname"), force);
            updated += update(investor, "pan", request.param("invpan"), force);
            updated += update(investor, "dob", request.param("invdob"), force);
            JsonObject details = details(stub, investor);
            if (update(details, "add1", request.param("add1"), force) == 1) {
                // The address comes as one line and replaces the whole of the old one.
                details.addProperty("add2", "");
                details.addProperty("add3", "");
                updated++;
            }
            for (String key : new String[]{"gender", "city", "state", "pincode", "birth_place", "income"}) {
                updated += update(details, key, request.param(key), force);
            }
            return reply(1, updated + " investor details updated");
        });

        stub.service("generatenseclientiin", request -> generateCode(stub, request, "NSE"));
        stub.service("generatebseclientcode", request -> generateCode(stub, request, "BSE"));

        stub.service("savenseiin", request -> saveCode(stub, request, "NSE", request.param("iin")));
        stub.service("savebsecode", request -> saveCode(stub, request, "BSE", request.param("bsecode")));

        stub.route("/nse/v2/masters", request -> {
            JsonObject body = request.json();
            if (user(stub, text(body, "username"), text(body, "password")) == null) {
                return reply(0, "Invalid login");
            }
            JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
            String platform = text(data, "platform");
            if (!"NSE".equalsIgnoreCase(platform) && !"BSE".equalsIgnoreCase(platform)) {
                return reply(0, "Unknown platform '" + platform + "'");
            }
            JsonObject reply = reply(1, "Success");
            reply.add("data", masters(stub, platform.toUpperCase(Locale.ROOT)));
            return reply;
        });

        stub.route("/nse/v2/registration/fatca-registration", request -> {
            JsonObject body = request.json();
            if (user(stub, text(body, "username"), text(body, "password")) == null) {
                return reply(0, "Invalid login");
            }
            JsonArray details = regDetails(body);
            if (details.size() == 0) {
                return reply(0, "No FATCA details given");
            }
            JsonObject masters = masters(stub, "NSE");
            JsonArray done = new JsonArray();
            for (JsonElement element : details) {
                JsonObject fatca = element.getAsJsonObject();
                String pan = text(fatca, "pan_rp");
                if (!pan.matches(PAN)) {
                    return reply(0, "Invalid PAN '" + pan + "'");
                }
                for (String key : new String[]{"inv_name", "tax_status", "po_bir_inc", "inc_slab", "occ_code", "occ_type"}) {
                    if (text(fatca, key).trim().isEmpty()) {
                        return reply(0, key + " is required for PAN " + pan);
                    }
                }
                if (!inMaster(masters, "TAX_STATUS", text(fatca, "tax_status"))) {
                    return reply(0, "Invalid tax status " + text(fatca, "tax_status"));
                }
                if (!inMaster(masters, "OCCUPATION", text(fatca, "occ_code"))) {
                    return reply(0, "Invalid occupation " + text(fatca, "occ_code"));
                }
                // A PAN's FATCA declaration is replaced by a later one.
                JsonArray records = stub.data.getAsJsonArray("nse_fatca");
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (pan.equals(text(records.get(i).getAsJsonObject(), "pan_rp"))) {
                        records.remove(i);
                    }
                }
                JsonObject record = fatca.deepCopy();
                record.addProperty("arn", text(body, "arn"));
                records.add(record);
                done.add(pan);
            }
            JsonObject reply = reply(1, "FATCA details registered for " + done.size() + " PAN(s)");
            JsonObject data = new JsonObject();
            data.add("registered_pans", done);
            reply.add("data", data);
            return reply;
        });

        stub.route("/nse/v2/registration/client-registration", request -> {
            JsonObject body = request.json();
            JsonObject user = user(stub, text(body, "username"), text(body, "password"));
            if (user == null) {
                return reply(0, "Invalid login");
            }
            JsonArray details = regDetails(body);
            if (details.size() != 1) {
                return reply(0, "One client per registration");
            }
            JsonObject client = details.get(0).getAsJsonObject();
            String code = text(client, "client_code");
            JsonObject issued = issuedCode(stub, code, "NSE");
            if (issued == null || !text(issued, "groupId").equals(text(user, "groupId"))) {
                return reply(0, "IIN '" + code + "' was not generated for this user");
            }
            if (nseClient(stub, code) != null) {
                return reply(0, "IIN " + code + " is already registered");
            }
            JsonObject masters = masters(stub, "NSE");
            String error = checkClient(masters, client);
            if (error != null) {
                return reply(0, error);
            }
            JsonObject bank = bank(stub, text(client, "ifsc_code_1"));
            if (bank == null) {
                return reply(0, "Unknown IFSC " + text(client, "ifsc_code_1"));
            }
            // The record as the client master keeps it (see NseRoutes): what was registered, the
            // investor, the bank's name and branch, the default flag as YES / NO, and the status.
            JsonObject record = client.deepCopy();
            record.addProperty("investor_id", text(issued, "INV_ID"));
            record.addProperty("bank_name_1", text(bank, "bank_name"));
            record.addProperty("bank_branch_1", text(bank, "branch").isEmpty() ? text(client, "city") : text(bank, "branch"));
            record.addProperty("default_bank_flag_1", "N".equals(text(client, "default_bank_flag_1")) ? "NO" : "YES");
            record.addProperty("arn", text(body, "arn"));
            record.addProperty("client_status", "ACTIVE");
            JsonElement clients = stub.data.get("nse_clients");
            if (clients == null) {
                clients = new JsonObject();
                stub.data.add("nse_clients", clients);
            }
            if (clients.isJsonArray()) {
                clients.getAsJsonArray().add(record);
            } else {
                clients.getAsJsonObject().add(code, record);
            }
            issued.addProperty("status", "REGISTERED");
            JsonObject reply = reply(1, "IIN " + code + " created for " + text(client, "primary_holder_first_name")
                    + " " + text(client, "primary_holder_last_name"));
            JsonObject data = new JsonObject();
            data.addProperty("client_code", code);
            reply.add("data", data);
            return reply;
        });

        stub.route("/bse/v2/account", request -> {
            JsonObject body = request.json();
            JsonObject user = user(stub, text(body, "userName"), text(body, "password"));
            if (user == null) {
                return bseReply(false, "Invalid login");
            }
            String code = text(body, "clientCode");
            JsonObject issued = issuedCode(stub, code, "BSE");
            if (issued == null || !text(issued, "groupId").equals(text(user, "groupId"))) {
                return bseReply(false, "Client code '" + code + "' was not generated for this user");
            }
            for (JsonElement element : stub.data.getAsJsonArray("bse_clients")) {
                if (code.equals(text(element.getAsJsonObject(), "clientCode"))) {
                    return bseReply(false, "Client code " + code + " already exists");
                }
            }
            String error = checkBseClient(masters(stub, "BSE"), body);
            if (error != null) {
                return bseReply(false, error);
            }
            if (bank(stub, text(body, "ifscCode1")) == null) {
                return bseReply(false, "Unknown IFSC " + text(body, "ifscCode1"));
            }
            JsonObject record = body.deepCopy();
            record.remove("password");
            stub.data.getAsJsonArray("bse_clients").add(record);
            issued.addProperty("status", "REGISTERED");
            return bseReply(true, "Client " + code + " (" + text(body, "applicantFirstName") + " "
                    + text(body, "applicantLastName") + ") created on BSE StAR MF");
        });
    }

    /** Hands out a new IIN (10 digits) or BSE client code (FV + 8 digits) for the investor and records it. */
    private static JsonObject generateCode(StubServer stub, StubServer.Request request, String platform) {
        JsonObject investor = investor(stub, request);
        if (investor == null) {
            return reply(0, "Invalid login");
        }
        JsonArray codes = stub.data.getAsJsonArray("client_codes");
        String code;
        long next = 0;
        do {
            next++;
            code = "NSE".equals(platform) ? String.valueOf(5010000000L + next) : String.format("FV%08d", next);
        } while (issuedCode(stub, code, platform) != null || ("NSE".equals(platform) && nseClient(stub, code) != null));
        JsonObject record = new JsonObject();
        record.addProperty("code", code);
        record.addProperty("platform", platform);
        record.add("INV_ID", investor.get("INV_ID"));
        record.addProperty("groupId", text(investor, "groupId"));
        record.addProperty("status", "GENERATED");
        codes.add(record);
        JsonObject reply = reply(1, "");
        reply.addProperty("NSE".equals(platform) ? "nseiin" : "bsecode", code);
        return reply;
    }

    /**
     * Saves a registered IIN / BSE code to the investor: a row of "nse_iins" or "bse_codes" in the
     * shape of the gateway's INV_IIN_LIST / INV_CODE_LIST (a BSE row also under client_code, as the
     * home screen's account list reads it).
     */
    private static JsonObject saveCode(StubServer stub, StubServer.Request request, String platform, String code) {
        JsonObject investor = investor(stub, request);
        if (investor == null) {
            return reply(0, "Invalid login");
        }
        JsonObject issued = issuedCode(stub, code, platform);
        if (issued == null || !issued.get("INV_ID").equals(investor.get("INV_ID"))) {
            return reply(0, platform + " code '" + code + "' was not generated for this investor");
        }
        if (!"REGISTERED".equals(text(issued, "status"))) {
            return reply(0, platform + " code " + code + " is " + text(issued, "status").toLowerCase(Locale.ROOT)
                    + ", not registered");
        }
        String name = request.param("primary_name").trim();
        JsonObject row = new JsonObject();
        row.add("INV_ID", investor.get("INV_ID"));
        row.addProperty("INV_NAME", name.isEmpty() ? text(investor, "INV_NAME") : name);
        row.addProperty("TAX_STATUS", request.param("tax_status"));
        row.addProperty("HOLDING_NATURE", request.param("holding_nature"));
        row.addProperty("JH1_NAME", request.param("jh1_name").trim());
        row.addProperty("JH2_NAME", request.param("jh2_name").trim());
        row.addProperty("GUARD_NAME", request.param("guardian_name").trim());
        row.addProperty("BANK_AC_NO", request.param("bank_ac_no"));
        row.addProperty("BANK_IFSC", request.param("bank_ifsc"));
        row.addProperty("BANK_AC_TYPE", request.param("bank_ac_type"));
        String tag = row.get("INV_NAME").getAsString() + " (" + request.param("holding_nature") + ")";
        if ("NSE".equals(platform)) {
            row.addProperty("IIN", code);
            row.addProperty("IS_IIN_ACTIVE", "Y");
            row.addProperty("IIN_TAG", tag);
            stub.data.getAsJsonArray("nse_iins").add(row);
        } else {
            row.addProperty("CODE", code);
            row.addProperty("client_code", code);
            row.addProperty("CODE_TAG", tag);
            row.addProperty("INV_PAN", text(investor, "pan"));
            for (JsonElement element : stub.data.getAsJsonArray("bse_clients")) {
                if (code.equals(text(element.getAsJsonObject(), "clientCode"))) {
                    row.addProperty("INV_PAN", text(element.getAsJsonObject(), "applicantPan"));
                }
            }
            stub.data.getAsJsonArray("bse_codes").add(row);
        }
        issued.addProperty("status", "SAVED");
        return reply(1, platform + " code " + code + " saved");
    }

    /** The required fields of an NSE client registration, checked against the masters; null when fine. */
    private static String checkClient(JsonObject masters, JsonObject client) {
        String tax = text(client, "tax_status");
        boolean minor = !text(client, "guardian_first_name").trim().isEmpty();
        for (String key : new String[]{"primary_holder_first_name", "tax_status", "holding_nature", "primary_holder_dob_incorporation",
                "occupation_code", "account_type_1", "account_no_1", "ifsc_code_1", "address_1", "city", "state", "pincode",
                "email", "indian_mobile_no"}) {
            if (text(client, key).trim().isEmpty()) {
                return key + " is required";
            }
        }
        if (!minor && !text(client, "primary_holder_pan").matches(PAN)) {
            return "Invalid PAN '" + text(client, "primary_holder_pan") + "'";
        }
        if (minor && !text(client, "guardian_pan").matches(PAN)) {
            return "Invalid guardian PAN '" + text(client, "guardian_pan") + "'";
        }
        if (!isDate(text(client, "primary_holder_dob_incorporation"), "dd/MM/yyyy")) {
            return "Invalid date of birth " + text(client, "primary_holder_dob_incorporation");
        }
        if (!inMaster(masters, "TAX_STATUS", tax)) {
            return "Invalid tax status " + tax;
        }
        if (!inMaster(masters, "HOLDING_NATURE", text(client, "holding_nature"))) {
            return "Invalid holding nature " + text(client, "holding_nature");
        }
        if (!"SI".equals(text(client, "holding_nature")) && text(client, "second_holder_first_name").trim().isEmpty()) {
            return "Second holder is required for holding nature " + text(client, "holding_nature");
        }
        if (!inMaster(masters, "STATE", text(client, "state"))) {
            return "Invalid state " + text(client, "state");
        }
        if (!inMaster(masters, "BANK_ACCOUNT_TYPE", text(client, "account_type_1"))) {
            return "Invalid account type " + text(client, "account_type_1");
        }
        if (!text(client, "ifsc_code_1").matches(IFSC)) {
            return "Invalid IFSC " + text(client, "ifsc_code_1");
        }
        if ("Y".equals(text(client, "nomination_opt"))
                && (text(client, "nominee_1_name").trim().isEmpty() || text(client, "nominee_1_relationship").isEmpty())) {
            return "Nominee name and relationship are required";
        }
        return null;
    }

    /** The required fields of a BSE client, checked against the masters; null when fine. */
    private static String checkBseClient(JsonObject masters, JsonObject client) {
        boolean minor = !text(client, "guardianFirstName").trim().isEmpty();
        for (String key : new String[]{"applicantFirstName", "taxStatus", "holdingNature", "applicantDob", "occupationCode",
                "accountType1", "accountNo1", "ifscCode1", "applicantAddLine1", "applicantCity", "applicantState",
                "applicantPinCode", "applicantEmail", "applicantMobile"}) {
            if (text(client, key).trim().isEmpty()) {
                return key + " is required";
            }
        }
        if (!minor && !text(client, "applicantPan").matches(PAN)) {
            return "Invalid PAN '" + text(client, "applicantPan") + "'";
        }
        if (minor && !text(client, "guardianPan").matches(PAN)) {
            return "Invalid guardian PAN '" + text(client, "guardianPan") + "'";
        }
        if (!isDate(text(client, "applicantDob"), "dd/MM/yyyy")) {
            return "Invalid date of birth " + text(client, "applicantDob");
        }
        if (!inMaster(masters, "TAX_STATUS", text(client, "taxStatus"))) {
            return "Invalid tax status " + text(client, "taxStatus");
        }
        if (!inMaster(masters, "HOLDING_NATURE", text(client, "holdingNature"))) {
            return "Invalid holding nature " + text(client, "holdingNature");
        }
        if (!"SI".equals(text(client, "holdingNature")) && text(client, "secondApplicantFirstName").trim().isEmpty()) {
            return "Second applicant is required for holding nature " + text(client, "holdingNature");
        }
        if (!inMaster(masters, "STATE", text(client, "applicantState"))) {
            return "Invalid state " + text(client, "applicantState");
        }
        if (!inMaster(masters, "BANK_ACCOUNT_TYPE", text(client, "accountType1"))) {
            return "Invalid account type " + text(client, "accountType1");
        }
        if (!text(client, "ifscCode1").matches(IFSC)) {
            return "Invalid IFSC " + text(client, "ifscCode1");
        }
        if (!text(client, "placeOfBirth").matches("[a-zA-Z]+")) {
            return "Invalid place of birth '" + text(client, "placeOfBirth") + "'";
        }
        if ("Y".equals(text(client, "nomineeOpted"))
                && (text(client, "nomineeName1").trim().isEmpty() || text(client, "nomineeRelation1").isEmpty())) {
            return "Nominee name and relationship are required";
        }
        return null;
    }

    /** The master lists for a platform: entries with "platforms" only where listed, without that key. */
    private static JsonObject masters(StubServer stub, String platform) {
        JsonObject masters = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> list : stub.data.getAsJsonObject("client_masters").entrySet()) {
            JsonArray entries = new JsonArray();
            for (JsonElement element : list.getValue().getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                if (entry.has("platforms") && !entry.getAsJsonArray("platforms").toString().contains("\"" + platform + "\"")) {
                    continue;
                }
                JsonObject master = new JsonObject();
                master.add("code", entry.get("code"));
                master.add("display_name", entry.get("display_name"));
                entries.add(master);
            }
            masters.add(list.getKey(), entries);
        }
        return masters;
    }

    private static boolean inMaster(JsonObject masters, String list, String code) {
        for (JsonElement element : masters.getAsJsonArray(list)) {
            if (text(element.getAsJsonObject(), "code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bank of an IFSC by its first four letters (the banks of "nse_banks", stubs/data/nse.json)
     * and its branch when "ifsc_branches" knows it; null for an unknown bank.
     */
    private static JsonObject bank(StubServer stub, String ifsc) {
        JsonObject banks = stub.data.has("nse_banks") ? stub.data.getAsJsonObject("nse_banks") : new JsonObject();
        if (ifsc.length() < 4 || !banks.has(ifsc.substring(0, 4))) {
            return null;
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("bank_name", text(banks, ifsc.substring(0, 4)));
        for (JsonElement branch : stub.data.getAsJsonArray("ifsc_branches")) {
            if (text(branch.getAsJsonObject(), "ifsc").equals(ifsc)) {
                bank.addProperty("branch", text(branch.getAsJsonObject(), "branch"));
            }
        }
        return bank;
    }

    private static JsonArray regDetails(JsonObject body) {
        if (body.has("data") && body.get("data").isJsonObject() && body.getAsJsonObject("data").has("reg_details")) {
            return body.getAsJsonObject("data").getAsJsonArray("reg_details");
        }
        return new JsonArray();
    }

    private static JsonObject issuedCode(StubServer stub, String code, String platform) {
        for (JsonElement element : stub.data.getAsJsonArray("client_codes")) {
            JsonObject record = element.getAsJsonObject();
            if (platform.equals(text(record, "platform")) && text(record, "code").equals(code)) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject nseClient(StubServer stub, String code) {
        JsonElement clients = stub.data.get("nse_clients");
        if (clients == null) {
            return null;
        }
        if (clients.isJsonObject()) {
            JsonElement record = clients.getAsJsonObject().get(code);
            return record == null ? null : record.getAsJsonObject();
        }
        for (JsonElement element : clients.getAsJsonArray()) {
            if (code.equals(text(element.getAsJsonObject(), "client_code"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The investor's most recent code of a platform ("" when none was handed out). */
    private static String latestCode(StubServer stub, JsonObject investor, String platform) {
        String code = "";
        for (JsonElement element : stub.data.getAsJsonArray("client_codes")) {
            JsonObject record = element.getAsJsonObject();
            if (platform.equals(text(record, "platform")) && record.get("INV_ID").equals(investor.get("INV_ID"))) {
                code = text(record, "code");
            }
        }
        return code;
    }

    /** The user of log/pwd; null when unknown. */
    static JsonObject user(StubServer stub, String username, String password) {
        for (JsonElement element : stub.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "username").equals(username) && text(user, "password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    /** The investor a svc request is about: invid when given (of the user's group), else the user's own. */
    private static JsonObject investor(StubServer stub, StubServer.Request request) {
        JsonObject user = user(stub, request.param("log"), request.param("pwd"));
        if (user == null) {
            return null;
        }
        String id = request.param("invid").isEmpty() ? text(user, "investorId") : request.param("invid");
        JsonObject investor = LoginRoutes.investor(stub, id);
        return investor != null && text(investor, "groupId").equals(text(user, "groupId")) ? investor : null;
    }

    /** The investor's record in "investor_details", made when missing. */
    private static JsonObject details(StubServer stub, JsonObject investor) {
        JsonArray all = stub.data.getAsJsonArray("investor_details");
        for (JsonElement element : all) {
            if (element.getAsJsonObject().get("INV_ID").equals(investor.get("INV_ID"))) {
                return element.getAsJsonObject();
            }
        }
        JsonObject details = new JsonObject();
        details.add("INV_ID", investor.get("INV_ID"));
        all.add(details);
        return details;
    }

    /** Sets a non-empty value where the field is empty, or always when forced; 1 when changed. */
    private static int update(JsonObject record, String key, String value, boolean force) {
        if (value.isEmpty() || (!force && !text(record, key).isEmpty()) || value.equals(text(record, key))) {
            return 0;
        }
        record.addProperty(key, value);
        return 1;
    }

    private static boolean isDate(String value, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject bseReply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }
}
