/*
 * Loads sprite animation data from a binary stream and draws frames from rectangles of one source
 * image. read fills the regions, frame part lists, pivots and poses. getPoseFrame and
 * getFrameDuration give a pose step's frame index and duration, and drawFrame places each part of
 * a frame, adjusting offsets and transform bits for flips before passing the rectangle to Painter.
 * mapImageId rewrites imageId and must run at most once after read.
 */
import java.io.DataInputStream;

public class SpriteFrames {

    public void read(DataInputStream dis) throws Exception {
        imageId = (byte) dis.readUnsignedByte();
        // Each region is four unsigned shorts, used by drawFrame as x, y, width and height; values
        // above 32767 turn negative in a short and are masked back when drawn.
        regions = new short[dis.readUnsignedShort() * 4];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = (short) dis.readUnsignedShort();
        }
        int frameCount = dis.readUnsignedShort();
        // Pivots hold 8 bytes per frame; each 4-byte half is read only when its flag bit is set,
        // so absent halves stay zero.
        pivots = new byte[frameCount * 8];
        frameParts = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            int numParts = dis.readUnsignedByte();
            int flag = dis.readUnsignedByte();
            // Each part is 4 bytes: region index, transform bits, then signed x and y offsets.
            frameParts[i] = new byte[numParts * 4];
            dis.readFully(frameParts[i], 0, numParts * 4);
            if ((flag & 1) != 0) {
                dis.readFully(pivots, i * 8, 4);
            }
            if ((flag & 2) != 0) {
                dis.readFully(pivots, i * 8 + 4, 4);
            }
        }
        int poseCount = dis.readUnsignedShort();
        poseLengths = new byte[poseCount];
        poseFrames = new byte[poseCount][];
        motionFlags = new byte[poseCount];
        // Four motion values per pose, each read only when its bit in the motion flag byte is set,
        // otherwise left zero.
        poseMotion = new short[poseCount * 4];
        for (int i = 0; i < poseCount; i++) {
            int poseLength = dis.readUnsignedByte();
            poseLengths[i] = (byte) poseLength;
            // Each pose step is two bytes: the frame index, then the duration.
            poseFrames[i] = new byte[poseLength * 2];
            dis.readFully(poseFrames[i], 0, poseLength * 2);
            motionFlags[i] = (byte) dis.readUnsignedByte();
            if ((motionFlags[i] & 1) != 0) {
                poseMotion[i * 4] = (short) dis.readUnsignedShort();
            }
            if ((motionFlags[i] & 2) != 0) {
                poseMotion[i * 4 + 1] = (short) dis.readUnsignedShort();
            }
            if ((motionFlags[i] & 4) != 0) {
                poseMotion[i * 4 + 2] = (short) dis.readUnsignedShort();
            }
            if ((motionFlags[i] & 8) != 0) {
                poseMotion[i * 4 + 3] = (short) dis.readUnsignedShort();
            }
        }
    }

    public void mapImageId() {
        // Ids 0 to 6 are remapped and others kept, so a second call remaps again, e.g. 0 becomes
        // 4, then 12.
        switch (imageId) {
            case 0:
                imageId = 4;
                break;
            case 1:
                imageId = 1;
                break;
            case 2:
                imageId = 6;
                break;
            case 3:
                imageId = 8;
                break;
            case 4:
                imageId = 12;
                break;
            case 5:
                imageId = 13;
                break;
            case 6:
                imageId = 21;
                break;
            default:
                break;
        }
    }

    public int getFrameDuration(int pose, int subFrame) {
        // Returns -1 for an out-of-range pose or step instead of throwing.
        if (pose >= 0 && pose < this.poseLengths.length && subFrame >= 0 && subFrame < this.poseLengths[pose]) {
            return this.poseFrames[pose][subFrame * 2 + 1];
        } else {
            return -1;
        }
    }

    public int getPoseFrame(int pose, int subFrame) {
        if (pose >= 0 && pose < this.poseLengths.length && subFrame >= 0 && subFrame < this.poseLengths[pose]) {
            return this.poseFrames[pose][subFrame * 2];
        } else {
            return -1;
        }
    }

    public void drawFrame(int x, int y, boolean flipX, boolean flipY, int frameIndex) {
        byte[] frameParts = this.frameParts[frameIndex];
        for (int i = 0; i < frameParts.length; i += 4) {
            // The region index is read unsigned, allowing up to 256 regions.
            int regionBase = (frameParts[i] & 255) * 4;
            byte partTransform = frameParts[i + 1];
            int rx = 65535 & regions[regionBase];
            int ry = 65535 & regions[regionBase + 1];
            int rw = 65535 & regions[regionBase + 2];
            int rh = 65535 & regions[regionBase + 3];
            int dx = x;
            int dy = y;

            // Mirrors about x: a part at offset 10 with width 20 drawn at x=100 lands at
            // 100-30=70, spanning 70..90, the mirror of 110..130. Bit 4 marks parts with swapped
            // axes, whose on-screen width is rh; bit 1 is then toggled.
            if (flipX) {
                /* Y轴翻转时 */
                if ((partTransform & 4) != 0) {
                    /* 特殊处理斜转90的图像(与反转X轴联用时) */
                    dx -= frameParts[i + 2] + rh;
                } else {
                    dx -= frameParts[i + 2] + rw;
                }
                /* Y轴反转 */
                partTransform ^= 1;
            } else {
                dx += frameParts[i + 2];
            }
            // Same for y, using rw as the on-screen height when bit 4 is set, then toggling bit 2.
            if (flipY) {
                /* X轴翻转时 */
                if ((partTransform & 4) != 0) {
                    /* 特殊处理斜转90的图像(与反转Y轴联用时) */
                    dy -= frameParts[i + 3] + rw;
                } else {
                    dy -= frameParts[i + 3] + rh;
                }
                /* X轴反转 */
                partTransform ^= 2;
            } else {
                dy += frameParts[i + 3];
            }
            int orientation;
            /* 将帧内变换标记映射为绘制变换 */
            switch (partTransform) {
                // Maps the combined 3-bit transform to the orientation code passed to Painter; 0
                // and any other value mean no transform.
                case 1:
                    orientation = 2;
                    break;
                case 2:
                    orientation = 1;
                    break;
                case 3:
                    orientation = 3;
                    break;
                case 4:
                    orientation = 5;
                    break;
                case 5:
                    orientation = 7;
                    break;
                case 6:
                    orientation = 4;
                    break;
                case 7:
                    orientation = 6;
                    break;
                /* 无变换 */
                default:
                    orientation = 0;
                    break;
            }
            // Each part is drawn separately from imageId, which stays -1 until read sets it.
            Painter.drawTransformedImage(dx, dy, rx, ry, rw, rh, orientation, imageId);
        }
    }

    byte imageId = -1;
    short regions[];
    byte pivots[];
    byte frameParts[][];
    byte poseFrames[][];
    byte poseLengths[];
    byte motionFlags[];
    short poseMotion[];
}
