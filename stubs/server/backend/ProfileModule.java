package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonObject;

/**
 * The signed-in user's profile and login password.
 */
public class ProfileModule implements BackendServer.Module {
    static final int NICKNAME_TOO_LONG = 300104;
    static final int NICKNAME_BAD_FORMAT = 300105;
    /** A nickname's length limit, a CJK character counting 2. */
    static final int NICKNAME_MAX = 20;

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.post("/user/api/update-base-user-info", this::updateBaseUserInfo);
        server.post("/user/api/update-login-pwd", this::updateLoginPwd);
    }

    private Object updateBaseUserInfo(Call call) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String nickname = call.string("nickname");
        if (nickname == null || nickname.trim().isEmpty() || nickname.chars().anyMatch(Character::isISOControl)) {
            return Reply.error(NICKNAME_BAD_FORMAT, "Invalid nickname");
        }
        int length = 0;
        for (char c : nickname.toCharArray()) {
            length += c >= 0x4e00 && c < 0x9fa5 ? 2 : 1;
        }
        if (length > NICKNAME_MAX) {
            return Reply.error(NICKNAME_TOO_LONG, "The nickname is too long");
        }
        account.nickname = nickname;
        return new JsonObject();
    }

    /** A new password given the old one; the account's sessions end. */
    private Object updateLoginPwd(Call call) throws Exception {
        Account account = call.user();
        if (account == null) {
            return Reply.error(UserModule.TOKEN_INVALID, "Please sign in again");
        }
        String oldPassword = server.decrypt(call.string("oldPassword"));
        String password = server.decrypt(call.string("password"));
        if (!oldPassword.equals(account.password)) {
            return Reply.error(UserModule.WRONG_PASSWORD, "Wrong password");
        }
        if (!UserModule.isPassword(password)) {
            return Reply.error(UserModule.BAD_INPUT,
                    "The password needs 8 or more characters, not all digits, letters of one case or symbols");
        }
        account.password = password;
        server.sessions.values().removeIf(signedIn -> signedIn == account);
        server.log("login password changed for " + account.uuid);
        return new JsonObject();
    }
}
