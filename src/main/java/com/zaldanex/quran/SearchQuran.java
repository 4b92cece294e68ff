/*
 * Searches the Quran verses for a text and lists the matching Arabic verses, opening the chosen
 * one in DisplaySurah. onCreate opens the database, applies the display settings and calls up the
 * search box at once. The submitted query comes back as an ACTION_SEARCH intent through
 * onNewIntent, which hands it to search. search saves the query to recent suggestions when
 * allowed, runs a LIKE query and gives the resulting cursor to the inner adapter, which shares it
 * with the item click handler. The database stays open until onDestroy.
 */
package com.zaldanex.quran;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.privodex.Quraan.R;
import com.zaldanex.quran.reshaper.ArabicUtil;
import com.zaldanex.quran.util.DatabaseHelper;

public class SearchQuran extends ListActivity {
  protected SQLiteDatabase db;
  protected SharedPreferences preferences;
  protected TextView searchQuranDetails;
  /**
   * The latest search result, shared with the adapter; onListItemClick reads the clicked row from
   * it.
   */
  protected Cursor cursor;
  protected ListAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate and setContentView, because a window feature cannot be
    // requested once content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    DatabaseHelper myDb = new DatabaseHelper(this);
    db = myDb.getWritableDatabase();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    setContentView(R.layout.search_quran_wrapper);

    /* Display settings */
    notitificationSetting();
    lockOreintation();

