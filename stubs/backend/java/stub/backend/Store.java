// Stand-in for the app's REST backend database, which can't be had here: an in-memory store
// seeded from stubs/backend/data.json, with history placed relative to the day it is loaded.
package stub.backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** All state the stand-in backend keeps. Public lists so tests can read and check them. */
public class Store {
    public static final String ZERO = "0001-01-01T00:00:00";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    // ---- seed (data.json) types; field names are the JSON keys ----
    public static class User {
        public String UserCode, EmployeeCode, Password, FirstName, LastName, Mobile1, Mobile2, EmailId, Address,
                RoleId, CompanyId, OfficeId, DOB, DOJ, ReportTo, IsActive, CreatedBy;
        public String name() { return FirstName + " " + LastName; }
    }
    public static class Office { public String OfficeId, Name, Address; public double Latitude, Longitude; }
    public static class Place { public String Name, Address; public double Latitude, Longitude; }
    static class SeedHistory { String UserCode; List<Integer> AbsentWorkdays = new ArrayList<>(), HalfDayWorkdays = new ArrayList<>(); }
    static class SeedLeave { String UserCode, Type, Status, Remark, ApproverRemark; int FromWorkday, ToWorkday; }
    static class SeedField { String UserCode, Place, Description, In, Out, InRemark, OutRemark; int Workday; }
    static class SeedSchedule { String UserCode, AssignedBy, Place, Subject, Description; int FromDay, ToDay; }
    static class Seed {
        List<User> users = new ArrayList<>(); List<Office> offices = new ArrayList<>(); List<Place> places = new ArrayList<>();
        List<String> holidays = new ArrayList<>(), checkedInToday = new ArrayList<>();
        List<SeedHistory> attendanceHistory = new ArrayList<>(); List<SeedLeave> leaves = new ArrayList<>();
        List<SeedField> fieldVisits = new ArrayList<>(); List<SeedSchedule> schedules = new ArrayList<>();
    }

    // ---- runtime records ----
    /** One user's office attendance for one day. Null times = not done. */
    public static class Attendance {
        public String user, officeId, remark = "", pic = "";
        public LocalDate date;
        public LocalDateTime in, out, lunchIn, lunchOut;
    }
    /** Status: "P" pending, "A" approved, "D" declined. Type: PL, CL, WO, LWP. */
    public static class Leave {
        public int id;
        public String user, type, status = "P", remark = "", approverRemark = "", approvedBy = "";
        public LocalDate from, to;
        public LocalDateTime appliedOn;
    }
    /** A field ("daily schedule") check-in, closed by its check-out. */
    public static class FieldVisit {
        public int id;
        public String user, location = "", description = "", inRemark = "", outRemark = "", inPic = "", outPic = "";
        public double inLat, inLon, outLat, outLon;
        public LocalDateTime in, out;
    }
    public static class Schedule {
        public int id;
        public String user, subject, description, location, address, createdBy, updatedBy = "";
        public double lat, lon;
        public LocalDate start, end;
        public LocalDateTime created, updated;
    }
    /** Check-in/out of one user at one schedule on one day. */
    public static class ScheduleCheck {
        public int scheduleId;
        public String user, location = "", inRemark = "", outRemark = "", inPic = "", outPic = "";
        public LocalDate date;
        public LocalDateTime in, out;
    }
    /** One point of a user's location history: any check-in/out of any kind. */
    public static class Trace {
        public String user, location, what;
        public LocalDateTime time;
        public double lat, lon;
    }

    public final List<User> users;
    public final List<Office> offices;
    public final List<Place> places;
    public final List<String> holidays;
    public final List<Attendance> attendance = new ArrayList<>();
    public final List<Leave> leaves = new ArrayList<>();
    public final List<FieldVisit> fieldVisits = new ArrayList<>();
    public final List<Schedule> schedules = new ArrayList<>();
    public final List<ScheduleCheck> scheduleChecks = new ArrayList<>();
    public final List<Trace> traces = new ArrayList<>();
    /** The day the store was seeded; seeded history is relative to it. */
    public final LocalDate seededOn = LocalDate.now();
    private int nextId = 1;

    private Store(Seed s) {
        users = s.users; offices = s.offices; places = s.places; holidays = s.holidays;
    }

    public static Store load(File dataFile) {
        try {
            String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            Seed seed = new Gson().fromJson(json, Seed.class);
            Store st = new Store(seed);
            st.seed(seed);
            return st;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend data file " + dataFile.getAbsolutePath(), e);
        }
    }

    public synchronized int newId() { return nextId++; }

