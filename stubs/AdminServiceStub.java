// Stand-in for the documentation admin service (cloud profile), used by tests and local runs; not the real
// admin service. It serves the bare git repositories found under <reposRoot> (e.g. <reposRoot>/docs.git,
// <reposRoot>/group/docs.git), reading every answer from them with `git` at the moment of the call:
//   GET /api/v1/repositories                               -> [{id, name, url, enabled}]
//   GET /api/v1/repositories/{id}/branches                 -> [{name, default, commit{id, short_id, title,
//                                                               author_name, author_email, committed_date}}]
//   GET /api/v1/repositories/{id}/{branch...}/files?filePath=a/b.md -> raw file of that branch (404 if absent)
// id = name-based UUID of the path relative to <reposRoot>; enabled = `git config admin.enabled` (default
// true; `git --git-dir=<repo> config admin.enabled false` turns a repository off); default branch = the
// branch HEAD names. Every call needs a header "Authorization: Bearer <token>" (any token; not checked).
// Start: java stubs/AdminServiceStub.java <port> <reposRoot>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class AdminServiceStub {

    private static final String PREFIX = "/api/v1/repositories";

    private static Path reposRoot;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        reposRoot = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdminServiceStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Admin service stand-in on http://localhost:" + port + ", repositories under " + reposRoot);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(ex, 401, "application/json", "{\"message\":\"Bearer token required\"}");
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            if (!"GET".equals(ex.getRequestMethod()) || !(path + "/").startsWith(PREFIX + "/")) {
                send(ex, 404, "application/json", "{\"message\":\"Not found\"}");
                return;
            }
            List<String> segments = new ArrayList<>();
            for (String s : path.substring(PREFIX.length()).split("/")) {
                if (!s.isEmpty()) segments.add(decode(s));
            }
            if (segments.isEmpty()) {
                send(ex, 200, "application/json", repositoriesJson());
                return;
            }
            Path repo = findRepository(segments.get(0));
            if (repo == null) {
                send(ex, 404, "application/json", "{\"message\":\"Repository not found\"}");
            } else if (segments.size() == 2 && segments.get(1).equals("branches")) {
                send(ex, 200, "application/json", branchesJson(repo));
            } else if (segments.size() >= 3 && segments.get(segments.size() - 1).equals("files")) {
                String branch = String.join("/", segments.subList(1, segments.size() - 1));
                sendFile(ex, repo, branch, queryParam(ex, "filePath"));
            } else {
                send(ex, 404, "application/json", "{\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"message\":" + Json.write(String.valueOf(e.getMessage())) + "}");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- answers

    private static String repositoriesJson() throws IOException, InterruptedException {
        StringBuilder sb = new StringBuilder("[");
        for (Path repo : repositories()) {
            String enabled = git(repo, "config", "--get", "admin.enabled").trim();
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"id\":").append(Json.write(idOf(repo).toString()))
                    .append(",\"name\":").append(Json.write(repo.getFileName().toString().replaceFirst("\\.git$", "")))
                    .append(",\"url\":").append(Json.write(repo.toUri().toString().replaceAll("/$", "")))
                    .append(",\"enabled\":").append(!"false".equalsIgnoreCase(enabled))
                    .append('}');
        }
        return sb.append(']').toString();
    }

    private static String branchesJson(Path repo) throws IOException, InterruptedException {
        String head = git(repo, "symbolic-ref", "--quiet", "--short", "HEAD").trim();
        String refs = git(repo, "for-each-ref", "refs/heads",
                "--format=%(refname:short)%00%(objectname)%00%(objectname:short=8)%00%(contents:subject)%00"
                        + "%(authorname)%00%(authoremail:trim)%00%(committerdate:iso-strict)");
        StringBuilder sb = new StringBuilder("[");
        for (String line : refs.split("\n")) {
            if (line.isBlank()) continue;
            String[] f = line.split("\0", -1);
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"name\":").append(Json.write(f[0]))
                    .append(",\"default\":").append(f[0].equals(head))
                    .append(",\"commit\":{\"id\":").append(Json.write(f[1]))
                    .append(",\"short_id\":").append(Json.write(f[2]))
                    .append(",\"title\":").append(Json.write(f[3]))
                    .append(",\"author_name\":").append(Json.write(f[4]))
                    .append(",\"author_email\":").append(Json.write(f[5]))
                    .append(",\"committed_date\":").append(Json.write(f[6]))
                    .append("}}");
        }
        return sb.append(']').toString();
    }

    private static void sendFile(HttpExchange ex, Path repo, String branch, String filePath) throws Exception {
        if (git(repo, "rev-parse", "--verify", "--quiet", "refs/heads/" + branch).isBlank()) {
            send(ex, 404, "application/json", "{\"message\":\"Branch not found\"}");
            return;
        }
        String object = "refs/heads/" + branch + ":" + (filePath == null ? "" : filePath.replaceAll("^/+", ""));
        if (filePath == null || filePath.isBlank()
                || !"blob".equals(git(repo, "cat-file", "-t", object).trim())) {
            send(ex, 404, "application/json", "{\"message\":\"File not found\"}");
            return;
        }
        byte[] body = gitBytes(repo, "cat-file", "blob", object);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- repositories on disk

    /** Bare repositories under the root (directories holding HEAD, objects and refs), sorted by path. */
    private static List<Path> repositories() throws IOException {
        if (!Files.isDirectory(reposRoot)) return List.of();
        try (Stream<Path> walk = Files.walk(reposRoot, 3)) {
            return walk.filter(p -> Files.isRegularFile(p.resolve("HEAD")) && Files.isDirectory(p.resolve("objects"))
                            && Files.isDirectory(p.resolve("refs")))
                    .sorted()
                    .toList();
        }
    }

    private static UUID idOf(Path repo) {
        return UUID.nameUUIDFromBytes(reposRoot.relativize(repo).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Path findRepository(String id) throws IOException {
        for (Path repo : repositories()) {
            if (idOf(repo).toString().equals(id)) return repo;
        }
        return null;
    }

    private static String git(Path repo, String... args) throws IOException, InterruptedException {
        return new String(gitBytes(repo, args), StandardCharsets.UTF_8);
    }

    /** Runs git against the bare repository; the standard output (empty on failure). */
    private static byte[] gitBytes(Path repo, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("git", "--git-dir=" + repo));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            out = in.readAllBytes();
        }
        return process.waitFor() == 0 ? out : new byte[0];
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static String queryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (decode(key).equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
        }
        return null;
    }

    /** Percent-decoding; a '+' stays a '+' (the client does not encode it in paths and queries). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }


    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
