/*
 * Opens ExampleFrameFragment with EXTRA_MAIN set to 3 as soon as its view is created, then
 * finishes itself, so this page never stays on screen and only forwards to the shared frame.
 */
package cn.renvalor.study.fragment.index.mine.question;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_mine_question_collect)
@StatusBarPaddingType(Toolbar.class)
public class MineQuestionCollectFragment extends ApFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Hand over to the example frame and close this page
        startFragment(ExampleFrameFragment.class,"EXTRA_MAIN", 3);
        finish();
    }
}