    /* Init search */
    onSearchRequested();
    // The results label is filled in by search; it is looked up here so that a query delivered
    // later through onNewIntent finds it.
    searchQuranDetails = (TextView) findViewById(R.id.searchQuranDetails);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Replacing the stored intent keeps getIntent in step with the latest search, not the
    // launching intent.
    this.setIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    // Intents other than ACTION_SEARCH are ignored and leave the current list as it is.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      search(query);
    }
  }

  @Override
  protected void onDestroy() {
    if (cursor != null) {
      cursor.close();
    }
    db.close();
    super.onDestroy();
  }

  public void search(String query) {
    // Queries shorter than four characters only show a centered toast: abc is turned away, abcd
    // runs. A null query would throw here.
    if (query.length() < 4) {
      Toast toast =
          Toast.makeText(this, getText(R.string.searchQuranEnterMore),
              Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    } else {
      boolean keepSearchHistory =
          preferences.getBoolean("keepSearchHistory", true);
      // Saving is on unless keepSearchHistory was set to false; the query goes to the store of
      // SearchQuranSuggestionProvider, whose AUTHORITY and MODE are passed in.
      if (keepSearchHistory) {
        SearchRecentSuggestions suggestions =
            new SearchRecentSuggestions(this,
                SearchQuranSuggestionProvider.AUTHORITY,
                SearchQuranSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);
      }

      // The query is matched anywhere in surahContentPlain, so rahm becomes %rahm%. The Arabic
      // shown comes from surahContentArabic, and the surah name is joined in from qSurah by
      // surahID. The previous result's cursor is closed, as its list is replaced below.
      if (cursor != null) {
        cursor.close();
      }
      cursor =
          db.rawQuery(
              "SELECT qSurah._id, "
                  + "qSurah.surahNameArabic, "
                  + "qSurahContent._id, "
                  + "qSurahContent.surahID, "
                  + "qSurahContent.ayahID, "
                  + "qSurahContent.surahContentArabic "
                  + "FROM qSurahContent "
                  + "JOIN qSurah ON (qSurah.surahID = qSurahContent.surahID) "
                  + "WHERE qSurahContent.surahContentPlain LIKE ?",
              new String[] {"%" + query + "%"});

      if (cursor.getCount() > 0) {
        adapter = new qSearchQuranAdapter(this, cursor);
        // The match count is appended to the label text, so 12 matches add 12 after it.
        searchQuranDetails.setText(""
            + getText(R.string.searchQuranResultsFound) + cursor.getCount());
        this.setListAdapter(adapter);
      } else {
        searchQuranDetails.setText(getText(R.string.searchQuranNoResults));
        // The list of an earlier search goes, as the click handler reads this empty cursor.
        this.setListAdapter(null);
      }
    }
  }

  @Override
  public void onListItemClick(ListView parent, View view, int position, long id) {
    // The adapter leaves the cursor on the last bound row, not the clicked one
    cursor.moveToPosition(position);
    Intent intent = new Intent(this, DisplaySurah.class);
    // surahID and bookmark tell DisplaySurah which verse to open, and activity marks this search
    // screen as the caller.
    intent.putExtra("surahID",
        cursor.getInt(cursor.getColumnIndex("surahID")));
    intent.putExtra("bookmark",
        cursor.getInt(cursor.getColumnIndex("ayahID")));
    intent.putExtra("activity", "search");
    startActivity(intent);
    overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.search_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.search:
        this.onSearchRequested();
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // The slide-left animation is set after finish so that it applies to leaving this screen.
    this.finish();
    overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
  }

  private void notitificationSetting() {
    boolean notifState = preferences.getBoolean("hideNotification", true);
    if (notifState) {
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

  }

  private void lockOreintation() {
    boolean lockOreintation = preferences.getBoolean("lockOreintation", true);
    if (lockOreintation) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * Binds one search result row per cursor row. Display preferences are read once in the
   * constructor, so a change takes effect on the next search, which builds a new adapter.
   */
  class qSearchQuranAdapter extends CursorAdapter {

    /**
     * Reassigned in every bindView, so these fields only hold the views of the last bound row.
     */
    private TextView surahSearchID;
    private TextView arabicText;
    private TextView surahSearchInfo;

    private Typeface fontTypeArabic;
    private int fontSize;
    private float fontSizeValue;
    private String id;
    private int colors[] = new int[] {0x99DEE9FF, 0x99D1E0FF};
    private Boolean vowelsDisplay;
    private Boolean vowelsColor;
    private String vowelsColorType;
    private ArabicUtil arabicUtil;

    public qSearchQuranAdapter(Context context, Cursor c) {
      super(context, c);
      PreferencesWrapper pref = new PreferencesWrapper(context);

      fontTypeArabic = pref.getArabicFontType();
      fontSize = pref.getFontSize();
      fontSizeValue = fontSize;

      vowelsDisplay = pref.getVowelsDisplay();
      vowelsColor = pref.getVowelsColor();
      vowelsColorType = pref.getVowelsColorType();

      arabicUtil = new ArabicUtil(pref);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // Cursor positions start at 0, so the first result is numbered 1.
      int position = cursor.getPosition() + 1;
      surahSearchID =
          ((TextView) view.findViewById(R.id.surahSearchID));
      arabicText = ((TextView) view.findViewById(R.id.arabicText));
      surahSearchInfo =
          ((TextView) view.findViewById(R.id.surahSearchInfo));
      id = cursor.getString(cursor.getColumnIndex("ayahID"));

      surahSearchID.setText(String.valueOf(position));

      // The Arabic text goes through ArabicUtil, which is built from the same preferences.
      arabicUtil.proccessArabicText(arabicText,
          cursor.getString(cursor.getColumnIndex("surahContentArabic")));

      surahSearchInfo.setText(" ["
          + cursor.getString(cursor.getColumnIndex("surahNameArabic"))
          + " : " + id + "]");

      arabicText.setTextSize(fontSizeValue);
      arabicText.setTypeface(fontTypeArabic);

      // Alternate row background colors
      int colorPos = cursor.getPosition() % colors.length;
      view.setBackgroundColor(colors[colorPos]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View v =
          inflater.inflate(R.layout.search_quran_single_row, parent, false);
      return v;
    }

    /**
     * With vowels shown and colored, each mark that the pattern matches is wrapped in a font tag
     * of vowelsColorType and parsed as HTML. With vowels shown but not colored, the text is set
     * unchanged. With vowels hidden, every matched mark is removed.
     */
    public void proccessArabicText(TextView tv, String source) {

      if (vowelsDisplay) {
        if (vowelsColor) {
          String output =
              source.replaceAll(
                  "(َ|ً|ُ|ٌ|ِ|ٍ|~|ْ|ّ)",
                  "<font color='" + vowelsColorType + "'>$1</font>");
          tv.setText(Html.fromHtml(output), BufferType.SPANNABLE);
        } else {
          tv.setText(source);
        }
      } else {
        String output = source.replaceAll("(َ|ً|ُ|ٌ|ِ|ٍ|~|ْ|ّ)", "");
        tv.setText(output);
      }

    }

  }

}