    // ---- seeding ----
    private void seed(Seed s) {
        LocalDate today = seededOn;
        for (SeedLeave sl : s.leaves) {
            Leave l = new Leave();
            l.id = newId(); l.user = sl.UserCode; l.type = sl.Type; l.status = sl.Status;
            l.remark = nz(sl.Remark); l.approverRemark = nz(sl.ApproverRemark);
            l.from = workday(today, sl.FromWorkday); l.to = workday(today, sl.ToWorkday);
            l.appliedOn = l.from.minusDays(10).atTime(10, 15, 30, 120_000_000);
            if (l.appliedOn.isAfter(LocalDateTime.now())) l.appliedOn = today.minusDays(1).atTime(10, 15, 30, 120_000_000);
            if (!"P".equals(l.status)) l.approvedBy = user(l.user) == null ? "" : nz(user(l.user).ReportTo);
            leaves.add(l);
        }
        for (SeedHistory h : s.attendanceHistory) {
            User u = user(h.UserCode);
            List<LocalDate> absent = new ArrayList<>(), half = new ArrayList<>();
            for (int w : h.AbsentWorkdays) absent.add(workday(today, w));
            for (int w : h.HalfDayWorkdays) half.add(workday(today, w));
            for (LocalDate d = today.minusMonths(1).withDayOfMonth(1); d.isBefore(today); d = d.plusDays(1)) {
                if (isWeekend(d) || isHoliday(d) || approvedLeaveOn(u.UserCode, d) != null || absent.contains(d)) continue;
                int j = d.getDayOfMonth() % 7; // a little spread in the times
                if (half.contains(d)) {
                    officeDay(u, d, LocalTime.of(9, 31, 12), null, null, LocalTime.of(13, 5, 40));
                } else {
                    officeDay(u, d, LocalTime.of(9, 20 + j, 11), LocalTime.of(13, 2, 17 + j),
                            LocalTime.of(13, 41, 5), LocalTime.of(18, 10 + j, 44));
                }
            }
        }
        for (SeedField sf : s.fieldVisits) {
            Place p = place(sf.Place);
            LocalDate d = workday(today, sf.Workday);
            FieldVisit f = new FieldVisit();
            f.id = newId(); f.user = sf.UserCode; f.location = p.Address; f.description = nz(sf.Description);
            f.inRemark = nz(sf.InRemark); f.outRemark = nz(sf.OutRemark);
            f.in = d.atTime(LocalTime.parse(sf.In)).withNano(250_000_000);
            f.out = d.atTime(LocalTime.parse(sf.Out)).withNano(480_000_000);
            f.inLat = f.outLat = p.Latitude; f.inLon = f.outLon = p.Longitude;
            f.inPic = f.outPic = "seed.png";
            fieldVisits.add(f);
            trace(f.user, f.in, f.inLat, f.inLon, f.location, "Field Check-In");
            trace(f.user, f.out, f.outLat, f.outLon, f.location, "Field Check-Out");
        }
        for (SeedSchedule ss : s.schedules) {
            Place p = place(ss.Place);
            Schedule sc = new Schedule();
            sc.id = newId(); sc.user = ss.UserCode; sc.createdBy = ss.AssignedBy; sc.subject = ss.Subject;
            sc.description = ss.Description; sc.location = p.Name; sc.address = p.Address; sc.lat = p.Latitude; sc.lon = p.Longitude;
            sc.start = today.plusDays(ss.FromDay); sc.end = today.plusDays(ss.ToDay);
            sc.created = sc.updated = today.minusDays(2).atTime(17, 30, 5, 300_000_000);
            schedules.add(sc);
        }
        for (String code : s.checkedInToday) {
            LocalDateTime t = LocalDateTime.now().minusHours(1).withNano(0).plusNanos(360_000_000);
            if (!t.toLocalDate().equals(today)) t = today.atTime(0, 0, 30, 360_000_000);
            officeDay(user(code), today, t.toLocalTime(), null, null, null);
        }
    }

    private void officeDay(User u, LocalDate d, LocalTime in, LocalTime lunchIn, LocalTime lunchOut, LocalTime out) {
        Office o = office(u.OfficeId);
        Attendance a = new Attendance();
        a.user = u.UserCode; a.officeId = u.OfficeId; a.date = d; a.remark = "On time"; a.pic = "seed.png";
        String[] what = {"Office Check-In", "Lunch-In", "Lunch-Out", "Office Check-Out"};
        LocalTime[] times = {in, lunchIn, lunchOut, out};
        for (int i = 0; i < 4; i++) {
            if (times[i] == null) continue;
            LocalDateTime t = d.atTime(times[i]).withNano(100_000_000 + 100_000_000 * i);
            if (i == 0) a.in = t; else if (i == 1) a.lunchIn = t; else if (i == 2) a.lunchOut = t; else a.out = t;
            trace(u.UserCode, t, o.Latitude, o.Longitude, o.Name + ", " + o.Address, what[i]);
        }
        attendance.add(a);
    }

