// Stand-in for androidx RenderScript's Element: only the face blur (switched off) uses it, so it holds nothing.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return null;
    }
}
