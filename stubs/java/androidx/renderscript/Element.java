// Stand-in for androidx RenderScript's Element: the pixel type; only U8_4 (ARGB, 4 bytes) is used.
package androidx.renderscript;

public class Element {
    final int bytesPerPixel;

    private Element(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }
}
