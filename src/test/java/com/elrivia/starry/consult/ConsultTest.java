/*
 * Robolectric tests for the consult screens: the public list and its paging, the detail screen,
 * the editor's checks and sending, and the member's own list. setUp loads the default feature data
 * and logs out, so each test starts as a visitor and logs in through FeatKit when it needs a
 * member. Lists are read through rows() with an expected row count. Screens are chained by taking
 * the intent a click starts and building the next activity from it.
 */
package com.elrivia.starry.consult;

import static com.elrivia.starry.consult.FeatKit.clickStarts;
import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static com.elrivia.starry.consult.FeatKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.consult.consultdetail.ConsultDetailActivity;
import com.elrivia.starry.consult.consultedit.ConsultEditActivity;
import com.elrivia.starry.consult.consultlist.ConsultListActivity;
import com.elrivia.starry.consult.mineconsult.MineConsultActivity;
import com.elrivia.starry.widget.InfoDisplayLayout;
import com.elrivia.starry.widget.InfoEditLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: public consults, consult detail, writing a consult, my consults. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    @Before
    public void setUp() throws Exception {
        FeatKit.data(null);
        TestSupport.logout();
    }

    @Test
    public void publicConsultsArePagedByTenAndRowOpensDetail() {
        Activity list = FeatKit.start(ConsultListActivity.class, null);
        // The first page holds ten rows; scrolling to the end loads more, bringing the total to
        // twelve.
        RecyclerView rows = rows(list, R.id.consult_list_list, 10);
        assertEquals("心跳有时漏一拍", text(row(rows, 0), R.id.consult_title));
        assertEquals("心律失常", text(row(rows, 0), R.id.consult_disease));
        TestSupport.scrollToEnd(rows);
        rows(list, R.id.consult_list_list, 12);

        // The first row's detail must show its section, description and the doctor's answer.
        Intent next = clickStarts(list, row(rows, 0), ConsultDetailActivity.class);
        Activity detail = FeatKit.start(ConsultDetailActivity.class, next);
        assertEquals("心跳有时漏一拍", text(detail, R.id.consult_title));
        assertEquals("内科", text(detail, R.id.consult_section));
        assertEquals("偶尔感觉心跳停一下，持续几秒。", text(detail, R.id.consult_disease_desc));
        assertEquals("可能为早搏，建议做动态心电图检查后心内科复诊。", text(detail, R.id.consult_answer));
    }

    @Test
    public void listsStopLoadingWhenTheRequestFails() {
        FeatKit.login();
        // offline makes requests fail; the finally block calls TestSupport.server() even when an
        // assertion fails.
        TestSupport.offline();
        try {
            for (Class<? extends Activity> type : java.util.Arrays.asList(ConsultListActivity.class, MineConsultActivity.class)) {
                Activity list = FeatKit.start(type, null);
                // After the failed load settles, neither list may still show the refresh spinner;
                // the class name labels the failing case.
                TestSupport.quiet();
                TestSupport.settle();
                assertFalse(type.getSimpleName(), ((SwipeRefreshLayout) list.findViewById(R.id.consult_list_refresh)).isRefreshing());
            }
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void createButtonOpensEditorOnlyForActivatedMember() {
        Activity list = FeatKit.start(ConsultListActivity.class, null);
        // A visitor and a lapsed member both go to login; only after FeatKit.login() does the
        // button open the editor.
        clickStarts(list, list.findViewById(R.id.consult_create_btn), MobileLoginActivity.class);

        FeatKit.lapsed();
        clickStarts(list, list.findViewById(R.id.consult_create_btn), MobileLoginActivity.class);

        FeatKit.login();
        clickStarts(list, list.findViewById(R.id.consult_create_btn), ConsultEditActivity.class);
    }

    @Test
    public void editorChecksTitleThenDescription() {
        FeatKit.login();
        ConsultEditActivity edit = FeatKit.start(ConsultEditActivity.class, null);
        EditText title = edit.findViewById(R.id.consult_edit_title);
        EditText desc = edit.findViewById(R.id.consult_edit_desc);

        // Menu item 0 submits. An empty title is reported first and gets focus, then an empty
        // description is reported and its field gets focus.
        shadowOf(edit).clickMenuItem(0);
        assertEquals("请输入咨询标题", ShadowToast.getTextOfLatestToast());
        assertTrue(title.hasFocus());

        title.setText("头痛");
        shadowOf(edit).clickMenuItem(0);
        assertEquals("请输入病情描述", ShadowToast.getTextOfLatestToast());
        assertTrue(desc.hasFocus());

        // A blank title passes the form's check; the server refuses it, and the form stays usable.
        title.setText("  ");
        desc.setText("头痛三天");
        shadowOf(edit).clickMenuItem(0);
        TestSupport.waitFor(() -> "请填写标题".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FeatKit.dialog());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void sentConsultAppearsInMineConsult() {
        FeatKit.login();
        Activity mine = FeatKit.start(MineConsultActivity.class, null);
        // The member's own list starts with no rows.
        rows(mine, R.id.consult_list_list, 0);
        ConsultEditActivity edit = FeatKit.start(ConsultEditActivity.class,
                clickStarts(mine, mine.findViewById(R.id.consult_create_btn), ConsultEditActivity.class));
        ((EditText) edit.findViewById(R.id.consult_edit_title)).setText("夜里总是醒");
        ((EditText) edit.findViewById(R.id.consult_edit_desc)).setText("最近一个月凌晨三点醒来");
        ((InfoEditLayout) edit.findViewById(R.id.consult_edit_age)).setText("52");
        InfoDisplayLayout gender = edit.findViewById(R.id.consult_edit_gender);
        // Tapping gender opens a chooser; picking entry 1 sets male and leaves no dialog open.
        gender.performClick();
        FeatKit.pick(1);
        assertEquals("男", gender.getContent());
        assertNull(FeatKit.dialog());

        // Once the server accepts the consult, the editor finishes with the success toast. Pulling
        // to refresh then shows one row, and its detail holds the title and description that were
        // typed.
        shadowOf(edit).clickMenuItem(0);
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("提交成功，医生回复后可在我的咨询中查看", ShadowToast.getTextOfLatestToast());

        FeatKit.pullToRefresh(mine.findViewById(R.id.consult_list_refresh));
        RecyclerView rows = rows(mine, R.id.consult_list_list, 1);
        Intent next = clickStarts(mine, row(rows, 0), ConsultDetailActivity.class);
        Activity detail = FeatKit.start(ConsultDetailActivity.class, next);
        assertEquals("夜里总是醒", text(detail, R.id.consult_title));
        assertEquals("最近一个月凌晨三点醒来", text(detail, R.id.consult_disease_desc));
    }
}
