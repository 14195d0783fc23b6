// Stand-in for a GitLab server, used by tests and local runs; not the real GitLab.
// Serves the bare repositories under <reposRoot> (e.g. <reposRoot>/group/docs.git) over git smart HTTP
// by handing the requests to `git http-backend`, at http://localhost:<port>/group/docs.git and
// http://localhost:<port>/group/docs, with basic auth oauth2:<token> (any non-blank token). It also
// answers the GitLab API calls the program makes (header PRIVATE-TOKEN): the project by path, the
// current user, create and list merge requests (kept in memory).
// Start: java stubs/GitLabStub.java <port> <reposRoot>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GitLabStub {

    private static final Pattern GIT_PATH = Pattern.compile("^/(.+?)(?:\\.git)?/(info/refs|git-upload-pack|git-receive-pack)$");
    private static final Pattern PROJECT_PATH = Pattern.compile("^/api/v4/projects/([^/]+)$");
    private static final Pattern MR_PATH = Pattern.compile("^/api/v4/projects/([^/]+)/merge_requests$");

    private static Path reposRoot;
    private static String baseUrl;
    /** Project id by path ("group/docs"). */
    private static final Map<String, Long> projectIds = new LinkedHashMap<>();
    /** User id by token. */
    private static final Map<String, Long> userIds = new HashMap<>();
    private static final List<Map<String, Object>> mergeRequests = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        reposRoot = Path.of(args[1]).toAbsolutePath();
        baseUrl = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GitLabStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("GitLab stand-in on " + baseUrl + ", repositories under " + reposRoot);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/v4/")) {
                handleApi(ex, path);
            } else if (GIT_PATH.matcher(path).matches()) {
                handleGit(ex, GIT_PATH.matcher(path));
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e.getMessage()));
            } catch (IOException | RuntimeException ignored) {
                // the answer was already started
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- git smart HTTP

    private static void handleGit(HttpExchange ex, Matcher m) throws Exception {
        m.matches();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = basicUser(auth);
        if (user == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"GitLab\"");
            send(ex, 401, "text/plain", "HTTP Basic: Access denied");
            return;
        }
        String repo = m.group(1);
        if (!Files.isDirectory(reposRoot.resolve(repo + ".git"))) {
            send(ex, 404, "text/plain", "Repository not found");
            return;
        }
        ProcessBuilder pb = new ProcessBuilder("git", "http-backend");
        Map<String, String> env = pb.environment();
        env.put("GIT_PROJECT_ROOT", reposRoot.toString());
        env.put("GIT_HTTP_EXPORT_ALL", "1");
        env.put("PATH_INFO", "/" + repo + ".git/" + m.group(2));
        env.put("REQUEST_METHOD", ex.getRequestMethod());
        env.put("QUERY_STRING", ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        env.put("REMOTE_USER", user);
        env.put("REMOTE_ADDR", "127.0.0.1");
        putHeader(env, "CONTENT_TYPE", ex.getRequestHeaders().getFirst("Content-Type"));
        putHeader(env, "CONTENT_LENGTH", ex.getRequestHeaders().getFirst("Content-Length"));
        putHeader(env, "HTTP_CONTENT_ENCODING", ex.getRequestHeaders().getFirst("Content-Encoding"));
        putHeader(env, "HTTP_GIT_PROTOCOL", ex.getRequestHeaders().getFirst("Git-Protocol"));
        Process process = pb.start();
        Thread feeder = new Thread(() -> {
            try (InputStream in = ex.getRequestBody(); OutputStream out = process.getOutputStream()) {
                in.transferTo(out);
            } catch (IOException ignored) {
                // the backend closed its input early
            }
        });
        feeder.start();
        Thread errors = new Thread(() -> {
            try {
                process.getErrorStream().transferTo(System.err);
            } catch (IOException ignored) {
                // process ended
            }
        });
        errors.start();
        InputStream out = process.getInputStream();
        int status = 200;
        String line;
        while (!(line = readLine(out)).isEmpty()) {
            int colon = line.indexOf(':');
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Status")) {
                status = Integer.parseInt(value.split(" ")[0]);
            } else {
                ex.getResponseHeaders().add(name, value);
            }
        }
        ex.sendResponseHeaders(status, 0);
        try (OutputStream body = ex.getResponseBody()) {
            out.transferTo(body);
        }
        process.waitFor();
        feeder.join();
        errors.join();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void putHeader(Map<String, String> env, String name, String value) {
        if (value != null) {
            env.put(name, value);
        }
    }

    /** User of a basic auth header "oauth2:<token>" or "<login>:<password>" with a non-blank secret. */
    private static String basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        // Any non-blank password is accepted for any user name, unlike GitLab, which checks the
        // token or password and answers 401 when it is wrong.
        return colon > 0 && !pair.substring(colon + 1).isBlank() ? pair.substring(0, colon) : null;
    }

    // ---------------------------------------------------------------- GitLab API

    private static synchronized void handleApi(HttpExchange ex, String path) throws IOException {
        String token = ex.getRequestHeaders().getFirst("PRIVATE-TOKEN");
        // Any non-blank PRIVATE-TOKEN passes here, whereas GitLab rejects unknown or expired
        // tokens with 401.
        if (token == null || token.isBlank()) {
            sendJson(ex, 401, "{\"message\":\"401 Unauthorized\"}");
            return;
        }
        String method = ex.getRequestMethod();
        Matcher project = PROJECT_PATH.matcher(path);
        Matcher mrs = MR_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/api/v4/user")) {
            // Users are made up per token, numbered from 1 in order of first sight, with an
            // invented username and name. GitLab instead returns the account that owns the token.
            long id = userIds.computeIfAbsent(token, t -> (long) userIds.size() + 1);
            sendJson(ex, 200, "{\"id\":" + id + ",\"username\":\"user" + id + "\",\"name\":\"User " + id + "\"}");
        } else if (method.equals("GET") && project.matches()) {
            String projectPath = projectPath(project.group(1));
            if (projectPath == null) {
                sendJson(ex, 404, "{\"message\":\"404 Project Not Found\"}");
                return;
            }
            // Only four fields are returned here, while GitLab's project answer carries many more.
            sendJson(ex, 200, "{\"id\":" + projectIds.get(projectPath) + ",\"path_with_namespace\":" + Json.write(projectPath)
                    + ",\"default_branch\":" + Json.write(defaultBranch(projectPath))
                    + ",\"web_url\":" + Json.write(baseUrl + "/" + projectPath) + "}");
        } else if (mrs.matches()) {
            String projectPath = projectPath(mrs.group(1));
            if (projectPath == null) {
                sendJson(ex, 404, "{\"message\":\"404 Project Not Found\"}");
            } else if (method.equals("POST")) {
                createMergeRequest(ex, projectPath);
            } else if (method.equals("GET")) {
                // Only state filters this list, and other GitLab filters such as source_branch are
                // ignored. Everything comes in one answer with no pagination, while GitLab pages
                // list results, 20 per page by default.
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                String state = query.get("state");
                StringBuilder body = new StringBuilder("[");
                for (Map<String, Object> mr : mergeRequests) {
                    if (mr.get("project_path").equals(projectPath) && (state == null || state.equals("all")
                            || state.equals(mr.get("state")))) {
                        body.append(body.length() > 1 ? "," : "").append(toJson(mr));
                    }
                }
                sendJson(ex, 200, body.append("]").toString());
            } else {
                sendJson(ex, 405, "{\"message\":\"405 Method Not Allowed\"}");
            }
        } else {
            sendJson(ex, 404, "{\"message\":\"404 Not Found\"}");
        }
    }

    private static void createMergeRequest(HttpExchange ex, String projectPath) throws IOException {
        // Only a form-encoded body is read. GitLab also accepts a JSON body, which this stub would
        // parse into no usable fields and answer with 400.
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String source = form.get("source_branch");
        String target = form.get("target_branch");
        String title = form.get("title");
        if (source == null || target == null || title == null || title.isBlank()) {
            sendJson(ex, 400, "{\"message\":\"source_branch, target_branch and title are required\"}");
            return;
        }
        for (String branch : List.of(source, target)) {
            if (!Files.exists(reposRoot.resolve(projectPath + ".git/refs/heads/" + branch)) && !packedRef(projectPath, branch)) {
                sendJson(ex, 404, "{\"message\":\"404 Branch " + branch.replace("\"", "") + " Not Found\"}");
                return;
            }
        }
        for (Map<String, Object> mr : mergeRequests) {
            if (mr.get("project_path").equals(projectPath) && mr.get("source_branch").equals(source)
                    && mr.get("state").equals("opened")) {
                sendJson(ex, 409, "{\"message\":[\"Another open merge request already exists for this source branch: !"
                        + mr.get("iid") + "\"]}");
                return;
            }
        }
        long iid = mergeRequests.stream().filter(mr -> mr.get("project_path").equals(projectPath)).count() + 1;
        Map<String, Object> mr = new LinkedHashMap<>();
        mr.put("id", (long) mergeRequests.size() + 1);
        mr.put("iid", iid);
        mr.put("project_id", projectIds.get(projectPath));
        mr.put("title", title);
        mr.put("description", form.getOrDefault("description", ""));
        // No call in this stub closes or merges a request, so every request stays opened, unlike
        // GitLab, where the state changes on merge or close.
        mr.put("state", "opened");
        mr.put("source_branch", source);
        mr.put("target_branch", target);
        mr.put("web_url", baseUrl + "/" + projectPath + "/-/merge_requests/" + iid);
        mr.put("project_path", projectPath);
        mergeRequests.add(mr);
        sendJson(ex, 201, toJson(mr));
    }

    /** Project path from an id or a URL-encoded path; registers the id on first sight. */
    private static String projectPath(String idOrPath) {
        // A numeric id is found only if the project was looked up by path earlier in this run,
        // while GitLab resolves the id of any existing project.
        String decoded = URLDecoder.decode(idOrPath, StandardCharsets.UTF_8);
        if (decoded.matches("\\d+")) {
            long id = Long.parseLong(decoded);
            return projectIds.entrySet().stream().filter(e -> e.getValue() == id).map(Map.Entry::getKey)
                    .findFirst().orElse(null);
        }
        if (decoded.contains("..") || !Files.isDirectory(reposRoot.resolve(decoded + ".git"))) {
            return null;
        }
        projectIds.computeIfAbsent(decoded, p -> (long) projectIds.size() + 1);
        return decoded;
    }

    private static String defaultBranch(String projectPath) throws IOException {
        String head = Files.readString(reposRoot.resolve(projectPath + ".git/HEAD")).trim();
        return head.startsWith("ref: refs/heads/") ? head.substring("ref: refs/heads/".length()) : null;
    }

    private static boolean packedRef(String projectPath, String branch) throws IOException {
        Path packed = reposRoot.resolve(projectPath + ".git/packed-refs");
        return Files.exists(packed) && Files.readAllLines(packed).stream().anyMatch(l -> l.endsWith(" refs/heads/" + branch));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String toJson(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!e.getKey().equals("project_path")) {
                sb.append(sb.length() > 1 ? "," : "").append(Json.write(e.getKey())).append(':')
                        .append(e.getValue() instanceof Number ? e.getValue().toString() : Json.write(String.valueOf(e.getValue())));
            }
        }
        return sb.append('}').toString();
    }


    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json", body);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
