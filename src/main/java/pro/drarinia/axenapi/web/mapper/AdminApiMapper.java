/*
 * Turns raw string-keyed maps into tree-entry, branch, commit and repository objects, and turns
 * branch objects into BranchInfo rows. Branch conversion calls commit conversion for the nested
 * "commit" map. The BranchInfo converters then read the commit date that this step parsed. Each
 * map converter copies only keys whose value is non-null, so an absent or null key leaves that
 * field at the target object's default. The mapper keeps no state, and each call returns a new
 * object.
 */
package pro.drarinia.axenapi.web.mapper;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.GitLabTreeEntry;
import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.model.BranchInfo;
import pro.drarinia.axenapi.web.model.GitLabBranch;
import pro.drarinia.axenapi.web.model.GitLabCommit;

/**
 * Маппер для преобразования структур данных в объекты admin API.
 *
 * <p>
 * Обеспечивает маппинг между сырыми данными (Map) и структурированными объектами:
 * элементами файлового дерева, ветками, коммитами и репозиториями.
 * </p>
 *
 * @see pro.drarinia.axenapi.web.entity.GitLabTreeEntry
 */
@Component
@Slf4j
public class AdminApiMapper {


    /**
     * Every value goes through toString, so a number or other non-string value still becomes its
     * string form.
     */
    public GitLabTreeEntry convertToGitLabTreeEntry(final Map<String, Object> map) {
        GitLabTreeEntry entry = new GitLabTreeEntry();

        if (map.get("id") != null) {
            entry.setId(map.get("id").toString());
        }

        if (map.get("name") != null) {
            entry.setName(map.get("name").toString());
        }

        if (map.get("type") != null) {
            entry.setType(map.get("type").toString());
        }

        if (map.get("path") != null) {
            entry.setPath(map.get("path").toString());
        }

        if (map.get("mode") != null) {
            entry.setMode(map.get("mode").toString());
        }

        return entry;
    }

    public GitLabBranch convertToGitLabBranch(final Map<String, Object> map) {
        GitLabBranch branch = new GitLabBranch();

        if (map.get("name") != null) {
            branch.setName(map.get("name").toString());
        }

        // The cast expects a real Boolean; a String value such as "true" throws ClassCastException
        // instead of being parsed.
        if (map.get("merged") != null) {
            branch.setMerged((Boolean) map.get("merged"));
        }

        if (map.get("protected") != null) {
            branch.setProtected((Boolean) map.get("protected"));
        }

        if (map.get("default") != null) {
            branch.setDefault((Boolean) map.get("default"));
        }

        // The nested value must itself be a Map, and it is converted with the same commit rules as
        // a top-level commit.
        if (map.get("commit") != null) {
            branch.setCommit(convertToGitLabCommit((Map<String, Object>) map.get("commit")));
        }

        return branch;
    }

    public GitLabCommit convertToGitLabCommit(final Map<String, Object> map) {
        GitLabCommit commit = new GitLabCommit();

        if (map.get("id") != null) {
            commit.setId(map.get("id").toString());
        }

        if (map.get("short_id") != null) {
            commit.setShortId(map.get("short_id").toString());
        }

        if (map.get("title") != null) {
            commit.setTitle(map.get("title").toString());
        }

        if (map.get("author_name") != null) {
            commit.setAuthorName(map.get("author_name").toString());
        }

        if (map.get("author_email") != null) {
            commit.setAuthorEmail(map.get("author_email").toString());
        }

        // The text must be in ISO-8601 form with an offset such as +03:00. On a parse failure (a
        // DateTimeException) the error is logged, the date stays unset and the rest of the commit
        // is still returned.
        if (map.get("committed_date") != null) {
            try {
                OffsetDateTime offsetDateTime = OffsetDateTime.parse(map.get("committed_date").toString());
                commit.setCommittedDate(offsetDateTime);
            } catch (DateTimeException e) {
                log.warn("Ошибка парсинга даты коммита: {}", e.getMessage());
            }
        }

        return commit;
    }

