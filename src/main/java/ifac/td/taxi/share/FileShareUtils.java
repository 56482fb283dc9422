package ifac.td.taxi.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileShareUtils {
    /**
     * The type is always text/plain whatever the file holds, and the file goes in as the share
     * stream.
     */
    public static Intent shareFile(Activity activity, String subject, File data) {
        return ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setSubject(subject)
                .setStream(Uri.fromFile(data)).getIntent();
    }

    public static Intent createViewFileIntent(File data) {
        // MimeTypeMap expects the extension without the leading dot
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv");

        Intent myIntent = new Intent();
        myIntent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(data);
        myIntent.setDataAndType(uri, mimeType);

        return myIntent;
    }
}
