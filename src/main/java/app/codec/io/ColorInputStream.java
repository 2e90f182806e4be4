package app.codec.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public
class ColorInputStream extends DataInputStream
{
    public ColorInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Reads numPixels colors in stream order; if bytes run out, the EOFException from
     * readUnsignedByte ends it.
     */
    public
    int[] readColors(int pixelDepth, int numPixels) throws IOException
    {
        int[] colors = new int[numPixels];
        int p;

        for (p = 0; p < numPixels; p++)
        {
            colors[p] = readColor(pixelDepth);
        }

        return colors;
    }

    /**
     * Returns one pixel as ARGB, always with alpha 0xff; any depth other than 2, 8, 16, 24 or 32
     * throws IllegalArgumentException.
     */
    public
    int readColor(int pixelDepth) throws IOException
    {
        int sampleBits;
        int pixel;
        int n;
        int c;

        switch (pixelDepth)
        {
            case 2: // greyscale
                pixel = readUnsignedByte();
                // Spreads the byte's bits upward, then keeps the top three and repeats them
                // downward; byte 1 gives grey 0x49, byte 3 gives 0xff.
                pixel = pixel
                        << 4
                        | pixel;

                pixel = pixel
                        << 2
                        | pixel;

                n = pixel & 0xe0; // 1110 0000
                pixel = n | (n >> 3) | (n >> 6);

                // The grey level is copied into red, green and blue.
                pixel = pixel
                        | (pixel << 16)
                        | (pixel << 8)
                        | 0xff000000;
                break;
            case 8:  // RRRGGGBB
                c = readUnsignedByte();
                // Each channel's top bits are repeated into its low bits so full scale maps to
                // 0xff, e.g. red 111 becomes 0xff.
                sampleBits = c & 0xe0; // 1110 0000
                n = sampleBits | (sampleBits >> 3) | ((sampleBits & 0xc0) >> 6); // fill to low insignificant bits
                pixel = (n << 16) & 0x00ff0000; // RED

                sampleBits = c & 0x1c; // 0001 1100
                n = sampleBits | (sampleBits << 3) | ((sampleBits & 0x18) >> 3); // fill to low insignificant bits
                pixel |= (n << 8) & 0x0000ff00; // GREEN

                sampleBits = c & 0x03; // 0000 0011
                // The two blue bits appear four times: 01 gives 0x55, 11 gives 0xff.
                n = sampleBits | (sampleBits << 2) | (sampleBits << 4) | (sampleBits << 6); // fill to low insignificant bits
                pixel |= n & 0x000000ff;  // BLUE

                pixel |= 0xff000000;  // Add fully opaque
                break;
            case 16:  // RRRRR GGGGGG BBBBB, low byte first
                c = readUnsignedByte();
                sampleBits = c & 0x1f; // 0001 1111
                n = (sampleBits << 3) | (sampleBits >> 2); // fill to low insignificant bits
                pixel = n & 0xff; // BLUE

                // Green's six bits span both bytes; its low three sit in the top of the first
                // byte.
                n = (c & 0xe0) >> 3; // low green bits

                c = readUnsignedByte();

                sampleBits = c & 0x07; // 0000 0111
                // The top two green bits fill the low two; all six set yields 0xff.
                n = n | (sampleBits << 5) | (sampleBits >> 1);
                pixel = pixel | (n << 8) & 0xff00; // GREEN

                sampleBits = c & 0xf8; // 1111 1000
                n = sampleBits | (c >> 5); // fill to low insignificant bits
                pixel = pixel | (n << 16) & 0xff0000; // RED

                pixel = pixel | 0xff000000; // add fully opaque
                break;
            case 24: // BBBBBBBB GGGGGGGG RRRRRRRR
                pixel = readUnsignedByte();
                pixel = pixel | (readUnsignedByte() << 8);
                pixel = pixel | (readUnsignedByte() << 16);
                pixel = pixel | 0xff000000;
                break;
            case 32: // BBBBBBBB GGGGGGGG RRRRRRRR AAAAAAAA
                pixel = readUnsignedByte();
                pixel |= (readUnsignedByte() << 8);
                pixel |= (readUnsignedByte() << 16);
                // The alpha byte is still consumed so the next pixel starts on its blue byte.
                readUnsignedByte(); // alpha is ignored
                pixel |= 0xff000000;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return pixel;
    }
}
