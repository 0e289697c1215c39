// Stand-in for androidx RenderScript's ScriptIntrinsicBlur: only the face blur (switched off) uses it,
// so it blurs nothing.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return null;
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
    }

    public void forEach(Allocation output) {
    }

    public void destroy() {
    }
}
