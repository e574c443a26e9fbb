/*
 * Encodes an animated GIF. The caller sets out, started, repeat and delay, writes the signature
 * with writeString, then calls addFrame and finish. The first addFrame writes the logical screen
 * descriptor and the loop extension when repeat is at least 0. Each frame then builds its own
 * palette, maps pixels to it and LZW-codes them into data sub-blocks. bitBuffer, bitCount, block
 * and blockLength carry packed bits between writeCode calls within a frame and are emptied at the
 * end of writePixels.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a. The caller writes the signature, sets the fields, adds the frames
 * and finishes. The first frame sets the logical screen's size; each frame gets a graphic control
 * block with the delay, a local table of its 256 most common colours and LZW-compressed pixels.
 */
public class GifFileEncoder {

    /**
     * Written to but closed only by finish, and only when closeStream is set.
     */
    public OutputStream out;
    public boolean closeStream;
    /**
     * The caller must set this before adding frames. finish clears it, so later addFrame and
     * finish calls return false.
     */
    public boolean started;
    /** How many times the animation repeats, 0 for ever; below 0 no loop block is written. */
    public int repeat = -1;
    /** The delay of each frame, in hundredths of a second. */
    public int delay;

    /**
     * Taken from the first frame. Every later frame is read at this size.
     */
    private int width;
    private int height;
    private boolean firstFrame = true;
    /**
     * Holds the low bitCount bits not yet written as a byte.
     */
    private int bitBuffer;
    private int bitCount;
    /**
     * A GIF data sub-block holds at most 255 bytes.
     */
    private final byte[] block = new byte[255];
    private int blockLength;

