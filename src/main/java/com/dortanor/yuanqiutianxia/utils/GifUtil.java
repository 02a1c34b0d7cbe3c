/*
 * Writes a looping GIF89a file from image files on the caller's thread and reports the file or a
 * failure through the callback. The first image fixes the canvas size and triggers the header with
 * a fixed 256-colour palette. Each image is then scaled to that size, reduced to one palette byte
 * per pixel, LZW-compressed and written as a frame. Any decode or write error deletes the partial
 * file.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 多张图片合成循环播放的GIF（RGB332固定调色板 + LZW）
 */
public class GifUtil {

    public interface GifCallback {
        void onFailure();

        void onSuccess(File gif);
    }

    private static final int MAX_WIDTH = 480;

    /**
     * 在调用线程执行（须为工作线程）；GIF保存到 外部存储/zdkj/pictures/
     */
    public static void createGif(List<String> paths, int frameDelayMs, GifCallback callback) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zdkj/pictures/");
        dir.mkdirs();
        File gif = new File(dir, "gif_" + System.currentTimeMillis() + ".gif");
        try (OutputStream out = new FileOutputStream(gif)) {
            int width = 0, height = 0;
            for (String path : paths) {
                Bitmap source = BitmapFactory.decodeFile(path);
                if (source == null) {
                    throw new IOException("cannot decode " + path);
                }
                if (width == 0) {
                    // At most 480 px wide, height scaled by the same ratio and at least 1, e.g.
                    // 1080 by 1920 becomes 480 by 853; later images are stretched to this size
                    // whatever their shape.
                    width = Math.min(MAX_WIDTH, source.getWidth());
                    height = Math.max(1, source.getHeight() * width / source.getWidth());
                    writeHeader(out, width, height);
                }
                Bitmap frame = Bitmap.createScaledBitmap(source, width, height, true);
                int[] argb = new int[width * height];
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                source.recycle();
                frame.recycle();
                // GIF delays count hundredths of a second, so 200 ms becomes 20.
                writeFrame(out, argb, width, height, frameDelayMs / 10);
            }
            // 0x3B is the GIF trailer; closing before onSuccess flushes the bytes to the file the
            // callback receives. With no paths, no header is written and the file holds only this
            // byte.
            out.write(0x3B);
            out.close();
            callback.onSuccess(gif);
        } catch (IOException e) {
            Logger.log("createGif failed: " + e);
            gif.delete();
            callback.onFailure();
        }
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(new byte[]{(byte) 0xF7, 0, 0});   // 256色全局调色板
        for (int i = 0; i < 256; i++) {
            // Entry i holds 3 bits of red, 3 of green and 2 of blue, each stretched to 0..255,
            // e.g. i = 240 gives (255, 145, 0).
            out.write((i >> 5) * 255 / 7);
            out.write((i >> 2 & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        out.write(new byte[]{0x21, (byte) 0xFF, 11});   // NETSCAPE2.0 无限循环
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Data sub-block of 3 bytes: id 1, then a little-endian loop count of 0, which repeats the
        // animation forever, then the terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, int[] argb, int width, int height, int delay) throws IOException {
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});   // 图形控制扩展：帧间隔
        writeShort(out, delay);
        out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});   // 图像描述：左上角(0,0)
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        byte[] pixels = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Keeps the top 3 bits of red and green and the top 2 of blue to index the palette,
            // e.g. 0xFFFF8000 maps to 0xE0 | 0x10 | 0 = 240.
            pixels[i] = (byte) ((c >> 16 & 0xE0) | (c >> 11 & 0x1C) | (c >> 6 & 0x03));
        }
        // Minimum code size 8 matches the 256-entry palette; the data follows in sub-blocks of at
        // most 255 bytes, e.g. 600 bytes go out as 255, 255 and 90, ended by a 0 byte.
        out.write(8);
        byte[] data = lzw(pixels);
        for (int i = 0; i < data.length; i += 255) {
            int length = Math.min(255, data.length - i);
            out.write(length);
            out.write(data, i, length);
        }
        out.write(0);
    }

    /**
     * GIF的LZW压缩，最小码长8
     */
    private static byte[] lzw(byte[] pixels) {
        BitWriter writer = new BitWriter();
        HashMap<Integer, Integer> table = new HashMap<>();
        // Codes 256 and 257 are clear and end, so new strings start at 258 with 9-bit codes; a key
        // packs the prefix code (below 4096) above the 8-bit pixel, so keys never collide.
        int codeSize = 9, next = 258;
        writer.write(256, codeSize);
        // pixels is never empty here, as width and height are both at least 1.
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xFF;
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
                // Width grows by one bit once next passes the current code space, e.g. to 10 bits
                // when code 512 has been assigned.
                if (next > 1 << codeSize) {
                    codeSize++;
                }
            } else {
                // At 4096 entries a clear code is sent at the current width and the dictionary and
                // width start over.
                writer.write(256, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        writer.write(257, codeSize);
        return writer.finish();
    }

    private static class BitWriter extends ByteArrayOutputStream {
        private int bits, count;

        void write(int code, int size) {
            // Codes are packed least significant bit first, as GIF requires; at most 7 leftover
            // bits plus a 12-bit code fit in the int.
            bits |= code << count;
            count += size;
            while (count >= 8) {
                write(bits & 0xFF);
                bits >>>= 8;
                count -= 8;
            }
        }

        byte[] finish() {
            if (count > 0) {
                write(bits & 0xFF);
            }
            return toByteArray();
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Little-endian, as GIF stores 16-bit values, e.g. 480 is written as 0xE0 then 0x01.
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }
}
