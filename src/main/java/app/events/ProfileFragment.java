/*
 * Shows the signed-in user's profile as a name card and sends QR scan results to the screen they
 * point at. It fetches the profile through Retrofit, and ProfileCallback binds the result and
 * caches the id, names and avatar in UserPrefs. When a fetch fails, the cached names are shown
 * instead, or a retry panel if the cache is incomplete. Profile changes come back from the edit
 * screen through onActivityResult. EventBus is registered only between onStart and onStop, so a
 * network-restored event reloads the profile only while the fragment is started.
 */
package app.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.adapter.MyContactStatAdapter;
import com.zendalix.enjoin.api.UserInterface;
import com.zendalix.enjoin.model.MyContactItem;
import com.zendalix.enjoin.model.NetworkStateChanged;
import com.zendalix.enjoin.model.UserProfile;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.zendalix.enjoin.view.EventContactListScreen;
import com.zendalix.enjoin.view.core.MyContactListScreen;
import com.zendalix.enjoin.view.core.SettingScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.eventdetail.BrochurePagerScreen;
import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;
import com.zendalix.enjoin.view.user.EditProfileActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import logging.Logger;
import app.data.ApiCallback;
import app.data.ApiClient;
import app.data.UserPrefs;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import util.MenuTinter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import decoration.SpacingItemDecoration;

public class ProfileFragment extends Fragment {
	/**
	 * Null until a fetch succeeds or a saved state is restored; onEvent uses null to decide
	 * whether to refetch after the network returns.
	 */
	private UserProfile profile;
	private View rootView;
	private LinearLayout loadingView;
	private RelativeLayout namecardFrame;
	private CardView namecardLayout;
	private CircleImageView profileImage;
	private TextView nameText;
	private TextView emailText;
	private TextView positionText;
	private TextView telText;
	private TextView companyText;
	private TextView addressText;

	/**
	 * Static nested callback that reaches the fragment only through the explicit field; each
	 * loadProfile call creates a new one.
	 */
	static class ProfileCallback extends ApiCallback<UserProfile> {
		ProfileFragment fragment;
		ProfileCallback(ProfileFragment fragment, FragmentActivity activity) {
			super(activity);
			this.fragment = fragment;
		}

