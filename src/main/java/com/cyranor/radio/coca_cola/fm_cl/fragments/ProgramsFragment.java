/*
 * Shows a radio station's weekly program schedule as seven day tabs over two expandable program
 * lists, highlights the program on air now and lets the user set or remove an alarm for each
 * program. The schedule arrives asynchronously from CCFMServices.GetDayParting; its success
 * callback finds today's on-air program, reports it to the host activity and starts a loop that
 * repeats that search every five minutes. Choosing a tab loads that day's programs into whichever
 * of the two lists listViewToLoad names, while the indicator's scroll-end callback slides the
 * containers so the two lists take turns being on screen. Alarm changes go both ways: this
 * fragment stores them through AlarmasManager and notifies the host, and the host, which receives
 * this fragment as its ProgramsFragmentCommunicator in onAttach, pushes changes back through
 * UpdateAlarmsAdded and UpdateAlarmsActivated.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Day;
import com.cyranor.radio.businesslayer.DayParting;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnAlarmActivattion;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.OnDayPartingListener;
import com.cyranor.radio.coca_cola.fm_cl.interfaces.ProgramsFragmentCommunicator;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.AlertaEliminadaDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.CircularImageView;
import com.cyranor.radio.coca_cola.fm_cl.views.NonSwipeableViewPager;
import com.cyranor.radio.lazylist.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramsFragment extends Fragment implements ProgramsFragmentCommunicator
{

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Day names for the tab titles, indexed by tab position; getCount asks for seven, so the array
	 * needs at least that many entries.
	 */
	String[] lstDias;
	ActionSlideExpandableListView lsvPrograms, lsvPrograms2;
	NonSwipeableViewPager vprDayPartingPager;
	DayPartingViewPagerAdapter praDayPartingAdapter;
	/**
	 * The whole schedule from the service; it stays null until GetPrograms succeeds, so day
	 * lookups either check for null first or run only after that success.
	 */
	DayParting prpParrilla;
	DayPartingAdapter listViewAdapter;
	TabPageIndicator tabPageIndicator;
	/**
	 * Programs of the day currently bound to a list; the expand listeners and the alarm update
	 * methods read and change this same list.
	 */
	List<Program> lstCurrentPrograms;
	/**
	 * Index of today's tab from CCFMUtils.GetCurrentDay, refreshed by LoadNextProgram when the day
	 * rolls over; a list counts as today's only when its tab index equals this value.
	 */
	int currentDay = 0;
	int widthScreen = 0;
	boolean isTablet = false;
	RelativeLayout layoutPlayerReference;
	/**
	 * Layout params with a negative margin of one screen width, which would place a view fully off
	 * screen to the left or to the right.
	 */
	RelativeLayout.LayoutParams paramsHideLeft, paramsHideRight;
	RelativeLayout layoutPager1, layoutPager2;
	/**
	 * 0 while layoutPager1 is the container on screen, 1 while layoutPager2 is; the two animation
	 * methods flip it.
	 */
	int viewVisible = 0;
	/**
	 * Target of the next LoadListViewData call: 0 fills lsvPrograms and 1 fills lsvPrograms2. It
	 * is set together with viewVisible, so the list being filled is the one sliding in.
	 */
	int listViewToLoad = 0;
	Date currentDate = new Date();
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
	SimpleDateFormat dateMinutesFormat = new SimpleDateFormat("mm");
	/**
	 * Parses the "day/month/year hour:minute" strings that FindCurrentProgram builds from today's
	 * date and each program's start and end time, so those times must be in hour:minute form.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Index of the on-air program in today's list. It keeps its previous value when no program
	 * matches and is reset to 0 when the day changes.
	 */
	int CURRENT_PROGRAM_POSITION = 0;
	/**
	 * Tab the user chose last; setUserVisibleHint reloads this day when the fragment becomes
	 * visible again.
	 */
	private int lastDaySelected = 0;
	/**
	 * True while the five-minute loop is scheduled, so FindCurrentProgram starts it at most once
	 * per view.
	 */
	boolean booIsRunning = false;
	Handler hndHandlerNextProgram;
	private int lastPositionSelected1 = -1;
	private int lastPositionSelected2 = -1;
	Tracker googleAnalyticsTracker;

	OnAlarmActivattion alarmActivationListener;
	OnDayPartingListener dayPartingListener;

	LayoutAnimationController layoutAnimationController;

	public ProgramsFragment()
	{
	}

	/**
	 * The strings go into the arguments bundle, which the framework keeps when it recreates the
	 * fragment through the empty constructor.
	 */
	public static ProgramsFragment newInstance(String param1, String param2)
	{
		ProgramsFragment fragment = new ProgramsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Loaded here so getPageTitle already has names when the indicator asks for them in
		// onCreateView.
		lstDias = getResources().getStringArray(R.array.dias_array);
		googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void RefreshViewsValues()
	{
		// Re-reads the day names so getPageTitle returns the current resource values before the
		// indicator is told to update its tab texts.
		lstDias = getResources().getStringArray(R.array.dias_array);
		tabPageIndicator.UpdateTextValues();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup onviw_View = (ViewGroup) inflater.inflate(R.layout.fragment_programs, container, false);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		layoutPlayerReference = (RelativeLayout) onviw_View.findViewById(R.id.rltPlayer);
		// On tablets the player bar inside this layout is hidden.
		if(isTablet)
			layoutPlayerReference.setVisibility(View.GONE);

		vprDayPartingPager = (NonSwipeableViewPager) onviw_View.findViewById(R.id.pagerDayParting);
		// The pager adapter only supplies the tab count and the titles the indicator shows; the
		// program content is drawn by the two list views, not by pager pages.
		praDayPartingAdapter = new DayPartingViewPagerAdapter(getActivity().getSupportFragmentManager());
		vprDayPartingPager.setAdapter(praDayPartingAdapter);
		vprDayPartingPager.setOffscreenPageLimit(1);
		// Starts the asynchronous schedule request; its callback does not touch the indicator, so
		// the indicator can still be assigned below.
		GetPrograms();
		tabPageIndicator = (TabPageIndicator) onviw_View.findViewById(R.id.indicator);
		tabPageIndicator.setViewPager(vprDayPartingPager);

		tabPageIndicator.setmTypefaceDeselected(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));
		tabPageIndicator.setmTypefaceSelected(Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Gotham-Book.ttf"));

		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int i)
			{
				// A tab can change before the schedule arrives; in that case nothing is loaded and
				// the tab is not recorded.
				if(prpParrilla == null || prpParrilla.getDays() == null)
					return;
				lastDaySelected = i;
				// The list is marked as today's only when the chosen tab is today's tab, which
				// decides whether the on-air program is scrolled to and expanded.
				LoadListViewData(prpParrilla.getDays().get(i).getPrograms(), currentDay == i);
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{

			}
		});

		tabPageIndicator.setOnScrollPageIndicator(new TabPageIndicator.OnScrollPageIndicator()
		{
			@Override
			public void ScrollEnded(TabPageIndicator.ScrollOrigin origin)
			{
				// A scroll that ends from the right slides the lists out to the left; any other
				// origin slides them out to the right.
				if(origin == TabPageIndicator.ScrollOrigin.FROM_RIGHT)
				{
					LoadViewsFromRight();
				}
				else
				{
					LoadViewsFromLeft();
				}
			}

		});

		// Asks parent views not to intercept touches that start on the pager.
		vprDayPartingPager.requestDisallowInterceptTouchEvent(true);

		lsvPrograms = (ActionSlideExpandableListView) onviw_View.findViewById(R.id.lsvPRGPrograms);
		lsvPrograms2 = (ActionSlideExpandableListView) onviw_View.findViewById(R.id.lsvPRGPrograms2);
		layoutPager1 = (RelativeLayout) onviw_View.findViewById(R.id.layoutPager1);
		layoutPager2 = (RelativeLayout) onviw_View.findViewById(R.id.layoutPager2);

		paramsHideLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsHideLeft.setMargins(-getScreenWidth(getActivity()), 0, 0, 0);

		paramsHideRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsHideRight.setMargins(0, 0, -getScreenWidth(getActivity()), 0);

		// Width of the default display in pixels, from getScreenWidth.
		widthScreen = getScreenWidth(getActivity());
		//Handler para direccionar al la lista
		hndHandlerNextProgram = new Handler();

		return onviw_View;
	}

	/**********************************************************************************************************
	 Encuentra el programa actual y lo notifica a los listeners
	 **********************************************************************************************************/
	private void FindCurrentProgram(List<Program> lstPrograms, boolean isCurrentDay)
	{
		// A local list: the field stays the list of the day on show, which may be another day
		List<Program> lstCurrentPrograms = lstPrograms;
		// Only today's list is searched. For any other day the method does nothing, so it neither
		// notifies the host nor starts the loop.
		if(isCurrentDay)
		{
			Calendar calendar = Calendar.getInstance();

			for(int i = 0; i < lstCurrentPrograms.size(); i++)
			{
				try
				{

					// Start, end and now are all placed on today's date, so only hour and minute
					// are compared; Calendar.MONTH counts from zero, hence the +1. For a program
					// from 10:00 to 12:00, a check at 10:30 matches, but a check at exactly 10:00
					// or 12:00 does not, because after and before are strict.
					Date startTime = timeFormat.parse(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + lstCurrentPrograms.get(i).getProgram_hour_start());
					Date endTime = timeFormat.parse(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + lstCurrentPrograms.get(i).getProgram_hour_end());
					Date today = timeFormat.parse(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));

					if(today.after(startTime) && today.before(endTime))
					{
						// There is no break, so when time ranges overlap the last matching program
						// wins; a time that fails to parse only skips that program.
						CURRENT_PROGRAM_POSITION = i;
					}

				}
				catch(Exception e)
				{
				}
			}

			//Notificar a los Streamign activities
			if(dayPartingListener != null)
				dayPartingListener.OnFindCurrentProgram(lstCurrentPrograms.get(CURRENT_PROGRAM_POSITION));

			//Hacer run al proximo program
			if(!booIsRunning)
			{
				// When the loop itself calls this method the flag is already true, so this line
				// starts the loop only on the first search.
				LoadNextProgram.run();
			}

		}
	}

	@Override
	public void LoadProgramsCurrentDay()
	{
		// Selecting today's tab relies on the indicator's page-change callback to load today's
		// list.
		tabPageIndicator.setCurrentItem(currentDay);
	}

	private void LoadListViewData(List<Program> lstPrograms, boolean isCurrentDay)
	{
		// Kept in the field so the expand listeners and the alarm updates work on the same objects
		// the adapter shows.
		lstCurrentPrograms = lstPrograms;

		int intBackground = 1;

		for(int i = 0; i < lstCurrentPrograms.size(); i++)
		{
			// Background ids cycle from 1 to 9 down the list: with 11 programs they run 1 through
			// 9, then 1 and 2.
			lstCurrentPrograms.get(i).setBackgroundID(intBackground);

			intBackground++;
			if(intBackground > 9)
				intBackground = 1;

			// The alarm flag is re-read from stored alarms on every load, so alarm changes show
			// when a day is opened again.
			if(AlarmasManager.isProgramAdded(getActivity(), lstCurrentPrograms.get(i)))
			{
				lstCurrentPrograms.get(i).setAlarmActivated(true);
			}
			else
			{
				lstCurrentPrograms.get(i).setAlarmActivated(false);
			}

		}

		//Seteo animacion de listview

		if(layoutAnimationController == null)
			layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fade_programs);

		// The on-air program is marked expanded before the adapter is built, so getView draws its
		// overlay from the first bind.
		if(isCurrentDay)
			lstCurrentPrograms.get(CURRENT_PROGRAM_POSITION).setExpanded(true);

		// A new adapter for each load starts with fresh enter-animation state, so every newly
		// loaded day animates its rows in again.
		listViewAdapter = new DayPartingAdapter(getActivity(), lstCurrentPrograms);


		// listViewToLoad picks the list that is sliding in; the else branch does the same steps
		// for lsvPrograms2.
		if(listViewToLoad == 0)
		{
			lsvPrograms.setLayoutAnimation(layoutAnimationController);
			lsvPrograms.setAdapter(listViewAdapter);
			lsvPrograms.setScrollingCacheEnabled(false);

			if(isCurrentDay)
			{
				// Scrolls to the on-air row, then opens it.
				lsvPrograms.setSelection(CURRENT_PROGRAM_POSITION);
				ExpandCurrentProgram(lsvPrograms, CURRENT_PROGRAM_POSITION);
			}

			//Establezco el valor del ultimo visible
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Half a second after binding, the last visible position becomes the cap on
					// which rows animate in. The field is read when the runnable fires, so if a
					// newer load has replaced the adapter by then, the newer adapter gets the
					// value.
					listViewAdapter.setlastPositionVisible(lsvPrograms.getLastVisiblePosition());
				}
			}, 500);

			lastPositionSelected1 = -1;

			lsvPrograms.enableExpandOnItemClick();
			// Keeps each Program's expanded flag in step with the list, so recycled rows draw the
			// overlay for the right items.
			lsvPrograms.setItemToggleListenerListView(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener()
			{
				@Override
				public void onExpand(View itemView, int position)
				{
					lstCurrentPrograms.get(position).setExpanded(true);
				}

				@Override
				public void onCollapse(View itemView, int position)
				{
					lstCurrentPrograms.get(position).setExpanded(false);
				}
			});

		}
		else
		{
			lsvPrograms2.setLayoutAnimation(layoutAnimationController);
			lsvPrograms2.setAdapter(listViewAdapter);
			lsvPrograms2.setScrollingCacheEnabled(false);

			if(isCurrentDay)
			{
				lsvPrograms2.setSelection(CURRENT_PROGRAM_POSITION);

				ExpandCurrentProgram(lsvPrograms2, CURRENT_PROGRAM_POSITION);
			}

			//Establezco el valor del ultimo visible
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					listViewAdapter.setlastPositionVisible(lsvPrograms2.getLastVisiblePosition());
				}
			}, 500);

			lastPositionSelected2 = -1;

			lsvPrograms2.enableExpandOnItemClick();
			lsvPrograms2.setItemToggleListenerListView(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener()
			{
				@Override
				public void onExpand(View itemView, int position)
				{
					lstCurrentPrograms.get(position).setExpanded(true);
				}

				@Override
				public void onCollapse(View itemView, int position)
				{
					lstCurrentPrograms.get(position).setExpanded(false);
				}
			});

		}

	}

	public void onButtonPressed(Uri uri)
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			isTablet = getResources().getBoolean(R.bool.isTablet);
			// If the host does not implement these interfaces, the ClassCastException is caught
			// and the listeners not yet assigned stay null; each listener call in this class
			// checks for null first.
			alarmActivationListener = (OnAlarmActivattion) activity;
			dayPartingListener = (OnDayPartingListener) activity;
			// Registers this fragment with the host so the host can call RefreshViewsValues,
			// LoadProgramsCurrentDay and the alarm update methods. The host class is chosen by the
			// same isTablet resource that controls the layout.
			if(!isTablet)
				((StreamingActivity) getActivity()).programsFragmentCommunicator = this;
			else
				((StreamingTabletActivity) getActivity()).programsFragmentCommunicator = this;


		}
		catch(ClassCastException e)
		{
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The five-minute loop ends with the view; the next view's schedule load starts it again
		hndHandlerNextProgram.removeCallbacks(LoadNextProgram);
		booIsRunning = false;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

	}

	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void UpdateAlarmsAdded(Program prgProgram)
	{

		// Nothing is updated before the first list load has created an adapter.
		if(listViewAdapter != null)
		{
			for(int i = 0; i < lstCurrentPrograms.size(); i++)
			{

				// Programs are matched by id and only the first match is flagged. Both lists are
				// invalidated because either one may be the list on screen.
				if(lstCurrentPrograms.get(i).getId() == prgProgram.getId())
				{
					lstCurrentPrograms.get(i).setAlarmActivated(true);
					break;
				}
			}
			listViewAdapter.notifyDataSetChanged();
			lsvPrograms.invalidateViews();
			lsvPrograms2.invalidateViews();
		}
	}

	@Override
	public void UpdateAlarmsActivated(Program prgProgram)
	{
		// Clears the alarm flag of the first program with the same id. Before any list has loaded,
		// the list is null, and the catch turns the call into a no-op.
		try
		{
			for(int i = 0; i < lstCurrentPrograms.size(); i++)
			{

				if(lstCurrentPrograms.get(i).getId() == prgProgram.getId())
				{
					lstCurrentPrograms.get(i).setAlarmActivated(false);
					break;
				}
			}
			listViewAdapter.notifyDataSetChanged();
			lsvPrograms.invalidateViews();
			lsvPrograms2.invalidateViews();
		}
		catch(Exception ex)
		{
		}
	}

	//Clase para el manejo de los dias de la semana
	private class DayPartingViewPagerAdapter extends FragmentPagerAdapter
	{

		public DayPartingViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{

			// Pages carry no fragment; the list views outside the pager show the content.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return lstDias[position];
		}

		@Override
		public int getCount()
		{
			// Fixed at seven tabs, one for each day of the week.
			return 7;
		}
	}

	//adaptador de la lista
	public class DayPartingAdapter extends BaseAdapter
	{

		List<Program> lstPrograms;
		Context context;
		/**
		 * Holder of the row bound last; it is reassigned on every getView call.
		 */
		ViewHolder viewHolder;
		public ImageLoader imageLoader;
		private boolean animateItems = true;
		/**
		 * Once this is set above zero, rows at or beyond this position skip the enter animation; 0
		 * means there is no cap.
		 */
		private int ANIMATED_ITEMS_COUNT = 0;
		/**
		 * Highest position animated so far. A row animates only when it has a higher position, so
		 * each position animates at most once per adapter.
		 */
		private int lastAnimatedPosition = -1;

		public DayPartingAdapter(Context context, List<Program> lstPrograms)
		{
			this.context = context;
			this.lstPrograms = lstPrograms;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount()
		{
			return lstPrograms.size();
		}

		@Override
		public Object getItem(int position)
		{
			return lstPrograms.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View viewRow = convertView;
			// Holder pattern: a new row is inflated and its subviews are looked up once, while a
			// recycled row reuses the holder stored in its tag.
			if(viewRow == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewRow = layoutInflater.inflate(R.layout.program_row_expandable_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.programName = (TextView) viewRow.findViewById(R.id.txvSTRProgramName);
				viewHolder.hostName = (TextView) viewRow.findViewById(R.id.txvSTRHostName);
				viewHolder.days = (TextView) viewRow.findViewById(R.id.txvSTRDays);
				viewHolder.hour = (TextView) viewRow.findViewById(R.id.txvSTRHour);
				viewHolder.description = (TextView) viewRow.findViewById(R.id.txvSTRDescription);

				viewHolder.background = (ImageView) viewRow.findViewById(R.id.imgFondo);
				viewHolder.hostPicture = (CircularImageView) viewRow.findViewById(R.id.imgHostPictureDP);
				viewHolder.layoutChild = (LinearLayout) viewRow.findViewById(R.id.expandable);
				viewHolder.alarm = (ImageView) viewRow.findViewById(R.id.imgSTRAlarma);
				viewHolder.expandButton = (RelativeLayout) viewRow.findViewById(R.id.expandable_toggle_button);
				viewHolder.layoutParent = (RelativeLayout) viewRow.findViewById(R.id.item);
				viewHolder.overlay = (RelativeLayout) viewRow.findViewById(R.id.layoutOverlayProgram);
				viewHolder.layoutAlarm = (RelativeLayout)viewRow.findViewById(R.id.layoutAlarm);
				viewRow.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) viewRow.getTag();
			}

			// The overlay follows the expanded flag, which the expand listeners keep current.
			if(lstPrograms.get(position).isExpanded())
				viewHolder.overlay.setVisibility(View.VISIBLE);
			else
				viewHolder.overlay.setVisibility(View.INVISIBLE);

			//Muestro la información
			viewHolder.programName.setText(lstPrograms.get(position).getProgram_name());
			viewHolder.hostName.setText(lstPrograms.get(position).getHost_name());
			viewHolder.days.setText(lstPrograms.get(position).getProgram_days() + " " + lstPrograms.get(position).getProgram_hour_start() + " - " + lstPrograms.get(position).getProgram_hour_end());
			viewHolder.description.setText(lstPrograms.get(position).getProgram_description());

			// Background ids 1 to 9 map to the nine drawables; any other id falls back to the
			// first one.
			switch(lstPrograms.get(position).getBackgroundID())
			{
				case 1:
					viewHolder.background.setImageResource(R.drawable.fondonuevo1);
					break;
				case 2:
					viewHolder.background.setImageResource(R.drawable.fondonuevo2);
					break;
				case 3:
					viewHolder.background.setImageResource(R.drawable.fondonuevo3);
					break;
				case 4:
					viewHolder.background.setImageResource(R.drawable.fondonuevo4);
					break;
				case 5:
					viewHolder.background.setImageResource(R.drawable.fondonuevo5);
					break;
				case 6:
					viewHolder.background.setImageResource(R.drawable.fondonuevo6);
					break;
				case 7:
					viewHolder.background.setImageResource(R.drawable.fondonuevo7);
					break;
				case 8:
					viewHolder.background.setImageResource(R.drawable.fondonuevo8);
					break;
				case 9:
					viewHolder.background.setImageResource(R.drawable.fondonuevo9);
					break;
				default:
					viewHolder.background.setImageResource(R.drawable.fondonuevo1);
					break;
			}

			// Full opacity marks a program whose alarm is set; half opacity marks one without an
			// alarm.
			viewHolder.alarm.setAlpha(lstPrograms.get(position).isAlarmActivated() ? 1.0f : 0.5f);

			// The position is copied into a final so this row's click listeners act on the program
			// shown in the row. Both the icon and its surrounding layout respond to clicks.
			final int clickedId = position;
			final CircularImageView hostPicture = viewHolder.hostPicture;

			viewHolder.alarm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					HandleAlarmClick(lstPrograms.get(clickedId), hostPicture);
				}
			});

			viewHolder.layoutAlarm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					HandleAlarmClick(lstPrograms.get(clickedId), hostPicture);
				}
			});

			// Loading the medium picture into the circular view is handed to the image loader.
			imageLoader.DisplayImage(lstPrograms.get(position).getProgram_picture_medium(), viewHolder.hostPicture);
			runEnterAnimation(viewRow, position);

			return viewRow;
		}

		private void setlastPositionVisible(int lastPositionVisible)
		{
			ANIMATED_ITEMS_COUNT = lastPositionVisible;
		}

		private void runEnterAnimation(View view, int position)
		{
			// Before setlastPositionVisible runs, the cap is 0, so every bound row may animate.
			// With a last visible position of 5, only rows 0 to 4 animate.
			if(!animateItems || (ANIMATED_ITEMS_COUNT > 0 && position >= ANIMATED_ITEMS_COUNT))
			{
				return;
			}

			if(position > lastAnimatedPosition)
			{
				lastAnimatedPosition = position;
				// Each row starts one screen height lower and slides up. The duration grows by 50
				// ms per position, so row 4 takes 700 ms and rows arrive one after another.
				view.setTranslationY(CCFMUtils.getScreenHeight(context));
				view.animate()
						.translationY(0)
						.setInterpolator(new DecelerateInterpolator(3.f))
						.setDuration(500 + (position * 50))
						.start();
			}
		}

		private void HandleAlarmClick(final Program program, CircularImageView hostPicture)
		{

			if(program.isAlarmActivated()) // Ya tiene la alarma establecida, entonces se debe eliminar
			{
				// The flag is cleared before DisableAlarm, so the refresh that DisableAlarm
				// triggers already shows the dimmed icon.
				program.setAlarmActivated(false);
				DisableAlarm(program);
			}
			else
				ShowAlarmConfirmation(program, hostPicture, viewHolder.alarm);

		}

	}

	/*****************************************
	 ACTIVACION DE ALARMA
	 ******************************************/
	private void ShowAlarmConfirmation(final Program prgCurrentProgram, CircularImageView imge, ImageView alarm)
	{
		// The dialog gets the host picture's bitmap when one is loaded, or null when the image
		// view has no drawable yet.
		if(prgCurrentProgram != null)
		{
			AlarmDialog dialog = new AlarmDialog();
			Bitmap bmp = null;

			if(imge != null)
			{
				BitmapDrawable bmpDrawable = (BitmapDrawable) imge.getDrawable();
				if(bmpDrawable != null)
					bmp = bmpDrawable.getBitmap();
			}

			dialog.SetParameters(prgCurrentProgram, bmp);
			// Only accepting sets the flag, stores the alarm and notifies the host; cancelling
			// leaves the program without an alarm.
			dialog.addAlarmDialogListener(new AlarmDialog.AlarmDialogListener()
			{
				@Override
				public void onAccept()
				{
					prgCurrentProgram.setAlarmActivated(true);
					AlarmasManager.addAlarm(getActivity().getApplicationContext(), prgCurrentProgram);
					if(alarmActivationListener != null)
						alarmActivationListener.NotifyAlarmActivationFromDayParting(prgCurrentProgram);

					listViewAdapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel()
				{
				}
			});
			// Shown through the activity's framework FragmentManager rather than the support one.
			dialog.show(getActivity().getFragmentManager(), "");
		}
	}

	private void DisableAlarm(Program prgProgram)
	{
		// Shows a notice that the alarm was removed, refreshes the rows, then deletes the stored
		// alarm and notifies the host.
		AlertaEliminadaDialog dialog = new AlertaEliminadaDialog();
		dialog.SetParameters(prgProgram);
		dialog.show(getActivity().getFragmentManager(), "");
		listViewAdapter.notifyDataSetChanged();
		AlarmasManager.DeleteProgramAlarm(getActivity(), prgProgram);
		if(alarmActivationListener != null)
			alarmActivationListener.NotifyAlarmDisableFromDayParting(prgProgram);
	}

	private void ExpandCurrentProgram(ListView listViewRef, int currentPosition)
	{
		if(currentPosition < 0)
			return;
		// Builds a fresh row for the position through the adapter and simulates a click on its
		// expand toggle. If the row or its toggle is missing, nothing happens.
		View child = listViewRef.getAdapter().getView(currentPosition, null, listViewRef);
		if(child != null)
		{
			RelativeLayout relativeLayoutButton = (RelativeLayout) child.findViewById(R.id.expandable_toggle_button);
			if(relativeLayoutButton != null)
			{
				relativeLayoutButton.performClick();
			}
		}
	}

	//Animaciones
	private void LoadViewsFromLeft()
	{
		// Clearing running animations first lets a new swap start even if the previous slide had
		// not finished.
		layoutPager1.clearAnimation();
		layoutPager2.clearAnimation();

		Animation animHideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_hide_from_right);
		Animation animShowRight = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_show_from_righ);

		// With layoutPager1 on screen, it slides out to the right while layoutPager2 slides in,
		// and the next list load goes to lsvPrograms2; the else branch does the reverse.
		if(viewVisible == 0)
		{
			viewVisible = 1;
			listViewToLoad = 1;
			layoutPager1.startAnimation(animHideRight);
			layoutPager2.setVisibility(View.VISIBLE);
			layoutPager2.startAnimation(animShowRight);

			animHideRight.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Once the outgoing container has slid away it is made invisible, leaving only
					// the incoming container on screen.
					layoutPager1.setVisibility(View.INVISIBLE);
					layoutPager2.setVisibility(View.VISIBLE);
					ClearListView(lsvPrograms);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});


		}
		else
		{
			viewVisible = 0;
			listViewToLoad = 0;

			layoutPager2.startAnimation(animHideRight);
			layoutPager1.setVisibility(View.VISIBLE);
			layoutPager1.startAnimation(animShowRight);

			animHideRight.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutPager1.setVisibility(View.VISIBLE);
					layoutPager2.setVisibility(View.INVISIBLE);

					ClearListView(lsvPrograms2);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});

		}
	}

	private void ClearListView(final ListView listViewRef)
	{

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
			}
		}, 100);
	}

	private void LoadViewsFromRight()
	{

		// Same swap as LoadViewsFromLeft, but with the animations that slide the outgoing
		// container out to the left.
		layoutPager1.clearAnimation();
		layoutPager2.clearAnimation();

		Animation animHideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_hide_from_left);
		Animation animShowLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.parrilla_show_from_left);

		if(viewVisible == 0)
		{
			viewVisible = 1;
			listViewToLoad = 1;
			layoutPager1.startAnimation(animHideLeft);
			layoutPager2.setVisibility(View.VISIBLE);
			layoutPager2.startAnimation(animShowLeft);

			animHideLeft.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutPager1.setVisibility(View.INVISIBLE);
					layoutPager2.setVisibility(View.VISIBLE);
					ClearListView(lsvPrograms);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});


		}
		else
		{
			viewVisible = 0;
			listViewToLoad = 0;

			layoutPager2.startAnimation(animHideLeft);
			layoutPager1.setVisibility(View.VISIBLE);
			layoutPager1.startAnimation(animShowLeft);

			animHideLeft.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					layoutPager1.setVisibility(View.VISIBLE);
					layoutPager2.setVisibility(View.INVISIBLE);

					ClearListView(lsvPrograms2);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});

		}
	}

	/**
	 * Returns the default display's width in pixels, using Display.getSize from API 13 upward and
	 * the older getWidth below that.
	 */
	public static int getScreenWidth(Context mContext)
	{
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth(); // deprecated
		}
		return width;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		//Obtengo el day Actual
		currentDay = CCFMUtils.GetCurrentDay();
		// With today as the last selected tab, setUserVisibleHint reloads today's list until the
		// user picks another tab.
		lastDaySelected = currentDay;
		//Selecciono el día actual con retardo

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Today's tab is selected 200 ms later. If the schedule has not arrived by then,
				// onPageSelected returns without loading anything.
				tabPageIndicator.setCurrentItem(currentDay);
			}
		}, 200);

	}

	void GetPrograms()
	{
		// Requests the schedule for the current country. On success the schedule is only stored
		// and searched for today's on-air program; filling a list is left to tab selection and
		// setUserVisibleHint.
		CCFMServices.GetDayParting(CCFMApplication.getCurrentCountry(), new CCFMServices.IDayPartingResult()
		{
			@Override
			public void Success(DayParting dayParting)
			{
				prpParrilla = dayParting;

				// Verifico cual programa está actualmente al aire
				FindCurrentProgram(prpParrilla.getDays().get(currentDay).getPrograms(), true);
			}

			// On failure the schedule stays null, so tab changes keep returning early and the
			// five-minute loop never starts.
			@Override
			public void Failed(String error)
			{

			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser)
		{
			// Becoming visible shows both lists and rebinds the last chosen day, because their
			// adapters were removed when the fragment was hidden.
			lsvPrograms.setVisibility(View.VISIBLE);
			lsvPrograms2.setVisibility(View.VISIBLE);

			//Refresco Pestañas
			if(prpParrilla != null)
			{
				LoadListViewData(prpParrilla.getDays().get(lastDaySelected).getPrograms(), currentDay == lastDaySelected);
			}

			// Each time the fragment is shown, one screen view is sent to Google Analytics and a
			// timed Flurry event is started.
			googleAnalyticsTracker.setScreenName("Programación");
			googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
			FlurryAgent.logEvent("Programación", true);


		}
		else
		{
			//Eevitar que las listas tomen refresh y es mejor eliminar el adaptador al salirse
			if(lsvPrograms != null)
			{
				lsvPrograms.setAdapter(null);
				lsvPrograms.setVisibility(View.INVISIBLE);
			}

			if(lsvPrograms2 != null)
			{
				lsvPrograms2.setAdapter(null);
				lsvPrograms2.setVisibility(View.INVISIBLE);
			}
		}
	}

	Runnable LoadNextProgram = new Runnable()
	{
		@Override
		public void run()
		{
			// Set before the search because FindCurrentProgram starts this runnable only while the
			// flag is false, so the search cannot call back into the runnable.
			booIsRunning = true;
			// When the day has changed, today's tab index is updated and the position is reset, so
			// an index from the previous day's list is not used on the new day's list.
			if(currentDay != CCFMUtils.GetCurrentDay())
			{
				currentDay = CCFMUtils.GetCurrentDay();
				CURRENT_PROGRAM_POSITION = 0;
			}
			FindCurrentProgram(prpParrilla.getDays().get(currentDay).getPrograms(), true);
			// Reposts itself every 300000 ms, which is five minutes; onDestroyView removes the
			// pending post.
			hndHandlerNextProgram.postDelayed(LoadNextProgram, 300000);
		}
	};

	/**
	 * Caches a row's subviews in the row's tag, so rebinding a recycled row skips the findViewById
	 * calls.
	 */
	static class ViewHolder
	{
		TextView programName;
		TextView hostName;
		TextView days;
		TextView hour;
		TextView description;
		LinearLayout layoutChild;
		ImageView alarm;
		CircularImageView hostPicture;
		ImageView background;
		RelativeLayout expandButton;
		RelativeLayout layoutParent;
		RelativeLayout overlay;
		RelativeLayout layoutAlarm;
	}
}
