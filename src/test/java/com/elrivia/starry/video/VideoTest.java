/*
 * Tests the video list, the detail screen with its play gate, and the player under Robolectric.
 * setUp edits the paid-data fixture, logs out and builds the list with four rows. detail taps a
 * row and builds the detail screen from the intent it started, and play taps that screen's cover
 * and returns the player intent, or null when the gate refuses and shows a toast. The tests chain
 * these helpers and change the stored member between calls to check who may play which video.
 */
package com.elrivia.starry.video;

import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.AccountManager;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.mine.MemberKit;
import com.elrivia.starry.video.videodetail.VideoDetailActivity;
import com.elrivia.starry.video.videolist.VideoListActivity;
import com.elrivia.starry.video.videoplay.VideoPlayActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-25: video list, video detail with its play gate, and the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Built fresh by setUp for each test; detail reads the intents started from it.
     */
    Activity list;
    RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        MemberKit.paidData(db -> {
            // An empty openusertypes on index 1 makes that video playable without login, as
            // playGateFollowsOpenUserTypes checks.
            db.getAsJsonArray("videos").get(1).getAsJsonObject().addProperty("openusertypes", "");
            // Without its own hint, the video at index 3 makes the gate fall back to the generic
            // message.
            db.getAsJsonArray("videos").get(3).getAsJsonObject().remove("noauthhint");
        });
        TestSupport.logout();
        list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        rows = rows(list, R.id.videolist_list, 4);
    }

    /** Taps the row and opens the detail screen with the intent the row starts. */
    Activity detail(int position) {
        row(rows, position).performClick();
        // The assertion fails if the tap opened another screen, and a null intent would throw
        // here.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is ready for taps.
        return Robolectric.buildActivity(VideoDetailActivity.class, next).setup().get();
    }

    /** Taps the cover: the player's intent, or null with the toast. */
    static Intent play(Activity detail) {
        // Clearing toasts first stops a toast from an earlier call from satisfying the next
        // message check.
        ShadowToast.reset();
        detail.findViewById(R.id.video_detail_cover).performClick();
        // Null means the cover tap started nothing, which the tests read as the gate refusing.
        return shadowOf(detail).getNextStartedActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Looks up the id from the decor view, so views anywhere in the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void listOpensDetailWithDoctor() {
        View first = row(rows, 0);
        assertEquals("高血压的日常管理", text(first, R.id.video_item_title));
        assertEquals("05:25", text(first, R.id.video_item_time));

        Activity d = detail(0);
        assertEquals("高血压的日常管理", text(d, R.id.video_detail_title));
        assertEquals("王建国主任讲解家庭血压测量和用药注意事项。", text(d, R.id.video_detail_introduction));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.video_detail_keywords)).getChildCount());
        // The doctor's name arrives after the detail screen is built, so the test waits for it
        // before checking that the doctor layout shows and its progress view is gone.
        TestSupport.waitFor(() -> "王建国".equals(text(d, R.id.video_detail_doctor_name)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.video_detail_doctor_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.video_detail_doctor_progress).getVisibility());
        d.findViewById(R.id.video_detail_doctor_layout).performClick();
        assertEquals(DoctorDetailActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playGateFollowsOpenUserTypes() {
        // nobody logged in: the video's own hint, or the generic one; "" is open to everyone
        assertNull(play(detail(0)));
        assertEquals("开通会员后可观看完整视频", ShadowToast.getTextOfLatestToast());
        assertNull(play(detail(3)));
        assertEquals("该视频仅对会员开放", ShadowToast.getTextOfLatestToast());
        assertEquals(VideoPlayActivity.class.getName(), play(detail(1)).getComponent().getClassName());

        // an account stored but not (yet) activated: its type alone doesn't open video 1
        AccountManager.memberType = 3;
        assertNull(play(detail(0)));

        // paid telecom member (type -1): video 1 yes, video 3 ("1,3") no
        MemberKit.login("20170003", -1);
        assertEquals(VideoPlayActivity.class.getName(), play(detail(0)).getComponent().getClassName());
        assertNull(play(detail(2)));
        assertEquals("该视频仅对单月及3月会员开放", ShadowToast.getTextOfLatestToast());

        // paid single-month member (type 1): video 3 plays
        MemberKit.login("20170001", 1);
        Intent player = play(detail(2));
        // The player intent carries the third video's url, title and cover as string extras.
        assertEquals("http://localhost:8114/video/3.mp4", player.getStringExtra(Constant.VIDEO_URL_EXTRA));
        assertEquals("膝关节保护操", player.getStringExtra(Constant.VIDEO_TITLE_EXTRA));
        assertEquals("http://localhost:8114/img/video3.png", player.getStringExtra(Constant.VIDEO_COVER_EXTRA));
    }

    @Test
    public void playerStartsTheUrlAndReleasesOnPause() {
        Intent player = play(detail(1));
        // The controller is kept so the test can pause the activity later.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, player).setup();
        JCVideoPlayerStandard view = c.get().findViewById(R.id.video_player_view);
        assertEquals("http://localhost:8114/video/2.mp4", view.url);
        assertEquals("胃镜检查前要做哪些准备", view.titleTextView.getText().toString());
        // auto-start on a mobile network asks first
        ((android.app.AlertDialog) MemberKit.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(JCVideoPlayerStandard.CURRENT_STATE_PREPARING, view.currentState);
        // Pausing the activity returns the player to its normal state.
        c.pause();
        assertEquals(JCVideoPlayerStandard.CURRENT_STATE_NORMAL, view.currentState);
    }
}
