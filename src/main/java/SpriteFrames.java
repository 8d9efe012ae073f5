import java.io.DataInputStream;

public class SpriteFrames {

    public void read(DataInputStream dis) throws Exception {
        transform = (byte) dis.readUnsignedByte();
        // Each region is four unsigned shorts: x, y, width and height, as drawFrame reads them.
        regions = new short[dis.readUnsignedShort() * 4];
        for (int i = 0; i < regions.length; i++) {
            // Values above 32767 are stored negative; drawFrame masks them with 65535 to get them
            // back.
            regions[i] = (short) dis.readUnsignedShort();
        }
        int frameCount = dis.readUnsignedShort();
        // Eight pivot bytes per frame in two 4-byte halves; flag bits 1 and 2 say which halves are
        // present, and absent halves stay zero.
        pivots = new byte[frameCount * 8];
        frameParts = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            int numParts = dis.readUnsignedByte();
            int flag = dis.readUnsignedByte();
            // Each part is four bytes: region index, transform bits, x offset and y offset.
            frameParts[i] = new byte[numParts * 4];
            dis.readFully(frameParts[i], 0, numParts * 4);
            if ((flag & 1) != 0) {
                dis.readFully(pivots, i * 8, 4);
            }
            if ((flag & 2) != 0) {
                dis.readFully(pivots, i * 8 + 4, 4);
            }
        }
        int numPolygons = dis.readUnsignedShort();
        pointCounts = new byte[numPolygons];
        pointCoords = new byte[numPolygons][];
        flags = new byte[numPolygons];
        extras = new short[numPolygons * 4];
        for (int i = 0; i < numPolygons; i++) {
            int numPoints = dis.readUnsignedByte();
            pointCounts[i] = (byte) numPoints;
            pointCoords[i] = new byte[numPoints * 2];
            dis.readFully(pointCoords[i], 0, numPoints * 2);
            flags[i] = (byte) dis.readUnsignedByte();
            // Flag bits 1, 2, 4 and 8 each select one optional short; absent ones stay zero.
            if ((flags[i] & 1) != 0) {
                extras[i * 4] = (short) dis.readUnsignedShort();
            }
            if ((flags[i] & 2) != 0) {
                extras[i * 4 + 1] = (short) dis.readUnsignedShort();
            }
            if ((flags[i] & 4) != 0) {
                extras[i * 4 + 2] = (short) dis.readUnsignedShort();
            }
            if ((flags[i] & 8) != 0) {
                extras[i * 4 + 3] = (short) dis.readUnsignedShort();
            }
        }
    }

    public void normalizeTransform() {
        // Values outside 0..6, including the initial -1, are left as they are. A second call
        // remaps again; for example, 0 becomes 4 and then 12.
        switch (transform) {
            case 0:
                transform = 4;
                break;
            case 1:
                transform = 1;
                break;
            case 2:
                transform = 6;
                break;
            case 3:
                transform = 8;
                break;
            case 4:
                transform = 12;
                break;
            case 5:
                transform = 13;
                break;
            case 6:
                transform = 21;
                break;
            default:
                break;
        }
    }

    public int getPointY(int index0, int index1) {
        if (index0 >= 0 && index0 < this.pointCounts.length && index1 >= 0 && index1 < this.pointCounts[index0]) {
            return this.pointCoords[index0][index1 * 2 + 1];
        } else {
            return -1;
        }
    }

    public int getPointX(int index0, int index1) {
        if (index0 >= 0 && index0 < this.pointCounts.length && index1 >= 0 && index1 < this.pointCounts[index0]) {
            return this.pointCoords[index0][index1 * 2];
        } else {
            return -1;
        }
    }

    public void drawFrame(int x, int y, boolean flipX, boolean flipY, int frameIndex) {
        byte[] frameParts = this.frameParts[frameIndex];
        for (int i = 0; i < frameParts.length; i += 4) {
            // The index is read unsigned and times 4 gives the first of the region's four shorts.
            int offt = (frameParts[i] & 255) * 4;
            byte dir1 = frameParts[i + 1];
            int rx = 65535 & regions[offt];
            int ry = 65535 & regions[offt + 1];
            int rw = 65535 & regions[offt + 2];
            int rh = 65535 & regions[offt + 3];
            int dx = x;
            int dy = y;

            if (flipX) {
                /* Y轴翻转时 */
                if ((dir1 & 4) != 0) {
                    /* 特殊处理斜转90的图像(与反转X轴联用时) */
                    dx -= frameParts[i + 2] + rh;
                } else {
                    // Mirroring places the part at minus (offset plus width); for example, offset
                    // 5 and width 10 give x-15.
                    dx -= frameParts[i + 2] + rw;
                }
                /* Y轴反转 */
                dir1 ^= 1;
            } else {
                dx += frameParts[i + 2];
            }
            if (flipY) {
                /* X轴翻转时 */
                if ((dir1 & 4) != 0) {
                    /* 特殊处理斜转90的图像(与反转Y轴联用时) */
                    dy -= frameParts[i + 3] + rw;
                } else {
                    dy -= frameParts[i + 3] + rh;
                }
                /* X轴反转 */
                dir1 ^= 2;
            } else {
                dy += frameParts[i + 3];
            }
            int dir2;
            /* 将帧内变换标记映射为绘制变换 */
            switch (dir1) {
                case 1:
                    dir2 = 2;
                    break;
                case 2:
                    dir2 = 1;
                    break;
                case 3:
                    dir2 = 3;
                    break;
                case 4:
                    dir2 = 5;
                    break;
                case 5:
                    dir2 = 7;
                    break;
                case 6:
                    dir2 = 4;
                    break;
                case 7:
                    dir2 = 6;
                    break;
                /* 无变换 */
                default:
                    dir2 = 0;
                    break;
            }
            Painter.drawTransformedImage(dx, dy, rx, ry, rw, rh, dir2, transform);
        }
    }

    byte transform = -1;
    short regions[];
    byte pivots[];
    byte frameParts[][];
    byte pointCoords[][];
    byte pointCounts[];
    byte flags[];
    short extras[];
}
