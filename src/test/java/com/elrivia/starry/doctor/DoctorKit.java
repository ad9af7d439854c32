package com.elrivia.starry.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.doctor.doctorclinic.DoctorClinicActivity;
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity;
import com.elrivia.starry.main.MainKit;
import com.elrivia.starry.widget.InfoDisplayLayout;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the doctor, hospital and disease tests (server, login and waits come from MainKit). */
public final class DoctorKit {
    private DoctorKit() {
    }

    /** Starts the screen the intent names, as startActivity would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent next) throws Exception {
        return MainKit.start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Clicks the view and returns the intent of the screen it starts, checking its class. */
    public static Intent click(Activity from, View view, Class<?> expected) {
        view.performClick();
        MainKit.settle();
        return MainKit.next(from, expected);
    }

    /** Waits until the list holds count rows. */
    public static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        TestSupport.waitFor(() -> MainKit.count(list) == count);
        MainKit.settle();
        return list;
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof InfoDisplayLayout ? ((InfoDisplayLayout) v).getContent() : ((TextView) v).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks and returns the toast it shows. */
    public static String toastOf(View view) {
        ShadowToast.reset();
        view.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets answers from the server arrive for a while (real time). */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The doctor screen as a favourite or similar-doctor row opens it, once the server answered. */
    public static DoctorDetailActivity detail(int doctorId) {
        DoctorDetailActivity a = MainKit.start(DoctorDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorDetailActivity.class).putExtra(Constant.DOCTOR_ID_EXTRA, doctorId));
        TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.doctor_detail_clinic_layout)).getChildCount() > 1);
        return a;
    }

    /** The enabled booking buttons of the doctor screen's sessions. */
    public static List<TextView> bookButtons(Activity detail) {
        ViewGroup sessions = detail.findViewById(R.id.doctor_detail_clinic_layout);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < sessions.getChildCount(); i++) {
            TextView b = sessions.getChildAt(i).findViewById(R.id.clinic_confirm);
            if (b != null && b.getVisibility() == View.VISIBLE && b.isEnabled()) out.add(b);
        }
        return out;
    }

    /** Opens the booking form from the first "预约" session and waits for its time slot and defaults. */
    public static DoctorClinicActivity bookForm(Activity detail) throws Exception {
        TextView button = null;
        for (TextView b : bookButtons(detail)) if (button == null && b.getText().toString().equals("预约")) button = b;
        DoctorClinicActivity form = follow(click(detail, button, DoctorClinicActivity.class));
        View time = form.findViewById(R.id.doctor_clinic_clinic_time);
        TestSupport.waitFor(() -> time.getVisibility() != View.VISIBLE || !text(form, R.id.doctor_clinic_clinic_time).isEmpty());
        pause(500);
        return form;
    }
}
