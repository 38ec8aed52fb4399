/*
 * Drives several app widgets inside a Robolectric activity and checks what each reports: the video
 * player's trial limit and full play, the emoji panel's insert and delete keys, the blur utility
 * on a two-tone bitmap, and the PDF renderer on a hand-written three-page file. Time moves only
 * through idle, which advances the paused main looper, so timed play is tested in looper time
 * rather than real time. The class runs under a plain Application and only the video test switches
 * to ApApp.
 */
package cn.renvalor.study.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.util.BlurBitmap;
import cn.renvalor.study.widget.emoji.DefEmoticons;
import cn.renvalor.study.widget.emoji.EmojiPanel;

import com.shockwave.pdfium.PdfRenderer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.valnora.application.ApApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;

/** The app's widgets over the library stand-ins: video player, emoji panel, blur, PDF renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibWidgetsTest {
    /**
     * A field initialiser, so each test method gets a new, set-up activity with its own test
     * instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the main looper's clock by ms and runs the work that falls due; idle(0) runs only
     * work already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    @Config(application = ApApp.class)
    public void videoTrialStopsAtItsLimitAndFullPlayEnds() throws Exception {
        GsyVideoPlayer player = new GsyVideoPlayer(activity);
        activity.setContentView(player);
        List<String> log = new ArrayList<>();
        // Each user event's name goes into the same log as the progress callbacks, which lets the
        // final check find AUTO_COMPLETE next to "ended 60000".
        player.setUserEventListener((event, data, result) -> log.add(event.name()));
        player.setProgressChangedListener(new VideoPlayer.ProgressListener() {
            public void onProgressChanged(int progress, long position, long duration) {}
            public void onPlayEnded(long duration) { log.add("ended " + duration); }
            public void onSeekTo(long position) {}
            public boolean onTryPlayEnded() { log.add("trial"); return true; }
        });
        // A 30000 ms trial limit; the 31 seconds of looper time below cross it.
        player.setTryPlayTimeLen(30_000);
        player.play("file:///sdcard/none.mp4", "title");
        // Real sleeps give work on other threads time while idle(0) runs anything posted to the
        // main looper; after 100 rounds, about 2 s, the loop stops and the assert below fails if
        // play has not started.
        for (int i = 0; i < 100 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(player.isPlaying());
        idle(31_000);
        assertTrue(log.contains("trial"));
        // When the trial ends the player is paused, not stopped: not playing, yet still
        // playing-or-paused, with the position back at 0.
        assertFalse(player.isPlaying());
        assertTrue(player.isPlayingOrPause());
        assertEquals(0, GSYVideoManager.instance().getCurrentPosition());

        // A limit of 0 lifts the trial, so resume plays on to the end of the file.
        player.setTryPlayTimeLen(0);
        player.resume();
        idle(20_000);
        // getLastPlayTime is read as whole seconds, and 20 s of looper time may give 19 or 20
        // depending on where the tick falls.
        assertTrue(GsyVideoPlayer.getLastPlayTime() >= 19 && GsyVideoPlayer.getLastPlayTime() <= 20);
        // 20 s plus 41 s of looper time runs past the 60000 ms duration that the ended callback
        // reports.
        idle(41_000);
        assertTrue(log.toString(), log.contains("ended 60000") && log.contains("AUTO_COMPLETE"));
        // After play has ended, getLastPlayTime reads -1.
        assertEquals(-1, GsyVideoPlayer.getLastPlayTime());
        player.destroy();
    }

    @Test
    public void emojiPanelInsertsAndDeletesEmoticons() {
        EmoticonsEditText edit = new EmoticonsEditText(activity);
        // setEditText links the panel's keys to this box; both go into one tree set as content
        // before any key is clicked.
        EmojiPanel panel = new EmojiPanel(activity, null);
        panel.setEditText(edit);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(edit);
        root.addView(panel);
        activity.setContentView(root);
        idle(100);
        EmoticonsFuncView pager = panel.findViewById(R.id.emoji_panel_icons);
        PageSetAdapter adapter = (PageSetAdapter) pager.getAdapter();
        // The panel holds four page sets; index 1 is the set whose first page is used below.
        assertEquals(4, adapter.getPageSetEntityList().size());
        PageSetEntity emoji = adapter.getPageSetEntityList().get(1);
        pager.setCurrentPageSet(emoji);
        idle(500);
        EmoticonPageEntity page = (EmoticonPageEntity) emoji.getPageEntityList().get(0);
        GridView grid = ((EmoticonPageView) page.getRootView()).getEmoticonsGridView();
        // The first page has 21 cells: positions 0 and 1 insert DefEmoticons.sEmojiArray[0] and
        // [1], and position 20, the last cell, deletes.
        assertEquals(21, grid.getAdapter().getCount());
        // Each click goes to a view built fresh by the adapter for that position, not to one
        // attached to the grid.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(DefEmoticons.sEmojiArray[0] + DefEmoticons.sEmojiArray[1], edit.getText().toString());
        grid.getAdapter().getView(20, null, grid).performClick();
        // Deleting removes the last emoji as a whole, leaving only the first.
        assertEquals(DefEmoticons.sEmojiArray[0], edit.getText().toString());
    }

    @Test
    public void blurBitmapBlursUnderTheOverColor() {
        Bitmap image = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // The left half, x 0 to 19, is opaque black and the right half, x 20 to 39, opaque white,
        // so column 19 sits on the edge.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 10; y++) image.setPixel(x, y, x < 20 ? 0xFF000000 : 0xFFFFFFFF);
        Bitmap blurred = BlurBitmap.blur(activity, image, 0);
        assertEquals(40, blurred.getWidth());
        // & 0xff keeps the blue channel; column 19 starts at 0, so a value strictly between 40 and
        // 215 shows the white side bled across the edge.
        int edge = blurred.getPixel(19, 5) & 0xff;
        assertTrue("edge " + edge, edge > 40 && edge < 215);
        // Column 0 lies 19 pixels from the edge and stays close to black.
        assertTrue((blurred.getPixel(0, 5) & 0xff) < 30);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfRendererCountsPagesAndMakesPageBookmarks() throws Exception {
        // A minimal PDF: three pages under one Pages node, the first two taking the inherited 595
        // by 842 media box and the third its own 842 by 595; ISO-8859-1 writes one byte per
        // character.
        File pdf = File.createTempFile("doc", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                    + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 595 842]>> endobj\n"
                    + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                    + "5 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 842 595]>> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
        }
        // The test runs with native graphics so the bitmap given to render holds the drawn pixels
        // checked below.
        PdfRenderer renderer = new PdfRenderer(activity);
        renderer.openFile(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        assertEquals(3, renderer.getPageCount());
        // There is one bookmark per page: the third has title 第3页 with the one-based number 3,
        // while getPageIdx is zero-based and gives 2.
        assertEquals("第3页", renderer.getBookmarks().get(2).getTitle());
        assertEquals(2, renderer.getBookmarks().get(2).getPageIdx());
        PdfRenderer.Page page = renderer.openPage(2);
        // The third page's own media box wins over the inherited one, so its width and height are
        // swapped against the first two.
        assertEquals(842f, page.getWidth(), 0);
        assertEquals(595f, page.getHeight(), 0);
        Bitmap bitmap = Bitmap.createBitmap(84, 60, Bitmap.Config.ARGB_8888);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page has no content, so rendering leaves white at (10, 10).
        assertEquals(0xFFFFFFFF, bitmap.getPixel(10, 10));
        renderer.close();
    }
}
