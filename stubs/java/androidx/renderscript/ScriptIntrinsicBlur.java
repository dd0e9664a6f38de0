// Stand-in for androidx renderscript written for this app: only the members the app calls.
package androidx.renderscript;

/**
 * Gaussian blur of an allocation's four channels, done as two one-dimensional passes (rows, then
 * columns) with a kernel reaching radius pixels each way (sigma = radius / 3); edge pixels repeat.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, from just above 0 up to 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.width, h = input.height;
        float[] kernel = kernel();
        int[] rows = new int[w * h];
        pass(input.pixels, rows, w, h, kernel, 1, w);
        pass(rows, output.pixels, h, w, kernel, w, 1);
    }

    private float[] kernel() {
        int r = (int) Math.ceil(radius);
        double sigma = radius / 3.0;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        return kernel;
    }

    /** Blurs each of the lines of src along one direction: step apart in a line, stride between lines. */
    private static void pass(int[] src, int[] dst, int length, int lines, float[] kernel, int step, int stride) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = src[base + Math.max(0, Math.min(length - 1, i + k)) * step];
                    float weight = kernel[k + r];
                    a += (p >>> 24) * weight;
                    red += ((p >> 16) & 0xFF) * weight;
                    green += ((p >> 8) & 0xFF) * weight;
                    blue += (p & 0xFF) * weight;
                }
                dst[base + i * step] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(green) << 8 | Math.round(blue);
            }
        }
    }
}
