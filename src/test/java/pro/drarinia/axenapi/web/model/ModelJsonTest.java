/*
 * Starts the full Spring Boot application on a random port so the ObjectMapper and the MVC
 * ConversionService are the ones the application configures. One test checks that HttpContentBody
 * JSON is read into the subtype chosen by its "type" value and that writing does not repeat that
 * property. The other checks that enum conversion from request strings takes only exact constant
 * names.
 */
package pro.drarinia.axenapi.web.model;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.ConversionService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ModelJsonTest {

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    ConversionService mvcConversionService;

    @Test
    void httpContentBodySubtypeFollowsItsTypeAndTypeIsWrittenOnce() throws Exception {
        UUID eventId = UUID.randomUUID();
        // The "application/json" type with an eventId is read as an event reference.
        HttpContentBody reference = objectMapper.readValue(
                "{\"type\":\"application/json\",\"eventId\":\"" + eventId + "\"}", HttpContentBody.class);
        HttpContentBody plain = objectMapper.readValue(
                "{\"type\":\"text/plain\",\"schema\":\"{}\"}", HttpContentBody.class);

        assertThat(reference).isInstanceOf(HttpContentBodyEventReference.class);
        assertThat(((HttpContentBodyEventReference) reference).getEventId()).isEqualTo(eventId);
        assertThat(plain).isInstanceOf(HttpContentBodyDefault.class);
        // The "type" value appears once when written, not a second time as a type marker.
        assertThat(objectMapper.writeValueAsString(plain)).isEqualTo("{\"type\":\"text/plain\",\"schema\":\"{}\"}");
    }

    @Test
    void enumConverterAcceptsOnlyKnownValues() {
        // The exact constant name converts.
        assertThat(mvcConversionService.convert("THEIRS", ConflictResolveAllStrategy.class))
                .isEqualTo(ConflictResolveAllStrategy.THEIRS);
        // Lowercase is refused: the converter's IllegalArgumentException reaches the caller as the
        // root cause of a ConversionFailedException.
        assertThatThrownBy(() -> mvcConversionService.convert("theirs", ConflictResolveAllStrategy.class))
                .isInstanceOf(ConversionFailedException.class)
                .hasRootCauseInstanceOf(IllegalArgumentException.class);
    }
}
