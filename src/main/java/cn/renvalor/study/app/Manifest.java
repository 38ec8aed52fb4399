/*
 * Holds the app's custom permission names as string constants so code can refer to them without
 * repeating the literals.
 */
package cn.renvalor.study.app;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "cn.renvalor.study.zkt.permission.C2D_MESSAGE";
        public static final String MESSAGE = "cn.renvalor.study.zkt.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "cn.renvalor.study.zkt.permission.MIPUSH_RECEIVE";
    }
}
