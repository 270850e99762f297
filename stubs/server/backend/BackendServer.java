/* Stand-in for the app's backend at https://backend.example: a working server over stubs/seed.json. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's backend on port 80 of the address that stubs/hosts gives backend.example: every path
 * the app's requests send, answered as {success, message, response} over the seed data in stubs/seed.json, kept in memory.
 */
public class BackendServer implements HttpHandler {

    private static final String STARTED_PROPERTY = "backend.server.started";
    private static final int PAGE_SIZE = 10;
    private static final int PREVIEW_SIZE = 3;
    private static final long CODE_VALIDITY = 10 * 60 * 1000L;
    private static final String NEED_LOGIN = "请先登录";

    private final SecureRandom mRandom = new SecureRandom();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final String mQiniuSecret = randomHex(20);

    private final JSONObject mSeed;
    private final List<JSONObject> mUsers;
    private final List<JSONObject> mDepartments;
    private final List<JSONObject> mStatuses;
    private final List<JSONObject> mComments;
    private final List<JSONObject> mFavourites;
    private final List<JSONObject> mAnnouncements;
    private int mNextPhotoId;

    // token -> user id
    private final Map<String, Integer> mSessions = new HashMap<String, Integer>();
    // phone -> {code, expiry}
    private final Map<String, Object[]> mVerifyCodes = new HashMap<String, Object[]>();
    // phone -> expiry of a passed check
    private final Map<String, Long> mCheckedPhones = new HashMap<String, Long>();
    // "<reader>:<list>" -> time that reader last fetched page 1 of the list
    private final Map<String, Long> mSeen = new HashMap<String, Long>();

