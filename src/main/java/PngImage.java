/*
 * Keeps one PNG byte array in static fields and edits its PLTE palette in place, so recoloured
 * images can be built without decoding pixels. setImageData or loadImageResource stores the bytes
 * and locates the palette through findPalette. replaceColor and adjustColors rewrite palette
 * entries and set dirty. getImage then recomputes the PLTE chunk CRC through Crc32 before creating
 * the Image, so palette edits must come before getImage, and only one image is worked on at a
 * time.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngImage {

    /**
     * @param imageData byte[]
     *                   PNG字节数组
     */
    public static void setImageData(byte[] imageData) {
        if (imageData == null) {
            throw new NullPointerException();
        }
        pngData = null;
        // The caller's array itself is kept, not copied, so later palette edits change it too.
        pngData = imageData;
        // The offsets found here stay valid until the next setImageData; every later palette
        // access depends on them.
        findPalette();
    }

    /**
     * @param id int
     *            ID
     * @throws IOException 读取操作错误
     */
    public static void loadImageResource(int id) throws IOException {
        String path = "/pic/" + id + ".png";
        if (path == null) {
            throw new NullPointerException();
        }
        InputStream in = null;
        ByteArrayOutputStream bo = null;
        try {
            in = PngImage.class.getResourceAsStream(path);
            if (in == null) {
                throw new IllegalArgumentException();
            }
            bo = new ByteArrayOutputStream();
            int i = 0;
            while ((i = in.read()) != -1) {
                bo.write(i);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException e2) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                }
            }
        }
        // Runs after the finally block has closed both streams; toByteArray still works on a
        // closed ByteArrayOutputStream.
        PngImage.setImageData(bo.toByteArray());
        in = null;
        bo = null;
    }

    /**
     * @return Image
     *          Image
     * @see Image
     */
    public static Image getImage() {
        /* 检查脏标记 */
        if (dirty) {
            // Recomputing the CRC only when dirty avoids rehashing an unchanged palette on every
            // call.
            refreshImage();
        }
        return Image.createImage(pngData, 0, pngData.length);
    }

    /**
     * @param oldColor int
     *                  旧色
     * @param newColor int
     *                  新色
     */
    public static void replaceColor(int oldColor, int newColor) {
        /* 分解目标色 */
        byte r = (byte) (oldColor >> 16 & 0x000000FF);
        byte g = (byte) (oldColor >> 8 & 0x000000FF);
        byte b = (byte) (oldColor & 0x000000FF);
        // Walks the palette three bytes per entry and compares signed bytes directly; only the
        // first matching entry is replaced, so of two identical entries just one changes.
        for (int i = 0, j = paletteOffset; i < paletteSize; ++i, j += 3) {
            /* 判断是否为目标色 */
            if (r != pngData[j] || g != pngData[j + 1] || b != pngData[j + 2]) {
                continue;
            }
            pngData[j] = (byte) (newColor >> 16 & 0x000000FF);
            pngData[j + 1] = (byte) (newColor >> 8 & 0x000000FF);
            pngData[j + 2] = (byte) (newColor & 0x000000FF);
            dirty = true;
            break;
        }
    }

    /**
     * @param type int
     *              调整类型
     */
    public static void adjustColors(int type) {

        for (int i = 0, j = paletteOffset; i < paletteSize; ++i, j += 3) {

            int rgb[] = new int[3];

            for (int k = 0; k < 3; k++) {
                rgb[k] = pngData[j + k];
                // Java bytes are signed, so 200 reads as -56 and is restored by adding 256.
                if (rgb[k] < 0) {
                    rgb[k] += 256;
                }
            }


            final int offset[] = new int[3];
            if (type == 1) {
                offset[0] = -120;
                offset[1] = -100;
                offset[2] = -50;
            } else if (type == 2) {
                offset[0] = 50;
                offset[1] = -70;
                offset[2] = 50;
            } else if (type == 3) {
                offset[0] = 40;
                offset[1] = -40;
                offset[2] = -40;
            }

            // Types 1 to 3 shift each channel and clamp it to 0..255; with type 1 a red of 100
            // becomes 100-120=-20 and is clamped to 0. Type 0 or a negative type leaves the
            // offsets at zero, so entries are written back unchanged.
            if (type < 4) {

                for (int k = 0; k < 3; k++) {
                    rgb[k] += offset[k];
                    if (rgb[k] < 0) {
                        rgb[k] = 0;
                    } else if (rgb[k] > 255) {
                        rgb[k] = 255;
                    }
                    pngData[j + k] = (byte) rgb[k];
                }

            } else if (type == 4) {
                // Swaps three exact palette colours for other fixed colours; any other entry is
                // written back unchanged.
                if (rgb[0] == 161 && rgb[1] == 15 && rgb[2] == 43) {
                    rgb[0] = 18;
                    rgb[1] = 63;
                    rgb[2] = 190;
                } else if (rgb[0] == 198 && rgb[1] == 79 && rgb[2] == 102) {
                    rgb[0] = 93;
                    rgb[1] = 130;
                    rgb[2] = 234;
                } else if (rgb[0] == 103 && rgb[1] == 37 && rgb[2] == 49) {
                    rgb[0] = 44;
                    rgb[1] = 63;
                    rgb[2] = 122;
                }
                for (int k = 0; k < 3; k++) {
                    pngData[j + k] = (byte) rgb[k];
                }
            } else if (type == 5) {
                for (int k = 0; k < 3; k++) {
                    // Sets every channel to the integer mean, e.g. 30, 60, 91 gives 181/3 = 60.
                    pngData[j + k] = (byte) ((rgb[0] + rgb[1] + rgb[2]) / 3);
                }
            }
        }
        // Set even when nothing matched or the type is unknown, so the next getImage always
        // recomputes the CRC.
        dirty = true;
    }

    private static void refreshImage() {
        /* 刷新CRC32校验 */
        updateCrc();
        /* 清除脏标记 */
        dirty = false;
        /* GC */
        System.gc();
    }

    /**
     * 解析图像数据
     */
    private static void findPalette() {
        /* 跳过文件头 */
        int offset = 8;
        // Skips the 8-byte signature; each chunk then takes 12 bytes of length, type and CRC plus
        // its data.
        int length = 0;
        /* 查找"PLTE"块 */
        while (pngData[offset + 4] != 'P' || pngData[offset + 5] != 'L'
                || pngData[offset + 6] != 'T' || pngData[offset + 7] != 'E') {
            length = readInt(offset);
            offset = offset + 12 + length;
        }
        // With a 13-byte IHDR first, PLTE starts at 33; a 48-byte PLTE gives 16 entries, data at
        // 41 and the CRC at 89. Without a PLTE chunk the scan runs off the array and throws.
        paletteSize = (length = readInt(offset)) / 3;
        paletteOffset = offset + 8;
        paletteCrcOffset = offset + 8 + length;
    }

    /**
     * @param offset int
     *                偏移量
     * @return int
     *          已读值
     */
    private static int readInt(int offset) {
        // Reads four bytes as a big-endian int, the order PNG uses for chunk lengths.
        return ((pngData[offset] & 0xff) << 24) | ((pngData[offset + 1] & 0xff) << 16)
                | ((pngData[offset + 2] & 0xff) << 8) | (pngData[offset + 3] & 0xff);
    }

    /**
     * 更新校验码
     */
    private static void updateCrc() {
        // The PNG chunk CRC covers the type and the data, hence 4 bytes before paletteOffset. For
        // example, 16 entries give 52 bytes.
        final int crc = Crc32.crc32(pngData, paletteOffset - 4, paletteSize * 3 + 4);
        // Stores the CRC big-endian in the four bytes after the palette data.
        pngData[paletteCrcOffset] = (byte) (crc >> 24 & 0xff);
        pngData[paletteCrcOffset + 1] = (byte) (crc >> 16 & 0xff);
        pngData[paletteCrcOffset + 2] = (byte) (crc >> 8 & 0xff);
        pngData[paletteCrcOffset + 3] = (byte) (crc & 0xff);
    }

    PngImage() {
    }

    /**
     * PNG图像数据
     */
    static byte pngData[];
    /**
     * 调色板偏移量
     */
    static int paletteOffset;
    /**
     * 调色板块CRC偏移量
     */
    static int paletteCrcOffset;
    /**
     * 调色板颜色数
     */
    static int paletteSize;
    /**
     * 图像脏标记
     */
    static boolean dirty;
}
