/*
 * Glide target for a brochure image that Glide has downloaded to a file in its cache. When the
 * file is ready, it is copied to Pictures/<app_name>/<prefix>.<ext>, taking the extension from the
 * fragment's imageUrl and the name from fileNamePrefix. A toast then reports success or the
 * exception text. The lifecycle and load callbacks are empty, so a failed download shows nothing.
 */
package app.booth;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendalix.enjoin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class SaveImageTarget extends CustomTarget<File> {
    final BrochurePageFragment fragment;

    SaveImageTarget(BrochurePageFragment f) {
        fragment = f;
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(File resource, Transition<? super File> transition) {
        String extension = fragment.getFileExtension(fragment.imageUrl);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fragment.getString(R.string.app_name);
        File f = new File(path);
        // The folder is created on the first save; mkdirs also makes any missing parent folders.
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            String strFileName = fragment.fileNamePrefix + "." + extension;
            String inputPath = path + File.separator + strFileName;
            File outputFile = new File(path, strFileName);
            // The empty file is created first, then filled by copying the cached file in 1 KB
            // chunks until read returns -1 at end of file.
            outputFile.createNewFile();
            InputStream inputStream = new FileInputStream(resource);
            OutputStream outputStream = new FileOutputStream(inputPath);
            byte[] buf = new byte[1024];
            while (true) {
                int len = inputStream.read(buf);
                if (len != -1) {
                    outputStream.write(buf, 0, len);
                } else {
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    //Toast Save Successfully.
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.toast_image_saved), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure during the copy removes the partly written file, so the existence check
            // in saveImage will not take it for a finished save.
            new File(path, fragment.fileNamePrefix + "." + extension).delete();
            Toast.makeText(fragment.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }
}
