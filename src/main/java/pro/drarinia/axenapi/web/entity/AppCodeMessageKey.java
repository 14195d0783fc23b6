/*
 * Each constant pairs a numeric code with a message key. withArgs attaches message arguments by
 * wrapping the constant and the argument array in an AppCodeMessage. Groups are marked by leading
 * digits: 400xx, 401xx, 404xx, 409xx and 500xx follow the HTTP-status rule, warnings use 600xx and
 * successes 700xx. Keys are written out, not derived from constant names, so renaming a constant
 * keeps its template. A new constant needs a matching key in messages.properties for its template
 * to be found.
 */
package pro.drarinia.axenapi.web.entity;

import lombok.Getter;

/**
 * Коды ответов и ключи сообщений приложения.
 * <p>
 * Код состоит из HTTP-статуса и порядкового номера (40401 - первая ошибка "не найдено"); ключ указывает
 * на шаблон в {@code messages.properties}, аргументы подставляются по позициям {@code {0}, {1}}.
 */
@Getter
public enum AppCodeMessageKey {

    // Ошибки запроса (HTTP 400)
    RESP_BAD_REQUEST(40001, "axenapi.resp.bad.request"),
    /**
     * Codes inside a group run without gaps from 01. This one, 40002, reads as status 400, second
     * entry. A new constant takes the next free number of its group, which here is 40075.
     */
    RESP_INVALID_PATH(40002, "axenapi.resp.invalid.path"),
    RESP_ERROR_INVALID_REQ_PARAMS(40003, "axenapi.resp.error.invalid.req.params"),
    RESP_ERROR_INVALID_BRANCH(40004, "axenapi.resp.error.invalid.branch"),
    RESP_ERROR_EVENT_GRAPH_INVALID_PARAMS(40005, "axenapi.resp.error.event.graph.invalid.params"),
    RESP_ERROR_VALID_EVENT_GRAPH_NULL(40006, "axenapi.resp.error.valid.event.graph.null"),
    ERROR_INVALID_EVENT_GRAPH_DTO(40007, "axenapi.error.invalid.event.graph.dto"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_EMPTY(40008, "axenapi.resp.error.event.graph.import.path.empty"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_PATH_INVALID(40009, "axenapi.resp.error.event.graph.import.path.invalid"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_FILE_NOT_FOUND(40010, "axenapi.resp.error.event.graph.import.file.not.found"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_RESOLVE_FAILED(40011, "axenapi.resp.error.event.graph.import.resolve.failed"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_SERVICE_NAME_MISSING(40012, "axenapi.resp.error.event.graph.import.service.name.missing"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_VALIDATION_FAILED(40013, "axenapi.resp.error.event.graph.import.validation.failed"),
    RESP_ERROR_EVENT_GRAPH_IMPORT_NO_GRAPH_FROM_SPEC(40014, "axenapi.resp.error.event.graph.import.no.graph.from.spec"),
    ERROR_PARSE_OPEN_API_SPEC_FAIL(40015, "axenapi.error.parse.open.api.spec.fail"),
    /**
     * 40016 to 40019 form a subgroup whose keys all start with axenapi.resp.task.link.
     */
    RESP_TASK_LINK_DUPLICATE(40016, "axenapi.resp.task.link.duplicate"),
    RESP_TASK_LINK_PAGE_FILE_PATH_EMPTY(40017, "axenapi.resp.task.link.page.file.path.empty"),
    RESP_TASK_LINK_PAGE_NOT_IN_REPO(40018, "axenapi.resp.task.link.page.not.in.repo"),
    RESP_TASK_LINK_REPOSITORY_LOCAL_PATH_MISSING(40019, "axenapi.resp.task.link.repository.local.path.missing"),
    /**
     * This name and the next carry neither an ERROR_ nor a RESP_ prefix. Only the number and key
     * are stored, so the prefix affects nothing in this code.
     */
    REPOSITORY_NOT_CLONED(40020, "axenapi.repository.not.cloned"),
    BRANCHES_ERROR_BAD_REQUEST(40021, "axenapi.branches.error.bad.request"),
    ERROR_BRANCH_DELETE_INVALID_REQUEST(40022, "axenapi.error.branch.delete.invalid.request"),
    /**
     * Names and keys differ in word order here: ERROR_INVALID_GIT_URL maps to
     * axenapi.error.git.invalid.url, and the duplicate variant maps to
     * axenapi.error.git.url.duplicate. Search messages.properties by the key string, not by the
     * name.
     */
    ERROR_INVALID_GIT_URL(40023, "axenapi.error.git.invalid.url"),
    ERROR_INVALID_GIT_TOKEN(40024, "axenapi.error.invalid.git.token"),
    ERROR_INVALID_GIT_URL_DUPLICATE(40025, "axenapi.error.git.url.duplicate"),
    ERROR_INVALID_GIT_LOCALPATH_DUPLICATE(40026, "axenapi.error.git.localpath.duplicate"),
    ERROR_GIT_REPO_PATH_EMPTY(40027, "axenapi.error.git.repo.path.empty"),
    ERROR_GIT_REPO_PATH_NOT_EXISTS(40028, "axenapi.error.git.repo.path.not.exists"),
    ERROR_GIT_REPO_PATH_NOT_DIRECTORY(40029, "axenapi.error.git.repo.path.not.directory"),
    ERROR_GIT_REPO_PATH_INVALID(40030, "axenapi.error.git.repo.path.invalid"),
    ERROR_GIT_REPO_SAFETY_CHECK_FAILED(40031, "axenapi.error.git.repo.safety.check.failed"),
    ERROR_GIT_NO_CREDENTIALS(40032, "axenapi.error.git.no.credentials"),
    ERROR_GIT_REV_PARAM_REQUIRED(40033, "axenapi.error.git.rev.param.required"),
    ERROR_GIT_REV_NOT_FOUND(40034, "axenapi.error.git.rev.not.found"),
    ERROR_GIT_FILE_NOT_FOUND(40035, "axenapi.error.git.file.not.found"),
    ERROR_GIT_REVERT_HUNKS_WITHOUT_PATH(40036, "axenapi.error.git.revert.hunks.without.path"),
    ERROR_GIT_REVERT_FILE_NOT_IN_HEAD(40037, "axenapi.error.git.revert.file.not.in.head"),
    ERROR_GIT_REVERT_INVALID_HUNK_RANGE(40038, "axenapi.error.git.revert.invalid.hunk.range"),
    RESP_ERROR_ADD_FILE(40039, "axenapi.resp.error.add.file"),
    RESP_ERROR_DELETE_FILE(40040, "axenapi.resp.error.delete.file"),
    /**
     * 40041 to 40052 have keys under axenapi.error.tracker. The ERROR_KANBOARD_ entries follow
     * from 40053 and the ERROR_YANDEX_TRACKER_ entries from 40066, each with its own key prefix.
     */
    ERROR_TRACKER_INVALID_REQUEST(40041, "axenapi.error.tracker.invalid.request"),
    ERROR_TRACKER_DUPLICATE(40042, "axenapi.error.tracker.duplicate"),
    ERROR_TRACKER_NOT_ACTIVE(40043, "axenapi.error.tracker.not.active"),
    ERROR_TRACKER_NO_ACTIVE(40044, "axenapi.error.tracker.no.active"),
    ERROR_TRACKER_AMBIGUOUS(40045, "axenapi.error.tracker.ambiguous"),
    ERROR_TRACKER_CUSTOM_FIELD_REQUIRED_MISSING(40046, "axenapi.error.tracker.custom.field.required.missing"),
    ERROR_TRACKER_CUSTOM_FIELD_UNKNOWN(40047, "axenapi.error.tracker.custom.field.unknown"),
    ERROR_TRACKER_TASK_LINK_PARAMS_INCOMPLETE(40048, "axenapi.error.tracker.task.link.params.incomplete"),
    ERROR_TRACKER_TASK_LINK_TYPE_INVALID(40049, "axenapi.error.tracker.task.link.type.invalid"),
    ERROR_TRACKER_TASK_LINK_TYPE_UNSUPPORTED(40050, "axenapi.error.tracker.task.link.type.unsupported"),
    ERROR_TRACKER_TASK_LINK_TYPE_NOT_ALLOWED_FOR_ISSUE(40051, "axenapi.error.tracker.task.link.type.not.allowed.for.issue"),
    ERROR_TRACKER_TASK_LINK_FAILED(40052, "axenapi.error.tracker.task.link.failed"),
    ERROR_KANBOARD_AUTH_MISSING(40053, "axenapi.error.kanboard.auth.missing"),
    ERROR_KANBOARD_TASK_ID_INVALID(40054, "axenapi.error.kanboard.task.id.invalid"),
    ERROR_KANBOARD_PROJECT_ID_INVALID(40055, "axenapi.error.kanboard.project.id.invalid"),
    ERROR_KANBOARD_EMPTY_RESPONSE(40056, "axenapi.error.kanboard.empty.response"),
    ERROR_KANBOARD_TASK_FETCH_FAILED(40057, "axenapi.error.kanboard.task.fetch.failed"),
    ERROR_KANBOARD_TASK_CREATE_FAILED(40058, "axenapi.error.kanboard.task.create.failed"),
    ERROR_KANBOARD_TASK_CREATE_UNEXPECTED_RESULT(40059, "axenapi.error.kanboard.task.create.unexpected.result"),
    ERROR_KANBOARD_TASK_TITLE_INVALID(40060, "axenapi.error.kanboard.task.title.invalid"),
    ERROR_KANBOARD_TASK_TYPE_INVALID(40061, "axenapi.error.kanboard.task.type.invalid"),
    ERROR_KANBOARD_TASK_STATUS_INVALID(40062, "axenapi.error.kanboard.task.status.invalid"),
    ERROR_KANBOARD_TASK_UPDATE_FAILED(40063, "axenapi.error.kanboard.task.update.failed"),
    ERROR_KANBOARD_TASK_DELETE_FAILED(40064, "axenapi.error.kanboard.task.delete.failed"),
    ERROR_KANBOARD_TASK_FILE_ATTACH_FAILED(40065, "axenapi.error.kanboard.task.file.attach.failed"),
    ERROR_YANDEX_TRACKER_AUTH_MISSING(40066, "axenapi.error.yandex.tracker.auth.missing"),
    ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED(40067, "axenapi.error.yandex.tracker.task.load.failed"),
    ERROR_YANDEX_TRACKER_TASK_CREATE_FAILED(40068, "axenapi.error.yandex.tracker.task.create.failed"),
    ERROR_YANDEX_TRACKER_TASK_CREATE_INVALID_TYPE(40069, "axenapi.error.yandex.tracker.task.create.invalid.type"),
    ERROR_YANDEX_TRACKER_TASK_CREATE_MISSING_KEY(40070, "axenapi.error.yandex.tracker.task.create.missing.key"),
    ERROR_YANDEX_TRACKER_TASK_STATUS_INVALID(40071, "axenapi.error.yandex.tracker.task.status.invalid"),
    ERROR_YANDEX_TRACKER_TASK_STATUS_ROLLBACK_FAILED(40072, "axenapi.error.yandex.tracker.task.status.rollback.failed"),
    ERROR_YANDEX_TRACKER_TASK_STATUS_APPLY_ROLLBACK(40073, "axenapi.error.yandex.tracker.task.status.apply.rollback"),
    ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED(40074, "axenapi.error.yandex.tracker.task.update.http.failed"),

    // Нет доступа (HTTP 401)
    ERROR_BRANCH_UNAUTHORIZED(40101, "axenapi.error.branch.unauthorized"),

    // Не найдено (HTTP 404)
    RESP_PAGE_NOT_FOUND(40401, "axenapi.resp.page.not.found"),
    /**
     * By the class rule, 40402 reads as status 404, entry 02. In integer terms, 40402 / 100 = 404
     * and 40402 % 100 = 2.
     */
    REPOSITORY_NOT_FOUND(40402, "axenapi.repository.not.found"),
    BRANCHES_ERROR_NOT_FOUND(40403, "axenapi.branches.error.not.found"),
    BRANCH_ERROR_CURRENT_NOT_FOUND(40404, "axenapi.branch.error.current.not.found"),
    /**
     * ERROR_FILE_NOT_FOUND (40405), ERROR_GIT_FILE_NOT_FOUND (40035) and WARN_FILE_NOT_FOUND
     * (60001) are three separate entries. Only the first carries status 404.
     */
    ERROR_FILE_NOT_FOUND(40405, "axenapi.error.file.not.found"),
    ERROR_DOCUMENTATION_PAGE_NOT_FOUND(40406, "axenapi.error.documentation.page.not.found"),
    ERROR_TASK_NOT_LINKED_TO_PAGE(40407, "axenapi.error.task.not.linked.to.page"),
    ERROR_TRACKER_NOT_FOUND(40408, "axenapi.error.tracker.not.found"),
    ERROR_TRACKER_SETTINGS_NOT_FOUND(40409, "axenapi.error.tracker.settings.not.found"),
    ERROR_KANBOARD_PROJECT_NOT_FOUND(40410, "axenapi.error.kanboard.project.not.found"),
    ERROR_KANBOARD_TASK_NOT_FOUND(40411, "axenapi.error.kanboard.task.not.found"),
    ERROR_YANDEX_TRACKER_TASK_NOT_FOUND(40412, "axenapi.error.yandex.tracker.task.not.found"),
    RESP_ERROR_GIT_CONFLICT_OPERATION_NOT_FOUND(40413, "axenapi.resp.error.git.conflict.operation.not.found"),
    RESP_ERROR_GIT_CONFLICT_FILE_NOT_FOUND(40414, "axenapi.resp.error.git.conflict.file.not.found"),

    // Конфликт (HTTP 409)
    RESP_CONFLICT(40901, "axenapi.resp.conflict"),
    RESP_ERROR_MERGE_CONFLICT(40902, "axenapi.resp.error.merge.conflict"),
    ERROR_BRANCH_DELETE_NOT_MERGED(40903, "axenapi.error.branch.delete.not.merged"),
    ERROR_BRANCH_DELETE_CURRENT_BRANCH(40904, "axenapi.error.branch.delete.current.branch"),
    ERROR_BRANCH_DELETE_REMOTE_FAILED(40905, "axenapi.error.branch.delete.remote.failed"),
    ERROR_GIT_REVERT_BLOCKED_MERGE_REBASE(40906, "axenapi.error.git.revert.blocked.merge.rebase"),
    ERROR_COMMIT_DOC_NOT_CHANGES(40907, "axenapi.error.commit.doc.not.changes"),

    // Внутренние ошибки (HTTP 500)
    RESP_ERROR_SPEC_GEN_NULL(50001, "axenapi.resp.error.spec.gen.null"),
    /**
     * The 500 group runs from 50001 to 50022 here and continues with ERROR_DOCS_GENERATION (50023)
     * at the end of the enum. The next free internal-error number is therefore 50024.
     */
    RESP_UNEXPECTED_ERROR(50002, "axenapi.resp.unexpected.error"),
    RESP_ERROR_REQUEST(50003, "axenapi.resp.error.request"),
    ERROR_CALCULATE_PATH(50004, "axenapi.error.calculate.path"),
    RESP_ERROR_CALCULATE_PATH(50005, "axenapi.resp.error.calculate.path"),
    /**
     * The ERROR_ or RESP_ prefix of a name does not predict its key: ERROR_CLONE_DOC_INTERNAL uses
     * axenapi.resp.error.clone.doc.internal.
     */
    ERROR_CLONE_DOC_INTERNAL(50006, "axenapi.resp.error.clone.doc.internal"),
    RESP_ERROR_CLONE_DOC_REP(50007, "axenapi.resp.error.clone.doc.rep"),
    ERROR_BRANCH_INTERNAL(50008, "axenapi.error.branch.internal"),
    RESP_ERROR_COMMIT_DOC(50009, "axenapi.resp.error.commit.doc"),
    RESP_ERROR_ADD_DOC(50010, "axenapi.resp.error.add.doc"),
    RESP_ERROR_PUSH_DOC(50011, "axenapi.resp.error.push.doc"),
    RESP_ERROR_UPDATE_REPOSITORY(50012, "axenapi.resp.error.update.repository"),
    /**
     * RESP_ERROR_DOC_CREATE_MR (50013) and ERROR_DOC_CREATE_MR (50014) are separate constants
     * whose keys differ only in the resp. segment. Choose by the key the wanted template is stored
     * under.
     */
    RESP_ERROR_DOC_CREATE_MR(50013, "axenapi.resp.error.doc.create.mr"),
    ERROR_DOC_CREATE_MR(50014, "axenapi.error.doc.create.mr"),
    RESP_ERROR_MERGE_FAILED(50015, "axenapi.resp.error.merge.failed"),
    RESP_ERROR_REBASE_FAILED(50016, "axenapi.resp.error.rebase.failed"),
    RESP_ERROR_SERVER_DELETE_PAGE(50017, "axenapi.resp.error.server.delete.page"),
    RESP_ERROR_SERVER_RENAME_PAGE(50018, "axenapi.resp.error.server.rename.page"),
    RESP_ERROR_EVENT_GRAPH_LOAD_FAILED(50019, "axenapi.resp.error.event.graph.load.failed"),
    ERROR_EXPORT_TYPE_IS_NULL(50020, "axenapi.error.export.type.is.null"),
    ERROR_PARSING_OPEN_API_SPEC(50021, "axenapi.error.parsing.open.api.spec"),
    ERROR_NETWORK_CONNECTION_FAILED(50022, "axenapi.error.network.connection.failed"),

    // Предупреждения журнала
    WARN_FILE_NOT_FOUND(60001, "axenapi.warn.file.not.found"),
    /**
     * Unlike the groups above, 60001 to 60007 do not begin with an HTTP status.
     */
    WARN_GIT_REPOSITORY_NOT_FOUND(60002, "axenapi.warn.git.repository.not.found"),
    WARN_INVALID_OPEN_API_FORMAT_TITLE(60003, "axenapi.warn.invalid.open.api.format.title"),
    WARN_DURING_OPEN_API_PARSE(60004, "axenapi.warn.during.open.api.parse"),
    WARN_EMPTY_NULL_SPEC(60005, "axenapi.warn.empty.null.spec"),
    WARN_EMPTY_ARCHIVE_GEN(60006, "axenapi.warn.empty.archive.gen"),
    WARN_ALL_ITEMS_HAD_ERRORS(60007, "axenapi.warn.all.items.had.errors"),

    // Успешные ответы
    RESP_OK_PATH_FOUND_FROM_TO(70060, "axenapi.resp.ok.path.found.from.to"),
    /**
     * Success codes start at 70060, not 70001. The next unused one in this range is 70065.
     */
    RESP_OK_PATH_NO_FOUND_FROM_TO(70061, "axenapi.resp.ok.path.no.found.from.to"),
    RESP_OK_EVENT_GRAPH_EMPTY(70062, "axenapi.resp.ok.event.graph.empty"),
    RESP_OK_EVENT_GRAPH_LOADED_FROM_REPOSITORY(70063, "axenapi.resp.ok.event.graph.loaded.from.repository"),
    RESP_OK_EVENT_GRAPH_LOADED_FROM_MEMORY(70064, "axenapi.resp.ok.event.graph.loaded.from.memory"),
    /**
     * Declared after the success entries but numbered 50023, so by its code it belongs to the 500
     * group. The semicolon here ends the constant list, so a constant appended after it must take
     * over the semicolon.
     */
    ERROR_DOCS_GENERATION(50023, "axenapi.error.docs.generation");

    /**
     * Every constant in this enum has a different value. Nothing here enforces that, so check the
     * number when adding a constant.
     */
    private final int code;
    private final String messageKey;

    /**
     * Enum constructors are implicitly private, so the set of codes is exactly the constants
     * above.
     */
    AppCodeMessageKey(int code, String messageKey) {
        this.code = code;
        this.messageKey = messageKey;
    }

    /**
     * Связывает код с аргументами сообщения.
     *
     * @param args аргументы шаблона
     * @return код с аргументами
     */
    public AppCodeMessage withArgs(Object... args) {
        // Builds a new AppCodeMessage on every call, and AppCodeMessage stores the given array
        // without copying it. Changing that array afterwards therefore changes the arguments seen
        // later. withArgs() with no arguments yields an empty array, and withArgs("main") supplies
        // main for {0}. AppCodeMessage's constructor is package-private, so code outside this
        // package gets an instance only through this method.
        return new AppCodeMessage(this, args);
    }
}
