/*
 * Shows the lessons of one category, or every liked lesson when the category id is 0, and keeps a
 * category's local copy in step with the server. onCreate loads the cached lessons through the
 * shared DaoSession, binds them to the list and then calls syncLessons. When online and the sync
 * interval has passed, syncLessons downloads the category's lessons, inserts or updates each row,
 * and refills the shown list in place. The scroll position is saved per category in preferences
 * when a lesson is opened and restored on the next visit.
 */
package com.norletro.grammar.kanji.vocabulary.japaness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.adapter.LessonListViewAdapter;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.Cat;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.CatDao;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.DaoSession;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.Lesson;
import com.norletro.grammar.kanji.vocabulary.japaness.entities.LessonDao;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLessonsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lessons);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        helper = new TrungstormsixHelper(this);

        // A missing extra falls back to category 1; the value 0 is reserved for the favourites
        // view.
        final Long cat_id = getIntent().getLongExtra("cat_id", 1);

        daoSession = ((App)getApplication()).getDaoSession();
        catDao = daoSession.getCatDao();
        lessonDao = daoSession.getLessonDao();
        ListView lv = (ListView) findViewById(R.id.listLessons);
        noData = (TextView) findViewById(R.id.noData);
        // if category is 0 => getting favs
        if(cat_id != 0){
            cat = catDao.loadByRowId(cat_id);
            // An unknown category id leaves only the no-data text visible and skips list setup,
            // syncing and the banner.
            if(cat == null){
                noData.setVisibility(View.VISIBLE);
                return;
            }
            setTitle(cat.getTitle());
            lessons = cat.getLessons();
        }else{
            setTitle(R.string.favorite_lesson);
            lessons = lessonDao.queryBuilder()
                    .where(LessonDao.Properties.Liked.eq(true))
                    .build()
                    .list();
        }
        noData.setVisibility(View.GONE);

        // The list is built when cached lessons exist or the device is online, except for an empty
        // favourites view. For example, a category with no cached lessons opened online gets an
        // empty adapter that syncLessons later fills, while empty favourites fall to the else
        // branch.
        if((lessons != null && lessons.size() > 0 || helper.isInternetConnected())
                && (lessons.size() != 0 || cat_id != 0)){
            adapter = new LessonListViewAdapter(this, lessons);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                    // Each category keeps its own key, such as "scrollPos5", so returning to that
                    // category reopens near the tapped row.
                    helper.setIntPref("scrollPos"+cat_id.toString(),position);
                    Intent intent = new Intent(ListLessonsActivity.this, LessonActivity.class);
                    intent.putExtra("id", lessons.get(position).getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
            // Restores the position saved at the last tap in this category.
            lv.setSelection(helper.getIntPref("scrollPos"+cat_id));
            syncLessons(cat_id);
        }else{
            noData.setVisibility(View.VISIBLE);
            if(cat_id == 0){
                noData.setText(R.string.no_favorite_lesson);
            }
        }

        if(helper.isShowAd()){
            App._loadBanner(this, helper);
        }
    }

    /**
     * Downloads the lessons of a category from the server and stores them locally
     * @param cat_id category ID to be got from the server
     */
    private void syncLessons(final Long cat_id){
        // Favourites are never synced, and nothing runs offline or before the time stored after
        // the last successful sync.
        if(cat_id == 0 || !helper.isInternetConnected() || System.currentTimeMillis() <= helper.getLongPref("syncLessons"+cat_id))
            return;

        /**
         * the loading message depends on whether any category is already cached
         */
        List<Cat> cats = catDao.queryBuilder().limit(2).build().list();
        final ProgressDialog progress = new ProgressDialog(this);
        if(cats.size() == 0){
            progress.setMessage("Downloading Lessons... ");
        }else{
            progress.setMessage("Updating Lessons... ");
        }
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        Ion.with(this)
            .load(AppConfig.SERVER_LINK+"/lessons/list/"+cat_id)
            .asString()
            .withResponse()
            .setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    if(result != null && result.getHeaders().code() == 200){
                        // next sync no earlier than two days from now
                        helper.setLongPref("syncLessons" + cat_id.toString(), System.currentTimeMillis() + 172800000L);
                        String questions_string = result.getResult();
                        try{
                            JSONArray json = new JSONArray(questions_string);
                            int numb = json.length();
                            for (int i = 0; i < numb; i++) {
                                JSONObject json_cat = json.getJSONObject(i);
                                Lesson lesson = new Lesson();
                                lesson.setId(json_cat.getLong("id"));
                                lesson.setCat_id(json_cat.getLong("cat_id"));
                                lesson.setThumbnail(json_cat.getString("thumbnail"));
                                lesson.setIntro(json_cat.getString("intro"));
                                // Html.fromHtml turns markup and entities in the title into plain
                                // text before it is stored.
                                lesson.setTitle(Html.fromHtml(json_cat.getString("title")).toString());
                                lesson.setContent(json_cat.getString("content"));
                                lesson.setPublished(json_cat.getInt("published"));
                                try{
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date d = dateFormat.parse(json_cat.getString("updated_at"));
                                    lesson.setUpdated_at(d);
                                }catch(ParseException pe){
                                    pe.printStackTrace();
                                }
                                // The server id is the row key, so a lesson already stored is
                                // updated instead of being inserted twice.
                                if( lessonDao.loadByRowId(lesson.getId()) == null )
                                {
                                    lessonDao.insert(lesson);
                                }else{
                                    lessonDao.update(lesson);
                                }
                            }

                            if(numb > 0){
                                // Clearing the session drops cached entities, so the query below
                                // returns the rows just written and not stale objects.
                                daoSession.clear();
                                // reload the lessons
                                lessons.clear();
                                lessons.addAll(lessonDao.queryBuilder()
                                        .where(LessonDao.Properties.Cat_id.eq(cat_id))
                                        .list());
                                if(lessons == null || lessons.size() <= 0){
                                    noData.setVisibility(View.VISIBLE);
                                }else{
                                    noData.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }catch(JSONException joe){
                            joe.printStackTrace();
                            helper.toast(joe.getMessage());
                        }

                    }
                    // The dialog closes on every outcome, including a failed request or a JSON
                    // error.
                    progress.dismiss();
                }
            });

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The slide animation is applied when leaving as well as when entering.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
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
            case R.id.favorite:
                // Reopens this activity with category 0, which onCreate treats as the favourites
                // view.
                Intent favorite = new Intent(ListLessonsActivity.this, ListLessonsActivity.class);
                favorite.putExtra("cat_id", 0L);
                startActivity(favorite);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    Cat cat;
    private LessonListViewAdapter adapter = null;
    /**
     * Cached lessons for the current view; the click handler and syncLessons both read this field.
     */
    private List<Lesson> lessons;
    private TrungstormsixHelper helper;
    DaoSession daoSession;
    CatDao catDao;
    LessonDao lessonDao;
    private TextView noData;
}
