package com.elrivia.starry.event;

import static com.elrivia.starry.consult.FeatKit.clickStarts;
import static com.elrivia.starry.consult.FeatKit.row;
import static com.elrivia.starry.consult.FeatKit.rows;
import static com.elrivia.starry.consult.FeatKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.elrivia.starry.event.eventjoin.EventParticipantLayout;
import com.elrivia.starry.event.eventlist.EventListActivity;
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

    @Before
    public void setUp() throws Exception {
        FeatKit.data(db -> {
            JsonArray events = db.getAsJsonArray("events");
            for (int i = 0; i < 18; i++) {
                JsonObject copy = new Gson().fromJson(events.get(3), JsonObject.class);
                copy.addProperty("id", 100 + i);
                events.add(copy);
            }
        });
        FeatKit.logout();
    }

    static EventDetailActivity byLink(int id) {
        EventDetailActivity detail = FeatKit.start(EventDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("doctor114://event/" + id)));
        TestSupport.waitFor(() -> text(detail, R.id.detail_title).length() > 0);
        return detail;
    }

    static void fill(View root, int id, String value) {
        ((InfoEditLayout) root.findViewById(id)).setText(value);
    }

    static void fill(Activity form, int id, String value) {
        ((InfoEditLayout) form.findViewById(id)).setText(value);
    }

    @Test
    public void listRowOpensDetailAndJoinOpensForm() {
        Activity list = FeatKit.start(EventListActivity.class);
        RecyclerView rows = rows(list, R.id.event_list_list, 20);
        FeatKit.scrollToEnd(rows);
        rows(list, R.id.event_list_list, 22);
        FeatKit.scrollToEnd(rows);
        assertEquals("没有更多公告", ShadowToast.getTextOfLatestToast());
        assertEquals("糖尿病患者饮食指导课堂", text(row(rows, 1), R.id.event_title));
        assertEquals("未结束", text(row(rows, 1), R.id.event_status));
        assertEquals("已结束", text(row(rows, 2), R.id.event_status));

        Intent next = clickStarts(list, row(rows, 1), EventDetailActivity.class);
        assertEquals(2, ((Event) next.getParcelableExtra(Constant.EVENT_EXTRA)).getId());
        EventDetailActivity detail = FeatKit.start(EventDetailActivity.class, next);
        assertEquals("糖尿病患者饮食指导课堂", text(detail, R.id.detail_title));
        assertTrue(text(detail, R.id.detail_content).contains("营养科医生现场指导糖尿病饮食搭配。"));
        assertEquals(text(row(rows, 1), R.id.event_registration_time), text(detail, R.id.detail_time));
        assertTrue(detail.findViewById(R.id.detail_join).isEnabled());

        FeatKit.login(FeatKit.PAID, 1);
        Intent join = clickStarts(detail, detail.findViewById(R.id.detail_join), EventJoinActivity.class);
        assertEquals(2, join.getIntExtra(Constant.EVENT_ID_EXTRA, 0));
        assertEquals(12, join.getIntExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, 0));
    }

    @Test
    public void linkOpensDetailAndJoinIsGated() {
        EventDetailActivity closed = byLink(3);
        assertEquals("儿童视力免费筛查", text(closed, R.id.detail_title));
        assertFalse(closed.findViewById(R.id.detail_join).isEnabled());

        EventDetailActivity open = byLink(1);
        assertEquals("冬季心脑血管健康讲座", text(open, R.id.detail_title));
        clickStarts(open, open.findViewById(R.id.detail_join), MobileLoginActivity.class);
        FeatKit.login(FeatKit.UNPAID, 3);
        clickStarts(open, open.findViewById(R.id.detail_join), MobileLoginActivity.class);
    }

    @Test
    public void joinFormChecksFieldsAndServerRecordsTheJoin() {
        FeatKit.login(FeatKit.PAID, 1);
        EventDetailActivity detail = byLink(2);
        EventJoinActivity form = FeatKit.start(EventJoinActivity.class,
                clickStarts(detail, detail.findViewById(R.id.detail_join), EventJoinActivity.class));
        ViewGroup blocks = form.findViewById(R.id.event_join_participants);
        assertEquals(3, blocks.getChildCount());
        EventParticipantLayout first = (EventParticipantLayout) blocks.getChildAt(0);
        EventParticipantLayout second = (EventParticipantLayout) blocks.getChildAt(1);
        View submit = form.findViewById(R.id.event_join_btn);

        fill(form, R.id.event_join_phone, "13800138000");
        fill(form, R.id.event_join_address, "上海市静安区");
        fill(first, R.id.participant_name, "张三");
        submit.performClick();
        assertEquals("信息未完整填写", ShadowToast.getTextOfLatestToast());
        fill(first, R.id.participant_age, "40");
        fill(second, R.id.participant_name, "李四");
        submit.performClick();
        assertEquals("信息未完整填写", ShadowToast.getTextOfLatestToast());
        FeatKit.settle();
        assertFalse(form.isFinishing());

        fill(second, R.id.participant_age, "38");
        second.getGenderView().performClick();
        FeatKit.pick(1);
        assertEquals("男", second.getGenderView().getContent());
        submit.performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        // The server counts both participants, and a second sign-up is refused.
        EventDetailActivity again = byLink(2);
        Intent join = clickStarts(again, again.findViewById(R.id.detail_join), EventJoinActivity.class);
        assertEquals(14, join.getIntExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, 0));
        EventJoinActivity form2 = FeatKit.start(EventJoinActivity.class, join);
        fill(form2, R.id.event_join_phone, "13800138000");
        fill(form2, R.id.event_join_address, "上海市静安区");
        ViewGroup blocks2 = form2.findViewById(R.id.event_join_participants);
        fill(blocks2.getChildAt(0), R.id.participant_name, "张三");
        fill(blocks2.getChildAt(0), R.id.participant_age, "40");
        form2.findViewById(R.id.event_join_btn).performClick();
        TestSupport.waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form2.isFinishing());
    }
}
