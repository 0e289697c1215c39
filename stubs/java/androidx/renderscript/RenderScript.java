// Stand-in for androidx RenderScript: the context the other stand-in classes are made with; the
// work itself is done in plain Java, so it holds nothing.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
