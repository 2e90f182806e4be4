/*
 * Checks the byte layer beneath the codecs. CompressedOutputStream writes varints, strings,
 * length-prefixed byte arrays and compressed blocks, and CompressedInputStream must read them back
 * in the same order and end with nothing left. A length larger than the bytes that follow must
 * raise IOException.
 */
package app.codec.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

public class CompressedStreamTest {
    @Test
    public void fieldsRoundTripInWireOrder() throws IOException {
        CompressedOutputStream out = new CompressedOutputStream();
        out.writeVarInt(300);
        out.writeString("héllo");
        out.writeBytes(new byte[] {1, 2, 3});
        // 5000 identical bytes give the compressed block something to shrink, and the two-byte
        // block after it covers tiny input.
        byte[] repetitive = new byte[5000];
        Arrays.fill(repetitive, (byte) 7);
        out.writeCompressed(repetitive);
        out.writeCompressed(new byte[] {9, 8});
        byte[] wire = out.toByteArray();
        // 300 is 2 × 128 + 44. So the first byte 0x82 is the high group 2 with the continuation
        // bit 0x80 set, and the second byte 0x2C is 44: the high group comes first.
        assertEquals((byte) 0x82, wire[0]);
        assertEquals((byte) 0x2C, wire[1]);

        CompressedInputStream in = new CompressedInputStream(wire);
        assertEquals(300, in.readVarInt());
        assertEquals("héllo", in.readString());
        assertArrayEquals(new byte[] {1, 2, 3}, in.readBytes());
        assertArrayEquals(repetitive, in.readCompressed());
        assertArrayEquals(new byte[] {9, 8}, in.readCompressed());
        assertEquals(0, in.available());
    }

    @Test
    public void lengthBeyondInputIsRejected() {
        CompressedOutputStream out = new CompressedOutputStream();
        try {
            // The length says 10, but only two bytes follow.
            out.writeVarInt(10);
            out.write(new byte[] {1, 2});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertThrows(IOException.class, () -> new CompressedInputStream(out.toByteArray()).readBytes());
    }
}
