// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.interfaces.EmoticonDisplayListener): binds one
// emoticon cell of the base EmoticonsAdapter.
package sj.keyboard.interfaces;

import android.view.ViewGroup;

import sj.keyboard.adpater.EmoticonsAdapter;

public interface EmoticonDisplayListener<T> {
    void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, T t, boolean isDelBtn);
}
