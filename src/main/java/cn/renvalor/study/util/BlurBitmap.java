/*
 * Returns a blurred copy of a bitmap made with RenderScript's intrinsic blur, then paints a colour
 * over it. The input bitmap is only read. The RenderScript context, script and allocations are all
 * created and destroyed within each call.
 */
package cn.renvalor.study.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurBitmap {

    /**
     * 25 is the largest radius that ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS = 25f;

    public static Bitmap blur(Context context, Bitmap image, int overColor) {
        RenderScript rs = RenderScript.create(context);
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        tmpIn.copyFrom(image);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        // drawColor blends with SRC_OVER, so a translucent overColor tints the blur and an opaque
        // one covers it completely.
        new Canvas(outputBitmap).drawColor(overColor);
        return outputBitmap;
    }
}
