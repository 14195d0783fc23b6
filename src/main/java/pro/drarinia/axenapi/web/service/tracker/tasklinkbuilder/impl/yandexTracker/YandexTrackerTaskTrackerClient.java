/*
 * Connects the application's task-tracker interface to the Yandex Tracker v3 REST API through a
 * shared RestTemplate. It reads, creates and updates issues, lists statuses, issue types, custom
 * fields, link types and queues, and searches issues by status. Most operations build their
 * headers through createHeaders, which requires orgId and then resolves a working IAM or OAuth
 * token: it validates the token against the myself endpoint and, when federationId and
 * repositoryId are set, gets a fresh IAM token by running the yc command-line tool. The caller's
 * authData map is shared state: a token refresh writes iamToken into it and persists it through
 * TrackerSettingsService, so later steps in the same flow see the new token. Before each create or
 * update, custom-field, component and version names are translated to API keys and ids by fetching
 * queue metadata.
 */
package pro.drarinia.axenapi.web.service.tracker.tasklinkbuilder.impl.yandexTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.entity.TaskInfo;
import pro.drarinia.axenapi.web.entity.TaskListItem;
import pro.drarinia.axenapi.web.entity.TrackerTaskCategoryOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskCustomFieldOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskLinkTypeOption;
import pro.drarinia.axenapi.web.entity.TrackerTaskStatusOption;
import pro.drarinia.axenapi.web.entity.TrackerType;
import pro.drarinia.axenapi.web.exception.AxenApiException;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.exception.NotFoundException;
import pro.drarinia.axenapi.web.model.ProjectInfo;
import pro.drarinia.axenapi.web.model.TaskCreateRequest;
import pro.drarinia.axenapi.web.model.TaskUpdateRequest;
import pro.drarinia.axenapi.web.service.tracker.TaskListResult;
import pro.drarinia.axenapi.web.service.tracker.TaskTrackerClient;
import pro.drarinia.axenapi.web.service.tracker.TrackerSettingsService;
import pro.drarinia.axenapi.web.service.tracker.TrackerTaskIssueLinkHelper;

