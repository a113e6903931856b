package com.fenvora.finnsys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.AppTest;

import org.robolectric.shadows.ShadowDialog;

/** Base of the portfolio and account screens' tests: a logged-in session and list reading. */
public abstract class PortfolioAreaTest extends AppTest {

    /** The keys a login of ravi.kumar saves (LoginRoutes), the advisor's and the view picked. */
    protected static void login(boolean individualView, String currentInvestorId) {
        save("username", "ravi.kumar");
        save("password", "Rk#2024");
        save("groupId", "501");
        save("investorId", "9001");
        save("currentInvestorId", currentInvestorId);
        save("individualPortfolioView", Boolean.toString(individualView));
        save("investorName", "Ravi Kumar");
        save("investorEmail", "ravi.kumar@mail.example");
        save("current_selected_user", "Ravi Kumar");
        save("secondaryInvestors", "[{\"invid\":\"9002\",\"invname\":\"Asha Kumar\",\"invemail\":\"asha.kumar@mail.example\"}]");
        save("arn", "112233");
        save("advisor_name", "Fenvora Wealth Advisors");
        save("COMPANY_WEBSITE", stub.origin());
    }

    /** The message of the dialog showing last, or "" (a progress dialog counts too). */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for a dialog whose message holds the text and returns the message. */
    protected static String waitForDialog(String part) {
        waitFor(() -> dialogText().contains(part));
        return dialogText();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The item view at a position of a list, laid out if it was not yet. */
    protected static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
