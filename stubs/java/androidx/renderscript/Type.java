// Stand-in for androidx RenderScript's Type: only the face blur (switched off) uses it, so it holds nothing.
package androidx.renderscript;

public class Type {

    private Type() {
    }
}
