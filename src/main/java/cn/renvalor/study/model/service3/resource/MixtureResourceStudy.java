/*
 * Resource item in a study list, carrying progress, hour totals and examination state. startPager
 * routes examinations by TestStatus and PassMode and leaves other kinds to MixtureResource. The
 * getters format the floats with at most two decimals.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.fragment.examine.ExaminationNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;

import com.andframe.api.pager.Pager;

import java.text.DecimalFormat;
import java.util.Date;

public class MixtureResourceStudy extends MixtureResource {

    /**
     * 共学员人数
     */
    public int Count;

    /**
     * 共有多少进度
     */
    public int Percent;

    /**
     * 总共要求学习时长
     */
    public float TotalHour;

    /**
     * 要求学习时长
     */
    public float RequireHour;

    /**
     * 已学习时长
     */
    public float LearnHour;

    /**
     * 总共评分了分数
     */
    public float Score;

    /**
     * 考试状态。 0,未报名，1,继续考试，2，未开始考试，9,已完成考试
     */
    public int TestStatus;

    /**
     * 距离开始考试的秒数
     */
    public int SpaceTime;
    /**
     * Cached absolute start time, filled by the first getStartTestTime call.
     */
    public Date mStartTestTime = null;
    /**
     * 是否通过，-1：没通过，1通过，0,未批示
     */
    public int PassMode;

    /**
     * 时间长度
     */
    public int TimeLen;

    /**
     * 页数
     */
    public int PageCount;

    /**
     * 习题总数
     */
    public int ExerCount;

    /**
     * 文件类型名称
     */
    public String ResTypeName;

    /**
     * 文件出处
     */
    public String FromName;

    @Override
    public void startPager(Pager p, boolean... ext) {
        if (isExamination()) {
            // 考试状态。 0,未报名，1,继续考试，2，未开始考试，9,已完成考试
            if (TestStatus == 1 || TestStatus == 2) {
                // Status 1 or 2 opens the notes page with 2 as the deputy argument.
                p.startFragment(ExaminationNotesFragment.class, "EXTRA_DATA", Id, "EXTRA_DEPUTY", 2);
            } else if (TestStatus == 9 && PassMode >= 0) {
                p.startFragment(ExamineResultFragment.class, "EXTRA_DATA", Id);
            } else {
                p.makeToastShort("现在不能进入考试");
            }
        } else {
            super.startPager(p, ext);
        }
    }

    public Date getStartTestTime() {
        if (mStartTestTime == null) {
            // Computed once from the current clock: SpaceTime 90 gives now plus 90000 ms, and
            // later calls return that same moment even if SpaceTime changes.
            mStartTestTime = new Date(System.currentTimeMillis() + ((SpaceTime - 0) * 1000L));
        }
        return mStartTestTime;
    }

    public boolean isPass() {
        return PassMode == 1;
    }

    public String getScore() {
        // The "#.##" pattern drops trailing zeros, so 85.0 gives "85" and 85.5 gives "85.5".
        return new DecimalFormat("#.##").format(Score);
    }

    public String getTotalHour() {
        return new DecimalFormat("#.##").format(TotalHour);
    }

    public String getRequireHour() {
        return new DecimalFormat("#.##").format(RequireHour);
    }

    public String getLearnHour() {
        return new DecimalFormat("#.##").format(LearnHour);
    }
}
