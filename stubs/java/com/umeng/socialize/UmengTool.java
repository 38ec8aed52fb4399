// Stand-in for Umeng share (com.umeng.socialize): a debug aid that shows the app's package and the
// MD5 of its signing certificate, which the share platforms ask for.
package com.umeng.socialize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class UmengTool {
    public static void getSignature(Context context) {
        String md5 = "无";
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                    sb.append(String.format("%02x", b));
                }
                md5 = sb.toString();
            }
        } catch (Exception e) {
            md5 = e.toString();
        }
        new AlertDialog.Builder(context).setTitle("签名信息")
                .setMessage("包名：" + context.getPackageName() + "\n签名：" + md5)
                .setPositiveButton("关闭", null).show();
    }
}
