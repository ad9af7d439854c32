/*
 * Tests the member's order list and the order detail screen. Before login, each test edits the
 * paid-member data in one of three ways: more copied orders for paging, one order moved a week
 * ahead so it can be cancelled, or a new doctor at hospital 16 plus X cards for the QR rule.
 * openDetail clicks a row, checks the started intent and builds the detail activity from that
 * intent, so the detail screen sees exactly the extras the list sent. The cancel test reads the
 * order again from a fresh list to show the server's state changed.
 */
package com.elrivia.starry.mine;

import static com.elrivia.starry.TestSupport.row;
import static com.elrivia.starry.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.consult.FeatKit;
import com.elrivia.starry.mine.order.orderdetail.OrderDetailActivity;
import com.elrivia.starry.mine.order.orderdetail.QrCodeActivity;
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 14 and 15: my orders, paged, and the order detail with its cancel and QR rules. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Cancel confirmation text. The list passes it to the detail screen as an extra, and the
     * detail shows it in its confirm dialog.
     */
    static final String HINT = "确定要取消该预约吗？取消后号源将释放给其他患者。";

    @Before
    public void setUp() {
        // Each test logs in itself after changing the data, so a session left by an earlier test
        // is cleared first.
        TestSupport.logout();
    }

    static Activity orderList() {
        return Robolectric.buildActivity(MineOrderListActivity.class).setup().get();
    }

    /** Clicks a row of my orders and opens the detail screen with the intent it starts. */
    static OrderDetailActivity openDetail(Activity list, RecyclerView rows, int position) {
        row(rows, position).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersArePagedAndRowOpensDetail() throws Exception {
        MemberKit.paidData(db -> {
            JsonArray orders = db.getAsJsonArray("orders");
            // 22 copies of the first order, with ids 2000000000 to 2000000021, bring the member to
            // 25 orders: 20 on the first page and the other 5 after scrolling.
            for (int i = 0; i < 22; i++) {
                JsonObject copy = MemberKit.copy(orders.get(0).getAsJsonObject());
                copy.addProperty("orderid", 2000000000L + i);
                orders.add(copy);
            }
        });
        MemberKit.login("20170001", 1);

        Activity list = orderList();
        RecyclerView rows = rows(list, R.id.mine_order_list_list, 20);
        TestSupport.scrollToEnd(rows);
        rows(list, R.id.mine_order_list_list, 25);

        row(rows, 0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HINT, next.getStringExtra(Constant.ORDER_CANCEL_CONFIRM_EXTRA));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // Row 0 is the copy with the highest id, 2000000021. Every copy came from the first order,
        // so it shows that order's doctor.
        assertEquals("订单号：2000000021", text(detail, R.id.order_detail_id));
        assertEquals("王建国", text(detail, R.id.doctor_info_name));
    }

    /** 张三's orders, with 1000000002 moved to next week so it can be cancelled. */
    static Activity ordersWithOneNextWeek() throws Exception {
        // The date is set relative to today, so the order stays in the future, and cancellable,
        // whatever day the test runs.
        MemberKit.paidData(db -> MemberKit.find(db, "orders", "orderid", 1000000002L)
                .addProperty("date", LocalDate.now().plusDays(7).toString()));
        MemberKit.login("20170001", 1);
        return orderList();
    }

    @Test
    public void cancelsAfterConfirmDialog() throws Exception {
        Activity list = ordersWithOneNextWeek();
        // newest first: 1000000003 (cancelled), 1000000002 (next week), 1000000001 (visited)
        RecyclerView rows = rows(list, R.id.mine_order_list_list, 3);
        OrderDetailActivity detail = openDetail(list, rows, 1);
        View cancel = detail.findViewById(R.id.order_cancel_btn);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        AlertDialog confirm = (AlertDialog) MemberKit.dialog();
        assertEquals(HINT, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer dialog replaces the confirm dialog. Comparing against confirm keeps the wait
        // from ending while the confirm dialog is still the latest.
        TestSupport.waitFor(() -> MemberKit.dialog() instanceof AlertDialog && MemberKit.dialog() != confirm);
        assertEquals("预约已取消", ((TextView) MemberKit.dialog().findViewById(android.R.id.message)).getText().toString());

        // the server now lists it as cancelled, and it can't be cancelled again
        Activity again = orderList();
        RecyclerView rows2 = rows(again, R.id.mine_order_list_list, 3);
        // Row 1 is still order 1000000002, now with the cancelled status, and its detail hides the
        // cancel button.
        TestSupport.waitFor(() -> "已取消".equals(((TextView) row(rows2, 1).findViewById(R.id.order_item_order_status)).getText().toString()));
        assertEquals(View.GONE, openDetail(again, rows2, 1).findViewById(R.id.order_cancel_btn).getVisibility());
    }

    @Test
    public void qrCodeOnlyForXCardsAtHospital16Or180() throws Exception {
        MemberKit.paidData(db -> {
            // Doctor 99 is a copy of doctor 6 that differs only in its hospital. Order 1000000001
            // then uses it with an X card, while 1000000002 gets an X card but keeps its own
            // doctor.
            JsonObject doctor = MemberKit.copy(MemberKit.find(db, "doctors", "id", 6));
            doctor.addProperty("id", 99);
            doctor.addProperty("hospitalid", 16);
            db.getAsJsonArray("doctors").add(doctor);
            JsonObject order = MemberKit.find(db, "orders", "orderid", 1000000001L);
            order.addProperty("doctorid", 99);
            order.addProperty("medicalcardno", "X0099");
            MemberKit.find(db, "orders", "orderid", 1000000002L).addProperty("medicalcardno", "X0100");
        });
        MemberKit.login("20170001", 1);

        Activity list = orderList();
        RecyclerView rows = rows(list, R.id.mine_order_list_list, 3);
        // an X card at hospital 2: no QR; a past order: no cancel
        OrderDetailActivity other = openDetail(list, rows, 1);
        assertEquals(View.GONE, other.findViewById(R.id.order_patient_vcard).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.order_cancel_btn).getVisibility());

        OrderDetailActivity detail = openDetail(list, rows, 2);
        View vcard = detail.findViewById(R.id.order_patient_vcard);
        assertEquals(View.VISIBLE, vcard.getVisibility());
        vcard.performClick();
        Intent qr = shadowOf(detail).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        String url = qr.getStringExtra(Constant.QRCODE_URL_EXTRA);
        // The card number and the URL-encoded patient name are query parameters of the QR URL.
        assertTrue(url, url.contains("cardno=X0099&name=%E5%BC%A0%E4%B8%89"));
        // the card's QR code, drawn by the server the setting points at
        ImageView code = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get().findViewById(R.id.qrcode_image);
        // The image gets its drawable only after the answer arrives, so the test waits instead of
        // asserting at once.
        TestSupport.waitFor(() -> code.getDrawable() != null);
    }

    /** My orders that fail to load show the empty view, and a refresh that loads hides it again. */
    @Test
    public void failedLoadShowsTheEmptyView() throws Exception {
        MemberKit.paidData(db -> { });
        MemberKit.login("20170001", 1);
        // Offline is set before the list opens, so its first load fails. The finally block
        // restarts the server with the same data even if the wait fails.
        TestSupport.offline();
        Activity list;
        try {
            list = orderList();
            TestSupport.waitFor(() -> list.findViewById(R.id.dr_empty_view).getVisibility() == View.VISIBLE);
        } finally {
            MemberKit.paidData(db -> { });
        }
        // The refresh repeats the load against the restored server. Three orders appearing and the
        // empty view going back to GONE show that a successful refresh hides it.
        FeatKit.pullToRefresh(list.findViewById(R.id.mine_order_list_refresh));
        rows(list, R.id.mine_order_list_list, 3);
        assertEquals(View.GONE, list.findViewById(R.id.dr_empty_view).getVisibility());
    }

    /** Leaving the order while its cancel is on the way: no answer dialog pops up afterwards. */
    @Test
    public void leavingWhileCancelIsSentShowsNoDialog() throws Exception {
        Activity list = ordersWithOneNextWeek();
        row(rows(list, R.id.mine_order_list_list, 3), 1).performClick();
        ActivityController<OrderDetailActivity> detail =
                Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        detail.get().findViewById(R.id.order_cancel_btn).performClick();
        AlertDialog confirm = (AlertDialog) MemberKit.dialog();
        // The stand-in server answers one request at a time, so holding it keeps the cancel on the way.
        synchronized (TestSupport.server()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            detail.pause().stop().destroy();
        }
        // Once the lock is released the cancel can complete, and after quiet no dialog may be
        // showing, since the screen that would show it is destroyed.
        TestSupport.quiet();
        assertNull(MemberKit.dialog());
    }
}
