/*
 * Turns selected service nodes of an event graph into Spring Boot project sources packed into one
 * ZIP. generateCode filters the service nodes and fetches each spec from SpecService, skipping
 * blank ones. For each remaining service it picks a unique folder name, writes the spec to a temp
 * file and runs openapi-generator into out/<name>. It then appends broker addresses to that
 * project's application.properties. All projects share one temporary work directory. Only its out
 * subfolder is zipped, and the whole directory is deleted in finally whether generation succeeds
 * or throws.
 */
package pro.drarinia.axenapi.web.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.openapitools.codegen.DefaultGenerator;
import org.openapitools.codegen.config.CodegenConfigurator;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.FileSystemUtils;

import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.NodeDTO;
import pro.drarinia.axenapi.web.service.docs.SpecService;

/**
 * Генерация кода: по спецификации каждого выбранного сервиса - проект Spring Boot (openapi-generator,
 * генератор "spring") с адресами брокеров в application.properties; все проекты - в одном ZIP.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class CodeService {

    /**
     * Настройка Spring Boot для адреса брокера каждого типа.
     */
    private static final Map<String, String> BROKER_PROPERTIES = Map.of(
            NodeDTO.BrokerTypeEnum.KAFKA.getValue(), "spring.kafka.bootstrap-servers",
            NodeDTO.BrokerTypeEnum.RABBITMQ.getValue(), "spring.rabbitmq.addresses",
            NodeDTO.BrokerTypeEnum.JMS.getValue(), "spring.artemis.broker-url");

    /**
     * Path relative to each generated project's root; writeBrokerSettings appends to this file.
     */
    private static final String SETTINGS_FILE = "src/main/resources/application.properties";

    private final SpecService specService;

    /**
     * @param serviceIds сервисы; null или пусто - все сервисы графа, неизвестные id пропускаются
     * @param brokerUrls тип брокера (KAFKA, JMS, RABBITMQ) - адрес, один на все сервисы
     * @return ZIP с каталогом на сервис; пустой массив, если генерировать нечего
     */
    public byte[] generateCode(EventGraphDTO eventGraph, List<UUID> serviceIds, Map<String, String> brokerUrls) {
        // Keeps only SERVICE nodes. A null or empty id list keeps all of them; otherwise a node is
        // kept only if its id is listed, so listed ids that match no node change nothing.
        List<NodeDTO> services = eventGraph.getNodes().stream()
                .filter(n -> NodeDTO.TypeEnum.SERVICE.equals(n.getType()))
                .filter(n -> CollectionUtils.isEmpty(serviceIds) || serviceIds.contains(n.getId()))
                .toList();
        // Returns before any temp directory is created when no service remains.
        if (services.isEmpty()) {
            return new byte[0];
        }
        // Starts as null so that deleteQuietly skips cleanup if creating the temp directory itself
        // fails.
        Path work = null;
        try {
            work = Files.createTempDirectory("axenapi-code-");
            Path out = Files.createDirectories(work.resolve("out"));
            // Shared across the loop, so folderName can detect a folder name already taken by an
            // earlier service.
            Set<String> names = new HashSet<>();
            for (NodeDTO service : services) {
                String spec = specService.getSpecByServiceId(eventGraph, service.getId());
                // A blank spec skips only this service; the others are still generated.
                if (StringUtils.isBlank(spec)) {
                    log.warn("Нет спецификации сервиса {}, код не генерируется", service.getName());
                    continue;
                }
                String name = folderName(service, names);
                // The spec file goes in the work root rather than under out, so it is not included
                // in the ZIP.
                Path specFile = Files.writeString(work.resolve(name + ".json"), spec);
                Path project = out.resolve(name);
                // Validation is switched off, so openapi-generator generates even from a spec its
                // validator would reject. The useSpringBoot3 property asks the spring generator
                // for Spring Boot 3 code.
                new DefaultGenerator().opts(new CodegenConfigurator()
                        .setGeneratorName("spring")
                        .setInputSpec(specFile.toString())
                        .setOutputDir(project.toString())
                        .setArtifactId(name)
                        .setValidateSpec(false)
                        .addAdditionalProperty("useSpringBoot3", true)
                        .toClientOptInput()).generate();
                // Runs after generation, so the generator's own application.properties, if it
                // wrote one, already exists and is appended to.
                writeBrokerSettings(project.resolve(SETTINGS_FILE), brokerUrls);
            }
            // May still return an empty array if every service was skipped and out holds no files.
            return zip(out);
        } catch (IOException e) {
            // An IOException from temp files or zipping is rethrown unchecked, and the finally
            // block still removes the work directory.
            throw new UncheckedIOException(e);
        } finally {
            deleteQuietly(work);
        }
    }

    /**
     * Имя каталога проекта: имя сервиса, пригодное для пути и artifactId; повтор имени дополняется id.
     */
    private static String folderName(NodeDTO service, Set<String> used) {
        // Runs of characters other than letters, digits, dot, underscore and dash each become one
        // dash. For example, "Order Service!" becomes "Order-Service-", and a blank name becomes
        // "service".
        String name = StringUtils.defaultIfBlank(service.getName(), "service").replaceAll("[^A-Za-z0-9._-]+", "-");
        // A result made only of dots and dashes, such as "." or "-" from "!!!", would make a poor
        // path segment, so it falls back to "service".
        if (name.matches("[.-]*")) {
            name = "service";
        }
        // Set.add returns false for a name already used. A second "billing" then becomes
        // "billing-" followed by the service's UUID, which is also recorded.
        if (!used.add(name)) {
            name = name + "-" + service.getId();
            used.add(name);
        }
        return name;
    }

    private static void writeBrokerSettings(Path settings, Map<String, String> brokerUrls) throws IOException {
        // A null or empty map leaves the generated file untouched.
        if (CollectionUtils.isEmpty(brokerUrls)) {
            return;
        }
        StringBuilder sb = new StringBuilder("\n# broker URLs\n");
        brokerUrls.forEach((type, url) -> {
            // Map.of rejects a null lookup key, hence the null check. The type is uppercased with
            // Locale.ROOT before lookup, so lowercase input still matches and no locale-specific
            // case rule alters the letters.
            String property = type == null ? null : BROKER_PROPERTIES.get(type.toUpperCase(Locale.ROOT));
            // Unknown broker types and blank URLs are skipped. If nothing matches, only the header
            // comment is appended.
            if (property != null && StringUtils.isNotBlank(url)) {
                sb.append(property).append('=').append(url).append('\n');
            }
        });
        // Creates the resources folder in case the generator did not produce it.
        Files.createDirectories(settings.getParent());
        // CREATE with APPEND keeps the generator's existing settings and adds the broker lines at
        // the end.
        Files.writeString(settings, sb, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static byte[] zip(Path root) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorted, so ZIP entries come out in the same order for the same files.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        // An output tree with no regular files produces an empty array rather than an empty
        // archive.
        if (files.isEmpty()) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                // Entry names are relative to out, so each service's folder is a top-level entry.
                // Backslashes become forward slashes, the separator ZIP entries use.
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void deleteQuietly(Path dir) {
        // Null means the work directory was never created.
        if (dir == null) {
            return;
        }
        try {
            FileSystemUtils.deleteRecursively(dir);
        } catch (IOException e) {
            // A cleanup failure is logged rather than thrown, so it neither hides the result nor
            // replaces an exception already leaving the try block.
            log.warn("Не удалось удалить временный каталог {}: {}", dir, e.getMessage());
        }
    }
}
