/*
 * Runs the video step of a KYC flow as a small state machine kept in documentState, whose value
 * decides which views setViews shows and what the single proceed button does. A start call returns
 * a transaction id and a code, and the front camera records to a fixed file. The clip is
 * compressed off the main thread, uploaded, and its URL is sent for video verification. A contract
 * is then created and opened in another app for e-signing. On return the signed file is checked,
 * location data is saved as forensics data, the verification engine runs and the investor record
 * is updated. Most steps start from the success callback of the step before, and failures show an
 * error dialog, often moving documentState back so the same button retries the failed stage.
 */
package com.fenvora.finnsys.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.AppConstants;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.CreateContractRequest;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.ExecuteVerificationRequest;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.request.UserForensicsFormData;
import com.fenvora.finnsys.model.request.VideoExecuteRequest;
import com.fenvora.finnsys.model.response.CreateContractResponse;
import com.fenvora.finnsys.model.response.ExecuteVerificationResponse;
import com.fenvora.finnsys.model.response.GenerateTransactionIdResponse;
import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.fenvora.finnsys.model.response.SaveEsignedContractResponse;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.fenvora.finnsys.model.response.VideoExecuteResponse;
import com.iceteck.silicompressorr.SiliCompressor;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host calls backPressed and onFragmentVisible through the two listener interfaces. Every
 * network method uses the session's merchantId, investorId and authorization_token, so the session
 * must already hold them.
 */
