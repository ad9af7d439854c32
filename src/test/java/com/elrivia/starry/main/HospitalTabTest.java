/*
 * Tests the hospital tab, whose list starts with a header row, so each count is one more than the
 * number of hospitals. setUp restarts the server, loads the foundation data, opens the main screen
 * on tab 1 and keeps the list view. The foundation data holds the five areas that the area filter
 * offers. The tests cover paging on scroll, the area and level filters working together, the empty
 * view after an offline load, and a view rebuilt while its fragment stays.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.hospital.hospitaldetail.HospitalDetailActivity;
import com.elrivia.starry.main.book.HospitalListFragment;
import com.elrivia.starry.mine.MemberKit;
import com.elrivia.starry.widget.FilterView;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the hospital tab, paged 20 at a time, filtered by area and level. */
@RunWith(RobolectricTestRunner.class)
public class HospitalTabTest {
    private MainActivity main;
    /**
     * Reassigned after a detach and attach, because the rebuilt view holds a new RecyclerView.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        MainKit.reset(MainKit.DATA, null);
        MainKit.foundation();
        main = MainKit.main();
        main.navToFragment(1);
        list = main.findViewById(R.id.hospital_list_list);
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    /** Rows counted with the header row that leads the list. */
    private void rows(int count) {
        // After the count matches, the settle lets the new rows bind before names are read.
        TestSupport.waitFor(() -> MainKit.count(list) == count);
        MainKit.settle();
    }

    private String name(int position) {
        return ((TextView) MainKit.row(list, position).findViewById(R.id.hospital_item_name)).getText().toString();
    }

    @Test
    public void pagesOnScrollAndRowOpensDetail() {
        // The count of 21 is the header plus a first page of 20 hospitals.
        rows(21);
        assertEquals("申江第一人民医院", name(1));
        // Each feature is its own tag view, while the detail extra below joins the same features
        // with commas.
        assertEquals("心血管|消化|眼科|", MainKit.texts(MainKit.row(list, 1).findViewById(R.id.hospital_item_tag)));
        // Scrolling to the end triggers the next page. Idling 5 s lets the smooth scroll finish.
        // The count of 23 means the second page brought 2 hospitals.
        list.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        rows(23);
        assertEquals("徐汇儿童医院", name(22));

        MainKit.row(list, 1).performClick();
        Intent detail = MainKit.next(main, HospitalDetailActivity.class);
        assertEquals(1, detail.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0));
        assertEquals("申江第一人民医院", detail.getStringExtra(Constant.INTRO_LABEL_EXTRA));
        assertEquals("三级甲等", detail.getStringExtra(Constant.HOSPITAL_LEVEL_EXTRA));
        assertEquals("心血管,消化,眼科", detail.getStringExtra(Constant.HOSPITAL_FEATURE_EXTRA));

        MainKit.row(list, 0).performClick(); // the header goes to the doctor tab
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
    }

    @Test
    public void areaAndLevelFilters() {
        rows(21);
        FilterView area = main.findViewById(R.id.hospital_list_area_filter);
        FilterView level = main.findViewById(R.id.hospital_list_level_filter);
        assertEquals("全部区域", area.getText().toString());
        area.performClick();
        MainKit.pick(1); // 黄浦区
        // The count of 6 is the header plus five hospitals in this area.
        rows(6);
        assertEquals("黄浦区", area.getText().toString());
        assertEquals("黄浦外滩医院", name(3));

        level.performClick();
        MainKit.pick(1); // 三级甲等
        // The count of 3 is the header plus two hospitals that match both filters.
        rows(3);
        assertEquals("三级甲等", level.getText().toString());
        assertEquals("黄浦广慈医院", name(2));

        area.performClick();
        MainKit.pick(0); // 不限
        // Clearing the area keeps the level filter, so 8 hospitals remain across all areas.
        rows(9);
        assertEquals("全部区域", area.getText().toString());
        assertEquals("三级甲等", level.getText().toString());
    }

    /** A failed load shows the empty view until a load arrives; a hospital without features shows no tags. */
    @Test
    public void emptyViewUntilALoadArrivesAndNoStaleTags() {
        rows(21);
        // The empty view is looked up inside this fragment's own view, so a view with the same id
        // elsewhere cannot be found by mistake.
        View empty = MainKit.tab(main, HospitalListFragment.class).getView().findViewById(R.id.dr_empty_view);
        // The finally block restarts the server even if the wait fails, so the steps after it have
        // a network again. The edit strips the features of hospital 6, the hospital expected at
        // row 2.
        TestSupport.offline();
        try {
            main.findViewById(R.id.hospital_list_area_filter).performClick();
            MainKit.pick(1); // 黄浦区, with no network
            TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        } finally {
            TestSupport.restart(TestSupport.edited(MainKit.DATA, db -> MemberKit.find(db, "hospitals", "id", 6).remove("feature")));
        }
        main.findViewById(R.id.hospital_list_level_filter).performClick();
        MainKit.pick(1); // 三级甲等
        rows(3);
        // The successful load must hide the empty view again.
        assertEquals(View.GONE, empty.getVisibility());
        // its row is bound again from rows that showed other hospitals' tags
        assertEquals("黄浦广慈医院", name(2));
        // The holder was bound before with another hospital's tags, so binding must clear them
        // when this hospital has none.
        assertEquals("", MainKit.texts(MainKit.row(list, 2).findViewById(R.id.hospital_item_tag)));
    }

    /** A view made again while the fragment stays (detached, then attached) shows its own load. */
    @Test
    public void recreatedViewShowsItsOwnLoad() {
        rows(21);
        // Hospital 1 is renamed on the restarted server, so only a fresh load can show the new
        // name.
        TestSupport.restart(TestSupport.edited(MainKit.DATA, db -> MemberKit.find(db, "hospitals", "id", 1).addProperty("name", "申江新院")));
        FragmentManager fm = main.getSupportFragmentManager();
        HospitalListFragment tab = MainKit.tab(main, HospitalListFragment.class);
        // Detaching destroys the view but keeps the fragment; commitNow applies each step at once.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        list = main.findViewById(R.id.hospital_list_list);
        // Waits for the requests the rebuilt view started before the rows are counted.
        TestSupport.quiet();
        rows(21);
        assertEquals("申江新院", name(1));
    }
}
