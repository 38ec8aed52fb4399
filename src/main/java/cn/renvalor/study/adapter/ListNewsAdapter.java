/*
 * Adapter for a news list with two row types. Entries flagged IsAd are view type 1 and show only a
 * full-width image cropped to 100dp high. All others are type 0 and use the news layout with
 * title, preview, source and comment count.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.news.NewsItem;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;

import java.util.List;

public class ListNewsAdapter extends AfListAdapter<NewsItem> {

    public ListNewsAdapter(List<NewsItem> list) {
        super(list);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad and type 0 is a news entry; these must stay within the two types
        // declared in getViewTypeCount.
        if (get(position).IsAd) {
            return 1;
        }
        return 0;
    }

    @Override
    public ItemViewer<NewsItem> newItemViewer(int viewType) {
        if (viewType == 1) {
            return new AdItem();
        }
        return new NewsItemItem();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The ad row builds its view in code, not from a layout: an ImageView that fills the width, is
     * 100dp high, and uses center-crop scaling.
     */
    public static class AdItem extends AfItemViewer<NewsItem> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            return $.query(new ImageView(context))
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AfDensity.dp2px(100)))
                    .view();
        }

        @Override
        public void onBinding(NewsItem model, int position) {
            // $() with no id targets the root ImageView created above.
            $().image(model.HeadUrl);
        }
    }

    @BindLayout(R.layout.item_index_news)
    public static class NewsItemItem extends AfItemViewer<NewsItem> {

        @Override
        public void onBinding(NewsItem newsItem, int position) {
            $(R.id.lin_title).text(newsItem.Name);
            $(R.id.lin_preview).image(newsItem.HeadUrl);
            $(R.id.lin_assistant).text(newsItem.Source);
            // The comment count is hidden when it is zero.
            $(R.id.lin_count).text("%d 评论", newsItem.RemarkCount).visible(newsItem.RemarkCount > 0);
        }
    }
}
