package pro.drarinia.axenapi.web.service;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Общий PDF документации по всем сервисам графа.
 */
@Getter
@Builder
@AllArgsConstructor
public class AllServicePdf {

    /**
     * The array is stored and returned as given, not copied. Callers share it.
     */
    private final byte[] combinedPdfBytes;
}
