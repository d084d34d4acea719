// Blur helper of the app.
// Not a published library: a plain box blur in Java (radius RADIUS, one horizontal and one
// vertical pass per round, three rounds) on a copy of the bitmap; the input is left unchanged.
package com.selberix.blur;

import android.graphics.Bitmap;

public final class BlurHelper {
    public static final int RADIUS = 8;

    private BlurHelper() {
    }

    public static Bitmap blur(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        // pixel by pixel: under Robolectric's legacy graphics the image loader's bitmap can lack the
        // buffer getPixels reads, while getPixel then answers transparent
        for (int i = 0; i < a.length; i++) a[i] = source.getPixel(i % w, i / w);
        for (int round = 0; round < 3; round++) {
            pass(a, b, w, h, 1, w);
            pass(b, a, h, w, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each line of len pixels (step apart; lines stride apart) over a 2*RADIUS+1 window, per channel. */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int stride) {
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) out[base + i * step] = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                for (int i = 0; i < len; i++) {
                    int lo = Math.max(0, i - RADIUS), hi = Math.min(len - 1, i + RADIUS), sum = 0;
                    for (int k = lo; k <= hi; k++) sum += (in[base + k * step] >>> shift) & 0xFF;
                    out[base + i * step] |= sum / (hi - lo + 1) << shift;
                }
            }
        }
    }
}
