// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.data.EmoticonPageSetEntity): a set of emoticon
// grid pages, cut from one emoticon list by its Builder.
package sj.keyboard.data;

import java.util.ArrayList;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {

    public static class Builder<T> {
        private ArrayList<T> emoticonList = new ArrayList<>();
        private int line = 3, row = 7;
        private String iconUri;
        private EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        private PageViewInstantiateListener<EmoticonPageEntity> listener;

        public Builder<T> setEmoticonList(ArrayList<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        /** Rows per page. */
        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        /** Columns per page. */
        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        /** A drawable id, kept as its decimal text (as ImageLoader reads it). */
        public Builder<T> setIconUri(int iconUri) {
            this.iconUri = String.valueOf(iconUri);
            return this;
        }

        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener<EmoticonPageEntity> listener) {
            this.listener = listener;
            return this;
        }

        /** line x row cells a page, one fewer when the delete cell takes the last one. */
        public EmoticonPageSetEntity<T> build() {
            EmoticonPageSetEntity<T> set = new EmoticonPageSetEntity<>();
            set.mIconUri = iconUri;
            int perPage = line * row - (delBtnStatus == EmoticonPageEntity.DelBtnStatus.GONE ? 0 : 1);
            for (int from = 0; from < emoticonList.size(); from += perPage) {
                EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
                page.setEmoticonList(new ArrayList<>(emoticonList.subList(from, Math.min(from + perPage, emoticonList.size()))));
                page.setLine(line);
                page.setRow(row);
                page.setDelBtnStatus(delBtnStatus);
                page.setIPageViewInstantiateItem(listener);
                set.mPageEntityList.add(page);
            }
            return set;
        }
    }
}
