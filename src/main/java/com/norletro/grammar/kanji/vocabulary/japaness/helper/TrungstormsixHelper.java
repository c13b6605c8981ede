/*
 * Activity-bound utilities: custom toasts, rating and share dialogs, store and app launch intents,
 * state-dependent icons, a connectivity check, typed values in a private SharedPreferences file
 * named after the package, and a small file cache. Each preference method fetches the preferences
 * again on every call and commits synchronously, so writes are visible at once to readers such as
 * AdHelper. The static variants go through App.getInstance() and work without an Activity, yet
 * reach the same file. setActivity swaps the Activity that every instance method uses.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norletro.grammar.kanji.vocabulary.japaness.App;
import com.norletro.grammar.kanji.vocabulary.japaness.AppConfig;
import com.norletro.grammar.kanji.vocabulary.japaness.R;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrungstormsixHelper {
    private Activity tsActivity;
    /**
     * Shared by all instances and the static methods; every method reassigns them before use, so
     * no value carried between calls matters.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;

    public TrungstormsixHelper(Activity actitity) {
        this.tsActivity = actitity;
    }

    public void setActivity(Activity ac) {
        this.tsActivity = ac;
    }

    /**
     * The layout is inflated with the current activity's toast_layout_root as root; when that id
     * is not in the activity, findViewById gives null and the inflated layout is used on its own.
     */
    public void toast(String text) {
        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

        TextView toasttext = (TextView) layout.findViewById(R.id.text);
        // The actual toast generated here.
        toasttext.setText(text);
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as toast(String), but the text comes from a string resource; the Integer is unboxed, so
     * null throws.
     */
    public void toast(Integer id) {
        LayoutInflater inflater = tsActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) tsActivity.findViewById(R.id.toast_layout_root));

        TextView toasttext = (TextView) layout.findViewById(R.id.text);
        // The actual toast generated here.
        toasttext.setText(id);
        Toast toast = new Toast(tsActivity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns false when there is no active network, and also when any exception is thrown, which
     * is logged.
     */
    public boolean isInternetConnected() {
        boolean isNet = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) tsActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) isNet = true;

        } catch (Exception ex) {
            Log.v("error", ex.toString());
        }
        return isNet;
    }

    //Check show advertisement
    public boolean isShowAd() {
        boolean isShow = false;
        // Needs only connectivity and a non-pro build; unlike isShowPopup, it applies no time
        // gate.
        if (isInternetConnected() && !AppConfig.isPro) {
            isShow = true;
        }
        return isShow;
    }

    public boolean isShowPopup() {
        boolean isShow = false;
        if (isInternetConnected() && !AppConfig.isPro) {
            Long cu = System.currentTimeMillis();
            // An unset key reads as 0, so the popup shows at once; if AdHelper stored t + 25000, a
            // check at t + 10000 returns false.
            Long dateShowAd = getLongPref("lastclickad");
            if (cu >= dateShowAd)
                isShow = true;
        }
        return isShow;
    }

    /**
     * Takes an absolute epoch time in ms, not a delay.
     */
    public void setisShowAd(Long nextShow) {
        setLongPref("lastclickad", nextShow);
    }

    /**
     * commit() writes synchronously on the calling thread; a null Long throws when unboxed for
     * putLong.
     */
    public void setLongPref(String SettingName, Long s) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(SettingName, s);
        editor.commit();

    }

    public Long getLongPref(String settingName) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);

        // A missing key yields 0, boxed to Long.
        return pref.getLong(settingName, 0);
    }

    // Setting integer to preferences
    public void setIntPref(String SettingName, int s) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(SettingName, s);
        editor.commit();

    }

    public int getIntPref(String SettingName) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);

        return pref.getInt(SettingName, 0);
    }

    /**
     * Same as getIntPref(String), but with a caller-chosen default.
     */
    public int getIntPref(String SettingName, int vl) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);

        return pref.getInt(SettingName, vl);
    }

    public void setStringPref(String SettingName, String s) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(SettingName, s);
        editor.commit();
    }

    public String getStringPref(String SettingName) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        return pref.getString(SettingName, null);
    }

    /**
     * Reaches the same file as the instance methods, because the file name is the package name in
     * both cases.
     */
    public static void setPrefString(String SettingName, String s) {
        pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(SettingName, s);
        editor.commit();
    }

    public static String getPrefString(String SettingName, String value) {
        pref = App.getInstance().getSharedPreferences(App.getInstance().getPackageName(),
                Context.MODE_PRIVATE);
        return pref.getString(SettingName, value);
    }

    /**
     * Removes every key, including "lastclickad", so ad and popup gating restart from 0.
     */
    public void clearPreference() {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }




    // Get preference
    public String getprefString(String SettingName) {
        pref = tsActivity.getSharedPreferences(tsActivity.getPackageName(),
                Context.MODE_PRIVATE);
        return pref.getString(SettingName, null);
    }

    /**
     * "kanji" becomes "Kanji"; a null or empty word throws inside the try, and the method returns
     * "".
     */
    public static String firstUpperCase(String word) {
        String ret = "";
        try {
            StringBuilder sb = new StringBuilder(word);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            ret = sb.toString();
        } catch (NullPointerException e) {
        } catch (Exception ex) {
        }
        return ret;
    }

    //Check is string start with number
    public boolean isLeadingDigit(String input) {
        char firstChar = input.charAt(0);
        if (firstChar >= '1' && firstChar <= '9')
            return true;
        else

            return false;
    }

    //Check if App installed on device
    public boolean isAppInstalled(String packageName) {
        // Only packages with a launch intent count, so an installed app with no launcher activity
        // reports false.
        Intent mIntent = tsActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        boolean installed = (mIntent != null);

        return installed;
    }


    //Get current date time
    public String getCurrentDate() {
        // 24-hour format in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    //Write data to file
    public void writeToFile(String data,String file) {
        try {

            // MODE_PRIVATE replaces any earlier content of the file in internal storage.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(tsActivity.openFileOutput(file, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    //read data from file
    public String readFromFile(String fileName) {

        String ret = "";

        try {
            File file = new File(tsActivity.getFilesDir() + "/" + fileName);
            Date lastModDate = new Date(file.lastModified());
            try (InputStream inputStream = tsActivity.openFileInput(fileName)) {
                // A file modified 13 hours ago fails the comparison and gives "", even though it
                // can still be read.
                if (file.exists() && lastModDate.compareTo(new Date(System.currentTimeMillis() - 12 * 3600 * 1000)) >= 0) {
                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String receiveString = "";
                        StringBuilder stringBuilder = new StringBuilder();

                        // readLine strips line terminators, so the lines are joined with no
                        // separator.
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString);
                        }

                        ret = stringBuilder.toString();
                    }
                } else {
                    ret = "";
                }
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }


    public void share(String title,String content){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Adds a store link for this app's own package after the caller's text.
        String shareBody = content+" https://play.google.com/store/apps/details?id="+tsActivity.getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        tsActivity.startActivity(Intent.createChooser(sharingIntent, "Share this app"));
    }
    /**
     * When the app is not installed, opens its store page through the market scheme, falling back
     * to the web page if no activity handles that scheme; otherwise launches the app.
     */
    public void gotoApp(String name) {
        if (!isAppInstalled(name)) {
            try {
                    tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + name)));
                } catch (ActivityNotFoundException e) {
                    tsActivity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + name)));
                }

            } else {
                Intent LaunchIntent = tsActivity.getPackageManager()
                        .getLaunchIntentForPackage(name);
                tsActivity.startActivity(LaunchIntent);
        }

    }

    public void rateUs(String packageName) {

        // Choosing the positive button opens this app's store page; the negative button only
        // dismisses the dialog.
        AlertDialog rateUsDialog = new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)

                .setPositiveButton(R.string.rate_5_stars_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })

                .setNegativeButton(R.string.rate_5_stars_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Cancel dialog
                    }
                })
                .show();

    }
    /**
     * Same dialog as rateUs, but declining finishes the current activity.
     */
    public void rateUsFinish() {

        AlertDialog rateUsDialog = new AlertDialog.Builder(tsActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)

                .setPositiveButton(R.string.rate_5_stars_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })

                .setNegativeButton(R.string.rate_5_stars_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Exit app
                        tsActivity.finish();
                    }
                })
                .show();

    }
    /**
     * Tries the market scheme first, then the web page if no activity handles the market intent.
     */
    private void rate() {
        try {
            tsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + tsActivity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            tsActivity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + tsActivity.getPackageName())));
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order added. The
     * selected+pressed set must therefore come before pressed alone, and the empty set last as the
     * fallback. Pressed states show pressedicon and the others show nameIcon; each selected
     * variant is a clone recoloured to colorAccent, so the base drawable keeps its colour.
     */
    public StateListDrawable createIcon(IIcon nameIcon,IIcon pressedicon,int size){
        StateListDrawable states = new StateListDrawable();
        IconicsDrawable draw = new IconicsDrawable(tsActivity, pressedicon).sizeDp(size).colorRes(R.color.player).contourWidthDp(1);
        states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, draw.clone().colorRes(R.color.colorAccent));
        states.addState(new int[]{android.R.attr.state_pressed}, draw);
        draw = new IconicsDrawable(tsActivity, nameIcon).sizeDp(size).colorRes(R.color.player).contourWidthDp(1);
        states.addState(new int[]{android.R.attr.state_selected}, draw.clone().colorRes(R.color.colorAccent));
        states.addState(new int[]{}, draw);

        return states;
    }

    /**
     * Prefers the app-specific external directory when storage is mounted; getExternalFilesDir can
     * return null, so the internal files directory is the fallback. A null context gives null.
     */
    public static String getFileDir(Context context){
        File path = null;
        if(context!=null){
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isExternalStorageWritable()){
                path = context.getExternalFilesDir(null);
            }else{
                path = context.getFilesDir();
            }
            if(path==null) path = context.getFilesDir();
        }
        return (path==null)?null:path.toString();
    }
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // The writable check is just the mounted state, so it repeats the first condition in
        // getFileDir.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
