package pro.drarinia.axenapi.web.entity;

import lombok.Getter;

/**
 * Код ответа вместе с аргументами его сообщения; создаётся через {@link AppCodeMessageKey#withArgs(Object...)}.
 */
@Getter
public class AppCodeMessage {

    private final AppCodeMessageKey enumItem;
    private final Object[] args;

    /**
     * The constructor is package-private, so instances come only through withArgs. The array is
     * stored as passed, not copied.
     */
    AppCodeMessage(AppCodeMessageKey enumItem, Object[] args) {
        this.enumItem = enumItem;
        this.args = args;
    }
}
