/*
 * Tests CartActivity against the cart in stub.data. The cart loads into one ViewPager tab per
 * transaction type, and each tab's fragment lists its items with checkboxes, all checked when they
 * appear. Proceed hands the checked items to SelectInvestorActivity, to VideoKYCActivity when
 * GWNAME is empty, or a toast when none is checked. The delete menu removes the checked items on
 * the server and from the list, and a delete still pending when the cart closes must pass without
 * trouble. stub.data and stub are shared by the class, so tests that change them put them back in
 * a finally block.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.R;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every row of the list is laid out. */
@Config(qualifiers = "h2000dp")
public class CartActivityTest extends AppTest {

    /** Opens the cart as Dashboard and Account do and waits for getcart. */
    private CartActivity open() {
        // setup runs the activity through resume, but the pager's adapter is set only when the
        // getcart reply arrives, hence the wait.
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.cart_pager);
        waitFor(() -> pager.getAdapter() != null);
        return activity;
    }

    /** The page's fragment, shown and laid out. */
    private static Fragment page(CartActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.cart_pager);
        pager.setCurrentItem(position);
        // The test relies on getItem returning the fragment the pager shows, since it then waits
        // for that fragment's view.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        // A list with no adapter also counts as ready, so a page without items, such as the empty
        // cart's, doesn't time out.
        waitFor(() -> fragment.getView() != null && (((RecyclerView) fragment.getView().findViewById(R.id.cart_recycler)).getAdapter() == null
                || ((RecyclerView) fragment.getView().findViewById(R.id.cart_recycler)).getChildCount() > 0));
        return fragment;
    }

    /**
     * Only laid-out rows exist as child views, which is why the class asks for a tall screen; rows
     * come back in on-screen order.
     */
    private static List<String> rows(Fragment fragment, int id) {
        RecyclerView list = fragment.getView().findViewById(R.id.cart_recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return rows;
    }

    /**
     * Reads the server's cart at call time, so after a delete it shows what the server really
     * removed; only items whose INV_ID matches are kept.
     */
    private static List<Long> cartIds(int investorId) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement item : stub.data.getAsJsonArray("cart")) {
            if (item.getAsJsonObject().get("INV_ID").getAsInt() == investorId) {
                ids.add(item.getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }

    @Test
    public void cartShowsATabPerTypeAndProceedOpensSelectInvestor() throws Exception {
        SelectInvestorActivityTest.login(stub.origin());
        CartActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.cart_pager);
        // Four tabs, Purchase first and Switch at index 3; the redemption tab used below sits at
        // index 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Purchase", pager.getAdapter().getPageTitle(0));
        assertEquals("Switch", pager.getAdapter().getPageTitle(3));
        Fragment purchases = page(activity, 0);
        assertEquals(2, rows(purchases, R.id.target_scheme).size());
        assertTrue(rows(purchases, R.id.tvValue1).contains("Rs 10000"));
        assertTrue(rows(purchases, R.id.tvFolio).contains("New Folio will be created"));

        // No checkbox is touched first, yet both purchase rows are sent, so rows start out
        // checked.
        purchases.getView().findViewById(R.id.btn_next).performClick();
        Intent intent = waitForStart(activity);
        assertEquals(SelectInvestorActivity.class.getName(), intent.getComponent().getClassName());
        // The purchase tab sends sub-transaction type "N", both as an extra and in each selected
        // item.
        assertEquals("N", intent.getStringExtra("subTxnType"));
        assertEquals("Ravi Kumar", intent.getStringExtra("joint_names"));
        JSONArray selected = new JSONArray(intent.getStringExtra("selectedProducts"));
        assertEquals(2, selected.length());
        assertEquals("N", selected.getJSONObject(0).getString("sub_txn_type"));

        Fragment switches = page(activity, 3);
        assertEquals("Rs 20000", rows(switches, R.id.tvValue1).get(0));
        // Switch rows also fill in the new target scheme field.
        assertFalse(rows(switches, R.id.new_target_scheme).get(0).isEmpty());
    }

    @Test
    public void deleteRemovesTheCheckedItemsOnly() {
        SelectInvestorActivityTest.login(stub.origin());
        CartActivity activity = open();
        Fragment redemptions = page(activity, 2);
        assertEquals(2, rows(redemptions, R.id.tvValue1).size());
        assertTrue(rows(redemptions, R.id.tvValue1).contains("All Units"));
        // Uncheck the all-units redemption, delete the other one.
        RecyclerView list = redemptions.getView().findViewById(R.id.cart_recycler);
        // Only the all-units row is clicked, which unchecks it; the other redemption stays checked
        // and is the one deleted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("All Units".equals(((TextView) row.findViewById(R.id.tvValue1)).getText().toString())) {
                row.findViewById(R.id.cart_checkbox).performClick();
            }
        }
        shadowOf(activity).clickMenuItem(R.id.action_delete_cart);
        // The toast follows the deletecart reply, so the test waits before reading the server's
        // cart.
        waitFor(() -> "Product has been deleted from your cart successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // 7004 is gone and 7005 stays, so 7005 is the unchecked all-units item.
        assertFalse(cartIds(9001).contains(7004L));
        assertTrue(cartIds(9001).contains(7005L));
        waitFor(() -> rows(redemptions, R.id.tvValue1).size() == 1);
        // The deleted item left the selection: with the one left unchecked, nothing is selected.
        list.getChildAt(0).findViewById(R.id.cart_checkbox).performClick();
        // With nothing checked, proceed is refused with a toast.
        redemptions.getView().findViewById(R.id.btn_next).performClick();
        assertEquals("Please select at least one item to proceed.", ShadowToast.getTextOfLatestToast());

        // A new cart reads getcart again, so the single row left shows the delete was kept on the
        // server.
        Fragment reopened = page(open(), 2);
        assertEquals(List.of("All Units"), rows(reopened, R.id.tvValue1));
    }

    /** Deletes the first tab's items and leaves the cart before the reply comes. */
    private void deleteAndLeave() {
        // The controller is kept so that the test can drive the activity through to destroy
        // itself.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.cart_pager);
        waitFor(() -> pager.getAdapter() != null);
        page(controller.get(), 0);
        // The cart's services answer only once the test lets go of the data.
        synchronized (stub.data) {
            shadowOf(controller.get()).clickMenuItem(R.id.action_delete_cart);
            // Destroying while still holding the lock makes the reply reach a destroyed activity,
            // the case under test.
            controller.pause().stop().destroy();
        }
        // settle runs the main looper for a second, so the late reply is handled after the
        // activity is gone; any crash there fails the test.
        settle();
    }

    @Test
    public void leavingWhileADeleteIsPendingIsQuiet() throws Exception {
        SelectInvestorActivityTest.login(stub.origin());
        try {
            deleteAndLeave();
            // With the default service, the delete went through even though the cart had already
            // closed.
            assertFalse(cartIds(9001).contains(7001L));

            // The replacement handler also waits for the lock and then fails with 500, so the
            // second run covers a failing reply after leaving.
            stub.service("deletecart", request -> {
                synchronized (stub.data) {
                    return StubServer.error(500, "Service temporarily unavailable");
                }
            });
            deleteAndLeave();
            // The failing service removed nothing, so 7003 is still in the cart.
            assertTrue(cartIds(9001).contains(7003L));
        } finally {
            // The server is restarted so later tests get the original cart and the default
            // deletecart handler.
            stub.stop();
            stub = StubServer.startForApp();
        }
    }

    @Test
    public void emptyCartOffersToAddProducts() {
        SelectInvestorActivityTest.login(stub.origin());
        // A deep copy is kept so that the finally block can put back the original cart for the
        // class's other tests.
        JsonArray saved = stub.data.getAsJsonArray("cart").deepCopy();
        stub.data.add("cart", new JsonArray());
        try {
            CartActivity activity = open();
            // An empty cart gives a single page and hides the tab strip.
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.cart_pager)).getAdapter().getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.cart_tabs).getVisibility());
            Fragment page = page(activity, 0);
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_cart_items).getVisibility());
            assertEquals(View.GONE, page.getView().findViewById(R.id.btn_next).getVisibility());
            page.getView().findViewById(R.id.btn_add_products).performClick();
            // Add products sends the user home with the invest screen selected.
            Intent home = waitForStart(activity);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("home_invest", home.getStringExtra("home_selected_screen"));
        } finally {
            stub.data.add("cart", saved);
        }
    }

    @Test
    public void proceedNeedsAGatewayAndASelection() {
        SelectInvestorActivityTest.login(stub.origin());
        // With an empty gateway name, proceed opens VideoKYCActivity instead of the investor
        // selection.
        save("GWNAME", "");
        CartActivity activity = open();
        Fragment purchases = page(activity, 0);
        purchases.getView().findViewById(R.id.btn_next).performClick();
        assertEquals(VideoKYCActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        save("GWNAME", "NSE");
        RecyclerView list = purchases.getView().findViewById(R.id.cart_recycler);
        // Rows start checked, so clicking each checkbox leaves nothing selected.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.cart_checkbox).performClick();
        }
        purchases.getView().findViewById(R.id.btn_next).performClick();
        assertEquals("Please select at least one item to proceed.", ShadowToast.getTextOfLatestToast());
        // The refused proceed starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
