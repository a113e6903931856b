/*
 * Runs the CAN creation flow in three stages: a WebView posts the saved credentials to the portal
 * form, image proofs are uploaded for each bank, and the CAN status is polled for nominee
 * verification. When the WebView reaches the success URL, the CAN and bank count are read from its
 * query string and the proof section is shown. Each bank row opens a photo dialog, and the chosen
 * image comes back through dialogResponse, the permission callbacks and onActivityResult before it
 * is uploaded. When every bank has a proof, getCanStatus runs and starts a 5-second timer that
 * repeats while any nominee link is still pending. All stages share the fields below, so they must
 * run in that order.
 */
package com.fenvora.finnsys.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.AppConstants;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IDialogCallback;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.mfu.cans.MfuCanProofUploadResponse;
import com.fenvora.finnsys.model.mfu.cans.MfuCanStatusResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MfuCreateCanActivity extends AppCompatActivity implements IDialogCallback {

    /**
     * Content URI of the camera output file, set by startCameraActivity and read back in
     * onActivityResult once the camera returns.
     */
    private Uri mImageUri;
    /**
     * CAN read from the success URL; every upload and status call sends it.
     */
    private String can;
    /**
     * Number of banks from the success URL; it decides how many bank rows are shown and how many
     * uploads must succeed before the status is checked.
     */
    private int bankCount;
    /**
     * currentBank is the row (1 to 3) the user last tapped, and it decides which row is marked as
     * done after an upload. uploadedProofs counts successful uploads and is compared against
     * bankCount.
     */
    private int currentBank, uploadedProofs;
    /**
     * Set once from the first status reply that has any nominee link, and never recomputed after
     * that. They record which holders needed verification, so a link that later comes back empty
     * is shown as verified instead of being hidden.
     */
    private boolean primaryHolderLink, secondHolderLink, thirdHolderLink;
    /**
     * Makes sure the success URL is handled only once, even if the page finishes loading again.
     */
    private boolean firstTime;
    /**
     * Timer that re-polls the CAN status; it is cancelled in onDestroy and before each restart.
     */
    private CountDownTimer cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_can);
        getSupportActionBar().setTitle("Create CAN");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        // JavaScript is turned on because the portal page is loaded and submitted inside this
        // view.
        WebView canWebView = findViewById(R.id.gateway_webview);
        canWebView.getSettings().setJavaScriptEnabled(true);

        //Initialize the first page load to true.
        firstTime = true;

        canWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden after every page load, not only after the success
                // page.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                //Check for the first time page load and the CAN creation success url pattern
                if (firstTime && url.contains("can-creation-success")) {
                    //Once this page is loaded the first time set the page load flag to false.
                    firstTime = false;
                    //Hide the web view now.
                    canWebView.setVisibility(View.GONE);
                    // Loads an unrelated page into the now hidden view, so the portal page is no
                    // longer the content shown.
                    canWebView.loadUrl("https://www.google.com");

                    // The URL must contain a query string whose first pair holds the CAN and whose
                    // second holds the bank count. For example,
                    // "…can-creation-success?can=X1&bankCount=2" gives can "X1" and bankCount 2,
                    // because each pair is split on "=" and its value taken.
                    String queryParams = url.split("\\?")[1];
                    String[] split = queryParams.split("&");
                    can = split[0].split("=")[1];
                    bankCount = Integer.parseInt(split[1].split("=")[1]);

                    setupProofSection();
                }
            }
        });

        // The stored ARN is prefixed with "ARN-" before it is sent.
        String arn = "ARN-" + Config.getArn(MfuCreateCanActivity.this);
        String url = "https://mfu.portal.example/can-criteria";
        // Builds a form-encoded POST body. Each value is URL-encoded, so characters like "&" or
        // "=" in a password cannot break the pairs apart.
        try {
            String postData = "skipNomineeVerification=true"
                    + "&arn=" + URLEncoder.encode(arn, "UTF-8")
                    + "&euin=" + URLEncoder.encode(SessionUtil.getValueForKey(this, "MFU_EUIN"), "UTF-8")
                    + "&userName=" + URLEncoder.encode(SessionUtil.getValueForKey(MfuCreateCanActivity.this, "username"), "UTF-8")
                    + "&password=" + URLEncoder.encode(SessionUtil.getValueForKey(MfuCreateCanActivity.this, "password"), "UTF-8");
            canWebView.postUrl(url, postData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cdt is null until the first status reply with a pending nominee link. Cancelling it
        // stops the 5-second polling loop from calling getCanStatus after the activity is gone.
        if (cdt != null) {
            cdt.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Makes the toolbar's up arrow act like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called once from onPageFinished after can and bankCount are set. It shows the proof rows and
     * attaches their tap handlers.
     */
    private void setupProofSection() {
        findViewById(R.id.rlProofSection).setVisibility(View.VISIBLE);

        // A bankCount of 1 keeps only the first row and 2 keeps the first two; any other value
        // leaves all three rows visible.
        if (bankCount == 1) {
            findViewById(R.id.rlSecondBank).setVisibility(View.GONE);
            findViewById(R.id.rlThirdBank).setVisibility(View.GONE);
        } else if (bankCount == 2) {
            findViewById(R.id.rlThirdBank).setVisibility(View.GONE);
        }

        // Each row records its bank number in currentBank before opening the dialog, because the
        // upload callback later uses currentBank to decide which row to mark as done.
        findViewById(R.id.rlFirstBank).setOnClickListener(view -> {
            currentBank = 1;
            DialogUtil.dialogTakePhoto(MfuCreateCanActivity.this, "Image", MfuCreateCanActivity.this);
        });

        findViewById(R.id.rlSecondBank).setOnClickListener(view -> {
            currentBank = 2;
            DialogUtil.dialogTakePhoto(MfuCreateCanActivity.this, "Image", MfuCreateCanActivity.this);
        });

        findViewById(R.id.rlThirdBank).setOnClickListener(view -> {
            currentBank = 3;
            DialogUtil.dialogTakePhoto(MfuCreateCanActivity.this, "Image", MfuCreateCanActivity.this);
        });
    }

    /**
     * Receives the choice made in the photo dialog. Names are matched ignoring case, and any name
     * other than "Camera" or "Gallery" is ignored.
     */
    @Override
    public void dialogResponse(String dialogName, String result) {
        if (dialogName.equalsIgnoreCase("Camera")) {
            // Without camera permission, a request is made instead; if it is granted,
            // onRequestPermissionsResult starts the camera.
            if (Utility.hasPermission(MfuCreateCanActivity.this, Manifest.permission.CAMERA)) {
                startCameraActivity();
            } else {
                Utility.getCameraPermission(MfuCreateCanActivity.this);
            }
        } else if (dialogName.equalsIgnoreCase("Gallery")) {
            boolean readStoragePermission = Utility.getReadPermission(MfuCreateCanActivity.this);
            // write permission is only asked for once read permission is held
            if (readStoragePermission && Utility.getWritePermission(MfuCreateCanActivity.this)) {
                openGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstants.Request_Camera:
                // An empty grantResults array, which can come from a cancelled request, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                }
                break;

            // A read grant leads on to the write check. The gallery opens only if write permission
            // is also already held; otherwise a write request follows and is handled by the next
            // case.
            case AppConstants.Request_Read_External_Storage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean writeStoragePermission = Utility.getWritePermission(MfuCreateCanActivity.this);
                    if (writeStoragePermission) {
                        openGallery();
                    }
                }
                break;

            // A write grant opens the gallery only if read permission is held at that point as
            // well.
            case AppConstants.Request_Write_External_Storage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean readStoragePermission = Utility.getReadPermission(MfuCreateCanActivity.this);
                    if (readStoragePermission) {
                        openGallery();
                    }
                }
                break;
        }
    }

    /**
     * Fire an intent to start the camera app and capture image
     */
    public void startCameraActivity() {
        // Every capture goes to the same file in the app's external pictures folder, so a new
        // photo overwrites the last one. The FileProvider authority string must match the provider
        // declared for the app, or getUriForFile fails.
        mImageUri = FileProvider.getUriForFile(
                MfuCreateCanActivity.this,
                "com.finnsys.slidingmenu",
                new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_image.jpg"));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //create an intent for photo taking
        // The camera writes the full image to this URI, so the result Intent carries no image
        // data; onActivityResult reads the image back from mImageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, AppConstants.Action_Camera);
    }

    public void openGallery() {
        // The chooser lets the user pick any app that can handle the pick action for images. The
        // chosen image's URI comes back in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.Action_Gallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or gallery returns a code other than RESULT_OK, so nothing is
        // uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.Action_Camera:
                    Bitmap bitmapCamera = Utility.getBitmapFromUri(MfuCreateCanActivity.this, mImageUri);
                    if (bitmapCamera != null) {
                        setImage(bitmapCamera);
                    }
                    break;

                case AppConstants.Action_Gallery:
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        Bitmap bitmapFromUri = Utility.getBitmapFromUri(MfuCreateCanActivity.this, selectedImageUri);
                        // Unlike the camera case, the bitmap is passed on without a null check; if
                        // it is null, the exception is caught and printed inside setImage.
                        setImage(bitmapFromUri);
                    }
                    break;
            }
        }
    }

    /**
     * Turns the bitmap into a JPEG file and sends it as the multipart part named "file". If any
     * step throws, the trace is printed and no upload starts.
     */
    private void setImage(Bitmap bitmap) {
        try {

            // The bitmap is passed to Utility.getResizedBitmap with 900 before it is compressed.
            Bitmap resizedBitmap = Utility.getResizedBitmap(bitmap, 900);

            // The same cache file is reused and overwritten on each upload, so only one proof at a
            // time should be in flight.
            File fileObj = new File(getCacheDir(), "pan_image.jpg");
            fileObj.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 is the highest setting, so the JPEG is compressed as little as possible.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = new FileOutputStream(fileObj);
            fos.write(bitmapData);
            fos.flush();
            fos.close();

            RequestBody attachmentBody = RequestBody.create(MediaType.parse("image/jpg"), fileObj);
            MultipartBody.Part attachmentPart = MultipartBody.Part.createFormData("file", fileObj.getName(), attachmentBody);
            canProofUpload(attachmentPart);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one bank proof for the current CAN. On success it locks that bank's row and either
     * checks the status or shows the remaining rows again. When offline it shows only a toast and
     * changes nothing.
     */
    private void canProofUpload(MultipartBody.Part attachmentPart) {

        if (NetworkUtil.isConnectedToInternet(MfuCreateCanActivity.this)) {

            // The proof section is hidden while the upload runs so no other row can be tapped.
            // Every callback path below either shows it again or moves on to the status check.
            findViewById(R.id.rlProofSection).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            // These two text parts carry fixed values that are sent with every proof upload.
            MultipartBody.Part actionTypeRequestBody = MultipartBody.Part.createFormData("actionType", null, RequestBody.create(MediaType.parse("text/plain"), "AD"));
            MultipartBody.Part imageTypeRequestBody = MultipartBody.Part.createFormData("imageType", null, RequestBody.create(MediaType.parse("text/plain"), "2#BP"));

            MfuRestClient.mfuCanProofUpload(can, actionTypeRequestBody, imageTypeRequestBody, attachmentPart,
                    new Callback<MfuCanProofUploadResponse>() {
                        @Override
                        public void onResponse(Call<MfuCanProofUploadResponse> call, Response<MfuCanProofUploadResponse> response) {
                            MfuCanProofUploadResponse body = response.body();
                            // Only a parsed body whose code is 1 counts as a success. A missing
                            // body or any other code leads to the error dialog below.
                            if (body != null && body.getCode() == 1) {

                                // The else branch handles every value other than 1 and 2, so in
                                // practice it covers the third bank.
                                if (currentBank == 1) {
                                    findViewById(R.id.rlFirstBank).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                    // Removing the listener stops the same bank from being
                                    // uploaded again.
                                    findViewById(R.id.rlFirstBank).setOnClickListener(null);
                                    ((TextView) findViewById(R.id.tvFirstBank)).setText("FIRST BANK PROOF UPLOADED");
                                    findViewById(R.id.ivFirstBank).setVisibility(View.GONE);
                                } else if (currentBank == 2) {
                                    findViewById(R.id.rlSecondBank).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                    findViewById(R.id.rlSecondBank).setOnClickListener(null);
                                    ((TextView) findViewById(R.id.tvSecondBank)).setText("SECOND BANK PROOF UPLOADED");
                                    findViewById(R.id.ivSecondBank).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.rlThirdBank).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                    findViewById(R.id.rlThirdBank).setOnClickListener(null);
                                    ((TextView) findViewById(R.id.tvThirdBank)).setText("THIRD BANK PROOF UPLOADED");
                                    findViewById(R.id.ivThirdBank).setVisibility(View.GONE);
                                }

                                uploadedProofs += 1;

                                // For example, with bankCount 2, the first success sets
                                // uploadedProofs to 1 and shows the remaining row. The second
                                // success sets it to 2, which matches bankCount, so the status
                                // check starts and the progress bar stays up until its reply
                                // arrives.
                                if (bankCount == uploadedProofs) {
                                    getCanStatus();
                                } else {
                                    findViewById(R.id.rlProofSection).setVisibility(View.VISIBLE);

                                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                }
                            } else {
                                findViewById(R.id.rlProofSection).setVisibility(View.VISIBLE);
                                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                // When no body could be parsed, the HTTP status code is shown;
                                // otherwise the code from the body is shown.
                                String msg = getString(R.string.error_generic_with_error_code) + "API response code - " + (body == null ? response.code() : body.getCode());
                                DialogUtil.showDialog(MfuCreateCanActivity.this, getString(R.string.dialog_title_error), msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<MfuCanProofUploadResponse> call, Throwable t) {
                            // On a network failure the rows become tappable again, so the same
                            // bank can be retried.
                            findViewById(R.id.rlProofSection).setVisibility(View.VISIBLE);
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            String msg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                            DialogUtil.showDialog(MfuCreateCanActivity.this, getString(R.string.dialog_title_error), msg);
                        }
                    });

        } else {
            Toast.makeText(MfuCreateCanActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancels any earlier timer so that only one poll is pending at a time. It then calls
     * getCanStatus once, 5 seconds later; onTick does nothing.
     */
    private void startTimer() {
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getCanStatus();
            }
        };
        cdt.start();
    }

    /**
     * Fetches the CAN status. If no nominee link remains, it shows the success dialog; otherwise
     * it updates the nominee rows and schedules the next poll with startTimer. An error reply, a
     * failure or being offline ends the polling loop, because startTimer is not called in those
     * paths.
     */
    private void getCanStatus() {

        if (NetworkUtil.isConnectedToInternet(MfuCreateCanActivity.this)) {

            MfuRestClient.mfuCanStatus(can,
                    new Callback<MfuCanStatusResponse>() {
                        @Override
                        public void onResponse(Call<MfuCanStatusResponse> call, Response<MfuCanStatusResponse> response) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            MfuCanStatusResponse body = response.body();
                            if (body != null && body.getCode() == 1) {
                                // When all three links are empty there is nothing left to verify,
                                // so the flow ends with the provisional CAN dialog.
                                if (TextUtils.isEmpty(body.getPrimaryHolderNomineeLink())
                                        && TextUtils.isEmpty(body.getSecondHolderNomineeLink())
                                        && TextUtils.isEmpty(body.getThirdHolderNomineeLink())) {
                                    new AlertDialog.Builder(MfuCreateCanActivity.this)
                                            .setTitle("Success!")
                                            .setMessage("Your CAN creation request is successfully submitted and a provisional CAN \"" + can + "\" is alloted. Please wait for the CAN to be approved before initiating a transaction.")
                                            .setPositiveButton("Back to Dashboard", (dialog, i) -> {
                                                Utility.goToHome(MfuCreateCanActivity.this);
                                            })
                                            .show();
                                } else {
                                    findViewById(R.id.rlNomineeSection).setVisibility(View.VISIBLE);

                                    // Reaching this branch means at least one link is non-empty.
                                    // So after this assignment at least one flag is true, and the
                                    // flags are never recomputed by later polls.
                                    if (!primaryHolderLink && !secondHolderLink && !thirdHolderLink) {
                                        primaryHolderLink = !TextUtils.isEmpty(body.getPrimaryHolderNomineeLink());
                                        secondHolderLink = !TextUtils.isEmpty(body.getSecondHolderNomineeLink());
                                        thirdHolderLink = !TextUtils.isEmpty(body.getThirdHolderNomineeLink());
                                    }

                                    // Suppose the first poll returns a primary link and a later
                                    // poll returns it empty: the flag stays true, so the row turns
                                    // grey and reads as verified. A holder who had no link on the
                                    // first poll has its row hidden.
                                    if (primaryHolderLink) {
                                        if (TextUtils.isEmpty(body.getPrimaryHolderNomineeLink())) {
                                            findViewById(R.id.rlPrimaryHolder).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                            findViewById(R.id.rlPrimaryHolder).setOnClickListener(null);
                                            ((TextView) findViewById(R.id.tvPrimaryHolder)).setText("PRIMARY HOLDER NOMINEE VERIFIED");
                                            findViewById(R.id.ivPrimaryHolder).setVisibility(View.GONE);
                                        } else {
                                            // The listener keeps the link from this reply. Each
                                            // poll sets a new listener, so a tap always opens the
                                            // latest link in an external app.
                                            findViewById(R.id.rlPrimaryHolder).setOnClickListener(v -> {
                                                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(body.getPrimaryHolderNomineeLink()));
                                                startActivity(internetIntent);
                                            });
                                        }
                                    } else {
                                        findViewById(R.id.rlPrimaryHolder).setVisibility(View.GONE);
                                    }

                                    if (secondHolderLink) {
                                        if (TextUtils.isEmpty(body.getSecondHolderNomineeLink())) {
                                            findViewById(R.id.rlSecondHolder).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                            findViewById(R.id.rlSecondHolder).setOnClickListener(null);
                                            ((TextView) findViewById(R.id.tvSecondHolder)).setText("SECOND HOLDER NOMINEE VERIFIED");
                                            findViewById(R.id.ivSecondHolder).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.rlSecondHolder).setOnClickListener(v -> {
                                                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(body.getSecondHolderNomineeLink()));
                                                startActivity(internetIntent);
                                            });
                                        }
                                    } else {
                                        findViewById(R.id.rlSecondHolder).setVisibility(View.GONE);
                                    }

                                    if (thirdHolderLink) {
                                        if (TextUtils.isEmpty(body.getThirdHolderNomineeLink())) {
                                            findViewById(R.id.rlThirdHolder).setBackground(AppCompatResources.getDrawable(MfuCreateCanActivity.this, R.drawable.bg_btn_grey_rounded_corners));
                                            findViewById(R.id.rlThirdHolder).setOnClickListener(null);
                                            ((TextView) findViewById(R.id.tvThirdHolder)).setText("THIRD HOLDER NOMINEE VERIFIED");
                                            findViewById(R.id.ivThirdHolder).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.rlThirdHolder).setOnClickListener(v -> {
                                                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(body.getThirdHolderNomineeLink()));
                                                startActivity(internetIntent);
                                            });
                                        }
                                    } else {
                                        findViewById(R.id.rlThirdHolder).setVisibility(View.GONE);
                                    }

                                    // Any pending link keeps the loop running: the next status
                                    // check happens 5 seconds after this reply.
                                    startTimer();
                                }
                            } else {
                                // This error dialog ends polling, since the timer is not restarted
                                // on this path.
                                String msg = getString(R.string.error_generic_with_error_code) + "API response code - " + (body == null ? response.code() : body.getCode());
                                DialogUtil.showDialog(MfuCreateCanActivity.this, getString(R.string.dialog_title_error), msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<MfuCanStatusResponse> call, Throwable t) {
                            String msg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                            DialogUtil.showDialog(MfuCreateCanActivity.this, getString(R.string.dialog_title_error), msg);
                        }
                    });

        } else {
            // Offline at poll time, the loop stops after the toast, because no new timer is
            // scheduled.
            Toast.makeText(MfuCreateCanActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }
}
