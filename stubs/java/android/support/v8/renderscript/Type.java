// Stand-in for renderscript v8 (android.support.v8.renderscript.Type): the size of an Allocation.
package android.support.v8.renderscript;

public class Type {
    final int x, y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
