/*
 * Checks that a filter-then-save chain lets only successful user-info answers reach the logged-in
 * user's record.
 */
package com.fentalor.stock.module.trade.hold;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSaverTest {

    /**
     * Builds an answer through the app's Gson with the given code and nickname, for the same uuid
     * 8001 that the test logs in as.
     */
    private static BaseResponse<UserInfoResponse> answer(int code, String nickname) {
        return SingleManager.getGson().fromJson("{\"code\":" + code + ",\"data\":{\"uuid\":8001,\"nickname\":\""
                + nickname + "\"}}", new TypeToken<BaseResponse<UserInfoResponse>>() { }.getType());
    }

    @Test
    public void onlySuccessfulAnswersUpdateTheUser() {
        // Logs user 8001 in so there is a current user whose nickname can be read back.
        SingleManager.getUserManager().login(SingleManager.getGson().fromJson(
                "{\"uuid\":8001,\"phoneNumber\":\"61238001\",\"areaCode\":\"852\",\"token\":\"t\"}", LoginResponse.class));

        // Observable.just emits synchronously on the calling thread, so both answers are handled
        // before subscribe returns; the code 500 answer comes first.
        Observable.just(answer(500, "Failed"), answer(0, "Ann"))
                .filter(SuccessPredicate.INSTANCE)
                .subscribe(UserInfoSaver.INSTANCE, ErrorIgnorer.INSTANCE);

        // Only the code 0 answer's nickname is expected to be stored.
        assertEquals("Ann", SingleManager.getUserInfo().getNickname());
    }
}
