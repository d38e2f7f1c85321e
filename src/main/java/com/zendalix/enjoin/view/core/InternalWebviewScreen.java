/*
 * Shows a web page inside the app or hands it to another app, and serves the page's image upload
 * requests. The title and url arrive in onCreate from intent extras or saved state; onStart
 * inflates the layout once, then either loads the url in the WebView, adding a bearer token header
 * for the app's own host when the user is logged in, or offers the link to other apps through a
 * chooser and closes. When the page asks for a file, chromeClient stores the WebView's callback in
 * filePathCallback, requests storage and camera permissions if needed, and opens a
 * gallery-or-camera chooser under request code 1. onActivityResult then answers that callback and
 * clears it, with photoPath carrying the camera file between launch and result.
 */
package com.zendalix.enjoin.view.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zendalix.enjoin.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;
import app.data.UserPrefs;

public class InternalWebviewScreen extends AppCompatActivity {

    private LinearLayout loadingScreen;
    private WebView webView;

    /**
     * Title shown in the toolbar when not empty; kept across recreation through
     * onSaveInstanceState.
     */
    private String pageTitle;
    /**
     * Url still waiting to be loaded. On the Lollipop path onStart moves it to loadedUrl and sets
     * it to null, so a later onStart does not load it again.
     */
    private String pageUrl;
    private String loadedUrl;

