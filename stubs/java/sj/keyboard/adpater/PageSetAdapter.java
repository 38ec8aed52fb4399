// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.adpater.PageSetAdapter): the pages of all page
// sets in a row, for EmoticonsFuncView (a ViewPager).
package sj.keyboard.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sj.keyboard.data.PageEntity;
import sj.keyboard.data.PageSetEntity;

public class PageSetAdapter extends PagerAdapter {
    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public ArrayList<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    public void add(PageSetEntity pageSetEntity) {
        if (pageSetEntity != null) mPageSetEntityList.add(pageSetEntity);
    }

    /** The pager position of the set's first page. */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        int start = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            if (set == pageSetEntity) return start;
            start += set.getPageCount();
        }
        return 0;
    }

    /** The set holding the page at a pager position, or null. */
    public PageSetEntity getPageSetEntity(int position) {
        for (PageSetEntity set : mPageSetEntityList) {
            if (position < set.getPageCount()) return set;
            position -= set.getPageCount();
        }
        return null;
    }

    public PageEntity getPageEntity(int position) {
        PageSetEntity set = getPageSetEntity(position);
        return set == null ? null : (PageEntity) set.getPageEntityList().get(position - getPageSetStartPosition(set));
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) count += set.getPageCount();
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageEntity(position).instantiateItem(container, position);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
