/*
 * An event carrying the decoded result of a QR code scan.
 */
package cn.renvalor.study.event;

import com.google.zxing.Result;

public class QrCodeScanEvent {
    public Result result;

    public QrCodeScanEvent(Result result){
        this.result = result;
    }
}
