/*
 * Covers the read-only documentation endpoints against the repository prepared by
 * DocsRepositoryTestBase: tree listing by level and by page path, page content by UUID, raw files
 * by path, and paged title search. It also checks the state the base setup leaves behind: page
 * links moved out of the index file into _page_links.json, while still being served with the page.
 */
package pro.drarinia.axenapi.web.docs;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Read-only documentation jobs (tree, page by uuid, files, search) and the _page_links.json migration.
 */
class DocumentationReadOnlyApiTest extends DocsRepositoryTestBase {

    @Test
    void browsesTreeByLevelAndByPath() throws Exception {
        // An empty levelPath means the root, which the response reports as ".".
        JsonNode root = json(call(HttpMethod.POST, "/documentation/tree/level", Map.of("levelPath", "")), 200);
        assertThat(root.get("levelPath").asText()).isEqualTo(".");
        assertThat(root.get("pages").findValuesAsText("title")).containsExactly("Guide", "Reference");
        assertThat(root.at("/pages/0/pagePath").asText()).isEqualTo("/guide/guide.md");
        // Guide has the Install child page, so has_children is true.
        assertThat(root.at("/pages/0/has_children").asBoolean()).isTrue();

        JsonNode guide = json(call(HttpMethod.POST, "/documentation/tree/level", Map.of("levelPath", "guide")), 200);
        // A level response names the UUID of the page that owns the level.
        assertThat(guide.get("parentPageUUID").asText()).isEqualTo(GUIDE);
        assertThat(guide.at("/pages/0/id").asText()).isEqualTo(INSTALL);
        assertThat(guide.at("/pages/0/pagePath").asText()).isEqualTo("/guide/install/install.md");

        JsonNode tree = json(call(HttpMethod.POST, "/documentation/tree/byPath",
                Map.of("pagePath", "/guide/install/install.md")), 200);
        // Lists every level from the root down to the directory holding the page.
        assertThat(tree.get("levels").findValuesAsText("levelPath")).containsExactly(".", "guide", "guide/install");

        json(call(HttpMethod.POST, "/documentation/tree/level", Map.of("levelPath", "missing")), 404);
        // A path containing ".." is rejected as a bad request, not resolved.
        json(call(HttpMethod.POST, "/documentation/tree/level", Map.of("levelPath", "guide/../reference")), 400);
        // A bare directory name rather than a page file path is a bad request, while a well-formed
        // path to a missing page is 404.
        json(call(HttpMethod.POST, "/documentation/tree/byPath", Map.of("pagePath", "guide")), 400);
        json(call(HttpMethod.POST, "/documentation/tree/byPath", Map.of("pagePath", "missing/x.md")), 404);
    }

    @Test
    void readsPageByUuidAndFilesByPath() throws Exception {
        JsonNode page = json(call(HttpMethod.GET, "/documentation/page/" + GUIDE, null), 200);
        assertThat(page.get("filePath").asText()).isEqualTo("guide/guide.md");
        assertThat(page.get("title").asText()).isEqualTo("Guide");
        // The content is the whole file including its heading, not the text after the title.
        assertThat(page.get("content").asText()).isEqualTo("# Guide\n\nStart here.\n");

        String unknown = UUID.randomUUID().toString();
        // The 404 body echoes the requested UUID.
        assertThat(json(call(HttpMethod.GET, "/documentation/page/" + unknown, null), 404).get("uuid").asText())
                .isEqualTo(unknown);

        // The file path may be given with or without a leading slash; the content type follows the
        // file extension.
        ResponseEntity<byte[]> pic = rest.getForEntity("/documentation/pages/file?filePath=/guide/files/pic.png", byte[].class);
        assertThat(pic.getBody()).isEqualTo(PNG);
        assertThat(pic.getHeaders().getContentType()).hasToString("image/png");
        ResponseEntity<String> md = rest.getForEntity("/documentation/pages/file?filePath=guide/install/install.md", String.class);
        assertThat(md.getBody()).isEqualTo("# Install\n");
        assertThat(md.getHeaders().getContentType()).hasToString("text/markdown");
        assertThat(rest.getForEntity("/documentation/pages/file?filePath=guide/none.md", String.class)
                .getStatusCode().value()).isEqualTo(404);
        // A path leading outside the repository answers 404.
        assertThat(rest.getForEntity("/documentation/pages/file?filePath=../etc/passwd", String.class)
                .getStatusCode().value()).isEqualTo(404);
    }

    @Test
    void searchesPagesByTitlePaged() throws Exception {
        // Matching is case-insensitive: "GUIDE" finds both Guide and User guide, so a page size of
        // 1 gives two pages.
        JsonNode first = json(call(HttpMethod.GET, "/documentation/search?query=GUIDE&page=0&size=1", null), 200);
        assertThat(first.get("totalElements").asLong()).isEqualTo(2);
        assertThat(first.get("totalPages").asInt()).isEqualTo(2);
        assertThat(first.get("last").asBoolean()).isFalse();
        assertThat(first.at("/content/0/title").asText()).isEqualTo("Guide");
        assertThat(first.at("/content/0/pagePath").asText()).isEqualTo("/guide/guide.md");
        // Guide has child pages, which is why it is reported as a directory.
        assertThat(first.at("/content/0/isDirectory").asBoolean()).isTrue();

        JsonNode second = json(call(HttpMethod.GET, "/documentation/search?query=guide&page=1&size=1", null), 200);
        assertThat(second.at("/content/0/id").asText()).isEqualTo(USER_GUIDE);
        // The parent path is the owning page directory with a leading slash.
        assertThat(second.at("/content/0/parentPath").asText()).isEqualTo("/reference");
        assertThat(second.get("last").asBoolean()).isTrue();
    }

    @Test
    void migratesPageLinksOutOfIndexOnRepositorySwitch() throws Exception {
        JsonNode links = readJson("_page_links.json");
        assertThat(links.findValuesAsText("pageId")).containsExactly(REFERENCE);
        assertThat(links.at("/0/tags/0").asText()).isEqualTo("api");
        assertThat(links.at("/0/linkedObjects").findValuesAsText("objectType")).containsExactly("service", "topic");
        String index = Files.readString(repo.resolve("_index.json"));
        // The rewritten index has no link or tag fields and is indented with tabs.
        assertThat(index).doesNotContain("linked_objects", "\"tags\"").contains("\t\"child_pages\"");

        // the loaded links are served with the page
        JsonNode page = json(call(HttpMethod.GET, "/documentation/page/" + REFERENCE, null), 200);
        // Tags and linked objects are attached to the page response from the links file.
        assertThat(page.get("tags").get(0).asText()).isEqualTo("api");
        assertThat(page.get("linkedObjects").findValuesAsText("id")).containsExactly(LINKED);
    }
}
