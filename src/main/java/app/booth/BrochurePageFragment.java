/*
 * Shows one brochure page from its arguments (image URL, zero-based position and page count) and
 * loads the image with Glide once the views exist. ImageLoadListener sets imageUrl and reveals the
 * share and save buttons when loading ends. saveImage then uses imageUrl and fileNamePrefix to
 * copy the image into a public Pictures folder through SaveImageTarget. The views found in
 * onViewCreated must exist before onActivityCreated starts the load, since the listener writes to
 * them.
 */
package app.booth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.R;

import java.io.File;

public class BrochurePageFragment  extends Fragment {

    public BrochurePageFragment() {

    }

    private int size;
    String brochureSetId;
    String brochureName;
    String brochureImage;
    String imageUrl;
    String fileNamePrefix;
    String eventName;
    int position;
    private View rootView;

    ImageView imageView;
    ProgressBar progressBar;
    ImageView shareButton;
    ImageView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        eventName = getArguments().getString("eventName");
        brochureSetId = getArguments().getString("BrochureSetId");
        brochureImage = getArguments().getString("BrochureImage");
        brochureName = getArguments().getString("BrochureName");
        position = getArguments().getInt("Position");
        size = getArguments().getInt("Size");

        rootView = inflater.inflate(R.layout.brochure_pager_item, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Page
        TextView pageText = (TextView) rootView.findViewById(R.id.brochure_pager_page);
        // Position is zero-based, so page 0 of 5 shows "1/5".
        pageText.setText(String.valueOf(position+1)+"/"+String.valueOf(size));

        imageView = (ImageView) rootView.findViewById(R.id.brochure_pager_image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.brochure_progressbar);
        shareButton = (ImageView) rootView.findViewById(R.id.brochure_share);
        saveButton = (ImageView) rootView.findViewById(R.id.brochure_save);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Generate Unique filename for Save
        fileNamePrefix = "Image" + "_" + String.valueOf(System.currentTimeMillis() / 1000);

        // fileNamePrefix, set just above, is whole seconds since the epoch, so 12345678 ms gives
        // "Image_12345"; the saved file's name is built from this prefix.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getActivity()).asBitmap();
        requestBuilder.load(brochureImage);

        requestBuilder.listener(new ImageLoadListener(BrochurePageFragment.this));

        requestBuilder.into(imageView);
    }

    // Strips query and fragment, then returns the text after the last dot
    String getFileExtension(String url) {
        // The regex drops everything from the first ? or #, so "img/page.png?w=2#top" becomes
        // "img/page.png", then "page.png", then "png".
        String baseUrl = url.replaceAll("(\\?.*|#.*)", "");
        // Only the last path segment is read; with no dot, lastIndexOf returns -1 and that whole
        // segment comes back as the extension.
        baseUrl = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
        return baseUrl.substring(baseUrl.lastIndexOf(".") + 1, baseUrl.length());
    }

    static void saveImage(BrochurePageFragment fragment){
        // imageUrl stays null until ImageLoadListener runs, so nothing is saved before the image
        // has loaded.
        if(fragment.imageUrl != null && fragment.fileNamePrefix != null && fragment.isAdded()) {
            String extension = fragment.getFileExtension(fragment.imageUrl);

            // Ends with a separator so this check looks for the same file name that
            // SaveImageTarget writes.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fragment.getString(R.string.app_name) + File.separator;
            // An existing file only triggers the saved toast; no second download starts.
            if (!new File(path + fragment.fileNamePrefix + "." + extension).exists()) {
                RequestBuilder<File> requestBuilder = Glide.with(fragment.getActivity()).downloadOnly();
                requestBuilder.load(fragment.imageUrl);
                requestBuilder.into(new SaveImageTarget(fragment));
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.toast_image_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
