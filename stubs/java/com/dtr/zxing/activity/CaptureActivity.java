// Stand-in for the zxing capture screen (com.dtr.zxing.activity): the camera that scans a QR code.
// There is no camera here; a code decoded elsewhere is handed to handleDecode, which a subclass
// overrides to take the scan, as the camera would hand it over.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends Activity {

    /** In place of the camera preview: a dark screen that says there is no camera. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView preview = new TextView(this);
        preview.setBackgroundColor(Color.BLACK);
        preview.setTextColor(Color.GRAY);
        preview.setGravity(Gravity.CENTER);
        preview.setText("没有可用的相机");
        setContentView(preview);
    }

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
