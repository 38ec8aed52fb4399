/*
 * Builds the form for creating or editing a group scan-sign entry around a single GroupPostScan.
 * Each form bar is seeded from a field of that model and writes the user's changes back to it
 * through its bind callback. Submitting validates the model, posts it to the service as a map,
 * then broadcasts GroupScanSignPostEvent so the list reloads, and closes.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.group.GroupScanSignPostEvent;
import cn.renvalor.study.model.service3.group.GroupPostScan;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.feature.AfJsoner;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_scan_panel)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanPanelFragment extends ApFragment {

    /**
     * One pattern serves both for what the date pickers display and for the strings stored in
     * StartTime and EndTime. Because formatter parses and formats with it, a stored time reads,
     * for example, like "… 08:30".
     */
    private static final String format = "yyyy-MM-dd HH:mm";
    private static final DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);

    @InjectExtra("EXTRA_DATA")
    private String mGroupId;

    /**
     * The extra is optional. When it is absent the inline default stays, giving an empty form.
     * When present, the injected model replaces the default and pre-fills the bars.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private GroupPostScan mPostScan = new GroupPostScan();

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // GroupId is always overwritten with the id from this screen's extra, including on a model
        // passed in for editing.
        mPostScan.GroupId = mGroupId;

        ApCommonBarBinder binder = new ApCommonBarBinder(this).setSmart(true);
        binder.text(R.id.scan_panel_name).verifyNoEmpty().value(mPostScan.Name)
                .bind((ApCommonBarBinder.CommonBind<String>)(binder1, value) -> mPostScan.Name = value);
        // Count is limited to 1–200 people and LoseTime to 1–1000 minutes. The range is enforced
        // by the binder.
        binder.number(R.id.scan_panel_count).range(1, 200).unit("人").value(mPostScan.Count)
                .bind((ApCommonBarBinder.CommonBind<Integer>)(binder1, value) -> mPostScan.Count = value);
        binder.number(R.id.scan_panel_span).range(1, 1000).unit("分钟").value(mPostScan.LoseTime)
                .bind((ApCommonBarBinder.CommonBind<Integer>)(binder1, value) -> mPostScan.LoseTime = value);
        binder.check(R.id.scan_panel_sign_in).value(mPostScan.IsNeedSignIn)
                .bind((ApCommonBarBinder.CommonBind<Boolean>)(binder1, value) -> mPostScan.IsNeedSignIn = value);
        binder.check(R.id.scan_panel_sign_out).value(mPostScan.IsNeedSignOut)
                .bind((ApCommonBarBinder.CommonBind<Boolean>)(binder1, value) -> mPostScan.IsNeedSignOut = value);
        // A null time leaves its picker empty. If a stored time does not match the pattern, parse
        // throws ParseException, and the remaining date setup and cross-checks in this block are
        // skipped. The submit buttons are still wired after the catch.
        try {
            ApCommonBarBinder.DateTimeBinder start = binder.datetime(R.id.scan_panel_start)
                    .format(format)
                    .value(mPostScan.StartTime == null ? null : formatter.parse(mPostScan.StartTime))
                    .bind((ApCommonBarBinder.CommonBind<Date>)(binder1, value) -> mPostScan.StartTime = formatter.format(value));
            ApCommonBarBinder.DateTimeBinder close = binder.datetime(R.id.scan_panel_close)
                    .format(format)
                    .value(mPostScan.EndTime == null ? null : formatter.parse(mPostScan.EndTime))
                    .bind((ApCommonBarBinder.CommonBind<Date>)(binder1, value) -> mPostScan.EndTime = formatter.format(value));

            // Both directions are registered, so changing either picker checks that start stays
            // before close.
            start.verifyBefore(close);
            close.verifyAfter(start);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        $(R.id.scan_panel_submit, com.lib.umeng.R.id.toolbar_right_txt).clicked(view -> submitTask());
    }

    private void submitTask() {
        // Nothing is sent unless check(this) passes.
        if (mPostScan.check(this)) {
            $.task().builder(this)
                    .wait(this, "提交")
                    .working(() -> $.requireBody($.service3.postGroupScanSign(AfJsoner.toMap(mPostScan))
                            .execute())
                            .parser())
                    .success(() -> {
                        // The event carries the submitted model, and the list fragment handles it
                        // by reloading.
                        postEvent(new GroupScanSignPostEvent(mPostScan));
                        finish();
                    }).post();
        }
    }

}
