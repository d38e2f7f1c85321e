/*
 * Runs a paged questionnaire for an event, a booth or an event game. It fetches a question set
 * through the event API, turns each supported question into a pager page, and posts the answer set
 * once every question is answered. populateQuestions keeps questions and pageTypes index-aligned,
 * so page i shows questions[i]; the pager, progress bar and Next/Submit item all read those lists
 * plus the answered flags held in AnswerStore. Answering is forced in order: swiping or pressing
 * Next past an unanswered question is refused with a toast. A loaded set survives configuration
 * changes through the saved-instance bundle.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import app.data.AppHelpers;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import app.data.ApiCallback;
import app.data.DashboardLabels;
import app.data.DeviceUtils;
import app.data.LocaleHelper;
import dialog.LoginPromptDialog.ReloadEvent;
import logging.Logger;
import storage.AnswerStore;
import util.MenuTinter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.ErrorUtils;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.dialog.DialogCardStatus;
import com.zendalix.enjoin.model.AnswerSet;
import com.zendalix.enjoin.model.ApiError;
import com.zendalix.enjoin.model.Question;
import com.zendalix.enjoin.model.QuestionSet;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class QuestionaireActivity extends AppCompatActivity {

	/**
	 * Taken from the is_answered extra; when true, the completed view replaces any loading and the
	 * Next item is hidden.
	 */
	private boolean answered;
	/**
	 * Optional title for the completed view, used only in game mode; null hides the title.
	 */
	private String endTitle;
	/**
	 * eventName becomes the toolbar subtitle when present.
	 */
	String boothName, eventName;
	/**
	 * loadQuestions prefers eventId over boothId; game questions are always fetched by eventId.
	 */
	private String eventId, boothId;
	/**
	 * Selects the game loader and skips the resume-at-first-unanswered jump.
	 */
	boolean isGame;
	/**
	 * The last loaded set and the object onSaveInstanceState parcels; showAlreadyDone nulls it so
	 * a recreated screen refetches instead of rebuilding pages.
	 */
	private QuestionSet questionSet;
	/**
	 * Recreated on each initFromIntent with the device id as user; populateQuestions sets its id,
	 * and it is the body posted on submit.
	 */
	private AnswerSet answerSet;
	private TextView pageText;
	private ViewPager pager;
	private Toolbar toolbar;
	private LinearLayout emptyView, loadingView;
	private FrameLayout alreadyDoneView;
	/**
	 * Intro panel shown after a non-empty load; a tap or any page selection hides it.
	 */
	private RelativeLayout firstView;
	/**
	 * Submit progress dialog, kept so that a repeated submit can dismiss the earlier one first.
	 */
	DialogCardStatus statusDialog;
	Analytics analytics;
	/**
	 * Saved and restored with the instance state alongside questionSet.
	 */
	private boolean hasNavigatedToLastPage = false;
	/**
	 * Set in onCreateOptionsMenu, so it is null until the menu exists; updateProgressAndMenu
	 * checks it before use.
	 */
	private MenuItem nextMenuItem;
	/**
	 * Page kinds parallel to questions; its size is the pager's page count.
	 */
	ArrayList<QuestionType> pageTypes;
	ArrayList<Question> questions;
	/**
	 * Keeps the page caption, keyboard, in-order rule and progress in step with the selected page.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The caption is 1-based: selecting index 2 of 5 pages shows "3 of 5".
			if (pager.getCurrentItem() + 1 <= pageTypes.size()) {
				pageText.setVisibility(View.VISIBLE);
				String pText = ((pager.getCurrentItem() + 1) + " " + getString(R.string.caption_of) + " " + pageTypes.size());
				pageText.setText(pText);
				if (pager.getCurrentItem() >= 0) {
					firstView.setVisibility(View.GONE);
				}
			}

			if (position < pageTypes.size()) {

				if (getCurrentFocus() != null) {
					//hiding last keyboard on swiping

					InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
							getCurrentFocus().getWindowToken(), 0);

				}

				// Enforces in-order answering. Landing on page i while questions[i-1] is
				// unanswered sends the pager back one page. For example, swiping from page 1 to
				// page 2 with question 1 unanswered returns to page 1 and shows the toast. The
				// setCurrentItem call fires this listener again for the earlier page, so the check
				// repeats there.
				if (pager.getCurrentItem() > 0 && pagerAdapter.getCount() >= pager.getCurrentItem() && !answerStore.isAnswered(questions.get(pager.getCurrentItem() - 1).getId())) {
					pager.setCurrentItem(pager.getCurrentItem() - 1);
					Toast.makeText(getApplicationContext(), getString(R.string.toast_answer_the_question_first), Toast.LENGTH_SHORT).show();
				}

				// Reaching the final index, e.g. 4 of 5 pages, marks the last page as visited.
				if (position + 1 == pageTypes.size()) {
					hasNavigatedToLastPage = true;
				}

				// Refreshes the progress bar and the Next/Submit title after every accepted or
				// reverted move.
				updateProgressAndMenu();
			}
		}
	};
	/**
	 * Answered flags per question id, opened in initFromIntent and queried for progress, the
	 * navigation guards and the resume position.
	 */
	AnswerStore answerStore;
	PagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionaire_screen);

		analytics = Analytics.getInstance(this);
		initFromIntent(getIntent());
		// A fresh launch picks the completed view or a load from the is_game and is_answered
		// extras. When recreating from saved state nothing loads here, because
		// onRestoreInstanceState rebuilds or refetches the pages.
		if (savedInstanceState == null) {
			if (isGame) {
				if (answered) {
					showAlreadyDone();
				} else {
					loadGameQuestions();
				}
			} else {
				if (answered) {
					showAlreadyDone();
				} else {
					loadQuestions();
				}
			}
		}
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // applyOverrideConfiguration has to run before the base context's resources are used,
        // which is why it sits here; the Configuration passed is empty.
        applyOverrideConfiguration(new Configuration());
    }

	/**
	 * Counts the questions AnswerStore does not mark answered and sets the progress bar to the
	 * truncated percentage answered. It returns true only when every question is answered, and the
	 * Next item then reads Submit; otherwise the item reads Next. With no questions it hides the
	 * item and returns false. Example: 3 of 4 answered gives 75 and false.
	 */
	private boolean updateProgressAndMenu() {
		int unanswered = 0;
		if (questions.size() > 0) {
			for (int i = 0; i < questions.size(); i++) {
				if (!answerStore.isAnswered(questions.get(i).getId())) {
					unanswered++;
				}
			}

			ProgressBar pb = findViewById(R.id.questionaire_progressbar);
			// The float cast avoids integer division, and the int cast truncates: 2 of 3 answered
			// gives 66.
			int progress = (int) (((float) (questions.size() - unanswered) / questions.size()) * 100);
			pb.setProgress(progress);
			if (progress == 100) {
				if (nextMenuItem != null) {
					if (unanswered != 0) {
						nextMenuItem.setTitle(getText(R.string.action_next));
						nextMenuItem.setVisible(true);
					} else {
						nextMenuItem.setTitle(getText(R.string.action_submit));
						nextMenuItem.setVisible(true);
					}
				}
				return true;
			} else {
				if (nextMenuItem != null) {
					nextMenuItem.setTitle(getText(R.string.action_next));
					nextMenuItem.setVisible(true);
				}
				return false;
			}
		} else {
			if (nextMenuItem != null) {
				nextMenuItem.setVisible(false);
			}
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent rebuilds all state through initFromIntent, which discards the current lists
		// and answer set, then loads or shows the completed view like a fresh launch.
		super.onNewIntent(intent);
		initFromIntent(intent);
		if (isGame) {
			if (answered) {
				showAlreadyDone();
			} else {
				loadGameQuestions();
			}
		} else {
			if (answered) {
				showAlreadyDone();
			} else {
				loadQuestions();
			}
		}
	}

	/**
	 * Reads the launch extras and recreates every view reference, both lists, the answer set, the
	 * adapter and the AnswerStore, so it must run before any load or restore. A null intent keeps
	 * the previous extras but still resets the rest.
	 */
	private void initFromIntent(Intent intent) {
		if (intent != null) {

			boothName = intent.getExtras().getString("BoothName", null);
			eventName = intent.getExtras().getString("EventName", null);
			eventId = intent.getExtras().getString("EventId", null);
			boothId = intent.getExtras().getString("BoothId", null);
			isGame = intent.getExtras().getBoolean("is_game", false);
			answered = intent.getExtras().getBoolean("is_answered", false);
			endTitle = intent.getExtras().getString("end_title", null);

		}

		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The title comes from getIntent() rather than the intent argument, so an intent
			// delivered to onNewIntent does not change it; without a name extra a dashboard label
			// is used.
			if (getIntent().getStringExtra("name") != null) {
				getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
			} else {
				getSupportActionBar().setTitle(DashboardLabels.getLabel(getApplicationContext(), 9));
			}

			if (eventName != null)
				getSupportActionBar().setSubtitle(eventName);

		}

		loadingView = findViewById(R.id.loading_screen);
		emptyView = findViewById(R.id.event_empty_view);
		alreadyDoneView = findViewById(R.id.questionaire_already_done);
		firstView = findViewById(R.id.questionaire_first);
		// Tapping the intro panel slides it away and hides it.
		firstView.setOnClickListener(new HideOnClickListener());


		// The loading overlay is transparent, so the layout beneath stays visible while a fetch
		// runs.
		loadingView.setBackgroundResource(android.R.color.transparent);


		// Instantiate a ViewPager and a PagerAdapter.
		pageTypes = new ArrayList<>();
		// Both lists start empty, so the adapter reports zero pages until populateQuestions fills
		// them.
		questions = new ArrayList<>();
		answerSet = new AnswerSet();
		// Answers are attributed to the device's Android id.
		answerSet.setUser(DeviceUtils.getAndroidId(getApplicationContext()));
		pager = findViewById(R.id.questionaire_pager);

		// A new adapter is attached on each call, which drops pages built for an earlier intent.
		pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pageText = findViewById(R.id.questionaire_page_text);

		pager.addOnPageChangeListener(onPageChangeListener);
		answerStore = new AnswerStore(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.questionnaire_menu, menu);
		MenuTinter.tint(this, menu, ContextCompat.getColor(getApplicationContext(), R.color.accent_color));
		// Kept for updateProgressAndMenu; hidden right away when the questionnaire was already
		// answered.
		nextMenuItem = menu.findItem(R.id.action_questionnaire_next);
		if (answered && nextMenuItem != null) {
			nextMenuItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Once pages exist, the toolbar home button asks for confirmation: OK finishes,
				// and Cancel only closes the dialog. With nothing loaded it finishes at once.
				if (pageTypes != null && pageTypes.size() > 0) {
					new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialogcustom)).setMessage(R.string.alertdialog_unfinished_doing_question)
							.setCancelable(true)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							})
							.setNegativeButton(R.string.action_cancel, new CancelListener()).show();
				} else {
					finish();
				}
				break;
			case R.id.action_questionnaire_next: {
				// Submits only when updateProgressAndMenu confirms that every question is
				// answered; otherwise this item acts as Next.
				if (updateProgressAndMenu()) {
					answerStore.saveAnswers(answerSet, questions);
					// After saving, any answer whose question value is contained in a question's
					// id and which still holds null is set to "", so those answers are not posted
					// as null.
					for (int i = 0; i < questions.size(); i++) {
						for (int x = 0; x < answerSet.getAnswers().size(); x++) {
							if (questions.get(i).getId().contains(answerSet.getAnswers().get(x).getQuestion())) {
								if (answerSet.getAnswers().get(x).getAnswer() == null) {
									answerSet.getAnswers().get(x).setAnswer("");
								}
							}
						}
					}
					// Dismissing the earlier status dialog keeps only one on screen;
					// dismissAllowingStateLoss does not throw if state was already saved.
					if (statusDialog != null)
						statusDialog.dismissAllowingStateLoss();
					statusDialog = new DialogCardStatus();
					statusDialog.show(getSupportFragmentManager(), statusDialog.getTag());
					// The post is asynchronous; SubmitQuestionnaireCallback handles its result,
					// not this method.
					AppHelpers.eventApi(getApplicationContext()).postQuestionAnswer(answerSet).enqueue(new SubmitQuestionnaireCallback(QuestionaireActivity.this, QuestionaireActivity.this));
				} else {
					// go ahead to next page
					if (pagerAdapter.getCount() >= (pager.getCurrentItem() + 1) && !answerStore.isAnswered(questions.get(pager.getCurrentItem()).getId())) {
						// The current page's question must be answered before moving on. For
						// example, on page 0 with questions[0] unanswered, Next stays put and
						// shows this toast.
						Toast.makeText(getApplicationContext(), getString(R.string.toast_answer_the_question_first), Toast.LENGTH_SHORT).show();
					} else {
						// Moving forward triggers onPageSelected, which rechecks the previous
						// question.
						pager.setCurrentItem(pager.getCurrentItem() + 1);
					}
				}
				break;
			}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Bounds-checked lookup: a null list or any index outside 0..size-1 yields null instead of an
	 * exception.
	 */
	public final Question getQuestion2(int index) {
		if (questions != null && questions.size() > index && index >= 0) {
			return questions.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Page kind code set by populateQuestions: 1 builds a text page, 2 a checkbox page and 3 a
	 * radio page. Any other code makes createFragment return null.
	 */
	public final class QuestionType {
		private int type;

		QuestionType(int type) {
			this.type = type;
		}

		final Fragment createFragment(int position) {

			Fragment fragment = null;
			// Each fragment gets its page position and the question count. The count is read when
			// the pager requests the page, so it reflects the list at that moment.
			int size = questions.size();
			switch (type) {
				case 1:
					fragment = new QuestionTextFragment();
					Bundle args = new Bundle();
					args.putInt("position", position);
					args.putInt("size", size);
					fragment.setArguments(args);
					break;
				case 2:
					fragment = new CheckboxQuestionFragment();
					Bundle args2 = new Bundle();
					args2.putInt("position", position);
					args2.putInt("size", size);
					fragment.setArguments(args2);
					break;
				case 3:
					fragment = new QuestionRadioFragment();
					Bundle args3 = new Bundle();
					args3.putInt("position", position);
					args3.putInt("size", size);
					fragment.setArguments(args3);
					break;
				default:
					break;

			}
			return fragment;
		}
	}

	/**
	 * Page count and content come straight from pageTypes, so every change to the lists must be
	 * followed by notifyDataSetChanged, as each load and restore path does.
	 */
	private final class QuestionPagerAdapter extends FragmentStatePagerAdapter {

		QuestionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return pageTypes.size();
		}

		@Override
		public final Fragment getItem(int position) {
			return pageTypes.get(position).createFragment(position);
		}
	}

	/**
	 * Holds one flag in two complementary fields, so isFinal() and notFinal() always return
	 * opposite values.
	 */
	public static final class PageFlags {
		private boolean isFinal;
		private boolean notFinal;

		PageFlags(boolean flag) {
			if (flag) {
				isFinal = true;
				notFinal = false;
			} else {
				isFinal = false;
				notFinal = true;
			}
		}

		public final boolean isFinal() {
			return isFinal;
		}

		public final boolean notFinal() {
			return notFinal;
		}
	}

	/**
	 * Fetches the question set for eventId, or for boothId when eventId is null. With neither set
	 * no request is made and the loading overlay stays visible. Success fills the pages and
	 * resumes at the first unanswered question. onApiError and onFailure show the empty view with
	 * a retry button. A 400 whose error message is "112" shows the completed view.
	 */
	void loadQuestions() {
		// Hides any empty view left by an earlier failed attempt while the new request runs.
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		EventInterface api = AppHelpers.eventApi(getApplicationContext());
		if (eventId != null) {
			api.getEventQuestion(eventId).enqueue(new ApiCallback<QuestionSet>(this) {
				@Override
				public void onDialogClosed() {
					// Closing the callback's dialog ends the activity.
					finish();
				}

				@Override
				public void onApiSuccess(Response response) {
					QuestionSet questionSet = (QuestionSet) response.body();
					// Event sets need a non-null id, which becomes answerSet's id. A body that
					// fails this check builds no pages, yet moveToFirstUnanswered still runs on
					// the current lists.
					if (questionSet != null && questionSet.getQuestions() != null && questionSet.getId() != null) {
						QuestionaireActivity.this.questionSet = questionSet;
						populateQuestions(QuestionaireActivity.this.questionSet);
						pagerAdapter.notifyDataSetChanged();
						if (questions.size() > 0) {
							// The intro panel appears on every non-empty load; its text is
							// replaced only when the set has non-empty start wording.
							firstView.setVisibility(View.VISIBLE);
							if (QuestionaireActivity.this.questionSet.getStartWording() != null && !QuestionaireActivity.this.questionSet.getStartWording().isEmpty()) {
								TextView firstText = firstView.findViewById(R.id.questionaire_first_text);
								if (firstText != null) {
									firstText.setText(QuestionaireActivity.this.questionSet.getStartWording());
								}
							}
							MenuItem nextMenu = toolbar.getMenu().findItem(R.id.action_questionnaire_next);
							if (nextMenu != null) {
								nextMenu.setVisible(true);
							}
							alreadyDoneView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							pageText.setVisibility(View.VISIBLE);
							// The caption starts at "1 of N". If moveToFirstUnanswered then jumps
							// ahead, onPageSelected rewrites it.
							String pText = "1 " + getString(R.string.caption_of) + " " + pageTypes.size();
							pageText.setText(pText);
						}
					}
					// Runs even when the body was rejected, so the menu and progress still
					// refresh.
					moveToFirstUnanswered();
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onApiError(Response response) {
					emptyView.setVisibility(View.VISIBLE);
					Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
					// An API error wires retry to QuestionaireSubmitClickListener, while a network
					// failure below retries loadQuestions directly.
					emptyRetryBtn.setOnClickListener(new QuestionaireSubmitClickListener(QuestionaireActivity.this));
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(Call<QuestionSet> call, Throwable t) {
					emptyView.setVisibility(View.VISIBLE);
					Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
					emptyRetryBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadQuestions();
						}
					});
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(Call<QuestionSet> call, Response<QuestionSet> response) {
					// super.onResponse runs first; this override only adds handling for an
					// unsuccessful 400 response.
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						if (response.code() == 400) {
							// A 400 whose parsed message equals "112", ignoring case, shows the
							// completed view. If the error body cannot be parsed, a service-error
							// toast is shown and the activity finishes. A 400 with any other
							// message gets nothing extra here.
							ApiError apiError = ErrorUtils.parseApiError(response);
							if (apiError != null) {
								if (apiError.getMessage() != null && apiError.getMessage().equalsIgnoreCase("112")) {
									// already done questionaire
									showAlreadyDone();
									loadingView.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.error_service_unavailable), Toast.LENGTH_SHORT).show();
								finish();
								loadingView.setVisibility(View.GONE);
							}

							// already answered
						}
					}
				}
			});
		} else if (boothId != null) {
			api.getBoothQuestion(boothId).enqueue(new ApiCallback<QuestionSet>(this) {
				@Override
				public void onDialogClosed() {
					finish();
				}

				@Override
				public void onApiSuccess(Response response) {
					QuestionSet questionSet = (QuestionSet) response.body();
					// The booth path mirrors the event path, except that the set's id is not
					// required here.
					if (questionSet != null && questionSet.getQuestions() != null) {
						QuestionaireActivity.this.questionSet = questionSet;
						populateQuestions(QuestionaireActivity.this.questionSet);
						pagerAdapter.notifyDataSetChanged();
						if (questions.size() > 0) {
							firstView.setVisibility(View.VISIBLE);
							if (QuestionaireActivity.this.questionSet.getStartWording() != null && !QuestionaireActivity.this.questionSet.getStartWording().isEmpty()) {
								TextView firstText = firstView.findViewById(R.id.questionaire_first_text);
								if (firstText != null) {
									firstText.setText(QuestionaireActivity.this.questionSet.getStartWording());
								}
							}
							MenuItem nextMenu = toolbar.getMenu().findItem(R.id.action_questionnaire_next);
							if (nextMenu != null) {
								nextMenu.setVisible(true);
							}
							alreadyDoneView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							pageText.setVisibility(View.VISIBLE);
							String pText = "1 " + getString(R.string.caption_of) + " " + pageTypes.size();
							pageText.setText(pText);
						}
					}
					moveToFirstUnanswered();
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onApiError(Response response) {
					emptyView.setVisibility(View.VISIBLE);
					Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
					emptyRetryBtn.setOnClickListener(new QuestionaireSubmitClickListener(QuestionaireActivity.this));
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(Call<QuestionSet> call, Throwable t) {
					emptyView.setVisibility(View.VISIBLE);
					Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
					emptyRetryBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadQuestions();
						}
					});
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(Call<QuestionSet> call, Response<QuestionSet> response) {
					super.onResponse(call, response);
					if (!response.isSuccessful()) {
						if (response.code() == 400) {
							ApiError apiError = ErrorUtils.parseApiError(response);
							// Unlike the event path, a 400 with an unparsable error body gets no
							// extra handling.
							if (apiError != null && "112".equalsIgnoreCase(apiError.getMessage())) {
								// already done questionaire
								showAlreadyDone();
								loadingView.setVisibility(View.GONE);
							}
							// already answered
						}
					}
				}
			});
		}

	}

	/**
	 * Fetches the game question set by eventId. Because onResponse below does not call super, the
	 * empty onApiSuccess and onApiError stubs are never reached through it. No onDialogClosed
	 * override is given for this request.
	 */
	void loadGameQuestions() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		EventInterface api = AppHelpers.eventApi(getApplicationContext());
		api.getEventGameQuestion(eventId).enqueue(new ApiCallback<QuestionSet>(QuestionaireActivity.this) {

			@Override
			public void onApiSuccess(Response response) {
			}

			@Override
			public void onApiError(Response response) {
			}

			@Override
			public void onFailure(Call<QuestionSet> call, Throwable t) {
				emptyView.setVisibility(View.VISIBLE);
				Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
				emptyRetryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGameQuestions();
					}
				});
				loadingView.setVisibility(View.GONE);
			}

			// Handles success and errors here directly instead of the base dispatch
			@Override
			public void onResponse(Call<QuestionSet> call, Response<QuestionSet> response) {
				// Success builds pages exactly as loadQuestions does. A 400 other than "112" only
				// hides the loading overlay and shows neither the empty nor the completed view.
				// Any other error code offers a retry.
				if (response.isSuccessful()) {
					QuestionSet questionSet = response.body();
					if (questionSet != null && questionSet.getQuestions() != null && questionSet.getId() != null) {
						QuestionaireActivity.this.questionSet = questionSet;
						populateQuestions(QuestionaireActivity.this.questionSet);
						pagerAdapter.notifyDataSetChanged();
						if (questions.size() > 0) {
							firstView.setVisibility(View.VISIBLE);
							if (QuestionaireActivity.this.questionSet.getStartWording() != null && !QuestionaireActivity.this.questionSet.getStartWording().isEmpty()) {
								TextView firstText = firstView.findViewById(R.id.questionaire_first_text);
								if (firstText != null) {
									firstText.setText(QuestionaireActivity.this.questionSet.getStartWording());
								}
							}
							MenuItem nextMenu = toolbar.getMenu().findItem(R.id.action_questionnaire_next);
							if (nextMenu != null) {
								nextMenu.setVisible(true);
							}
							alreadyDoneView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							pageText.setVisibility(View.VISIBLE);
							String pText = "1 " + getString(R.string.caption_of) + " " + pageTypes.size();
							pageText.setText(pText);
						}
					}
					// In game mode this only refreshes progress and the menu; the pager stays on
					// its current page.
					moveToFirstUnanswered();
					loadingView.setVisibility(View.GONE);
				} else {
					if (response.code() == 400) {
						ApiError apiError = ErrorUtils.parseApiError(response);
						if (apiError != null && "112".equalsIgnoreCase(apiError.getMessage())) {
							// already done questionaire
							showAlreadyDone();
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
						Button emptyRetryBtn = emptyView.findViewById(R.id.event_empty_retry_button);
						emptyRetryBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGameQuestions();
							}
						});
					}
					loadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Outside game mode, jumps to the first question AnswerStore does not mark answered, so a
	 * reopened or recreated screen resumes where the user stopped. If all are answered, or none
	 * exist, it stays at page 0. Example: questions 0 and 1 stored as answered and question 2 not
	 * gives page 2.
	 */
	private void moveToFirstUnanswered() {
		if (!isGame) {
			int firstUnanswered = 0;
			for (int i = 0; i < questions.size(); i++) {
				if (!answerStore.isAnswered(questions.get(i).getId())) {
					firstUnanswered = i;
					break;
				}
			}

			// Skipped once finish() has been called, so a closing screen's pager is not moved.
			if (!isFinishing()) {
				pager.setCurrentItem(firstUnanswered);
				// Resuming straight onto the last page counts as having reached it.
				if (firstUnanswered + 1 == pageTypes.size()) {
					hasNavigatedToLastPage = true;
				}
			}
		}

		updateProgressAndMenu();
	}

	/**
	 * Swaps the questionnaire for the completed view and hides the Next item. In game mode the
	 * title shows endTitle, or is hidden when endTitle is null, and the subtitle uses the
	 * game-completed text.
	 */
	final void showAlreadyDone() {
		loadingView.setVisibility(View.GONE);
		if (isGame) {
			TextView alreadyDoneTitle = alreadyDoneView.findViewById(R.id.questionaire_already_done_title);
			if (endTitle != null) {
				if (alreadyDoneTitle != null) {
					alreadyDoneTitle.setText(endTitle);
					alreadyDoneTitle.setVisibility(View.VISIBLE);
				}
			} else if (alreadyDoneTitle != null) {
				alreadyDoneTitle.setVisibility(View.GONE);
			}
			TextView alreadyDoneSubtitle = alreadyDoneView.findViewById(R.id.questionaire_already_done_subtitle);
			if (alreadyDoneSubtitle != null) {
				alreadyDoneSubtitle.setText(getString(R.string.caption_questionnaire_game_completed_subtitle));
			}
		}
		alreadyDoneView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if (toolbar != null && toolbar.getMenu() != null) {

			MenuItem nextMenu = toolbar.getMenu().findItem(R.id.action_questionnaire_next);
			if (nextMenu != null) {
				nextMenu.setVisible(false);
			}
		}

		// With the set cleared, onSaveInstanceState stores null, so a recreated screen refetches
		// instead of rebuilding pages.
		questionSet = null;
	}

	@Override
	public void onBackPressed() {
		// Same confirmation as the toolbar home button; with no pages, back works as normal.
		if (pageTypes != null && pageTypes.size() > 0) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialogcustom)).setMessage(R.string.alertdialog_unfinished_doing_question)
					.setCancelable(true)
					.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setNegativeButton(R.string.action_cancel, new CancelListener()).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the getInstance call in onCreate.
		analytics.release();
		// Stored answers are wiped when the activity is destroyed, except on configuration changes.
		AnswerStore answerStore = new AnswerStore(getApplicationContext());
		// Answers kept across rotation let moveToFirstUnanswered resume at the same question after
		// recreation. A separate store instance is opened and closed just for this.
		if (!isChangingConfigurations()) answerStore.clear();
		answerStore.close();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LocaleHelper.applyLocale(getApplicationContext());
		// The whole set is parcelled, so a recreated activity can rebuild its pages without a
		// network call.
		outState.putParcelable("questionSet", questionSet);
		outState.putBoolean("hasNavigateToTheLastPage", hasNavigatedToLastPage);
		outState.putBoolean("is_game", isGame);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, which has already rebuilt the views and empty lists through
		// initFromIntent. A saved set repopulates the pager and resumes at the first unanswered
		// question. A null set, meaning nothing was loaded or showAlreadyDone cleared it, triggers
		// a fresh fetch in the current mode.
		questionSet = savedInstanceState.getParcelable("questionSet");
		hasNavigatedToLastPage = savedInstanceState.getBoolean("hasNavigateToTheLastPage");
		isGame = savedInstanceState.getBoolean("is_game", false);
		if (questionSet != null) {
			Logger.log("questionSet is not null");
			populateQuestions(questionSet);
			pagerAdapter.notifyDataSetChanged();
			if (questions.size() > 0) {

				firstView.setVisibility(View.VISIBLE);

				MenuItem nextMenu = toolbar.getMenu().findItem(R.id.action_questionnaire_next);
				if (nextMenu != null) {
					nextMenu.setVisible(true);
				}
				alreadyDoneView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				pageText.setVisibility(View.VISIBLE);
				String pText = "1 " + getString(R.string.caption_of) + " " + pageTypes.size();
				pageText.setText(pText);
			}
			moveToFirstUnanswered();
			loadingView.setVisibility(View.GONE);
		} else {
			Logger.log("questionSet is null");
			if (isGame) {
				loadGameQuestions();
			} else {
				loadQuestions();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The subscription lasts only from onStart to onStop, so the non-sticky subscribers below
		// miss events posted while the screen is stopped; register and unregister must stay
		// paired.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Moves the pager directly; onPageSelected still applies the in-order answering check.
	 */
	void setCurrentPage(int position) {
		pager.setCurrentItem(position);
	}

	@Subscribe
	public void onEvent(QuestionSubmittedEvent event) {
		// A submitted answer refreshes progress and the Next/Submit title.
		updateProgressAndMenu();
	}

	@Subscribe
	public void onEvent(ReloadEvent event) {
		// Refetches with the loader that matches the current mode, but only when the event asks
		// for a reload.
		if (event.shouldReload()) {
			if (isGame) {
				loadGameQuestions();
			} else {
				loadQuestions();
			}
		}
	}


	/**
	 * Marker event with no fields; only its type matters to the subscriber above.
	 */
	static final class QuestionSubmittedEvent {
	}

	/**
	 * Rebuilds questions and pageTypes in place so that they stay index-aligned, and stamps the
	 * set id onto answerSet. The toolbar title is read from the questionSet field, not the
	 * parameter; each caller assigns the field to the same set first.
	 */
	private void populateQuestions(QuestionSet questionSets) {
		if (questionSets != null) {
			if (getSupportActionBar() != null) {
				if (questionSet.getName() != null && !questionSet.getName().isEmpty()) {
					getSupportActionBar().setTitle(questionSet.getName());
				}
			}
			String id = questionSets.getId();
			answerSet.setId(id);
			pageTypes.clear();
			questions.clear();

			questions.addAll(questionSets.getQuestions());

			// Questions of types other than T, R and C are dropped, so page i shows questions[i].
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).getType().equalsIgnoreCase("T")) {
					pageTypes.add(new QuestionType(1));
				} else if (questions.get(i).getType().equalsIgnoreCase("R")) {
					pageTypes.add(new QuestionType(3));
				} else if (questions.get(i).getType().equalsIgnoreCase("C")) {
					pageTypes.add(new QuestionType(2));
				} else {
					// Decrementing i after a removal re-examines the index the next question slid
					// into. For example, types [T, X, R] become questions [T, R] with page kinds
					// [1, 3].
					questions.remove(i--);
				}
			}
		}
	}
}
