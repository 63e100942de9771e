// Stand-in for the TakeFive Web API (Globals.API_URL_ROOT), a server that can't be had here.
// JDK only, so it also runs on its own:
//   java stubs/webapi/java/webapi/WebApiStandIn.java [port] [data folder]
// It answers from the plain files in its data folder (data.xml names the users, the company, its
// form templates and the files they use), read again on every request:
//   POST <root>accountValidation/  JSON {"id"?, "username", "password"} -> {"StatusCode", "Value"}
//   GET  <root>updates/<username>/ Basic credentials -> zip of _data.xml and the files it names
//   POST <root>completedforms/     Basic credentials, the app's XML -> 200; each form is kept
// Wrong credentials get 401. Forms received are kept in memory, a repeat id replacing the first.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class WebApiStandIn {

    public static final String ROOT = "/api/2.0.0/";

    private final File mDataFolder;
    private final HttpServer mServer;
    private final Map<String, Map<String, String>> mReceivedForms = new LinkedHashMap<>();

    /** Starts serving on 127.0.0.1 at the given port; 0 takes a free one. */
    public WebApiStandIn(File dataFolder, int port) throws IOException {
        mDataFolder = dataFolder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(ROOT, this::handle);
        mServer.start();
    }

    /** The URL to use as Globals.API_URL_ROOT. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + ROOT;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The completed forms received so far by id: the attributes the app sent, with the sender's
     * username and installation id.
     */
    public synchronized Map<String, Map<String, String>> receivedForms() {
        return new LinkedHashMap<>(mReceivedForms);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("accountValidation/")) {
                validate(exchange);
            } else if (method.equals("GET") && path.startsWith("updates/") && path.endsWith("/")) {
                updates(exchange, path.substring("updates/".length(), path.length() - 1));
            } else if (method.equals("POST") && path.equals("completedforms/")) {
                completedForms(exchange);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void validate(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Element user = findUser(jsonString(body, "username"));
        String password = jsonString(body, "password");
        boolean valid = user != null && password != null && user.getAttribute("password").equals(password);
        String json = valid
            ? "{\"StatusCode\": 0, \"Value\": \"\"}"
            : "{\"StatusCode\": 1, \"Value\": \"Invalid username or password.\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void updates(HttpExchange exchange, String username) throws Exception {
        Element user = authorisedUser(exchange);
        if (user == null || !user.getAttribute("username").equalsIgnoreCase(username)) {
            send(exchange, 401, "text/plain", "Unauthorised".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Document update = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // the root carries the user's attributes, the company is its child
        Element root = (Element) update.appendChild(update.importNode(user, false));
        Element company = (Element) user.getOwnerDocument().getElementsByTagName("company").item(0);
        root.appendChild(update.importNode(company, true));

        // every file that a template or a template image names goes into the zip beside _data.xml
        Set<String> files = new LinkedHashSet<>();
        for (String tag : new String[] {"form_template", "form_template_image"}) {
            NodeList elements = company.getElementsByTagName(tag);
            for (int i = 0; i < elements.getLength(); i++) {
                NamedNodeMap attributes = elements.item(i).getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    String name = attributes.item(j).getNodeName();
                    if (name.startsWith("image_") || name.contains("_image_") || name.equals("definition")) {
                        files.add(attributes.item(j).getNodeValue());
                    }
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("_data.xml"));
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(update), new StreamResult(xml));
            zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(file));
                zip.write(Files.readAllBytes(new File(mDataFolder, file).toPath()));
            }
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private void completedForms(HttpExchange exchange) throws Exception {
        Element user = authorisedUser(exchange);
        if (user == null) {
            send(exchange, 401, "text/plain", "Unauthorised".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
        Element installation = (Element) request.getElementsByTagName("installation").item(0);
        NodeList forms = request.getElementsByTagName("completed_form");
        synchronized (this) {
            for (int i = 0; i < forms.getLength(); i++) {
                NamedNodeMap attributes = forms.item(i).getAttributes();
                Map<String, String> form = new LinkedHashMap<>();
                for (int j = 0; j < attributes.getLength(); j++) {
                    form.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                form.put("username", user.getAttribute("username"));
                form.put("installation_id", installation.getAttribute("id"));
                mReceivedForms.put(form.get("id"), form);
            }
        }
        send(exchange, 200, "text/plain", ("Received " + forms.getLength()).getBytes(StandardCharsets.UTF_8));
    }

    /** The user whose HTTP Basic credentials came with the request, or null. */
    private Element authorisedUser(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        Element user = findUser(credentials.substring(0, colon));
        return user != null && user.getAttribute("password").equals(credentials.substring(colon + 1)) ? user : null;
    }

    private Element findUser(String username) throws Exception {
        Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(mDataFolder, "data.xml"));
        NodeList users = data.getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++) {
            Element user = (Element) users.item(i);
            if (username != null && user.getAttribute("username").equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /** A string member of a flat JSON object, as the app's JSONObject writes it. */
    private static String jsonString(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/webapi/data");
        WebApiStandIn standIn = new WebApiStandIn(data, port);
        System.out.println("Web API stand-in at " + standIn.url() + " serving " + data);
    }
}