public class VideoKycFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Absolute path of the raw recording. startCameraActivity sets it before the camera opens, and
     * onActivityResult hands it to the compression task.
     */
    private String videoPath;
    /**
     * The current stage. It starts at CAPTURE_VIDEO unless newInstance assigns another. setViews
     * and the proceed click handler read it, and the network callbacks overwrite it on success or
     * failure.
     */
    private DocumentState documentState = DocumentState.CAPTURE_VIDEO;
    /**
     * Card holding the upload, uploaded and thanks panels. setViews treats a null value here as
     * meaning the views are not bound yet.
     */
    private CardView cvUpload;
    private LinearLayout llUpload;

    /**
     * rlUploading is the progress panel, shown only in UPLOADING. rlProceed is the single action
     * button, and what it does depends on tvProceed's text and on documentState.
     */
    private RelativeLayout rlUploading, rlProceed;
    private ProgressBar progressBar;
    private TextView tvProceed;
    /**
     * Result of the start call. Its first object supplies the code shown before recording and the
     * transaction id that execute sends with the video. execute therefore depends on a successful
     * start call in this same instance.
     */
    private GenerateTransactionIdResponse generateTransactionIdResponse;

    /**
     * llVideoUploaded is shown for UPLOADED and CONTRACT_CREATED. llThanks is shown only for
     * EXECUTED.
     */
    private LinearLayout llVideoUploaded, llThanks;

    /**
     * setViews gives this title and the instructions below stage-specific text, but only for
     * UPLOADED and CONTRACT_CREATED.
     */
    private TextView tvEverifyTitle;

    private TextView tvEverifyInstructions;

    /**
     * Builds the fragment at a given stage so the flow can resume part-way. For example, passing
     * UPLOADED makes the button read E-VERIFY KYC DETAILS and go straight to createContract. The
     * stage is written to the field, not to an arguments Bundle, so a fragment that the system
     * recreates with the no-argument constructor starts again at CAPTURE_VIDEO.
     */
    public static VideoKycFragment newInstance(DocumentState documentState) {
        VideoKycFragment videoKycFragment = new VideoKycFragment();
        videoKycFragment.documentState = documentState;
        return videoKycFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Config's flags pick the layout. Both layouts must define every id that init looks up,
        // because init binds all of them unconditionally.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_video_kyc, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_video_kyc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here because it reads views through getView(), which returns null until
        // onCreateView has returned a view.
        init();
    }

    /**
     * Binds the views, wires the proceed button, then calls setViews so that the starting
     * documentState is drawn.
     */
    private void init() {
        cvUpload = getView().findViewById(R.id.cvUpload);
        llUpload = getView().findViewById(R.id.llUpload);
        rlUploading = getView().findViewById(R.id.rlUploading);
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        tvProceed = getView().findViewById(R.id.tvProceed);
        tvEverifyTitle = getView().findViewById(R.id.tvEverifyTitle);
        tvEverifyInstructions = getView().findViewById(R.id.tvEverifyInstructions);

        llThanks = getView().findViewById(R.id.llThanks);
        llVideoUploaded = getView().findViewById(R.id.llVideoUploaded);

        // The button text is checked before the state, so START always requests a new transaction
        // id whatever documentState holds. Otherwise UPLOADED retries contract creation,
        // CONTRACT_CREATED checks the e-signature, and any other stage goes on to the gateway
        // lookup. For example, after executeVerification succeeds the state is EXECUTED and the
        // text reads INVEST NOW, so a tap reaches fetchPlatformInvestorInfo.
        rlProceed.setOnClickListener(view -> {
            if (tvProceed.getText().toString().equalsIgnoreCase("START")) {
                generateTransactionId();
            } else {
                if (DocumentState.UPLOADED.equals(documentState)) {
                    createContract();
                } else if (DocumentState.CONTRACT_CREATED.equals(documentState)) {
                    saveEsignedContract();
                } else {
                    // currentInvestorId is copied from investorId only when it is empty, so a
                    // value already set in the session is kept.
                    if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")))
                        SessionUtil.saveValueForKey(getActivity(), "currentInvestorId", SessionUtil.getValueForKey(getActivity(), "investorId"));
                    fetchPlatformInvestorInfo();
                }
            }
        });
        setViews();
    }

    /**
     * Asks the service, with svc gettxngw, which transaction gateway applies, stores that
     * gateway's credentials in the session and then closes the host activity. Without a connection
     * it returns silently, with no toast, unlike the other network methods here.
     */
    private void fetchPlatformInvestorInfo() {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // log and pwd are added only when the session holds username and password; svc is always
        // sent.
        if (SessionUtil.hasKey(getActivity(), "username")) {
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        params.put("svc", "gettxngw");
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // A null body only dismisses the progress dialog; nothing is shown to the user.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body());
                        // Code 1 means success. Only the first element of results is read, and a
                        // missing code, results or GWNAME throws JSONException, which the catch
                        // below reports.
                        if (jsonObj.getInt("code") == 1) {
                            JSONObject jsonResultsObj = jsonObj.getJSONArray("results").getJSONObject(0);
                            String gwName = jsonResultsObj.getString("GWNAME");

                            // MFU goes home without storing anything. Any other value takes the
                            // exchange branch, where anything other than NSE is treated as BSE;
                            // for example, a GWNAME of XYZ stores the BSE_* keys.
                            if ("MFU".equalsIgnoreCase(gwName)) {
                                Utility.goToHome(getActivity());
                            } else {
                                if ("NSE".equalsIgnoreCase(gwName)) {
                                    // optString stores an empty string rather than throwing when a
                                    // field is absent, so missing credentials are saved as empty
                                    // values.
                                    SessionUtil.saveValueForKey(getActivity(), "NSE_BROK_CODE", jsonResultsObj.optString("NSE_BROK_CODE"));
                                    SessionUtil.saveValueForKey(getActivity(), "NSE_APPL_ID", jsonResultsObj.optString("NSE_APPL_ID"));
                                    SessionUtil.saveValueForKey(getActivity(), "NSE_PWD", jsonResultsObj.optString("NSE_PWD"));
                                    SessionUtil.saveValueForKey(getActivity(), "NSE_EUIN", jsonResultsObj.optString("NSE_EUIN"));
                                } else {
                                    SessionUtil.saveValueForKey(getActivity(), "BSE_USER_ID", jsonResultsObj.optString("BSE_USER_ID"));
                                    SessionUtil.saveValueForKey(getActivity(), "BSE_MEMBER_ID", jsonResultsObj.optString("BSE_MEMBER_ID"));
                                    SessionUtil.saveValueForKey(getActivity(), "BSE_PWD", jsonResultsObj.optString("BSE_PWD"));
                                    SessionUtil.saveValueForKey(getActivity(), "BSE_EUIN", jsonResultsObj.optString("BSE_EUIN"));
                                }
                                SessionUtil.saveValueForKey(getActivity(), "GWNAME", gwName);

                                Intent intent = new Intent(getActivity(), CreateClientActivity.class);
                                // The isKycFlow extra is set to true for the client-creation
                                // screen.
                                intent.putExtra("isKycFlow", true);
                                startActivity(intent);
                            }
                            // Runs after both the MFU and the exchange branch, so the host
                            // activity closes whether the user went home or to client creation.
                            getActivity().finish();

                        } else {
                            // A non-1 code is appended after a Get TXN GW tag; for example, code 0
                            // ends the message with "Get TXN GW 0".
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Get TXN GW " + jsonObj.getInt("code");
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        }
                    } catch (JSONException e) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Get TXN GW " + e.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    }
                }
            }

            @Override
            public void onResponseError() {
                // Only hides the progress dialog.
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                String errorMessage = getString(R.string.error_generic_with_error_code) + "Get TXN GW " + t.getMessage();
                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
            }
        }));
    }

    /**
     * Can be called before the views exist: it returns early while cvUpload is null. Otherwise it
     * resets every view to the default state and then shows the pieces for the current stage.
     */
    public void setViews() {
        if (cvUpload == null) {
            return;
        }
        setViewsToDefaultState();
        switch (documentState) {
            case CAPTURE_VIDEO:
                cvUpload.setVisibility(View.VISIBLE);
                llUpload.setVisibility(View.VISIBLE);
                break;
            // Only the progress panel shows. Hiding rlProceed leaves nothing to tap until a
            // callback changes the stage again.
            case UPLOADING:
                rlUploading.setVisibility(View.VISIBLE);
                rlProceed.setVisibility(View.GONE);
                break;
            // Stage text replaces the defaults, and the button now leads to createContract.
            case UPLOADED:
                cvUpload.setVisibility(View.VISIBLE);
                llVideoUploaded.setVisibility(View.VISIBLE);
                tvEverifyTitle.setText("Video Uploaded");
                tvEverifyInstructions.setText("Your video was uploaded successfully. Please proceed to e-verify your KYC application.");
                tvProceed.setText("E-VERIFY KYC DETAILS");
                break;
            // The button now reads SUBMIT KYC, so a tap runs saveEsignedContract.
            case CONTRACT_CREATED:
                cvUpload.setVisibility(View.VISIBLE);
                llVideoUploaded.setVisibility(View.VISIBLE);
                tvEverifyTitle.setText("Final Step");
                tvEverifyInstructions.setText("It's almost done. Please press the \"SUBMIT KYC\" button to submit your KYC application.");
                tvProceed.setText("SUBMIT KYC");
                break;
            // Writes kyc_stat SUBMITTED to the session every time this stage is drawn, not just
            // the first time.
            case EXECUTED:
                cvUpload.setVisibility(View.VISIBLE);
                llThanks.setVisibility(View.VISIBLE);
                tvProceed.setText("INVEST NOW");
                SessionUtil.saveValueForKey(getActivity(), "kyc_stat", "SUBMITTED");
                break;
            default:
                break;
        }
    }

    /**
     * Hides every panel and resets the button text to START. rlProceed is hidden and then shown
     * again, so it always ends VISIBLE here; only the UPLOADING case in setViews hides it
     * afterwards.
     */
    private void setViewsToDefaultState() {
        cvUpload.setVisibility(View.GONE);
        llUpload.setVisibility(View.GONE);
        rlUploading.setVisibility(View.GONE);
        rlProceed.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rlProceed.setVisibility(View.VISIBLE);
        llVideoUploaded.setVisibility(View.GONE);
        llThanks.setVisibility(View.GONE);
        tvProceed.setText("START");
    }

    /**
     * Redraws the views in their START layout but leaves documentState unchanged. It finishes the
     * host activity only in EXECUTED, and it always returns false.
     */
    @Override
    public boolean backPressed() {
        setViewsToDefaultState();
        if (documentState == DocumentState.EXECUTED) {
            getActivity().finish();
        }
        return false;
    }

    /**
     * Only the first grant result is checked, and only for the Request_Camera code; a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == AppConstants.Request_Camera) {
                startCameraActivity();
            }
        }
    }

    /**
     * Records to a fixed file, app_video.mp4 in the app's external Movies directory, so each
     * recording replaces the last one. The camera app gets the file through a FileProvider URI.
     * The authority string must match a provider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    public void startCameraActivity() {
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "app_video.mp4");
        videoPath = file.getAbsolutePath();
        Uri videoURI = FileProvider.getUriForFile(getActivity(), "com.finnsys.slidingmenu", file);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // These three extras ask for the front camera. They are not part of the MediaStore
        // contract, and camera apps that do not read them ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
        // If no installed app handles video capture, nothing happens and no message appears.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, AppConstants.Action_Camera);
        }
    }

    /**
     * Only a successful Action_Camera result continues; a cancelled recording leaves the screen as
     * it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.Action_Camera) {
            File compressedVideoDirectory = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/Silicompressor/videos");
            // mkdirs returns false when the directory already exists, so isDirectory is checked as
            // well. If neither holds, compression is skipped with no message.
            boolean isVideoDirectoryCreated = compressedVideoDirectory.mkdirs();
            if (isVideoDirectoryCreated || compressedVideoDirectory.isDirectory()) {
                new VideoCompressAsyncTask(getActivity()).execute(videoPath, compressedVideoDirectory.getPath());
            }
        }
    }

    /**
     * Compresses the recording on a background thread with SiliCompressor and shows a progress
     * dialog around the work. execute passes two strings: the source path, then the output
     * directory. As an inner class it holds the fragment and calls its createUploadRequest when
     * done.
     */
    @SuppressLint("StaticFieldLeak")
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgressDialog(mContext);
        }

        @Override
        protected String doInBackground(String... paths) {
            try {
                // compressVideo returns the path of the compressed file. On URISyntaxException the
                // dialog and toast go through runOnUiThread, because doInBackground runs off the
                // main thread, and null is returned.
                return SiliCompressor.with(mContext).compressVideo(paths[0], paths[1]);
            } catch (URISyntaxException e) {
                ((Activity) mContext).runOnUiThread(() -> {
                    Utility.dismissProgressDialog();
                    Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                });
                return null;
            }
        }

        /**
         * Runs on the main thread, also after the exception path. A null path makes new File throw
         * NullPointerException inside createUploadRequest, whose catch sets the stage back to
         * CAPTURE_VIDEO.
         */
        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            Utility.dismissProgressDialog();
            createUploadRequest(compressedFilePath);
        }
    }

    /**
     * Uploads the compressed video as multipart, using the session's authorization token. When the
     * body is present, the file's direct URL goes to execute. A missing body or a failure shows an
     * error and returns to CAPTURE_VIDEO, so the user records again.
     */
    private void uploadDocument(MultipartBody.Part fileToUpload) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            // ttl is a plain form field, with a null filename, carrying the text "3 years"
            // alongside the file part.
            MultipartBody.Part ttl = MultipartBody.Part.createFormData("ttl", null, RequestBody.create(MediaType.parse("text/plain"), "3 years"));
            RestClient.uploadDocument(SessionUtil.getValueForKey(getActivity(), "authorization_token"), fileToUpload, ttl, new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                    // Skips all handling when the fragment has been detached before the response
                    // arrives, because getString, dialogs and setViews need a host. The later
                    // callbacks use the same check.
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            UploadDocumentResponse uploadDocumentResponse = response.body();
                            execute(uploadDocumentResponse.getFile().getDirectURL());
                        } else {
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Upload Document Response code: " + response.code() + " Response Body is NULL";
                            // When an error body is present, the message Utility extracts from it
                            // replaces the generic "Response Body is NULL" text.
                            if (response.errorBody() != null)
                                errorMessage = getString(R.string.error_generic_with_error_code) + "Upload Document " + Utility.getErrorMessage(response);
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            documentState = DocumentState.CAPTURE_VIDEO;
                            setViews();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UploadDocumentResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Upload Document " + t.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        documentState = DocumentState.CAPTURE_VIDEO;
                        setViews();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps the compressed file as the multipart part named file, switches to UPLOADING and starts
     * the upload. Any exception while building the request, a null path included, returns to
     * CAPTURE_VIDEO and is only printed.
     */
    private void createUploadRequest(String compressedFilePath) {
        try {
            documentState = DocumentState.UPLOADING;
            setViews();
            File file = new File(compressedFilePath);

            // A File-based RequestBody reads the file when the request is written, not here, so
            // the compressed file must still exist while the upload runs.
            RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            documentState = DocumentState.UPLOADING;
            setViews();
            uploadDocument(body);
        } catch (Exception exception) {
            documentState = DocumentState.CAPTURE_VIDEO;
            setViews();
            exception.printStackTrace();
        }
    }

    /**
     * Starts a video session (service and type video, task start) for the session's merchant and
     * investor and the ARN from Config. The response is kept in generateTransactionIdResponse. The
     * code dialog opens only when the object list has at least one entry; an empty list ends
     * silently.
     */
    private void generateTransactionId() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            DocumentExecuteRequest documentExecuteRequest = new DocumentExecuteRequest();
            documentExecuteRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            DocumentExecuteRequest.InputData inputData = documentExecuteRequest.getInputData();
            inputData.setService("video");
            inputData.setType("video");
            inputData.setTask("start");
            HashMap<String, Object> data = inputData.getData();
            inputData.setData(data);
            // The ARN from Config and the session's investorId go with every video and esign
            // request in this class.
            documentExecuteRequest.setArn(Config.getArn(getActivity()));
            documentExecuteRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.generateTransactionId(SessionUtil.getValueForKey(getActivity(), "authorization_token"), documentExecuteRequest, new Callback<GenerateTransactionIdResponse>() {
                @Override
                public void onResponse(Call<GenerateTransactionIdResponse> call, Response<GenerateTransactionIdResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            generateTransactionIdResponse = response.body();
                            if (generateTransactionIdResponse.getObject() != null && generateTransactionIdResponse.getObject().size() > 0) {
                                showRandomNumberDialog();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Video Start Response code: " + response.code() + " Response Body is NULL";
                            if (response.errorBody() != null)
                                errorMessage = getString(R.string.error_generic_with_error_code) + "Video Start " + Utility.getErrorMessage(response);
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenerateTransactionIdResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Video Start " + t.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the first object's random number in tvCode. Tapping tvRecordNow closes the dialog and
     * opens the camera at once if CAMERA is granted; otherwise it asks for the permission, and
     * onRequestPermissionsResult opens the camera after a Request_Camera grant.
     */
    private void showRandomNumberDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_video_kyc_random_number, null);
        ((TextView) dialogView.findViewById(R.id.tvCode)).setText(generateTransactionIdResponse.getObject().get(0).getRandNumber());
        dialogView.findViewById(R.id.tvRecordNow).setOnClickListener(view -> {
            alertDialog.dismiss();
            if (Utility.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                startCameraActivity();
            } else {
                Utility.getCameraPermission(getActivity());
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Sends the uploaded video for verification (task verify) with its URL, the transaction id
     * from the start call, and VideoKYCActivity.userPhotoImageURL as the image to match against.
     * When the object is non-null, the PROCEED dialog opens and leads to createContract.
     * documentState is not advanced here, so the UPLOADING layout stays until createContract
     * resolves.
     */
    private void execute(String fileUrl) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            VideoExecuteRequest videoExecuteRequest = new VideoExecuteRequest();
            videoExecuteRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            VideoExecuteRequest.InputData inputData = videoExecuteRequest.getInputData();
            VideoExecuteRequest.Data data = inputData.getData();
            inputData.setService("video");
            inputData.setType("video");
            inputData.setTask("verify");
            data.setVideo(fileUrl);
            data.setTransactionId(generateTransactionIdResponse.getObject().get(0).getTransactionId());
            data.setMatchImage(VideoKYCActivity.userPhotoImageURL);
            data.setType("video");
            inputData.setData(data);
            videoExecuteRequest.setArn(Config.getArn(getActivity()));
            videoExecuteRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.executeVideo(SessionUtil.getValueForKey(getActivity(), "authorization_token"), videoExecuteRequest, new Callback<VideoExecuteResponse>() {
                @Override
                public void onResponse(Call<VideoExecuteResponse> call, Response<VideoExecuteResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            VideoExecuteResponse videoExecuteResponse = response.body();
                            // A body without an object is handled like a failure and sends the
                            // user back to recording.
                            if (videoExecuteResponse.getObject() != null) {
                                showContractDialog("Video Uploaded", "As per KYC norms, you are required to e-verify your KYC application using Aadhar OTP. You will now be redirected to the e-verification portal.");
                            } else {
                                String errorMessage = getString(R.string.error_generic_with_error_code) + "Video Verify Response code: " + response.code() + " Video Execute Response is NULL";
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                                documentState = DocumentState.CAPTURE_VIDEO;
                                setViews();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Video Verify Response code: " + response.code() + " Response Body is NULL";
                            if (response.errorBody() != null)
                                errorMessage = getString(R.string.error_generic_with_error_code) + "Video Verify " + Utility.getErrorMessage(response);
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            documentState = DocumentState.CAPTURE_VIDEO;
                            setViews();
                        }
                    }
                }

                @Override
                public void onFailure(Call<VideoExecuteResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Video Verify " + t.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        documentState = DocumentState.CAPTURE_VIDEO;
                        setViews();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not cancelable and offers only PROCEED, so neither back nor an outside tap dismisses it, and
     * the only way out is createContract. It is used after video verification and again when the
     * e-signature turns out incomplete.
     */
    private void showContractDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton("PROCEED", (dialog, which) -> createContract())
                .show();

    }

    /**
     * Asks the esign service to build the PDF (task createPdf, with an empty type and empty data).
     * On success the returned URL opens through ACTION_VIEW in whichever app handles it, and the
     * stage becomes CONTRACT_CREATED, so the button reads SUBMIT KYC on return. Every failure sets
     * UPLOADED, whose button calls createContract again.
     */
    private void createContract() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            CreateContractRequest createContractRequest = new CreateContractRequest();
            createContractRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            CreateContractRequest.InputData inputData = createContractRequest.getInputData();
            inputData.setService("esign");
            inputData.setType("");
            inputData.setTask("createPdf");
            HashMap<String, Object> data = new HashMap<>();
            inputData.setData(data);
            createContractRequest.setArn(Config.getArn(getActivity()));
            createContractRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.createContractRequest(SessionUtil.getValueForKey(getActivity(), "authorization_token"), createContractRequest, new Callback<CreateContractResponse>() {
                @Override
                public void onResponse(Call<CreateContractResponse> call, Response<CreateContractResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            CreateContractResponse createContractResponse = response.body();
                            if (createContractResponse.getObject() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(createContractResponse.getObject().getResult().getUrl()));
                                startActivity(intent);
                                documentState = DocumentState.CONTRACT_CREATED;
                                setViews();
                            } else {
                                String errorMessage = getString(R.string.error_generic_with_error_code) + "Create Contract Response code: " + response.code() + " Create Contract Response is NULL";
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                                documentState = DocumentState.UPLOADED;
                                setViews();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Create Contract Response code: " + response.code() + " Response Body is NULL";
                            if (response.errorBody() != null)
                                errorMessage = getString(R.string.error_generic_with_error_code) + "Create Contract " + Utility.getErrorMessage(response);
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            documentState = DocumentState.UPLOADED;
                            setViews();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CreateContractResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Create Contract " + t.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        documentState = DocumentState.UPLOADED;
                        setViews();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the e-sign data (task getEsignData) to learn whether the contract was signed. Errors
     * show a dialog but keep CONTRACT_CREATED, so SUBMIT KYC repeats this check.
     */
    private void saveEsignedContract() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            DocumentExecuteRequest documentExecuteRequest = new DocumentExecuteRequest();
            documentExecuteRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            DocumentExecuteRequest.InputData inputData = documentExecuteRequest.getInputData();
            inputData.setService("esign");
            inputData.setType("");
            inputData.setTask("getEsignData");
            HashMap<String, Object> data = inputData.getData();
            inputData.setData(data);
            documentExecuteRequest.setArn(Config.getArn(getActivity()));
            documentExecuteRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.saveEsignedContractRequest(SessionUtil.getValueForKey(getActivity(), "authorization_token"), documentExecuteRequest, new Callback<SaveEsignedContractResponse>() {
                @Override
                public void onResponse(Call<SaveEsignedContractResponse> call, Response<SaveEsignedContractResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.body() != null) {
                        SaveEsignedContractResponse saveEsignedContractResponse = response.body();
                        // The chain continues only when object, result and esignedFile are all
                        // present. Any gap counts as unsigned and reopens the PROCEED dialog,
                        // which leads back to contract creation.
                        if (saveEsignedContractResponse != null && saveEsignedContractResponse.getObject() != null && saveEsignedContractResponse.getObject().getResult() != null && saveEsignedContractResponse.getObject().getResult().getEsignedFile() != null) {
                            fetchUserLocation();
                        } else {
                            showContractDialog("E-verification Incomplete", "Oops! looks like your e-verification is not completed. As per KYC norms, you are required to e-verify your KYC application using Aadhar OTP. You will now be redirected to the e-verification portal.");
                        }
                    } else {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Save Contract Response code: " + response.code() + " Response Body is NULL";
                        if (response.errorBody() != null)
                            errorMessage = getString(R.string.error_generic_with_error_code) + "Save Contract " + Utility.getErrorMessage(response);
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    }
                }

                @Override
                public void onFailure(Call<SaveEsignedContractResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    String errorMessage = getString(R.string.error_generic_with_error_code) + "Save Contract " + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gets location data from RestClient.ipApiJson, without the authorization token, and passes
     * the whole response unchanged to executeUserForensics. When offline it does nothing and shows
     * no message.
     */
    private void fetchUserLocation() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            RestClient.ipApiJson(new Callback<IpApiJsonResponse>() {
                @Override
                public void onResponse(Call<IpApiJsonResponse> call, retrofit2.Response<IpApiJsonResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.body() != null) {
                        IpApiJsonResponse ipApiJsonResponse = response.body();
                        executeUserForensics(ipApiJsonResponse);
                    } else {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Fetch Location Response code: " + response.code() + " Response Body is NULL";
                        if (response.errorBody() != null)
                            errorMessage = getString(R.string.error_generic_with_error_code) + "Fetch Location " + Utility.getErrorMessage(response);
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                    }
                }

                @Override
                public void onFailure(Call<IpApiJsonResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    String errorMessage = getString(R.string.error_generic_with_error_code) + "Fetch Location " + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                }
            });
        }
    }

    /**
     * Saves one userForensics form whose usersData holds the same location response three times,
     * under the address, bankaccount and video pages. Any non-null response body counts as success
     * and leads to executeVerification. When offline it does nothing.
     */
    private void executeUserForensics(IpApiJsonResponse ipApiJsonResponse) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            UpdateFormRequest updateFormRequest = new UpdateFormRequest();
            updateFormRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            updateFormRequest.setSave("formData");
            updateFormRequest.setType("userForensics");
            updateFormRequest.setArn(Config.getArn(getActivity()));
            updateFormRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            UserForensicsFormData userForensicsFormData = new UserForensicsFormData();
            userForensicsFormData.setType("usersData");

            UserForensicsFormData.UserData userData = new UserForensicsFormData.UserData();

            UserForensicsFormData.Data address = new UserForensicsFormData.Data();
            address.setGeoLocationData(ipApiJsonResponse);
            address.setPageName("address");
            userData.setAddress(address);

            UserForensicsFormData.Data bankAccount = new UserForensicsFormData.Data();
            bankAccount.setGeoLocationData(ipApiJsonResponse);
            bankAccount.setPageName("bankaccount");
            userData.setBankaccount(bankAccount);

            UserForensicsFormData.Data video = new UserForensicsFormData.Data();
            video.setGeoLocationData(ipApiJsonResponse);
            video.setPageName("video");
            userData.setVideo(video);

            userForensicsFormData.setUserData(userData);
            updateFormRequest.setData(userForensicsFormData);
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), updateFormRequest,
                    new Callback<UpdateFormResponse>() {
                        @Override
                        public void onResponse(Call<UpdateFormResponse> call, retrofit2.Response<UpdateFormResponse> response) {
                            Utility.dismissProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            if (response.body() != null) {
                                executeVerification();
                            } else {
                                String errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Forensics Response code: " + response.code() + " Response Body is NULL";
                                if (response.errorBody() != null)
                                    errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Forensics " + Utility.getErrorMessage(response);
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                            Utility.dismissProgressDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Forensics " + t.getMessage();
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        }
                    });
        }
    }

    /**
     * Runs the verificationEngine service, sending merchantId both at the top level and inside
     * inputData. Any failure returns to CONTRACT_CREATED, so SUBMIT KYC restarts the chain from
     * saveEsignedContract.
     */
    private void executeVerification() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            ExecuteVerificationRequest executeVerificationRequest = new ExecuteVerificationRequest();
            executeVerificationRequest.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            ExecuteVerificationRequest.InputData inputData = executeVerificationRequest.getInputData();
            inputData.setService("verificationEngine");
            inputData.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            executeVerificationRequest.setArn(Config.getArn(getActivity()));
            executeVerificationRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            RestClient.executeVerificationRequest(SessionUtil.getValueForKey(getActivity(), "authorization_token"), executeVerificationRequest, new Callback<ExecuteVerificationResponse>() {
                @Override
                public void onResponse(Call<ExecuteVerificationResponse> call, Response<ExecuteVerificationResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            ExecuteVerificationResponse executeVerificationResponse = response.body();
                            // A non-empty object string means success; an empty or null string is
                            // reported like a missing response.
                            if (!TextUtils.isEmpty(executeVerificationResponse.getObject())) {
                                // updateInvestor is not awaited. EXECUTED is shown immediately,
                                // whatever the update's result turns out to be.
                                updateInvestor();
                                documentState = DocumentState.EXECUTED;
                                setViews();
                            } else {
                                String errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Verification Response code: " + response.code() + " Execute Verification Response is NULL";
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                                documentState = DocumentState.CONTRACT_CREATED;
                                setViews();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Verification Response code: " + response.code() + " Response Body is NULL";
                            if (response.errorBody() != null)
                                errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Verification " + Utility.getErrorMessage(response);
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                            documentState = DocumentState.CONTRACT_CREATED;
                            setViews();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExecuteVerificationResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        String errorMessage = getString(R.string.error_generic_with_error_code) + "Execute Verification " + t.getMessage();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errorMessage);
                        documentState = DocumentState.CONTRACT_CREATED;
                        setViews();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends svc updateinvestor with forceupdate 1 in the same login-parameter style as
     * fetchPlatformInvestorInfo. The KYC details are added only when the host is a
     * VideoKYCActivity; otherwise only the login fields, svc and forceupdate are sent. All three
     * callbacks are empty, so the result is never reported.
     */
    private void updateInvestor() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }
            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }
            params.put("svc", "updateinvestor");
            if (getActivity() instanceof VideoKYCActivity) {
                params.put("invname", ((VideoKYCActivity) getActivity()).kycData.invName);
                params.put("gender", ((VideoKYCActivity) getActivity()).kycData.invGender);
                // An empty date of birth is left out. A date that matches
                // VideoKYCActivity.dateFormat is rewritten in the dd-MMM-yyyy pattern, and any
                // other text is sent unchanged.
                if (!TextUtils.isEmpty(((VideoKYCActivity) getActivity()).kycData.invDob)) {
                    params.put("invdob", DateUtils.isValidDate(((VideoKYCActivity) getActivity()).kycData.invDob, VideoKYCActivity.dateFormat) ? DateUtils.changeDateFormat(((VideoKYCActivity) getActivity()).kycData.invDob, VideoKYCActivity.dateFormat, "dd-MMM-yyyy") : ((VideoKYCActivity) getActivity()).kycData.invDob);
                }
                params.put("invpan", ((VideoKYCActivity) getActivity()).kycData.invPan);
                params.put("add1", ((VideoKYCActivity) getActivity()).kycData.invAddress);
                params.put("city", ((VideoKYCActivity) getActivity()).kycData.invCity);
                params.put("state", ((VideoKYCActivity) getActivity()).kycData.invState);
                params.put("pincode", ((VideoKYCActivity) getActivity()).kycData.invPincode);
                params.put("birth_place", ((VideoKYCActivity) getActivity()).kycData.invBirthPlace);
                params.put("income", ((VideoKYCActivity) getActivity()).kycData.invIncome);
            }
            params.put("forceupdate", 1);
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onResponseError() {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            }));
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks step four on the host's state progress bar and makes the bar visible. The cast
     * requires the host to be a VideoKYCActivity.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    /**
     * Makes the same two calls as onFragmentVisible, so the bar is set both when the host reports
     * visibility and whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    /**
     * Stages in flow order. CAPTURE_VIDEO and UPLOADING both show START, which leads to
     * generateTransactionId. UPLOADED is reached only through newInstance or a failed
     * createContract, never through a successful upload.
     */
    public enum DocumentState {
        CAPTURE_VIDEO, UPLOADING, UPLOADED, CONTRACT_CREATED, EXECUTED
    }
}
