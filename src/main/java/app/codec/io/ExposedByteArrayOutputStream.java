/*
 * Hands out its internal buffer itself, without copying; the array's length is the capacity, not
 * size().
 */
package app.codec.io;

import java.io.ByteArrayOutputStream;

public
class ExposedByteArrayOutputStream extends ByteArrayOutputStream
{
    ExposedByteArrayOutputStream(int size)
    {
        super(size);
    }

    @Override
    public synchronized byte[] toByteArray()
    {
        return buf;
    }
}