		@Override
		public void onApiSuccess(Response<UserProfile> response) {
			// The body is stored and bound before the isAdded check, so bindProfile runs even when
			// the fragment has been detached.
			fragment.profile = response.body();
			fragment.bindProfile(fragment.profile);

			if (fragment.isAdded()) {
				UserPrefs userPrefs = new UserPrefs(fragment.getActivity());

				if (fragment.profile.getImage() != null) {
					RequestBuilder<Bitmap> requestBuilder = Glide.with(fragment.getActivity()).asBitmap();
					requestBuilder.load(fragment.profile.getImage());
					// The listener writes the decoded bitmap to UserPrefs so loadAvatar can show
					// it later, including after a failed fetch.
					requestBuilder.listener(new ProfileImageListener(this));
					requestBuilder.into(fragment.profileImage);
				}

				// Each identity field is persisted separately, and only when non-null, so a
				// partial response keeps the older cached values for the missing fields.
				if (fragment.profile.getId() != null) {
					userPrefs.setId(fragment.profile.getId());
				}

				if (fragment.profile.getFirstname() != null) {
					userPrefs.setFirstname(fragment.profile.getFirstname());
				}

				if (fragment.profile.getLastname() != null) {
					userPrefs.setLastname(fragment.profile.getLastname());
				}
			}

			// Loading view is hidden last, whichever branch ran.
			if (fragment.loadingView != null)
				fragment.loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onApiError(Response<UserProfile> response) {
			if (fragment.isAdded()) {
				UserPrefs userPrefs = new UserPrefs(fragment.getActivity());
				// The retry panel appears only when any of id, first name or last name is missing
				// from the cache; with all three cached, the stale name and avatar are shown
				// instead.
				if (userPrefs.getId() == null || userPrefs.getFirstname() == null
						|| userPrefs.getLastname() == null) {
					LinearLayout layout = (LinearLayout) fragment.rootView.findViewById(
							R.id.mainprofile_namecard_retry
					);
					if (layout != null) {
						layout.setVisibility(View.VISIBLE);
						Button retry = (Button) layout.findViewById(
								R.id.mainprofile_namecard_retry_button
						);
						// RetryClickListener starts a new fetch and hides this panel; if that
						// fetch fails too, this branch shows the panel again.
						retry.setOnClickListener(new RetryClickListener(this, layout));
					}
				} else {
					fragment.loadAvatar();

					String name = userPrefs.getFirstname() + " " + userPrefs.getLastname();
					fragment.nameText.setText(name);
					fragment.nameText.setVisibility(View.VISIBLE);
				}
			}

			if (fragment.loadingView != null)
				fragment.loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Call<UserProfile> call, Throwable t) {
			if (fragment.isAdded()) {
				UserPrefs userPrefs = new UserPrefs(fragment.getActivity());
				if (userPrefs.getId() == null || userPrefs.getFirstname() == null
						|| userPrefs.getLastname() == null) {
					final LinearLayout layout = (LinearLayout)
							fragment.rootView.findViewById(R.id.mainprofile_namecard_retry);
					if (layout != null) {
						layout.setVisibility(View.VISIBLE);
						Button retry = (Button) layout.findViewById(R.id.mainprofile_namecard_retry_button);
						retry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								fragment.loadProfile();
								layout.setVisibility(View.GONE);
							}
						});
					}
				} else {
					fragment.loadAvatar();

					String name = userPrefs.getFirstname() + " " + userPrefs.getLastname();
					fragment.nameText.setText(name);
					fragment.nameText.setVisibility(View.VISIBLE);
				}
			}

			if (fragment.loadingView != null)
				fragment.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu is called to add the edit and settings actions.
		setHasOptionsMenu(true);

		// The profile survives recreation through the "user_profile" parcel written in
		// onSaveInstanceState, so no refetch is needed in that case.
		if (savedInstanceState != null)
			profile = savedInstanceState.getParcelable("user_profile");


