/*
 * Lists the HTTP response codes the API accepts, plus DEFAULT with the string default, each mapped
 * to its string form. Constant names start with an underscore because a Java identifier cannot
 * begin with a digit. The JSON form is the string value, e.g. _404 is written as "404".
 */
package pro.drarinia.axenapi.web.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * HTTP-код ответа
 */
public enum HttpStatusCodeEnum {
    _100("100"),

    _101("101"),

    _200("200"),

    _201("201"),

    _202("202"),

    _203("203"),

    _204("204"),

    _205("205"),

    _206("206"),

    _300("300"),

    _301("301"),

    _302("302"),

    _303("303"),

    _304("304"),

    _307("307"),

    _308("308"),

    _400("400"),

    _401("401"),

    _402("402"),

    _403("403"),

    _404("404"),

    _405("405"),

    _406("406"),

    _407("407"),

    _408("408"),

    _409("409"),

    _410("410"),

    _411("411"),

    _412("412"),

    _413("413"),

    _414("414"),

    _415("415"),

    _416("416"),

    _417("417"),

    _418("418"),

    _422("422"),

    _425("425"),

    _426("426"),

    _428("428"),

    _429("429"),

    _431("431"),

    _451("451"),

    _500("500"),

    _501("501"),

    _502("502"),

    _503("503"),

    _504("504"),

    _505("505"),

    _511("511"),

    DEFAULT("default");

    private final String value;

    HttpStatusCodeEnum(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static HttpStatusCodeEnum fromValue(String value) {
        for (HttpStatusCodeEnum b : HttpStatusCodeEnum.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
