package cn.renvalor.study.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.renvalor.study.model.database.DaoMaster;
import cn.renvalor.study.model.database.Region;
import cn.renvalor.study.model.database.RegionDao;
import cn.renvalor.study.util.AfSkipActivity;
import cn.renvalor.study.util.CharacterParser;
import cn.renvalor.study.util.QRCodeDecoder;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issues 6/7: the outside-service stand-ins answer "not done / unpaid"; own helpers do real work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutsideServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wechatPayIsAnsweredCancelledThroughTheEntryActivity() {
        IWXAPI api = WXAPIFactory.createWXAPI(app, "id", false);
        PayReq req = new PayReq();
        req.appId = req.partnerId = req.prepayId = req.nonceStr = req.timeStamp = req.sign = "x";
        req.packageValue = "Sign=WXPay";
        assertTrue(api.sendReq(req));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lib.wxpay.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        List<BaseResp> resps = new ArrayList<>();
        api.handleIntent(answer, new IWXAPIEventHandler() {
            public void onReq(BaseReq r) {
            }

            public void onResp(BaseResp r) {
                resps.add(r);
            }
        });
        assertEquals(BaseResp.ERR_USER_CANCEL, resps.get(0).errCode);
    }

    @Test
    public void alipayAnswersUnpaid() {
        assertEquals("6001", new PayTask(null).payV2("order", true).get("resultStatus"));
    }

    @Test
    public void shareReportsThatItDidNotHappen() {
        List<String> calls = new ArrayList<>();
        new ShareAction(null).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
            public void onStart(SHARE_MEDIA p) {
                calls.add("start");
            }

            public void onResult(SHARE_MEDIA p) {
                calls.add("result");
            }

            public void onError(SHARE_MEDIA p, Throwable t) {
                calls.add("error " + p);
            }

            public void onCancel(SHARE_MEDIA p) {
                calls.add("cancel");
            }
        }).share();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, error WEIXIN]", calls.toString());
    }

    @Test
    public void amapHandsOnTheDevicePositionOrAnError() {
        List<AMapLocation> got = new ArrayList<>();
        AMapLocationClient client = new AMapLocationClient(app);
        client.setLocationOption(new AMapLocationClientOption());
        client.setLocationListener(got::add);
        client.startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, got.get(0).getErrorCode());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        client.startLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        AMapLocation last = got.get(got.size() - 1);
        assertEquals(0, last.getErrorCode());
        assertEquals(114.3, last.getLongitude(), 1e-9);
        client.stopLocation();
    }

    @Test
    public void qrCodeAndPinyinAndRegionTable() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/q?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        assertEquals("https://example.org/q?id=7", QRCodeDecoder.syncDecodeQRCode(bitmap));
        assertEquals("zhangsanA", CharacterParser.getInstance().getSelling("张三A"));

        DaoMaster master = new DaoMaster(new DaoMaster.DevOpenHelper(app, "test-db", null).getWritableDatabase());
        RegionDao dao = master.newSession().getRegionDao();
        dao.insert(new Region("110000", "北京市", null, 1));
        assertEquals(1, dao.count());
        assertNotNull(dao.load("110000"));

        java.io.File file = new java.io.File(app.getFilesDir(), "a.pdf");
        assertTrue(file.createNewFile() || file.exists());
        AfSkipActivity.openFile(app, file);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(app.getPackageName() + ".provider", view.getData().getAuthority());
    }
}
