// Stand-in for renderscript v8 (android.support.v8.renderscript.Element): the cell type of an
// Allocation; only 4 x 8 bit (RGBA) is used.
package android.support.v8.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
