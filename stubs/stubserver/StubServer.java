// Stand-in for the app's remote data services (m.zhcw.com clienth5.do and its news feed, the
// showapi routes, the api68 11x5/SSC lists, the m.159cai.com JSON lists and the iiilab video-path
// service), none of which can be reached here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An HTTP server that answers the app's requests from a folder of JSON records. The app reaches it
 * as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()), so each request carries
 * the absolute URI it meant; the host and path (and, for clienth5.do, transactionType) choose the
 * records, and the request's own query parameters filter and page them.
 * <p>
 * Data folder: one file per service and record kind, each a JSON array of records. A record has
 * the fields of the app's entity class (JSON names = Java field names) plus the keys the filter
 * reads. Within one kind, records are listed newest first.
 * <ul>
 * <li>zhcw-areas.json: City {name, dqId}. transactionType=300304 gives {"cityList":[...]}.</li>
 * <li>zhcw-kaijiang.json: CPKaiJiang {lottery, czId, czname, kjIssue, kjdate, kjznum, kjtnum,
 * tzmoney, jcmoney, bonus} plus dqId (area, "0" for the national games). 300301 filters by
 * lottery, 300306 by czId, both paged by pageNo/pageSize; 8010 with busiCode=300105 gives the
 * newest draw of each national lottery, 300305 the newest draw of each czId of area dqId.
 * All give {"dataList":[...]}.</li>
 * <li>zhcw-news.json: TouTiaoBean {title, url, logoFile, summary, publishDate} plus busiCode and,
 * for analysis items, lottery. transactionType 8010/8020/8021/8050 filter by busiCode (and
 * lottery when asked), paged when the request has pageNo. Gives {"dataList":[...]}.</li>
 * <li>zhcw-feed.json: NewsData {code, content} plus category, for api/news/feed/v62/: filtered by
 * category, first count records; gives {"has_more":..,"data":[...]}.</li>
 * <li>zhcw-comments.json: CommentData {comment} plus group_id, for article/v2/tab_comments/:
 * filtered by group_id, paged by offset/count; gives {"data":[...],"has_more":..,"total_number":..}.</li>
 * <li>showapi-caizhong.json: CaiZhogn {code, descr, notes}, route 44-6.
 * showapi-lottery.json: Lottery {name, code, expect, openCode, time}; 44-1 gives the newest draw
 * of each code of code=a|b|c in that order, 44-2 the first count draws of code. All give
 * {"showapi_res_body":{"result":[...]}}.</li>
 * <li>api68.json: SSCLottery records plus lotCode, for both api.api68.com lists; filtered by
 * lotCode, gives {"result":{"data":[...]}}.</li>
 * <li>159cai.json: TouTiaoBean {title, url, image, contents, pubdate} or JingCai {url, image,
 * experttitle, expertaddtitle, experthit} records plus path (the request path, e.g.
 * /discovery/news/football/index.json); gives the bare array of the records of that path.</li>
 * <li>iiilab-video.json: {link, text, video} for POST service.iiilab.com/video/toutiao, chosen by
 * link; gives {"retCode":200,"succ":true,"data":{text, video}} (succ false when none).</li>
 * <li>pages.json: {path, data} for the whole-URL calls (video data, news detail): path is host
 * plus path of the URL; gives {"message":"success","data":...}.</li>
 * </ul>
 * A request no route knows gets 404; a data file that is missing or not a JSON array gets 500.
 */
public class StubServer {
    private final HttpServer mServer;
    private final File mDataDir;

