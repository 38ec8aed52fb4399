/*
 * Shared static helpers and app-wide objects for the study app; $ subclasses this class to expose
 * them. Static fields are built once during class initialization in declaration order, so location
 * and update can use app, which is set above them. For network work, requireBody turns a missing
 * response body into a ServerException, and uploadTask chains uploadFiles for images and then
 * voices, returning server ids. The view helpers colour RoundTextView badges by status label, and
 * markAtAndEmoji turns message text into spans with emoticon images and highlighted @mentions.
 */
package cn.renvalor.study;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.renvalor.study.api.LocationService;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.AppLabel;
import cn.renvalor.study.app.AppLocationServiceGaoDe;
import cn.renvalor.study.app.AppStudyQueue;
import cn.renvalor.study.app.AppUpdateService;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.network.ImageCompressRequestBody;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.network.TeeStudyService;
import cn.renvalor.study.network.TeeStudyService2;
import cn.renvalor.study.network.TeeStudyService3;
import cn.renvalor.study.network.exception.ServerException;
import cn.renvalor.study.widget.emoji.DefQqEmoticons;
import cn.renvalor.study.widget.emoji.DefTtEmoticons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.valnora.AndPack;
import com.valnora.R;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class TeeStudy extends AndPack {
    public static final String EXTRA_PACK = "EXTRA_PACK";
    public static final String EXTRA_GROUP = "EXTRA_GROUP";

    public static final App app = App.app();
    public static final Random random = new Random();
    public static final AppStudyQueue queue = new AppStudyQueue();
    public static final AppLabel label = new AppLabel();
    /**
     * Brand and model joined by a hyphen, one string per device.
     */
    public static final String model = Build.BRAND + "-" + Build.MODEL;
    /**
     * Dates are serialized and parsed with this pattern only, so a server timestamp in another
     * layout fails to parse.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    public static final LocationService location = AppLocationServiceGaoDe.getInstance(app);
    public static final AppUpdateService update = (AppUpdateService) update();

    /**
     * A switch is on only when its metadata value is exactly the lowercase text "true"; a missing
     * key gives null, and "true".equals(null) is false.
     */
    public static final boolean shareApp = "true".equals(app.getMetaData("switch.share.app"));
    public static final boolean voiceGroup = "true".equals(app.getMetaData("switch.voice.group"));
    public static final boolean voiceOther = "true".equals(app.getMetaData("switch.voice.other"));

    /**
     * Not final, unlike the fields above, so these service references can be reassigned at
     * runtime.
     */
    public static TeeStudyService service = Network.service;
    public static TeeStudyService2 service2 = Network.service2;
    public static TeeStudyService3 service3 = Network.service3;


    /**
     * A null body covers both failed calls and successful calls with no content, and both throw. A
     * 404 with an error body gives "HTTP-404", then CRLF, then the error text; reading that text
     * with string() can itself throw IOException.
     */
    public static <T> T requireBody(Response<T> response) throws IOException {
        if (response.body() == null) {
            ResponseBody body = response.errorBody();
            if (body != null) {
                throw new ServerException(String.format("HTTP-%d\r\n%s", response.code(), body.string()));
            } else {
                throw new ServerException(String.format("HTTP-%d", response.code()));
            }
        }
        return response.body();
    }

    /**
     * A status code from 1 to 5 overrides state with the matching label, so 3 selects array[2].
     * Null, 0, negative values and anything above 5 leave state unchanged, and it is still styled.
     */
    public static void groupClockStatus(RoundTextView tv, String state, Integer status) {
        if (status != null && status > 0) {
            String[] array = new String[]{"正常", "迟到", "早退", "缺卡", "申假"};
            if (status - 1 < array.length) {
                state = array[status - 1];
            }
        }
        groupClockStatus(tv, state);
    }

    /**
     * The leave label alone gives a filled badge with white text, a press colour and clickability;
     * every other case is an outlined, transparent and non-clickable badge. Unknown text falls
     * back to the assistant text colour.
     */
    public static void groupClockStatus(RoundTextView tv, String text) {
        Context context = tv.getContext();
        RoundViewDelegate delegate = tv.getDelegate();
        if ("正常".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorBlueDark);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tv.setClickable(false);
        } else if ("迟到".equals(text) || "早退".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tv.setClickable(false);
        } else if ("缺卡".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorRed);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tv.setClickable(false);
        } else if ("请假".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            int pressColor = ContextCompat.getColor(context, R.color.colorOrangeDark);
            tv.setTextColor(Color.WHITE);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(color);
            delegate.setBackgroundPressColor(pressColor);
            tv.setClickable(true);
        } else {
            int color = ContextCompat.getColor(context, R.color.colorTextAssistant);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tv.setClickable(false);
        }
        // Empty or null text hides the badge without changing its text, but the styling above has
        // already been applied.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike groupClockStatus, this sets only the text and stroke colours and leaves background,
     * press colour and clickable state as they were.
     */
    public static void groupNamingStatus(RoundTextView tv, String text) {
        Context context = tv.getContext();
        RoundViewDelegate delegate = tv.getDelegate();
        if ("已到".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorBlueDark);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
        } else if ("未到".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorRed);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
        } else if ("请假".equals(text)) {
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
        } else {
            int color = ContextCompat.getColor(context, R.color.colorTextAssistant);
            tv.setTextColor(color);
            delegate.setStrokeColor(color);
        }
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public static void deleteImages(List<String> files) {
        // Deletes run one at a time inside the background task. A failure on one id is printed and
        // skipped, so the remaining ids are still attempted.
        task().builder().working(() -> query(files).foreach(file -> {
            try {
                requireBody(service3.deleteFile(file).execute()).parser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        })).post();
    }

    public static void deleteVoices(List<String> files) {
        // Each path becomes a File, and deletion happens as a side effect of passing File::delete
        // as the where predicate; the filtered result is not kept.
        query(files).map(File::new).where(File::delete);
    }

    public static void uploadFiles(Pager pager, List<String> files, String name
            , UploadFileType fileType, LoadSuccessHandler<List<String>> handler) {
        // Uploads run in order inside a task tied to pager, with a waiting message built from the
        // name. Each file is compressed into a multipart body tagged with fileType.value. The ids
        // are returned in input order, and an exception ends the loop, so later files are not
        // sent.
        task().builder(pager)
                .wait(pager, "上传" + name)
                .load(() -> {
                    List<String> result = new ArrayList<>();
                    for (String path : files) {
                        MultipartBody multipartBody = ImageCompressRequestBody.createMultipartBody(new File(path), fileType.value);
                        result.add(service3.upload(multipartBody).Id);
                    }
                    return result;
                }).loadSuccess(handler).post();
    }

    public interface UploadTaskHandler {
        void onHandler(List<String> images, List<String> voices);
    }

    /**
     * Images upload first; the voice upload starts only in the image success callback, so the two
     * uploads never overlap. The handler gets server ids in place of uploaded lists, while a null
     * or empty list is passed through unchanged. For example, 2 images and no voices call
     * handler(two image ids, voices).
     */
    public static void uploadTask(Pager pager, UploadFileType fileType, List<String> images, List<String> voices, UploadTaskHandler handler) {
        if (images != null && images.size() > 0) {
            uploadFiles(pager, images, "图片", fileType, ids -> {
                if (voices != null && voices.size() > 0) {
                    uploadFiles(pager, voices, "语音", fileType, sounds -> handler.onHandler(ids, sounds));
                } else {
                    handler.onHandler(ids, voices);
                }
            });
        } else if (voices != null && voices.size() > 0) {
            uploadFiles(pager, voices, "语音", fileType, sounds -> handler.onHandler(images, sounds));
        } else {
            handler.onHandler(images, voices);
        }
    }


    public static CharSequence markAtAndEmoji(TextView tv, CharSequence message) {
        if (message == null) {
            return null;
        }
        // Newlines become br tags because HTML parsing would collapse them. The cast lets spans be
        // added in place below.
        Spannable spanned = (Spannable) Html.fromHtml(message.toString().replace("\n", "<br/>"));
        // Emoticon images are sized to the TextView's font height so they line up with the text.
        int size = EmoticonsKeyboardUtils.getFontHeight(tv);
        spannableFilter(tv.getContext(), spanned, size);

        // Without UNICODE_CHARACTER_CLASS, \w matches only ASCII letters, digits and underscore,
        // so "hi @bob!" colours "@bob" (offsets 3 to 7) and an @ followed by non-ASCII text is not
        // coloured.
        Matcher m = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE).matcher(spanned);
        int color = App.app().getResources().getColor(R.color.colorOrange);
        while (m.find()) {
            spanned.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    /**
     * Each token from QqFilter is looked up in both emoticon tables, and a positive id from either
     * table replaces that range with an image. If both tables know the key, both images are
     * applied to the same range. A null matcher leaves the spannable untouched.
     */
    private static Spannable spannableFilter(Context context, Spannable spannable, int size) {
        Matcher matcher = QqFilter.getMatcher(spannable);
        if (matcher != null) {
            while (matcher.find()) {
                String key = matcher.group();
                int imageId = DefQqEmoticons.imageIdByKey(key);
                if (imageId > 0) {
                    QqFilter.emoticonDisplay(context, spannable, imageId, size, matcher.start(), matcher.end());
                }
                imageId = DefTtEmoticons.imageIdByKey(key);
                if (imageId > 0) {
                    QqFilter.emoticonDisplay(context, spannable, imageId, size, matcher.start(), matcher.end());
                }
            }
        }
        return spannable;
    }
}
