/*
 * Shows one stop's timetable for one route direction, with a row of live (SIP) departures and a
 * banner ad above the timetable rows. onCreate reads the intent extras written by startActivity,
 * builds the list with those two rows, and starts FillNodeTimetableRunnable on a background thread
 * that reports back through uiHandler. onResume starts a new live-departure thread and onPause
 * cancels it, so live updates run only while the screen is in the foreground. stopSipUpdates
 * depends on startSipUpdates having run first, which holds because onResume always comes before
 * onPause.
 */
package net.zalsatia.imbus.application.nodetimetable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.ad.AdRequestBuilder;
import net.zalsatia.imbus.application.nodetimetable.runnable.FillNodeTimetableRunnable;
import net.zalsatia.imbus.application.nodetimetable.runnable.SetSipTimetableAutoRunnable;
import net.zalsatia.imbus.application.nodetimetable.runnable.UpdateTimetableRowSipRunnable;
import net.zalsatia.smarttimetable2.io.StreamUtils;
import net.zalsatia.smarttimetable2.net.HtmlWebClientFactory;
import net.zalsatia.smarttimetable2.sip.SipHtmlTemplateProcessor;
import net.zalsatia.smarttimetable2.sip.SipUrlTemplateProcessor;

/**
 * Shows the timetable of one stop for one route direction, with the live departures (SIP) and a banner on top.
 */
public class NodeTimetableActivity extends AppCompatActivity {
	/**
	 * Keys of the extras that startActivity writes and onCreate reads. The direction and stop
	 * titles are used only for the action bar, while the other three feed the fill thread and the
	 * live-departure URL.
	 */
	public static final String EXTRA_NODE_TIMETABLE_ID = "net.zalsatia.imbus.application.nodeTimetableId";
	public static final String EXTRA_ROUTE_TITLE = "net.zalsatia.imbus.application.routeTitle";
	public static final String EXTRA_ROUTE_DIRECTION_TITLE = "net.zalsatia.imbus.application.routeDirectionTitle";
	public static final String EXTRA_DEPARTURE_NODE_ID = "net.zalsatia.imbus.application.departureNodeId";
	public static final String EXTRA_NODE_TIMETABLE_TITLE = "net.zalsatia.imbus.application.nodeTimetableTitle";
	
	/**
	 * Passed as both arguments of HtmlWebClientFactory when the live-departure client is built.
	 */
	private static final int SIP_TIMEOUT = 10000;
	/**
	 * Handed to SetSipTimetableAutoRunnable as its refresh interval for repeated fetches.
	 */
	private static final long SIP_REFRESH_INTERVAL = 30000;
	
	private ListView listView;
	/**
	 * Always the first list row. UpdateTimetableRowSipRunnable writes each live-departure result
	 * into it.
	 */
	private TimetableRow sipRow;
	private AdView adView;
	private String routeTitle;
	private String departureNodeId;
	/**
	 * Created on the main thread in onCreate, so work that the background threads post through it
	 * runs on the main thread.
	 */
	private Handler uiHandler;
	private Thread fillThread;
	/**
	 * Null before the first resume, after stopSipUpdates, and when startSipUpdates failed before
	 * assigning it.
	 */
	private SetSipTimetableAutoRunnable sipRunnable;
	private UpdateTimetableRowSipRunnable updateSipRunnable;
	
