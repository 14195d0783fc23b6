/*
 * Holds the string keys that look up error texts, grouped by area: git repositories, task links,
 * branch deletion, hunk revert, feedback and tracker settings. The keys are passed to exceptions
 * or to MessageHelper, which turns them into localized messages. For example,
 * FeedbackExceptionHandler passes FEEDBACK_FILES_TOO_LARGE to a FeedbackException that it builds
 * for an oversized upload. The class holds only constants and cannot be instantiated.
 */
package pro.drarinia.axenapi.web.exception;

/**
 * Ключи сообщений об ошибках.
 */
public final class ErrorMessageKeys {

    /**
     * The private constructor blocks `new` from outside the class. The throw also makes any
     * reflective call to it fail.
     */
    private ErrorMessageKeys() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Each value is the exact key that is looked up, so changing a value breaks message lookup for
     * every exception that uses it.
     */
    public static final String GIT_INVALID_URL =
        "axenapi.error.git.invalid.url";

    public static final String GIT_URL_DUPLICATE =
        "axenapi.error.git.url.duplicate";

    public static final String GIT_LOCALPATH_DUPLICATE =
        "axenapi.error.git.localpath.duplicate";

    public static final String GIT_REPO_PATH_NOT_EXISTS =
        "axenapi.error.git.repo.path.not.exists";

    public static final String GIT_REPO_PATH_NOT_DIRECTORY =
        "axenapi.error.git.repo.path.not.directory";

    public static final String GIT_REPO_PATH_INVALID =
        "axenapi.error.git.repo.path.invalid";

    public static final String GIT_REPO_PATH_EMPTY =
        "axenapi.error.git.repo.path.empty";

    public static final String GIT_NO_CREDENTIALS =
        "axenapi.error.git.no.credentials";

    public static final String GIT_FILE_NOT_FOUND =
        "axenapi.error.git.file.not.found";

    /**
     * These two conflict keys use the prefix axenapi.resp.error rather than axenapi.error, so a
     * search or rename by prefix must cover both forms.
     */
    public static final String GIT_CONFLICT_OPERATION_NOT_FOUND =
        "axenapi.resp.error.git.conflict.operation.not.found";

    public static final String GIT_CONFLICT_FILE_NOT_FOUND =
        "axenapi.resp.error.git.conflict.file.not.found";

    public static final String GIT_REV_NOT_FOUND =
        "axenapi.error.git.rev.not.found";

    public static final String GIT_REV_PARAM_REQUIRED =
        "axenapi.error.git.rev.param.required";

    /**
     * This is the only key in the group whose name starts with ERROR_. The key itself still uses
     * the shared axenapi.error prefix.
     */
    public static final String ERROR_SYNC_DOC_INDEX =
        "axenapi.error.sync.doc.index";

    public static final String TRACKER_TASK_LINK_PARAMS_INCOMPLETE =
        "axenapi.error.tracker.task.link.params.incomplete";

    public static final String TRACKER_TASK_LINK_TYPE_INVALID =
        "axenapi.error.tracker.task.link.type.invalid";

    public static final String TRACKER_TASK_LINK_TYPE_UNSUPPORTED =
        "axenapi.error.tracker.task.link.type.unsupported";

    public static final String TRACKER_TASK_LINK_FAILED =
        "axenapi.error.tracker.task.link.failed";

    public static final String TRACKER_TASK_LINK_TYPE_NOT_ALLOWED_FOR_ISSUE =
        "axenapi.error.tracker.task.link.type.not.allowed.for.issue";

    public static final String TRACKER_CUSTOM_FIELD_REQUIRED_MISSING =
        "axenapi.error.tracker.custom.field.required.missing";

    public static final String TRACKER_CUSTOM_FIELD_UNKNOWN =
        "axenapi.error.tracker.custom.field.unknown";

    public static final String GIT_REPO_SAFETY_CHECK_FAILED =
        "axenapi.error.git.repo.safety.check.failed";

    /**
     * The branch deletion keys separate four cases: a bad request, an unmerged branch, the current
     * branch, and a failed remote delete.
     */
    public static final String BRANCH_DELETE_INVALID_REQUEST =
        "axenapi.error.branch.delete.invalid.request";

