/*
 * Runs one quiz. It loads a test's question groups as JSON, either from a local file named after
 * the test id or by downloading the test from the server and caching it. It then builds one pager
 * tab per group, and each TestFragment tab reads its group through getQuestions and records
 * choices through setAnswer. Answers are kept in two places: as "user_answer" inside the tests
 * JSON, and in the ua map keyed by question id. ua is restored from a stored TestResult row and
 * written back by saveTestResult. The floating button advances to the first group that is not
 * fully answered, then scores the test and opens ResultActivity.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.DaoSession;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResult;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResultDao;
import com.norletro.grammar.kanji.vocabulary.japaness.fragments.TestFragment;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.AdHelper;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTestActivity extends AppCompatActivity implements InterstitialAdListener{

    /**
     * Pager pieces for the initial single "Loading" tab; _createTest builds its own creator and
     * adapter and replaces them on the pager.
     */
    FragmentPagerItems.Creator creator;
    FragmentPagerItemAdapter adapter;
    FragmentPagerItems items;
    FloatingActionButton fab;
    public TrungstormsixHelper helper;

    /**
     * Index of the first group with an unanswered question, or tests.length() when every group is
     * answered; _getUnAnswer scans forward from this value.
     */
    int unAnswered = 0;
    SmartTabLayout viewPagerTab;

    DaoSession daoSession;
    TestResultDao testResultDao;
    long test_id = 0;
    boolean history = false;
    long resultId = 0;

    private InterstitialAd interstitial;
    /**
     * Shows the interstitial as soon as it finishes loading.
     */
    private AdHelper popupAdListener = new AdHelper(this, true){
        @Override
        public void onAdLoaded() {
            interstitial.show();
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.e("ad error: ", "Error code: "+errorCode);
        }
    };

    /**
     * Counts non-null answers passed to setAnswer, including those restored in _createTest;
     * saveTestResult creates a new row only when it is above zero.
     */
    int numbAnsered = 0;
    /**
     * The "groups" array of the loaded test, or null until _createTest parses it.
     */
    JSONArray tests;
    private ViewPager mViewPager;
    TestResult result;
    /**
     * Question id to chosen answer; this JSON text is what gets stored in the TestResult row.
     */
    JSONObject ua = new JSONObject();
    /**
     * Stays -1 until _checkResult scores the test; rows saved with a negative result are the ones
     * _getTests reopens as unfinished.
     */
    int point = -1;
    /**
     * Position the button last moved to, so a press that makes no progress can be detected.
     */
    int oldUnanswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);
        helper = new TrungstormsixHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.test_title);

        // test parameter
        Intent intent = this.getIntent();
        // Falls back to test 280 when the caller passes no id.
        test_id = intent.getLongExtra("test_id",280);
        history = intent.getBooleanExtra("history", false);
        // A resultId of 0 in history mode means the latest scored result for the test is used
        // instead.
        if(history) resultId = intent.getLongExtra("resultId", 0);

        String test_title = intent.getStringExtra("test_title");
        if(test_title != null && test_title.length() > 0) setTitle(test_title);

        daoSession = ((App) getApplication()).getDaoSession();
        testResultDao = daoSession.getTestResultDao();

        creator = FragmentPagerItems.with(this);

        creator.add("Loading", TestFragment.class);

        items = creator.create();
        adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), items);

        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the button first jumps from 0 to unAnswered 2 with no toast; pressing
                // again while group 2 is still open leaves unAnswered at 2, so the toast appears.
                _getUnAnswer();

                if(unAnswered >= tests.length()){
                    // Check Result
                    _checkResult();
                }else{
                    mViewPager.setCurrentItem(unAnswered);
                    if(oldUnanswered >= unAnswered) helper.toast (R.string.please_answer_all_questions);
                    oldUnanswered = unAnswered;
                }

            }
        });
        fab.setImageResource(R.drawable.ic_next);

        _getTests(test_id);
    }

    /**
     * Picks the stored row whose answers are restored: in history mode the given resultId, or the
     * newest scored row (result > -1); otherwise the newest unfinished row (result < 0). If the
     * answers JSON fails to parse, ua stays empty. The test then comes from the cached file, from
     * a download when the id is non-zero and the device is online, or else the no-question view is
     * shown.
     */
    private void _getTests(long test_id){

        if(history) {
            if(resultId > 0) result = testResultDao.loadByRowId(resultId);
            else{
                List<TestResult> testResult = testResultDao.queryBuilder()
                        .where(TestResultDao.Properties.TestId.eq(test_id))
                        .where(TestResultDao.Properties.Result.gt(-1))
                        .orderDesc(TestResultDao.Properties.Updated_at)
                        .limit(1).list();
                if (testResult.size() > 0)
                    result = testResult.get(0);
            }
        }else{
            List<TestResult> testResult = testResultDao.queryBuilder()
                    .where(TestResultDao.Properties.TestId.eq(test_id))
                    .where(TestResultDao.Properties.Result.lt(0))
                    .orderDesc(TestResultDao.Properties.Updated_at)
                    .limit(1).list();
            if (testResult.size() > 0)
                result = testResult.get(0);
        }

        if(result != null) {
            try {
                ua = new JSONObject(result.getAnswers());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.v("userAnswer", ua.toString());

        String questions_string = helper.readFromFile(test_id + ".jar");

        if(questions_string != null && questions_string.length() > 0){
            _createTest(questions_string);
            if(helper.isShowPopup()) {
                // rad is 0 to 99: values 0 to 7 (8%) load the AdMob popup, 8 to 18 (11%) load the
                // Facebook interstitial, and the rest show no ad.
                int rad = new Random().nextInt(100);
                if (rad < 8) {
                    loadAdmobPopup();
                } else if (rad < 19) {
                    loadInterstitialAd("YOUR_FACEBOOK_PLACEMENT_ID");
                }
            }
        } else if (test_id != 0 && helper.isInternetConnected()) {

            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.downloading_test));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            Ion.with(this)
                    .load(AppConfig.SERVER_LINK + "/test/" + test_id)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // Only an HTTP 200 response builds the test. Anything else shows
                            // the no-question view in place of the "Loading" tab and the button.
                            if (result != null && result.getHeaders().code() == 200) {
                                String questions_string = result.getResult();
                                // The download is cached before it is built, so the next open of
                                // this test reads the file and skips the network.
                                helper.writeToFile(questions_string, test_id + ".jar");
                                _createTest(questions_string);
                                if(helper.isShowPopup()) {
                                    int rad = new Random().nextInt(100);
                                    if (rad < 8) {
                                        loadAdmobPopup();
                                    } else if (rad < 19) {
                                        loadInterstitialAd("YOUR_FACEBOOK_PLACEMENT_ID");
                                    }
                                }
                            } else {
                                _noQuestion();
                            }
                            progress.dismiss();
                        }
                    });

        }else{
            _noQuestion();
        }
    }

    private void loadAdmobPopup(){
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        interstitial.setAdListener(popupAdListener);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest);
    }

    /**
     * Hides the button and tabs and shows the no-question view; _createTest reverses this.
     */
    private void _noQuestion(){
        fab.setVisibility(View.GONE);
        findViewById(R.id.no_question).setVisibility(View.VISIBLE);
        viewPagerTab.setVisibility(View.GONE);
    }

    /**
     * Returns null when the test is not loaded yet or groupNumb is out of range, because the
     * JSONException is caught.
     */
    public JSONObject getQuestions(int groupNumb){
        JSONObject questions = null;
        if(tests != null){
            try {
                questions = tests.getJSONObject(groupNumb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return questions;
    }

    /**
     * Stores the answer on the question JSON and in ua under the question id. With a null answer,
     * org.json's put removes the key, so _getUnAnswer treats that question as unanswered. Groups
     * with an empty "questions" array record nothing.
     */
    public void setAnswer(int groupNumb, int questionNumb, String answer, boolean isGetUnAnswer){
        if(tests != null){
            try {
                JSONObject group = tests.getJSONObject(groupNumb);

                if(group.getJSONArray("questions").length() > 0){
                    JSONObject question = group.getJSONArray("questions").getJSONObject(questionNumb);
                    question.put("user_answer", answer);

                    ua.put(question.getString("id"), answer);

                    if(answer != null) numbAnsered++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(isGetUnAnswer) _getUnAnswer();
        }
    }

    /**
     * getString throws for a question with no "user_answer", which stops the scan at that group.
     * Example: group 0 fully answered and group 1 missing its second answer gives unAnswered 2
     * after group 0, then 1 after the throw, and the method returns.
     */
    private void _getUnAnswer(){
        try {
            int numb = tests.length();
            for(int i=unAnswered; i< numb; i++){
                JSONArray questions = tests.getJSONObject(i).getJSONArray("questions");
                for(int q = 0; q < questions.length(); q++){
                    JSONObject question = questions.getJSONObject(q);
                    try{
                        String answer = question.getString("user_answer");
                        if(answer != null) unAnswered = i+1;
                        else{
                            unAnswered = i;
                        }
                    }catch (NullPointerException e){}
                    catch (Exception e){
                        unAnswered = i; return;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){}

        // The button shows a check icon once every group is answered, and a next arrow otherwise.
        if(unAnswered >= tests.length()) {
            fab.setImageResource( R.drawable.ic_check );
        } else {
            fab.setImageResource(R.drawable.ic_next);
        }
    }

    /**
     * Parses the test and numbers the questions in one running count across all groups. Each tab
     * title lists its group's numbers; for example, a three-question group starting at 4 becomes
     * "Question 4,5,6", with question texts prefixed "4. ", "5. " and "6. ". Stored answers from
     * ua are reapplied without rescanning, and the resulting adapter replaces the "Loading" one.
     */
    private void _createTest(String questions_string){
        try {
            JSONObject questions = new JSONObject(questions_string);
            tests = questions.getJSONArray("groups");
            int numb = tests.length();
            int count = 1;

            String question_numb;
            FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);

            fab.setVisibility(View.VISIBLE);
            findViewById(R.id.no_question).setVisibility(View.GONE);
            viewPagerTab.setVisibility(View.VISIBLE);

            for(int i=0; i< numb; i++){
                question_numb = getString(R.string.question) + " " + count;
                JSONObject question;
                try {
                    question = tests.getJSONObject(i);

                    JSONArray questionGroup = question.getJSONArray("questions");

                    for(int j=0; j< questionGroup.length(); j++) {
                        JSONObject q = questionGroup.getJSONObject(j);

                        //add number for question:
                        if(q.getString("question").length() > 0) q.put("question", count+". "+q.getString("question"));

                        if(j > 0) question_numb += "," + count;
                        // Restores a previous answer, or passes null when ua has none for this
                        // question id.
                        setAnswer(i, j, ua.has(q.getString("id")) ? ua.getString(q.getString("id")) : null, false);
                        count++;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    _noQuestion();
                }
                creator.add(question_numb,  TestFragment.class);
            }

            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                    getSupportFragmentManager(), creator.create());

            SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(adapter);
            viewPagerTab.setViewPager(mViewPager);

        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("json", e1.getMessage());
            _noQuestion();
        }
    }

    /**
     * Counts every question in total, and counts it as correct only when its "user_answer" equals
     * its "correct" field; a missing answer counts as wrong.
     */
    private void _checkResult(){
        int total = 0;
        int correct = 0;

        int numb = tests.length();
        for(int i=0; i< numb; i++){
            try {

                JSONArray questions = tests.getJSONObject(i).getJSONArray("questions");
                for(int q=0; q< questions.length(); q++){
                    total++;
                    JSONObject question = questions.getJSONObject(q);
                    try{
                        String answer = question.getString("user_answer");
                        if(answer != null && answer.equals(question.getString("correct"))) correct++;
                    }catch (NullPointerException e){}
                    catch (Exception e){Log.e("json","Check Result: " + e.getMessage());}
                }
            } catch (JSONException e) {
                e.printStackTrace();
                helper.toast(e.getMessage());
                break;
            }
        }

        Intent i = new Intent(this, ResultActivity.class);
        i.putExtra("correct", correct);
        i.putExtra("total", total);
        startActivity(i);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        // Integer division truncates before Math.round, so 2 of 3 gives 66. It is set before
        // onStop, so the score reaches saveTestResult while ResultActivity opens.
        point = Math.round(correct*100/total);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(tests != null){
            _getUnAnswer();
            if(unAnswered < tests.length()) mViewPager.setCurrentItem(unAnswered);
        }

        // History mode always counts as finished, so its button stays hidden.
        if(isTestFinish()) fab.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        saveTestResult();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveTestResult();
        Log.v("userAnswer", ua.toString());
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * An existing row always gets the current answers; its score and timestamp change only once
     * point has been set. Without a row, one is inserted only outside history mode after at least
     * one answer, storing point, which may still be -1.
     */
    private void saveTestResult(){
        if(result != null){
            result.setAnswers(ua.toString());

            if(point >= 0){
                result.setResult(point);
                result.setUpdated_at(new Date());
            }
            testResultDao.update(result);
        }else if(numbAnsered > 0 && !history){
            result = new TestResult();
            result.setTestId(Long.toString(test_id));
            result.setAnswers(ua.toString());
            result.setResult(point);
            result.setUpdated_at(new Date());
            testResultDao.insert(result);
        }
    }

    /**
     * True in history mode; otherwise true only when the test is loaded and unAnswered has reached
     * the number of groups.
     */
    public boolean isTestFinish(){
        boolean isFinish = true;
        if(!history) {
            isFinish = (tests != null && unAnswered >= tests.length() ) ? true : false;

            if(tests != null && unAnswered< tests.length()) isFinish = false;
        }

        return isFinish;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_test, menu);
        // The pro item is hidden for the pro build, and the lessons item is always hidden on this
        // screen.
        if(AppConfig.isPro) menu.findItem(R.id.pro).setVisible(false);
        menu.findItem(R.id.lessons).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            case R.id.share:
                helper.share(getString(R.string.share_app_title),getString(R.string.share_app_content));
                result = true;
                break;
            case R.id.pro:
                helper.gotoApp("com.norletro.grammar.kanji.vocabulary.japanesspro");
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Loads a Facebook interstitial with this activity as its listener, and hands the helper a
     * time 5 seconds ahead.
     */
    private void loadInterstitialAd(String ad_key) {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, ad_key);
        interstitialAd.setAdListener(this);

        // Load a new interstitial ad
        interstitialAd.loadAd();
        Long timeShowAd = System.currentTimeMillis() + 5000;
        helper.setisShowAd(timeShowAd);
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
        // A click pushes the helper's ad time 60 seconds ahead.
        Long timeShowAd = System.currentTimeMillis() + 60000;
        helper.setisShowAd(timeShowAd);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Dismissal pushes the helper's ad time 6 seconds ahead.
        Long timeShowAd = System.currentTimeMillis() + 6000;
        helper.setisShowAd(timeShowAd);
    }
}
