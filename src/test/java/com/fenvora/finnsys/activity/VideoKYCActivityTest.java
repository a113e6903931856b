/*
 * Runs VideoKYCActivity against the stub server through KycStepTest helpers such as proceed,
 * waitTop, top, alert, onboarding and settle. It checks the home fragment's greeting, and that
 * proceeding opens proof of identity with the progress bar showing state 1. The provider
 * onboarding record must hold the investor's contact and channel data, and its id and merchant id
 * must be copied into the session. It also checks back navigation, step to home to finishing. Two
 * cases must create no KYC channel: the activity destroyed while the IP lookup is held back, and
 * an IP located outside India.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.fragment.KYCHomeFragment;
import com.fenvora.finnsys.fragment.KycStepTest;
import com.fenvora.finnsys.fragment.POIFragment;
import com.fenvora.finnsys.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VideoKYCActivityTest extends KycStepTest {

    /**
     * Reads from whichever activity the test last assigned to the inherited field.
     */
    private StateProgressBar progress() {
        return activity.findViewById(R.id.stateProgressBar);
    }

    @Test
    public void homeLogsInToTheProviderAndOpensProofOfIdentity() {
        activity = Robolectric.buildActivity(VideoKYCActivity.class).setup().get();
        waitTop(KYCHomeFragment.class);
        assertEquals("Hi Ravi Kumar", text(R.id.tvInvestorName));
        // The progress bar stays hidden on the home fragment and appears only once a step is
        // shown.
        assertEquals(View.GONE, progress().getVisibility());

        proceed();
        waitTop(POIFragment.class);
        assertEquals(View.VISIBLE, progress().getVisibility());
        assertEquals(1, progress().getCurrentStateNumber());
        JsonObject onboarding = onboarding();
        // The session's authorization_token must equal the onboarding record's id.
        assertEquals(onboarding.get("id").getAsString(), session("authorization_token"));
        assertEquals(onboarding.get("merchantId").getAsString(), session("merchantId"));
        assertEquals("ravi.kumar@mail.example", onboarding.get("email").getAsString());
        assertEquals("9876543210", onboarding.get("phone").getAsString());
        assertEquals("agent-112233", onboarding.get("channelId").getAsString());
    }

    @Test
    public void backLeavesTheStepThenTheActivity() {
        startKyc();
        activity.findViewById(R.id.imgBack).performClick();
        waitTop(KYCHomeFragment.class);
        assertEquals(View.GONE, progress().getVisibility());
        assertFalse(activity.isFinishing());
        // Back on the home fragment, a back press finishes the activity instead of moving to
        // another fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheLocationIsKnownStopsTheFlow() {
        // The IP lookup answers only once the test lets go of the data.
        StubServer.Route lookup = stub.route("/json");
        // The replacement route synchronizes on stub.data, so it cannot answer while the test
        // holds that monitor below. The saved route is restored in finally because the stub is
        // shared by later tests.
        stub.route("/json", request -> {
            synchronized (stub.data) {
                return "{\"ip\":\"127.0.0.1\",\"country\":\"IN\",\"country_name\":\"India\"}";
            }
        });
        try {
            ActivityController<VideoKYCActivity> controller = Robolectric.buildActivity(VideoKYCActivity.class).setup();
            activity = controller.get();
            waitTop(KYCHomeFragment.class);
            int channels = stub.data.getAsJsonArray("kyc_channels").size();
            // Proceeding and then destroying the activity while holding stub.data means the IP
            // answer only arrives after the activity is gone. Settling afterwards lets late work
            // finish, and the channel count must stay unchanged.
            synchronized (stub.data) {
                proceed();
                controller.pause().stop().destroy();
            }
            settle();
            assertEquals(channels, stub.data.getAsJsonArray("kyc_channels").size());
        } finally {
            stub.route("/json", lookup);
        }
    }

    @Test
    public void kycIsRefusedOutsideIndia() {
        JsonObject local = null;
        // Picks the kyc_ip_locations entry whose prefix is "127.". If several match, the last one
        // wins. If none matches, local stays null and the first addProperty below throws.
        for (JsonElement element : stub.data.getAsJsonArray("kyc_ip_locations")) {
            if (element.getAsJsonObject().get("prefix").getAsString().equals("127.")) {
                local = element.getAsJsonObject();
            }
        }
        // Relabelling that entry as United States places the device abroad. The finally block puts
        // back IN and India because stub.data outlives this test.
        local.addProperty("country", "US");
        local.addProperty("country_name", "United States");
        try {
            activity = Robolectric.buildActivity(VideoKYCActivity.class).setup().get();
            waitTop(KYCHomeFragment.class);
            int channels = stub.data.getAsJsonArray("kyc_channels").size();
            proceed();
            // The refusal alert names the country from the location, home stays on top, and no
            // channel is added.
            assertTrue(alert().startsWith("You are executing KYC from United States"));
            assertTrue(top() instanceof KYCHomeFragment);
            assertEquals(channels, stub.data.getAsJsonArray("kyc_channels").size());
        } finally {
            local.addProperty("country", "IN");
            local.addProperty("country_name", "India");
        }
    }
}
