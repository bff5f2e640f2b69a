/*
 * Stand-in for the cloud transcription service that speech.impl.LybOperation posts to (can't be
 * had here). Each request is multipart form data with a "data" JSON part and, for upload, an
 * "audio" file part. generateId gives a new id, upload keeps the audio for a known id, getResult
 * answers for an id with audio a lattice of 10-second segments (begin and end in milliseconds)
 * computed from the stored audio: each segment's words tell its size and length, as the
 * transcription itself can't be had. The audio is a WAV file or else 16 kHz 16-bit mono PCM.
 * Failures answer 200 with a short numeric code, as the SDK reads them.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class TranscriptionService implements HttpHandler {

    static final String UNKNOWN_ID = "300001";
    static final String NO_AUDIO = "300002";
    static final String BAD_REQUEST = "300003";

    private static final long SEGMENT_MS = 10000;

    /** Audio by id; an id with no upload yet maps to an empty array. */
    private final Map<String, byte[]> mAudio = new ConcurrentHashMap<String, byte[]>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                LocalServer.readBody(exchange));
        String answer;
        try {
            JSONObject data = new JSONObject(new String(parts.get("data"), "UTF-8"));
            if ("generateId".equals(action)) {
                String id = UUID.randomUUID().toString().replace("-", "");
                mAudio.put(id, new byte[0]);
                answer = new JSONObject().put("id", id).toString();
            } else if ("upload".equals(action)) {
                answer = upload(data.optString("id"), parts.get("audio"));
            } else if ("getResult".equals(action)) {
                answer = result(data.optString("id"));
            } else {
                LocalServer.reply(exchange, 404, new byte[0]);
                return;
            }
        } catch (Exception e) {
            answer = BAD_REQUEST;
        }
        LocalServer.reply(exchange, 200, answer.getBytes("UTF-8"));
    }

    private String upload(String id, byte[] audio) {
        if (!mAudio.containsKey(id)) {
            return UNKNOWN_ID;
        }
        if (null == audio || audio.length == 0) {
            return NO_AUDIO;
        }
        mAudio.put(id, audio);
        return "{\"result\":\"success\",\"size\":" + audio.length + "}";
    }

    private String result(String id) throws Exception {
        byte[] audio = mAudio.get(id);
        if (null == audio) {
            return UNKNOWN_ID;
        }
        if (audio.length == 0) {
            return NO_AUDIO;
        }
        // rate, channels, bits and the offset of the samples
        int rate = 16000;
        int channels = 1;
        int bits = 16;
        int offset = 0;
        if (audio.length > 44 && "RIFF".equals(new String(audio, 0, 4, "US-ASCII"))
                && "WAVE".equals(new String(audio, 8, 4, "US-ASCII"))) {
            channels = le(audio, 22, 2);
            rate = le(audio, 24, 4);
            bits = le(audio, 34, 2);
            offset = 44;
        }
        long bytesPerMs = Math.max(1, (long) rate * channels * bits / 8 / 1000);
        long totalMs = (audio.length - offset) / bytesPerMs;
        JSONArray lattice = new JSONArray();
        for (long begin = 0; begin < totalMs || begin == 0; begin += SEGMENT_MS) {
            long end = Math.min(totalMs, begin + SEGMENT_MS);
            String words = (end - begin) * bytesPerMs + " bytes, " + (end - begin) + " ms";
            JSONArray cw = new JSONArray().put(new JSONObject().put("w", words));
            JSONArray ws = new JSONArray().put(new JSONObject().put("cw", cw));
            JSONArray rt = new JSONArray().put(new JSONObject().put("ws", ws));
            JSONObject best = new JSONObject().put("st", new JSONObject().put("rt", rt));
            lattice.put(new JSONObject().put("begin", begin).put("end", end).put("json_1best", best.toString()));
        }
        return new JSONObject().put("lattice", lattice).toString();
    }

    private static int le(byte[] b, int at, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> parseMultipart(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int b = null == contentType ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).trim()).getBytes("US-ASCII");
        // the first delimiter has no leading CRLF
        byte[] first = Arrays.copyOfRange(delimiter, 2, delimiter.length);
        int pos = indexOf(body, first, 0);
        int headStart = pos + first.length;
        while (pos >= 0 && headStart < body.length && body[headStart] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("US-ASCII"), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                parts.put(head.substring(n + 6, head.indexOf('"', n + 6)),
                        Arrays.copyOfRange(body, headEnd + 4, next));
            }
            pos = next;
            headStart = next + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
