/*
 * Lets the user capture or pick a signature image, uploads it, and then submits the uploaded
 * file's URL in a form update before opening the next KYC step. Taps on the upload area or the
 * change link open a photo dialog. Its answer reaches dialogResponse, which starts the camera or
 * gallery once permissions pass, and onRequestPermissionsResult resumes the same path after a
 * grant. onActivityResult decodes the chosen image and hands it to setImage, which compresses,
 * caches and uploads it. The shared documentState field drives setViews, and each upload outcome
 * moves it to UPLOADED or back to CAPTURE_IMAGE. The proceed button, shown only in UPLOADED, calls
 * updateForm, which reads the uploadDocumentResponse stored by a successful upload.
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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenvora.finnsys.model.request.SignatureFormData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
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

public class SignatureFragment extends Fragment implements IFragmentBackPressedListener, IDialogCallback,
        IFragmentVisibleListener {
    private CardView cvUpload;
    private LinearLayout llUpload, llConsent;
    private RelativeLayout rlUploadComplete, rlUploading, rlProceed;
    private ImageView imgUploadCompleted;
    private TextView tvChangeDocument, tvProceed;
    private ProgressBar progressBar;
    private Uri mImageUri;
    /**
     * Starts at CAPTURE_IMAGE, so a fresh fragment shows the upload prompt; each assignment in
     * this class is paired with setViews or direct visibility changes so the panels match it.
     */
    private DocumentState documentState = DocumentState.CAPTURE_IMAGE;
    /**
     * Set only in the successful upload callback, in the same step that moves documentState to
     * UPLOADED, so it is non-null whenever the proceed button is visible.
     */
    private UploadDocumentResponse uploadDocumentResponse;

    public static SignatureFragment newInstance() {
        return new SignatureFragment();
    }

    public SignatureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either flag selects the common layout; both layouts must contain every view id that init
        // looks up.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_signature, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_signature, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Binds views through getView(), so it can only run once the view exists, which is why
     * onViewCreated calls it. Ending with setViews makes the first frame reflect documentState.
     */
    private void init() {
        cvUpload = getView().findViewById(R.id.cvUpload);
        llUpload = getView().findViewById(R.id.llUpload);
        rlUploadComplete = getView().findViewById(R.id.rlUploadComplete);
        imgUploadCompleted = getView().findViewById(R.id.imgUploadCompleted);
        tvChangeDocument = getView().findViewById(R.id.tvChangeDocument);
        rlUploading = getView().findViewById(R.id.rlUploading);
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        tvProceed = getView().findViewById(R.id.tvProceed);
        llConsent = getView().findViewById(R.id.llConsent);
        tvChangeDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choice comes back through dialogResponse because this fragment is
                // passed as the IDialogCallback.
                DialogUtil.dialogTakePhoto(getActivity(), "Image", SignatureFragment.this);
            }
        });

        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same entry point as the change link, so the first capture and any later
                // replacement share one flow.
                DialogUtil.dialogTakePhoto(getActivity(), "Image", SignatureFragment.this);
            }
        });

        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only in UPLOADED, the one state where rlProceed is shown.
                updateForm();
            }
        });
        setViews();

        // An empty listener makes the root clickable, so taps on blank areas stop here instead of
        // reaching views behind this fragment in its container.
        getView().findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing to consume the click in this rl
            }
        });
    }

    /**
     * Public and null-guarded on cvUpload, so a call made before init binds the views does
     * nothing. It hides everything first, then reveals one set: CAPTURE_IMAGE shows the card with
     * the upload prompt, UPLOADING only the progress panel, and UPLOADED the card with the preview
     * and proceed button.
     */
    public void setViews() {
        if (cvUpload != null) {
            setViewsToDefaultState();
            switch (documentState) {
                case CAPTURE_IMAGE:
                    cvUpload.setVisibility(View.VISIBLE);
                    llUpload.setVisibility(View.VISIBLE);
                    break;
                case UPLOADING:
                    rlUploading.setVisibility(View.VISIBLE);
                    break;
                case UPLOADED:
                    cvUpload.setVisibility(View.VISIBLE);
                    rlUploadComplete.setVisibility(View.VISIBLE);
                    rlProceed.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Also resets the proceed label, so any state starts from the same base before setViews adds
     * its own panels.
     */
    private void setViewsToDefaultState() {
        cvUpload.setVisibility(View.GONE);
        llUpload.setVisibility(View.GONE);
        rlUploadComplete.setVisibility(View.GONE);
        rlUploading.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        tvProceed.setText("PROCEED");
    }

    /**
     * Returning true tells the host the press was used here. From UPLOADED it goes back to the
     * capture prompt without clearing uploadDocumentResponse. In any other state all panels are
     * left hidden and false is returned, so the host handles the press.
     */
    @Override
    public boolean backPressed() {
        setViewsToDefaultState();
        if (documentState == DocumentState.UPLOADED) {
            cvUpload.setVisibility(View.VISIBLE);
            llUpload.setVisibility(View.VISIBLE);
            documentState = DocumentState.CAPTURE_IMAGE;
            return true;
        }
        return false;
    }


    /**
     * The mode is matched without regard to case, and value is not read. The camera needs one
     * permission; if it is missing, the request result arrives in onRequestPermissionsResult under
     * AppConstants.Request_Camera. For the gallery, the read check runs first and the write check
     * only if it passed, and a false from either leaves the gallery closed.
     */
    @Override
    public void dialogResponse(String mode, String value) {
        if (mode.equalsIgnoreCase("Camera")) {
            if (Utility.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                startCameraActivity();
            } else {
                Utility.getCameraPermission(getActivity());
            }
        } else if (mode.equalsIgnoreCase("Gallery")) {
            if (Utility.getReadPermission(getActivity())) {
                if (Utility.getWritePermission(getActivity())) {
                    openGallery();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppConstants.Request_Read_External_Storage:
                // Only the first grant result is checked. After a grant under
                // Request_Read_External_Storage the write check must still pass, and under
                // Request_Write_External_Storage the read check, before the gallery opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.getWritePermission(getActivity())) {
                        openGallery();
                    }
                }
                break;
            case AppConstants.Request_Write_External_Storage:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.getReadPermission(getActivity())) {
                        openGallery();
                    }
                }
                break;
            // The camera needs no second check, so one grant is enough to start it.
            case AppConstants.Request_Camera:// For Camera Permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                }
                break;
        }
    }


    /**
     * The capture target is a fixed file in the app's external pictures folder, so each new photo
     * overwrites the last. The URI is kept in mImageUri because, with EXTRA_OUTPUT set, the camera
     * writes to that URI, and onActivityResult reads the image back from it rather than from the
     * result intent.
     */
    public void startCameraActivity() {
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_image.jpg");
        String authority = "com.finnsys.slidingmenu";
        mImageUri = FileProvider.getUriForFile(getActivity(), authority, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, AppConstants.Action_Camera);
    }

    /**
     * Wrapping the pick intent in a chooser lets the user select which app supplies the image; the
     * result returns under Action_Gallery.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.Action_Gallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. Action_Camera is the camera request and Action_Gallery the
        // gallery request, as sent above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppConstants.Action_Camera:
                    // Reads the photo the camera wrote to mImageUri; if decoding yields null,
                    // nothing is uploaded and the state stays unchanged.
                    Bitmap photo = Utility.getBitmapFromUri(getContext(), mImageUri);
                    if (photo != null) {
                        setImage(photo);
                    }
                    break;
                case AppConstants.Action_Gallery:
                    if (data != null) {
                        // The picked image's content URI comes back in the result intent's data.
                        Uri filePath = data.getData();
                        Bitmap bitmap = Utility.getBitmapFromUri(getContext(), filePath);
                        setImage(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Takes the decoded image through resizing with a limit of 900, JPEG compression at quality
     * 100, a Base64 copy saved to the session, a cache file write, and a multipart upload. Any
     * exception in these steps shows the generic error before documentState has changed, so the
     * previous panels stay.
     */
    private void setImage(Bitmap bitmap) {
        try {
            bitmap = Utility.getResizedBitmap(bitmap, 900);
            File imageFile = new File(getActivity().getCacheDir(), "pan_image.jpg");
            imageFile.createNewFile();

            final RequestBody requestBody;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();
            // Stores exactly the bytes that are uploaded, Base64 encoded, under the
            // signature_image session key.
            SessionUtil.saveValueForKey(getActivity(), "signature_image", Base64.encodeToString(bitmapData, Base64.DEFAULT));

            // The file must be fully written and closed before the request body is built, because
            // an OkHttp body created from a File reads it only when the request is sent.
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            requestBody = RequestBody.create(MediaType.parse("image/jpg"), imageFile);
            // The part is named file and carries the cache file's name, with the body created just
            // above.
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", imageFile.getName(), requestBody);
            // Switching to UPLOADING before the call shows the progress panel while the request is
            // in flight.
            documentState = DocumentState.UPLOADING;
            setViews();
            uploadDocument(imagePart);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
        // The preview is set even when the try block failed after resizing, but imgUploadCompleted
        // only becomes visible in the UPLOADED state.
        if (bitmap != null) {
            imgUploadCompleted.setImageBitmap(bitmap);
        }
    }

    /**
     * Sends the image part plus a second plain-text form part named ttl, authorised by the
     * session's authorization_token. Both callbacks check getActivity() so no toast or view change
     * runs after the fragment is detached. Without a connection, it returns to CAPTURE_IMAGE at
     * once, replacing the uploading panel shown by setImage.
     */
    private void uploadDocument(MultipartBody.Part imagePart) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RestClient.uploadDocument(SessionUtil.getValueForKey(getActivity(), "authorization_token"), imagePart, MultipartBody.Part.createFormData("ttl", null, RequestBody.create(MediaType.parse("text/plain"), "3 years")), new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                    if (getActivity() != null) {
                        // Retrofit gives a null body for non-success HTTP codes, so server errors
                        // take the else branch and go back to the capture prompt.
                        if (response.body() != null) {
                            uploadDocumentResponse = response.body();
                            documentState = DocumentState.UPLOADED;
                            setViews();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            documentState = DocumentState.CAPTURE_IMAGE;
                            setViews();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadDocumentResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        documentState = DocumentState.CAPTURE_IMAGE;
                        setViews();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
            documentState = DocumentState.CAPTURE_IMAGE;
            setViews();
        }
    }

    /**
     * Builds a form update typed signature with save set to formData, merchant and investor ids
     * from the session, and data carrying consent "true" plus the uploaded image's direct URL. A
     * blocking progress dialog is shown only when online and is dismissed first in both callbacks.
     * When the response object string is non-empty, the photo step fragment is opened; a body with
     * an empty object changes nothing on screen.
     */
    private void updateForm() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest updateFormRequest = new UpdateFormRequest();
            updateFormRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            updateFormRequest.setSave("formData");
            updateFormRequest.setType("signature");
            SignatureFormData signatureFormData = new SignatureFormData();
            signatureFormData.setConsent("true");
            // Depends on uploadDocumentResponse from the successful upload callback; it is only
            // reached from the proceed button, which is visible only after that callback.
            signatureFormData.setSignatureImageUrl(uploadDocumentResponse.getFile().getDirectURL());
            signatureFormData.setType("signature");
            updateFormRequest.setData(signatureFormData);
            updateFormRequest.setArn(Config.getArn(getActivity()));
            updateFormRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), updateFormRequest, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    // Dismissed before the activity check, so the dialog is closed even if the
                    // fragment was detached meanwhile.
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            if (!TextUtils.isEmpty(response.body().getObject())) {
                                UserPhotoKYCFragment userPhotoKYCFragment = UserPhotoKYCFragment.newInstance();
                                // Uses add rather than replace, so this fragment stays underneath,
                                // and the back stack entry lets back return to it.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.fragment_container, userPhotoKYCFragment)
                                        .addToBackStack(UserPhotoKYCFragment.class.getName())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commit();
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                // Expects {"error":{"details":[{"message":...}]}}. Any other shape
                                // throws and lands in the catch, which shows the generic error.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                DialogUtil.showDialog(getActivity(), "", jObjError.getJSONObject("error").optJSONArray("details").optJSONObject(0).optString("message"));
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drives setViews: CAPTURE_IMAGE waits for an image, UPLOADING covers the request in flight,
     * and UPLOADED holds a stored upload result.
     */
    public enum DocumentState {
        CAPTURE_IMAGE, UPLOADING, UPLOADED
    }

    /**
     * The cast requires the host activity to be VideoKYCActivity; marking step three keeps the
     * progress bar in step both when shown by the host and on resume.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
    }

    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        super.onResume();
    }
}
