/*
 * Lets the user choose the server the app talks to. When the view is created, it loads cached
 * BindHistory entries, sorts them newest first, adds three defaults if the cache is empty, and
 * shows them in a list along with the last bound address. Typing an address or tapping a row leads
 * to doBindService. That method rebinds Network, returns an OK result, records the address with a
 * fresh time and posts ServiceChangedEvent. Picking a row while logged in first asks for
 * confirmation and logs out.
 */
package cn.renvalor.study.fragment.app;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ServiceChangedEvent;
import cn.renvalor.study.model.entity.BindHistory;
import cn.renvalor.study.network.Network;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfBindItemViewer;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.caches.AfPrivateCacher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 绑定服务器地址
 */
@BindLayout(R.layout.fragment_app_bind_service)
@StatusBarPaddingType(Toolbar.class)
public class AppBindServiceFragment extends ApFragment {

    /**
     * Cache key for the history list; it also selects the injected private cacher.
     */
    public static final String KEY_BIND_SERVICES = "KEY_BindHistory";
    /**
     * Cache key for the last address that was bound successfully.
     */
    public static final String KEY_BIND_LAST = "KEY_BIND_LAST";

    @BindView
    protected ListView mListView;

    @Inject(KEY_BIND_SERVICES)
    protected AfPrivateCacher mCaches = null;

    protected List<BindHistory> mCachesList = null;
    protected BindHistoryAdapter mAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mCachesList = mCaches.getList(KEY_BIND_SERVICES, BindHistory.class);
        // Sorts descending by time, so the most recently bound address comes first; each entry
        // needs a non-null time or compareTo throws.
        Collections.sort(mCachesList, (lhs, rhs) -> rhs.time.compareTo(lhs.time));

        // The defaults live only in memory until a bind succeeds; putLastBind then writes the
        // whole list, defaults included, to the cache.
        if (mCachesList.isEmpty()) {
            mCachesList.add(new BindHistory("www.service.example"));
            mCachesList.add(new BindHistory("test.service.example"));
            mCachesList.add(new BindHistory("192.168.1.137:8500"));
        }
        $(mListView).adapter(mAdapter = new BindHistoryAdapter(mCachesList));

        $(R.id.bind_service_address).text(mCaches.getString(KEY_BIND_LAST, ""));
    }

    @BindClick({R.id.faa_bind_single, R.id.afl_search})
    public void onClick(View view) {
        // Both the bind button and the search control read the typed address; blank or
        // whitespace-only input only shows a toast.
        String url = $(R.id.bind_service_address).text().trim();
        if (!TextUtils.isEmpty(url)) {
            doBindService(url);
        } else {
            makeToastShort("请输入服务器地址");
        }
    }

    @BindItemClick
    public void onItemClick(int position) {
        // Switching servers while logged in ends the session, so the user must confirm; cancelling
        // leaves both the login and the server unchanged.
        if (App.app().isUserLoggedIn()) {
            $.dialog(getContext()).showDialog("注销提示",
                    "您已经登陆，切换服务器会自动退出登陆，确定要切换服务器吗？",
                    "取消", null, "切换", (dialog, which) -> {
                        App.app().logout();
                        doBindService(mAdapter.get(position).url);
                    });
        } else {
            doBindService(mAdapter.get(position).url);
        }
    }

    protected void doBindService(String url) {
        try {
            Network.bindService(url.startsWith("http") ? url : "https://" + url);
            Network.updateService();
            // The result is set and finish is requested before the address is recorded, so saving
            // history, the toast and the event still run after finish.
            setResultOk("EXTRA_RESULT", true);
            finish();
            putLastBind(url);
            makeToastShort("绑定成功");
            postEvent(new ServiceChangedEvent());
        } catch (Throwable e) {
            // Any Throwable from the steps above lands here and is reported as an invalid address,
            // together with the exception.
            makeToastShort("服务器地址无效", e);
        }
    }

    /**
     * Records url as typed, without the https prefix. Every entry whose url matches it (compared
     * with TextUtils.equals) gets the current time; if none matches, a new entry is appended. The
     * whole list and the last address are then written to the cache.
     */
    private void putLastBind(String url) {
        // Guards against a null list, for example when this is called before onViewCreated has
        // loaded the cache.
        if (mCachesList == null) {
            mCachesList = new ArrayList<>();
        }
        boolean found = false;
        for (BindHistory history : mCachesList) {
            if (TextUtils.equals(history.url, url)) {
                found = true;
                history.time = new Date();
            }
        }
        if (!found) {
            mCachesList.add(new BindHistory(url));
        }
        mCaches.putList(KEY_BIND_SERVICES, mCachesList);
        mCaches.put(KEY_BIND_LAST, url);
    }

    class BindHistoryAdapter extends AfListAdapter<BindHistory> {

        BindHistoryAdapter(List<BindHistory> datas) {
            super(datas);
        }


        @Override
        public ItemViewer<BindHistory> newItemViewer(int viewType) {
            // Each row uses the platform's simple_list_item_1 layout, with its text bound from the
            // entry's url field.
            return new AfBindItemViewer<BindHistory>(android.R.layout.simple_list_item_1, "url", -1) {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    // The instanceof check guards the cast; a TextView root gets the app's content
                    // text size in pixels, a dark gray colour and a single line.
                    if (mLayout instanceof TextView) {
                        TextView mTextView = (TextView) mLayout;
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                AppBindServiceFragment.this.getResources().getDimension(com.valnora.R.dimen.dimenTextContent));
                        mTextView.setTextColor(AppBindServiceFragment.this.getResources().getColor(com.valnora.R.color.gray_dark));
                        mTextView.setSingleLine(true);
                    }
                }
            };
        }
    }
}
