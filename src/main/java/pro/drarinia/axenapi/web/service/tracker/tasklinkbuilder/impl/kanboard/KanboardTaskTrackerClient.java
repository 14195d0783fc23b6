/*
 * Implements the task-tracker client for Kanboard by sending JSON-RPC 2.0 requests to the server's
 * jsonrpc.php with HTTP Basic authentication. Each public operation reads the "username" and
 * "apiToken" entries from authData, checks ids, and then makes one or more RPC calls. RPC error
 * objects become BadRequestException or NotFoundException, and error code 1013 is mapped to
 * task-not-found. Status strings are matched against the project's board columns and task types
 * against its categories. Custom fields are mapped onto task metadata keys. Creation and update
 * run their steps in a fixed order: the core fields first, then tags, then a task link, then
 * custom fields.
 */
package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.kanboard;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import pro.drarinia.axenapi.web.dto.KanboardProject;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.TaskListItem;
import pro.drarinia.axenapi.web.entity.TrackerTaskCategoryOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskCustomFieldOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskLinkTypeOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskStatusOption;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.model.ProjectInfo;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;
import pro.drarinia.axenapi.web.service.tracker.TaskListResult;
import pro.drarinia.axenapi.web.service.tracker.TaskTrackerClient;
import pro.drarinia.axenapi.web.service.tracker.TrackerTaskIssueLinkHelper;

