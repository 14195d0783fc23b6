/*
 * Builds a task's PDF from the Markdown documentation that MDExportGenerator writes. The Markdown
 * becomes HTML through commonmark with GFM tables and is wrapped with an embedded stylesheet;
 * jsoup parses it into a W3C DOM and openhtmltopdf lays that out as a PDF. The PDF goes to a
 * sibling temp file first and is then moved onto the final name. A final file that already exists
 * is returned without regenerating. DejaVu fonts come from the configured font directory so
 * Cyrillic text renders.
 */
package pro.drarinia.axenapi.web.service.docs.pdf;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.config.ExportConfig;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.docs.DocsGenerationException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.service.docs.md.MDExportGenerator;

/**
 * PDF из Markdown-документации задачи: Markdown -> HTML (commonmark) -> PDF (openhtmltopdf).
 */
@Slf4j
@Service
@RequiredArgsConstructor
class PDFExportGeneratorImpl implements PDFExportGenerator {

    private static final String SANS = "DejaVu Sans";
    private static final String MONO = "DejaVu Sans Mono";

    /**
     * The family names here are filled from SANS and MONO and must equal the names the fonts are
     * registered under in registerFonts to take effect. The doubled %% comes out of formatted() as
     * a single percent, giving 100% widths.
     */
    private static final String CSS = """
            @page { size: A4; margin: 18mm 15mm; }
            body { font-family: '%s'; font-size: 10pt; line-height: 1.35; }
            pre, code { font-family: '%s'; font-size: 8.5pt; }
            pre { white-space: pre-wrap; word-wrap: break-word; background: #f5f5f5; padding: 6px; }
            table { border-collapse: collapse; width: 100%%; margin: 6px 0; }
            th, td { border: 1px solid #999; padding: 3px 5px; vertical-align: top; word-wrap: break-word; }
            th { background: #eee; }
            img { max-width: 100%%; }
            .page-break { page-break-after: always; }
            """.formatted(SANS, MONO);

    private final MDExportGenerator mdExportGenerator;
    private final ExportConfig exportConfig;

    @Override
    public String generate(String taskId, EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        // The base path is joined by plain string concatenation, so it must end with a separator
        // for taskId to become a directory. Any file already at this path counts as a finished
        // PDF.
        Path result = Path.of(exportConfig.getBasePath() + taskId + "/documentation.pdf").toAbsolutePath();
        if (Files.exists(result)) {
            log.info("{} документация для taskId {} уже существует, возвращаю существующий файл", "PDF", taskId);
            return result.toString();
        }
        // This call runs outside the try block, so exceptions from the Markdown generator reach
        // the caller unwrapped rather than as DocsGenerationException.
        Path md = Path.of(mdExportGenerator.generate(taskId, eventGraph, serviceIds));
        // Rendering under a temp name and moving afterwards keeps a half-written PDF off the
        // result path, which the existence check would otherwise return as finished.
        // newOutputStream creates no parent directories, so the task directory must already exist
        // here.
        Path temp = result.resolveSibling("documentation.pdf.temp");
        try {
            String html = toHtml(Files.readString(md, StandardCharsets.UTF_8));
            try (OutputStream out = Files.newOutputStream(temp)) {
                // The Markdown file's directory is the base URI, so relative links such as image
                // paths resolve against where the Markdown lives.
                PdfRendererBuilder builder = new PdfRendererBuilder()
                        .useFastMode()
                        .withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(html)), md.getParent().toUri().toString());
                registerFonts(builder);
                builder.toStream(out).run();
            }
            Files.move(temp, result, StandardCopyOption.REPLACE_EXISTING);
            return result.toString();
        } catch (IOException | RuntimeException e) {
            log.error("Не удалось сформировать PDF по задаче {}", taskId, e);
            // Only the message key reaches the caller; the cause appears only in the log line
            // above.
            throw new DocsGenerationException(AppCodeMessageKey.ERROR_DOCS_GENERATION);
        }
    }

    private static String toHtml(String markdown) {
        List<org.commonmark.Extension> extensions = List.of(TablesExtension.create());
        Parser parser = Parser.builder().extensions(extensions).build();
        String body = HtmlRenderer.builder().extensions(extensions).build().render(parser.parse(markdown));
        return "<html><head><meta charset=\"UTF-8\"/><style>" + CSS + "</style></head><body>" + body + "</body></html>";
    }

    /**
     * Стандартные шрифты PDF не содержат кириллицы, поэтому подключаются DejaVu из каталога настроек.
     */
    private void registerFonts(PdfRendererBuilder builder) {
        File dir = new File(exportConfig.getFontDir());
        useFont(builder, dir, "DejaVuSans.ttf", SANS, 400, BaseRendererBuilder.FontStyle.NORMAL);
        useFont(builder, dir, "DejaVuSans-Bold.ttf", SANS, 700, BaseRendererBuilder.FontStyle.NORMAL);
        useFont(builder, dir, "DejaVuSans-Oblique.ttf", SANS, 400, BaseRendererBuilder.FontStyle.ITALIC);
        useFont(builder, dir, "DejaVuSans-BoldOblique.ttf", SANS, 700, BaseRendererBuilder.FontStyle.ITALIC);
        useFont(builder, dir, "DejaVuSansMono.ttf", MONO, 400, BaseRendererBuilder.FontStyle.NORMAL);
        useFont(builder, dir, "DejaVuSansMono-Bold.ttf", MONO, 700, BaseRendererBuilder.FontStyle.NORMAL);
    }

    /**
     * A missing font file is only logged and rendering continues with the renderer's built-in
     * fonts. The trailing true subsets the font so only used glyphs are embedded. No italic faces
     * are registered for the monospace family.
     */
    private static void useFont(PdfRendererBuilder builder, File dir, String file, String family, int weight,
                                BaseRendererBuilder.FontStyle style) {
        File font = new File(dir, file);
        if (font.isFile()) {
            builder.useFont(font, family, weight, style, true);
        } else {
            log.warn("Шрифт {} не найден: кириллица в PDF не будет видна", font);
        }
    }
}
