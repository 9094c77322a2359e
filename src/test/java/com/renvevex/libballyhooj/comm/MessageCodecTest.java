/*
 * Round-trips messages through MessageEncoder.encode and MessageDecoder.decode: a call with every
 * parameter type, payload streams carried after the body, value and error answers, a cut-short
 * buffer, and a relayed payload whose source fails. The decoder hands back its own types, so lists
 * and arrays come back as Object[] and a struct comes back as a HashMap. The encoder's
 * configuration key shows up as a header on the decoded message.
 */
package com.renvevex.libballyhooj.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvevex.libballyhooj.comm.models.BaseMessage2;
import com.renvevex.libballyhooj.comm.models.ErrorResponse;
import com.renvevex.libballyhooj.comm.models.MethodCall2;
import com.renvevex.libballyhooj.comm.models.ValueMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvevex.librcl.RelayInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** what MessageEncoder writes, MessageDecoder reads back */
@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    /**
     * JUnit builds a new test instance for each test, so no encoder is shared between tests.
     */
    private final MessageEncoder encoder =
            new MessageEncoder(new ConnectionConfiguration("localhost", 1, false, "1", "1", "key"));

    @Test
    public void requestWithEveryValueTypeRoundTrips() throws Exception {
        Map<String, Object> struct = new LinkedHashMap<>();
        // The <, &, > and double-quote characters check that text needing escaping comes back
        // exactly.
        struct.put("name", "Ann <&> \"B\"");
        struct.put("nested", Arrays.asList(1, "two", null));
        // 1,700,000,000,000 ms is a whole number of seconds, so equality would hold even for an
        // encoding without milliseconds.
        Date date = new Date(1_700_000_000_000L);
        // assertEquals compares the boxed objects, so 42 must come back as an Integer, and
        // 7,000,000,000, which is above Integer.MAX_VALUE of 2,147,483,647, must come back as a
        // Long.
        Object[] params = {"text", 42, 7_000_000_000L, 2.5, true, null, date,
                "bytes".getBytes(StandardCharsets.UTF_8), struct, new Object[]{1, 2}};

        BaseMessage2 decoded = new MessageDecoder().decode(encoder.encode(new MethodCall2("user_authenticate", params)));

        MethodCall2 call = (MethodCall2) decoded;
        assertEquals("user_authenticate", call.getMethod());
        Object[] back = call.getParams();
        assertEquals("text", back[0]);
        assertEquals(42, back[1]);
        assertEquals(7_000_000_000L, back[2]);
        assertEquals(2.5, back[3]);
        assertEquals(true, back[4]);
        assertNull(back[5]);
        assertEquals(date, back[6]);
        assertArrayEquals("bytes".getBytes(StandardCharsets.UTF_8), (byte[]) back[7]);
        HashMap<?, ?> map = (HashMap<?, ?>) back[8];
        assertEquals("Ann <&> \"B\"", map.get("name"));
        // The nested list, null included, comes back as an Object[] and not as a List.
        assertArrayEquals(new Object[]{1, "two", null}, (Object[]) map.get("nested"));
        assertArrayEquals(new Object[]{1, 2}, (Object[]) back[9]);
        assertEquals("key", decoded.getValue("x-torvator-api-key"));
    }

    @Test
    public void payloadsTravelAfterTheBody() throws Exception {
        InputStream payload = new ByteArrayInputStream("file-bytes".getBytes(StandardCharsets.UTF_8));
        // The declared size 10 is the byte length of "file-bytes".
        MethodCall2 upload = new MethodCall2("session_upload_resource", new Object[]{"s1"},
                new InputStream[]{payload}, new Integer[]{10}, new String[]{"r1"});

        BaseMessage2 decoded = new MessageDecoder().decode(encoder.encode(upload));

        assertTrue(decoded.hasPayloads());
        byte[] bytes = new byte[10];
        // A single read returns all ten bytes, so the payload is available whole after decode.
        assertEquals(10, decoded.getPayloads()[0].read(bytes));
        assertEquals("file-bytes", new String(bytes, StandardCharsets.UTF_8));
        // The header carries the declared payload size as text.
        assertEquals("10", decoded.getValue("multipart-size"));
    }

    @Test
    public void payloadEndingInADashKeepsItsBoundary() throws Exception {
        // A final '-' sits right before whatever follows the payload; all 11 bytes, the dash
        // included, must come back as data.
        InputStream payload = new ByteArrayInputStream("file-bytes-".getBytes(StandardCharsets.UTF_8));
        MethodCall2 upload = new MethodCall2("session_upload_resource", new Object[]{"s1"},
                new InputStream[]{payload}, new Integer[]{11}, new String[]{"r1"});

        BaseMessage2 decoded = new MessageDecoder().decode(encoder.encode(upload));

        assertTrue(decoded.hasPayloads());
        byte[] bytes = new byte[11];
        assertEquals(11, decoded.getPayloads()[0].read(bytes));
        assertEquals("file-bytes-", new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void answersComeBackAsValuesOrErrors() throws Exception {
        List<Object> value = Arrays.asList("a", 1);
        // A List goes out and comes back as an Object[].
        ValueMessage<?> answer = (ValueMessage<?>) new MessageDecoder().decode(encoder.encode(new ValueMessage<>(value)));
        assertArrayEquals(new Object[]{"a", 1}, (Object[]) answer.getValue());

        ErrorResponse error = (ErrorResponse) new MessageDecoder().decode(encoder.encode(new ErrorResponse(201, "wrong password")));
        assertEquals(201, error.getCode());
        assertEquals("wrong password", error.getMessage());
    }

    @Test(expected = MessageDecoder.IncompleteMessageException.class)
    public void truncatedMessageIsIncomplete() throws Exception {
        // conn_ping with no parameters gives a short message, and dropping its last 5 bytes leaves
        // it incomplete, which the expected exception checks.
        byte[] whole = encoder.encode(new MethodCall2("conn_ping", new Object[]{})).array();
        new MessageDecoder().decode(java.nio.ByteBuffer.wrap(Arrays.copyOf(whole, whole.length - 5)));
    }

    @Test
    public void failedRelayFailsTheRelayedPayload() throws Exception {
        // No encoder is involved here, so the stream id and boundary headers are set by hand; the
        // RelayInputStream is the payload the decoder feeds from the source.
        MethodCall2 call = new MethodCall2("upload", new Object[]{}, new InputStream[]{new RelayInputStream()});
        call.putValue("stream-id", "1");
        call.putValue("multipart-boundary", "--b");
        // The source yields one byte, 'a', and then fails with an IOException.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream(new byte[]{'a'}), new InputStream() {
            @Override public int read() throws IOException { throw new IOException("cut"); }
        });

        // This returns without throwing; the source's failure shows up on the relay instead, after
        // the byte already read.
        new MessageDecoder().readRelayingPayload(call, cut);

        InputStream relay = call.getPayloads()[0];
        assertEquals('a', relay.read());
        assertThrows(IOException.class, relay::read);
    }
}
