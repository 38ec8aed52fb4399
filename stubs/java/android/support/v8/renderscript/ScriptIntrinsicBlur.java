// Stand-in for renderscript v8 (android.support.v8.renderscript.ScriptIntrinsicBlur): a Gaussian
// blur in plain Java, two 1-D passes (rows, then columns) over each ARGB channel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, 0 (exclusive) to 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("radius out of (0, 25]: " + radius);
        this.radius = radius;
    }

    /** Nothing native to free in the stand-in. */
    public void destroy() {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into out, which must have the input's size. */
    public void forEach(Allocation out) {
        int w = input.type.x, h = input.type.y;
        float[] kernel = kernel(radius);
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, 1, w, kernel);
        pass(tmp, out.pixels, h, w, w, 1, kernel);
    }

    /** Normalised Gaussian weights for offsets -r..r, sigma = 0.4 r + 0.6. */
    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += k[i + r];
        }
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        return k;
    }

    /**
     * Blurs `lines` lines of `len` pixels each: pixel j of line i is at i * lineStep + j * step.
     * Edges repeat the border pixel.
     */
    private static void pass(int[] src, int[] dst, int len, int lines, int step, int lineStep, float[] k) {
        int r = k.length / 2;
        for (int i = 0; i < lines; i++) {
            int base = i * lineStep;
            for (int j = 0; j < len; j++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int t = -r; t <= r; t++) {
                    int p = src[base + Math.min(len - 1, Math.max(0, j + t)) * step];
                    float w = k[t + r];
                    a += w * (p >>> 24);
                    red += w * ((p >> 16) & 0xff);
                    g += w * ((p >> 8) & 0xff);
                    b += w * (p & 0xff);
                }
                dst[base + j * step] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
