/*
 * Keeps each signed-in user's watchlist groups in an in-memory map, created with group 0 on first
 * use and lost when the server stops. Every change runs under a lock on that user's list and
 * replies with the whole list. Stocks are looked up in this module's own QuoteBook of stocks.csv.
 */
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import com.google.gson.JsonElement;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.quote.QuoteBook;

/**
 * The watchlist server: each signed-in user's groups of stocks, kept on this server. Group 0 holds
 * every stock of the user; a stock put in another group is put in group 0 too, one put in a group
 * below 11 (the system groups) goes in group 0, and one taken out of such a group leaves every group.
 */
public class WatchlistModule implements BackendServer.Module {
    static final int TOKEN_INVALID = 300101;
    static final int BAD_INPUT = 300102;

    /** Groups of each user by uuid, in their order. */
    private final Map<Long, List<Group>> groups = new ConcurrentHashMap<>();
    private QuoteBook book;

    static final class Group {
        int id;
        String name;
        List<Map<String, Object>> stocks = new ArrayList<>();

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Override
    public void register(BackendServer server) throws Exception {
        // This book is separate from the one QuoteModule serves, so only stocks found in
        // stocks.csv can be added.
        book = new QuoteBook(Paths.get("stubs", "data", "stocks.csv"), 3000, System::currentTimeMillis);
        server.get("/optstock/api/get-groups", call -> withGroups(call, list -> list));
        server.post("/optstock/api/add-stock", call -> withGroups(call, list -> addStock(call, list)));
        server.post("/optstock/api/remove-stock", call -> withGroups(call, list -> removeStock(call, list)));
        server.post("/optstock/api/reset-stocks", call -> withGroups(call, list -> resetStocks(call, list)));
        server.post("/optstock/api/add-group", call -> withGroups(call, list -> addGroup(call, list)));
        server.post("/optstock/api/rename-group", call -> withGroups(call, list -> renameGroup(call, list)));
        server.post("/optstock/api/remove-group", call -> withGroups(call, list -> removeGroup(call, list)));
        server.post("/optstock/api/sort-groups", call -> withGroups(call, list -> sortGroups(call, list)));
    }

    private interface Change {
        Object apply(List<Group> list);
    }

    private Object withGroups(Call call, Change change) {
        Account account = call.user();
        if (account == null) {
            return Reply.error(TOKEN_INVALID, "Please sign in again");
        }
        List<Group> list = groups.computeIfAbsent(account.uuid, uuid -> {
            List<Group> initial = new ArrayList<>();
            initial.add(new Group(0, "All"));
            return initial;
        });
        synchronized (list) {
            return change.apply(list);
        }
    }

    private Object addStock(Call call, List<Group> list) {
        QuoteBook.Security security = book.find(call.string("stock_id"));
        int groupId = call.body.get("group_id").getAsInt();
        Group group = find(list, groupId < 11 ? 0 : groupId);
        if (security == null || group == null) {
            return Reply.error(BAD_INPUT, "No such stock or group");
        }
        for (Group g : group.id == 0 ? List.of(group) : List.of(group, list.get(0))) {
            if (indexOf(g, security.id()) < 0) {
                g.stocks.add(0, stock(security));
            }
        }
        return list;
    }

    private Object removeStock(Call call, List<Group> list) {
        int groupId = call.body.get("group_id").getAsInt();
        String id = call.string("stock_id");
        for (Group g : list) {
            if (groupId < 11 || g.id == groupId) {
                int index = indexOf(g, id);
                if (index >= 0) {
                    g.stocks.remove(index);
                }
            }
        }
        return list;
    }

    /** Puts the group's stocks in the order given; ids the group does not hold are skipped. */
    private Object resetStocks(Call call, List<Group> list) {
        Group group = find(list, call.body.get("group_id").getAsInt());
        if (group == null) {
            return Reply.error(BAD_INPUT, "No such group");
        }
        List<Map<String, Object>> ordered = new ArrayList<>();
        for (JsonElement id : call.body.getAsJsonArray("stock_ids")) {
            int index = indexOf(group, id.getAsString());
            if (index >= 0) {
                ordered.add(group.stocks.get(index));
            }
        }
        for (Map<String, Object> stock : group.stocks) {
            if (!ordered.contains(stock)) {
                ordered.add(stock);
            }
        }
        group.stocks = ordered;
        return list;
    }

    /** Adds an empty group of the user's own (ids from 11 to 20) at the end. */
    private Object addGroup(Call call, List<Group> list) {
        int id = call.body.get("group_id").getAsInt();
        String name = call.string("group_name");
        if (id < 11 || id > 20 || find(list, id) != null || name == null || name.trim().isEmpty()) {
            return Reply.error(BAD_INPUT, "No such group id or name");
        }
        list.add(new Group(id, name.trim()));
        return list;
    }

    private Object renameGroup(Call call, List<Group> list) {
        Group group = find(list, call.body.get("group_id").getAsInt());
        String name = call.string("group_name");
        if (group == null || name == null || name.trim().isEmpty()) {
            return Reply.error(BAD_INPUT, "No such group or name");
        }
        group.name = name.trim();
        return list;
    }

    /** Removes a group of the user's own; its stocks stay in group 0. */
    private Object removeGroup(Call call, List<Group> list) {
        Group group = find(list, call.body.get("group_id").getAsInt());
        if (group == null || group.id < 11) {
            return Reply.error(BAD_INPUT, "No such group");
        }
        list.remove(group);
        return list;
    }

    /** Puts the groups in the order given; groups left out follow in their order. */
    private Object sortGroups(Call call, List<Group> list) {
        List<Group> ordered = new ArrayList<>();
        for (JsonElement id : call.body.getAsJsonArray("group_ids")) {
            Group group = find(list, id.getAsInt());
            if (group != null && !ordered.contains(group)) {
                ordered.add(group);
            }
        }
        for (Group group : list) {
            if (!ordered.contains(group)) {
                ordered.add(group);
            }
        }
        list.clear();
        list.addAll(ordered);
        return list;
    }

    private static Group find(List<Group> list, int id) {
        for (Group g : list) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static int indexOf(Group group, String id) {
        for (int i = 0; i < group.stocks.size(); i++) {
            Map<String, Object> stock = group.stocks.get(i);
            if ((stock.get("market") + "" + stock.get("symbol")).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Object> stock(QuoteBook.Security security) {
        Map<String, Object> stock = new LinkedHashMap<>();
        stock.put("market", security.market);
        stock.put("symbol", security.code);
        stock.put("name", security.name);
        stock.put("type1", security.type1);
        return stock;
    }
}
