/*
 * Runs the main screen: a drawer holding an expandable menu with a profile header, and a tabbed
 * ViewPager whose pages depend on the session's user type. onCreate builds the menu lists from
 * resource arrays, fills the header from stored session values, starts a background course fetch
 * that appends into the shared listchild_data, then wires the pager, the tab strip and the drawer
 * toggle. The header lists, child map and pager are public statics, so other classes can reach
 * them once onCreate has run. Drawer clicks route to selectItem, and activity results are passed
 * on to every hosted fragment.
 */
package com.elnevex.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.calsavia.utils.HttpUtil;
import com.calsavia.utils.PrefUtil;
import com.calsavia.utils.Utils;
import com.elnevex.data.MenuExpandable;
import com.github.clans.fab.FloatingActionButton;
import com.handler.ProgressDialogHandler;
import com.vishwaniketan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three ActionBar tab callbacks are empty; only the SlidingDrawer open/close callbacks do
 * anything, and they just flip the closed flag.
 */
public class Homepage extends FragmentActivity implements
		ActionBar.TabListener , SlidingDrawer.OnDrawerCloseListener
		, SlidingDrawer.OnDrawerOpenListener {
	private ImageView mSearch_icon;	
	private Toolbar toolbar;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private ProgressDialogHandler mBaseHandler;
	private NavDrawerListAdapter adapter;
	private String[] mMenuTitles;

	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle, mDrawerTitle;
	private DrawerLayout mDrawerLayout;
	
	private TypedArray navMenuIcons;
	/**
	 * Static and reassigned on every onCreate, so it points at the pager of the most recently
	 * created Homepage.
	 */
	public static ViewPager mViewPager;
	/**
	 * Course names appended from the background fetch; the same list object is stored in
	 * listDataChild, so the menu adapter sees courses as they arrive.
	 */
	public static List<String> listchild_data;
	private int mScreenWidth;
	private TextView mTypeOfUser, mUsername;
	CircularView profilephoto;
	public static List<String> listDataHeader;
	/**
	 * Maps a header title to its child list; it ends holding a "name" entry and one under the
	 * first menu title.
	 */
	public static HashMap<String, List<String>> listDataChild;
	boolean closed = true;
	ActionBar actionBar;
	ExpandableListView listView;

	FloatingActionButton mHome ;
	private static final int FILE_SELECT_CODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.navigation);
		Utils.mTabType = false;
		mTitle = mDrawerTitle = getTitle();
		// Both resource arrays need at least five entries, since addMenuItem reads indexes 0 to 4.
		mMenuTitles = getResources().getStringArray(R.array.planets_array);
		navMenuIcons = getResources()
				.obtainTypedArray(R.array.nav_drawer_icons);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		mHome = (FloatingActionButton) findViewById(R.id.fab);
		// Finishing after the start means Back from Teachers_Home does not return to this screen.
		mHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Homepage.this, Teachers_Home.class);
				startActivity(i);
				finish();				
			}
		});
		
		navDrawerItems = new ArrayList<NavDrawerItem>();
		mBaseHandler = new ProgressDialogHandler(
				this);

		listView = (ExpandableListView) findViewById(R.id.left_drawer);
		// These collections must exist before addMenuItem, which appends into them; recreating
		// them here also drops data from any earlier instance.
		listDataHeader = new ArrayList<String>();
		listchild_data = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		addMenuItem();

		View header = getLayoutInflater().inflate(R.layout.cornelis_jaffer,
				null);
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Homepage.this, Update_profile.class);
				startActivity(i);
			}
		});
		profilephoto = (CircularView) header.findViewById(R.id.profilephoto);
		
		// The image path is the stored "user_image" value appended to a fixed base address; any
		// load error is only printed, so the view keeps its default image.
		try {
			Utils.imageLoader.displayImage(
					"https://school-portal.example/"
							+ PrefUtil.getSession("user_image",
									getApplicationContext()), profilephoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUsername = (TextView) header.findViewById(R.id.user_name);
		mTypeOfUser = (TextView) header.findViewById(R.id.type_of_user);
		mTypeOfUser.setText(PrefUtil.getSession("type",
				getApplicationContext()));
		// The header is added before the adapter is set, the order older list views require.
		listView.addHeaderView(header);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		actionBar = getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		


		// The fetch fills listchild_data off the UI thread; the menu adapter is built below
		// without waiting for it.
		new mGetClassDetails().execute();

		DrawerItemClickListener drawerClick = new DrawerItemClickListener();
		listView.setOnItemClickListener(drawerClick);
		listView.setOnGroupClickListener(drawerClick);
		actionBar.setTitle(" " + Html.fromHtml("<font color=\"#FFFFFF\">"
				+ PrefUtil.getSession("name", getApplicationContext()) + "</font>"));
		// Runs before the adapter is built so the child map already holds its entry for the first
		// title.
		prepareListData();
		adapter2 = new MenuExpandable(this, listDataHeader,
				listDataChild,this);
		actionBar.setIcon(R.drawable.option);
	      // Overrides the true set earlier, so home-as-up ends up disabled while the home button
	      // itself stays enabled.
	      actionBar.setDisplayHomeAsUpEnabled(false);
		try {
			// Errors from setting the adapter are swallowed, leaving the drawer list without
			// items.
			listView.setAdapter(adapter2);
		} catch (Exception e) {
		}

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// On open or close the options menu is invalidated, so onPrepareOptionsMenu runs again for
		// the new drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.option, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {

				invalidateOptionsMenu();

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						Log.i("else", "navi");
					}
				});
		
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);		

		// Create an adapter that knows which fragment should be shown on each
		// page
		mViewPager.setAdapter(new SampleFragmentPagerAdapter(
				getSupportFragmentManager(), Homepage.this));
		// Give the SlidingTabLayout the ViewPager.

		slidingTabLayout.setViewPager(mViewPager);
		slidingTabLayout
				.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
					@Override
					public int getIndicatorColor(int position) {

						return getResources().getColor(R.color.tabstripcolor); // Set
																				// Selector
																				// color

					}

					@Override
					public int getDividerColor(int position) {
						// Zero is a fully transparent ARGB color, so tab dividers are not visible.
						return 0;
					}
				});

		
		// Determine Screen Size
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The width is also stored in Utils, where other screens can read it.
		mScreenWidth = metrics.widthPixels;
		Utils.mScreenWidth = mScreenWidth;
		Log.i("navigation", "navigation width" + mScreenWidth);

		// A 720-pixel-wide display sets Utils.mSize to true; a 320-pixel one sets it to false.
		if (mScreenWidth >= 480) {
			Utils.mSize = true;

		} else {
			Utils.mSize = false;
		}
		
	}

	

	/**
	 * Students get two pages titled Test and Analysis; every other type gets four. getItem
	 * example: a Student at position 0 gets ListOfTest and at position 1 AssignMentUpdate; a
	 * non-student gets Sample_fragment, assignment, ListOfTest, AssignMentUpdateStudent for
	 * positions 0 to 3. The Student branches for positions 2 and 3 are never asked for while
	 * getCount returns 2.
	 */
	public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

		final int PAGE_COUNT = 4;
		private String tabtitles[] = new String[] { "Notes", "Assignments",
				"Test", "Analysis" };

		final int PAGE_COUNT2 = 2;
		private String tabtitles2[] = new String[] { "Test", "Analysis" };

		private Context context;

		public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;

		}

		@Override
		public int getCount() {

			// Calls equals on the stored session type, so a type must be present in the session
			// before the pager is built.
			if (PrefUtil.getSession("type", getApplicationContext()).equals(
					"Student"))
				return PAGE_COUNT2;
			else
				return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mfragment = null;
			switch (position) {

			case 0:
				if (PrefUtil.getSession("type", getApplicationContext())
						.equals("Student")) {
					mfragment = new ListOfTest();
				} else {
					mfragment = new Sample_fragment();
				}
				break;

			case 1:
				if (PrefUtil.getSession("type", getApplicationContext())
						.equals("Student")) {
					mfragment = new AssignMentUpdate();

				} else {

					mfragment = new assignment();

				}
				break;
			case 2:
				if (PrefUtil.getSession("type", getApplicationContext())
						.equals("Student")) {
					mfragment = new Advance_analysis();

				} else {
					mfragment = new ListOfTest();
				}
				break;
			case 3:
				if (PrefUtil.getSession("type", getApplicationContext())
						.equals("Student")) {
					mfragment = new AssignMentUpdate();

				} else {
					mfragment = new AssignMentUpdateStudent();
				}
				break;
			default:

				mfragment = new assignment();
				System.out.println("second fragment");
				break;

			}

			return mfragment;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (PrefUtil.getSession("type", getApplicationContext()).equals(
					"Student")) {
				// Position is bounded by getCount, so with two Student pages it stays within
				// tabtitles2.
				return tabtitles2[position];
			} else {
				return tabtitles[position];
			}

		}

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	// Handling the Navigation drawer click

	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			selectItem(position);
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false lets the list run its default expand or collapse after selectItem
			// handles the click.
			selectItem(groupPosition);
			return false;
		}
	}

	/**
	 * Builds five drawer items pairing each title with its icon resource id (-1 when the icon slot
	 * has none), then adds the same five titles as group headers. The header list itself is stored
	 * under the key "name".
	 */
	private void addMenuItem() {

		navDrawerItems.add(new NavDrawerItem(mMenuTitles[0], navMenuIcons
				.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(mMenuTitles[1], navMenuIcons
				.getResourceId(1, -1)));
		navDrawerItems.add(new NavDrawerItem(mMenuTitles[2], navMenuIcons
				.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(mMenuTitles[3], navMenuIcons
				.getResourceId(3, -1)));

		navDrawerItems.add(new NavDrawerItem(mMenuTitles[4], navMenuIcons
				.getResourceId(4, -1)));

		listDataHeader.add(mMenuTitles[0]);
		listDataHeader.add(mMenuTitles[1]);
		listDataHeader.add(mMenuTitles[2]);
		listDataHeader.add(mMenuTitles[3]);
		listDataHeader.add(mMenuTitles[4]);
		

		listDataChild.put("name", listDataHeader);		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here rather than in onCreate so a name changed in Update_profile shows once this
		// screen resumes.
		mUsername.setText(PrefUtil.getSession("name", getApplicationContext()));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean toggle;
		// The toggle consumes clicks on the home icon to open or close the drawer; everything else
		// goes to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			toggle = true;
		}

		else {
			toggle = super.onOptionsItemSelected(item);
		}
		return toggle;

	}
	/**
	 * Only position 1 has an action, opening Teachers_Home without finishing this activity; every
	 * other position is ignored.
	 */
	private void selectItem(int position) {
		
		switch (position) {
		case 1:
			Intent i = new Intent(Homepage.this, Teachers_Home.class);
			startActivity(i);
			break;
				}
			}

	@Override
	public void onDrawerOpened() {
		closed = false;

	}

	@Override
	public void onDrawerClosed() {
		closed = true;
	}

	private MenuExpandable adapter2;

	private TextView mTitle1;

	/**
	 * Every pass writes the same key, the first header, so however many headers exist the map ends
	 * with one entry mapping that title to the shared course list; with zero headers the loop does
	 * nothing.
	 */
	private void prepareListData() {

		for (int k = 0; k < listDataHeader.size(); k++) {
			listDataChild.put(listDataHeader.get(0), listchild_data);
		}
	}

	// Api call to load the user's courses

	private class mGetClassDetails extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Sends message 0 before the request and message 1 in onPostExecute, so the handler
			// sees a start and an end around each fetch.
			mBaseHandler.sendEmptyMessage(0);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getAllCourses();

		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			mBaseHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The request path is the session type and user_type_primary_id as two segments. The response
	 * must be a JSON array of objects, each with a "course" string. Any error is printed and ends
	 * the loop, keeping the courses already added. It returns false on every path, so the task's
	 * result carries no success information.
	 */
	private boolean getAllCourses() {
		String url = "https://campus.school-portal.example/api/getAllCourses"
				+ "/" + PrefUtil.getSession("type", getApplicationContext())
				+ "/"
				+ PrefUtil.getSession("user_type_primary_id",
						getApplicationContext());
		System.out.println("getAllCourses" + url);

		JSONArray mArray;

		try {
			String ResponseFromServer = HttpUtil.apiGETResponse(url);
			mArray = new JSONArray(ResponseFromServer);
			System.out.println("getAllCourses" + mArray);

			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mMobj = mArray.getJSONObject(i);
				listchild_data.add(mMobj.getString("course"));

			}

		} catch (Exception e) {
			System.out.println("images from response" + e.toString());
		}
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding to every fragment lets a fragment that started an activity through this host
		// still receive its result.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