/**
 * Клиент для работы с задачами в Yandex Tracker.
 * Реализует интеграцию с Yandex Tracker API для получения, создания и обновления задач.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class YandexTrackerTaskTrackerClient implements TaskTrackerClient {

    /**
     * Local install location of the yc binary is a yandex-cloud/bin folder under the user's home
     * directory. The .exe name is chosen once, at class load, through isWindows. ensureYcInstalled
     * checks this exact path and installYcCli downloads to it.
     */
    private static final String YC_DEFAULT_DIR = System.getProperty("user.home") + File.separator + "yandex-cloud";
    private static final String YC_BIN_DIR = YC_DEFAULT_DIR + File.separator + "bin";
    private static final String YC_EXECUTABLE = isWindows() ?
            YC_BIN_DIR + File.separator + "yc.exe":
            YC_BIN_DIR + File.separator + "yc";

    /** Длина фрагмента тела ответа API в сообщении об ошибке. */
    private static final int YANDEX_API_ERROR_SNIPPET_MAX_LEN = 900;

    /**
     * Pseudo custom fields for queue components and fixVersions. getAvailableCustomFields offers
     * them as options under these ids, display names and types. applyCustomFieldsToPayload
     * recognises the two ids and converts the user's names into component ids or version objects
     * before sending.
     */
    private static final String YANDEX_FIELD_COMPONENTS = "components";
    private static final String YANDEX_FIELD_COMPONENTS_NAME = "Компонент";
    private static final String YANDEX_FIELD_COMPONENTS_TYPE = "array<component>";
    private static final String YANDEX_FIELD_VERSIONS = "fixVersions";
    private static final String YANDEX_FIELD_VERSIONS_NAME = "Fix versions";
    private static final String YANDEX_FIELD_VERSIONS_TYPE = "array<version>";

    /**
     * HTTP client for every Tracker API call in this class. The class keeps no per-request state
     * of its own; credentials and organisation travel in the authData map passed to each method.
     */
    private final RestTemplate restTemplate;
    /**
     * Persists authData once a new IAM token has been written into it, so the token is kept for
     * the repository beyond the current request.
     */
    private final TrackerSettingsService trackerSettingsService;

    /**
     * Lets the caller select this implementation by tracker type.
     */
    @Override
    public TrackerType getSupportedType() {
        return TrackerType.YANDEX_TRACKER;
    }

    /**
     * Проверяет, действителен ли токен, выполняя запрос к API Yandex Tracker.
     *
     * @param baseUrl Базовый URL Yandex Tracker
     * @param token   IAM или OAuth токен для проверки
     * @param orgId   ID организации
     * @return {@code true}, если токен действителен, иначе {@code false}.
     */
    private boolean isTokenValid(String baseUrl, String token, String orgId) {
        // A missing or blank token counts as invalid without any network request, so callers move
        // on to the next credential option.
        if (token == null || token.isBlank()) {
            return false;
        }

        // Without orgId the check cannot be made, so the token is assumed valid and the real
        // request decides. createHeaders rejects a blank orgId before resolving credentials, so
        // this branch is not reached from that path.
        if (orgId == null || orgId.isBlank()) {
            log.warn("Cannot validate token because orgId is missing. Assuming it's valid to proceed.");
            return true;
        }

        String url = baseUrl + "/v3/myself";
        log.info("Validating Yandex Tracker token...");

        HttpHeaders headers = new HttpHeaders();
        // The token kind is guessed from its prefix. A token starting with either of the two fixed
        // prefixes is sent with the OAuth scheme; anything else is sent as an IAM Bearer token.
        // The same flag also picks the default organisation header in setOrgIdHeader.
        boolean useIamBearer = !token.startsWith("AQAAAAA") && !token.startsWith("OAUTH");
        if (useIamBearer) {
            headers.set("Authorization", "Bearer " + token);
        } else {
            headers.set("Authorization", "OAuth " + token);
        }
        // orgId is wrapped in a one-entry map so the shared header helper can be reused. With no
        // orgHeader entry, the default header name for the token kind is used.
        setOrgIdHeader(headers, Map.of("orgId", orgId), useIamBearer);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        // Any 2xx answer counts as valid; the response body is ignored.
        try {
            restTemplate.exchange(url, HttpMethod.GET, entity, String.class);
            // Если статус 2xx, токен действителен
            log.info("Токен Yandex Tracker действителен.");
            return true;
        } catch (HttpClientErrorException e) {
            // Only 401 and 403 mark the token invalid. Server errors and transport failures are
            // not caught here and propagate to whoever asked for the validation.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED || e.getStatusCode() == HttpStatus.FORBIDDEN) {
                log.warn("Token validation failed (HTTP {}). The token is invalid or expired.", e.getStatusCode());
                return false;
            }
            // Другие ошибки клиента не обязательно говорят о том, что токен невалиден.
            // Возвращаем true, чтобы основной запрос все равно попробовал выполниться.
            log.warn("HTTP error during token validation: {}. Assuming token is valid to let the main request proceed.", e.getMessage());
            return true;
        }
    }

    /**
     * Создаёт заголовки для запросов к API Yandex Tracker с учётом токенов и организации.
     * <p>
     * Обычно используются заголовки:
     * <ul>
     *   <li>{@code Authorization}: {@code Bearer} или {@code OAuth} — в зависимости от типа токена</li>
     *   <li>{@code X-Cloud-Org-Id} или {@code X-Org-ID} — идентификатор организации</li>
     * </ul>
     * </p>
     *
     * @param baseUrl    URL API Yandex Tracker
     * @param authData   данные аутентификации с токеном и идентификатором организации
     *                   <ul>
     *                     <li>{@code iamToken} — IAM-токен</li>
     *                     <li>{@code oauthToken} — OAuth-токен</li>
     *                     <li>{@code orgId} — идентификатор организации</li>
     *                     <li>{@code orgHeader} — опциональный заголовок для orgId</li>
     *                   </ul>
     * @return сформированные {@link HttpHeaders}
     */
    private HttpHeaders createHeaders(String baseUrl, Map<String, String> authData) {
        // orgId is checked before any token work. A missing organisation then fails at once with
        // the auth-missing error, instead of first triggering validation requests or a yc login.
        String orgId = authData.get("orgId");
        if (orgId == null || orgId.isBlank()) {
            log.error("Authentication failed: orgId is missing and must be provided by the user.");
            throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_AUTH_MISSING);
        }

        // Credential resolution can send several HTTP requests, run the yc tool and write a new
        // iamToken into authData. It runs on every createHeaders call, so each call sends at least
        // one validation request.
        ResolvedCredentials credentials = resolveCredentials(baseUrl, authData);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        // The Authorization scheme follows the resolved credential kind, not the token prefix: a
        // resolved IAM token always goes as Bearer, and an OAuth token as OAuth.
        if (credentials.useIamBearer()) {
            headers.set("Authorization", "Bearer " + credentials.token());
        } else {
            headers.set("Authorization", "OAuth " + credentials.token());
        }
        setOrgIdHeader(headers, authData, credentials.useIamBearer());

        return headers;
    }

    /**
     * Writes orgId under the header named by authData's orgHeader when that entry is non-blank.
     * Otherwise Bearer (IAM) requests use X-Cloud-Org-Id and OAuth requests use X-Org-ID. Example:
     * no orgHeader and useIamBearer=false give the header X-Org-ID set to the orgId value.
     */
    private static void setOrgIdHeader(HttpHeaders headers, Map<String, String> authData, boolean useIamBearer) {
        String orgId = authData.get("orgId");
        String orgHeader = authData.get("orgHeader");
        if (orgHeader == null || orgHeader.isBlank()) {
            orgHeader = useIamBearer ? "X-Cloud-Org-Id" : "X-Org-ID";
        }
        headers.set(orgHeader, orgId);
    }

    /**
     * Link creation prefers a valid OAuth token over the normal resolution order. Only when there
     * is no OAuth token, or it fails validation, does it fall back to createHeaders, which may use
     * or refresh the IAM token.
     */
    private HttpHeaders createHeadersForLinkCreation(String baseUrl, Map<String, String> authData) {
        String orgId = authData.get("orgId");
        String oauthToken = trimToNull(authData.get("oauthToken"));
        if (oauthToken != null && isTokenValid(baseUrl, oauthToken, orgId)) {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.setAccept(List.of(MediaType.APPLICATION_JSON));
            headers.set("Authorization", "OAuth " + oauthToken);
            setOrgIdHeader(headers, authData, false);
            return headers;
        }
        return createHeaders(baseUrl, authData);
    }

    /**
     * Chooses the token for a request in this order: an existing IAM token that passes validation;
     * a freshly refreshed IAM token that passes validation; a valid OAuth token; otherwise a
     * BadRequestException. authData is read again after each refresh, because the refresh methods
     * write the new token into this same map.
     */
    private ResolvedCredentials resolveCredentials(String baseUrl, Map<String, String> authData) {
        String orgId = authData.get("orgId");
        String repositoryId = authData.get("repositoryId");
        String federationId = authData.get("federationId");

        String iamToken = trimToNull(authData.get("iamToken"));
        String oauthToken = trimToNull(authData.get("oauthToken"));

        // With no token at all, a yc-based federation login is tried first. Both tokens are then
        // re-read, because the login may have written iamToken.
        if (iamToken == null && oauthToken == null) {
            log.info("Токен Yandex Tracker отсутствует, пробуем получить IAM через federation.");
            refreshIamTokenIfConfigured(repositoryId, federationId, authData);
            iamToken = trimToNull(authData.get("iamToken"));
            oauthToken = trimToNull(authData.get("oauthToken"));
        }

        if (iamToken != null) {
            if (isTokenValid(baseUrl, iamToken, orgId)) {
                return new ResolvedCredentials(true, iamToken);
            }
            log.warn("IAM-токен Yandex Tracker недействителен или истёк, пробуем обновить.");
            // A refresh counts only if it produced a different non-empty token, and that new token
            // must still pass validation before it is used.
            if (refreshIamTokenIfConfigured(repositoryId, federationId, authData)) {
                iamToken = trimToNull(authData.get("iamToken"));
                if (iamToken != null && isTokenValid(baseUrl, iamToken, orgId)) {
                    log.info("IAM-токен Yandex Tracker успешно обновлён.");
                    return new ResolvedCredentials(true, iamToken);
                }
            }
            // An IAM token that is expired and cannot be renewed falls back to a working OAuth
            // token. tryPopulateIamToken then tries once more to store an IAM token for later
            // calls; the current request still uses OAuth.
            if (oauthToken != null && isTokenValid(baseUrl, oauthToken, orgId)) {
                log.info("Используем OAuth-токен вместо просроченного IAM-токена.");
                tryPopulateIamToken(baseUrl, repositoryId, federationId, orgId, authData);
                return new ResolvedCredentials(false, oauthToken);
            }
        } else {
            // OAuth-only path. A valid OAuth token is used directly, and tryPopulateIamToken may
            // still run yc to store an IAM token when federationId and repositoryId are set.
            if (oauthToken != null && isTokenValid(baseUrl, oauthToken, orgId)) {
                tryPopulateIamToken(baseUrl, repositoryId, federationId, orgId, authData);
                return new ResolvedCredentials(false, oauthToken);
            }
            if (oauthToken != null) {
                log.warn("OAuth-токен Yandex Tracker недействителен или истёк.");
            }
        }

        // Reached when every candidate token was missing, failed validation or could not be
        // renewed.
        log.error("Authentication failed: a valid token (oauthToken or iamToken) is required and could not be obtained.");
        throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_AUTH_MISSING);
    }

    /**
     * The yc login runs only when both federationId and repositoryId are present, because the new
     * token is persisted per repository. Returns true only when the token in authData changed.
     * Example: previous 'A' and new 'B' give true; a failed login that leaves 'A' in place gives
     * false.
     */
    private boolean refreshIamTokenIfConfigured(String repositoryId, String federationId, Map<String, String> authData) {
        if (federationId == null || federationId.isBlank()) {
            log.warn("Автообновление IAM-токена невозможно: federationId не задан.");
            return false;
        }
        if (repositoryId == null || repositoryId.isBlank()) {
            log.warn("Автообновление IAM-токена невозможно: repositoryId не задан.");
            return false;
        }
        String previousToken = trimToNull(authData.get("iamToken"));
        log.info("Получение нового IAM-токена через federationId.");
        getAutoTokenUsingYC(repositoryId, authData);
        String newToken = trimToNull(authData.get("iamToken"));
        return newToken != null && !newToken.equals(previousToken);
    }

    /**
     * Best-effort step. It stores an IAM token in authData when federation login is configured and
     * the current IAM token is missing or fails validation. A login that yields no token only logs
     * a warning, and callers keep using the token they already resolved.
     */
    public void tryPopulateIamToken(String baseUrl, String repositoryId, String federationId, String orgId, Map<String, String> authData) {
        if (federationId == null || federationId.isBlank()) {
            return;
        }
        if (repositoryId == null || repositoryId.isBlank()) {
            return;
        }
        String iamToken = trimToNull(authData.get("iamToken"));
        if (iamToken != null && isTokenValid(baseUrl, iamToken, orgId)) {
            return;
        }
        log.info("Пробуем получить и сохранить IAM-токен для репозитория {}", repositoryId);
        getAutoTokenUsingYC(repositoryId, authData);
        String newToken = trimToNull(authData.get("iamToken"));
        if (newToken == null) {
            log.warn("IAM-токен не получен (проверьте federationId, установку yc CLI и логи yc init / yc iam create-token)");
        }
    }

    /**
     * Maps null and whitespace-only strings to null and trims everything else, so ' abc ' becomes
     * 'abc'. Callers can then test whether a token is present with a single null check.
     */
    private static String trimToNull(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        return value.trim();
    }

    /**
     * Loads one issue, then sends further requests for the queue's custom-field definitions and
     * the issue's links, and combines everything into TaskInfo. Missing parts get defaults: empty
     * title and description, status 'Unknown', no assignee, an empty tag list, and the requested
     * id when the response has no key.
     */
    @Override
    public TaskInfo getTask(String baseUrl, Map<String, String> authData, String externalProjectId, String externalTaskId) {
        log.info("Fetching task {} from Yandex Tracker", externalTaskId);
        String url = baseUrl + "/v3/issues/" + externalTaskId;

        HttpHeaders headers = createHeaders(baseUrl, authData);
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        try {
            // The body is read as a raw Map, so nested objects such as status and assignee arrive
            // as maps keyed by their JSON names.
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class);
            Map<String, Object> issue = response.getBody();

            // An empty body is reported the same way as an HTTP 404.
            if (issue == null || issue.isEmpty()) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
            }

            String key = (String) issue.get("key");
            String summary = (String) issue.get("summary");
            String description = Optional.ofNullable(issue.get("description"))
                    .map(Object::toString)
                    .orElse("");
            // status and assignee are nested objects; only the status display name and the
            // assignee id are kept.
            String status = Optional.ofNullable((Map<String, Object>) issue.get("status"))
                    .map(s -> (String) s.get("display"))
                    .orElse("Unknown");
            String assigneeId = Optional.ofNullable((Map<String, Object>) issue.get("assignee"))
                    .map(a -> (String) a.get("id"))
                    .orElse(null);

            // Tags are converted to strings whatever their JSON type.
            List<String> tags = Optional.ofNullable((List<?>) issue.get("tags"))
                    .map(tagList -> tagList.stream()
                            .map(Object::toString)
                            .collect(Collectors.toList()))
                    .orElse(new ArrayList<>());

            // The queue id is needed here because the queue's field definitions decide which issue
            // attributes are reported as custom fields. Loading them sends several more requests,
            // for fields, components and versions.
            Map<String, String> customFields = extractYandexCustomFieldsFromIssue(
                    issue, baseUrl, authData, externalProjectId);

            // Links are looked up by the key from the response. A response without a key makes
            // fetchYandexTaskLinks return an empty list.
            List<TaskInfo.LinkedTaskInfo> linkedTasks = fetchYandexTaskLinks(baseUrl, headers, key);

            return TaskInfo.builder()
                    .externalId(key != null ? key : externalTaskId)
                    .title(summary != null ? summary : "")
                    .description(description)
                    .status(status)
                    .assigneeId(assigneeId)
                    .tags(tags)
                    .customFields(customFields)
                    .linkedTasks(linkedTasks)
                    .build();

        } catch (HttpClientErrorException e) {
            // A 404 becomes NotFoundException. Any other client error carries the response body,
            // cut to the snippet limit, as message argument '0'.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
            }
            log.info("Error fetching task {} from Yandex Tracker", externalTaskId, e);
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            log.info("Error fetching task {} from Yandex Tracker", externalTaskId, e);
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Значения кастомных полей из объекта задачи Yandex Tracker (поля ключами API, например {@code comment}, {@code env}).
     */
    private Map<String, String> extractYandexCustomFieldsFromIssue(
            Map<String, Object> issue,
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId) {
        // LinkedHashMap keeps the order of getAvailableCustomFields, which is sorted by display
        // name.
        Map<String, String> customFields = new LinkedHashMap<>();
        for (TrackerTaskCustomFieldOption field : getAvailableCustomFields(baseUrl, authData, externalProjectId)) {
            Object raw = issue.get(field.id());
            // GET /issues возвращает локальные поля по короткому ключу (без префикса очереди)
            if (raw == null && isYandexLocalFieldApiKey(field.id())) {
                // Example: a field with id 'ADMIN--env' that is absent from the issue is looked up
                // again as 'env'.
                raw = issue.get(extractYandexShortFieldKey(field.id()));
            }
            String formatted = formatYandexIssueFieldValue(raw);
            // Blank formatted values are dropped, so empty or absent fields do not appear in the
            // result at all.
            if (!formatted.isBlank()) {
                customFields.put(field.id(), formatted);
            }
        }
        // Returns null rather than an empty map when no field has a value.
        return customFields.isEmpty() ? null : customFields;
    }

    /**
     * Flattens one issue attribute into a single string. Text and numbers are kept as they are,
     * lists are joined with commas after formatting each element, and single objects use their
     * name, display or id. Example: [{name: 'Backend'}, {id: 7}] becomes 'Backend,7'.
     */
    private String formatYandexIssueFieldValue(Object raw) {
        if (raw == null) {
            return "";
        }
        if (raw instanceof String text) {
            return text;
        }
        if (raw instanceof Number number) {
            return number.toString();
        }
        if (raw instanceof List<?> list) {
            return list.stream()
                    .map(this::formatYandexIssueFieldElement)
                    .filter(value -> value != null && !value.isBlank())
                    .collect(Collectors.joining(","));
        }
        if (raw instanceof Map<?, ?> map) {
            return formatYandexIssueFieldElement(map);
        }
        return str(raw);
    }

    /**
     * Objects with a name or display key use resolveYandexComponentLabel, which prefers name.
     * Otherwise the object's id is used. Anything else, including a map with none of these keys,
     * falls back to its toString form.
     */
    private String formatYandexIssueFieldElement(Object element) {
        if (element instanceof Map<?, ?> map) {
            if (map.containsKey("name") || map.containsKey("display")) {
                return resolveYandexComponentLabel(map);
            }
            Object id = map.get("id");
            if (id != null) {
                return str(id);
            }
        }
        return str(element);
    }

    /**
     * Creates an issue and then, if asked, moves it to the requested status and links it. The
     * create request carries queue, summary, type (default 'task'), description (empty when null),
     * tags, a resolved priority id, custom fields and, when requested, an embedded link. The
     * status change needs a separate transition call after creation; if that fails, the new issue
     * is deleted, so no task is left in a half-configured state.
     */
    @Override
    public String createTask(String baseUrl, Map<String, String> authData, String externalProjectId, TaskCreateRequest request) {
        log.info("Creating task in Yandex Tracker queue: {}", externalProjectId);
        String url = baseUrl + "/v3/issues";

        try {
            Map<String, Object> payload = new HashMap<>();
            
            // A projectKey in authData takes precedence over the queue id passed in; only a null
            // projectKey falls back to it.
            String queueKey = authData.get("projectKey");
            if (queueKey == null) {
                queueKey = externalProjectId;
            }
            
            payload.put("queue", queueKey);
            payload.put("summary", request.getName());
            
            if (request.getType() != null && !request.getType().isBlank()) {
                payload.put("type", request.getType());
            } else {
                payload.put("type", "task");
            }
            
            payload.put("description", request.getDescription() != null ? request.getDescription() : "");
            if (request.getTags() != null && !request.getTags().isEmpty()) {
                payload.put("tags", request.getTags());
            }

            // Priority text is matched against the priorities catalog by id, key or name. An
            // unknown priority is left out of the payload rather than failing the create.
            String resolvedPriorityId = resolveCatalogId(baseUrl, authData, "/v3/priorities", request.getPriority());
            if (resolvedPriorityId != null) {
                payload.put("priority", resolvedPriorityId);
            }

            // A null task id marks the create case, so components and versions are sent as plain
            // lists instead of {set: ...}.
            applyCustomFieldsToPayload(baseUrl, authData, externalProjectId, payload, request.getCustomFields(), null);
            Optional<TrackerTaskIssueLinkHelper.LinkRequest> createLinkRequest =
                    TrackerTaskIssueLinkHelper.resolveLinkRequest(request.getLinkedTaskId(), request.getLinkType());
            boolean linkEmbeddedInCreate = false;
            // A valid link request is embedded in the create payload, so the link is made in the
            // same call. The link type is first validated against the issue type being created,
            // using the same 'task' default that goes into the payload.
            if (createLinkRequest.isPresent()) {
                TrackerTaskIssueLinkHelper.LinkRequest link = createLinkRequest.get();
                String issueTypeForLink = request.getType() != null && !request.getType().isBlank()
                        ? request.getType()
                        : "task";
                TrackerTaskIssueLinkHelper.validateYandexLinkTypeForIssueType(link.linkTypeId(), issueTypeForLink);
                Map<String, Object> linkEntry = new LinkedHashMap<>();
                linkEntry.put("relationship", TrackerTaskIssueLinkHelper.resolveYandexRelationship(
                        link.linkTypeId(), TrackerType.YANDEX_TRACKER));
                linkEntry.put("issue", link.linkedTaskId());
                payload.put("links", List.of(linkEntry));
                linkEmbeddedInCreate = true;
            }

            // These headers are also reused for the status transition and for any rollback delete,
            // so both run with the credentials that created the issue.
            HttpHeaders headers = createHeaders(baseUrl, authData);

            HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, headers);

            ResponseEntity<Map> response = restTemplate.postForEntity(url, entity, Map.class);
            Map<String, Object> result = response.getBody();

            // Without a key in the response the new issue cannot be addressed afterwards, so the
            // create is treated as failed.
            if (result == null || !result.containsKey("key")) {
                throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_CREATE_MISSING_KEY);
            }

            String key = (String) result.get("key");
            log.info("Task created successfully: {}", key);
            // If the transition fails, the issue is deleted. When the delete fails too, the error
            // carries the key, the transition error and the delete error as arguments '0', '1' and
            // '2'. Otherwise only the transition error is reported, with a rollback message key.
            if (request.getStatus() != null && !request.getStatus().isBlank()) {
                try {
                    applyStatusTransition(baseUrl, key, request.getStatus(), headers);
                } catch (Exception ex) {
                    Optional<String> deleteFailure = deleteIssueOrError(baseUrl, key, headers);
                    if (deleteFailure.isPresent()) {
                        Map<String, String> args = new LinkedHashMap<>();
                        args.put("0", key);
                        args.put("1", truncateSnippet(safeMessage(ex)));
                        args.put("2", truncateSnippet(deleteFailure.get()));
                        throw new BadRequestException(
                                AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_STATUS_ROLLBACK_FAILED,
                                args);
                    }
                    throw new BadRequestException(
                            AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_STATUS_APPLY_ROLLBACK,
                            Map.of("0", truncateSnippet(safeMessage(ex))));
                }
            }
            // When the link was not embedded, this call resolves the request again and does
            // nothing if it comes back empty.
            if (!linkEmbeddedInCreate) {
                applyIssueLinkIfRequested(baseUrl, authData, key, request.getLinkedTaskId(), request.getLinkType());
            }
            return key;

        } catch (HttpClientErrorException e) {
            // Only masked tokens reach the log: the first and last four characters around '***'.
            String safeToken = maskToken(authData.get("iamToken"));
            String safeOAuth = maskToken(authData.get("oauthToken"));
            log.error("Failed to create task in Yandex Tracker. Details:\n" +
                            "  URL: {}\n" +
                            "  Queue (externalProjectId): {}\n" +
                            "  IAM Token (masked): {}\n" +
                            "  OAuth Token (masked): {}\n" +
                            "  orgId: {}\n" +
                            "  federationId: {}\n" +
                            "  repositoryId: {}\n" +
                            "  Request summary: {}\n" +
                            "  Request description length: {}\n" +
                            "  Request tags: {}",
                    url,
                    externalProjectId,
                    safeToken,
                    safeOAuth,
                    authData.get("orgId"),
                    authData.get("federationId"),
                    authData.get("repositoryId"),
                    request.getName(),
                    request.getDescription() != null ? request.getDescription().length() : 0,
                    request.getTags());
            log.error("Original exception:", e);
            String errorMessage = extractHttpErrorMessage(e);
            // A 422 whose body mentions the quoted type field is reported as an invalid issue
            // type. The message also lists the available issue-type keys, fetched by a helper that
            // swallows its own errors and gives an empty list on failure.
            if (isInvalidTypeError(e, errorMessage)) {
                List<String> availableTypes = fetchCatalogKeysSafe(baseUrl, authData, "/v3/issuetypes");
                Map<String, String> typeArgs = new LinkedHashMap<>();
                typeArgs.put("0", truncateSnippet(errorMessage));
                typeArgs.put("1", truncateSnippet(String.join(", ", availableTypes)));
                throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_CREATE_INVALID_TYPE, typeArgs);
            }
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_CREATE_FAILED,
                    Map.of("0", truncateSnippet(errorMessage)));
        } catch (BadRequestException e) {
            // BadRequestExceptions from the rollback, custom fields or links are rethrown
            // unchanged, instead of being rewrapped by the generic handler below.
            throw e;
        } catch (Exception e) {
            // Any other failure, including HTTP errors outside the 4xx range, becomes the
            // create-failed error carrying the exception's readable message.
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_CREATE_FAILED,
                    Map.of("0", truncateSnippet(safeMessage(e))));
        }
    }

    /**
     * Маскирует токен для безопасного логирования.
     *
     * @param token токен для маскирования (IAM или OAuth)
     * @return замаскированный токен (первые 4 и последние 4 символа)
     */
    private String maskToken(String token) {
        // Tokens of up to eight characters are hidden completely, and null is shown as the word
        // 'null'. Example: a 12-character token keeps its first four and last four characters,
        // with '***' in between.
        if (token == null || token.length() <= 8) {
            return token == null ? "null" : "***";
        }
        return token.substring(0, 4) + "***" + token.substring(token.length() - 4);
    }

    /**
     * Finds the catalog entry (used here for priorities) whose id, key or name equals the query
     * after trimming and lowercasing, and returns that entry's id. Example: the query ' Normal '
     * matches an entry with key 'normal'. Returns null for a blank query, an empty body, no match
     * or a client error; other REST errors propagate.
     */
    private String resolveCatalogId(
            String baseUrl, Map<String, String> authData, String endpoint, String queryValue) {
        if (queryValue == null || queryValue.isBlank()) {
            return null;
        }
        String url = baseUrl + endpoint;
        HttpHeaders headers = createHeaders(baseUrl, authData);
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> entries = response.getBody();
            if (entries == null) {
                return null;
            }
            String normalized = queryValue.trim().toLowerCase();
            for (Object entry : entries) {
                // Entries that are not JSON objects are skipped rather than failing the lookup.
                if (!(entry instanceof Map<?, ?> map)) {
                    continue;
                }
                String id = map.get("id") != null ? map.get("id").toString() : null;
                String key = map.get("key") != null ? map.get("key").toString() : null;
                String name = map.get("name") != null ? map.get("name").toString() : null;
                if (equalsIgnoreCase(normalized, id)
                        || equalsIgnoreCase(normalized, key)
                        || equalsIgnoreCase(normalized, name)) {
                    return id;
                }
            }
            return null;
        } catch (HttpClientErrorException e) {
            // A client error while reading the catalog is logged and treated as no match, so the
            // create goes on without a priority.
            log.warn("Не удалось получить каталог {}: {}", endpoint, e.getMessage());
            return null;
        }
    }

    /**
     * Compares a query that is already trimmed and lowercased with a raw value, trimmed and
     * lowercased here. A null value never matches.
     */
    private boolean equalsIgnoreCase(String normalizedQuery, String value) {
        return value != null && normalizedQuery.equals(value.trim().toLowerCase());
    }

    /**
     * Удаляет задачу после неудачного перехода статуса при её создании.
     *
     * @return пустой {@link Optional} при успехе DELETE, иначе текст ошибки
     */
    private Optional<String> deleteIssueOrError(String baseUrl, String issueKey, HttpHeaders headers) {
        // Reuses the headers of the failed transition, so the delete runs with the credentials
        // that created the issue.
        String deleteUrl = baseUrl + "/v3/issues/" + issueKey;
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            restTemplate.exchange(deleteUrl, HttpMethod.DELETE, entity, Void.class);
            log.warn("Задача {} удалена после неудачного применения статуса (откат).", issueKey);
            return Optional.empty();
        } catch (HttpClientErrorException e) {
            // Client errors are reported as 'status: body', so the rollback message shows why the
            // delete was refused.
            String msg = e.getStatusCode() + ": " + extractHttpErrorMessage(e);
            log.error("DELETE задачи {} при откате: {}", issueKey, msg);
            return Optional.of(truncateSnippet(msg));
        } catch (Exception e) {
            String msg = safeMessage(e);
            log.error("DELETE задачи {} при откате: {}", issueKey, msg);
            return Optional.of(truncateSnippet(msg));
        }
    }

    /**
     * Ограничивает длину фрагмента тела/сообщения, чтобы ответ API не разрастался.
     */
    private String truncateSnippet(String value) {
        // null becomes an empty string; otherwise the trimmed text is kept up to the limit.
        // Example: a 1000-character body is cut to its first 900 characters followed by an
        // ellipsis.
        if (value == null) {
            return "";
        }
        String t = value.trim();
        if (t.length() <= YANDEX_API_ERROR_SNIPPET_MAX_LEN) {
            return t;
        }
        return t.substring(0, YANDEX_API_ERROR_SNIPPET_MAX_LEN) + "…";
    }

    /**
     * Orders message-argument keys numerically where possible, then as strings: the keys '10', '2'
     * and 'x' sort as '2', '10', 'x'. Non-numeric and null keys share the highest rank; among them
     * null comes first, then lexicographic order.
     */
    private static int compareMessageArgKeys(String a, String b) {
        int cmp = Integer.compare(rankNumericMessageArgKey(a), rankNumericMessageArgKey(b));
        if (cmp != 0) {
            return cmp;
        }
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Parses the trimmed key as an int. A null or non-numeric key gets Integer.MAX_VALUE, so it
     * sorts after the numeric keys.
     */
    private static int rankNumericMessageArgKey(String k) {
        if (k == null) {
            return Integer.MAX_VALUE;
        }
        String t = k.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Moves an issue to a requested status by finding a matching transition among those currently
     * available and executing it. Every failure leaves as IllegalArgumentException with the
     * transition-error prefix, whether there are no transitions, no match, or an HTTP error.
     * updateTask catches exactly this type, and createTask catches any exception.
     */
    private void applyStatusTransition(
            String baseUrl, String issueKey, String requestedStatus, HttpHeaders authHeaders) {
        try {
            String transitionsUrl = baseUrl + "/v3/issues/" + issueKey + "/transitions";
            HttpHeaders headers = new HttpHeaders();
            // The auth headers are copied into a new object before use.
            headers.putAll(authHeaders);
            HttpEntity<Void> getEntity = new HttpEntity<>(headers);
            ResponseEntity<List> transitionsResponse = restTemplate.exchange(
                    transitionsUrl, HttpMethod.GET, getEntity, List.class);
            List<?> transitions = transitionsResponse.getBody();
            // An issue with no available transitions fails before any matching, with its own
            // message.
            if (transitions == null || transitions.isEmpty()) {
                throw new IllegalArgumentException("Для задачи нет доступных переходов статуса.");
            }

            // Matching ignores case, spaces, hyphens and underscores.
            String normalizedStatus = normalizeToken(requestedStatus);
            String transitionId = null;
            List<String> availableStatuses = new ArrayList<>();
            // The first matching transition wins. The target label of each transition seen is
            // collected for the error message, even when it does not match.
            for (Object transitionObj : transitions) {
                if (!(transitionObj instanceof Map<?, ?> transition)) {
                    continue;
                }
                String id = str(transition.get("id"));
                String key = str(transition.get("key"));
                String display = str(transition.get("display"));
                String toStatusLabel = extractToStatusLabel(transition.get("to"));
                String toStatusKey = extractToStatusKey(transition.get("to"));
                String toStatusId = extractToStatusId(transition.get("to"));
                if (!toStatusLabel.isBlank()) {
                    availableStatuses.add(toStatusLabel);
                }
                // The requested status may name the transition itself (id, key, display) or its
                // target status (label, key, id). Example: 'In progress' and 'in_progress' both
                // normalise to 'inprogress' and match a target status keyed 'inProgress'.
                if (matchesStatus(normalizedStatus, id, key, display, toStatusLabel, toStatusKey, toStatusId)) {
                    transitionId = id;
                    break;
                }
            }

            // The error lists the target labels of all transitions seen before the loop ended, so
            // the user can pick a valid one.
            if (transitionId == null || transitionId.isBlank()) {
                throw new IllegalArgumentException(
                        "Недопустимый status '%s' для Yandex Tracker. Доступные переходы: [%s]"
                                .formatted(requestedStatus, String.join(", ", availableStatuses)));
            }

            String executeUrl = baseUrl + "/v3/issues/" + issueKey + "/transitions/" + transitionId + "/_execute";
            // The transition is executed with an empty JSON object as the request body.
            HttpEntity<Map<String, Object>> executeEntity = new HttpEntity<>(Map.of(), headers);
            restTemplate.exchange(executeUrl, HttpMethod.POST, executeEntity, Object.class);
        } catch (HttpClientErrorException e) {
            throw new IllegalArgumentException("Ошибка перехода статуса в Yandex Tracker: " + extractHttpErrorMessage(e));
        } catch (Exception e) {
            // This also catches the IllegalArgumentExceptions thrown above, so their messages
            // reach the caller with the prefix added a second time.
            throw new IllegalArgumentException("Ошибка перехода статуса в Yandex Tracker: " + safeMessage(e));
        }
    }

    /**
     * Blank candidates, meaning fields absent from the transition, are skipped; the requested text
     * is compared only with fields that are present.
     */
    private boolean matchesStatus(String normalizedStatus, String... candidates) {
        for (String candidate : candidates) {
            if (!candidate.isBlank() && normalizedStatus.equals(normalizeToken(candidate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label of a transition's target status: display, else name, else key; an empty string when
     * the target is not an object.
     */
    private String extractToStatusLabel(Object toObj) {
        if (toObj instanceof Map<?, ?> toMap) {
            String display = str(toMap.get("display"));
            if (!display.isBlank()) {
                return display;
            }
            String name = str(toMap.get("name"));
            if (!name.isBlank()) {
                return name;
            }
            return str(toMap.get("key"));
        }
        return "";
    }

    /**
     * Like the label helper, the key and id helpers return an empty string rather than null, so
     * callers can test isBlank without null checks.
     */
    private String extractToStatusKey(Object toObj) {
        if (toObj instanceof Map<?, ?> toMap) {
            return str(toMap.get("key"));
        }
        return "";
    }

    private String extractToStatusId(Object toObj) {
        if (toObj instanceof Map<?, ?> toMap) {
            return str(toMap.get("id"));
        }
        return "";
    }

    /**
     * Null-safe toString used throughout the parsing. It never returns null, which lets parsing
     * code chain isBlank checks directly.
     */
    private String str(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Example: ' In-Progress ' becomes 'inprogress'. null becomes an empty string.
     */
    private String normalizeToken(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toLowerCase()
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");
    }

    /**
     * Prefers the response body, which is where the API explains the error. Falls back to the
     * exception message, then to the exception's class name.
     */
    private String extractHttpErrorMessage(HttpClientErrorException e) {
        String body = e.getResponseBodyAsString();
        if (body != null && !body.isBlank()) {
            return body;
        }
        String msg = e.getMessage();
        return msg != null && !msg.isBlank() ? msg : e.getClass().getSimpleName();
    }

    /**
     * Used by createTask: status 422 and a body containing the quoted field name type.
     */
    private boolean isInvalidTypeError(HttpClientErrorException e, String errorMessage) {
        return e.getStatusCode() == HttpStatus.UNPROCESSABLE_ENTITY
                && errorMessage != null
                && errorMessage.contains("\"type\"");
    }

    /**
     * Lists each catalog entry by its key, or by its name when the key is blank; entries with
     * neither are skipped. Every failure gives an empty list, because the result only adds detail
     * to an error message.
     */
    private List<String> fetchCatalogKeysWithHeaders(String baseUrl, HttpHeaders headers, String endpoint) {
        try {
            String url = baseUrl + endpoint;
            HttpEntity<Void> entity = new HttpEntity<>(headers);
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> entries = response.getBody();
            if (entries == null) {
                return List.of();
            }
            List<String> values = new ArrayList<>();
            for (Object entry : entries) {
                if (entry instanceof Map<?, ?> map) {
                    String key = str(map.get("key"));
                    String name = str(map.get("name"));
                    if (!key.isBlank()) {
                        values.add(key);
                    } else if (!name.isBlank()) {
                        values.add(name);
                    }
                }
            }
            return values;
        } catch (Exception ex) {
            return List.of();
        }
    }

    /**
     * Also swallows header-building failures, such as missing credentials, so building an error
     * message can never throw a second error.
     */
    private List<String> fetchCatalogKeysSafe(String baseUrl, Map<String, String> authData, String endpoint) {
        try {
            HttpHeaders headers = createHeaders(baseUrl, authData);
            return fetchCatalogKeysWithHeaders(baseUrl, headers, endpoint);
        } catch (Exception ex) {
            return List.of();
        }
    }

    /**
     * Produces a one-line description of an exception for error arguments. An application
     * exception with a message key becomes 'code=...; key=...' followed by its arguments in
     * numeric key order, cut to the snippet limit. Otherwise the exception message is used, then
     * the cause's message, then the class name.
     */
    private String safeMessage(Exception e) {
        if (e instanceof AxenApiException ax) {
            if (ax.getAppCodeMessageKey() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("code=").append(ax.getAppCodeMessageKey().getCode());
                sb.append("; key=").append(ax.getAppCodeMessageKey().getMessageKey());
                Map<String, String> axArgs = ax.getArgs();
                if (axArgs != null && !axArgs.isEmpty()) {
                    String detail = axArgs.entrySet().stream()
                            .sorted(Map.Entry.comparingByKey(YandexTrackerTaskTrackerClient::compareMessageArgKeys))
                            .map(Map.Entry::getValue)
                            .collect(Collectors.joining("; "));
                    sb.append("; ").append(detail);
                }
                return truncateSnippet(sb.toString());
            }
            return ax.getClass().getSimpleName();
        }
        String msg = e.getMessage();
        if (msg != null && !msg.isBlank()) {
            return msg;
        }
        Throwable cause = e.getCause();
        if (cause != null && cause.getMessage() != null && !cause.getMessage().isBlank()) {
            return cause.getMessage();
        }
        return e.getClass().getSimpleName();
    }

    /**
     * Applies an update in up to three steps: a PATCH with the changed fields, a status
     * transition, and an issue link. Each step runs only when its input is present, and an
     * exception stops the later steps, so a failed transition leaves an already applied PATCH in
     * place.
     */
    @Override
    public void updateTask(String baseUrl, Map<String, String> authData, String externalProjectId, String externalTaskId, TaskUpdateRequest request) {
        log.info("Updating task {} in Yandex Tracker", externalTaskId);
        String url = baseUrl + "/v3/issues/" + externalTaskId;
        // These headers are shared by the PATCH and the transition; the custom-field step and link
        // creation build their own.
        HttpHeaders headers = createHeaders(baseUrl, authData);

        // Yandex Tracker patch requires a map of fields to update
        Map<String, Object> payload = new HashMap<>();
        // Only non-null name and description are sent; a null or empty tag list leaves the tags
        // unchanged.
        if (request.getName() != null) payload.put("summary", request.getName());
        if (request.getDescription() != null) payload.put("description", request.getDescription());
        if (request.getTags() != null && !request.getTags().isEmpty()) {
            payload.put("tags", request.getTags());
        }
        // Custom fields are resolved with the task id. Local field keys present on the issue are
        // then recognised too, and components and versions are wrapped in {set: ...}.
        applyCustomFieldsToPayload(baseUrl, authData, externalProjectId, payload, request.getCustomFields(), externalTaskId);

        // An empty payload skips the PATCH request entirely.
        boolean hasPatchFields = !payload.isEmpty();
        if (hasPatchFields) {
            HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, headers);
            try {
                restTemplate.exchange(url, HttpMethod.PATCH, entity, Void.class);
                log.info("Task {} updated successfully", externalTaskId);
            } catch (HttpClientErrorException e) {
                log.info("Error updating task {} in Yandex Tracker", externalTaskId, e);
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED,
                        Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
            } catch (RestClientException e) {
                log.info("Error updating task {} in Yandex Tracker", externalTaskId, e);
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED,
                        Map.of("0", truncateSnippet(e.getMessage())));
            }
        }
        if (request.getStatus() != null && !request.getStatus().isBlank()) {
            try {
                applyStatusTransition(baseUrl, externalTaskId, request.getStatus(), headers);
            } catch (IllegalArgumentException e) {
                throw new BadRequestException(
                        AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED,
                        Map.of("0", truncateSnippet(e.getMessage())));
            }
        } else if (!hasPatchFields
                && TrackerTaskIssueLinkHelper.resolveLinkRequest(request.getLinkedTaskId(), request.getLinkType()).isEmpty()) {
            // Nothing to patch, no status and no link request: return without further work.
            return;
        }
        // Reached after a status change, after a PATCH, or when only a link was requested. It
        // sends nothing when the link request resolves to empty.
        applyIssueLinkIfRequested(baseUrl, authData, externalTaskId, request.getLinkedTaskId(), request.getLinkType());
    }

    /**
     * Uses the shared helper to turn the linked id and link type into a request. An empty result
     * means no link was asked for, and nothing is sent.
     */
    private void applyIssueLinkIfRequested(
            String baseUrl,
            Map<String, String> authData,
            String currentIssueKey,
            String linkedTaskId,
            String linkType) {
        TrackerTaskIssueLinkHelper.resolveLinkRequest(linkedTaskId, linkType)
                .ifPresent(link -> createIssueLink(baseUrl, authData, currentIssueKey, link));
    }

    /**
     * Creates one link from currentIssueKey to the linked task. The source issue is fetched first,
     * so the helper can reject a link type that does not fit its issue type before anything is
     * posted. The helper then maps the link type id to the relationship string the API expects.
     */
    private void createIssueLink(
            String baseUrl,
            Map<String, String> authData,
            String currentIssueKey,
            TrackerTaskIssueLinkHelper.LinkRequest link) {
        HttpHeaders headers = createHeadersForLinkCreation(baseUrl, authData);
        Map<String, Object> sourceIssue = fetchIssueForLinkTypes(baseUrl, headers, currentIssueKey);
        TrackerTaskIssueLinkHelper.validateYandexLinkTypeForIssueType(
                link.linkTypeId(), resolveIssueTypeKey(sourceIssue));
        String relationship = TrackerTaskIssueLinkHelper.resolveYandexRelationship(
                link.linkTypeId(), TrackerType.YANDEX_TRACKER);
        String url = baseUrl + "/v3/issues/" + currentIssueKey + "/links";
        Map<String, Object> body = new HashMap<>();
        body.put("relationship", relationship);
        body.put("issue", link.linkedTaskId());
        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(body, headers);
        try {
            restTemplate.exchange(url, HttpMethod.POST, entity, Void.class);
            log.info("Связь задач в Yandex Tracker: {} — {} — {}",
                    currentIssueKey, link.linkTypeId(), link.linkedTaskId());
            return;
        } catch (HttpClientErrorException e) {
            // The API can answer 400 'Incorrect data format' for a link that already exists. A
            // follow-up read of the issue's links turns that case into success. Any other client
            // error, or a 400 for a link that is not found, fails with the link error.
            if (e.getStatusCode() == HttpStatus.BAD_REQUEST
                    && isYandexLinkIncorrectFormatError(e)
                    && isIssueLinkPresent(baseUrl, headers, currentIssueKey, link.linkedTaskId())) {
                log.warn("Yandex Tracker вернул 400 при создании связи, но связь уже существует: {} — {} — {}",
                        currentIssueKey, relationship, link.linkedTaskId());
                return;
            }
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_TRACKER_TASK_LINK_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    private static boolean isYandexLinkIncorrectFormatError(HttpClientErrorException e) {
        String body = e.getResponseBodyAsString();
        return body != null && body.contains("Incorrect data format");
    }

    /**
     * Reports whether any existing link of the source issue points to the given task, comparing
     * the linked object's key or id without regard to case. Read failures count as not present, so
     * the original 400 is then reported.
     */
    private boolean isIssueLinkPresent(String baseUrl, HttpHeaders headers, String sourceIssueKey, String linkedTaskKey) {
        String url = baseUrl + "/v3/issues/" + sourceIssueKey + "/links";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> links = response.getBody();
            if (links == null || links.isEmpty()) {
                return false;
            }
            String normalizedTarget = linkedTaskKey.trim().toLowerCase(Locale.ROOT);
            for (Object linkObj : links) {
                if (!(linkObj instanceof Map<?, ?> linkMap)) {
                    continue;
                }
                Object objectField = linkMap.get("object");
                if (!(objectField instanceof Map<?, ?> objectMap)) {
                    continue;
                }
                String key = str(objectMap.get("key"));
                String id = str(objectMap.get("id"));
                if (normalizedTarget.equals(key.toLowerCase(Locale.ROOT))
                        || normalizedTarget.equals(id.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        } catch (RestClientException ex) {
            log.debug("Не удалось проверить существующие связи задачи {}: {}", sourceIssueKey, truncateSnippet(ex.getMessage()));
        }
        return false;
    }

    /**
     * Builds the linked-task list shown with an issue. The nested object of each link gives the
     * linked key, and the link's relationship becomes the link type. Entries without an object or
     * key are skipped, and any REST failure gives an empty list, so getTask still succeeds without
     * links.
     */
    private List<TaskInfo.LinkedTaskInfo> fetchYandexTaskLinks(String baseUrl, HttpHeaders headers, String issueKey) {
        if (issueKey == null || issueKey.isBlank()) {
            return List.of();
        }
        String url = baseUrl + "/v3/issues/" + issueKey + "/links";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> links = response.getBody();
            if (links == null || links.isEmpty()) {
                return List.of();
            }
            List<TaskInfo.LinkedTaskInfo> result = new ArrayList<>();
            for (Object linkObj : links) {
                if (!(linkObj instanceof Map<?, ?> linkMap)) {
                    continue;
                }
                Object objectField = linkMap.get("object");
                if (!(objectField instanceof Map<?, ?> objectMap)) {
                    continue;
                }
                String linkedKey = str(objectMap.get("key"));
                if (linkedKey == null || linkedKey.isBlank()) {
                    continue;
                }
                String relationship = str(linkMap.get("relationship"));
                result.add(TaskInfo.LinkedTaskInfo.builder()
                        .externalId(linkedKey)
                        .linkType(relationship)
                        .build());
            }
            return result;
        } catch (RestClientException e) {
            log.debug("Не удалось загрузить связи задачи {}: {}", issueKey, truncateSnippet(e.getMessage()));
            return List.of();
        }
    }

    /**
     * Deletion is not offered: this method always throws UnsupportedOperationException without
     * calling the API. In this class an issue is deleted only by the rollback inside createTask.
     */
    @Override
    public void deleteTask(String baseUrl, Map<String, String> authData, String externalProjectId, String externalTaskId) {
        throw new UnsupportedOperationException("Yandex Tracker does not allow task deletion or status changes via API in this organization. Please close the task manually in the web interface.");
    }

    /**
     * With a task id, lists only the statuses reachable from that task's current state; without
     * one, lists every status of the queue.
     */
    @Override
    public List<TrackerTaskStatusOption> getAvailableTaskStatuses(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId,
            String externalTaskId) {
        HttpHeaders headers = createHeaders(baseUrl, authData);
        if (externalTaskId != null && !externalTaskId.isBlank()) {
            return listTransitionTargetStatuses(baseUrl, externalTaskId, headers);
        }
        return listQueueStatuses(baseUrl, resolveQueueKey(authData, externalProjectId), headers);
    }

    /**
     * A non-blank projectKey in authData overrides the queue id passed by the caller. Example:
     * projectKey 'OPS' and externalProjectId '12' give 'OPS'; a blank projectKey gives '12'.
     */
    private String resolveQueueKey(Map<String, String> authData, String externalProjectId) {
        String queueKey = authData.get("projectKey");
        if (queueKey == null || queueKey.isBlank()) {
            queueKey = externalProjectId;
        }
        return queueKey;
    }

    /**
     * Lists the queue's statuses sorted by name, case-insensitively. The name falls back from
     * display to name to key, and entries with no usable name are skipped. The id prefers key,
     * then id, then the name itself. Client errors and other REST failures become the load-failed
     * error.
     */
    private List<TrackerTaskStatusOption> listQueueStatuses(String baseUrl, String queueKey, HttpHeaders headers) {
        String url = baseUrl + "/v3/queues/" + queueKey + "/statuses";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> statuses = response.getBody();
            if (statuses == null) {
                return List.of();
            }
            List<TrackerTaskStatusOption> result = new ArrayList<>();
            for (Object statusObj : statuses) {
                if (!(statusObj instanceof Map<?, ?> statusMap)) {
                    continue;
                }
                String name = str(statusMap.get("display"));
                if (name.isBlank()) {
                    name = str(statusMap.get("name"));
                }
                if (name.isBlank()) {
                    name = str(statusMap.get("key"));
                }
                if (name.isBlank()) {
                    continue;
                }
                String id = str(statusMap.get("key"));
                if (id.isBlank()) {
                    id = str(statusMap.get("id"));
                }
                if (id.isBlank()) {
                    id = name;
                }
                result.add(new TrackerTaskStatusOption(id, name));
            }
            result.sort(Comparator.comparing(TrackerTaskStatusOption::name, String.CASE_INSENSITIVE_ORDER));
            return result;
        } catch (HttpClientErrorException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Collects the target statuses of the issue's available transitions. Transitions leading to
     * the same label, compared case-insensitively, produce one option, and the first one seen is
     * kept. Example: 'Start' and 'Resume' both leading to 'In progress' give a single 'In
     * progress'. A 404 means the issue does not exist.
     */
    private List<TrackerTaskStatusOption> listTransitionTargetStatuses(String baseUrl, String issueKey, HttpHeaders headers) {
        String transitionsUrl = baseUrl + "/v3/issues/" + issueKey + "/transitions";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(transitionsUrl, HttpMethod.GET, entity, List.class);
            List<?> transitions = response.getBody();
            if (transitions == null || transitions.isEmpty()) {
                return List.of();
            }
            Map<String, TrackerTaskStatusOption> byName = new LinkedHashMap<>();
            for (Object transitionObj : transitions) {
                if (!(transitionObj instanceof Map<?, ?> transition)) {
                    continue;
                }
                String toStatusLabel = extractToStatusLabel(transition.get("to"));
                if (toStatusLabel.isBlank()) {
                    continue;
                }
                String id = extractToStatusKey(transition.get("to"));
                if (id.isBlank()) {
                    id = extractToStatusId(transition.get("to"));
                }
                if (id.isBlank()) {
                    id = toStatusLabel;
                }
                byName.putIfAbsent(
                        toStatusLabel.toLowerCase(Locale.ROOT),
                        new TrackerTaskStatusOption(id, toStatusLabel));
            }
            return byName.values().stream()
                    .sorted(Comparator.comparing(TrackerTaskStatusOption::name, String.CASE_INSENSITIVE_ORDER))
                    .toList();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
            }
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Lists issue types from the issuetypes catalog. An entry needs both an id and a name, and the
     * results are sorted by name, case-insensitively.
     */
    @Override
    public List<TrackerTaskCategoryOption> getAvailableTaskCategories(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId) {
        HttpHeaders headers = createHeaders(baseUrl, authData);
        log.info("Загрузка типов задач Yandex Tracker (issuetypes)");
        String url = baseUrl + "/v3/issuetypes";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> types = response.getBody();
            if (types == null) {
                return List.of();
            }
            List<TrackerTaskCategoryOption> result = new ArrayList<>();
            for (Object typeObj : types) {
                if (!(typeObj instanceof Map<?, ?> typeMap)) {
                    continue;
                }
                String id = str(typeMap.get("id"));
                String name = str(typeMap.get("name"));
                if (!id.isBlank() && !name.isBlank()) {
                    result.add(new TrackerTaskCategoryOption(id, name));
                }
            }
            result.sort(Comparator.comparing(TrackerTaskCategoryOption::name, String.CASE_INSENSITIVE_ORDER));
            return result;
        } catch (HttpClientErrorException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Result of credential resolution: the token to send, and whether it goes as Bearer (IAM) or
     * OAuth.
     */
    private record ResolvedCredentials(boolean useIamBearer, String token) {
    }

    /**
     * Queue component used to convert names to ids. Only entries with a positive numeric id are
     * kept during parsing.
     */
    private record YandexQueueComponent(long id, String name) {
    }

    /**
     * Queue version: the API id, which is sent back when versions are set, and its label.
     */
    private record YandexQueueVersion(String id, String display) {
    }

    /**
     * Builds the custom-field list for a queue from four sources, merged in this order:
     * queue-local fields, queue fields, components and fixVersions. Entries are merged by short
     * key, so a local 'ADMIN--env' and a queue field 'env' become one option. The components and
     * versions pseudo-fields appear only when the queue has any. The result is sorted by display
     * name, case-insensitively.
     */
    @Override
    public List<TrackerTaskCustomFieldOption> getAvailableCustomFields(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId) {
        HttpHeaders headers = createHeaders(baseUrl, authData);
        String queueKey = resolveQueueKey(authData, externalProjectId);
        log.info("Загрузка кастомных полей очереди Yandex Tracker: {}", queueKey);

        Map<String, TrackerTaskCustomFieldOption> merged = new LinkedHashMap<>();
        // Local fields are merged first. On a short-key collision with a queue field, the local
        // key and its definition then stay primary.
        mergeCustomFieldOptions(merged, fetchQueueCustomFieldDefinitions(baseUrl, queueKey, headers, "/localFields"));
        mergeCustomFieldOptions(merged, fetchQueueCustomFieldDefinitions(baseUrl, queueKey, headers, "/fields"));

        // Components and versions each cost further requests. Their fetchers swallow REST
        // failures, so a missing source just means no pseudo-field.
        List<YandexQueueComponent> queueComponents = fetchQueueComponents(baseUrl, queueKey, headers);
        if (!queueComponents.isEmpty()) {
            mergeCustomFieldOptions(merged, List.of(toComponentsCustomFieldOption(queueComponents)));
        }

        List<YandexQueueVersion> queueVersions = fetchQueueVersions(baseUrl, queueKey, headers);
        if (!queueVersions.isEmpty()) {
            mergeCustomFieldOptions(merged, List.of(toVersionsCustomFieldOption(queueVersions)));
        }

        return merged.values().stream()
                .sorted(Comparator.comparing(TrackerTaskCustomFieldOption::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Fetches field definitions from one queue sub-resource and parses each of them. A 404 is
     * tolerated only for /localFields, which returns an empty list. Every other client or
     * transport error fails the whole custom-field listing.
     */
    private List<TrackerTaskCustomFieldOption> fetchQueueCustomFieldDefinitions(
            String baseUrl,
            String queueKey,
            HttpHeaders headers,
            String pathSuffix) {
        String url = baseUrl + "/v3/queues/" + queueKey + pathSuffix;
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> fields = response.getBody();
            if (fields == null || fields.isEmpty()) {
                return List.of();
            }
            List<TrackerTaskCustomFieldOption> result = new ArrayList<>();
            for (Object fieldObj : fields) {
                if (!(fieldObj instanceof Map<?, ?> fieldMap)) {
                    continue;
                }
                TrackerTaskCustomFieldOption parsed = parseYandexCustomFieldDefinition(fieldMap, queueKey);
                if (parsed != null) {
                    result.add(parsed);
                }
            }
            return result;
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND && "/localFields".equals(pathSuffix)) {
                log.debug("Локальные поля очереди {} недоступны (HTTP 404): {}", queueKey, truncateSnippet(extractHttpErrorMessage(e)));
                return List.of();
            }
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Turns one definition into an option. Definitions with no id or key are dropped, and the
     * display name falls back to the API key.
     */
    @SuppressWarnings("unchecked")
    private TrackerTaskCustomFieldOption parseYandexCustomFieldDefinition(Map<?, ?> fieldMap, String queueKey) {
        String apiKey = resolveYandexFieldApiKey(fieldMap);
        if (apiKey.isBlank()) {
            return null;
        }
        String name = resolveYandexFieldDisplayName(fieldMap);
        if (name.isBlank()) {
            name = apiKey;
        }
        String type = resolveYandexFieldSchemaType(fieldMap);
        boolean required = isYandexFieldRequired(fieldMap);
        List<String> options = parseYandexFieldOptions(fieldMap, queueKey);
        return new TrackerTaskCustomFieldOption(apiKey, name, type, required, options);
    }

    /**
     * id is preferred over key as the field's API key.
     */
    private String resolveYandexFieldApiKey(Map<?, ?> fieldMap) {
        String id = str(fieldMap.get("id"));
        if (!id.isBlank()) {
            return id;
        }
        return str(fieldMap.get("key"));
    }

    /**
     * Ключ для слияния локальных полей ({@code ADMIN--env}) и глобальных ({@code env}).
     */
    private static String resolveYandexFieldMergeKey(String apiKey) {
        // The text after the first '--' becomes the short key when both sides are non-empty.
        // Example: 'ADMIN--env' gives 'env', while '--env' and 'ADMIN--' are returned unchanged.
        int separator = apiKey.indexOf("--");
        if (separator > 0 && separator + 2 < apiKey.length()) {
            return apiKey.substring(separator + 2);
        }
        return apiKey;
    }

    /** Короткий ключ для GET/PATCH задач (например {@code comment} вместо {@code ADMIN--comment}). */
    private static String extractYandexShortFieldKey(String apiKey) {
        // Uses the same rule as the merge key.
        return resolveYandexFieldMergeKey(apiKey);
    }

    /**
     * Any key containing '--' is treated as a queue-local field key.
     */
    private static boolean isYandexLocalFieldApiKey(String apiKey) {
        return apiKey.contains("--");
    }

    /**
     * A localized name object prefers 'ru', then 'en', then any non-blank value in it. A plain
     * name is used as it is.
     */
    private String resolveYandexFieldDisplayName(Map<?, ?> fieldMap) {
        Object nameObj = fieldMap.get("name");
        if (nameObj instanceof Map<?, ?> localized) {
            String ru = str(localized.get("ru"));
            if (!ru.isBlank()) {
                return ru;
            }
            String en = str(localized.get("en"));
            if (!en.isBlank()) {
                return en;
            }
            for (Object value : localized.values()) {
                String text = str(value);
                if (!text.isBlank()) {
                    return text;
                }
            }
            return "";
        }
        return str(nameObj);
    }

    /**
     * Combines the schema type and the item type. Example: type 'array' with items 'string' gives
     * 'array<string>'. With only one of them present, that one is returned; with no schema object,
     * an empty string.
     */
    private String resolveYandexFieldSchemaType(Map<?, ?> fieldMap) {
        Object schemaObj = fieldMap.get("schema");
        if (schemaObj instanceof Map<?, ?> schema) {
            String type = str(schema.get("type"));
            String items = str(schema.get("items"));
            if (!type.isBlank() && !items.isBlank()) {
                return type + "<" + items + ">";
            }
            if (!type.isBlank()) {
                return type;
            }
            return items;
        }
        return "";
    }

    /**
     * Only a boolean true in schema.required marks the field as required; a missing or non-boolean
     * value means optional.
     */
    private boolean isYandexFieldRequired(Map<?, ?> fieldMap) {
        Object schemaObj = fieldMap.get("schema");
        if (schemaObj instanceof Map<?, ?> schema) {
            Object required = schema.get("required");
            if (required instanceof Boolean bool) {
                return bool;
            }
        }
        return false;
    }

    /**
     * Reads allowed values from optionsProvider.values, which may be a flat list or a map of lists
     * keyed by queue. For a map, this queue's list is used; if there is none, the first list in
     * the map's iteration order is taken. Blank values are dropped, and any other shape gives no
     * options.
     */
    private List<String> parseYandexFieldOptions(Map<?, ?> fieldMap, String queueKey) {
        Object providerObj = fieldMap.get("optionsProvider");
        if (providerObj instanceof Map<?, ?> provider) {
            Object valuesObj = provider.get("values");
            if (valuesObj instanceof List<?> list) {
                return list.stream()
                        .map(this::str)
                        .filter(value -> !value.isBlank())
                        .toList();
            }
            if (valuesObj instanceof Map<?, ?> valuesByQueue) {
                Object queueValues = valuesByQueue.get(queueKey);
                if (queueValues instanceof List<?> list) {
                    return list.stream()
                            .map(this::str)
                            .filter(value -> !value.isBlank())
                            .toList();
                }
                for (Object candidate : valuesByQueue.values()) {
                    if (candidate instanceof List<?> list) {
                        return list.stream()
                                .map(this::str)
                                .filter(value -> !value.isBlank())
                                .toList();
                    }
                }
            }
            return List.of();
        }
        return List.of();
    }

    /**
     * Adds options into the target, keyed by short key. On a duplicate, a queue-local addition
     * replaces a non-local existing entry as the primary side; in every other case the existing
     * entry stays primary and the addition is merged into it. Example: 'ADMIN--env' with options
     * [b, c] from localFields, then 'env' with [a, b] from fields, give 'ADMIN--env' with [b, c,
     * a].
     */
    private static void mergeCustomFieldOptions(
            Map<String, TrackerTaskCustomFieldOption> target,
            List<TrackerTaskCustomFieldOption> additions) {
        for (TrackerTaskCustomFieldOption addition : additions) {
            String mergeKey = resolveYandexFieldMergeKey(addition.id());
            TrackerTaskCustomFieldOption existing = target.get(mergeKey);
            if (existing == null) {
                target.put(mergeKey, addition);
                continue;
            }
            TrackerTaskCustomFieldOption preferred = existing;
            if (isYandexLocalFieldApiKey(addition.id()) && !isYandexLocalFieldApiKey(existing.id())) {
                preferred = addition;
            } else if (!isYandexLocalFieldApiKey(addition.id()) && isYandexLocalFieldApiKey(existing.id())) {
                preferred = existing;
            }
            target.put(mergeKey, mergeYandexCustomFieldOptions(preferred, addition));
        }
    }

    /**
     * The options are the primary's, followed by those of the secondary that are not already
     * present. A local API key wins over a non-local one. Name and type come from the primary
     * unless blank, and the field is required if either side requires it.
     */
    private static TrackerTaskCustomFieldOption mergeYandexCustomFieldOptions(
            TrackerTaskCustomFieldOption primary,
            TrackerTaskCustomFieldOption secondary) {
        List<String> mergedOptions = new ArrayList<>(primary.options());
        for (String option : secondary.options()) {
            if (!mergedOptions.contains(option)) {
                mergedOptions.add(option);
            }
        }
        String apiKey;
        if (isYandexLocalFieldApiKey(primary.id())) {
            apiKey = primary.id();
        } else if (isYandexLocalFieldApiKey(secondary.id())) {
            apiKey = secondary.id();
        } else {
            apiKey = primary.id();
        }
        String name = primary.name().isBlank() ? secondary.name() : primary.name();
        String type = primary.type().isBlank() ? secondary.type() : primary.type();
        return new TrackerTaskCustomFieldOption(
                apiKey,
                name,
                type,
                primary.required() || secondary.required(),
                List.copyOf(mergedOptions));
    }

    /**
     * Добавляет кастомные поля в payload Yandex Tracker (создание или обновление задачи).
     *
     * @param externalTaskId {@code null} при создании; ключ задачи при обновлении
     */
    private void applyCustomFieldsToPayload(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId,
            Map<String, Object> payload,
            Map<String, String> customFields,
            String externalTaskId) {
        // No custom fields means no metadata requests at all.
        if (customFields == null || customFields.isEmpty()) {
            return;
        }
        // The alias map lets callers name a field by its API key, its short key or its display
        // name. A key that is not recognised is sent unchanged.
        Map<String, String> apiKeyByAlias = buildYandexCustomFieldAliasMap(baseUrl, authData, externalProjectId);
        if (externalTaskId != null && !externalTaskId.isBlank()) {
            // For updates, the local field keys actually present on the issue are also registered
            // and override aliases from the definitions.
            enrichYandexCustomFieldAliasesFromIssue(baseUrl, authData, externalTaskId, apiKeyByAlias);
        }
        String queueKey = resolveQueueKey(authData, externalProjectId);
        HttpHeaders headers = createHeaders(baseUrl, authData);
        // Components are fetched at most once per call, and only when a components entry is
        // present.
        List<YandexQueueComponent> queueComponents = null;
        for (Map.Entry<String, String> entry : customFields.entrySet()) {
            String apiKey = apiKeyByAlias.getOrDefault(entry.getKey(), entry.getKey());
            if (YANDEX_FIELD_COMPONENTS.equals(apiKey)) {
                if (queueComponents == null) {
                    queueComponents = fetchQueueComponents(baseUrl, queueKey, headers);
                }
                // Converts comma-separated names or numeric ids to component ids. If none resolve,
                // the request fails rather than sending an empty list.
                List<Long> componentIds = resolveComponentIds(entry.getValue(), queueComponents);
                if (componentIds.isEmpty()) {
                    throw new BadRequestException(
                            AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED,
                            Map.of("0", "Не найден компонент: " + entry.getValue()));
                }
                // Updates wrap the list in {set: [...]} to replace the current value; creates send
                // the bare list.
                if (externalTaskId != null && !externalTaskId.isBlank()) {
                    payload.put(YANDEX_FIELD_COMPONENTS, Map.of("set", componentIds));
                } else {
                    payload.put(YANDEX_FIELD_COMPONENTS, componentIds);
                }
            } else if (YANDEX_FIELD_VERSIONS.equals(apiKey)) {
                List<YandexQueueVersion> queueVersions = fetchQueueVersions(baseUrl, queueKey, headers);
                // Versions are sent as objects with an id, such as [{id: ...}]. The version list
                // is fetched again for each versions entry.
                List<Map<String, String>> versionIds = resolveVersionIds(entry.getValue(), queueVersions);
                if (versionIds.isEmpty()) {
                    throw new BadRequestException(
                            AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_UPDATE_HTTP_FAILED,
                            Map.of("0", "Не найдена версия: " + entry.getValue()));
                }
                if (externalTaskId != null && !externalTaskId.isBlank()) {
                    payload.put(YANDEX_FIELD_VERSIONS, Map.of("set", versionIds));
                } else {
                    payload.put(YANDEX_FIELD_VERSIONS, versionIds);
                }
            } else {
                // Any other field is sent as its raw string value under the resolved API key.
                payload.put(apiKey, entry.getValue());
            }
        }
    }

    /**
     * Builds the components pseudo-field; its options are the non-blank component names, and it is
     * never marked required.
     */
    private TrackerTaskCustomFieldOption toComponentsCustomFieldOption(List<YandexQueueComponent> components) {
        List<String> names = components.stream()
                .map(YandexQueueComponent::name)
                .filter(name -> name != null && !name.isBlank())
                .toList();
        return new TrackerTaskCustomFieldOption(
                YANDEX_FIELD_COMPONENTS,
                YANDEX_FIELD_COMPONENTS_NAME,
                YANDEX_FIELD_COMPONENTS_TYPE,
                false,
                names);
    }

    /**
     * Builds the fixVersions pseudo-field the same way, from the version labels.
     */
    private TrackerTaskCustomFieldOption toVersionsCustomFieldOption(List<YandexQueueVersion> versions) {
        List<String> displays = versions.stream()
                .map(YandexQueueVersion::display)
                .filter(d -> d != null && !d.isBlank())
                .toList();
        return new TrackerTaskCustomFieldOption(
                YANDEX_FIELD_VERSIONS,
                YANDEX_FIELD_VERSIONS_NAME,
                YANDEX_FIELD_VERSIONS_TYPE,
                false,
                displays);
    }

    /**
     * First tries the queue resource with expand=components. If that fails or yields no
     * components, it falls back to the organisation-wide component list filtered to this queue.
     * REST errors are logged at debug level rather than thrown, so an unavailable source just
     * gives an empty list.
     */
    private List<YandexQueueComponent> fetchQueueComponents(String baseUrl, String queueKey, HttpHeaders headers) {
        String expandUrl = baseUrl + "/v3/queues/" + queueKey + "?expand=components";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<Map> response = restTemplate.exchange(expandUrl, HttpMethod.GET, entity, Map.class);
            List<YandexQueueComponent> fromQueue = parseComponentsFromQueueResponse(response.getBody(), queueKey);
            if (!fromQueue.isEmpty()) {
                return fromQueue;
            }
        } catch (HttpClientErrorException e) {
            log.debug("Компоненты очереди {} через expand=components недоступны: {}",
                    queueKey,
                    truncateSnippet(extractHttpErrorMessage(e)));
        } catch (RestClientException e) {
            log.debug("Ошибка загрузки компонентов очереди {} через expand=components: {}",
                    queueKey,
                    truncateSnippet(e.getMessage()));
        }
        return fetchOrganizationComponentsForQueue(baseUrl, queueKey, headers);
    }

    private List<YandexQueueComponent> parseComponentsFromQueueResponse(Map<?, ?> queueBody, String queueKey) {
        if (queueBody == null || queueBody.isEmpty()) {
            return List.of();
        }
        return parseComponentEntries(queueBody.get("components"), queueKey);
    }

    private List<YandexQueueComponent> fetchOrganizationComponentsForQueue(
            String baseUrl,
            String queueKey,
            HttpHeaders headers) {
        String url = baseUrl + "/v3/components";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            return parseComponentEntries(response.getBody(), queueKey);
        } catch (RestClientException e) {
            log.debug("Не удалось загрузить компоненты организации для очереди {}: {}",
                    queueKey,
                    truncateSnippet(e.getMessage()));
            return List.of();
        }
    }

    /**
     * Keeps entries that belong to the queue and have a positive numeric id. The label is the
     * name, else the display value.
     */
    private List<YandexQueueComponent> parseComponentEntries(Object componentsObj, String queueKey) {
        if (!(componentsObj instanceof List<?> components)) {
            return List.of();
        }
        List<YandexQueueComponent> result = new ArrayList<>();
        for (Object componentObj : components) {
            if (!(componentObj instanceof Map<?, ?> componentMap)) {
                continue;
            }
            if (!belongsToQueue(componentMap, queueKey)) {
                continue;
            }
            long id = parseYandexComponentId(componentMap.get("id"));
            if (id <= 0) {
                continue;
            }
            String name = resolveYandexComponentLabel(componentMap);
            result.add(new YandexQueueComponent(id, name));
        }
        return result;
    }

    private String resolveYandexComponentLabel(Map<?, ?> componentMap) {
        String name = str(componentMap.get("name"));
        if (!name.isBlank()) {
            return name;
        }
        return str(componentMap.get("display"));
    }

    /**
     * A component without queue info, or with a blank queue key, is accepted. Otherwise its queue
     * key must equal queueKey, ignoring case.
     */
    private boolean belongsToQueue(Map<?, ?> componentMap, String queueKey) {
        Object queueObj = componentMap.get("queue");
        if (queueObj instanceof Map<?, ?> queue) {
            String key = str(queue.get("key"));
            return key.isBlank() || queueKey.equalsIgnoreCase(key);
        }
        return true;
    }

    /**
     * Accepts JSON numbers and numeric strings. Anything else gives -1, which the caller drops as
     * not positive.
     */
    private long parseYandexComponentId(Object idObj) {
        if (idObj instanceof Number number) {
            return number.longValue();
        }
        String text = str(idObj);
        if (text.isBlank()) {
            return -1;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Each comma-separated token is first tried as the numeric id of a known component, then as a
     * component name, case-insensitively. Example: with component 42 named 'Backend', 'backend,
     * 42, 7' gives [42, 42]; '7' is neither a known id nor a name and is dropped. Duplicates are
     * kept.
     */
    private List<Long> resolveComponentIds(String rawValue, List<YandexQueueComponent> components) {
        if (rawValue == null || rawValue.isBlank()) {
            return List.of();
        }
        Map<String, Long> idByName = new LinkedHashMap<>();
        for (YandexQueueComponent component : components) {
            if (component.name() != null && !component.name().isBlank()) {
                idByName.put(component.name().toLowerCase(Locale.ROOT), component.id());
            }
            idByName.put(String.valueOf(component.id()), component.id());
        }
        List<Long> resolved = new ArrayList<>();
        for (String part : rawValue.split(",")) {
            String token = part.trim();
            if (token.isEmpty()) {
                continue;
            }
            Long byNumeric = tryParseComponentId(token);
            if (byNumeric != null && componentIdExists(byNumeric, components)) {
                resolved.add(byNumeric);
                continue;
            }
            Long byName = idByName.get(token.toLowerCase(Locale.ROOT));
            if (byName != null) {
                resolved.add(byName);
            }
        }
        return resolved;
    }

    private static Long tryParseComponentId(String token) {
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean componentIdExists(long id, List<YandexQueueComponent> components) {
        return components.stream().anyMatch(component -> component.id() == id);
    }

    /**
     * REST failures give an empty list. Without versions, only tokens shaped like version ids can
     * resolve in resolveVersionIds.
     */
    private List<YandexQueueVersion> fetchQueueVersions(String baseUrl, String queueKey, HttpHeaders headers) {
        String url = baseUrl + "/v3/queues/" + queueKey + "/versions";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> versions = response.getBody();
            return parseVersionEntries(versions);
        } catch (RestClientException e) {
            log.debug("Не удалось загрузить версии очереди {}: {}", queueKey, truncateSnippet(e.getMessage()));
            return List.of();
        }
    }

    /**
     * Each entry needs an id. The label falls back from display to version to the id itself.
     */
    private List<YandexQueueVersion> parseVersionEntries(Object versionsObj) {
        if (!(versionsObj instanceof List<?> versions)) {
            return List.of();
        }
        List<YandexQueueVersion> result = new ArrayList<>();
        for (Object versionObj : versions) {
            if (!(versionObj instanceof Map<?, ?> versionMap)) {
                continue;
            }
            String id = str(versionMap.get("id"));
            if (id.isBlank()) {
                continue;
            }
            String display = str(versionMap.get("display"));
            if (display.isBlank()) {
                display = str(versionMap.get("version"));
            }
            if (display.isBlank()) {
                display = id;
            }
            result.add(new YandexQueueVersion(id, display));
        }
        return result;
    }

    /**
     * A token matches a version label or id, ignoring case, and maps to that version's id. An
     * unmatched token made of 'ver_' followed by letters and digits is passed through as an id.
     * Example: 'Release 1, ver_abc9' with a version labelled 'release 1' gives that version's id
     * plus 'ver_abc9'; other unmatched tokens are dropped.
     */
    private List<Map<String, String>> resolveVersionIds(String rawValue, List<YandexQueueVersion> versions) {
        if (rawValue == null || rawValue.isBlank()) {
            return List.of();
        }
        Map<String, String> idByDisplay = new LinkedHashMap<>();
        for (YandexQueueVersion version : versions) {
            if (version.display() != null && !version.display().isBlank()) {
                idByDisplay.put(version.display().toLowerCase(Locale.ROOT), version.id());
            }
            // Ids are also registered in lowercase, so an id typed in any case resolves to its
            // original spelling.
            idByDisplay.put(version.id().toLowerCase(Locale.ROOT), version.id());
        }
        List<Map<String, String>> resolved = new ArrayList<>();
        for (String part : rawValue.split(",")) {
            String token = part.trim();
            if (token.isEmpty()) {
                continue;
            }
            String byId = idByDisplay.get(token.toLowerCase(Locale.ROOT));
            if (byId != null) {
                resolved.add(Map.of("id", byId));
            } else if (token.matches("^ver_[a-zA-Z0-9]+$")) {
                resolved.add(Map.of("id", token));
            }
        }
        return resolved;
    }

    /**
     * Сопоставление алиасов кастомных полей (ключ, короткий ключ, название) с API-ключами
     * (например {@code comment} → {@code ADMIN--comment}, {@code env} → {@code env}).
     */
    private Map<String, String> buildYandexCustomFieldAliasMap(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId) {
        // Each field registers three aliases. On a collision a later field overwrites an earlier
        // one, for example when a display name equals another field's key; fields arrive sorted by
        // display name.
        Map<String, String> apiKeyByAlias = new LinkedHashMap<>();
        for (TrackerTaskCustomFieldOption field : getAvailableCustomFields(baseUrl, authData, externalProjectId)) {
            registerYandexCustomFieldAlias(apiKeyByAlias, field.id(), field.id());
            registerYandexCustomFieldAlias(apiKeyByAlias, extractYandexShortFieldKey(field.id()), field.id());
            registerYandexCustomFieldAlias(apiKeyByAlias, field.name(), field.id());
        }
        return apiKeyByAlias;
    }

    private static void registerYandexCustomFieldAlias(
            Map<String, String> apiKeyByAlias,
            String alias,
            String apiKey) {
        // Blank aliases or keys are ignored; an alias that already exists is overwritten.
        if (alias == null || alias.isBlank() || apiKey == null || apiKey.isBlank()) {
            return;
        }
        apiKeyByAlias.put(alias, apiKey);
    }

    /**
     * Добавляет в карту ключи локальных полей, присутствующих в ответе задачи
     * (ключи вида {@code ADMIN--env}).
     */
    @SuppressWarnings("unchecked")
    private void enrichYandexCustomFieldAliasesFromIssue(
            String baseUrl,
            Map<String, String> authData,
            String externalTaskId,
            Map<String, String> apiKeyByAlias) {
        // Fetches the issue separately, with freshly resolved headers. Read failures are logged
        // and leave the map unchanged.
        HttpHeaders headers = createHeaders(baseUrl, authData);
        String url = baseUrl + "/v3/issues/" + externalTaskId;
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class);
            Map<String, Object> issue = response.getBody();
            if (issue == null || issue.isEmpty()) {
                return;
            }
            for (String issueFieldKey : issue.keySet()) {
                if (!isYandexLocalFieldApiKey(issueFieldKey)) {
                    continue;
                }
                // Example: an issue attribute 'ADMIN--env' registers both 'ADMIN--env' and 'env'
                // as aliases of 'ADMIN--env'.
                registerYandexCustomFieldAlias(apiKeyByAlias, issueFieldKey, issueFieldKey);
                registerYandexCustomFieldAlias(
                        apiKeyByAlias,
                        extractYandexShortFieldKey(issueFieldKey),
                        issueFieldKey);
            }
        } catch (RestClientException e) {
            log.debug("Не удалось загрузить задачу {} для сопоставления ключей кастомных полей: {}",
                    externalTaskId,
                    truncateSnippet(e.getMessage()));
        }
    }

    /**
     * Uses the API's link types when the request returns at least one usable type; otherwise
     * returns the built-in list.
     */
    @Override
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypes(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId) {
        HttpHeaders headers = createHeaders(baseUrl, authData);
        List<TrackerTaskLinkTypeOption> fromApi = fetchLinkTypesFromTracker(baseUrl, headers);
        if (!fromApi.isEmpty()) {
            return fromApi;
        }
        return defaultYandexLinkTypes();
    }

    /**
     * Returns the link types suited to one issue. It loads the types (or the built-in defaults)
     * and reads the issue's type to decide whether the issue uses the epic hierarchy. It then
     * drops types the helper marks as irrelevant for that case and makes sure the two hierarchy
     * relationships of that case are offered. A blank task id fails as not found.
     */
    @Override
    public List<TrackerTaskLinkTypeOption> getAvailableTaskLinkTypesForTask(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId,
            String externalTaskId) {
        if (externalTaskId == null || externalTaskId.isBlank()) {
            throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
        }

        HttpHeaders headers = createHeaders(baseUrl, authData);
        List<TrackerTaskLinkTypeOption> types = fetchLinkTypesFromTracker(baseUrl, headers);
        if (types.isEmpty()) {
            types = defaultYandexLinkTypes();
        }

        // The issue is read with the same headers; a missing issue fails as not found.
        boolean usesEpicHierarchy = TrackerTaskIssueLinkHelper.usesEpicHierarchyIssueType(
                resolveIssueTypeKey(fetchIssueForLinkTypes(baseUrl, headers, externalTaskId.trim())));
        return supplementHierarchyLinkTypes(filterLinkTypesForIssueType(types, usesEpicHierarchy), usesEpicHierarchy);
    }

    /**
     * Searches a queue's issues in a given status, with offset paging done locally. It first
     * searches with the status text as given. If nothing comes back, it resolves the text to a
     * queue status key and searches again; an unknown status fails with the list of the queue's
     * statuses.
     */
    @Override
    public TaskListResult getTasksByStatus(
            String baseUrl,
            Map<String, String> authData,
            String externalProjectId,
            String status,
            int limit,
            int offset) {
        log.info("Запрос задач Yandex Tracker по статусу '{}' в очереди {}", status, externalProjectId);
        HttpHeaders headers = createHeaders(baseUrl, authData);
        // The API is asked for limit + offset issues, and the page is cut out locally. Example:
        // limit 10 and offset 20 request 30 issues and return items 20 to 29.
        int fetchLimit = limit + offset;
        String url = baseUrl + "/v3/issues/_search?limit=" + fetchLimit;

        TaskListResult result = searchByStatus(baseUrl, headers, externalProjectId, status, url);

        // A non-empty first search is paged and returned without checking the queue's statuses.
        if (!result.getTasks().isEmpty()) {
            return applyPagination(result, limit, offset);
        }

        log.info("По статусу '{}' задач не найдено, пробуем разрешить через статусы очереди", status);
        String resolvedKey = resolveStatusKey(baseUrl, headers, authData, externalProjectId, status);

        // The error argument lists the allowed status names, which costs one more statuses
        // request.
        if (resolvedKey == null) {
            String queueKey = resolveQueueKey(authData, externalProjectId);
            String availableStatuses = listQueueStatuses(baseUrl, queueKey, headers).stream()
                    .map(TrackerTaskStatusOption::name)
                    .filter(n -> !n.isBlank())
                    .collect(Collectors.joining(", "));
            Map<String, String> args = new LinkedHashMap<>();
            args.put("0", "status=%s; allowedStatuses=[%s]".formatted(status, availableStatuses));
            throw new BadRequestException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_STATUS_INVALID, args);
        }

        // A second search runs only when resolution produced a different key, because the same
        // text would give the same empty result.
        if (!resolvedKey.equals(status)) {
            log.info("Статус '{}' разрешён в ключ '{}', повторяем запрос", status, resolvedKey);
            result = searchByStatus(baseUrl, headers, externalProjectId, resolvedKey, url);
            if (!result.getTasks().isEmpty()) {
                return applyPagination(result, limit, offset);
            }
        }

        log.info("Задачи Yandex Tracker по статусу '{}' не найдены", status);
        // Both searches were empty: an empty page with total 0.
        return TaskListResult.builder()
                .tasks(List.of())
                .total(0)
                .build();
    }

    /**
     * Slices the fetched list to [offset, offset + limit), clamped to its size, and keeps the
     * total reported by the search. An offset at or past the end gives an empty page. Example: 25
     * fetched items with offset 20 and limit 10 give items 20 to 24.
     */
    private TaskListResult applyPagination(TaskListResult result, int limit, int offset) {
        List<TaskListItem> tasks = result.getTasks();
        if (tasks.isEmpty() || offset >= tasks.size()) {
            return TaskListResult.builder()
                    .tasks(List.of())
                    .total(result.getTotal())
                    .build();
        }
        int fromIdx = offset;
        int toIdx = Math.min(offset + limit, tasks.size());
        return TaskListResult.builder()
                .tasks(tasks.subList(fromIdx, toIdx))
                .total(result.getTotal())
                .build();
    }

    /**
     * Posts a filter on queue and status to the issue search endpoint. Each result with a key
     * becomes a list item with key, summary, status display, assignee and a web link built from
     * the key.
     */
    @SuppressWarnings("unchecked")
    private TaskListResult searchByStatus(
            String baseUrl,
            HttpHeaders headers,
            String externalProjectId,
            String statusKey,
            String url) {
        Map<String, Object> filter = new LinkedHashMap<>();
        Map<String, Object> filterCriteria = new LinkedHashMap<>();
        filterCriteria.put("queue", externalProjectId);
        filterCriteria.put("status", statusKey);
        filter.put("filter", filterCriteria);

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(filter, headers);

        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.POST, entity, List.class);
            List<Map<String, Object>> body = response.getBody();
            if (body == null) {
                return TaskListResult.builder().tasks(List.of()).total(0).build();
            }

            int total = 0;
            // The total comes from the X-Total-Count header when it is present and numeric. When
            // the header is missing, unparsable or 0, the total is the number of items returned.
            List<String> totalCountHeader = response.getHeaders().get("X-Total-Count");
            if (totalCountHeader != null && !totalCountHeader.isEmpty()) {
                try {
                    total = Integer.parseInt(totalCountHeader.getFirst());
                } catch (NumberFormatException ignored) {
                }
            }

            List<TaskListItem> result = new ArrayList<>();
            for (Map<String, Object> issue : body) {
                String key = str(issue.get("key"));
                if (key.isBlank()) {
                    continue;
                }
                String title = str(issue.get("summary"));
                // The status label falls back to the searched key when the issue has no status
                // display.
                String statusDisplay = Optional.ofNullable(
                        issue.get("status") instanceof Map<?, ?> s ? (String) s.get("display") : null
                ).orElse(statusKey);

                String assigneeId = null;
                String assigneeDisplay = null;
                if (issue.get("assignee") instanceof Map<?, ?> a) {
                    assigneeId = (String) a.get("id");
                    assigneeDisplay = (String) a.get("display");
                }

                // The item link is built from the issue key alone, not from baseUrl.
                String taskUrl = "https://tracker.yandex.ru/" + key;

                result.add(TaskListItem.builder()
                        .id(key)
                        .title(title)
                        .status(statusDisplay)
                        .assigneeId(assigneeId)
                        .assignee(assigneeDisplay)
                        .url(taskUrl)
                        .build());
            }

            if (total == 0) {
                total = result.size();
            }

            log.info("Получено {} задач Yandex Tracker по статусу '{}' (total={})", result.size(), statusKey, total);
            return TaskListResult.builder()
                    .tasks(result)
                    .total(total)
                    .build();

        } catch (HttpClientErrorException e) {
            log.error("Ошибка при поиске задач Yandex Tracker по статусу '{}'", statusKey, e);
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            log.error("Ошибка при поиске задач Yandex Tracker по статусу '{}'", statusKey, e);
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * Compares the trimmed, lowercased text with each queue status's id and then its name, and
     * returns the id of the first match or null. Example: 'open' matches a status named 'Open' and
     * returns that status's id.
     */
    private String resolveStatusKey(
            String baseUrl,
            HttpHeaders headers,
            Map<String, String> authData,
            String externalProjectId,
            String statusName) {
        String queueKey = resolveQueueKey(authData, externalProjectId);
        List<TrackerTaskStatusOption> queueStatuses = listQueueStatuses(baseUrl, queueKey, headers);
        String lowerName = statusName.trim().toLowerCase(Locale.ROOT);
        for (TrackerTaskStatusOption opt : queueStatuses) {
            if (opt.id().toLowerCase(Locale.ROOT).equals(lowerName)) {
                return opt.id();
            }
            if (opt.name().toLowerCase(Locale.ROOT).equals(lowerName)) {
                return opt.id();
            }
        }
        return null;
    }

    /**
     * Loads an issue for type checks. An empty body or a 404 means not found; other failures
     * become load-failed errors.
     */
    private Map<String, Object> fetchIssueForLinkTypes(String baseUrl, HttpHeaders headers, String externalTaskId) {
        String url = baseUrl + "/v3/issues/" + externalTaskId;
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class);
            Map<String, Object> issue = response.getBody();
            if (issue == null || issue.isEmpty()) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
            }
            return issue;
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundException(AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_NOT_FOUND);
            }
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(extractHttpErrorMessage(e))));
        } catch (RestClientException e) {
            throw new BadRequestException(
                    AppCodeMessageKey.ERROR_YANDEX_TRACKER_TASK_LOAD_FAILED,
                    Map.of("0", truncateSnippet(e.getMessage())));
        }
    }

    /**
     * The issue type may arrive as a plain string or as an object. An object yields its key, else
     * its id; an absent type gives an empty string.
     */
    @SuppressWarnings("unchecked")
    private String resolveIssueTypeKey(Map<String, Object> issue) {
        Object typeField = issue.get("type");
        if (typeField instanceof String typeKey) {
            return typeKey;
        }
        if (typeField instanceof Map<?, ?> typeMap) {
            String key = str(typeMap.get("key"));
            if (!key.isBlank()) {
                return key;
            }
            return str(typeMap.get("id"));
        }
        return "";
    }

    /**
     * Keeps only the link types the helper marks as relevant for the epic or non-epic case.
     */
    private static List<TrackerTaskLinkTypeOption> filterLinkTypesForIssueType(
            List<TrackerTaskLinkTypeOption> types,
            boolean usesEpicHierarchy) {
        return types.stream()
                .filter(opt -> TrackerTaskIssueLinkHelper.isYandexLinkTypeRelevantForIssueType(
                        opt.id(), usesEpicHierarchy))
                .toList();
    }

    /**
     * Adds the two hierarchy relationships of the case when they are missing: 'is epic of' and
     * 'has epic' for epic-hierarchy issues, 'is subtask for' and 'is parent task for' otherwise.
     * Options are keyed by lowercased relationship, so an option from the API keeps its own name.
     * The result is sorted by name, case-insensitively.
     */
    private static List<TrackerTaskLinkTypeOption> supplementHierarchyLinkTypes(
            List<TrackerTaskLinkTypeOption> types,
            boolean usesEpicHierarchy) {
        Map<String, TrackerTaskLinkTypeOption> byRelationship = new LinkedHashMap<>();
        for (TrackerTaskLinkTypeOption option : types) {
            byRelationship.putIfAbsent(option.id().toLowerCase(Locale.ROOT), option);
        }
        if (usesEpicHierarchy) {
            ensureHierarchyLinkType(byRelationship, "is epic of", "Подэпик (epic)");
            ensureHierarchyLinkType(byRelationship, "has epic", "Эпик (has_epic)");
        } else {
            ensureHierarchyLinkType(byRelationship, "is subtask for", "Родительская задача (parent)");
            ensureHierarchyLinkType(byRelationship, "is parent task for", "Подзадача (child)");
        }
        return byRelationship.values().stream()
                .sorted(Comparator.comparing(TrackerTaskLinkTypeOption::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private static void ensureHierarchyLinkType(
            Map<String, TrackerTaskLinkTypeOption> byRelationship,
            String relationship,
            String defaultDisplayName) {
        byRelationship.putIfAbsent(
                relationship.toLowerCase(Locale.ROOT),
                new TrackerTaskLinkTypeOption(relationship, defaultDisplayName));
    }

    /**
     * Converts the API's link types into options keyed by relationship. Types 'epic' and 'subtask'
     * each yield two options, one per direction, named after their outward and inward labels. Any
     * other type yields one outward option when its id or outward label maps to a known
     * relationship. Failures return an empty list, so callers fall back to the built-in list.
     */
    @SuppressWarnings("unchecked")
    private List<TrackerTaskLinkTypeOption> fetchLinkTypesFromTracker(String baseUrl, HttpHeaders headers) {
        String url = baseUrl + "/v3/linktypes";
        HttpEntity<Void> entity = new HttpEntity<>(headers);
        try {
            ResponseEntity<List> response = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
            List<?> types = response.getBody();
            if (types == null || types.isEmpty()) {
                return List.of();
            }
            Map<String, TrackerTaskLinkTypeOption> byRelationship = new LinkedHashMap<>();
            for (Object typeObj : types) {
                if (!(typeObj instanceof Map<?, ?> typeMap)) {
                    continue;
                }
                String typeId = str(typeMap.get("id"));
                if ("epic".equalsIgnoreCase(typeId)) {
                    putYandexLinkTypeOption(byRelationship, "is epic of", str(typeMap.get("outward")));
                    putYandexLinkTypeOption(byRelationship, "has epic", str(typeMap.get("inward")));
                    continue;
                }
                if ("subtask".equalsIgnoreCase(typeId)) {
                    putYandexLinkTypeOption(byRelationship, "is subtask for", str(typeMap.get("outward")));
                    putYandexLinkTypeOption(byRelationship, "is parent task for", str(typeMap.get("inward")));
                    continue;
                }
                String relationship = resolveYandexOutwardRelationship(typeId, typeMap);
                if (relationship.isBlank()) {
                    continue;
                }
                putYandexLinkTypeOption(
                        byRelationship,
                        relationship,
                        str(typeMap.get("outward")));
            }
            return byRelationship.values().stream()
                    .sorted(Comparator.comparing(TrackerTaskLinkTypeOption::name, String.CASE_INSENSITIVE_ORDER))
                    .toList();
        } catch (HttpClientErrorException e) {
            log.warn("Типы связей Yandex Tracker недоступны через API, используется встроенный список: {}",
                    truncateSnippet(extractHttpErrorMessage(e)));
            return List.of();
        } catch (RestClientException e) {
            log.warn("Типы связей Yandex Tracker недоступны: {}", truncateSnippet(e.getMessage()));
            return List.of();
        }
    }

    /**
     * The display name defaults to the relationship, and the helper's canonical hint is appended
     * in parentheses when there is one. The first option per relationship, compared
     * case-insensitively, is kept.
     */
    private static void putYandexLinkTypeOption(
            Map<String, TrackerTaskLinkTypeOption> byRelationship,
            String relationship,
            String displayName) {
        if (relationship == null || relationship.isBlank()) {
            return;
        }
        if (displayName == null || displayName.isBlank()) {
            displayName = relationship;
        }
        String canonical = TrackerTaskIssueLinkHelper.yandexRelationshipToCanonicalHint(relationship);
        String name = canonical != null ? displayName + " (" + canonical + ")" : displayName;
        byRelationship.putIfAbsent(
                relationship.toLowerCase(Locale.ROOT),
                new TrackerTaskLinkTypeOption(relationship, name));
    }

    /**
     * A known type id maps directly. Otherwise the outward label is used only if the helper
     * recognises it as a relationship, and it is then normalised by the helper.
     */
    private String resolveYandexOutwardRelationship(String typeId, Map<?, ?> typeMap) {
        String mapped = yandexTypeIdToOutwardRelationship(typeId);
        if (mapped != null) {
            return mapped;
        }
        String outward = str(typeMap.get("outward"));
        if (!outward.isBlank() && TrackerTaskIssueLinkHelper.isKnownYandexRelationship(outward)) {
            return TrackerTaskIssueLinkHelper.resolveYandexRelationship(outward, TrackerType.YANDEX_TRACKER);
        }
        return "";
    }

    /**
     * Maps type ids to outward relationships, accepting both joined and underscore spellings;
     * unknown ids give null. Example: 'IS_DEPENDENT_BY' lowercases to 'is_dependent_by' and gives
     * 'is dependent by'.
     */
    private static String yandexTypeIdToOutwardRelationship(String typeId) {
        if (typeId == null || typeId.isBlank()) {
            return null;
        }
        return switch (typeId.toLowerCase(Locale.ROOT)) {
            case "subtask" -> "is subtask for";
            case "parent" -> "is parent task for";
            case "relates" -> "relates";
            case "depends" -> "depends on";
            case "isdependentby", "is_dependent_by" -> "is dependent by";
            case "duplicate", "duplicates" -> "duplicates";
            case "isduplicatedby", "is_duplicated_by" -> "is duplicated by";
            case "epic" -> "is epic of";
            case "hasepic", "has_epic" -> "has epic";
            default -> null;
        };
    }

    /**
     * Fallback when the API gives no link types: fixed relationships with Russian labels and a
     * canonical hint in parentheses.
     */
    private List<TrackerTaskLinkTypeOption> defaultYandexLinkTypes() {
        return List.of(
                new TrackerTaskLinkTypeOption("relates", "Связана с (relates_to)"),
                new TrackerTaskLinkTypeOption("depends on", "Зависит от (blocked_by)"),
                new TrackerTaskLinkTypeOption("is dependent by", "Зависимость для (blocks)"),
                new TrackerTaskLinkTypeOption("duplicates", "Дублирует (duplicates)"),
                new TrackerTaskLinkTypeOption("is duplicated by", "Дублируется (is_duplicated_by)"),
                new TrackerTaskLinkTypeOption("is subtask for", "Подзадача для (parent)"),
                new TrackerTaskLinkTypeOption("is parent task for", "Родитель для (child)"),
                new TrackerTaskLinkTypeOption("is epic of", "Подэпик (epic)"),
                new TrackerTaskLinkTypeOption("has epic", "Эпик (has_epic)"));
    }

    /**
     * Lists queues from the queue search endpoint by reading the 'queues' array of the response
     * and copying each queue's id, name and key into ProjectInfo. A missing body or array gives an
     * empty list; client errors become a RuntimeException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ProjectInfo> getAllProjects(String baseUrl, Map<String, String> authData) {
        log.info("Fetching all queues (projects) from Yandex Tracker");
        String url = baseUrl + "/v3/queues/_search";

        HttpHeaders headers = createHeaders(baseUrl, authData);
        HttpEntity<Void> entity = new HttpEntity<>(headers);

        try {
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class);
            Map<String, Object> body = response.getBody();
            if (body == null || !body.containsKey("queues")) {
                return Collections.emptyList();
            }
            List<Map<String, Object>> queues = (List<Map<String, Object>>) body.get("queues");

            return queues.stream()
                    .map(q -> ProjectInfo.builder()
                            .id(q.get("id"))
                            .name(q.get("name"))
                            .key(q.get("key"))
                            .build())
                    .collect(Collectors.toList());
        } catch (HttpClientErrorException e) {
            log.info("Error fetching queues from Yandex Tracker", e);
            throw new RuntimeException("Failed to fetch projects from Yandex Tracker", e);
        }
    }

    /**
     * Получает IAM-токен через yc CLI, обрабатывая автоматическую установку CLI,
     * запуск yc init и iam create-token.
     *
     * @param authData Данные аутентификации с полем "federationId"
     * @return Обновлённый Map с полем "iamToken"
     */
    public Map<String, String> getAutoTokenUsingYC(String repositoryId, Map<String, String> authData) {
        String federationId = authData.get("federationId");
        if (federationId == null || federationId.isBlank()) {
            log.info("Federation ID is required for automatic token retrieval.");
            return authData;
        }

        // Removes the existing yc configuration file and login cache before logging in, so init
        // starts without a saved profile or session.
        clearYcCliState();

        try {
            // A null path means yc is neither present nor installable; authData is returned
            // unchanged.
            String ycPath = ensureYcInstalled();
            if (ycPath == null) {
                return authData;
            }

            // A fresh temporary config, passed to yc through YC_CONFIG_PATH, is used for both
            // commands below.
            Path tempConfig = createTemporaryYcConfig(federationId);
            try {
                // Шаг 1: инициализация CLI
                ProcessBuilder initPb = createYcProcessBuilder(tempConfig, ycPath,
                        "init",
                        "--federation-id=" + federationId);
                // init receives a single newline on stdin, after which stdin is closed. A non-zero
                // exit, a timeout or a start failure ends the attempt without a token.
                boolean initSuccess = executeProcessWithInput(initPb, "\n");
                if (!initSuccess) {
                    log.info("Failed to initialize yc CLI with federation ID: {}", federationId);
                    return authData;
                }

                // Шаг 2: получение токена
                ProcessBuilder tokenPb = createYcProcessBuilder(tempConfig,
                        ycPath, "iam", "create-token");
                List<String> output = executeProcessWithOutput(tokenPb);
                if (output == null || output.isEmpty()) {
                    log.info("Failed to retrieve token from 'yc iam create-token'");
                    return authData;
                }

                // The token is taken from the last non-empty output line, because stderr is merged
                // into the same stream and may add lines before it.
                String token = extractLastNonEmptyLine(output);
                if (token != null && !token.isBlank()) {
                    log.info("Successfully obtained IAM token (length: {}) for federation: {}", token.length(), federationId);
                    // authData is updated in place and persisted for the repository; callers read
                    // iamToken from this same map afterwards.
                    authData.put("iamToken", token);
                    trackerSettingsService.updateTrackerAuthData(repositoryId, authData);
                } else {
                    log.info("Token output is empty or invalid. Full output: {}", output);
                }
                return authData;
            } finally {
                // The temporary config file and its directory are removed whether or not the login
                // succeeded; the directory can only be deleted once the file is gone.
                try {
                    Files.deleteIfExists(tempConfig);
                    Files.deleteIfExists(tempConfig.getParent()); // удаляем временную директорию
                } catch (IOException e) {
                    log.info("Failed to clean up temporary config directory: {}", e.getMessage());
                }
            }
        } catch (IOException e) {
            // An IOException from installation or temp-file creation is logged, and authData is
            // returned unchanged.
            log.info("Error during automatic yc-based token retrieval", e);
            return authData;
        }
    }

    /**
     * Получает organizationId (orgId) из IAM API, используя предоставленный IAM токен.
     *
     * @param iamToken      Полученный IAM токен
     * @param repositoryId  ID репозитория, для обновления настроек
     * @param authData      Данные аутентификации, которые нужно обновить
     * @return organizationId или null, если не удалось получить или его нет в ответе
     */
    private String fetchAndSaveOrganizationId(String iamToken, String repositoryId, Map<String, String> authData) {
        String url = "https://iam.api.cloud.yandex.net/iam/v1/userAccounts";
        try {
            log.info("Fetching organizationId from IAM API...");
            log.debug("IAM API URL: {}", url);
            log.debug("Using IAM token prefix: {}", iamToken != null ? iamToken.substring(0, Math.min(10, iamToken.length())) + "..." : "null");

            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + iamToken);
            headers.setAccept(List.of(MediaType.APPLICATION_JSON));

            HttpEntity<Void> entity = new HttpEntity<>(headers);

            long startTime = System.currentTimeMillis();
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class);
            long duration = System.currentTimeMillis() - startTime;
            log.debug("IAM API request completed in {} ms with status: {}", duration, response.getStatusCode());

            Map<String, Object> body = response.getBody();

            if (body == null) {
                log.warn("IAM API returned empty body");
                return null;
            }

            log.trace("Full IAM API response body: {}", body);

            if (!body.containsKey("userAccounts")) {
                log.warn("IAM API response does not contain 'userAccounts' field. Full response keys: {}", body.keySet());
                return null;
            }

            List<Map<String, Object>> accounts = (List<Map<String, Object>>) body.get("userAccounts");

            if (accounts.isEmpty()) {
                log.warn("IAM API returned empty 'userAccounts' list");
                return null;
            }

            log.debug("Found {} user account(s)", accounts.size());

            Map<String, Object> account = accounts.get(0);
            log.trace("First user account details: {}", account);

            String orgId = (String) account.get("organizationId");

            if (orgId == null || orgId.isBlank()) {
                log.warn("organizationId is missing or empty in user account. Available fields: {}", account.keySet());
                return null;
            }

            log.info("Successfully fetched organizationId: {}", orgId);

            authData.put("orgId", orgId);
            trackerSettingsService.updateTrackerAuthData(repositoryId, authData);

            return orgId;

        } catch (HttpClientErrorException e) {
            log.error("Failed to fetch organizationId from IAM API (URL: {})", url, e);
            log.error("IAM API HTTP error response body: {}", e.getResponseBodyAsString());
            return null;
        }
    }

    /**
     * Returns the absolute path of a usable yc binary, installing it when missing, or null. On
     * Windows a non-empty .exe file is accepted even when the executable check fails, both before
     * and after installing.
     */
    private String ensureYcInstalled() {
        File ycFile = new File(YC_EXECUTABLE);
        if (ycFile.isFile() && ycFile.canExecute()) {
            log.info("yc CLI found at: {}", ycFile.getAbsolutePath());
            return ycFile.getAbsolutePath();
        }

        // На Windows canExecute() иногда возвращает false, хотя файл исполняемый.
        if (ycFile.isFile()
                && isWindows()
                && ycFile.getName().toLowerCase(Locale.ROOT).endsWith(".exe")
                && ycFile.length() > 0) {
            log.info("yc CLI found at: {} (используется без проверки canExecute)", ycFile.getAbsolutePath());
            return ycFile.getAbsolutePath();
        }

        log.info("yc CLI not found. Attempting automatic installation...");
        try {
            installYcCli();
            if (ycFile.isFile() && ycFile.canExecute()) {
                log.info("yc CLI successfully installed at: {}", ycFile.getAbsolutePath());
                return ycFile.getAbsolutePath();
            }
            if (ycFile.isFile()
                    && isWindows()
                    && ycFile.getName().toLowerCase(Locale.ROOT).endsWith(".exe")
                    && ycFile.length() > 0) {
                log.info("yc CLI successfully installed at: {}", ycFile.getAbsolutePath());
                return ycFile.getAbsolutePath();
            }
        } catch (IOException e) {
            log.info("Failed to auto-install yc CLI", e);
        }

        log.info("yc CLI installation failed. Please install manually from https://cloud.yandex.ru/docs/cli/operations/install-cli");
        return null;
    }

    /**
     * Downloads the stable yc release into the fixed bin directory. The storage base comes from
     * the CLI_SDK_STORAGE_URL environment variable when it is non-blank, otherwise from a built-in
     * default. The stable version is read as text from release/stable under that base, and the
     * binary is fetched from release/<version>/<os>/<arch>/<binary name>.
     */
    private void installYcCli() throws IOException {
        Path binDir = Paths.get(YC_BIN_DIR);
        Files.createDirectories(binDir);

        String storageUrl = Optional.ofNullable(System.getenv("CLI_SDK_STORAGE_URL"))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .orElse("https://storage.yandexcloud.net/yandexcloud-yc");

        String version;
        try (InputStream in = URI.create(storageUrl + "/release/stable").toURL().openStream()) {
            version = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (version.isEmpty()) {
            throw new IOException("Пустой ответ версии yc с " + storageUrl + "/release/stable");
        }

        YcPlatformBin platform = resolveYcPlatformBin();
        String downloadUrl = storageUrl + "/release/" + version + "/" + platform.goos() + "/" + platform.goarch()
                + "/" + platform.remoteBinaryName();

        Path localBinary = Paths.get(YC_EXECUTABLE);
        log.info("Downloading yc CLI version {} from {}", version, downloadUrl);
        try (InputStream in = URI.create(downloadUrl).toURL().openStream()) {
            // Replaces any existing binary. Failing to set the executable bit only logs a warning;
            // ensureYcInstalled checks the file again afterwards.
            Files.copy(in, localBinary, StandardCopyOption.REPLACE_EXISTING);
        }

        if (!localBinary.toFile().setExecutable(true)) {
            log.warn("Could not set executable bit on {}", localBinary.toAbsolutePath());
        }
        log.info("yc CLI saved to {}", localBinary.toAbsolutePath());
    }

    /**
     * Maps the JVM's os.name and os.arch to download path segments. Example: 'Linux' with
     * 'aarch64' gives linux/arm64 with binary 'yc'. Windows on ARM and any unknown system or
     * architecture throw IOException, which ends the installation.
     */
    private YcPlatformBin resolveYcPlatformBin() throws IOException {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

        String goos;
        if (os.contains("win")) {
            goos = "windows";
        } else if (os.contains("mac") || os.contains("darwin")) {
            goos = "darwin";
        } else if (os.contains("linux") || os.contains("nix")) {
            goos = "linux";
        } else {
            throw new IOException("yc auto-install: unsupported OS: " + os);
        }

        String goarch;
        if (arch.contains("amd64") || arch.contains("x86_64")) {
            goarch = "amd64";
        } else if (arch.contains("aarch64") || arch.contains("arm64")) {
            if ("windows".equals(goos)) {
                throw new IOException("yc auto-install: Windows on ARM is not supported by Yandex CDN");
            }
            goarch = "arm64";
        } else if (arch.contains("386") || "x86".equals(arch) || arch.contains("i686")) {
            goarch = "386";
        } else {
            throw new IOException("yc auto-install: unsupported architecture: " + arch);
        }

        String remoteBinaryName = "windows".equals(goos) ? "yc.exe" : "yc";
        return new YcPlatformBin(goos, goarch, remoteBinaryName);
    }

    /**
     * Download path parts and remote file name for one platform.
     */
    private record YcPlatformBin(String goos, String goarch, String remoteBinaryName) {
    }

    /**
     * Удаляет все данные состояния Yandex Cloud CLI с машины.
     * Включает:
     * - ~/.config/yandex-cloud/config.yaml
     * - ~/.ya/ (кэш OAuth)
     */
    private void clearYcCliState() {
        try {
            String userHome = System.getProperty("user.home");

            Path configDir;
            Path yaCache;

            if (isWindows()) {
                configDir = Paths.get(userHome, ".config", "yandex-cloud");
                yaCache = Paths.get(userHome, ".ya");
            } else {
                configDir = Paths.get(userHome, ".config", "yandex-cloud");
                yaCache = Paths.get(userHome, ".ya");
            }

            Path configFile = configDir.resolve("config.yaml");
            // Only config.yaml is deleted from the config directory; other files there are left
            // alone.
            if (Files.exists(configFile)) {
                Files.delete(configFile);
                log.info("Deleted yc config file: {}", configFile);
            }

            if (Files.exists(yaCache)) {
                // Paths are deleted deepest first, in reverse order, so each directory is already
                // empty when its turn comes. Files that cannot be deleted are logged and skipped.
                try (Stream<Path> paths = Files.walk(yaCache)) {
                    paths.sorted(Comparator.reverseOrder())
                            .map(Path::toFile)
                            .forEach(file -> {
                                if (!file.delete()) {
                                    log.info("Failed to delete file: {}", file.getAbsolutePath());
                                }
                            });
                }
                log.info("Deleted yc OAuth cache: {}", yaCache);
            }

            log.info("Yandex Cloud CLI state fully cleared.");
        } catch (IOException e) {
            // I/O errors stop the cleanup and are logged rather than thrown, so the login still
            // goes ahead.
            log.info("Failed to clear Yandex Cloud CLI state", e);
        }
    }

    /**
     * Создаёт ProcessBuilder с правильными переменными окружения для yc CLI.
     *
     * @param configPath Путь к временному config.yaml
     * @param args       Аргументы командной строки
     * @return Сконфигурированный ProcessBuilder
     */
    private ProcessBuilder createYcProcessBuilder(Path configPath, String... args) {
        ProcessBuilder pb = new ProcessBuilder(args);
        Map<String, String> env = pb.environment();
        // YC_CONFIG_PATH points yc at the temporary config instead of the user's own config;
        // YC_DISABLE_INTERACTIVE is set to 1 for every command.
        env.put("YC_CONFIG_PATH", configPath.toAbsolutePath().toString());
        env.put("YC_DISABLE_INTERACTIVE", "1");
        // stderr is merged into stdout, so the single reader drains both streams and sees every
        // message. The first argument is the path of the yc binary.
        pb.redirectErrorStream(true);
        return pb;
    }

    /**
     * Создаёт временную минимальную конфигурацию yc.
     *
     * @param federationId ID федерации
     * @return Путь к временному config.yaml
     * @throws IOException при ошибках ввода-вывода
     */
    private Path createTemporaryYcConfig(String federationId) throws IOException {
        // Each call creates a new temporary directory whose config file names a single current
        // profile, 'auto'.
        Path tempDir = Files.createTempDirectory("yc-config-");
        Path configPath = tempDir.resolve("config.yaml");
        String configContent = "current-profile: auto\n";

        Files.write(configPath, configContent.getBytes());
        log.info("Created minimal temporary yc config at: {}", configPath);
        return configPath;
    }

    /**
     * Выполняет процесс, подавая вход через stdin и ожидая успешного завершения.
     *
     * @param pb    ProcessBuilder
     * @param input Вход для stdin
     * @return true, если процесс завершился успешно, false — в противном случае
     */
    private boolean executeProcessWithInput(ProcessBuilder pb, String input) {
        log.info("Executing process with input: {}", String.join(" ", pb.command()));
        long start = System.currentTimeMillis();
        try {
            Process process = pb.start();
            if (input != null) {
                // Closing the writer closes the process's stdin, so the process reaches end of
                // input right after the given text.
                try (OutputStreamWriter writer = new OutputStreamWriter(process.getOutputStream())) {
                    writer.write(input);
                    writer.flush();
                    log.info("Sent to stdin: '{}'", input.replace("\n", "\\n"));
                }
            }

            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Output is drained on a separate daemon thread while the caller waits, so a process
            // that writes a lot cannot block on a full pipe and run into the 60-second limit.
            Thread readerThread = new Thread(() -> {
                try (reader) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append(System.lineSeparator());
                        log.info("CLI OUT: {}", line);
                    }
                } catch (IOException e) {
                    log.info("Failed to read process output: {}", e.getMessage());
                }
            });
            readerThread.setDaemon(true);
            readerThread.start();

            // Waits up to 60 seconds. On timeout the process is killed and false is returned.
            boolean finished = process.waitFor(60, TimeUnit.SECONDS);

            if (!finished) {
                process.destroyForcibly();
                log.info("Process timed out after 60 seconds and was killed");
                return false;
            }

            // The reader is joined only after the process exits, so the collected output is
            // complete when it is logged on failure.
            readerThread.join();
            int exitCode = process.exitValue();
            long duration = System.currentTimeMillis() - start;
            log.info("Process completed in {} ms with exit code: {}", duration, exitCode);

            if (exitCode != 0) {
                log.info("Process failed (exit code {}): {}\nFull output:\n{}",
                        exitCode, String.join(" ", pb.command()), output.toString().trim());
                return false;
            }

            return true;
        } catch (IOException | InterruptedException e) {
            log.info("Exception while executing process with input: {}", String.join(" ", pb.command()), e);
            // Restores the interrupt flag so the calling thread can still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
    }

    /**
     * Выполняет процесс и возвращает весь вывод как список строк.
     * Используется для получения IAM-токена через `yc iam create-token`.
     *
     * @param pb ProcessBuilder
     * @return Список строк вывода или null при ошибке
     */
    private List<String> executeProcessWithOutput(ProcessBuilder pb) {
        log.info("Executing process and capturing output: {}", String.join(" ", pb.command()));
        long start = System.currentTimeMillis();
        try {
            Process process = pb.start();
            List<String> output = new ArrayList<>();

            // Output is read to the end on the calling thread before waiting, so the 60-second
            // timeout only starts once the process has closed its output.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.add(line);
                    // Вывод содержит токен, поэтому в лог пишется только маскированное значение
                    log.info("CLI OUT: {}", maskToken(line));
                }
            }

            boolean finished = process.waitFor(60, TimeUnit.SECONDS);

            if (!finished) {
                process.destroyForcibly();
                log.info("Process timed out after 60 seconds and was killed");
                return null;
            }

            int exitCode = process.exitValue();
            long duration = System.currentTimeMillis() - start;
            log.info("Process completed in {} ms with exit code: {}", duration, exitCode);

            // A non-zero exit gives null even when lines were printed.
            if (exitCode != 0) {
                log.info("Process failed (exit code {}): {}", exitCode, String.join(" ", pb.command()));
                return null;
            }

            return output;
        } catch (IOException | InterruptedException e) {
            log.info("Exception while executing process with output capture: {}", String.join(" ", pb.command()), e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Проверяет, является ли текущая операционная система Windows.
     *
     * @return true, если ОС — Windows, иначе false
     */
    private static boolean isWindows() {
        // Also runs at class load to pick the binary name. Any os.name containing 'win', in any
        // case, counts as Windows.
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    /**
     * Извлекает последнюю непустую строку из списка вывода.
     * Используется для получения токена, который может быть в последней строке.
     *
     * @param lines список строк вывода
     * @return последняя непустая строка или null, если все строки пустые
     */
    private String extractLastNonEmptyLine(List<String> lines) {
        // Scans from the end, trimming each line. Example: ['notice', 'TOKEN', '  '] gives
        // 'TOKEN'; an empty or all-blank list gives null.
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i).trim();
            if (!line.isEmpty()) {
                return line;
            }
        }
        return null;
    }
}