    public void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Each char is cast to its low byte, which is exact for ASCII text.
            out.write((byte) s.charAt(i));
        }
    }

    /** Adds a frame of the first frame's size. */
    public boolean addFrame(Bitmap image) {
        if (image == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
                writeShort(width);
                writeShort(height);
                // In 0x70 the high bit is clear, so there is no global table, and bits 6-4 are
                // 111, meaning 8 bits of colour resolution.
                out.write(new byte[]{0x70, 0, 0}); // no global colour table, background 0, square pixels
                if (repeat >= 0) {
                    // Extension introducer, application extension label, then an 11-byte
                    // identifier block.
                    out.write(new byte[]{0x21, (byte) 0xFF, 11});
                    writeString("NETSCAPE2.0");
                    // A 3-byte sub-block: id 1, then the little-endian repeat count, then a 0
                    // terminator.
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            // ARGB ints. The alpha byte is ignored from here on.
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] palette = buildPalette(pixels);

            // Graphic control extension with 4 data bytes. The packed byte 0 means no transparency
            // and no disposal.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(delay);
            // Transparent index 0, the block terminator, then 0x2C to start the image descriptor.
            out.write(new byte[]{0, 0, 0x2C});
            // Every frame sits at (0, 0) and covers the whole logical screen.
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // The low field of 7 gives 2^(7+1) = 256 table entries, matching the palette length.
            out.write(0x87); // local colour table of 256 entries
            for (int color : palette) {
                // Shifting and casting keep the low byte of each channel: red, green, then blue.
                out.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
            }
            writePixels(indexPixels(pixels, palette));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the trailer; closes the stream when closeStream is set. */
    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so a second finish returns false even if this one fails.
        started = false;
        try {
            // 0x3B is the GIF trailer.
            out.write(0x3B);
            out.flush();
            if (closeStream) {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The 256 most common colours, each the mean of a bucket of 4 bits a channel. */
    private static int[] buildPalette(int[] pixels) {
        // 16^3 = 4096 buckets, each holding a pixel count and the red, green and blue sums. long
        // keeps the sums from overflowing on large frames.
        long[][] buckets = new long[4096][4];
        for (int p : pixels) {
            long[] b = buckets[bucket(p)];
            b[0]++;
            b[1] += (p >> 16) & 0xFF;
            b[2] += (p >> 8) & 0xFF;
            b[3] += p & 0xFF;
        }
        Integer[] order = new Integer[4096];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Sorted by count, most common first. Sorting an object array is stable, so ties keep
        // their bucket order.
        java.util.Arrays.sort(order, (a, b) -> Long.compare(buckets[b][0], buckets[a][0]));
        int[] palette = new int[256];
        for (int i = 0; i < palette.length; i++) {
            long[] b = buckets[order[i]];
            // An empty bucket repeats palette[0], so the table always has 256 entries even for
            // images with fewer colour buckets. Each entry is its bucket's mean colour.
            palette[i] = b[0] == 0 ? palette[0]
                    : (int) (b[1] / b[0]) << 16 | (int) (b[2] / b[0]) << 8 | (int) (b[3] / b[0]);
        }
        return palette;
    }

    private static int bucket(int p) {
        // Keeps the top 4 bits of red, green and blue as a 12-bit key. Example: 0xFF3366CC gives
        // 0x36C.
        return (p >> 12) & 0xF00 | (p >> 8) & 0xF0 | (p >> 4) & 0xF;
    }

    /** Each pixel's nearest palette entry, found once a bucket. */
    private static byte[] indexPixels(int[] pixels, int[] palette) {
        // Caches one palette index per bucket; -1 means not yet computed.
        int[] nearest = new int[4096];
        java.util.Arrays.fill(nearest, -1);
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int key = bucket(pixels[i]);
            // The search uses the first pixel met in each bucket, and every later pixel in that
            // bucket reuses its answer. Squared RGB distance decides, and ties go to the lower
            // index.
            if (nearest[key] < 0) {
                int best = 0;
                int bestDistance = Integer.MAX_VALUE;
                for (int j = 0; j < palette.length; j++) {
                    int dr = ((pixels[i] >> 16) & 0xFF) - ((palette[j] >> 16) & 0xFF);
                    int dg = ((pixels[i] >> 8) & 0xFF) - ((palette[j] >> 8) & 0xFF);
                    int db = (pixels[i] & 0xFF) - (palette[j] & 0xFF);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        best = j;
                        bestDistance = distance;
                    }
                }
                nearest[key] = best;
            }
            // Indices above 127 become negative bytes. They are read back with & 0xFF.
            indexed[i] = (byte) nearest[key];
        }
        return indexed;
    }

    /** LZW with 8-bit symbols: codes of 9 to 12 bits, a clear code when the table is full. */
    private void writePixels(byte[] indexed) throws IOException {
        // With 8-bit symbols the clear code is 2^8 = 256 and the end code is 257, so new codes
        // start at 258.
        final int clearCode = 256;
        // The minimum code size byte comes before the data sub-blocks.
        out.write(8);
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = clearCode + 2;
        // Starts with a clear code so the decoder's table begins empty.
        writeCode(clearCode, codeSize);
        int prefix = indexed[0] & 0xFF;
        for (int i = 1; i < indexed.length; i++) {
            int symbol = indexed[i] & 0xFF;
            // The key packs the prefix code, which is below 4096, above the 8-bit symbol.
            Integer code = table.get(prefix << 8 | symbol);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | symbol, next++);
                // The code width grows once next passes 2^codeSize. After code 512 is added, next
                // is 513, so later codes are 10 bits. The width stops at 12.
                if (next > 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // When the table is full, a clear code is written at the current 12-bit width and
                // coding restarts at 9 bits.
                writeCode(clearCode, codeSize);
                table.clear();
                codeSize = 9;
                next = clearCode + 2;
            }
            // The symbol that could not extend the string starts the next one.
            prefix = symbol;
        }
        // Flushes the last string, then writes the end code 257.
        writeCode(prefix, codeSize);
        writeCode(clearCode + 1, codeSize);
        if (bitCount > 0) {
            // A final partial byte is written with its unused high bits as zeros.
            writeByte(bitBuffer);
        }
        bitBuffer = 0;
        bitCount = 0;
        // Writes the last short sub-block, then the 0-length block that ends the image data.
        flushBlock();
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed least significant bit first, above the pending bits. Example: 5 pending
        // bits plus a 9-bit code make 14, so one byte goes out and 6 bits remain.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        // A sub-block is written each time 255 bytes collect.
        block[blockLength++] = (byte) b;
        if (blockLength == block.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            // Each sub-block starts with its length byte.
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF requires. 480 is written as 0xE0 then 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
