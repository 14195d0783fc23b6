/*
 * Drives the page-changing endpoints against a Git working copy and checks each response together
 * with the files on disk, the Git status, the doc_page_index and doc_page_graph_link tables and
 * the tree-level listing. Steps inside one test build on each other: the id returned by create is
 * reused by rename, and each later call sees the repository left by the one before. The private
 * helpers read state afresh each time they are called, so every assertion sees the state after the
 * last call. Pages, ids and link entries referenced by constants such as GUIDE, REFERENCE and
 * LINKED come from the repository prepared by DocsRepositoryTestBase.
 */
package pro.drarinia.axenapi.web.docs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.POST;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.McpGraphElementPageLinkView;
import pro.drarinia.axenapi.web.entity.McpPageGraphElementLinkView;
import pro.drarinia.axenapi.web.service.DocumentationGraphLinkService;

/**
 * Page changes (create, rename, move, delete), attachments, page links and the index rebuild.
 */
class DocumentationPagesApiTest extends DocsRepositoryTestBase {

    /**
     * Queried directly so a link made through the HTTP endpoint can be checked from both sides:
     * element to pages and page to elements.
     */
    @Autowired
    DocumentationGraphLinkService documentationGraphLinkService;

    @Test
    void createsRenamesMovesAndDeletesPagesStagedInGitAndIndexed() throws Exception {
        // Creating "Upgrade" in "guide" makes a directory named after the page holding a
        // same-named markdown file whose only content is a heading, and the Location header
        // carries that relative path.
        ResponseEntity<String> created = call(POST, "/documentation/pages", Map.of("targetDirectory", "guide", "pageName", "Upgrade"));
        // json is given the expected status; the id read here is the only handle the rename below
        // uses.
        String id = json(created, 201).get("id").asText();
        assertThat(created.getHeaders().getFirst("Location")).isEqualTo("guide/Upgrade/Upgrade.md");
        assertThat(Files.readString(repo.resolve("guide/Upgrade/Upgrade.md"))).isEqualTo("# Upgrade\n");
        assertThat(status().getAdded()).contains("guide/Upgrade/Upgrade.md");
        // The index file shows as changed rather than added because it is already tracked in the
        // repository.
        assertThat(status().getChanged()).contains("_index.json");

        ResponseEntity<String> renamed = call(POST, "/documentation/pages/rename",
                Map.of("page", Map.of("id", id), "newName", "Upgrading"));
        assertThat(json(renamed, 200).get("relativePath").asText()).isEqualTo("guide/Upgrading/Upgrading.md");
        assertThat(renamed.getHeaders().getFirst("Content-Location")).isEqualTo("guide/Upgrading/Upgrading.md");
        assertThat(Files.readString(repo.resolve("guide/Upgrading/Upgrading.md"))).isEqualTo("# Upgrading\n");
        // The created page was never committed, so after the rename the old path simply drops out
        // of the added set instead of appearing as removed.
        assertThat(status().getAdded()).contains("guide/Upgrading/Upgrading.md").doesNotContain("guide/Upgrade/Upgrade.md");
        // The database row keeps the same page id and follows the new path.
        assertThat(indexedPath(id)).isEqualTo("guide/Upgrading/Upgrading.md");

        // a committed page with its child goes to the first place of another section
        JsonNode moved = json(call(POST, "/documentation/pages/move", Map.of("page", Map.of("pagePath", "/reference/reference.md"),
                "destinationDirectory", "guide", "order", 1)), 200);
        // The page path may start with a slash; order 1 puts the moved page first in the
        // destination level.
        assertThat(moved.get("relativePath").asText()).isEqualTo("guide/reference/reference.md");
        // reference was committed, so moving it shows the old files, including the child page, as
        // removed and the new ones as added.
        assertThat(status().getRemoved()).contains("reference/reference.md", "reference/user-guide/user-guide.md");
        assertThat(status().getAdded()).contains("guide/reference/user-guide/user-guide.md");
        assertThat(indexedPath(USER_GUIDE)).isEqualTo("guide/reference/user-guide/user-guide.md");
        // Order after the move: the moved page at position 1, then the existing Install and
        // Upgrading.
        assertThat(levelTitles("guide")).containsExactly("Reference", "Install", "Upgrading");
        // With no destinationDirectory the page stays in its level and only its position changes,
        // so Install goes back to first place and Reference moves to second.
        json(call(POST, "/documentation/pages/move", Map.of("page", Map.of("id", INSTALL), "order", 1)), 200);
        assertThat(levelTitles("guide")).containsExactly("Install", "Reference", "Upgrading");

        // Deleting the moved page removes its whole subtree; guide still holds Install and
        // Upgrading, so the parent is reported as still having children.
        ResponseEntity<String> deleted = call(DELETE, "/documentation/pages", Map.of("page", Map.of("id", REFERENCE)));
        assertThat(json(deleted, 200).get("parentHasChildren").asBoolean()).isTrue();
        assertThat(deleted.getHeaders().getFirst("X-Parent-Has-Children")).isEqualTo("true");
        assertThat(repo.resolve("guide/reference")).doesNotExist();
        // The moved files were only staged, never committed, so deleting them takes them out of
        // the added set.
        assertThat(status().getAdded()).doesNotContain("guide/reference/reference.md");
        // The child page's index row goes with its parent.
        assertThat(indexedPath(USER_GUIDE)).isNull();
        // Link entries for the deleted page are dropped from the links file.
        assertThat(readJson("_page_links.json").findValuesAsText("pageId")).doesNotContain(REFERENCE);
        assertThat(levelTitles("guide")).containsExactly("Install", "Upgrading");
    }

