/*
 * Reads back, from an in-memory byte array, the varints, length-prefixed byte strings and
 * optionally deflated blocks that CompressedOutputStream writes, in the same order they were
 * written. Every size comes from readVarInt and is checked against available() before any array is
 * allocated.
 */
package app.codec.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public
class CompressedInputStream extends DataInputStream
{
    public CompressedInputStream(byte[] data)
    {
        super(new ByteArrayInputStream(data));
    }

    public
    byte[] readBytes() throws IOException
    {
        int size = readVarInt();
        byte[] data;

        // Rejects a negative size or one larger than the unread bytes before allocating anything;
        // for the in-memory stream, available() is exactly the unread count.
        if (size < 0
            || available() < size)
        {
            throw new IOException("Data size mismatch");
        }

        data = new byte[size];

        read(data);

        return data;
    }

    public
    String readString() throws IOException
    {
        return new String(readBytes(), "UTF-8");
    }

    public
    int readVarInt() throws IOException
    {
        int value = 0, nextByte;

        // A byte above 127 carries the continuation bit and adds seven bits, most significant
        // group first, so the bytes 0x81 0x00 give (1 << 7) | 0 = 128.
        while ((nextByte = readUnsignedByte()) > 127)
        {
            value = value << 7;
            value |= nextByte & 127;
        }

        value = value << 7;
        value |= nextByte & 127;

        return value;
    }


    public
    byte[] readCompressed() throws IOException
    {
        Inflater inflater = new Inflater();
        byte[] original;
        byte[] compressed;
        int originalSize;
        int size;

        originalSize = readVarInt();
        size = readVarInt();

        if (originalSize < 0
            || size < 0
            || available() < size)
        {
            inflater.end();
            throw new IOException("Data size mismatch.");
        }

        compressed = new byte[size];
        read(compressed);

        // A size not below originalSize means the block was stored raw, which the writer does
        // whenever deflating did not shrink it.
        if (size < originalSize)
        {
            ByteArrayOutputStream inflated = new ByteArrayOutputStream(size);
            byte[] chunk = new byte[4096];

            inflater.setInput(compressed);

            try
            {
                while (inflated.size() < originalSize)
                {
                    // Each call asks only for the bytes still missing; a return of 0 means the
                    // inflater needs more input or has finished.
                    int n = inflater.inflate(chunk, 0,
                            Math.min(chunk.length, originalSize - inflated.size()));

                    if (n == 0)
                    {
                        break;
                    }

                    inflated.write(chunk, 0, n);
                }
            }
            catch (DataFormatException e)
            {
                inflater.end();
                throw new IOException(e);
            }

            size = inflated.size();

            // Also rejects compressed bytes left over after the expected output.
            if (size != originalSize
                || inflater.getRemaining() > 0)
            {
                inflater.end();
                throw new IOException("Data size mismatch.");
            }

            original = inflated.toByteArray();
        }
        else
        {
            // stored without compression
            original = compressed;
        }

        // end() frees the inflater's native memory; each throw above also calls it first.
        inflater.end();

        return original;
    }
}