    /**
     * The WebView's pending answer for a file input. At most one is held: onShowFileChooser
     * answers an older one with null before storing the new one.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * "file:" URI string of the most recent camera output file, read back in onActivityResult when
     * the camera returns no data.
     */
    private String photoPath;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // applyOverrideConfiguration only works before the activity first touches its resources,
        // which is why it runs right after the base context is attached.
        applyOverrideConfiguration(new android.content.res.Configuration());
    }

    /**
     * File.createTempFile adds a unique part between prefix and ".jpg", so two calls within the
     * same second still give distinct files. If getExternalFilesDir returns null, createTempFile
     * falls back to the system temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 is the image chooser started from chromeClient or
        // onRequestPermissionsResult. Any other request code is ignored from Lollipop on, while
        // below Lollipop it shows the failure toast.
        if (resultCode == Activity.RESULT_OK)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestCode == 1) {
                    if (filePathCallback == null) { return; }
                    // A camera capture with EXTRA_OUTPUT returns no data (or no intent). The picture
                    // is then the file recorded in photoPath, passed on as its "file:" URI.
                    if (intent == null || intent.getData() == null) {
                        // If photoPath is null, the callback gets an array holding one null entry.
                        Uri[] uri = new Uri[]{photoPath == null ? null : Uri.parse(photoPath)};
                        filePathCallback.onReceiveValue(uri);
                    } else {
                        // parseResult takes the picked content Uri from the returned intent.
                        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    }
                }
            }
            else if (requestCode == 1) {
                if (filePathCallback == null) { return; }
                Uri[] uri = new Uri[]{intent == null ? null : intent.getData()};
                if (intent == null) {
                    filePathCallback.onReceiveValue(new Uri[]{photoPath == null ? null : Uri.parse(photoPath)});
                } else {
                    filePathCallback.onReceiveValue(uri);
                }
            }
            else {
                Toast.makeText(getApplicationContext(),
                        "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
        }
        // Cleared for every result code, so a later result cannot answer a callback twice.
        filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; the activity closes only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else { super.onBackPressed(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a window background only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();

        // On first launch the page comes from the intent extras; after recreation it comes from
        // the saved state. pageUrl is cleared once loaded, so saved state holds the loaded url.
        if (savedInstanceState == null) {
            if (intent != null) {
                this.pageTitle = intent.getStringExtra("title");
                this.pageUrl = intent.getStringExtra("url");
            }
        }
        else {
            this.pageTitle = savedInstanceState.getString("title");
            this.pageUrl = savedInstanceState.getString("url");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button reports RESULT_OK to the caller before closing.
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 111 is the code used in onShowFileChooser. Only grantResults[0] is checked, which is
        // WRITE_EXTERNAL_STORAGE given the order of the requested array.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app can take a picture.
                if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                        // The "PhotoPath" extra is filled before photoPath is updated for the new
                        // file.
                        takeImageIntent.putExtra("PhotoPath", photoPath);
                    } catch (Exception e) {
                        // without an image file the camera option is left out
                    }

                    if (imageFile != null) {
                        // Stored with the "file:" scheme so onActivityResult can turn it back into
                        // a Uri with Uri.parse.
                        photoPath = "file:" + imageFile.getAbsolutePath();

                        Uri imageFileUri = null;
                        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.M) {
                            String providerName = getPackageName()+".fileprovider";
                            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), providerName, imageFile);
                        }
                        else {
                            imageFileUri = Uri.fromFile(imageFile);
                        }

                        takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                    } else { takeImageIntent = null; }
                }
                // The gallery picker is the chooser's main target and the camera intent is added
                // as an extra entry, so the user sees both kinds of source in one list.
                Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileChooserIntent.setType("image/*");

                Intent[] intentArray;
                if (takeImageIntent != null) {
                    intentArray = new Intent[]{takeImageIntent};
                } else { intentArray = new Intent[0]; }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // The result comes back to onActivityResult under request code 1.
                startActivityForResult(chooserIntent, 1);
            } else {
                // On denial the pending callback is still answered with null, so the page is not
                // left waiting.
                if (filePathCallback != null) { filePathCallback.onReceiveValue(null); filePathCallback = null; }
                Toast.makeText(this,
                        "The app was not allowed to save photo to your storage",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The url not yet loaded wins over the loaded one; either way, recreation brings back the
        // page last asked for.
        if (pageTitle != null) { outState.putString("title", pageTitle); }
        if (pageUrl != null) { outState.putString("url", pageUrl); }
        else if (loadedUrl != null) { outState.putString("url", loadedUrl); }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, but the layout and views are set up only
        // once per activity instance.
        if (loadingScreen == null && webView == null) {
            setContentView(R.layout.webview_screen);

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) { setSupportActionBar(toolbar); }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);

                if (pageTitle != null && !pageTitle.isEmpty()) {
                    getSupportActionBar().setTitle(pageTitle);
                }
            }

            loadingScreen = findViewById(R.id.loading_screen);

            webView = findViewById(R.id.webview);
            // Pages loaded from file: URLs may not read other files or other origins.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (pageUrl != null && !pageUrl.isEmpty())
        {
            Uri linkUri = Uri.parse(pageUrl);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the host named in app_url_host is shown inside the app with the user's
                // token; any other host is first offered to outside apps.
                if (linkUri.getHost() != null &&
                        linkUri.getHost().equals(getString(R.string.app_url_host))) {
                    Map<String, String> headers = null;
                    UserPrefs prefs = new UserPrefs(getApplicationContext());
                    if (prefs.isUserLogin()) {
                        headers = new HashMap<>();
                        // The header is added only when the user is logged in; otherwise the page
                        // loads without it.
                        headers.put("Authorization", "Bearer "+prefs.getAccessToken());
                    }

                    if (webView != null) {
                        webView.setWebViewClient(pageClient);
                        webView.setWebChromeClient(chromeClient);
                        webView.setVerticalScrollBarEnabled(false);
                        // Passing true also deletes the disk cache, so the app's own pages are
                        // fetched fresh on each load.
                        webView.clearCache(true);
                        webView.getSettings().setJavaScriptEnabled(true);

                        // Static setting that applies to every WebView in the process.
                        WebView.setWebContentsDebuggingEnabled(false);

                        if (headers != null) { webView.loadUrl(pageUrl, headers); }
                        else { webView.loadUrl(pageUrl); }
                    }
                }
                else {
                    Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                    List<ResolveInfo> appList = getPackageManager().queryIntentActivities(externalIntent, 0);
                    String appPackage = getApplicationContext().getPackageName();

                    List<Intent> filterIntent = new ArrayList<>();
                    for (ResolveInfo info : appList) {
                        String packageName = info.activityInfo.packageName;
                        // The app's own package is left out so the link is not routed back into
                        // this app.
                        if (!appPackage.equals(packageName)) {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                            newIntent.setPackage(packageName);
                            filterIntent.add(newIntent);
                        }
                    }

                    if (filterIntent.size() > 0) {
                        // The first remaining app becomes the chooser's target and the rest go in
                        // as initial intents. Example: three resolving apps, one of them this app,
                        // give a target plus one extra entry.
                        Intent chooserIntent = Intent.createChooser(filterIntent.remove(0), "Open with");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filterIntent.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);

                        setResult(Activity.RESULT_OK);
                        // This screen closes as soon as the link is handed over.
                        finish();
                    }
                    else {
                        if (webView != null) {
                            webView.setWebViewClient(pageClient);
                            webView.setWebChromeClient(chromeClient);
                            webView.setVerticalScrollBarEnabled(false);
                            webView.getSettings().setJavaScriptEnabled(true);

                            WebView.setWebContentsDebuggingEnabled(false);

                            webView.loadUrl(pageUrl);
                        }
                    }
                }

                // Reached after either branch, including when the screen was closed by the
                // chooser.
                loadedUrl = pageUrl;
                pageUrl = null;
            }
            else {
                // Below Lollipop every url, including the app's own host, is offered to other apps
                // first. pageUrl is not cleared here, so each onStart repeats this.
                Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                List<ResolveInfo> appList = getPackageManager().queryIntentActivities(externalIntent, 0);
                String appPackage = getApplicationContext().getPackageName();

                List<Intent> filterIntent = new ArrayList<>();
                for (ResolveInfo info : appList) {
                    String packageName = info.activityInfo.packageName;
                    if (!appPackage.equals(packageName)) {
                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                        newIntent.setPackage(packageName);
                        filterIntent.add(newIntent);
                    }
                }

                if (filterIntent.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(filterIntent.remove(0), "Open with");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filterIntent.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);

                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else {
                    if (webView != null) {
                        webView.setWebViewClient(pageClient);
                        webView.setWebChromeClient(chromeClient);
                        webView.setVerticalScrollBarEnabled(false);
                        webView.getSettings().setJavaScriptEnabled(true);

                        WebView.setWebContentsDebuggingEnabled(false);

                        webView.loadUrl(pageUrl);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwards load progress to the loading overlay and serves the page's file inputs.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: progress 30 keeps the overlay visible, while 50 or more hides it, before
            // onPageFinished fires.
            if (newProgress < 50) { loadingScreen.setVisibility(View.VISIBLE); }
            else { loadingScreen.setVisibility(View.GONE); }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

            // An older unanswered callback is given null before being replaced.
            if (InternalWebviewScreen.this.filePathCallback != null) {
                InternalWebviewScreen.this.filePathCallback.onReceiveValue(null);
            }
            InternalWebviewScreen.this.filePathCallback = filePathCallback;

            // From Marshmallow the three permissions are runtime grants and are checked each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissionsToRequest = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                boolean permitted = true;
                // permitted becomes false at the first permission not granted and stays false.
                for (String permission : permissionsToRequest) { permitted = permitted && ContextCompat.checkSelfPermission(InternalWebviewScreen.this, permission) == PackageManager.PERMISSION_GRANTED; }

                if (!permitted) {
                    // the chooser is opened from onRequestPermissionsResult once granted
                    ActivityCompat.requestPermissions(InternalWebviewScreen.this, permissionsToRequest, 111);
                }
                else {
                    // Same chooser setup as in onRequestPermissionsResult, used when all three
                    // permissions are already held.
                    Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                        File imageFile = null;
                        try {
                            imageFile = createImageFile();
                            takeImageIntent.putExtra("PhotoPath", photoPath);
                        } catch (Exception e) {
                            // Logged; without a file, the camera entry is dropped from the
                            // chooser.
                            Logger.logError(e);
                        }

                        if (imageFile != null) {
                            photoPath = "file:" + imageFile.getAbsolutePath();

                            Uri imageFileUri = null;
                            if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.M) {
                                String providerName = getPackageName()+".fileprovider";
                                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), providerName, imageFile);
                            }
                            else {
                                imageFileUri = Uri.fromFile(imageFile);
                            }

                            takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                        } else { takeImageIntent = null; }
                    }

                    Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    fileChooserIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takeImageIntent != null) {
                        intentArray = new Intent[]{takeImageIntent};
                    } else { intentArray = new Intent[0]; }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, 1);
                }
            }
            else {
                // Below Marshmallow permissions are granted at install, so the chooser opens
                // directly.
                Intent takeImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takeImageIntent.resolveActivity(getPackageManager()) != null) {
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                        takeImageIntent.putExtra("PhotoPath", photoPath);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                    if (imageFile != null) {
                        photoPath = "file:" + imageFile.getAbsolutePath();

                        Uri imageFileUri = null;
                        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.M) {
                            String providerName = getPackageName()+".fileprovider";
                            imageFileUri = FileProvider.getUriForFile(getApplicationContext(), providerName, imageFile);
                        }
                        else {
                            imageFileUri = Uri.fromFile(imageFile);
                        }

                        takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                    } else { takeImageIntent = null; }
                }
                Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileChooserIntent.setType("image/*");

                Intent[] intentArray;
                if (takeImageIntent != null) {
                    intentArray = new Intent[]{takeImageIntent};
                } else { intentArray = new Intent[0]; }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, 1);
            }

            // Returning true tells the WebView this activity will answer filePathCallback itself.
            return true;
        }
    };

    /**
     * Drives the loading overlay from page events and closes or warns on load failures.
     * loadingScreen is assigned in onStart before this client is attached, so it is set when these
     * callbacks run.
     */
    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingScreen.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingScreen.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingScreen.setVisibility(View.GONE);
            // The toast uses the application context, so it still shows after finish.
            finish();
            Toast.makeText(getApplicationContext(),
                    "This site can’t be reached",
                    Toast.LENGTH_LONG).show();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Any failed HTTP request, including a page resource, hides the overlay.
            loadingScreen.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This check runs only from M, and only for the page itself, not its resources.
                if (request.isForMainFrame()) {
                    Toast.makeText(getApplicationContext(),
                            "Some unexpected Http error occurred.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the request, so the page with the
            // certificate error is not shown.
            super.onReceivedSslError(view, handler, error);

            loadingScreen.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),
                    "Unexpected SSL error occurred.",
                    Toast.LENGTH_LONG).show();
        }
    };
}
