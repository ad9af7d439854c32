/*
 * Checks the home tab's clickable parts and what each click starts, using the stub server's paid
 * data set. Clicks are read back through Robolectric's record of started intents. MainKit.opens
 * clicks a view, idles the main looper for 300 ms and returns the class of the next started
 * activity, or null when the click stayed inside the main screen. A null result paired with a
 * pager index shows that a block switched tabs instead of opening a screen. The tests also cover a
 * banner deep link resolved through the manifest, member-gated blocks, and banner auto-paging
 * after a cancelled touch.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.account.signup.AccountSignupStep1Activity;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.common.data.Video;
import com.elrivia.starry.consult.consultlist.ConsultListActivity;
import com.elrivia.starry.disease.diseasefilter.DiseaseFilterActivity;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.event.eventlist.EventListActivity;
import com.elrivia.starry.info.infolist.InfoListActivity;
import com.elrivia.starry.magazine.magazinelist.MagazineListActivity;
import com.elrivia.starry.search.search.SearchActivity;
import com.elrivia.starry.video.videodetail.VideoDetailActivity;
import com.elrivia.starry.video.videolist.VideoListActivity;
import com.elrivia.starry.webview.WebviewActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the home tab's banner, featured videos and entry blocks. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Set by each test, because the opens helper clicks views inside this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The foundation load matters here: the inquiry link asserted below is built from the
        // stored inquiry url.
        MainKit.reset(MainKit.PAID, null);
        MainKit.foundation();
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    /**
     * The result is null when the click started no activity, which is how the in-place tab
     * switches are detected.
     */
    private String opens(int id) {
        return MainKit.opens(main, id);
    }

    @Test
    public void bannerVideosAndEntryBlocks() {
        main = MainKit.main();
        ViewPager banner = main.findViewById(R.id.home_content_banner);
        // The banner pages and the video blocks load asynchronously, so waiting on both keeps the
        // assertions below from racing either load.
        TestSupport.waitFor(() -> banner.getAdapter().getCount() == 3
                && MainKit.texts(main.findViewById(R.id.home_video_block_2)).equals("胃镜检查前要做哪些准备|"));
        assertEquals("高血压的日常管理|", MainKit.texts(main.findViewById(R.id.home_video_block_1)));

        // The pager's child at index 0 may hold any of the three pages, so the started url is
        // matched against all three ads.
        banner.getChildAt(0).performClick();
        String url = MainKit.next(main, WebviewActivity.class).getStringExtra(Constant.WEBVIEW_URL_EXTRA);
        assertTrue(url, url.matches("http://localhost:8114/page/ad[123]"));

        main.findViewById(R.id.home_video_block_2).performClick();
        Video video = MainKit.next(main, VideoDetailActivity.class).getParcelableExtra(Constant.VIDEO_EXTRA);
        assertEquals("胃镜检查前要做哪些准备", video.getTitle());

        // Blocks and screens are paired by index. The toolbar notice leads to the login screen
        // only because reset left nobody logged in.
        int[] blocks = {R.id.home_toolbar_search, R.id.home_toolbar_notice, R.id.home_disease_block, R.id.home_notice_block,
                R.id.home_video_more, R.id.home_event_block, R.id.home_magazine_block, R.id.home_consult_block};
        Class<?>[] screens = {SearchActivity.class, MobileLoginActivity.class, DiseaseFilterActivity.class, InfoListActivity.class,
                VideoListActivity.class, EventListActivity.class, MagazineListActivity.class, ConsultListActivity.class};
        for (int i = 0; i < blocks.length; i++) assertEquals(screens[i].getName(), opens(blocks[i]));

        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // The clinic block starts no activity; it moves the main pager to the doctor tab instead.
        assertNull(opens(R.id.home_clinic_block));
        assertEquals(2, pager.getCurrentItem());
        // The pager returns to the home tab before the next blocks are clicked.
        pager.setCurrentItem(0, false);

        // the inquiry link is the foundation's inquiry url with the device parameters
        main.findViewById(R.id.home_inquiry_block).performClick();
        // The userid parameter is empty because nobody is logged in.
        assertEquals("http://localhost:8114/page/inquiry?devicetype=2&devicetoken=&userid=",
                MainKit.next(main, WebviewActivity.class).getStringExtra(Constant.WEBVIEW_URL_EXTRA));

        main.findViewById(R.id.home_phone_block).performClick();
        // MainKit.dialog settles first and returns only a dialog that is still showing.
        AlertDialog phone = (AlertDialog) MainKit.dialog();
        assertEquals("请拨打021114", ((TextView) phone.findViewById(android.R.id.message)).getText().toString());
    }

    /** A banner ad with a doctor114 link opens its screen through the manifest's link filters. */
    @Test
    public void bannerDeepLinkOpensTheDoctor() throws Exception {
        // This second reset replaces setUp's data: the first ad's url becomes a custom-scheme link
        // to doctor 9.
        MainKit.reset(MainKit.DATA, db -> db.getAsJsonArray("ads").get(0).getAsJsonObject().addProperty("url", "doctor114://doctor/9"));
        main = MainKit.main();
        ViewPager banner = main.findViewById(R.id.home_content_banner);
        TestSupport.waitFor(() -> banner.getAdapter().getCount() == 3);
        // Every child is clicked because the child showing page 0 is not known. Only the
        // ACTION_VIEW intent is kept; the other ads' webview intents are drained and dropped.
        banner.setCurrentItem(0, false);
        MainKit.settle();
        for (int i = 0; i < banner.getChildCount(); i++) banner.getChildAt(i).performClick();
        Intent link = null;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) link = next;
        }
        assertEquals("doctor114://doctor/9", link.getDataString());
        // Resolving through the package manager proves the manifest's filter maps this link to the
        // doctor detail screen.
        ResolveInfo target = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(DoctorDetailActivity.class.getName(), target.activityInfo.name);
        // The detail screen is started with the link itself, so it must read the doctor id from
        // the data uri and load doctor 9.
        DoctorDetailActivity doctor = MainKit.start(DoctorDetailActivity.class, link);
        TestSupport.waitFor(() -> "周立新".equals(((TextView) doctor.findViewById(R.id.doctor_detail_name)).getText().toString()));
    }

    /** Join and member blocks: sign-up for a visitor or an unpaid member, the mine tab once activated. */
    @Test
    public void memberBlocksAreGatedByActivation() {
        main = MainKit.main();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        assertEquals(AccountSignupStep1Activity.class.getName(), opens(R.id.home_join_member));
        assertEquals(AccountSignupStep1Activity.class.getName(), opens(R.id.home_member_block));

        // MainKit.login stores the account and waits for the member info sync, so the block reads
        // the synced member type.
        MainKit.login("20170002", 3); // unpaid
        assertEquals(AccountSignupStep1Activity.class.getName(), opens(R.id.home_member_block));

        MainKit.login("20170001", 1); // paid
        // For a paid member both blocks start nothing and switch the pager to the mine tab. The
        // pager is set back to home in between so that the second switch is seen.
        assertNull(opens(R.id.home_join_member));
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        assertNull(opens(R.id.home_member_block));
        assertEquals(3, pager.getCurrentItem());
    }

    /** A touch that the banner's parent takes over ends with a cancel, not an up: paging goes on after it. */
    @Test
    public void bannerPagesOnAfterACancelledTouch() {
        main = MainKit.main();
        ViewPager banner = main.findViewById(R.id.home_content_banner);
        TestSupport.waitFor(() -> banner.getAdapter().getCount() == 3);
        int page = banner.getCurrentItem();
        long now = SystemClock.uptimeMillis();
        // The DOWN and CANCEL events share one timestamp, so the touch never ends with an up
        // event.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        TestSupport.waitFor(() -> banner.getCurrentItem() != page); // the next page comes 3 s later
    }
}
