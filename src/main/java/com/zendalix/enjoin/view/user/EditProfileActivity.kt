/*
 * Lets a signed-in user view and edit their profile and avatar, then sends the edited profile to
 * the server. onCreate sets up the toolbar, an optional Google sign-in client and the save button.
 * It then calls loadProfile, which fetches the profile, binds it into the form, fills the gender
 * spinner and starts the province list request. The avatar can be replaced from the gallery, the
 * camera, Facebook or Google, or reset to the default, through a context menu on the image; each
 * source that succeeds sets avatarBitmap (null for the reset) and sets both imageSelected and
 * imageModified. saveProfile reads the form back into a new UserProfile and encodes the avatar
 * only when imageModified is set. Permission prompts and picker or camera results return through
 * request codes shared by onContextItemSelected, onRequestPermissionsResult and onActivityResult.
 */
package com.zendalix.enjoin.view.user

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.ContextMenu
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zendalix.enjoin.R
import com.zendalix.enjoin.api.UserInterface
import com.zendalix.enjoin.model.FacebookGraphUser
import com.zendalix.enjoin.model.Gender
import com.zendalix.enjoin.model.Province
import com.zendalix.enjoin.model.UserProfile
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import app.data.ApiCallback
import app.data.ApiClient
import app.data.DebouncedClickListener
import app.data.UserPrefs
import logging.Logger
import graphics.BitmapUtils
import app.data.AvatarDownloader
import analytics.Analytics

class EditProfileActivity : AppCompatActivity() {
    /**
     * Obtained in onCreate and released in onDestroy; being lateinit, any use before onCreate
     * throws.
     */
    internal lateinit var activityHelper: Analytics

    /**
     * Holds an empty UserProfile from onCreate until loadProfile's success callback replaces it
     * with the server copy. It is only used to fill the form; saveProfile builds a separate object
     * from the edit fields.
     */
    private var userProfile: UserProfile? = null

    /**
     * The avatar view. It opens the image context menu both on tap, through ImageClickListener,
     * and on long press, through registerForContextMenu.
     */
    internal lateinit var profileImage: CircleImageView
    /**
     * The bitmap saveProfile uploads when imageModified is set. The reset menu item sets it to
     * null, which makes saveProfile send the "*DELETE*" marker instead of image data. Most sources
     * keep the unprocessed copy here while the view shows the BitmapUtils.process output.
     */
    @JvmField internal var avatarBitmap: Bitmap? = null

    /**
     * This header and the edit fields below are looked up only in loadProfile's success callback.
     * The lateinit ones throw if read earlier, and the nullable edit fields read as "" through
     * getTrimmedText until then.
     */
    private lateinit var headerFirstname: AppCompatTextView
    private var firstnameEdit: TextInputEditText? = null

    private lateinit var headerLastname: AppCompatTextView
    private var lastnameEdit: TextInputEditText? = null

    private lateinit var emailLabel: AppCompatTextView
    private var emailEdit: TextInputEditText? = null
    private lateinit var emailConfirmStatus: AppCompatTextView

    private lateinit var genderSpinner: AppCompatSpinner
    private var companyEdit: TextInputEditText? = null
    private var positionEdit: TextInputEditText? = null
    private var telephoneEdit: TextInputEditText? = null

    private var facebookEdit: TextInputEditText? = null
    private var twitterEdit: TextInputEditText? = null
    private var youtubeEdit: TextInputEditText? = null
    private var instagramEdit: TextInputEditText? = null

    private var websiteEdit: TextInputEditText? = null

    private var addressEdit: TextInputEditText? = null
    internal lateinit var provinceSpinner: AppCompatSpinner
    private var postalCodeEdit: TextInputEditText? = null

    /**
     * A new dialog is created on every saveProfile call and shown as non-cancelable; the field
     * holds only the latest one.
     */
    @JvmField internal var progressDialog: ProgressDialog? = null

    /**
     * Refreshed from the Facebook SDK in onResume; onCreateContextMenu offers the Facebook image
     * only while this is non-null and not expired.
     */
    private var accessToken: AccessToken? = null
    /**
     * Built in onCreate only when Play services are available, the user is logged in and the
     * stored login type is "Google" (any case); otherwise it stays null and the Google image item
     * is never added to the menu.
     */
    private var googleApiClient: GoogleApiClient? = null

    /**
     * Controls the leave prompt: onBackPressed and confirmDiscardChanges ask before leaving only
     * while this is true. Every avatar source shown here sets it together with imageModified.
     */
    @JvmField internal var imageSelected: Boolean = false
    /**
     * Tells saveProfile to fill the image field; while false the pushed profile's image field is
     * left unset.
     */
    private var imageModified: Boolean = false

    /**
     * Path of the latest camera output file. It is written to the saved state and restored so that
     * onActivityResult can still open the file if the activity was recreated while the camera app
     * was in front.
     */
    private var currentPhotoPath: String? = null
    /**
     * Saved as a string next to currentPhotoPath and reparsed with Uri.parse on restore.
     */
    private var capturedImageUri: Uri? = null