    @Test
    void refusesMoveUnderOwnChildNameClashesAndUnknownPages() throws Exception {
        // Moving a page into one of its own descendants is a bad request.
        json(call(POST, "/documentation/pages/move", Map.of("page", Map.of("id", GUIDE), "destinationDirectory", "guide/install")), 400);
        // Renaming to the name of an existing sibling at the same level is a conflict.
        json(call(POST, "/documentation/pages/rename", Map.of("page", Map.of("id", REFERENCE), "newName", "guide")), 409);
        // Creating a page whose name is already used at the root is a conflict too; "/" is
        // accepted as the root directory.
        json(call(POST, "/documentation/pages", Map.of("targetDirectory", "/", "pageName", "reference")), 409);
        // A fresh random UUID matches no page, so every operation below must answer 404.
        String unknown = UUID.randomUUID().toString();
        json(call(POST, "/documentation/pages/rename", Map.of("page", Map.of("id", unknown), "newName", "x")), 404);
        json(call(POST, "/documentation/pages/move", Map.of("page", Map.of("id", unknown), "order", 1)), 404);
        json(call(DELETE, "/documentation/pages", Map.of("page", Map.of("id", unknown))), 404);
        // After all the refusals the repository and the root listing are unchanged.
        assertThat(repo.resolve("guide/install/install.md")).exists();
        assertThat(levelTitles("")).containsExactly("Guide", "Reference");
    }

    @Test
    void uploadsAndDeletesAttachments() throws Exception {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("targetFileDirectory", "reference");
        // ByteArrayResource has no filename of its own, and without one the form part is not sent
        // as a file upload, so getFilename is overridden.
        form.add("file", new ByteArrayResource("openapi: 3.0.0\n".getBytes()) {
            @Override
            public String getFilename() {
                return "api.yaml";
            }
        });
        JsonNode added = json(rest.postForEntity("/documentation/pages/file", form, String.class), 201);
        // Attachments are stored in a files subdirectory of the target page directory.
        assertThat(added.get("relativeFilePath").asText()).isEqualTo("reference/files/api.yaml");
        assertThat(Files.readString(repo.resolve("reference/files/api.yaml"))).isEqualTo("openapi: 3.0.0\n");
        assertThat(status().getAdded()).contains("reference/files/api.yaml");

        // The picture is part of the committed repository, so deleting it appears as removed in
        // the Git status.
        json(call(DELETE, "/documentation/pages/file", Map.of("relativeFilePath", "guide/files/pic.png")), 200);
        assertThat(repo.resolve("guide/files/pic.png")).doesNotExist();
        assertThat(status().getRemoved()).contains("guide/files/pic.png");
        // A blank path is rejected with 400, and the body carries the numeric code of
        // RESP_ERROR_DELETE_FILE.
        assertThat(json(call(DELETE, "/documentation/pages/file", Map.of("relativeFilePath", " ")), 400).get("code").asInt())
                .isEqualTo(AppCodeMessageKey.RESP_ERROR_DELETE_FILE.getCode());
    }

