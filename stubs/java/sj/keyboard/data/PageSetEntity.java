// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.data.PageSetEntity): a set of pages with one
// toolbar icon, told apart by a random uuid.
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.UUID;

public class PageSetEntity<T extends PageEntity> {
    protected final String uuid = UUID.randomUUID().toString();
    protected final ArrayList<T> mPageEntityList = new ArrayList<>();
    protected String mIconUri;

    public String getUuid() {
        return uuid;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }

    public ArrayList<T> getPageEntityList() {
        return mPageEntityList;
    }
}
