/*
 * List adapter for MixtureResourceStudy entries in which each row's progress line depends on the
 * resource type ordinal. It shows a time length, page count, exercise count or test summary, or,
 * for an examination, its status, its pass result or a live countdown to its start. The row viewer
 * is also a Runnable: binding an examination with TestStatus 0 runs it once. It then re-posts
 * itself on the progress view every second until the start time passes, and at that point it marks
 * the model as started.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.java.AfDateFormat;

import java.util.Date;
import java.util.List;

public class ListCourseResourceAdapter extends AfListAdapter<MixtureResourceStudy> {

    @Override
    public ItemViewer<MixtureResourceStudy> newItemViewer(int viewType) {
        return new MixtureItem();
    }

    public ListCourseResourceAdapter(List<MixtureResourceStudy> list) {
        super(list);
    }

    @BindLayout(R.layout.fragment_detail_course_study_item)
    public static class MixtureItem extends AfItemViewer<MixtureResourceStudy> implements Runnable {
        @Override
        public void onBinding(MixtureResourceStudy model, int position) {
            // Cancels any countdown still pending for this viewer's previous model. Rows are
            // reused, so without this a countdown for an earlier exam could keep overwriting the
            // new row's text.
            $(R.id.course_item_progress).view().removeCallbacks(this);
            $(R.id.course_item_title).text(model.Name);
            $(R.id.course_item_from).text(model.FromName);
            $(R.id.course_item_type).text(model.getResType().remark);
            Integer colorOrange = com.valnora.R.color.colorOrange;
            Integer colorOrangeDark = com.valnora.R.color.colorOrangeDark;
            Integer id = R.id.course_item_progress;
            // Resets the color on each binding, because the exam branches set other colors on the
            // same reused view.
            $(id).textColorId(com.valnora.R.color.colorTextAssistant);
            switch (model.getResType().ordinal()) {
                case 1:
                    // A Percent above 0 adds a colored percentage after the length; for example,
                    // TimeLen 30 and Percent 45 show 30 minutes followed by 45%, while Percent 0
                    // shows only the minutes.
                    if (model.Percent > 0) {
                        $(id).html("%d分钟 <font color='#%s'>%d%%</font>",
                                model.TimeLen, colorOrangeDark, model.Percent);
                    } else {
                        $(id).text("%d分钟", model.TimeLen);
                    }
                    break;
                case 2:
                    if (model.Percent > 0) {
                        $(id).html("%d页 <font color='#%s'>%d%%</font>",
                                model.PageCount, colorOrangeDark, model.Percent);
                    } else {
                        $(id).text("%d页", model.PageCount);
                    }
                    break;
                case 4:
                    // A positive Count wins over Percent, so a test taken at least once shows its
                    // count and the average from getScore(), even when Percent is also set.
                    if (model.Count > 0) {
                        $(id).html("测试<font color='#%s'>%d</font>次，平均<font color='#%s'>%s</font>分",
                                colorOrange, model.Count, colorOrange, model.getScore());
                    } else if (model.Percent > 0) {
                        $(id).html("%d题 <font color='#%s'>%d%%</font>",
                                model.ExerCount, colorOrangeDark, model.Percent);
                    } else {
                        $(id).text("%d题目", model.ExerCount);
                    }
                    break;
                case 3:
                    if (model.Percent > 0) {
                        $(id).html("%d题 <font color='#%s'>%d%%</font>",
                                model.ExerCount, colorOrangeDark, model.Percent);
                    } else {
                        $(id).text("%d题", model.ExerCount);
                    }
                    break;
                case 5:  //考试
                    // TestStatus 0 starts the countdown through run() instead of writing text
                    // here; 1 and 2 show blue labels, 3 shows a dark red one, and 9 shows a result
                    // chosen by PassMode.
                    if (model.TestStatus == 0) {
                        //未开考
                        run();
                    } else if (model.TestStatus == 1) {
                        //开考
                        $(id).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (model.TestStatus == 2) {
                        //继续考试
                        $(id).text("继续考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (model.TestStatus == 3) {
                        //停止入场
                        $(id).text("停止入场").textColorId(com.valnora.R.color.colorRedDark);
                    } else if (model.TestStatus == 9) {
                        //已考
                        if (model.PassMode == -1) {
                            $(id).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        } else if (model.PassMode == 0) {
                            $(id).html("<font color='#%s'>%s</font>分<font color='#%s'>(未通过)</font>",
                                    colorOrange, model.getScore(), com.valnora.R.color.colorRed)
                                    .textColorId(com.valnora.R.color.colorTextAssistant);
                        } else if (model.PassMode == 1) {
                            $(id).html("<font color='#%s'>%s</font>分<font color='#%s'>(通过)</font>",
                                    colorOrange, model.getScore(), com.valnora.R.color.colorGreen)
                                    .textColorId(com.valnora.R.color.colorTextAssistant);
                        } else {
                            // Any PassMode other than -1, 0 and 1 is shown the same way as -1.
                            $(id).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        }
                    } else {
                        // Any other TestStatus is shown as its raw number in dark red.
                        $(id).text("未知状态:%d", model.TestStatus).textColorId(com.valnora.R.color.colorRedDark);
                    }
                    break;
                case 8:
                    $(id).text("");
                    break;
            }
        }

        @Override
        public void run() {
            // Only examinations are handled, and the start time is compared with the current time
            // on each tick.
            if(mModel.getResType() == ResourceType.ResTypeEnum.examination){
                if(mModel.getStartTestTime().after(new Date())){
                    // The countdown text is rebuilt from the start time on every tick rather than
                    // from a stored remainder.
                    Date startTestTime = mModel.getStartTestTime();
                    $(R.id.course_item_progress)
                            .html("距离开考：<font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, AfDateFormat.formatCountdownToSecond(startTestTime))
                            .textColorId(com.valnora.R.color.colorTextAssistant);
                    // Re-posts itself every 1000 ms. The loop ends when the start time has passed,
                    // mModel is no longer an examination or the row is bound again.
                    $(R.id.course_item_progress).view().postDelayed(this, 1000);
                } else {
                    // Setting TestStatus to 1 on the model itself means later bindings of this
                    // entry take the status 1 branch directly instead of starting the countdown
                    // again.
                    mModel.TestStatus = 1;
                    //开考
                    $(R.id.course_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                }
            }
        }
    }
}
