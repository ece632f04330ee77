/*
 * ApiStub: a stand-in for the hosted mail service's REST API (notes, task lists, tasks, contacts,
 * calendars and events), which the app calls and which can't be had here. It is not part of the
 * app: it does the server's work in memory, per user, for the app's runs and tests.
 *
 * Plain JDK. Runs alone as `java stubs/ApiStub.java PORT user:password ...`, or in-process through
 * ApiStub.start. Listens on 127.0.0.1 only, answers Basic auth for the users it was started with,
 * parses the posted XML, stores it, assigns ids and etags, serves lists in pages linked by
 * rel="next", updates, deletes, and answers 400 for a malformed body and 404 for an unknown id.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApiStub {
    /** Items per page: small, so that a run crosses a page boundary. */
    static final int PAGE_SIZE = 2;

    /** Children each kind of item carries, filled in empty where a post leaves them out. */
    static final Map<String, String[]> FIELDS = new HashMap<>();
    static {
        FIELDS.put("note", new String[] {"subject", "content"});
        FIELDS.put("tasklist", new String[] {"name"});
        FIELDS.put("task", new String[] {"completed", "subject", "notes", "due_date", "due_time", "due_ts"});
        FIELDS.put("contact", new String[] {"first", "last", "phones/home", "phones/business", "phones/mobile",
                "emails/primary", "emails/secondary", "emails/other"});
        FIELDS.put("event", new String[] {"subject", "location", "start", "end", "allday"});
    }

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    /** Per user: collection path (such as "notes" or "tasklists/3/tasks") to its items by id. */
    private final Map<String, Map<String, LinkedHashMap<Integer, Element>>> store = new HashMap<>();
    private final Document doc;
    private int nextId = 1;

    private ApiStub(int port, String... users) throws Exception {
        for (String user : users) {
            int colon = user.indexOf(':');
            passwords.put(user.substring(0, colon), user.substring(colon + 1));
        }
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0: a free one) for the given "user:password" pairs. */
    public static ApiStub start(int port, String... users) throws Exception {
        return new ApiStub(port, users);
    }

    public static void main(String[] args) throws Exception {
        String[] users = new String[args.length - 1];
        System.arraycopy(args, 1, users, 0, users.length);
        ApiStub stub = start(Integer.parseInt(args[0]), users);
        System.out.println("API stand-in at " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's k9.api.url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/user/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/user/".length()).split("/");
            String user = parts[0];
            if (!authorized(exchange, user)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
                send(exchange, 401, "");
                return;
            }
            String path = String.join("/", java.util.Arrays.copyOfRange(parts, 1, parts.length));
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("calendars") && method.equals("GET")) {
                send(exchange, 200, calendars(exchange, user));
            } else if (isCollection(path) && method.equals("GET")) {
                send(exchange, 200, list(exchange, user, path));
            } else if (isCollection(path) && method.equals("POST")) {
                Element item = parse(body, itemTag(path), null);
                if (item == null) {
                    send(exchange, 400, "");
                    return;
                }
                int id = nextId++;
                stamp(item, id);
                collection(user, path).put(id, item);
                exchange.getResponseHeaders().add("Location", "/user/" + user + "/" + itemPath(path) + "/" + id);
                send(exchange, 201, "");
            } else {
                int slash = path.lastIndexOf('/');
                Integer id = slash < 0 ? null : parseId(path.substring(slash + 1));
                String owner = id == null ? null : owner(user, path.substring(0, slash), id);
                if (owner == null) {
                    send(exchange, 404, "");
                } else if (method.equals("DELETE")) {
                    collection(user, owner).remove(id);
                    store.get(user).remove(owner + "/" + id + "/tasks");
                    send(exchange, 200, "");
                } else if (method.equals("PUT")) {
                    Element old = collection(user, owner).get(id);
                    Element item = parse(body, itemTag(owner), old);
                    if (item == null) {
                        send(exchange, 400, "");
                        return;
                    }
                    stamp(item, id);
                    child(item, "created").setTextContent(child(old, "created").getTextContent());
                    collection(user, owner).put(id, item);
                    send(exchange, 200, "");
                } else {
                    send(exchange, 405, "");
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "");
        }
    }

    private boolean authorized(HttpExchange exchange, String user) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ") || !passwords.containsKey(user))
            return false;
        String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        return pair.equals(user + ":" + passwords.get(user));
    }

    private static boolean isCollection(String path) {
        return path.matches("notes|tasklists|contacts|tasklists/\\d+/tasks|calendars/\\d+/events");
    }

    /** The tag of the items in a collection: "notes" holds "note", ".../events" holds "event". */
    private static String itemTag(String collection) {
        String last = collection.substring(collection.lastIndexOf('/') + 1);
        return last.substring(0, last.length() - 1);
    }

    /** Where an item of the collection is put and deleted: events live at /events/{id}. */
    private static String itemPath(String collection) {
        return collection.endsWith("/events") ? "events" : collection;
    }

    /** The collection that holds the item addressed as itemBase/id, or null. */
    private String owner(String user, String itemBase, int id) {
        for (Map.Entry<String, LinkedHashMap<Integer, Element>> entry : userStore(user).entrySet()) {
            if (itemPath(entry.getKey()).equals(itemBase) && entry.getValue().containsKey(id))
                return entry.getKey();
        }
        return null;
    }

    private Map<String, LinkedHashMap<Integer, Element>> userStore(String user) {
        return store.computeIfAbsent(user, u -> new HashMap<>());
    }

    private LinkedHashMap<Integer, Element> collection(String user, String path) {
        return userStore(user).computeIfAbsent(path, p -> new LinkedHashMap<>());
    }

    private static Integer parseId(String text) {
        return text.matches("\\d{1,9}") ? Integer.valueOf(text) : null;
    }

    /**
     * The posted item with every field its kind carries, or null when the body is malformed. A
     * field the body leaves out is taken from old, the item a PUT replaces, else left empty.
     */
    private Element parse(byte[] body, String tag, Element old) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        if (!root.getTagName().equals(tag))
            return null;
        Element item = doc.createElement(tag);
        for (String field : FIELDS.get(tag))
            child(item, field, child(root, field) == null && old != null ? old : root);
        if (tag.equals("task"))
            dueTexts(item);
        return item;
    }

    /** Copies field (a path such as "phones/home") from source into item, empty where it lacks it. */
    private void child(Element item, String field, Element source) {
        Element from = child(source, field);
        Element parent = item;
        String[] names = field.split("/");
        for (int i = 0; i < names.length; i++) {
            Element next = child(parent, names[i]);
            if (next == null) {
                next = doc.createElement(names[i]);
                parent.appendChild(next);
            }
            parent = next;
        }
        parent.setTextContent(from == null ? "" : from.getTextContent().trim());
    }

    private static Element child(Element parent, String path) {
        Element current = parent;
        for (String name : path.split("/")) {
            Element found = null;
            for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                    found = (Element) n;
                    break;
                }
            }
            if (found == null)
                return null;
            current = found;
        }
        return current;
    }

    /** A task's due_ts (epoch seconds) gives the due date and time texts that the screens show. */
    private static void dueTexts(Element task) {
        String ts = child(task, "due_ts").getTextContent();
        if (ts.matches("\\d+")) {
            java.util.Date due = new java.util.Date(Long.parseLong(ts) * 1000);
            for (String[] text : new String[][] {{"due_date", "yyyy-MM-dd"}, {"due_time", "h:mm a"}}) {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(text[1], java.util.Locale.US);
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                child(task, text[0]).setTextContent(format.format(due));
            }
        }
        if (!child(task, "completed").getTextContent().equals("1"))
            child(task, "completed").setTextContent("0");
    }

    /** Gives the item its id, times and a new etag. */
    private void stamp(Element item, int id) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        for (String name : new String[] {"id", "created", "modified", "etag", "metadata"}) {
            Element old = child(item, name);
            if (old != null)
                item.removeChild(old);
        }
        append(item, "id", String.valueOf(id));
        append(item, "created", now);
        append(item, "modified", now);
        append(item, "etag", Integer.toHexString((id + ":" + System.nanoTime()).hashCode()));
        Element metadata = doc.createElement("metadata");
        append(metadata, "id", String.valueOf(id));
        item.appendChild(metadata);
    }

    private Element append(Element parent, String name, String text) {
        Element element = doc.createElement(name);
        element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    /** One page of a collection: a links element, then the items. */
    private String list(HttpExchange exchange, String user, String path) throws IOException {
        List<Element> items = new ArrayList<>(collection(user, path).values());
        String query = exchange.getRequestURI().getQuery();
        int page = query != null && query.matches("page=\\d+") ? Integer.parseInt(query.substring(5)) : 0;
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/user/" + user + "/" + path;
        Element root = doc.createElement(path.substring(path.lastIndexOf('/') + 1));
        Element links = doc.createElement("links");
        root.appendChild(links);
        link(links, "self", self + "?page=" + page);
        if ((page + 1) * PAGE_SIZE < items.size())
            link(links, "next", self + "?page=" + (page + 1));
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++)
            root.appendChild(items.get(i).cloneNode(true));
        return xml(root);
    }

    private void link(Element links, String rel, String href) {
        Element link = doc.createElement("link");
        link.setAttribute("rel", rel);
        link.setAttribute("href", href);
        links.appendChild(link);
    }

    /** The user's calendars, made on first use: a default one and a second one. */
    private String calendars(HttpExchange exchange, String user) throws IOException {
        Map<String, LinkedHashMap<Integer, Element>> mine = userStore(user);
        if (!mine.containsKey("calendars")) {
            for (String name : new String[] {"Personal", "Work"}) {
                Element calendar = doc.createElement("calendars");
                append(calendar, "name", name);
                append(calendar, "is_default", String.valueOf(name.equals("Personal")));
                int id = nextId++;
                collection(user, "calendars").put(id, calendar);
                collection(user, "calendars/" + id + "/events");
            }
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/user/" + user + "/calendars";
        Element root = doc.createElement("calendar_list");
        Element links = doc.createElement("links");
        root.appendChild(links);
        link(links, "self", host);
        for (Map.Entry<Integer, Element> entry : mine.get("calendars").entrySet()) {
            Element calendar = (Element) entry.getValue().cloneNode(true);
            Element events = doc.createElement("events");
            link(events, "self", host + "/" + entry.getKey() + "/events");
            calendar.appendChild(events);
            append(calendar, "id", String.valueOf(entry.getKey()));
            root.appendChild(calendar);
        }
        return xml(root);
    }

    private static String xml(Element root) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
