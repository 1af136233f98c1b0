/*
 * Stand-in for an IBM DataPower appliance's XML management interface (SOAP over HTTP with Basic
 * authentication), so that the DataPower client and its Ant tasks can run without a device. It
 * keeps, per domain, the directories, files and configuration objects that it was sent, and
 * prints one line for each request it serves.
 * Start: java stubs/datapower/DataPowerAppliance.java <port> <user> <password>   (on 127.0.0.1)
 */
package datapower;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DataPowerAppliance {

    static final String DP_NS = "http://www.datapower.com/schemas/management";

    /** What one domain holds. */
    static class Domain {
        Set<String> dirs = new TreeSet<>();
        Map<String, byte[]> files = new TreeMap<>();
        Map<String, Element> configs = new HashMap<>(); // "class/name" -> object
    }

    private final String authorization;
    private final HttpServer server;
    private final Map<String, Domain> domains = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    public DataPowerAppliance(int port, String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        // The server speaks plain HTTP on the loopback address only, whereas the appliance's XML
        // management interface is reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: DataPowerAppliance <port> <user> <password>");
            System.exit(2);
        }
        new DataPowerAppliance(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("DataPower stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** The lines printed so far, one for each request served. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized boolean hasFile(String domain, String name) {
        return domain(domain).files.containsKey(path(name));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod())
                || !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DataPower\"");
            print(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 401");
            reply(exchange, 401, "Unauthorized");
            return;
        }
        StringBuilder results = new StringBuilder();
        StringBuilder line = new StringBuilder("POST " + exchange.getRequestURI());
        try {
            Element request = first(parse(new ByteArrayInputStream(body)).getDocumentElement(), DP_NS, "request");
            if (request == null) {
                throw new IllegalArgumentException("no dp:request in the SOAP body");
            }
            String domainName = request.getAttribute("domain");
            line.append(" domain=").append(domainName).append(":");
            Domain domain = domain(domainName);
            for (Element op : children(request)) {
                switch (op.getLocalName()) {
                case "do-action":
                    for (Element action : children(op)) {
                        results.append(doAction(domain, action, line));
                    }
                    break;
                case "set-file":
                    results.append(setFile(domain, op, line));
                    break;
                case "set-config":
                    for (Element config : children(op)) {
                        domain.configs.put(config.getLocalName() + "/" + config.getAttribute("name"), config);
                        line.append(" set-config ").append(toText(config));
                    }
                    results.append(result(null));
                    break;
                case "do-import":
                    results.append(doImport(domain, op, line));
                    break;
                // Any other operation, including get requests such as get-config, only gets a bare
                // OK result with no data. The appliance answers those requests with the status or
                // configuration asked for.
                default:
                    line.append(" ").append(op.getLocalName());
                    results.append(result(null));
                }
            }
        } catch (Exception e) {
            line.append(" invalid request: ").append(e.getMessage());
            results.append(result("Invalid request: " + e.getMessage()));
        }
        print(line.toString());
        reply(exchange, 200, "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                + "<dp:response xmlns:dp=\"" + DP_NS + "\"><dp:timestamp>" + java.time.OffsetDateTime.now()
                + "</dp:timestamp>" + results + "</dp:response></env:Body></env:Envelope>");
    }

    private String doAction(Domain domain, Element action, StringBuilder line) {
        String name = action.getLocalName();
        Element dirElt = first(action, null, "Dir");
        String dir = dirElt == null ? null : path(dirElt.getTextContent());
        line.append(" do-action ").append(name).append(dir == null ? "" : " " + dir);
        if (name.equals("CreateDir")) {
            domain.dirs.add(dir);
        } else if (name.equals("RemoveDir")) {
            if (dir == null) {
                return result("RemoveDir names no directory");
            }
            if (!domain.dirs.contains(dir)) {
                line.append(" (no such directory)");
                return result("Directory " + dir + " does not exist");
            }
            domain.dirs.removeIf(d -> d.equals(dir) || d.startsWith(dir + "/"));
            domain.files.keySet().removeIf(f -> f.startsWith(dir + "/"));
        }
        // Actions other than CreateDir and RemoveDir, such as SaveConfig, are only logged and
        // answered OK; nothing is saved or changed here, unlike on the appliance.
        return result(null);
    }

    private String setFile(Domain domain, Element op, StringBuilder line) {
        String name = path(op.getAttribute("name"));
        line.append(" set-file ").append(name);
        String dir = name.substring(0, name.lastIndexOf('/'));
        if (!dir.endsWith("://") && !domain.dirs.contains(dir)) {
            line.append(" (no such directory)");
            return result("Cannot write " + name + ": directory " + dir + " does not exist");
        }
        domain.files.put(name, Base64.getMimeDecoder().decode(op.getTextContent().trim()));
        return result(null);
    }

    private String doImport(Domain domain, Element op, StringBuilder line) throws Exception {
        String policy = op.getAttribute("deployment-policy");
        line.append(" do-import").append(policy.isEmpty() ? "" : " deployment-policy=" + policy);
        StringBuilder cfgResults = new StringBuilder();
        if (!policy.isEmpty() && !domain.configs.containsKey("ConfigDeploymentPolicy/" + policy)) {
            cfgResults.append(cfgResult(policy, "ERROR", "Deployment policy " + policy + " is not configured"));
        } else {
            Element input = first(op, DP_NS, "input-file");
            Element configuration = null;
            try {
                InputStream export = new ByteArrayInputStream(Base64.getMimeDecoder().decode(input.getTextContent().trim()));
                if (input.getTextContent().trim().startsWith("UEsD")) {
                    // a ZIP export: its export.xml holds the configuration
                    ZipInputStream zip = new ZipInputStream(export);
                    for (ZipEntry e = zip.getNextEntry(); !e.getName().endsWith("export.xml"); e = zip.getNextEntry()) {
                    }
                    export = zip;
                }
                Element root = parse(export).getDocumentElement();
                if (root.getLocalName().equals("datapower-configuration")) {
                    configuration = first(root, null, "configuration");
                }
            } catch (Exception e) {
                // not an XML export: answered below
            }
            if (configuration == null) {
                cfgResults.append(cfgResult("input-file", "ERROR", "The input file is not a configuration export"));
            } else {
                for (Element config : children(configuration)) {
                    String name = config.getAttribute("name");
                    domain.configs.put(config.getLocalName() + "/" + name, config);
                    cfgResults.append(cfgResult(name, "SUCCESS", null));
                    line.append(" ").append(config.getLocalName()).append(" '").append(name).append("'");
                }
            }
        }
        return "<dp:import>" + cfgResults + "</dp:import>";
    }

    private static String cfgResult(String name, String status, String error) {
        return "<cfg-result name=\"" + escape(name) + "\" status=\"" + status + "\">"
                + (error == null ? "" : "<log><log-event level=\"error\">" + escape(error) + "</log-event></log>")
                + "</cfg-result>";
    }

    private static String result(String error) {
        if (error == null) {
            return "<dp:result>OK</dp:result>";
        }
        return "<dp:result>ERROR<error-log><log-event level=\"error\">" + escape(error)
                + "</log-event></error-log></dp:result>";
    }

    /** "local://a/b/" and "local:///a/b" name the same directory: "local:///a/b". */
    static String path(String name) {
        name = name.trim();
        int protIdx = name.indexOf("://");
        String prot = protIdx < 0 ? "local" : name.substring(0, protIdx);
        String rest = protIdx < 0 ? name : name.substring(protIdx + 3);
        rest = rest.replaceAll("^/+", "").replaceAll("/+$", "");
        return prot + ":///" + rest;
    }

    private Domain domain(String name) {
        return domains.computeIfAbsent(name, n -> new Domain());
    }

    private void print(String line) {
        log.add(line);
        System.out.println("[DataPower stand-in] " + line);
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(in);
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The first descendant with this name; a null namespace matches any. */
    private static Element first(Element parent, String ns, String localName) {
        for (Element child : children(parent)) {
            if (child.getLocalName().equals(localName) && (ns == null || ns.equals(child.getNamespaceURI()))) {
                return child;
            }
            Element found = first(child, ns, localName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String toText(Element element) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(element), new StreamResult(out));
            return out.toString().replaceAll(">\\s+<", "><");
        } catch (Exception e) {
            return element.getLocalName();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
