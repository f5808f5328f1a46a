/*
 * Decodes a GIF held wholly in memory into full-canvas ARGB bitmaps and their delays. read buffers
 * the stream into a byte array. decode then walks the blocks with a single shared cursor: first
 * the header and the optional global colour table, then graphics control extensions that set
 * delay, transparency and disposal for the next image, then image descriptors. For each image, lzw
 * expands the data into colour indices, which are painted onto one persistent canvas. Each frame
 * is captured as a bitmap before its disposal is applied, so later frames build on the earlier
 * ones.
 */
package com.zaldefen.livewall.client.graphics.formats;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF into a full-size bitmap, applying each frame's disposal and
 * transparency, and keeps each frame's delay in milliseconds.
 */
public class GifDecoder {

    /**
     * Size of the LZW code table: GIF codes are at most 12 bits wide, so there are 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] data;
    /**
     * Read cursor into data, shared by every reader method. Each u8 advances it by one, and
     * reading past the end throws an index exception, which read catches as the end of decoding.
     */
    private int pos;
    private int width;
    private int height;
    /**
     * Null when the header has no global table. A frame without a local table then paints nothing,
     * because its pixels fail the table check.
     */
    private int[] globalTable;
    /**
     * Colour of the background index, used to clear a frame's area under disposal 2. It stays 0,
     * fully transparent, when there is no global table or the index is out of range.
     */
    private int background;

