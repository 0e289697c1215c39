// Stand-in for androidx RenderScript's Allocation: only the face blur (switched off) uses it, so it holds nothing.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private Allocation() {
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return null;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return null;
    }

    public Type getType() {
        return null;
    }

    public void copyTo(Bitmap bitmap) {
    }

    public void destroy() {
    }
}