    public synchronized void trace(String user, LocalDateTime t, double lat, double lon, String location, String what) {
        Trace tr = new Trace();
        tr.user = user; tr.time = t; tr.lat = lat; tr.lon = lon; tr.location = location; tr.what = what;
        traces.add(tr);
    }

    // ---- look-ups ----
    public User user(String code) {
        for (User u : users) if (u.UserCode.equalsIgnoreCase(nz(code).trim())) return u;
        return null;
    }
    public User userByEmpCode(String code) {
        for (User u : users) if (u.EmployeeCode.equalsIgnoreCase(nz(code).trim())) return u;
        return null;
    }
    public Office office(String id) {
        for (Office o : offices) if (o.OfficeId.equalsIgnoreCase(nz(id).trim())) return o;
        return null;
    }
    public Place place(String name) {
        for (Place p : places) if (p.Name.equalsIgnoreCase(name)) return p;
        throw new IllegalStateException("no place named " + name + " in data file");
    }
    /** Direct reportees; with transitive=true also their reportees, and so on. */
    public List<User> reportees(String code, boolean transitive) {
        List<User> out = new ArrayList<>();
        for (User u : users) {
            if (nz(u.ReportTo).equalsIgnoreCase(code) && !u.UserCode.equalsIgnoreCase(code)) {
                out.add(u);
                if (transitive) for (User r : reportees(u.UserCode, true)) if (!out.contains(r)) out.add(r);
            }
        }
        return out;
    }
    public Attendance attendanceOn(String user, LocalDate d) {
        for (Attendance a : attendance) if (a.user.equalsIgnoreCase(user) && a.date.equals(d)) return a;
        return null;
    }
    public Leave approvedLeaveOn(String user, LocalDate d) {
        for (Leave l : leaves)
            if (l.user.equalsIgnoreCase(user) && "A".equals(l.status) && !d.isBefore(l.from) && !d.isAfter(l.to)) return l;
        return null;
    }
    public Leave leave(String id) {
        for (Leave l : leaves) if (String.valueOf(l.id).equals(nz(id).trim())) return l;
        return null;
    }
    public Schedule schedule(String id) {
        for (Schedule s : schedules) if (String.valueOf(s.id).equals(nz(id).trim())) return s;
        return null;
    }
    public boolean isHoliday(LocalDate d) {
        return holidays.contains(String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth()));
    }

    // ---- helpers ----
    static boolean isWeekend(LocalDate d) { return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY; }

    /** n working days (Mon-Fri) after today (n>0), before it (n<0), or today (n=0). */
    static LocalDate workday(LocalDate today, int n) {
        LocalDate d = today;
        for (int i = 0; i < Math.abs(n); ) {
            d = d.plusDays(Integer.signum(n));
            if (!isWeekend(d)) i++;
        }
        return d;
    }

    static String nz(String s) { return s == null || s.equals("null") ? "" : s; }
    static String ts(LocalDateTime t) { return t == null ? ZERO : TS.format(t); }
    static String day0(LocalDate d) { return d + "T00:00:00"; }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Parses a date the app typed: "M/d/yyyy" (order "MDY"), "yyyy/M/d" or "yyyy-MM-dd[T...]" (a
     * 4-digit first part is always the year), or "d/M/yyyy" (order "DMY"). A day past the month's
     * end (e.g. 2/30) is clamped. Returns null when it can't be read.
     */
    static LocalDate parseDate(String s, String order) {
        try {
            String[] p = nz(s).trim().split("T")[0].split("[/\\-.]");
            int a = Integer.parseInt(p[0].trim()), b = Integer.parseInt(p[1].trim()), c = Integer.parseInt(p[2].trim());
            int y, m, d;
            if (p[0].trim().length() == 4) { y = a; m = b; d = c; }
            else if ("DMY".equals(order)) { d = a; m = b; y = c; }
            else { m = a; d = b; y = c; }
            LocalDate first = LocalDate.of(y, m, 1);
            return first.withDayOfMonth(Math.max(1, Math.min(d, first.lengthOfMonth())));
        } catch (Exception e) {
            return null;
        }
    }

    static double parseDouble(String s) {
        try { return Double.parseDouble(nz(s).trim()); } catch (Exception e) { return Double.NaN; }
    }
}
