/*
 * Runs a proof-of-identity step for a PAN card. The user captures or picks an image, which is
 * written to a cache file and uploaded. A "PROCEED" tap then asks the server to auto-recognise the
 * card and fills name, father's name, PAN and date of birth into a form. A "VERIFY & PROCEED" tap
 * validates that form, saves it and adds AddressKYCFragment on top. The documentState field holds
 * the current stage: each step sets it and calls setViews, which hides every panel and shows only
 * that stage's panels, while backPressed steps it back one stage.
 */
package com.fenvora.finnsys.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IDialogCallback;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.POIFormData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.ExecutePOIResponse;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * Implements the back-press, photo-source dialog and visibility callbacks so the host activity can
 * route those events here. onResume and onFragmentVisible cast the host to VideoKYCActivity, so
 * the fragment must be hosted by one.
 */
public class POIFragment extends Fragment implements IFragmentBackPressedListener, IDialogCallback, IFragmentVisibleListener {

    private CardView cvUpload;
    private LinearLayout llUpload;
    private RelativeLayout rlForm,rlUploadComplete,rlUploading,rlProceed;
    private ImageView imgUploaded, imgDelete, imgUploadCompleted;
    private TextInputLayout inputName, inputFathersName, inputPAN, inputDOB;
    private TextView tvChangeDocument,tvProceed;
    /**
     * Starts at CAPTURE_IMAGE, so a new fragment shows only the upload card; every later stage
     * change is written here before setViews or backPressed redraws the panels.
     */
    private DocumentState documentState = DocumentState.CAPTURE_IMAGE;
    private ProgressBar progressBar;
    public static POIFragment newInstance() {
        return new POIFragment();
    }
    /**
     * Content URI handed to the camera as its output target; onActivityResult reads the captured
     * image back from it, so it must still hold the value when the result arrives.
     */
    private Uri mImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The custom layout is used only when both Config flags are false; either layout must
        // define every id that init looks up.
        if(!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.custom_fragment_poi, container, false);
        }else {
            return inflater.inflate(R.layout.fragment_poi, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it calls getView(), which is non-null
        // only after onCreateView has returned the view.
        init();
    }

    /**
     * Binds the views and wires the listeners, then calls setViews so the panels match
     * documentState even when the view is rebuilt while the fragment is already past the first
     * stage.
     */
    private void init() {
        cvUpload = getView().findViewById(R.id.cvUpload);
        llUpload = getView().findViewById(R.id.llUpload);
        rlUploadComplete = getView().findViewById(R.id.rlUploadComplete);
        imgUploadCompleted = getView().findViewById(R.id.imgUploadCompleted);
        tvChangeDocument = getView().findViewById(R.id.tvChangeDocument);
        rlForm = getView().findViewById(R.id.rlForm);
        imgUploaded = getView().findViewById(R.id.imgUploaded);
        imgDelete = getView().findViewById(R.id.imgDelete);
        inputName = getView().findViewById(R.id.inputName);
        inputFathersName = getView().findViewById(R.id.inputFathersName);
        inputPAN = getView().findViewById(R.id.inputPAN);
        inputDOB = getView().findViewById(R.id.inputDOB);
        rlUploading = getView().findViewById(R.id.rlUploading);
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        tvProceed = getView().findViewById(R.id.tvProceed);
        // Both this link and the upload card open the same camera-or-gallery dialog; the user's
        // choice comes back through dialogResponse.
        tvChangeDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dialogTakePhoto(getActivity(),"Image", POIFragment.this);
            }
        });
        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dialogTakePhoto(getActivity(),"Image", POIFragment.this);
            }
        });
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label doubles as the stage flag. setViewsToDefaultState resets it
                // to "PROCEED", and only the EXECUTED case in setViews changes it. So "PROCEED"
                // runs recognition, and any other label validates and saves the form.
                if(tvProceed.getText().toString().equalsIgnoreCase("PROCEED")) {
                    execute();
                }else {
                    if (isValidForm())
                        updateForm();
                }
            }
        });
        // A clickable background consumes taps, so touches on empty space do not fall through to
        // whatever lies beneath this fragment in the container.
        getView().findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });
        setViews();
    }

    /**
     * Makes the DOB field untypeable and opens a DatePickerDialog instead. The dialog starts on
     * the date already in the field, parsed with VideoKYCActivity.dateFormat, or on today when the
     * field is empty or does not parse.
     */
    private void setDatePicker(final TextInputLayout inputDOB) {

        inputDOB.getEditText().setInputType(InputType.TYPE_NULL);
        Calendar calendar = Calendar.getInstance();
        if(!TextUtils.isEmpty(inputDOB.getEditText().getText().toString())) {
            Date date = DateUtils.getDateFromString(inputDOB.getEditText().getText().toString(), VideoKYCActivity.dateFormat);
            if (date != null) {
                calendar.setTimeInMillis(date.getTime());
            }
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {


                // DatePicker reports month zero-based (January is 0); it is passed unchanged to
                // DateUtils.getDate, and the result is written back in the same dateFormat the
                // field is parsed with.
                Calendar dt = DateUtils.getDate(year, month, day);
                inputDOB.getEditText().setText(DateUtils.getFormattedDate(dt.getTimeInMillis(), VideoKYCActivity.dateFormat));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The latest selectable day is today, so no future birth date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        inputDOB.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

        // A tap on an unfocused, focusable field only takes focus and does not fire the click
        // listener. This focus listener makes that first tap open the dialog too.
        inputDOB.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    datePickerDialog.show();
            }
        });

    }

    /**
     * Returns early while cvUpload is null, that is before init has bound the views, so it is
     * harmless to call early. Example: in UPLOADED it shows the upload card, the completed preview
     * and the proceed button labelled "PROCEED".
     */
    public void setViews() {
        if(cvUpload == null)
            return;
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
        }
    }

    /**
     * setViews and backPressed both start from this state, so no panel left over from the previous
     * stage stays visible.
     */
    private void setViewsToDefaultState() {
        cvUpload.setVisibility(View.GONE);
        llUpload.setVisibility(View.GONE);
        rlUploadComplete.setVisibility(View.GONE);
        rlForm.setVisibility(View.GONE);
        rlUploading.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        tvProceed.setText("PROCEED");
    }

    @Override
    public boolean backPressed() {
        setViewsToDefaultState();
        switch (documentState) {
            case CAPTURE_IMAGE:
            case UPLOADING:
                return false;
            case UPLOADED:
                cvUpload.setVisibility(View.VISIBLE);
                llUpload.setVisibility(View.VISIBLE);
                documentState = DocumentState.CAPTURE_IMAGE;
                return true;
            case EXECUTED:
                cvUpload.setVisibility(View.VISIBLE);
                rlUploadComplete.setVisibility(View.VISIBLE);
                rlProceed.setVisibility(View.VISIBLE);
                // uploadDocumentResponse and the form text are kept, so tapping PROCEED again
                // reruns recognition on the same uploaded image.
                documentState = DocumentState.UPLOADED;
                return true;
        }
        return false;
    }

    @Override
    public void dialogResponse(String mode, String path) {
        if (mode.equalsIgnoreCase("Camera")) {
            if (Utility.hasPermission(getActivity(),android.Manifest.permission.CAMERA)) {
                startCameraActivity();
            }
            else {
                Utility.getCameraPermission(getActivity());
            }
        } else if (mode.equalsIgnoreCase("Gallery")) {
            if (Utility.getWritePermission(getActivity()) && Utility.getReadPermission(getActivity())){
                openGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A read grant opens the gallery only if the write check also passes, and a write grant
        // only if the read check passes. The picker therefore opens once both are held, whichever
        // grant arrives last.
        switch (requestCode) {
            case AppConstants.Request_Camera:
                // Only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	 startCameraActivity();
                }
                return;
            case AppConstants.Request_Read_External_Storage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(Utility.getWritePermission(getActivity())) {
                        openGallery();
                    }
                }
                break;
            case AppConstants.Request_Write_External_Storage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(Utility.getReadPermission(getActivity())) {
                        openGallery();
                    }
                }
                break;
        }
    }

    public void startCameraActivity() {
        // Every capture goes to app_image.jpg in the app's external Pictures directory, so each
        // new capture overwrites the last one. FileProvider turns the file into a content URI the
        // camera app can write to; the authority must match a FileProvider declared in the app
        // manifest.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_image.jpg");
        mImageUri = FileProvider.getUriForFile(getActivity(), "com.finnsys.slidingmenu", file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        // Action_Camera marks a camera capture in onActivityResult.
        startActivityForResult(cameraIntent, AppConstants.Action_Camera);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Action_Gallery marks a gallery pick in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.Action_Gallery);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled capture or pick leaves documentState and the
        // panels as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.Action_Camera:
                    // The camera result is read from mImageUri and not from data, because with
                    // EXTRA_OUTPUT the camera writes to that file and usually returns no data.
                    Bitmap bitmap = Utility.getBitmapFromUri(getContext(), mImageUri);
                    if (bitmap != null)
                        setImage(bitmap);
                    break;
                case AppConstants.Action_Gallery:
                    if (data != null) {
                        Uri imageUri = data.getData();
                        Bitmap selectedImage = Utility.getBitmapFromUri(getContext(), imageUri);
                        setImage(selectedImage);
                    }
                    break;
            }
        }
    }

    /**
     * Passes the image through Utility.getResizedBitmap with 900, then writes it as JPEG at
     * quality 100 to pan_image.jpg in the cache directory, replacing any earlier file. The file is
     * sent as a multipart part named "file" with type image/jpg. The bitmap is shown in both
     * preview views afterwards whenever it is non-null, even if the block above threw.
     */
    private void setImage(Bitmap bitmap) {
        try {
            bitmap = Utility.getResizedBitmap(bitmap, 900);
            File file = new File(getActivity().getCacheDir(), "pan_image.jpg");
            file.createNewFile();
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);


            fos.flush();
            fos.close();
            // The request body streams from the file on disk, so the bytes must be flushed and the
            // stream closed before the upload starts.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
            MultipartBody.Part photo = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            // The stage is set to UPLOADING and the views redrawn before the network call, so only
            // the uploading panel shows while it runs. uploadDocument's callbacks then move the
            // stage to UPLOADED or back to CAPTURE_IMAGE.
            documentState = DocumentState.UPLOADING;
            setViews();
            uploadDocument(photo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }

        if (bitmap != null) {
            imgUploadCompleted.setImageBitmap(bitmap);
            imgUploaded.setImageBitmap(bitmap);
        }
    }

    /**
     * Sends the image with the session's authorization token and a "ttl" part holding "3 years". A
     * non-null body is stored, because execute later reads the file's direct URL from it, and the
     * stage moves to UPLOADED. A null body, which Retrofit returns for non-2xx responses, a
     * network failure or no connection shows a toast and resets to CAPTURE_IMAGE.
     */
    private void uploadDocument(MultipartBody.Part photo) {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            String token = SessionUtil.getValueForKey(getActivity(), "authorization_token");
            MultipartBody.Part ttl = MultipartBody.Part.createFormData("ttl", null, RequestBody.create(MediaType.parse("text/plain"), "3 years"));
            RestClient.uploadDocument(token, photo, ttl, new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
					// The fragment may have been detached while the request ran, and getString
					// would then throw, so the callback stops here.
					if(getActivity()==null)
                       return;
                   if(response.body() != null) {
                        uploadDocumentResponse = response.body();
                        documentState = DocumentState.UPLOADED;
                        setViews();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        documentState = DocumentState.CAPTURE_IMAGE;
                        setViews();
                    }
                }

                @Override
                public void onFailure(Call<UploadDocumentResponse> call, Throwable t) {
                    if(getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    documentState = DocumentState.CAPTURE_IMAGE;
                    setViews();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
            documentState = DocumentState.CAPTURE_IMAGE;
            setViews();
        }
    }

    /**
     * Set only by a successful upload. rlProceed shows "PROCEED" only in the UPLOADED stage, so
     * this field is filled whenever execute dereferences it.
     */
    private UploadDocumentResponse uploadDocumentResponse;
    /**
     * Builds a recognition request: service "identity", type "individualPan", task
     * "autoRecognition", the one uploaded image URL, proof type "identity", an empty verify object
     * and empty search parameters. It also adds merchantId, investorId and the ARN. Success with
     * all four fields present moves to EXECUTED; any other outcome leaves the stage at UPLOADED,
     * so the user can retry or change the image.
     */
    private void execute() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            DocumentExecuteRequest request = new DocumentExecuteRequest();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            DocumentExecuteRequest.InputData inputData = request.getInputData();
            DocumentExecuteRequest.Data data = inputData.getData();
            inputData.setService("identity");
            inputData.setType("individualPan");
            inputData.setTask("autoRecognition");
            List<String> images = new ArrayList<>();
            images.add(uploadDocumentResponse.getFile().getDirectURL());
            data.setImages(images);
            data.setProofType("identity");
            data.setToVerifyData(new Object());
            data.setSearchParam(new HashMap<>());
            inputData.setData(data);
            request.setInputData(inputData);

            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.executePOI(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<ExecutePOIResponse>() {
                @Override
                public void onResponse(Call<ExecutePOIResponse> call, Response<ExecutePOIResponse> response) {
                    // The progress dialog is dismissed before the detachment check, so it is not
                    // left on screen when the fragment has gone.
                    Utility.dismissProgressDialog();
                    if(getActivity() == null) {
                        return;
                    }
                    if(response.body() != null) {
                        ExecutePOIResponse executePOIResponse = response.body();
                        if (executePOIResponse.getObject() != null && isValidExecuteResponse(executePOIResponse.getObject().getResult())) {
                            ExecutePOIResponse.Result result = executePOIResponse.getObject().getResult();
                            // Each field is overwritten only when the result has text, but
                            // isValidExecuteResponse has already required all four, so in practice
                            // all four are written.
                            if (!TextUtils.isEmpty(result.getName()))
                                inputName.getEditText().setText(result.getName());

                            if (!TextUtils.isEmpty(result.getFatherName()))
                                inputFathersName.getEditText().setText(result.getFatherName());

                            if (!TextUtils.isEmpty(result.getNumber()))
                                inputPAN.getEditText().setText(result.getNumber());

                            if (!TextUtils.isEmpty(result.getDob()))
                                inputDOB.getEditText().setText(result.getDob());

                            documentState = DocumentState.EXECUTED;
                            // The picker is attached only after recognition has filled the DOB, so
                            // it opens on the recognised date when that date parses with
                            // dateFormat.
                            setDatePicker(inputDOB);
                            setViews();
                        }else{
                            DialogUtil.showDialog(getActivity(),"Error in processing PAN card","We are unable to process your PAN card. Please make sure that the image is not blurred and your Name, Father's Name, PAN and Date of Birth are clearly visible.");
                            // The stage stays UPLOADED; the progress bar is hidden and the proceed
                            // button shown again, so tapping PROCEED reruns recognition.
                            progressBar.setVisibility(View.GONE);
                            rlProceed.setVisibility(View.VISIBLE);
                        }
                    }else{
                        progressBar.setVisibility(View.GONE);
                        rlProceed.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ExecutePOIResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if(getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            });
        }else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Saves the form as "formData" with type "identityProof"; the data holds the four field values
     * and the type "individualPan". A non-null body with a non-empty object moves on to the
     * address step. A non-null body with an empty object does nothing, and an error body is parsed
     * for a message to show.
     */
    private void updateForm() {
        if(NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest<POIFormData> updateFormRequest = new UpdateFormRequest<>();

            updateFormRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            updateFormRequest.setSave("formData");
            updateFormRequest.setType("identityProof");

            POIFormData poiFormData = new POIFormData();
            poiFormData.setFatherName(inputFathersName.getEditText().getText().toString());
            poiFormData.setName(inputName.getEditText().getText().toString());
            poiFormData.setNumber(inputPAN.getEditText().getText().toString());
            poiFormData.setDob(inputDOB.getEditText().getText().toString());
            poiFormData.setType("individualPan");
            updateFormRequest.setData(poiFormData);
            updateFormRequest.setArn(Config.getArn(getActivity()));
            updateFormRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), updateFormRequest, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    Utility.dismissProgressDialog();
					   if(getActivity()==null)
                        return;
                    if(response.body() != null) {
                        if (!TextUtils.isEmpty(response.body().getObject())) {
                            AddressKYCFragment addressKYCFragment = AddressKYCFragment.newInstance();
                            // The address fragment is added on top, not swapped in, so this
                            // fragment stays beneath it. The back-stack entry is named after
                            // AddressKYCFragment, so popping it removes that fragment and reveals
                            // this one.
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, addressKYCFragment)
                                    .addToBackStack(AddressKYCFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                            // kycData receives the values as submitted, read from the form fields,
                            // and only when the host is a VideoKYCActivity.
                            if(getActivity() instanceof VideoKYCActivity){
                                ((VideoKYCActivity)getActivity()).kycData.invName = inputName.getEditText().getText().toString();
                                ((VideoKYCActivity)getActivity()).kycData.invDob = inputDOB.getEditText().getText().toString();
                                ((VideoKYCActivity)getActivity()).kycData.invPan = inputPAN.getEditText().getText().toString();
                                ((VideoKYCActivity)getActivity()).kycData.invFathersName = inputFathersName.getEditText().getText().toString();
                            }
                        }
                    }else if(response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // The message is read from error.details[0].message. If any part is
                            // missing, an exception is thrown and the generic error is shown
                            // instead.
                            String message = jsonObject.getJSONObject("error").optJSONArray("details").optJSONObject(0).optString("message");
                            DialogUtil.showDialog(getActivity(),"",message);
                        }catch (Exception e){
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if(getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            });
        }else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks name, father's name, PAN and date of birth in that order, stopping at the first empty
     * one with a dialog that names it. The PAN must then equal the session's "pan" value ignoring
     * case, so "abc" matches a stored "ABC".
     */
    private boolean isValidForm() {
        String name = inputName.getEditText().getText().toString();
        String fathersName = inputFathersName.getEditText().getText().toString();
        String pan = inputPAN.getEditText().getText().toString();
        String dob = inputDOB.getEditText().getText().toString();

        if(TextUtils.isEmpty(name)) {
            DialogUtil.showDialog(getActivity(), "Error","Name is required.");
            return false;
        }
        if(TextUtils.isEmpty(fathersName)) {
            DialogUtil.showDialog(getActivity(), "Error","Father's Name is required.");
            return false;
        }
        if(TextUtils.isEmpty(pan)) {
            DialogUtil.showDialog(getActivity(), "Error","PAN is required.");
            return false;
        }
        if(TextUtils.isEmpty(dob)) {
            DialogUtil.showDialog(getActivity(), "Error","Date of Birth is required.");
            return false;
        }
        if(!inputPAN.getEditText().getText().toString().equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "pan"))) {
            DialogUtil.showDialog(getActivity(), "Error","The PAN image uploaded does not match with the PAN number in your profile. " +
                    "Please upload PAN image for PAN number " + SessionUtil.getValueForKey(getActivity(), "pan")+".");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when name, father's name, number and date of birth are all non-empty; one
     * empty field is enough to reject the result.
     */
    private boolean isValidExecuteResponse(ExecutePOIResponse.Result result) {
        if(TextUtils.isEmpty(result.getName()) || TextUtils.isEmpty(result.getFatherName())
                || TextUtils.isEmpty(result.getNumber()) ||TextUtils.isEmpty(result.getDob()))
            return false;
        return true;
    }

    /**
     * The stages in forward order. setImage, uploadDocument and execute move forward; backPressed
     * and upload failures move back.
     */
    public enum DocumentState {
        CAPTURE_IMAGE,
        UPLOADING,
        UPLOADED,
        EXECUTED
    }

    /**
     * Sets the host's step indicator to step ONE and shows it; onResume repeats this, so the
     * indicator is also right when the fragment resumes.
     */
    @Override
    public void onFragmentVisible() {
         ((VideoKYCActivity)getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((VideoKYCActivity)getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
         ((VideoKYCActivity)getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((VideoKYCActivity)getActivity()).showHideState(true);
        super.onResume();
    }
}
