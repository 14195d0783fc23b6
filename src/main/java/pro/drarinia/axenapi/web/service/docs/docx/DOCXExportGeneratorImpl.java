/*
 * Produces documentation.docx for a task by converting the task's Markdown. The Markdown generator
 * writes or reuses documentation.md, commonmark with the GFM tables extension parses it, and a
 * Writer walks the resulting tree. The Writer maps headings, paragraphs, lists, code, quotes,
 * tables, links, images and HTML anchors to Word paragraphs, runs, tables, hyperlinks and
 * bookmarks. The document is written to a .temp sibling first and only then moved to the final
 * name, and an existing final file short-circuits all work. Failures in reading, building or
 * saving become DocsGenerationException with ERROR_DOCS_GENERATION.
 */
package pro.drarinia.axenapi.web.service.docs.docx;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.common.usermodel.PictureType;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.jsoup.Jsoup;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.springframework.stereotype.Service;

import pro.drarinia.axenapi.web.config.ExportConfig;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.docs.DocsGenerationException;
import pro.drarinia.axenapi.web.graph.EventGraphFacade;
import pro.drarinia.axenapi.web.service.docs.md.MDExportGenerator;

/**
 * DOCX из Markdown-документации задачи: дерево commonmark переводится в абзацы, таблицы и ссылки Word.
 * Якоря {@code <a id="X">} становятся закладками, ссылки {@code #X} - переходами к ним.
 */
@Slf4j
@Service
@RequiredArgsConstructor
class DOCXExportGeneratorImpl implements DOCXExportGenerator {

