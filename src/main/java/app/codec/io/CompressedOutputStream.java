/*
 * Builds a byte array in memory from big-endian bytes, seven-bit varints, length-prefixed byte
 * strings and deflated blocks, laid out the way CompressedInputStream reads them. Both
 * constructors wrap a ByteArrayOutputStream, which byteCount and toByteArray rely on when they
 * cast the underlying stream. writeBytes and writeCompressed both use writeVarInt for their size
 * prefixes.
 */
package app.codec.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public
class CompressedOutputStream extends DataOutputStream
{
    public CompressedOutputStream()
    {
        super(new ByteArrayOutputStream());
    }

    public
    void writeUInt8(int b) throws IOException
    {
        write((byte) (b & 255));
    }

    public
    void writeUInt16(int s) throws IOException
    {
        // Writes the high byte first; only the low 16 bits of s are kept.
        write((byte) ((s & 0xff00) >> 8));
        write((byte) (s & 0xff));
    }

    public
    void writeVarInt(int value) throws IOException
    {
        // Counts seven-bit groups: 300 needs two and is written 0x82 0x2C. A negative value takes
        // five, which readVarInt reads back to the same int.
        int rest = value;
        int groups = 0;

        while (rest != 0)
        {
            rest = rest >>> 7;
            groups++;
        }

        switch (groups)  // continuation bytes, most significant group first
        {
            // Values from 0 to 127 need no continuation byte, so only the final byte is written.
            case 0:
                break;
            case 1:
                break;
            case 2:
                writeUInt8((value >> 7) & 127 | 128);

                break;
            case 3:
                writeUInt8((value >> 14) & 127 | 128);
                writeUInt8((value >> 7) & 127 | 128);

                break;
            case 4:
                writeUInt8((value >> 21) & 127 | 128);
                writeUInt8((value >> 14) & 127 | 128);
                writeUInt8((value >> 7) & 127 | 128);

                break;
            case 5:
                writeUInt8((value >> 28) & 127 | 128);
                writeUInt8((value >> 21) & 127 | 128);
                writeUInt8((value >> 14) & 127 | 128);
                writeUInt8((value >> 7) & 127 | 128);

            default:
        }

        // The last group has its top bit clear, which ends readVarInt's loop.
        writeUInt8(value & 127);
    }

    /**
     * With a size, the stream is an ExposedByteArrayOutputStream, so toByteArray hands out its
     * internal buffer.
     */
    public CompressedOutputStream(int size)
    {
        super(new ExposedByteArrayOutputStream(size));
    }

    public
    void writeString(String str) throws IOException
    {
        writeBytes(str.getBytes("UTF-8"));
    }

    public
    void writeBytes(byte[] data) throws IOException
    {
        writeVarInt(data.length);
        write(data);
    }

    public
    void writeCompressed(byte[] data) throws IOException
    {
        Deflater deflater = new Deflater();

        deflater.setInput(data);
        deflater.finish();

        // The buffer is only as long as the input, so if the deflated form does not fit, deflate
        // fills it and returns data.length.
        byte temp[] = new byte[data.length];
        int size = deflater.deflate(temp);

        deflater.end();

        writeVarInt(data.length);

        // Writing the plain length twice marks the block as stored raw; empty data is written as 0
        // and 0 with no payload.
        if (size >= data.length)
        {
            writeVarInt(data.length);
            write(data);
        }
        else
        {
            writeVarInt(size);
            write(temp, 0, size);
        }
    }

    public
    int byteCount()
    {
        // The cast holds because both constructors wrap a ByteArrayOutputStream; flush errors are
        // swallowed, so the call never throws.
        ByteArrayOutputStream bar = (ByteArrayOutputStream) out;

        try
        {
            flush();
        }
        catch (Exception ignored)
        {
        }

        return bar.size();
    }

    public
    byte[] toByteArray()
    {
        // For the sized constructor, the returned array's length is the buffer capacity, which can
        // exceed byteCount().
        ByteArrayOutputStream bar = (ByteArrayOutputStream) out;

        try
        {
            flush();
        }
        catch (Exception ignored)
        {
        }

        return bar.toByteArray();
    }
}
