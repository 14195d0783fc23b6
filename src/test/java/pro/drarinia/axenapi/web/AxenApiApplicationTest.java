/*
 * Starts the whole application on a random port and checks two things. The nine expected tables
 * must exist in schema public, and GET /sse must answer 200 with an event:endpoint line first.
 */
package pro.drarinia.axenapi.web;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AxenApiApplicationTest {

    @LocalServerPort
    int port;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void startsOnPostgresAndAnswersOverHttp() throws Exception {
        // Counts how many of the nine listed names exist as tables in schema public; 9 means every
        // one is present.
        Integer tables = jdbcTemplate.queryForObject(
                "select count(*) from information_schema.tables where table_schema = 'public' and table_name in "
                        + "('gitrepo','trackers','repository_tracker_settings','tasks','documentation_page_tasks',"
                        + "'doc_page_graph_link','doc_page_index','feedback_queue','feedback_attachments')",
                Integer.class);
        assertThat(tables).isEqualTo(9);

        // ofLines streams the body, so the first event can be read while the SSE stream stays
        // open.
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpResponse<Stream<String>> response = client.send(
                    HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/sse")).build(),
                    HttpResponse.BodyHandlers.ofLines());
            assertThat(response.statusCode()).isEqualTo(200);
            // Blank lines are skipped, and the first remaining line must be exactly
            // event:endpoint.
            assertThat(response.body().filter(line -> !line.isBlank()).findFirst()).contains("event:endpoint");
            // close on its own waits for running exchanges to finish, and this SSE exchange never
            // ends, so the client is shut down first.
            client.shutdownNow();
        }
    }
}
