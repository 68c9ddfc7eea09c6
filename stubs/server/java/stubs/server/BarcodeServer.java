/*
 * Stand-in for the customer's barcode web service (http://<ip>/HSBarcodeAPPWS/AppWS.asmx and its
 * Python variant http://<ip>/GetJsonData), which cannot be had here. It answers the calls the app
 * sends (see util/WebServices.java, WsUtil, NewWsUtil) from its own tables, held in memory and
 * seeded at start from stubs/server/data.json; writes change those tables and later reads show it.
 * The device registration is a licence check and stays in force: nobody is registered here and no
 * key is made.
 *
 * Transports: SOAP 1.1 POST /HSBarcodeAPPWS/AppWS.asmx with GetJsonData(sCheckCode, str, sParaStr)
 * or UserLogin(sCheckCode, sUserNo, sPassword), and POST /GetJsonData with a JSON body
 * {sCheckCode, str, sParaStr}. Replies are {"STATUS":"0","SMESSAGE":"","DATA":[{...}]}; a failure
 * is STATUS "1" with the reason in SMESSAGE and in DATA[0].MESSAGE.
 *
 * Run: java -cp <classes>:fastjson-1.2.83.jar stubs.server.BarcodeServer <port> [data.json]
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeServer {

    /** One stored procedure: reads the parameters, returns the DATA rows or refuses. */
    interface Proc {
        List<Map<String, Object>> call(Map<String, String> p) throws Refusal;
    }

    /** A refused call; its message goes back as SMESSAGE with STATUS "1". */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");
    static final String SOAP_PATH = "/HSBarcodeAPPWS/AppWS.asmx";
    static final String PYTHON_PATH = "/GetJsonData";

    private final int requestedPort;
    private final JSONObject db;
    private final Map<String, Proc> procs = new HashMap<>();
    private HttpServer http;

    public BarcodeServer(int port) throws IOException {
        this(port, DEFAULT_DATA);
    }

    public BarcodeServer(int port, Path data) throws IOException {
        requestedPort = port;
        db = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), Feature.OrderedField);
        procs.put("spappuserlogin", this::userLogin);
        procs.put("spappcompanylist", this::companyList);
        procs.put("spcebarcodegetmenuconfig", this::menuConfig);
        procs.put("spappbarcodegetcaptionname", this::captionNames);
        procs.put("spappgetprocedureparams", p -> procedureParams(v(p, "sProcedureName")));
        procs.put("spappbarcoderegister", this::register);
        procs.put("spappgetprojectdata", p -> one(row("IPROJECTID", s(db.getJSONObject("project"), "IPROJECTID"))));
        procs.put("spappregisteronlineforbarcodeapp", p -> {
            throw fail("Online registration is not offered by this server; ask your administrator for a check code");
        });
        procs.put("spappsubmitscanbarcodedata", this::submitScans);
        procs.put("spappbarcodechooseoperator", this::operators);
        procs.put("spappgetuploadselectbillno", this::uploadSelectBills);
        procs.put("spappprintaftersubmit", this::printBills);
        procs.put("spappsearchprintdataonline", this::searchPrintBills);
        procs.put("spcegetcheckbarcodebillnolist", this::checkBillList);
        procs.put("spcequerycheckbarcodedtl", this::checkBillLines);
        procs.put("spappbarcodenewpalletno", this::newPallet);
        procs.put("spappbarcodeclearallaction", this::clearAll);
        procs.put("spappbarcodedeleteaction", this::deleteBarcode);
        procs.put("spappbarcodedeletepalletno", this::deletePallet);
        procs.put("spappcheckinputvalid", this::checkInput);
        procs.put("spappbarcodescangetqtyandmsg", this::scanBarcode);
        procs.put("spcegetbarcodemsgafterscan", this::barcodeMessages);
        procs.put("spcegetbarcodemsgafterhotkey", this::barcodeMessages);
        procs.put("spappmenuconditionconfig", this::menuConditions);
        procs.put("spappbarcodetasklistformode4", this::taskList);
        procs.put("spappquerydtlinmode4", this::taskDetail);
        procs.put("spappbarcodesearch", this::search);
        procs.put("spappbarcodegetbilllistformode7", p -> shipBillList(p, false));
        procs.put("spappbarcodegetbilllistbybarcodeformode7", p -> shipBillList(p, true));
        procs.put("spappbarcodegetbilldetaildataformode7", this::shipBillLines);
        procs.put("spappbarcodegetbillofflinedataformode7", p -> shipBarcodes(shipBill(p), "BARCODES"));
        procs.put("spappbarcodeonlinescancheckformode7", this::shipScanCheck);
        procs.put("spappbarcodeuploaddataformode7", this::shipUpload);
        procs.put("spappbarcodesyncbilldatatodeviceformode7", this::shipSync);
        procs.put("spappbarcodedeletedevicebilldataformode7", this::shipDeleteUploaded);
        procs.put("spappquerybarcodeinfoformode8", this::pairBarcodeInfo);
        procs.put("spappcheckbarcodeformode8", this::pairCheck);
        procs.put("spappdownbasebarcodeinfoformode8", p -> pairDownload(p, "pairBase"));
        procs.put("spappdowncheckbarcodeinfoformode8", p -> pairDownload(p, "pairContrast"));
        procs.put("spappsubmitdataformode8", this::pairSubmit);
        procs.put("spappmmstoreoutgetcardinfo", this::cardInfo);
        procs.put("spappmmstoreoutgetcardstockinfo", this::cardStock);
        procs.put("spappmmstoreoutsave", this::storeOutSave);
        procs.put("spappmmstoreoutaudit", this::storeOutAudit);
        procs.put("spappmmstoreoutafteraudit", this::storeOutAfterAudit);
        procs.put("spappmmstoreoutgetstorebillinfo", this::storeOutBillInfo);
    }

    public static void main(String[] args) throws IOException {
        BarcodeServer server = new BarcodeServer(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        server.start();
        System.out.println("Barcode stand-in listening on http://127.0.0.1:" + server.port() + SOAP_PATH + " and " + PYTHON_PATH);
    }

    public BarcodeServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext(SOAP_PATH, this::soap);
        http.createContext(PYTHON_PATH, this::python);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- transports

    private void soap(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST a SOAP 1.1 envelope");
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(ex.getRequestBody())));
            Element call = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
            Map<String, String> args = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) args.put(localName(n), n.getTextContent());
            }
            String method = localName(call), result;
            if (method.equals("GetJsonData")) {
                result = getJsonData(args.get("str"), args.get("sParaStr"));
            } else if (method.equals("UserLogin")) {
                result = userLogin(args.get("sUserNo"), args.get("sPassword"));
            } else {
                send(ex, 500, "text/xml; charset=utf-8", soapFault("Server did not recognize the method " + method));
                return;
            }
            send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                    + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + xml(result)
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", soapFault(String.valueOf(e)));
        }
    }

    private void python(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST a JSON body {sCheckCode, str, sParaStr}");
            return;
        }
        JSONObject body;
        try {
            body = JSON.parseObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            send(ex, 400, "text/plain", "the body must be a JSON object");
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", getJsonData(body.getString("str"), body.getString("sParaStr")));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstChild(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(localName(n)))) return (Element) n;
        }
        throw new IllegalArgumentException("no " + (localName == null ? "method" : localName) + " element in the SOAP request");
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst("^.*:", "");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String soapFault(String reason) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(reason)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- web methods

    /** Web method UserLogin (IIS login). */
    public synchronized String userLogin(String userNo, String password) {
        Map<String, String> p = params("");
        p.put("sUserNo", userNo == null ? "" : userNo);
        p.put("sPassword", password == null ? "" : password);
        try {
            return reply(userLogin(p));
        } catch (Refusal r) {
            return failure(r.getMessage());
        }
    }

    /**
     * Web method GetJsonData: str is a procedure name with sParaStr "k=v,k=v", or one of the SQL
     * texts the app sends (parameter discovery on dbo.syscolumns, EXEC of a procedure, the
     * registration UPDATE).
     */
    public synchronized String getJsonData(String str, String sParaStr) {
        String text = str == null ? "" : str.trim();
        // FunctionSixActivity rebuilds the spappBarCodeSearch reply by string surgery: it takes only
        // STATUS then DATA, so even a refusal comes back as a message row.
        boolean compact = text.equalsIgnoreCase("spappBarCodeSearch");
        try {
            if (startsWithWord(text, "SELECT")) {
                Matcher m = Pattern.compile("fnappConvertStringToTable\\('((?:[^']|'')*)'", Pattern.CASE_INSENSITIVE).matcher(text);
                if (text.toLowerCase().contains("syscolumns") && m.find()) return reply(procedureParams(m.group(1).replace("''", "'")));
                throw fail("Statement not supported by this server: " + text);
            }
            if (startsWithWord(text, "UPDATE")) {
                if (text.toLowerCase().contains("smsysreginfo")) throw fail("Registrations cannot be changed on this server");
                throw fail("Statement not supported by this server: " + text);
            }
            String name = text;
            Map<String, String> p;
            Matcher exec = Pattern.compile("^EXEC(?:UTE)?\\s+([\\w.]+)\\s*(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
            if (exec.matches()) {
                name = exec.group(1).replaceFirst("^(?i)dbo\\.", "");
                p = params("");
                Matcher arg = Pattern.compile("@(\\w+)\\s*=\\s*(?:N?'((?:[^']|'')*)'|([^,\\s;]+))").matcher(exec.group(2));
                while (arg.find()) p.put(arg.group(1), arg.group(2) != null ? arg.group(2).replace("''", "'") : arg.group(3));
            } else {
                p = params(sParaStr);
            }
            Proc proc = procs.get(name.toLowerCase());
            if (proc == null) throw fail("Could not find stored procedure '" + name + "'.");
            List<String> declared = declaredParams(name);
            for (String key : p.keySet()) {
                if (!containsIgnoreCase(declared, key)) throw fail("Procedure " + name + " has no parameter named @" + key + ".");
            }
            List<Map<String, Object>> rows = proc.call(p);
            return compact ? JSON.toJSONString(row("STATUS", "0", "DATA", rows)) : reply(rows);
        } catch (Exception e) {
            String message = e instanceof Refusal ? e.getMessage() : "Server error in " + text + ": " + e;
            return compact ? JSON.toJSONString(row("STATUS", "0", "DATA", one(row("MESSAGE", cell("Search", message))))) : failure(message);
        }
    }

    private static boolean startsWithWord(String text, String word) {
        return text.regionMatches(true, 0, word, 0, word.length()) && (text.length() == word.length() || Character.isWhitespace(text.charAt(word.length())));
    }

    /** sParaStr "k=v,k=v" (no escaping): a piece without '=' belongs to the value before it. */
    private static Map<String, String> params(String paraStr) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String last = null;
        for (String piece : (paraStr == null ? "" : paraStr).split(",", -1)) {
            int eq = piece.indexOf('=');
            if (eq > 0) {
                last = piece.substring(0, eq).trim();
                p.put(last, piece.substring(eq + 1));
            } else if (last != null) {
                p.put(last, p.get(last) + "," + piece);
            }
        }
        return p;
    }

    private static String reply(List<Map<String, Object>> rows) {
        return JSON.toJSONString(row("STATUS", "0", "SMESSAGE", "", "DATA", rows));
    }

    private static String failure(String message) {
        return JSON.toJSONString(row("STATUS", "1", "SMESSAGE", message, "DATA", one(row("MESSAGE", message))));
    }

    // ---------------------------------------------------------------- login, menus, captions, parameters

    private List<Map<String, Object>> userLogin(Map<String, String> p) throws Refusal {
        Map<String, Object> u = find("users", "SUSERNO", v(p, "sUserNo"));
        if (u == null || !s(u, "SPASSWORD").equals(p.get("sPassword"))) throw fail("Wrong user number or password");
        Map<String, Object> c = find("companies", "ICOMPANYID", s(u, "ICOMPANYID"));
        return one(row("SUSERNO", s(u, "SUSERNO"), "SUSERNAME", s(u, "SUSERNAME"), "SERPUSERNO", s(u, "SERPUSERNO"),
                "SDEPTNAME", s(u, "SDEPTNAME"), "SCOMPANYNAME", c == null ? "" : s(c, "SCOMPANYNAME"), "SNEWUSERNO", ""));
    }

    private List<Map<String, Object>> companyList(Map<String, String> p) throws Refusal {
        String userNo = v(p, "sUserNo");
        String only = userNo.isEmpty() ? null : s(user(userNo), "ICOMPANYID");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : t("companies")) {
            if (only == null || only.equals(s(c, "ICOMPANYID"))) rows.add(row("ICOMPANYID", s(c, "ICOMPANYID"), "SCOMPANYNAME", s(c, "SCOMPANYNAME")));
        }
        return rows;
    }

    private List<Map<String, Object>> menuConfig(Map<String, String> p) throws Refusal {
        Map<String, Object> u = user(v(p, "sUserNo"));
        List<Map<String, Object>> rows = new ArrayList<>();
        List<?> codes = db.getJSONObject("userMenus").getJSONArray(s(u, "SUSERNO"));
        if (codes == null) throw fail("User " + s(u, "SUSERNO") + " has no menus");
        for (Object code : codes) rows.add(new LinkedHashMap<>(menu(String.valueOf(code))));
        return rows;
    }

    private List<Map<String, Object>> captionNames(Map<String, String> p) throws Refusal {
        user(v(p, "sUserNo"));
        List<String> types = Arrays.asList(v(p, "sTypecodes").split("@"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : t("captions")) {
            if (s(c, "STYPECODE").equals("ALL") || containsIgnoreCase(types, s(c, "STYPECODE"))) rows.add(new LinkedHashMap<>(c));
        }
        return rows;
    }

    /** Parameter discovery: one row (sObjName, id, name) per declared parameter of each named procedure. */
    private List<Map<String, Object>> procedureParams(String names) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> all = new ArrayList<>(db.getJSONObject("procedures").keySet());
        for (String name : names.split(",")) {
            for (int i = 0; i < all.size(); i++) {
                if (!all.get(i).equalsIgnoreCase(name.trim())) continue;
                for (String param : declaredParams(all.get(i))) rows.add(row("sObjName", all.get(i), "id", String.valueOf(1000 + i), "name", param));
            }
        }
        return rows;
    }

    private List<String> declaredParams(String procedure) {
        for (Map.Entry<String, Object> e : db.getJSONObject("procedures").entrySet()) {
            if (e.getKey().equalsIgnoreCase(procedure)) return db.getJSONObject("procedures").getJSONArray(e.getKey()).toJavaList(String.class);
        }
        return new ArrayList<>();
    }

    /**
     * Get records the device's request (its serial number) on first sight and returns its row, whose
     * welcome word stays blank: this server registers no device. Clear blanks the welcome word.
     */
    private List<Map<String, Object>> register(Map<String, String> p) throws Refusal {
        String action = v(p, "sAction"), serial = v(p, "sSerialNo");
        Map<String, Object> request = find("registrations", "SSERIALNO", serial);
        if (action.equalsIgnoreCase("Get")) {
            if (request == null) t("registrations").add(request = row("SSERIALNO", serial, "SMACADDR", v(p, "sMacAddr"), "SWELCOMEWORD", ""));
            return one(new LinkedHashMap<>(request));
        }
        if (action.equalsIgnoreCase("Clear")) {
            if (request != null) request.put("SWELCOMEWORD", "");
            return new ArrayList<>();
        }
        throw fail("Unknown registration action '" + action + "'");
    }

    // ---------------------------------------------------------------- modes 1-4: pallets, scans, bills

    private List<Map<String, Object>> newPallet(Map<String, String> p) throws Refusal {
        Map<String, Object> menu = menu(v(p, "sTypeCode"));
        String typeCode = s(menu, "STYPECODE"), pallet = v(p, "sPalletNo");
        if (pallet.isEmpty()) throw fail("No " + s(menu, "SPALLETCAPTION") + " number given");
        if (mode(menu) == 4) {
            List<Map<String, Object>> open = new ArrayList<>(), matched = new ArrayList<>();
            for (Map<String, Object> task : t("tasks")) {
                if (s(task, "STYPECODE").equalsIgnoreCase(typeCode) && meetsConditions(task, typeCode, v(p, "sConditions"))) {
                    if (s(task, "SPALLETNO").equalsIgnoreCase(pallet)) matched.add(0, task);
                    else if (s(task, "SPALLETNO").toLowerCase().contains(pallet.toLowerCase())) matched.add(task);
                }
            }
            if (!matched.isEmpty() && s(matched.get(0), "SPALLETNO").equalsIgnoreCase(pallet)) matched = matched.subList(0, 1);
            for (Map<String, Object> task : matched) if (!openLines(task).isEmpty()) open.add(task);
            if (open.isEmpty()) {
                return one(palletRow(pallet, "0", false, matched.isEmpty() ? "No open order matches " + pallet : "Order " + s(matched.get(0), "SPALLETNO") + " is already picked"));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> task : open) rows.add(palletRow(s(task, "SPALLETNO"), String.valueOf(openLines(task).size()), true, ""));
            return rows;
        }
        if (pallet.equalsIgnoreCase("hidden")) return one(palletRow(pallet, "0", true, ""));
        Map<String, Object> row = find("pallets", "SPALLETNO", pallet);
        if (row != null && !s(row, "STYPECODE").equalsIgnoreCase(typeCode)) {
            return one(palletRow(pallet, "0", false, "Pallet " + pallet + " belongs to " + s(menu(s(row, "STYPECODE")), "STYPENAME")));
        }
        if (row != null && closed(row)) return one(palletRow(pallet, "0", false, "Pallet " + pallet + " is closed"));
        if (row == null) {
            // part of the numbers of several open pallets of this type: offer them to choose from
            List<Map<String, Object>> choices = new ArrayList<>();
            for (Map<String, Object> r : where("pallets", "STYPECODE", typeCode)) {
                if (s(r, "SPALLETNO").toLowerCase().contains(pallet.toLowerCase()) && !closed(r)) choices.add(palletRow(s(r, "SPALLETNO"), s(r, "NREQUIREROLLS"), true, ""));
            }
            if (choices.size() > 1) return choices;
            row = row("SPALLETNO", pallet, "STYPECODE", typeCode, "NREQUIREROLLS", "0", "BCLOSED", "false", "SCREATEDBY", s(user(v(p, "sUserNo")), "SUSERNO"));
            t("pallets").add(new JSONObject(row));
        }
        return one(palletRow(s(row, "SPALLETNO"), s(row, "NREQUIREROLLS"), true, ""));
    }

    private static Map<String, Object> palletRow(String pallet, String rolls, boolean allowed, String message) {
        return row("SPALLETNO", pallet, "SNEWPALLETNO", "", "NREQUIREROLLS", rolls, "BALLOWNEWPALLETNO", String.valueOf(allowed), "SMSG", message);
    }

    /** A pallet is closed when marked so, or when it holds as many submitted barcodes as it requires. */
    private boolean closed(Map<String, Object> pallet) {
        int rolls = (int) num(s(pallet, "NREQUIREROLLS"), 0);
        return is(pallet, "BCLOSED") || (rolls > 0 && where("scans", "SPALLETNO", s(pallet, "SPALLETNO")).size() >= rolls);
    }

    private List<Map<String, Object>> scanBarcode(Map<String, String> p) throws Refusal {
        Map<String, Object> menu = menu(v(p, "sTypeCode"));
        String typeCode = s(menu, "STYPECODE"), barcode = v(p, "sBarCode");
        boolean countMode = mode(menu) == 3 || is(menu, "BCOUNTBARCODEMODE");
        Map<String, Object> pallet = find("pallets", "SPALLETNO", barcode);
        if (pallet != null && s(pallet, "STYPECODE").equalsIgnoreCase(typeCode)) {
            return one(scanRow("", "-100", "", "", false, barcode + " is a pallet number, not a barcode"));
        }
        pallet = find("pallets", "SPALLETNO", v(p, "sPalletNo"));
        if (pallet != null && closed(pallet)) return one(scanRow("", "0", "", "", false, "Pallet " + s(pallet, "SPALLETNO") + " is closed"));
        List<Map<String, Object>> items = where("barcodes", "SBARCODE", barcode);
        if (items.isEmpty() && !barcode.isEmpty()) items = where("barcodes", "SBOXNO", barcode);
        if (items.isEmpty()) return one(scanRow("", "0", "", "", false, "Unknown barcode " + barcode));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> done = countMode ? null : submitted(typeCode, s(item, "SBARCODE"));
            String message = done != null ? s(item, "SBARCODE") + " was already submitted in bill " + s(done, "SBILLNO")
                    : is(p, "bShowBarcodeWarning") ? s(item, "SMSG") : "";
            rows.add(scanRow(s(item, "SBARCODE"), s(item, "NQTY"), s(item, "SDIFF1"), s(item, "SDIFF2"), done == null, message));
        }
        return rows;
    }

    private static Map<String, Object> scanRow(String barcode, String qty, String diff1, String diff2, boolean add, String message) {
        return row("SBARCODE", barcode, "SNEWBARCODE", "", "NQTY", qty, "SDIFF1", diff1, "SDIFF2", diff2, "BADDTOLIST", String.valueOf(add), "SMSG", message);
    }

    private Map<String, Object> submitted(String typeCode, String barcode) {
        for (Map<String, Object> scan : where("scans", "SBARCODE", barcode)) {
            if (s(scan, "STYPECODE").equalsIgnoreCase(typeCode)) return scan;
        }
        return null;
    }

    private List<Map<String, Object>> barcodeMessages(Map<String, String> p) throws Refusal {
        Map<String, Object> menu = menu(v(p, "sOperateType"));
        String barcode = v(p, "sBarcode"), pallet = v(p, "sPalletNo");
        Map<String, Object> item = find("barcodes", "SBARCODE", barcode);
        if (item == null) throw fail("Unknown barcode " + barcode);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row("SMSG", barcode + ": " + s(item, "SPRODUCTNO") + " " + s(item, "SDIFF1") + "/" + s(item, "SDIFF2") + ", qty " + s(item, "NQTY") + " at " + s(item, "SLOCATION")));
        if (mode(menu) == 4) {
            for (String order : pallet.split("#")) {
                Map<String, Object> task = task(s(menu, "STYPECODE"), order);
                rows.add(row("SMSG", "Order " + s(task, "SPALLETNO") + ": " + openLines(task).size() + " of " + list(task, "LINES").size() + " barcodes left to pick"));
            }
        } else if (!pallet.isEmpty()) {
            Map<String, Object> row = find("pallets", "SPALLETNO", pallet);
            int rolls = row == null ? 0 : (int) num(s(row, "NREQUIREROLLS"), 0);
            rows.add(row("SMSG", "Pallet " + pallet + ": " + where("scans", "SPALLETNO", pallet).size() + " barcodes submitted"
                    + (rolls > 0 ? " of " + rolls : "")));
        }
        return rows;
    }

    private List<Map<String, Object>> checkInput(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), key = v(p, "sHotKey").toLowerCase(), value = v(p, "sInputValue");
        String qty = "", diff1 = "", diff2 = "";
        if (Arrays.asList("nqty", "*", ".").contains(key)) {
            double n = num(value, -1);
            if (n <= 0 || n > 99999) throw fail(caption(typeCode, "nQty", "Qty") + " must be a number above 0 and at most 99999, not '" + value + "'");
            qty = fmt(n);
        } else if (Arrays.asList("sdiff1", "1#", "1.", "sdiff2", "2#", "2.").contains(key)) {
            boolean first = key.contains("1");
            String name = caption(typeCode, first ? "sDiff1" : "sDiff2", first ? "sDiff1" : "sDiff2");
            if (value.length() > 30) throw fail(name + " may hold at most 30 characters");
            if (first) diff1 = value;
            else diff2 = value;
        } else {
            throw fail("Unknown input field '" + v(p, "sHotKey") + "'");
        }
        return one(row("BVALID", "true", "SMESSAGE", "", "NQTY", qty, "SDIFF1", diff1, "SDIFF2", diff2));
    }

    private String caption(String typeCode, String code, String fallback) {
        String name = fallback;
        for (Map<String, Object> c : where("captions", "CAPTIONCODE", code)) {
            if (s(c, "STYPECODE").equalsIgnoreCase(typeCode)) return s(c, "CAPTIONNAME");
            if (s(c, "STYPECODE").equals("ALL")) name = s(c, "CAPTIONNAME");
        }
        return name;
    }

    /**
     * Rows of sSubmitData are "@v@&@v@...@;" (commas turned into '&' by the app): source type, source
     * id, source bill id, source bill no, pallet, barcode, qty, diff1, diff2, scan time, device, mac, 1.
     * sOperator is "op1@op2[@remark][|order]".
     */
    private List<Map<String, Object>> submitScans(Map<String, String> p) throws Refusal {
        Map<String, Object> menu = menu(v(p, "sTypeCode"));
        String typeCode = s(menu, "STYPECODE"), userNo = s(user(v(p, "sUserNo")), "SUSERNO");
        boolean countMode = mode(menu) == 3 || is(menu, "BCOUNTBARCODEMODE");
        List<String[]> lines = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String text : v(p, "sSubmitData").split(";")) {
            if (text.trim().isEmpty()) continue;
            String[] f = text.trim().replaceAll("^@|@$", "").split("@[&,]@", -1);
            if (f.length < 10 || f[5].trim().isEmpty()) throw fail("Row " + (lines.size() + 1) + " of the submitted data is malformed");
            if (Double.isNaN(num(f[6], Double.NaN))) throw fail("Quantity '" + f[6] + "' of barcode " + f[5] + " is not a number");
            if (!countMode) {
                Map<String, Object> done = submitted(typeCode, f[5]);
                if (done != null) throw fail("Barcode " + f[5] + " was already submitted in bill " + s(done, "SBILLNO"));
                if (containsIgnoreCase(seen, f[5])) throw fail("Barcode " + f[5] + " appears twice in the submitted data");
            }
            seen.add(f[5]);
            lines.add(f);
        }
        if (lines.isEmpty()) throw fail("There is no scanned data to submit");
        String[] operator = v(p, "sOperator").split("\\|", 2);
        String order = operator.length > 1 ? operator[1].trim() : "";
        if (!order.isEmpty() && find("uploadBills", "SBILLNO", order) == null) throw fail("Unknown order " + order);
        List<String> operators = new ArrayList<>(), remark = new ArrayList<>();
        for (String token : operator[0].split("@")) {
            if (find("operators", "SOPERATORNO", token) != null) operators.add(token);
            else if (!token.trim().isEmpty()) remark.add(token.trim());
        }
        String billNo = nextNo("bills", "SBILLNO", "BC");
        t("bills").add(new JSONObject(row("SBILLNO", billNo, "STYPECODE", typeCode, "SUSERNO", userNo, "TDATE", now(),
                "SOPERATOR", String.join("@", operators), "SREMARK", String.join(" ", remark), "SREFBILLNO", order)));
        double total = 0;
        for (String[] f : lines) {
            t("scans").add(new JSONObject(row("SBILLNO", billNo, "STYPECODE", typeCode, "SPALLETNO", f[4], "SBARCODE", f[5], "NQTY", fmt(num(f[6], 0)),
                    "SDIFF1", f[7], "SDIFF2", f[8], "TSCANTIME", f[9], "SUSERNO", userNo, "SDEVICE", f.length > 10 ? f[10] : "",
                    "ISOURCEBILLID", f[2], "ISOURCEID", f[1])));
            total += num(f[6], 0);
            markPicked(typeCode, mode(menu), f[4], f[5], f[2], f[1], true);
            if (mode(menu) != 4 && !f[4].isEmpty() && !f[4].equalsIgnoreCase("hidden") && find("pallets", "SPALLETNO", f[4]) == null) {
                t("pallets").add(new JSONObject(row("SPALLETNO", f[4], "STYPECODE", typeCode, "NREQUIREROLLS", "0", "BCLOSED", "false", "SCREATEDBY", userNo)));
            }
        }
        for (String remarks : v(p, "sPalletRemarksData").split("\\|")) {
            String[] r = remarks.split("@", -1);
            Map<String, Object> pallet = find("pallets", "SPALLETNO", r[0]);
            for (int i = 1; pallet != null && i < r.length && i <= 5; i++) pallet.put("SREMARK" + i, r[i]);
        }
        return one(row("SMESSAGE", "Bill " + billNo + " saved: " + lines.size() + " barcodes, qty " + fmt(total)
                + (order.isEmpty() ? "" : " for order " + order), "SBILLNO", billNo));
    }

    /** Marks (or unmarks) the mode-2 check bill line or the mode-4 order line a scan belongs to. */
    private void markPicked(String typeCode, int mode, String pallet, String barcode, String sourceBillId, String sourceId, boolean picked) {
        if (mode == 2) {
            for (Map<String, Object> bill : where("checkBills", "ISOURCEBILLID", sourceBillId)) {
                for (Map<String, Object> line : list(bill, "LINES")) {
                    if (s(line, "ISOURCEID").equals(sourceId)) line.put("BCHECKED", String.valueOf(picked));
                }
            }
        } else if (mode == 4) {
            for (String order : pallet.split("#")) {
                for (Map<String, Object> task : where("tasks", "SPALLETNO", order)) {
                    if (!s(task, "STYPECODE").equalsIgnoreCase(typeCode)) continue;
                    for (Map<String, Object> line : list(task, "LINES")) {
                        if (s(line, "SBARCODE").equalsIgnoreCase(barcode)) line.put("BCHECKED", String.valueOf(picked));
                    }
                }
            }
        }
    }

    private List<Map<String, Object>> deleteBarcode(Map<String, String> p) throws Refusal {
        Map<String, Object> menu = menu(v(p, "sTypeCode"));
        String typeCode = s(menu, "STYPECODE"), barcode = v(p, "sBarCode"), userNo = s(user(v(p, "sUserNo")), "SUSERNO");
        if (barcode.isEmpty()) throw fail("No barcode given");
        int removed = 0;
        if (mode(menu) == 7) {
            for (Map<String, Object> bill : where("shipBills", "STYPECODE", typeCode)) {
                for (Iterator<Map<String, Object>> it = list(bill, "UPLOADED").iterator(); it.hasNext(); ) {
                    if (s(it.next(), "SBARCODE").equalsIgnoreCase(barcode)) {
                        it.remove();
                        removed++;
                    }
                }
            }
        } else {
            for (Map<String, Object> scan : where("scans", "SBARCODE", barcode)) {
                if (s(scan, "STYPECODE").equalsIgnoreCase(typeCode) && !s(scan, "SUSERNO").equalsIgnoreCase(userNo)) {
                    return one(row("BDELETEFROMLIST", "false", "SMSG", barcode + " was submitted by " + s(user(s(scan, "SUSERNO")), "SUSERNAME") + " in bill " + s(scan, "SBILLNO")));
                }
            }
            for (Iterator<Map<String, Object>> it = t("scans").iterator(); it.hasNext(); ) {
                Map<String, Object> scan = it.next();
                if (s(scan, "STYPECODE").equalsIgnoreCase(typeCode) && s(scan, "SBARCODE").equalsIgnoreCase(barcode)) {
                    markPicked(typeCode, mode(menu), s(scan, "SPALLETNO"), barcode, s(scan, "ISOURCEBILLID"), s(scan, "ISOURCEID"), false);
                    it.remove();
                    removed++;
                }
            }
        }
        return one(row("BDELETEFROMLIST", "true", "SMSG", removed == 0 ? "" : barcode + " removed from " + removed + " submitted row(s)"));
    }

    private List<Map<String, Object>> deletePallet(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), pallet = v(p, "sPalletNo");
        user(v(p, "sUserNo"));
        for (Map<String, Object> scan : where("scans", "SPALLETNO", pallet)) {
            if (s(scan, "STYPECODE").equalsIgnoreCase(typeCode)) throw fail("Pallet " + pallet + " holds barcodes submitted in bill " + s(scan, "SBILLNO") + " and cannot be deleted");
        }
        for (Iterator<Map<String, Object>> it = t("pallets").iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (s(row, "SPALLETNO").equalsIgnoreCase(pallet) && s(row, "STYPECODE").equalsIgnoreCase(typeCode)) it.remove();
        }
        return one(row("BDELETEPALLETNO", "true", "SMSG", ""));
    }

    /** Releases the pallets this user opened for the type code that hold no submitted barcode. */
    private List<Map<String, Object>> clearAll(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), userNo = s(user(v(p, "sUserNo")), "SUSERNO");
        int released = 0;
        for (Iterator<Map<String, Object>> it = t("pallets").iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (s(row, "STYPECODE").equalsIgnoreCase(typeCode) && s(row, "SCREATEDBY").equalsIgnoreCase(userNo)
                    && where("scans", "SPALLETNO", s(row, "SPALLETNO")).isEmpty()) {
                it.remove();
                released++;
            }
        }
        return one(row("BCLEARALL", "true", "SMSG", released + " unused pallet(s) released"));
    }

    private List<Map<String, Object>> operators(Map<String, String> p) throws Refusal {
        menu(v(p, "sTypeCode"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : t("operators")) rows.add(row("SOPERATORNO", s(o, "SOPERATORNO"), "SOPERATORNAME", s(o, "SOPERATORNAME")));
        return rows;
    }

    private List<Map<String, Object>> uploadSelectBills(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : where("uploadBills", "STYPECODE", typeCode)) rows.add(row("SBILLNO", s(b, "SBILLNO"), "SSHOWBILLNO", s(b, "SSHOWBILLNO")));
        return rows;
    }

    // ---------------------------------------------------------------- printing

    /** str is "type@bill&type@bill": each bill's layout rows, one page below the other. */
    private List<Map<String, Object>> printBills(Map<String, String> p) throws Refusal {
        List<Map<String, Object>> rows = new ArrayList<>();
        int top = 0;
        for (String pair : v(p, "str").split("&")) {
            String[] tb = pair.split("@", 2);
            Map<String, Object> bill = find("bills", "SBILLNO", tb.length > 1 ? tb[1] : "");
            if (bill == null || !s(bill, "STYPECODE").equalsIgnoreCase(tb[0])) throw fail("Bill " + pair + " was not found");
            JSONObject layout = db.getJSONObject("printLayouts").getJSONObject(s(bill, "STYPECODE"));
            if (layout == null) layout = db.getJSONObject("printLayouts").getJSONObject("default");
            Map<String, Object> menu = find("menus", "STYPECODE", s(bill, "STYPECODE"));
            Map<String, Object> u = find("users", "SUSERNO", s(bill, "SUSERNO"));
            List<Map<String, Object>> scans = where("scans", "SBILLNO", s(bill, "SBILLNO"));
            double qty = 0;
            for (Map<String, Object> scan : scans) qty += num(s(scan, "NQTY"), 0);
            Map<String, Object> values = new LinkedHashMap<>(bill);
            values.put("STYPENAME", menu == null ? s(bill, "STYPECODE") : s(menu, "STYPENAME"));
            values.put("SUSERNAME", u == null ? s(bill, "SUSERNO") : s(u, "SUSERNAME"));
            values.put("NQTY", fmt(qty));
            values.put("ICOUNT", String.valueOf(scans.size()));
            List<String> names = new ArrayList<>();
            for (String no : s(bill, "SOPERATOR").split("@")) if (find("operators", "SOPERATORNO", no) != null) names.add(s(find("operators", "SOPERATORNO", no), "SOPERATORNAME"));
            values.put("SOPERATOR", String.join(" ", names));
            for (Map<String, Object> r : list(layout, "ROWS")) {
                String text = s(r, "STEXT");
                for (Map.Entry<String, Object> e : values.entrySet()) text = text.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
                rows.add(row("IDATATYPE", or(s(r, "IDATATYPE"), "0"), "ILEFT", or(s(r, "ILEFT"), "0"), "ITOP", String.valueOf(top + (int) num(s(r, "ITOP"), 0)),
                        "IRIGHT", or(s(r, "IRIGHT"), "0"), "IBOTTOM", String.valueOf(s(r, "IBOTTOM").isEmpty() ? 0 : top + (int) num(s(r, "IBOTTOM"), 0)),
                        "IHEIGHT", or(s(r, "IHEIGHT"), "100"), "STEXT", text, "IFONTSIZE", s(r, "IFONTSIZE")));
            }
            top += (int) num(s(layout, "IPAGEHEIGHT"), 400);
        }
        return rows;
    }

    private List<Map<String, Object>> searchPrintBills(Map<String, String> p) throws Refusal {
        String search = v(p, "sSearch").toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : t("bills")) {
            if ((s(b, "SBILLNO") + "\n" + s(b, "STYPECODE") + "\n" + s(b, "SREFBILLNO")).toLowerCase().contains(search)) {
                rows.add(row("SBILLNO", s(b, "SBILLNO"), "STYPECODE", s(b, "STYPECODE")));
            }
        }
        if (rows.isEmpty()) throw fail("No bill matches '" + v(p, "sSearch") + "'");
        return rows;
    }

    // ---------------------------------------------------------------- mode 2: check bills

    private List<Map<String, Object>> checkBillList(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sOperateType")), "STYPECODE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : where("checkBills", "STYPECODE", typeCode)) {
            int open = openLines(bill).size();
            if (open > 0) rows.add(row("SBILLNO", s(bill, "SBILLNO"), "SSOURCEBILLNO", s(bill, "SSOURCEBILLNO"), "ICOUNT", String.valueOf(open)));
        }
        if (rows.isEmpty()) throw fail("No open check bill for " + typeCode);
        return rows;
    }

    private List<Map<String, Object>> checkBillLines(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sOperateType")), "STYPECODE");
        Map<String, Object> bill = find("checkBills", "SBILLNO", v(p, "sBillNo"));
        if (bill == null || !s(bill, "STYPECODE").equalsIgnoreCase(typeCode)) throw fail("Unknown check bill " + v(p, "sBillNo"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> line : openLines(bill)) {
            rows.add(row("ISOURCETYPEID", s(bill, "ISOURCETYPEID"), "ISOURCEID", s(line, "ISOURCEID"), "ISOURCEBILLID", s(bill, "ISOURCEBILLID"),
                    "SSOURCEBILLNO", s(bill, "SSOURCEBILLNO"), "STYPECODE", typeCode, "SBILLNO", s(bill, "SBILLNO"), "SBARCODE", s(line, "SBARCODE"),
                    "SPALLETSNO", s(line, "SPALLETSNO"), "NQTY", s(line, "NQTY"), "BCHECKED", "false", "ICHECKEDCOUNT", "0"));
        }
        if (rows.isEmpty()) throw fail("Check bill " + s(bill, "SBILLNO") + " is fully checked");
        return rows;
    }

    private List<Map<String, Object>> openLines(Map<String, Object> bill) {
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> line : list(bill, "LINES")) if (!is(line, "BCHECKED")) open.add(line);
        return open;
    }

    // ---------------------------------------------------------------- mode 4: orders to pick

    private List<Map<String, Object>> menuConditions(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : where("menuConditions", "STYPECODE", typeCode)) {
            rows.add(row("SKEY", s(c, "SKEY"), "STYPE", s(c, "STYPE"), "SVALUE", s(c, "SVALUE"), "SCAPTIONNAME", s(c, "SCAPTIONNAME")));
        }
        return rows;
    }

    /** sConditions "key|value;key|value": a date condition keeps orders due on or before it, others must be equal. */
    private boolean meetsConditions(Map<String, Object> task, String typeCode, String conditions) {
        for (String condition : conditions.split(";")) {
            String[] kv = condition.split("\\|", 2);
            if (kv.length < 2 || kv[1].trim().isEmpty()) continue;
            String type = "";
            for (Map<String, Object> c : where("menuConditions", "SKEY", kv[0])) if (s(c, "STYPECODE").equalsIgnoreCase(typeCode)) type = s(c, "STYPE");
            String have = s(task, kv[0].toUpperCase());
            if (type.equalsIgnoreCase("date") ? date(have).compareTo(date(kv[1])) > 0 : !have.equalsIgnoreCase(kv[1].trim())) return false;
        }
        return true;
    }

    private Map<String, Object> task(String typeCode, String order) throws Refusal {
        for (Map<String, Object> task : where("tasks", "SPALLETNO", order)) {
            if (s(task, "STYPECODE").equalsIgnoreCase(typeCode)) return task;
        }
        throw fail("Unknown order " + order);
    }

    /** The lines still to pick of one or more orders joined by '#'. */
    private List<Map<String, Object>> taskList(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String order : v(p, "sPalletNo").split("#")) {
            for (Map<String, Object> line : openLines(task(typeCode, order))) {
                rows.add(row("SBARCODE", s(line, "SBARCODE"), "NQTY", s(line, "NQTY"), "SDIFF1", s(line, "SDIFF1"), "SDIFF2", s(line, "SDIFF2"),
                        "SDIFF3", s(line, "SDIFF3"), "SDIFF4", s(line, "SDIFF4"), "BCHECKED", "false"));
            }
        }
        if (rows.isEmpty()) throw fail("Order " + v(p, "sPalletNo") + " is already picked");
        return rows;
    }

    /** Every order line of the type code holding the barcode, with its picking state. */
    private List<Map<String, Object>> taskDetail(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), barcode = v(p, "sBarcode");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> task : where("tasks", "STYPECODE", typeCode)) {
            for (Map<String, Object> line : list(task, "LINES")) {
                if (!s(line, "SBARCODE").equalsIgnoreCase(barcode)) continue;
                Map<String, Object> scan = submitted(typeCode, barcode);
                rows.add(row("BARCODE", barcode, "ORDER", s(task, "SPALLETNO"), "QTY", s(line, "NQTY"), "DESCRIPTION", s(line, "SDIFF1") + " " + s(line, "SDIFF2"),
                        "PICKED", is(line, "BCHECKED") ? "yes" : "no", "BILL", scan == null ? "" : s(scan, "SBILLNO")));
            }
        }
        if (rows.isEmpty()) throw fail("Barcode " + barcode + " is on no order");
        return rows;
    }

    // ---------------------------------------------------------------- mode 6: search

    /** Rows of single-key cells "caption||value"; values carry no comma (see getJsonData). */
    private List<Map<String, Object>> search(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), text = v(p, "sSearchCondition").toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : t("barcodes")) {
            List<Map<String, Object>> scans = where("scans", "SBARCODE", s(item, "SBARCODE"));
            Map<String, Object> scan = scans.isEmpty() ? null : scans.get(scans.size() - 1);
            String haystack = (s(item, "SBARCODE") + "\n" + s(item, "SPRODUCTNO") + "\n" + s(item, "SBOXNO") + "\n"
                    + (scan == null ? "" : s(scan, "SPALLETNO") + "\n" + s(scan, "SBILLNO"))).toLowerCase();
            if (text.isEmpty() || !haystack.contains(text)) continue;
            rows.add(row("SBARCODE", cell(caption(typeCode, "sBarcode", "Barcode"), s(item, "SBARCODE")),
                    "SPRODUCTNO", cell("Product", s(item, "SPRODUCTNO")),
                    "NQTY", cell(caption(typeCode, "nQty", "Qty"), scan == null ? s(item, "NQTY") : s(scan, "NQTY")),
                    "SDIFF1", cell(caption(typeCode, "sDiff1", "sDiff1"), scan == null || s(scan, "SDIFF1").isEmpty() ? s(item, "SDIFF1") : s(scan, "SDIFF1")),
                    "SDIFF2", cell(caption(typeCode, "sDiff2", "sDiff2"), scan == null || s(scan, "SDIFF2").isEmpty() ? s(item, "SDIFF2") : s(scan, "SDIFF2")),
                    "SLOCATION", cell("Location", s(item, "SLOCATION")),
                    "SPALLETNO", cell("Pallet", scan == null ? "" : s(scan, "SPALLETNO")),
                    "SBILLNO", cell("Bill", scan == null ? "" : s(scan, "SBILLNO"))));
        }
        if (rows.isEmpty()) throw fail("No barcode matches '" + v(p, "sSearchCondition") + "'");
        return rows;
    }

    private static String cell(String caption, String value) {
        return caption + "||" + value;
    }

    // ---------------------------------------------------------------- mode 7: shipping bills

    private Map<String, Object> shipBill(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE");
        Map<String, Object> bill = find("shipBills", "SBILLNO", v(p, "sBillNo"));
        if (bill == null || !s(bill, "STYPECODE").equalsIgnoreCase(typeCode)) throw fail("Unknown bill " + v(p, "sBillNo"));
        return bill;
    }

    private List<Map<String, Object>> shipBillList(Map<String, String> p, boolean byBarcode) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), barcode = v(p, "sBarcode");
        user(v(p, "sUserNo"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : where("shipBills", "STYPECODE", typeCode)) {
            boolean holds = s(bill, "SBILLNO").equalsIgnoreCase(barcode);
            for (Map<String, Object> b : list(bill, "BARCODES")) holds |= s(b, "SBARCODE").equalsIgnoreCase(barcode);
            if (!byBarcode || holds) rows.add(row("SBILLNO", s(bill, "SBILLNO"), "SDIFF1", s(bill, "SDIFF1"), "BNEEDDOWNLOADBARCODE", s(bill, "BNEEDDOWNLOADBARCODE")));
        }
        if (rows.isEmpty()) throw fail(byBarcode ? "No bill holds " + barcode : "No bill to ship for " + typeCode);
        return rows;
    }

    private List<Map<String, Object>> shipBillLines(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = shipBill(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> line : list(bill, "LINES")) {
            rows.add(row("SBILLNO", s(bill, "SBILLNO"), "SPRODUCTNO", s(line, "SPRODUCTNO"), "NPLANQTY", s(line, "NPLANQTY"), "SDIFF1", s(line, "SDIFF1"), "SDIFF2", s(line, "SDIFF2")));
        }
        return rows;
    }

    private List<Map<String, Object>> shipBarcodes(Map<String, Object> bill, String which) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : list(bill, which)) {
            rows.add(row("SBILLNO", s(bill, "SBILLNO"), "SBARCODE", s(b, "SBARCODE"), "SPRODUCTNO", s(b, "SPRODUCTNO"), "NQTY", s(b, "NQTY"), "SDIFF1", s(b, "SDIFF1"), "SDIFF2", s(b, "SDIFF2")));
        }
        return rows;
    }

    private Map<String, Object> shipBarcode(Map<String, Object> bill, String which, String barcode) {
        for (Map<String, Object> b : list(bill, which)) if (s(b, "SBARCODE").equalsIgnoreCase(barcode)) return b;
        return null;
    }

    private List<Map<String, Object>> shipScanCheck(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = shipBill(p);
        String barcode = v(p, "sBarcode");
        Map<String, Object> b = shipBarcode(bill, "BARCODES", barcode);
        if (b == null) throw fail("Barcode " + barcode + " is not on bill " + s(bill, "SBILLNO"));
        Map<String, Object> up = shipBarcode(bill, "UPLOADED", barcode);
        if (up != null) throw fail("Barcode " + barcode + " was already uploaded on board " + s(up, "SBOARD"));
        return one(row("SBARCODE", s(b, "SBARCODE"), "NQTY", s(b, "NQTY"), "SPRODUCTNO", s(b, "SPRODUCTNO"), "SDIFF1", s(b, "SDIFF1"), "SDIFF2", s(b, "SDIFF2")));
    }

    /** sDataList rows "barcode|product|qty|board|diff1&scanTime" joined by '@'. */
    private List<Map<String, Object>> shipUpload(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = shipBill(p);
        String userNo = s(user(v(p, "sUserNo")), "SUSERNO");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String text : v(p, "sDataList").split("@")) {
            if (text.trim().isEmpty()) continue;
            int amp = text.lastIndexOf('&');
            String[] f = (amp < 0 ? text : text.substring(0, amp)).split("\\|", -1);
            Map<String, Object> b = shipBarcode(bill, "BARCODES", f[0]);
            if (b == null || f.length < 4) throw fail("Barcode " + f[0] + " is not on bill " + s(bill, "SBILLNO"));
            rows.add(row("SBARCODE", s(b, "SBARCODE"), "SPRODUCTNO", s(b, "SPRODUCTNO"), "NQTY", fmt(num(f[2], num(s(b, "NQTY"), 0))), "SBOARD", f[3],
                    "SDIFF1", f.length > 4 ? f[4] : s(b, "SDIFF1"), "SDIFF2", s(b, "SDIFF2"), "TSCANTIME", amp < 0 ? now() : text.substring(amp + 1),
                    "SUSERNO", userNo, "SOPERATOR", v(p, "sOperator")));
        }
        if (rows.isEmpty()) throw fail("There is no scanned data to upload");
        List<Map<String, Object>> uploaded = list(bill, "UPLOADED");
        for (Map<String, Object> r : rows) {
            uploaded.remove(shipBarcode(bill, "UPLOADED", s(r, "SBARCODE")));
            uploaded.add(new JSONObject(r));
        }
        return one(row("SMESSAGE", "Bill " + s(bill, "SBILLNO") + ": " + rows.size() + " barcodes uploaded, " + uploaded.size() + " of "
                + list(bill, "BARCODES").size() + " on the server now"));
    }

    private List<Map<String, Object>> shipSync(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = shipBill(p);
        if (list(bill, "UPLOADED").isEmpty()) throw fail("Nothing has been uploaded for bill " + s(bill, "SBILLNO") + " yet");
        return shipBarcodes(bill, "UPLOADED");
    }

    private List<Map<String, Object>> shipDeleteUploaded(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = shipBill(p);
        int n = list(bill, "UPLOADED").size();
        list(bill, "UPLOADED").clear();
        return one(row("SMESSAGE", n + " uploaded barcodes of bill " + s(bill, "SBILLNO") + " deleted"));
    }

    // ---------------------------------------------------------------- mode 8: base / contrast pairing

    private Map<String, Object> pairBarcode(String table, String typeCode, String barcode) {
        for (Map<String, Object> r : where(table, "SBARCODE", barcode)) if (s(r, "STYPECODE").equalsIgnoreCase(typeCode)) return r;
        return null;
    }

    private void notPaired(String barcode) throws Refusal {
        for (Map<String, Object> pair : t("pairs")) {
            if (s(pair, "SBASE").equalsIgnoreCase(barcode) || s(pair, "SCONTRAST").equalsIgnoreCase(barcode)) {
                throw fail("Barcode " + barcode + " is already paired (" + s(pair, "SBASE") + " / " + s(pair, "SCONTRAST") + ")");
            }
        }
    }

    private List<Map<String, Object>> pairBarcodeInfo(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), barcode = v(p, "sBarcode");
        Map<String, Object> r = pairBarcode("pairBase", typeCode, barcode);
        if (r == null) r = pairBarcode("pairContrast", typeCode, barcode);
        if (r == null) throw fail("Unknown barcode " + barcode);
        notPaired(barcode);
        return one(fields(r));
    }

    /** The row shown for a barcode: field key to "title@_@content@_@flag" (flag 1 = compared offline). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Map<String, Object> r) {
        return new LinkedHashMap<>((Map<String, Object>) r.get("FIELDS"));
    }

    /** Base and contrast match when every field flagged 1 on the base has the same content on the contrast. */
    private boolean matches(Map<String, Object> base, Map<String, Object> contrast) {
        Map<String, String> compared = new HashMap<>();
        for (Object value : ((Map<?, ?>) contrast.get("FIELDS")).values()) {
            String[] f = String.valueOf(value).split("@_@");
            if (f.length == 3 && f[2].trim().equals("1")) compared.put(f[0], f[1]);
        }
        for (Object value : ((Map<?, ?>) base.get("FIELDS")).values()) {
            String[] f = String.valueOf(value).split("@_@");
            if (f.length == 3 && f[2].trim().equals("1") && (compared.get(f[0]) == null || !compared.get(f[0]).trim().equalsIgnoreCase(f[1].trim()))) return false;
        }
        return true;
    }

    private List<Map<String, Object>> pair(String typeCode, String baseNo, String contrastNo) throws Refusal {
        Map<String, Object> base = pairBarcode("pairBase", typeCode, baseNo), contrast = pairBarcode("pairContrast", typeCode, contrastNo);
        if (base == null) throw fail(baseNo + " is not a base barcode");
        if (contrast == null) throw fail(contrastNo + " is not a contrast barcode");
        notPaired(baseNo);
        notPaired(contrastNo);
        return Arrays.asList(base, contrast);
    }

    private List<Map<String, Object>> pairCheck(Map<String, String> p) throws Refusal {
        List<Map<String, Object>> both = pair(s(menu(v(p, "sTypeCode")), "STYPECODE"), v(p, "sBaseBarcode"), v(p, "sCheckedBarcode"));
        return one(row("BVALID", String.valueOf(matches(both.get(0), both.get(1)))));
    }

    private List<Map<String, Object>> pairDownload(Map<String, String> p, String table) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), style = v(p, "sStyleNo"), from = date(v(p, "dBgDate")), to = date(v(p, "dEdDate"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : where(table, "STYPECODE", typeCode)) {
            String day = date(s(r, "DDATE"));
            boolean paired = false;
            for (Map<String, Object> pair : t("pairs")) paired |= s(pair, "SBASE").equalsIgnoreCase(s(r, "SBARCODE")) || s(pair, "SCONTRAST").equalsIgnoreCase(s(r, "SBARCODE"));
            if (s(r, "SSTYLENO").equalsIgnoreCase(style) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && !paired) {
                rows.add(fields(r));
            }
        }
        if (rows.isEmpty()) throw fail("No unpaired " + (table.equals("pairBase") ? "base" : "contrast") + " barcodes of style " + style + " from " + from + " to " + to);
        return rows;
    }

    /** sData "base@contrast|base@contrast": saved all together, or not at all. */
    private List<Map<String, Object>> pairSubmit(Map<String, String> p) throws Refusal {
        String typeCode = s(menu(v(p, "sTypeCode")), "STYPECODE"), userNo = s(user(v(p, "sUserNo")), "SUSERNO");
        List<Map<String, Object>> pairs = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String text : v(p, "sData").split("\\|")) {
            if (text.trim().isEmpty()) continue;
            String[] bc = text.split("@", 2);
            if (bc.length < 2) throw fail("Pair '" + text + "' is malformed");
            List<Map<String, Object>> both = pair(typeCode, bc[0], bc[1]);
            if (!matches(both.get(0), both.get(1))) throw fail(bc[0] + " and " + bc[1] + " do not match");
            if (containsIgnoreCase(seen, bc[0]) || containsIgnoreCase(seen, bc[1])) throw fail("Pair " + text + " repeats a barcode");
            seen.addAll(Arrays.asList(bc));
            pairs.add(row("SBASE", s(both.get(0), "SBARCODE"), "SCONTRAST", s(both.get(1), "SBARCODE"), "STYPECODE", typeCode, "SUSERNO", userNo, "TDATE", now()));
        }
        if (pairs.isEmpty()) throw fail("There are no pairs to submit");
        for (Map<String, Object> pair : pairs) t("pairs").add(new JSONObject(pair));
        return one(row("SMESSAGE", pairs.size() + " pairs saved"));
    }

    // ---------------------------------------------------------------- mode 5: store-out by card

    private Map<String, Object> card(String barcodeOrNo) throws Refusal {
        for (Map<String, Object> c : t("cards")) {
            if (s(c, "SCARDNO").equalsIgnoreCase(barcodeOrNo) || s(c, "SBARCODE").equalsIgnoreCase(barcodeOrNo)) return c;
        }
        throw fail("Unknown card " + barcodeOrNo);
    }

    private Map<String, Object> lot(Map<String, Object> card, String guid) throws Refusal {
        for (Map<String, Object> lot : list(card, "LOTS")) if (s(lot, "UMMINDTLGUID").equalsIgnoreCase(guid)) return lot;
        throw fail("Lot " + guid + " does not belong to card " + s(card, "SCARDNO"));
    }

    private List<Map<String, Object>> cardInfo(Map<String, String> p) throws Refusal {
        Map<String, Object> c = card(v(p, "sBarCode"));
        return one(row("SCARDNO", s(c, "SCARDNO"), "NCARDQTY", s(c, "NCARDQTY"), "SCARDUNIT", s(c, "SCARDUNIT"), "SCARDINFO", s(c, "SCARDINFO")));
    }

    private List<Map<String, Object>> cardStock(Map<String, String> p) throws Refusal {
        Map<String, Object> c = card(v(p, "sCardNo"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> lot : list(c, "LOTS")) {
            if (num(s(lot, "NSTOCKQTY"), 0) <= 0) continue;
            rows.add(row("UMMINDTLGUID", s(lot, "UMMINDTLGUID"), "SMATERIALLOT", s(lot, "SMATERIALLOT"), "NSTOCKQTY", s(lot, "NSTOCKQTY"), "SUNIT", s(lot, "SUNIT"),
                    "SLOCATION", s(lot, "SLOCATION"), "IOUTROLL", "0", "NOUTQTYM", "0", "NOUTQTYYDS", "0"));
        }
        if (rows.isEmpty()) throw fail("Card " + s(c, "SCARDNO") + " has no stock left");
        return rows;
    }

    /** sInputInfo "guid@rolls@total@q1_q2_" blocks joined by '@'. */
    private List<Map<String, Object>> storeOutSave(Map<String, String> p) throws Refusal {
        Map<String, Object> c = card(v(p, "sCardNo"));
        String userNo = s(user(v(p, "sUserID")), "SUSERNO");
        String[] f = v(p, "sInputInfo").split("@", -1);
        if (f.length < 4 || f.length % 4 != 0) throw fail("The entered quantities are malformed");
        List<Map<String, Object>> lines = new ArrayList<>();
        double total = 0;
        int rolls = 0;
        for (int i = 0; i < f.length; i += 4) {
            Map<String, Object> lot = lot(c, f[i]);
            List<String> qtys = new ArrayList<>();
            double sum = 0;
            for (String q : f[i + 3].split("_")) {
                if (q.trim().isEmpty()) continue;
                double n = num(q, -1);
                if (n <= 0) throw fail("Roll quantity '" + q + "' of lot " + s(lot, "SMATERIALLOT") + " is not valid");
                qtys.add(q);
                sum += n;
            }
            if (qtys.size() != (int) num(f[i + 1], -1) || Math.abs(sum - num(f[i + 2], -1)) > 0.01) throw fail("The quantities of lot " + s(lot, "SMATERIALLOT") + " do not add up");
            if (sum > num(s(lot, "NSTOCKQTY"), 0) + 0.0001) throw fail("Lot " + s(lot, "SMATERIALLOT") + " holds only " + s(lot, "NSTOCKQTY") + s(lot, "SUNIT"));
            lines.add(row("UMMINDTLGUID", s(lot, "UMMINDTLGUID"), "IROLLS", String.valueOf(qtys.size()), "NQTY", fmt(sum)));
            total += sum;
            rolls += qtys.size();
        }
        String billNo = nextNo("storeOutBills", "SBILLNO", "SO");
        t("storeOutBills").add(new JSONObject(row("SBILLNO", billNo, "SCARDNO", s(c, "SCARDNO"), "SUSERID", userNo, "TDATE", now(), "SSTATE", "saved", "LINES", lines)));
        return one(row("SBILLNO", billNo, "SMESSAGE", "Store-out bill " + billNo + " saved: " + rolls + " rolls, " + fmt(total) + s(c, "SCARDUNIT")));
    }

    private Map<String, Object> storeOutBill(Map<String, String> p, String state) throws Refusal {
        user(v(p, "sUserID"));
        Map<String, Object> bill = find("storeOutBills", "SBILLNO", v(p, "sBillNo"));
        if (bill == null) throw fail("Unknown store-out bill " + v(p, "sBillNo"));
        if (!s(bill, "SSTATE").equals(state)) throw fail("Store-out bill " + s(bill, "SBILLNO") + " is " + s(bill, "SSTATE") + ", not " + state);
        return bill;
    }

    private List<Map<String, Object>> storeOutAudit(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = storeOutBill(p, "saved");
        Map<String, Object> c = card(s(bill, "SCARDNO"));
        for (Map<String, Object> line : list(bill, "LINES")) {
            Map<String, Object> lot = lot(c, s(line, "UMMINDTLGUID"));
            if (num(s(line, "NQTY"), 0) > num(s(lot, "NSTOCKQTY"), 0) + 0.0001) throw fail("Lot " + s(lot, "SMATERIALLOT") + " holds only " + s(lot, "NSTOCKQTY") + s(lot, "SUNIT"));
        }
        for (Map<String, Object> line : list(bill, "LINES")) {
            Map<String, Object> lot = lot(c, s(line, "UMMINDTLGUID"));
            lot.put("NSTOCKQTY", fmt(num(s(lot, "NSTOCKQTY"), 0) - num(s(line, "NQTY"), 0)));
        }
        bill.put("SSTATE", "audited");
        return one(row("SMESSAGE", "Store-out bill " + s(bill, "SBILLNO") + " audited, stock updated"));
    }

    private List<Map<String, Object>> storeOutAfterAudit(Map<String, String> p) throws Refusal {
        Map<String, Object> bill = storeOutBill(p, "audited");
        Map<String, Object> c = card(v(p, "sCardNo"));
        if (!s(c, "SCARDNO").equalsIgnoreCase(s(bill, "SCARDNO"))) throw fail("Store-out bill " + s(bill, "SBILLNO") + " belongs to card " + s(bill, "SCARDNO"));
        bill.put("SSTATE", "done");
        return one(row("SMESSAGE", "Card " + s(c, "SCARDNO") + ": " + fmt(issued(c)) + " of " + s(c, "NCARDQTY") + s(c, "SCARDUNIT") + " issued"));
    }

    private double issued(Map<String, Object> card) {
        double total = 0;
        for (Map<String, Object> bill : where("storeOutBills", "SCARDNO", s(card, "SCARDNO"))) {
            if (s(bill, "SSTATE").equals("saved")) continue;
            for (Map<String, Object> line : list(bill, "LINES")) total += num(s(line, "NQTY"), 0);
        }
        return total;
    }

    private List<Map<String, Object>> storeOutBillInfo(Map<String, String> p) throws Refusal {
        Map<String, Object> c = card(v(p, "sCardNo"));
        StringBuilder info = new StringBuilder();
        for (Map<String, Object> bill : where("storeOutBills", "SCARDNO", s(c, "SCARDNO"))) {
            double qty = 0;
            int rolls = 0;
            for (Map<String, Object> line : list(bill, "LINES")) {
                qty += num(s(line, "NQTY"), 0);
                rolls += (int) num(s(line, "IROLLS"), 0);
            }
            info.append(s(bill, "SBILLNO")).append("  ").append(s(bill, "TDATE")).append("  ").append(s(bill, "SSTATE")).append("  ")
                    .append(rolls).append(" rolls  ").append(fmt(qty)).append(s(c, "SCARDUNIT")).append("\n");
        }
        if (info.length() == 0) throw fail("Card " + s(c, "SCARDNO") + " has no store-out bill");
        info.append("Issued ").append(fmt(issued(c))).append(" of ").append(s(c, "NCARDQTY")).append(s(c, "SCARDUNIT"));
        return one(row("SBILLINFO", info.toString()));
    }

    // ---------------------------------------------------------------- table helpers

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> t(String table) {
        if (db.getJSONArray(table) == null) db.put(table, new com.alibaba.fastjson.JSONArray());
        return (List<Map<String, Object>>) (List<?>) db.getJSONArray(table);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object value = row.get(key);
        if (value == null) {
            value = new com.alibaba.fastjson.JSONArray();
            row.put(key, value);
        }
        return (List<Map<String, Object>>) value;
    }

    private List<Map<String, Object>> where(String table, String key, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : t(table)) if (s(r, key).equalsIgnoreCase(value == null ? "" : value.trim())) rows.add(r);
        return rows;
    }

    private Map<String, Object> find(String table, String key, String value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Map<String, Object> menu(String typeCode) throws Refusal {
        Map<String, Object> menu = find("menus", "STYPECODE", typeCode);
        if (menu == null) throw fail("Unknown type code '" + typeCode + "'");
        return menu;
    }

    private static int mode(Map<String, Object> menu) {
        return (int) num(s(menu, "IMODE"), 0);
    }

    private Map<String, Object> user(String userNo) throws Refusal {
        Map<String, Object> u = find("users", "SUSERNO", userNo);
        if (u == null) throw fail("Unknown user '" + userNo + "'");
        return u;
    }

    /** Next number after the highest "prefix + digits" already in the table, e.g. BC0002. */
    private String nextNo(String table, String key, String prefix) {
        int max = 0;
        for (Map<String, Object> r : t(table)) {
            String no = s(r, key);
            if (no.startsWith(prefix) && no.substring(prefix.length()).matches("\\d+")) max = Math.max(max, Integer.parseInt(no.substring(prefix.length())));
        }
        return String.format("%s%04d", prefix, max + 1);
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String s(Map<String, ?> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static boolean is(Map<String, ?> row, String key) {
        return s(row, key).trim().equalsIgnoreCase("true") || s(row, key).trim().equals("1");
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static double num(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String fmt(double n) {
        return new BigDecimal(String.valueOf(n)).stripTrailingZeros().toPlainString();
    }

    /** "2024-6-1" or "2024-06-01" as "2024-06-01", so dates compare as text. */
    private static String date(String text) {
        Matcher ymd = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(text);
        return ymd.find() ? String.format("%s-%02d-%02d", ymd.group(1), Integer.parseInt(ymd.group(2)), Integer.parseInt(ymd.group(3))) : text.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String x : values) if (x.equalsIgnoreCase(value)) return true;
        return false;
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    private static List<Map<String, Object>> one(Map<String, Object> row) {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }

    private static Refusal fail(String message) {
        return new Refusal(message);
    }
}