    /**
     * Group 1 is the id of an opening a-tag that has whitespace after "a": for <a id="svc-1"></a>
     * it yields "svc-1".
     */
    private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*id=\"([^\"]+)\"");
    /**
     * Used with matches(), so the whole inline HTML literal must be the tag: "<br>", "<br/>" and
     * "<BR />" qualify, while "<br class=x>" does not.
     */
    private static final Pattern BR = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    private static final String MONO = "Courier New";
    /**
     * Point sizes for heading levels 1 to 6; the length also caps the level used in style names.
     */
    private static final int[] HEADING_SIZES = {20, 16, 14, 12, 11, 11};
    /**
     * Наибольшая ширина картинки, 16 см.
     */
    private static final int MAX_IMAGE_WIDTH_EMU = Units.toEMU(16 / 2.54 * 72);

    private final MDExportGenerator mdExportGenerator;
    private final ExportConfig exportConfig;

    @Override
    public String generate(String taskId, EventGraphFacade eventGraph, Collection<UUID> serviceIds) {
        // The existence check acts as a cache keyed only by taskId, so a repeated call returns the
        // old file even when serviceIds differ.
        Path result = Path.of(exportConfig.getBasePath() + taskId + "/documentation.docx").toAbsolutePath();
        if (Files.exists(result)) {
            log.info("{} документация для taskId {} уже существует, возвращаю существующий файл", "DOCX", taskId);
            return result.toString();
        }
        // The Markdown file sits in the same task directory, and its parent later serves as the
        // root for resolving images.
        Path md = Path.of(mdExportGenerator.generate(taskId, eventGraph, serviceIds));
        // Output goes to a sibling first, so the final name is only given to a completely written
        // document.
        Path temp = result.resolveSibling("documentation.docx.temp");
        Node root = Parser.builder().extensions(List.of(TablesExtension.create())).build()
                .parse(readMarkdown(md, taskId));
        // Both the document and the stream are closed at the end of this block, before the move,
        // so the temp file is complete when it is renamed.
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = Files.newOutputStream(temp)) {
            // Rendering starts at the document root with zero indentation; the root itself falls
            // into the generic branch of block and recurses into its children.
            new Writer(doc, md.getParent().normalize()).blocks(root, 0);
            doc.write(out);
        } catch (IOException | RuntimeException e) {
            log.error("Не удалось сформировать DOCX по задаче {}", taskId, e);
            throw new DocsGenerationException(AppCodeMessageKey.ERROR_DOCS_GENERATION);
        }
        try {
            // REPLACE_EXISTING overwrites a final file created by another call after the existence
            // check, instead of failing the move.
            Files.move(temp, result, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("Не удалось сохранить DOCX по задаче {}", taskId, e);
            throw new DocsGenerationException(AppCodeMessageKey.ERROR_DOCS_GENERATION);
        }
        return result.toString();
    }

    private static String readMarkdown(Path md, String taskId) {
        try {
            return Files.readString(md, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("Не удалось прочитать Markdown по задаче {}", taskId, e);
            throw new DocsGenerationException(AppCodeMessageKey.ERROR_DOCS_GENERATION);
        }
    }

    /**
     * Оформление текущего участка строки.
     */
    private record Fmt(boolean bold, boolean italic, boolean mono, String anchor, String url) {
        /**
         * Starting format for every heading, paragraph and list item; nested inline nodes derive
         * new records from it.
         */
        static final Fmt PLAIN = new Fmt(false, false, false, null, null);
    }

    /**
     * Обход одного документа.
     */
    private static final class Writer {
        private final XWPFDocument doc;
        private final Path taskDir;
        /**
         * Counts up across the whole document, so every bookmark start and end pair gets its own
         * id.
         */
        private int bookmarkId;

        Writer(XWPFDocument doc, Path taskDir) {
            this.doc = doc;
            this.taskDir = taskDir;
            // Defines paragraph styles Heading1 to Heading6 with an outline level of one less than
            // the heading level, keep-with-next, bold, and a size in half-points. Level 3, for
            // example, gets outline level 2 and a size of 28, which is 14 pt.
            XWPFStyles styles = doc.createStyles();
            for (int level = 1; level <= HEADING_SIZES.length; level++) {
                CTStyle style = CTStyle.Factory.newInstance();
                style.setStyleId("Heading" + level);
                style.setType(STStyleType.PARAGRAPH);
                style.addNewName().setVal("heading " + level);
                style.addNewPPr().addNewOutlineLvl().setVal(BigInteger.valueOf(level - 1L));
                style.getPPr().addNewKeepNext();
                CTRPr rPr = style.addNewRPr();
                rPr.addNewB();
                rPr.addNewSz().setVal(BigInteger.valueOf(HEADING_SIZES[level - 1] * 2L));
                styles.addStyle(new XWPFStyle(style));
            }
        }

        void blocks(Node parent, int indent) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
                block(node, indent);
            }
        }

        /**
         * Heading levels above the table length are capped at Heading6. Headings and tables ignore
         * indentation, a block quote only adds one indentation step, and any other node, including
         * the document root, is descended into at the same indentation.
         */
        private void block(Node node, int indent) {
            if (node instanceof Heading heading) {
                XWPFParagraph p = doc.createParagraph();
                p.setStyle("Heading" + Math.min(heading.getLevel(), HEADING_SIZES.length));
                inlines(heading, p, Fmt.PLAIN);
            } else if (node instanceof Paragraph) {
                inlines(node, paragraph(indent), Fmt.PLAIN);
            } else if (node instanceof HtmlBlock html) {
                htmlBlock(html.getLiteral(), indent);
            } else if (node instanceof FencedCodeBlock code) {
                code(code.getLiteral(), indent);
            } else if (node instanceof IndentedCodeBlock code) {
                code(code.getLiteral(), indent);
            } else if (node instanceof ListBlock list) {
                list(list, indent);
            } else if (node instanceof BlockQuote) {
                blocks(node, indent + 1);
            } else if (node instanceof TableBlock) {
                table(node);
            } else {
                blocks(node, indent);
            }
        }

        private XWPFParagraph paragraph(int indent) {
            XWPFParagraph p = doc.createParagraph();
            if (indent > 0) {
                // 360 twentieths of a point (a quarter inch) per level, so indent 2 gives 720.
                p.setIndentationLeft(360 * indent);
            }
            return p;
        }

        private void htmlBlock(String html, int indent) {
            // Any HTML block that mentions "page-break" anywhere becomes just a page break; its
            // other content, anchors included, is dropped.
            if (html.contains("page-break")) {
                doc.createParagraph().createRun().addBreak(BreakType.PAGE);
                return;
            }
            XWPFParagraph p = paragraph(indent);
            // Bookmarks are placed before the visible text; an anchor-only block leaves an
            // otherwise empty paragraph holding the bookmark.
            bookmarks(html, p);
            String text = Jsoup.parse(html).text();
            if (!text.isBlank()) {
                p.createRun().setText(text);
            }
        }

        private void code(String literal, int indent) {
            XWPFParagraph p = paragraph(indent);
            // stripTrailing drops the final newline so that no empty last line appears, and the -1
            // limit keeps inner blank lines: "a\n\nb\n" gives "a", "" and "b", three 9 pt runs in
            // one paragraph with breaks after the first two.
            String[] lines = literal.stripTrailing().split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                XWPFRun run = p.createRun();
                run.setFontFamily(MONO);
                run.setFontSize(9);
                run.setText(lines[i]);
                if (i < lines.length - 1) {
                    run.addBreak();
                }
            }
        }

        private void list(ListBlock list, int indent) {
            // Ordered lists continue from their marker start number, so a list beginning "3." is
            // numbered 3., 4., and so on; bullet lists never use the counter.
            int number = list instanceof OrderedList ordered && ordered.getMarkerStartNumber() != null
                    ? ordered.getMarkerStartNumber() : 1;
            for (Node item = list.getFirstChild(); item != null; item = item.getNext()) {
                if (!(item instanceof ListItem)) {
                    continue;
                }
                // The ternary evaluates number++ only for ordered lists.
                String marker = list instanceof BulletList ? "• " : (number++) + ". ";
                boolean first = true;
                for (Node child = item.getFirstChild(); child != null; child = child.getNext()) {
                    if (child instanceof Paragraph) {
                        XWPFParagraph p = paragraph(indent + 1);
                        // The marker is written only when the item's first child is a paragraph;
                        // if the item starts with another block, first is already false at its
                        // first paragraph and no marker appears.
                        if (first) {
                            p.createRun().setText(marker);
                        }
                        inlines(child, p, Fmt.PLAIN);
                    } else {
                        // Nested lists and other blocks inside an item go one step deeper, so the
                        // items of a nested list end up at indent + 2.
                        block(child, indent + 1);
                    }
                    first = false;
                }
            }
        }

        private void table(Node tableBlock) {
            List<List<TableCell>> rows = new ArrayList<>();
            collectRows(tableBlock, rows);
            if (rows.isEmpty()) {
                return;
            }
            // The column count is the widest row; shorter rows leave their trailing cells empty.
            // orElse is never reached because rows is known to be non-empty here.
            int cols = rows.stream().mapToInt(List::size).max().orElse(1);
            XWPFTable table = doc.createTable(rows.size(), cols);
            table.setWidth("100%");
            for (int r = 0; r < rows.size(); r++) {
                List<TableCell> cells = rows.get(r);
                for (int c = 0; c < cells.size(); c++) {
                    TableCell cell = cells.get(c);
                    // Writes into the single paragraph that createTable already puts in each cell
                    // instead of adding a new one.
                    XWPFParagraph p = table.getRow(r).getCell(c).getParagraphs().get(0);
                    // Header cells start bold; the inline formatting of each cell builds on that.
                    inlines(cell, p, new Fmt(cell.isHeader(), false, false, null, null));
                }
            }
            // Adds an empty paragraph after the table so that the next block does not follow it
            // directly.
            doc.createParagraph();
        }

        /**
         * Descends through the head and body sections; a node whose first child is a TableCell
         * counts as a row, and all of its children are cast to cells.
         */
        private void collectRows(Node node, List<List<TableCell>> rows) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNext()) {
                if (child.getFirstChild() instanceof TableCell) {
                    List<TableCell> cells = new ArrayList<>();
                    for (Node cell = child.getFirstChild(); cell != null; cell = cell.getNext()) {
                        cells.add((TableCell) cell);
                    }
                    rows.add(cells);
                } else {
                    collectRows(child, rows);
                }
            }
        }

        /**
         * Formatting is carried down as a new immutable Fmt at each nesting step, so **_x_** ends
         * up both bold and italic. A link whose destination starts with "#" becomes an internal
         * link to the bookmark named after the "#", and any other destination becomes an external
         * URL.
         */
        private void inlines(Node parent, XWPFParagraph p, Fmt fmt) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNext()) {
                if (node instanceof Text text) {
                    text(p, text.getLiteral(), fmt);
                } else if (node instanceof Code code) {
                    text(p, code.getLiteral(), new Fmt(fmt.bold(), fmt.italic(), true, fmt.anchor(), fmt.url()));
                } else if (node instanceof StrongEmphasis) {
                    inlines(node, p, new Fmt(true, fmt.italic(), fmt.mono(), fmt.anchor(), fmt.url()));
                } else if (node instanceof Emphasis) {
                    inlines(node, p, new Fmt(fmt.bold(), true, fmt.mono(), fmt.anchor(), fmt.url()));
                } else if (node instanceof Link link) {
                    String dest = link.getDestination();
                    inlines(node, p, dest.startsWith("#")
                            ? new Fmt(fmt.bold(), fmt.italic(), fmt.mono(), dest.substring(1), null)
                            : new Fmt(fmt.bold(), fmt.italic(), fmt.mono(), null, dest));
                } else if (node instanceof Image image) {
                    image(p, image);
                } else if (node instanceof HardLineBreak) {
                    p.createRun().addBreak();
                } else if (node instanceof SoftLineBreak) {
                    // A soft break becomes a space, so source lines wrapped inside one paragraph
                    // are joined into a single line.
                    text(p, " ", fmt);
                } else if (node instanceof HtmlInline html) {
                    // Inline anchors become bookmarks at the current end of the paragraph; a br
                    // tag becomes a line break, and other inline tags add nothing.
                    bookmarks(html.getLiteral(), p);
                    if (BR.matcher(html.getLiteral()).matches()) {
                        p.createRun().addBreak();
                    }
                } else {
                    inlines(node, p, fmt);
                }
            }
        }

        private void text(XWPFParagraph p, String value, Fmt fmt) {
            XWPFRun run;
            // An internal anchor takes precedence over a URL. It is built as a raw hyperlink
            // element pointing at a bookmark name, while createHyperlinkRun handles external URLs.
            if (fmt.anchor() != null) {
                CTHyperlink link = p.getCTP().addNewHyperlink();
                link.setAnchor(fmt.anchor());
                run = new XWPFHyperlinkRun(link, link.addNewR(), p);
            } else if (fmt.url() != null) {
                run = p.createHyperlinkRun(fmt.url());
            } else {
                run = p.createRun();
            }
            if (fmt.anchor() != null || fmt.url() != null) {
                // Internal and external links get the same blue colour and single underline.
                run.setColor("0563C1");
                run.setUnderline(UnderlinePatterns.SINGLE);
            }
            // только включение: явное "выкл." перебило бы жирный шрифт стиля заголовка
            if (fmt.bold()) {
                run.setBold(true);
            }
            // As with bold, italic and the monospace font are only ever switched on, so run
            // properties inherited from the paragraph style stay in force.
            if (fmt.italic()) {
                run.setItalic(true);
            }
            if (fmt.mono()) {
                run.setFontFamily(MONO);
            }
            run.setText(value);
        }

        private void bookmarks(String html, XWPFParagraph p) {
            Matcher m = ANCHOR.matcher(html);
            // Each id found adds a zero-width start and end pair sharing one id and named after
            // the anchor text, which is the target that a link "#svc-1" jumps to.
            while (m.find()) {
                BigInteger id = BigInteger.valueOf(bookmarkId++);
                CTBookmark start = p.getCTP().addNewBookmarkStart();
                start.setName(m.group(1));
                start.setId(id);
                p.getCTP().addNewBookmarkEnd().setId(id);
            }
        }

        /**
         * Картинка из каталога задачи ("./resources/..."); не найденная или не распознанная - текстом.
         */
        private void image(XWPFParagraph p, Image image) {
            // The destination is resolved against the task directory and normalized. The
            // startsWith check embeds only files that stay inside that directory, so
            // "../other/a.png" falls back to text.
            Path file = taskDir.resolve(image.getDestination()).normalize();
            PictureType type = pictureType(file);
            if (file.startsWith(taskDir) && type != null && Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    // ImageIO is used only to read the pixel size, from a second read of the file;
                    // the bytes embedded come from the stream opened above. A null result means
                    // the content could not be decoded and leads to the text fallback.
                    BufferedImage img = ImageIO.read(file.toFile());
                    if (img != null) {
                        int width = Units.pixelToEMU(img.getWidth());
                        int height = Units.pixelToEMU(img.getHeight());
                        // Wide images are scaled down keeping their proportions. A 1200 by 800 px
                        // image gives 11,430,000 by 7,620,000 EMU at 9,525 EMU per pixel, which
                        // becomes about 5,760,000 by 3,840,000. The long product avoids int
                        // overflow.
                        if (width > MAX_IMAGE_WIDTH_EMU) {
                            height = (int) ((long) height * MAX_IMAGE_WIDTH_EMU / width);
                            width = MAX_IMAGE_WIDTH_EMU;
                        }
                        p.createRun().addPicture(in, type, file.getFileName().toString(), width, height);
                        return;
                    }
                } catch (IOException | InvalidFormatException e) {
                    log.warn("Не удалось вставить картинку {}: {}", file, e.getMessage());
                }
            }
            // The fallback shows the image title, or the destination when there is no title, in
            // brackets, e.g. "[./resources/x.svg]".
            p.createRun().setText("[" + (image.getTitle() != null ? image.getTitle() : image.getDestination()) + "]");
        }

        /**
         * Decides the type by file extension only, ignoring case; any other extension, or a path
         * without a file name, yields null, and the image is then written as text.
         */
        private static PictureType pictureType(Path file) {
            String name = file.getFileName() == null ? "" : file.getFileName().toString().toLowerCase(Locale.ROOT);
            if (name.endsWith(".png")) {
                return PictureType.PNG;
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return PictureType.JPEG;
            } else if (name.endsWith(".gif")) {
                return PictureType.GIF;
            } else if (name.endsWith(".bmp")) {
                return PictureType.BMP;
            }
            return null;
        }
    }
}
