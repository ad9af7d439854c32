/*
 * Exercises the magazine screens: the three-column grid and its paging, and the action sheet a
 * cover opens. It also checks the reader started with an issue's page list, and the copy request
 * form with its enabling rules, the server's refusal of a repeat, a failed load and a form left
 * mid-request. setUp adds 20 copies of the third magazine, with ids 100 to 119, and logs out, so
 * the grid needs a second page. act is the shared path: tap a cover, pick action 0 or 1 from the
 * sheet, wait for the started intent and check its class.
 */
package com.elrivia.starry.magazine;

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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.MagazinePic;
import com.elrivia.starry.consult.FeatKit;
import com.elrivia.starry.magazine.magazinedemand.MagazineDemandActivity;
import com.elrivia.starry.magazine.magazinelist.MagazineListActivity;
import com.elrivia.starry.magazine.magazineread.MagazineReadActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-12: magazine grid with its action sheet, the reader and the copy request form. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

    @Before
    public void setUp() throws Exception {
        FeatKit.data(db -> {
            JsonArray magazines = db.getAsJsonArray("magazines");
            // 20 copies on top of the seeded issues make 23 in all: a 20-row first page and 3 more
            // after scrolling.
            for (int i = 0; i < 20; i++) {
                JsonObject copy = new Gson().fromJson(magazines.get(2), JsonObject.class);
                copy.addProperty("id", 100 + i);
                copy.addProperty("title", "旧刊" + i);
                magazines.add(copy);
            }
        });
        TestSupport.logout();
    }

    /** Taps a cover, picks an action of the sheet and returns the activity started, checking its class. */
    static Intent act(Activity list, RecyclerView grid, int position, int action, Class<?> next) {
        row(grid, position).performClick();
        FeatKit.pick(action);
        // The sheet must be closed once an action is picked.
        assertNull(FeatKit.dialog());
        // The next screen can start some time after the pick, so the test waits until an intent is
        // queued.
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent, so a later act call sees only the
        // screens it started itself.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static RecyclerView grid(Activity list) {
        // Every grid call waits for the 20-row first page before returning.
        return rows(list, R.id.magazine_list_list, 20);
    }

    @Test
    public void gridIsPagedAndReadOpensThePages() {
        FeatKit.login();
        Activity list = FeatKit.start(MagazineListActivity.class, null);
        RecyclerView grid = grid(list);
        // The grid is laid out in 3 columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("《名医导航》2026年第12期", text(row(grid, 0), R.id.item_magazine_title));
        TestSupport.scrollToEnd(grid);
        rows(list, R.id.magazine_list_list, 23);

        // Action 0 on cover 0 opens the reader, and its intent carries the issue's 4 page
        // pictures.
        Intent read = act(list, grid, 0, 0, MagazineReadActivity.class);
        ArrayList<MagazinePic> pics = read.getParcelableArrayListExtra(Constant.MAGAZINE_PICS_EXTRA);
        assertEquals(4, pics.size());
        assertEquals("http://localhost:8114/img/magazine1_p2.png", pics.get(1).getPic());

        Activity reader = FeatKit.start(MagazineReadActivity.class, read);
        // The reader's content view is the ViewPager itself, with one PhotoView page per picture.
        ViewPager pager = (ViewPager) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
    }

    @Test
    public void actionsNeedAnActivatedMember() {
        Activity list = FeatKit.start(MagazineListActivity.class, null);
        // While logged out, both actions lead to login, and after FeatKit.lapsed they still do.
        act(list, grid(list), 0, 0, MobileLoginActivity.class);
        act(list, grid(list), 0, 1, MobileLoginActivity.class);
        FeatKit.lapsed();
        act(list, grid(list), 0, 0, MobileLoginActivity.class);
        act(list, grid(list), 0, 1, MobileLoginActivity.class);
    }

    @Test
    public void demandNeedsNameAddressPhoneAndIsRecorded() {
        FeatKit.login();
        Activity list = FeatKit.start(MagazineListActivity.class, null);
        // Action 1 on cover 1 starts the request form for magazine id 2.
        Intent intent = act(list, grid(list), 1, 1, MagazineDemandActivity.class);
        assertEquals(2, intent.getIntExtra(Constant.MAGAZINE_ID_EXTRA, 0));
        MagazineDemandActivity form = FeatKit.start(MagazineDemandActivity.class, intent);
        View submit = form.findViewById(R.id.magazine_demand_btn);
        EditText name = form.findViewById(R.id.magazine_demand_name);
        EditText address = form.findViewById(R.id.magazine_demand_address);
        EditText phone = form.findViewById(R.id.magazine_demand_phone);
        ((EditText) form.findViewById(R.id.magazine_demand_postcode)).setText("200000");

        // Submit stays disabled until name, phone and address all hold text, and clearing any of
        // them disables it again. The postcode is already filled, so it does not decide the
        // button's state here.
        assertFalse(submit.isEnabled());
        name.setText("张三");
        phone.setText("13800138000");
        assertFalse(submit.isEnabled());
        address.setText("上海市静安区");
        assertTrue(submit.isEnabled());
        phone.setText("");
        assertFalse(submit.isEnabled());
        phone.setText("13800138000");

        submit.performClick();
        TestSupport.waitFor(form::isFinishing);
        // A successful request finishes the form and shows this toast.
        assertEquals("申请成功，杂志将在15个工作日内寄出", ShadowToast.getTextOfLatestToast());

        // A second request of the same issue is refused; the form stays open with the message.
        MagazineDemandActivity again = FeatKit.start(MagazineDemandActivity.class, intent);
        // All three fields get the same text, which is enough to enable submit. The server then
        // refuses because this issue was already requested.
        for (int id : new int[]{R.id.magazine_demand_name, R.id.magazine_demand_address, R.id.magazine_demand_phone}) {
            ((EditText) again.findViewById(id)).setText("13800138000");
        }
        again.findViewById(R.id.magazine_demand_btn).performClick();
        TestSupport.waitFor(() -> "您已申请过本期杂志".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FeatKit.dialog());
        assertFalse(again.isFinishing());
    }

    /** A grid that fails to load shows its empty view, and a refresh that loads hides it again. */
    @Test
    public void failedLoadShowsTheEmptyView() throws Exception {
        // With the server offline, the first load fails and the empty view appears.
        TestSupport.offline();
        Activity list;
        try {
            list = FeatKit.start(MagazineListActivity.class, null);
            TestSupport.waitFor(() -> list.findViewById(R.id.dr_empty_view).getVisibility() == View.VISIBLE);
        } finally {
            // setUp runs again in finally, whether or not the wait succeeded, before the refresh
            // that is expected to load.
            setUp();
        }
        FeatKit.pullToRefresh(list.findViewById(R.id.magazine_list_refresh));
        // grid waits for 20 rows, which shows the refresh loaded data.
        grid(list);
        assertEquals(View.GONE, list.findViewById(R.id.dr_empty_view).getVisibility());
    }

    /** Leaving the form while its request is on the way: the answer no longer acts on it. */
    @Test
    public void leavingWhileTheDemandIsSentShowsNothing() {
        FeatKit.login();
        Intent intent = new Intent().putExtra(Constant.MAGAZINE_ID_EXTRA, 1);
        // A controller is used so the test can drive pause, stop and destroy itself.
        ActivityController<MagazineDemandActivity> form = Robolectric.buildActivity(MagazineDemandActivity.class, intent).setup();
        for (int id : new int[]{R.id.magazine_demand_name, R.id.magazine_demand_address, R.id.magazine_demand_phone}) {
            ((EditText) form.get().findViewById(id)).setText("13800138000");
        }
        // Toasts are counted before the submit, and no new toast may appear once the form is gone.
        int toasts = ShadowToast.shownToastCount();
        // The stand-in server answers one request at a time, so holding it keeps a request on the way.
        synchronized (TestSupport.server()) {
            form.get().findViewById(R.id.magazine_demand_btn).performClick();
            form.pause().stop().destroy();
        }
        TestSupport.quiet();
        // After the answer has been let through, the toast count is unchanged, so the answer did
        // nothing on the destroyed form.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
