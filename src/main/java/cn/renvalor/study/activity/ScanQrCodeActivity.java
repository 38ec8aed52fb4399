/*
 * Shows a QR scanning screen and returns the decoded text to the caller under "EXTRA_RESULT" with
 * RESULT_OK. A decode also posts a QrCodeScanEvent that carries the full Result. When the
 * launching intent supplies a non-empty "EXTRA_DATA", that value is returned the same way after a
 * delay of 2000, with no scan needed.
 */
package cn.renvalor.study.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.app.R;
import cn.renvalor.study.event.QrCodeScanEvent;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.feature.AfIntent;
import com.andframe.task.AfDispatcher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.Result;

@BindLayout(R.layout.activity_scan_orcode)
@StatusBarPaddingType(Toolbar.class)
public class ScanQrCodeActivity extends CaptureActivity {

    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    String mDefault = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate. It fills mDefault from the optional extra, which stays ""
        // when the extra is absent, so the delayed shortcut is skipped.
        Injecter.doInject(this);
        if(!TextUtils.isEmpty(mDefault)){
            AfDispatcher.dispatch(() -> {
                AfIntent intent = new AfIntent();
                intent.put("EXTRA_RESULT", mDefault);
                setResult(RESULT_OK, intent);
                finish();
            },2000);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        AfIntent intent = new AfIntent();
        intent.put("EXTRA_RESULT", rawResult.getText());
        // The caller receives only the text, while subscribers to the event get the whole Result.
        postEvent(new QrCodeScanEvent(rawResult));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void displayFrameworkBugMessageAndExit() {
        super.displayFrameworkBugMessageAndExit();
    }
}
