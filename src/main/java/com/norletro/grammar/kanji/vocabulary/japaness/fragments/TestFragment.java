/*
 * Shows one page of a test pager: it reads the question group at its pager position from
 * MainTestActivity and builds the passage text, an optional audio player and image, and one radio
 * group per question. Choices are reported back through setAnswer, and once the activity reports
 * the test finished, answers are marked right or wrong and explanations are shown. Touching play
 * runs _downloadAudio, which plays a cached mp3 or downloads it with Ion first. _playAudio then
 * pauses, starts or prepares the player, and a Handler task refreshes the labels and seek bar.
 * onPause resets the player and stops the updates; onDestroy releases it.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.App;
import com.norletro.grammar.kanji.vocabulary.japaness.MainTestActivity;
import com.norletro.grammar.kanji.vocabulary.japaness.R;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.TrungstormsixHelper;
import com.norletro.grammar.kanji.vocabulary.japaness.helper.Utilities;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own completion and seek bar listener; _initAudio registers it on the player
 * and the seek bar.
 */
public class TestFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	MainTestActivity mainTestActivity;
	RelativeLayout audioView;
	ImageView imageView;
	LinearLayout questionsView;
	int position;
	TextView textView;
	/**
	 * Set in onAttach from the same arguments as position; audio and image are only rendered while
	 * the two match.
	 */
	int attachedPos = 0;

	/**
	 * Reassigned to each row's explanation view while _setQuestions builds rows, so it always
	 * refers to the row being built.
	 */
	TextView tvExplaination;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
							 Bundle savedInstance) {
		// The host must be a MainTestActivity; its getQuestions, setAnswer, isTestFinish and
		// helper drive the whole page.
		mainTestActivity = (MainTestActivity) getActivity();
		// The pager position read from the arguments is the index passed to getQuestions.
		position = FragmentPagerItem.getPosition(getArguments());
		View rootView = inflator.inflate(R.layout.fragment_main_test,
				container, false);
		questionsView = (LinearLayout) rootView.findViewById(R.id.questions);
		textView = (TextView) rootView.findViewById(R.id.text);
		audioView = (RelativeLayout) rootView.findViewById(R.id.mediaplayer);
		imageView = (ImageView) rootView.findViewById(R.id.image);

		Random rand = new Random();

		// Render ads
		if (2 == rand.nextInt(3)) {
			App._loadBannerFragment(rootView, getActivity());
		}

		return rootView;
	}

	/**
	 * Rebuilds the page from the activity's current data; onResume calls it each time, so saved
	 * answers and the finished state are redrawn.
	 */
	private void _setQuestions(int position) {
		JSONObject dataGroup = mainTestActivity.getQuestions(position);
		if (dataGroup != null) {
			try {
				// Clearing first keeps repeated onResume calls from stacking duplicate question
				// rows.
				questionsView.removeAllViews();
				// Set text
				String text = dataGroup.getString("text");
				textView.setText(Html.fromHtml(text));

				// Render audio, image only for the attached position
				if (attachedPos == position) {
					// Set Audio
					String audio = dataGroup.getString("audio");
					// A JSON null comes back from getString as the text "null", so that text is
					// treated as no audio.
					if (audio != null && audio.length() > 0
							&& !audio.equals("null")) {
						audioView.setVisibility(View.VISIBLE);
						audioFile = audio;
						// The cached file is named after the group id, e.g. id 42 is stored as
						// 42.mp3 in the helper's file directory.
						audioFileName = dataGroup.getString("id") + ".mp3";
						_initAudio(audioView);

					} else {
						audioView.setVisibility(View.GONE);
					}
					// Set image
					String img = dataGroup.getString("image");
					// The image is shown only with a URL longer than one character and an internet
					// connection; otherwise the view is hidden.
					if (img != null && img.length() > 1
							&& !img.equals("null")
							&& mainTestActivity.helper.isInternetConnected()) {
						imageView.setVisibility(View.VISIBLE);
						// Ion loads asynchronously, showing the loading drawable meanwhile and
						// no_image on failure.
						Ion.with(imageView)
								.placeholder(R.drawable.loading)
								.error(R.drawable.no_image)
								.animateLoad(R.anim.spin)
								.animateIn(R.anim.push_right_in)
								.load(img);
					}else {
						imageView.setVisibility(View.GONE);
					}
				}

				// Set questions
				JSONArray questions = dataGroup.getJSONArray("questions");
				for (int i = 0; i < questions.length(); i++) {
					JSONObject question = questions.getJSONObject(i);

					LayoutInflater vi = (LayoutInflater) mainTestActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View rowView = vi.inflate(
							R.layout.item_question, questionsView, false);
					TextView tvQuestion = (TextView) rowView
							.findViewById(R.id.question);

					tvExplaination = (TextView) rowView
							.findViewById(R.id.explaination);
					if (question.getString("question").length() > 0) {
						tvQuestion.setText(Html.fromHtml(question.getString("question")));
					} else {
						tvQuestion.setVisibility(View.GONE);
					}
					RadioGroup rdg = (RadioGroup) rowView
							.findViewById(R.id.answes);
					try {
						// The answer list is stored as a JSON string inside the question, so it is
						// parsed into its own array.
						final JSONArray answers = new JSONArray(
								question.getString("answers"));
						for (int j = 0; j < answers.length(); j++) {
							RadioButton rdb;
							rdb = (RadioButton) vi.inflate(R.layout.item_radio,
									questionsView, false);
							rdb.setPadding(0, 1, 0, 5);
							rdb.setText(Html.fromHtml(answers.getString(j)));

							rdg.addView(rdb);

							// Restores an earlier choice by checking the button whose text equals
							// user_answer. A missing user_answer throws JSONException, caught
							// below, which records a null answer for this question.
							try {
								if (answers.getString(j).equals(
										question.getString("user_answer")))
									rdb.setChecked(true);

							} catch (NullPointerException e) {

							} catch (Exception e) {
								mainTestActivity.setAnswer(position, i, null,
										false);
							}
							// If test is finished
							if (mainTestActivity.isTestFinish()) {
								IconicsDrawable drb_disable = new IconicsDrawable(
										getActivity())
										.colorRes(R.color.disabled).sizeDp(20)
										.icon(FontAwesome.Icon.faw_ban);
								IconicsDrawable drb_right_answer = new IconicsDrawable(
										getActivity()).colorRes(R.color.correct)
										.sizeDp(21)
										.icon(FontAwesome.Icon.faw_check_circle_o);
								IconicsDrawable drb_wrong_answer = new IconicsDrawable(
										getActivity()).colorRes(R.color.wrong)
										.sizeDp(21)
										.icon(FontAwesome.Icon.faw_times_circle_o);
								rdb.setButtonDrawable(drb_disable);
								rdb.setTextColor(getResources().getColor(
										R.color.disabled));

								// Example: user_answer "B", correct "A": B gets the cross icon and
								// wrong color, A gets the correct color; had the user picked A, A
								// would get the check icon.
								if (answers.getString(j).equals(
										question.getString("user_answer"))) {
									if (question.getString("user_answer")
											.equals(question
													.getString("correct"))) {
										rdb.setButtonDrawable(drb_right_answer);
									} else {
										rdb.setButtonDrawable(drb_wrong_answer);
										rdb.setTextColor(getResources()
												.getColor(R.color.wrong));
									}
								}

								if (answers.getString(j).equals(
										question.getString("correct"))) {
									rdb.setTextColor(getResources().getColor(
											R.color.correct));
								}

								rdb.setPadding(25, 6, 4, 0);

								// The explanation and its title appear only for a non-empty value
								// that is not the text "null".
								if (question.getString("explaination") != null
										&& !question.getString("explaination")
										.equals("null")
										&& question.getString("explaination")
										.length() > 0) {
									rowView.findViewById(R.id.expTitle)
											.setVisibility(View.VISIBLE);
									tvExplaination
											.setVisibility(View.VISIBLE);
									tvExplaination
											.setText(Html.fromHtml(question
													.getString("explaination")));
								} else {
									rowView.findViewById(R.id.expTitle)
											.setVisibility(View.GONE);
									tvExplaination
											.setVisibility(View.GONE);
								}
							}

						}
						// A final copy of the loop index is needed for the listener to capture.
						final int i1 = i;
						// Set after the buttons are added and restored, so the setChecked call
						// above does not report an answer; only later checks reach setAnswer with
						// the button's text.
						rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
														 int checkedId) {
								// find which radio button is selected
								RadioButton rbt = (RadioButton) group
										.findViewById(checkedId);
								// Add answer to list
								mainTestActivity.setAnswer(position, i1, rbt.getText()
										.toString(), true);
							}
						});

						// Adding at index i keeps the rows in question order.
						questionsView.addView(rowView, i);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


	@Override
	public void onResume() {
		// The rebuild runs before super.onResume, on every resume of the page.
		_setQuestions(position);
		super.onResume();
	}


	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Reads the same position argument as onCreateView; _setQuestions compares the two before
		// rendering media.
		attachedPos = FragmentPagerItem.getPosition(getArguments());

	}

	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	private IconicsImageView btnPlay;
	private SeekBar songProgressBar;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	// Media Player
	private MediaPlayer mp;
	private Utilities utils;
	private String audioFile = null;
	private String audioFileName = null;
	private boolean isRepeat = false;
	/**
	 * 0 after reset, 1 once prepare has been called, 2 once the prepared listener has run; only 2
	 * allows start and seeking.
	 */
	private int isPrepaired = 0;
	/**
	 * 1 while a download is running; blocks new downloads and keeps the partial file from being
	 * used as a data source.
	 */
	private int isLoading = 0;
	protected ProgressBar downloadProgressBar;
	private String filename;
	/**
	 * Scale of the seek bar; progress is duration fraction times this value.
	 */
	protected int maxProgress = 1000;
	/**
	 * Milliseconds between refreshes of the timer labels and seek bar.
	 */
	protected int delayHandler = 10;

	/**
	 * Binds the player controls inside the audio view, hides the time labels until the first
	 * refresh, and wires the play button.
	 */
	private void _initAudio(View rootView) {
		btnPlay = (IconicsImageView) rootView.findViewById(R.id.btnPlay);
		btnPlay.setImageDrawable(mainTestActivity.helper.createIcon(
				FontAwesome.Icon.faw_play_circle_o,
				FontAwesome.Icon.faw_pause_circle_o,
				(int) (1.2 * getResources().getDimension(R.dimen.width_36))));

		// Progress bars
		songProgressBar = (SeekBar) rootView.findViewById(R.id.songProgressBar);
		songCurrentDurationLabel = (TextView) rootView
				.findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) rootView
				.findViewById(R.id.songTotalDurationLabel);
		songCurrentDurationLabel.setVisibility(View.GONE);
		songTotalDurationLabel.setVisibility(View.GONE);
		// Mediaplayer, one for the fragment: onPause resets it and onDestroy releases it
		if (mp == null) mp = new MediaPlayer();
		// Listeners
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Without these registrations seeking and end-of-track handling never reach this fragment.
		songProgressBar.setOnSeekBarChangeListener(this); // Important
		mp.setOnCompletionListener(this); // Important


		// Called for each touch event the button receives; returning false leaves the event to the
		// view's own handling.
		btnPlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_downloadAudio(audioView);

				return false;
			}
		});

	}

	/**
	 * Update timer on seekbar
	 */
	public void updateProgressBar() {
		// Schedules the refresh task; it then reschedules itself until a removeCallbacks call
		// stops it.
		mHandler.postDelayed(mUpdateTimeTask, delayHandler);
	}

	/**
	 * Periodically updates the timer labels and the seek bar
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// Reads the player's position each run, so it must only run while the player holds
			// prepared media.
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = (int) (((double) currentDuration / totalDuration) * maxProgress);

			// Example: 15000 ms of 60000 ms gives 0.25 × 1000 = 250.
			songProgressBar.setProgress(progress);

			// Running this again after delayHandler milliseconds
			mHandler.postDelayed(this, delayHandler);
			songCurrentDurationLabel.setVisibility(View.VISIBLE);
			songTotalDurationLabel.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Toggles playback: pauses a playing track, starts a prepared one, or resets and prepares the
	 * player from the cached file. is_play decides whether the prepared listener starts playback.
	 * utils is created here because the refresh task uses it.
	 */
	private void _playAudio(boolean is_play) {
		btnPlay.setSelected(true);
		utils = new Utilities();
		if (mp.isPlaying()) {
			mp.pause();
			mainTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			btnPlay.setPressed(false);
		} else {

			// The screen is kept on while playing. Pausing, onPause and onCompletion clear the flag.
			if (mp != null && isPrepaired == 2) {
				mp.start();
				mainTestActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				btnPlay.setPressed(true);
				updateProgressBar();
			} else {
				try {
					// The data source is set only when the file exists and no download is writing
					// it.
					mp.reset();
					filename = TrungstormsixHelper.getFileDir(getActivity()) + "/"
							+ audioFileName;
					File file = new File(filename);
					if (file.exists() && isLoading == 0) {
						mp.setDataSource(filename);
					}
					songCurrentDurationLabel.setText("Chuẩn bị Audio...");
					// prepare runs synchronously on the calling thread.
					mp.prepare();
					isPrepaired = 1;
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							isPrepaired = 2;
							if (is_play) {
								mp.start();
								btnPlay.setPressed(true);
							} else {
								btnPlay.setPressed(false);
							}
							songProgressBar.setProgress(0);
							songProgressBar.setMax(maxProgress);
							updateProgressBar();
						}
					});
				} catch (IllegalArgumentException e) {
					// A file that fails to prepare is deleted so the next touch downloads it
					// again.
					e.printStackTrace();
					songCurrentDurationLabel.setText("Error while preparing audio!");
					File file = new File(filename);
					if (file.exists()) {
						file.delete();
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
					songCurrentDurationLabel.setText("Error while preparing audio!");
					File file = new File(filename);
					if (file.exists()) {
						file.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
					songCurrentDurationLabel.setText("Error while preparing audio!");
					File file = new File(filename);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

	}

	/**
	 * Function to download Audio
	 * */

	private void _downloadAudio(View rootView) {
		// Entry point for the play button: plays from the cache when possible, otherwise downloads
		// first.
		TrungstormsixHelper helper = mainTestActivity.helper;
		downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);
		filename = TrungstormsixHelper.getFileDir(getActivity()) + "/" + audioFileName;
		final File audioLocalFile = new File(filename);
		// While a download runs, its partial file is neither played nor downloaded again. A cached
		// file plays at once. Otherwise a download needs a connection.
		if (isLoading != 0) return;
		// An existing file is played at once; no connection check is needed.
		if (audioLocalFile.exists()) {
			// Play music
			_playAudio(true);
		} else {

			if (!helper.isInternetConnected()) {
				helper.toast("Vui lòng kết nối Internet!");
			} else {
				 downloadProgressBar.setVisibility(View.VISIBLE);
				isLoading = 1;
				// Ion streams audioFile into the local file while driving the download progress
				// bar, then calls back with the result.
				Ion.with(this)
					.load(audioFile)
					.progressBar(downloadProgressBar)
					.progress(new ProgressCallback() {
						@Override
						public void onProgress(long downloaded, long total) {
							Log.v("download", "download " + downloaded + "/" + total);
						}
					})
					.write(audioLocalFile)
					.setCallback(

							new FutureCallback<File>() {

								@Override
								public void onCompleted(Exception e, File file) {
									// Cleared before anything else so later touches are accepted
									// even if playback fails.
									isLoading = 0;
									try {
										if(file.exists()){
											downloadProgressBar.setVisibility(View.GONE);
											// Play
											_playAudio(true);
										}

									} catch (Exception exp) {
										downloadProgressBar.setVisibility(View.GONE);
										Log.e("error", e.toString());
										helper.toast(e.getMessage());

									}
								}
							});
			}

		}
	}

	/**
	 * When current song is over
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Stops keeping the screen on, shows the seek bar full and stops the refresh task.
		mainTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		btnPlay.setPressed(false);
		songProgressBar.setProgress(maxProgress);
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar

		if (isPrepaired == 2) {
			// The refresh task is paused only for prepared media, so it cannot overwrite the
			// position while the user drags.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * When user stops moving the progress hanlder
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		// Example: progress 500 on a 60000 ms track gives 500 × 60000 / 1000 = 30000 ms.
		int currentPosition = seekBar.getProgress() * totalDuration / maxProgress;

		// forward or backward to certain seconds
		if (isPrepaired == 2) {
			mp.seekTo(currentPosition);

			// update timer progress again
			updateProgressBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mp != null) {
			// Resetting returns both flags to 0, so the next play prepares again and no download
			// is treated as running.
			mp.reset();
			isPrepaired = 0;
			isLoading = 0;
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		mainTestActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources; the fragment does not use it after this.
		if (mp != null) mp.release();
	}

}