	public static void startActivity(Context context, String nodeTimetableId, String routeTitle,
			String routeDirectionTitle, String departureNodeId, String nodeTimetableTitle) {
		// Fails early with a clear message. The other arguments go into the intent as they are,
		// even when null.
		if (context == null)
			throw new NullPointerException("Argument 'context' must be non-null.");
		
		Intent intent = new Intent(context, NodeTimetableActivity.class);
		intent.putExtra(EXTRA_NODE_TIMETABLE_ID, nodeTimetableId);
		intent.putExtra(EXTRA_ROUTE_TITLE, routeTitle);
		intent.putExtra(EXTRA_ROUTE_DIRECTION_TITLE, routeDirectionTitle);
		intent.putExtra(EXTRA_DEPARTURE_NODE_ID, departureNodeId);
		intent.putExtra(EXTRA_NODE_TIMETABLE_TITLE, nodeTimetableTitle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodetimetable_activity);
		
		Intent intent = getIntent();
		String nodeTimetableId = intent.getStringExtra(EXTRA_NODE_TIMETABLE_ID);
		routeTitle = intent.getStringExtra(EXTRA_ROUTE_TITLE);
		departureNodeId = intent.getStringExtra(EXTRA_DEPARTURE_NODE_ID);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(intent.getStringExtra(EXTRA_NODE_TIMETABLE_TITLE));
			// For route "130" and direction "Dworzec Główny", the subtitle is "130 » Dworzec
			// Główny".
			actionBar.setSubtitle(routeTitle + " \u00BB " + intent.getStringExtra(EXTRA_ROUTE_DIRECTION_TITLE));
			// Replaces all display options with these two. The up arrow is handled by
			// onSupportNavigateUp.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		}
		
		// The adapter starts with exactly two rows: the live-departure row at position 0 and the
		// ad row at position 1.
		List<TimetableRow> rows = new ArrayList<TimetableRow>();
		sipRow = new TimetableRow(TimetableRowType.SIP, null);
		rows.add(sipRow);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
		// The ad starts loading before it is shown. The AdView instance travels in the row's
		// object field so the adapter can display it.
		adView.loadAd(AdRequestBuilder.createAdRequest());
		TimetableRow adRow = new TimetableRow(TimetableRowType.AD, null);
		adRow.setObject(adView);
		rows.add(adRow);
		TimetableRowAdapter adapter = new TimetableRowAdapter(this, rows, false);
		listView = findViewById(R.id.listViewTimetableRows);
		listView.setAdapter(adapter);
		
		// Must exist before the fill thread starts, because that thread posts its results through
		// it.
		uiHandler = new Handler();
		String timetableFile = new SmartTimetableFileManager(new ImbusSettings(this).getTimetableDirectory()).getTimetableFile();
		TableLayout descriptionsTableLayout = findViewById(R.id.tableLayoutDescriptions);
		fillThread = new Thread(new FillNodeTimetableRunnable(this, descriptionsTableLayout, adapter, uiHandler, timetableFile, nodeTimetableId));
		// Low priority keeps the loading of the timetable from slowing down the main thread.
		fillThread.setPriority(Thread.MIN_PRIORITY);
		fillThread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		// Runs on every resume and creates a fresh runnable pair and thread each time. The
		// previous ones were cancelled in onPause.
		startSipUpdates();
	}
	
	@Override
	protected void onPause() {
		// Live updates stop before the ad pauses and before the superclass call, so no refresh
		// starts while the screen is paused.
		stopSipUpdates();
		adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// interrupt only signals the fill thread. The activity does not wait for it to end before
		// destroying the ad.
		fillThread.interrupt();
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	/**
	 * Builds the row updater first, outside the try, so the catch block can use it to show a
	 * failure. It then reads the HTML template, fills it with theme colours, builds the URL from
	 * the departure node and route, and starts the repeating fetch on a low-priority thread.
	 */
	private void startSipUpdates() {
		updateSipRunnable = new UpdateTimetableRowSipRunnable(sipRow, listView);
		// try-with-resources closes the raw template stream whether or not the setup succeeds.
		try (InputStream templateStream = getResources().openRawResource(R.raw.sip_timetable_template)) {
			String htmlTemplate = StreamUtils.readAsString(templateStream, Charset.forName("UTF-8"));
			SipHtmlTemplateProcessor templateProcessor = new SipHtmlTemplateProcessor(htmlTemplate,
					ContextCompat.getColor(this, R.color.primary_text),
					ContextCompat.getColor(this, R.color.secondary_text),
					ContextCompat.getColor(this, R.color.tertiary_text),
					ContextCompat.getColor(this, android.R.color.background_light));
			String url = new SipUrlTemplateProcessor(getString(R.string.sip_url_template)).evaluate(departureNodeId, routeTitle);
			HtmlWebClientFactory webClientFactory = new HtmlWebClientFactory(SIP_TIMEOUT, SIP_TIMEOUT);
			// Assigned only after every earlier step has succeeded, so a failure leaves
			// sipRunnable unset and stopSipUpdates skips it.
			sipRunnable = new SetSipTimetableAutoRunnable(templateProcessor, SIP_REFRESH_INTERVAL,
					webClientFactory.create(new URL(url)), uiHandler, updateSipRunnable);
			Thread sipThread = new Thread(sipRunnable);
			sipThread.setPriority(Thread.MIN_PRIORITY);
			sipThread.start();
		} catch (Exception e) {
			ImbusLog.e(this, e.getMessage(), e);
			updateSipRunnable.setObject(new SipTimetableResult(null, e));
			updateSipRunnable.run();
		}
	}
	
	/**
	 * Cancels and drops the fetch loop if it was started. It also cancels the row updater, which
	 * startSipUpdates always creates, so a result already queued for the row cannot arrive after
	 * the pause.
	 */
	private void stopSipUpdates() {
		if (sipRunnable != null) {
			sipRunnable.cancel();
			sipRunnable = null;
		}
		updateSipRunnable.cancel();
	}
}
