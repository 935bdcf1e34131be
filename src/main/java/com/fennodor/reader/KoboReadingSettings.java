/*
 * Shows one panel of reading settings at a time, chosen by the string resource id passed in the
 * launching intent as "type", and writes the user's choices into a Configuration. The activity
 * copies the intent extras into its fields and adds PlaceholderFragment once. The fragment reads
 * those fields back from its host, shows the matching layout and loads every control from
 * Configuration. Font face, page numbers, volume keys and scroll speed are written as soon as they
 * change, while the close button and the back key call saveAndClose, which writes the rest. The
 * public notes panel lists highlights held in static fields of ReadingFragment and passes a tapped
 * one back the same way.
 */
package com.fennodor.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soldaria.MainActivity;

import net.nightwhistler.htmlspanner.FontFamily;
import net.nightwhistler.pageturner.Configuration;
import net.nightwhistler.pageturner.Configuration.AnimationStyle;
import net.nightwhistler.pageturner.Configuration.ColourProfile;
import net.nightwhistler.pageturner.activity.ReadingFragment;
import net.nightwhistler.pageturner.dto.HighLight;
import net.nightwhistler.pageturner.view.AdapterPublicNotes;
import net.nightwhistler.pageturner.view.AdapterPublicNotes.HighlightItemClicked;
import net.nightwhistler.pageturner.view.bookview.BookView;

public class KoboReadingSettings extends Activity {

	/**
	 * Font names as Configuration stores them; onCreateView compares the stored default family
	 * against some of these, and saveFontFace writes them back through putFontFace.
	 */
	public static final String ENGLISH_FONT_TIMES = "times";
	public static final String ENGLISH_FONT_VERDANA = "verdana";
	public static final String ENGLISH_FONT_SERIF = "serif";
	public static final String ENGLISH_FONT_SANS = "sansserif";
	public static final String FARSI_FONT_NAZANIN = "nazanin";
	public static final String FARSI_FONT_IRAN = "iran";
	public static final String FARSI_FONT_IRSERIF = "irserif";
	public static final String FARSI_FONT_DROID = "droidnaskh";

	/**
	 * String resource id of the panel to show, which also serves as the title text; the fragment
	 * reads it back from this field.
	 */
	public int settings_type;

	public interface Handler {
		void onRetryClick();

		void onCancelClick();
	}

