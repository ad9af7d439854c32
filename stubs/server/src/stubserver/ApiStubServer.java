/*
 * Stand-in for the app's hospital-booking API server (the remote "xihttp_app.do" service that the
 * Api classes in common/data/source/remote call), for development and tests. It answers every
 * cmd those classes send, computing each answer from the request and from state loaded from
 * data.json and kept in memory; it listens on 127.0.0.1 only. SMS codes and picture codes are
 * random, printed to the log (System.out) and checked. Membership payment is not part of it:
 * members it signs up stay unpaid (MemberInfo status 0); only a data file can hold a paid member.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiStubServer {

    /** Salt of every md5 param; equals the app's Constant.MD5_KEY. */
    static final String MD5_KEY = "starry114";
    private static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;
    private static final int PATIENT_UPDATE_DAYS = 30;
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] CARD_NAMES = {"身份证", "护照", "港澳居民来往内地通行证", "台湾居民来往大陆通行证"};
    private static final String[] GENDERS = {"女", "男"};
    private static final String[] VISIT_TYPES = {"", "初诊", "复诊"};
    private static final String[] FEE_TYPES = {"", "自费", "医保"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Values each signed cmd hashes, in order, before MD5_KEY (see the Api classes). */
    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        String[] noType = {"memberno", "membertype"};
        SIGNED.put("APPMemberGetCheckCode", new String[]{"mobile", "type"});
        SIGNED.put("APPMemberCreateCheckMobile", new String[]{"mobile", "checkcode"});
        SIGNED.put("APPMemberCreateCheckIDCardNo", new String[]{"idcardno", "mobile", "checkcode"});
        SIGNED.put("APPMemberLoginWithCheckCode", new String[]{"mobile", "checkcode"});
        SIGNED.put("MemberDel", new String[]{"memberno", "canceltype"});
        SIGNED.put("APPMemberLoginWithPassword", new String[]{"mobile", "password", "checkcode"});
        SIGNED.put("APPMemberGetPasswordIsExist", new String[]{"mobile", "checkcode"});
        SIGNED.put("APPMemberGetPasswordUpdate", new String[]{"mobile", "checkcode", "password1"});
        SIGNED.put("APPMemberPasswordMod", new String[]{"memberno", "membertype", "oldpassword", "newpassword"});
        SIGNED.put("APPMemberCreateWithCheckCode", new String[]{"idcardno", "mobile", "checkcode"});
        SIGNED.put("APPMemberConsultList", noType);
        SIGNED.put("APPMemberConsult", noType);
        SIGNED.put("APPDoctorComment", new String[]{"memberno", "membertype", "orderid", "grade"});
        SIGNED.put("APPOrderCreate", new String[]{"doctorid", "ctid", "reserdate", "idcardno"});
        SIGNED.put("APPActivityAction", new String[]{"memberno", "membertype", "eventid"});
        SIGNED.put("APPMagazineView", new String[]{"memberno", "membertype", "magazineid"});
        SIGNED.put("APPMagazineAction", new String[]{"memberno", "membertype", "eventid"});
        SIGNED.put("APPMemberInfo", noType);
        SIGNED.put("APPMemberOrderList", noType);
        SIGNED.put("APPMemberDocFavorList", noType);
        SIGNED.put("APPDocFavorCancel", new String[]{"memberno", "membertype", "favorid"});
        SIGNED.put("APPMemberIdcardAdd", new String[]{"memberno", "membertype", "idcardno"});
        SIGNED.put("APPMemberIdcardUpdate", new String[]{"memberno", "membertype", "idcardno"});
        SIGNED.put("APPDocFavor", new String[]{"memberno", "membertype", "docid"});
        SIGNED.put("APPMemberOrderCancel", new String[]{"memberno", "orderid"});
        SIGNED.put("APPMemberDoctorCommentForOrder", noType);
        SIGNED.put("APPMemberMedicalcardnoInfo", new String[]{"idcardno", "hosid"});
        SIGNED.put("APPMemberDeviceInfoAdd", new String[]{"memberno", "membertype", "devicetoken"});
        SIGNED.put("APPMemberMessageList", noType);
    }

    /** Cmds that act for a member, so need a memberno. */
    private static final List<String> MEMBER_CMDS = java.util.Arrays.asList("MemberDel", "APPMemberPasswordMod",
            "APPMemberConsultList", "APPMemberConsult", "APPDoctorComment", "APPOrderCreate", "APPActivityAction",
            "APPMagazineView", "APPMagazineAction", "APPMemberInfo", "APPMemberOrderList", "APPMemberDocFavorList",
            "APPDocFavor", "APPDocFavorCancel", "APPMemberIdcardAdd", "APPMemberIdcardUpdate", "APPMemberOrderCancel",
            "APPMemberDoctorCommentForOrder", "APPMemberDeviceInfoAdd", "APPMemberMessageList");

    private final HttpServer server;
    private final int port;
    private final String base;
    private final JsonObject db;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    /** mobile -> {code, sent millis}; removed once used by a login, sign-up or reset. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> urlQueries = new HashMap<>();
    /** session_id -> picture code; removed by the login that checks it. */
    private final Map<String, String> imageCodes = new HashMap<>();
    private final Map<String, String> lastImage = new HashMap<>();
    private int seq = 10000;
    private long orderSeq;

    private ApiStubServer(int port, Path dataFile) throws IOException {
        this.port = port;
        this.base = "http://localhost:" + port + "/";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        // Data URLs name this server at its default port; follow the port actually used.
        text = text.replace("http://localhost:8114/", base);
        db = new JsonParser().parse(text).getAsJsonObject();
        for (String key : new String[]{"orders", "comments", "consults", "messages", "magazinerequests"}) {
            if (!db.has(key)) db.add(key, new JsonArray());
        }
        orderSeq = 1000000000L;
        for (JsonObject o : list("orders")) orderSeq = Math.max(orderSeq, o.get("orderid").getAsLong());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads dataFile and listens on 127.0.0.1:port. */
    public static ApiStubServer start(int port, Path dataFile) {
        try {
            ApiStubServer s = new ApiStubServer(port, dataFile);
            System.out.println("[api-stub] listening on http://127.0.0.1:" + port + "/ with " + dataFile);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The query string in the URL of the last request with this cmd, or null. */
    public synchronized String lastUrlQuery(String cmd) {
        return urlQueries.get(cmd);
    }

    /** The last SMS code sent to mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** The text of the picture code of sessionId, or null. */
    public synchronized String lastImageCode(String sessionId) {
        return lastImage.get(sessionId);
    }

    /** Args, in any order: a port number and/or a data file (defaults 8114, stubs/server/data.json). */
    public static void main(String[] args) {
        int port = 8114;
        Path data = Paths.get("stubs/server/data.json");
        for (String a : args) {
            if (a.matches("\\d+")) port = Integer.parseInt(a);
            else data = Paths.get(a);
        }
        start(port, data);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            // A form POST (password requests) carries its fields in the body.
            q.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/xihttp_app.do")) {
                JsonObject out;
                synchronized (this) {
                    urlQueries.put(q.get("cmd"), String.valueOf(ex.getRequestURI().getRawQuery()));
                    out = api(q);
                }
                String body = gson.toJson(out);
                System.out.println("[api-stub] " + q.get("cmd") + " " + q.keySet() + " -> "
                        + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/imgcode") || path.startsWith("/img/")) {
                // Each load of a session's picture shows a new code for it (the app reloads the picture after a failed login).
                synchronized (this) {
                    if (path.equals("/imgcode") && lastImage.containsKey(q.get("session_id"))) newImageCode(q.get("session_id"));
                }
                int rgb = path.equals("/imgcode") ? 0xdddddd : (path.hashCode() & 0x7f7f7f) + 0x404040;
                send(ex, 200, "image/png", path.equals("/imgcode") ? png(100, 40, rgb) : png(160, 120, rgb));
            } else if (path.equals("/me/vcard")) {
                // The electronic card: a QR code of the card number and name it is given.
                String cardNo = q.getOrDefault("cardno", "");
                if (cardNo.isEmpty()) {
                    send(ex, 400, "text/plain; charset=utf-8", "缺少cardno参数".getBytes(StandardCharsets.UTF_8));
                } else {
                    BitMatrix code = new QRCodeWriter().encode(cardNo + "\n" + q.getOrDefault("name", ""), BarcodeFormat.QR_CODE,
                            240, 240, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
                    send(ex, 200, "image/png", png(code.getWidth(), code.getHeight(), (x, y) -> code.get(x, y) ? 0 : 0xffffff));
                }
            } else if (path.startsWith("/page/") && pages().has(path.substring(6))) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                        + pages().get(path.substring(6)).getAsString() + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(result(0, "服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject pages() {
        return db.has("pages") ? db.getAsJsonObject("pages") : new JsonObject();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            q.put(k, v);
        }
        return q;
    }

    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        return png(w, h, (x, y) -> rgb);
    }

    /** A PNG with the colour pixel(x, y) at each point. */
    static byte[] png(int w, int h, IntBinaryOperator pixel) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int rgb = pixel.applyAsInt(x, y);
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private JsonObject api(Map<String, String> q) {
        String cmd = q.get("cmd");
        if (cmd == null) return result(0, "缺少cmd参数");
        JsonObject member = null;
        boolean memberValid = true;
        if (q.containsKey("memberno")) {
            member = member(q.get("memberno"));
            memberValid = member != null && !bool(member, "cancelled")
                    && (!q.containsKey("membertype") || q.get("membertype").equals(str(member, "membertype")));
        }
        JsonObject out;
        String[] sig = SIGNED.get(cmd);
        if (sig != null && !md5Matches(q, sig)) {
            out = result(0, "签名校验失败");
        } else if (!memberValid && !cmd.equals("DoctorDetailApp")) {
            out = result(0, "会员不存在或已注销");
        } else if (member == null && MEMBER_CMDS.contains(cmd)) {
            out = result(0, "请先登录");
        } else {
            out = command(cmd, q, memberValid ? member : null);
        }
        // A request that names a member learns that member's status; a login answer carries its
        // own password flag (loginResult); other replies leave the app's stored flags as they are.
        if (q.containsKey("memberno")) {
            out.addProperty("memberstatus", memberValid ? 1 : 0);
            out.addProperty("isvalidpassword", member != null && bool(member, "passwordreset") ? 0 : 1);
        }
        return out;
    }

    private JsonObject command(String cmd, Map<String, String> q, JsonObject m) {
        switch (cmd) {
            // AccountApi
            case "APPMemberCreateRule": return signupRule(q);
            case "APPMemberGetCheckCode": return sendSmsCode(q);
            case "APPMemberCreateCheckMobile": return signupCheckMobile(q);
            case "APPMemberCreateCheckIDCardNo": return signupCheckIdCard(q);
            case "APPMemberCreateWithCheckCode": return signup(q);
            case "APPMemberLoginWithCheckCode": return loginWithCode(q);
            case "APPMemberGetImageCheckCode": return imageCode();
            case "APPMemberLoginWithPassword": return loginWithPassword(q);
            case "APPMemberGetPasswordIsExist": return checkMemberExists(q);
            case "APPMemberGetPasswordUpdate": return resetPasswordWithCode(q);
            case "APPMemberPasswordMod": return changePassword(q, m);
            case "MemberDel": return memberDel(m);
            // ConsultApi
            case "APPMemberAllConsultList": return page(newestFirst("consults", c -> !str(c, "answer", "").isEmpty(), this::consultView), q, 10);
            case "APPMemberConsultList": return page(newestFirst("consults", c -> eq(str(m, "memberno"), str(c, "memberno")), this::consultView), q, 10);
            case "APPMemberConsult": return createConsult(q, m);
            // DiseaseApi
            case "DiseaseList": return diseaseList(q);
            case "DiseaseDetail": return detail(find("diseases", "id", q.get("diseaseid")), "疾病不存在", "positionid", "sectionids");
            // DoctorApi
            case "DoctorList": return page(doctorList(q), q, 20);
            case "DoctorDetailApp": return doctorDetail(q, m);
            case "DoctorDetailTime": return clinicTime(q);
            case "DoctorSame": return sameDoctors(q);
            case "DiseaseDoctor": return diseaseDoctors(q);
            case "APPDoctorCommentList": return page(newestFirst("comments", c -> eq(str(c, "doctorid"), q.get("doctorid")), this::commentView), q, 20);
            case "APPDoctorComment": return createComment(q, m);
            case "APPOrderCreate": return createOrder(q, m);
            // EventApi
            case "APPActivityList": return page(filter("events", e -> true, this::eventView), q, 20);
            case "APPActivityView": return eventDetail(q);
            case "APPActivityAction": return joinEvent(q, m);
            // FoundationDataApi
            case "FundationData": return withResult(db.getAsJsonObject("foundation"));
            case "APPMemberPayInfo": return withResult(db.getAsJsonObject("paylist"));
            case "APPMemberApplyTypeInfo": return obj("result", 1, "message", "成功", "membertypelist", db.get("membertypes"));
            // HospitalApi
            case "HospitalList": return page(hospitalList(q), q, 20);
            case "HospitalDetail": return hospitalDetail(q);
            case "HospitalReserInfo": return hospitalRule(q);
            // InfoApi
            case "InfoList": return page(filter("infos", i -> true, i -> copy(i, "description")), q, 20);
            case "InfoDetail": return infoDetail(q);
            // MagazineApi
            case "APPMagazineList": return page(filter("magazines", x -> true, x -> copy(x, "pics")), q, 20);
            case "APPMagazineView": return magazineDetail(q, m);
            case "APPMagazineAction": return askMagazine(q, m);
            // MemberApi
            case "APPMemberInfo": return memberInfo(m);
            case "APPMemberOrderList": return orderList(q, m);
            case "APPMemberDocFavorList": return page(favList(m), q, 20);
            case "APPDocFavor": return addFav(q, m);
            case "APPDocFavorCancel": return deleteFav(q, m);
            case "APPMemberIdcardAdd": return addPatient(q, m);
            case "APPMemberIdcardUpdate": return updatePatient(q, m);
            case "APPMemberOrderCancel": return cancelOrder(q, m);
            case "APPMemberDoctorCommentForOrder": return page(filter("comments", c -> eq(str(c, "orderid"), q.get("orderid"))
                    && eq(str(c, "memberno"), str(m, "memberno")), this::commentView), q, 20);
            case "APPMemberMedicalcardnoInfo": return clinicDefault(q);
            // MessageApi
            case "APPMemberDeviceInfoAdd": return bindDevice(q, m);
            case "APPMemberMessageList": return page(newestFirst("messages", x -> eq(str(x, "memberno"), str(m, "memberno")), x -> copy(x, "memberno")), q, 20);
            // SearchApi
            case "CommonSearch": return search(q);
            // UpdateApi
            case "APPMemberGetVersion": return checkUpdate(q);
            // VideoApi
            case "APPMemberAdList": return page(filter("ads", x -> true, x -> x), q, 20);
            case "APPVideoList": return page(filter("videos", x -> true, x -> x), q, 20);
            case "APPVideoView": return detail(find("videos", "id", q.get("videoid")), "视频不存在");
            default: return result(0, "未知的cmd: " + cmd);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Account: codes, sign-up, login, passwords

    private JsonObject signupRule(Map<String, String> q) {
        JsonObject rules = db.getAsJsonObject("rules");
        String type = q.containsKey("type") ? q.get("type") : "0";
        return rules.has(type) ? result(1, rules.get(type).getAsString()) : result(0, "没有该类协议");
    }

    private JsonObject sendSmsCode(Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "");
        if (!isMobile(mobile)) return result(0, "手机号码格式不正确");
        String type = q.getOrDefault("type", "");
        if (!type.equals("1") && membersByMobile(mobile).isEmpty()) return result(0, "该手机号码尚未注册会员");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(mobile, code);
        System.out.println("[api-stub] SMS code for " + mobile + " (type " + type + "): " + code);
        return result(1, "验证码已发送");
    }

    /** Null when code is the valid code last sent to mobile, else the reason. */
    private String codeError(String mobile, String code) {
        String[] sent = smsCodes.get(mobile);
        if (sent == null) return "请先获取验证码";
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_VALID_MILLIS) return "验证码已过期，请重新获取";
        if (!sent[0].equals(code)) return "验证码错误";
        return null;
    }

    private JsonObject signupCheckMobile(Map<String, String> q) {
        String err = codeError(q.get("mobile"), q.get("checkcode"));
        return err != null ? result(0, err) : result(1, "验证通过");
    }

    private String idCardError(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) return "身份证号码格式不正确";
        for (JsonObject m : list("members")) {
            if (idCard.equalsIgnoreCase(str(m, "idcardno")) && !bool(m, "cancelled")) return "该身份证号码已注册会员";
        }
        return null;
    }

    private JsonObject signupCheckIdCard(Map<String, String> q) {
        String err = codeError(q.get("mobile"), q.get("checkcode"));
        if (err == null && q.getOrDefault("membername", "").trim().isEmpty()) err = "请填写姓名";
        if (err == null) err = idCardError(q.get("idcardno"));
        return err != null ? result(0, err) : result(1, "验证通过");
    }

    private JsonObject signup(Map<String, String> q) {
        String mobile = q.get("mobile");
        String err = codeError(mobile, q.get("checkcode"));
        String name = q.getOrDefault("membername", "").trim();
        if (err == null && name.isEmpty()) err = "请填写姓名";
        if (err == null) err = idCardError(q.get("idcardno"));
        if (err != null) return result(0, err);
        int payType = qi(q, "paytype", -1);
        int months = qi(q, "months", 0);
        // Pay type 0 (telephone bill) buys the monthly plan; the others buy the plan of that length.
        JsonObject plan = null;
        for (JsonObject t : list("membertypes")) {
            if (payType == 0 ? num(t, "memberType", -9) == 0 : num(t, "memberType", -9) != 0 && num(t, "months", 0) == months) plan = t;
        }
        if (plan == null) return result(0, "没有该会员类型");
        boolean payTypeOk = false;
        for (JsonElement p : plan.getAsJsonArray("paytypes")) payTypeOk |= p.getAsInt() == payType;
        if (!payTypeOk) return result(0, "该会员类型不支持所选支付方式");
        // The amount is the plan's own price, whatever price the app sends.
        double price = plan.get("totalPrice").getAsDouble();

        int type = payType == 0 ? -1 : num(plan, "memberType", 0);
        int memberNo = 0;
        for (JsonObject m : list("members")) {
            String digits = str(m, "memberno").replaceAll("\\D", "");
            if (!digits.isEmpty() && digits.length() < 10) memberNo = Math.max(memberNo, Integer.parseInt(digits));
        }
        String orderId = "P" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + (++seq);
        JsonObject member = obj("memberno", String.valueOf(memberNo + 1), "membertype", type,
                "membertypename", payType == 0 ? "包月会员（电信）" : str(plan, "memberTypeName"),
                "membername", name, "mobile", mobile, "phone", payType == 0 ? mobile : "",
                "idcardno", q.get("idcardno").toUpperCase(), "status", 0, "validtime", "",
                "createtime", LocalDateTime.now().format(DATE_TIME), "iscanceling", 0,
                "resercount", 3, "customercount", 5, "patients", new JsonArray(), "favs", new JsonArray(),
                "payorder", obj("orderid", orderId, "paytype", payType, "months", months, "price", price, "paid", false));
        db.getAsJsonArray("members").add(member);
        smsCodes.remove(mobile);
        System.out.println("[api-stub] signed up member " + str(member, "memberno") + " (unpaid), order " + orderId);

        JsonObject out = obj("result", 1, "orderid", orderId);
        String amount = String.format("%.2f", price);
        switch (payType) {
            case 0:
                out.addProperty("message", "会员订购申请已提交，费用将计入手机账单。请按短信提示回复确认，确认后会员生效。");
                break;
            case 9:
                out.addProperty("message", "订单已创建，请完成支付");
                // The order string is signed with the MD5 of order id, amount and MD5_KEY and
                // carries app_id=stub, unlike a real Alipay app-pay order string, which the
                // merchant server signs with RSA or RSA2 over its sorted parameters; the Alipay
                // SDK will not accept this one, so it can only exercise the app's handling of the
                // reply.
                out.addProperty("alipayInfo", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + orderId
                        + "&total_amount=" + amount + "&subject=" + str(plan, "memberTypeName") + "&sign=" + md5(orderId + amount + MD5_KEY));
                break;
            case 33: {
                String nonce = Long.toHexString(random.nextLong());
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                String appId = db.has("wechatappid") ? str(db, "wechatappid") : "wx0000000000000000";
                out.addProperty("message", "订单已创建，请完成支付");
                // The partnerid is fixed and the prepayid is built from the order id rather than
                // issued by WeChat Pay's unified order. The sign is the MD5 of the bare values
                // joined with MD5_KEY, not WeChat Pay's APP signature, which is the MD5 of the
                // sorted key=value pairs joined by & with the merchant API key appended. WeChat
                // therefore rejects these fields, and only the app's side of the flow can be
                // tested with them.
                out.add("weixinPayInfo", obj("appid", appId, "partnerid", "1900000000", "prepayid", "wx" + orderId,
                        "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay",
                        "sign", md5(appId + orderId + nonce + ts + MD5_KEY).toUpperCase()));
                break;
            }
            default:
                out.addProperty("message", "订单已创建，请完成支付");
                out.addProperty("yipayInfo", "MERCHANTID=stub&ORDERSEQ=" + orderId + "&ORDERAMOUNT=" + amount
                        + "&MAC=" + md5(orderId + amount + MD5_KEY).toUpperCase());
        }
        return out;
    }

    private JsonObject loginResult(List<JsonObject> members) {
        JsonArray list = new JsonArray();
        boolean passwordValid = true;
        for (JsonObject m : members) {
            passwordValid &= !bool(m, "passwordreset");
            list.add(obj("memberno", str(m, "memberno"), "type", num(m, "membertype", 0),
                    "membername", str(m, "membername"), "typename", str(m, "membertypename"),
                    "phone", str(m, "phone", ""), "mobile", str(m, "mobile")));
        }
        // The login's own password flag: 0 when a member it logs in must reset the password.
        JsonObject out = obj("result", 1, "message", "登录成功", "memberlist", list, "isvalidpassword", passwordValid ? 1 : 0);
        if (members.size() > 1) out.addProperty("memberselecthint", text("memberselecthint", "该手机号码下有多位会员，请选择要登录的会员"));
        return out;
    }

    private JsonObject loginWithCode(Map<String, String> q) {
        String mobile = q.get("mobile");
        String err = codeError(mobile, q.get("checkcode"));
        if (err != null) return loginFail(err);
        List<JsonObject> members = membersByMobile(mobile);
        if (members.isEmpty()) return loginFail("该手机号码尚未注册会员");
        smsCodes.remove(mobile);
        return loginResult(members);
    }

    private JsonObject loginFail(String message) {
        return obj("result", 0, "message", message, "memberlist", new JsonArray());
    }

    private JsonObject imageCode() {
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(++seq);
        newImageCode(session);
        return obj("result", 1, "session_id", session, "imageurl", base + "imgcode?session_id=" + session);
    }

    private void newImageCode(String session) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int k = 0; k < 4; k++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        imageCodes.put(session, code.toString());
        lastImage.put(session, code.toString());
        System.out.println("[api-stub] picture code for session " + session + ": " + code);
    }

    private JsonObject loginWithPassword(Map<String, String> q) {
        String expected = imageCodes.remove(q.getOrDefault("session_id", ""));
        if (expected == null) return loginFail("图片验证码已失效，请刷新");
        if (!expected.equalsIgnoreCase(q.getOrDefault("checkcode", ""))) return loginFail("图片验证码错误");
        String password = q.getOrDefault("password", "");
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject m : membersByMobile(q.getOrDefault("mobile", ""))) {
            if (!password.isEmpty() && password.equals(str(m, "password"))) members.add(m);
        }
        return members.isEmpty() ? loginFail("手机号码或密码错误") : loginResult(members);
    }

    private List<JsonObject> membersByNameAndMobile(Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : membersByMobile(q.getOrDefault("mobile", ""))) {
            if (q.getOrDefault("membername", "").trim().equals(str(m, "membername"))) found.add(m);
        }
        return found;
    }

    private JsonObject checkMemberExists(Map<String, String> q) {
        String err = codeError(q.get("mobile"), q.get("checkcode"));
        if (err != null) return result(0, err);
        return membersByNameAndMobile(q).isEmpty() ? result(0, "未找到该姓名和手机号码的会员") : result(1, "验证通过");
    }

    private JsonObject resetPasswordWithCode(Map<String, String> q) {
        String err = codeError(q.get("mobile"), q.get("checkcode"));
        if (err != null) return result(0, err);
        String p1 = q.getOrDefault("password1", "");
        if (p1.isEmpty() || !p1.equals(q.get("password2"))) return result(0, "两次输入的密码不一致");
        List<JsonObject> members = membersByNameAndMobile(q);
        if (members.isEmpty()) return result(0, "未找到该姓名和手机号码的会员");
        for (JsonObject m : members) {
            m.addProperty("password", p1);
            m.addProperty("passwordreset", false);
        }
        smsCodes.remove(q.get("mobile"));
        return result(1, "密码重置成功，请使用新密码登录");
    }

    private JsonObject changePassword(Map<String, String> q, JsonObject m) {
        if (!q.getOrDefault("oldpassword", "").equals(str(m, "password", ""))) return result(0, "原密码错误");
        String p = q.getOrDefault("newpassword", "");
        if (p.isEmpty() || !p.equals(q.get("newpassword2"))) return result(0, "两次输入的新密码不一致");
        m.addProperty("password", p);
        m.addProperty("passwordreset", false);
        return result(1, "密码修改成功");
    }

    private JsonObject memberDel(JsonObject m) {
        if (num(m, "membertype", 0) != -1) return result(0, "该会员有效期满后自动注销，无需申请");
        if (num(m, "iscanceling", 0) == 1) return result(0, "已申请注销，下月1日生效");
        m.addProperty("iscanceling", 1);
        return result(1, "注销申请已提交，下月1日生效");
    }

    // ---------------------------------------------------------------------------------------
    // Member: info, patients, favourites, orders, messages

    private JsonObject memberInfo(JsonObject m) {
        JsonArray patients = new JsonArray();
        for (JsonElement p : m.getAsJsonArray("patients")) patients.add(patientView(p.getAsJsonObject()));
        int maxPatients = num(m, "customercount", 5);
        int left = Math.max(0, maxPatients - patients.size());
        int reserCount = num(m, "resercount", 3);
        int remain = Math.max(0, reserCount - ordersThisMonth(str(m, "memberno")));
        JsonObject out = obj("result", 1, "message", "成功", "membername", str(m, "membername"),
                "membertypename", str(m, "membertypename"), "validtime", str(m, "validtime", ""),
                "memberno", str(m, "memberno"), "iscanceling", num(m, "iscanceling", 0), "status", num(m, "status", 0),
                "phone", str(m, "phone", ""), "mobile", str(m, "mobile"), "resercount", reserCount,
                "resercountremain", remain, "createtime", str(m, "createtime", ""), "customercount", maxPatients,
                "leftcustomercount", left, "reserhint", "本月可预约" + reserCount + "次，剩余" + remain + "次",
                "idcard", patients, "idcardhint", text("idcardhint", "就诊人信息修改后" + PATIENT_UPDATE_DAYS + "天内不能再次修改"),
                "isshowaddcustomerbtn", left > 0 ? 1 : 0);
        if (m.has("membertype2")) out.add("membertype2", m.get("membertype2"));
        return out;
    }

    private JsonObject patientView(JsonObject p) {
        JsonObject v = copy(p, "updatedat");
        int cardType = num(p, "cardtype", 0);
        v.addProperty("cardname", cardType >= 0 && cardType < CARD_NAMES.length ? CARD_NAMES[cardType] : "其他证件");
        v.addProperty("gender", GENDERS[num(p, "gendertype", 0) == 1 ? 1 : 0]);
        int wait = 0;
        if (p.has("updatedat") && !p.get("updatedat").isJsonNull()) {
            long since = ChronoUnit.DAYS.between(LocalDate.parse(str(p, "updatedat")), LocalDate.now());
            wait = (int) Math.max(0, PATIENT_UPDATE_DAYS - since);
        }
        v.addProperty("canupdate", wait == 0 ? 1 : 0);
        v.addProperty("updatedays", wait);
        if (wait > 0) v.addProperty("updatedesc", wait + "天后可修改");
        return v;
    }

    /** Null when the patient params are complete, else the reason. */
    private static String patientError(Map<String, String> q) {
        if (q.getOrDefault("customername", "").trim().isEmpty()) return "请填写姓名";
        if (q.getOrDefault("idcardno", "").trim().isEmpty()) return "请填写证件号码";
        if (!isMobile(q.getOrDefault("mobile", ""))) return "手机号码格式不正确";
        int cardType = qi(q, "idcardtype", -1);
        if (cardType < 0 || cardType >= CARD_NAMES.length) return "证件类型不正确";
        if (cardType == 0 && !q.get("idcardno").matches("\\d{17}[\\dXx]")) return "身份证号码格式不正确";
        try {
            LocalDate.parse(normalDate(q.getOrDefault("birthdate", "")));
        } catch (Exception e) {
            return "出生日期不正确";
        }
        return null;
    }

    private JsonObject addPatient(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        String err = patientError(q);
        if (err != null) return result(0, err);
        JsonArray patients = m.getAsJsonArray("patients");
        if (patients.size() >= num(m, "customercount", 5)) return result(0, "就诊人数量已达上限");
        for (JsonElement p : patients) {
            if (str(p.getAsJsonObject(), "cardno").equalsIgnoreCase(q.get("idcardno"))) return result(0, "该就诊人已存在");
        }
        patients.add(obj("id", ++seq, "name", q.get("customername").trim(), "cardtype", qi(q, "idcardtype", 0),
                "cardno", q.get("idcardno").trim(), "gendertype", qi(q, "gender", 0), "birthday", normalDate(q.get("birthdate")),
                "mobile", q.get("mobile"), "isdefault", patients.size() == 0 ? 1 : 0));
        return result(1, "添加成功");
    }

    private JsonObject updatePatient(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        JsonObject patient = null;
        for (JsonElement p : m.getAsJsonArray("patients")) {
            if (str(p.getAsJsonObject(), "id").equals(q.get("idcardid"))) patient = p.getAsJsonObject();
        }
        if (patient == null) return result(0, "就诊人不存在");
        if (!str(patient, "cardno").equalsIgnoreCase(q.getOrDefault("oldidcardno", ""))) return result(0, "原证件号码不符");
        if (num(patientView(patient), "canupdate", 0) != 1) return result(0, "就诊人信息修改后" + PATIENT_UPDATE_DAYS + "天内不能再次修改");
        String err = patientError(q);
        if (err != null) return result(0, err);
        for (JsonElement p : m.getAsJsonArray("patients")) {
            if (p != patient && str(p.getAsJsonObject(), "cardno").equalsIgnoreCase(q.get("idcardno"))) return result(0, "该证件号码已被其他就诊人使用");
        }
        patient.addProperty("name", q.get("customername").trim());
        patient.addProperty("cardtype", qi(q, "idcardtype", 0));
        patient.addProperty("cardno", q.get("idcardno").trim());
        patient.addProperty("gendertype", qi(q, "gender", 0));
        patient.addProperty("birthday", normalDate(q.get("birthdate")));
        patient.addProperty("mobile", q.get("mobile"));
        patient.addProperty("updatedat", LocalDate.now().toString());
        return result(1, "修改成功");
    }

    private List<JsonObject> favList(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("favs")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject d = find("doctors", "id", str(f, "doctorid"));
            if (d == null) continue;
            JsonObject dv = doctorView(d, null, false);
            out.add(obj("id", num(f, "id", 0), "doctorid", num(d, "id", 0), "coverpic", str(dv, "coverpic"),
                    "name", str(dv, "name"), "technicalpost", str(dv, "technicalpost"), "hospital", str(dv, "hospital"),
                    "speciality", str(dv, "speciality")));
        }
        return out;
    }

    private JsonObject addFav(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        if (find("doctors", "id", q.get("docid")) == null) return result(0, "医生不存在");
        JsonArray favs = m.getAsJsonArray("favs");
        for (JsonElement f : favs) {
            if (str(f.getAsJsonObject(), "doctorid").equals(q.get("docid"))) return result(0, "已收藏过该医生");
        }
        favs.add(obj("id", ++seq, "doctorid", Integer.parseInt(q.get("docid"))));
        return result(1, "收藏成功");
    }

    private JsonObject deleteFav(Map<String, String> q, JsonObject m) {
        JsonArray favs = m.getAsJsonArray("favs");
        for (int k = 0; k < favs.size(); k++) {
            if (str(favs.get(k).getAsJsonObject(), "id").equals(q.get("favorid"))) {
                favs.remove(k);
                return result(1, "已取消收藏");
            }
        }
        return result(0, "收藏不存在");
    }

    private int ordersThisMonth(String memberNo) {
        int n = 0;
        String month = LocalDate.now().toString().substring(0, 7);
        for (JsonObject o : list("orders")) {
            if (memberNo.equals(str(o, "memberno")) && !bool(o, "cancelled") && str(o, "createtime", "").startsWith(month)) n++;
        }
        return n;
    }

    private boolean hasComment(JsonObject order) {
        for (JsonObject c : list("comments")) if (eq(str(c, "orderid"), str(order, "orderid"))) return true;
        return false;
    }

    /** Visited (date not after today), not cancelled and not yet commented. */
    private boolean commentable(JsonObject order) {
        return !bool(order, "cancelled") && !LocalDate.parse(str(order, "date")).isAfter(LocalDate.now()) && !hasComment(order);
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject doc = find("doctors", "id", str(o, "doctorid"));
        JsonObject dv = doc == null ? new JsonObject() : doctorView(doc, null, false);
        LocalDate date = LocalDate.parse(str(o, "date"));
        boolean cancelled = bool(o, "cancelled");
        String status = cancelled ? "已取消" : !date.isAfter(LocalDate.now()) ? "已就诊" : num(o, "prereser", 0) == 1 ? "已预登记" : "预约成功";
        String card = str(o, "idcardno", "");
        int age = 0;
        try {
            age = Period.between(LocalDate.parse(str(o, "birthday")), LocalDate.now()).getYears();
        } catch (Exception ignored) {
        }
        int cardType = num(o, "idcardtype", 0);
        return obj("orderid", o.get("orderid").getAsLong(), "orderstatustext", status, "doctorpic", str(dv, "coverpic"),
                "doctorname", str(dv, "name"), "hospital", str(dv, "hospital"), "section", str(dv, "section"),
                "date", str(o, "date"), "weekday", WEEK[date.getDayOfWeek().getValue() - 1], "period", str(o, "period"),
                "cancomment", hasComment(o) ? 1 : 0, "cancancel", !cancelled && date.isAfter(LocalDate.now()) ? 1 : 0,
                "customername", str(o, "customername"),
                "patientcardtype", cardType >= 0 && cardType < CARD_NAMES.length ? CARD_NAMES[cardType] : "其他证件",
                "patientidcard", card.length() > 10 ? card.substring(0, 6) + "********" + card.substring(card.length() - 4) : card,
                "mobile", str(o, "mobile"), "patientgender", GENDERS[num(o, "gender", 0) == 1 ? 1 : 0],
                "visittype", VISIT_TYPES[Math.max(0, Math.min(2, num(o, "visittype", 1)))],
                "feetype", FEE_TYPES[Math.max(0, Math.min(2, num(o, "feetype", 1)))], "patientage", age,
                "patientmedcard", str(o, "medicalcardno", ""), "createtime", str(o, "createtime"),
                "messagecontent", str(o, "sms", ""), "hospitalid", num(dv, "hospitalid", 0));
    }

    private JsonObject orderList(Map<String, String> q, JsonObject m) {
        int isComment = qi(q, "iscomment", 0);
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (!eq(str(m, "memberno"), str(o, "memberno"))) continue;
            if (isComment == 1 && !hasComment(o)) continue;
            if (isComment == 2 && !commentable(o)) continue;
            orders.add(orderView(o));
        }
        Collections.reverse(orders);
        JsonObject out = page(orders, q, 20);
        out.addProperty("cancelconfirmhint", text("cancelconfirmhint", "确定要取消该预约吗？取消后号源将释放给其他患者。"));
        return out;
    }

    private JsonObject cancelOrder(Map<String, String> q, JsonObject m) {
        JsonObject o = find("orders", "orderid", q.get("orderid"));
        if (o == null || !eq(str(o, "memberno"), str(m, "memberno"))) return result(0, "订单不存在");
        if (num(orderView(o), "cancancel", 0) != 1) return result(0, "该订单不能取消");
        o.addProperty("cancelled", true);
        addMessage(str(m, "memberno"), "预约已取消", "您预约的" + str(orderView(o), "doctorname") + "医生 " + str(o, "date") + " " + str(o, "period") + "门诊已取消。");
        return result(1, "预约已取消");
    }

    private JsonObject clinicDefault(Map<String, String> q) {
        String card = q.getOrDefault("idcardno", "");
        if (card.isEmpty()) return result(0, "请填写证件号码");
        JsonObject last = null;
        for (JsonObject o : list("orders")) {
            JsonObject d = find("doctors", "id", str(o, "doctorid"));
            if (card.equalsIgnoreCase(str(o, "idcardno")) && d != null && eq(str(d, "hospitalid"), q.get("hosid"))) last = o;
        }
        JsonObject out = obj("result", 1, "message", "成功", "defvisittype", last == null ? 1 : 2,
                "defpaymenttype", last == null ? 0 : num(last, "feetype", 0), "defmedcardno", "", "deftreatcardno", "");
        if (last != null) out.addProperty(num(last, "feetype", 0) == 2 ? "defmedcardno" : "deftreatcardno", str(last, "medicalcardno", ""));
        return out;
    }

    private JsonObject bindDevice(Map<String, String> q, JsonObject m) {
        if (q.getOrDefault("devicetoken", "").isEmpty()) return result(0, "缺少设备标识");
        m.addProperty("devicetoken", q.get("devicetoken"));
        m.addProperty("pushuserid", q.getOrDefault("userid", ""));
        return result(1, "绑定成功");
    }

    private void addMessage(String memberNo, String title, String content) {
        db.getAsJsonArray("messages").add(obj("memberno", memberNo, "id", ++seq, "title", title,
                "content", content, "time", LocalDateTime.now().format(DATE_TIME)));
    }

    // ---------------------------------------------------------------------------------------
    // Hospitals, doctors, clinics

    private JsonObject hospitalView(JsonObject h) {
        JsonObject v = copy(h, "sectionids", "guides");
        v.addProperty("level", foundationName("hospitallevel", num(h, "levelid", 0)));
        v.addProperty("area", foundationName("hospitalarea", num(h, "areaid", 0)));
        JsonArray sections = new JsonArray();
        for (JsonElement sid : arr(h, "sectionids")) {
            JsonObject[] gs = subSection(sid.getAsInt());
            if (gs == null) continue;
            int doctors = 0;
            for (JsonObject d : list("doctors")) {
                if (num(d, "hospitalid", 0) == num(h, "id", 0) && num(d, "sectionid", 0) == sid.getAsInt()) doctors++;
            }
            sections.add(obj("id", sid.getAsInt(), "name", str(gs[1], "name"), "doctornums", doctors,
                    "Groupid", num(gs[0], "id", 0), "Groupname", str(gs[0], "name")));
        }
        v.add("sections", sections);
        return v;
    }

    private List<JsonObject> hospitalList(Map<String, String> q) {
        String name = q.getOrDefault("hosname", "");
        return filter("hospitals", h -> matches(q, "areaid", h, "areaid") && matches(q, "levelid", h, "levelid")
                && (contains(str(h, "name"), name) || contains(str(h, "shortname"), name)), this::hospitalView);
    }

    private JsonObject hospitalDetail(Map<String, String> q) {
        JsonObject h = find("hospitals", "id", q.get("hospitalid"));
        return h == null ? result(0, "医院不存在") : withResult(hospitalView(h));
    }

    private JsonObject hospitalRule(Map<String, String> q) {
        JsonObject h = find("hospitals", "id", q.get("hospitalid"));
        if (h == null) return result(0, "医院不存在");
        JsonObject guides = h.has("guides") ? h.getAsJsonObject("guides") : db.getAsJsonObject("guides");
        String guide = q.getOrDefault("guideid", "");
        return guides.has(guide) ? result(1, guides.get(guide).getAsString()) : result(0, "暂无相关须知");
    }

    /** {group, subsection} of a second-level section id, from the foundation doctorsection list. */
    private JsonObject[] subSection(int id) {
        for (JsonElement g : db.getAsJsonObject("foundation").getAsJsonArray("doctorsection")) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("sections")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{g.getAsJsonObject(), s.getAsJsonObject()};
            }
        }
        return null;
    }

    private String foundationName(String listName, int id) {
        for (JsonElement e : db.getAsJsonObject("foundation").getAsJsonArray(listName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id) return str(o, o.has("name") ? "name" : "clinictype");
        }
        return "";
    }

    /** The doctor as the app sees it; with member given, cancomment follows the member's orders. */
    private JsonObject doctorView(JsonObject d, JsonObject member, boolean withClinics) {
        JsonObject h = find("hospitals", "id", str(d, "hospitalid"));
        JsonObject[] gs = subSection(num(d, "sectionid", 0));
        StringBuilder weeks = new StringBuilder();
        List<JsonObject> schedule = new ArrayList<>();
        for (JsonElement s : arr(d, "schedule")) schedule.add(s.getAsJsonObject());
        schedule.sort((a, b) -> num(a, "weekday", 0) * 10 + ("上午".equals(str(a, "time")) ? 0 : 1)
                - num(b, "weekday", 0) * 10 - ("上午".equals(str(b, "time")) ? 0 : 1));
        for (JsonObject s : schedule) {
            if (weeks.length() > 0) weeks.append("<br>");
            weeks.append(WEEK[num(s, "weekday", 1) - 1]).append(str(s, "time")).append(" ")
                    .append(foundationName("clinictype", num(s, "typeid", 0)))
                    .append(bool(s, "stopped") ? "（停诊）" : "");
        }
        int canComment = num(d, "cancomment", 1);
        if (member != null) {
            canComment = 0;
            for (JsonObject o : list("orders")) {
                if (eq(str(o, "memberno"), str(member, "memberno")) && eq(str(o, "doctorid"), str(d, "id")) && commentable(o)) canComment = 1;
            }
        }
        JsonObject v = obj("id", num(d, "id", 0), "name", str(d, "name"),
                "technicalpost", foundationName("technicalpost", num(d, "technicalpostid", 0)),
                "hospital", h == null ? "" : str(h, "name"), "hospitalid", num(d, "hospitalid", 0),
                "section", gs == null ? "" : str(gs[1], "name"), "speciality", str(d, "speciality"),
                "coverpic", str(d, "coverpic"), "clinicweeks", weeks.toString(), "description", str(d, "description"),
                "cancomment", canComment, "agreetext", str(d, "agreetext"), "showsurgery", bool(d, "showsurgery"),
                "isshowhint", num(d, "isshowhint", 0), "showhinttext", str(d, "showhinttext"),
                "isshowcommhint", num(d, "isshowcommhint", 0), "showcommhinttitle", str(d, "showcommhinttitle"),
                "showcommhinttext", str(d, "showcommhinttext"));
        if (withClinics) {
            JsonArray clinics = new JsonArray();
            for (JsonObject c : clinics(d)) clinics.add(c);
            v.add("cliniclist", clinics);
        }
        return v;
    }

    /** The doctor's clinics from today to two weeks ahead, from the weekly schedule and the orders. */
    private List<JsonObject> clinics(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (int off = 0; off <= 14; off++) {
            LocalDate date = LocalDate.now().plusDays(off);
            for (JsonElement e : arr(d, "schedule")) {
                JsonObject s = e.getAsJsonObject();
                if (num(s, "weekday", 0) == date.getDayOfWeek().getValue()) out.add(clinic(d, s, date));
            }
        }
        return out;
    }

    private JsonObject clinic(JsonObject d, JsonObject s, LocalDate date) {
        long off = ChronoUnit.DAYS.between(LocalDate.now(), date);
        int booked = bookedOrders(d, s, date).size();
        int status;
        String text;
        String hint = null;
        if (bool(s, "stopped")) {
            status = 0;
            text = "停诊";
        } else if (off <= 0) {
            status = 3;
            text = "当日请至医院挂号";
        } else if (booked >= num(s, "quota", 10)) {
            status = 1;
            text = "约满";
        } else if (off <= 7) {
            status = 2;
            text = "预约";
        } else {
            status = 4;
            text = "预登记";
            hint = "就诊前7天开放预约，现在可先预登记";
        }
        JsonObject h = find("hospitals", "id", str(d, "hospitalid"));
        boolean morning = "上午".equals(str(s, "time"));
        return obj("docid", num(d, "id", 0), "ctid", num(s, "ctid", 0), "date", date.toString(),
                "week", WEEK[date.getDayOfWeek().getValue() - 1], "time", str(s, "time"), "district", str(s, "district", "总院"),
                "type", foundationName("clinictype", num(s, "typeid", 0)), "regfee", "挂号费" + str(s, "regfee", "") + "元",
                "drawtime", str(s, "drawtime", morning ? "就诊当日7:30-9:30" : "就诊当日12:30-14:00"),
                "drawlocation", str(s, "drawlocation", (h == null ? "" : str(h, "address")) + " 门诊大厅自助机"),
                "status", status, "statustext", text, "statushint", hint, "showtime", bool(s, "showtime"));
    }

    private List<JsonObject> bookedOrders(JsonObject d, JsonObject s, LocalDate date) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (!bool(o, "cancelled") && eq(str(o, "doctorid"), str(d, "id")) && eq(str(o, "ctid"), str(s, "ctid"))
                    && date.toString().equals(str(o, "date"))) out.add(o);
        }
        return out;
    }

    /** Free time slots of a schedule entry on a date: 20 minutes each, quota many. */
    private JsonArray slots(JsonObject d, JsonObject s, LocalDate date) {
        List<String> taken = new ArrayList<>();
        for (JsonObject o : bookedOrders(d, s, date)) taken.add(str(o, "timeid", ""));
        JsonArray out = new JsonArray();
        int start = "上午".equals(str(s, "time")) ? 8 * 60 : 13 * 60 + 30;
        for (int k = 0; k < num(s, "quota", 10); k++) {
            int id = num(s, "ctid", 0) * 100 + k + 1;
            if (taken.contains(String.valueOf(id))) continue;
            int a = start + k * 20;
            int b = a + 20;
            out.add(obj("id", id, "time", String.format("%02d:%02d-%02d:%02d", a / 60, a % 60, b / 60, b % 60)));
        }
        return out;
    }

    /** The schedule entry of doctor d with that ctid held on date's weekday, or null. */
    private static JsonObject scheduleOn(JsonObject d, String ctid, LocalDate date) {
        for (JsonElement e : arr(d, "schedule")) {
            JsonObject s = e.getAsJsonObject();
            if (eq(str(s, "ctid"), ctid) && num(s, "weekday", 0) == date.getDayOfWeek().getValue()) return s;
        }
        return null;
    }

    private List<JsonObject> doctorList(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "");
        return filter("doctors", d -> {
            JsonObject v = doctorView(d, null, false);
            JsonObject[] gs = subSection(num(d, "sectionid", 0));
            JsonObject h = find("hospitals", "id", str(d, "hospitalid"));
            boolean date = !q.containsKey("clinicdateid"), type = !q.containsKey("clinictypeid"), free = qi(q, "musthaveno", 0) != 1;
            for (JsonElement e : arr(d, "schedule")) {
                JsonObject s = e.getAsJsonObject();
                date |= eq(str(s, "weekday"), q.get("clinicdateid"));
                type |= eq(str(s, "typeid"), q.get("clinictypeid"));
            }
            for (JsonObject c : free ? Collections.<JsonObject>emptyList() : clinics(d)) free |= num(c, "status", 0) == 2;
            return date && type && free && matches(q, "hospitalid", d, "hospitalid") && matches(q, "secondsectionid", d, "sectionid")
                    && matches(q, "technicalpost", d, "technicalpostid")
                    && (!q.containsKey("firstsectionid") || gs != null && eq(str(gs[0], "id"), q.get("firstsectionid")))
                    && (qi(q, "recommend", 0) != 1 || num(d, "recommend", 0) == 1)
                    && contains(str(d, "name"), q.getOrDefault("docname", ""))
                    && (h == null ? q.getOrDefault("hosname", "").isEmpty() : contains(str(h, "name"), q.getOrDefault("hosname", ""))
                        || contains(str(h, "shortname"), q.getOrDefault("hosname", "")))
                    && (contains(str(v, "name"), keyword) || contains(str(v, "speciality"), keyword)
                        || contains(str(v, "hospital"), keyword) || contains(str(v, "section"), keyword));
        }, d -> doctorView(d, null, false));
    }

    private JsonObject doctorDetail(Map<String, String> q, JsonObject m) {
        JsonObject d = find("doctors", "id", q.get("doctorid"));
        return d == null ? result(0, "医生不存在") : withResult(doctorView(d, m, true));
    }

    private JsonObject clinicTime(Map<String, String> q) {
        JsonObject d = find("doctors", "id", q.get("doctorid"));
        LocalDate date;
        try {
            date = LocalDate.parse(q.getOrDefault("reserdate", "").substring(0, 10));
        } catch (Exception e) {
            date = null;
        }
        if (d == null || date == null) return obj("result", 0, "message", d == null ? "医生不存在" : "日期不正确", "timelist", new JsonArray(), "medical", "1");
        boolean morning = qi(q, "amvalue", 0) == 0;
        for (JsonElement e : arr(d, "schedule")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "weekday", 0) == date.getDayOfWeek().getValue() && morning == "上午".equals(str(s, "time"))) {
                return obj("result", 1, "message", "成功", "timelist", slots(d, s, date), "medical", str(s, "medical", "1"));
            }
        }
        return obj("result", 0, "message", "该时段没有门诊", "timelist", new JsonArray(), "medical", "1");
    }

    private JsonObject sameDoctors(Map<String, String> q) {
        JsonObject d = find("doctors", "id", q.get("doctorid"));
        if (d == null) return result(0, "医生不存在");
        return page(filter("doctors", o -> o != d && num(o, "sectionid", 0) == num(d, "sectionid", 0), o -> doctorView(o, null, false)), q, 20);
    }

    private JsonObject diseaseDoctors(Map<String, String> q) {
        JsonObject disease = find("diseases", "id", q.get("diseaseid"));
        if (disease == null) return result(0, "疾病不存在");
        return page(filter("doctors", o -> {
            for (JsonElement s : arr(disease, "sectionids")) if (s.getAsInt() == num(o, "sectionid", 0)) return true;
            return false;
        }, o -> doctorView(o, null, false)), q, 20);
    }

    private JsonObject createOrder(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return clinicFail("会员尚未生效，不能预约");
        JsonObject d = find("doctors", "id", q.get("doctorid"));
        if (d == null) return clinicFail("医生不存在");
        LocalDate date;
        try {
            date = LocalDate.parse(q.getOrDefault("reserdate", ""));
        } catch (Exception e) {
            return clinicFail("就诊日期不正确");
        }
        JsonObject s = scheduleOn(d, q.getOrDefault("ctid", ""), date);
        if (s == null || ChronoUnit.DAYS.between(LocalDate.now(), date) > 14) return clinicFail("该门诊不存在");
        int status = num(clinic(d, s, date), "status", 0);
        boolean pre = qi(q, "prereser", 0) == 1;
        if (!(status == 2 && !pre || status == 4 && pre)) return clinicFail("该门诊当前不可预约");
        String err = null;
        if (q.getOrDefault("customername", "").trim().isEmpty() || q.getOrDefault("idcardno", "").trim().isEmpty()
                || q.getOrDefault("birthday", "").isEmpty()) err = "就诊人信息不完整";
        else if (!isMobile(q.getOrDefault("mobile", ""))) err = "手机号码格式不正确";
        else if (qi(q, "returnvisittype", 0) < 1 || qi(q, "returnvisittype", 0) > 2) err = "请选择初诊或复诊";
        else if (qi(q, "feetype", 0) < 1 || qi(q, "feetype", 0) > 2) err = "请选择费用类型";
        if (err != null) return clinicFail(err);
        for (JsonObject o : bookedOrders(d, s, date)) {
            if (str(o, "idcardno").equalsIgnoreCase(q.get("idcardno"))) return clinicFail("该就诊人已预约过该门诊");
        }
        if (bool(s, "showtime")) {
            boolean free = false;
            for (JsonElement t : slots(d, s, date)) free |= str(t.getAsJsonObject(), "id").equals(q.get("timeid"));
            if (!free) return clinicFail("所选就诊时间已约满，请重新选择");
        }
        if (ordersThisMonth(str(m, "memberno")) >= num(m, "resercount", 3)) return clinicFail("本月预约次数已用完");

        long orderId = ++orderSeq;
        String when = date + " " + WEEK[date.getDayOfWeek().getValue() - 1] + " " + str(s, "time");
        JsonObject c = clinic(d, s, date);
        String sms = (pre ? "您已预登记" : "您已预约") + str(doctorView(d, null, false), "hospital") + str(d, "name") + "医生"
                + when + "门诊，订单号" + orderId + "，请于" + str(c, "drawtime") + "凭证件到" + str(c, "drawlocation") + "取号。";
        JsonObject order = obj("orderid", orderId, "memberno", str(m, "memberno"), "doctorid", num(d, "id", 0),
                "ctid", num(s, "ctid", 0), "date", date.toString(), "period", str(s, "time"),
                "customername", q.get("customername").trim(), "idcardno", q.get("idcardno").trim(),
                "idcardtype", qi(q, "idcardtype", 0), "gender", qi(q, "gender", 0), "birthday", normalDate(q.get("birthday")),
                "mobile", q.get("mobile"), "visittype", qi(q, "returnvisittype", 1), "feetype", qi(q, "feetype", 1),
                "medicalcardno", q.getOrDefault("medicalcardno", ""), "timeid", q.get("timeid"),
                "issurgery", qi(q, "issurgery", 0), "prereser", pre ? 1 : 0,
                "createtime", LocalDateTime.now().format(DATE_TIME), "sms", sms);
        db.getAsJsonArray("orders").add(order);
        addMessage(str(m, "memberno"), pre ? "预登记成功" : "预约成功", sms);
        return obj("result", 1, "message", pre ? "预登记成功" : "预约成功",
                "success", "<p>" + (pre ? "预登记成功" : "预约成功") + "，订单号：" + orderId + "<br>就诊时间：" + when + "</p>",
                "memo", pre ? "号源开放后将按登记顺序为您预约" : "");
    }

    private static JsonObject clinicFail(String message) {
        return obj("result", 0, "message", message, "memo", "");
    }

    // ---------------------------------------------------------------------------------------
    // Diseases, comments, consults, events, info, magazines, search, update

    private JsonObject diseaseList(Map<String, String> q) {
        String name = q.getOrDefault("disname", "");
        return page(filter("diseases", x -> matches(q, "secondpositionid", x, "positionid") && contains(str(x, "name"), name),
                x -> copy(x, "positionid", "sectionids")), q, 20);
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject d = find("doctors", "id", str(c, "doctorid"));
        JsonObject v = copy(c, "doctorid", "orderid", "memberno");
        v.addProperty("doctorname", d == null ? "" : str(d, "name"));
        v.addProperty("diseasename", str(c, "disease", ""));
        if (!v.has("diseasid")) v.addProperty("diseasid", 0);
        return v;
    }

    private JsonObject createComment(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        JsonObject o = find("orders", "orderid", q.get("orderid"));
        if (o == null || !eq(str(o, "memberno"), str(m, "memberno"))) return result(0, "订单不存在");
        if (hasComment(o)) return result(0, "该订单已评价");
        if (!commentable(o)) return result(0, "就诊后才能评价");
        int grade = qi(q, "grade", 0);
        if (grade < 1 || grade > 5) return result(0, "请选择评分");
        if (q.getOrDefault("comment", "").trim().isEmpty()) return result(0, "请填写评价内容");
        String name = str(m, "membername", "");
        String mobile = str(m, "mobile", "");
        db.getAsJsonArray("comments").add(obj("id", String.valueOf(++seq), "doctorid", num(o, "doctorid", 0),
                "orderid", o.get("orderid").getAsLong(), "memberno", str(m, "memberno"),
                "createtime", LocalDateTime.now().format(DATE_TIME),
                "membername", name.isEmpty() ? "" : name.charAt(0) + "*", "grade", grade, "comment", q.get("comment").trim(),
                "disease", q.getOrDefault("disease", ""),
                "mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile));
        return result(1, "评价成功");
    }

    private JsonObject consultView(JsonObject c) {
        JsonObject v = copy(c, "memberno");
        String title = str(c, "title", "");
        v.addProperty("shorttitle", title.length() > 12 ? title.substring(0, 12) + "…" : title);
        return v;
    }

    private JsonObject createConsult(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        if (q.getOrDefault("title", "").trim().isEmpty()) return result(0, "请填写标题");
        if (q.getOrDefault("diseasedesc", "").trim().isEmpty()) return result(0, "请填写病情描述");
        db.getAsJsonArray("consults").add(obj("id", ++seq, "memberno", str(m, "memberno"),
                "createtime", LocalDateTime.now().format(DATE_TIME), "title", q.get("title").trim(),
                "diseasedesc", q.get("diseasedesc").trim(), "age", qi(q, "age", 0),
                "answer", "", "gender", GENDERS[qi(q, "gender", 0) == 1 ? 1 : 0], "diseasename", "", "diseaseid", 0,
                "sectiongroupname", "", "sectionname", ""));
        return result(1, "提交成功，医生回复后可在我的咨询中查看");
    }

    private JsonObject eventView(JsonObject e) {
        JsonObject v = copy(e, "entries");
        v.addProperty("status", LocalDate.parse(str(e, "endtime").substring(0, 10)).isBefore(LocalDate.now()) ? "报名结束" : "报名中");
        return v;
    }

    private JsonObject eventDetail(Map<String, String> q) {
        JsonObject e = find("events", "id", q.get("eventid"));
        return e == null ? result(0, "活动不存在") : withResult(eventView(e));
    }

    private JsonObject joinEvent(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        JsonObject e = find("events", "id", q.get("eventid"));
        if (e == null) return result(0, "活动不存在");
        if ("报名结束".equals(str(eventView(e), "status"))) return result(0, "活动报名已结束");
        if (!e.has("entries")) e.add("entries", new JsonArray());
        for (JsonElement x : e.getAsJsonArray("entries")) {
            if (str(x.getAsJsonObject(), "memberno").equals(str(m, "memberno"))) return result(0, "您已报名该活动");
        }
        if (q.getOrDefault("name1", "").trim().isEmpty() || !isMobile(q.getOrDefault("phone", ""))
                || q.getOrDefault("address", "").trim().isEmpty()) return result(0, "请完整填写报名信息");
        int people = 0;
        JsonObject entry = obj("memberno", str(m, "memberno"), "phone", q.get("phone"), "address", q.get("address"));
        for (int k = 1; k <= 3; k++) {
            if (q.getOrDefault("name" + k, "").trim().isEmpty()) continue;
            people++;
            entry.addProperty("name" + k, q.get("name" + k));
            entry.addProperty("gender" + k, qi(q, "gender" + k, 0));
            entry.addProperty("age" + k, qi(q, "age" + k, 0));
        }
        e.getAsJsonArray("entries").add(entry);
        e.addProperty("entrycount", num(e, "entrycount", 0) + people);
        return result(1, "报名成功");
    }

    private JsonObject infoDetail(Map<String, String> q) {
        JsonObject i = find("infos", "id", q.get("infoid"));
        if (i == null || !eq(str(i, "infotype"), q.get("infotype"))) return result(0, "信息不存在");
        return withResult(copy(i));
    }

    private JsonObject magazineDetail(Map<String, String> q, JsonObject m) {
        if (!paid(m)) return unpaid();
        return detail(find("magazines", "id", q.get("magazineid")), "杂志不存在");
    }

    private JsonObject askMagazine(Map<String, String> q, JsonObject m) {
        JsonObject out;
        if (!paid(m)) out = unpaid();
        else if (find("magazines", "id", q.get("eventid")) == null) out = result(0, "杂志不存在");
        else if (!isMobile(q.getOrDefault("phone", "")) || q.getOrDefault("address", "").trim().isEmpty()) out = result(0, "请填写正确的手机号码和邮寄地址");
        else {
            out = null;
            for (JsonObject r : list("magazinerequests")) {
                if (eq(str(r, "memberno"), str(m, "memberno")) && eq(str(r, "magazineid"), q.get("eventid"))) out = result(0, "您已申请过本期杂志");
            }
            if (out == null) {
                db.getAsJsonArray("magazinerequests").add(obj("memberno", str(m, "memberno"), "magazineid", Integer.parseInt(q.get("eventid")),
                        "name", q.get("name"), "phone", q.get("phone"), "zipcode", q.get("zipcode"), "address", q.get("address"),
                        "memo", q.get("memo"), "time", LocalDateTime.now().format(DATE_TIME)));
                out = obj("result", 1, "message", "申请成功", "memo", "申请成功，杂志将在15个工作日内寄出");
            }
        }
        if (!out.has("memo")) out.addProperty("memo", "");
        return out;
    }

    /** Type 0 searches all kinds (three of each, with "more" flags); 1 doctors, 2 hospitals, 3 diseases, paged. */
    private JsonObject search(Map<String, String> q) {
        String k = q.getOrDefault("keyword", "").trim();
        int type = qi(q, "type", 0);
        List<JsonObject> doctors = type == 0 || type == 1 ? filter("doctors", d -> {
            JsonObject v = doctorView(d, null, false);
            return !k.isEmpty() && (contains(str(v, "name"), k) || contains(str(v, "speciality"), k)
                    || contains(str(v, "hospital"), k) || contains(str(v, "section"), k));
        }, d -> doctorView(d, null, false)) : new ArrayList<>();
        List<JsonObject> hospitals = type == 0 || type == 2 ? filter("hospitals", h -> !k.isEmpty() && (contains(str(h, "name"), k)
                || contains(str(h, "shortname"), k) || contains(str(h, "feature"), k)), this::hospitalView) : new ArrayList<>();
        List<JsonObject> diseases = type == 0 || type == 3 ? filter("diseases", x -> !k.isEmpty() && contains(str(x, "name"), k),
                x -> copy(x, "positionid", "sectionids")) : new ArrayList<>();
        int size = type == 0 ? 3 : Math.max(1, qi(q, "pagesize", 20));
        int from = type == 0 ? 0 : (Math.max(1, qi(q, "ipage", 1)) - 1) * size;
        return obj("result", 1, "message", "成功", "hospitalList", slice(hospitals, from, size), "doctorList", slice(doctors, from, size),
                "diseaseList", slice(diseases, from, size), "isMoreHospital", hospitals.size() > from + size ? 1 : 0,
                "isMoreDoctor", doctors.size() > from + size ? 1 : 0, "isMoreDisease", diseases.size() > from + size ? 1 : 0);
    }

    /** Offers the data file's update when its versionCode is above the sent versioncode (or appversioncode). */
    private JsonObject checkUpdate(Map<String, String> q) {
        JsonObject u = db.getAsJsonObject("update");
        int current = qi(q, "versioncode", num(db, "appversioncode", 0));
        if (num(u, "versionCode", 0) <= current) return result(0, "当前已是最新版本");
        JsonObject out = copy(u);
        out.addProperty("result", 1);
        out.addProperty("message", "发现新版本");
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private JsonObject member(String memberNo) {
        return find("members", "memberno", memberNo);
    }

    private List<JsonObject> membersByMobile(String mobile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list("members")) if (mobile.equals(str(m, "mobile")) && !bool(m, "cancelled")) out.add(m);
        return out;
    }

    /** Paid members have status 1; only a data file sets it. */
    private static boolean paid(JsonObject m) {
        return num(m, "status", 0) == 1;
    }

    private static JsonObject unpaid() {
        return result(0, "会员尚未生效，请先完成会员支付");
    }

    private String text(String key, String fallback) {
        JsonObject texts = db.has("texts") ? db.getAsJsonObject("texts") : new JsonObject();
        return texts.has(key) ? texts.get(key).getAsString() : fallback;
    }

    private boolean md5Matches(Map<String, String> q, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(q.getOrDefault(n, ""));
        return md5(sb + MD5_KEY).equals(q.get("md5"));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** "2001-2-3" (as the app builds birthdays) to "2001-02-03"; other text unchanged. */
    private static String normalDate(String s) {
        if (s == null) return "";
        String[] p = s.trim().split("-");
        if (p.length != 3 || !s.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return s.trim();
        return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(key)) for (JsonElement e : db.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> filter(String key, Predicate<JsonObject> keep, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(key)) if (keep.test(o)) out.add(view.apply(o));
        return out;
    }

    /** The filtered items, last added first. */
    private List<JsonObject> newestFirst(String key, Predicate<JsonObject> keep, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = filter(key, keep, view);
        Collections.reverse(out);
        return out;
    }

    private JsonObject find(String key, String idField, String id) {
        if (id == null) return null;
        for (JsonObject o : list(key)) if (id.equals(str(o, idField))) return o;
        return null;
    }

    private JsonObject detail(JsonObject o, String missing, String... drop) {
        return o == null ? result(0, missing) : withResult(copy(o, drop));
    }

    /** The request's filter param equals field of o, or the param is absent. */
    private static boolean matches(Map<String, String> q, String param, JsonObject o, String field) {
        return !q.containsKey(param) || q.get(param).equals(str(o, field));
    }

    private static boolean contains(String text, String part) {
        return part == null || part.isEmpty() || text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> q, int defaultSize) {
        int size = qi(q, "pagesize", defaultSize);
        if (size <= 0) size = defaultSize;
        int p = Math.max(1, qi(q, "ipage", 1));
        return obj("result", 1, "message", "成功", "recordcount", all.size(), "pagecount", (all.size() + size - 1) / size,
                "list", slice(all, (p - 1) * size, size));
    }

    private static JsonArray slice(List<JsonObject> all, int from, int size) {
        JsonArray arr = new JsonArray();
        for (int k = Math.max(0, from); k < Math.min(all.size(), from + size); k++) arr.add(all.get(k));
        return arr;
    }

    private static JsonObject withResult(JsonObject o) {
        JsonObject v = copy(o);
        v.addProperty("result", 1);
        if (!v.has("message")) v.addProperty("message", "成功");
        return v;
    }

    private static JsonObject copy(JsonObject src, String... drop) {
        JsonObject v = new JsonObject();
        outer:
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            for (String d : drop) if (d.equals(e.getKey())) continue outer;
            v.add(e.getKey(), e.getValue());
        }
        return v;
    }

    static JsonObject result(int result, String message) {
        return obj("result", result, "message", message);
    }

    /** An object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, null);
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    private static int qi(Map<String, String> q, String key, int fallback) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