    public GitRepo convertToGitRepo(final Map<String, Object> map) {
        final GitRepo gitRepo = new GitRepo();

        if (map.get("id") != null) {
            gitRepo.setId(map.get("id").toString());
        }

        if (map.get("name") != null) {
            // The map's "name" key fills the entity's service field, not a name field.
            gitRepo.setService(map.get("name").toString());
        }

        if (map.get("url") != null) {
            gitRepo.setUrl(map.get("url").toString());
        }

        // Matching ignores case, so "documentation" gives DOCUMENTATION. An absent type leaves the
        // type unset, but an unknown value such as "wiki" falls back to CODE.
        if (map.get("type") != null) {
            String typeStr = map.get("type").toString();
            try {
                GitRepoType type = GitRepoType.valueOf(typeStr.toUpperCase());
                gitRepo.setType(type);
            } catch (IllegalArgumentException e) {
                log.warn("Неизвестный тип репозитория: {}", typeStr);
                gitRepo.setType(GitRepoType.CODE);
            }
        }

        // Like the branch flags, this needs a real Boolean and throws ClassCastException for any
        // other type.
        if (map.get("enabled") != null) {
            gitRepo.setEnabled((Boolean) map.get("enabled"));
        }

        return gitRepo;
    }

    /**
     * A single branch is always marked as not current and as REMOTE. The last-commit text is the
     * commit time converted to UTC, so 12:00+03:00 becomes an Instant string ending 09:00Z. If
     * there is no commit or no date, the last-commit field is left unset.
     */
    public BranchInfo convertToBranchInfo(final GitLabBranch gitLabBranch) {
        BranchInfo branchInfo = new BranchInfo();
        branchInfo.setName(gitLabBranch.getName());
        branchInfo.setCurrent(false);
        branchInfo.setRemoteStatus(BranchInfo.RemoteStatusEnum.REMOTE);

        if (gitLabBranch.getCommit() != null && gitLabBranch.getCommit().getCommittedDate() != null) {
            try {
                OffsetDateTime committedDate = gitLabBranch.getCommit().getCommittedDate();
                Instant instant = committedDate.toInstant();
                branchInfo.setLastCommit(instant.toString());
            } catch (DateTimeException exception) {
                log.warn("Ошибка преобразования даты коммита для ветки {}", gitLabBranch.getName());
                branchInfo.setLastCommit(null);
            }
        }

        return branchInfo;
    }

    /**
     * Builds one BranchInfo per input branch, in input order, with the same REMOTE status and UTC
     * last-commit rule as convertToBranchInfo. A null list throws NullPointerException.
     */
    public List<BranchInfo> convertToBranchInfoWithMetadata(
            final List<GitLabBranch> gitLabBranches,
            final String currentBranch,
            final String baseBranch
    ) {
        List<BranchInfo> result = new ArrayList<>();

        for (GitLabBranch gitLabBranch : gitLabBranches) {
            BranchInfo branchInfo = new BranchInfo();
            branchInfo.setName(gitLabBranch.getName());

            // A branch with a null name is never current. When currentBranch is null, no branch
            // matches.
            boolean isCurrent = gitLabBranch.getName() != null
                    && gitLabBranch.getName().equals(currentBranch);
            branchInfo.setCurrent(isCurrent);

            branchInfo.setRemoteStatus(BranchInfo.RemoteStatusEnum.REMOTE);

            if (gitLabBranch.getCommit() != null
                    && gitLabBranch.getCommit().getCommittedDate() != null) {
                try {
                    OffsetDateTime committedDate = gitLabBranch.getCommit().getCommittedDate();
                    Instant instant = committedDate.toInstant();
                    branchInfo.setLastCommit(instant.toString());
                } catch (DateTimeException exception) {
                    log.warn("Ошибка преобразования даты коммита для ветки {}", gitLabBranch.getName());
                    branchInfo.setLastCommit(null);
                }
            }

            result.add(branchInfo);
        }

        return result;
    }
}
