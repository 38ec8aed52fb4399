/*
 * Shows a numeric grade as a row of tier icons. Each view takes the largest tier weight (64, 16, 4
 * or 1) that still fits and subtracts it, so the row reads from the highest tier down. A
 * GradeIconCount is first folded into one number with the same weights.
 */
package cn.renvalor.study.module;

import android.view.View;
import android.widget.ImageView;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.user.GradeIconCount;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.module.AfViewModuler;

@BindLayout(R.id.mqg_layout)
public class ModuleUserGrade extends AfViewModuler {

    @BindView
    private ImageView[] mIvGrade;

    public void setGrade(int grade) {
        for (ImageView iv : mIvGrade) {
            iv.setVisibility(grade > 0 ? View.VISIBLE : View.GONE);
            if (grade <= 0) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                // Example with four views and grade 85: 64 leaves 21, 16 leaves 5, 4 leaves 1, and
                // 1 leaves 0, giving one icon of each tier. Views left after the grade reaches 0
                // are hidden, and grade left when the views run out is not shown.
                if (grade >= 64) {
                    grade -= 64;
                    iv.setImageResource(R.mipmap.ic_qq_grade_4);
                } else if (grade >= 16) {
                    grade -= 16;
                    iv.setImageResource(R.mipmap.ic_qq_grade_3);
                } else if (grade >= 4) {
                    grade -= 4;
                    iv.setImageResource(R.mipmap.ic_qq_grade_2);
                } else if (grade > 0) {
                    grade -= 1;
                    iv.setImageResource(R.mipmap.ic_qq_grade_1);
                }
            }
        }
    }

    public void setGrade(GradeIconCount gradeIconCount) {
        if (gradeIconCount != null) {
            int count = 0;
            // Lower counts carry upward through the weights: 4 stars add up to 4 and show as one
            // tier-2 icon. A null argument changes nothing.
            count += gradeIconCount.CrownCount * 64;
            count += gradeIconCount.SunCount * 16;
            count += gradeIconCount.MoonCount * 4;
            count += gradeIconCount.StarCount;
            setGrade(count);
        }
    }
}