    /**
     * Parallel lists: the bitmap and the delay at the same index belong to one frame.
     */
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    /**
     * Reads the whole stream and decodes it. The stream is closed. A damaged GIF keeps the frames
     * decoded before the damage.
     */
    public void read(InputStream stream) throws IOException {
        // The whole file is buffered because decode moves by adjusting pos over an array rather
        // than by reading a stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        data = out.toByteArray();
        pos = 0;
        try {
            // A truncated or malformed file ends here, usually with an index past the end of data.
            // Frames added before that point are kept.
            decode();
        } catch (RuntimeException e) {
            // nothing more to decode
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Delay of frame i in milliseconds. It is 0 when no graphics control extension came before
     * that frame. Throws for an index outside 0 to getFrameCount()-1.
     */
    public int getDelay(int i) {
        return delays.get(i);
    }

    public Bitmap getFrame(int i) {
        return frames.get(i);
    }

    private int u8() {
        // The mask gives 0..255, since Java bytes are signed. For example, byte 0xC8 reads as 200,
        // not -56.
        return data[pos++] & 0xff;
    }

    private int u16() {
        // GIF stores 16-bit values little-endian. The first byte read is the low one, so bytes
        // 0x40 0x01 give 0x40 | 0x100 = 320.
        return u8() | (u8() << 8);
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is three bytes, red, green and blue, packed into an opaque ARGB int.
            table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    /**
     * Skips a chain of data sub-blocks. Each sub-block starts with a length byte; the zero length
     * that ends the chain is consumed too.
     */
    private void skipBlocks() {
        int size;
        while ((size = u8()) > 0) {
            pos += size;
        }
    }

    private void decode() {
        // 13 bytes cover the 6-byte signature and the 7-byte logical screen descriptor. Only the
        // three letters are checked, not the version.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IllegalArgumentException("Not a GIF");
        }
        // Skips the three version bytes that follow the letters.
        pos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        int bgIndex = u8();
        u8(); // aspect ratio
        if ((packed & 0x80) != 0) {
            // Bit 7 of packed flags a global table. Its low three bits n give 2 << n entries, so n
            // = 7 gives 256 and n = 0 gives 2.
            globalTable = colorTable(2 << (packed & 7));
            background = bgIndex < globalTable.length ? globalTable[bgIndex] : 0;
        }
        // One canvas the size of the logical screen. Pixels outside a frame's rectangle keep what
        // earlier frames left there.
        int[] canvas = new int[width * height];
        // Settings from the latest graphics control extension. They apply to the next image only
        // and are reset after it.
        int delay = 0;
        int transparent = -1;
        int dispose = 0;
        while (pos < data.length) {
            int block = u8();
            // 0x21 starts an extension. 0xF9 is the graphics control extension; any other label is
            // skipped as sub-blocks.
            if (block == 0x21) {
                int label = u8();
                if (label == 0xf9) {
                    u8(); // block size
                    int flags = u8();
                    // Stored in hundredths of a second, so 5 becomes 50 ms.
                    delay = u16() * 10;
                    int index = u8();
                    // Bit 0 marks the transparent index as valid. Otherwise the value is -1, which
                    // no index from 0 to 255 can equal.
                    transparent = (flags & 1) != 0 ? index : -1;
                    // Bits 2 to 4 hold the disposal method: 2 clears the frame's area after it is
                    // shown, and 3 restores the canvas as it was before the frame.
                    dispose = (flags >> 2) & 7;
                    u8(); // terminator
                } else {
                    skipBlocks();
                }
            } else if (block == 0x2c) {
                // 0x2C is an image descriptor. For disposal 3, the canvas is copied before
                // painting so it can be put back once this frame is captured.
                int[] previous = dispose == 3 ? canvas.clone() : null;
                int fx = u16(), fy = u16(), fw = u16(), fh = u16();
                int flags = u8();
                // A local table follows the same 2 << n rule and overrides the global one for this
                // frame only.
                int[] table = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalTable;
                boolean interlaced = (flags & 0x40) != 0;
                // indices holds fw*fh entries. If the LZW data runs short, the remainder stays 0
                // and paints colour 0.
                byte[] indices = lzw(fw * fh);
                for (int i = 0; i < fh; i++) {
                    // An interlaced image stores its rows in pass order, so the i-th stored row is
                    // mapped to its display row.
                    int row = interlaced ? interlacedRow(i, fh) : i;
                    int y = fy + row;
                    // Rows and columns beyond the logical screen are skipped, not written. Offsets
                    // can't be negative because u16 never is.
                    if (y >= height) {
                        continue;
                    }
                    for (int x = 0; x < fw && fx + x < width; x++) {
                        int index = indices[i * fw + x] & 0xff;
                        // Transparent pixels and indices beyond the table leave the canvas pixel
                        // as it was, so the earlier frame shows through.
                        if (index != transparent && table != null && index < table.length) {
                            canvas[y * width + fx + x] = table[index];
                        }
                    }
                }
                // Bitmap.createBitmap copies the array, so later painting on canvas leaves
                // captured frames unchanged.
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (dispose == 2) {
                    // When a transparent index is set, the area clears to transparent 0; otherwise
                    // it clears to the background colour.
                    int fill = transparent >= 0 ? 0 : background;
                    for (int y = fy; y < Math.min(height, fy + fh); y++) {
                        for (int x = fx; x < Math.min(width, fx + fw); x++) {
                            canvas[y * width + x] = fill;
                        }
                    }
                } else if (previous != null) {
                    // Disposal 3: the copy taken before painting becomes the canvas again.
                    canvas = previous;
                }
                delay = 0;
                transparent = -1;
                dispose = 0;
            } else {
                // Any other byte, including the 0x3B trailer, ends decoding.
                break; // trailer or unknown block
            }
        }
    }

    /**
     * Maps the i-th stored row of an interlaced image with h rows to its display row. Pass 1 holds
     * rows 0, 8, 16…, pass 2 holds rows 4, 12…, pass 3 holds rows 2, 6…, and pass 4 holds the odd
     * rows. For h = 10 the passes have 2, 1, 2 and 5 rows, so i = 0..9 maps to 0, 8, 4, 2, 6, 1,
     * 3, 5, 7, 9.
     */
    private static int interlacedRow(int i, int h) {
        int pass1 = (h + 7) / 8;
        int pass2 = (h + 3) / 8;
        int pass3 = (h + 1) / 4;
        if (i < pass1) {
            return i * 8;
        }
        i -= pass1;
        if (i < pass2) {
            return 4 + i * 8;
        }
        i -= pass2;
        if (i < pass3) {
            return 2 + i * 4;
        }
        return 1 + (i - pass3) * 2;
    }

    /**
     * LZW-decodes the image data sub-blocks into pixel indices.
     */
    private byte[] lzw(int count) {
        // The first byte of the image data is the minimum code size. The sub-blocks after it are
        // joined into one buffer before decoding.
        int minCodeSize = u8();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            blocks.write(data, pos, size);
            pos += size;
        }
        byte[] in = blocks.toByteArray();
        byte[] out = new byte[count];
        // Codes below clear are literal indices; clear resets the table and clear+1 ends the data.
        // With minCodeSize 2, clear is 4, end is 5 and the first new entry is 6.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        // Dictionary: entry k is the string of prefix[k] followed by the byte suffix[k]. Literal
        // entries have only a suffix.
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int available = clear + 2;
        // Codes start one bit wider than the minimum. For minCodeSize 2 that is 3 bits, with mask
        // 7.
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int inPos = 0;
        int outPos = 0;
        while (outPos < count) {
            // Codes are packed least-significant bit first. Whole bytes are shifted into datum
            // above its unused bits until one code fits. If input runs out, the indices decoded so
            // far are returned.
            while (bits < codeSize) {
                if (inPos >= in.length) {
                    return out;
                }
                datum |= (in[inPos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;
            // A clear code restores the starting width and forgets the added entries. The next
            // code is then treated as a literal.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear, or at the start, is a literal and adds no table entry.
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int top = 0;
            int inCode = code;
            // A code not yet in the table is the previous string plus that string's first byte. So
            // first is pushed, and expansion continues from old.
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Follows the prefix chain back to a literal, pushing suffixes in reverse. The stack
            // is then emptied from the top to restore the order.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // The new entry is the previous string plus the first byte of this one. Once the table
            // is full, no entries are added and the width stays at 12 bits.
            if (available < MAX_STACK_SIZE) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                // The width grows when the next free code needs another bit. For example, with
                // available 8 and mask 7, the width becomes 4 and the mask becomes 7 + 8 = 15.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
            }
            old = inCode;
            // The outPos check stops a string that overruns the frame from writing past out.
            while (top > 0 && outPos < count) {
                out[outPos++] = stack[--top];
            }
        }
        return out;
    }
}
