/*
 * Stand-in for the ksoap2-android library, which no reachable registry serves: writes a SOAP 1.1
 * request envelope from bodyOut and parses a reply envelope into bodyIn (the Body's first element
 * as a SoapObject whose properties are its child elements' text), raising SoapFault for a Fault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true the parameters are written in the method's namespace, as .asmx services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope as UTF-8 bytes. */
    public byte[] createRequestData() throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? body.name : "n0:" + body.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.propertyNames.size(); i++) {
            String name = body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            xml.append('<').append(name).append('>');
            if (value != null) {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    /** Reads a reply envelope and sets bodyIn; a SOAP Fault is thrown as SoapFault. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
        Element envelope = document.getDocumentElement();
        Element body = null;
        if (ENV.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName())) {
            body = child(envelope, "Body");
        }
        if (body == null) {
            throw new IOException("Reply is not a SOAP 1.1 envelope");
        }
        Element first = child(body, null);
        if (first == null) {
            bodyIn = null;
            return;
        }
        if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Element code = child(first, "faultcode");
            Element string = child(first, "faultstring");
            throw new SoapFault(code == null ? "" : code.getTextContent().trim(),
                    string == null ? "" : string.getTextContent().trim());
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                result.addProperty(n.getLocalName(), n.getTextContent());
            }
        }
        bodyIn = result;
    }

    /** The first child element with the given local name, or the first child element if name is null. */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
