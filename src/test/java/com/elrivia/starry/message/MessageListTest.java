/*
 * Checks the message list screen with a logged-in member and with no member. setUp loads the
 * paid-member data with no edits and then logs out, so each test picks its own login state.
 */
package com.elrivia.starry.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.message.messagelist.MessageListActivity;
import com.elrivia.starry.mine.MemberKit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the member's messages (nothing in the app starts this screen; it is started directly). */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Before
    public void setUp() throws Exception {
        MemberKit.paidData(db -> { });
        TestSupport.logout();
    }

    @Test
    public void listsTheMembersMessagesNewestFirst() {
        // Member 20170001 has two messages in the paid data. Row 0 must be the newest, with its
        // title in text1 and its body in text2.
        MemberKit.login("20170001", 1);
        Activity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.message_list_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("会员到期提醒", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("您的单月会员已于2026-06-30到期，续费后可继续预约。", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void withoutMemberShowsEmpty() {
        // With no member logged in, the list has nothing to show, so after settle the shared empty
        // view must be visible.
        Activity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dr_empty_view).getVisibility());
    }
}
