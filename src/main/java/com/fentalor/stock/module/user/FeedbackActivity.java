/*
 * Collects a feedback message, an optional contact phone and optional images, then sends them to
 * the server. Images picked from the gallery or taken with the camera are added to imagePaths, a
 * list the ImageAdapter grid shares and can also shrink. When there are images, submit first
 * uploads them through CosManager; its callbacks arrive here and are moved to the UI thread. Only
 * once the success count reaches the number of images does submitFeedback send the text, phone and
 * collected access URLs. Without images it submits at once, and a successful response shows a
 * dialog and closes the screen three seconds later.
 */
package com.fentalor.stock.module.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.SystemAPI;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.FeedbackRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.cos.CosManager;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;
import com.jakewharton.rxbinding4.view.RxView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public class FeedbackActivity extends BaseActivity implements CosManager.TransferListener {

    /**
     * Local paths of the chosen images. The same list instance is handed to ImageAdapter, so
     * deletions made in the grid change what gets uploaded.
     */
    private final ArrayList imagePaths = new ArrayList();
    /**
     * Access URLs returned by successful uploads, sent as the feedback file paths. Every outcome
     * of a submit or upload clears it, so a retry starts from an empty list.
     */
    private final List uploadUrls = new ArrayList();
    private CosManager cosManager;
    private File cameraFile;
    private final UserLoader userLoader = new UserLoader();

    private EditText adviseEt;
    private TextView inputNumTv;
    private PhoneInputView contactInput;
    private Button submitBtn;
    private TextView contactUsTv;

    /**
     * Counts upload successes in the current batch. uploadImages resets it to zero before each
     * batch starts.
     */
    private AtomicInteger uploadCount = new AtomicInteger(0);
    private Dialog loadingDialog;
    private CountDownTimer countDownTimer;
    /**
     * True while the contact field shows the account's masked phone. submitFeedback then sends the
     * account's real number instead of the field text.
     */
    private boolean phoneFromAccount;

    private ImageAdapter imageAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /**
     * The target file is kept in a field so onActivityResult can check it exists when request 101
     * returns.
     */
    private void openCamera() {
        cameraFile = new File(Global.NATIVE_CAMERA_CACHE, newPictureFileName());
        Intent intent = AppUtils.buildImageCaptureIntent(this, cameraFile);
        startActivityForResult(intent, 101);
    }

    private void showUploading() {
        Tip.createLoadingDialog(this, false);
    }

    /**
     * Positions follow the order of the list built in showPickSourceDialog: 0 is gallery, 1 is
     * camera, and 2 (cancel) falls through to default and does nothing.
     */
    private void onPickSourceSelected(MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        switch (position) {
            case 0:
                SystemAPI.pickImage(this, 100);
                break;
            case 1:
                openCamera();
                break;
            default:
                break;
        }
    }

    private void showPickSourceDialog() {
        Tip.showBottomListDialog(this, Arrays.asList(
                getString(R.string.select_from_gallery), getString(R.string.capture),
                getString(R.string.cancel)),
                this::onPickSourceSelected, false, null);
    }

    private void onAddPictureClick() {
        // Global is initialised here before the pick dialog opens, which is ahead of openCamera
        // reading Global.NATIVE_CAMERA_CACHE.
        Global.init(getApplicationContext());
        showPickSourceDialog();
    }

    /**
     * The millisecond timestamp keeps successive captures from overwriting each other in the
     * camera cache directory.
     */
    private String newPictureFileName() {
        return "pic_" + System.currentTimeMillis() + ".jpeg";
    }

    /**
     * Compares the laid-out text height with the visible height inside the compound padding. For
     * example, with a layout of 800 and a visible height of 300, offset is 500, and at scrollY 0
     * the check 0 < 499 gives true. With a layout of 100, offset is -200, and both tests fail at
     * scrollY 0, so the result is false.
     */
    private boolean canScrollText(EditText editText) {
        int scrollY = editText.getScrollY(), offset;
        int i = editText.getLayout().getHeight();
        int viewHeight = editText.getHeight() - editText.getCompoundPaddingTop() -
                editText.getCompoundPaddingBottom();
        return (offset = i - viewHeight) != 0 && (scrollY > 0 || scrollY < offset - 1);
    }

    private void submitFeedback() {
        FeedbackRequestBody requestBody = new FeedbackRequestBody();
        requestBody.setContent(adviseEt.getText().toString());

        String phoneNum = contactInput.getInputString();
        // The field only holds the masked form here, so the real number is taken from the account.
        if (phoneFromAccount) {
            phoneNum = SingleManager.getUserInfo().getPhoneNumber();
        }
        // The area code is sent only alongside a non-empty phone number.
        if (!TextUtils.isEmpty(phoneNum)) {
            requestBody.setAreaCode(contactInput.getAreaCode());
        }
        requestBody.setPhoneNumber(phoneNum);
        requestBody.setFilePath(uploadUrls);

        userLoader.feedback(requestBody)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            // The dialog is stored so onDestroy can dismiss it if the screen goes
                            // away first.
                            loadingDialog = Tip.showCustomDialog(FeedbackActivity.this,
                                    ResUtils.getTopString(R.string.submit_success), ResUtils.getTopString(R.string.feedback_success_info),
                                    "", null, "", null, 0, false, Gravity.CENTER, true);
                            if (countDownTimer == null) {
                                // A single 3000 ms tick is used only as a delay: onFinish closes
                                // the screen three seconds after success. It is created once and
                                // reused on later successes.
                                countDownTimer = new CountDownTimer(3000, 3000) {
                                    @Override
                                    public void onTick(long isUp) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        finish();
                                    }
                                };
                            }
                            countDownTimer.start();
                        } else {
                            Tip.showShortToast(baseResponse.getMsg());
                        }
                        Tip.dismissLoading();
                        // Clearing here and in onError lets the next attempt collect a fresh set
                        // of URLs instead of appending to old ones.
                        uploadUrls.clear();
                    }

                    @Override
                    public void onError(Throwable th) {
                        super.onError(th);
                        Tip.dismissLoading();
                        uploadUrls.clear();
                    }
                });

        // These start right after subscribing and do not wait for the feedback response.
        LogUploadService.startUpload(1);
        LogUploadService.startUpload(0);
    }

    private void uploadImages() {
        // Created lazily on first upload and reused for later attempts.
        if (cosManager == null) {
            cosManager = new CosManager(CosManager.getUserServerBucket(), "get");
        }
        uploadCount.set(0);
        // Uploads every current path into the "/feedback/" folder, with this activity as the
        // listener. onTransStart, onTransSuccess and onTransFail then drive the rest of the flow.
        cosManager.uploadFiles("/config-manager/api/get-cred-app/v1",
                (String[]) imagePaths.toArray(new String[imagePaths.size()]),
                "/feedback/", this);
    }

    /**
     * Static and free of activity state, so onDestroy can run it on a pool thread after the
     * activity is gone.
     */
    private static void clearCameraCache() {
        File cameraCacheDir = new File(Global.NATIVE_CAMERA_CACHE);
        if (cameraCacheDir.exists()) {
            File[] cacheFiles = cameraCacheDir.listFiles();
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (File file : cacheFiles) {
                    file.delete();
                }
            }
        }
    }

    /**
     * When the text box can scroll, the parent is asked not to intercept touches so a drag scrolls
     * the text and not the page. On ACTION_UP the parent gets its interception back. It always
     * returns false, so the EditText still handles every event itself.
     */
    private boolean onAdviseTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.advise_et || !canScrollText(adviseEt)) {
            return false;
        }
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        v.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    private void initViews() {
        adviseEt = findViewById(R.id.advise_et);
        contactInput = findViewById(R.id.contact_et);
        RecyclerView recyclerView = findViewById(R.id.img_recycler_view);
        inputNumTv = findViewById(R.id.input_num_tv);
        submitBtn = findViewById(R.id.submit_btn);
        contactUsTv = findViewById(R.id.text_contact_us);

        int adviseLimit = 500;
        // The counter starts at "0/500" before anything is typed.
        inputNumTv.setText(String.format(Locale.CHINA, "0/%d", adviseLimit));

        // The account's area code wins; the stored history code is used only when the account has
        // none.
        String areaCode = SingleManager.getUserInfo().getAreaCode();
        if (!TextUtils.isEmpty(areaCode)) {
            contactInput.setAreaCode(areaCode);
        } else {
            String historyCode = UserUtil.getHistoryAreaCode();
            if (!TextUtils.isEmpty(historyCode)) {
                contactInput.setAreaCode(historyCode);
            }
        }

        String thirdPhone = SingleManager.getUserInfo().getEncryptPhoneNumber();
        // A masked number containing '*' is shown as is. The key listener must accept '*' so that
        // form can be displayed, and the flag makes submitFeedback send the account number
        // instead.
        if (!TextUtils.isEmpty(thirdPhone) && thirdPhone.contains("*")) {
            contactInput.getEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890*"));
            phoneFromAccount = true;
        }
        // The text is set before the watcher below is added, so it does not trigger the reset that
        // the watcher does.
        contactInput.getEditText().setText(thirdPhone);
        contactInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // The first edit of a masked number wipes the field, goes back to digits only and
                // drops the flag, so whatever the user types is what gets sent.
                if (phoneFromAccount) {
                    phoneFromAccount = false;
                    contactInput.getEditText().setKeyListener(
                            DigitsKeyListener.getInstance("1234567890"));
                    contactInput.getEditText().setText(null);
                }
            }
        });

        adviseEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit stays disabled while the message is empty. Nothing here limits the input:
                // at 500 or more characters, for example "500/500", the counter only turns to the
                // warning colour.
                submitBtn.setEnabled(!TextUtils.isEmpty(s));
                if (s != null) {
                    inputNumTv.setText(String.format(Locale.CHINA, "%d/%d", s.length(), adviseLimit));
                    if (s.length() >= adviseLimit) {
                        inputNumTv.setTextColor(FeedbackActivity.this.getResources().getColor(
                                R.color.textColorWarring));
                    } else {
                        inputNumTv.setTextColor(FeedbackActivity.this.getResources().getColor(
                                R.color.dark_third_text_color));
                    }
                }
            }
        });

        RxView.clicks(submitBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        // With no images the loading dialog is shown here. With images it appears
                        // from onTransStart once the upload begins.
                        if (imagePaths.isEmpty()) {
                            Tip.createLoadingDialog(FeedbackActivity.this, false);
                            submitFeedback();
                        } else {
                            uploadImages();
                        }
                    }
                });

        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        recyclerView.setAdapter(imageAdapter = new ImageAdapter(this, imagePaths));
        imageAdapter.setOnAddPictureListener(this::onAddPictureClick);

        adviseEt.setOnTouchListener(this::onAdviseTouch);

        String contactStr = contactUsTv.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(contactStr);
        String link = ResUtils.getTopString(R.string.help_service);
        // The help-service phrase is found case-insensitively inside the contact text, and the
        // same range is both coloured and made clickable.
        int index = contactStr.toLowerCase().indexOf(link.toLowerCase());
        ssb.setSpan(new ForegroundColorSpan(ResUtils.getTopColor(R.color.textColorPrimary)),
                index, index + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent highlight
        // hides the press highlight behind the phrase.
        contactUsTv.setMovementMethod(LinkMovementMethod.getInstance());
        contactUsTv.setHighlightColor(ResUtils.getTopColor(R.color.transparent));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserUtil.showBrokerDialogPlain(FeedbackActivity.this);
            }
        };
        ssb.setSpan(clickableSpan, index, index + link.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsTv.setText(ssb);
    }

    private void onUploadFailure() {
        Tip.dismissLoading();
        Tip.showShortToast(getString(R.string.feedback_fail));
        uploadUrls.clear();
    }

    /**
     * Runs on the UI thread through onTransSuccess. For three images, the third success raises the
     * count to 3, which equals imagePaths.size(), so the feedback is sent with the three URLs.
     * Failed uploads do not increase the count; onUploadFailure handles them instead.
     */
    private void onImageUploaded(CosXmlResult result) {
        uploadUrls.add(result.accessUrl);
        if (uploadCount.incrementAndGet() == imagePaths.size()) {
            if (uploadUrls.size() != imagePaths.size()) {
                Tip.showShortToast(getString(R.string.feedback_fail));
                Tip.dismissLoading();
                uploadUrls.clear();
                return;
            }
            submitFeedback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first returned file from the gallery is kept.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Tip.createLoadingDialog(FeedbackActivity.this, true);
            SystemAPI.getFilesFormIntent(this, data, new ImageUtils.OnSaveImagesListener() {
                @Override
                public void onFailed(String str) {
                    Tip.dismissLoading();
                }

                @Override
                public void onSuccess(List list) {
                    // The gallery result is copied to a file first. The loading dialog stays up
                    // until that copy reports success or failure.
                    imagePaths.add(((File) list.get(0)).getAbsolutePath());
                    imageAdapter.notifyDataSetChanged();
                    Tip.dismissLoading();
                }
            });
        } else if (requestCode == 101 && resultCode == RESULT_OK && cameraFile != null
                && cameraFile.exists()) {
            imagePaths.add(cameraFile.getAbsolutePath());
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    protected boolean isHideKeyboardOnOutEdit() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog and cancelling the timer stop a pending finish() and its dialog
        // from outliving the destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Deleting the cache files is done on a pool thread instead of the main thread.
        SingleManager.getThreadPool().execute(FeedbackActivity::clearCameraCache);
    }

    @Override
    public void onTransStart() {
        // Transfer callbacks may come from a background thread, so every one used here posts its
        // work to the UI thread.
        runOnUiThread(this::showUploading);
    }

    @Override
    public void onTransSuccess(CosXmlResult result) {
        runOnUiThread(() -> onImageUploaded(result));
    }

    @Override
    public void onTransFail(String errCode, CosXmlClientException clientException,
            CosXmlServiceException serviceException, String errMsg) {
        runOnUiThread(this::onUploadFailure);
    }

    @Override
    public void onTransProgress(long progress, long total) {
    }
}
