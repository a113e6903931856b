/*
 * Loads the investor's inbox once, when the screen is created, and lists it in a RecyclerView.
 * getNotifications checks the connection, builds the request from the saved session's username and
 * password plus the service name, and posts it through RestClient while a progress dialog shows. A
 * reply with code 1 replaces the shared notifications array, which the inner adapter reads for
 * both its row count and each row's text. One TextView serves as both the offline message and the
 * empty-list label. The adapter must be attached before getNotifications runs, because the reply
 * calls notifyDataSetChanged on it.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Inbox of the account menu: the messages the advisor's server sent the investor (svc notiflist),
 * newest first, each with its title, body and date.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView rvNotifications;
    private TextView tvNoNotifications;
    /**
     * Starts as an empty array, so the adapter reports zero rows before any reply. A successful
     * reply replaces the whole array rather than adding to it.
     */
    private JSONArray notifications = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Inbox");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        rvNotifications = findViewById(R.id.rvNotifications);
        tvNoNotifications = findViewById(R.id.tvNoNotifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        // Attached here, before the request, so the reply's getAdapter() call has an adapter to
        // notify.
        rvNotifications.setAdapter(new NotificationsAdapter());

        getNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNotifications() {
        // When offline, the empty-state view takes the connection error text and no request is
        // sent, so the list stays empty.
        if (!NetworkUtil.isConnectedToInternet(this)) {
            tvNoNotifications.setText(getString(R.string.internet_connection_error));
            tvNoNotifications.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Each credential is added only when the session holds it. A missing key leaves that
        // parameter out of the request.
        if (SessionUtil.hasKey(this, "username"))
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password"))
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", URLConstants.NOTIFICATIONS);

        // Every callback path below dismisses this dialog first.
        Utility.showProgressDialog(this);
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Only code 1 counts as success for this service. Any other code, or a
                        // parse error, leaves the list as it was, which is empty on the first
                        // load.
                        if (jsonObject.getInt("code") == 1) {
                            notifications = jsonObject.getJSONArray("results");
                            rvNotifications.getAdapter().notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure to parse. For example, a reply with
                // "results": [] or with code 0 leaves length 0, so the label shows; ten results
                // hide it.
                tvNoNotifications.setVisibility(notifications.length() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                // Shows the label on a network failure without changing its text, so it shows
                // whatever text it currently holds.
                tvNoNotifications.setVisibility(View.VISIBLE);
            }
        }));
    }

    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

        @NonNull
        @Override
        public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            // The position indexes the same array that getItemCount measures. optString gives ""
            // for a missing field, so a row can show blanks but does not throw.
            JSONObject notification = notifications.optJSONObject(position);
            holder.tvTitle.setText(notification.optString("ntitle"));
            holder.tvBody.setText(notification.optString("nbody"));
            holder.tvDate.setText(notification.optString("ndate"));
        }

        @Override
        public int getItemCount() {
            return notifications.length();
        }

        /**
         * Looks up the three text views once per inflated row, so each rebind only sets text.
         */
        class NotificationViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvTitle;
            private final TextView tvBody;
            private final TextView tvDate;

            NotificationViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvBody = itemView.findViewById(R.id.tvBody);
                tvDate = itemView.findViewById(R.id.tvDate);
            }
        }
    }
}
