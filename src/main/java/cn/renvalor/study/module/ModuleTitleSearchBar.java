/*
 * View module for a title search bar. It exposes the text of the bound query field and puts a
 * click handler on the bound search view that hides the soft keyboard once the click has been
 * handled. Both views are injected by annotation, so neither can be used before the module is
 * bound.
 */
package cn.renvalor.study.module;

import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfSoftInput;
import com.andframe.listener.SafeListener;
import com.andframe.module.AfViewModuler;

@BindLayout(R.id.mtsl_layout)
public class ModuleTitleSearchBar extends AfViewModuler {

    @BindView
    private EditText mEtQueryText;

    @BindView(R.id.mtsl_search)
    private View mBtSearch;

    public String getQueryText(){
        return mEtQueryText.getText().toString();
    }

    public void setQueryText(String text) {
        mEtQueryText.setText(text);
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        mBtSearch.setOnClickListener(new SafeListener(listener){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AfSoftInput.hideSoftInput(mEtQueryText);
            }
        });
    }
}
