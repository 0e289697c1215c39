// Stand-in for androidx RenderScript's ScriptIntrinsicBlur: a plain box blur (a horizontal then a
// vertical pass of the given radius) over each ARGB channel.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (e.bytesPerPixel != 4) {
            throw new IllegalArgumentException("Unsupported element type.");
        }
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().x;
        int height = input.getType().y;
        int r = Math.round(radius);
        int[] horizontal = new int[input.pixels.length];
        blurPass(input.pixels, horizontal, width, height, r, 1, width);
        blurPass(horizontal, output.pixels, height, width, r, width, 1);
    }

    /**
     * Averages each of `lines` lines (lineStep apart) of `length` pixels (step apart) over a window
     * of 2r+1 pixels, repeating the edge pixels past the ends.
     */
    private static void blurPass(int[] src, int[] dst, int length, int lines, int r, int step, int lineStep) {
        int count = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int k = i - r; k <= i + r; k++) {
                    int p = src[start + Math.max(0, Math.min(length - 1, k)) * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                dst[start + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