/**
 * Has no state of its own apart from the injected beans. Every method takes baseUrl and the
 * credentials as arguments, so one instance can serve any number of Kanboard connections.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class KanboardTaskTrackerClient implements TaskTrackerClient {
    /**
     * Carries every HTTP exchange in this class. Each call POSTs a request map and reads the
     * response body as an untyped Map, whose "result" or "error" entry is then checked.
     */
    private final RestTemplate restTemplate;
    private final ObjectMapper objectMapper;

    /**
     * A generic id/label pair used for columns, categories and link types. Both values come from
     * valueToString, so they are trimmed and never null. They are compared as strings, for example
     * column id "5" against a requested status "5".
     */
    private record OptionValue(String id, String label) {
    }

    /**
     * This constant is how callers select this implementation among the tracker clients.
     */
    @Override
    public TrackerType getSupportedType() {
        return TrackerType.KANBOARD;
    }

    /**
     * Builds a TaskInfo from several RPC calls: getTask for the core fields, then getColumns only
     * when the task lacks a column title, then getTaskTags and getTaskLinks. Errors from the task
     * fetch or the column lookup propagate. Tag and link failures are logged and turn into empty
     * lists, so a task with unreadable tags still loads.
     */
    @Override
    public TaskInfo getTask(String baseUrl, Map<String, String> authData, String externalProjectId, String externalTaskId) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        // Only null is rejected here. An empty string passes this check and reaches Kanboard as an
        // empty Basic-auth value.
        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // Используем getTask endpoint с task_id
        Integer taskId;
        try {
            // Integer.valueOf throws NumberFormatException for null, non-digit or out-of-range
            // input, such as "12a" or "3000000000", and all of these become TASK_ID_INVALID.
            taskId = Integer.valueOf(externalTaskId);
        } catch (NumberFormatException e) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_ID_INVALID);
        }

        // Throws NotFoundException when the RPC reports code 1013 or returns an empty result, so
        // the steps below always have a non-empty map.
        Map<String, Object> rawTask = getTaskFromApi(baseUrl, username, apiToken, taskId);
        
        // Извлекаем данные из результата
        String title = (String) rawTask.getOrDefault("title", "");
        // getOrDefault falls back to "" only when the key is absent. A key that is present with a
        // null value yields null.
        String description = (String) rawTask.getOrDefault("description", "");
        // Prefers the column_title that comes with the task. Otherwise it looks the column up by
        // id, and it ends with the literal "Unknown" when neither gives a title.
        String status = resolveTaskStatus(baseUrl, username, apiToken, externalProjectId, rawTask);
        // Any non-null owner_id, whether numeric or a string, is turned into a string, for example
        // 5 becomes "5". An absent or null owner gives a null assigneeId.
        String assigneeId = rawTask.get("owner_id") != null ? String.valueOf(rawTask.get("owner_id")) : null;

        // Загружаем теги задачи
        List<String> tags = getTaskTags(baseUrl, username, apiToken, externalTaskId);

        // Any failure inside the link fetch, including a not-found, is swallowed into an empty
        // list.
        List<TaskInfo.LinkedTaskInfo> linkedTasks = fetchKanboardTaskLinks(baseUrl, username, apiToken, taskId);

        return TaskInfo.builder()
                .externalId(externalTaskId)
                .title(title)
                .description(description)
                .status(status)
                .assigneeId(assigneeId)
                .tags(tags)
                .linkedTasks(linkedTasks)
                .build();
    }

    /**
     * The task is created first, because tags, link and custom fields all need the new numeric id.
     * Each later step runs only after the previous one returns. An exception from the link or
     * custom-field step propagates after the task already exists in Kanboard. The return value is
     * the new id in string form.
     */
    @Override
    public String createTask(String baseUrl, Map<String, String> authData, String externalProjectId, TaskCreateRequest request) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");
        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // Создаем задачу
        Integer taskId = createTaskInApi(baseUrl, username, apiToken, externalProjectId,
                request.getName(), request.getDescription(), request.getTags(),
                request.getType(), request.getStatus(), request.getPriority(), request.getPosition());

        // Если указаны теги, устанавливаем их отдельно
        if (request.getTags() != null && !request.getTags().isEmpty()) {
            // setTaskTags logs its errors and never throws them, so a tag failure does not fail
            // the creation.
            setTaskTags(baseUrl, username, apiToken, externalProjectId, taskId.toString(), request.getTags());
        }

        // Sends createTaskLink only when the helper turns linkedTaskId and linkType into a link
        // request. Otherwise no call is made.
        applyTaskLinkIfRequested(baseUrl, username, apiToken, taskId, request.getLinkedTaskId(), request.getLinkType());

        // Sends nothing when customFields is null or empty. Otherwise the values are saved through
        // saveTaskMetadata, and a failure throws.
        saveCustomFieldsIfPresent(baseUrl, username, apiToken, externalProjectId, taskId, request.getCustomFields());

        return String.valueOf(taskId);
    }

    /**
     * Not part of the interface contract, and it reports failure as false instead of throwing.
     * That covers missing credentials, a non-numeric projectId (parsed inside the try), a null
     * content array and any RPC or HTTP error.
     */
    public boolean attachTaskFile(String baseUrl, Map<String, String> authData, String projectId, int taskId, String filename, byte[] content) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            log.warn("Не заданы учётные данные Kanboard для прикрепления файла к задаче {}", taskId);
            return false;
        }

        try {
            // Uses named parameters, so the order of the keys in the map does not matter to the
            // RPC.
            Map<String, Object> params = new java.util.HashMap<>();
            params.put("project_id", Integer.parseInt(projectId));
            params.put("task_id", taskId);
            params.put("filename", filename);
            // The file is sent inline as standard Base64 text, so 3 bytes become 4 characters and
            // the request grows by about a third of the file size.
            params.put("blob", java.util.Base64.getEncoder().encodeToString(content));

            // An error object in the response throws here with the attach-failed key, and the
            // catch below turns it into false.
            Map<String, Object> body = executeRpc(
                    baseUrl,
                    username,
                    apiToken,
                    buildRpcRequest("createTaskFile", params),
                    AppCodeMessageKey.ERROR_KANBOARD_TASK_FILE_ATTACH_FAILED
            );

            // Kanboard answers the new file id, or false when the file was not stored.
            return body.get("result") instanceof Number || Boolean.TRUE.equals(body.get("result"));
        } catch (Exception e) {
            // Catches every Exception, including NotFoundException for an unknown task, so callers
            // only ever see true or false.
            log.warn("Не удалось прикрепить файл {} к задаче Kanboard {}: {}", filename, taskId, e.getMessage());
            return false;
        }
    }

    /**
     * Updates only the description. It returns false rather than throwing when credentials are
     * missing, when Kanboard answers anything but true, or when any exception occurs.
     */
    public boolean updateTaskDescription(String baseUrl, Map<String, String> authData, int taskId, String description) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            log.warn("Не заданы учётные данные Kanboard для обновления задачи {}", taskId);
            return false;
        }

        try {
            // A null title and null tags leave only "id" and "description" in the updateTask
            // parameters, so the other fields are not touched.
            return updateTaskInApi(baseUrl, username, apiToken, taskId, null, description, null);
        } catch (Exception e) {
            log.warn("Не удалось обновить описание задачи Kanboard {}: {}", taskId, e.getMessage());
            return false;
        }
    }

    /**
     * Runs up to five independent steps: updateTask for the name, description and tags; a column
     * move for the status; setTaskTags; a task link; and custom fields. Each step runs only when
     * its input is present. A step that fails throws and leaves the earlier steps applied.
     */
    @Override
    public void updateTask(String baseUrl, Map<String, String> authData, String externalProjectId,
                          String externalTaskId, TaskUpdateRequest request) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // Если ничего не передали изменять - не создаём лишних запросов.
        Integer taskId;
        try {
            taskId = Integer.valueOf(externalTaskId);
        } catch (NumberFormatException e) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_ID_INVALID);
        }
        // This parse has no catch, so a non-numeric project id surfaces as NumberFormatException
        // rather than BadRequestException.
        Integer projectIdInt = Integer.parseInt(externalProjectId);

        // An empty tag list does not count as an update. For example, name null, description null
        // and tags [] gives false, so no updateTask call is made and the existing tags are not
        // cleared.
        boolean hasFieldUpdates = request.getName() != null
                || request.getDescription() != null
                || (request.getTags() != null && !request.getTags().isEmpty());

        if (hasFieldUpdates) {
            // An RPC error already throws inside with TASK_UPDATE_FAILED. This branch covers a
            // well-formed reply whose result is not true.
            boolean success = updateTaskInApi(baseUrl, username, apiToken, taskId,
                    request.getName(), request.getDescription(), request.getTags());
            if (!success) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED);
            }
        }

        // A null or blank status leaves the column unchanged.
        if (request.getStatus() != null && !request.getStatus().isBlank()) {
            // Runs before the task fetch, so an unknown status fails with TASK_STATUS_INVALID and
            // lists the allowed column titles without making any move. Because the status is
            // non-blank here, the returned columnId is never null.
            Integer columnId = resolveColumnId(baseUrl, username, apiToken, projectIdInt, request.getStatus());
            // Re-reads the task to learn its actual project, current column and swimlane. The move
            // call needs all three.
            Map<String, Object> rawTask = getTaskFromApi(baseUrl, username, apiToken, taskId);
            // The task's own project_id is preferred. The caller's project id is used only when
            // the task map lacks a parsable one.
            Integer taskProjectId = toInteger(rawTask.get("project_id"));
            if (taskProjectId == null) {
                taskProjectId = projectIdInt;
            }
            Integer currentColumnId = toInteger(rawTask.get("column_id"));
            // Задача уже в нужной колонке — перемещение не выполняется
            boolean alreadyInColumn = currentColumnId != null && currentColumnId.equals(columnId);
            // Passing the current swimlane keeps the task in its lane. When it is null,
            // moveTaskPositionInApi leaves the key out.
            Integer swimlaneId = toInteger(rawTask.get("swimlane_id"));
            // Short-circuit evaluation means moveTaskPosition is sent only when the task is not
            // already in the target column. For example, column 3 requested while the task is in 3
            // gives moved = true with no RPC.
            boolean moved = alreadyInColumn || moveTaskPositionInApi(
                    baseUrl, username, apiToken, taskProjectId, taskId, columnId, swimlaneId);
            if (!moved) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED);
            }
        }

        // Обновляем теги задачи, если указаны
        if (request.getTags() != null && !request.getTags().isEmpty()) {
            // Runs after any status move. Like all setTaskTags calls, its failures are only
            // logged.
            setTaskTags(baseUrl, username, apiToken, externalProjectId, externalTaskId, request.getTags());
        }

        // Link creation errors propagate as BadRequestException, or NotFoundException for code
        // 1013, after the field and status changes have already been applied.
        applyTaskLinkIfRequested(baseUrl, username, apiToken, taskId, request.getLinkedTaskId(), request.getLinkType());

        // Runs last, so a custom-field failure leaves every earlier change in place.
        saveCustomFieldsIfPresent(baseUrl, username, apiToken, externalProjectId, taskId, request.getCustomFields());
    }

    /**
     * When resolveLinkRequest returns an empty Optional, no RPC is sent.
     */
    private void applyTaskLinkIfRequested(String baseUrl, String username, String apiToken,
                                          Integer taskId, String linkedTaskId, String linkType) {
        TrackerTaskIssueLinkHelper.resolveLinkRequest(linkedTaskId, linkType)
                .ifPresent(link -> createTaskLinkInApi(baseUrl, username, apiToken, taskId, link));
    }

    /**
     * The opposite task id must parse as an int. The link type id is then mapped to Kanboard's
     * numeric link id by the helper. RPC errors surface with the TRACKER_TASK_LINK_FAILED key,
     * except code 1013, which becomes NotFoundException.
     */
    private void createTaskLinkInApi(String baseUrl, String username, String apiToken,
                                     Integer taskId, TrackerTaskIssueLinkHelper.LinkRequest link) {
        // tryParseInt trims, so " 17 " is accepted, while "abc" or an empty string leads to
        // TASK_ID_INVALID.
        Integer oppositeTaskId = tryParseInt(link.linkedTaskId());
        if (oppositeTaskId == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_ID_INVALID);
        }

        int linkId = TrackerTaskIssueLinkHelper.resolveKanboardLinkId(link.linkTypeId(), TrackerType.KANBOARD);
        // The parameters are positional, so the order task, opposite task, link id must be kept.
        Map<String, Object> request = buildRpcRequest("createTaskLink", java.util.List.of(taskId, oppositeTaskId, linkId));
        executeRpc(baseUrl, username, apiToken, request, AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_FAILED);
        log.info("Связь задач в Kanboard: {} — {} — {}", taskId, link.linkTypeId(), oppositeTaskId);
    }

    /**
     * Получить список доступных типов связей задач в Kanboard.
     * Вызывает getAllLinks.
     */
    @Override
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypes(String baseUrl, Map<String, String> authData,
                                                                     String externalProjectId) {
        // externalProjectId is never sent: getAllLinks is called with an empty parameter list, so
        // the result is the same for every project.
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        Map<String, Object> request = buildRpcRequest("getAllLinks", java.util.List.of());
        Map<String, Object> body = executeRpc(baseUrl, username, apiToken, request);

        // Reads each link's "label" as the name, and links with blank labels are dropped. When the
        // helper knows a canonical hint for the label, the hint is appended in parentheses, for
        // example label "blocks" with hint H becomes "blocks (H)". The option id is Kanboard's
        // link id as a string.
        return parseOptionValues(body.get("result"), "label").stream()
                .map(link -> {
                    String name = link.label();
                    String hint = TrackerTaskIssueLinkHelper.kanboardLabelToCanonicalHint(link.label());
                    if (hint != null) {
                        name = name + " (" + hint + ")";
                    }
                    return new TrackerTaskLinkTypeOption(link.id(), name);
                })
                .sorted(java.util.Comparator.comparing(TrackerTaskLinkTypeOption::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Получить список кастомных полей проекта Kanboard (getAllCustomFields / getMetadataTypesInScope).
     */
    @Override
    public List<TrackerTaskCustomFieldOption> getAvailableCustomFields(String baseUrl, Map<String, String> authData,
                                                                       String externalProjectId) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // tryParseInt trims surrounding spaces, so " 7 " is accepted here, while "7a" or a blank
        // value gives PROJECT_ID_INVALID.
        Integer projectId = tryParseInt(externalProjectId);
        if (projectId == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        // Tries two RPC method names in turn. A null return means neither gave a result, and that
        // becomes an empty list rather than an error.
        Object raw = fetchCustomFieldDefinitions(baseUrl, username, apiToken, projectId);
        if (raw == null) {
            return List.of();
        }

        return parseCustomFieldDefinitions(raw);
    }

    /**
     * The task id is not used. Every task in the project is offered the same link types.
     */
    @Override
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesForTask(String baseUrl, Map<String, String> authData,
                                                                            String externalProjectId, String externalTaskId) {
        return getAvailableTaskLinkTypes(baseUrl, authData, externalProjectId);
    }

    /**
     * Loads the whole board with getBoard, keeps the tasks whose column id matches the resolved
     * status in every swimlane, and then pages the collected list in memory. The reported total is
     * the number of matching tasks, not the number returned.
     */
    @Override
    public TaskListResult getTasksByStatus(String baseUrl, Map<String, String> authData,
                                           String externalProjectId, String status,
                                           int limit, int offset) {
        log.info("Запрос задач Kanboard по статусу '{}' для проекта {}", status, externalProjectId);

        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        Integer projectId = tryParseInt(externalProjectId);
        if (projectId == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        // An unknown status throws TASK_STATUS_INVALID. A null or blank status gives a null column
        // id; no column can equal null, so the board scan then yields no tasks and a total of 0.
        Integer columnId = resolveColumnId(baseUrl, username, apiToken, projectId, status);
        // getBoard takes the project id as its only positional parameter and is sent with the
        // task-fetch-failed error key.
        Map<String, Object> boardRpc = buildRpcRequest("getBoard", java.util.List.of(projectId));
        Map<String, Object> boardBody = executeRpc(
                baseUrl, username, apiToken, boardRpc,
                AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED);

        List<TaskListItem> allTasks = new ArrayList<>();
        Object rawResult = boardBody.get("result");
        // Expects a list of swimlanes, each holding a "columns" list whose entries hold a "tasks"
        // list. Entries of any other shape are skipped at each level, so they count as no tasks.
        if (rawResult instanceof List<?> swimlanes) {
            for (Object rawSwimlane : swimlanes) {
                if (!(rawSwimlane instanceof Map<?, ?> swimlaneMap)) {
                    continue;
                }
                Object rawColumns = swimlaneMap.get("columns");
                if (!(rawColumns instanceof List<?> columns)) {
                    continue;
                }
                for (Object rawColumn : columns) {
                    if (!(rawColumn instanceof Map<?, ?> columnMap)) {
                        continue;
                    }
                    Object rawColId = columnMap.get("id");
                    // The column id may arrive as a number or a string. Both 3 and "3" become 3
                    // through toString and tryParseInt.
                    Integer colId = rawColId == null ? null : tryParseInt(rawColId.toString());
                    if (colId == null || !colId.equals(columnId)) {
                        continue;
                    }
                    Object rawTasks = columnMap.get("tasks");
                    if (!(rawTasks instanceof List<?> tasks)) {
                        continue;
                    }
                    for (Object rawTask : tasks) {
                        if (!(rawTask instanceof Map<?, ?> taskMap)) {
                            continue;
                        }
                        // A task without an id would give an unusable link and list entry, so it
                        // is left out and not counted in the total.
                        String taskId = valueToString(taskMap.get("id"));
                        if (taskId.isBlank()) {
                            continue;
                        }
                        // assigneeId carries the username. The display name prefers assignee_name
                        // and falls back to the username, and both may be empty strings when the
                        // task is unassigned.
                        String assigneeUsername = valueToString(taskMap.get("assignee_username"));
                        String assigneeName = valueToString(taskMap.get("assignee_name"));
                        // The item's status is the status string as the caller gave it, not the
                        // column's stored title. The URL points at the task's view page and embeds
                        // the trimmed baseUrl, the task id and the project id.
                        TaskListItem item = TaskListItem.builder()
                                .id(taskId)
                                .title(valueToString(taskMap.get("title")))
                                .status(status)
                                .assigneeId(assigneeUsername)
                                .assignee(!assigneeName.isBlank() ? assigneeName : assigneeUsername)
                                .url(String.format("%s/?controller=TaskViewController&action=show&task_id=%s&project_id=%s",
                                        baseUrl.trim(), taskId, projectId))
                                .build();
                        allTasks.add(item);
                    }
                }
            }
        }

        // Worked example: total 10, offset 8, limit 5 gives fromIndex 8 and toIndex 10, so 2 tasks
        // are returned. Offset 12 clamps both indices to 10, which is an empty page that still
        // reports total 10.
        int total = allTasks.size();
        int fromIndex = Math.min(offset, total);
        int toIndex = Math.min(offset + limit, total);
        // Also covers a limit of 0, where both indices are equal.
        if (fromIndex >= toIndex) {
            return TaskListResult.builder()
                    .tasks(List.of())
                    .total(total)
                    .build();
        }

        log.info("Найдено {} задач Kanboard по статусу '{}' (total={}, limit={}, offset={})",
                toIndex - fromIndex, status, total, limit, offset);
        // subList returns a view of allTasks, not a copy. The view refers to the local list, which
        // nothing else modifies.
        List<TaskListItem> tasks = allTasks.subList(fromIndex, toIndex);
        return TaskListResult.builder()
                .tasks(tasks)
                .total(total)
                .build();
    }

    /**
     * The project id is not sent. removeTask takes only the task id. Code 1013 becomes
     * NotFoundException, and a reply that is not true becomes TASK_DELETE_FAILED.
     */
    @Override
    public void deleteTask(String baseUrl, Map<String, String> authData, String externalProjectId, String externalTaskId) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        Integer taskId;
        try {
            taskId = Integer.valueOf(externalTaskId);
        } catch (NumberFormatException e) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_ID_INVALID);
        }

        boolean success = deleteTaskInApi(baseUrl, username, apiToken, taskId);
        if (!success) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_DELETE_FAILED);
        }
    }

    /**
     * Status options are simply the project's board columns: the id is the column id and the label
     * is its title. externalTaskId is not used, so every task sees the same list.
     */
    @Override
    public List<TrackerTaskStatusOption> getAvailableTaskStatuses(String baseUrl, Map<String, String> authData,
                                                                 String externalProjectId, String externalTaskId) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // The pattern needs one or more ASCII digits with no sign or spaces, so "12" passes while
        // " 12" and "-1" give PROJECT_ID_INVALID.
        if (!externalProjectId.matches("\\d+")) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        Integer projectIdInt = Integer.parseInt(externalProjectId);
        // Columns with blank titles have already been dropped by parseOptionValues.
        return loadProjectColumns(baseUrl, username, apiToken, projectIdInt).stream()
                .map(column -> new TrackerTaskStatusOption(column.id(), column.label()))
                .toList();
    }

    /**
     * Category options come from getAllCategories, with the category id as the option id and the
     * category name as its label.
     */
    @Override
    public List<TrackerTaskCategoryOption> getAvailableTaskCategories(String baseUrl, Map<String, String> authData,
                                                                      String externalProjectId) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        if (!externalProjectId.matches("\\d+")) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        Integer projectIdInt = Integer.parseInt(externalProjectId);
        // Categories with blank names are dropped by parseOptionValues before this mapping.
        return loadProjectCategories(baseUrl, username, apiToken, projectIdInt).stream()
                .map(cat -> new TrackerTaskCategoryOption(cat.id(), cat.label()))
                .toList();
    }

    /**
     * Only active projects are returned, because the fetch filters them. Kanboard's identifier
     * becomes the project key and may be null.
     */
    @Override
    public List<ProjectInfo> getAllProjects(String baseUrl, Map<String, String> authData) {
        String username = authData.get("username");
        String apiToken = authData.get("apiToken");

        if (username == null || apiToken == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // Получаем проекты из API
        List<KanboardProject> kanboardProjects = fetchAllProjectsFromApi(baseUrl, username, apiToken);

        // Преобразуем в ProjectInfo
        return kanboardProjects.stream()
                .map(p -> ProjectInfo.builder()
                        .id(p.getId())
                        .name(p.getName())
                        .key(p.getIdentifier())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Получает список активных проектов из Kanboard через API.
     *
     * @param baseUrl    базовый URL Kanboard
     * @param username   имя пользователя
     * @param apiToken   API токен
     * @return список проектов
     */
    private List<KanboardProject> fetchAllProjectsFromApi(String baseUrl, String username, String apiToken) {
        // Credentials and baseUrl are trimmed here, so a value of only spaces, for example
        // username "  ", is rejected as AUTH_MISSING, the same as null.
        log.info("Getting all projects from Kanboard: {}", baseUrl);
        
        // Убираем возможные пробельные символы из credentials
        String cleanBaseUrl = baseUrl != null ? baseUrl.trim() : "";
        String cleanUsername = username != null ? username.trim() : "";
        String cleanApiToken = apiToken != null ? apiToken.trim() : "";
        
        if (cleanBaseUrl.isEmpty() || cleanUsername.isEmpty() || cleanApiToken.isEmpty()) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }

        // JSON-RPC запрос для получения всех проектов
        Map<String, Object> jsonRpcRequest = new java.util.HashMap<>();
        jsonRpcRequest.put("jsonrpc", "2.0");
        jsonRpcRequest.put("method", "getAllProjects");
        jsonRpcRequest.put("id", 1);
        // getAllProjects takes no arguments, so params is an empty JSON array.
        jsonRpcRequest.put("params", new Object[]{});

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBasicAuth(cleanUsername, cleanApiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(jsonRpcRequest, headers);

        String url = cleanBaseUrl + "/jsonrpc.php";
        log.debug("Fetching projects from URL: {}", url);

        ResponseEntity<Map> response = restTemplate.postForEntity(
                url,
                entity,
                Map.class
        );

        // A missing body means no JSON-RPC envelope to read, so it is reported as an empty
        // response.
        Map<String, Object> body = response.getBody();
        if (body == null) {
            log.error("Empty response from Kanboard API");
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_EMPTY_RESPONSE);
        }

        // Проверяем наличие ошибки в ответе JSON-RPC
        if (body.containsKey("error")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> error = (Map<String, Object>) body.get("error");
            // Any response carrying an "error" key is treated as a failure. A non-numeric code
            // becomes -1, and the message is turned into a string even when it is not one.
            int errorCode = error.get("code") instanceof Number n ? n.intValue() : -1;
            String errorMessage = error.get("message") instanceof String s
                ? s : String.valueOf(error.get("message"));
            log.error("Kanboard API error while fetching projects - code: {}, message: {}", errorCode, errorMessage);
            // The summary string is passed as message argument "0", for example "code=-1;
            // message=(no message)".
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED,
                    Map.of("0", kanboardRpcErrorSummary(errorCode, errorMessage)));
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> projects = (List<Map<String, Object>>) body.get("result");
        
        // A null result is treated as "no projects" rather than as an error.
        if (projects == null) {
            log.warn("No projects found in Kanboard (result is null)");
            return Collections.emptyList();
        }

        // After this log, only projects whose is_active prints as "1" are kept, so both numeric 1
        // and string "1" pass, while 0, "0" and null are filtered out. String.valueOf on a missing
        // id or name yields the text "null", and a missing identifier or description stays null.
        log.info("Found {} project(s) in Kanboard", projects.size());

        // Преобразуем в список KanboardProject
        return projects.stream()
                .filter(p -> "1".equals(String.valueOf(p.get("is_active"))))
                .map(p -> KanboardProject.builder()
                        .id(String.valueOf(p.get("id")))
                        .name(String.valueOf(p.get("name")))
                        .identifier(p.get("identifier") != null ? String.valueOf(p.get("identifier")) : null)
                        .description(p.get("description") != null ? String.valueOf(p.get("description")) : null)
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Получает задачу из Kanboard через API.
     *
     * @param baseUrl    базовый URL Kanboard
     * @param username   имя пользователя
     * @param apiToken   API токен
     * @param taskId     ID задачи
     * @return данные задачи
     */
    private Map<String, Object> getTaskFromApi(String baseUrl, String username, String apiToken, Integer taskId) {
        // Uses the named parameter task_id. Only baseUrl is trimmed, and the credentials are sent
        // as given.
        log.info("Getting task {} from Kanboard: {}", taskId, baseUrl);

        // JSON-RPC запрос для получения задачи по ID
        Map<String, Object> jsonRpcRequest = new java.util.HashMap<>();
        jsonRpcRequest.put("jsonrpc", "2.0");
        jsonRpcRequest.put("method", "getTask");
        jsonRpcRequest.put("id", 1);
        
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("task_id", taskId);
        jsonRpcRequest.put("params", params);

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBasicAuth(username, apiToken);

        String url = baseUrl.trim() + "/jsonrpc.php";

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(jsonRpcRequest, headers);

        ResponseEntity<Map> response = restTemplate.postForEntity(
                url,
                entity,
                Map.class
        );

        Map<String, Object> body = response.getBody();
        if (body == null) {
            log.error("Empty response from Kanboard API for task {}", taskId);
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_EMPTY_RESPONSE);
        }

        // Проверяем наличие ошибки в ответе JSON-RPC
        if (body.containsKey("error")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> error = (Map<String, Object>) body.get("error");
            int errorCode = error.get("code") instanceof Number n ? n.intValue() : -1;
            String errorMessage = error.get("message") instanceof String s
                ? s : String.valueOf(error.get("message"));
            
            // Only code 1013 becomes NotFoundException. Any other code becomes TASK_FETCH_FAILED
            // with the code and message in the arguments.
            if (errorCode == 1013) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_KANBOARD_TASK_NOT_FOUND);
            }
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED,
                    Map.of("0", kanboardRpcErrorSummary(errorCode, errorMessage)));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> task = (Map<String, Object>) body.get("result");
        // A null or empty result map is also reported as not found, so callers can rely on a
        // non-empty map.
        if (task == null || task.isEmpty()) {
            throw new NotFoundException(AppCodeMessageKey.ERROR_KANBOARD_TASK_NOT_FOUND);
        }

        return task;
    }

    /**
     * Создаёт задачу в Kanboard через API.
     *
     * @param baseUrl       базовый URL Kanboard
     * @param username      имя пользователя (for Basic Auth)
     * @param apiToken      API токен
     * @param projectId     ID проекта
     * @param title         название задачи
     * @param description   описание задачи
     * @param tags          список меток (тегов)
     * @param taskType      тип задачи (сопоставляется с названием или ID категории проекта Kanboard)
     * @param taskStatus    статус задачи (сопоставляется с названием или ID столбца Kanboard)
     * @param taskPriority  приоритет задачи (число)
     * @param taskPosition  позиция задачи (число)
     * @return ID созданной задачи
     */
    private Integer createTaskInApi(String baseUrl, String username, String apiToken,
                                    String projectId, String title, String description, List<String> tags,
                                    String taskType, String taskStatus, String taskPriority, String taskPosition) {
        // Logs only the length of the token and never its value.
        log.info("=== Kanboard createTaskInApi called ===");
        log.info("Raw Base URL: '{}'", baseUrl);
        log.info("Username: '{}'", username);
        log.info("API Token length (raw): {}", (apiToken != null ? apiToken.length() : "NULL"));
        
        // Убираем возможные пробельные символы из credentials
        String cleanBaseUrl = baseUrl != null ? baseUrl.trim() : "";
        String cleanApiToken = apiToken != null ? apiToken.trim() : "";
        String cleanUsername = username != null ? username.trim() : "";
        
        // The trimmed values are used both for the category and column lookups and for the
        // createTask call.
        if (cleanBaseUrl.isEmpty() || cleanApiToken.isEmpty() || cleanUsername.isEmpty()) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_AUTH_MISSING);
        }
        
        // The pattern requires digits only, for example "12". A null projectId would fail here
        // before any RPC is made.
        if (!projectId.matches("\\d+")) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        Integer projectIdInt = Integer.parseInt(projectId);

        // JSON-RPC запрос для создания задачи
        Map<String, Object> jsonRpcRequest = new java.util.HashMap<>();
        jsonRpcRequest.put("jsonrpc", "2.0");
        jsonRpcRequest.put("method", "createTask");
        jsonRpcRequest.put("id", 1);
        
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("title", title);
        params.put("project_id", projectIdInt);
        
        // A description that is blank after trimming is left out. A non-blank one is sent trimmed,
        // so "  Text " becomes "Text".
        if (description != null && !description.trim().isEmpty()) {
            params.put("description", description.trim());
        }

        // Both lookups run before createTask is sent, so an unknown type or status throws and no
        // task is created. Each lookup costs one extra RPC, and only when its input is non-blank.
        Integer categoryId = resolveTaskTypeId(cleanBaseUrl, cleanUsername, cleanApiToken, projectIdInt, taskType);
        if (categoryId != null) {
            params.put("category_id", categoryId);
        }

        Integer columnId = resolveColumnId(cleanBaseUrl, cleanUsername, cleanApiToken, projectIdInt, taskStatus);
        if (columnId != null) {
            params.put("column_id", columnId);
        }

        // A value that does not parse as an int is silently left out. For example, priority "high"
        // is not sent, while "2" becomes 2.
        Integer priority = tryParseInt(taskPriority);
        if (priority != null) {
            params.put("priority", priority);
        }

        Integer position = tryParseInt(taskPosition);
        if (position != null) {
            params.put("position", position);
        }

        // Теги передаются через category_name
        if (tags != null && !tags.isEmpty()) {
            // Joined with a comma and a space, so ["a","b"] becomes "a, b".
            String category = String.join(", ", tags);
            params.put("category_name", category);
        }
        
        jsonRpcRequest.put("params", params);

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBasicAuth(cleanUsername, cleanApiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(jsonRpcRequest, headers);

        String url = cleanBaseUrl + "/jsonrpc.php";
        log.info("Final Kanboard API URL: '{}'", url);

        ResponseEntity<Map> response = restTemplate.postForEntity(
                url,
                entity,
                Map.class
        );

        Map<String, Object> body = response.getBody();
        if (body == null) {
            log.error("Empty response from Kanboard API when creating task");
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_EMPTY_RESPONSE);
        }

        // Проверяем наличие ошибки в ответе JSON-RPC
        if (body.containsKey("error")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> error = (Map<String, Object>) body.get("error");
            int errorCode = error.get("code") instanceof Number n ? n.intValue() : -1;
            String errorMessage = error.get("message") instanceof String s
                ? s : String.valueOf(error.get("message"));
            log.warn("Kanboard API error (code={}): {}", errorCode, errorMessage);
            // Code 1012 becomes PROJECT_NOT_FOUND and code 1007 becomes TASK_TITLE_INVALID. Every
            // other code becomes TASK_CREATE_FAILED with the code and message.
            if (errorCode == 1012) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_NOT_FOUND);
            }
            if (errorCode == 1007) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_TITLE_INVALID);
            }
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_CREATE_FAILED,
                    Map.of("0", kanboardRpcErrorSummary(errorCode, errorMessage)));
        }

        // Парсим результат
        Object result = body.get("result");
        // Accepts a numeric result or a numeric string, for example "42" becomes 42. A Boolean
        // false or any other type falls to the else branch as UNEXPECTED_RESULT.
        if (result instanceof Integer) {
            return (Integer) result;
        } else if (result instanceof String) {
            return Integer.parseInt((String) result);
        } else {
            log.error("Unexpected result type: {}", result);
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_CREATE_UNEXPECTED_RESULT);
        }
    }

    /**
     * Maps a requested type to a category id. A null or blank type returns null, so no category is
     * sent. Otherwise the type must match a category's name or id. If nothing matches,
     * TASK_TYPE_INVALID is thrown with the allowed names, and a project with no categories gives
     * "allowedCategoryNames=[]".
     */
    private Integer resolveTaskTypeId(String baseUrl, String username, String apiToken,
                                      Integer projectIdInt, String requestedType) {
        if (requestedType == null || requestedType.isBlank()) {
            return null;
        }

        List<OptionValue> categories = loadProjectCategories(baseUrl, username, apiToken, projectIdInt);
        // Trimmed and lower-cased with Locale.ROOT, so " BUG " matches a category named "Bug", and
        // "4" matches a category whose id is "4".
        String normalized = requestedType.trim().toLowerCase(Locale.ROOT);

        for (OptionValue category : categories) {
            if (!normalized.equals(category.label().toLowerCase(Locale.ROOT))
                    && !normalized.equals(category.id().toLowerCase(Locale.ROOT))) {
                continue;
            }
            Integer parsedId = tryParseInt(category.id());
            // A match whose id does not parse as an int is skipped, and the search continues with
            // the next category. The first parsable match wins.
            if (parsedId != null) {
                return parsedId;
            }
        }

        String availableTypes = categories.stream()
                .map(OptionValue::label)
                .filter(name -> !name.isBlank())
                .collect(Collectors.joining(", "));
        Map<String, String> args = new LinkedHashMap<>();
        // The detail reads like "type=Feature; allowedCategoryNames=[Bug, Task]" and echoes the
        // caller's original, untrimmed value.
        args.put("0", "type=%s; allowedCategoryNames=[%s]".formatted(requestedType, availableTypes));
        throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_TYPE_INVALID, args);
    }

    /**
     * getAllCategories takes the project id positionally, and a category's label is read from its
     * "name" key.
     */
    private List<OptionValue> loadProjectCategories(String baseUrl, String username, String apiToken, Integer projectIdInt) {
        Map<String, Object> request = buildRpcRequest("getAllCategories", java.util.List.of(projectIdInt));
        Map<String, Object> body = executeRpc(baseUrl, username, apiToken, request);
        return parseOptionValues(body.get("result"), "name");
    }

    /**
     * Returns the task's column_title when it is non-blank, with no extra call. Otherwise it
     * resolves the title through getColumns. The literal "Unknown" is used when the ids are
     * missing or no column matches.
     */
    private String resolveTaskStatus(String baseUrl, String username, String apiToken,
                                     String externalProjectId, Map<String, Object> rawTask) {
        Object columnTitle = rawTask.get("column_title");
        if (columnTitle != null) {
            String title = String.valueOf(columnTitle).trim();
            if (!title.isEmpty()) {
                return title;
            }
        }

        Integer columnId = toInteger(rawTask.get("column_id"));
        Integer projectId = toInteger(rawTask.get("project_id"));
        // The caller's project id is used only if the task lacks one and the caller's value is all
        // digits. For example, "7" is used and "abc" is ignored.
        if (projectId == null && externalProjectId != null && externalProjectId.matches("\\d+")) {
            projectId = Integer.parseInt(externalProjectId);
        }

        if (columnId != null && projectId != null) {
            String resolved = findColumnTitleById(baseUrl, username, apiToken, projectId, columnId);
            if (resolved != null && !resolved.isBlank()) {
                return resolved;
            }
        }

        // This fixed string is returned when no title could be found, rather than null.
        return "Unknown";
    }

    /**
     * Makes one getColumns call per invocation and returns null when no column id matches.
     */
    private String findColumnTitleById(String baseUrl, String username, String apiToken,
                                       Integer projectId, Integer columnId) {
        for (OptionValue column : loadProjectColumns(baseUrl, username, apiToken, projectId)) {
            // Compares text forms, so column id 3 matches "3", but a stored id written as "03"
            // would not.
            if (String.valueOf(columnId).equals(column.id())) {
                return column.label();
            }
        }
        return null;
    }

    /**
     * getColumns takes the project id positionally, and a column's label is read from its "title"
     * key.
     */
    private List<OptionValue> loadProjectColumns(String baseUrl, String username, String apiToken, Integer projectIdInt) {
        Map<String, Object> request = buildRpcRequest("getColumns", java.util.List.of(projectIdInt));
        Map<String, Object> body = executeRpc(baseUrl, username, apiToken, request);
        return parseOptionValues(body.get("result"), "title");
    }

    /**
     * Maps a requested status to a column id using the same matching rules as resolveTaskTypeId,
     * against column titles and ids. For example, " done " matches a column titled "Done" with id
     * "5" and gives 5. A null or blank status returns null without any RPC.
     */
    private Integer resolveColumnId(String baseUrl, String username, String apiToken,
                                    Integer projectIdInt, String requestedStatus) {
        if (requestedStatus == null || requestedStatus.isBlank()) {
            return null;
        }

        List<OptionValue> columns = loadProjectColumns(baseUrl, username, apiToken, projectIdInt);
        String normalized = requestedStatus.trim().toLowerCase(Locale.ROOT);

        for (OptionValue column : columns) {
            if (!normalized.equals(column.label().toLowerCase(Locale.ROOT))
                    && !normalized.equals(column.id().toLowerCase(Locale.ROOT))) {
                continue;
            }
            // A column whose id is not an int is skipped, and the loop continues with later
            // columns.
            Integer parsedId = tryParseInt(column.id());
            if (parsedId != null) {
                return parsedId;
            }
        }

        // Lists every non-blank column title so the error tells the caller which statuses are
        // allowed, for example "status=Review; allowedColumnTitles=[Backlog, Done]".
        String availableStatuses = columns.stream()
                .map(OptionValue::label)
                .filter(title -> !title.isBlank())
                .collect(Collectors.joining(", "));
        Map<String, String> args = new LinkedHashMap<>();
        args.put("0", "status=%s; allowedColumnTitles=[%s]".formatted(requestedStatus, availableStatuses));
        throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_STATUS_INVALID, args);
    }

    /**
     * Accepts three result shapes. A list of maps gives an id from "id" and a label from labelKey.
     * A list of scalars uses each value as both id and label. A map of id to label gives one
     * option per entry. Entries with blank labels are dropped, and any other shape yields an empty
     * list.
     */
    private List<OptionValue> parseOptionValues(Object rawResult, String labelKey) {
        if (rawResult == null) {
            return List.of();
        }

        List<OptionValue> result = new ArrayList<>();
        // For example, [{"id":2,"title":"Done"}] with labelKey "title" becomes ("2","Done"), and
        // ["x"] becomes ("x","x").
        if (rawResult instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    String id = valueToString(map.get("id"));
                    String label = valueToString(map.get(labelKey));
                    if (!label.isBlank()) {
                        result.add(new OptionValue(id, label));
                    }
                    continue;
                }

                String value = valueToString(item);
                if (!value.isBlank()) {
                    result.add(new OptionValue(value, value));
                }
            }
            return result;
        }

        // For example, {"1":"Bug"} becomes ("1","Bug").
        if (rawResult instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String id = valueToString(entry.getKey());
                String label = valueToString(entry.getValue());
                if (!label.isBlank()) {
                    result.add(new OptionValue(id, label));
                }
            }
        }

        return result;
    }

    /**
     * Never returns null. Values are trimmed text, so 7 becomes "7", " a " becomes "a", and null
     * becomes "".
     */
    private String valueToString(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    /**
     * The request id is always 1. params may be a List for positional arguments or a Map for named
     * ones, and the chosen form has to match what the Kanboard method expects.
     */
    private Map<String, Object> buildRpcRequest(String method, Object params) {
        Map<String, Object> request = new java.util.HashMap<>();
        request.put("jsonrpc", "2.0");
        request.put("method", method);
        request.put("id", 1);
        request.put("params", params);
        return request;
    }

    /**
     * Uses the generic fetch-failed key for read-only calls that need no specific error message.
     */
    private Map<String, Object> executeRpc(String baseUrl, String username, String apiToken, Map<String, Object> request) {
        return executeRpc(baseUrl, username, apiToken, request, AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED);
    }

    /**
     * Trims only baseUrl and sends the credentials unchanged. It returns the whole response
     * envelope, and callers read "result" themselves. Exceptions thrown by RestTemplate propagate
     * unchanged because nothing here catches them.
     */
    private Map<String, Object> executeRpc(String baseUrl, String username, String apiToken,
            Map<String, Object> request, AppCodeMessageKey rpcErrorKey) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBasicAuth(username, apiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(request, headers);
        String url = baseUrl.trim() + "/jsonrpc.php";
        ResponseEntity<Map> response = restTemplate.postForEntity(url, entity, Map.class);

        @SuppressWarnings("unchecked")
        Map<String, Object> body = response.getBody();
        // An absent body cannot be told apart from a failure, so it is reported as an empty
        // response.
        if (body == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_EMPTY_RESPONSE);
        }

        if (body.containsKey("error")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> error = (Map<String, Object>) body.get("error");
            // Unlike the per-method copies, this handles a null error object, giving code -1 and
            // message "unknown error".
            int errorCode = error != null && error.get("code") instanceof Number n ? n.intValue() : -1;
            String errorMessage = error != null && error.get("message") instanceof String s
                ? s : (error != null ? String.valueOf(error.get("message")) : "unknown error");
            // Code 1013 always becomes NotFoundException, whatever rpcErrorKey the caller passed.
            if (errorCode == 1013) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_KANBOARD_TASK_NOT_FOUND);
            }
            throw new BadRequestException(rpcErrorKey, Map.of("0", kanboardRpcErrorSummary(errorCode, errorMessage)));
        }

        return body;
    }

    /**
     * A null or blank message becomes "(no message)", so (-1, null) gives "code=-1; message=(no
     * message)". isUnknownRpcMethod searches this exact "code=" text, so changing the format would
     * break detection of unknown methods.
     */
    private static String kanboardRpcErrorSummary(int code, String message) {
        String safe = message != null && !message.isBlank() ? message.trim() : "(no message)";
        return "code=" + code + "; message=" + safe;
    }

    /**
     * Trims before parsing, so " 42 " gives 42. Null, blank, non-numeric values such as "4.2" and
     * values beyond int range give null instead of throwing.
     */
    private Integer tryParseInt(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * A Number is narrowed with intValue, so 3.9 becomes 3. Anything else is parsed from its text,
     * so "7" gives 7 and true gives null.
     */
    private Integer toInteger(Object value) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        return tryParseInt(value != null ? String.valueOf(value) : null);
    }

    /**
     * Обновляет задачу в Kanboard через API.
     *
     * @param baseUrl      базовый URL Kanboard
     * @param username     имя пользователя (for Basic Auth)
     * @param apiToken     API токен
     * @param taskId       ID задачи
     * @param title        новое название задачи (если null, не меняется)
     * @param description  новое описание задачи (если null, не меняется)
     * @param tags         новые метки (если null, не меняются, если empty list - удаляются все)
     * @return true если обновление прошло успешно
     */
    private boolean updateTaskInApi(String baseUrl, String username, String apiToken,
                                    Integer taskId, String title, String description, List<String> tags) {
        // updateTask names the task key "id", not "task_id".
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("id", taskId);
        
        if (title != null) {
            params.put("title", title);
        }
        
        if (description != null) {
            params.put("description", description);
        }
        
        // Теги передаются через category_name
        if (tags != null) {
            // Unlike the hasFieldUpdates check in updateTask, an empty list here is still sent, as
            // an empty category_name.
            String category = tags.isEmpty() ? "" : String.join(", ", tags);
            params.put("category_name", category);
        }

        Map<String, Object> request = buildRpcRequest("updateTask", params);
        Map<String, Object> body = executeRpc(
                baseUrl,
                username,
                apiToken,
                request,
                AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED
        );

        // Only a Boolean true counts as success. A false, a number or a missing result gives
        // false.
        return body.get("result") instanceof Boolean boolResult && boolResult;
    }

    /**
     * Перемещает задачу на канбан-доске (смена колонки (статуса) у задачи через moveTaskPosition).
     */
    private boolean moveTaskPositionInApi(String baseUrl, String username, String apiToken,
                                          Integer projectId, Integer taskId, Integer columnId, Integer swimlaneId) {

        // The parameters are named. LinkedHashMap keeps them in the order written, which only
        // shows in the serialized request.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("project_id", projectId);
        params.put("task_id", taskId);
        params.put("column_id", columnId);
        params.put("position", 1); // 1 = в начале колонки
        // With no known swimlane the key is omitted rather than sent as null.
        if (swimlaneId != null) {
            params.put("swimlane_id", swimlaneId);
        }

        Map<String, Object> request = buildRpcRequest("moveTaskPosition", params);
        Map<String, Object> body = executeRpc(
                baseUrl,
                username,
                apiToken,
                request,
                AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED
        );

        // A non-Boolean result returns false without a log line. Only an explicit false is logged.
        Object result = body.get("result");
        if (result instanceof Boolean boolResult) {
            if (!boolResult) {
                log.warn("Kanboard moveTaskPosition вернул false: project_id={}, task_id={}, column_id={}, swimlane_id={}",
                        projectId, taskId, columnId, swimlaneId);
            }
            return boolResult;
        }
        return false;
    }

    /**
     * Удаляет задачу из Kanboard через API.
     *
     * @param baseUrl      базовый URL Kanboard
     * @param username     имя пользователя (for Basic Auth)
     * @param apiToken     API токен
     * @param taskId       ID задачи
     * @return true если удаление прошло успешно
     */
    private boolean deleteTaskInApi(String baseUrl, String username, String apiToken, Integer taskId) {
        // JSON-RPC запрос для удаления задачи
        Map<String, Object> params = new java.util.HashMap<>();
        // Builds and sends the request itself rather than through executeRpc. Unlike executeRpc,
        // it trims both credentials and uses the delete-specific error key.
        params.put("task_id", taskId);

        Map<String, Object> request = new java.util.HashMap<>();
        request.put("jsonrpc", "2.0");
        request.put("method", "removeTask");
        request.put("id", 1);
        request.put("params", params);

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        
        String cleanUsername = username.trim();
        String cleanApiToken = apiToken.trim();
        headers.setBasicAuth(cleanUsername, cleanApiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(request, headers);

        String url = baseUrl.trim() + "/jsonrpc.php";
        ResponseEntity<Map> response = restTemplate.postForEntity(
                url,
                entity,
                Map.class
        );

        @SuppressWarnings("unchecked")
        Map<String, Object> body = response.getBody();
        if (body == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_EMPTY_RESPONSE);
        }

        // Проверяем наличие ошибки в ответе JSON-RPC
        if (body.containsKey("error")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> error = (Map<String, Object>) body.get("error");
            // The same mapping as executeRpc: code 1013 becomes NotFoundException, and any other
            // code becomes TASK_DELETE_FAILED with the code and message.
            int errorCode = error.get("code") instanceof Number n ? n.intValue() : -1;
            String errorMessage = error.get("message") instanceof String s
                ? s : String.valueOf(error.get("message"));
            
            if (errorCode == 1013) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_KANBOARD_TASK_NOT_FOUND);
            }
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_DELETE_FAILED,
                    Map.of("0", kanboardRpcErrorSummary(errorCode, errorMessage)));
        }

        // Парсим результат - успешным считается result: true
        Object result = body.get("result");
        // Only a Boolean true means the task was removed.
        return result instanceof Boolean && (Boolean) result;
    }

    /**
     * Устанавливает теги задачи в Kanboard.
     * Использует JSON-RPC метод setTaskTags из Kanboard API.
     *
     * @param baseUrl       базовый URL Kanboard
     * @param username      имя пользователя
     * @param apiToken      API токен
     * @param projectId     ID проекта
     * @param taskId        ID задачи
     * @param tags          список тегов
     */
    private void setTaskTags(String baseUrl, String username, String apiToken,
                             String projectId, String taskId, List<String> tags) {

        // Every failure in this method is logged and swallowed, so callers go on after a tag
        // error. Ids that do not parse return before any request is made.
        String cleanBaseUrl = baseUrl.trim();
        String url = cleanBaseUrl + "/jsonrpc.php";

        // Формируем JSON-RPC запрос
        Map<String, Object> jsonRpcRequest = new java.util.HashMap<>();
        jsonRpcRequest.put("jsonrpc", "2.0");
        jsonRpcRequest.put("method", "setTaskTags");
        jsonRpcRequest.put("id", 1);

        // Преобразуем строковые ID в числовые
        Integer taskIdInt;
        try {
            taskIdInt = Integer.valueOf(taskId);
        } catch (NumberFormatException e) {
            log.error("Invalid task ID for setTaskTags: {}", taskId);
            return;
        }

        Integer projectIdInt;
        try {
            projectIdInt = Integer.valueOf(projectId);
        } catch (NumberFormatException e) {
            log.error("Invalid project ID for setTaskTags: {}", projectId);
            return;
        }

        // Параметры: setTaskTags(projectId, taskId, tags)
        java.util.List<Object> params = new java.util.ArrayList<>();
        // The parameters are positional, so the order project, task, tag list must be kept. The
        // tags are sent as a JSON array of strings.
        params.add(projectIdInt); // project_id
        params.add(taskIdInt);    // task_id
        params.add(tags);         // tags - массив строк

        jsonRpcRequest.put("params", params);

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        String cleanUsername = username.trim();
        String cleanApiToken = apiToken.trim();
        headers.setBasicAuth(cleanUsername, cleanApiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(jsonRpcRequest, headers);

        // Only IllegalStateException and RestClientException are caught. Any other runtime
        // exception from the call propagates to the caller.
        try {
            ResponseEntity<Map> response = restTemplate.postForEntity(
                    url,
                    entity,
                    Map.class
            );

            Map<String, Object> body = response.getBody();
            if (body == null) {
                log.error("Empty response when setting tags for task '{}' in Kanboard", taskId);
                return;
            }

            // Проверяем наличие ошибки
            if (body.containsKey("error")) {
                log.warn("Error setting tags for task '{}' in Kanboard: {}", taskId, body.get("error"));
                return;
            }

            // Any body without an "error" key reaches this line. The result value itself is not
            // examined.
            log.debug("Successfully set tags for task '{}' in Kanboard", taskId);

        } catch (IllegalStateException | org.springframework.web.client.RestClientException e) {
            log.error("Failed to set tags for task '{}' in Kanboard", taskId, e);
            // Исключение не пробрасывается: ошибка установки тегов не прерывает основной сценарий
        }
    }

    /**
     * Получает теги задачи из Kanboard через API.
     * Возвращает список тегов, привязанных к задаче.
     *
     * @param baseUrl   базовый URL Kanboard
     * @param username  имя пользователя
     * @param apiToken  API токен
     * @param taskId    ID задачи
     * @return список тегов или пустой список, если теги не найдены
     */
    private List<String> getTaskTags(String baseUrl, String username, String apiToken, String taskId) {
        // Like setTaskTags, every failure returns an empty mutable list instead of throwing, so
        // getTask still succeeds.
        String cleanBaseUrl = baseUrl.trim();
        String url = cleanBaseUrl + "/jsonrpc.php";

        // Формируем JSON-RPC запрос
        Map<String, Object> jsonRpcRequest = new java.util.HashMap<>();
        jsonRpcRequest.put("jsonrpc", "2.0");
        jsonRpcRequest.put("method", "getTaskTags");
        jsonRpcRequest.put("id", 1);

        // Преобразуем строковый ID в числовой
        Integer taskIdInt;
        try {
            taskIdInt = Integer.valueOf(taskId);
        } catch (NumberFormatException e) {
            log.error("Invalid task ID for getTaskTags: {}", taskId);
            return new java.util.ArrayList<>();
        }

        // getTaskTags takes the task id as its only positional argument.
        java.util.List<Object> params = new java.util.ArrayList<>();
        params.add(taskIdInt); // task_id

        jsonRpcRequest.put("params", params);

        // Заголовки для аутентификации
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        String cleanUsername = username.trim();
        String cleanApiToken = apiToken.trim();
        headers.setBasicAuth(cleanUsername, cleanApiToken);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(jsonRpcRequest, headers);

        try {
            ResponseEntity<Map> response = restTemplate.postForEntity(
                    url,
                    entity,
                    Map.class
            );

            Map<String, Object> body = response.getBody();
            if (body == null) {
                log.error("Empty response when getting tags for task '{}' from Kanboard", taskId);
                return new java.util.ArrayList<>();
            }

            // Проверяем наличие ошибки
            if (body.containsKey("error")) {
                log.warn("Error getting tags for task '{}' from Kanboard: {}", taskId, body.get("error"));
                return new java.util.ArrayList<>();
            }

            // Результат - Map {tag_id: tag_name}; без тегов Kanboard (PHP) отдаёт пустой массив []
            @SuppressWarnings("unchecked")
            Map<String, Object> result = body.get("result") instanceof Map ? (Map<String, Object>) body.get("result") : null;
            // A list result, such as the empty array described above, is not a Map, so it falls to
            // this branch and yields no tags.
            if (result == null) {
                log.debug("No tags found for task '{}' in Kanboard", taskId);
                return new java.util.ArrayList<>();
            }

            // Извлекаем только значения (названия тегов), игнорируя ключи (ID тегов)
            List<String> tags = new java.util.ArrayList<>();
            // The map's keys are tag ids and are not kept. Values that are not strings are
            // skipped.
            for (Object value : result.values()) {
                if (value instanceof String) {
                    tags.add((String) value);
                }
            }

            log.debug("Successfully retrieved tags for task '{}' from Kanboard: {}", taskId, tags);
            return tags;

        } catch (IllegalStateException | org.springframework.web.client.RestClientException e) {
            log.error("Failed to get tags for task '{}' from Kanboard", taskId, e);
            return new java.util.ArrayList<>();
        }
    }

    /**
     * Загружает связи задачи из Kanboard (getTaskLinks).
     */
    private List<TaskInfo.LinkedTaskInfo> fetchKanboardTaskLinks(String baseUrl, String username, String apiToken,
                                                                 Integer taskId) {
        // getTaskLinks takes the task id positionally. A failure of any kind, including
        // NotFoundException, is logged at debug level and becomes an empty list.
        Map<String, Object> request = buildRpcRequest("getTaskLinks", List.of(taskId));
        try {
            Map<String, Object> body = executeRpc(baseUrl, username, apiToken, request,
                    AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED);
            Object rawResult = body.get("result");
            // A non-list or empty result means the task has no links.
            if (!(rawResult instanceof List<?> linksList) || linksList.isEmpty()) {
                return List.of();
            }

            List<TaskInfo.LinkedTaskInfo> result = new ArrayList<>();
            for (Object item : linksList) {
                if (!(item instanceof Map<?, ?> linkMap)) {
                    continue;
                }
                // A link without an opposite task id cannot be reported, so it is skipped.
                Object oppositeTaskIdObj = linkMap.get("opposite_task_id");
                if (oppositeTaskIdObj == null) {
                    continue;
                }
                String linkedId = String.valueOf(oppositeTaskIdObj);
                // A missing or non-string dependency_label becomes "", so linkType is never null.
                String dependencyLabel = linkMap.get("dependency_label") instanceof String s ? s : "";
                result.add(TaskInfo.LinkedTaskInfo.builder()
                        .externalId(linkedId)
                        .linkType(dependencyLabel)
                        .build());
            }
            return result;
        } catch (Exception e) {
            log.debug("Не удалось загрузить связи задачи {}: {}", taskId, e.getMessage());
            return List.of();
        }
    }

    /**
     * Загружает определения кастомных полей из Kanboard (getAllCustomFields / getMetadataTypesInScope).
     */
    private Object fetchCustomFieldDefinitions(String baseUrl, String username, String apiToken, int projectId) {
        // Both methods get the same named project_id parameter. Map.of makes the map immutable,
        // and it is reused for each attempt.
        Map<String, Object> params = Map.of("project_id", projectId);

        // Tries getAllCustomFields first and then getMetadataTypesInScope. An unknown method moves
        // on to the next one. The first non-null result is returned even when it is an empty list,
        // and other errors propagate. Null is returned when neither method yields a result.
        for (String method : List.of("getAllCustomFields", "getMetadataTypesInScope")) {
            Map<String, Object> request = buildRpcRequest(method, params);
            Map<String, Object> body = executeRpcOptional(baseUrl, username, apiToken, request);
            if (body == null) {
                continue; // метод недоступен — пробуем следующий
            }

            // A reply with no error and a null result also moves on to the next method.
            if (body.get("result") != null) {
                return body.get("result");
            }
        }

        return null;
    }

    /**
     * Вызов RPC, возвращающий null, если метод недоступен (код -32601 или «not found» в сообщении).
     */
    private Map<String, Object> executeRpcOptional(String baseUrl, String username, String apiToken,
            Map<String, Object> request) {
        // Only BadRequestException is examined. NotFoundException from code 1013 and transport
        // exceptions propagate unchanged.
        try {
            return executeRpc(baseUrl, username, apiToken, request, AppCodeMessageKey.ERROR_KANBOARD_TASK_FETCH_FAILED);
        } catch (BadRequestException ex) {
            // Any other BadRequestException is rethrown as it is, keeping its key and arguments.
            if (isUnknownRpcMethod(ex)) {
                log.debug("Kanboard не поддерживает метод кастомных полей: {}", request.get("method"));
                return null;
            }
            throw ex;
        }
    }

    /**
     * Reads argument "0", which executeRpc fills from kanboardRpcErrorSummary. The result is true
     * when that text has code=-32601, or when it contains "not found" in any case. For example,
     * "code=5; message=Task Not Found" also returns true.
     */
    private static boolean isUnknownRpcMethod(BadRequestException ex) {
        Map<String, String> args = ex.getArgs();
        if (args == null) {
            return false;
        }
        String detail = args.getOrDefault("0", "");
        // A null args map, or one without "0", means the exception did not come from an RPC error,
        // so it is not treated as an unknown method.
        return detail.contains("code=-32601") || detail.toLowerCase(Locale.ROOT).contains("not found");
    }

    /**
     * Разбирает ответ API Kanboard в список кастомных полей.
     */
    @SuppressWarnings("unchecked")
    private List<TrackerTaskCustomFieldOption> parseCustomFieldDefinitions(Object rawResult) {
        // Only a list result is parsed. A map-shaped result, or rows that are not maps, give no
        // fields.
        List<Map<String, Object>> rows = new ArrayList<>();
        if (rawResult instanceof java.util.List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) {
                    rows.add(castStringObjectMap(map));
                }
            }
        }

        List<TrackerTaskCustomFieldOption> result = new ArrayList<>();
        // Field values fall back in order. The id is "id", then "human_name". The name is
        // "beauty_name", then "human_name", then the id. The type is "data_type", then "type".
        // Rows with neither id nor human_name are dropped. For example, {human_name:"sprint",
        // data_type:"text"} gives id "sprint", name "sprint" and type "text".
        for (Map<String, Object> row : rows) {
            String id = valueToString(row.get("id"));
            if (id.isBlank()) {
                id = valueToString(row.get("human_name"));
            }
            if (id.isBlank()) {
                continue;
            }

            String name = valueToString(row.get("beauty_name"));
            if (name.isBlank()) {
                name = valueToString(row.get("human_name"));
            }
            if (name.isBlank()) {
                name = id;
            }

            String type = valueToString(row.get("data_type"));
            if (type.isBlank()) {
                type = valueToString(row.get("type"));
            }

            // Either key may mark the field required, checked with the loose rules of isTruthy.
            boolean required = isTruthy(row.get("is_required")) || isTruthy(row.get("required"));

            // Options are read as one comma-separated string.
            List<String> options = parseOptionsList(row.get("options"));

            result.add(new TrackerTaskCustomFieldOption(id, name, type, required, options));
        }
        return result;
    }

    /**
     * Converts keys with String.valueOf, so a null key becomes "null" and numeric keys become
     * their digits. LinkedHashMap keeps the source order.
     */
    private static Map<String, Object> castStringObjectMap(Map<?, ?> map) {
        Map<String, Object> result = new java.util.LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /**
     * Boolean true, any non-zero number, "1", and "true" in any case count as true. For example, 2
     * is true, while "2", "yes" and null are false.
     */
    private static boolean isTruthy(Object value) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof Number number) {
            return number.intValue() != 0;
        }
        String text = value != null ? String.valueOf(value).trim() : "";
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * For example, "a, b,,c " gives [a, b, c]. A null or blank value gives an empty list.
     */
    private static List<String> parseOptionsList(Object options) {
        if (options == null) {
            return List.of();
        }
        String raw = String.valueOf(options).trim();
        if (raw.isEmpty()) {
            return List.of();
        }
        return java.util.Arrays.stream(raw.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .toList();
    }

    /**
     * Sends saveTaskMetadata with positional arguments: the task id and a map from metadata key to
     * value. Before that, resolving the keys makes several definition calls. RPC errors become
     * TASK_UPDATE_FAILED with details, and a reply other than true throws the same key without
     * them.
     */
    private void saveCustomFieldsIfPresent(String baseUrl, String username, String apiToken,
                                           String externalProjectId, Integer taskId,
                                           Map<String, String> customFields) {
        if (customFields == null || customFields.isEmpty()) {
            return;
        }

        Map<String, String> metadataValues = resolveCustomFieldMetadataValues(
                baseUrl, username, apiToken, externalProjectId, customFields);
        if (metadataValues.isEmpty()) {
            return;
        }

        // The task id must come before the value map in this positional list.
        Map<String, Object> request = buildRpcRequest("saveTaskMetadata",
                List.of(taskId, metadataValues));
        Map<String, Object> body = executeRpc(baseUrl, username, apiToken, request,
                AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED);
        Object result = body.get("result");
        if (result instanceof Boolean bool && bool) {
            log.info("Сохранены кастомные поля задачи {} в Kanboard ({} ключей)", taskId, metadataValues.size());
            return;
        }
        throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_TASK_UPDATE_FAILED);
    }

    /**
     * Сопоставляет ключи переданных кастомных полей (id, имя или human_name) с ключами метаданных Kanboard.
     */
    private Map<String, String> resolveCustomFieldMetadataValues(String baseUrl, String username, String apiToken,
                                                                 String externalProjectId,
                                                                 Map<String, String> customFields) {
        // Each supplied key is looked up first among definition ids and human names, then among
        // display names, and is otherwise kept as it is. Null values are stored as "". When two
        // keys map to the same metadata key, the later entry overwrites the earlier one.
        Integer projectId = tryParseInt(externalProjectId);
        if (projectId == null) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_KANBOARD_PROJECT_ID_INVALID);
        }

        // For example, the definition {id:"3", human_name:"sprint", beauty_name:"Sprint"} yields
        // {"3":"sprint", "sprint":"sprint"}.
        Map<String, String> idToMetadataKey = buildCustomFieldMetadataKeys(baseUrl, username, apiToken, projectId);

        // Continuing the example, the field option has id "3" and name "Sprint", so this map gets
        // "Sprint" pointing to "sprint" and "sprint" pointing to itself. This lets a caller use
        // the label shown in the UI.
        Map<String, String> nameToMetadataKey = new LinkedHashMap<>();
        for (TrackerTaskCustomFieldOption field : getAvailableCustomFields(baseUrl,
                Map.of("username", username, "apiToken", apiToken), externalProjectId)) {
            String metadataKey = idToMetadataKey.getOrDefault(field.id(), field.id());
            nameToMetadataKey.put(field.name(), metadataKey);
            nameToMetadataKey.put(metadataKey, metadataKey);
        }

        Map<String, String> metadataValues = new LinkedHashMap<>();
        // With the example, {"Sprint":"12"} and {"3":"12"} both give {"sprint":"12"}, while an
        // unknown key such as "other" is passed through unchanged.
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            String metadataKey = idToMetadataKey.get(entry.getKey());
            if (metadataKey == null) {
                metadataKey = nameToMetadataKey.get(entry.getKey());
            }
            if (metadataKey == null) {
                metadataKey = entry.getKey();
            }
            metadataValues.put(metadataKey, entry.getValue() != null ? entry.getValue() : "");
        }
        return metadataValues;
    }

    /**
     * Maps each definition's id to its human_name, and also each human_name to itself, because
     * metadata is stored under the human name. When human_name is blank the id stands in, so a row
     * {id:"9"} maps "9" to "9".
     */
    private Map<String, String> buildCustomFieldMetadataKeys(String baseUrl, String username, String apiToken,
                                                             int projectId) {
        Object raw = fetchCustomFieldDefinitions(baseUrl, username, apiToken, projectId);
        Map<String, String> idToMetadataKey = new LinkedHashMap<>();
        // A null or non-list result gives an empty map, so every lookup falls back to display
        // names or the raw key.
        if (!(raw instanceof java.util.List<?> list)) {
            return idToMetadataKey;
        }

        for (Object item : list) {
            if (!(item instanceof Map<?, ?> map)) {
                continue;
            }
            Map<String, Object> row = castStringObjectMap(map);
            String id = valueToString(row.get("id"));
            String humanName = valueToString(row.get("human_name"));
            if (humanName.isBlank()) {
                humanName = id;
            }
            if (!id.isBlank()) {
                idToMetadataKey.put(id, humanName);
            }
            if (!humanName.isBlank()) {
                idToMetadataKey.put(humanName, humanName);
            }
        }
        return idToMetadataKey;
    }
}
