/*
 * Shows a paged list of audience questions for one event session, lets the user vote on them, and
 * lets the user submit a new question within a per-session quota. The arguments read in onCreate
 * fix the event id, the names, the remaining count and whether asking is allowed. onViewCreated
 * wires up the list, the input and the refresh gesture, then loads page 1 if no questions are held
 * yet. loadQuestions appends pages to the shared questions list, which the adapter renders and
 * VoteCallback re-sorts after a vote. Submitting and voting both open statusDialog first, and the
 * callbacks that hold this fragment then update or dismiss that dialog.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.ApiCallback;
import app.data.UserPrefs;
import dialog.LoginPromptDialog;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.QandAQuestionListAdapter;
import com.zendalix.enjoin.customview.EmptyRecyclerView;
import com.zendalix.enjoin.dialog.DialogCardStatus;
import com.zendalix.enjoin.model.QuestionInSession;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AskQuestionFragment extends Fragment {

    /**
     * Highest page whose response has been applied. 0 means none yet, so the next load asks for
     * page 1, and replies for pages at or below this value are ignored.
     */
    private int lastPage;
    private LinearLayoutManager layoutManager;
    private LinearLayout loadingScreen;
    QandAQuestionListAdapter adapter;
    private Button askButton;
    String agendaName;
    private TextView charCount;
    private String eventId;
    String eventName;
    EmptyRecyclerView questionList;
    SwipeRefreshLayout refreshLayout;
    EditText questionInput;
    /**
     * Progress dialog opened before a vote or submit request. Callbacks that hold this fragment
     * dismiss it or show a status message on it.
     */
    DialogCardStatus statusDialog;
    View rootView;
    /**
     * Questions the user may still ask, read from the arguments. It picks the updateAskButton
     * branch and appears in the title of the confirm dialog.
     */
    int remainingQuestions;
    /**
     * The same list instance is given to the adapter and sorted in place by VoteCallback, so it
     * must be changed in place rather than replaced.
     */
    ArrayList<QuestionInSession> questions = new ArrayList<>();

    public AskQuestionFragment() {
    }

    /**
     * Sets the ask button and input to one of three states. If asking is allowed and quota is
     * left, the button opens a confirmation before sending. If asking is allowed but no quota is
     * left, or asking is not allowed, the input becomes non-editable and focus or a button press
     * shows an explanatory dialog. The early returns keep the branches apart, since each installs
     * its own listeners. It must run after askButton and questionInput have been found.
     */
    final void updateAskButton(boolean canAsk) {
        if (canAsk) {
            if (this.remainingQuestions > 0) {
                this.askButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Hides the keyboard first. getCurrentFocus can be null when no view holds
                        // focus, hence the check.
                        if (AskQuestionFragment.this.getActivity().getCurrentFocus() != null) {
                            ((InputMethodManager) AskQuestionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AskQuestionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        if (AskQuestionFragment.this.questionInput != null) {
                            // The trimmed text, with newlines turned into spaces, is what is shown
                            // and sent; for example, " Why\nnow? " becomes "Why now?".
                            final String question = AskQuestionFragment.this.questionInput.getText().toString().trim().replace("\n", " ");
                            // The length test counts the raw text, spaces and newlines included,
                            // so at least 11 characters are needed; shorter input gets an inline
                            // error on the field.
                            if (AskQuestionFragment.this.questionInput.getText().toString().length() > 10) {
                                // The dialog needs an attached activity for its theme and its
                                // strings.
                                if (AskQuestionFragment.this.isAdded()) {
                                    new AlertDialog.Builder(new ContextThemeWrapper(AskQuestionFragment.this.getActivity(), R.style.Dialogcustom)).setTitle(AskQuestionFragment.this.getString(R.string.caption_you_have) + " " + AskQuestionFragment.this.remainingQuestions + " " + AskQuestionFragment.this.getString(R.string.caption_question_left_for_the_session)).setMessage(AskQuestionFragment.this.getString(R.string.caption_are_you_sure_to_ask_this_question) + "\n\"" + question + "\"").setCancelable(true).setNegativeButton(AskQuestionFragment.this.getString(R.string.action_cancel), new EmptyDialogClickListener()).setPositiveButton(AskQuestionFragment.this.getString(R.string.action_send), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            // The status dialog is shown before the request is
                                            // sent, so the request's callback has a dialog to
                                            // report to.
                                            AskQuestionFragment.this.statusDialog = new DialogCardStatus();
                                            AskQuestionFragment.this.statusDialog.show(AskQuestionFragment.this.getActivity().getSupportFragmentManager(), AskQuestionFragment.this.statusDialog.getTag());
                                            AskQuestionFragment.submitQuestion(AskQuestionFragment.this, question);
                                        }
                                    }).create().show();
                                }
                            } else {
                                AskQuestionFragment.this.questionInput.setError(AskQuestionFragment.this.getString(R.string.error_input_question_more_than_x_letter));
                            }
                        }
                    }
                });
                return;
            }
            // TYPE_NULL keeps the keyboard from opening. The field still takes focus, and that
            // focus opens the dialog below.
            this.questionInput.setInputType(InputType.TYPE_NULL);
            this.questionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(final View view, boolean hasFocus) {
                    if (hasFocus && AskQuestionFragment.this.isAdded()) {
                        new AlertDialog.Builder(new ContextThemeWrapper(AskQuestionFragment.this.getActivity(), R.style.Dialogcustom)).setMessage(AskQuestionFragment.this.getString(R.string.alertdialog_already_asked_all_available_question)).setCancelable(true).setPositiveButton(AskQuestionFragment.this.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                if (AskQuestionFragment.this.getActivity().getCurrentFocus() != null) {
                                    ((InputMethodManager) AskQuestionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AskQuestionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                                // Clearing focus lets the next tap focus the field again and show
                                // the dialog again.
                                view.clearFocus();
                            }
                        }).create().show();
                    }
                }
            });
            this.askButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (AskQuestionFragment.this.isAdded()) {
                        new AlertDialog.Builder(AskQuestionFragment.this.getActivity()).setMessage(AskQuestionFragment.this.getString(R.string.alertdialog_already_asked_all_available_question)).setCancelable(true).setPositiveButton(AskQuestionFragment.this.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                if (AskQuestionFragment.this.getActivity().getCurrentFocus() != null) {
                                    ((InputMethodManager) AskQuestionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AskQuestionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                            }
                        }).create().show();
                    }
                }
            });
            return;
        }
        // Same pattern as the no-quota branch above, but with the cannot-ask message.
        this.questionInput.setInputType(InputType.TYPE_NULL);
        this.questionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus && AskQuestionFragment.this.isAdded()) {
                    new AlertDialog.Builder(AskQuestionFragment.this.getActivity()).setMessage(AskQuestionFragment.this.getString(R.string.alertdialog_cannot_ask)).setCancelable(true).setPositiveButton(AskQuestionFragment.this.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            if (AskQuestionFragment.this.getActivity().getCurrentFocus() != null) {
                                ((InputMethodManager) AskQuestionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AskQuestionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                            view.clearFocus();
                        }
                    }).create().show();
                }
            }
        });
        this.askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AskQuestionFragment.this.isAdded()) {
                    new AlertDialog.Builder(AskQuestionFragment.this.getActivity()).setMessage(AskQuestionFragment.this.getString(R.string.alertdialog_cannot_ask)).setCancelable(true).setPositiveButton(AskQuestionFragment.this.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            if (AskQuestionFragment.this.getActivity().getCurrentFocus() != null) {
                                ((InputMethodManager) AskQuestionFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AskQuestionFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    }).create().show();
                }
            }
        });
    }

    /**
     * Requests one page of questions for eventId and merges it into questions. Every outcome,
     * including the detached case that sends nothing, stops the refresh spinner and hides the
     * loading screen.
     */
    private void loadQuestions(final int page) {
        if (isAdded()) {
            app.data.AppHelpers.eventApi(getActivity()).getQAList(this.eventId, page).enqueue(new ApiCallback<ArrayList<QuestionInSession>>(getActivity()) {
                @Override
                public final void onApiError(Response<ArrayList<QuestionInSession>> response) {
                    // Stopping is posted to the refresh layout, so it runs on that view's message
                    // queue.
                    AskQuestionFragment.this.refreshLayout.post(new StopRefreshTask(AskQuestionFragment.this));
                    AskQuestionFragment.this.loadingScreen.setVisibility(View.GONE);
                }

                @Override
                public final void onApiSuccess(Response<ArrayList<QuestionInSession>> response) {
                    final ArrayList arrayList = response.body();
                    // Only a page newer than lastPage is applied, so a late duplicate or an older
                    // page is dropped. For example, with lastPage 2, a page 2 reply is ignored and
                    // a page 3 reply is appended.
                    if (page > AskQuestionFragment.this.lastPage) {
                        // Page 1 means a first load or a pull-to-refresh, so the old rows are
                        // dropped before the new ones are added.
                        if (page == 1) {
                            AskQuestionFragment.this.questions.clear();
                            AskQuestionFragment.this.adapter.notifyDataSetChanged();
                        }
                        if (arrayList != null) {
                            if (!arrayList.isEmpty()) {
                                AskQuestionFragment.this.questions.addAll(arrayList);
                                AskQuestionFragment.this.adapter.notifyDataSetChanged();
                                AskQuestionFragment.this.questionList.setLoadComplete();
                            } else {
                                // An empty page marks the end of the list for the load-more
                                // footer.
                                AskQuestionFragment.this.questionList.showNoMore();
                            }
                        }
                        // Advanced even when the body is null, so the next load-more asks for the
                        // page after this one.
                        AskQuestionFragment.this.lastPage = page;
                    }
                    AskQuestionFragment.this.refreshLayout.post(new StopRefreshTask(AskQuestionFragment.this));
                    AskQuestionFragment.this.loadingScreen.setVisibility(View.GONE);
                }

                @Override
                public final void onFailure(Call<ArrayList<QuestionInSession>> call, Throwable th) {
                    AskQuestionFragment.this.refreshLayout.post(new Runnable() {
                        @Override
                        public final void run() {
                            AskQuestionFragment.this.refreshLayout.setRefreshing(false);
                        }
                    });
                    AskQuestionFragment.this.loadingScreen.setVisibility(View.GONE);
                }
            });
        } else {
            // When the fragment is detached no request is sent, but the spinner and the loading
            // screen are still cleared.
            this.refreshLayout.post(new Runnable() {
                @Override
                public final void run() {
                    AskQuestionFragment.this.refreshLayout.setRefreshing(false);
                }
            });
            this.loadingScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle. Missing keys fall back to empty
        // strings and a quota of 0.
        Bundle arguments = getArguments();
        this.eventName = arguments.getString("eventName", "");
        this.eventId = arguments.getString("id", "");
        this.agendaName = arguments.getString("name", "");
        this.remainingQuestions = arguments.getInt("remain", 0);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated without attaching to the parent; the root is kept for the later findViewById
        // calls.
        this.rootView = layoutInflater.inflate(R.layout.fragment_qanda, viewGroup, false);
        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The refresh layout is only set in onViewCreated, so it can still be null when pause
        // happens.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
            this.refreshLayout.destroyDrawingCache();
            this.refreshLayout.clearAnimation();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Falls back to the passed view when onCreateView stored no root.
        if (this.rootView == null) {
            this.rootView = view;
        }
        this.loadingScreen = (LinearLayout) this.rootView.findViewById(R.id.loading_screen);
        // The adapter is handed the questions list itself, so changing that list and calling
        // notifyDataSetChanged is enough to redraw.
        this.adapter = new QandAQuestionListAdapter(getActivity().getApplicationContext(), this.questions);
        this.adapter.setVoteClickListener(new QandAQuestionListAdapter.onVoteClickListner() {
            @Override
            public final void onVoteClicked(View view, String str, int i) {
                // Votes are handled only while the fragment is attached and resumed.
                if (AskQuestionFragment.this.isAdded() && AskQuestionFragment.this.isResumed()) {
                    // The tapped view is disabled while this handler runs and enabled again at its
                    // end.
                    view.setEnabled(false);
                    if (new UserPrefs(AskQuestionFragment.this.getActivity()).isUserLogin()) {
                        AskQuestionFragment.this.statusDialog = new DialogCardStatus();
                        AskQuestionFragment.this.statusDialog.show(AskQuestionFragment.this.getActivity().getSupportFragmentManager(), AskQuestionFragment.this.statusDialog.getTag());
                        AskQuestionFragment fragment = AskQuestionFragment.this;
                        // i is the tapped row's position. It is also given to VoteCallback, which
                        // updates the question at that index.
                        String questionId = fragment.questions.get(i).getId();
                        if (fragment.isAdded()) {
                            app.data.AppHelpers.eventApi(fragment.getActivity()).voteQuestion(questionId).enqueue(new VoteCallback(fragment, fragment.getActivity(), i));
                        }
                        // Hides the vote control as soon as the request is sent, before any reply
                        // arrives.
                        view.setVisibility(View.GONE);
                    } else {
                        // Users who are not logged in get a login prompt instead of a vote
                        // request.
                        LoginPromptDialog dialog = LoginPromptDialog.newInstance(AskQuestionFragment.this.getString(R.string.source_qanda), AskQuestionFragment.this.getString(R.string.dialog_to_vote_question_log_in_first));
                        dialog.show(AskQuestionFragment.this.getActivity().getSupportFragmentManager(), dialog.getTag());
                    }
                    view.setEnabled(true);
                }
            }
        });
        this.questionList = (EmptyRecyclerView) this.rootView.findViewById(R.id.qanda_recyclerview);
        this.questionList.setEmptyView((LinearLayout) this.rootView.findViewById(R.id.qanda_empty));
        LinearLayoutManager manager = this.layoutManager = new LinearLayoutManager(getActivity());
        this.questionList.setLayoutManager(manager);
        this.questionList.setAdapter(this.adapter);
        this.questionList.setLoadingListener(new EmptyRecyclerView.LoadingListener() {
            @Override
            public final void onLoadMore() {
                // Load-more always asks for the page after the last applied one.
                AskQuestionFragment.this.loadQuestions(AskQuestionFragment.this.lastPage + 1);
            }
        });
        this.questionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // Pull-to-refresh is enabled only when the first row is fully visible (position 0)
                // or when no row is fully visible (-1).
                AskQuestionFragment.this.refreshLayout.setEnabled(AskQuestionFragment.this.layoutManager.findFirstCompletelyVisibleItemPosition() <= 0);
            }
        });
        this.askButton = (Button) this.rootView.findViewById(R.id.qanda_button);
        this.questionInput = (EditText) this.rootView.findViewById(R.id.qanda_edittext);
        // Input is capped at 150 characters, and the counter shows what remains; for example, 40
        // typed characters leave 110.
        this.questionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        this.charCount = (TextView) this.rootView.findViewById(R.id.qanda_textcount);
        this.charCount.setText(String.valueOf(150));
        this.questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs on every change, including pasted text, which the length filter has already
                // cut to 150 characters.
                AskQuestionFragment.this.charCount.setText(String.valueOf(150 - charSequence.length()));
            }
        });
        // The canask argument decides which updateAskButton branch applies; a missing key reads as
        // false.
        updateAskButton(getArguments().getBoolean("canask"));
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.qanda_refresh);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Waits 1500 ms before reloading. The fragment may detach during that time, hence
                // the isAdded check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (AskQuestionFragment.this.isAdded()) {
                            // Resetting the list's load state and setting lastPage to 0 makes page
                            // 1 count as new, so loadQuestions clears the list and refills it.
                            AskQuestionFragment.this.questionList.resetLoadState();
                            AskQuestionFragment.this.lastPage = 0;
                            AskQuestionFragment.this.loadQuestions(AskQuestionFragment.this.lastPage + 1);
                        }
                    }
                }, 1500);
            }
        });
        this.refreshLayout.setColorSchemeResources(R.color.accent_color);
        // Loads only when no questions are held, so a recreated view over a kept questions list
        // does not fetch again.
        if (this.questions != null && this.questions.size() == 0) {
            this.lastPage = 0;
            loadQuestions(this.lastPage + 1);
        }
    }

    /**
     * Static helper that takes the fragment explicitly. It sends the question for eventId and does
     * nothing while the fragment is detached.
     */
    static void submitQuestion(AskQuestionFragment fragment, String question) {
        if (fragment.isAdded()) {
            app.data.AppHelpers.eventApi(fragment.getActivity()).addNewQuestion(fragment.eventId, question).enqueue(new AskQuestionCallback(fragment, fragment.getActivity(), question));
        }
    }

    static final class QuestionCountChangedEvent {
        private int value;

        QuestionCountChangedEvent(int i) {
            this.value = i;
        }

        final int getValue() {
            return this.value;
        }
    }
}