    public static final String BRANCH_DELETE_NOT_MERGED =
        "axenapi.error.branch.delete.not.merged";

    public static final String BRANCH_DELETE_CURRENT_BRANCH =
        "axenapi.error.branch.delete.current.branch";

    public static final String BRANCH_DELETE_REMOTE_FAILED =
        "axenapi.error.branch.delete.remote.failed";

    /**
     * The revert keys cover a revert blocked by a merge or rebase, hunks with no file path, a file
     * absent from HEAD, and a bad hunk range.
     */
    public static final String GIT_REVERT_BLOCKED_MERGE_REBASE =
        "axenapi.error.git.revert.blocked.merge.rebase";

    public static final String GIT_REVERT_HUNKS_WITHOUT_PATH =
        "axenapi.error.git.revert.hunks.without.path";

    public static final String GIT_REVERT_FILE_NOT_IN_HEAD =
        "axenapi.error.git.revert.file.not.in.head";

    public static final String GIT_REVERT_INVALID_HUNK_RANGE =
        "axenapi.error.git.revert.invalid.hunk.range";

    /**
     * Feedback keys are carried by FeedbackException as its messageKey. Its handler resolves them
     * with the exception's messageArgs when any are present.
     */
    public static final String FEEDBACK_DESCRIPTION_TOO_SHORT =
        "axenapi.error.feedback.description.too.short";

    public static final String FEEDBACK_DESCRIPTION_TOO_LONG =
        "axenapi.error.feedback.description.too.long";

    public static final String FEEDBACK_INVALID_FILE_TYPE =
        "axenapi.error.feedback.invalid.file.type";

    public static final String FEEDBACK_TOO_MANY_FILES =
        "axenapi.error.feedback.too.many.files";

    public static final String FEEDBACK_FILE_TOO_LARGE =
        "axenapi.error.feedback.file.too.large";

    /**
     * FeedbackExceptionHandler uses this key when a multipart upload to the feedback submit path
     * exceeds the limit. It answers with status 413 and code FILES_TOO_LARGE, and uses no message
     * arguments.
     */
    public static final String FEEDBACK_FILES_TOO_LARGE =
        "axenapi.error.feedback.files.too.large";

    public static final String FEEDBACK_CONTEXT_INVALID_JSON =
        "axenapi.error.feedback.context.invalid.json";

    public static final String FEEDBACK_CONTEXT_TOO_LARGE =
        "axenapi.error.feedback.context.too.large";

    public static final String FEEDBACK_RATE_LIMIT_EXCEEDED =
        "axenapi.error.feedback.rate.limit.exceeded";

    public static final String FEEDBACK_TRACKER_UNAVAILABLE =
        "axenapi.error.feedback.tracker.unavailable";

    public static final String FEEDBACK_VIRUS_DETECTED =
        "axenapi.error.feedback.virus.detected";

    /**
     * These tracker keys are separate from the task-link keys above, which start with
     * TRACKER_TASK_LINK.
     */
    public static final String TRACKER_NOT_FOUND =
        "axenapi.error.tracker.not.found";

    public static final String TRACKER_DUPLICATE =
        "axenapi.error.tracker.duplicate";

    public static final String TRACKER_HAS_LINKED_REPOSITORIES =
        "axenapi.error.tracker.has.linked.repositories";

    public static final String TRACKER_INVALID_REQUEST =
        "axenapi.error.tracker.invalid.request";

    public static final String TRACKER_NOT_ACTIVE =
        "axenapi.error.tracker.not.active";

    /**
     * NO_ACTIVE is a different key from NOT_ACTIVE above, and the two differ by a single word, so
     * check which one is meant before using either.
     */
    public static final String TRACKER_NO_ACTIVE =
        "axenapi.error.tracker.no.active";

    public static final String TRACKER_AMBIGUOUS =
        "axenapi.error.tracker.ambiguous";

    public static final String YANDEX_TRACKER_TASK_STATUS_INVALID =
        "axenapi.error.yandex.tracker.task.status.invalid";
}
