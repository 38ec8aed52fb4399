/*
 * Opens ExampleFrameFragment with EXTRA_MAIN set to 4 as soon as its view is created, then
 * finishes itself; it differs from the collect page only by that value 4.
 */
package cn.renvalor.study.fragment.index.mine.question;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_mine_question_mistake)
@StatusBarPaddingType(Toolbar.class)
public class MineQuestionMistakeFragment extends ApFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Hand over to the example frame and close this page
        startFragment(ExampleFrameFragment.class,"EXTRA_MAIN", 4);
        finish();
    }
}
