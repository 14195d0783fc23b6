/*
 * Exercises the application's git HTTP endpoints end to end against real repositories on disk.
 * Each test seeds a bare repository under tmp/remote/group with its own working seed clone, then
 * registers and activates it through /git and lets the server clone it under the redirected
 * user.home. The tests then drive branch, commit, diff, merge and merge-request calls and check
 * both the HTTP answers and the resulting repository state through JGit. The gitlab process is
 * started once per class, and every clone lands in tmp/home/AxenAPI/documentations/<name>. Before
 * each test the gitrepo table is emptied and an interceptor starts collecting
 * /topic/repository.update payloads, which is removed again after the test.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.support.AbstractSubscribableChannel;
import org.springframework.messaging.support.ChannelInterceptor;

import pro.drarinia.axenapi.web.support.StubProcess;

/**
 * Git jobs through HTTP against a bare repository served by the GitLab stand-in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GitApiTest {

    @TempDir
    static Path tmp;
    /**
     * Started once in startGitLab with tmp/remote as its argument; url(name) builds on its base
     * URL with /group/<name>, the same layout seed uses for remote/group/<name>.git.
     */
    static StubProcess gitlab;
    /**
     * The user.home value from before the override, kept so stopGitLab can put it back for
     * whatever runs later in the same JVM.
     */
    static String previousHome;

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ObjectMapper objectMapper;
    /**
     * Looked up by bean name, so the interceptor attached to it sees what the application sends
     * towards subscribed destinations such as /topic/repository.update.
     */
    @Autowired
    @Qualifier("brokerChannel")
    AbstractSubscribableChannel brokerChannel;

    /** Payloads announced on /topic/repository.update. */
    final List<String> repositoryUpdates = new CopyOnWriteArrayList<>();
    /**
     * Records only messages whose destination header is /topic/repository.update and lets every
     * message through unchanged. The payload is cast to byte[], so a payload of any other type
     * would make preSend throw. repositoryUpdates is a CopyOnWriteArrayList so adding from the
     * sending thread and reading from the test never needs extra locking.
     */
    final ChannelInterceptor updatesCapture = new ChannelInterceptor() {
        @Override
        public Message<?> preSend(Message<?> message, MessageChannel channel) {
            if ("/topic/repository.update".equals(SimpMessageHeaderAccessor.getDestination(message.getHeaders()))) {
                repositoryUpdates.add(new String((byte[]) message.getPayload()));
            }
            // Returning the same message keeps normal delivery to subscribers; returning null from
            // preSend would stop the send.
            return message;
        }
    };

    @BeforeAll
    static void startGitLab() throws Exception {
        previousHome = System.getProperty("user.home");
        // Every localPath and clone path asserted below is built from tmp/home, so these
        // assertions depend on the server resolving its clone root from this overridden value.
        System.setProperty("user.home", Files.createDirectories(tmp.resolve("home")).toString());
        // The second argument is the directory the gitlab process serves; seed creates each bare
        // repository at remote/group/<name>.git inside it, matching url(name).
        gitlab = StubProcess.start("GitLabStub.java", Files.createDirectories(tmp.resolve("remote")).toString());
    }

    @AfterAll
    static void stopGitLab() {
        gitlab.close();
        // Restored after closing the process so later classes see the original home directory
        // again.
        System.setProperty("user.home", previousHome);
    }

    @BeforeEach
    void clean() {
        // Emptying gitrepo means each test starts with no registered or active repository, which
        // rejectsUnknownRepositoryMissingCloneAndMissingCredentials depends on for its NOT_CLONED
        // and 404 answers; files left under tmp are not removed.
        jdbcTemplate.update("delete from gitrepo");
        // The interceptor belongs to this test instance, so it is attached here and detached in
        // stopCapture; otherwise an earlier instance's list would keep receiving messages from
        // later tests.
        brokerChannel.addInterceptor(updatesCapture);
    }

    @AfterEach
    void stopCapture() {
        brokerChannel.removeInterceptor(updatesCapture);
    }

    @Test
    void registersListsUpdatesActivatesAndDeletesRepositories() throws Exception {
        seed("reg");
        // The URL is sent with a .git suffix, and the next assertions show it stored without it;
        // localPath is the clone root plus the repository name, and a fresh registration starts
        // disabled.
        JsonNode repo = json(call(HttpMethod.POST, "/git", Map.of("url", url("reg") + ".git", "token", "t1")), 200);
        String id = repo.get("id").asText();
        assertThat(repo.get("url").asText()).isEqualTo(url("reg"));
        assertThat(repo.get("localPath").asText()).isEqualTo(tmp.resolve("home/AxenAPI/documentations/reg").toString());
        assertThat(repo.get("enabled").asBoolean()).isFalse();

        // Exactly one id is listed because clean emptied the table before this test.
        assertThat(json(call(HttpMethod.GET, "/git", null), 200).findValuesAsText("id")).containsExactly(id);
        // the token is stored, and no answer shows it
        assertThat(json(call(HttpMethod.PUT, "/git/" + id, Map.of("token", "t2")), 200).get("token").isNull()).isTrue();
        // Reads the column directly to prove the PUT replaced t1 with t2, since the HTTP answers
        // always come back with a null token.
        assertThat(jdbcTemplate.queryForObject("select token from gitrepo where id = ?", String.class, id)).isEqualTo("t2");
        assertThat(json(call(HttpMethod.GET, "/git", null), 200).findValues("token")).allMatch(JsonNode::isNull);

        JsonNode activated = json(call(HttpMethod.PATCH, "/git/" + id + "/enabled/true", null), 200);
        assertThat(activated.get("repositoryId").asText()).isEqualTo(id);
        // wasCloned is false here because a repository registered by URL has nothing on disk yet
        // when it is activated.
        assertThat(activated.get("wasCloned").asBoolean()).isFalse();
        seed("reg2");
        // Surrounding spaces and the .git suffix are both dropped, as the stored url on the next
        // line shows.
        JsonNode secondRepo = json(call(HttpMethod.POST, "/git", Map.of("url", " " + url("reg2") + ".git ", "token", "t")), 200);
        assertThat(secondRepo.get("url").asText()).isEqualTo(url("reg2"));
        String second = secondRepo.get("id").asText();
        // Activating a second repository reports the first as previousActiveRepository, and the
        // first is then read back as disabled, so only one repository stays enabled.
        assertThat(json(call(HttpMethod.PATCH, "/git/" + second + "/enabled/true", null), 200)
                .get("previousActiveRepository").asText()).isEqualTo(id);
        assertThat(json(call(HttpMethod.GET, "/git/" + id, null), 200).get("enabled").asBoolean()).isFalse();

        json(call(HttpMethod.DELETE, "/git/" + id, null), 200);
        json(call(HttpMethod.GET, "/git/" + id, null), 404);
        // invalid URL and duplicate URL
        json(call(HttpMethod.POST, "/git", Map.of("url", "ftp://host/group/x.git", "token", "t")), 400);
        // Rejected as a duplicate even though it carries .git and the stored reg2 url does not, so
        // duplicates are detected after the URL is normalised.
        json(call(HttpMethod.POST, "/git", Map.of("url", url("reg2") + ".git", "token", "t")), 400);

        // a repository added by path without a remote is activated where it stands
        Path own = tmp.resolve("own");
        Git.init().setInitialBranch("main").setDirectory(own.toFile()).call().close();
        String ownId = json(call(HttpMethod.POST, "/git", Map.of("path", own.toString())), 200).get("id").asText();
        // Unlike the URL case above, activation of a repository registered by path answers
        // wasCloned true, and its existing .git directory is left in place.
        assertThat(json(call(HttpMethod.PATCH, "/git/" + ownId + "/enabled/true", null), 200).get("wasCloned").asBoolean())
                .isTrue();
        assertThat(own.resolve(".git")).isDirectory();
    }

    @Test
    void clonesActiveRepositoryAndReportsInfoAndSafety() throws Exception {
        seed("info");
        String id = register("info");
        Path clone = tmp.resolve("home/AxenAPI/documentations/info");
        // register has already activated and cloned the repository, so doc.md from the seed's main
        // branch is present.
        assertThat(Files.readString(clone.resolve("doc.md"))).startsWith("line1");
        // A second clone request for an already cloned active repository still answers 200, with
        // the clone path as a plain-text body.
        assertThat(call(HttpMethod.POST, "/cloneDocumentation", null).getBody()).isEqualTo(clone.toString());

        JsonNode info = json(call(HttpMethod.GET, "/git/" + id + "/info", null), 200);
        assertThat(info.get("hasLocalRepository").asBoolean()).isTrue();
        // isSync is true right after cloning because the clone has no commits or changes of its
        // own.
        assertThat(info.get("isSync").asBoolean()).isTrue();
        assertThat(info.get("repositoryName").asText()).isEqualTo("info");
        assertThat(info.get("localRepositoryPath").asText()).isEqualTo(clone.toString());
        // This endpoint takes no id and answers for the active repository, here the one just
        // registered.
        assertThat(json(call(HttpMethod.GET, "/documentation/git/info", null), 200).get("repositoryId").asText()).isEqualTo(id);

        assertThat(call(HttpMethod.GET, "/git/" + id + "/info/isSafe", null).getBody()).isEqualTo("true");
        Files.writeString(clone.resolve("doc.md"), "dirty\n");
        // A modified tracked file is enough to turn isSafe to false; the body is the bare text
        // true or false.
        assertThat(call(HttpMethod.GET, "/git/" + id + "/info/isSafe", null).getBody()).isEqualTo("false");
    }

    @Test
    void listsChecksOutCreatesPushesAndDeletesBranches() throws Exception {
        Git seed = seed("branches");
        register("branches");
        JsonNode branches = json(call(HttpMethod.GET, "/git/branches", null), 200);
        // Matches serialized JSON text, so it depends on the field order name, current,
        // remoteStatus. main is the checked-out local branch, and feature exists only as a
        // remote-tracking branch after the clone.
        assertThat(branches.toString()).contains("\"name\":\"main\",\"current\":true,\"remoteStatus\":\"LOCAL\"",
                "\"name\":\"feature\",\"current\":false,\"remoteStatus\":\"REMOTE\"");

        // Checkout is a GET; the result is confirmed by opening the server's clone with JGit and
        // by a BRANCH_SWITCH update on the topic.
        json(call(HttpMethod.GET, "/git/checkout/feature", null), 200);
        try (Git local = localGit("branches")) {
            assertThat(local.getRepository().getBranch()).isEqualTo("feature");
        }
        assertThat(repositoryUpdates).anyMatch(u -> u.contains("BRANCH_SWITCH"));

        json(call(HttpMethod.GET, "/git/checkout/topic/create", null), 200);
        // The same create call a second time fails with 400 because topic now exists.
        json(call(HttpMethod.GET, "/git/checkout/topic/create", null), 400);
        json(call(HttpMethod.POST, "/git/push/topic", null), 200);
        // lsRemote reads the bare repository directly, so the pushed branch is visible without a
        // fetch.
        assertThat(remoteBranches(seed)).contains("refs/heads/topic");

        JsonNode deleted = json(call(HttpMethod.DELETE, "/git/branches",
                Map.of("branchName", "topic", "deleteMode", "LOCAL_AND_REMOTE", "force", true)), 200);
        // topic is the current branch after the create call, so deleting it reports a switch to
        // main, and LOCAL_AND_REMOTE also removes it from the bare repository.
        assertThat(deleted.get("switchedFromDeletedBranch").asBoolean()).isTrue();
        assertThat(deleted.get("checkoutBranch").asText()).isEqualTo("main");
        assertThat(deleted.get("remoteDeleted").asBoolean()).isTrue();
        assertThat(remoteBranches(seed)).doesNotContain("refs/heads/topic");
        // the current branch cannot be deleted when there is no other branch to switch to
        json(call(HttpMethod.DELETE, "/git/branches", Map.of("branchName", "main", "deleteMode", "LOCAL")), 409);
    }

    @Test
    void stagesCommitsPushesAndPullsWithRebase() throws Exception {
        Git seed = seed("commit");
        register("commit");
        Path clone = tmp.resolve("home/AxenAPI/documentations/commit");
        // new.md is untracked until addDocumentation stages it by its path relative to the clone.
        Files.writeString(clone.resolve("new.md"), "new page\n");
        json(call(HttpMethod.POST, "/addDocumentation?docPath=new.md", null), 200);
        // 201 marks a commit that was made; the repeated commit below, with nothing staged,
        // answers 200 with a positive code instead.
        assertThat(call(HttpMethod.POST, "/commitDocumentation", Map.of("message", "Add page")).getStatusCode().value())
                .isEqualTo(201);
        assertThat(json(call(HttpMethod.POST, "/commitDocumentation", Map.of("message", "again")), 200).get("code").asInt())
                .isPositive();
        json(call(HttpMethod.POST, "/git/push/main", null), 200);
        // remoteHead fetches into the seed first, so this reads the commit the server just pushed.
        assertThat(remoteHead(seed, "main").getFullMessage()).isEqualTo("Add page");

        Files.createDirectories(clone.resolve("dir"));
        Files.writeString(clone.resolve("dir/page.md"), "page\n");
        HttpHeaders text = new HttpHeaders();
        text.setContentType(MediaType.TEXT_PLAIN);
        // This endpoint takes the directory name as a text/plain body, so it bypasses call, which
        // always sends JSON.
        assertThat(rest.exchange("/addDocumentationDirectory", HttpMethod.POST, new HttpEntity<>("dir", text), String.class)
                .getStatusCode().value()).isEqualTo(200);
        // The remote's main holds dir/page.md after this single call, with no separate commit or
        // push request made by the test.
        assertThat(readRemote(seed, "main", "dir/page.md")).isEqualTo("page\n");

        // The seed's main is behind the server's pushes, so it pulls first; pushing without this
        // would be rejected as non-fast-forward.
        seed.pull().call();
        commitFile(seed, "remote.md", "from remote\n");
        seed.push().call();
        // Brings remote.md into the clone and broadcasts a PULL update.
        json(call(HttpMethod.POST, "/git/update", null), 200);
        assertThat(Files.readString(clone.resolve("remote.md"))).isEqualTo("from remote\n");
        assertThat(repositoryUpdates).anyMatch(u -> u.contains("PULL"));
    }

    @Test
    void mergesAndRebasesOtherBranchesAndAbortsConflictingMerge() throws Exception {
        Git seed = seed("merge");
        register("merge");
        Path clone = tmp.resolve("home/AxenAPI/documentations/merge");
        // a branch that appeared on the remote after the clone
        seed.checkout().setCreateBranch(true).setName("late").setStartPoint("main").call();
        commitFile(seed, "late.md", "late\n");
        seed.push().add("late").call();
        seed.checkout().setCreateBranch(true).setName("ahead").setStartPoint("main").call();
        commitFile(seed, "ahead.md", "ahead\n");
        seed.push().add("ahead").call();

        // Fetches late and ahead so the clone knows them before they are named below.
        json(call(HttpMethod.POST, "/git/update", null), 200);
        // a branch ahead of the current one fast-forwards it
        assertThat(json(call(HttpMethod.POST, "/git/rebase/ahead", null), 200).get("status").asText()).isEqualTo("SUCCESS");
        assertThat(clone.resolve("ahead.md")).exists();
        // late has diverged from main after the fast-forward, yet the merge still reports SUCCESS
        // and brings late.md.
        assertThat(json(call(HttpMethod.POST, "/git/merge/late", null), 200).get("status").asText()).isEqualTo("SUCCESS");
        assertThat(clone.resolve("late.md")).exists();
        // feature was pushed by seed before the clone and differs from main, so main's commits are
        // replayed onto it and feature.md appears.
        assertThat(json(call(HttpMethod.POST, "/git/rebase/feature", null), 200).get("status").asText()).isEqualTo("SUCCESS");
        assertThat(clone.resolve("feature.md")).exists();
        // a branch the current one already contains
        assertThat(json(call(HttpMethod.POST, "/git/rebase/feature", null), 200).get("status").asText()).isEqualTo("SUCCESS");
        json(call(HttpMethod.POST, "/git/merge/absent", null), 400);
        // a branch pushed after the last fetch
        seed.checkout().setCreateBranch(true).setName("later").setStartPoint("main").call();
        commitFile(seed, "later.md", "later\n");
        seed.push().add("later").call();
        // later was pushed after the last /git/update, and the rebase still succeeds, so the
        // branch does not have to be fetched by an earlier call.
        assertThat(json(call(HttpMethod.POST, "/git/rebase/later", null), 200).get("status").asText()).isEqualTo("SUCCESS");
        assertThat(clone.resolve("later.md")).exists();

        seed.checkout().setCreateBranch(true).setName("conflict").setStartPoint("main").call();
        commitFile(seed, "doc.md", "line1\nremote\n");
        seed.push().add("conflict").call();
        // conflict and the local commit both rewrite the second line of doc.md, one to remote and
        // one to local, so merging them cannot succeed.
        Files.writeString(clone.resolve("doc.md"), "line1\nlocal\n");
        json(call(HttpMethod.POST, "/addDocumentation?docPath=doc.md", null), 200);
        call(HttpMethod.POST, "/commitDocumentation", Map.of("message", "local change"));
        // A conflicting merge answers 405 with the conflicting text in the message; the following
        // checks show the merge was aborted, leaving state SAFE and the local content in place.
        JsonNode conflict = json(call(HttpMethod.POST, "/git/merge/conflict", null), 405);
        assertThat(conflict.get("message").asText()).contains("<<<<<<<", "local", "remote");
        try (Git local = localGit("merge")) {
            assertThat(local.getRepository().getRepositoryState()).isEqualTo(RepositoryState.SAFE);
        }
        assertThat(Files.readString(clone.resolve("doc.md"))).isEqualTo("line1\nlocal\n");
        // a rebase stopped by conflicting lines is aborted the same way
        json(call(HttpMethod.POST, "/git/rebase/conflict", null), 500);
        try (Git local = localGit("merge")) {
            assertThat(local.getRepository().getRepositoryState()).isEqualTo(RepositoryState.SAFE);
            assertThat(local.getRepository().getBranch()).isEqualTo("main");
        }
        assertThat(Files.readString(clone.resolve("doc.md"))).isEqualTo("line1\nlocal\n");
    }

    @Test
    void reportsChangesDiffsStatusAndRevertsFilesAndHunks() throws Exception {
        seed("diff");
        register("diff");
        Path clone = tmp.resolve("home/AxenAPI/documentations/diff");
        // A fresh clone reports CLEAN.
        assertThat(call(HttpMethod.GET, "/documentation/status", null).getBody()).isEqualTo("CLEAN");
        Files.writeString(clone.resolve("doc.md"), "line1\nLINE2\nline3\nline4\nLINE5\n");
        Files.writeString(clone.resolve("untracked.md"), "u\n");

        JsonNode changed = json(call(HttpMethod.GET, "/git/changedFiles", null), 200);
        assertThat(changed.get("modified").toString()).contains("doc.md");
        assertThat(changed.get("untracked").toString()).contains("untracked.md");
        assertThat(call(HttpMethod.GET, "/documentation/status", null).getBody()).isEqualTo("CHANGED");
        JsonNode diff = json(call(HttpMethod.GET, "/git/diff/doc.md", null), 200);
        assertThat(diff.get("lineChanges")).hasSize(2);
        assertThat(diff.get("diff").asText()).contains("-line2\n+LINE2\n");

        // Reverting the range 2 to 2 touches only the first change: LINE2 goes back to line2 while
        // LINE5 stays.
        JsonNode hunk = json(call(HttpMethod.POST, "/git/revert",
                Map.of("path", "doc.md", "hunks", List.of(Map.of("startLine", 2, "endLine", 2)))), 200);
        assertThat(hunk.get("status").asText()).isEqualTo("OK");
        assertThat(Files.readString(clone.resolve("doc.md"))).isEqualTo("line1\nline2\nline3\nline4\nLINE5\n");
        // a hunk outside every change restores nothing, a malformed range is rejected
        JsonNode outside = json(call(HttpMethod.POST, "/git/revert",
                Map.of("path", "doc.md", "hunks", List.of(Map.of("startLine", 40, "endLine", 45)))), 200);
        // The file has five lines, so 40 to 45 overlaps no change; the call still answers 200, but
        // with PARTIAL and zero restored hunks.
        assertThat(outside.get("status").asText()).isEqualTo("PARTIAL");
        assertThat(outside.get("restoredHunks").asInt()).isZero();
        // startLine 3 is after endLine 1, so the range is rejected with 400.
        json(call(HttpMethod.POST, "/git/revert",
                Map.of("path", "doc.md", "hunks", List.of(Map.of("startLine", 3, "endLine", 1)))), 400);

        // An empty body restores whole files; doc.md returns to its committed five lines and the
        // status goes back to CLEAN.
        assertThat(json(call(HttpMethod.POST, "/git/revert", Map.of()), 200).get("restoredFiles").toString()).contains("doc.md");
        assertThat(Files.readString(clone.resolve("doc.md"))).isEqualTo("line1\nline2\nline3\nline4\nline5\n");
        assertThat(call(HttpMethod.GET, "/documentation/status", null).getBody()).isEqualTo("CLEAN");
    }

    @Test
    void comparesRevisionsAndOneFileBetweenThem() throws Exception {
        seed("compare");
        register("compare");
        JsonNode compare = json(call(HttpMethod.GET, "/git/compare?source=main&target=feature", null), 200);
        // main and feature differ by one commit that only adds feature.md, so exactly one change
        // of type ADDED is expected.
        assertThat(compare.get("totalChanges").asInt()).isEqualTo(1);
        assertThat(compare.get("files").get(0).get("filePath").asText()).isEqualTo("feature.md");
        assertThat(compare.get("files").get(0).get("changeType").asText()).isEqualTo("ADDED");
        // The per-file diff between two revisions is just the added line, with no header lines.
        assertThat(json(call(HttpMethod.GET, "/git/diff/feature.md?source=main&target=feature", null), 200)
                .get("diff").asText()).isEqualTo("+feature\n");
        // Omitting target is rejected with 400.
        json(call(HttpMethod.GET, "/git/compare?source=main", null), 400);
    }

    @Test
    void pushesBranchAndCreatesOrReusesMergeRequestOnGitLab() throws Exception {
        Git seed = seed("mr");
        register("mr");
        // Creates and switches to docs-update, so the commit below lands on that branch rather
        // than on main.
        json(call(HttpMethod.GET, "/git/checkout/docs-update/create", null), 200);
        Files.writeString(tmp.resolve("home/AxenAPI/documentations/mr/mr.md"), "mr\n");
        json(call(HttpMethod.POST, "/addDocumentation?docPath=mr.md", null), 200);
        call(HttpMethod.POST, "/commitDocumentation", Map.of("message", "MR change"));

        Map<String, String> request = Map.of("title", "Docs update", "targetBranch", "main");
        // The single call pushes docs-update and answers the merge request URL; this is the first
        // merge request on the gitlab process for this repository, hence /1.
        ResponseEntity<String> created = call(HttpMethod.POST, "/createMRDocumentation", request);
        assertThat(created.getStatusCode().value()).as(created.getBody()).isEqualTo(200);
        assertThat(created.getBody()).isEqualTo(url("mr") + "/-/merge_requests/1");
        assertThat(remoteBranches(seed)).contains("refs/heads/docs-update");
        // The identical request answers the same URL, so the open merge request is reused rather
        // than created again.
        assertThat(call(HttpMethod.POST, "/createMRDocumentation", request).getBody()).isEqualTo(created.getBody());

        // the remote branch moved on: the rejected push is reported, no merge request is answered
        seed.fetch().call();
        // Builds a local docs-update from the pushed one, adds other.md and pushes it, so the
        // remote branch now has a commit the server's clone lacks.
        seed.checkout().setCreateBranch(true).setName("docs-update").setStartPoint("origin/docs-update").call();
        commitFile(seed, "other.md", "other\n");
        seed.push().add("docs-update").call();
        Files.writeString(tmp.resolve("home/AxenAPI/documentations/mr/mr.md"), "mr 2\n");
        // mr.md is already tracked from the first commit, so the test makes no addDocumentation
        // call before committing.
        call(HttpMethod.POST, "/commitDocumentation", Map.of("message", "Second change"));
        // The push is rejected as non-fast-forward and the answer is 400 with "pull required",
        // with no merge request URL.
        assertThat(json(call(HttpMethod.POST, "/createMRDocumentation", request), 400).get("message").asText())
                .contains("pull required");
    }

    @Test
    void savesMarkdownIntoTheCloneAndStagesIt() throws Exception {
        seed("md");
        register("md");
        // saveMarkdown is called with an Authorization header; the file path is relative to the
        // clone root.
        ResponseEntity<String> saved = call(HttpMethod.POST, "/saveMarkdown",
                Map.of("markdown", "# Intro\n", "filePath", "guide/intro.md"), "Bearer token");
        assertThat(json(saved, 201).get("filePath").asText()).isEqualTo("guide/intro.md");
        assertThat(Files.readString(tmp.resolve("home/AxenAPI/documentations/md/guide/intro.md"))).isEqualTo("# Intro\n");
        // The saved file appears under added, so saving also staged it.
        assertThat(json(call(HttpMethod.GET, "/git/changedFiles", null), 200).get("added").toString()).contains("guide/intro.md");
        // A path with .. would resolve outside the clone and is rejected with 400.
        json(call(HttpMethod.POST, "/saveMarkdown", Map.of("markdown", "x", "filePath", "../escape.md"), "Bearer token"), 400);
    }

    @Test
    void importsEventGraphFromAnotherRemoteRepository() throws Exception {
        Git other = seed("graph");
        // graph is seeded but never registered; the event graph file is committed on the seed's
        // main and pushed, so the server reads it straight from the remote.
        commitFile(other, "_eventgraph/eventgraph.json", "{\"name\":\"orders\",\"nodes\":[],\"links\":[],\"events\":[]}");
        other.push().call();
        Map<String, String> request = Map.of("repository", url("graph") + ".git", "authType", "TOKEN");
        // authType TOKEN with a bearer header succeeds and answers the graph read from the file,
        // whose name is orders.
        assertThat(json(call(HttpMethod.POST, "/importEventGraphFromRepo", request, "Bearer secret"), 200)
                .get("name").asText()).isEqualTo("orders");
        // no token, no credentials for the remote, unknown repository
        assertThat(json(call(HttpMethod.POST, "/importEventGraphFromRepo", request), 400).get("message").asText())
                .startsWith("Authorization failed");
        // No authType, token or header: the answer is the same Authorization failed error.
        assertThat(json(call(HttpMethod.POST, "/importEventGraphFromRepo", Map.of("repository", url("graph"))), 400)
                .get("message").asText()).startsWith("Authorization failed");
        // A repository that was never seeded fails with 400 even with a token.
        json(call(HttpMethod.POST, "/importEventGraphFromRepo", Map.of("repository", url("absent"), "token", "t")), 400);
    }

    @Test
    void rejectsUnknownRepositoryMissingCloneAndMissingCredentials() throws Exception {
        // 40402 is the error code the answer carries for an unknown repository id.
        assertThat(json(call(HttpMethod.GET, "/git/" + UUID.randomUUID(), null), 404).get("code").asInt())
                .isEqualTo(40402);
        json(call(HttpMethod.GET, "/git/" + UUID.randomUUID() + "/info", null), 404);
        // With no active repository there is nothing to clone, so the call answers 400 and the
        // status reads NOT_CLONED.
        json(call(HttpMethod.POST, "/cloneDocumentation", null), 400);
        assertThat(call(HttpMethod.GET, "/documentation/status", null).getBody()).isEqualTo("NOT_CLONED");

        seed("nocred");
        Path local = tmp.resolve("nocred-local");
        // Cloned straight from the file URI of the bare repository, not through the gitlab URL,
        // and registered by path, so no token is stored for it.
        Git.cloneRepository().setURI(tmp.resolve("remote/group/nocred.git").toUri().toString())
                .setDirectory(local.toFile()).call().close();
        String id = json(call(HttpMethod.POST, "/git", Map.of("path", local.toString())), 200).get("id").asText();
        json(call(HttpMethod.PATCH, "/git/" + id + "/enabled/true", null), 200);
        // Updating this repository fails with 400 and code 40032, the answer for a repository with
        // no credentials for its remote.
        assertThat(json(call(HttpMethod.POST, "/git/update", null), 400).get("code").asInt()).isEqualTo(40032);
    }

    /**
     * Creates the bare remote at remote/group/<name>.git and a seed work tree at tmp/seed-<name>.
     * main gets doc.md with lines line1 to line5, and feature adds feature.md on top. The seed
     * switches back to main before pushing both branches, so the tests' later commitFile and push
     * calls work on main. The returned Git stays open for the test's later pushes and lsRemote
     * calls.
     */
    private Git seed(String name) throws Exception {
        Path bare = tmp.resolve("remote/group/" + name + ".git");
        Git.init().setBare(true).setInitialBranch("main").setDirectory(bare.toFile()).call().close();
        Git seed = Git.init().setInitialBranch("main").setDirectory(tmp.resolve("seed-" + name).toFile()).call();
        // The bare directory's file URL becomes origin, so the seed pushes straight to the
        // directory the gitlab process serves.
        seed.remoteAdd().setName("origin").setUri(new URIish(bare.toUri().toURL())).call();
        commitFile(seed, "doc.md", "line1\nline2\nline3\nline4\nline5\n");
        seed.checkout().setCreateBranch(true).setName("feature").call();
        commitFile(seed, "feature.md", "feature\n");
        seed.checkout().setName("main").call();
        seed.push().setPushAll().call();
        return seed;
    }

    /**
     * Registers through the gitlab URL with the token "secret", enables the repository and clones
     * it, so afterwards the clone is at tmp/home/AxenAPI/documentations/<name> and is the active
     * repository.
     */
    private String register(String name) {
        String id = json(call(HttpMethod.POST, "/git", Map.of("url", url(name) + ".git", "token", "secret")), 200)
                .get("id").asText();
        json(call(HttpMethod.PATCH, "/git/" + id + "/enabled/true", null), 200);
        assertThat(call(HttpMethod.POST, "/cloneDocumentation", null).getStatusCode().value()).isEqualTo(200);
        return id;
    }

    private static void commitFile(Git git, String file, String content) throws Exception {
        Path path = git.getRepository().getWorkTree().toPath().resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, content);
        git.add().addFilepattern(file).call();
        git.commit().setMessage("change " + file).call();
    }

    /**
     * Opens the server's clone directly; callers use try-with-resources so the repository handle
     * is closed after checking it.
     */
    private Git localGit(String name) throws Exception {
        return Git.open(tmp.resolve("home/AxenAPI/documentations/" + name).toFile());
    }

    /**
     * Answers full ref names such as refs/heads/topic by asking the bare remote, without fetching.
     */
    private static List<String> remoteBranches(Git seed) throws Exception {
        return seed.lsRemote().setHeads(true).call().stream().map(r -> r.getName()).toList();
    }

    /**
     * Fetches first so refs/remotes/origin/<branch> reflects the latest push made by the server,
     * then parses that commit.
     */
    private static RevCommit remoteHead(Git seed, String branch) throws Exception {
        seed.fetch().call();
        try (var walk = new RevWalk(seed.getRepository())) {
            return walk.parseCommit(seed.getRepository().resolve("refs/remotes/origin/" + branch));
        }
    }

    private static String readRemote(Git seed, String branch, String file) throws Exception {
        Repository repository = seed.getRepository();
        // Finds the file in the tree of the freshly fetched remote commit and returns its blob
        // contents as text.
        try (var walk = TreeWalk.forPath(repository, file, remoteHead(seed, branch).getTree())) {
            return new String(repository.open(walk.getObjectId(0)).getBytes());
        }
    }

    /**
     * Callers append .git when registering, and the server's answers give this form without the
     * suffix.
     */
    private String url(String name) {
        return gitlab.url() + "/group/" + name;
    }

    private ResponseEntity<String> call(HttpMethod method, String path, Object body) {
        return call(method, path, body, null);
    }

    /**
     * Always sends JSON and adds Authorization only when given. TestRestTemplate does not throw on
     * 4xx or 5xx answers, so callers can assert error statuses.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, Object body, String authorization) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (authorization != null) {
            headers.set("Authorization", authorization);
        }
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    private JsonNode json(ResponseEntity<String> response, int status) {
        // Checks the status before parsing, with the body as the failure description.
        assertThat(response.getStatusCode().value()).as(response.getBody()).isEqualTo(status);
        try {
            // A missing body becomes a null node, and a body that does not parse as JSON becomes a
            // text node below, so callers can still inspect it.
            return response.getBody() == null ? objectMapper.nullNode() : objectMapper.readTree(response.getBody());
        } catch (Exception e) {
            return objectMapper.getNodeFactory().textNode(response.getBody());
        }
    }
}