    @Test
    void linksListsValidatesAndUnlinksPageKeepingOtherPagesLinks() throws Exception {
        String service = UUID.randomUUID().toString();
        // A minimal graph with one service node under a fresh id; it has no links or events of its
        // own.
        Map<String, Object> graph = Map.of("name", "docs", "links", List.of(), "events", List.of(), "nodes",
                List.of(Map.of("id", service, "name", "billing", "type", "SERVICE", "belongsToGraph", List.of())));
        Map<String, Object> request = Map.of("objectId", service, "objectType", "service", "pageId", GUIDE, "eventGraph", graph);

        // The returned graph has the node's related pages and documentation file links filled in;
        // the file link starts with a slash.
        JsonNode linked = json(call(POST, "/documentation/pages/link", request), 200);
        assertThat(linked.at("/nodes/0/relatedPages/0").asText()).isEqualTo(GUIDE);
        assertThat(linked.at("/nodes/0/documentationFileLinks/0").asText()).isEqualTo("/guide/guide.md");
        JsonNode links = readJson("_page_links.json");
        // The new GUIDE entry is added next to the existing REFERENCE entry without replacing it.
        assertThat(links.findValuesAsText("pageId")).containsExactlyInAnyOrder(REFERENCE, GUIDE);
        assertThat(links.findValuesAsText("objectId")).contains(LINKED, service);
        // Exactly one row for GUIDE is written to the graph link table.
        assertThat(graphLinkRows()).isEqualTo(1);

        // The service reports the page path without a leading slash, unlike the graph response.
        assertThat(documentationGraphLinkService.getGraphElementLinks(service, "service"))
                .containsExactly(new McpGraphElementPageLinkView(GUIDE, "guide/guide.md"));
        assertThat(documentationGraphLinkService.getPageGraphLinks(null, GUIDE))
                .containsExactly(new McpPageGraphElementLinkView(service, "service"));

        // The empty body validates every stored link: the new one plus those already held for
        // REFERENCE, three in all, of which the one with object id "bad" counts as broken.
        JsonNode validation = json(call(POST, "/documentation/pages/links/validate", Map.of()), 200);
        assertThat(validation.get("totalLinks").asInt()).isEqualTo(3);
        assertThat(validation.get("brokenLinks").asInt()).isEqualTo(1);
        assertThat(validation.at("/issues/0/objectId").asText()).isEqualTo("bad");

        // the same graph without the link toggles it off
        JsonNode unlinked = json(call(POST, "/documentation/pages/link", request), 200);
        assertThat(unlinked.at("/nodes/0/relatedPages")).isEmpty();
        assertThat(readJson("_page_links.json").findValuesAsText("pageId")).containsExactly(REFERENCE);
        // The graph link table row is removed along with the file entry.
        assertThat(graphLinkRows()).isZero();
    }

