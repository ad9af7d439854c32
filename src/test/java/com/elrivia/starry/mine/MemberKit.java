package com.elrivia.starry.mine;

import static com.elrivia.starry.TestSupport.logout;
import static com.elrivia.starry.TestSupport.settle;
import static com.elrivia.starry.TestSupport.row;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.main.MainKit;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.function.Consumer;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the features-B tests: server data, member login, list rows and dialogs. */
public final class MemberKit {
    private MemberKit() {
    }

    /** Restarts the stand-in server on the paid-member data, first changed by edit. */
    public static void paidData(Consumer<JsonObject> edit) throws Exception {
        TestSupport.restart(TestSupport.edited(TestSupport.paidData(), edit));
    }

    /** Stores the account as the login screen does and waits for the member info sync. */
    public static void login(String memberNo, int type) {
        logout();
        MainKit.login(memberNo, type);
    }

    public static JsonObject find(JsonObject db, String name, String key, long value) {
        for (com.google.gson.JsonElement e : db.getAsJsonArray(name)) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) return e.getAsJsonObject();
        }
        throw new AssertionError(name + " " + value);
    }

    /** A copy of a data object, e.g. to add one more order. */
    public static JsonObject copy(JsonObject o) {
        return new Gson().fromJson(o, JsonObject.class);
    }

    public static Dialog dialog() {
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first view of the given class inside root. */
    public static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = child(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks row position of the list in the latest (bottom-sheet) dialog. */
    public static void pick(int position) {
        RecyclerView list = child(dialog().getWindow().getDecorView(), RecyclerView.class);
        row(list, position).performClick();
        settle();
    }
}
