/*
 * Downloads a poster from the server into the app cache, shows it, and offers it to other apps
 * through the share sheet. onCreate starts the download with Ion. showPoster decodes the saved
 * file and only then enables the share button. sharePoster hands a FileProvider content URI to the
 * chooser. posterFile is the state shared between the callback and the button, and it is set only
 * after a successful decode.
 */
package com.lorbeza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.ion.Ion;
import com.lorbeza.common.GalleryHelper;

import java.io.File;

/**
 * Shows a poster the editors have just saved and shares it. The editors pass the server's
 * file_token as "photo_path" and its file_name as "photo_name" ("choice" is 2 from both); the
 * poster is fetched from the server's file/TOKEN into the cache and shared from there through
 * the app's FileProvider.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * Appended to the package name to form the FileProvider authority, which must equal the
     * authority the app's provider declares.
     */
    public static final String FILE_PROVIDER = ".fileprovider";

    AppCompatImageView posterImage;
    MaterialButton shareButton;
    File posterFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitle(getResources().getString(R.string.title_share_poster));

        String photoPath = getIntent().getStringExtra("photo_path");
        String photoName = getIntent().getStringExtra("photo_name");

        posterImage = findViewById(R.id.imgPoster);
        AppCompatTextView nameText = findViewById(R.id.txtPosterName);
        nameText.setText(photoName);
        shareButton = findViewById(R.id.btnShare);
        // Disabled until showPoster has a decoded image, so sharePoster never runs without a
        // posterFile.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(v -> sharePoster());

        if (BusinessPrefs.isBlankValue(photoPath) || BusinessPrefs.isBlankValue(photoName)) {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_poster_not_loaded));
            return;
        }
        File folder = new File(getCacheDir(), "shared");
        folder.mkdirs();
        // getName keeps only the last path segment of the name, so the file always lands directly
        // inside the shared folder.
        File target = new File(folder, new File(photoName).getName());
        Ion.with(this)
                .load(Global.apiUrl + "file/" + photoPath)
                .write(target)
                .setCallback((e, file) -> showPoster(e, file));
    }

    private void showPoster(Exception e, File file) {
        // The download can finish after the user has left the screen; in that case the callback
        // does nothing.
        if (isFinishing()) {
            return;
        }
        // A failed download and a file that is not a decodable image both end here, with a null
        // bitmap and the same toast.
        Bitmap bitmap = (e == null && file != null) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap == null) {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_poster_not_loaded));
            return;
        }
        posterFile = file;
        posterImage.setImageBitmap(bitmap);
        shareButton.setEnabled(true);
    }

    private void sharePoster() {
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER, posterFile);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Gives the receiving app temporary read access to the content URI, since the cache
            // file is private to this app.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getResources().getString(R.string.title_share_with)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_exception));
        }
    }
}
