/*
 * Lists the tests of one category and starts or reviews them. _getTests reads the category's
 * cached JSON file or, when there is none, downloads it once and saves it. _createTests then fills
 * two parallel lists: display titles in tests and server ids in test_ids, both indexed by row
 * position. Stored TestResult rows with a negative Result count as unfinished attempts, which
 * tapping a row offers to continue or reset. Rows with Result above -1 count as finished attempts,
 * which _alertListView and _checkTest read.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.adapter.TestListViewAdapter;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.DaoSession;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResult;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.TestResultDao;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTestsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tests);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // A missing extra falls back to category 3; the title extra is used both in the toolbar
        // and in every row label.
        cat_id = intent.getLongExtra("cat_id", 3);
        title = intent.getStringExtra("title");
        setTitle("Test - "+ title);

        daoSession = ((App)getApplication()).getDaoSession();
        testResultDao = daoSession.getTestResultDao();

        helper = new TrungstormsixHelper(this);
        lv = (ListView) findViewById(R.id.listTests);
        noTest = (TextView) findViewById(R.id.no_test);
        noTest.setVisibility(View.GONE);
        // tests and test_ids are parallel lists: entry i of each describes row i, so they must
        // always be appended together.
        tests = new ArrayList<>();
        test_ids = new ArrayList<>();
        adapter = new TestListViewAdapter(this, tests);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                // The row position is saved per category before the test starts, so _createTests
                // can scroll back to it.
                helper.setIntPref("testScrollPos"+cat_id.toString(),position);
                _alert(test_ids.get(position).toString(), position);
            }
        });

        _getTests();

        if(helper.isShowAd()){
            App._loadBanner(this, helper);
        }
    }

    private void _startTest( int position ){
        Intent test = new Intent(ListTestsActivity.this, MainTestActivity.class);
        test.putExtra("test_id", test_ids.get(position));
        test.putExtra("test_title", tests.get(position));
        startActivity(test);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * True when the test at this row has at least one unfinished result, using the same query as
     * _alert.
     */
    public boolean _checkInProgress(int pos){
        List<TestResult> testResult = testResultDao.queryBuilder()
                .where(TestResultDao.Properties.TestId.eq(test_ids.get(pos)))
                .where(TestResultDao.Properties.Result.lt(0))
                .orderDesc(TestResultDao.Properties.Updated_at)
                .limit(1)
                .list();
        return testResult.size() > 0;
    }

    private void _alert( String test_id, final int position ){

        // Picks the newest unfinished attempt for this test, if there is one.
        List<TestResult> testResult = testResultDao.queryBuilder()
                .where(TestResultDao.Properties.TestId.eq(test_id))
                .where(TestResultDao.Properties.Result.lt(0))
                .orderDesc(TestResultDao.Properties.Updated_at)
                .limit(1)
                .list();
        if( testResult.size() > 0 ){
            final TestResult result = testResult.get(0);
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.ongoing_test)
                    .setMessage(R.string.ongoing_test_text)
                    .setPositiveButton(R.string.ongoing_test_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _startTest(position);
                        }

                    })
                    .setNegativeButton(R.string.ongoing_test_reset, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset deletes the unfinished record before starting, so the new run
                            // does not find it.
                            testResultDao.delete(result);
                            _startTest(position);
                        }
                    })
                    .show();
        }else{
            _startTest(position);
        }
    }

    /**
     * Parses the JSON array of tests and appends one row per entry. The labels come only from the
     * category title and the position, so with title "N5" the third entry reads "N5 - " plus the
     * lesson string plus " 3". Only each entry's id is read from the JSON.
     */
    private void _createTests( String tests_string ){
        try{
            JSONArray jsTests = new JSONArray(tests_string);
            int numb = jsTests.length();
            // An empty array shows the no-test message and leaves the lists unchanged.
            if( numb <= 0 ){
                _noTest();
                return;
            }
            noTest.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            for (int i = 0; i < numb; i++) {
                JSONObject test = jsTests.getJSONObject(i);
                tests.add(title+" - " + getResources().getString(R.string.lesson) + " " + (i+1));
                test_ids.add(test.getLong("id"));
            }
        }catch( JSONException e){
            e.printStackTrace();
            Log.e("json", e.getMessage());
            _noTest();
        }
        // The adapter is refreshed even after a parse error, so any rows added before the failure
        // still show.
        adapter.notifyDataSetChanged();
        lv.setSelection(helper.getIntPref("testScrollPos" + cat_id));
    }

    private void _getTests(){
        // The cache file name holds the category id, for example "tests_4.jar" for category 4.
        String tests_string = helper.readFromFile("tests_"+cat_id+".jar");
        if(tests_string != null && tests_string.length() > 0){
            // A download is tried only when the cache is empty, the category id is not 0 and the
            // device is online.
            _createTests(tests_string);
        }else if( cat_id != 0 && helper.isInternetConnected()){
            /**
             * Nothing cached yet => download the tests of this category
             */
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getResources().getString(R.string.downloading_test));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
            Ion.with(this)
                    .load(AppConfig.SERVER_LINK+"/tests/cat/"+cat_id)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if(result != null && result.getHeaders().code() == 200){
                                String tests_string = result.getResult();
                                // The raw response is saved before parsing, so later visits to
                                // this category read the file and skip the network.
                                helper.writeToFile(tests_string,"tests_"+cat_id+".jar");
                                _createTests(tests_string);
                            }
                            // The dialog closes whether or not the request succeeded; a failed
                            // request leaves the list empty without showing the no-test message.
                            progress.dismiss();
                        }
                    });
        }else{
            _noTest();
        }
    }

    private void _noTest(){
        noTest.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_test, menu);
        // The upgrade item is hidden when the app is built with the pro flag.
        if(AppConfig.isPro)
            menu.findItem(R.id.pro).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            case R.id.share:
                helper.share(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;
            case R.id.pro:
                helper.gotoApp("com.norletro.grammar.kanji.vocabulary.japanesspro");
                return true;
            case R.id.lessons:
                // Opens the lesson list for the same category.
                Intent lessons = new Intent(ListTestsActivity.this, ListLessonsActivity.class);
                lessons.putExtra("cat_id", cat_id);
                startActivity(lessons);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void _alertListView( final int pos ){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.drawable.ic_history_flat);
        builderSingle.setTitle(R.string.history_test_title);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        // Finished attempts for this test, newest first, each shown as its time and score, for
        // example "2020-01-05 14:30 (80%)".
        final List<TestResult> histories = testResultDao.queryBuilder()
                .where(TestResultDao.Properties.TestId.eq(test_ids.get(pos)))
                .where(TestResultDao.Properties.Result.gt(-1))
                .orderDesc(TestResultDao.Properties.Updated_at)
                .list();
        for (int i = 0; i < histories.size(); i++) {
            TestResult history = histories.get(i);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            arrayAdapter.add(dateFormat.format(history.getUpdated_at())+ " ("+history.getResult()+"%)");
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which matches an index in histories, because the entries were added to the
                // adapter in the same order.
                TestResult result = histories.get(which);
                Intent test = new Intent(ListTestsActivity.this, MainTestActivity.class);
                test.putExtra("test_id", test_ids.get(pos));
                test.putExtra("test_title", tests.get(pos));
                // The history flag and result id tell MainTestActivity which stored attempt to
                // open.
                test.putExtra("history", true);
                test.putExtra("resultId", result.getId());
                startActivity(test);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        builderSingle.show();
    }

    /**
     * Counts finished attempts for the test at this row; any count above zero returns true.
     */
    public boolean _checkTest( final int pos ){
        final long histories = testResultDao.queryBuilder()
                .where(TestResultDao.Properties.TestId.eq(test_ids.get(pos)))
                .where(TestResultDao.Properties.Result.gt(-1))
                .count();
        return histories > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is redrawn on return, because the test screen may have added or changed
        // results.
        adapter.notifyDataSetChanged();
    }

    DaoSession daoSession;
    TestResultDao testResultDao;
    private TestListViewAdapter adapter = null;
    private List<String> tests;
    private List<Long> test_ids;
    private TrungstormsixHelper helper;
    private TextView noTest;
    Long cat_id;
    String title;
    ListView lv;
}
