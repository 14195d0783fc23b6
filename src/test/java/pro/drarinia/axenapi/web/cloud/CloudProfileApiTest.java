/*
 * Runs the application under the cloud profile, where the user signs in with a JWT and
 * repositories, branches, documentation and the event graph are read through an administration
 * service, all served here by stub processes. startStandIns first builds two bare repositories in
 * a class-wide temporary folder: "docs" with branches main and feature/x, and "archive" marked
 * disabled through git config. It then starts the administration stub over that folder, plus
 * sign-in and Kanboard stubs, and fetches the default user's token. settings() hands the stub URLs
 * and a feedback storage path to Spring, and the tests call the API with TestRestTemplate through
 * the get, post and json helpers.
 */
package pro.drarinia.axenapi.web.cloud;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;

import pro.drarinia.axenapi.web.support.StubProcess;

/**
 * Профиль cloud: пользователь входит через stand-in входа (JWT), репозитории, ветки, документация и граф
 * читаются через stand-in сервиса администрирования из bare-репозиториев во временной папке.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("cloud")
class CloudProfileApiTest {

    /**
     * Ids of the Guide and Install pages in _index.json, and of the service node that the event
     * graph and Guide's page links both use.
     */
    static final String GUIDE = "0b1f5b0e-6f4e-4f43-9d0a-3c1a0f5e7a01";
    static final String INSTALL = "0b1f5b0e-6f4e-4f43-9d0a-3c1a0f5e7a02";
    static final String SERVICE = "5d7c1a2e-8b9f-4c3d-a1e2-f3a4b5c6d7e8";
    /** Bytes that are not valid UTF-8, as in any image. */
    static final byte[] PIXEL = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, (byte) 0xff, (byte) 0xc0, 0x7f};

    @TempDir
    static Path tmp;
    static StubProcess admin;
    static StubProcess signIn;
    static StubProcess kanboard;
    /**
     * Token of the default login, fetched once after the sign-in stub starts and used by most
     * requests.
     */
    static String token;

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;

    private final ObjectMapper mapper = new ObjectMapper();

    @BeforeAll
    static void startStandIns() throws Exception {
        Path repos = tmp.resolve("repos");
        Path work = tmp.resolve("work");
        git(tmp, "init", "-q", "--bare", "-b", "main", repos.resolve("docs.git").toString());
        git(tmp, "init", "-q", "--bare", "-b", "main", repos.resolve("archive.git").toString());
        // The listing test expects this repository to be reported with enabled false.
        git(repos.resolve("archive.git"), "config", "admin.enabled", "false");
        // A work clone of docs is where files are written, committed and pushed to the bare
        // repository.
        git(tmp, "clone", "-q", repos.resolve("docs.git").toString(), work.toString());
        // Guide has the child Install guide; Reference, second in order, has no children.
        write(work, "_index.json", """
                {"child_pages":[
                 {"id":"%s","title":"Guide","dir_name":"guide","order":1,"has_children":true,"child_pages":[
                  {"id":"%s","title":"Install guide","dir_name":"install","order":1,"has_children":false}]},
                 {"id":"0b1f5b0e-6f4e-4f43-9d0a-3c1a0f5e7a03","title":"Reference","dir_name":"reference","order":2}]}
                """.formatted(GUIDE, INSTALL));
        // On main, Guide carries the tag "start" and a link to the service node.
        write(work, "_page_links.json", """
                [{"pageId":"%s","linkedObjects":[{"objectId":"%s","objectType":"service"}],"tasks":[],"tags":["start"]}]
                """.formatted(GUIDE, SERVICE));
        write(work, "guide/guide.md", "# Guide\n\nStart here.\n");
        write(work, "guide/files/notes.txt", "Заметки\n");
        // The binary attachment is written as raw bytes so that the later byte-for-byte comparison
        // sees exactly PIXEL.
        Files.write(work.resolve("guide/files/pixel.png"), PIXEL);
        write(work, "guide/install/install.md", "# Install guide\n");
        write(work, "reference/reference.md", "# Reference\n");
        write(work, "_eventgraph/eventgraph.json", """
                {"name":"orders","nodes":[{"id":"%s","name":"OrderService","type":"SERVICE","belongsToGraph":["%s"]}],
                 "links":[],"events":[]}""".formatted(SERVICE, SERVICE));
        // Main is pushed first; feature/x then branches from it and differs only in the Guide text
        // and in Guide's tag, "draft" with no linked objects.
        commitAndPush(work, "main", "Documentation");
        git(work, "checkout", "-q", "-b", "feature/x");
        write(work, "guide/guide.md", "# Guide v2\n");
        write(work, "_page_links.json", """
                [{"pageId":"%s","linkedObjects":[],"tasks":[],"tags":["draft"]}]
                """.formatted(GUIDE));
        commitAndPush(work, "feature/x", "Guide v2");

        // The administration stub gets the folder of bare repositories as its argument.
        admin = StubProcess.start("AdminServiceStub.java", repos.toString());
        // The sign-in stub issues tokens for the given login with roles user and writer, which
        // whoAmI checks.
        signIn = StubProcess.start("SignInStub.java", "ivanov", "roles=user,writer");
        kanboard = StubProcess.start("KanboardStub.java");
        token = userToken("");
    }

    @AfterAll
    static void stopStandIns() {
        admin.close();
        signIn.close();
        kanboard.close();
    }

    /**
     * The suppliers read the static stub fields, so they only work once startStandIns has started
     * the stubs.
     */
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("app.admin.base-url", () -> admin.url());
        registry.add("spring.security.oauth2.resourceserver.jwt.issuer-uri", () -> signIn.url());
        registry.add("app.feedback.kanboard-base-url", () -> kanboard.url());
        registry.add("app.feedback.storage-path", () -> tmp.resolve("feedback").toString());
    }

    /**
     * Login and roles come from the token; the same call without a token gives 401.
     */
    @Test
    void whoAmI() throws Exception {
        JsonNode me = json(get("/user/me", token), 200);
        assertThat(me.get("login").asText()).isEqualTo("ivanov");
        assertThat(mapper.convertValue(me.get("roles"), List.class)).containsExactly("user", "writer");
        assertThat(me.get("logoutPath").asText()).isEqualTo("/logout");

        assertThat(get("/user/me", null).getStatusCode().value()).isEqualTo(401);
    }

    /**
     * Repositories and branches are returned sorted by name, so docs is at index 1 and main at
     * index 1; a user who never checked out a branch is on main.
     */
    @Test
    void listsRepositoriesBranchesAndKeepsCurrentBranchPerUser() throws Exception {
        JsonNode repos = json(get("/git", token), 200);
        assertThat(repos.findValuesAsText("service")).containsExactly("archive", "docs");
        assertThat(repos.findValuesAsText("enabled")).containsExactly("false", "true");
        String docsId = repos.get(1).get("id").asText();

        // %cI prints the committer date in strict ISO 8601 with its offset; converting to Instant
        // gives the UTC form ending in Z, which is what lastCommit must equal.
        String mainDate = OffsetDateTime.parse(git(tmp.resolve("repos/docs.git"), "log", "-1", "--format=%cI", "main").trim())
                .toInstant().toString();
        JsonNode branches = json(get("/git/branches", token), 200);
        assertThat(branches.findValuesAsText("name")).containsExactly("feature/x", "main");
        assertThat(branches.findValuesAsText("current")).containsExactly("false", "true");
        assertThat(branches.get(1).get("lastCommit").asText()).isEqualTo(mainDate);

        JsonNode info = json(get("/git/" + docsId + "/info", token), 200);
        assertThat(info.get("repositoryName").asText()).isEqualTo("docs");
        // In this profile there is no local clone, yet the repository reports itself as in sync.
        assertThat(info.get("hasLocalRepository").asBoolean()).isFalse();
        assertThat(info.get("isSync").asBoolean()).isTrue();
        assertThat(info.get("branches").findValuesAsText("name")).containsExactly("feature/x", "main");

        // Другой пользователь переключается на feature/x: его документация читается из этой ветки, у ivanov - main.
        String petrov = userToken("login=petrov&sub=" + UUID.randomUUID());
        // %2F keeps the branch name "feature/x" in one path segment.
        json(get("/git/checkout/feature%2Fx", petrov), 200);
        assertThat(json(get("/git/branches", petrov), 200).findValuesAsText("current")).containsExactly("true", "false");
        assertThat(get("/documentation/pages/file?filePath=guide/guide.md", petrov).getBody()).isEqualTo("# Guide v2\n");
        assertThat(json(get("/git/branches", token), 200).findValuesAsText("current")).containsExactly("false", "true");
        assertThat(get("/documentation/pages/file?filePath=guide/guide.md", token).getBody())
                .isEqualTo("# Guide\n\nStart here.\n");
        // tags and links of a page come from each user's own branch
        assertThat(json(get("/documentation/page/" + GUIDE, petrov), 200).get("tags").toString()).isEqualTo("[\"draft\"]");
        assertThat(json(get("/documentation/page/" + GUIDE, token), 200).get("tags").toString()).isEqualTo("[\"start\"]");
    }

    /**
     * Reads the page tree level by level and by path, a single page with its tags and linked
     * objects, search results, and raw files, all from main.
     */
    @Test
    void readsDocumentationFromAdminService() throws Exception {
        JsonNode root = json(post("/documentation/tree/level", Map.of("levelPath", "")), 200);
        assertThat(root.get("pages").findValuesAsText("title")).containsExactly("Guide", "Reference");
        assertThat(root.at("/pages/0/pagePath").asText()).isEqualTo("/guide/guide.md");
        JsonNode guide = json(post("/documentation/tree/level", Map.of("levelPath", "guide")), 200);
        assertThat(guide.get("parentPageUUID").asText()).isEqualTo(GUIDE);
        assertThat(guide.at("/pages/0/id").asText()).isEqualTo(INSTALL);
        JsonNode tree = json(post("/documentation/tree/byPath", Map.of("pagePath", "/guide/install/install.md")), 200);
        // The root level is reported as ".", followed by each ancestor folder of the requested
        // page.
        assertThat(tree.get("levels").findValuesAsText("levelPath")).containsExactly(".", "guide", "guide/install");
        assertThat(tree.at("/levels/0/pages/1/pagePath").asText()).isEqualTo("/reference/reference.md");

        JsonNode page = json(get("/documentation/page/" + GUIDE, token), 200);
        assertThat(page.get("uuid").asText()).isEqualTo(GUIDE);
        assertThat(page.get("filePath").asText()).isEqualTo("guide/guide.md");
        assertThat(page.get("title").asText()).isEqualTo("Guide");
        assertThat(page.get("content").asText()).isEqualTo("# Guide\n\nStart here.\n");
        assertThat(page.get("tags").get(0).asText()).isEqualTo("start");
        assertThat(page.at("/linkedObjects/0/id").asText()).isEqualTo(SERVICE);
        assertThat(get("/documentation/page/" + UUID.randomUUID(), token).getStatusCode().value()).isEqualTo(404);

        // Two pages match: Guide and Install guide, returned ordered by page path, and the child's
        // parentPath is its parent folder with a leading slash.
        JsonNode found = json(get("/documentation/search?query=guide", token), 200);
        assertThat(found.get("totalElements").asInt()).isEqualTo(2);
        assertThat(found.get("content").findValuesAsText("pagePath"))
                .containsExactly("/guide/guide.md", "/guide/install/install.md");
        assertThat(found.at("/content/1/parentPath").asText()).isEqualTo("/guide");

        // A leading slash in filePath is accepted, and a markdown file is served as text/markdown.
        ResponseEntity<String> md = get("/documentation/pages/file?filePath=/guide/guide.md", token);
        assertThat(md.getHeaders().getContentType()).hasToString("text/markdown");
        assertThat(get("/documentation/pages/file?filePath=guide/files/notes.txt", token).getBody()).isEqualTo("Заметки\n");
        assertThat(get("/documentation/pages/file?filePath=guide/none.md", token).getStatusCode().value()).isEqualTo(404);
        // The image is fetched as byte[]; reading it as a String would replace bytes that are not
        // valid UTF-8.
        HttpHeaders auth = new HttpHeaders();
        auth.setBearerAuth(token);
        assertThat(rest.exchange("/documentation/pages/file?filePath=guide/files/pixel.png", HttpMethod.GET,
                new HttpEntity<>(auth), byte[].class).getBody()).isEqualTo(PIXEL);
    }

    /**
     * The graph comes from _eventgraph/eventgraph.json in the repository, and the response says so
     * in its source field.
     */
    @Test
    void readsEventGraphFromRepository() throws Exception {
        JsonNode response = json(get("/getEventGraph", token), 200);
        assertThat(response.get("source").asText()).isEqualTo("repository");
        assertThat(response.at("/eventGraph/name").asText()).isEqualTo("orders");
        assertThat(response.at("/eventGraph/nodes/0/name").asText()).isEqualTo("OrderService");
    }

    /**
     * Feedback is accepted without any token; the queue and attachment tables are emptied first so
     * earlier runs leave nothing behind.
     */
    @Test
    void feedbackAnswersWithoutToken() throws Exception {
        jdbcTemplate.update("delete from feedback_attachments");
        jdbcTemplate.update("delete from feedback_queue");
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("description", "Страница не открывается в облаке");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        ResponseEntity<String> response = rest.postForEntity("/api/v1/feedback", new HttpEntity<>(form, headers), String.class);
        assertThat(response.getStatusCode().value()).isEqualTo(201);
        assertThat(mapper.readTree(response.getBody()).get("success").asBoolean()).isTrue();
        // ошибка открытого запроса отдаётся как есть, а не как 401 страницы ошибки
        assertThat(rest.postForEntity("/api/v1/feedback", form, String.class).getStatusCode().value()).isEqualTo(415);
    }

    /**
     * A token whose payload was changed but whose signature was kept, and a token without sub, are
     * both refused with 401.
     */
    @Test
    void rejectsTokensWithWrongSignatureOrWithoutUserId() throws Exception {
        // The dot is escaped because split takes a regular expression; the three parts are header,
        // payload and signature.
        String[] parts = token.split("\\.");
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)
                .replace("\"ivanov\"", "\"admin\"");
        // The payload is re-encoded as unpadded base64url, as in the original token, so only the
        // signature check can fail.
        String forged = parts[0] + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        assertThat(get("/user/me", forged).getStatusCode().value()).isEqualTo(401);

        String withoutUserId = userToken("sub=");
        assertThat(get("/git/branches", withoutUserId).getStatusCode().value()).isEqualTo(401);
        assertThat(get("/user/me", withoutUserId).getStatusCode().value()).isEqualTo(401);
    }

    /**
     * An unknown repository id gives 404 with code 40402; checking out a branch that does not
     * exist gives 404 and leaves that user on main.
     */
    @Test
    void unknownRepositoryOrBranchAtAdminService() throws Exception {
        JsonNode missingRepo = json(get("/git/" + UUID.randomUUID() + "/info", token), 404);
        assertThat(missingRepo.get("code").asInt()).isEqualTo(40402);

        String sidorov = userToken("login=sidorov&sub=" + UUID.randomUUID());
        json(get("/git/checkout/nope", sidorov), 404);
        assertThat(json(get("/git/branches", sidorov), 200).findValuesAsText("current")).containsExactly("false", "true");
    }

    // ---------------------------------------------------------------- helpers

    /** Token of the sign-in stand-in with settings replaced, e.g. "login=petrov&sub=..." ("sub=" leaves sub out). */
    private static String userToken(String query) throws IOException {
        // The whole response body of the sign-in stub's /token endpoint is the token.
        return new String(URI.create(signIn.url() + "/token?" + query).toURL().openStream().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * The full URI is passed as a URI object, so RestTemplate does not expand it as a template and
     * turn %2F into %252F; a null bearer sends no Authorization header.
     */
    private ResponseEntity<String> get(String path, String bearer) {
        HttpHeaders headers = new HttpHeaders();
        if (bearer != null) {
            headers.setBearerAuth(bearer);
        }
        return rest.exchange(URI.create(rest.getRootUri() + path), HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    /**
     * Always sends the default user's token; a Map body goes out as JSON.
     */
    private ResponseEntity<String> post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Checks the status first, with the body as the failure message, then parses the body.
     */
    private JsonNode json(ResponseEntity<String> response, int status) throws IOException {
        assertThat(response.getStatusCode().value()).as(response.getBody()).isEqualTo(status);
        return mapper.readTree(response.getBody());
    }

    private static void write(Path dir, String file, String content) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), content);
    }

    /**
     * Author name and email are given per command with -c, so the commit works without any git
     * identity configured on the machine.
     */
    private static void commitAndPush(Path work, String branch, String message) throws Exception {
        git(work, "add", "-A");
        git(work, "-c", "user.name=Tester", "-c", "user.email=tester@example.test", "commit", "-q", "-m", message);
        git(work, "push", "-q", "origin", branch);
    }

    /**
     * Standard error is merged into standard output, and all output is read before waitFor so a
     * full pipe cannot stall the process; a non-zero exit fails the test with that output.
     */
    private static String git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertThat(process.waitFor()).as(out).isZero();
        return out;
    }
}
