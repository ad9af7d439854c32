/*
 * Covers the comment screens. It checks a doctor's comment list loaded past its first page, a list
 * whose request fails while offline, and a comment written for an order and then opened in its
 * detail screen. The paging test adds 22 copies of a seed comment, so the list needs more than one
 * load. The edit test listens for the COMMENT_FINISH local broadcast to see a successful send
 * announced, then reads the comment back through an intent made from the same order extras.
 */
package com.elrivia.starry.doctor;

import static com.elrivia.starry.doctor.DoctorKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.doctor.comment.commentdetail.DoctorCommentDetailActivity;
import com.elrivia.starry.doctor.comment.commentedit.DoctorCommentEditActivity;
import com.elrivia.starry.doctor.comment.doctorcommentlist.DoctorCommentListActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.mine.MemberKit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.techery.properratingbar.ProperRatingBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 10-12: a doctor's comments (every page), writing a comment on an order and reading it back. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCommentTest {
    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void commentListShowsEveryPage() throws Exception {
        // Each copy of the second seed comment gets its own id, c0 to c21, so the copies are
        // separate comments; the row counts of 20 and 25 below follow from these 22 extra
        // comments.
        MainKit.reset(MainKit.DATA, db -> {
            JsonArray comments = db.getAsJsonArray("comments");
            for (int i = 0; i < 22; i++) {
                JsonObject c = MemberKit.copy(comments.get(1).getAsJsonObject());
                c.addProperty("id", "c" + i);
                comments.add(c);
            }
        });
        Activity detail = DoctorKit.detail(1);
        Activity list = DoctorKit.follow(DoctorKit.click(detail, detail.findViewById(R.id.doctor_detail_comment_list), DoctorCommentListActivity.class));
        // The first load is expected to show 20 rows.
        RecyclerView rows = DoctorKit.rows(list, R.id.doctor_comment_list_list, 20);
        assertEquals("139****1234", text(MainKit.row(rows, 0), R.id.doctor_comment_item_mobile));
        // Scrolling to the end makes the list load its next page, which brings the total to 25.
        TestSupport.scrollToEnd(rows);
        DoctorKit.rows(list, R.id.doctor_comment_list_list, 25);
        // Row 24 is the last row, and the comment on it is the oldest one.
        assertTrue(text(MainKit.row(rows, 24), R.id.doctor_comment_item_content).startsWith("王医生非常耐心")); // the oldest
    }

    @Test
    public void commentListStopsLoadingWhenTheRequestFails() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        Activity detail = DoctorKit.detail(1);
        Intent comments = DoctorKit.click(detail, detail.findViewById(R.id.doctor_detail_comment_list), DoctorCommentListActivity.class);
        // The server goes offline after the list's intent is captured and before the list starts,
        // so only the list's own request fails.
        TestSupport.offline();
        try {
            Activity list = DoctorKit.follow(comments);
            TestSupport.quiet();
            MainKit.settle();
            // The refresh indicator must be off after the failed request, not left spinning.
            assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.doctor_comment_list_refresh)).isRefreshing());
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void commentOnAnOrderIsSentOnceCompleteAndThenShown() throws Exception {
        MainKit.reset(MainKit.PAID, null);
        MainKit.login("20170001", 1);
        // A one-element array lets the anonymous receiver set the flag that the waits below read.
        boolean[] finished = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter(Constant.COMMENT_FINISH));
        // extras as the order list's "去评价" sends them; 1000000002 is visited and not yet commented
        Intent order = new Intent(RuntimeEnvironment.getApplication(), DoctorCommentEditActivity.class)
                .putExtra(Constant.ORDER_ID_EXTRA, 1000000002L).putExtra(Constant.ORDER_DOCTOR_NAME_EXTRA, "周立新");
        // The edit screen is started straight from the order extras, without going through the
        // order list.
        Activity edit = MainKit.start(DoctorCommentEditActivity.class, order);
        assertEquals("周立新", text(edit, R.id.doctor_info_name));
        ((EditText) edit.findViewById(R.id.comment_edit_disease)).setText("高血压");
        ((ProperRatingBar) edit.findViewById(R.id.comment_edit_rating)).setRating(4);

        // no text yet: the server refuses, the screen stays and nothing is announced
        org.robolectric.shadows.ShadowToast.reset();
        shadowOf(edit).clickMenuItem(0);
        TestSupport.waitFor(() -> "请填写评价内容".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A refused send must neither finish the screen nor send the broadcast.
        assertFalse(edit.isFinishing() || finished[0]);

        ((EditText) edit.findViewById(R.id.comment_edit_content)).setText("复查很方便");
        shadowOf(edit).clickMenuItem(0);
        // A send that the server accepts must both send the broadcast and finish the screen.
        TestSupport.waitFor(() -> finished[0] && edit.isFinishing());

        // The order intent is copied and aimed at the detail screen, so that screen gets the same
        // order id and doctor name.
        DoctorCommentDetailActivity shown = MainKit.start(DoctorCommentDetailActivity.class,
                new Intent(order).setClass(RuntimeEnvironment.getApplication(), DoctorCommentDetailActivity.class));
        // Waits until the comment's content has been filled in before any field is read.
        TestSupport.waitFor(() -> !text(shown, R.id.comment_detail_content).isEmpty());
        assertEquals("复查很方便|就诊疾病：高血压", text(shown, R.id.comment_detail_content) + "|" + text(shown, R.id.comment_detail_disease));
        // The rating read back must be the 4 set on the edit screen.
        assertEquals(4, ((ProperRatingBar) shown.findViewById(R.id.comment_detail_rating)).getRating());
    }
}
