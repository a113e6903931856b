/*
 * Runs the photo step as a small state machine: documentState (CAPTURE_IMAGE, UPLOADING, UPLOADED)
 * drives which views setViews shows. Tapping upload opens a dialog whose answer comes back through
 * dialogResponse, which checks permissions and starts the camera or gallery. onActivityResult
 * turns the result into a bitmap, and setImage writes it to a cache file and starts the upload. A
 * successful upload stores the response and moves to UPLOADED, which reveals Proceed, and Proceed
 * sends the form update. The host must be VideoKYCActivity, because the lifecycle methods cast to
 * it.
 */
package com.fenvora.finnsys.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.AppConstants;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IDialogCallback;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.request.UserPhotoFormData;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Photo step of the KYC flow, after SignatureFragment: a photo of the user (camera or gallery) is
 * uploaded and saved to the onboarding form (updateForm, type "photograph"). Its URL is kept in
 * VideoKYCActivity.userPhotoImageURL, which the video is matched against, and VideoKycFragment is
 * added on top.
 */
public class UserPhotoKYCFragment extends Fragment implements IFragmentBackPressedListener, IDialogCallback,
        IFragmentVisibleListener {

    /**
     * Outer card; hidden only while uploading, so the spinner in rlUploading replaces it.
     */
    private CardView cvUpload;
    private LinearLayout llUpload;
    private RelativeLayout rlUploadComplete, rlUploading, rlProceed;
    private ImageView imgUploadCompleted;
    /**
     * Content URI of the camera output file, kept between startCameraActivity and onActivityResult
     * because the camera returns no data of its own.
     */
    private Uri mImageUri;
    /**
     * Starts at CAPTURE_IMAGE; only setImage, the upload callbacks and backPressed change it, and
     * each change is followed by setViews.
     */
    private DocumentState documentState = DocumentState.CAPTURE_IMAGE;
    /**
     * Set only on a successful upload; updateForm reads its file URL, and Proceed is visible only
     * in UPLOADED, which is reached only after this is set.
     */
    private UploadDocumentResponse uploadDocumentResponse;

    public enum DocumentState {
        CAPTURE_IMAGE, UPLOADING, UPLOADED
    }

    public static UserPhotoKYCFragment newInstance() {
        return new UserPhotoKYCFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Either config flag selects the common layout; otherwise the custom one is used, and both
        // must contain every view id looked up in onViewCreated.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_user_photo_kyc, container, false);
        return inflater.inflate(R.layout.custom_fragment_user_photo_kyc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cvUpload = view.findViewById(R.id.cvUpload);
        llUpload = view.findViewById(R.id.llUpload);
        rlUploadComplete = view.findViewById(R.id.rlUploadComplete);
        imgUploadCompleted = view.findViewById(R.id.imgUploadCompleted);
        rlUploading = view.findViewById(R.id.rlUploading);
        rlProceed = view.findViewById(R.id.rlProceed);
        // Both the upload area and the change link open the same chooser with this fragment as its
        // callback, so the answer arrives in dialogResponse.
        llUpload.setOnClickListener(v -> DialogUtil.dialogTakePhoto(getActivity(), "Image", UserPhotoKYCFragment.this));
        view.findViewById(R.id.tvChangeDocument).setOnClickListener(v -> DialogUtil.dialogTakePhoto(getActivity(), "Image", UserPhotoKYCFragment.this));
        rlProceed.setOnClickListener(v -> updateForm());
        // Consumes taps so they do not reach the step beneath.
        view.findViewById(R.id.rlMain).setOnClickListener(v -> {
        });
        setViews();
    }

    /**
     * Public and null-guarded so it can be called before onViewCreated has bound the views; in
     * that case it does nothing.
     */
    public void setViews() {
        if (cvUpload == null)
            return;
        cvUpload.setVisibility(documentState == DocumentState.UPLOADING ? View.GONE : View.VISIBLE);
        llUpload.setVisibility(documentState == DocumentState.CAPTURE_IMAGE ? View.VISIBLE : View.GONE);
        rlUploading.setVisibility(documentState == DocumentState.UPLOADING ? View.VISIBLE : View.GONE);
        rlUploadComplete.setVisibility(documentState == DocumentState.UPLOADED ? View.VISIBLE : View.GONE);
        rlProceed.setVisibility(documentState == DocumentState.UPLOADED ? View.VISIBLE : View.GONE);
    }

    /** From UPLOADED goes back to taking the photo; otherwise leaves Back to the activity. */
    @Override
    public boolean backPressed() {
        // Returning true tells the caller the press was consumed; the stored upload response is
        // kept but unreachable until a new upload succeeds.
        if (documentState == DocumentState.UPLOADED) {
            documentState = DocumentState.CAPTURE_IMAGE;
            setViews();
            return true;
        }
        return false;
    }

    @Override
    public void dialogResponse(String mode, String value) {
        // Camera needs only the CAMERA permission; if it is missing, the request is started and
        // onRequestPermissionsResult opens the camera when it is granted.
        if (mode.equalsIgnoreCase("Camera")) {
            if (Utility.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                startCameraActivity();
            } else {
                Utility.getCameraPermission(getActivity());
            }
        } else if (mode.equalsIgnoreCase("Gallery")) {
            // The gallery opens only when both the read and the write helper report true;
            // otherwise a permission request result resumes it later.
            if (Utility.getReadPermission(getActivity()) && Utility.getWritePermission(getActivity())) {
                openGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial or a cancelled request (empty results) stops here, so nothing opens.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        switch (requestCode) {
            // Read and write can be granted by separate requests, so each branch checks the other
            // permission before opening the gallery.
            case AppConstants.Request_Read_External_Storage:
                if (Utility.getWritePermission(getActivity()))
                    openGallery();
                break;
            case AppConstants.Request_Write_External_Storage:
                if (Utility.getReadPermission(getActivity()))
                    openGallery();
                break;
            case AppConstants.Request_Camera:
                startCameraActivity();
                break;
        }
    }

    public void startCameraActivity() {
        // The file name is fixed, so each capture overwrites the previous one in the app's own
        // pictures directory.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_image.jpg");
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        mImageUri = FileProvider.getUriForFile(getActivity(), "com.finnsys.slidingmenu", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both extras ask the camera app for the front camera.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        // With EXTRA_OUTPUT set, the image is written to mImageUri, which is why onActivityResult
        // reads the bitmap from that URI rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, AppConstants.Action_Camera);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.Action_Gallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the state and views unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        Bitmap bitmap = null;
        // The request code picks the source: the saved camera URI, or the URI in the gallery
        // result; a null bitmap from either is ignored.
        if (requestCode == AppConstants.Action_Camera)
            bitmap = Utility.getBitmapFromUri(getContext(), mImageUri);
        else if (requestCode == AppConstants.Action_Gallery && data != null)
            bitmap = Utility.getBitmapFromUri(getContext(), data.getData());
        if (bitmap != null)
            setImage(bitmap);
    }

    private void setImage(Bitmap bitmap) {
        try {
            // Utility.getResizedBitmap is called with 900 before writing, so the file that is
            // uploaded and the preview are the resized image.
            bitmap = Utility.getResizedBitmap(bitmap, 900);
            File file = new File(getActivity().getCacheDir(), "user_photo.jpg");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The JPEG is written at quality 100, then copied to the cache file, which is
            // overwritten on each new photo.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
            imgUploadCompleted.setImageBitmap(bitmap);
            MultipartBody.Part photo = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpg"), file));
            // The state moves to UPLOADING before the request starts, so the spinner shows while
            // the call runs.
            documentState = DocumentState.UPLOADING;
            setViews();
            uploadDocument(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadDocument(MultipartBody.Part photo) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // Sent as a second form part named "ttl" beside the "file" part, with the fixed text
            // "3 years".
            MultipartBody.Part ttl = MultipartBody.Part.createFormData("ttl", null, RequestBody.create(MediaType.parse("text/plain"), "3 years"));
            RestClient.uploadDocument(SessionUtil.getValueForKey(getActivity(), "authorization_token"), photo, ttl, new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                    if (getActivity() == null)
                        return;
                    // Success needs both a body and a file in it; anything else shows a generic
                    // error and returns to CAPTURE_IMAGE so a new photo can be taken.
                    if (response.body() != null && response.body().getFile() != null) {
                        uploadDocumentResponse = response.body();
                        documentState = DocumentState.UPLOADED;
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        documentState = DocumentState.CAPTURE_IMAGE;
                    }
                    setViews();
                }

                @Override
                public void onFailure(Call<UploadDocumentResponse> call, Throwable t) {
                    if (getActivity() == null)
                        return;
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    documentState = DocumentState.CAPTURE_IMAGE;
                    setViews();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    private void updateForm() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // Read once and captured as final so the callback stores the same URL that was sent.
            final String photoUrl = uploadDocumentResponse.getFile().getDirectURL();
            UpdateFormRequest<UserPhotoFormData> request = new UpdateFormRequest<>();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            // The same "photograph" type is set on both the request and its data object.
            request.setSave("formData");
            request.setType("photograph");
            UserPhotoFormData data = new UserPhotoFormData();
            data.setPhotoImageUrl(photoUrl);
            data.setType("photograph");
            request.setData(data);
            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null)
                        return;
                    if (response.body() != null) {
                        // Only a non-empty object in the body moves on; an empty one leaves the
                        // step as it is without any message.
                        if (!TextUtils.isEmpty(response.body().getObject())) {
                            // Stored before the video fragment is added so it is already set when
                            // that step starts.
                            VideoKYCActivity.userPhotoImageURL = photoUrl;
                            // add rather than replace keeps this fragment beneath, and
                            // addToBackStack lets Back return to it.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fragment_container, VideoKycFragment.newInstance(VideoKycFragment.DocumentState.CAPTURE_VIDEO))
                                    .addToBackStack(VideoKycFragment.class.getName())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                        }
                    } else if (response.errorBody() != null) {
                        try {
                            // Reads error.details[0].message from the error body; a missing part
                            // or unreadable body throws and falls to the generic error dialog.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            DialogUtil.showDialog(getActivity(), "", jsonObject.getJSONObject("error").optJSONArray("details").optJSONObject(0).optString("message"));
                        } catch (Exception e) {
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.generic_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as onResume, so the progress bar shows step four and the state bar is visible whether
     * the fragment becomes visible by the lifecycle or by the activity's visibility callback.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        super.onResume();
    }
}
