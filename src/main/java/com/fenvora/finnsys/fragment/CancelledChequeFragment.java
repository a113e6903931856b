/*
 * Runs a bank-account check as step three of VideoKYCActivity's progress bar, in five steps. The
 * user takes or picks a cheque photo, which is uploaded. An auto-recognition call then pre-fills
 * the account number and IFSC. The user confirms those and the form is saved, which starts a penny
 * transfer. The user then types the amount received, and a match opens KYCDetailsFragment. The
 * field documentState holds the current step: each success callback advances it and calls
 * setViews, which redraws the panels from that state alone. backPressed steps backwards.
 * Permission results and activity results lead back into setImage, which starts the upload.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.fenvora.finnsys.model.request.CancelledChequeFormData;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.CancelledChequeExecuteResponse;
import com.fenvora.finnsys.model.response.PennyTransferExecuteResponse;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.fenvora.finnsys.model.response.VerifyBankAccountExecuteResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callbacks run the flow. backPressed lets the caller consume a back press while an earlier
 * step exists. dialogResponse receives the photo-source choice from DialogUtil.dialogTakePhoto,
 * which is given this fragment as its callback. onClick handles the single proceed button for
 * every step.
 */
public class CancelledChequeFragment extends Fragment implements IFragmentBackPressedListener, IDialogCallback, IFragmentVisibleListener, View.OnClickListener {

    /**
     * Set only by a successful upload, in the same callback that moves to UPLOADED. execute reads
     * its direct URL and is reached only from UPLOADED, so it is non-null whenever execute runs.
     */
    private UploadDocumentResponse uploadDocumentResponse;
    private CardView cvUpload;
    private LinearLayout llUpload;
    private RelativeLayout rlUploadComplete;
    private ImageView imgUploadCompleted;
    private TextView tvChangeDocument;
    private RelativeLayout rlForm;
    private RelativeLayout rlForm2;
    private ImageView imgUploaded;
    private ImageView imgDelete;
    private TextInputLayout inputAccountNumber;
    private TextInputLayout inputIfscCode;
    private TextInputLayout inputAmount;
    private RelativeLayout rlUploading;
    private RelativeLayout rlProceed;
    private TextView tvProceed;
    private ProgressBar progressBar;
    /**
     * Decides which panels setViews shows and what the proceed button does. It starts at
     * CAPTURE_IMAGE. init calls setViews, so a rebuilt view shows whatever step this field holds.
     */
    private DocumentState documentState = DocumentState.CAPTURE_IMAGE;
    /**
     * Content URI the camera app writes into, through EXTRA_OUTPUT. onActivityResult reads the
     * photo back from here, because for Action_Camera it does not use the result intent's data.
     */
    private Uri mImageUri;
    /**
     * Reference returned by pennyTransfer. It is null until a transfer response carries a
     * reference id and an audit-trail value. A non-null value is the only way into PENNY_TRANSFER,
     * and verifyBankAccount sends it together with the typed amount.
     */
    private String signzyId = null;

    /**
     * Steps in flow order. UPLOADING lasts only while the upload request is in flight. EXECUTED
     * means recognition has filled the account fields. PENNY_TRANSFER means a transfer has started
     * and the received amount is awaited.
     */
    public enum DocumentState {
        CAPTURE_IMAGE,
        UPLOADING,
        UPLOADED,
        EXECUTED,
        PENNY_TRANSFER
    }

    public static CancelledChequeFragment newInstance() {
        return new CancelledChequeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Config flags pick one of two layouts. Both must contain every id that init looks up,
        // because init calls setOnClickListener on several of them without null checks and would
        // throw.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_cancelled_cheque, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_cancelled_cheque, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because getView() returns the inflated view
        // only after onCreateView has returned it.
        init();
    }

