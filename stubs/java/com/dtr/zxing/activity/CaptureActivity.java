// Stand-in for the zxing capture screen (com.dtr.zxing.activity): the camera that scans a QR code.
// There is no camera here; a code decoded elsewhere is handed to handleDecode, which a subclass
// overrides to take the scan, as the camera would hand it over.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends Activity {

    public void handleDecode(Result rawResult, Bundle bundle) {
        setResult(RESULT_OK);
        finish();
    }

    /** The camera could not be opened: says so and closes the screen. */
    protected void displayFrameworkBugMessageAndExit() {
        new AlertDialog.Builder(this).setMessage("相机打开出错，请稍后重试")
                .setPositiveButton("确定", (d, w) -> finish())
                .setOnCancelListener(d -> finish()).show();
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
