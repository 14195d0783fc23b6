/*
 * Narrows NotFoundException to documentation pages, so code catching NotFoundException also
 * catches it; only the argument-map form exists.
 */
package pro.drarinia.axenapi.web.exception;

import java.util.Map;

import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;

/**
 * Страница документации не найдена.
 */
public class PageNotFoundException extends NotFoundException {

    public PageNotFoundException(AppCodeMessageKey appCodeMessageKey, Map<String, String> args) {
        super(appCodeMessageKey, args);
    }
}