    @Test
    void linkingIntoAnOldFormatLinksFileKeepsOtherPagesLinks() throws Exception {
        // Writes the links file in the older shape, an object mapping a page id to a list of
        // object ids.
        write("_page_links.json", "{\"" + REFERENCE + "\": [\"" + LINKED + "\"]}");
        String service = UUID.randomUUID().toString();
        Map<String, Object> graph = Map.of("name", "docs", "links", List.of(), "events", List.of(), "nodes",
                List.of(Map.of("id", service, "name", "billing", "type", "SERVICE", "belongsToGraph", List.of())));
        json(call(POST, "/documentation/pages/link",
                Map.of("objectId", service, "objectType", "service", "pageId", GUIDE, "eventGraph", graph)), 200);

        // After linking, the file is read back as a list of entries with pageId and objectId
        // fields, and the REFERENCE link from the old shape is carried over.
        JsonNode links = readJson("_page_links.json");
        assertThat(links.findValuesAsText("pageId")).containsExactlyInAnyOrder(REFERENCE, GUIDE);
        assertThat(links.findValuesAsText("objectId")).containsExactlyInAnyOrder(LINKED, service);
    }

    @Test
    void synchronizeRebuildsIndexFromDiskKeepingIdsAndCommits() throws Exception {
        // Adds a page on disk that the index does not yet know.
        write("extra/extra.md", "# Extra page\n");
        write("drafts/drafts.md", "# Draft\n");
        // The ignore file excludes drafts/, so the draft page must not reach the index.
        write(".axenapiignore", "drafts/\n");
        // Removing install leaves guide without child pages.
        FileSystemUtils.deleteRecursively(repo.resolve("guide/install"));

        // The synchronize call answers 204 and has no body.
        json(call(POST, "/documentation/synchronize", null), 204);

        Map<String, JsonNode> pages = new HashMap<>();
        // Keys the top-level entries by directory name so the checks do not depend on their order.
        readJson("_index.json").get("child_pages").forEach(p -> pages.put(p.get("dir_name").asText(), p));
        assertThat(pages.keySet()).containsExactlyInAnyOrder("guide", "reference", "extra");
        // Pages that already existed keep their ids through the rebuild.
        assertThat(pages.get("guide").get("id").asText()).isEqualTo(GUIDE);
        assertThat(pages.get("guide").get("has_children").asBoolean()).isFalse();
        assertThat(pages.get("reference").at("/child_pages/0/id").asText()).isEqualTo(USER_GUIDE);
        JsonNode extra = pages.get("extra");
        // The new page gets a random UUID (version 4), its title taken from its first heading, and
        // order 3 after the two existing top-level pages.
        assertThat(UUID.fromString(extra.get("id").asText()).version()).isEqualTo(4);
        assertThat(extra.get("title").asText()).isEqualTo("Extra page");
        assertThat(extra.get("order").asInt()).isEqualTo(3);
        try (Git git = Git.open(repo.toFile())) {
            // The rebuilt index is committed, so the latest commit carries this message and the
            // index has no uncommitted changes.
            assertThat(git.log().setMaxCount(1).call().iterator().next().getFullMessage()).isEqualTo("Update documentation index");
            assertThat(git.status().call().getUncommittedChanges()).doesNotContain("_index.json");
        }
    }

    /**
     * Opens the repository on each call and closes it at once, returning the status snapshot as it
     * stood at that moment.
     */
    private Status status() throws Exception {
        try (Git git = Git.open(repo.toFile())) {
            return git.status().call();
        }
    }

    /**
     * Returns null when the page has no index row, as after a delete.
     */
    private String indexedPath(String pageId) {
        return jdbcTemplate.queryForList("select file_path from doc_page_index where page_uuid = ?", String.class, pageId)
                .stream().findFirst().orElse(null);
    }

    /**
     * Counts only rows for GUIDE, the page the link test works on.
     */
    private int graphLinkRows() {
        return jdbcTemplate.queryForObject("select count(*) from doc_page_graph_link where page_uuid = ?", Integer.class, GUIDE);
    }

    /**
     * Titles come back in the order the level lists its pages.
     */
    private List<String> levelTitles(String levelPath) throws Exception {
        return json(call(POST, "/documentation/tree/level", Map.of("levelPath", levelPath)), 200)
                .get("pages").findValuesAsText("title");
    }
}
