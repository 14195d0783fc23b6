// Stand-in for the Yandex Tracker API (/v3/...), used by tests and local runs; not the real
// Yandex Tracker. Queues (created on first use with default statuses), issues, tags, links,
// components, versions and field values are kept in memory. Any non-empty OAuth/Bearer token with an
// X-Org-ID or X-Cloud-Org-Id header is accepted.
// Start: java stubs/YandexTrackerStub.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YandexTrackerStub {

    /** Statuses of a new queue: key -> display. */
    static final String[][] DEFAULT_STATUSES = {{"open", "Open"}, {"inProgress", "In Progress"},
            {"needInfo", "Need info"}, {"closed", "Closed"}};
    static final String[][] ISSUE_TYPES = {{"bug", "Bug"}, {"task", "Task"}, {"epic", "Epic"}, {"story", "Story"}};
    static final String[][] PRIORITIES = {{"trivial", "Trivial"}, {"minor", "Minor"}, {"normal", "Normal"},
            {"critical", "Critical"}, {"blocker", "Blocker"}};
    /** Link types: id, outward relationship, inward relationship. */
    static final String[][] LINK_TYPES = {{"relates", "relates", "relates"}, {"depends", "depends on", "is dependent by"},
            {"duplicates", "duplicates", "is duplicated by"}, {"subtask", "is subtask for", "is parent task for"},
            {"epic", "is epic of", "has epic"}};
    /** Issue fields that are not field values. */
    static final List<String> SYSTEM_FIELDS = List.of("queue", "summary", "description", "type", "tags", "priority",
            "links", "components", "fixVersions", "status", "key", "id");

    static final class Queue {
        long id;
        String key;
        long nextNumber = 1;
        final Map<String, String> statuses = new LinkedHashMap<>();
        /**
         * No route in this stub adds to the queue's local fields, global fields or versions, so
         * these lists stay empty and every custom field or fix version sent with an issue is
         * rejected as unknown; in the real Tracker, queues can have such fields and versions set
         * up.
         */
        final List<Map<String, Object>> localFields = new ArrayList<>();
        final List<Map<String, Object>> fields = new ArrayList<>();
        final List<Map<String, Object>> versions = new ArrayList<>();
    }

    static final class Issue {
        String id;
        String key;
        Queue queue;
        String summary;
        String description = "";
        String type;
        String status;
        String priority;
        List<Object> tags = new ArrayList<>();
        List<Object> components = new ArrayList<>();
        List<Object> fixVersions = new ArrayList<>();
        final Map<String, Object> values = new LinkedHashMap<>();
    }

    static final class Link {
        long id;
        String from;
        String to;
        String relationship;
    }

    static final Map<String, Queue> queues = new LinkedHashMap<>();
    static final Map<String, Issue> issues = new LinkedHashMap<>();
    static final List<Link> links = new ArrayList<>();
    /**
     * No route in this stub adds components, so this list stays empty and any component id sent
     * with an issue is rejected; in the real Tracker, components can be created for a queue.
     */
    static final List<Map<String, Object>> components = new ArrayList<>();
    static long nextQueueId = 1;
    static long nextIssueId = 1;
    static long nextLinkId = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/", YandexTrackerStub::handle);
        server.start();
        System.out.println("Yandex Tracker stand-in on port " + port);
    }

    record Reply(int status, Object body, Map<String, String> headers) {
        Reply(int status, Object body) {
            this(status, body, Map.of());
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            if (!authorized(ex)) {
                reply = error(401, "Authorization required");
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object json = body.isBlank() ? null : new Json(body).parse();
                String path = ex.getRequestURI().getPath().substring("/v3/".length());
                String[] parts = path.split("/");
                synchronized (YandexTrackerStub.class) {
                    reply = route(ex.getRequestMethod(), parts, ex.getRequestURI().getQuery(), json);
                }
            }
        } catch (RuntimeException e) {
            reply = error(400, "Incorrect data format: " + e.getMessage());
        }
        byte[] bytes = reply.body() == null ? new byte[0] : Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        reply.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    static boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String org = ex.getRequestHeaders().getFirst("X-Org-ID");
        if (org == null) {
            org = ex.getRequestHeaders().getFirst("X-Cloud-Org-Id");
        }
        if (auth == null || org == null || org.isBlank()) {
            return false;
        }
        String token = auth.startsWith("OAuth ") ? auth.substring(6) : auth.startsWith("Bearer ") ? auth.substring(7) : "";
        return !token.isBlank();
    }

    @SuppressWarnings("unchecked")
    static Reply route(String method, String[] p, String query, Object json) {
        Map<String, Object> body = json instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
        // e.g. "GET queues/*/statuses", "POST issues/_search": the second segment (a key) becomes "*".
        String second = p.length < 2 ? "" : p[1].startsWith("_") ? "/" + p[1] : "/*";
        String route = method + " " + p[0] + second + (p.length == 3 ? "/" + p[2] : "");
        switch (route) {
            case "GET myself":
                // The same fixed user comes back for every accepted token, whereas the real
                // Tracker returns the account the token belongs to.
                return new Reply(200, Map.of("login", "stub", "display", "Stub user"));
            case "GET priorities":
                return new Reply(200, catalog(PRIORITIES));
            case "GET issuetypes":
                return new Reply(200, catalog(ISSUE_TYPES));
            case "GET linktypes": {
                List<Object> out = new ArrayList<>();
                for (String[] t : LINK_TYPES) {
                    out.add(Map.of("id", t[0], "outward", t[1], "inward", t[2]));
                }
                return new Reply(200, out);
            }
            case "GET components":
                return new Reply(200, components);
            case "GET queues/_search": {
                List<Object> out = new ArrayList<>();
                for (Queue q : queues.values()) {
                    out.add(Map.of("id", q.id, "key", q.key, "name", q.key));
                }
                return new Reply(200, Map.of("queues", out));
            }
            case "GET queues/*": {
                Queue q = queue(p[1]);
                List<Object> own = new ArrayList<>();
                for (Map<String, Object> c : components) {
                    if (q.key.equals(((Map<String, Object>) c.get("queue")).get("key"))) {
                        own.add(c);
                    }
                }
                Map<String, Object> out = new LinkedHashMap<>(queueRef(q));
                if (query != null && query.contains("expand=components")) {
                    out.put("components", own);
                }
                return new Reply(200, out);
            }
            case "GET queues/*/statuses": {
                List<Object> out = new ArrayList<>();
                long id = 1;
                for (Map.Entry<String, String> s : queue(p[1]).statuses.entrySet()) {
                    out.add(Map.of("id", id++, "key", s.getKey(), "display", s.getValue(), "name", s.getValue()));
                }
                return new Reply(200, out);
            }
            case "GET queues/*/localFields":
                return new Reply(200, queue(p[1]).localFields);
            case "GET queues/*/fields":
                return new Reply(200, queue(p[1]).fields);
            case "GET queues/*/versions":
                return new Reply(200, queue(p[1]).versions);
            case "POST issues":
                return createIssue(body);
            case "POST issues/_search": {
                Map<String, Object> filter = body.get("filter") instanceof Map<?, ?> f ? (Map<String, Object>) f : Map.of();
                List<Object> found = new ArrayList<>();
                for (Issue i : issues.values()) {
                    if ((filter.get("queue") == null || i.queue.key.equals(String.valueOf(filter.get("queue"))))
                            && (filter.get("status") == null || i.status.equals(String.valueOf(filter.get("status"))))) {
                        found.add(issueMap(i));
                    }
                }
                int limit = 50;
                if (query != null && query.matches(".*limit=\\d+.*")) {
                    limit = Integer.parseInt(query.replaceAll(".*limit=(\\d+).*", "$1"));
                }
                List<Object> page = found.subList(0, Math.min(limit, found.size()));
                return new Reply(200, page, Map.of("X-Total-Count", String.valueOf(found.size())));
            }
            default:
                break;
        }
        if (p[0].equals("issues") && p.length >= 2) {
            Issue issue = issues.get(p[1]);
            if (issue == null) {
                return error(404, "Issue " + p[1] + " not found");
            }
            if (p.length == 2) {
                switch (method) {
                    case "GET":
                        return new Reply(200, issueMap(issue));
                    case "PATCH":
                        return patchIssue(issue, body);
                    case "DELETE":
                        issues.remove(issue.key);
                        links.removeIf(l -> l.from.equals(issue.key) || l.to.equals(issue.key));
                        return new Reply(204, null);
                    default:
                        return error(405, "Method not allowed");
                }
            }
            if (p[2].equals("links") && p.length == 3) {
                if (method.equals("GET")) {
                    List<Object> out = new ArrayList<>();
                    for (Link l : links) {
                        if (l.from.equals(issue.key)) {
                            Issue other = issues.get(l.to);
                            out.add(Map.of("id", l.id, "relationship", l.relationship,
                                    "object", Map.of("key", other.key, "id", other.id, "display", other.summary)));
                        }
                    }
                    return new Reply(200, out);
                }
                if (method.equals("POST")) {
                    String error = addLink(issue, str(body.get("relationship")), str(body.get("issue")));
                    return error == null ? new Reply(201, Map.of("relationship", body.get("relationship"))) : error(422, error);
                }
            }
            if (p[2].equals("transitions")) {
                if (p.length == 3 && method.equals("GET")) {
                    return new Reply(200, transitions(issue));
                }
                if (p.length == 5 && p[4].equals("_execute") && method.equals("POST")) {
                    if (p[3].equals(issue.status) || !issue.queue.statuses.containsKey(p[3])) {
                        return error(404, "Transition " + p[3] + " not found");
                    }
                    issue.status = p[3];
                    return new Reply(200, transitions(issue));
                }
            }
        }
        return error(404, "Not found: " + method + " " + String.join("/", p));
    }

    @SuppressWarnings("unchecked")
    static Reply createIssue(Map<String, Object> body) {
        String summary = str(body.get("summary"));
        if (body.get("queue") == null || summary == null || summary.isBlank()) {
            return error(422, "queue and summary are required");
        }
        int type = indexOf(ISSUE_TYPES, body.get("type") == null ? "task" : str(body.get("type")));
        if (type == 0) {
            return new Reply(422, Map.of("errors", Map.of("type", "Unknown issue type: " + body.get("type")),
                    "errorMessages", List.of(), "statusCode", 422));
        }
        int priority = indexOf(PRIORITIES, body.get("priority") == null ? "normal" : str(body.get("priority")));
        if (priority == 0) {
            return error(422, "Unknown priority: " + body.get("priority"));
        }
        Queue q = queue(str(body.get("queue")));
        Issue issue = new Issue();
        issue.queue = q;
        issue.summary = summary;
        issue.type = ISSUE_TYPES[type - 1][0];
        issue.priority = PRIORITIES[priority - 1][0];
        issue.status = q.statuses.keySet().iterator().next();
        issue.id = String.format("%024x", nextIssueId++);
        issue.key = q.key + "-" + q.nextNumber++;
        Reply invalid = applyFields(issue, body, false);
        if (invalid != null) {
            return invalid;
        }
        issues.put(issue.key, issue);
        if (body.get("links") instanceof List<?> requested) {
            for (Object l : requested) {
                Map<String, Object> link = (Map<String, Object>) l;
                String error = addLink(issue, str(link.get("relationship")), str(link.get("issue")));
                if (error != null) {
                    issues.remove(issue.key);
                    links.removeIf(existing -> existing.from.equals(issue.key) || existing.to.equals(issue.key));
                    return error(422, error);
                }
            }
        }
        return new Reply(201, issueMap(issue));
    }

    static Reply patchIssue(Issue issue, Map<String, Object> body) {
        String summary = str(body.get("summary"));
        if (body.containsKey("summary") && (summary == null || summary.isBlank())) {
            return error(422, "summary must not be empty");
        }
        Reply invalid = applyFields(issue, body, true);
        return invalid != null ? invalid : new Reply(200, issueMap(issue));
    }

    /** Copies summary, description, tags, components, versions and field values; null when all are valid. */
    @SuppressWarnings("unchecked")
    static Reply applyFields(Issue issue, Map<String, Object> body, boolean patch) {
        if (body.get("summary") != null) {
            issue.summary = str(body.get("summary"));
        }
        if (body.containsKey("description")) {
            issue.description = body.get("description") == null ? "" : str(body.get("description"));
        }
        if (body.get("tags") instanceof List<?> tags) {
            issue.tags = new ArrayList<>(tags);
        }
        Object comps = body.get("components");
        if (patch && comps instanceof Map<?, ?> set) {
            comps = set.get("set");
        }
        if (comps instanceof List<?> ids) {
            List<Object> chosen = new ArrayList<>();
            for (Object id : ids) {
                Map<String, Object> c = components.stream().filter(x -> str(x.get("id")).equals(str(id))).findFirst().orElse(null);
                if (c == null) {
                    return error(422, "Unknown component: " + id);
                }
                chosen.add(Map.of("id", c.get("id"), "display", c.get("name")));
            }
            issue.components = chosen;
        }
        Object versions = body.get("fixVersions");
        if (patch && versions instanceof Map<?, ?> set) {
            versions = set.get("set");
        }
        if (versions instanceof List<?> refs) {
            List<Object> chosen = new ArrayList<>();
            for (Object ref : refs) {
                Object id = ref instanceof Map<?, ?> m ? m.get("id") : ref;
                Map<String, Object> v = issue.queue.versions.stream().filter(x -> str(x.get("id")).equals(str(id))).findFirst().orElse(null);
                if (v == null) {
                    return error(422, "Unknown version: " + id);
                }
                chosen.add(Map.of("id", v.get("id"), "display", v.get("display")));
            }
            issue.fixVersions = chosen;
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (SYSTEM_FIELDS.contains(e.getKey())) {
                continue;
            }
            String fieldKey = fieldKey(issue.queue, e.getKey());
            if (fieldKey == null) {
                return error(422, "Unknown field: " + e.getKey());
            }
            issue.values.put(fieldKey, e.getValue());
        }
        return null;
    }

    /** The key a field value is stored and returned under (local fields by their short key), or null. */
    static String fieldKey(Queue q, String name) {
        for (Map<String, Object> f : q.fields) {
            if (name.equals(f.get("id")) || name.equals(f.get("key"))) {
                return str(f.get("id"));
            }
        }
        for (Map<String, Object> f : q.localFields) {
            String id = str(f.get("id"));
            String shortKey = id.substring(id.indexOf("--") + 2);
            if (name.equals(id) || name.equals(shortKey)) {
                return shortKey;
            }
        }
        return null;
    }

    static String addLink(Issue from, String relationship, String toKey) {
        Issue to = toKey == null ? null : issues.get(toKey);
        if (to == null) {
            return "Issue " + toKey + " not found";
        }
        String inverse = null;
        for (String[] t : LINK_TYPES) {
            if (t[1].equals(relationship)) {
                inverse = t[2];
            } else if (t[2].equals(relationship)) {
                inverse = t[1];
            }
        }
        if (inverse == null) {
            return "Unknown relationship: " + relationship;
        }
        for (Link l : links) {
            if (l.from.equals(from.key) && l.to.equals(to.key)) {
                return "Link between " + from.key + " and " + to.key + " already exists";
            }
        }
        links.add(link(from.key, to.key, relationship));
        links.add(link(to.key, from.key, inverse));
        return null;
    }

    static Link link(String from, String to, String relationship) {
        Link l = new Link();
        l.id = nextLinkId++;
        l.from = from;
        l.to = to;
        l.relationship = relationship;
        return l;
    }

    /**
     * Every queue status other than the current one is offered as a transition, with the status
     * key as its id, and executing one just sets that status; the real Tracker offers only the
     * transitions that the queue's workflow defines for the current status.
     */
    static List<Object> transitions(Issue issue) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> s : issue.queue.statuses.entrySet()) {
            if (!s.getKey().equals(issue.status)) {
                out.add(Map.of("id", s.getKey(), "display", s.getValue(),
                        "to", Map.of("id", s.getKey(), "key", s.getKey(), "display", s.getValue())));
            }
        }
        return out;
    }

    static Map<String, Object> issueMap(Issue i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("key", i.key);
        m.put("summary", i.summary);
        m.put("description", i.description);
        m.put("queue", queueRef(i.queue));
        m.put("type", catalogRef(ISSUE_TYPES, i.type));
        m.put("status", Map.of("key", i.status, "display", i.queue.statuses.get(i.status)));
        m.put("priority", catalogRef(PRIORITIES, i.priority));
        m.put("tags", i.tags);
        if (!i.components.isEmpty()) {
            m.put("components", i.components);
        }
        if (!i.fixVersions.isEmpty()) {
            m.put("fixVersions", i.fixVersions);
        }
        m.putAll(i.values);
        return m;
    }

    static Map<String, Object> queueRef(Queue q) {
        return Map.of("id", q.id, "key", q.key, "display", q.key);
    }

    static Queue queue(String key) {
        return queues.computeIfAbsent(key, k -> {
            Queue q = new Queue();
            q.id = nextQueueId++;
            q.key = k;
            for (String[] s : DEFAULT_STATUSES) {
                q.statuses.put(s[0], s[1]);
            }
            return q;
        });
    }

    static List<Object> catalog(String[][] entries) {
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < entries.length; k++) {
            out.add(Map.of("id", String.valueOf(k + 1), "key", entries[k][0], "name", entries[k][1], "display", entries[k][1]));
        }
        return out;
    }

    /** 1-based position of the catalog entry whose id, key or name matches (ignoring case), or 0. */
    static int indexOf(String[][] entries, String value) {
        for (int k = 0; k < entries.length; k++) {
            if (value.equalsIgnoreCase(entries[k][0]) || value.equalsIgnoreCase(entries[k][1])
                    || value.equals(String.valueOf(k + 1))) {
                return k + 1;
            }
        }
        return 0;
    }

    static Map<String, Object> catalogRef(String[][] entries, String key) {
        int k = indexOf(entries, key);
        return Map.of("id", String.valueOf(k), "key", key, "display", entries[k - 1][1]);
    }

    static Reply error(int status, String message) {
        return new Reply(status, Map.of("errorMessages", List.of(message), "errors", Map.of(), "statusCode", status));
    }

    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
