/*
 * Glide callback for a brochure page's bitmap load. On success it shows the image, records the
 * loaded URL in the fragment, hides the progress bar and enables pinch zoom and sharing. When the
 * URL has a usable extension it also enables saving. On failure it only hides the progress bar and
 * the share button.
 */
package app.booth;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoViewAttacher;

final class ImageLoadListener implements RequestListener<Bitmap> {
    final BrochurePageFragment fragment;

    ImageLoadListener(BrochurePageFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onResourceReady(Bitmap bitmap, Object target, Target<Bitmap> t, DataSource dataSource, boolean isFirstResource) {
        fragment.imageView.setImageBitmap(bitmap);
        // The second argument is the model that was passed to load, the brochureImage string, so
        // imageUrl becomes that URL.
        fragment.imageUrl = (String) target;

        //After image load hide progress bar
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }

        //Share Image
        if (fragment.shareButton != null) {
            fragment.shareButton.setVisibility(View.VISIBLE);
            fragment.shareButton.setOnClickListener(new ShareImageClickListener(this, bitmap));
        }

        //PhotoViewAttacher
        if (fragment.imageView != null) {
            new PhotoViewAttacher(fragment.imageView);
        }

        //Save Image Button
        if (fragment.saveButton != null && fragment.imageUrl != null) {
            // An extension shorter than three characters, such as "12" from a last segment with no
            // dot, keeps the save button hidden.
            if (fragment.getFileExtension(fragment.imageUrl).length() >= 3) {

                if (!fragment.isAdded() || fragment.getActivity().isFinishing()) {
                    // activity is not in good state, don't update UI
                    return false;
                } else {
                    fragment.saveButton.setVisibility(View.VISIBLE);
                    fragment.saveButton.setOnClickListener(new StoragePermissionClickListener(this));
                }
            }
        }
        // Returning false lets Glide still deliver the result to the ImageView target in its usual
        // way.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> t, boolean isFirstResource) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.shareButton != null) {
            fragment.shareButton.setVisibility(View.GONE);
        }
        return false;
    }
}