		if (profile == null) {
			UserPrefs userPrefs = new UserPrefs(getActivity());
			// The cached name is shown at once while the network request runs; both parts must be
			// present, or the text stays as the layout set it.
			if (userPrefs.getFirstname() != null && userPrefs.getLastname() != null) {
				String name = userPrefs.getFirstname() + " " + userPrefs.getLastname();
				nameText.setText(name);
				nameText.setVisibility(View.VISIBLE);
			}

			loadProfile();
		} else {
			bindProfile(profile);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code used by the QR scanner
		if (requestCode == 49374) {
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (resultCode == Activity.RESULT_OK) {
				String scanContent = scanningResult.getContents();
				String scanFormat = scanningResult.getFormatName();

				Logger.tag("xZing");
				Logger.log("contents: %s format: %s", scanContent, scanFormat);

				// The activity may be finishing by the time the scanner returns; starting screens
				// then is skipped.
				if (isAdded() && !getActivity().isFinishing()) {
					// Custom-scheme links: one of the two scheme prefixes followed by event,
					// booth, agenda or zipeventapp, with anything after.
					Pattern pattern = Pattern.compile("^(zipeventapp://|android-app://)(event|booth|agenda|zipeventapp).*");
					// Web URLs are tested first, so content matching both WEB_URL and the custom
					// pattern is handled as a web URL.
					boolean matched = Patterns.WEB_URL.matcher(scanContent).matches();
					if (matched) {
						String url = scanContent;
						if (!(scanContent.startsWith("http://") || scanContent.startsWith("https://"))) {
							url = "https://" + scanContent;
						}

						Uri uri = Uri.parse(url);
						// Only links to the app's own host that carry an id query parameter open
						// in-app screens; every other web URL goes to the confirmation dialog.
						if (uri.getHost().equalsIgnoreCase(getString(R.string.app_url_host)) &&
								uri.getQueryParameter("id") != null) {

							// Case-insensitive image extension at the end of the id: "a.PNG" opens
							// PhotoViewActivity, while "a.pdf" or a bare id is passed to
							// BrochurePagerScreen as a brochure set id.
							Pattern imagePattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)");
							if (imagePattern.matcher(uri.getQueryParameter("id")).find()) {
								Intent photoViewIntent = new Intent(getActivity(), PhotoViewActivity.class);
								photoViewIntent.putExtra("url", url);
								startActivity(photoViewIntent);
							} else {
								Intent brochureIntent = new Intent(getActivity(), BrochurePagerScreen.class);
								brochureIntent.putExtra("brochureSetId", uri.getQueryParameter("id"));
								startActivity(brochureIntent);
							}

						} else {
							// The dialog shows the raw scanned text, and "open" fires an
							// ACTION_VIEW for the scheme-completed URI.
							AlertDialog dialog = new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(), R.style.Dialogcustom)
							).setTitle(getString(R.string.alertdialog_scan_result)
							).setMessage(scanContent
							).setPositiveButton(R.string.action_open, new OpenUriListener(this, uri)
							).setNegativeButton(R.string.action_cancel, new com.zendalix.enjoin.view.core.DismissDialogListener()
							).setIcon(R.drawable.ic_launcher
							).show();
						}
					} else if (pattern.matcher(scanContent).matches()) {
						UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
						// Without this, parameters not registered with the sanitizer would be
						// dropped, and eid, bid and aid are never registered.
						sanitizer.setAllowUnregisteredParamaters(true);
						sanitizer.parseUrl(scanContent);

						String eventId = sanitizer.getValue("eid");
						String boothId = sanitizer.getValue("bid");
						String agendaId = sanitizer.getValue("aid");

						// An event id is required; booth and agenda ids are added only alongside
						// it, and a link without eid does nothing.
						if (eventId != null && !eventId.isEmpty()) {
							Intent eventIntent = new Intent(getActivity().getApplicationContext(), EventScreen.class);
							eventIntent.putExtra("OpenEventFrom", "scan");
							eventIntent.putExtra("eventId", eventId);
							if (boothId != null && !boothId.isEmpty()) {
								eventIntent.putExtra("booth_id", boothId);
							}
							if (agendaId != null && !agendaId.isEmpty()) {
								eventIntent.putExtra("agenda_id", agendaId);
							}
							// CLEAR_TOP lets an EventScreen already in the task be brought forward
							// instead of stacking a second copy.
							eventIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(eventIntent);
						}
					} else {
						// Any other scanned text is treated as a contact id to add.
						Intent intent1 = new Intent(getActivity().getApplicationContext(), ContactDetailActivity.class);
						intent1.putExtra("contactId", scanContent);
						intent1.putExtra("contactMode", "add");
						startActivity(intent1);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.tag("xZing");
				Logger.log("Cancelled");
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				loadProfile();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_profile_menu, menu);

		if (isAdded())
			MenuTinter.tint(getActivity(), menu, ContextCompat.getColor(getActivity(), R.color.accent_color));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.mainprofile_screen, container, false);
	}

	/**
	 * Delivered on the main thread because loadProfile touches views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NetworkStateChanged event) {
		if (event.isInternetConnected() && profile == null) {
			loadProfile();
		}
	}

	@Subscribe(sticky = true)
	public void onEvent(ContactDetailActivity.ContactDetailHelper helper) {
		EventBus.getDefault().removeStickyEvent(ContactDetailActivity.ContactDetailHelper.class);
	}

	@Subscribe(sticky = true)
	public void onEvent(EventContactListScreen.ContactDeletedEvent event) {
		EventBus.getDefault().removeStickyEvent(EventContactListScreen.ContactDeletedEvent.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_mainprofile_edit:
				Intent intent = new Intent(getActivity(), EditProfileActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.action_mainprofile_setting:
				Intent intent2 = new Intent(getActivity(), SettingScreen.class);
				startActivityForResult(intent2, 2);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (profile != null)
			outState.putParcelable("user_profile", profile);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with unregister in onStop; a second register while still
		// registered would throw in EventBus.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept so the callbacks can look up the retry panel later.
		rootView = view;

		profileImage = (CircleImageView) rootView.findViewById(R.id.mainprofile_profile_img);
		nameText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_name);
		emailText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_email);
		positionText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_position);
		telText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_tel);
		addressText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_address);
		companyText = (TextView) rootView.findViewById(R.id.mainprofile_namecard_company);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading_screen);

		namecardFrame = (RelativeLayout) rootView.findViewById(R.id.mainprofile_namecard_frame);
		// Sizing runs after layout because the view heights are zero before the first layout pass.
		namecardFrame.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (isAdded()) {
							int otherHeight = 0;

							Button scanButton = (Button) rootView.findViewById(R.id.mainprofile_namecard_scan_button);
							DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

							if (scanButton != null) {
								otherHeight += scanButton.getHeight();
							}
							// A fixed 48dp is reserved in addition to the scan button height.
							otherHeight += (int) (48 * metrics.density);

							int frameWidth = namecardFrame.getWidth();
							// Usable height is root height minus the reserved space, raised to at
							// least 360 px.
							int frameHeight = rootView.getHeight() - otherHeight;

							final int minimumHeight = 360;
							if (frameHeight < minimumHeight) {
								frameHeight = minimumHeight;
							}

							namecardLayout = (CardView) rootView.findViewById(R.id.mainprofile_namecard_layout);
							if (namecardLayout != null) {
								namecardLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (isAdded() && !getActivity().isFinishing()) {
											Intent intent = new Intent(getActivity(), EditProfileActivity.class);
											startActivityForResult(intent, 1);
										}
									}
								});
							}

							RelativeLayout.LayoutParams param;
							// The card keeps a 7:4 ratio inside the frame. For a 1080x1500 frame
							// it is 1080x617 (4*1080/7 rounded down). For 2000x700, the width
							// exceeds twice the height, so the card is height-bound at 1225x700.
							// For 1200x800 it is 1200x685.
							if (frameWidth > frameHeight) {
								if (frameWidth > 2 * frameHeight) {
									param = new RelativeLayout.LayoutParams(7 * frameHeight / 4, frameHeight);
								} else {
									param = new RelativeLayout.LayoutParams(frameWidth, 4 * frameWidth / 7);
								}
							} else {
								param = new RelativeLayout.LayoutParams(frameWidth, 4 * frameWidth / 7);
							}
							param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
							namecardLayout.setLayoutParams(param);

							// Removed after one successful pass so the card is not resized on
							// every later layout; if the fragment was not added, the listener
							// stays and runs again.
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});

		Button scanButton = (Button) rootView.findViewById(R.id.mainprofile_namecard_scan_button);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The support-fragment form routes the result to this fragment's onActivityResult
				// under the scanner's request code.
				IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(ProfileFragment.this);
				scanIntegrator.setDesiredBarcodeFormats("QR_CODE");

				scanIntegrator.addExtra("PROMPT_MESSAGE", "Scan a QR code");

				scanIntegrator.addExtra("BEEP_ENABLED", false);
				scanIntegrator.addExtra("BARCODE_IMAGE_ENABLED", true);

				scanIntegrator.initiateScan();
			}
		});

		RecyclerView menuList = (RecyclerView) rootView.findViewById(R.id.mainprofile_profile_stat);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		menuList.setLayoutManager(layoutManager);
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(),
				RecyclerView.VERTICAL, 10f);
		menuList.addItemDecoration(itemDecoration);
		menuList.setFocusable(false);

		ArrayList<MyContactItem> items = new ArrayList<>();
		String myContactText = getString(R.string.caption_contact_list);
		// Single entry for now, so only position 0 has a target screen; other positions give a
		// null intent and do nothing.
		items.add(new MyContactItem(myContactText, 0));

		MyContactStatAdapter adapter = new MyContactStatAdapter(items);
		adapter.setOnItemClickListener(new MyContactStatAdapter.OnContactItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = null;
				switch (position) {
					case 0:
						intent = new Intent(getActivity(), MyContactListScreen.class);
						break;
				}

				if (intent != null)
					startActivity(intent);
			}
		});

		menuList.setAdapter(adapter);
	}

	/**
	 * Requires a non-null profile and a created view, since loadingView is dereferenced without a
	 * null check.
	 */
	private void bindProfile(UserProfile profile) {
		loadAvatar();

		String name = null;
		// Name joins first and last with a space when both exist, otherwise uses whichever is
		// present; with neither, the name view is hidden.
		if (profile.getFirstname() != null) {
			name = profile.getFirstname();
		}
		if (profile.getLastname() != null) {
			if (profile.getFirstname() != null)
				name += " " + profile.getLastname();
			else
				name = profile.getLastname();
		}

		if (nameText != null) {
			if (name != null) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(name);
			} else nameText.setVisibility(View.GONE);
		}

		if (positionText != null) {
			// Null and empty values both hide the line, so a cleared field does not leave a blank
			// row.
			if (profile.getPosition() != null && profile.getPosition().length() > 0) {
				positionText.setVisibility(View.VISIBLE);
				positionText.setText(profile.getPosition());
			} else positionText.setVisibility(View.GONE);
		}

		if (emailText != null) {
			if (profile.getEmail() != null && profile.getEmail().length() > 0) {
				emailText.setVisibility(View.VISIBLE);
				emailText.setText(profile.getEmail());
			} else emailText.setVisibility(View.GONE);
		}

		if (telText != null) {
			if (profile.getTelephone() != null && profile.getTelephone().length() > 0) {
				telText.setVisibility(View.VISIBLE);
				telText.setText(profile.getTelephone());
			} else telText.setVisibility(View.GONE);
		}

		if (companyText != null) {
			if (profile.getCompany() != null && profile.getCompany().length() > 0) {
				companyText.setVisibility(View.VISIBLE);
				companyText.setText(profile.getCompany());
			} else companyText.setVisibility(View.GONE);
		}

		// Address, province and postal code are space-joined, skipping nulls: a null address with
		// province "P" and postal "10110" gives "P 10110". Empty parts still count, so an empty
		// address followed by province "P" gives "P".
		String address = "";
		if (addressText != null) {
			if (profile.getAddress() != null) {
				address = profile.getAddress();
			}
			if (profile.getProvince_name() != null) {
				if (address.length() > 0) {
					address += " " + profile.getProvince_name();
				} else address = profile.getProvince_name();
			}
			if (profile.getPostal() != null) {
				if (address.length() > 0) {
					address += " " + profile.getPostal();
				} else address = profile.getPostal();
			}

			if (address.length() > 0) {
				addressText.setVisibility(View.VISIBLE);
				addressText.setText(address);
			} else addressText.setVisibility(View.GONE);
		}

		loadingView.setVisibility(View.GONE);
	}

	/**
	 * No-op when detached, because getActivity would be null; the result arrives asynchronously in
	 * ProfileCallback.
	 */
	void loadProfile() {
		if (isAdded()) {
			loadingView.setVisibility(View.VISIBLE);

			ApiClient apiClient = new ApiClient(getActivity().getApplicationContext());
			Retrofit retrofit = apiClient.createRetrofit();
			UserInterface contactService = retrofit.create(UserInterface.class);

			Call<UserProfile> userProfileCall = contactService.getUserProfile();
			userProfileCall.enqueue(new ProfileCallback(this, getActivity()));
		}
	}

	/**
	 * Reads the bitmap cached by ProfileImageListener, falling back to the circular placeholder.
	 */
	void loadAvatar() {
		if (isAdded()) {
			UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext());
			if (userPrefs.getProfileImage() != null) {
				profileImage.setImageBitmap(userPrefs.getProfileImage());
			} else {
				profileImage.setImageResource(R.drawable.no_image_circular);
			}
		}
	}
}
