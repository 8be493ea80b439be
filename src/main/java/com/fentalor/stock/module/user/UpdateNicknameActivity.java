/*
 * Edits the user's nickname. initBaseView reads the current nickname and puts it in the field. A
 * text watcher keeps nickname, nicknameEmpty, the save button and the clear icon in step, and
 * limits input to 20 units, where characters in a CJK range count as two. Save sends the nickname
 * through updateBaseUserInfo. On success the screen returns RESULT_OK; failure codes 300104 and
 * 300105 show their own dialogs, and other failures show a toast. Callers open the screen with
 * start and receive the result through their listener.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.jakewharton.rxbinding4.view.RxView;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 修改用户昵称
 */
public class UpdateNicknameActivity extends BaseActivity {

    private EditText nicknameEt;
    private ImageView clearNicknameIv;
    private Button saveBtn;

    private String nickname;
    private String originalNickname;
    /**
     * Starts true, but the setText in restoreNickname fires the watcher, which sets it from the
     * real text.
     */
    private boolean nicknameEmpty = true;

    private UserLoader userLoader = new UserLoader();

    /**
     * The listener-based startActivityForResult needs a BaseActivity caller.
     */
    public static void start(BaseActivity activity, OnActivityResultListener listener) {
        activity.startActivityForResult(new Intent(activity, UpdateNicknameActivity.class), listener);
    }

    @Override
    protected void initBaseView() {
        // Read once; save is enabled only when the edited text differs from this value.
        originalNickname = SingleManager.getUserInfo().getNickname();

        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        clearNicknameIv = (ImageView) findViewById(R.id.clear_nickname_iv);
        saveBtn = (Button) findViewById(R.id.save_btn);
        // A second tap within 2 seconds is dropped, so a double tap cannot submit twice.
        RxView.clicks(saveBtn).throttleFirst(2, TimeUnit.SECONDS).subscribe(new ResponseObserver<Unit>() {
            @Override
            public void onNext(Unit unit) {
                submitNickname();
            }
        });
        clearNicknameIv.setOnClickListener(this::clearNickname);

        nicknameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fields and button state are updated before the length check; if the check
                // rewrites the text, onTextChanged runs again with the shortened text.
                nicknameEmpty = TextUtils.isEmpty(s);
                nickname = s.toString();
                updateSaveButtonState();
                //限制输入字符个数
                limitNicknameLength(s, start, count);
            }
        });

        // Runs last because its setText triggers the watcher, which needs saveBtn and
        // clearNicknameIv already bound.
        restoreNickname();
    }

    private void restoreNickname() {
        nicknameEt.setText(originalNickname);
        nicknameEt.setSelection(nicknameEt.getText().length());
        nicknameEt.requestFocus();
    }

    private void updateSaveButtonState() {
        if (nicknameEmpty) {
            saveBtn.setEnabled(false);
            clearNicknameIv.setVisibility(View.INVISIBLE);
        } else {
            clearNicknameIv.setVisibility(View.VISIBLE);
            // Save needs a changed nickname with at least one non-space character. For example, "
            // " shows the clear icon but leaves save disabled.
            saveBtn.setEnabled(!nickname.equals(originalNickname) && !TextUtils.isEmpty(nickname.trim()));
        }
    }

    private void clearNickname(View view) {
        nicknameEt.setText("");
    }

    /**
     * 限制昵称长度
     * 中文算两个字符，其他算一个字符，总字符数不超过20
     */
    private void limitNicknameLength(CharSequence s, int start, int count) {
        int len = 0;
        int position = 0;
        //计算字符个数
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters from 0x4e00 up to but not including 0x9fa5 count as 2 units; all others
            // count as 1. position marks where to cut: just after the character that brings the
            // count to exactly 20, or just before a 2-unit character that jumps it from 19 to 21.
            // For example, 19 Latin letters followed by one such character gives len 21 and
            // position 19.
            if (0x4e00 <= c && c < 0x9fa5) {
                len += 2;
                if (len == 20) {
                    position = i + 1;
                } else if (len == 21) {
                    position = i;
                }
            } else {
                len += 1;
                if (len == 20) {
                    position = i + 1;
                }
            }
        }

        //如果等于20，不能再输入了
        if (len == 20) {
            // At exactly 20 units the filter is set to the current length, so no more characters
            // can be typed.
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
            return;
        }
        //如果大于20， 截取到position位置
        if (len > 20) {
            // Over 20 units, the text is cut back to position. If the edit began at position, only
            // the prefix is kept. Otherwise the text is rebuilt from the part before the
            // insertion, as much of the inserted text as fits, and the part after it. For example,
            // pasting 3 letters at index 5 into 18 Latin letters gives s.length 21, position 20
            // and indexEnd 20-18+5=7, so 2 of the 3 pasted letters stay and the cursor lands at 7.
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(position)});
            StringBuilder stringBuilder = new StringBuilder();
            if (start == position) {
                stringBuilder.append(s.subSequence(0, position));
                nicknameEt.setText(stringBuilder.toString());
                nicknameEt.setSelection(position);
            } else {
                int indexEnd = position - (s.length() - count) + start;
                stringBuilder.append(s.subSequence(0, start)).append(s.subSequence(start, indexEnd)).append(s.subSequence(start + count, s.length()));
                nicknameEt.setText(stringBuilder.toString());
                nicknameEt.setSelection(indexEnd);
            }
            return;
        }
        //没到20，将长度限制重置为20
        if (len < 20) {
            // Under 20 units, the filter goes back to a 20-character cap, so a tighter cap set
            // earlier is lifted after deletions.
            nicknameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
    }

    /**
     * 提交修改后的昵称
     */
    private void submitNickname() {
        UpdateBaseUserInfoRequestBody body = new UpdateBaseUserInfoRequestBody();
        // The text is sent exactly as typed; the trim in updateSaveButtonState only affects
        // whether save is enabled.
        body.setNickname(nickname);
        userLoader.updateBaseUserInfo(body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            Tip.showShortToast(getString(R.string.save_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // 300104 shows the length dialog and 300105 the format dialog. Their
                            // empty callbacks just dismiss them and keep the screen open for
                            // editing.
                            if (baseResponse.getCode() == 300104) {
                                Tip.showMessageDialogById(UpdateNicknameActivity.this, R.string.nickname_length_error, () -> {
                                });
                            } else if (baseResponse.getCode() == 300105) {
                                Tip.showMessageDialogById(UpdateNicknameActivity.this, R.string.nickname_format_error, () -> {
                                });
                            } else {
                                Tip.showShortToast(baseResponse.getMsg());
                            }
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }

}
