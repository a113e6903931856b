/*
 * Opens ArticleDetailsActivity with articles from the served data passed as JSON extras and checks
 * what it shows: the article's HTML in a WebView, a title that follows the post type, and other
 * posts of the same category as related articles. It also checks where proceed leads: scheme
 * details when the article names a scheme, search results from recommended_funds when it doesn't
 * and a category matches, plain search otherwise, and an error toast when the scheme is unknown.
 */
package com.fenvora.finnsys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ArticleDetailsActivityTest extends PortfolioAreaTest {

    /** The served articles (posts 401 to 405). */
    private static JSONArray articles() throws Exception {
        // The Gson array is rebuilt as an org.json array from its text, so adding to or changing
        // the result leaves stub.data as it is.
        return new JSONArray(stub.data.getAsJsonArray("articles").toString());
    }

    /**
     * all_articles is optional; without it there are no related posts and their heading stays
     * hidden.
     */
    private static ArticleDetailsActivity open(JSONObject current, JSONArray all) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("current_article", current.toString());
        if (all != null) {
            intent.putExtra("all_articles", all.toString());
        }
        return Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void articleShowsWithRelatedOnesAndItsSchemeOpensDetails() throws Exception {
        login(true, "9001");
        // A second long-term-wealth post (category 5) without a scheme, beside the served ones.
        JSONObject sameCategory = new JSONObject().put("post_id", 499).put("post_type_id", 3)
                .put("title", "Stay the course").put("html", "<p>Stay the course</p>").put("catg_id", "5").put("scheme_id", "");
        // The list holds the served posts plus the added one, and the first served post is the one
        // opened.
        JSONArray all = articles().put(sameCategory);
        ArticleDetailsActivity activity = open(all.getJSONObject(0), all);

        assertEquals("Article", activity.getTitle().toString());
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Why a SIP beats timing the market"));
        RecyclerView related = activity.findViewById(R.id.rvRelatedArticles);
        // A count of 1 means the opened article is left out of its own related list and only the
        // added post matches its category.
        assertEquals(1, count(related));
        assertEquals("Stay the course", text(row(related, 0), R.id.tvTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRelatedArticles).getVisibility());

        activity.findViewById(R.id.rlProceed).performClick();
        // The intent carries the name, id and nav of the article's scheme, so the test waits for
        // it to be started.
        Intent details = waitForStart(activity);
        assertEquals(SchemeDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Fenvora Flexi Cap Fund - Growth", details.getStringExtra("schemeName"));
        assertEquals("1303", details.getStringExtra("sid"));
        assertEquals("58.3310", details.getStringExtra("nav"));

        // The related post takes its place; its category opens the recommended schemes.
        save("recommended_funds", "[{\"catg_id\":\"5\",\"schemelist\":[1302,1303,1305]}]");
        // The click reloads the same activity instead of starting a new one: the title follows
        // post_type_id 3 to "Tips", and the related list now shows the article that was open
        // before.
        row(related, 0).findViewById(R.id.cvRelatedArticle).performClick();
        assertEquals("Tips", activity.getTitle().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stay the course"));
        assertEquals(1, count(related));
        assertEquals("Why a SIP beats timing the market", text(row(related, 0), R.id.tvTitle));
        activity.findViewById(R.id.rlProceed).performClick();
        // No waiting here: this start happens on the click itself, with no reply in between.
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("[1302,1303,1305]", results.getStringExtra("scheme_ids"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fontSizeIsTheSameOnADenseScreen() throws Exception {
        login(true, "9001");
        ArticleDetailsActivity activity = open(articles().getJSONObject(0), null);
        assertEquals(16, ((WebView) activity.findViewById(R.id.webView)).getSettings().getDefaultFontSize());
    }

    @Test
    public void articleWithoutSchemeOpensSearchAndUnknownSchemeShowsError() throws Exception {
        login(true, "9001");
        // The fourth served post carries no scheme and gets the title "Announcement", so proceed
        // opens SearchActivity at once.
        ArticleDetailsActivity announcement = open(articles().getJSONObject(3), null);
        assertEquals("Announcement", announcement.getTitle().toString());
        assertEquals(View.GONE, announcement.findViewById(R.id.tvRelatedArticles).getVisibility());
        announcement.findViewById(R.id.rlProceed).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(announcement).getNextStartedActivity().getComponent().getClassName());

        // put changes only the local copy; scheme 999999 is absent from the served data, so the
        // lookup fails.
        ArticleDetailsActivity gone = open(articles().getJSONObject(1).put("scheme_id", "999999"), null);
        gone.findViewById(R.id.rlProceed).performClick();
        String error = gone.getString(R.string.generic_error);
        // The error toast follows the server's reply, so the test waits for it; no activity may be
        // started.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }
}
