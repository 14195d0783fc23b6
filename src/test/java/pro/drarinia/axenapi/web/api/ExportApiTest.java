/*
 * Runs the export endpoints end to end against a server on a random port and checks the files they
 * return. Before each test it empties three tables and writes a two-page documentation repository
 * into a temporary directory: two Markdown pages, an index and a PNG. It hands the repository to
 * LocalRepositories.commitAndActivate and builds a four-node graph. The Markdown, PDF and DOCX
 * documentation calls answer JSON with a download link, which a second GET fetches. The
 * all-services PDF and code calls return the file directly. The helpers generate and download
 * check the status, content type and attachment disposition along the way.
 */
package pro.drarinia.axenapi.web.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import pro.drarinia.axenapi.web.model.EventDTO;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.git.GitRepositoryService;
import pro.drarinia.axenapi.web.support.LocalRepositories;

/**
 * Export jobs: documentation as Markdown/PDF/DOCX with its download link, the all-services PDF, OpenAPI specs
 * and code, on a graph of two services (orders -> topic -> billing) and a documentation repository with a page
 * for each service.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExportApiTest {

    /**
     * JUnit gives each test method a fresh directory, so pages written by one test never reach
     * another.
     */
    @TempDir
    Path repo;
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    GitRepositoryService gitRepositoryService;

    /**
     * Rebuilt before every test, and posted as the request body by every generate call.
     */
    EventGraphDTO graph;
    /**
     * Random per test instance; these two ids are what the serviceIds query and request field
     * select.
     */
    UUID ordersId = UUID.randomUUID();
    UUID billingId = UUID.randomUUID();

    @BeforeEach
    void createRepositoryAndGraph() throws Exception {
        // Clears these three tables so each test starts without repository, page index or page
        // link rows from an earlier test.
        jdbcTemplate.update("delete from gitrepo");
        jdbcTemplate.update("delete from doc_page_index");
        jdbcTemplate.update("delete from doc_page_graph_link");
        write("orders-guide/orders-guide.md", "# Приём заказов\n\nСтраница сервиса orders.\n\n![схема](files/scheme.png)\n");
        // A 4x4 image saved as PNG at the path the orders page references as files/scheme.png. The
        // PDF and DOCX checks expect it to be embedded.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png",
                Files.createDirectories(repo.resolve("orders-guide/files")).resolve("scheme.png").toFile());
        write("billing-guide/billing-guide.md", "# Оплата\n\n| Шаг | Что |\n|---|---|\n| 1 | **счёт** |\n");
        // The dir_name and file_content entries must match the directories and files written
        // above, and order puts orders before billing. Page ids are random because only titles and
        // content are asserted.
        write("_index.json", """
                {"child_pages": [
                  {"id": "%s", "title": "Приём заказов", "dir_name": "orders-guide", "order": 1, "has_children": false,
                   "file_content": "orders-guide.md", "child_pages": []},
                  {"id": "%s", "title": "Оплата", "dir_name": "billing-guide", "order": 2, "has_children": false,
                   "file_content": "billing-guide.md", "child_pages": []}]}
                """.formatted(UUID.randomUUID(), UUID.randomUUID()));
        // Must run after every file is written so the committed repository holds the pages, the
        // index and the image.
        LocalRepositories.commitAndActivate(repo, gitRepositoryService);

        EventDTO event = new EventDTO().id(UUID.randomUUID()).name("OrderCreated")
                .schema("{\"type\":\"object\",\"properties\":{\"orderId\":{\"type\":\"string\",\"format\":\"uuid\"}}}");
        NodeDTO orders = node(ordersId, "orders", NodeDTO.TypeEnum.SERVICE);
        // Same relative path as the page written into the repository; this link ties the page to
        // the service node.
        orders.getDocumentationFileLinks().add("orders-guide/orders-guide.md");
        NodeDTO billing = node(billingId, "billing", NodeDTO.TypeEnum.SERVICE);
        billing.getDocumentationFileLinks().add("billing-guide/billing-guide.md");
        NodeDTO http = node(UUID.randomUUID(), "createOrder", NodeDTO.TypeEnum.HTTP)
                .nodeUrl("/orders").methodType(NodeDTO.MethodTypeEnum.POST);
        NodeDTO topic = node(UUID.randomUUID(), "orders.events", NodeDTO.TypeEnum.TOPIC)
                .brokerType(NodeDTO.BrokerTypeEnum.KAFKA);
        // Links form http -> orders -> topic -> billing. Only the topic-to-billing link carries a
        // consumer group, and that group shows up in billing's spec path.
        graph = new EventGraphDTO().name("shop")
                .nodes(new ArrayList<>(List.of(orders, billing, http, topic)))
                .events(new ArrayList<>(List.of(event)))
                .links(new ArrayList<>(List.of(link(http, orders, event, null), link(orders, topic, event, null),
                        link(topic, billing, event, "billing-group"))));
    }

    @Test
    void generatesDocumentationAndDownloadsItByLink() throws Exception {
        // no serviceIds: all services
        String md = text(download(generate("/generateMarkdown", "", "documentation.md"), "text/markdown"));
        // The image reference is expected rewritten under ./resources/ with the page's directory
        // kept.
        assertThat(md).contains("Сводная документация", "- orders", "- billing", "Приём заказов",
                "Страница сервиса orders.", "Сервис: billing", "OrderCreated", "(./resources/orders-guide/files/scheme.png)")
                // createOrder has neither summary nor description
                .doesNotContain("null");

        // Only the orders id is selected, so the billing page title must be absent from the text.
        try (PDDocument pdf = Loader.loadPDF(download(generate("/generatePdf", "?serviceIds=" + ordersId,
                "documentation.pdf"), "application/pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertThat(text).contains("Сводная документация", "orders", "Приём заказов", "OrderCreated")
                    .doesNotContain("Оплата");
            // the page's attachment is drawn into the PDF
            assertThat(pdf.getPages()).anyMatch(page -> page.getResources().getXObjectNames().iterator().hasNext());
        }

        // Both ids go in one comma-separated parameter. Only the orders page has an image, which
        // is why exactly one picture is expected.
        try (XWPFWordExtractor docx = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(
                download(generate("/generateDocx", "?serviceIds=" + ordersId + "," + billingId, "documentation.docx"),
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"))))) {
            assertThat(docx.getText()).contains("Сводная документация", "orders", "billing", "Оплата", "счёт");
            assertThat(docx.getDocument().getAllPictures()).hasSize(1);
        }
    }

    @Test
    void generatesOnePdfOfAllServices() throws Exception {
        // This endpoint returns the PDF bytes itself rather than a JSON answer with a link.
        ResponseEntity<byte[]> response = rest.postForEntity("/generateAllServicePdf", graph, byte[].class);
        assertThat(response.getStatusCode().value()).isEqualTo(200);
        // The file name keeps a fixed prefix and extension, with a variable middle part.
        assertThat(response.getHeaders().getContentDisposition().getFilename()).matches("documentation_.+\\.pdf");
        try (PDDocument pdf = Loader.loadPDF(response.getBody())) {
            assertThat(new PDFTextStripper().getText(pdf)).contains("orders", "Приём заказов", "billing", "Оплата");
        }
    }

    @Test
    void generatesSpecsAsJsonOrYaml() throws Exception {
        // The answer holds a status and a specifications object keyed by service name. Each value
        // is the spec as a string, so it is parsed a second time. In "/paths/~1orders/post", ~1 is
        // the JSON Pointer escape for a slash, giving the path /orders.
        JsonNode json = objectMapper.readTree(rest.postForEntity("/generateSpec", graph, String.class).getBody());
        assertThat(json.get("status").asText()).isEqualTo("OK");
        assertThat(objectMapper.readTree(json.at("/specifications/orders").asText()).at("/paths/~1orders/post"))
                .isNotNull();
        // With format=yaml the spec strings are YAML, so they are checked as text.
        JsonNode yaml = objectMapper.readTree(rest.postForEntity("/generateSpec?format=yaml", graph, String.class).getBody());
        // Billing's consumed event appears as a path built from broker, group, topic and event
        // name.
        assertThat(yaml.at("/specifications/billing").asText())
                .startsWith("openapi: 3.0.1").contains("/kafka/billing-group/orders.events/OrderCreated");
    }

    @Test
    void generatesSpringProjectPerServiceWithBrokerUrls() throws Exception {
        // An empty serviceIds list selects every service. brokerUrls is keyed by broker type and
        // feeds the generated properties.
        Map<String, Object> request = Map.of("eventGraph", graph, "serviceIds", List.of(),
                "brokerUrls", Map.of("KAFKA", "localhost:19092"));
        ResponseEntity<byte[]> response = rest.postForEntity("/generateCode", request, byte[].class);
        assertThat(response.getStatusCode().value()).isEqualTo(200);
        assertThat(response.getHeaders().getContentDisposition().getFilename()).isEqualTo("archive.zip");
        // Entries sit under one top-level directory per service name.
        Map<String, String> zip = unzip(response.getBody());
        assertThat(zip).containsKeys("orders/pom.xml", "billing/pom.xml");
        assertThat(zip.keySet()).anyMatch(k -> k.startsWith("orders/src/main/java/") && k.endsWith("OrdersApi.java"));
        // Billing consumes from the Kafka topic, so its properties must carry the given bootstrap
        // servers.
        assertThat(zip.get("billing/src/main/resources/application.properties"))
                .contains("spring.kafka.bootstrap-servers=localhost:19092");
    }

    @Test
    void answersErrorsForUnknownTaskTypeAndNoServices() throws Exception {
        // A valid Markdown link is made first, then its type segment is swapped to build the bad
        // requests.
        String link = generate("/generateMarkdown", "", "documentation.md");
        // zip is not an export type, so the download is refused with 400 and a message.
        ResponseEntity<String> badType = rest.getForEntity(link.replace("/markdown/", "/zip/"), String.class);
        assertThat(badType.getStatusCode().value()).isEqualTo(400);
        assertThat(badType.getBody()).contains("Не указан тип экспорта");
        // A task id that was never created also answers 400.
        assertThat(rest.getForEntity("/download/pdf/" + UUID.randomUUID(), String.class).getStatusCode().value()).isEqualTo(400);
        // the markdown task has no pdf yet
        assertThat(rest.getForEntity(link.replace("/markdown/", "/pdf/"), String.class).getStatusCode().value()).isEqualTo(400);

        // Ids that match no node leave nothing to generate, which answers 204 with no body.
        Map<String, Object> none = Map.of("eventGraph", graph, "serviceIds", List.of(UUID.randomUUID()));
        assertThat(rest.postForEntity("/generateCode", none, byte[].class).getStatusCode().value()).isEqualTo(204);
        // Index 3 is the topic node, so this graph has no service nodes at all. All-services PDF
        // generation then answers 500 with a JSON body whose status is ERROR.
        EventGraphDTO noServices = new EventGraphDTO().name("empty").nodes(new ArrayList<>(List.of(graph.getNodes().get(3))));
        ResponseEntity<String> allPdf = rest.postForEntity("/generateAllServicePdf", noServices, String.class);
        assertThat(allPdf.getStatusCode().value()).isEqualTo(500);
        assertThat(objectMapper.readTree(allPdf.getBody()).get("status").asText()).isEqualTo("ERROR");
    }

    /**
     * Calls a generate endpoint and returns the download link it answers.
     */
    private String generate(String path, String query, String fileName) throws Exception {
        // A code of zero marks success. as() attaches the full body to the failure message.
        JsonNode body = objectMapper.readTree(rest.postForEntity(path + query, graph, String.class).getBody());
        assertThat(body.get("code").asInt()).as(body.toString()).isZero();
        // downloadLinks is keyed by the exported file name, such as documentation.pdf.
        return body.at("/downloadLinks/" + fileName).asText();
    }

    private byte[] download(String link, String contentType) {
        ResponseEntity<byte[]> response = rest.getForEntity(link, byte[].class);
        assertThat(response.getStatusCode().value()).isEqualTo(200);
        // Markdown comes back with a UTF-8 charset appended, while the other types must match
        // exactly.
        assertThat(response.getHeaders().getContentType()).hasToString(contentType.equals("text/markdown")
                ? "text/markdown;charset=UTF-8" : contentType);
        assertThat(response.getHeaders().getContentDisposition().getType()).isEqualTo("attachment");
        return response.getBody();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Maps each entry name to its full content decoded as UTF-8. With a repeated name, the later
     * entry replaces the earlier.
     */
    private static Map<String, String> unzip(byte[] bytes) throws Exception {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                files.put(e.getName(), text(zip.readAllBytes()));
            }
        }
        return files;
    }

    private void write(String path, String text) throws Exception {
        // Parent directories are created first so nested page paths like
        // orders-guide/orders-guide.md can be written.
        Files.createDirectories(repo.resolve(path).getParent());
        Files.writeString(repo.resolve(path), text);
    }

    private static NodeDTO node(UUID id, String name, NodeDTO.TypeEnum type) {
        // Returns a bare node; callers chain type-specific fields such as URL, method or broker
        // onto it.
        return new NodeDTO().id(id).name(name).type(type);
    }

    private static LinkDTO link(NodeDTO from, NodeDTO to, EventDTO event, String group) {
        // Every link gets a fresh id. group is null except on the topic-to-billing link.
        return new LinkDTO().id(UUID.randomUUID()).fromId(from.getId()).toId(to.getId()).eventId(event.getId()).group(group);
    }
}
