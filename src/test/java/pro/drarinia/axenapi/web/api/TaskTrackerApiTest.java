/*
 * Exercises the tracker registration API and the per-repository task endpoints over real HTTP
 * against the application on a random port, with Kanboard and Yandex Tracker answered by stub
 * processes that start once for the whole class. Each test begins with empty tracker,
 * repository-settings and task tables, sends JSON through call(), and checks HTTP statuses and the
 * numeric code field of error bodies through assertCode. A task endpoint finds its tracker in one
 * of two ways that the tests cover separately: a row in repository_tracker_settings for the test's
 * random repository id, or otherwise the registered trackers in the trackers table.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.support.StubProcess;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * Трекеры (/api/v1/trackers) и задачи репозитория (/git/{id}/tasks) против стендов Kanboard и Yandex Tracker.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaskTrackerApiTest {

    static StubProcess kanboard;
    static StubProcess yandex;

    @LocalServerPort
    int port;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    GitRepositoryService gitRepositoryService;
    /**
     * A fresh directory for each test, used only by linksTasksToDocumentationPages as the working
     * tree of the documentation repository it activates.
     */
    @TempDir
    Path docs;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * repository id, and settings rows from one test cannot be matched by another.
     */
    private final String repositoryId = UUID.randomUUID().toString();

    @BeforeAll
    static void startStubs() {
        kanboard = StubProcess.start("KanboardStub.java");
        yandex = StubProcess.start("YandexTrackerStub.java");
    }

    @AfterAll
    static void stopStubs() {
        kanboard.close();
        yandex.close();
    }

    /**
     * Rows that refer to trackers or tasks are deleted before the trackers and tasks themselves;
     * the reverse order would fail if the schema ties these tables by foreign keys.
     */
    @BeforeEach
    void clean() {
        jdbcTemplate.update("delete from repository_tracker_settings");
        jdbcTemplate.update("delete from trackers");
        jdbcTemplate.update("delete from documentation_page_tasks");
        jdbcTemplate.update("delete from tasks");
    }

    /**
     * Covers create, list, read, partial update and delete of one tracker, plus two refusals:
     * registering the same type and base URL again (400), and deleting a tracker that repository
     * settings still point at (409).
     */
    @Test
    void registersListsUpdatesAndDeletesTrackers() throws Exception {
        HttpResponse<String> created = call("POST", "/api/v1/trackers", kanboardTracker("kb", true));
        assertThat(created.statusCode()).isEqualTo(201);
        JsonNode tracker = mapper.readTree(created.body());
        String id = tracker.get("id").asText();
        assertThat(tracker.get("trackerType").asText()).isEqualTo("KANBOARD");
        // Credentials are accepted on create but never returned in the response body.
        assertThat(tracker.has("authCredentials")).isFalse();

        assertThat(json(call("GET", "/api/v1/trackers", null)).findValuesAsText("id")).containsExactly(id);
        HttpResponse<String> updated = call("PUT", "/api/v1/trackers/" + id, "{\"name\":\"board\",\"projectName\":\"Docs\"}");
        assertThat(json(updated).get("name").asText()).isEqualTo("board");
        assertThat(json(call("GET", "/api/v1/trackers/" + id, null)).get("projectName").asText()).isEqualTo("Docs");

        // Та же пара тип + URL второй раз не регистрируется.
        assertThat(call("POST", "/api/v1/trackers", kanboardTracker("again", true)).statusCode()).isEqualTo(400);

        // Трекер, на который ссылаются настройки репозитория, не удаляется.
        insertSettings("KANBOARD", kanboard.url(), "{\"username\":\"u\",\"apiToken\":\"t\"}", "1");
        // The inserted settings row carries the same type and base URL as the tracker, which is
        // what blocks the delete; the 409 body names the tracker by its current name, "board"
        // after the earlier PUT, not the original "kb".
        HttpResponse<String> conflict = call("DELETE", "/api/v1/trackers/" + id, null);
        assertThat(conflict.statusCode()).isEqualTo(409);
        assertThat(json(conflict).get("trackerName").asText()).isEqualTo("board");

        // Once the referencing settings row is gone, the same delete succeeds with 204 and a later
        // read returns 404.
        jdbcTemplate.update("delete from repository_tracker_settings");
        assertThat(call("DELETE", "/api/v1/trackers/" + id, null).statusCode()).isEqualTo(204);
        assertThat(call("GET", "/api/v1/trackers/" + id, null).statusCode()).isEqualTo(404);
    }

    /**
     * The repository has no settings row, so its tasks go to the only active registered tracker,
     * the Kanboard one created here.
     */
    @Test
    void kanboardTaskLifecycleThroughRegisteredTracker() throws Exception {
        call("POST", "/api/v1/trackers", kanboardTracker("kb", true));
        String tasks = "/git/" + repositoryId + "/tasks";

        HttpResponse<String> created = call("POST", tasks,
                "{\"name\":\"Write docs\",\"description\":\"d\",\"tags\":[\"docs\",\"api\"],\"type\":\"Bug\",\"status\":\"Ready\"}");
        assertThat(created.statusCode()).isEqualTo(201);
        String taskId = json(created).get("id").asText();

        JsonNode task = json(call("GET", tasks + "/" + taskId, null));
        assertThat(task.get("name").asText()).isEqualTo("Write docs");
        assertThat(task.get("status").asText()).isEqualTo("Ready");
        // Tags come back in the order they were sent.
        assertThat(task.get("tags").toString()).isEqualTo("[\"docs\",\"api\"]");

        JsonNode updated = json(call("PUT", tasks + "/" + taskId, "{\"name\":\"Docs written\",\"status\":\"Done\"}"));
        assertThat(updated.get("name").asText()).isEqualTo("Docs written");
        assertThat(updated.get("status").asText()).isEqualTo("Done");
        // Статус прежний: теги всё равно применяются.
        assertThat(json(call("PUT", tasks + "/" + taskId, "{\"status\":\"Done\",\"tags\":[\"final\"]}"))
                .get("tags").toString()).isEqualTo("[\"final\"]");

        // After deletion, reading the task gives 404 with code 40411; the Yandex test expects
        // 40412 for a missing task instead.
        assertThat(call("DELETE", tasks + "/" + taskId, null).statusCode()).isEqualTo(204);
        assertCode(call("GET", tasks + "/" + taskId, null), 404, 40411);

        // Статус, которого нет среди колонок проекта.
        assertCode(call("POST", tasks, "{\"name\":\"x\",\"status\":\"Nope\"}"), 400, 40062);
        // Задача без тегов читается (Kanboard отдаёт [] вместо объекта).
        String plain = json(call("POST", tasks, "{\"name\":\"plain\"}")).get("id").asText();
        // The task was created without tags; the stub answers with an empty array where an object
        // is otherwise used, and the API still reports an empty tags list.
        assertThat(json(call("GET", tasks + "/" + plain, null)).get("tags").size()).isZero();
    }

    /**
     * No tracker is registered here: the settings row alone supplies the Yandex base URL, the
     * OAuth credentials and the queue "DOCS".
     */
    @Test
    void yandexTaskLifecycleThroughRepositorySettings() throws Exception {
        insertSettings("YANDEX_TRACKER", yandex.url(), "{\"oauthToken\":\"AQAAAAA-test\",\"orgId\":\"1\"}", "DOCS");
        String tasks = "/git/" + repositoryId + "/tasks";

        HttpResponse<String> created = call("POST", tasks,
                "{\"name\":\"Review\",\"description\":\"d\",\"tags\":[\"t1\"],\"status\":\"In Progress\"}");
        assertThat(created.statusCode()).isEqualTo(201);
        String key = json(created).get("id").asText();
        // Yandex returns issue keys rather than numbers, so the task id is the key, prefixed with
        // the settings' project id, e.g. "DOCS-1".
        assertThat(key).startsWith("DOCS-");

        JsonNode task = json(call("GET", tasks + "/" + key, null));
        assertThat(task.get("name").asText()).isEqualTo("Review");
        assertThat(task.get("status").asText()).isEqualTo("In Progress");
        assertThat(task.get("tags").get(0).asText()).isEqualTo("t1");

        JsonNode updated = json(call("PUT", tasks + "/" + key, "{\"description\":\"d2\",\"status\":\"Closed\"}"));
        assertThat(updated.get("description").asText()).isEqualTo("d2");
        assertThat(updated.get("status").asText()).isEqualTo("Closed");

        // Yandex Tracker задачи не удаляет; неизвестный тип и несуществующая задача.
        assertThat(call("DELETE", tasks + "/" + key, null).statusCode()).isEqualTo(400);
        // A type the tracker does not know is refused with 400 and code 40069.
        assertCode(call("POST", tasks, "{\"name\":\"x\",\"type\":\"nope\"}"), 400, 40069);
        // A key that the stub has never issued gives 404 with code 40412.
        assertCode(call("GET", tasks + "/DOCS-999", null), 404, 40412);
    }

    /**
     * Without repository settings, the number of active trackers decides the outcome: none gives
     * 400/40044, exactly one is used, two or more gives 400/40045.
     */
    @Test
    void repositoryWithoutSettingsNeedsExactlyOneActiveTracker() throws Exception {
        String tasks = "/git/" + repositoryId + "/tasks";
        // The only tracker is registered inactive, so no active tracker exists yet.
        call("POST", "/api/v1/trackers", kanboardTracker("off", false));
        assertCode(call("POST", tasks, "{\"name\":\"x\"}"), 400, 40044);

        // An active Yandex tracker with project "Q" is now the only active one, so the new task
        // lands there and its key starts with "Q-".
        call("POST", "/api/v1/trackers", "{\"name\":\"yt\",\"trackerType\":\"YANDEX_TRACKER\",\"baseUrl\":\"" + yandex.url()
                + "\",\"authType\":\"OAUTH\",\"authCredentials\":{\"oauthToken\":\"AQAAAAA-t\",\"orgId\":\"1\"},\"projectId\":\"Q\"}");
        assertThat(json(call("POST", tasks, "{\"name\":\"x\"}")).get("id").asText()).startsWith("Q-");

        // This activates the Kanboard tracker as well, leaving two active trackers and no way to
        // pick one.
        jdbcTemplate.update("update trackers set is_active = true");
        assertCode(call("POST", tasks, "{\"name\":\"x\"}"), 400, 40045);
    }

    /**
     * Builds a one-page documentation repository, activates it, creates a Kanboard task for it and
     * checks linking, listing, reverse lookup and unlinking of that task on the page
     * "guide/guide.md".
     */
    @Test
    void linksTasksToDocumentationPages() throws Exception {
        String page = "1a1a1a1a-0000-4000-8000-000000000001";
        Files.createDirectories(docs.resolve("guide"));
        Files.writeString(docs.resolve("guide/guide.md"), "# Guide\n");
        Files.writeString(docs.resolve("_index.json"), "{\"child_pages\": [{\"id\": \"" + page + "\", \"title\": \"Guide\","
                + " \"dir_name\": \"guide\", \"order\": 1, \"has_children\": false, \"file_content\": \"guide.md\", \"child_pages\": []}]}");
        // Clears repository rows so that only the repository activated on the next line remains
        // registered.
        jdbcTemplate.update("delete from gitrepo");
        String docRepo = LocalRepositories.commitAndActivate(docs, gitRepositoryService);
        String trackerId = json(call("POST", "/api/v1/trackers", kanboardTracker("kb", true))).get("id").asText();
        String taskId = json(call("POST", "/git/" + docRepo + "/tasks", "{\"name\":\"Page task\",\"tags\":[\"docs\"]}"))
                .get("id").asText();

        String link = "{\"relativePath\":\"guide/guide.md\",\"externalTaskId\":\"" + taskId
                + "\",\"externalProjectId\":\"1\",\"trackerType\":\"KANBOARD\"}";
        assertThat(call("POST", "/git/pages/tasks", link).statusCode()).isEqualTo(200);
        // Sending the same link a second time is refused with 400 and code 40016.
        assertCode(call("POST", "/git/pages/tasks", link), 400, 40016);
        // The link is stored in _page_links.json in the working tree under the page id from
        // _index.json; the expected text has a space before the colon, as the file is written
        // pretty-printed.
        assertThat(Files.readString(docs.resolve("_page_links.json"))).contains(page, "\"taskId\" : \"" + taskId + "\"");

        JsonNode views = json(call("GET", "/git/tasks/pages?relativePath=guide/guide.md", null));
        assertThat(views).hasSize(1);
        // The link is the tracker's base URL plus a TaskViewController query carrying the task id
        // and the link's project id 1.
        assertThat(views.get(0).get("link").asText()).isEqualTo(kanboard.url()
                + "/?controller=TaskViewController&action=show&task_id=" + taskId + "&project_id=1");
        assertThat(views.get(0).get("displayTitle").asText()).startsWith("#" + taskId + " ");
        assertThat(views.get(0).get("tags").toString()).isEqualTo("[\"docs\"]");
        // The reverse lookup returns the relative paths of pages linked to the task.
        assertThat(json(call("GET", "/git/pages/tasks?externalTaskId=" + taskId, null)).toString())
                .isEqualTo("[\"guide/guide.md\"]");

        // Явно указанный, но выключенный трекер не используется.
        call("PUT", "/api/v1/trackers/" + trackerId, "{\"isActive\":false}");
        // When the request names a tracker that is now inactive, the call fails with 400/40043
        // instead of using another tracker.
        assertCode(call("GET", "/git/tasks/pages?relativePath=guide/guide.md&trackerId=" + trackerId, null), 400, 40043);

        String unlink = "/git/pages/tasks?taskId=" + taskId + "&relativePath=guide/guide.md";
        assertThat(call("DELETE", unlink, null).statusCode()).isEqualTo(204);
        assertThat(json(call("GET", "/git/tasks/pages?relativePath=guide/guide.md", null))).isEmpty();
        // Removing a link that no longer exists gives 404 with code 40407.
        assertCode(call("DELETE", unlink, null), 404, 40407);
    }

    /**
     * Every tracker built here shares the stub's base URL and the KANBOARD type, so a second
     * registration in one test collides on that pair whatever the name.
     */
    private String kanboardTracker(String name, boolean active) {
        return "{\"name\":\"" + name + "\",\"trackerType\":\"KANBOARD\",\"baseUrl\":\"" + kanboard.url()
                + "\",\"authType\":\"BASIC\",\"authCredentials\":{\"username\":\"u\",\"apiToken\":\"t\"},"
                + "\"projectId\":\"1\",\"isActive\":" + active + "}";
    }

    /**
     * Writes the settings row straight into the table, bypassing the API, for this test's
     * repository id, always active and with timestamps from the database's now().
     */
    private void insertSettings(String type, String baseUrl, String authConfig, String projectId) {
        jdbcTemplate.update("insert into repository_tracker_settings (id, repository_id, tracker_type, base_url, "
                        + "auth_config, project_id, is_active, created_at, updated_at) values (?, ?, ?, ?, ?, ?, true, now(), now())",
                UUID.randomUUID(), repositoryId, type, baseUrl, authConfig, projectId);
    }

    /**
     * The response body is attached as the assertion description, so a wrong status shows what the
     * server answered.
     */
    private void assertCode(HttpResponse<String> response, int status, int code) throws Exception {
        assertThat(response.statusCode()).as(response.body()).isEqualTo(status);
        assertThat(json(response).get("code").asInt()).isEqualTo(code);
    }

    private JsonNode json(HttpResponse<String> response) throws Exception {
        return mapper.readTree(response.body());
    }

    /**
     * A null body becomes an empty request body, as for GET and DELETE here; the JSON content type
     * is sent on every request either way.
     */
    private HttpResponse<String> call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
