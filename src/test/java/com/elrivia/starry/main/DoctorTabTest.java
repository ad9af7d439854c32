/*
 * Drives the main screen's doctor tab against a freshly restarted stub server. Before each test
 * the login is cleared and the foundation data is loaded the way the splash loads it. After each
 * test every activity it started is destroyed. The single test filters the doctor list twice, once
 * through the confirm button and once through the keyboard's search action. It waits on adapter
 * counts because every load arrives asynchronously.
 */
package com.elrivia.starry.main;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the doctor tab's keyword box, by the confirm button and by the keyboard's search key. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTabTest {

    @Before
    public void setUp() throws Exception {
        // A null edit restarts the server on the data file unchanged, and the reset also logs out.
        MainKit.reset(MainKit.DATA, null);
        MainKit.foundation();
    }

    @After
    public void tearDown() {
        MainKit.destroyAll();
    }

    @Test
    public void keywordFiltersTheDoctorList() {
        MainActivity main = MainKit.main();
        // Index 2 is the third tab, the doctor tab, by the tab order checked in MainActivityTest.
        main.navToFragment(2);
        RecyclerView list = main.findViewById(R.id.doctor_list_list);
        EditText edit = main.findViewById(R.id.search_doctor_toolbar_edit);
        // The unfiltered first page holds 20 doctors, so the keyword search starts only after the
        // initial load has landed and cannot be overwritten by it.
        TestSupport.waitFor(() -> MainKit.count(list) == 20);

        // The padded spaces must not stop the match, because the next check expects two rows.
        edit.setText(" 糖尿病 ");
        main.findViewById(R.id.search_toolbar_confirm).performClick();
        TestSupport.waitFor(() -> MainKit.count(list) == 2);
        assertEquals("胡振宇", name(list, 0));
        assertEquals("郑凯", name(list, 1));

        edit.setText("唐磊");
        // This goes through the editor action listener instead of the confirm button, and it must
        // filter just the same.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> MainKit.count(list) == 1);
        assertEquals("唐磊", name(list, 0));
    }

    /**
     * MainKit.row scrolls the position into sight first, so the holder exists before its name view
     * is read.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) MainKit.row(list, position).findViewById(R.id.doctor_item_name)).getText().toString();
    }
}
