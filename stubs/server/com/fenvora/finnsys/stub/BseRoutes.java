package com.fenvora.finnsys.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the BSE StAR MF order entry service (MFOrderEntry/MFOrder.svc/Secure), which can't
 * be had here. It takes the SOAP 1.2 calls orderEntryParam (purchase BuySell P, redemption R),
 * switchOrderEntryParam and sipOrderEntryParam, and checks the user, member id and password against
 * the advisors' BSE logins (stubs/data/cart.json "txn_gateways"), the client code against the BSE
 * accounts ("txn_accounts" with GW BSE, "bse_codes" saved by the new-client screens), the schemes
 * against the portfolio data's "schemes", and the amount or units (or all units). An accepted
 * order gets a new order number (a SIP its registration number) and is recorded in "bse_orders".
 * The answer is BSE's: a SOAP envelope whose {operation}Result is
 * "NEW|TransNo|OrderId|UserID|MemberId|ClientCode|Remarks|SuccessFlag" (for a SIP
 * "NEW|UniqueRefNo|MemberCode|ClientCode|UserID|SIPRegID|Remarks|SuccessFlag"), flag 0 when
 * accepted, 1 with the reason in Remarks when refused.
 */
class BseRoutes {

    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";

    static void register(StubServer stub) {
        stub.route("/MFOrderEntry/MFOrder.svc/Secure", request -> {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body))
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            Element call = body == null ? null : firstElement(body.getFirstChild());
            if (call == null || !call.getLocalName().matches("orderEntryParam|switchOrderEntryParam|sipOrderEntryParam")) {
                return StubServer.error(400, "not an order entry call");
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Element param = firstElement(call.getFirstChild()); param != null; param = firstElement(param.getNextSibling())) {
                params.put(param.getLocalName(), param.getTextContent().trim());
            }
            String operation = call.getLocalName();
            synchronized (stub.data) {
                String result = order(stub, operation, params).replace("&", "&amp;").replace("<", "&lt;");
                return "<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
                        + "<a:Action s:mustUnderstand=\"1\">http://bsestarmf.in/MFOrderEntry/" + operation + "Response</a:Action>"
                        + "</s:Header><s:Body><" + operation + "Response xmlns=\"http://bsestarmf.in/\"><" + operation + "Result>"
                        + result + "</" + operation + "Result></" + operation + "Response></s:Body></s:Envelope>";
            }
        });
    }

    /** Checks the order and records it when fine; the pipe-delimited result. */
    private static String order(StubServer stub, String operation, Map<String, String> params) {
        boolean sip = "sipOrderEntryParam".equals(operation);
        String transNo = param(params, "TransNo", "UniqueRefNo");
        String user = param(params, "UserID", "UserId");
        String member = param(params, "MemberId", "MemberCode");
        String client = param(params, "ClientCode");
        String refusal = refusal(stub, operation, params, user, member, client);
        String number = "0";
        String remarks = "FAILED: " + refusal;
        if (refusal == null) {
            JsonArray orders = stub.data.getAsJsonArray("bse_orders");
            // The number is a fixed start plus the count of all recorded orders. SIPs and other
            // orders share that count, so the first order gets 3100001 and a SIP placed after it
            // gets 5400002. BSE assigns its own order and SIP registration numbers instead.
            number = String.valueOf((sip ? 5400001 : 3100001) + orders.size());
            JsonObject order = new JsonObject();
            order.addProperty("number", number);
            order.addProperty("operation", operation);
            params.forEach((key, value) -> {
                if (!"Password".equals(key)) {
                    order.addProperty(key, value);
                }
            });
            orders.add(order);
            remarks = sip ? "SIP HAS BEEN REGISTERED, SIP REG NO : " + number
                    : "ORD CONF : YOUR REQUEST FOR " + param(params, "SchemeCd", "FromSchemeCd") + " IS PLACED, ORDER NO : " + number;
        }
        String flag = refusal == null ? "0" : "1";
        return sip ? String.join("|", "NEW", transNo, member, client, user, number, remarks, flag)
                : String.join("|", "NEW", transNo, number, user, member, client, remarks, flag);
    }

    /** Why BSE refuses the order, or null when it takes it. */
    private static String refusal(StubServer stub, String operation, Map<String, String> params,
                                  String user, String member, String client) {
        if (!"NEW".equals(param(params, "TransCode", "TransactionCode")) || param(params, "TransNo", "UniqueRefNo").isEmpty()) {
            return "A NEW ORDER NEEDS TRANSCODE NEW AND A TRANSNO";
        }
        JsonObject login = null;
        for (Map.Entry<String, JsonElement> gateway : stub.data.getAsJsonObject("txn_gateways").entrySet()) {
            JsonObject record = gateway.getValue().getAsJsonObject();
            if (!user.isEmpty() && user.equals(text(record, "BSE_USER_ID")) && member.equals(text(record, "BSE_MEMBER_ID"))) {
                login = record;
            }
        }
        if (login == null) {
            return "USER ID " + user + " DOES NOT EXIST FOR MEMBER " + member;
        }
        // Password is compared as plain text with the stored BSE_PWD. The BSE service expects the
        // encrypted password that its getPassword call returns for a PassKey; this stub offers no
        // getPassword and never reads PassKey.
        if (!text(login, "BSE_PWD").equals(param(params, "Password"))) {
            return "INVALID PASSWORD";
        }
        if (!clientExists(stub, client)) {
            return "CLIENT CODE " + client + " DOES NOT EXIST";
        }
        for (String key : new String[]{"SchemeCd", "SchemeCode", "FromSchemeCd", "ToSchemeCd"}) {
            if (params.containsKey(key) && !schemeExists(stub, params.get(key))) {
                return "SCHEME CODE " + params.get(key) + " DOES NOT EXIST";
            }
        }
        if ("sipOrderEntryParam".equals(operation)) {
            if (!positive(params.get("InstallmentAmount")) || !positive(params.get("NoOfInstallment"))) {
                return "INSTALLMENT AMOUNT AND NUMBER OF INSTALLMENTS SHOULD BE GREATER THAN 0";
            }
            try {
                LocalDate.parse(param(params, "StartDate"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            } catch (RuntimeException e) {
                return "INVALID START DATE " + param(params, "StartDate");
            }
            return null;
        }
        if ("P".equals(params.get("BuySell"))) {
            // Any purchase amount above 0 is taken here, while BSE also refuses amounts under the
            // scheme's minimum purchase amount.
            return positive(params.get("OrderVal")) ? null : "ORDER AMOUNT SHOULD BE GREATER THAN 0";
        }
        if ("Y".equals(param(params, "AllRedeem", "AllUnitsFlag")) || positive(params.get("OrderVal"))
                || positive(param(params, "Qty", "SwitchUnits"))) {
            return null;
        }
        return "AMOUNT OR UNITS SHOULD BE GREATER THAN 0";
    }

    private static boolean clientExists(StubServer stub, String client) {
        for (String key : new String[]{"txn_accounts", "bse_codes"}) {
            for (JsonElement element : stub.data.getAsJsonArray(key)) {
                JsonObject account = element.getAsJsonObject();
                if (!client.isEmpty() && client.equals(text(account, "CODE"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean schemeExists(StubServer stub, String code) {
        for (JsonElement element : stub.data.getAsJsonArray("schemes")) {
            if (text(element.getAsJsonObject(), "scheme_id").equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /** The first of the names the call has (the operations spell some parameters differently). */
    private static String param(Map<String, String> params, String... names) {
        for (String name : names) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
        }
        return "";
    }

    private static boolean positive(String text) {
        try {
            return text != null && new BigDecimal(text.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
