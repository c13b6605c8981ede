/*
 * Shows the score passed by MainTestActivity. It reads the correct and total extras, fills in the
 * total, correct and mistake counts, and animates a DecoView arc to the percentage while the
 * center text follows the arc's position. The arc and text color are chosen by score band. The
 * button returns to the previous screen, and an interstitial may appear.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;

import java.util.Random;

public class ResultActivity extends AppCompatActivity implements InterstitialAdListener {

    SeriesItem seriesItem1;
    TextView tvResult;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent i = this.getIntent();
        int correct = i.getIntExtra("correct", 0);
        // Defaulting total to 1 keeps the percentage division below from dividing by zero when the
        // extra is missing.
        int total = i.getIntExtra("total",1);

        setTitle("Your Test Result: " + correct +"/" + total);

        TextView tvTotal = (TextView) findViewById(R.id.total);
        TextView tvCorrect = (TextView) findViewById(R.id.correct);
        TextView tvMistake = (TextView) findViewById(R.id.mistake);
        tvResult = (TextView) findViewById(R.id.result);

        // Same truncating formula as MainTestActivity; for example, 7 of 9 gives 700 / 9 = 77.
        int point = Math.round(correct*100/total);

        int color  = ContextCompat.getColor(this,R.color.green_color); // default


        // Score bands: below 50 uses reset_color, 50 to 64 uses voc_color, 65 to 84 uses
        // reading_color, and 85 and up keeps green; 77 falls in the reading_color band.
        if(point < 50) color = ContextCompat.getColor(this,R.color.reset_color);
        else if(point < 65) color = ContextCompat.getColor(this,R.color.voc_color);
        else if(point < 85) color = ContextCompat.getColor(this,R.color.reading_color);

        tvResult.setTextColor(color);

        tvTotal.setText(Integer.toString(total));
        tvCorrect.setText(Integer.toString(correct));
        tvMistake.setText(Integer.toString(total-correct));

        //setup chart
        DecoView arcView = (DecoView)findViewById(R.id.dynamicArcView);

        // Create background track
        arcView.addSeries(new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(22f)
                .build());

        //Create data series track
        arcView.configureAngles(300,0);

        // The data arc starts at 0 on the same 0 to 100 range as the gray background track.
        seriesItem1 = new SeriesItem.Builder(color)
                .setRange(0,100,0)
                .setLineWidth(22f)
                .build();

        seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Converts the arc's current position into a percent of its range, so the text
                // counts along with the animation.
                float percentFilled = ((currentPosition - seriesItem1.getMinValue()) / (seriesItem1.getMaxValue() - seriesItem1.getMinValue()));
                tvResult.setText(String.format("%.0f%%", percentFilled * 100f));
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });

        int series1Index = 0;



        // Reveals the background track, which was built with its initial visibility off.
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0)
                .setDuration(1)
                .build());


        // If adding the series or its events throws, the exception is ignored and the chart shows
        // no data arc.
        try{
            series1Index = arcView.addSeries(seriesItem1);

            int numb = 1;
            // For a score strictly between 0 and 100, the arc first swings to a random value from
            // point to 100, then settles back on point at 900 ms. For example, 77 gives 77 plus
            // nextInt(24), which is 77 to 100. Scores of 0 or 100 swing to 1 first.
            if(point<100 && point> 0) numb = point + new Random().nextInt(100 - point + 1);

            arcView.addEvent(new DecoEvent.Builder(numb)
                    .setIndex(series1Index)
                    .setDelay(50)
                    .setDuration(600)
                    .build());

            arcView.addEvent(new DecoEvent.Builder(point)
                    .setIndex(series1Index)
                    .setDelay(900)
                    .setDuration(1000)
                    .build());
        } catch (IllegalArgumentException e){
        }catch (Exception e){
        }


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_return);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TrungstormsixHelper helper = new TrungstormsixHelper(this);
        // rad 0 to 9 (10%) shows the shared AdMob popup, 10 to 17 (8%) the Facebook interstitial,
        // and the rest show nothing.
        if(helper.isShowPopup()) {
            int rad = new Random().nextInt(100);
            if (rad < 10) {
                App.loadAdmobPopup(this);
            } else if (rad < 18) {
                loadInterstitialAd("YOUR_FACEBOOK_PLACEMENT_ID");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Unlike MainTestActivity, this one passes no ad time to the helper.
     */
    private void loadInterstitialAd(String ad_key) {
        interstitialAd = new InterstitialAd(this, ad_key);
        interstitialAd.setAdListener(this);

        // Load a new interstitial ad
        interstitialAd.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the ad as soon as it is ready.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
