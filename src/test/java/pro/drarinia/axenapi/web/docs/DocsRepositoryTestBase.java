/*
 * Gives documentation tests a repository built before each test: repository and page index tables
 * are cleared, four pages, a binary attachment and an _index.json are written into a temporary
 * folder, and the whole folder is committed and activated. Reference still carries tags and
 * linked_objects inside _index.json, one of them with the invalid id "bad", and activation is what
 * moves them into _page_links.json. Subclasses write more files with write, read working-tree JSON
 * with readJson, send JSON with call, and check statuses with json.
 */
package pro.drarinia.axenapi.web.docs;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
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

import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * A documentation repository made by the test: a local JGit repository with pages guide (child install,
 * attachment files/pic.png) and reference (child user-guide), whose _index.json still carries the legacy
 * tags/linked_objects; registered by path and activated (which runs the _page_links.json migration).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class DocsRepositoryTestBase {

    /**
     * Page ids that must match the entries of _index.json below; LINKED appears only as an id
     * among Reference's linked objects.
     */
    static final String GUIDE = "1a1a1a1a-0000-4000-8000-000000000001";
    static final String INSTALL = "2b2b2b2b-0000-4000-8000-000000000002";
    static final String REFERENCE = "3c3c3c3c-0000-4000-8000-000000000003";
    static final String USER_GUIDE = "4d4d4d4d-0000-4000-8000-000000000004";
    static final String LINKED = "5e5e5e5e-0000-4000-8000-000000000005";
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Each test gets a new empty folder, so every test starts from the same repository.
     */
    @TempDir
    Path repo;

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    GitRepositoryService gitRepositoryService;

    @BeforeEach
    void createRepository() throws Exception {
        // Clearing the tables before activation keeps rows left by an earlier test from sitting
        // beside the new repository.
        jdbcTemplate.update("delete from gitrepo");
        jdbcTemplate.update("delete from doc_page_index");
        jdbcTemplate.update("delete from doc_page_graph_link");
        write("guide/guide.md", "# Guide\n\nStart here.\n");
        write("guide/install/install.md", "# Install\n");
        write("reference/reference.md", "# Reference\n");
        write("reference/user-guide/user-guide.md", "# User guide\n");
        // createDirectories returns the folder it made, so the attachment is written inside
        // guide/files.
        Files.write(Files.createDirectories(repo.resolve("guide/files")).resolve("pic.png"), PNG);
        // The %s slots take GUIDE, INSTALL, REFERENCE, LINKED and USER_GUIDE in that order, so the
        // argument order must follow the nesting of the JSON.
        write("_index.json", """
                {"child_pages": [
                  {"id": "%s", "title": "Guide", "dir_name": "guide", "order": 1, "has_children": true,
                   "file_content": "guide.md", "child_pages": [
                     {"id": "%s", "title": "Install", "dir_name": "install", "order": 1, "has_children": false,
                      "file_content": "install.md", "child_pages": []}]},
                  {"id": "%s", "title": "Reference", "dir_name": "reference", "order": 2, "has_children": true,
                   "file_content": "reference.md", "tags": ["api"],
                   "linked_objects": [{"id": "%s", "type": "SERVICE"}, {"id": "bad", "type": "topic"}],
                   "child_pages": [
                     {"id": "%s", "title": "User guide", "dir_name": "user-guide", "order": 1, "has_children": false,
                      "file_content": "user-guide.md", "child_pages": []}]}]}
                """.formatted(GUIDE, INSTALL, REFERENCE, LINKED, USER_GUIDE));
        // Runs last so that the commit holds every file written above.
        LocalRepositories.commitAndActivate(repo, gitRepositoryService);
    }

    void write(String path, String text) throws Exception {
        Files.createDirectories(repo.resolve(path).getParent());
        Files.writeString(repo.resolve(path), text);
    }

    /**
     * Reads from the working tree, for instance to inspect files that activation or the API wrote
     * there.
     */
    JsonNode readJson(String path) throws Exception {
        return objectMapper.readTree(repo.resolve(path).toFile());
    }

    ResponseEntity<String> call(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    JsonNode json(ResponseEntity<String> response, int status) throws Exception {
        assertThat(response.getStatusCode().value()).as(response.getBody()).isEqualTo(status);
        // A response without a body, such as a 204, becomes a NullNode instead of a parse failure.
        return response.getBody() == null ? objectMapper.nullNode() : objectMapper.readTree(response.getBody());
    }
}