	/**
	 * True when the book reads right to left; in the fragment it selects the Farsi font radios
	 * instead of the Latin ones.
	 */
	private boolean RTL;
	/**
	 * Set from the intent; when true, the public notes panel shows an internet-needed message
	 * instead of building the list.
	 */
	public boolean no_net = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kobo_reading_settings);

		// Slides the screen in from the bottom while the previous screen stays still.
		this.overridePendingTransition(R.anim.slide_bottom_to_top_incoming,
				R.anim.still);
		Bundle extras = getIntent().getExtras();
		// All three extras are copied into fields so the fragment can read them from its host even
		// after the framework has recreated it.
		settings_type = extras.getInt("type");
		no_net = extras.getBoolean("no_net");

		RTL = extras.getBoolean("RTL");
		// On recreation the FragmentManager restores the fragment itself, so adding it only on
		// first creation keeps a single fragment in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(settings_type,no_net, RTL))
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed here with no further action; other items go to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the settings screen and keeps the widgets whose state saveAndClose reads when the
	 * screen closes.
	 */
	public static class PlaceholderFragment extends Fragment {
		private int settings_type;
		/**
		 * Built in onCreateView and shared by every listener and by saveAndClose.
		 */
		private Configuration config;
		private SeekBar settings_progress_fontsize, settings_progress_brightness;
		private SeekBar seekbar_line_space;
		private CheckBox checkbox_allow_brightness;
		private CheckBox checkbox_show_page_number;
		private CheckBox checkbox_volume_key_nav_enabled;
		private LinearLayout lay_fontsize, lay_brightness, lay_advanced;
		FrameLayout lay_public_notes;
		private RadioButton radio_droid_sansserif, radio_droid_serif,
				radio_iranserif, radio_iran, radio_nazanin, radio_sepia,
				radio_classic, radio_night;
		private RadioButton radio_pageanim_none, radio_pageanim_slide,
				radio_pageanim_curl;
		private RadioButton radio_public_notes_never,
				radio_public_notes_on_wifi, radio_public_notes_on_all_networks;
		private ListView list_public_notes;
		private SeekBar seekBar_auto_scroll_in_seconds;
		/**
		 * The line-spacing seek bar's progress is the spacing plus this offset; while it is 0, the
		 * progress is the spacing itself.
		 */
		public final static int MIN_LINE_SPACING = 0;

		/**
		 * The font-size seek bar's progress is the text size minus 12: a stored size of 18 gives
		 * progress 6, and progress 0 means size 12.
		 */
		public final static int MIN_FONT_SIZE = 12;
		private TextView sample_text_size, lbl_no_public_note;
		private boolean RTL;
		private boolean no_net;

		/**
		 * Empty constructor used when the framework recreates the fragment; the fields are then
		 * filled from the host in onCreateView.
		 */
		public PlaceholderFragment() {
		}

		/**
		 * Copies the values passed by the activity on first creation; onCreateView overwrites them
		 * from the host in any case.
		 */
		@SuppressLint("ValidFragment")
		public PlaceholderFragment(int settings_type, boolean no_net, boolean RTL) {
			this.settings_type = settings_type;
			this.RTL = RTL;
			this.no_net = no_net;
			

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_kobo_reading_settings, container, false);
			// Read from the host, since a fragment restored after rotation comes from the empty
			// constructor.
			KoboReadingSettings host = (KoboReadingSettings) getActivity();
			settings_type = host.settings_type;
			no_net = host.no_net;
			RTL = host.RTL;

			((TextView) rootView.findViewById(R.id.lbl_settings_navigation))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_rateit))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.textView1))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.textView2))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.textView3))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.TextView02))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.TextView03))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.TextView04))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.TextView05))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.TextView06))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_settings_title))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_translator2))
					.setTypeface(MainActivity._font_irserif);

			((TextView) rootView.findViewById(R.id.lbl_translator3))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_translator5))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_translator6))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_translator7))
					.setTypeface(MainActivity._font_irserif);

			((TextView) rootView.findViewById(R.id.subtitle))
					.setTypeface(MainActivity._font_irserif);
			((TextView) rootView.findViewById(R.id.lbl_show_public_notes))
					.setTypeface(MainActivity._font_irserif);

			((TextView) rootView.findViewById(R.id.lbl_no_public_note))
					.setTypeface(MainActivity._font_irserif);

			((CheckBox) rootView.findViewById(R.id.checkbox_volume_key_nav_enabled))
					.setTypeface(MainActivity._font_irserif);
			((CheckBox) rootView.findViewById(R.id.checkbox_allow_brightness))
					.setTypeface(MainActivity._font_irserif);
			((CheckBox) rootView.findViewById(R.id.checkbox_show_comments))
					.setTypeface(MainActivity._font_irserif);
			((CheckBox) rootView.findViewById(R.id.checkbox_show_page_number))
					.setTypeface(MainActivity._font_irserif);

			((RadioButton) rootView.findViewById(R.id.radio_public_notes_on_wifi))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_public_notes_never))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_classic))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_droid_sansserif))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_droid_serif))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_iran))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_iranserif))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_nazanin))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_night))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_pageanim_curl))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_pageanim_none))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_pageanim_slide))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_public_notes_on_all_networks))
					.setTypeface(MainActivity._font_irserif);
			((RadioButton) rootView.findViewById(R.id.radio_sepia))
					.setTypeface(MainActivity._font_irserif);

			// Before this, every label, check box and radio gets the shared _font_irserif typeface
			// from MainActivity. This line lets the root view take focus so that its key listener
			// receives the back key.
			rootView.setFocusableInTouchMode(true);
			rootView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Back saves and closes, and returning true keeps the default back handling
					// from also running; any other key returns false and falls through.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						saveAndClose();
						handled = true;
					}
					return handled;
				}
			});
			TextView title = (TextView) rootView
					.findViewById(R.id.lbl_settings_title);
			// settings_type is itself a string resource id, so the same value picks the visible
			// panel below and supplies the title text.
			title.setText(getResources().getString(
					((KoboReadingSettings) getActivity()).settings_type));

			// Every getter and setter below goes through this one Configuration instance built
			// against the activity.
			config = new Configuration(getActivity());

			lay_fontsize = (LinearLayout) rootView
					.findViewById(R.id.lay_font_size);
			lay_brightness = (LinearLayout) rootView
					.findViewById(R.id.lay_brightness);
			lay_advanced = (LinearLayout) rootView
					.findViewById(R.id.lay_advanced);

			lay_public_notes = (FrameLayout) rootView
					.findViewById(R.id.lay_public_notes);

			lbl_no_public_note = (TextView) rootView
					.findViewById(R.id.lbl_no_public_note);

			// Hidden by default; only the public notes branch near the end may show it.
			lbl_no_public_note.setVisibility(View.GONE);

			// At most one of the four panels is visible, the one whose type string matches
			// settings_type; any other value hides all four.
			lay_fontsize
					.setVisibility(settings_type == R.string.settings_type_font ? View.VISIBLE
							: View.GONE);
			lay_brightness
					.setVisibility(settings_type == R.string.settings_type_brightness ? View.VISIBLE
							: View.GONE);
			lay_advanced
					.setVisibility(settings_type == R.string.settings_type_advanced ? View.VISIBLE
							: View.GONE);

			lay_public_notes
					.setVisibility(settings_type == R.string.settings_type_public_notes ? View.VISIBLE
							: View.GONE);

			settings_progress_fontsize = (SeekBar) rootView
					.findViewById(R.id.settings_progress_fontsize);

			sample_text_size = (TextView) rootView
					.findViewById(R.id.sample_text_size);

			// A stored size of 18 puts the thumb at 6, and the preview text starts at the stored
			// size.
			settings_progress_fontsize.setProgress(config.getTextSize()
					- MIN_FONT_SIZE);

			sample_text_size.setTextSize(config.getTextSize());
			// All three callbacks only resize the preview text; the size reaches Configuration
			// only in saveAndClose.
			settings_progress_fontsize
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							sample_text_size.setTextSize(seekBar.getProgress()
									+ MIN_FONT_SIZE);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							sample_text_size.setTextSize(seekBar.getProgress()
									+ MIN_FONT_SIZE);
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							sample_text_size.setTextSize(progress
									+ MIN_FONT_SIZE);
						}
					});

			seekbar_line_space = (SeekBar) rootView
					.findViewById(R.id.seekbar_line_space);
			// With MIN_LINE_SPACING at 0, the bar covers spacings 0 through 72.
			seekbar_line_space.setMax(72 + MIN_LINE_SPACING);
			// A stored spacing of 10 gives progress 10.
			seekbar_line_space.setProgress(config.getLineSpacing()
					+ MIN_LINE_SPACING);

			// Adds the stored spacing in pixels to each preview line and leaves the multiplier at
			// 1.
			sample_text_size.setLineSpacing(config.getLineSpacing(), 1f);
			// Like the font-size bar, these callbacks only update the preview; saveAndClose writes
			// the spacing.
			seekbar_line_space
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							sample_text_size.setLineSpacing(
									seekbar_line_space.getProgress()
											+ MIN_LINE_SPACING, 1f);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							sample_text_size.setLineSpacing(
									seekbar_line_space.getProgress()
											+ MIN_LINE_SPACING, 1f);
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							sample_text_size.setLineSpacing(
									seekbar_line_space.getProgress()
											+ MIN_LINE_SPACING, 1f);
						}
					});

			// The stored default family for the current direction decides which font radio starts
			// checked.
			FontFamily font_family = config.getDefaultFontFamily(RTL);
			radio_iranserif = (RadioButton) rootView
					.findViewById(R.id.radio_iranserif);
			radio_iran = (RadioButton) rootView.findViewById(R.id.radio_iran);
			radio_nazanin = (RadioButton) rootView
					.findViewById(R.id.radio_nazanin);

			radio_droid_sansserif = (RadioButton) rootView
					.findViewById(R.id.radio_droid_sansserif);
			radio_droid_serif = (RadioButton) rootView
					.findViewById(R.id.radio_droid_serif);
			// Right-to-left books hide the two Latin choices and left-to-right books hide the
			// three Farsi ones, so only one group can be chosen. A stored name that matches none
			// of the visible radios leaves all of them unchecked.
			if (RTL) {
				radio_droid_sansserif.setVisibility(View.GONE);
				radio_droid_serif.setVisibility(View.GONE);
				if (font_family.getName().equals(KoboReadingSettings.FARSI_FONT_IRSERIF))
					radio_iranserif.setChecked(true);
				else if (font_family.getName().equals(KoboReadingSettings.FARSI_FONT_NAZANIN))
					radio_nazanin.setChecked(true);
				else if (font_family.getName().equals(KoboReadingSettings.FARSI_FONT_IRAN))
					radio_iran.setChecked(true);
			} else {
				radio_iranserif.setVisibility(View.GONE);
				radio_iran.setVisibility(View.GONE);
				radio_nazanin.setVisibility(View.GONE);
				if (font_family.getName().equals(KoboReadingSettings.ENGLISH_FONT_SANS))
					radio_droid_sansserif.setChecked(true);
				else if (font_family.getName().equals(KoboReadingSettings.ENGLISH_FONT_SERIF))
					radio_droid_serif.setChecked(true);
			}
			// Runs before the listeners are attached, so it saves the initial selection and sets
			// the preview face. If no radio is checked, saveFontFace uses index 0 and writes
			// irserif or sansserif.
			refreshSampleFontFace();
			// Fires for both the newly checked radio and the one being unchecked, so a single tap
			// saves the face twice; each call writes the current selection straight into
			// Configuration.
			OnCheckedChangeListener font_change_listener = new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					refreshSampleFontFace();
				}
			};

			radio_iranserif.setOnCheckedChangeListener(font_change_listener);
			radio_iran.setOnCheckedChangeListener(font_change_listener);
			radio_nazanin.setOnCheckedChangeListener(font_change_listener);

			radio_droid_sansserif
					.setOnCheckedChangeListener(font_change_listener);
			radio_droid_serif
					.setOnCheckedChangeListener(font_change_listener);

			radio_classic = (RadioButton) rootView
					.findViewById(R.id.radio_classic);
			radio_night = (RadioButton) rootView.findViewById(R.id.radio_night);
			radio_sepia = (RadioButton) rootView.findViewById(R.id.radio_sepia);

			checkbox_allow_brightness = (CheckBox) rootView
					.findViewById(R.id.checkbox_allow_brightness);

			// Only the radio matching the stored profile is checked; saveAndClose maps the radios
			// back to a profile.
			if (config.getColourProfile() == ColourProfile.DAY)
				radio_classic.setChecked(true);
			if (config.getColourProfile() == ColourProfile.SEPIA)
				radio_sepia.setChecked(true);
			if (config.getColourProfile() == ColourProfile.NIGHT)
				radio_night.setChecked(true);
			// A checked box means manual brightness, so its state is the inverse of the stored
			// auto flag.
			checkbox_allow_brightness.setChecked(!config.isBrightnessAuto());

			// The bar field is read when the box is toggled, and by then it has been assigned
			// below; the bar can be used only while the box is checked.
			checkbox_allow_brightness
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							settings_progress_brightness
									.setEnabled(checkbox_allow_brightness
											.isChecked());
						}
					});
			settings_progress_brightness = (SeekBar) rootView
					.findViewById(R.id.settings_progress_brightness);
			// Progress holds the stored brightness as is, with no offset.
			settings_progress_brightness.setProgress(config.getBrightNess());
			settings_progress_brightness
					.setEnabled(checkbox_allow_brightness.isChecked());
			ImageButton btn_close = (ImageButton) rootView
					.findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					saveAndClose();
				}
			});

			checkbox_show_page_number = (CheckBox) rootView
					.findViewById(R.id.checkbox_show_page_number);
			checkbox_show_page_number.setChecked(config.isShowPageNumbers());
			checkbox_show_page_number
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Written to Configuration at once rather than in saveAndClose.
							config.setShowPageNumbers(checkbox_show_page_number
									.isChecked());
						}
					});

			checkbox_volume_key_nav_enabled = (CheckBox) rootView
					.findViewById(R.id.checkbox_volume_key_nav_enabled);
			checkbox_volume_key_nav_enabled.setChecked(config
					.isVolumeKeyNavEnabled());
			checkbox_volume_key_nav_enabled
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Also written to Configuration as soon as the box changes.
							config.setVolumeKeyNavEnabled(isChecked);
						}
					});

			seekBar_auto_scroll_in_seconds = (SeekBar) rootView
					.findViewById(R.id.seekBar_auto_scroll_in_seconds);
			// Scroll speed is stored with an offset of 15: a stored 30 puts the thumb at 15, and
			// progress 0 means 15.
			seekBar_auto_scroll_in_seconds.setProgress(config.getScrollSpeed()
					- 15);

			// Each callback writes the speed straight away; saveAndClose writes it once more when
			// the screen closes.
			seekBar_auto_scroll_in_seconds
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							config.putScrollSpeed(seekBar_auto_scroll_in_seconds.getProgress() + 15);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							config.putScrollSpeed(seekBar_auto_scroll_in_seconds.getProgress() + 15);
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							config.putScrollSpeed(seekBar_auto_scroll_in_seconds.getProgress() + 15);
						}
					});

			radio_pageanim_curl = (RadioButton) rootView.findViewById(R.id.radio_pageanim_curl);
			radio_pageanim_none = (RadioButton) rootView.findViewById(R.id.radio_pageanim_none);
			radio_pageanim_slide = (RadioButton) rootView.findViewById(R.id.radio_pageanim_slide);
			// The stored horizontal animation alone decides which radio is checked.
			if (config.getHorizontalAnim() == AnimationStyle.NONE)
				radio_pageanim_none.setChecked(true);
			if (config.getHorizontalAnim() == AnimationStyle.SLIDE)
				radio_pageanim_slide.setChecked(true);
			if (config.getHorizontalAnim() == AnimationStyle.CURL)
				radio_pageanim_curl.setChecked(true);

			radio_public_notes_never = (RadioButton) rootView
					.findViewById(R.id.radio_public_notes_never);
			radio_public_notes_on_wifi = (RadioButton) rootView
					.findViewById(R.id.radio_public_notes_on_wifi);
			radio_public_notes_on_all_networks = (RadioButton) rootView
					.findViewById(R.id.radio_public_notes_on_all_networks);
			
			// 0 = never, 1 = only on Wi-Fi, 2 = on all networks
			if(config.getPublicNotesDownload()==0)
				radio_public_notes_never.setChecked(true);
			if(config.getPublicNotesDownload()==1)
				radio_public_notes_on_wifi.setChecked(true);
			if(config.getPublicNotesDownload()==2)
				radio_public_notes_on_all_networks.setChecked(true);

			// Public notes are filled only when that panel is the one shown.
			if (lay_public_notes.getVisibility() == View.VISIBLE) {
				// Without a network, the label carries the internet-needed text and no list is
				// built.
				if(no_net)
				{
					lbl_no_public_note.setText(R.string.internet_needed_for_public_notes);
					lbl_no_public_note.setVisibility(View.VISIBLE);
				}
				else
				{
					// An empty static list shows the label. A book whose file name contains
					// "sample" in any letter case gets the samples message; any other book keeps
					// the label's layout text.
					if (ReadingFragment.publicHighlights.size() == 0) {
						lbl_no_public_note.setVisibility(View.VISIBLE);
						if (ReadingFragment.selectedBook.filename.toLowerCase().contains("sample"))
							lbl_no_public_note.setText(R.string.no_public_notes_for_samples);
					} else {
							// The adapter reads the same static list whose size was checked above.
							AdapterPublicNotes adapter = new AdapterPublicNotes(
									getActivity(),
									ReadingFragment.publicHighlights);
							list_public_notes = (ListView) rootView
									.findViewById(R.id.list_public_notes);
							list_public_notes.setAdapter(adapter);
							// A tap closes the settings and leaves the chosen highlight in a
							// static ReadingFragment field. finish only schedules the close, so
							// the assignment after it still runs.
							adapter.itemClicked = new HighlightItemClicked() {
		
								@Override
								public void HighlighClicked(HighLight item) {
									getActivity().finish();
									ReadingFragment.selectedHighlight_from_public_notes = item;
								}
		
							};
					}
				}

			}

			return rootView;
		}

		/**
		 * Saves the selected face first, so GetFontFromConfing builds the preview typeface from
		 * the Configuration just written.
		 */
		protected void refreshSampleFontFace() {
			saveFontFace();
			Typeface typeface = BookView.GetFontFromConfing(getActivity(), RTL,
					config);
			sample_text_size.setTypeface(typeface);
		}

		/**
		 * Writes every remaining control into Configuration. finish() only requests the close, so
		 * the writes that follow still run in this same call.
		 */
		protected void saveAndClose() {
			getActivity().finish();
			// Progress 6 is saved as size 18.
			config.setTextSize(settings_progress_fontsize.getProgress()
					+ MIN_FONT_SIZE);
			config.setLineSpace(seekbar_line_space.getProgress()
					+ MIN_LINE_SPACING);
			saveFontFace();

			config.setBrightness(settings_progress_brightness.getProgress());
			// DAY or SEPIA when that radio is checked; every other case, including no radio
			// checked, becomes NIGHT.
			ColourProfile profile = radio_classic.isChecked() ? ColourProfile.DAY
					: radio_sepia.isChecked() ? ColourProfile.SEPIA
							: ColourProfile.NIGHT;
			config.setColourProfile(profile);
			config.setBrightnessAutoControl(!checkbox_allow_brightness
					.isChecked());
			config.putScrollSpeed(seekBar_auto_scroll_in_seconds.getProgress() + 15);

			// Each choice sets both directions, except curl, which sets the horizontal turn to
			// CURL and keeps the vertical one as SLIDE. With no radio checked, neither animation
			// is written.
			if (radio_pageanim_none.isChecked())
			{
				
				config.setHorizontalAnimation(AnimationStyle.NONE);
				config.setVerticalAnimation(AnimationStyle.NONE);
			}
			else if (radio_pageanim_slide.isChecked())
			{
				config.setHorizontalAnimation(AnimationStyle.SLIDE);
				config.setVerticalAnimation(AnimationStyle.SLIDE);
			}
			else if (radio_pageanim_curl.isChecked())
			{
				config.setHorizontalAnimation(AnimationStyle.CURL);
				config.setVerticalAnimation(AnimationStyle.SLIDE);
			}
			
			// Maps the radios back to 0, 1 or 2; with none checked, the stored value is left as it
			// was.
			if(radio_public_notes_never.isChecked())
				config.setPublicNotesDownload(0);
			else if(radio_public_notes_on_wifi.isChecked())
				config.setPublicNotesDownload(1);
			else if(radio_public_notes_on_all_networks.isChecked())
				config.setPublicNotesDownload(2);
		}

		/**
		 * Turns the checked radio into an index for the array that matches the current direction
		 * and stores that name through putFontFace.
		 */
		private void saveFontFace() {
			String[] fonts_fa = { KoboReadingSettings.FARSI_FONT_IRSERIF,KoboReadingSettings.FARSI_FONT_IRAN,KoboReadingSettings.FARSI_FONT_NAZANIN };
			String[] fonts_en = { KoboReadingSettings.ENGLISH_FONT_SANS,KoboReadingSettings.ENGLISH_FONT_SERIF };

			// Index into fonts_fa or fonts_en, depending on the text direction
			int radio_choice = 0;
			// At most one radio in a group is checked, so the order of these tests does not change
			// the result. Left to right, sans gives 0 and serif 1; right to left, irserif gives 0,
			// iran 1 and nazanin 2. With nothing checked the index stays 0.
			if (RTL && radio_iranserif.isChecked())
				radio_choice = 0;
			if (!RTL && radio_droid_serif.isChecked())
				radio_choice = 1;
			if (RTL && radio_iran.isChecked())
				radio_choice = 1;
			if (RTL && radio_nazanin.isChecked())
				radio_choice = 2;

			if (RTL)
				config.putFontFace(RTL, fonts_fa[radio_choice]);
			else
				config.putFontFace(RTL, fonts_en[radio_choice]);

		}
	}

}
