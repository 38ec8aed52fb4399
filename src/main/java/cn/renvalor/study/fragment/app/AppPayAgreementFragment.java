/*
 * Web page showing the user payment agreement. It sets mUrl from the app metadata key
 * url.resource.license and sets the title before delegating to the parent's onViewCreated, so both
 * are in place when the parent runs.
 */
package cn.renvalor.study.fragment.app;

import cn.renvalor.study.fragment.common.WebViewFragment;

import com.andframe.annotation.inject.InjectExtraInvalid;
import com.andframe.application.AfApp;

@InjectExtraInvalid("EXTRA_DATA")
public class AppPayAgreementFragment extends WebViewFragment {

    @Override
    public void onViewCreated() {
        mUrl = AfApp.get().getMetaData("url.resource.license");
        mTitle = "用户付费协议";
        super.onViewCreated();
    }
}
