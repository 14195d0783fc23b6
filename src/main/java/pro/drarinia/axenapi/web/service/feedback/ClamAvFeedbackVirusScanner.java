/*
 * Scans uploaded feedback bytes by streaming them to a clamd daemon over TCP with the INSTREAM
 * command and reading back a single reply. scan wraps that socket exchange. A reply containing
 * "FOUND" becomes a FeedbackException that names the file as rejected. Any connection error,
 * timeout or reply not ending in "OK" becomes an IllegalStateException. The bean is created only
 * when app.feedback.clamav.enabled is "true", and host, port and timeout all come from the shared
 * FeedbackProperties.
 */
package pro.drarinia.axenapi.web.service.feedback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.config.FeedbackProperties;
import pro.drarinia.axenapi.web.exception.ErrorMessageKeys;
import pro.drarinia.axenapi.web.exception.feedback.FeedbackException;
import pro.drarinia.axenapi.web.model.FeedbackError;
import pro.drarinia.axenapi.web.model.FeedbackErrorDetails;

/**
 * ClamAV сканер через clamd TCP-протокол (INSTREAM).
 */
@Component
@RequiredArgsConstructor
@Slf4j
@ConditionalOnProperty(name = "app.feedback.clamav.enabled", havingValue = "true")
public class ClamAvFeedbackVirusScanner implements FeedbackVirusScanner {

    private final FeedbackProperties feedbackProperties;

    /**
     * Rejects the file when the clamd reply contains "FOUND"; any other reply not ending in "OK"
     * (an error or an empty reply) is a scan failure.
     */
    @Override
    public void scan(byte[] content, String filename) {
        try {
            String response = scanWithClamAv(content);
            if (response != null && response.contains("FOUND")) {
                log.warn("ClamAV обнаружил угрозу в файле feedback: {}", filename);
                FeedbackErrorDetails details = new FeedbackErrorDetails();
                details.setRejectedFiles(List.of(filename));
                throw new FeedbackException(FeedbackError.CodeEnum.VALIDATION_ERROR,
                        HttpStatus.BAD_REQUEST,
                        ErrorMessageKeys.FEEDBACK_VIRUS_DETECTED,
                        details);
            }
            // NUL characters are stripped before trimming because clamd ends its reply to a
            // z-prefixed command with a NUL byte. For example, "stream: OK\0" becomes "stream: OK"
            // and passes.
            if (response == null || !response.replace("\0", "").trim().endsWith("OK")) {
                throw new IllegalStateException("Неожиданный ответ ClamAV: " + response);
            }
        } catch (FeedbackException ex) {
            // Rethrown unchanged so the virus rejection keeps its 400 status and details, instead
            // of being caught by the generic handler below and wrapped as a scan failure.
            throw ex;
        } catch (Exception ex) {
            log.error("Ошибка сканирования ClamAV для файла {}: {}", filename, ex.getMessage());
            throw new IllegalStateException("Не удалось выполнить антивирусную проверку файла", ex);
        }
    }

    /**
     * Sends the whole content as one chunk: a 4-byte length, then the bytes, then a zero-length
     * chunk that ends the stream. The result is the text of the first read, or "" when nothing was
     * read.
     */
    private String scanWithClamAv(byte[] content) throws IOException {
        FeedbackProperties.ClamAv clamAv = feedbackProperties.getClamav();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(clamAv.getHost(), clamAv.getPort()),
                    clamAv.getTimeoutMs());
            // The same timeout bounds both the connect above and the blocking read of the reply.
            socket.setSoTimeout(clamAv.getTimeoutMs());

            OutputStream outputStream = socket.getOutputStream();
            outputStream.write("zINSTREAM\0".getBytes(StandardCharsets.US_ASCII));

            ByteBuffer lenBuffer = ByteBuffer.allocate(4);
            // ByteBuffer writes big-endian by default, which is the network byte order clamd
            // expects for chunk lengths; 1000 bytes are sent as 00 00 03 E8.
            lenBuffer.putInt(content.length);
            outputStream.write(lenBuffer.array());
            outputStream.write(content);
            // Завершающий chunk нулевой длины
            outputStream.write(new byte[]{0, 0, 0, 0});
            outputStream.flush();

            byte[] buffer = new byte[2048];
            // Only one read is done, so the reply is whatever arrived first, at most 2048 bytes.
            int read = socket.getInputStream().read(buffer);
            if (read <= 0) {
                return "";
            }
            return new String(buffer, 0, read, StandardCharsets.US_ASCII);
        }
    }
}
