/*
 * Drives the feedback submission endpoint end to end, mostly through MockMvc and once through the
 * running server on its random port. Two stub processes are started once for the class, one
 * answering JSON-RPC at the tracker URL and one scanning uploads. Their addresses and a temporary
 * storage directory reach the application through dynamic property suppliers. Each test starts
 * with empty feedback tables and the tracker URL pointing at the stub, and most submissions come
 * from a new client IP to stay under the per-IP rate limit. Results are checked in responses,
 * queue rows, zip bundles on disk and tasks read back from the stub.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.LinkedMultiValueMap;

import pro.drarinia.axenapi.web.service.feedback.FeedbackRetryScheduler;
import pro.drarinia.axenapi.web.service.feedback.FeedbackStorageCleanupScheduler;
import pro.drarinia.axenapi.web.support.StubProcess;

/**
 * Обратная связь: задача в Kanboard (stand-in), очередь при недоступном Kanboard, очистка хранилища,
 * правила валидации, лимит запросов и ClamAV (stand-in). Лимиты уменьшены, чтобы файлы были маленькими.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "app.feedback.max-files=2", "app.feedback.max-file-size=2KB", "app.feedback.max-total-size=3KB",
        "app.feedback.max-context-size=1KB", "app.feedback.clamav.enabled=true",
        "spring.servlet.multipart.max-request-size=64KB"})
@AutoConfigureMockMvc
class FeedbackApiTest {

    /** The EICAR anti-virus test string (escaped backslash, so this file does not contain it). */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    // Both stubs are started in startStandIns and closed in stopStandIns. They are read by the
    // property suppliers and helper methods.
    static StubProcess kanboard;
    static StubProcess clamAv;
    // Volatile because tests switch it between the stub URL and a dead port while the application
    // reads it through the supplier in settings. The tests expect the next send or retry to use
    // whichever value is current.
    static volatile String kanboardUrl;
    // Static, so one directory is shared by every test and handed to the application as its
    // storage path. Bundles appear under bundles/<feedback id> and are not wiped between tests.
    @TempDir
    static Path storage;

    @Autowired
    MockMvc mockMvc;
    @Autowired
    TestRestTemplate restTemplate;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    FeedbackRetryScheduler retryScheduler;
    @Autowired
    FeedbackStorageCleanupScheduler cleanupScheduler;

    private final ObjectMapper mapper = new ObjectMapper();
    private final AtomicInteger ips = new AtomicInteger();

    @BeforeAll
    static void startStandIns() {
        kanboard = StubProcess.start("KanboardStub.java");
        // Потоки длиннее 1700 байт stand-in ClamAV отклоняет ответом "... ERROR".
        clamAv = StubProcess.start("ClamAvStub.java", "1700");
    }

    @AfterAll
    static void stopStandIns() {
        kanboard.close();
        clamAv.close();
    }

    // The registered values are lambdas, so kanboardUrl, the scanner port and the storage path are
    // read when the property is resolved, not when it is registered here.
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("app.feedback.kanboard-base-url", () -> kanboardUrl);
        registry.add("app.feedback.clamav.port", () -> clamAv.port());
        registry.add("app.feedback.storage-path", () -> storage.toString());
    }

    // Restores the stub URL after a test that pointed it at a dead port. Attachment rows go first
    // because they refer to queue rows through feedback_id.
    @BeforeEach
    void clean() {
        kanboardUrl = kanboard.url();
        jdbcTemplate.update("delete from feedback_attachments");
        jdbcTemplate.update("delete from feedback_queue");
    }

    @Test
    void submitCreatesKanboardTaskWithZipAndMaskedContext() throws Exception {
        // Secrets sit at several depths, including inside an array element. The assertions expect
        // password, apiKey and X-Auth-Token to become "***" while name keeps its value, and no
        // "secret" text to reach the task.
        String context = """
                {"appVersion":"1.4.2","pageUrl":"http://localhost/docs","user":{"password":"p-secret",
                 "profile":{"apiKey":"k-secret","name":"ivanov"}},"headers":[{"X-Auth-Token":"t-secret"}]}""";
        JsonNode body = json(submit(nextIp(), "Ошибка при сохранении страницы", context, file("shot.png", "image/png", 100))
                .andExpect(status().isCreated()));

        JsonNode task = body.path("task");
        assertThat(body.path("success").asBoolean()).isTrue();
        assertThat(task.path("title").asText()).isEqualTo("Ошибка при сохранении страницы");
        assertThat(task.path("attachmentIncluded").asBoolean()).isTrue();
        // Only the prefix is fixed, since the project id is chosen on the stub's side and isn't
        // known here.
        assertThat(task.path("url").asText()).startsWith(kanboard.url()
                + "/?controller=TaskViewController&action=show&task_id=" + task.path("id").asInt() + "&project_id=");
        // Reads the task back from the stub to see the description the application actually sent.
        String description = kanboardTask(task.path("id").asInt()).path("description").asText();
        assertThat(description).startsWith("Ошибка при сохранении страницы")
                .contains("Версия: 1.4.2", "Страница: http://localhost/docs", "\"password\":\"***\"",
                        "\"apiKey\":\"***\"", "\"name\":\"ivanov\"", "\"X-Auth-Token\":\"***\"")
                .doesNotContain("secret");
    }

    @Test
    void kanboardDownQueuesReportAndRetrySendsIt() throws Exception {
        // Nothing should be listening on this port, so the send fails. The request then gets 502
        // with TRACKER_UNAVAILABLE, yet the report is still kept as a PENDING queue row.
        kanboardUrl = "http://localhost:" + closedPort();
        submit(nextIp(), "Kanboard недоступен при отправке", "{\"session\":{\"token\":\"t-secret\"}}",
                file("app.log", "text/plain", 50))
                .andExpect(status().isBadGateway())
                .andExpect(jsonPath("$.error.code").value("TRACKER_UNAVAILABLE"));
        Map<String, Object> row = jdbcTemplate.queryForMap("select * from feedback_queue");
        String id = (String) row.get("id");
        assertThat(row.get("status")).isEqualTo("PENDING");
        // Masking happens before the row is stored: the nested token is already "***" in
        // context_json.
        assertThat(row.get("context_json")).isEqualTo("{\"session\":{\"token\":\"***\"}}");
        assertThat(jdbcTemplate.queryForObject("select count(*) from feedback_attachments where feedback_id = ?",
                Integer.class, id)).isEqualTo(2);
        // The bundle is kept on disk under the queue id and holds the masked context, the uploaded
        // log and metadata, and nothing else.
        Map<String, String> zip = unzip(storage.resolve("bundles").resolve(id).resolve("feedback-archive.zip"));
        assertThat(zip).containsOnlyKeys("context/environment.json", "files/app.log", "metadata.json");
        assertThat(zip.get("context/environment.json")).contains("***").doesNotContain("t-secret");

        // The tracker is still unreachable, so the row stays PENDING and retry_count goes from 0
        // to 1.
        retryScheduler.retryPendingFeedback();
        assertThat(jdbcTemplate.queryForMap("select status, retry_count from feedback_queue"))
                .containsEntry("status", "PENDING").containsEntry("retry_count", 1);

        // With the stub reachable again, the next retry creates the task. The row turns DONE with
        // task_id stored as text, and the bundle directory is deleted.
        kanboardUrl = kanboard.url();
        retryScheduler.retryPendingFeedback();
        row = jdbcTemplate.queryForMap("select * from feedback_queue");
        assertThat(row.get("status")).isEqualTo("DONE");
        assertThat(kanboardTask(Integer.parseInt((String) row.get("task_id"))).path("title").asText())
                .isEqualTo("Kanboard недоступен при отправке");
        assertThat(storage.resolve("bundles").resolve(id)).doesNotExist();

        // Последняя попытка при недоступном Kanboard переводит запись в FAILED.
        kanboardUrl = "http://localhost:" + closedPort();
        // No files are passed, so the empty varargs array adds no file parts.
        submit(nextIp(), "Вторая попытка без Kanboard", null).andExpect(status().isBadGateway());
        // Puts the pending row on its last attempt: with retry_count at max_retries - 1, one more
        // failing retry moves it to FAILED instead of leaving it PENDING. The earlier row stays
        // DONE.
        jdbcTemplate.update("update feedback_queue set retry_count = max_retries - 1 where status = 'PENDING'");
        retryScheduler.retryPendingFeedback();
        assertThat(jdbcTemplate.queryForList("select status from feedback_queue order by created_at", String.class))
                .containsExactly("DONE", "FAILED");
    }

    @Test
    void cleanupRemovesBundlesPastTheirAge() throws Exception {
        Path old = Files.createDirectories(storage.resolve("bundles").resolve(UUID.randomUUID().toString()));
        Files.writeString(old.resolve("feedback-archive.zip"), "zip");
        // The time is set after the file is written because writing into the directory would reset
        // its modification time. Eight days old is removed while a just-created directory
        // survives, so the age limit lies between the two.
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(8, ChronoUnit.DAYS)));
        Path fresh = Files.createDirectories(storage.resolve("bundles").resolve(UUID.randomUUID().toString()));

        cleanupScheduler.cleanupExpiredStorage();

        assertThat(old).doesNotExist();
        assertThat(fresh).exists();
    }

    @Test
    void validationLimits() throws Exception {
        // Every field error shares VALIDATION_ERROR and names the field in details.field.
        expectError(submit(nextIp(), "short", null), 400, "description", "Описание должно содержать не менее 10 символов");
        // "    short     " is 14 characters but 5 after trimming, so the length rule applies to
        // trimmed text.
        expectError(submit(nextIp(), "    short     ", null), 400, "description", "Описание должно содержать не менее 10 символов");
        // 5001 characters is one over the 5000 limit.
        expectError(submit(nextIp(), "x".repeat(5001), null), 400, "description", "Описание должно содержать не более 5000 символов");
        expectError(submit(nextIp(), "Описание ошибки", "{broken"), 400, "context", "Поле context должно содержать валидный JSON");
        // About 1109 bytes of JSON, over the 1KB (1024-byte) context limit set in the test
        // properties.
        expectError(submit(nextIp(), "Описание ошибки", "{\"a\":\"" + "x".repeat(1100) + "\"}"), 400, "context",
                "Размер поля context превышает 1 MB");
        // Three files against app.feedback.max-files=2.
        expectError(submit(nextIp(), "Описание ошибки", null, file("a.txt", "text/plain", 10), file("b.txt", "text/plain", 10),
                file("c.txt", "text/plain", 10)), 400, "files", "Максимум 10 файлов");
        // 3000 bytes exceeds the per-file limit of 2KB (2048 bytes).
        expectError(submit(nextIp(), "Описание ошибки", null, file("big.png", "image/png", 3000)), 400, "files",
                "Максимальный размер файла 20 MB");
        // Both files are rejected in one response, in submission order. page.png is rejected for
        // its text/html content type, so the declared type is checked as well as the name.
        submit(nextIp(), "Описание ошибки", null, file("tool.exe", "application/octet-stream", 10),
                file("page.png", "text/html", 10))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error.message").value("Недопустимый тип файла"))
                .andExpect(jsonPath("$.error.details.rejectedFiles[0]").value("tool.exe"))
                .andExpect(jsonPath("$.error.details.rejectedFiles[1]").value("page.png"));
        // Each 1600-byte file is under 2048, but together they are 3200 bytes, over the 3KB (3072)
        // total. That is reported as 413 FILES_TOO_LARGE, not a field error.
        submit(nextIp(), "Описание ошибки", null, file("a.txt", "text/plain", 1600), file("b.txt", "text/plain", 1600))
                .andExpect(status().isPayloadTooLarge())
                .andExpect(jsonPath("$.error.code").value("FILES_TOO_LARGE"));

        // Запрос больше spring.servlet.multipart.max-request-size отклоняется до контроллера - тоже 413.
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("description", "Описание ошибки");
        // 70 * 1024 = 71680 bytes, over the 64KB (65536) request limit. Giving the resource a
        // filename makes the form part a file upload named huge.png.
        form.add("files", new ByteArrayResource(new byte[70 * 1024]) {
            @Override
            public String getFilename() {
                return "huge.png";
            }
        });
        // Sent through the running server because the container's multipart parsing, where the
        // request-size limit applies, is not part of a MockMvc request.
        ResponseEntity<String> response = restTemplate.postForEntity(FeedbackApi.PATH_SUBMIT_FEEDBACK, form, String.class);
        assertThat(response.getStatusCode().value()).isEqualTo(413);
        assertThat(mapper.readTree(response.getBody()).path("error").path("code").asText()).isEqualTo("FILES_TOO_LARGE");
        // The oversized request must leave no queue row behind.
        assertThat(jdbcTemplate.queryForObject("select count(*) from feedback_queue", Integer.class)).isZero();
    }

    @Test
    void rateLimitIsTenRequestsPerMinutePerIp() throws Exception {
        // Ten requests from one address each still reach validation and fail as too short. The
        // eleventh is refused with 429, so rejected requests count toward the limit. The 10.99.0.x
        // addresses never collide with nextIp's 10.0.0.x.
        for (int i = 0; i < 10; i++) {
            submit("10.99.0.1", "   short     ", null).andExpect(status().isBadRequest());
        }
        submit("10.99.0.1", "   short     ", null)
                .andExpect(status().isTooManyRequests())
                .andExpect(jsonPath("$.error.code").value("RATE_LIMIT_EXCEEDED"));
        // A different address has its own count and is unaffected.
        submit("10.99.0.2", "   short     ", null).andExpect(status().isBadRequest());
    }

    @Test
    void clamAvRefusesInfectedFileAndFailsOnErrorReply() throws Exception {
        submit(nextIp(), "Файл с тестовой сигнатурой", null,
                new MockMultipartFile("files", "eicar.txt", "text/plain", EICAR.getBytes(StandardCharsets.US_ASCII)))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error.code").value("VALIDATION_ERROR"))
                .andExpect(jsonPath("$.error.message").value("Файл не прошёл антивирусную проверку"))
                .andExpect(jsonPath("$.error.details.rejectedFiles[0]").value("eicar.txt"));
        // Ответ "INSTREAM size limit exceeded. ERROR" - не "OK": отчёт не отправляется.
        submit(nextIp(), "Файл больше лимита ClamAV", null, file("long.txt", "text/plain", 2000))
                .andExpect(status().isInternalServerError());
    }

    // The context parameter is left out entirely when null. The post-processor sets the remote
    // address, so rate limiting sees the given ip rather than MockMvc's default.
    private ResultActions submit(String ip, String description, String context, MockMultipartFile... files)
            throws Exception {
        MockMultipartHttpServletRequestBuilder request = multipart(FeedbackApi.PATH_SUBMIT_FEEDBACK);
        request.param("description", description);
        if (context != null) {
            request.param("context", context);
        }
        for (MockMultipartFile file : files) {
            request.file(file);
        }
        return mockMvc.perform(request.with(r -> {
            r.setRemoteAddr(ip);
            return r;
        }));
    }

    private void expectError(ResultActions result, int status, String field, String message) throws Exception {
        result.andExpect(status().is(status))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error.code").value("VALIDATION_ERROR"))
                .andExpect(jsonPath("$.error.details.field").value(field))
                .andExpect(jsonPath("$.error.message").value(message));
    }

    private String nextIp() {
        return "10.0.0." + ips.incrementAndGet();
    }

    // Uses part name "files", the name the endpoint reads. The content is size ASCII 'a' bytes, so
    // the byte count equals size.
    private static MockMultipartFile file(String name, String contentType, int size) {
        return new MockMultipartFile("files", name, contentType, "a".repeat(size).getBytes(StandardCharsets.US_ASCII));
    }

    private JsonNode json(ResultActions result) throws Exception {
        // Decoded as UTF-8 explicitly because titles and messages contain Cyrillic text.
        return mapper.readTree(result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** Задача из stand-in Kanboard (getTask). */
    private JsonNode kanboardTask(int taskId) throws Exception {
        // Builds a JSON-RPC getTask call and posts it straight to the stub with a fixed Basic
        // authorization header. It returns the result node, which is a missing node if the reply
        // has no result.
        String rpc = mapper.writeValueAsString(Map.of("jsonrpc", "2.0", "id", 1, "method", "getTask",
                "params", Map.of("task_id", taskId)));
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(kanboard.url() + "/jsonrpc.php"))
                    .header("Authorization", "Basic dGVzdDp0ZXN0")
                    .POST(HttpRequest.BodyPublishers.ofString(rpc)).build(), HttpResponse.BodyHandlers.ofString());
            return mapper.readTree(response.body()).path("result");
        }
    }

    private static Map<String, String> unzip(Path zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        // The whole archive is read into memory. The result maps each entry name to its content
        // decoded as UTF-8.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip)))) {
            for (var entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static int closedPort() throws Exception {
        // Binds port 0 so the system picks a free port, then closes the socket on return. The port
        // is left with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
