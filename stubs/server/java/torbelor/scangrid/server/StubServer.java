// Stand-in for the app's REST server (paths under /api/public/), which can't be had: JDK HttpServer + Gson,
// state in memory, seeded from the JSON files in stubs/server/data; every answer is computed from the request.
package torbelor.scangrid.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** {@code StubServer s = StubServer.start();} serves on 127.0.0.1 at a free port: {@link #url()}, {@link #stop()}. */
public final class StubServer {
    /**
     * Only requests under this prefix reach handle, and route strips exactly its length, so
     * "/api/public/qrscan" becomes "qrscan".
     */
    private static final String BASE = "/api/public/";
    /**
     * Each endpoint the server answers; any other path gets 404 before its HTTP method is checked.
     */
    private static final List<String> PATHS = List.of("vendorLogin", "employeeAuthentication",
            "vendorPasswordExpiryNotification", "vendorPasswordReset", "leave", "qrscan", "submit", "upload",
            "reportPlanVsDone", "reportSafeUnsafe", "criticalObservation");
    /**
     * Used for createdAt and target_date; the UTC zone is needed because an Instant has no
     * calendar fields of its own to format.
     */
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * Matched with find rather than matches, so a value that carries a time part after its
     * yyyy-MM-dd still yields that date.
     */
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    /**
     * Compared with <=, so exactly seven days left, or a negative count for an expired password,
     * both need the notice.
     */
    private static final int NOTICE_DAYS = 7; // password notice required this many days before expiry
    private static final int ACTION_DAYS = 7; // an observation's target date, days after its survey

    /**
     * HTTP status plus a body that handle turns into JSON through gson.
     */
    private record Reply(int code, Object body) {}
    /** A stored survey submission: its sender, time, the job object with the answers, and the job's details. */
    private record Submission(String id, String user, Instant at, JsonObject job, JsonObject details) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    /**
     * A fresh temporary directory for each server; uploads are stored by file name, so a second
     * file with the same name replaces the first.
     */
    private final Path uploadDir = Files.createTempDirectory("scangrid-uploads");
    /**
     * Loaded once; passwordReset changes vendor objects in place, so changes last as long as the
     * server but are never written back to the files.
     */
    private final JsonArray vendors, employees, jobs, forms, plans;
    /**
     * Maps each issued token to the very user object from vendors or employees; every login adds
     * an entry, and no entry is ever removed.
     */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /**
     * Kept in arrival order; submit derives each id from this list's size.
     */
    private final List<Submission> submissions = new ArrayList<>();
    /**
     * Leave bodies are kept exactly as sent once the required fields are present.
     */
    private final List<JsonObject> leaves = new ArrayList<>();

    public static StubServer start() throws IOException { return new StubServer(); }

    /** Data from stubs/server/data under the working directory. */
    public StubServer() throws IOException { this(Paths.get("stubs/server/data")); }

    /** Loads vendors, employees, jobs and plans .json from dataDir and starts serving. */
    public StubServer(Path dataDir) throws IOException {
        // jobs.json must be an object holding "jobs" and "forms" arrays, while the other three
        // files are top-level arrays; a wrong shape throws before the server starts.
        vendors = load(dataDir, "vendors").getAsJsonArray();
        employees = load(dataDir, "employees").getAsJsonArray();
        JsonObject j = load(dataDir, "jobs").getAsJsonObject();
        jobs = j.getAsJsonArray("jobs");
        forms = j.getAsJsonArray("forms");
        plans = load(dataDir, "plans").getAsJsonArray();
        // Port 0 lets the OS choose a free port and backlog 0 takes the system default; binding to
        // loopback keeps the server local.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches contexts by path prefix, so every path under BASE, known or not, goes
        // to handle.
        http.createContext(BASE, this::handle);
        http.start();
    }

    /**
     * Read from the bound address, which holds the port the OS actually chose.
     */
    public int port() { return http.getAddress().getPort(); }

    /** e.g. http://127.0.0.1:41234/ */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Where uploaded files are kept. */
    public Path uploadDir() { return uploadDir; }

    /**
     * A delay of 0 closes the server without waiting for exchanges still in progress.
     */
    public void stop() { http.stop(0); }

    /** A session token for a vendor (username or email) or employee (email or t_no), as a login would issue. */
    public synchronized String issueToken(String login) {
        // Vendors are searched before employees, and the first user whose email, username or t_no
        // equals login (ignoring case) wins; this is synchronized because tokens is shared with
        // handle.
        for (JsonArray users : List.of(vendors, employees))
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                for (String k : List.of("email", "username", "t_no"))
                    if (login.equalsIgnoreCase(s(u, k))) return newToken(u);
            }
        throw new IllegalArgumentException("no user " + login);
    }

    /**
     * An optional first argument names the data directory.
     */
    public static void main(String[] args) throws IOException {
        StubServer s = args.length > 0 ? new StubServer(Paths.get(args[0])) : new StubServer();
        System.out.println("StubServer at " + s.url() + " uploads in " + s.uploadDir());
    }

    /**
     * Reads name + ".json" as UTF-8, e.g. "plans" gives plans.json.
     */
    private static JsonElement load(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name + ".json"), UTF_8));
    }

    /**
     * Synchronized, so only one request at a time touches tokens, submissions or vendors; the body
     * is read in full before routing, even for GET, and try-with-resources closes the exchange
     * after the reply.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try (ex) {
            try {
                r = route(ex.getRequestURI().getPath().substring(BASE.length()), ex, ex.getRequestBody().readAllBytes());
            } catch (RuntimeException e) { // unreadable JSON, missing or mistyped fields
                r = new Reply(400, fail("Bad request: " + e));
            }
            // Both normal and 400 replies take this path; the exact byte length is known before
            // sendResponseHeaders, which must precede writing the body.
            byte[] out = gson.toJson(r.body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r.code, out.length);
            ex.getResponseBody().write(out);
        }
    }

    /**
     * Checks run in order: unknown path gives 404, wrong method 405, the two login paths need no
     * token, and every other path needs a known x-auth-token or gets 401.
     */
    private Reply route(String path, HttpExchange ex, byte[] body) throws IOException {
        if (!PATHS.contains(path)) return new Reply(404, fail("No such path: " + path));
        String method = path.equals("vendorPasswordReset") ? "PATCH"
                : path.equals("vendorPasswordExpiryNotification") ? "GET" : "POST";
        if (!method.equals(ex.getRequestMethod())) return new Reply(405, fail("Use " + method));
        if (path.equals("vendorLogin")) return vendorLogin(json(body));
        if (path.equals("employeeAuthentication")) return employeeAuthentication(json(body));
        // A missing header gives null, and HashMap.get(null) finds no entry here, so the request
        // gets 401.
        JsonObject user = tokens.get(ex.getRequestHeaders().getFirst("x-auth-token"));
        if (user == null) return new Reply(401, fail("Unauthorized"));
        return switch (path) {
            // The _id comes from the query string; when it is absent, param gives null, no vendor
            // id equals it, and the reply is 404.
            case "vendorPasswordExpiryNotification" -> passwordExpiry(param(ex, "_id"));
            case "vendorPasswordReset" -> passwordReset(json(body));
            case "leave" -> leave(json(body));
            case "qrscan" -> qrscan(json(body));
            case "submit" -> submit(json(body), user);
            // Gets the raw body bytes, since a multipart body is not JSON.
            case "upload" -> upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "reportPlanVsDone" -> planVsDone(json(body));
            case "reportSafeUnsafe" -> safeUnsafe(json(body));
            // Only criticalObservation can reach default, because PATHS was checked first.
            default -> criticalObservation(json(body));
        };
    }

    // ---- users ----

    private Reply vendorLogin(JsonObject b) {
        // The username field is matched against a vendor's username or email ignoring case, while
        // the password must match exactly; an unknown user and a wrong password give the same 400.
        String login = s(b, "username"), password = s(b, "password");
        JsonObject v = find(vendors, u -> login.equalsIgnoreCase(s(u, "username")) || login.equalsIgnoreCase(s(u, "email")));
        if (v == null || !s(v, "password").equals(password)) return new Reply(400, fail("Invalid username or password"));
        return ok(obj("response", obj("success", true, "email", s(v, "email"), "username", s(v, "username"),
                "role", s(v, "role"), "_id", s(v, "_id"), "token", newToken(v))));
    }

    private Reply employeeAuthentication(JsonObject b) {
        String code = s(b, "code");
        // An empty code is refused before searching, since s gives "" for an employee without a
        // code and would otherwise match it.
        JsonObject e = code.isEmpty() ? null : find(employees, u -> s(u, "code").equals(code));
        if (e == null) return new Reply(400, fail("Invalid code"));
        // Unlike vendorLogin, the answer is flat rather than nested under "response", and the name
        // goes out under the key nme.
        return ok(obj("success", true, "nme", s(e, "name"), "token", newToken(e), "_id", s(e, "_id"),
                "t_no", s(e, "t_no"), "email", s(e, "email"), "role", s(e, "role")));
    }

    /**
     * Expiry is passwordSetDate plus validityDays, and left counts whole days from today in the
     * system zone; with 5 days left the answer reads "(5 days left)" and requires a notice, and
     * with 0 left it still says "expires", not "expired".
     */
    private Reply passwordExpiry(String id) {
        JsonObject v = find(vendors, u -> s(u, "_id").equals(id));
        if (v == null) return new Reply(404, fail("No vendor " + id));
        LocalDate expiry = LocalDate.parse(s(v, "passwordSetDate")).plusDays(v.get("validityDays").getAsLong());
        long left = ChronoUnit.DAYS.between(LocalDate.now(), expiry);
        String text = left < 0 ? "Your password expired on " + expiry + ". Please reset it."
                : "Your password expires on " + expiry + " (" + left + " days left).";
        return ok(obj("success", true, "notification_required", left <= NOTICE_DAYS,
                "expiryDate", expiry.toString(), "notification", text));
    }

    /**
     * Needs the current password and a non-blank new one; passwordSetDate becomes today, so
     * passwordExpiry counts from now, and tokens already issued still point at this same object.
     */
    private Reply passwordReset(JsonObject b) {
        String id = s(b, "_id"), fresh = s(b, "newPassword");
        JsonObject v = find(vendors, u -> s(u, "_id").equals(id));
        if (v == null || !s(v, "password").equals(s(b, "currentPassword")) || fresh.isBlank())
            return new Reply(400, fail("Current password is wrong or new password is empty"));
        v.addProperty("password", fresh);
        v.addProperty("passwordSetDate", LocalDate.now().toString());
        return ok(obj("success", true));
    }

    /**
     * Only checks that each field is non-blank; the dates are not parsed, so any text passes.
     */
    private Reply leave(JsonObject b) {
        for (String k : List.of("userId", "leaveType", "fromDate", "toDate"))
            if (s(b, k).isBlank()) return new Reply(400, fail(k + " is required"));
        leaves.add(b);
        return ok(obj("success", true));
    }

    // ---- jobs and surveys ----

    private Reply qrscan(JsonObject b) {
        // jobId is looked up under the key "Job ID"; each scan returns every form and a new
        // survey_uid.
        String jobId = s(b, "jobId");
        JsonObject job = find(jobs, d -> s(d, "Job ID").equals(jobId));
        if (job == null) return new Reply(404, obj("response", obj("success", false)));
        JsonArray surveys = new JsonArray();
        for (JsonElement f : forms) {
            // Deep copies are taken so the added attempted and remarks fields never change the
            // stored forms.
            JsonObject form = f.getAsJsonObject().deepCopy();
            form.addProperty("attempted", false);
            form.add("remarks", gson.toJsonTree(new String[] {"", "", "", "", ""}));
            surveys.add(form);
        }
        return ok(obj("response", obj("success", true, "job_details", job, "surveys", surveys,
                "survey_uid", UUID.randomUUID().toString())));
    }

    /** Body {response: the app's job object with metadata and its answers}. */
    private Reply submit(JsonObject b, JsonObject sender) {
        // A missing "response" object makes job null, and the next call throws, which handle turns
        // into a 400.
        JsonObject job = b.getAsJsonObject("response"), meta = job.getAsJsonObject("metadata");
        if (meta == null || !job.has("surveys")) return new Reply(400, fail("No metadata or surveys"));
        // A blank user_id falls back to the sender's email; the reports filter on this stored
        // value, so their userId must match it, ignoring case.
        String user = s(meta, "user_id").isBlank() ? s(sender, "email") : s(meta, "user_id");
        JsonObject details = find(jobs, d -> s(d, "Job ID").equals(s(meta, "job_id")));
        // Details come from the loaded jobs when job_id is known, otherwise from the app's own
        // job_details, otherwise an empty object whose fields all read as "".
        if (details == null) details = job.has("job_details") ? job.getAsJsonObject("job_details") : new JsonObject();
        // Ids run S0001, S0002 and so on from the list size; past 9999 the format simply widens.
        Submission sub = new Submission(String.format("S%04d", submissions.size() + 1), user, Instant.now(), job, details);
        submissions.add(sub);
        // compliance(null) is 0, because questions(null) is empty, so a kind that was not
        // attempted reports 0.
        JsonObject bos = attempted(sub, "bos"), qos = attempted(sub, "qos");
        return ok(obj("success", "true", "processed", bos != null || qos != null, "data", obj(
                "bosAttempted", bos != null, "qosAttempted", qos != null,
                "bosUnsafeCompliance", compliance(bos), "qosUnsafeCompliance", compliance(qos))));
    }

    /** The submission's survey of that kind (bos/qos, found in its title) if attempted, else null. */
    private static JsonObject attempted(Submission sub, String kind) {
        // Takes the first survey whose lower-cased title contains kind, so "BOS Survey" counts as
        // bos; getAsString turns both a JSON true and the string "true" into "true".
        for (JsonElement e : sub.job.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (s(s, "title").toLowerCase().contains(kind) && "true".equals(s(s, "attempted"))) return s;
        }
        return null;
    }

    /** The option the app flagged true in answerOptionSelected (parallel to answer_options), or null. */
    private static String chosen(JsonObject q) {
        // Uses toString, so only a JSON boolean true matches (a string "true" prints with quotes);
        // the first true entry wins, and the loop stops at the shorter array.
        JsonArray sel = q.getAsJsonArray("answerOptionSelected"), opts = q.getAsJsonArray("answer_options");
        for (int i = 0; sel != null && opts != null && i < sel.size() && i < opts.size(); i++)
            if ("true".equals(sel.get(i).toString())) return opts.get(i).getAsString();
        return null;
    }

    private static List<JsonObject> questions(JsonObject survey) {
        List<JsonObject> out = new ArrayList<>();
        if (survey != null && survey.has("questions"))
            for (JsonElement e : survey.getAsJsonArray("questions")) out.add(e.getAsJsonObject());
        return out;
    }

    /** Percent of the answered questions whose chosen option is U/C; 0 when none was answered. */
    private static double compliance(JsonObject survey) {
        // Example: 5 questions, 4 answered, 1 of them U/C gives 1 × 100.0 / 4 = 25.0; unanswered
        // questions count toward neither number.
        int answered = 0, unsafe = 0;
        for (JsonObject q : questions(survey)) {
            String c = chosen(q);
            if (c != null) answered++;
            if ("U/C".equalsIgnoreCase(c)) unsafe++;
        }
        return answered == 0 ? 0 : unsafe * 100.0 / answered;
    }

    /** Keeps the multipart field "file" in uploadDir under its own file name. */
    private Reply upload(String contentType, byte[] body) throws IOException {
        // String.valueOf turns a missing header into "null", which has no boundary, so the request
        // gets 400; the boundary may be quoted.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!bm.find()) return new Reply(400, fail("Not multipart"));
        String text = new String(body, ISO_8859_1), delim = "--" + bm.group(1); // ISO-8859-1 keeps bytes 1:1
        // Walks from each delimiter to the next one; the closing "--boundary--" also starts with
        // the delimiter, so it ends the last part, and the first part that names field "file" with
        // a filename wins.
        for (int i = text.indexOf(delim), next; i >= 0 && (next = text.indexOf(delim, i + 1)) > 0; i = next) {
            String part = text.substring(i + delim.length(), next);
            int split = part.indexOf("\r\n\r\n");
            // Math.max keeps substring from failing when no blank line exists; that part is then
            // skipped by the next check.
            String head = part.substring(0, Math.max(split, 0));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            // Requiring ";" or a space before name= keeps filename= from being taken for the field
            // name.
            if (split < 0 || !Pattern.compile("[; ]name=\"file\"").matcher(head).find() || !file.find()) continue;
            // Skips the four-character blank line after the headers and drops the CRLF that comes
            // before the next delimiter.
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            // Keeps only the last path component, so "dir/photo.jpg" is stored as "photo.jpg".
            String name = Paths.get(file.group(1)).getFileName().toString();
            Files.write(uploadDir.resolve(name), data);
            // The etag is the content's Arrays.hashCode as eight hex digits, so identical bytes
            // always get the same etag.
            return ok(obj("success", "true", "message", "File uploaded", "response", obj(
                    "container", uploadDir.getFileName().toString(), "name", name,
                    "lastModified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)),
                    "etag", String.format("\"0x%08X\"", Arrays.hashCode(data)),
                    "contentLength", String.valueOf(data.length), "requestId", UUID.randomUUID().toString())));
        }
        return new Reply(400, fail("No multipart field 'file' with a file name"));
    }

    // ---- reports ----

    private static LocalDate day(JsonObject b, String key) {
        // A missing key gives "", which fails the match and throws, which handle answers with a
        // 400.
        Matcher m = DAY.matcher(String.valueOf(s(b, key)));
        if (!m.find()) throw new IllegalArgumentException(key + " needs a yyyy-MM-dd date");
        return LocalDate.parse(m.group());
    }

    /**
     * Submissions hold an Instant; reports group them into days and months in the server's default
     * zone.
     */
    private static LocalDate localDay(Instant at) { return at.atZone(ZoneId.systemDefault()).toLocalDate(); }

    /**
     * e.g. "bos" gives "dataBos".
     */
    private static String data(String kind) { return "data" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1); }

    /** That user's submissions in the month of "date". */
    private List<Submission> monthOf(JsonObject b) {
        // Keeps submissions whose stored user equals userId (ignoring case) and whose local day
        // falls in the month of date.
        YearMonth month = YearMonth.from(day(b, "date"));
        List<Submission> out = new ArrayList<>();
        for (Submission sub : submissions)
            if (sub.user.equalsIgnoreCase(s(b, "userId")) && YearMonth.from(localDay(sub.at)).equals(month)) out.add(sub);
        return out;
    }

    private Reply planVsDone(JsonObject b) {
        YearMonth month = YearMonth.from(day(b, "date"));
        String user = s(b, "userId");
        // A plan's from and to are yyyy-MM months, both inclusive; the first plan for the user
        // that covers the month is used.
        JsonObject plan = find(plans, p -> s(p, "userId").equalsIgnoreCase(user)
                && !month.isBefore(YearMonth.parse(s(p, "from"))) && !month.isAfter(YearMonth.parse(s(p, "to"))));
        if (plan == null) return new Reply(400, fail("No plan for " + user + " in " + month));
        List<Submission> done = monthOf(b);
        JsonObject out = obj("success", true);
        for (String kind : List.of("bos", "qos")) {
            JsonObject p = plan.getAsJsonObject(kind);
            // Example: target 8 with 6 submissions attempting that kind gives 75.0; the result can
            // exceed 100, and a target of 0 gives 0.0 rather than dividing by zero.
            int target = p.get("target").getAsInt();
            long actual = done.stream().filter(s -> attempted(s, kind) != null).count();
            out.add(data(kind), obj("plan", p.get("plan"), "target", target, "actual", actual,
                    "participationCompliancePercentage", target == 0 ? 0.0 : actual * 100.0 / target));
        }
        return ok(out);
    }

    /** Bands as the app shows them: excellent > 20, good in (0, 20], worst <= 0. */
    private Reply safeUnsafe(JsonObject b) {
        List<Submission> done = monthOf(b);
        // A 400 comes only when the month has no submissions at all; a kind that none of them
        // attempted reports zeros.
        if (done.isEmpty()) return new Reply(400, fail("No submissions in that month"));
        JsonObject out = obj("success", true);
        for (String kind : List.of("bos", "qos")) {
            double n = 0, excellent = 0, good = 0, worst = 0, sum = 0;
            for (Submission sub : done) {
                JsonObject s = attempted(sub, kind);
                if (s == null) continue;
                double v = compliance(s);
                n++;
                sum += v;
                if (v > 20) excellent++;
                else if (v > 0) good++;
                else worst++;
            }
            // per is one survey's share in percent; with 4 surveys it is 25, so 3 above 20 gives
            // excellent 75.0, and the percentage is the mean compliance.
            double per = n == 0 ? 0 : 100 / n;
            out.add(data(kind), obj(kind + "UnsafeCompliancePercentage", n == 0 ? 0.0 : sum / n, kind + "Quality",
                    obj("excellent", excellent * per, "good", good * per, "worst", worst * per)));
        }
        return ok(out);
    }

    /** One observation per U/C answer in that user's submissions from startDate to endDate (days, inclusive). */
    private Reply criticalObservation(JsonObject b) {
        // Both bounds are local days and inclusive; only userId's submissions are read.
        LocalDate from = day(b, "startDate"), to = day(b, "endDate");
        if (from.isAfter(to)) return new Reply(400, fail("startDate is after endDate"));
        JsonObject data = new JsonObject();
        for (String kind : List.of("bos", "qos")) {
            JsonArray list = new JsonArray();
            for (Submission sub : submissions) {
                LocalDate d = localDay(sub.at);
                if (!sub.user.equalsIgnoreCase(s(b, "userId")) || d.isBefore(from) || d.isAfter(to)) continue;
                // questions(null) is empty, so a submission that did not attempt this kind adds
                // nothing; each _id joins the submission id and the question_id.
                for (JsonObject q : questions(attempted(sub, kind)))
                    if ("U/C".equalsIgnoreCase(chosen(q)))
                        list.add(obj("_id", sub.id + "-" + s(q, "question_id"),
                                "project_id", obj("name", s(sub.details, "Project Name")),
                                "area_id", obj("name", s(sub.details, "JOB Area")),
                                "vendorName", s(sub.details, "Company Name"), "comments", s(q, "remarkGiven"),
                                "responsible_contractor", s(sub.job.getAsJsonObject("metadata"), "responsible_person"),
                                "status", "Open", "createdAt", STAMP.format(sub.at),
                                "target_date", STAMP.format(sub.at.plus(ACTION_DAYS, ChronoUnit.DAYS)),
                                "action_plan", "Correct: " + s(q, "question")));
            }
            data.add(kind + "CriticalObservation", list);
        }
        return ok(obj("success", true, "data", data));
    }

    // ---- helpers ----

    private String newToken(JsonObject user) {
        // A random UUID; one user can hold many valid tokens at once.
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /**
     * An empty body parses to JsonNull, and a body that is not an object also makes
     * getAsJsonObject throw, so either ends in a 400.
     */
    private static JsonObject json(byte[] body) { return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject(); }

    private static String param(HttpExchange ex, String name) {
        // Matches the raw query and URL-decodes the value only afterwards; with no query at all
        // the text is "null", which gives no match and so null.
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
        return m.find() ? URLDecoder.decode(m.group(1), UTF_8) : null;
    }

    /**
     * Returns the first match in array order; an element that is not an object makes
     * getAsJsonObject throw.
     */
    private static JsonObject find(JsonArray items, Predicate<JsonObject> test) {
        for (JsonElement e : items)
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    /** The string value of key ("" when missing or not a primitive, so comparisons need no null checks). */
    private static String s(JsonObject o, String key) {
        // A null object is allowed, for example when a job has no metadata.
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /**
     * Takes alternating keys and values; JsonElements are added as they are, and other values go
     * through gson, so numbers and booleans keep their JSON types and null becomes JsonNull.
     */
    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    /**
     * Every error body has this shape: success false plus a message.
     */
    private JsonObject fail(String message) { return obj("success", false, "message", message); }

    private static Reply ok(Object body) { return new Reply(200, body); }
}
