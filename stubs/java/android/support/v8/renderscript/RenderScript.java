// Stand-in for renderscript v8 (android.support.v8.renderscript.RenderScript): a context object;
// the stand-in scripts run in plain Java on the calling thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /** Nothing native to free in the stand-in. */
    public void destroy() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