    // lookups
    @JvmField internal var provinces = ArrayList<Province>()
    /**
     * Position i in each list must match position i in its spinner, because saveProfile maps the
     * selected spinner position straight back to an id.
     */
    @JvmField internal var genders = ArrayList<Gender>()

    inner class EmptyMarker

    class ProfileUpdatedEvent

    /**
     * Order matters: profileImage is bound before it is registered for the context menu, and the
     * Google client exists before loadProfile starts. The save button can be pressed before
     * loading succeeds. saveProfile still works then: unbound edit fields read as "", and genders
     * stays empty until setupGenderSpinner runs, so the gender spinner is not read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.edit_profile_screen)

        activityHelper = Analytics.getInstance(this)

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        val actionBar = supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setTitle(getString(R.string.toolbar_title_edit_profile))

        // Gives userProfile a non-null value before the server copy arrives.
        userProfile = UserProfile()

        profileImage = findViewById(R.id.edit_profile_imageview)!!
        registerForContextMenu(profileImage)
        profileImage.setOnClickListener(ImageClickListener())

        val prefs = UserPrefs(getApplicationContext())
        // enableAutoManage ties the client's connection to this activity's lifecycle. Connection
        // failures go to ConnectionFailedListener, which ignores them, so the client simply never
        // reports connecting or connected and the Google image item is not offered.
        if (app.data.InputChecks.isPlayServicesAvailable(this) && prefs.isUserLogin &&
                prefs.loginType != null && prefs.loginType!!.equals("Google", ignoreCase = true)) {

            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .build()

            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .enableAutoManage(this, ConnectionFailedListener())
                    .build()
        }

        loadProfile()

        findViewById<Button>(R.id.save_profile_button)!!.setOnClickListener(
                object : DebouncedClickListener() {
                    // The save action goes through DebouncedClickListener's onDebouncedClick
                    // instead of a plain onClick. It hides the soft keyboard of the focused view
                    // before saving, and skips that step when nothing has focus.
                    override fun onDebouncedClick() {
                        if (currentFocus != null) {
                            // hide the keyboard
                            val imm = getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        }

                        saveProfile(this@EditProfileActivity)
                    }
                }
        )
    }

    /**
     * The keys must match those read in onRestoreInstanceState. A null value is not written, and
     * the restore side checks containsKey, so a missing key leaves the field as it was.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        if (currentPhotoPath != null) {
            savedInstanceState.putString("mCurrentPhotoPath", currentPhotoPath)
        }

        if (capturedImageUri != null) {
            savedInstanceState.putString("mCapturedImageURI", capturedImageUri!!.toString())
        }

        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath")
        }
        if (savedInstanceState.containsKey("mCapturedImageURI")) {
            capturedImageUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"))
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Releases the Analytics helper before the superclass teardown runs.
     */
    override fun onDestroy() {
        activityHelper.release()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        accessToken = AccessToken.getCurrentAccessToken()
    }

    /**
     * With a changed avatar, back goes through confirmDiscardChanges (save or leave); otherwise
     * the normal back handling runs.
     */
    override fun onBackPressed() {
        if (imageSelected) {
            confirmDiscardChanges()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the home/up item is intercepted. After confirmDiscardChanges has shown its dialog or
     * finished the activity, the item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }

        confirmDiscardChanges()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilt on every opening. It holds the items from R.menu.edit_profile_context, the Facebook
     * item while the token is valid, the Google item while the client is connecting or connected,
     * and always the delete item. The ids 12121, 12123 and 12124 must match those tested in
     * onContextItemSelected.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        menuInflater.inflate(R.menu.edit_profile_context, menu)

        // add use facebook image if has a un-expired access token
        if (accessToken != null && !accessToken!!.isExpired) {
            menu?.add(0, 12123, 0, resources.getString(R.string.context_menu_use_facebook_image))
        }

        if (googleApiClient != null && (googleApiClient!!.isConnecting || googleApiClient!!.isConnected)) {
            menu?.add(0, 12124, 0, resources.getString(R.string.context_menu_use_google_image))
        }

        menu?.add(0, 12121, 0, resources.getString(R.string.context_menu_delete_current_image))
    }

