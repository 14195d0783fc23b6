// Stand-in for the sign-in service (an OpenID Connect issuer of JWTs), used by tests and local runs; not the
// real sign-in service. At start it generates an RSA key and prints a token for the user named on the
// command line. It serves:
//   GET /.well-known/openid-configuration -> {issuer = http://localhost:<port>, jwks_uri, ...}
//   GET /jwks                             -> the public key (RS256)
//   GET /token[?claim=value...]           -> a fresh signed RS256 JWT (text/plain) for that user; a query
//                                            parameter replaces one of the settings below, an empty value
//                                            leaves the claim out (e.g. /token?sub= gives a token without sub)
// Claims: iss, iat, exp, sub (UUID), preferred_username, email, email_verified, realm_access.roles.
// Start: java stubs/SignInStub.java <port> <login> [sub=<uuid>] [email=<mail>] [email_verified=true|false]
//        [roles=<role,role>] [ttl=<seconds>]
// Defaults: sub = name-based UUID of the login, email = <login>@example.test, email_verified = true,
// roles = user, ttl = 3600.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SignInStub {

    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    private static String issuer;
    private static KeyPair keyPair;
    private static String keyId;
    /** Settings of the user named on the command line (login, sub, email, email_verified, roles, ttl). */
    private static final Map<String, String> settings = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String login = args[1];
        issuer = "http://localhost:" + port;
        settings.put("login", login);
        settings.put("sub", UUID.nameUUIDFromBytes(login.getBytes(StandardCharsets.UTF_8)).toString());
        settings.put("email", login + "@example.test");
        settings.put("email_verified", "true");
        settings.put("roles", "user");
        settings.put("ttl", "3600");
        for (String arg : Arrays.copyOfRange(args, 2, args.length)) {
            int eq = arg.indexOf('=');
            settings.put(arg.substring(0, eq), arg.substring(eq + 1));
        }

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        keyId = UUID.randomUUID().toString();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SignInStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Sign-in stand-in on " + issuer + " for user " + login);
        System.out.println("Token: " + token(settings));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            switch (path) {
                // Unlike the OpenID Connect Discovery standard, which makes authorization_endpoint
                // a required field, this document leaves it out.
                case "/.well-known/openid-configuration" -> send(ex, 200, "application/json", "{"
                        + "\"issuer\":" + Json.write(issuer)
                        + ",\"jwks_uri\":" + Json.write(issuer + "/jwks")
                        + ",\"token_endpoint\":" + Json.write(issuer + "/token")
                        + ",\"response_types_supported\":[\"token\"]"
                        + ",\"subject_types_supported\":[\"public\"]"
                        + ",\"id_token_signing_alg_values_supported\":[\"RS256\"]}");
                case "/jwks" -> {
                    RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
                    send(ex, 200, "application/json", "{\"keys\":[{\"kty\":\"RSA\",\"kid\":" + Json.write(keyId)
                            + ",\"use\":\"sig\",\"alg\":\"RS256\",\"n\":" + Json.write(unsigned(key.getModulus()))
                            + ",\"e\":" + Json.write(unsigned(key.getPublicExponent())) + "}]}");
                }
                // Answers any method with no credentials and returns the bare JWT as text/plain.
                // An OAuth 2.0 token endpoint, as the discovery document names this one, takes
                // POST and replies with a JSON object that holds access_token.
                case "/token" -> {
                    Map<String, String> claims = new LinkedHashMap<>(settings);
                    String query = ex.getRequestURI().getRawQuery();
                    if (query != null) {
                        for (String pair : query.split("&")) {
                            int eq = pair.indexOf('=');
                            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                            claims.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                        }
                    }
                    send(ex, 200, "text/plain", token(claims));
                }
                default -> send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":" + Json.write(String.valueOf(e.getMessage())) + "}");
        } finally {
            ex.close();
        }
    }

    /** Signed RS256 JWT; empty settings are left out of the claims. */
    private static String token(Map<String, String> s) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder payload = new StringBuilder("{\"iss\":").append(Json.write(issuer))
                .append(",\"iat\":").append(now)
                .append(",\"exp\":").append(now + Long.parseLong(s.get("ttl")));
        if (!s.get("sub").isEmpty()) payload.append(",\"sub\":").append(Json.write(s.get("sub")));
        if (!s.get("login").isEmpty()) payload.append(",\"preferred_username\":").append(Json.write(s.get("login")));
        if (!s.get("email").isEmpty()) payload.append(",\"email\":").append(Json.write(s.get("email")));
        if (!s.get("email_verified").isEmpty()) {
            payload.append(",\"email_verified\":").append(Boolean.parseBoolean(s.get("email_verified")));
        }
        if (!s.get("roles").isEmpty()) {
            StringBuilder roles = new StringBuilder();
            for (String role : s.get("roles").split(",")) {
                if (role.isBlank()) continue;
                roles.append(roles.isEmpty() ? "" : ",").append(Json.write(role.trim()));
            }
            payload.append(",\"realm_access\":{\"roles\":[").append(roles).append("]}");
        }
        payload.append('}');

        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":" + Json.write(keyId) + "}";
        String signingInput = B64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + B64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + B64.encodeToString(signature.sign());
    }

    /** Base64url of the big-endian magnitude without a leading zero byte (JWK "n"/"e"). */
    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        return B64.encodeToString(bytes);
    }


    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
