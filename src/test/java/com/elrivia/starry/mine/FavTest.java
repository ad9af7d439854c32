/*
 * Tests the favourite-doctor list in four cases: opening a doctor from a row, deleting by long
 * press, paging on scroll, and a delete that fails offline. setUp only logs out, and each test
 * sets its own server data through MemberKit.paidData before logging in. name reads a row's doctor
 * name and delete drives the long-press dialog, so both depend on the row and dialog layout.
 */
package com.elrivia.starry.mine;

import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.mine.fav.FavListActivity;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 17: favourite doctors, paged; a row opens the doctor, a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {
    @Before
    public void setUp() {
        TestSupport.logout();
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.doctor_item_name)).getText().toString();
    }

    /** Long-presses the row and picks "删除" in the dialog. */
    static void delete(RecyclerView list, int position) {
        row(list, position).performLongClick();
        // The long press must have opened a showing list dialog. Its first choice is expected to
        // be the delete entry, which is clicked by position 0.
        ListView choices = ((AlertDialog) MemberKit.dialog()).getListView();
        assertEquals("删除", choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getChildAt(0), 0, 0);
    }

    @Test
    public void rowOpensDoctorAndLongPressDeletes() throws Exception {
        MemberKit.paidData(db -> { });
        MemberKit.login("20170001", 1);
        Activity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
        RecyclerView list = rows(a, R.id.fav_list_list, 2);
        assertEquals("王建国", name(list, 0));
        assertEquals("周立新", name(list, 1));

        row(list, 0).performClick();
        Intent doctor = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), doctor.getComponent().getClassName());
        // The first favourite's doctor id is 1. It is read with a default of 0, so a missing extra
        // fails the check.
        assertEquals(1, doctor.getIntExtra(Constant.DOCTOR_ID_EXTRA, 0));

        delete(list, 0);
        // Deleting row 0 leaves one row, and the second doctor has moved up into position 0.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("周立新", name(list, 0));
        // the row that moved up deletes itself, not a stale position
        delete(list, 0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);

        // A fresh screen reads the list from the server again, so zero rows here shows the deletes
        // were stored there and not only removed from the adapter.
        Activity again = Robolectric.buildActivity(FavListActivity.class).setup().get();
        rows(again, R.id.fav_list_list, 0);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MemberKit.paidData(db -> {
            JsonArray favs = MemberKit.find(db, "members", "memberno", 20170001).getAsJsonArray("favs");
            // Adds favourites for doctors 2 to 22, except 9, with ids 102 and up: 20 new ones.
            // With the two already stored, the member has 22, so the first page shows 20 and
            // scrolling to the end loads the last 2.
            for (int doctor = 2; doctor <= 22; doctor++) {
                if (doctor != 9) favs.add(new com.google.gson.Gson().fromJson("{\"id\":" + (100 + doctor) + ",\"doctorid\":" + doctor + "}", com.google.gson.JsonObject.class));
            }
        });
        MemberKit.login("20170001", 1);
        Activity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
        RecyclerView list = rows(a, R.id.fav_list_list, 20);
        TestSupport.scrollToEnd(list);
        rows(a, R.id.fav_list_list, 22);
    }

    /** A delete that fails (no network) says so and keeps the row. */
    @Test
    public void failedDeleteSaysSoAndKeepsTheRow() throws Exception {
        MemberKit.paidData(db -> { });
        MemberKit.login("20170001", 1);
        Activity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
        RecyclerView list = rows(a, R.id.fav_list_list, 2);
        // The network goes off only after the list has loaded, so just the delete request fails.
        // The finally block restores the server for the next test.
        TestSupport.offline();
        try {
            delete(list, 0);
            TestSupport.waitFor(() -> "删除失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, list.getAdapter().getItemCount());
        } finally {
            TestSupport.server();
        }
    }
}
