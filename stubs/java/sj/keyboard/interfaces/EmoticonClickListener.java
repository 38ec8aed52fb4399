// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces.EmoticonClickListener): a tap on an
// emoticon cell; isDelBtn marks the delete cell (o may then be null).
package sj.keyboard.interfaces;

public interface EmoticonClickListener<T> {
    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