    public StubServer(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static StubServer start(File dataDir) throws IOException {
        StubServer server = new StubServer(dataDir, 0);
        server.mServer.start();
        return server;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Runs the server: args are the data folder and the port. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args[0]), Integer.parseInt(args[1]));
        server.mServer.start();
        System.out.println("StubServer on 127.0.0.1:" + server.port() + " serving " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            JsonElement answer = answer(host, uri.getPath(), query(uri.getRawQuery()));
            if (answer == null) {
                status = 404;
                body = "{\"error\":\"no such route\"}";
            } else {
                body = answer.toString();
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String host, String path, Map<String, String> q) throws IOException {
        if (host == null) {
            return null;
        }
        switch (host) {
            case "m.zhcw.com":
                return zhcw(path, q);
            case "route.showapi.com":
                return showapi(path, q);
            case "api.api68.com":
                if (path.equals("/ElevenFive/getElevenFiveList.do") || path.equals("/CQShiCai/getBaseCQShiCaiList.do")) {
                    JsonObject result = new JsonObject();
                    result.add("data", filter(records("api68.json"), "lotCode", q.get("lotCode")));
                    return wrap("result", result);
                }
                return pageFor(host, path);
            case "m.159cai.com":
                JsonArray items = filter(records("159cai.json"), "path", path);
                return items.size() == 0 ? pageFor(host, path) : items;
            case "service.iiilab.com":
                if (path.equals("/video/toutiao")) {
                    return videoPath(q.get("link"));
                }
                return pageFor(host, path);
            default:
                return pageFor(host, path);
        }
    }

    private JsonElement zhcw(String path, Map<String, String> q) throws IOException {
        if (path.equals("/api/news/feed/v62/")) {
            JsonArray feed = filter(records("zhcw-feed.json"), "category", q.get("category"));
            int count = intOf(q.get("count"), 20);
            JsonObject out = new JsonObject();
            out.addProperty("has_more", feed.size() > count);
            out.add("data", page(feed, 0, count));
            return out;
        }
        if (path.equals("/article/v2/tab_comments/")) {
            JsonArray comments = filter(records("zhcw-comments.json"), "group_id", q.get("group_id"));
            int offset = intOf(q.get("offset"), 0);
            int count = intOf(q.get("count"), 20);
            JsonObject out = new JsonObject();
            out.add("data", page(comments, offset, count));
            out.addProperty("has_more", comments.size() > offset + count);
            out.addProperty("total_number", comments.size());
            return out;
        }
        if (!path.equals("/clienth5.do")) {
            return pageFor("m.zhcw.com", path);
        }
        String type = q.get("transactionType");
        if (type == null) {
            return null;
        }
        switch (type) {
            case "300304":
                return wrap("cityList", records("zhcw-areas.json"));
            case "300301":
                return wrap("dataList", paged(filter(records("zhcw-kaijiang.json"), "lottery", q.get("lottery")), q));
            case "300306":
                return wrap("dataList", paged(filter(records("zhcw-kaijiang.json"), "czId", q.get("czId")), q));
            case "300305":
                return wrap("dataList", newestOfEach(filter(records("zhcw-kaijiang.json"), "dqId", q.get("dqId")), "czId"));
            case "8010":
                if ("300105".equals(q.get("busiCode"))) {
                    return wrap("dataList", newestOfEach(filter(records("zhcw-kaijiang.json"), "dqId", "0"), "lottery"));
                }
                return news(q);
            case "8020":
            case "8021":
            case "8050":
                return news(q);
            default:
                return null;
        }
    }

    private JsonElement news(Map<String, String> q) throws IOException {
        JsonArray items = filter(records("zhcw-news.json"), "busiCode", q.get("busiCode"));
        if (q.containsKey("lottery")) {
            items = filter(items, "lottery", q.get("lottery"));
        }
        return wrap("dataList", q.containsKey("pageNo") ? paged(items, q) : items);
    }

    private JsonElement showapi(String path, Map<String, String> q) throws IOException {
        JsonArray result;
        switch (path) {
            case "/44-6":
                result = records("showapi-caizhong.json");
                break;
            case "/44-1":
                result = new JsonArray();
                JsonArray draws = records("showapi-lottery.json");
                for (String code : String.valueOf(q.get("code")).split("\\|")) {
                    JsonArray ofCode = filter(draws, "code", code);
                    if (ofCode.size() > 0) {
                        result.add(ofCode.get(0));
                    }
                }
                break;
            case "/44-2":
                result = page(filter(records("showapi-lottery.json"), "code", q.get("code")), 0, intOf(q.get("count"), 10));
                break;
            default:
                return null;
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return wrap("showapi_res_body", body);
    }

    private JsonElement videoPath(String link) throws IOException {
        JsonArray found = filter(records("iiilab-video.json"), "link", link);
        JsonObject out = new JsonObject();
        out.addProperty("succ", found.size() > 0);
        out.addProperty("retCode", found.size() > 0 ? 200 : 404);
        out.addProperty("retDesc", found.size() > 0 ? "" : "no video for this link");
        if (found.size() > 0) {
            out.add("data", found.get(0));
        }
        return out;
    }

    /** A whole-URL call: the record of pages.json whose path is host+path, or none. */
    private JsonElement pageFor(String host, String path) throws IOException {
        JsonArray found = filter(records("pages.json"), "path", host + path);
        if (found.size() == 0) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("message", "success");
        out.add("data", found.get(0).getAsJsonObject().get("data"));
        return out;
    }

    private JsonArray records(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonArray();
    }

    /** The records whose field key equals value; a null value keeps none. */
    private static JsonArray filter(JsonArray records, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement record : records) {
            JsonElement field = record.getAsJsonObject().get(key);
            if (value != null && field != null && !field.isJsonNull() && value.equals(field.getAsString())) {
                out.add(record);
            }
        }
        return out;
    }

    /** The first record for each distinct value of key, in file order. */
    private static JsonArray newestOfEach(JsonArray records, String key) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement record : records) {
            JsonElement field = record.getAsJsonObject().get(key);
            if (field != null && seen.add(field.getAsString())) {
                out.add(record);
            }
        }
        return out;
    }

    /** Page pageNo (from 1) of pageSize records (default 10). */
    private static JsonArray paged(JsonArray records, Map<String, String> q) {
        int size = intOf(q.get("pageSize"), 10);
        int no = Math.max(1, intOf(q.get("pageNo"), 1));
        return page(records, (no - 1) * size, size);
    }

    private static JsonArray page(JsonArray records, int from, int count) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < records.size() && i < from + count; i++) {
            out.add(records.get(i));
        }
        return out;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static int intOf(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
