/*
 * Checks the notice screens: the list's paging, its row icons and pull-to-refresh, the row's
 * intent to the detail, and the detail's HTML content with its links. Before each test the first
 * notice's description is replaced with HTML holding two links, one doctor114 event link and one
 * http page, and the user is logged out. icon reports which mipmap the status image was created
 * from, so each notice type can be told apart by its resource.
 */
package com.elrivia.starry.info;

import static com.elrivia.starry.consult.FeatKit.clickStarts;
import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static com.elrivia.starry.consult.FeatKit.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.consult.FeatKit;
import com.elrivia.starry.event.eventdetail.EventDetailActivity;
import com.elrivia.starry.info.infodetail.InfoDetailActivity;
import com.elrivia.starry.info.infolist.InfoListActivity;
import com.elrivia.starry.webview.WebviewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-9: notices list, paged, and the notice detail with its links. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() throws Exception {
        // Only notice index 0 gets this description. The links test expects exactly these two
        // anchors as ClickableSpans.
        FeatKit.data(db -> db.getAsJsonArray("infos").get(0).getAsJsonObject().addProperty("description",
                "<p>元旦门诊安排。</p><p><a href=\"doctor114://event/2\">报名活动</a>"
                        + " <a href=\"http://localhost:8114/page/about\">门诊须知</a></p>"));
        TestSupport.logout();
    }

    static int icon(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from,
        // which the asserts compare with mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.info_list_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void noticesArePagedAndRowOpensDetail() {
        Activity list = FeatKit.start(InfoListActivity.class, null);
        RecyclerView rows = rows(list, R.id.info_list_list, 20);
        assertEquals("王建国医生12月25日停诊", text(row(rows, 1), R.id.info_list_title));
        assertEquals("2026-12-23 10:30", text(row(rows, 1), R.id.info_list_time));
        // Rows 0, 1 and 3 cover the three types, news, stop and info, each with its own icon.
        assertEquals(R.mipmap.ic_notice_stop, icon(row(rows, 1)));
        assertEquals(R.mipmap.ic_notice_news, icon(row(rows, 0)));
        assertEquals(R.mipmap.ic_notice_info, icon(row(rows, 3)));
        TestSupport.scrollToEnd(rows);
        // Scrolling loads 2 more rows, for 22. The next scroll at the end shows the no-more toast.
        rows(list, R.id.info_list_list, 22);
        TestSupport.scrollToEnd(rows);
        assertEquals("没有更多公告", ShadowToast.getTextOfLatestToast());
        // Pull-to-refresh reloads from the first page, bringing the list back to 20 rows.
        FeatKit.pullToRefresh(list.findViewById(R.id.info_list_refresh));
        rows(list, R.id.info_list_list, 20);

        Intent next = clickStarts(list, row(rows, 1), InfoDetailActivity.class);
        assertEquals(2, next.getIntExtra(Constant.INFO_ID_EXTRA, 0));
        // The intent carries an id and a type string, not a parcel. Type stop matches row 1's
        // icon.
        assertEquals("stop", next.getStringExtra(Constant.INFO_TYPE_EXTRA));
        InfoDetailActivity detail = FeatKit.start(InfoDetailActivity.class, next);
        TestSupport.waitFor(() -> text(detail, R.id.detail_title).length() > 0);
        assertEquals("王建国医生12月25日停诊", text(detail, R.id.detail_title));
        // The detail shows seconds, while the list row leaves them out.
        assertEquals("2026-12-23 10:30:00", text(detail, R.id.detail_time));
        // The content is trimmed because the rendered HTML adds whitespace around the paragraphs.
        assertEquals("王建国医生12月25日停诊。\n\n详情请咨询医院门诊服务台或拨打021-114。",
                text(detail, R.id.detail_content).trim());
        assertEquals("公告详情", detail.getSupportActionBar().getTitle());
        // The join button used on event details is hidden on a notice.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_join).getVisibility());
    }

    @Test
    public void detailLinksOpenThroughOpenUrl() {
        // The detail is started with only the id and type extras, without going through the list.
        Intent intent = new Intent().putExtra(Constant.INFO_ID_EXTRA, 1).putExtra(Constant.INFO_TYPE_EXTRA, "news");
        InfoDetailActivity detail = FeatKit.start(InfoDetailActivity.class, intent);
        TestSupport.waitFor(() -> text(detail, R.id.detail_title).length() > 0);
        TextView content = detail.findViewById(R.id.detail_content);
        Spanned html = (Spanned) content.getText();
        ClickableSpan[] links = html.getSpans(0, html.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // The first link, a doctor114 URI, is started as an ACTION_VIEW intent, and the manifest
        // resolves it to the event detail.
        links[0].onClick(content);
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, event.getAction());
        assertEquals("doctor114://event/2", event.getDataString());
        assertEquals(EventDetailActivity.class.getName(),
                detail.getPackageManager().resolveActivity(event, 0).activityInfo.name);

        // The http link instead starts the in-app web view, with the URL passed as an extra.
        links[1].onClick(content);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8114/page/about", web.getStringExtra(Constant.WEBVIEW_URL_EXTRA));
    }
}
