/*
 * Covers the event screens against seeded data. The paged event list opens a detail through its
 * row, a doctor114 link opens a detail directly, and the join button is either disabled or sends a
 * logged-out or lapsed user to login. The join form checks its fields and the server records a
 * join. Each test starts logged out, with 18 extra events copied from the fourth, so the list
 * needs a second page. byLink opens a detail from a link, joinForm presses its join button and
 * pre-fills phone and address, and field with fill set InfoEditLayout values inside a numbered
 * participant block.
 */
package com.elrivia.starry.event;

import static com.elrivia.starry.consult.FeatKit.clickStarts;
import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static com.elrivia.starry.consult.FeatKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Event;
import com.elrivia.starry.consult.FeatKit;
import com.elrivia.starry.event.eventdetail.EventDetailActivity;
import com.elrivia.starry.event.eventjoin.EventJoinActivity;
import com.elrivia.starry.event.eventlist.EventListActivity;
import com.elrivia.starry.widget.InfoDisplayLayout;
import com.elrivia.starry.widget.InfoEditLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7: event list, event detail (also from its doctor114 link) and joining an event. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * The toast expected whenever the join form is submitted with a required field left empty.
     */
    static final String INCOMPLETE = "信息未完整填写";

    @Before
    public void setUp() throws Exception {
        FeatKit.data(db -> {
            JsonArray events = db.getAsJsonArray("events");
            // Adds 18 copies of the event at index 3, with ids 100 to 117. The list then fills a
            // 20-row first page, and a second page brings it to 22.
            for (int i = 0; i < 18; i++) {
                // Each copy is parsed afresh from that event's JSON, so setting its id changes
                // only the copy.
                JsonObject copy = new Gson().fromJson(events.get(3), JsonObject.class);
                copy.addProperty("id", 100 + i);
                events.add(copy);
            }
        });
        // Tests start logged out and call FeatKit.login themselves when they need a member.
        TestSupport.logout();
    }

    static EventDetailActivity byLink(int id) {
        EventDetailActivity detail = FeatKit.start(EventDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("doctor114://event/" + id)));
        // The title is filled only once the event has loaded, so waiting on it means the detail's
        // views hold server data.
        TestSupport.waitFor(() -> text(detail, R.id.detail_title).length() > 0);
        return detail;
    }

    /** Opens the join form from the detail's join button and fills phone and address. */
    static EventJoinActivity joinForm(int eventId) {
        EventDetailActivity detail = byLink(eventId);
        EventJoinActivity form = FeatKit.start(EventJoinActivity.class,
                clickStarts(detail, detail.findViewById(R.id.detail_join), EventJoinActivity.class));
        // Phone and address are pre-filled so the tests vary only the participant fields.
        fill(form.findViewById(R.id.event_join_phone), "13800138000");
        fill(form.findViewById(R.id.event_join_address), "上海市静安区");
        return form;
    }

    /** The view id of participant block i. */
    static View field(Activity form, int i, int id) {
        // Participant blocks are the container's children in order, so i picks a block and id
        // picks a field inside it.
        return ((ViewGroup) form.findViewById(R.id.event_join_participants)).getChildAt(i).findViewById(id);
    }

    static void fill(View field, String value) {
        ((InfoEditLayout) field).setText(value);
    }

    @Test
    public void listRowOpensDetailAndJoinOpensForm() {
        Activity list = FeatKit.start(EventListActivity.class, null);
        // The first page shows 20 rows, and scrolling loads the last 2. One more scroll at the end
        // loads nothing and shows the no-more toast instead.
        RecyclerView rows = rows(list, R.id.event_list_list, 20);
        TestSupport.scrollToEnd(rows);
        rows(list, R.id.event_list_list, 22);
        TestSupport.scrollToEnd(rows);
        assertEquals("没有更多公告", ShadowToast.getTextOfLatestToast());
        assertEquals("糖尿病患者饮食指导课堂", text(row(rows, 1), R.id.event_title));
        // Row 1 and row 2 differ in status, so both status texts are checked.
        assertEquals("未结束", text(row(rows, 1), R.id.event_status));
        assertEquals("已结束", text(row(rows, 2), R.id.event_status));

        Intent next = clickStarts(list, row(rows, 1), EventDetailActivity.class);
        // Row 1 holds the event with id 2, and the list passes the whole Event parcel rather than
        // just its id.
        assertEquals(2, ((Event) next.getParcelableExtra(Constant.EVENT_EXTRA)).getId());
        EventDetailActivity detail = FeatKit.start(EventDetailActivity.class, next);
        assertEquals("糖尿病患者饮食指导课堂", text(detail, R.id.detail_title));
        assertTrue(text(detail, R.id.detail_content).contains("营养科医生现场指导糖尿病饮食搭配。"));
        // The row and the detail show the registration range in the same format.
        assertEquals("2026年12月15日 - 2027年02月28日", text(row(rows, 1), R.id.event_registration_time));
        assertEquals("2026年12月15日 - 2027年02月28日", text(detail, R.id.detail_time));
        assertTrue(detail.findViewById(R.id.detail_join).isEnabled());

        // Login happens after the detail is open, and the join button then starts the form instead
        // of login.
        FeatKit.login();
        Intent join = clickStarts(detail, detail.findViewById(R.id.detail_join), EventJoinActivity.class);
        assertEquals(2, join.getIntExtra(Constant.EVENT_ID_EXTRA, 0));
        // The form receives the event id and its current entry count, which is 12 before this test
        // joins anyone.
        assertEquals(12, join.getIntExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, 0));
    }

    @Test
    public void linkOpensDetailAndJoinIsGated() {
        // Event 3 is over, so its join button is disabled.
        EventDetailActivity closed = byLink(3);
        assertEquals("儿童视力免费筛查", text(closed, R.id.detail_title));
        assertFalse(closed.findViewById(R.id.detail_join).isEnabled());

        EventDetailActivity open = byLink(1);
        assertEquals("冬季心脑血管健康讲座", text(open, R.id.detail_title));
        // While logged out, join leads to login, and it still does after FeatKit.lapsed.
        clickStarts(open, open.findViewById(R.id.detail_join), MobileLoginActivity.class);
        FeatKit.lapsed();
        clickStarts(open, open.findViewById(R.id.detail_join), MobileLoginActivity.class);
    }

    @Test
    public void joinFormChecksFieldsAndServerRecordsTheJoin() {
        FeatKit.login();
        EventJoinActivity form = joinForm(2);
        // Event 2 gives the form 3 participant blocks.
        assertEquals(3, ((ViewGroup) form.findViewById(R.id.event_join_participants)).getChildCount());
        View submit = form.findViewById(R.id.event_join_btn);
        fill(field(form, 0, R.id.participant_name), "张三");
        // Each submit below leaves one field empty: first block 0's age, then block 1's age, then
        // the cleared address. All three get the same toast.
        submit.performClick();
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        fill(field(form, 0, R.id.participant_age), "40");
        fill(field(form, 1, R.id.participant_name), "李四");
        submit.performClick();
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        fill(field(form, 1, R.id.participant_age), "38");
        fill(form.findViewById(R.id.event_join_address), "");
        submit.performClick();
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        // After pending work has run, the form is still not finishing, so none of the incomplete
        // submits closed it.
        TestSupport.settle();
        assertFalse(form.isFinishing());

        fill(form.findViewById(R.id.event_join_address), "上海市静安区");
        // Tapping the gender field opens a picker, and option 1 sets the field.
        field(form, 1, R.id.participant_gender).performClick();
        FeatKit.pick(1);
        assertEquals("男", ((InfoDisplayLayout) field(form, 1, R.id.participant_gender)).getContent());
        submit.performClick();
        // A valid submit finishes the form after the server answers, so the test waits for it.
        TestSupport.waitFor(form::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        // The server counted both participants and refuses a second sign-up, which keeps the form.
        EventJoinActivity again = joinForm(2);
        // The new form shows 14 entries: the 12 before, plus the 2 participants just joined.
        assertEquals(14, again.getIntent().getIntExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, 0));
        fill(field(again, 0, R.id.participant_name), "张三");
        fill(field(again, 0, R.id.participant_age), "40");
        again.findViewById(R.id.event_join_btn).performClick();
        TestSupport.waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows only as a toast, with no dialog open and the form left running.
        assertNull(FeatKit.dialog());
        assertFalse(again.isFinishing());
    }
}