    /**
     * Each item id has its own if block. Each block either changes the avatar at once or starts
     * asynchronous work or a dialog, and the method always returns the superclass result.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Reset: shows the default drawable and clears avatarBitmap, so the next save sends
        // "*DELETE*" as the image.
        if (item.itemId == 12121) {
            profileImage.setImageResource(R.drawable.default_avatar)
            avatarBitmap = null
            imageSelected = true
            imageModified = true
        }

        if (item.itemId == 12123) {
            // Facebook image: the Graph "me" response is parsed with Gson into FacebookGraphUser,
            // and its id is handed to AvatarDownloader. If obj is null the callback does nothing
            // and shows no message.
            val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), object :GraphRequest.GraphJSONObjectCallback {
                override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
                    if (obj != null) {
                        Logger.error("userinfo: %s", obj.toString())
                        val graphUser = Gson().fromJson(obj.toString(), FacebookGraphUser::class.java)

                        val profileTask = object : AvatarDownloader(graphUser.id) {
                            // A null download leaves the current avatar untouched. copy(config,
                            // true) makes the mutable copy that saveProfile later compresses,
                            // while the view gets the processed version; config!! throws if the
                            // bitmap reports no config.
                            override fun onPostExecute(result: Bitmap?) {
                                if (result != null) {
                                    imageSelected = true
                                    imageModified = true

                                    avatarBitmap = result.copy(result.config!!, true)
                                    val avatarWithBorder = BitmapUtils.process(avatarBitmap)
                                    profileImage.setImageBitmap(avatarWithBorder)
                                }
                            }
                        }
                        profileTask.execute()
                    }
                }
            })

            request.executeAsync()
        }

        // Google image: the block acts only when the client is already connected; while it is
        // merely connecting the item is shown but selecting it does nothing. silentSignIn may
        // already be done, in which case its result is used at once without an isSuccess check,
        // and loadGooglePhoto shows a toast if no account or photo URL comes back. Otherwise the
        // result arrives in the callback, where a failed sign-in shows the same toast.
        if (item.itemId == 12124) {
            if (googleApiClient!!.isConnected) {
                val opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient)
                if (opr.isDone) {
                    val result = opr!!.get()
                    if (result != null) {
                        loadGooglePhoto(result)
                    }
                } else {
                    opr.setResultCallback(object : ResultCallback<com.google.android.gms.common.api.Result> {
                        override fun onResult(result: com.google.android.gms.common.api.Result) {
                            val signInResult = result as GoogleSignInResult
                            if (signInResult.isSuccess) {
                                loadGooglePhoto(signInResult)
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                            getResources().getText(R.string.toast_problem_found_getting_image),
                                            Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    })
                }
            }
        }
        // Taking a photo needs WRITE_EXTERNAL_STORAGE for the file in the public Pictures folder,
        // and CAMERA. Each missing permission goes into permissions. Its explanation goes into
        // permissionMessages only when shouldShowRequestPermissionRationale returns false for it.
        // Example: both missing, with rationale false for storage and true for camera, gives two
        // permissions and one message, so the dialog shows only the storage text.
        if (item.itemId == R.id.action_editprofile_take_photo) {
            val permissions = ArrayList<String>()
            val permissionMessages = ArrayList<String>()

            var hasPermissions = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                hasPermissions = false

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    hasPermissions = true
                }
            }

            if (!hasPermissions) {
                permissionMessages.add(getString(R.string.alertdialog_storage_permission_request))
            }

            // Reset so the camera check is judged on its own, not carried over from the storage
            // check.
            hasPermissions = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {

                permissions.add(Manifest.permission.CAMERA)
                hasPermissions = false

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    hasPermissions = true
                }
            }

            if (!hasPermissions) {
                permissionMessages.add(getString(R.string.alertdialog_camara_permission_request))
            }

            // There are three outcomes. With nothing missing the camera starts now. With something
            // missing and at least one message, a dialog explains and its OK button hands the list
            // to PermissionRequestDialogListener. With something missing but no messages, the
            // system prompt is requested directly with code 14.
            if (permissions.size > 0) {

                if (permissionMessages.size > 0) {
                    // Example: two messages A and B give the lead-in, then " A, B". With one
                    // message the loop range 1..0 is empty and only A follows the lead-in.
                    var message = getString(R.string.alertdialog_you_need_to_grant_access_to) + " " +
                                    permissionMessages[0]

                    for (i in 1..permissionMessages.size - 1) {
                        message += ", " + permissionMessages[i]
                    }

                    AlertDialog.Builder(ContextThemeWrapper(this, R.style.Dialogcustom))
                            .setMessage(message)
                            .setPositiveButton(
                                    getString(R.string.action_ok),
                                    PermissionRequestDialogListener(this, permissions)
                            )
                            .setNegativeButton(
                                    getString(R.string.action_cancel),
                                    CancelDialogListener()
                            )
                            .show()
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            permissions.toTypedArray(),
                            14
                    )
                }

            } else {
                dispatchTakePicture()
            }
        }

        // Picking from the gallery needs READ_EXTERNAL_STORAGE. With the rationale flag false, a
        // dialog explains first and its OK button goes to StoragePermissionDialogListener; with it
        // true, the permission is requested directly with code 13. When already granted,
        // ACTION_PICK on external images starts with code 14400. If no app can handle it,
        // ActivityNotFoundException is caught and nothing happens.
        if (item.itemId == R.id.action_editprofile_select_image) {
            val permission = ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )

            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.Dialogcustom))
                    builder.setMessage(getString(R.string.alertdialog_storage_permission_request))
                            .setPositiveButton(getString(R.string.action_ok), StoragePermissionDialogListener(this))
                            .setNegativeButton(getString(R.string.action_cancel), CancelDialogListener())
                            .show()
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            13
                    )
                }
            } else {
                try {
                    val intent = Intent(
                            Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )

                    startActivityForResult(intent, 14400)
                } catch (e: ActivityNotFoundException) {

                }
            }
        }

        return super.onContextItemSelected(item)
    }

    /**
     * Handles codes 13 (read storage for the gallery) and 14 (camera plus write storage); any
     * other code goes to the superclass.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {

            // On grant, opens the same picker with code 14400 as the granted path in
            // onContextItemSelected. An empty grantResults, as from a cancelled prompt, counts as
            // denied and shows a toast.
            13 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        val intent = Intent(
                                Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )

                        startActivityForResult(intent, 14400)
                    } catch (e: ActivityNotFoundException) {

                    }
                } else {
                    Toast.makeText(
                        this,
                            getString(R.string.toast_read_external_storage_permission_denied),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Code 14 may have asked for only one of the two permissions, so the map starts both
            // as granted and lets the actual results overwrite them. Example: a request for only
            // CAMERA that comes back DENIED leaves CAMERA=DENIED and WRITE=GRANTED, so the toast
            // is shown instead of the camera.
            14 -> {
                val grantResultMap = HashMap<String, Int>()

                // permissions missing from the request were already granted
                grantResultMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED)
                grantResultMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)

                // reprocess the grantResults
                for (i in 0..permissions.size - 1) {
                    grantResultMap.put(permissions[i], grantResults[i])
                }

                val cameraPermissionGranted = grantResultMap[Manifest.permission.CAMERA]
                val writeExternalPermissionGranted = grantResultMap[Manifest.permission.WRITE_EXTERNAL_STORAGE]

                // ensure the user granted it
                if (cameraPermissionGranted == PackageManager.PERMISSION_GRANTED &&
                        writeExternalPermissionGranted == PackageManager.PERMISSION_GRANTED) {

                    dispatchTakePicture()
                } else {
                    Toast.makeText(this, getString(R.string.toast_some_permission_denied), Toast.LENGTH_SHORT).show()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Passed to enableAutoManage; failures are ignored, so a failed connection shows only as the
     * Google menu item being absent.
     */
    internal class ConnectionFailedListener : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(connectionResult: ConnectionResult) {

        }
    }

    /**
     * Shows the loading overlay and fetches the profile through a fresh ApiClient and Retrofit
     * UserInterface. On success it starts the province list request, binds every view, fills the
     * values and spinners, adds text watchers and then hides the overlay. On an API error or a
     * network failure it hides the overlay and shows the empty view with a retry button.
     */
    fun loadProfile() {
        val apiClient = ApiClient(getApplicationContext())
        val userInterface = apiClient.createRetrofit().create(UserInterface::class.java)

        val loadingLayout: LinearLayout? = findViewById(R.id.loading_screen)
        if (loadingLayout != null) {
            loadingLayout.visibility = LinearLayout.VISIBLE
        }

        userInterface.userProfile.enqueue(
                object : ApiCallback<UserProfile>(this@EditProfileActivity) {
                    override fun onApiSuccess(response: Response<UserProfile>?) {
                        userProfile = response!!.body() as UserProfile
                        // The profile's province id is read before the province list request and
                        // passed to ProvinceListCallback together with this activity.
                        val province = userProfile!!.province

                        // get the provinces list
                        val userInterface = ApiClient(getApplicationContext()).createRetrofit().create(UserInterface::class.java)
                        userInterface.provinceList.enqueue(
                                ProvinceListCallback(this@EditProfileActivity, province)
                        )

                        // Views are bound here, not in onCreate, so fields that depend on them
                        // become usable only after a successful load.
                        headerFirstname = findViewById(R.id.edit_profile_firstname)!!
                        firstnameEdit = findViewById(R.id.edit_profile_edittext_firstname)

                        headerLastname = findViewById(R.id.edit_profile_lastname)!!
                        lastnameEdit = findViewById(R.id.edit_profile_edittext_lastname)

                        emailLabel = findViewById(R.id.edit_profile_email)!!
                        emailEdit = findViewById(R.id.edit_profile_edittext_email)
                        emailConfirmStatus = findViewById(R.id.edit_profile_email_confirm_status)!!

                        genderSpinner = findViewById(R.id.edit_profile_spinner_gender)!!
                        companyEdit = findViewById(R.id.edit_profile_edittext_company)
                        positionEdit = findViewById(R.id.edit_profile_edittext_position)

                        telephoneEdit = findViewById(R.id.edit_profile_edittext_telephone)

                        addressEdit = findViewById(R.id.edit_profile_edittext_address)
                        provinceSpinner = findViewById(R.id.edit_profile_spinner_province)!!
                        postalCodeEdit = findViewById(R.id.edit_profile_edittext_postal_code)

                        facebookEdit = findViewById(R.id.edit_profile_edittext_facebook)
                        websiteEdit = findViewById(R.id.edit_profile_edittext_website)
                        twitterEdit = findViewById(R.id.edit_profile_edittext_twitter)
                        youtubeEdit = findViewById(R.id.edit_profile_edittext_youtube)
                        instagramEdit = findViewById(R.id.edit_profile_edittext_instagram)

                        if (userProfile != null){
                            val prefs = UserPrefs(getApplicationContext())

                            // Each name falls back to the value stored in UserPrefs when the
                            // server copy has none; the watchers below use the same fallback.
                            if (userProfile!!.firstname != null) {
                                firstnameEdit!!.setText(userProfile!!.firstname)
                                headerFirstname.text = userProfile!!.firstname
                            } else {
                                firstnameEdit!!.setText(prefs.firstname)
                                headerFirstname.text = prefs.firstname
                            }

                            if (userProfile!!.lastname != null) {
                                lastnameEdit!!.setText(userProfile!!.lastname)
                                headerLastname.text = userProfile!!.lastname
                            } else {
                                lastnameEdit!!.setText(prefs.lastname)
                                headerLastname.text = prefs.lastname
                            }

                            emailEdit!!.setText(userProfile!!.email)
                            emailLabel.text = getString(R.string.caption_email) + ": " +
                                                    userProfile!!.email

                            // The status line always shows the confirmed caption in the positive
                            // color, whatever the profile holds; tapping it runs
                            // AccountSettingsAction.
                            emailConfirmStatus.setText(
                                    getString(R.string.caption_your_email_has_been_confirmed)
                            )

                            emailConfirmStatus.setTextColor(ContextCompat.getColor(
                                    getApplicationContext(),
                                    R.color.positive_color)
                            )

                            emailConfirmStatus.setOnClickListener(AccountSettingsAction(
                                            this@EditProfileActivity)
                            )

                            // Fills genders and its adapter; from here on saveProfile reads the
                            // gender spinner's position.
                            setupGenderSpinner(this@EditProfileActivity, userProfile!!.gender)

                            // A server image URL is loaded by Glide into profileImage, with the
                            // default avatar as placeholder and AvatarImageLoadListener receiving
                            // the load events; this branch does not set avatarBitmap itself.
                            // Without a URL, the bitmap kept in UserPrefs is shown, if there is
                            // one.
                            if (userProfile!!.image != null) {
                                val profileManager = Glide.with(getApplicationContext())
                                val requestProfileImage = profileManager.asBitmap()

                                requestProfileImage.load(userProfile!!.image)
                                        .apply(RequestOptions().placeholder(R.drawable.default_avatar))
                                        .listener(AvatarImageLoadListener(this@EditProfileActivity))
                                        .into(profileImage)
                            } else {
                                avatarBitmap = prefs.profileImage
                                if (avatarBitmap != null) {
                                    profileImage.setImageBitmap(
                                            BitmapUtils.process(avatarBitmap)
                                    )
                                }
                            }

                            companyEdit!!.setText(userProfile!!.company)
                            positionEdit!!.setText(userProfile!!.position)
                            websiteEdit!!.setText(userProfile!!.website)
                            telephoneEdit!!.setText(userProfile!!.telephone)
                            addressEdit!!.setText(userProfile!!.address)
                            postalCodeEdit!!.setText(userProfile!!.postal)
                            facebookEdit!!.setText(userProfile!!.facebook)
                            twitterEdit!!.setText(userProfile!!.twitter)
                            youtubeEdit!!.setText(userProfile!!.youtube)
                            instagramEdit!!.setText(userProfile!!.instagram)

                            // Each field gets a ProfileTextWatcher built from the same value the
                            // field was filled with; for the names this includes the prefs
                            // fallback, so it matches the displayed text.
                            bindTextWatcher(
                                    this@EditProfileActivity,
                                    firstnameEdit,
                                    userProfile!!.firstname ?: prefs.firstname
                            )

                            bindTextWatcher(
                                    this@EditProfileActivity,
                                    lastnameEdit,
                                    userProfile!!.lastname ?: prefs.lastname
                            )

                            bindTextWatcher(this@EditProfileActivity, emailEdit, userProfile!!.email)
                            bindTextWatcher(this@EditProfileActivity, companyEdit, userProfile!!.company)
                            bindTextWatcher(this@EditProfileActivity, positionEdit, userProfile!!.position)
                            bindTextWatcher(this@EditProfileActivity, telephoneEdit, userProfile!!.telephone)
                            bindTextWatcher(this@EditProfileActivity, addressEdit, userProfile!!.address)
                            bindTextWatcher(this@EditProfileActivity, postalCodeEdit, userProfile!!.postal)
                            bindTextWatcher(this@EditProfileActivity, facebookEdit, userProfile!!.facebook)
                            bindTextWatcher(this@EditProfileActivity, websiteEdit, userProfile!!.website)
                            bindTextWatcher(this@EditProfileActivity, twitterEdit, userProfile!!.twitter)
                            bindTextWatcher(this@EditProfileActivity, youtubeEdit, userProfile!!.youtube)
                            bindTextWatcher(this@EditProfileActivity, instagramEdit, userProfile!!.instagram)
                        }

                        // Hidden only after all binding is done, so the form is never shown
                        // half-filled.
                        findViewById<LinearLayout>(R.id.loading_screen)!!.visibility = LinearLayout.GONE
                    }

                    // The server answered with an error: the empty view's retry button gets
                    // HideLayoutClickListener, and the loading overlay is hidden.
                    override fun onApiError(response: Response<UserProfile>?) {
                        val emptyLayout : LinearLayout? = findViewById(R.id.edit_profile_empty_view)
                        if (emptyLayout != null) {
                            emptyLayout.visibility = LinearLayout.VISIBLE
                            emptyLayout.findViewById<Button>(R.id.edit_profile_empty_retry_button)!!
                                    .setOnClickListener(HideLayoutClickListener(this@EditProfileActivity, emptyLayout))
                        }

                        val loadingLayout: LinearLayout? = findViewById(R.id.loading_screen)
                        if (loadingLayout != null) {
                            loadingLayout.visibility = LinearLayout.GONE
                        }
                    }

                    // No response at all: the retry button reloads through loadProfile and then
                    // hides the empty view again.
                    override fun onFailure(call: Call<UserProfile>?, t: Throwable?) {
                        val emptyLayout : LinearLayout? = findViewById(R.id.edit_profile_empty_view)
                        if (emptyLayout != null) {
                            emptyLayout.visibility = LinearLayout.VISIBLE
                            emptyLayout.findViewById<Button>(R.id.edit_profile_empty_retry_button)!!
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            loadProfile()
                                            emptyLayout.visibility = LinearLayout.GONE
                                        }
                                    })
                        }

                        val loadingLayout: LinearLayout? = findViewById(R.id.loading_screen)
                        if (loadingLayout != null) {
                            loadingLayout.visibility = LinearLayout.GONE
                        }
                    }
                }
        )

    }

    /**
     * Returns the trimmed text, or "" for a null field or whitespace-only text. Examples: "  Ana "
     * gives "Ana", and "   " gives "". It never returns null, so every text field of the pushed
     * profile is a string.
     */
    private fun getTrimmedText(textEdit: TextInputEditText?): String {
        var value = ""
        if (textEdit != null) {
            val text = textEdit.text.toString()
            if (text.trim().length > 0) {
                value = text.trim()
            }
        }

        return value
    }

    /**
     * Shows a non-cancelable progress dialog, then builds a new UserProfile from the form, not
     * from userProfile. Gender and province are set only when their lists hold entries, and the
     * image only when imageModified is set. The profile goes to pushUserProfile, and
     * ProfileUpdateCallback receives the activity (twice) and the profile that was sent.
     */
    private fun saveProfile(activity: EditProfileActivity) {
        progressDialog = ProgressDialog(activity).apply {
            setMessage(activity.resources.getString(R.string.progress_update_profile))
        }

        progressDialog!!.setCancelable(false)
        progressDialog!!.show()

        val currentProfile = UserProfile()
        currentProfile.firstname = getTrimmedText(firstnameEdit)
        currentProfile.lastname = getTrimmedText(lastnameEdit)
        currentProfile.email = getTrimmedText(emailEdit)

        if (genders.size > 0) {
            // The spinner position indexes genders directly: position 0 sends the "" id of the
            // "---" entry.
            currentProfile.gender = genders[genderSpinner.selectedItemPosition].id
        }

        // A set avatar is encoded as JPEG at quality 100 and then Base64 with DEFAULT flags, which
        // breaks lines every 76 characters. A cleared avatar sends the literal "*DELETE*". When
        // imageModified is false the image field keeps the new object's default.
        if (imageModified) {
            currentProfile.image = if (avatarBitmap != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                avatarBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)

                Base64.encodeToString(
                        byteArrayOutputStream.toByteArray(),
                        Base64.DEFAULT
                )
            } else {
                "*DELETE*"
            }
        }

        currentProfile.company = getTrimmedText(companyEdit)
        currentProfile.position = getTrimmedText(positionEdit)
        currentProfile.telephone = getTrimmedText(telephoneEdit)

        currentProfile.address = getTrimmedText(addressEdit)

        // Read only when provinces holds entries; the selected position maps straight to an id, so
        // the list order must match the spinner adapter.
        if (provinces.size > 0) {
            currentProfile.province = provinces[provinceSpinner.selectedItemPosition].id
        }

        currentProfile.postal = getTrimmedText(postalCodeEdit)
        currentProfile.website = getTrimmedText(websiteEdit)
        currentProfile.facebook = getTrimmedText(facebookEdit)
        currentProfile.twitter = getTrimmedText(twitterEdit)
        currentProfile.youtube = getTrimmedText(youtubeEdit)
        currentProfile.instagram = getTrimmedText(instagramEdit)

        val apiClient = ApiClient(activity.getApplicationContext())
        val userAPI = apiClient.createRetrofit().create(UserInterface::class.java)
        userAPI.pushUserProfile(currentProfile).enqueue(
                ProfileUpdateCallback(activity, activity, currentProfile)
        )
    }

    /**
     * With a changed avatar, Yes calls saveProfile and does not finish here, while No dismisses
     * the dialog and finishes. Without a change it finishes at once.
     */
    private fun confirmDiscardChanges() {
        if (imageSelected) {
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.Dialogcustom))
                .setIcon(R.drawable.icon_alertdialog_title)
                .setTitle(getString(R.string.alertdialog_title_confirm_save_change))
                .setMessage(getString(R.string.alertdialog_confirm_save_change))

                .setPositiveButton(
                    resources.getText(R.string.action_yes),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, whichButton: Int) {
                            saveProfile(this@EditProfileActivity)
                        }
                    }
                ).setNegativeButton(
                    resources.getText(R.string.action_no),

                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                            finish()
                        }
                    }
                ).show()
        } else {
            finish()
        }
    }

    /**
     * Precondition: edit must be non-null, or the !! throws. The watcher is built with the field's
     * original value s.
     */
    private fun bindTextWatcher(activity: EditProfileActivity, edit: TextInputEditText?, s: String?) {
        edit!!.addTextChangedListener(
                ProfileTextWatcher(activity, s)
        )
    }

    /**
     * Builds ids and labels in the same order: 0 is ""/"---", 1 is "M", 2 is "F" and 3 is "O".
     * That order is what lets saveProfile turn the spinner position into an id. The stored id
     * selects the start position, and the listener is attached after setSelection and is given the
     * original id.
     */
    private fun setupGenderSpinner(activity: EditProfileActivity, selectedId: String?) {
        genders = ArrayList()

        genders.add(Gender("", "---"))
        genders.add(Gender("M", activity.getString(R.string.caption_gender_male)))
        genders.add(Gender("F", activity.getString(R.string.caption_gender_female)))
        genders.add(Gender("O", activity.getString(R.string.caption_gender_not_disclosed)))

        val genderNames = ArrayList<String>()

        genderNames.add("---")
        genderNames.add(activity.getString(R.string.caption_gender_male))
        genderNames.add(activity.getString(R.string.caption_gender_female))
        genderNames.add(activity.getString(R.string.caption_gender_not_disclosed))

        val adapter = ArrayAdapter<String>(
                activity.getApplicationContext(),
                R.layout.custom_spinner_item,
                genderNames
        )
        adapter.setDropDownViewResource(R.layout.custom_spinner_item)
        genderSpinner.adapter = adapter

        val selectedIndex = findGenderIndex(selectedId, genders)

        genderSpinner.setSelection(selectedIndex)

        val listener = SpinnerSelectionListener(activity, selectedId)
        genderSpinner.onItemSelectedListener = listener
    }

    /**
     * Returns the first case-insensitive id match, or 0 (the "---" entry) when none matches.
     * Examples: "f" gives 2, while null or "X" gives 0, because "".equals(null) is false.
     */
    fun findGenderIndex(targetGender: String?, options: ArrayList<Gender>): Int {
        var selectedIndex = 0
        for (i in 0..options.size - 1) {
            val option = options[i]
            if (option.id.equals(targetGender, ignoreCase = true)) {
                selectedIndex = i
                break
            }
        }

        return selectedIndex
    }

    /**
     * The same first-match search over provinces by id, ignoring case; an unknown or null id gives
     * 0, the first province in the list.
     */
    fun findProvinceIndex(activity: EditProfileActivity, provinceId: String?, options: ArrayList<Province>): Int {
        var index = 0

        for (i in 0..options.size - 1) {
            val province = options[i]
            if (province.id.equals(provinceId, ignoreCase = true)) {
                index = i
                break
            }
        }

        return index
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_", and createTempFile adds a random
     * part and ".jpg". The file goes in the public Pictures folder when external storage is
     * mounted. mkdirs returns false when the folder already exists, so failure is judged by
     * exists(). A null storageDir makes createTempFile use the system temp folder, and failure to
     * create the file throws IOException to the caller.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"

        var storageDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
            )

            val created = (storageDir != null) && storageDir.mkdirs()

            if (storageDir != null) {
                if ((!created) && (!storageDir.exists())) {
                    Logger.error("CameraSample %s", "failed to create directory")

                    storageDir = null
                }
            }
        } else {
            Logger.info(
                    getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE."
            )
        }

        val imageFile = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        )

        // Stored with a "file:" prefix here; dispatchTakePicture replaces it with the plain
        // absolute path straight after this call.
        currentPhotoPath = "file:" + imageFile.absolutePath
        return imageFile
    }

    private fun dispatchTakePicture() {
        val packageManager = getPackageManager()

        val takePictureIntent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE
        )

        // ensure there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()

                // The plain path is what onActivityResult later passes to File(...) for the scan
                // and the load.
                currentPhotoPath = photoFile.absolutePath
            } catch (e: IOException) {
                // Error occurred while creating the File
            }

            // continue only if the File was successfully created
            if (photoFile != null) {
                var photoURI: Uri?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(
                            this,
                            getApplicationContext().getPackageName() + ".fileprovider",
                            photoFile
                    )
                } else {
                    photoURI = Uri.fromFile(photoFile)
                }

                try {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, 12300)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Code 14400 is a gallery pick, 12300 a camera photo written to currentPhotoPath, and 14500 a
     * capture that may return an inline thumbnail. Cancelled results are ignored for 14400 and
     * 12300.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 14400 && resultCode == Activity.RESULT_OK) {
            // Records the picked content URI's path; the image itself is loaded from data.data
            // below.
            currentPhotoPath = data!!.data!!.path

            // The request is sized to the avatar view's current width and height.
            val glide = Glide.with(this@EditProfileActivity).asBitmap()

            glide.load(data.data)
                    .apply(RequestOptions().centerCrop().override(
                                    profileImage.width, profileImage.height
                            )
                    )
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(result: Bitmap, anim: Transition<in Bitmap>?) {
                            imageSelected = true
                            imageModified = true
                            avatarBitmap = result.copy(result.getConfig()!!, true)

                            val processed = BitmapUtils.process(avatarBitmap)

                            profileImage.setImageBitmap(processed)
                        }
                    })
        }

        // handle taking picture from camera
        if (requestCode == 12300 && resultCode == Activity.RESULT_OK) {
            // Tells the media scanner about the new file so it is indexed, then loads the same
            // file with the same center-crop sizing as the gallery path.
            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val photoURI = Uri.fromFile(File(currentPhotoPath))
            scanFileIntent.setData(photoURI)
            sendBroadcast(scanFileIntent)

            val glide = Glide.with(this@EditProfileActivity).asBitmap()

            glide.load(photoURI)
                    .apply(RequestOptions().centerCrop().override(
                            profileImage.width, profileImage.height
                            )
                    )
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(result: Bitmap, anim: Transition<in Bitmap>?) {
                            imageSelected = true
                            imageModified = true
                            avatarBitmap = result.copy(result.getConfig()!!, true)

                            val processed = BitmapUtils.process(avatarBitmap)

                            profileImage.setImageBitmap(processed)
                        }
                    })
        }

        // handle camera image captured
        if (requestCode == 14500) {

            // Prefers the "data" thumbnail in the extras. In this path avatarBitmap holds the
            // processed bitmap, unlike the other sources, which keep the unprocessed copy. An OK
            // result without extras changes nothing.
            var bitmap: Bitmap? = null

            if (resultCode == Activity.RESULT_OK) {

                val extras = data!!.extras
                if (extras != null) {
                    try {
                        bitmap = extras.getParcelable<Bitmap>("data")
                    } catch (e: Exception) {}

                    if (bitmap != null) {
                        avatarBitmap = BitmapUtils.process(bitmap.copy(bitmap.config!!, true))
                        profileImage.setImageBitmap(avatarBitmap)

                        // Recycles the original; avatarBitmap is a separate copy, so the view and
                        // upload are unaffected.
                        bitmap.recycle()
                        imageSelected = true
                        imageModified = true
                    } else {
                        // fall back to the saved photo file, scaled to 256x256
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), Uri.fromFile(File(currentPhotoPath))
                                )

                            bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        if (bitmap != null) {
                            avatarBitmap = bitmap.copy(bitmap.config!!, true)

                            val processed = BitmapUtils.process(avatarBitmap)

                            profileImage.setImageBitmap(processed)

                            bitmap.recycle()
                            imageSelected = true
                            imageModified = true
                        }
                    }
                }
            } else {
                // fall back to the saved photo file, scaled to 256x256
                try {
                    // The result is not OK, yet the saved photo file is still tried. An
                    // IOException leaves bitmap null, and then the avatar and flags stay
                    // unchanged.
                    bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), Uri.fromFile(File(currentPhotoPath))
                    )

                    bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (bitmap != null) {
                    avatarBitmap = bitmap.copy(bitmap.config!!, true)

                    val processed = BitmapUtils.process(avatarBitmap)

                    profileImage.setImageBitmap(processed)

                    bitmap.recycle()
                    imageSelected = true
                    imageModified = true
                }
            }
        }
    }

    /**
     * Loads the account photo URL with Glide at its natural size (no override), keeps a mutable
     * copy for upload and shows the processed version. With no account or no photo URL, a toast is
     * shown instead.
     */
    private fun loadGooglePhoto(googleUser: GoogleSignInResult) {
        val account = googleUser.signInAccount
        if (account != null && account.photoUrl != null) {
            val imageManager = Glide.with(getApplicationContext()).asBitmap()
            imageManager.load(account.photoUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(res: Bitmap, anim: Transition<in Bitmap>?) {
                    imageSelected = true
                    imageModified = true
                    avatarBitmap = res.copy(res.getConfig()!!, true)

                    profileImage.setImageBitmap(
                            BitmapUtils.process(avatarBitmap)
                    )
                }
            })
        } else {
            Toast.makeText(
                    applicationContext,
                    getResources().getText(R.string.toast_problem_found_getting_image),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Applies an empty Configuration as the override right after the base context is attached;
     * applyOverrideConfiguration must be called before the context is first used.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(Configuration())
    }

    override fun registerForContextMenu(view: View) {
        super.registerForContextMenu(view)

        // let this activity build the view's context menu
        view.setOnCreateContextMenuListener(this)
    }

    /**
     * Makes a plain tap open the same context menu that a long press opens; a null view does
     * nothing.
     */
    internal class ImageClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            view?.showContextMenu()
        }
    }

}
