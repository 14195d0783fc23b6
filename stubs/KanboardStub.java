// Stand-in for a Kanboard server (JSON-RPC on POST /jsonrpc.php), used by tests and local runs;
// not the real Kanboard. Projects, columns, categories, tasks, tags, links, files and task metadata
// are kept in memory. A project is created with default columns and categories on first use.
// Start: java stubs/KanboardStub.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KanboardStub {

    static final String[] DEFAULT_COLUMNS = {"Backlog", "Ready", "Work in progress", "Done"};
    static final String[] DEFAULT_CATEGORIES = {"Bug", "Feature", "Task"};
    /** Link types: id -> label and id -> opposite id. */
    static final String[] LINK_LABELS = {null, "relates to", "blocks", "is blocked by", "duplicates",
            "is duplicated by", "is a child of", "is a parent of"};
    static final int[] LINK_OPPOSITE = {0, 1, 3, 2, 5, 4, 7, 6};

    static final class Project {
        long id;
        String name;
        long swimlaneId;
        final Map<Long, String> columns = new LinkedHashMap<>();
        final Map<Long, String> categories = new LinkedHashMap<>();
        final Map<Long, String> tags = new LinkedHashMap<>();
        final List<Map<String, Object>> customFields = new ArrayList<>();
    }

    static final class Task {
        long id;
        long projectId;
        String title;
        String description = "";
        long columnId;
        long categoryId;
        long swimlaneId;
        long priority;
        long position;
        final List<Long> tagIds = new ArrayList<>();
        final Map<String, Object> metadata = new LinkedHashMap<>();
    }

    static final class Link {
        long id;
        long taskId;
        long oppositeTaskId;
        int linkId;
    }

    static final Map<Long, Project> projects = new LinkedHashMap<>();
    static final Map<Long, Task> tasks = new LinkedHashMap<>();
    static final List<Link> links = new ArrayList<>();
    static final Map<Long, Map<String, Object>> files = new LinkedHashMap<>();
    static final Map<String, Long> counters = new LinkedHashMap<>();

    /** Next id of the given kind (tasks, columns, ... are numbered separately). */
    static long next(String kind) {
        return counters.merge(kind, 1L, Long::sum);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/jsonrpc.php", KanboardStub::handle);
        server.start();
        System.out.println("Kanboard stand-in on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "");
                return;
            }
            if (!hasBasicAuth(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "");
                return;
            }
            Object parsed = new Json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
            @SuppressWarnings("unchecked")
            Map<String, Object> request = (Map<String, Object>) parsed;
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("jsonrpc", "2.0");
            reply.put("id", request.get("id"));
            synchronized (KanboardStub.class) {
                try {
                    reply.put("result", call(String.valueOf(request.get("method")), request.get("params")));
                } catch (RpcError e) {
                    reply.put("error", Map.of("code", e.code, "message", e.getMessage()));
                }
            }
            send(ex, 200, Json.write(reply));
        } catch (RuntimeException e) {
            send(ex, 400, Json.write(Map.of("jsonrpc", "2.0", "error", Map.of("code", -32700, "message", String.valueOf(e)))));
        }
    }

    static boolean hasBasicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            return !new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).isEmpty();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static final class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Object call(String method, Object params) {
        switch (method) {
            case "getAllProjects": {
                List<Object> out = new ArrayList<>();
                for (Project p : projects.values()) {
                    out.add(Map.of("id", p.id, "name", p.name, "identifier", "P" + p.id, "description", "", "is_active", "1"));
                }
                return out;
            }
            case "getColumns": {
                Project p = project(param(params, 0, "project_id"));
                List<Object> out = new ArrayList<>();
                int position = 1;
                for (Map.Entry<Long, String> c : p.columns.entrySet()) {
                    out.add(Map.of("id", c.getKey(), "title", c.getValue(), "position", position++, "project_id", p.id));
                }
                return out;
            }
            case "getAllCategories": {
                Project p = project(param(params, 0, "project_id"));
                List<Object> out = new ArrayList<>();
                for (Map.Entry<Long, String> c : p.categories.entrySet()) {
                    out.add(Map.of("id", c.getKey(), "name", c.getValue(), "project_id", p.id));
                }
                return out;
            }
            case "getAllCustomFields":
            case "getMetadataTypesInScope":
                return new ArrayList<>(project(param(params, 0, "project_id")).customFields);
            case "getAllLinks": {
                List<Object> out = new ArrayList<>();
                for (int i = 1; i < LINK_LABELS.length; i++) {
                    out.add(Map.of("id", i, "label", LINK_LABELS[i], "opposite_id", LINK_OPPOSITE[i]));
                }
                return out;
            }
            case "createTask": {
                String title = str(param(params, -1, "title"));
                Project p = project(param(params, -1, "project_id"));
                if (title == null || title.isBlank()) {
                    throw new RpcError(1007, "Invalid title");
                }
                Task t = new Task();
                t.id = next("task");
                t.projectId = p.id;
                t.title = title;
                t.swimlaneId = p.swimlaneId;
                String description = str(param(params, -1, "description"));
                t.description = description == null ? "" : description;
                Long categoryId = num(param(params, -1, "category_id"));
                if (categoryId != null && categoryId != 0 && !p.categories.containsKey(categoryId)) {
                    return false;
                }
                t.categoryId = categoryId == null ? 0 : categoryId;
                Long columnId = num(param(params, -1, "column_id"));
                if (columnId != null && !p.columns.containsKey(columnId)) {
                    return false;
                }
                t.columnId = columnId == null ? p.columns.keySet().iterator().next() : columnId;
                Long priority = num(param(params, -1, "priority"));
                t.priority = priority == null ? 0 : priority;
                Long position = num(param(params, -1, "position"));
                t.position = position == null ? countInColumn(t.columnId) + 1 : position;
                tasks.put(t.id, t);
                return t.id;
            }
            case "getTask": {
                Task t = tasks.get(num(param(params, 0, "task_id")));
                return t == null ? null : taskMap(t);
            }
            case "updateTask": {
                Task t = tasks.get(num(param(params, 0, "id")));
                if (t == null) {
                    return false;
                }
                String title = str(param(params, -1, "title"));
                if (title != null) {
                    if (title.isBlank()) {
                        return false;
                    }
                    t.title = title;
                }
                String description = str(param(params, -1, "description"));
                if (description != null) {
                    t.description = description;
                }
                return true;
            }
            case "moveTaskPosition": {
                Task t = tasks.get(num(param(params, 1, "task_id")));
                Long columnId = num(param(params, 2, "column_id"));
                if (t == null || columnId == null || !projects.get(t.projectId).columns.containsKey(columnId)) {
                    return false;
                }
                t.columnId = columnId;
                Long position = num(param(params, 3, "position"));
                t.position = position == null ? 1 : position;
                Long swimlaneId = num(param(params, 4, "swimlane_id"));
                if (swimlaneId != null) {
                    t.swimlaneId = swimlaneId;
                }
                return true;
            }
            case "removeTask": {
                Long id = num(param(params, 0, "task_id"));
                if (tasks.remove(id) == null) {
                    return false;
                }
                links.removeIf(l -> l.taskId == id || l.oppositeTaskId == id);
                files.values().removeIf(f -> id.equals(f.get("task_id")));
                return true;
            }
            case "setTaskTags": {
                Project p = project(param(params, 0, "project_id"));
                Task t = tasks.get(num(param(params, 1, "task_id")));
                if (t == null) {
                    return false;
                }
                t.tagIds.clear();
                Object names = param(params, 2, "tags");
                if (names instanceof List<?> list) {
                    for (Object name : list) {
                        t.tagIds.add(tagId(p, String.valueOf(name)));
                    }
                }
                return true;
            }
            case "getTaskTags": {
                Task t = tasks.get(num(param(params, 0, "task_id")));
                if (t == null || t.tagIds.isEmpty()) {
                    // Как PHP-сервер: пустой ассоциативный массив кодируется как [].
                    return new ArrayList<>();
                }
                Map<String, Object> out = new LinkedHashMap<>();
                for (Long tagId : t.tagIds) {
                    out.put(String.valueOf(tagId), projects.get(t.projectId).tags.get(tagId));
                }
                return out;
            }
            case "createTaskLink": {
                Long taskId = num(param(params, 0, "task_id"));
                Long oppositeId = num(param(params, 1, "opposite_task_id"));
                Long linkId = num(param(params, 2, "link_id"));
                if (!tasks.containsKey(taskId) || !tasks.containsKey(oppositeId)) {
                    throw new RpcError(1013, "Task not found");
                }
                if (linkId == null || linkId < 1 || linkId >= LINK_LABELS.length) {
                    throw new RpcError(-32602, "Invalid link_id");
                }
                Link direct = addLink(taskId, oppositeId, linkId.intValue());
                addLink(oppositeId, taskId, LINK_OPPOSITE[linkId.intValue()]);
                return direct.id;
            }
            case "getTaskLinks": {
                Long taskId = num(param(params, 0, "task_id"));
                List<Object> out = new ArrayList<>();
                for (Link l : links) {
                    if (l.taskId == taskId) {
                        Task opposite = tasks.get(l.oppositeTaskId);
                        out.add(Map.of("id", l.id, "task_id", l.taskId, "opposite_task_id", l.oppositeTaskId,
                                "link_id", l.linkId, "dependency_label", LINK_LABELS[l.linkId],
                                "title", opposite.title));
                    }
                }
                return out;
            }
            case "saveTaskMetadata": {
                Task t = tasks.get(num(param(params, 0, "task_id")));
                Object values = param(params, 1, "values");
                if (t == null || !(values instanceof Map<?, ?> map)) {
                    return false;
                }
                map.forEach((k, v) -> t.metadata.put(String.valueOf(k), v));
                return true;
            }
            case "getBoard": {
                Project p = project(param(params, 0, "project_id"));
                List<Object> columns = new ArrayList<>();
                for (Map.Entry<Long, String> c : p.columns.entrySet()) {
                    List<Object> columnTasks = new ArrayList<>();
                    for (Task t : tasks.values()) {
                        if (t.projectId == p.id && t.columnId == c.getKey()) {
                            columnTasks.add(Map.of("id", t.id, "title", t.title, "assignee_username", "", "assignee_name", ""));
                        }
                    }
                    columns.add(Map.of("id", c.getKey(), "title", c.getValue(), "tasks", columnTasks));
                }
                return List.of(Map.of("id", p.swimlaneId, "name", "Default swimlane", "columns", columns));
            }
            case "createTaskFile": {
                Long taskId = num(param(params, 1, "task_id"));
                String filename = str(param(params, 2, "filename"));
                String blob = str(param(params, 3, "blob"));
                if (!tasks.containsKey(taskId)) {
                    throw new RpcError(1013, "Task not found");
                }
                if (filename == null || filename.isBlank() || blob == null) {
                    return false;
                }
                long id = next("file");
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("id", id);
                file.put("task_id", taskId);
                file.put("name", filename);
                file.put("size", Base64.getDecoder().decode(blob).length);
                files.put(id, file);
                return id;
            }
            default:
                throw new RpcError(-32601, "Method not found");
        }
    }

    static Map<String, Object> taskMap(Task t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("title", t.title);
        m.put("description", t.description);
        m.put("project_id", t.projectId);
        m.put("column_id", t.columnId);
        m.put("category_id", t.categoryId);
        m.put("swimlane_id", t.swimlaneId);
        m.put("owner_id", 0);
        m.put("priority", t.priority);
        m.put("position", t.position);
        m.put("is_active", 1);
        return m;
    }

    static long countInColumn(long columnId) {
        return tasks.values().stream().filter(t -> t.columnId == columnId).count();
    }

    static Link addLink(long taskId, long oppositeId, int linkId) {
        Link l = new Link();
        l.id = next("link");
        l.taskId = taskId;
        l.oppositeTaskId = oppositeId;
        l.linkId = linkId;
        links.add(l);
        return l;
    }

    static long tagId(Project p, String name) {
        for (Map.Entry<Long, String> e : p.tags.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        long id = next("tag");
        p.tags.put(id, name);
        return id;
    }

    /** Any project id is accepted: an unknown one is created with the default columns and categories. */
    static Project project(Object rawId) {
        Long id = num(rawId);
        if (id == null) {
            throw new RpcError(-32602, "Invalid project_id");
        }
        return projects.computeIfAbsent(id, key -> {
            Project p = new Project();
            p.id = key;
            p.name = "Project " + key;
            p.swimlaneId = next("swimlane");
            for (String c : DEFAULT_COLUMNS) {
                p.columns.put(next("column"), c);
            }
            for (String c : DEFAULT_CATEGORIES) {
                p.categories.put(next("category"), c);
            }
            return p;
        });
    }

    /** Reads a parameter by position (array params) or by name (object params). */
    static Object param(Object params, int index, String name) {
        if (params instanceof Map<?, ?> map) {
            return map.get(name);
        }
        if (params instanceof List<?> list && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    static Long num(Object value) {
        if (value instanceof Number n) {
            return n.longValue();
        }
        if (value instanceof String s && s.trim().matches("-?\\d+")) {
            return Long.parseLong(s.trim());
        }
        return null;
    }

    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