    private void init() {
        cvUpload = getView().findViewById(R.id.cvUpload);
        llUpload = getView().findViewById(R.id.llUpload);
        rlUploadComplete = getView().findViewById(R.id.rlUploadComplete);
        imgUploadCompleted = getView().findViewById(R.id.imgUploadCompleted);
        tvChangeDocument = getView().findViewById(R.id.tvChangeDocument);
        rlForm = getView().findViewById(R.id.rlForm);
        rlForm2 = getView().findViewById(R.id.rlForm2);
        imgUploaded = getView().findViewById(R.id.imgUploaded);
        imgDelete = getView().findViewById(R.id.imgDelete);
        inputAccountNumber = getView().findViewById(R.id.inputAccountNumber);
        inputIfscCode = getView().findViewById(R.id.inputIfscCode);
        inputAmount = getView().findViewById(R.id.inputAmount);
        rlUploading = getView().findViewById(R.id.rlUploading);
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        tvProceed = getView().findViewById(R.id.tvProceed);

        // The "change document" link and the empty upload area below open the same Camera/Gallery
        // dialog. Its answer comes back through dialogResponse.
        tvChangeDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialogTakePhoto(getActivity(), "Image", CancelledChequeFragment.this);
            }
        });

        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialogTakePhoto(getActivity(), "Image", CancelledChequeFragment.this);
            }
        });

        // The proceed button goes to this fragment's onClick, which picks the action from
        // documentState.
        rlProceed.setOnClickListener(this);

        // Consumes clicks so they don't reach views underneath
        getView().findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Called last so the panels match documentState once every view is bound.
        setViews();
    }

    /**
     * The cvUpload null check skips work when this public method runs before init has bound the
     * views. Every panel is hidden first, then only the current step's panels are shown. For
     * example, UPLOADING shows just rlUploading, and the upload card stays hidden.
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
                case EXECUTED:
                    cvUpload.setVisibility(View.VISIBLE);
                    rlForm.setVisibility(View.VISIBLE);
                    rlProceed.setVisibility(View.VISIBLE);
                    tvProceed.setText("VERIFY & PROCEED");
                    break;
                case PENNY_TRANSFER:
                    cvUpload.setVisibility(View.VISIBLE);
                    rlForm2.setVisibility(View.VISIBLE);
                    rlProceed.setVisibility(View.VISIBLE);
                    tvProceed.setText("VERIFY & PROCEED");
                    break;
            }
        }
    }

    /**
     * Hides every panel and resets the button text to PROCEED. The EXECUTED and PENNY_TRANSFER
     * branches of setViews then change the text to "VERIFY & PROCEED".
     */
    private void setViewsToDefaultState() {
        cvUpload.setVisibility(View.GONE);
        llUpload.setVisibility(View.GONE);
        rlUploadComplete.setVisibility(View.GONE);
        rlForm.setVisibility(View.GONE);
        rlForm2.setVisibility(View.GONE);
        rlUploading.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        tvProceed.setText("PROCEED");
    }

    @Override
    public void onClick(View view) {
        // CAPTURE_IMAGE and UPLOADING have no case, and setViews hides the button in those states
        // anyway. In EXECUTED, a valid form leads to updateForm, which chains into pennyTransfer
        // when it succeeds. In PENNY_TRANSFER, a non-empty amount leads to verifyBankAccount.
        switch (documentState) {
            case UPLOADED:
                execute();
                break;
            case EXECUTED:
                if(isValidForm()) {
                    updateForm();
                }
                break;
            case PENNY_TRANSFER:
                if(isValidAmount()) {
                    verifyBankAccount();
                }
                break;
        }
    }

    /**
     * Returns true when it stepped back one stage and false in CAPTURE_IMAGE or UPLOADING, which
     * leaves the back press to the caller. The panels are set directly here to match what setViews
     * would show for the target state. The typed form text is not cleared. After PENNY_TRANSFER
     * becomes UPLOADED, the next proceed runs recognition again, and then the save and the
     * transfer.
     */
    @Override
    public boolean backPressed() {
        setViewsToDefaultState();
        switch (documentState) {
            case UPLOADED:
                cvUpload.setVisibility(View.VISIBLE);
                llUpload.setVisibility(View.VISIBLE);
                documentState = DocumentState.CAPTURE_IMAGE;
                return true;
            case EXECUTED:
            case PENNY_TRANSFER:
                cvUpload.setVisibility(View.VISIBLE);
                rlUploadComplete.setVisibility(View.VISIBLE);
                rlProceed.setVisibility(View.VISIBLE);
                documentState = DocumentState.UPLOADED;
                return true;
        }
        return false;
    }

    /**
     * The response string is compared with "Camera" and "Gallery" ignoring case, and other values
     * do nothing. If the camera permission is missing it is requested, and
     * onRequestPermissionsResult resumes with startCameraActivity. For the gallery, openGallery
     * runs only when both storage checks return true.
     */
    @Override
    public void dialogResponse(String response, String value) {
        if (response.equalsIgnoreCase("Camera")) {
            if (Utility.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                startCameraActivity();
            } else {
                Utility.getCameraPermission(getActivity());
            }
        } else if (response.equalsIgnoreCase("Gallery")) {
            if (Utility.getWritePermission(getActivity())) {
                if (Utility.getReadPermission(getActivity())) {
                    openGallery();
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. An empty grantResults array, as from a cancelled
     * request, is ignored. Each storage case checks the other storage permission before opening
     * the gallery, so the gallery opens only once both are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case AppConstants.Request_Read_External_Storage:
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

            case AppConstants.Request_Camera:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                }
                break;
        }
    }

    public void startCameraActivity() {
        // The same file name is used on every capture, so each new photo overwrites the previous
        // one in the app's external pictures folder.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_image.jpg");
        // The camera app runs in another process, so it gets a FileProvider content URI rather
        // than a file path. FileProvider.getUriForFile throws if this authority does not match a
        // provider the app declares.
        mImageUri = FileProvider.getUriForFile(getActivity(), "com.finnsys.slidingmenu", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, AppConstants.Action_Camera);
    }

    /**
     * ACTION_PICK on external images, wrapped in a chooser. The picked image comes back in
     * onActivityResult as data.getData().
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,
                "Select File"), AppConstants.Action_Gallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored and
        // documentState stays where it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppConstants.Action_Camera:
                    // EXTRA_OUTPUT was set, so the image is read from mImageUri rather than from
                    // data. A null bitmap stops here without changing state.
                    bitmap = Utility.getBitmapFromUri(getContext(), mImageUri);
                    if (bitmap != null)
                        setImage(bitmap);
                    break;
                case AppConstants.Action_Gallery:
                    if (data != null) {
                        Uri selectedFileUri = data.getData();
                        bitmap = Utility.getBitmapFromUri(getContext(), selectedFileUri);
                        setImage(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Turns a chosen photo into an upload. The bitmap is passed to Utility.getResizedBitmap with
     * 900, compressed to JPEG at quality 100, and written to a file in the cache directory. That
     * file becomes the multipart part named "file". Any exception is printed and the state stays
     * unchanged, so no upload starts.
     */
    private void setImage(Bitmap bitmap) {
        try {
            bitmap = Utility.getResizedBitmap(bitmap, 900);
            File file = new File(getActivity().getCacheDir(), "pan_image.jpg");
            // createNewFile returns false when the file already exists. The FileOutputStream below
            // truncates it anyway, so the earlier image is replaced.
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/jpg"), file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            // UPLOADING is set before the request so that rlUploading is visible while the request
            // runs.
            documentState = DocumentState.UPLOADING;
            setViews();
            uploadDocument(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so both previews update even if writing or uploading threw. They
        // show the resized bitmap whenever resizing succeeded.
        if (bitmap != null) {
            imgUploadCompleted.setImageBitmap(bitmap);
            imgUploaded.setImageBitmap(bitmap);
        }
    }

    /**
     * Uploads the image part with the saved authorization_token. Success with a body stores the
     * response and moves to UPLOADED. A missing body, a network failure, or no connection shows a
     * toast and returns to CAPTURE_IMAGE. If the fragment has been detached by the time a callback
     * arrives, nothing changes and the state stays UPLOADING.
     */
    private void uploadDocument(MultipartBody.Part file) {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            String authToken = SessionUtil.getValueForKey(getActivity(), "authorization_token");
            String ttl = "3 years";
            // The null filename makes "ttl" a plain text form field, sent with the value "3 years"
            // next to the file part.
            MultipartBody.Part ttlPart = MultipartBody.Part.createFormData("ttl", null, RequestBody.create(MediaType.parse("text/plain"), ttl));
            RestClient.uploadDocument(authToken, file, ttlPart, new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                    // Retrofit gives a null body for non-2xx responses, so server errors also take
                    // the error branch below.
                    if(getActivity() != null && response.body() != null) {
                        uploadDocumentResponse = response.body();

                        documentState = DocumentState.UPLOADED;
                        setViews();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        documentState = DocumentState.CAPTURE_IMAGE;
                        setViews();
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
     * Asks the server to recognise the uploaded cheque. The request names service "identity", type
     * "cheque" and task "autoRecognition", and lists the one uploaded image URL. A result with
     * name, account number and IFSC pre-fills the form and moves to EXECUTED. Anything else shows
     * a dialog and stays in UPLOADED, so the user can retry with the same proceed button.
     */
    private void execute() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            DocumentExecuteRequest request = new DocumentExecuteRequest();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));

            DocumentExecuteRequest.InputData inputData = request.getInputData();
            DocumentExecuteRequest.Data data = inputData.getData();

            inputData.setService("identity");
            inputData.setType("cheque");
            inputData.setTask("autoRecognition");

            List<String> images = new ArrayList<>();
            // Not null here, because onClick calls execute only in UPLOADED, which is set only
            // after this response is stored.
            images.add(uploadDocumentResponse.getFile().getDirectURL());
            data.setImages(images);
            data.setProofType("cheque");
            data.setToVerifyData(new Object());
            data.setSearchParam(new HashMap<>());

            inputData.setData(data);
            request.setInputData(inputData);
            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            Utility.showProgressDialog(getActivity());

            RestClient.executeCancelledCheque(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<CancelledChequeExecuteResponse>() {
                @Override
                public void onResponse(Call<CancelledChequeExecuteResponse> call, Response<CancelledChequeExecuteResponse> response) {
                    // The progress dialog is dismissed before the activity check in every
                    // callback, so it is closed even when the fragment has detached.
                    Utility.dismissProgressDialog();
                    if(getActivity() != null) {
                        if(response.body() != null) {
                            CancelledChequeExecuteResponse executeResponse = response.body();

                            // isValidExecuteResponse also requires a recognised name, although
                            // only the account number and IFSC are copied into the form.
                            if(executeResponse.getObject() != null && isValidExecuteResponse(executeResponse.getObject().getResult())) {
                                CancelledChequeExecuteResponse.Result result = executeResponse.getObject().getResult();

                                if(!TextUtils.isEmpty(result.getAccountNumber())) {
                                    inputAccountNumber.getEditText().setText(result.getAccountNumber());
                                }

                                if(!TextUtils.isEmpty(result.getIfsc())) {
                                    inputIfscCode.getEditText().setText(result.getIfsc());
                                }

                                documentState = DocumentState.EXECUTED;
                                setViews();
                            } else {
                                DialogUtil.showDialog(getActivity(), "Error in processing Cancelled Cheque", "We are unable to process your Cancelled Cheque. Please make sure that the image is not blurred and your Name, Account Number, IFSC Code and Mobile Number are clearly visible.");

                                // Hides the progress bar and shows the proceed button again so the
                                // user can retry recognition from this step.
                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            rlProceed.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancelledChequeExecuteResponse> call, Throwable t) {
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
     * Saves the account number and IFSC as typed by the user, which may differ from the recognised
     * values, as formData of type "bankAccount". A non-empty object string in the response means
     * the save worked, and pennyTransfer starts at once with the same field values. A failure
     * leaves the state at EXECUTED, so pressing proceed repeats the save.
     */
    private void updateForm() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest<CancelledChequeFormData> request = new UpdateFormRequest<>();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            request.setSave("formData");
            request.setType("bankAccount");

            CancelledChequeFormData data = new CancelledChequeFormData();
            data.setAccountNumber(inputAccountNumber.getEditText().getText().toString());
            data.setIfsc(inputIfscCode.getEditText().getText().toString());
            request.setData(data);

            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            Utility.showProgressDialog(getActivity());

            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    Utility.dismissProgressDialog();
                    if(getActivity() != null) {
                        if(response.body() != null) {
                            UpdateFormResponse updateFormResponse = response.body();

                            if (!TextUtils.isEmpty(updateFormResponse.getObject())) {
                                pennyTransfer();
                            } else {
                                DialogUtil.showDialog(getActivity(), "Error in processing Bank Details", "We are unable to save your Bank Details. Please try again.");

                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Expects an error body shaped like
                            // {"error":{"details":[{"message":...}]}} and shows the first message.
                            // If any part is missing or is not JSON, the catch block ends the
                            // branch and no dialog is shown.
                            if(response.errorBody() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    JSONObject error = jsonObject.getJSONObject("error");
                                    JSONArray details = error.optJSONArray("details");
                                    JSONObject object = details.optJSONObject(0);
                                    DialogUtil.showDialog(getActivity(), "", object.optString("message"));
                                } catch (Exception e) {}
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
     * Starts a test transfer to the entered account. The request names service "nonRoc", type
     * "bankaccountverifications" and task "bankTransfer", and sends beneficiaryAccount and
     * beneficiaryIFSC read from the form. The state moves to PENNY_TRANSFER only when a reference
     * id comes back. Otherwise it stays EXECUTED, and the next proceed repeats updateForm and then
     * this call.
     */
    private void pennyTransfer() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            DocumentExecuteRequest request = new DocumentExecuteRequest();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));

            DocumentExecuteRequest.InputData inputData = request.getInputData();
            DocumentExecuteRequest.Data data = inputData.getData();

            inputData.setService("nonRoc");
            inputData.setType("bankaccountverifications");
            inputData.setTask("bankTransfer");
            data.setImages(new ArrayList<>());
            data.setToVerifyData(new Object());

            Map<String, String> searchParam = new HashMap<>();
            searchParam.put("beneficiaryAccount", inputAccountNumber.getEditText().getText().toString());
            searchParam.put("beneficiaryIFSC", inputIfscCode.getEditText().getText().toString());
            data.setSearchParam(searchParam);

            inputData.setData(data);
            request.setInputData(inputData);
            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            Utility.showProgressDialog(getActivity());

            RestClient.executePennyTransfer(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<PennyTransferExecuteResponse>() {
                @Override
                public void onResponse(Call<PennyTransferExecuteResponse> call, Response<PennyTransferExecuteResponse> response) {
                    Utility.dismissProgressDialog();
                    if(getActivity() != null) {
                        if(response.body() != null) {
                            PennyTransferExecuteResponse pennyTransferExecuteResponse = response.body();
                            // Cleared before parsing, so an earlier transfer's reference cannot
                            // carry into a failed retry and unlock the amount step.
                            signzyId = null;

                            if (pennyTransferExecuteResponse.getObject() != null && pennyTransferExecuteResponse.getObject().getResult() != null) {
                                PennyTransferExecuteResponse.Result result = pennyTransferExecuteResponse.getObject().getResult();

                                // All three values must be present. For example, a reference id
                                // with a null audit-trail value leaves signzyId null and shows the
                                // error dialog.
                                if (result.getSignzyReferenceId() != null && result.getAuditTrail() != null && result.getAuditTrail().getValue() != null) {
                                    signzyId = result.getSignzyReferenceId();
                                }
                            }

                            if (signzyId != null) {
                                documentState = DocumentState.PENNY_TRANSFER;
                                setViews();
                            } else {
                                DialogUtil.showDialog(getActivity(), "Error initiating Penny Transfer", "We are unable to initiate Penny Transfer. Please try again.");

                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            rlProceed.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PennyTransferExecuteResponse> call, Throwable t) {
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
     * Sends the amount the user typed, unparsed, together with signzyId, using task "verifyAmount"
     * on the same service and type as the transfer. Only a result whose getAmountMatch is true
     * moves on. A mismatch, an empty result or a missing body keeps the state at PENNY_TRANSFER so
     * the amount can be entered again.
     */
    private void verifyBankAccount() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            DocumentExecuteRequest request = new DocumentExecuteRequest();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));

            DocumentExecuteRequest.InputData inputData = request.getInputData();
            DocumentExecuteRequest.Data data = inputData.getData();

            inputData.setService("nonRoc");
            inputData.setType("bankaccountverifications");
            inputData.setTask("verifyAmount");
            data.setImages(new ArrayList<>());
            data.setToVerifyData(new Object());

            Map<String, String> searchParam = new HashMap<>();
            searchParam.put("amount", inputAmount.getEditText().getText().toString());
            searchParam.put("signzyId", signzyId);
            data.setSearchParam(searchParam);

            inputData.setData(data);
            request.setInputData(inputData);
            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            Utility.showProgressDialog(getActivity());

            RestClient.executeVerifyBankAccount(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<VerifyBankAccountExecuteResponse>() {
                @Override
                public void onResponse(Call<VerifyBankAccountExecuteResponse> call, Response<VerifyBankAccountExecuteResponse> response) {
                    Utility.dismissProgressDialog();

                    if(getActivity() != null) {
                        if(response.body() != null) {
                            VerifyBankAccountExecuteResponse verifyBankAccountExecuteResponse = response.body();

                            if(verifyBankAccountExecuteResponse.getObject() != null && verifyBankAccountExecuteResponse.getObject().getResult() != null && verifyBankAccountExecuteResponse.getObject().getResult().getAmountMatch()) {
                                KYCDetailsFragment kycDetailsFragment = KYCDetailsFragment.newInstance();
                                // add rather than replace keeps this fragment underneath the new
                                // one. The back-stack entry is named after KYCDetailsFragment, so
                                // popping it shows this screen again, still in PENNY_TRANSFER.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .add(R.id.fragment_container, kycDetailsFragment)
                                        .addToBackStack(KYCDetailsFragment.class.getName())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commit();
                            } else {
                                DialogUtil.showDialog(getActivity(), "Error in Verifying Bank Account", "We are unable to verify your Bank Account. Please try again.");

                                progressBar.setVisibility(View.GONE);
                                rlProceed.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            rlProceed.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerifyBankAccountExecuteResponse> call, Throwable t) {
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
     * Checks only that each field is non-empty, in order, and stops at the first empty one. With
     * both empty, only the account number message appears. The format of the account number and
     * IFSC is left to the server.
     */
    private boolean isValidForm() {
        if(TextUtils.isEmpty(inputAccountNumber.getEditText().getText().toString())) {
            Toast.makeText(getActivity(), "Account Number is required.", Toast.LENGTH_LONG).show();
            return false;
        }

        if(TextUtils.isEmpty(inputIfscCode.getEditText().getText().toString())) {
            Toast.makeText(getActivity(), "IFSC Code is required.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked, so text such as "1.00" passes unparsed and the server decides
     * whether it matches.
     */
    private boolean isValidAmount() {
        if(TextUtils.isEmpty(inputAmount.getEditText().getText().toString())) {
            Toast.makeText(getActivity(), "Amount is required.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * True only when name, account number and IFSC are all non-empty. An empty string and a null
     * both count as missing under TextUtils.isEmpty.
     */
    private boolean isValidExecuteResponse(CancelledChequeExecuteResponse.Result result) {
        return !TextUtils.isEmpty(result.getName()) && !TextUtils.isEmpty(result.getAccountNumber()) && !TextUtils.isEmpty(result.getIfsc());
    }

    /**
     * Marks state three on the host's progress bar and shows the bar. The cast throws
     * ClassCastException if the host is not a VideoKYCActivity.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        // The same progress-bar update runs on every resume, so it does not depend on
        // onFragmentVisible being called.
        super.onResume();
    }
}
