// Stand-in for androidx RenderScript: the context the other stand-in classes are made with; they
// do no work, so it holds nothing.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
