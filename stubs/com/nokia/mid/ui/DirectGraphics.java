package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the
 * members the game calls are here, and each draws for real through MIDP's Graphics: ARGB fills
 * are blended with drawRGB, and image manipulations (flip 8192 / 16384 plus counter-clockwise
 * rotations 90 / 180 / 270) become drawRegion transforms.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        fillPolygon(new int[]{x1, x2, x3}, 0, new int[]{y1, y2, y3}, 0, 3, argbColor);
    }

    /** Fills the polygon by the even-odd rule, testing each pixel centre, clipped like any drawing. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        if (nPoints < 3 || w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        for (int py = 0; py < h; py++) {
            double cy = minY + py + 0.5;
            for (int px = 0; px < w; px++) {
                double cx = minX + px + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                rgb[py * w + px] = inside ? argbColor : 0;
            }
        }
        // only the part inside the clip: the emulator's drawRGB throws beyond its screen, where Nokia's clips
        int x0 = Math.max(minX, g.getClipX()), y0 = Math.max(minY, g.getClipY());
        int x1 = Math.min(maxX + 1, g.getClipX() + g.getClipWidth()), y1 = Math.min(maxY + 1, g.getClipY() + g.getClipHeight());
        if (x0 < x1 && y0 < y1) {
            g.drawRGB(rgb, (y0 - minY) * w + x0 - minX, w, x0, y0, x1 - x0, y1 - y0, true);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            case 8192: transform = Sprite.TRANS_MIRROR; break;
            case 8282: transform = Sprite.TRANS_MIRROR_ROT270; break;
            case 8372: case 16384: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 8462: transform = Sprite.TRANS_MIRROR_ROT90; break;
            default: transform = Sprite.TRANS_NONE; break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
