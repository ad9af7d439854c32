/*
 * Covers the member's comment screen, whose ViewPager holds a to-comment tab and a commented tab,
 * each a fragment with its own RecyclerView. tabList reaches a tab's fragment through the pager
 * adapter and returns its list once the list has an adapter; button reads one row's comment
 * button. The main test opens each tab's target screen. It then comments through the real editor
 * and checks that the order moves from the first tab to the second without reopening the screen.
 */
package com.elrivia.starry.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.doctor.comment.commentdetail.DoctorCommentDetailActivity;
import com.elrivia.starry.doctor.comment.commentedit.DoctorCommentEditActivity;
import com.elrivia.starry.mine.comment.MineCommentActivity;
import io.techery.properratingbar.ProperRatingBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 16: the two comment tabs, their row buttons and the reload on COMMENT_FINISH. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @Before
    public void setUp() throws Exception {
        MemberKit.paidData(db -> { });
        MemberKit.login("20170001", 1);
    }

    static RecyclerView tabList(Activity a, int tab) {
        ViewPager pager = a.findViewById(R.id.comment_viewpager);
        // The fragment's view must already exist for findViewById, so this is only used after
        // setup() has laid the activity out.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView list = f.getView().findViewById(R.id.mine_order_list_list);
        // The adapter is set once the tab's data arrives. settle then lets the rows bind before
        // callers read them.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.settle();
        return list;
    }

    static TextView button(RecyclerView list, int position) {
        return TestSupport.row(list, position).findViewById(R.id.order_item_comment);
    }

    @Test
    public void tabsOpenCommentScreensAndReloadAfterComment() {
        Activity a = Robolectric.buildActivity(MineCommentActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.comment_tabs);
        assertEquals("待评价", tabs.getTabAt(0).getText().toString());
        assertEquals("已评价", tabs.getTabAt(1).getText().toString());

        // not commented yet: the visited order 1000000002 -> the editor
        RecyclerView todo = tabList(a, 0);
        assertEquals(1, todo.getAdapter().getItemCount());
        // commented: 1000000001 -> the comment itself
        RecyclerView done = tabList(a, 1);
        assertEquals(1, done.getAdapter().getItemCount());
        // The commented row's button opens the detail screen with only the order id. The
        // to-comment row below also passes the doctor's name for the editor.
        assertEquals("查看评价", button(done, 0).getText().toString());
        button(done, 0).performClick();
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorCommentDetailActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1000000001L, show.getLongExtra(Constant.ORDER_ID_EXTRA, 0));

        assertEquals("去评价", button(todo, 0).getText().toString());
        button(todo, 0).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorCommentEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1000000002L, edit.getLongExtra(Constant.ORDER_ID_EXTRA, 0));
        assertEquals("周立新", edit.getStringExtra(Constant.ORDER_DOCTOR_NAME_EXTRA));

        // comment through the editor; its COMMENT_FINISH moves the order to the second tab
        Activity editor = Robolectric.buildActivity(DoctorCommentEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.comment_edit_disease)).setText("高血压");
        ((EditText) editor.findViewById(R.id.comment_edit_content)).setText("很耐心");
        ((ProperRatingBar) editor.findViewById(R.id.comment_edit_rating)).setRating(5);
        // Menu item 0 of the editor submits the comment, and the editor finishes on success.
        shadowOf(editor).clickMenuItem(0);
        TestSupport.waitFor(editor::isFinishing);
        // Both lists were fetched before commenting, so counts changing in place prove the open
        // screen reloaded on COMMENT_FINISH: 1 and 1 become 0 and 2.
        TestSupport.waitFor(() -> todo.getAdapter().getItemCount() == 0 && done.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tabsStillLoadAfterRecreation() {
        ActivityController<MineCommentActivity> c = Robolectric.buildActivity(MineCommentActivity.class).setup();
        tabList(c.get(), 0);
        // recreate rebuilds the activity and its fragments. tabList is called again on c.get()
        // because the old views belong to the destroyed instance, and each tab must still load its
        // one order.
        c.recreate();
        assertEquals(1, tabList(c.get(), 0).getAdapter().getItemCount());
        assertEquals(1, tabList(c.get(), 1).getAdapter().getItemCount());
    }
}
