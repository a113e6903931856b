package com.fenvora.finnsys.model.request;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the BSE StAR MF order entry service (RestClient.callMFOrder), written by Simple XML
 * as a SOAP 1.2 envelope: the WS-Addressing action and address, then the operation (e.g.
 * orderEntryParam) in the namespace http://bsestarmf.in/ with its parameters in the order given.
 */
@Root(name = "Envelope")
@Convert(MfOrderRequest.SoapConverter.class)
public class MfOrderRequest {

    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSA = "http://www.w3.org/2005/08/addressing";
    private static final String BSE = "http://bsestarmf.in/";

    private final String operation;
    private final Map<String, String> params = new LinkedHashMap<>();

    /** The operation and its parameters as name, value pairs, in the service's order. */
    public MfOrderRequest(String operation, String... namesAndValues) {
        this.operation = operation;
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public static class SoapConverter implements Converter<MfOrderRequest> {

        @Override
        public MfOrderRequest read(InputNode node) {
            throw new UnsupportedOperationException("requests are only written");
        }

        @Override
        public void write(OutputNode envelope, MfOrderRequest request) throws Exception {
            envelope.getNamespaces().setReference(SOAP, "soap");
            envelope.getNamespaces().setReference(BSE, "bses");
            envelope.setReference(SOAP);
            OutputNode header = envelope.getChild("Header");
            header.setReference(SOAP);
            header.getNamespaces().setReference(WSA, "wsa");
            OutputNode action = header.getChild("Action");
            action.setReference(WSA);
            action.setValue(BSE + "MFOrderEntry/" + request.operation);
            OutputNode to = header.getChild("To");
            to.setReference(WSA);
            to.setValue("https://www.bsestarmf.in/MFOrderEntry/MFOrder.svc/Secure");
            OutputNode body = envelope.getChild("Body");
            body.setReference(SOAP);
            OutputNode operation = body.getChild(request.operation);
            operation.setReference(BSE);
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                OutputNode child = operation.getChild(param.getKey());
                child.setReference(BSE);
                child.setValue(param.getValue() == null ? "" : param.getValue());
            }
        }
    }
}