    /**
     * Starts the server once per JVM on fresh seed data from stubs/seed.json. A System property,
     * not a static field, marks it started, so copies of this class in other class loaders see it.
     */
    public static synchronized void startOnce() {
        if (System.getProperties().putIfAbsent(STARTED_PROPERTY, "true") != null) {
            return;
        }
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8);
            final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("backend.example"), 443), 0);
            // The JVM's default TLS context holds the key that the build made for backend.example
            // (javax.net.ssl.keyStore).
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", new BackendServer(new JSONObject(seed)));
            // Started from a daemon thread, so the dispatcher thread is a daemon too and never
            // keeps the JVM alive.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            thread.setDaemon(true);
            thread.start();
            thread.join();
        } catch (Exception e) {
            System.getProperties().remove(STARTED_PROPERTY);
            throw new IllegalStateException("backend server failed to start", e);
        }
    }

    BackendServer(JSONObject seed) throws JSONException, ParseException {
        mSeed = seed;
        mUsers = list(seed, "users");
        mDepartments = list(seed, "departments");
        mStatuses = list(seed, "statuses");
        mComments = list(seed, "comments");
        mFavourites = list(seed, "favourites");
        mAnnouncements = list(seed, "announcements");
        for (List<JSONObject> timed : java.util.Arrays.asList(mStatuses, mComments, mAnnouncements)) {
            for (JSONObject item : timed) {
                item.put("created", mTimeFormat.parse(item.getString("time")).getTime());
            }
        }
        for (int i = 0; i < mFavourites.size(); i++) {
            mFavourites.get(i).put("created", i);
        }
        for (JSONObject status : mStatuses) {
            JSONArray photos = status.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) {
                mNextPhotoId = Math.max(mNextPhotoId, photos.getJSONObject(i).getInt("id"));
            }
        }
        mNextPhotoId++;
    }

    //-----------------------------------------------------------------------------
    // HTTP.
    //-----------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        try {
            Matcher pdf = match("/files/books/(\\d+)\\.pdf", path);
            if (pdf != null) {
                JSONObject book;
                synchronized (this) {
                    book = find(list(mSeed, "books"), "id", Integer.parseInt(pdf.group(1)));
                }
                if (book == null) {
                    code = 404;
                    out = answer(false, "文件不存在", new JSONObject()).getBytes(StandardCharsets.UTF_8);
                } else {
                    contentType = "application/pdf";
                    out = pdf(book);
                }
            } else {
                JSONObject params;
                if ("GET".equals(exchange.getRequestMethod())) {
                    params = parseQuery(exchange.getRequestURI().getRawQuery());
                } else {
                    String text = new String(requestBody, StandardCharsets.UTF_8).trim();
                    params = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                }
                String token = exchange.getRequestHeaders().getFirst("Http-X-User-Access-Token");
                String login = exchange.getRequestHeaders().getFirst("Http-X-User-Access-Login");
                String result;
                synchronized (this) {
                    result = dispatch(exchange.getRequestMethod(), path, params, token, login);
                }
                if (result == null) {
                    code = 404;
                    result = answer(false, "接口不存在", new JSONObject());
                }
                out = result.getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            code = 400;
            out = answer(false, "请求格式错误", new JSONObject()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = answer(false, "服务器错误", new JSONObject()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A failure answered as success:false with this message. */
    private static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /**
     * Answers one API call, or null for an unknown path.
     */
    private String dispatch(String method, String path, JSONObject p, String token, String login)
            throws JSONException {
        JSONObject user = null;
        Integer userId = token == null ? null : mSessions.get(token);
        if (userId != null) {
            JSONObject candidate = find(mUsers, "id", userId);
            if (candidate != null && candidate.getString("uid").equals(login)) {
                user = candidate;
            }
        }
        Matcher m;
        try {
            boolean get = "GET".equals(method);
            boolean post = "POST".equals(method);
            if (post && path.equals("/api/v1/sign_in")) {
                return signIn(p.optJSONObject("user"));
            } else if (post && path.equals("/api/v1/sign_out")) {
                // Ends the token if it is still live; an already ended one signs out too.
                if (token != null) {
                    mSessions.remove(token);
                }
                return answer(true, "已退出登录", new JSONObject());
            } else if (post && path.equals("/api/v1/get_verify_code")) {
                return getVerifyCode(p.optString("mobile_phone"));
            } else if (post && path.equals("/api/v1/check_verify_code")) {
                return checkVerifyCode(p.optString("mobile_phone"), p.optString("captcha"));
            } else if (post && path.equals("/api/v1/reset_password")) {
                return resetPassword(p.optString("mobile_phone"), p.optString("password"));
            } else if (get && path.equals("/api/v1/global")) {
                return global(user);
            } else if (get && path.equals("/api/v1/home/banners")) {
                return answer(true, "", mSeed.getJSONArray("home_banners"));
            } else if (get && path.equals("/api/v1/learn/banners")) {
                return answer(true, "", mSeed.getJSONArray("study_banners"));
            } else if (get && path.equals("/api/v1/statuses/categories")) {
                return answer(true, "", mSeed.getJSONArray("categories"));
            } else if (get && path.equals("/api/v1/statuses")) {
                if (pageNumber(p) == 1) {
                    markSeen(user, "status");
                }
                List<JSONObject> items = sorted(new ArrayList<JSONObject>(mStatuses), "created");
                return answer(true, "", page(statusItems(items, user), pageNumber(p)));
            } else if (get && path.equals("/api/v1/announcements")) {
                return announcements(p, user);
            } else if (get && path.equals("/api/v1/comments")) {
                JSONObject status = target(p);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject comment : commentsOf(status.getInt("id"))) {
                    items.add(commentJson(comment));
                }
                return answer(true, "", page(items, pageNumber(p)));
            } else if (get && path.equals("/api/v1/stars")) {
                JSONArray stars = new JSONArray();
                for (JSONObject u : mUsers) {
                    if (u.optBoolean("star")) {
                        stars.put(userJson(u));
                    }
                }
                return answer(true, "", stars);
            } else if (get && path.equals("/api/v1/pins")) {
                List<JSONObject> stations = new ArrayList<JSONObject>();
                for (JSONObject d : mDepartments) {
                    stations.add(pick(d, "id", "name", "description", "cover"));
                }
                return answer(true, "", page(stations, pageNumber(p)));
            } else if (get && path.equals("/api/v1/lianzheng")) {
                return answer(true, "", page(list(mSeed, "agencies"), pageNumber(p)));
            } else if (get && path.equals("/api/v1/works")) {
                return answer(true, "", page(list(mSeed, "works"), pageNumber(p)));
            } else if (get && path.equals("/api/v1/episodes")) {
                return answer(true, "", page(list(mSeed, "episodes"), pageNumber(p)));
            } else if (get && path.equals("/api/v1/hotspot")) {
                return answer(true, "", page(list(mSeed, "hotspots"), pageNumber(p)));
            } else if (get && path.equals("/api/v1/stone")) {
                return answer(true, "", page(list(mSeed, "stones"), pageNumber(p)));
            } else if (get && path.equals("/api/v1/books")) {
                List<JSONObject> books = new ArrayList<JSONObject>();
                for (JSONObject b : list(mSeed, "books")) {
                    books.add(pick(b, "id", "name", "cover", "author", "description"));
                }
                return answer(true, "", page(books, pageNumber(p)));
            } else if (get && (m = match("/api/v1/books/(\\d+)", path)) != null) {
                JSONObject book = findOrFail(list(mSeed, "books"), "id", Integer.parseInt(m.group(1)), "图书不存在");
                JSONObject detail = pick(book, "id", "name", "cover", "author", "body", "publisher", "published_date");
                // A seed data_url (e.g. a withdrawn file) stands in place of the served one.
                detail.put("data_url", book.optString("data_url", "https://backend.example/files/books/" + book.getInt("id") + ".pdf"));
                return answer(true, "", detail);
            } else if (get && (m = match("/api/v1/departments/(\\d+)(/members)?", path)) != null) {
                return department(Integer.parseInt(m.group(1)), m.group(2) != null);
            } else if (get && (m = match("/api/v1/users/([^/]+)/statuses/(created|commented|favourited)", path)) != null) {
                JSONObject owner = userByUid(m.group(1));
                return answer(true, "", page(statusItems(userStatuses(owner, m.group(2)), user), pageNumber(p)));
            } else if (get && (m = match("/api/v1/users/([^/]+)", path)) != null) {
                return userDetail(userByUid(m.group(1)), user);
            } else if (get && (m = match("/api/v1/statuses/(\\d+)", path)) != null) {
                return statusDetail(status(Integer.parseInt(m.group(1))), user);
            }

            // The calls below act as the signed-in user.
            if (get && path.equals("/api/v1/qiniu_token")) {
                return answer(true, "", new JSONObject().put("upload_token", qiniuToken(signedIn(user))));
            } else if (get && path.equals("/api/v1/user/raw")) {
                return answer(true, "", userJson(signedIn(user)));
            } else if (post && path.equals("/api/v1/user/update")) {
                return updateUser(signedIn(user), p.optJSONObject("user"));
            } else if (post && path.equals("/api/v1/user/update_password")) {
                return updatePassword(signedIn(user), p.optJSONObject("user"));
            } else if (post && path.equals("/api/v1/like")) {
                return like(signedIn(user), target(p), p.optString("action"));
            } else if (post && path.equals("/api/v1/comments/create")) {
                return createComment(signedIn(user), target(p), p.optJSONObject("comment"));
            } else if (post && path.equals("/api/v1/statuses/create")) {
                return saveStatus(signedIn(user), null, p.optJSONObject("status"));
            } else if (get && (m = match("/api/v1/statuses/(\\d+)/raw", path)) != null) {
                JSONObject status = ownStatus(user, m.group(1));
                JSONObject raw = pick(status, "id", "body");
                raw.put("photos_attributes", status.getJSONArray("photos"));
                return answer(true, "", new JSONObject().put("status", raw));
            } else if (post && (m = match("/api/v1/statuses/(\\d+)/update", path)) != null) {
                return saveStatus(user, ownStatus(user, m.group(1)), p.optJSONObject("status"));
            } else if (post && (m = match("/api/v1/statuses/(\\d+)/delete", path)) != null) {
                return deleteStatus(ownStatus(user, m.group(1)));
            }
            return null;
        } catch (Failure f) {
            return answer(false, f.getMessage(), new JSONObject());
        }
    }

    //-----------------------------------------------------------------------------
    // Accounts.
    //-----------------------------------------------------------------------------

    /** The signed-in user; a call without one fails with NEED_LOGIN. */
    private static JSONObject signedIn(JSONObject user) {
        if (user == null) {
            throw new Failure(NEED_LOGIN);
        }
        return user;
    }

    private String signIn(JSONObject params) throws JSONException {
        String login = params == null ? "" : params.optString("login").trim();
        String password = params == null ? "" : params.optString("password");
        if (login.isEmpty() || password.isEmpty()) {
            throw new Failure("请输入账号和密码");
        }
        for (JSONObject u : mUsers) {
            if ((login.equals(u.getString("mobile_phone")) || login.equalsIgnoreCase(u.getString("email")))
                    && password.equals(u.getString("password"))) {
                String token = randomHex(20);
                mSessions.put(token, u.getInt("id"));
                JSONObject session = pick(u, "id", "uid", "name", "email", "avatar", "mobile_phone", "department_id");
                session.put("authentication_token", token);
                return answer(true, "登录成功", session);
            }
        }
        throw new Failure("账号或密码错误");
    }

    private String getVerifyCode(String phone) throws JSONException {
        if (phone.trim().isEmpty()) {
            throw new Failure("请输入手机号");
        }
        if (find(mUsers, "mobile_phone", phone) == null) {
            throw new Failure("该手机号未注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mVerifyCodes.put(phone, new Object[] { code, System.currentTimeMillis() + CODE_VALIDITY });
        mCheckedPhones.remove(phone);
        // The SMS gateway's stand-in: the code goes to the log.
        String line = "SMS " + phone + " " + code;
        System.out.println(line);
        File log = new File("target/backend-sms.log");
        log.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(log, true))) {
            writer.println(line);
        } catch (IOException e) {
            throw new Failure("验证码发送失败");
        }
        return answer(true, "验证码已发送", new JSONObject());
    }

    private String checkVerifyCode(String phone, String captcha) {
        Object[] entry = mVerifyCodes.get(phone);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            throw new Failure("验证码已失效，请重新获取");
        }
        if (!entry[0].equals(captcha.trim())) {
            throw new Failure("验证码错误");
        }
        mCheckedPhones.put(phone, (Long) entry[1]);
        return answer(true, "验证成功", new JSONObject());
    }

    private String resetPassword(String phone, String password) throws JSONException {
        Long until = mCheckedPhones.get(phone);
        if (until == null || until < System.currentTimeMillis()) {
            throw new Failure("请先验证手机验证码");
        }
        checkNewPassword(password);
        JSONObject u = find(mUsers, "mobile_phone", phone);
        u.put("password", password);
        mCheckedPhones.remove(phone);
        mVerifyCodes.remove(phone);
        return answer(true, "密码重置成功", new JSONObject());
    }

    private String updatePassword(JSONObject user, JSONObject params) throws JSONException {
        if (params == null || !user.getString("password").equals(params.optString("current_password"))) {
            throw new Failure("当前密码错误");
        }
        String password = params.optString("password");
        checkNewPassword(password);
        if (!password.equals(params.optString("password_confirmation"))) {
            throw new Failure("两次输入的密码不一致");
        }
        user.put("password", password);
        return answer(true, "密码修改成功", new JSONObject());
    }

    private static void checkNewPassword(String password) {
        if (password.length() < 6) {
            throw new Failure("密码长度不能少于6位");
        }
    }

    private String updateUser(JSONObject user, JSONObject params) throws JSONException {
        if (params == null) {
            throw new Failure("没有要保存的内容");
        }
        if (params.has("name") && params.getString("name").trim().isEmpty()) {
            throw new Failure("姓名不能为空");
        }
        if (params.has("gender") && !params.getString("gender").equals("male")
                && !params.getString("gender").equals("female")) {
            throw new Failure("性别无效");
        }
        for (String key : new String[] { "name", "avatar", "gender", "bio" }) {
            if (params.has(key)) {
                user.put(key, params.getString(key).trim());
            }
        }
        return answer(true, "保存成功", userJson(user));
    }

    /**
     * A Qiniu-style upload token: access key, signature and the encoded put policy.
     */
    private String qiniuToken(JSONObject user) throws JSONException {
        JSONObject policy = new JSONObject();
        policy.put("scope", "app");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        policy.put("endUser", user.getString("uid"));
        policy.put("nonce", randomHex(8));
        Base64.Encoder encoder = Base64.getUrlEncoder();
        String encodedPolicy = encoder.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        try {
            // The token has Qiniu's upload-token layout: the access key, then the URL-safe Base64
            // of an HMAC-SHA1 over the encoded policy, then that policy. Here the signing key is
            // random for each process and the access key is fixed, so Qiniu's own service would
            // reject these tokens. The UploadManager in these files checks only that a token is
            // non-empty.
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(mQiniuSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = encoder.encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
            return "backend-example-ak:" + sign + ":" + encodedPolicy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //-----------------------------------------------------------------------------
    // Statuses, comments, favourites.
    //-----------------------------------------------------------------------------

    private JSONObject status(int id) {
        return findOrFail(mStatuses, "id", id, "动态不存在");
    }

    /** The status with this id, which the signed-in user must have posted. */
    private JSONObject ownStatus(JSONObject user, String id) throws JSONException {
        int userId = signedIn(user).getInt("id");
        JSONObject status = status(Integer.parseInt(id));
        if (status.getInt("user_id") != userId) {
            throw new Failure("只能操作自己发布的动态");
        }
        return status;
    }

    /** The Status that target_type and target_id name. */
    private JSONObject target(JSONObject p) {
        if (!"Status".equals(p.optString("target_type"))) {
            throw new Failure("不支持的对象类型");
        }
        return status(p.optInt("target_id"));
    }

    private String statusDetail(JSONObject status, JSONObject viewer) throws JSONException {
        status.put("views_count", status.getInt("views_count") + 1);
        JSONObject detail = statusJson(status, viewer);
        List<JSONObject> comments = commentsOf(status.getInt("id"));
        JSONArray preview = new JSONArray();
        for (int i = comments.size() - 1; i >= 0 && preview.length() < PREVIEW_SIZE; i--) {
            preview.put(commentJson(comments.get(i)));
        }
        detail.put("comments", preview);
        return answer(true, "", detail);
    }

    private String saveStatus(JSONObject user, JSONObject status, JSONObject params) throws JSONException {
        if (params == null) {
            throw new Failure("内容不能为空");
        }
        boolean create = status == null;
        JSONArray photos = new JSONArray(create ? "[]" : status.getJSONArray("photos").toString());
        JSONArray attributes = params.optJSONArray("photos_attributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            String destroy = attribute.optString("_destroy");
            if (!create && attribute.has("id")) {
                JSONArray kept = new JSONArray();
                for (int j = 0; j < photos.length(); j++) {
                    JSONObject photo = photos.getJSONObject(j);
                    if (photo.getInt("id") != attribute.getInt("id")) {
                        kept.put(photo);
                    } else if (!destroy.equals("1") && !destroy.equals("true")) {
                        kept.put(photo.put("image", attribute.optString("image", photo.getString("image"))));
                    }
                }
                photos = kept;
            } else if (!attribute.optString("image").isEmpty()) {
                photos.put(new JSONObject().put("id", mNextPhotoId++).put("image", attribute.getString("image")));
            }
        }
        String body = params.has("body") ? params.getString("body").trim() : (create ? "" : status.getString("body"));
        if (body.isEmpty() && photos.length() == 0) {
            throw new Failure("内容不能为空");
        }
        if (create) {
            long now = System.currentTimeMillis();
            status = new JSONObject();
            status.put("id", nextId(mStatuses));
            status.put("user_id", user.getInt("id"));
            status.put("category_id", 0);
            status.put("views_count", 0);
            status.put("time", mTimeFormat.format(now));
            status.put("created", now);
            mStatuses.add(status);
        }
        status.put("body", body);
        status.put("photos", photos);
        return answer(true, create ? "发布成功" : "修改成功", new JSONObject().put("id", status.getInt("id")));
    }

    /** Removes the status with its comments and favourites. */
    private String deleteStatus(JSONObject status) throws JSONException {
        mStatuses.remove(status);
        for (Iterator<JSONObject> it = mComments.iterator(); it.hasNext(); ) {
            if (it.next().getInt("status_id") == status.getInt("id")) {
                it.remove();
            }
        }
        for (Iterator<JSONObject> it = mFavourites.iterator(); it.hasNext(); ) {
            if (it.next().getInt("status_id") == status.getInt("id")) {
                it.remove();
            }
        }
        return answer(true, "删除成功", new JSONObject().put("id", status.getInt("id")));
    }

    private String createComment(JSONObject user, JSONObject status, JSONObject params) throws JSONException {
        String body = params == null ? "" : params.optString("body").trim();
        if (body.isEmpty()) {
            throw new Failure("评论内容不能为空");
        }
        JSONObject comment = new JSONObject();
        String quoteId = params.optString("quote_id");
        if (!quoteId.isEmpty()) {
            JSONObject quote = null;
            try {
                quote = find(mComments, "id", Integer.parseInt(quoteId));
            } catch (NumberFormatException e) {
                // stays null
            }
            if (quote == null || quote.getInt("status_id") != status.getInt("id")) {
                throw new Failure("回复的评论不存在");
            }
            comment.put("quote_id", quote.getInt("id"));
        }
        long now = System.currentTimeMillis();
        comment.put("id", nextId(mComments));
        comment.put("status_id", status.getInt("id"));
        comment.put("user_id", user.getInt("id"));
        comment.put("body", body);
        comment.put("time", mTimeFormat.format(now));
        comment.put("created", now);
        mComments.add(comment);
        return answer(true, "评论成功", commentJson(comment));
    }

    private String like(JSONObject user, JSONObject status, String action) throws JSONException {
        JSONObject favourite = favourite(user.getInt("id"), status.getInt("id"));
        String message;
        if ("like".equals(action)) {
            if (favourite == null) {
                mFavourites.add(new JSONObject().put("user_id", user.getInt("id"))
                        .put("status_id", status.getInt("id")).put("created", System.currentTimeMillis()));
            }
            message = "收藏成功";
        } else if ("unlike".equals(action)) {
            mFavourites.remove(favourite);
            message = "已取消收藏";
        } else {
            throw new Failure("操作无效");
        }
        JSONObject body = new JSONObject();
        body.put("is_favouriting", "like".equals(action));
        body.put("count", fansCount(status.getInt("id")));
        return answer(true, message, body);
    }

    private JSONObject favourite(int userId, int statusId) {
        for (JSONObject f : mFavourites) {
            if (f.optInt("user_id") == userId && f.optInt("status_id") == statusId) {
                return f;
            }
        }
        return null;
    }

    private int fansCount(int statusId) {
        int count = 0;
        for (JSONObject f : mFavourites) {
            if (f.optInt("status_id") == statusId) {
                count++;
            }
        }
        return count;
    }

    /** A status's comments, oldest first. */
    private List<JSONObject> commentsOf(int statusId) {
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (JSONObject c : mComments) {
            if (c.optInt("status_id") == statusId) {
                comments.add(c);
            }
        }
        Collections.reverse(sorted(comments, "created"));
        return comments;
    }

    /** A user's created, commented or favourited statuses, latest first. */
    private List<JSONObject> userStatuses(JSONObject owner, String kind) {
        int ownerId = owner.optInt("id");
        List<JSONObject> result = new ArrayList<JSONObject>();
        if (kind.equals("created")) {
            for (JSONObject s : mStatuses) {
                if (s.optInt("user_id") == ownerId) {
                    result.add(s);
                }
            }
            return sorted(result, "created");
        }
        List<JSONObject> links = new ArrayList<JSONObject>();
        for (JSONObject link : kind.equals("commented") ? mComments : mFavourites) {
            if (link.optInt("user_id") == ownerId) {
                links.add(link);
            }
        }
        for (JSONObject link : sorted(links, "created")) {
            JSONObject s = find(mStatuses, "id", link.optInt("status_id"));
            if (s != null && !result.contains(s)) {
                result.add(s);
            }
        }
        return result;
    }

    private String userDetail(JSONObject owner, JSONObject viewer) throws JSONException {
        JSONObject detail = userJson(owner);
        String[][] keys = { { "created", "created_statuses" }, { "commented", "commented_statuses" },
                { "favourited", "fav_statuses" } };
        for (String[] key : keys) {
            List<JSONObject> statuses = userStatuses(owner, key[0]);
            detail.put(key[1], new JSONArray(statusItems(statuses.subList(0, Math.min(PREVIEW_SIZE, statuses.size())), viewer)));
        }
        return answer(true, "", detail);
    }

    private JSONObject userByUid(String uid) {
        return findOrFail(mUsers, "uid", uid, "用户不存在");
    }

    //-----------------------------------------------------------------------------
    // Departments, announcements, global.
    //-----------------------------------------------------------------------------

    private String department(int id, boolean members) throws JSONException {
        JSONObject department = findOrFail(mDepartments, "id", id, "部门不存在");
        if (!members) {
            return answer(true, "", department);
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : mUsers) {
            if (u.optInt("department_id") == id) {
                users.put(userJson(u));
            }
        }
        return answer(true, "", users);
    }

    /** Type 1 notifications, 2 announcements, 0 both. */
    private String announcements(JSONObject p, JSONObject user) throws JSONException {
        int type = p.optInt("type");
        if (pageNumber(p) == 1) {
            if (type != 2) {
                markSeen(user, "t1");
            }
            if (type != 1) {
                markSeen(user, "t2");
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject a : sorted(new ArrayList<JSONObject>(mAnnouncements), "created")) {
            if (type == 0 || a.optInt("type") == type) {
                items.add(pick(a, "id", "title", "from", "time", "cover", "url"));
            }
        }
        return answer(true, "", page(items, pageNumber(p)));
    }

    private String global(JSONObject user) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("has_new_status", hasNew(user, "status", mStatuses, 0));
        body.put("has_new_t1_ann", hasNew(user, "t1", mAnnouncements, 1));
        body.put("has_new_t2_ann", hasNew(user, "t2", mAnnouncements, 2));
        return answer(true, "", body);
    }

    private static String reader(JSONObject user) {
        return user == null ? "anonymous" : "user:" + user.optInt("id");
    }

    private void markSeen(JSONObject user, String list) {
        mSeen.put(reader(user) + ":" + list, System.currentTimeMillis());
    }

    private boolean hasNew(JSONObject user, String list, List<JSONObject> items, int type) {
        Long seen = mSeen.get(reader(user) + ":" + list);
        for (JSONObject item : items) {
            if ((type == 0 || item.optInt("type") == type) && (seen == null || item.optLong("created") > seen)) {
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------
    // JSON shapes.
    //-----------------------------------------------------------------------------

    private JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject json = pick(u, "id", "uid", "name", "email", "avatar", "gender", "bio", "department_id");
        JSONObject department = find(mDepartments, "id", u.optInt("department_id"));
        json.put("department_name", department == null ? "" : department.getString("name"));
        return json;
    }

    private JSONObject statusJson(JSONObject s, JSONObject viewer) throws JSONException {
        JSONObject json = pick(s, "id", "body", "views_count", "category_id", "time");
        int id = s.getInt("id");
        JSONObject category = find(list(mSeed, "categories"), "id", s.optInt("category_id"));
        json.put("category_name", category == null ? "" : category.getString("name"));
        json.put("comments_count", commentsOf(id).size());
        json.put("fans_count", fansCount(id));
        json.put("is_favouriting", viewer != null && favourite(viewer.getInt("id"), id) != null);
        json.put("user", userJson(find(mUsers, "id", s.getInt("user_id"))));
        JSONArray photos = new JSONArray();
        JSONArray attributes = s.getJSONArray("photos");
        for (int i = 0; i < attributes.length(); i++) {
            photos.put(attributes.getJSONObject(i).getString("image"));
        }
        json.put("photos", photos);
        return json;
    }

    private List<JSONObject> statusItems(List<JSONObject> statuses, JSONObject viewer) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject s : statuses) {
            items.add(statusJson(s, viewer));
        }
        return items;
    }

    /** A reply shows whom it answers in front of its text. */
    private JSONObject commentJson(JSONObject c) throws JSONException {
        JSONObject json = pick(c, "id", "time");
        String body = c.getString("body");
        JSONObject quote = c.has("quote_id") ? find(mComments, "id", c.getInt("quote_id")) : null;
        if (quote != null) {
            body = "回复" + find(mUsers, "id", quote.getInt("user_id")).getString("name") + "：" + body;
        }
        json.put("body", body);
        json.put("user", userJson(find(mUsers, "id", c.getInt("user_id"))));
        return json;
    }

    private static JSONObject page(List<JSONObject> items, int page) throws JSONException {
        int pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray entries = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            entries.put(items.get(i));
        }
        JSONObject pageJson = new JSONObject();
        pageJson.put("current_page", page);
        pageJson.put("num_pages", pages);
        pageJson.put("limit_value", PAGE_SIZE);
        return new JSONObject().put("page", pageJson).put("entries", entries);
    }

    private static String answer(boolean success, String message, Object body) {
        try {
            return new JSONObject().put("success", success).put("message", message).put("response", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    //-----------------------------------------------------------------------------
    // Helpers.
    //-----------------------------------------------------------------------------

    /** A page number of 0 (never set) or less reads as 1. */
    private static int pageNumber(JSONObject p) {
        return Math.max(1, p.optInt("page"));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(List<JSONObject> items, String key, Object value) {
        for (JSONObject item : items) {
            if (String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    /** As find, but a missing item ends the call with this message. */
    private static JSONObject findOrFail(List<JSONObject> items, String key, Object value, String missing) {
        JSONObject item = find(items, key, value);
        if (item == null) {
            throw new Failure(missing);
        }
        return item;
    }

    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : keys) {
            json.put(key, source.opt(key));
        }
        return json;
    }

    /** Sorts in place, largest key first. */
    private static List<JSONObject> sorted(List<JSONObject> items, final String key) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        });
        return items;
    }

    private static int nextId(List<JSONObject> items) {
        int max = 0;
        for (JSONObject item : items) {
            max = Math.max(max, item.optInt("id"));
        }
        return max + 1;
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        mRandom.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    private static JSONObject parseQuery(String query) throws JSONException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    throw new JSONException("bad query");
                }
            }
        }
        return new JSONObject(values);
    }

    /**
     * A one-page PDF showing the book's title (or "Book <id>" when the title is not plain ASCII,
     * which the standard font lacks); the full title is also in the document info.
     */
    private static byte[] pdf(JSONObject book) {
        String title = book.optString("name");
        String text = title.matches("[\\x20-\\x7e]+") ? title : "Book " + book.optInt("id");
        text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
        StringBuilder hexTitle = new StringBuilder("FEFF");
        for (char c : title.toCharArray()) {
            hexTitle.append(String.format("%04X", (int) c));
        }
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Title <" + hexTitle + "> >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\n");
        pdf.append("startxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
