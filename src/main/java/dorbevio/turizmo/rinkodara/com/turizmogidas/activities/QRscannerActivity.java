/*
 * Scans QR codes with the camera and acts on the decoded text in one of two modes, fixed at
 * creation by the "correctAnswer" extra. With an answer set, it is a game check: a match returns
 * RESULT_OK, noting whether an earlier scan missed, and a mismatch shows a retry dialog that
 * resumes the preview. Without an answer, links in the app's own qr form open a POI or a route
 * screen, other texts that are network URLs open in a browser, and anything else shows a toast.
 * The camera starts in onResume and stops in onPause; it also starts when the permission request
 * with code 8 is granted.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRscannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = QRscannerActivity.class.getSimpleName();
    private ZXingScannerView mScannerView;
    private SQLiteDatabase db;


    /**
     * A null value selects the tourism mode in handleInnerQRCode; a non-null value is the exact
     * text a game scan must match.
     */
    private String correctAnswer = null;
    /**
     * Set on the first mismatch and never cleared, so a later correct scan still reports that an
     * earlier attempt failed.
     */
    private boolean firstAnswerWasIncorrect = false;
    /**
     * Single-character type codes captured by group 2 of the app-link pattern.
     */
    private static final String TYPE_POI = "p";
    private static final String TYPE_ROUTE = "r";

    @Override
    protected boolean usesGPS()
    {
        return false;
    }

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d(TAG, "onCreate()");
        db = DbHelper.getInstance(getApplicationContext()).getReadableDatabase();

        // The scanner view fills the whole window; no layout file is used.
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);

        Intent intent = getIntent();
        if (intent != null) correctAnswer = intent.getStringExtra("correctAnswer");

        setTitle(getString(R.string.qr_title_qr_scanner));


        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 8 is matched in onRequestPermissionsResult, which starts the camera
            // once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 8);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The handler is attached again on each resume, before the camera starts, so scans keep
        // reaching handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        Log.d(TAG, "handleResult() ");
        handleInnerQRCode(rawResult.getText());

    }

    private void handleInnerQRCode(String result)
    {
        Log.d(TAG, "handleInnerQRCode(): " + result);

        Log.d(TAG, "String from QR: " + result);
        Log.d(TAG, "String from DB: " + correctAnswer);
        if (correctAnswer != null) { // zaidimu
            parseScannedGameCode(result);
        } else {
            parseTourismOrOther(result);
        }
    }

    private void parseTourismOrOther(String result)
    {
        Log.d(TAG, "parseTourismOrOther()");

        // Group 1 is the site prefix, group 2 a single type character and group 3 the id digits.
        // For example, text ending "/qr/p15" gives type "p" and id 15 and opens POI 15. find()
        // matches anywhere in the text, so text before or after the match is ignored.
        String pattern = "(https://www.tourguide.example)\\/qr\\/(.)([0-9]+)";

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(result);
        String url = null;
        String type = null;
        int objectId = -1;
        if (m.find()) {
            Log.d(TAG, "RASTAS bendras " + m.group());

            Log.d(TAG, "RASTAS 1 " + m.group(1));

            Log.d(TAG, "RASTAS 2 " + m.group(2));
            Log.d(TAG, "RASTAS 3 " + m.group(3));

            url = m.group(1);
            type = m.group(2);
            // Group 3 is digits only but can still overflow int; such an id stays -1, so the text
            // goes on to the URL check below.
            try {
                objectId = Integer.valueOf(m.group(3));
            } catch (NumberFormatException e) {
                Log.d(TAG, "objectId out of range: " + m.group(3));
            }

        }

        // An id of 0 or a type other than "p" or "r" is not treated as an app link.
        if (url != null && (TYPE_POI.equals(type) || TYPE_ROUTE.equals(type)) && objectId > 0) {
            Log.d(TAG, "Scanned URL is from this app, opening activity");
            // Routes open with the "routeClick" source and -1 as the last argument. In this branch
            // the scanner is not finished and stays under the opened screen.
            if (type.equals(TYPE_POI)) startActivity(PoisnewDetailActivity.newInstance(getApplicationContext(), objectId));
            else if (type.equals(TYPE_ROUTE)) startActivity(RoutesnewActivity.newInstance(getApplicationContext(), "routeClick", objectId, -1));

        } else {

            String pattern2 = "^www[.]";
            Pattern p = Pattern.compile(pattern2);
            Matcher m2 = p.matcher(result);

            if (m2.find()) {
                result = "http://" + result;
            }

            boolean isGoodURL = URLUtil.isNetworkUrl(result);
            if (isGoodURL) {
                Log.d(TAG, "VALID URL");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                startActivity(browserIntent);
            } else {
                Log.d(TAG, "Peace of crap");
                Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
            }
            // The screen closes whether the browser was opened or the toast was shown.
            finish();
        }
    }

    /**
     * The comparison is exact and case-sensitive against the text from the intent.
     */
    private void parseScannedGameCode(String result)
    {
        Log.d(TAG, "parseScannedGameCode()");

        if (correctAnswer != null) {
            if (correctAnswer.equals(result)) {
                Intent i = new Intent();
                // The caller reads this extra to tell a first-try success from a success after a
                // miss.
                i.putExtra("firstAnswerWasIncorrect", firstAnswerWasIncorrect);
                setResult(RESULT_OK, i);
                finish();
            } else {
                firstAnswerWasIncorrect = true;
                // The scanner keeps the preview paused after a result, so the next scan waits for
                // the dialog's retry button.
                createNotCorrectDialog();

            }
        } else {

            if (correctAnswer != null) {
                firstAnswerWasIncorrect = true;
                createNotCorrectDialog();

            } else {

                if (isValid(result)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                    startActivity(browserIntent);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
                    finish();

                }
            }
        }
    }

    /**
     * Validity is decided by a full match against Patterns.WEB_URL; the URLUtil checks appear only
     * in the log line.
     */
    private boolean isValid(String url)
    {
        Log.d("SSDYSDGISD", url + " " + URLUtil.isValidUrl(url) + " " + Patterns.WEB_URL.matcher(url).matches()+ " "  + URLUtil.isNetworkUrl(url));

        return Patterns.WEB_URL.matcher(url).matches();
    }


    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] _permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, _permissions, grantResults);
        // Empty grantResults, which a cancelled request gives, counts as a denial and closes the
        // scanner.
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            } else {
                Toast.makeText(this, R.string.error_no_permission_camera,Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void createNotCorrectDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick either retry or cancel.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.qr_wrong_qr);

        dialogBuilder.setMessage(R.string.qr_try_again);

        dialogBuilder.setPositiveButton(R.string.qr_try_again, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                 // Resumes the paused preview and hands results back to this activity.
                 mScannerView.resumeCameraPreview(QRscannerActivity.this);
            }
        });

        dialogBuilder.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                // Closes without calling setResult, so the caller gets RESULT_CANCELED.
                finish();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();

    }
}
