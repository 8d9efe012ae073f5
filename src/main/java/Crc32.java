/**
 * Computes the standard reflected CRC-32 over a byte range, building a 256-entry lookup table on
 * first use and inverting the register before and after the byte loop.
 */
final class Crc32 {

    private static void initTable() {
        /* 初始化校验表 */
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            /* 初始化当前数据 */
            int c = i;
            for (int j = 0; j < 8; j++) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[i] = c;
        }
    }

    private static synchronized int computeCrc(byte[] bytes, int offset, int len) {
        /* 校验码 */
        int crc = ~0;
        /* 检测并初始化校验表 */
        if (crcTable == null) {
            initTable();
        }
        /* 计算校验码 */
        for (int i = offset; i < len + offset; i++) {
            // Each byte picks a table entry from the low 8 bits of register XOR byte; the & 255
            // also strips the sign extension of negative bytes.
            crc = crcTable[(crc ^ bytes[i]) & 255] ^ (crc >>> 8);
        }
        return crc;
    }

    static int crc32(byte[] bytes, int offset, int len) {
        /* 取反 */
        return ~computeCrc(bytes, offset, len);
    }

    private Crc32() {

    }

    private static int crcTable[];
}
