/*
 * Home screen of a JLPT study app that lists study categories and opens the tests for whichever
 * one is tapped. On creation it builds a fixed list of categories, stores it in the database
 * through the App's DAO session, and binds it to a list view whose scroll position is saved and
 * restored through a preferences helper. The same helper decides whether banner and popup ads
 * appear. Ads are shown at random on launch and on back press, and each interstitial event writes
 * a timestamp back through the helper. The activity is also the interstitial ad listener, so ad
 * callbacks arrive here.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norletro.grammar.kanji.vocabulary.japaness.adapter.CatListViewAdapter;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.Cat;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener {
    boolean isFinish = false;
    List<Cat> cats;

    /**
     * Created in onCreate before any other use; every later method calls through it for
     * preferences, toasts, sharing and the ad timestamps.
     */
    TrungstormsixHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUs();
            }
        });

        // The helper must exist before _initJLPT runs, because that method's click listener and
        // scroll restore both read preferences through it.
        helper = new TrungstormsixHelper(this);

        _initJLPT();
        if(helper.isShowAd()){
            App._loadBanner(this, helper);

            if(helper.isShowPopup()){
                // nextInt(100) returns 0 to 99, so the checks below give an 8% chance of the App
                // popup (0 to 7), a 12% chance of an interstitial (8 to 19) and an 80% chance of
                // nothing.
                int tmp = new Random().nextInt(100);
                if(tmp < 8){
                    App.loadAdmobPopup(this);
                } else if(tmp < 20){
                    loadInterstitialAd("YOUR_PLACEMENT_ID");
                }
            }
        }
    }

    public void rateUs() {
        helper.rateUs(getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the "nextRate" preference is 0 or unset, back triggers helper.rateUsFinish and
        // returns early. The activity is then not closed and no ad roll happens.
        if(helper.getIntPref("nextRate", 0) == 0){
            helper.rateUsFinish();
            return;
        }

        if(helper.isShowPopup()){
            // Here the split is 15% App popup (0 to 14), 20% interstitial (15 to 34) and 65% none.
            // super.onBackPressed then runs in every case, even when an ad has just been
            // requested.
            int tmp = new Random().nextInt(100);
            if(tmp < 15){
                App.loadAdmobPopup(this);
            } else if(tmp < 35){
                loadInterstitialAd("YOUR_PLACEMENT_ID");
            }
        }
        super.onBackPressed();
    }

    /**
     * Builds 25 categories, five JLPT levels from N5 to N1 with Grammar, Vocabulary, Kanji,
     * Listening and Reading each. Their display order is insertion order, not id order; the ids
     * are scattered between 2 and 26.
     */
    private void _initJLPT() {
        cats = new ArrayList<Cat>();


        //N5
        Cat grammarN5 = new Cat();
        grammarN5.setId(3l);
        grammarN5.setTitle("JLPT N5 Grammar");
        grammarN5.setImg(R.drawable.ic_n5);
        cats.add(grammarN5);

        Cat VocN5 = new Cat();
        VocN5.setId(7l);
        VocN5.setTitle("JLPT N5 Vocabulary");
        VocN5.setImg(R.drawable.ic_n5);
        cats.add(VocN5);

        Cat KanjiN5 = new Cat();
        KanjiN5.setId(12l);
        KanjiN5.setTitle("JLPT N5 Kanji");
        KanjiN5.setImg(R.drawable.ic_n5);
        cats.add(KanjiN5);

        Cat ListeningN5 = new Cat();
        ListeningN5.setId(14l);
        ListeningN5.setTitle("JLPT N5 Listening");
        ListeningN5.setImg(R.drawable.ic_n5);
        cats.add(ListeningN5);

        Cat ReadingN5 = new Cat();
        ReadingN5.setId(13l);
        ReadingN5.setTitle("JLPT N5 Reading");
        ReadingN5.setImg(R.drawable.ic_n5);
        cats.add(ReadingN5);


        //JLPT N4
        Cat grammarN4 = new Cat();
        grammarN4.setId(2l);
        grammarN4.setTitle("JLPT N4 Grammar");
        grammarN4.setImg(R.drawable.ic_n4);
        cats.add(grammarN4);

        Cat VocN4 = new Cat();
        VocN4.setId(8l);
        VocN4.setTitle("JLPT N4 Vocabulary");
        VocN4.setImg(R.drawable.ic_n4);
        cats.add(VocN4);

        Cat KanjiN4 = new Cat();
        KanjiN4.setId(16l);
        KanjiN4.setTitle("JLPT N4 Kanji");
        KanjiN4.setImg(R.drawable.ic_n4);
        cats.add(KanjiN4);


        Cat ListeningN4 = new Cat();
        ListeningN4.setId(17l);
        ListeningN4.setTitle("JLPT N4 Listening");
        ListeningN4.setImg(R.drawable.ic_n4);
        cats.add(ListeningN4);


        Cat ReadingN4 = new Cat();
        ReadingN4.setId(15l);
        ReadingN4.setTitle("JLPT N4 Reading");
        ReadingN4.setImg(R.drawable.ic_n4);
        cats.add(ReadingN4);


        //JLPT N3

        Cat grammarN3 = new Cat();
        grammarN3.setId(4l);
        grammarN3.setTitle("JLPT N3 Grammar");
        grammarN3.setImg(R.drawable.ic_n3);
        cats.add(grammarN3);

        Cat VocN3 = new Cat();
        VocN3.setId(9l);
        VocN3.setTitle("JLPT N3 Vocabulary");
        VocN3.setImg(R.drawable.ic_n3);
        cats.add(VocN3);

        Cat KanjiN3 = new Cat();
        KanjiN3.setId(24l);
        KanjiN3.setTitle("JLPT N3 Kanji");
        KanjiN3.setImg(R.drawable.ic_n3);
        cats.add(KanjiN3);

        Cat ListeningN3 = new Cat();
        ListeningN3.setId(18l);
        ListeningN3.setTitle("JLPT N3 Listening");
        ListeningN3.setImg(R.drawable.ic_n3);
        cats.add(ListeningN3);


        Cat ReadingN3 = new Cat();
        ReadingN3.setId(21l);
        ReadingN3.setTitle("JLPT N3 Reading");
        ReadingN3.setImg(R.drawable.ic_n3);
        cats.add(ReadingN3);


        //JLPT N2
        Cat grammarN2 = new Cat();
        grammarN2.setId(5l);
        grammarN2.setTitle("JLPT N2 Grammar");
        grammarN2.setImg(R.drawable.ic_n2);
        cats.add(grammarN2);

        Cat VocN2 = new Cat();
        VocN2.setId(10l);
        VocN2.setTitle("JLPT N2 Vocabulary");
        VocN2.setImg(R.drawable.ic_n2);
        cats.add(VocN2);

        Cat KanjiN2 = new Cat();
        KanjiN2.setId(25l);
        KanjiN2.setTitle("JLPT N2 Kanji");
        KanjiN2.setImg(R.drawable.ic_n2);
        cats.add(KanjiN2);

        Cat ListeningN2 = new Cat();
        ListeningN2.setId(19l);
        ListeningN2.setTitle("JLPT N2 Listening");
        ListeningN2.setImg(R.drawable.ic_n2);
        cats.add(ListeningN2);


        Cat ReadingN2 = new Cat();
        ReadingN2.setId(22l);
        ReadingN2.setTitle("JLPT N2 Reading");
        ReadingN2.setImg(R.drawable.ic_n2);
        cats.add(ReadingN2);


        //JLPT N1
        Cat grammarN1 = new Cat();
        // No image is set for the N1 entries, unlike the other levels, so the adapter receives
        // whatever Cat holds by default for img.
        grammarN1.setId(6l);
        grammarN1.setTitle("JLPT N1 Grammar");
        cats.add(grammarN1);

        Cat VocN1 = new Cat();
        VocN1.setId(11l);
        VocN1.setTitle("JLPT N1 Vocabulary");
        cats.add(VocN1);

        Cat KanjiN1 = new Cat();
        KanjiN1.setId(26l);
        KanjiN1.setTitle("JLPT N1 Kanji");
        cats.add(KanjiN1);

        Cat ListeningN1 = new Cat();
        ListeningN1.setId(20l);
        ListeningN1.setTitle("JLPT N1 Listening");
        cats.add(ListeningN1);


        Cat ReadingN1 = new Cat();
        ReadingN1.setId(23l);
        ReadingN1.setTitle("JLPT N1 Reading");
        // The list is persisted in one transaction with insert-or-replace, so rebuilding it on
        // every launch rewrites rows with the same ids rather than adding duplicates.
        cats.add(ReadingN1);
        ((App) getApplication()).getDaoSession().getCatDao().insertOrReplaceInTx(cats);

        final ListView lv = (ListView) findViewById(R.id.list_cats);

        // Nested scrolling is switched on only for API 21 and up, letting the list work with a
        // scrolling layout around it on those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ViewCompat.setNestedScrollingEnabled(lv, true);
        }

        CatListViewAdapter adapter = new CatListViewAdapter(this, cats);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the connectivity check, so even a rejected tap
                // moves the restored scroll point to that item.
                helper.setIntPref("scrollTesttPosCat", position);
                // Every category built above has a nonzero id, so from this list a tap always
                // needs a connection. Only an id of 0 would skip the check.
                if (cats.get(position).getId() != 0 && !helper.isInternetConnected()){
                    helper.toast("Please Connect Internet to load test!");
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ListTestsActivity.class);
                // The next activity receives the category id as a Long under "cat_id" and the
                // label under "title". A receiving screen must read these same keys.
                intent.putExtra("cat_id", cats.get(position).getId());
                intent.putExtra("title", cats.get(position).getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Restores the last tapped position so the list reopens where the user left it.
        lv.setSelection(helper.getIntPref("scrollTesttPosCat"));
    }

    /**
     * Wires a view id to open the test list for catID. Any nonzero catID shows a toast and stops,
     * so only catID 0 ever starts ListTestsActivity.
     */
    private void _testsList(int id, final Long catID) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (catID != 0){
                    helper.toast("Vui lòng kết nối mạng để tải bài kiểm tra!");
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ListTestsActivity.class);
                intent.putExtra("cat_id", catID);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // In the pro build the "pro" menu item, which links to the separate pro package, is
        // hidden.
        if (AppConfig.isPro) {
            MenuItem proMenu = menu.findItem(R.id.pro);
            proMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The share, pro and favorite items are handled here and report true. Any other id, such
        // as Home/Up, is passed to the superclass and its result is returned.
        boolean result = true;
        switch (id) {
            case R.id.share:
                helper.share(getString(R.string.share_app_title), getString(R.string.share_app_content));
                break;
            case R.id.pro:
                helper.gotoApp("com.norletro.grammar.kanji.vocabulary.japanesspro");
                break;
            case R.id.favorite:
                Intent favorite = new Intent(MainActivity.this, ListLessonsActivity.class);
                // Favorites use cat_id 0L and open ListLessonsActivity instead of the test list,
                // which separates them from the 25 numbered categories.
                favorite.putExtra("cat_id", 0L);
                startActivity(favorite);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Each call replaces the previous InterstitialAd instance, so callbacks that reach onAdLoaded
     * always show the most recently requested ad.
     */
    private void loadInterstitialAd(String idAds) {
        interstitialAd = new InterstitialAd(this, idAds);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();

        // Records "now plus 5 seconds" through the helper right after the request, before the ad
        // has loaded. For example, a call at time t stores t + 5000 ms.
        Long nextShow = System.currentTimeMillis() + 5*1000;
        helper.setisShowAd(nextShow);
    }

    private InterstitialAd interstitialAd;
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown as soon as it loads, with no further check, so a load that finishes
        // after the user has backed out still calls show.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click pushes the stored time to now plus 60 seconds, the longest of the three values
        // written here. A later dismiss overwrites it with its own value.
        Long nextShow = System.currentTimeMillis() + 60*1000;
        helper.setisShowAd(nextShow);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // On dismissal the stored time becomes now plus 6 seconds. For example, dismissing at time
        // t stores t + 6000 ms, replacing any earlier value.
        Long nextShow = System.currentTimeMillis() + 6*1000;
        helper.setisShowAd(nextShow);
    }
}
