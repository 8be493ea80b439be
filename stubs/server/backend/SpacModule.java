package backend;

import backend.BackendServer.Account;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's eligibility to trade SPACs, kept per user. A new user needs no licence but has done
 * none of the steps yet: no risk assessment, no suitability test, no professional-investor check.
 */
public class SpacModule implements BackendServer.Module {
    /** The steps each user has done, by uuid. */
    private final Map<Long, Profile> profiles = new ConcurrentHashMap<>();

    static final class Profile {
        boolean noLicensed = true;
        boolean riskAssessPass;
        boolean riskAssessExpired;
        int riskLevel;
        int answerStatus;
        boolean piPassed;
        boolean piExpired;
    }

    @Override
    public void register(BackendServer server) {
        server.get("/user/api/get-user-spac-info", call -> {
            Account account = call.user();
            if (account == null) {
                return BackendServer.Reply.error(UserUtilModule.TOKEN_INVALID, "Please sign in again");
            }
            Profile p = profiles.computeIfAbsent(account.uuid, uuid -> new Profile());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("noLicensed", p.noLicensed);
            data.put("riskAssessPass", p.riskAssessPass);
            data.put("riskAssessExpired", p.riskAssessPass && p.riskAssessExpired);
            data.put("riskAssessLv5", p.riskAssessPass && p.riskLevel >= 5);
            data.put("answerStatus", p.answerStatus);
            data.put("piPassed", p.piPassed);
            data.put("piExpired", p.piPassed && p.piExpired);
            return data;
        });
    }
}
