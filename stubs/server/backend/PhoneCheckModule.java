package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.util.List;
import java.util.Map;

/**
 * The phone check the login runs before signing in: whether the phone is registered, and as which
 * user type (always a personal user here).
 */
public class PhoneCheckModule implements BackendServer.Module {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.post("/user/api/check-phone", this::checkPhone);
    }

    private Object checkPhone(Call call) throws Exception {
        String phone = server.decrypt(call.string("phoneNumber"));
        if (!phone.matches("[0-9]{5,15}")) {
            return Reply.error(UserModule.BAD_INPUT, "Invalid phone number");
        }
        Account account = server.accounts.get(call.string("areaCode") + " " + phone);
        return Map.of("list", List.of(Map.of("registered", account != null, "userType", 0)));
    }
}
