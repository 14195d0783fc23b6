/*
 * Exercises the /git/conflicts HTTP API on a fresh local repository built before each test. main
 * and feature fork from a base commit: main changes a.md and docs/b.md in one commit, feature
 * changes them in two. Merging feature into main therefore conflicts on both files, while rebasing
 * feature onto main stops once per feature commit. Requests go over real HTTP through call, which
 * asserts the status and returns the parsed JSON. Outcomes are then checked in the working tree
 * and through JGit. Some tests clear the registry to show that the active operation is rebuilt
 * from repository state under a new id.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.service.git.conflict.GitConflictOperationRegistry;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * Merge/rebase с разрешением конфликтов на локальном репозитории: ветки main и feature расходятся в
 * a.md и docs/b.md (в feature - двумя коммитами, по одному на файл).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GitConflictResolutionApiTest {

    @LocalServerPort
    int port;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    GitRepositoryService gitRepositoryService;
    @Autowired
    GitConflictOperationRegistry registry;
    @TempDir
    Path dir;

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * One client is reused for every call in a test.
     */
    private final HttpClient http = HttpClient.newHttpClient();
    private Git git;

    /**
     * Existing repository rows are deleted first so only this test's directory is registered. The
     * final checkout of main means each test starts on main, with feature two commits ahead of the
     * shared base.
     */
    @BeforeEach
    void createRepository() throws Exception {
        jdbcTemplate.update("delete from gitrepo");
        git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call();
        commit("a.md", "base a", "docs/b.md", "base b");
        git.branchCreate().setName("feature").call();
        commit("a.md", "main a", "docs/b.md", "main b");
        git.checkout().setName("feature").call();
        commit("a.md", "feature a");
        commit("docs/b.md", "feature b");
        git.checkout().setName("main").call();
        LocalRepositories.activate(dir, gitRepositoryService);
    }

    @AfterEach
    void closeRepository() {
        git.close();
    }

    @Test
    void mergeCompletesCleanOrStopsOnConflicts() throws Exception {
        // clean starts at main~1, the base commit, and adds only c.md. Merging it into main
        // touches no conflicting file, and HEAD moves to a new commit.
        git.checkout().setCreateBranch(true).setName("clean").setStartPoint("main~1").call();
        commit("c.md", "clean c");
        git.checkout().setName("main").call();
        ObjectId before = head();
        // A blank branch name gives 400 and an unknown branch gives 404, and neither starts an
        // operation.
        call("POST", "/merge", "{\"sourceBranch\":\" \"}", 400);
        call("POST", "/merge", "{\"sourceBranch\":\"nope\"}", 404);

        JsonNode clean = call("POST", "/merge", "{\"sourceBranch\":\"clean\"}", 200);
        assertThat(clean.get("commitHash").asText()).isEqualTo(head().name()).isNotEqualTo(before.name());
        assertThat(Files.readString(dir.resolve("c.md"))).isEqualTo("clean c");

        JsonNode op = call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409);
        assertThat(op.get("type").asText()).isEqualTo("MERGE");
        assertThat(op.get("targetBranch").asText()).isEqualTo("main");
        assertThat(op.get("totalFiles").asInt()).isEqualTo(2);
        // Conflicts are listed in path order, and both sides modified each file.
        assertThat(op.get("conflicts").findValuesAsText("path")).containsExactly("a.md", "docs/b.md");
        assertThat(op.get("conflicts").findValuesAsText("changeType")).containsOnly("BOTH_MODIFIED");
        // While the merge is active, starting a rebase returns 409 with the same operation instead
        // of a new one.
        assertThat(call("POST", "/rebase", "{\"upstream\":\"clean\"}", 409).get("operationId")).isEqualTo(op.get("operationId"));
    }

    @Test
    void showsActiveOperationAndRebuildsItAfterRestart() throws Exception {
        String id = call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409).get("operationId").asText();

        JsonNode active = call("GET", "/active", null, 200);
        assertThat(active.get("active").asBoolean()).isTrue();
        assertThat(active.at("/operation/operationId").asText()).isEqualTo(id);
        assertThat(call("GET", "/operations/" + id, null, 200).get("status").asText()).isEqualTo("IN_PROGRESS");
        JsonNode status = call("GET", "/operations/" + id + "/status", null, 200);
        assertThat(status.get("totalFiles").asInt()).isEqualTo(2);
        assertThat(status.get("readyToComplete").asBoolean()).isFalse();

        // Clears the in-memory active operation. The next GET /active builds a new one from the
        // repository's merge state, with a new id but the same source branch and file count.
        registry.clearActive();
        JsonNode rebuilt = call("GET", "/active", null, 200).get("operation");
        assertThat(rebuilt.get("operationId").asText()).isNotEqualTo(id);
        assertThat(rebuilt.get("sourceBranch").asText()).isEqualTo("feature");
        assertThat(rebuilt.get("totalFiles").asInt()).isEqualTo(2);

        String unknown = "/operations/00000000-0000-0000-0000-000000000001";
        for (String path : new String[] {"", "/status", "/files/a.md"}) {
            // Each lookup under an unknown operation answers 40413, including a file path, so the
            // operation is checked before the file.
            assertThat(call("GET", unknown + path, null, 404).get("code").asInt()).isEqualTo(40413);
        }
        call("POST", unknown + "/complete", null, 404);
        call("POST", unknown + "/abort", null, 404);
    }

    @Test
    void showsThreeVersionsOfConflictedFile() throws Exception {
        String id = call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409).get("operationId").asText();

        // The slash in docs/b.md is sent encoded as %2F. In this merge on main, ours is main's
        // content and theirs is feature's.
        JsonNode versions = call("GET", "/operations/" + id + "/files/docs%2Fb.md", null, 200);
        assertThat(versions.get("path").asText()).isEqualTo("docs/b.md");
        assertThat(versions.get("baseContent").asText()).isEqualTo("base b");
        assertThat(versions.get("oursContent").asText()).isEqualTo("main b");
        assertThat(versions.get("theirsContent").asText()).isEqualTo("feature b");
        // c.md is not among the conflicts of a known operation, which gives 40414.
        assertThat(call("GET", "/operations/" + id + "/files/c.md", null, 404).get("code").asInt()).isEqualTo(40414);
    }

    @Test
    void resolvesOneFileAgainAndAllRemaining() throws Exception {
        String ops = "/operations/" + call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409).get("operationId").asText();

        // A file can be resolved again: each strategy overwrites the working file and
        // resolvedFiles stays at 1. CUSTOM without content is refused with 400.
        JsonNode first = call("POST", ops + "/files/a.md/resolve", "{\"strategy\":\"THEIRS\"}", 200);
        assertThat(first.get("resolvedFiles").asInt()).isEqualTo(1);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("feature a");
        JsonNode again = call("POST", ops + "/files/a.md/resolve", "{\"strategy\":\"OURS\"}", 200);
        assertThat(again.get("resolvedFiles").asInt()).isEqualTo(1);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("main a");
        call("POST", ops + "/files/a.md/resolve", "{\"strategy\":\"CUSTOM\"}", 400);
        call("POST", ops + "/files/a.md/resolve", "{\"strategy\":\"CUSTOM\",\"content\":\"own a\"}", 200);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("own a");

        // a.md keeps its custom content, so resolve-all leaves already resolved files alone and
        // applies THEIRS only to docs/b.md.
        JsonNode all = call("POST", ops + "/resolve-all", "{\"strategy\":\"THEIRS\"}", 200);
        assertThat(all.get("resolvedCount").asInt()).isEqualTo(2);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("own a");
        assertThat(Files.readString(dir.resolve("docs/b.md"))).isEqualTo("feature b");
        assertThat(git.status().call().getConflicting()).isEmpty();
        assertThat(call("GET", ops + "/status", null, 200).get("readyToComplete").asBoolean()).isTrue();
    }

    @Test
    void completesMergeOnlyWhenAllResolvedAndAbortsAnother() throws Exception {
        String ops = "/operations/" + call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409).get("operationId").asText();
        call("POST", ops + "/files/docs%2Fb.md/resolve", "{\"strategy\":\"OURS\"}", 200);
        // Completing with one of two files resolved is refused with 409, and the body reports the
        // progress.
        assertThat(call("POST", ops + "/complete", null, 409).get("resolvedFiles").asInt()).isEqualTo(1);

        // docs/b.md was already resolved as OURS, so only a.md takes feature's content. The result
        // is a two-parent merge commit whose message has no '#' comment lines.
        call("POST", ops + "/resolve-all", "{\"strategy\":\"THEIRS\"}", 200);
        JsonNode done = call("POST", ops + "/complete", null, 200);
        RevCommit merge = git.log().setMaxCount(1).call().iterator().next();
        assertThat(done.get("commitHash").asText()).isEqualTo(merge.name());
        assertThat(merge.getParentCount()).isEqualTo(2);
        assertThat(merge.getFullMessage()).isEqualTo("Merge branch 'feature' into main").doesNotContain("#");
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("feature a");
        assertThat(Files.readString(dir.resolve("docs/b.md"))).isEqualTo("main b");
        assertThat(call("GET", "/active", null, 200).get("active").asBoolean()).isFalse();
        // A completed operation is no longer found.
        call("GET", ops, null, 404);

        // Drops the merge commit to return main to its earlier tip, so the same conflicting merge
        // can start again and be aborted after a partial resolution.
        git.reset().setRef("HEAD~1").setMode(ResetCommand.ResetType.HARD).call();
        ObjectId before = head();
        String abort = "/operations/" + call("POST", "/merge", "{\"sourceBranch\":\"feature\"}", 409).get("operationId").asText();
        call("POST", abort + "/files/a.md/resolve", "{\"strategy\":\"THEIRS\"}", 200);
        call("POST", abort + "/abort", null, 200);
        assertThat(head()).isEqualTo(before);
        assertThat(git.getRepository().getRepositoryState()).isEqualTo(RepositoryState.SAFE);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("main a");
    }

    @Test
    void rebaseOfTwoCommitsStopsTwiceThenCompletes() throws Exception {
        git.checkout().setName("feature").call();
        // In the rebase, feature's first commit is replayed first and changes only a.md, so only
        // a.md conflicts at step 1 of 2.
        JsonNode op = call("POST", "/rebase", "{\"upstream\":\"main\"}", 409);
        String ops = "/operations/" + op.get("operationId").asText();
        assertThat(op.get("type").asText()).isEqualTo("REBASE");
        assertThat(op.get("targetBranch").asText()).isEqualTo("feature");
        assertThat(op.get("currentCommit").asInt()).isEqualTo(1);
        assertThat(op.get("totalCommits").asInt()).isEqualTo(2);
        assertThat(op.get("conflicts").findValuesAsText("path")).containsExactly("a.md");

        call("POST", ops + "/resolve-all", "{\"strategy\":\"THEIRS\"}", 200);
        // Completing step 1 replays the second commit under the same operation id, which stops at
        // 409 on docs/b.md with resolvedFiles back to 0.
        JsonNode second = call("POST", ops + "/complete", null, 409);
        assertThat(second.get("operationId").asText()).isEqualTo(op.get("operationId").asText());
        assertThat(second.get("currentCommit").asInt()).isEqualTo(2);
        assertThat(second.get("resolvedFiles").asInt()).isZero();
        assertThat(second.get("conflicts").findValuesAsText("path")).containsExactly("docs/b.md");

        call("POST", ops + "/resolve-all", "{\"strategy\":\"THEIRS\"}", 200);
        call("POST", ops + "/complete", null, 200);
        assertThat(git.getRepository().getBranch()).isEqualTo("feature");
        assertThat(git.getRepository().getRepositoryState()).isEqualTo(RepositoryState.SAFE);
        // main's tip is now in feature's history. docs/b.md holding "feature b" shows that THEIRS
        // means the replayed commit during a rebase.
        assertThat(git.log().call()).extracting(RevCommit::getId).contains(git.getRepository().resolve("main"));
        assertThat(Files.readString(dir.resolve("docs/b.md"))).isEqualTo("feature b");
    }

    @Test
    void abortOfRebuiltRebaseRestoresBranch() throws Exception {
        git.checkout().setName("feature").call();
        ObjectId before = head();
        call("POST", "/rebase", "{\"upstream\":\"main\"}", 409);
        // After clearing, the rebase is rebuilt from repository state: source is the upstream main
        // and target is the branch being rebased.
        registry.clearActive();
        JsonNode rebuilt = call("GET", "/active", null, 200).get("operation");
        assertThat(rebuilt.get("type").asText()).isEqualTo("REBASE");
        assertThat(rebuilt.get("sourceBranch").asText()).isEqualTo("main");
        assertThat(rebuilt.get("targetBranch").asText()).isEqualTo("feature");

        call("POST", "/operations/" + rebuilt.get("operationId").asText() + "/abort", null, 200);
        assertThat(git.getRepository().getBranch()).isEqualTo("feature");
        assertThat(head()).isEqualTo(before);
        assertThat(git.getRepository().getRepositoryState()).isEqualTo(RepositoryState.SAFE);
        assertThat(Files.readString(dir.resolve("a.md"))).isEqualTo("feature a");
    }

    /**
     * Takes path/content pairs, so an odd count runs past the array end. Parent directories are
     * created for paths like docs/b.md, and the commit message uses the first path.
     */
    private void commit(String... pathsAndContents) throws Exception {
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path file = dir.resolve(pathsAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndContents[i + 1]);
            git.add().addFilepattern(pathsAndContents[i]).call();
        }
        git.commit().setMessage("change " + pathsAndContents[0]).call();
    }

    private ObjectId head() throws Exception {
        return git.getRepository().resolve("HEAD");
    }

    private JsonNode call(String method, String path, String json, int expectedStatus) throws Exception {
        // The JSON content type is sent even with an empty body. The status assertion's
        // description carries the response body so a mismatch shows what the server returned.
        // Every call parses the reply as JSON, including 404s.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/git/conflicts" + path))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).as(method + " " + path + " -> " + response.body()).isEqualTo(expectedStatus);
        return mapper.readTree(response.body());
    }
}
