package pro.drarinia.axenapi.web.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import pro.drarinia.axenapi.web.entity.TrackerType;

/**
 * Настройки подключения к трекеру, по которым выбирается и вызывается клиент трекера.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TrackerSettingsDto {

    private TrackerType trackerType;
    private String baseUrl;
    /** Авторизационные данные (зависят от типа трекера). */
    private Map<String, String> authData;
    /** Идентификатор проекта/очереди в трекере. */
    private String projectId;
    private String projectName;
    /**
     * This is a Boolean object, so it can be null as well as true or false. Callers must decide
     * how null is treated.
     */
    private Boolean isActive;
}
