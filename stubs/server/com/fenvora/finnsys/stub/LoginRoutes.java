package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in login (master.login.asp): a known mobile gets code 1, its email and a new OTP that the
 * server remembers (as if sent by SMS); the same script with that OTP answers code 1 and the
 * user's session (username, password, investor and group ids, name, contact, PAN, KYC state, the
 * group's other members).
 */
public class LoginRoutes {

    /** OTPs sent, by mobile; the OTP an SMS would carry. */
    public static final Map<String, String> sentOtps = new HashMap<>();

    private static final SecureRandom random = new SecureRandom();

    static void register(StubServer stub) {
        stub.route("/finnsys/app/master.login.asp", request -> {
            JsonObject user = user(stub, request.param("mob"));
            JsonObject reply = new JsonObject();
            if (user == null) {
                reply.addProperty("code", 2);
                reply.addProperty("message", "Mobile number is not registered");
                return reply;
            }
            if (request.param("otp").isEmpty()) {
                sentOtps.put(request.param("mob"), String.format("%06d", random.nextInt(1_000_000)));
                reply.addProperty("code", 1);
                reply.addProperty("email", user.get("email").getAsString());
                return reply;
            }
            if (!request.param("otp").equals(sentOtps.get(request.param("mob")))) {
                reply.addProperty("code", 3);
                reply.addProperty("message", "Incorrect OTP");
                return reply;
            }
            sentOtps.remove(request.param("mob"));
            JsonObject investor = investor(stub, user.get("investorId").getAsString());
            JsonObject session = new JsonObject();
            session.addProperty("username", user.get("username").getAsString());
            session.addProperty("password", user.get("password").getAsString());
            session.addProperty("groupId", user.get("groupId").getAsString());
            session.addProperty("investorId", user.get("investorId").getAsString());
            session.addProperty("currentInvestorId", user.get("investorId").getAsString());
            session.addProperty("investorName", investor.get("INV_NAME").getAsString());
            session.addProperty("current_selected_user", investor.get("INV_NAME").getAsString());
            session.addProperty("investorEmail", investor.get("email").getAsString());
            session.addProperty("mobile", investor.get("mobile").getAsString());
            session.addProperty("pan", investor.get("pan").getAsString());
            session.addProperty("investorDob", investor.get("dob").getAsString());
            session.addProperty("kyc_stat", investor.get("kyc_stat").getAsString());
            // The other members of the group, as the member pickers read them.
            JsonArray members = new JsonArray();
            for (JsonElement element : stub.data.getAsJsonArray("investors")) {
                JsonObject member = element.getAsJsonObject();
                if (member.get("groupId").getAsString().equals(user.get("groupId").getAsString()) && member != investor) {
                    JsonObject row = new JsonObject();
                    row.addProperty("invid", member.get("INV_ID").getAsString());
                    row.addProperty("invname", member.get("INV_NAME").getAsString());
                    row.addProperty("invemail", member.get("email").getAsString());
                    members.add(row);
                }
            }
            session.addProperty("secondaryInvestors", members.toString());
            reply.addProperty("code", 1);
            reply.add("result", session);
            return reply;
        });
    }

    static JsonObject user(StubServer stub, String mobile) {
        for (JsonElement element : stub.data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("mob").getAsString().equals(mobile)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject investor(StubServer stub, String investorId) {
        for (JsonElement element : stub.data.getAsJsonArray("investors")) {
            if (element.getAsJsonObject().get("INV_ID").getAsString().equals(investorId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
