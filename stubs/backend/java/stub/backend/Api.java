// Stand-in for the app's REST backend, which can't be had here: one method per endpoint tag the app
// calls, each answering in the shape its caller parses, computed from the Store and the request.
package stub.backend;

import static stub.backend.Store.ZERO;
import static stub.backend.Store.day0;
import static stub.backend.Store.nz;
import static stub.backend.Store.parseDate;
import static stub.backend.Store.parseDouble;
import static stub.backend.Store.ts;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

final class Api {
    static final String NO_RECORDS = "No Records Found";
    static final String NO_SCHEDULE_TODAY = "No Records Found for user for todays check in.";
    static final double OFFICE_RADIUS_M = 200;

    /** Handlers by lower-case tag. Each returns a Map (sent as JSON) or a String (sent as plain text). */
    static final Map<String, BiFunction<Store, Map<String, String>, Object>> ROUTES = new TreeMap<>();
    static {
        ROUTES.put("user/loginuser", Api::login);
        ROUTES.put("user/changeuserpass", Api::changePassword);
        ROUTES.put("user/getallreportyusers", Api::reportees);
        ROUTES.put("attendence/checkinofficelonglat", Api::officeLatLong);
        ROUTES.put("attendence/getcurrentuserattendencestatus", Api::todayStatus);
        ROUTES.put("attendence/checkinofficeattendence", Api::officeCheck);
        ROUTES.put("attendence/getusermonthattendence", Api::monthAttendance);
        ROUTES.put("dailyschedule/checkindailyscheduleattendence", Api::fieldCheck);
        ROUTES.put("dailyschedule/getcurrentuserscheduletransstatus", Api::fieldCurrent);
        ROUTES.put("dailyschedule/getuserscheduletrans", Api::fieldList);
        ROUTES.put("leave/applyuserleave", Api::applyLeave);
        ROUTES.put("leave/getusersleaverequestforapprove", Api::ownLeaves);
        ROUTES.put("leave/getusersleaverequestdeatils", Api::teamLeaves);
        ROUTES.put("leave/approveleaverequest", Api::approveLeave);
        ROUTES.put("schedule/assignneworupdateuserschedule", Api::saveSchedule);
        ROUTES.put("schedule/getuserschedule", Api::scheduleList);
        ROUTES.put("schedule/deleteusersschedule", Api::deleteSchedule);
        ROUTES.put("schedule/checkincheckoutschedule", Api::scheduleCheck);
        ROUTES.put("schedule/checktodayuserschedule", Api::todaySchedule);
        ROUTES.put("schedule/checkuserlocationhistory", Api::locationHistory);
    }

    private Api() {
    }

    // ---------------------------------------------------------------- users

    static Object login(Store s, Map<String, String> p) {
        Store.User u = s.userByEmpCode(p.get("EmpCode"));
        if (u == null) u = s.user(p.get("EmpCode"));
        if (u == null || !u.Password.equals(nz(p.get("Password")))) return fail("Invalid employee code or password.");
        if ("false".equalsIgnoreCase(u.IsActive)) return fail("This user is not active.");
        return ok(row("UserCode", u.UserCode, "UserName", u.name(), "RoleId", u.RoleId, "CompanyId", u.CompanyId,
                "EmployeeCode", u.EmployeeCode, "OfficeId", u.OfficeId, "FirstName", u.FirstName, "LastName", u.LastName,
                "DOB", u.DOB, "DOJ", u.DOJ, "Mobile1", u.Mobile1, "Mobile2", u.Mobile2, "EmailId", u.EmailId,
                "Address", u.Address, "IsActive", u.IsActive, "CreatedBy", u.CreatedBy));
    }

    /** ClsChangePasswordFrag: username = employee code, all three in the form body; reads [0].Status and [0].Msg. */
    static Object changePassword(Store s, Map<String, String> p) {
        Store.User u = s.userByEmpCode(p.get("username"));
        if (u == null) u = s.user(p.get("username"));
        if (u == null) return fail("User not found.");
        if (!u.Password.equals(nz(p.get("Currentpass")))) return result(false, "Current password is incorrect.");
        String np = nz(p.get("Newpassword"));
        if (np.isEmpty()) return result(false, "New password cannot be empty.");
        u.Password = np;
        return result(true, "Password changed successfully. Please log in again.");
    }

    /** ClsAttendanceSelectUserFrag: Type=A lists reportees down the whole chain, else direct ones. */
    static Object reportees(Store s, Map<String, String> p) {
        String company = nz(p.get("companyid"));
        List<Object> rows = new ArrayList<>();
        for (Store.User u : s.reportees(nz(p.get("userid")), "A".equalsIgnoreCase(p.get("Type")))) {
            if (!company.isEmpty() && !company.equalsIgnoreCase(u.CompanyId)) continue;
            rows.add(row("usercode", u.UserCode, "UserCode", u.UserCode, "Employeename", u.name(),
                    "EmployeeNameDtls", u.name() + " (" + u.EmployeeCode + ")", "EmployeeCode", u.EmployeeCode,
                    "mobile1", u.Mobile1, "companyid", u.CompanyId, "RoleId", u.RoleId, "ReportTo", u.ReportTo,
                    "OfficeId", u.OfficeId));
        }
        return rows.isEmpty() ? NO_RECORDS : ok(rows);
    }

    // ---------------------------------------------------------------- office attendance

    static Object officeLatLong(Store s, Map<String, String> p) {
        Store.Office o = officeFor(s, p);
        if (o == null) return fail("Office details not found.");
        return ok(row("OfficeId", o.OfficeId, "Officename", o.Name, "Lattitude", String.valueOf(o.Latitude),
                "Longitude", String.valueOf(o.Longitude), "Address", o.Address));
    }

    /** AttendanceFragment / ClsFieldAttendance: one row for today; reads CheckInTime, CheckOutTime, LunchCheckIn/Out. */
    static Object todayStatus(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return fail("User not found.");
        return ok(dayRow(s, u, LocalDate.now()));
    }

    /** AttendanceFragment: Type IN/OUT/LIN/LOUT; refused beyond 200 m of the office; reads [0].Status, [0].Column1. */
    static Object officeCheck(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return fail("User not found.");
        Store.Office o = officeFor(s, p);
        if (o == null) return result(false, "Sorry, office details are not available.");
        double lat = parseDouble(p.get("Lat")), lon = parseDouble(p.get("Log"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return result(false, "Your location is not available.");
        double dist = Store.distance(lat, lon, o.Latitude, o.Longitude);
        if (dist > OFFICE_RADIUS_M)
            return result(false, String.format(Locale.ROOT, "You are not in Office Premises (%.0f m from %s).", dist, o.Name));
        LocalDateTime now = LocalDateTime.now();
        Store.Attendance a = s.attendanceOn(u.UserCode, now.toLocalDate());
        boolean in = a != null && a.in != null;
        String type = nz(p.get("Type")).toUpperCase(Locale.ROOT), msg, what;
        switch (type) {
            case "IN":
                if (in) return result(false, "You have already checked in today.");
                if (a == null) {
                    a = new Store.Attendance();
                    a.user = u.UserCode; a.date = now.toLocalDate();
                    s.attendance.add(a);
                }
                a.in = now; a.officeId = o.OfficeId; msg = "Checked in successfully."; what = "Office Check-In";
                break;
            case "LIN":
                if (!in) return result(false, "Please check in first.");
                if (a.out != null) return result(false, "You have already checked out today.");
                if (a.lunchIn != null) return result(false, "Lunch-in is already marked today.");
                a.lunchIn = now; msg = "Lunch-in marked successfully."; what = "Lunch-In";
                break;
            case "LOUT":
                if (!in || a.lunchIn == null) return result(false, "Please mark lunch-in first.");
                if (a.lunchOut != null) return result(false, "Lunch-out is already marked today.");
                a.lunchOut = now; msg = "Lunch-out marked successfully."; what = "Lunch-Out";
                break;
            case "OUT":
                if (!in) return result(false, "Please check in first.");
                if (a.out != null) return result(false, "You have already checked out today.");
                if (a.lunchIn != null && a.lunchOut == null) return result(false, "Please mark lunch-out first.");
                a.out = now; msg = "Checked out successfully."; what = "Office Check-Out";
                break;
            default:
                return fail("Unknown attendance type '" + type + "'.");
        }
        a.remark = nz(p.get("Remark")); a.pic = nz(p.get("Pic"));
        s.trace(u.UserCode, now, lat, lon, o.Name + ", " + o.Address, what);
        return result(true, msg);
    }

    /** Month calendar (CalendarCustomView -> GridAdapter, ClsAttendanceAdapter, ClsAttendanceHistoryDetailFrag). */
    static Object monthAttendance(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return NO_RECORDS;
        LocalDate first;
        try {
            first = LocalDate.of(Integer.parseInt(nz(p.get("Year")).trim()), Integer.parseInt(nz(p.get("Month")).trim()), 1);
        } catch (Exception e) {
            return fail("Invalid month or year.");
        }
        LocalDate today = LocalDate.now();
        List<Object> rows = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(today); d = d.plusDays(1))
            rows.add(dayRow(s, u, d));
        return rows.isEmpty() ? NO_RECORDS : ok(rows);
    }

    /** One day of one user's attendance, with the DayStatus codes GridAdapter colours. */
    static Map<String, Object> dayRow(Store s, Store.User u, LocalDate d) {
        Store.Attendance a = s.attendanceOn(u.UserCode, d);
        Store.Leave leave = s.approvedLeaveOn(u.UserCode, d);
        String status;
        if (a != null && a.in != null)
            status = a.out != null && Duration.between(a.in, a.out).toMinutes() < 300 ? "HD" : "P";
        else if (s.isHoliday(d)) status = "H";
        else if (Store.isWeekend(d)) status = "WO";
        else if (leave != null) status = "LWP".equals(leave.type) ? "LWP" : "WO".equals(leave.type) ? "WO" : "L";
        else status = "A";
        String total = "00:00", location = "";
        if (a != null && a.in != null) {
            if (a.out != null) {
                long m = Duration.between(a.in, a.out).toMinutes();
                total = String.format(Locale.ROOT, "%02d:%02d", m / 60, m % 60);
            }
            Store.Office o = s.office(a.officeId);
            if (o != null) location = o.Name + ", " + o.Address;
        }
        Map<String, Object> r = row("UserID", u.UserCode, "DT", day0(d), "TodayDate", day0(d),
                "theDay", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "DayStatus", status,
                "CheckInTime", a == null ? ZERO : ts(a.in), "CheckOutTime", a == null ? ZERO : ts(a.out),
                "LunchCheckIn", a == null ? ZERO : ts(a.lunchIn), "LunchCheckOut", a == null ? ZERO : ts(a.lunchOut),
                "TotalHrs", total, "Location", location, "AttendenceRemark", a == null ? "" : a.remark);
        r.put("CheckoutTime", r.get("CheckOutTime")); // StatusResponce (Gson) spells it this way
        if (leave != null) r.put("Leave", leaveName(leave.type));
        return r;
    }

    // ---------------------------------------------------------------- field attendance

    /** ClsFieldAttendance: Type IN (ScheduleTransId 0) or OUT (ScheduleTransId = id of the open visit). */
    static Object fieldCheck(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return fail("User not found.");
        double lat = parseDouble(p.get("Lat")), lon = parseDouble(p.get("Log"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return result(false, "Your location is not available.");
        Store.FieldVisit open = null;
        for (Store.FieldVisit f : s.fieldVisits) if (f.user.equals(u.UserCode) && f.out == null) open = f;
        LocalDateTime now = LocalDateTime.now();
        String type = nz(p.get("Type")).toUpperCase(Locale.ROOT);
        if (type.equals("IN")) {
            if (open != null) return result(false, "You have already checked in at " + open.location + ". Please check out first.");
            Store.FieldVisit f = new Store.FieldVisit();
            f.id = s.newId(); f.user = u.UserCode; f.in = now; f.inLat = lat; f.inLon = lon;
            f.location = nz(p.get("Location")); f.description = nz(p.get("Description"));
            f.inRemark = nz(p.get("Remark")); f.inPic = nz(p.get("Pic"));
            s.fieldVisits.add(f);
            s.trace(u.UserCode, now, lat, lon, f.location, "Field Check-In");
            return result(true, "Checked in successfully.");
        }
        if (!type.equals("OUT")) return fail("Unknown attendance type '" + type + "'.");
        Store.FieldVisit f = open;
        for (Store.FieldVisit v : s.fieldVisits)
            if (String.valueOf(v.id).equals(nz(p.get("ScheduleTransId")).trim()) && v.user.equals(u.UserCode)) f = v;
        if (f == null) return result(false, "No open check-in found. Please check in first.");
        if (f.out != null) return result(false, "You have already checked out of this visit.");
        f.out = now; f.outLat = lat; f.outLon = lon; f.outRemark = nz(p.get("Remark")); f.outPic = nz(p.get("Pic"));
        String place = nz(p.get("Location")).isEmpty() ? f.location : p.get("Location");
        s.trace(u.UserCode, now, lat, lon, place, "Field Check-Out");
        return result(true, "Checked out successfully.");
    }

    /** ClsFieldAtendanceList.callCurrField: the user's latest visit (open or closed). */
    static Object fieldCurrent(Store s, Map<String, String> p) {
        Store.FieldVisit last = null;
        for (Store.FieldVisit f : s.fieldVisits)
            if (f.user.equalsIgnoreCase(nz(p.get("Struserid"))) && (last == null || !f.in.isBefore(last.in))) last = f;
        return last == null ? NO_RECORDS : ok(fieldRow(s, last));
    }

    /** ClsFieldAtendanceList: visits of userid (all of Companyid when userid is blank) checked in within the range, newest first. */
    static Object fieldList(Store s, Map<String, String> p) {
        LocalDate from = parseDate(p.get("ScheduleFromDate"), "MDY"), to = parseDate(p.get("ScheduleToDate"), "MDY");
        if (from == null || to == null) return fail("Invalid dates.");
        String user = nz(p.get("userid")), company = nz(p.get("Companyid"));
        List<Store.FieldVisit> list = new ArrayList<>();
        for (Store.FieldVisit f : s.fieldVisits) {
            Store.User u = s.user(f.user);
            boolean who = user.isEmpty() ? u != null && (company.isEmpty() || company.equalsIgnoreCase(u.CompanyId))
                    : f.user.equalsIgnoreCase(user);
            LocalDate d = f.in.toLocalDate();
            if (who && !d.isBefore(from) && !d.isAfter(to)) list.add(f);
        }
        list.sort(Comparator.comparing((Store.FieldVisit f) -> f.in).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.FieldVisit f : list) rows.add(fieldRow(s, f));
        return rows.isEmpty() ? NO_RECORDS : ok(rows);
    }

    static Map<String, Object> fieldRow(Store s, Store.FieldVisit f) {
        Store.User u = s.user(f.user);
        String name = u == null ? f.user : u.name();
        boolean out = f.out != null;
        return row("id", String.valueOf(f.id), "UserID", f.user, "usercode", f.user, "Employeename", name,
                "EmployeeNameDtls", name, "Locationdetail", f.location, "Description", f.description,
                "Checkintime", ts(f.in), "Checkouttime", ts(f.out), "CheckinRemark", f.inRemark,
                "CheckOutRemark", out ? f.outRemark : "", "CheckInLat", String.valueOf(f.inLat),
                "CheckInlong", String.valueOf(f.inLon), "CheckOutLat", out ? String.valueOf(f.outLat) : "",
                "CheckOutLong", out ? String.valueOf(f.outLon) : "", "CheckinPhoto", f.inPic,
                "CheckOutPhoto", f.outPic, "CreatedDate", ts(f.in), "TodayDate", day0(LocalDate.now()));
    }

    // ---------------------------------------------------------------- leaves

    static final List<String> LEAVE_TYPES = Arrays.asList("PL", "CL", "WO", "LWP");

    static String leaveName(String code) {
        switch (nz(code)) {
            case "PL": return "Personal Leave";
            case "CL": return "Casual Leave";
            case "WO": return "Week Off";
            case "LWP": return "Leave Without Pay";
            default: return nz(code);
        }
    }

    static String statusName(String code) {
        return "A".equals(code) ? "Approved" : "D".equals(code) ? "Declined" : "Pending";
    }

    /** LeaveFormFragment: dates M/d/yyyy; LeaveReqId present = edit; reads [0].msg ("already" keeps the form open). */
    static Object applyLeave(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return fail("User not found.");
        String type = nz(p.get("leavetype")).toUpperCase(Locale.ROOT);
        if (!LEAVE_TYPES.contains(type)) return fail("Please select a leave type.");
        LocalDate from = parseDate(p.get("Fromdate"), "MDY"), to = parseDate(p.get("TODate"), "MDY");
        if (from == null || to == null) return fail("Invalid dates.");
        if (from.isAfter(to)) return fail("From date cannot be greater than to date.");
        String reqId = nz(p.get("LeaveReqId")).trim();
        Store.Leave edit = null;
        if (!reqId.isEmpty() && !reqId.equals("0")) {
            edit = s.leave(reqId);
            if (edit == null || !edit.user.equals(u.UserCode)) return fail("Leave request not found.");
            if (!"P".equals(edit.status))
                return ok(msgRow("This leave is already " + statusName(edit.status).toLowerCase(Locale.ROOT) + " and cannot be changed."));
        }
        for (Store.Leave o : s.leaves) {
            if (o == edit || !o.user.equals(u.UserCode) || "D".equals(o.status)) continue;
            if (!from.isAfter(o.to) && !to.isBefore(o.from))
                return ok(msgRow("Leave already applied from " + o.from + " to " + o.to + "."));
        }
        Store.Leave l = edit != null ? edit : new Store.Leave();
        l.type = type; l.from = from; l.to = to; l.remark = nz(p.get("LeaveRemark"));
        if (edit == null) {
            l.id = s.newId(); l.user = u.UserCode; l.appliedOn = LocalDateTime.now();
            s.leaves.add(l);
        }
        Map<String, Object> r = msgRow(edit == null ? "Leave applied successfully." : "Leave updated successfully.");
        r.put("Leavereqid", String.valueOf(l.id));
        return ok(r);
    }

    /** "My leaves" (ViewLeaveFrag callfor 0, LeaveRequestFragment for roleid 5): the user's own leaves in the range. */
    static Object ownLeaves(Store s, Map<String, String> p) {
        return leaveList(s, p, nz(p.get("struserid")), false);
    }

    /** "Leave requests" (ViewLeaveFrag callfor 1): the user's own leaves plus those of everyone reporting to them. */
    static Object teamLeaves(Store s, Map<String, String> p) {
        return leaveList(s, p, nz(p.get("UserID")), true);
    }

    static Object leaveList(Store s, Map<String, String> p, String user, boolean team) {
        LocalDate from = parseDate(p.get("dtfrom"), "MDY"), to = parseDate(p.get("dtTO"), "MDY");
        if (from == null || to == null) return fail("Invalid dates.");
        List<String> who = new ArrayList<>();
        who.add(user.toUpperCase(Locale.ROOT));
        if (team) for (Store.User r : s.reportees(user, true)) who.add(r.UserCode.toUpperCase(Locale.ROOT));
        List<Store.Leave> list = new ArrayList<>();
        for (Store.Leave l : s.leaves)
            if (who.contains(l.user.toUpperCase(Locale.ROOT)) && !l.from.isAfter(to) && !l.to.isBefore(from)) list.add(l);
        list.sort(Comparator.comparing((Store.Leave l) -> l.from).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Leave l : list) {
            Store.User u = s.user(l.user);
            String name = u == null ? l.user : u.name();
            rows.add(row("Leavereqid", String.valueOf(l.id), "USerid", l.user, "UserID", l.user, "usercode", l.user,
                    "Name", name, "EmpName", name, "Leave", leaveName(l.type), "LeaveType", l.type,
                    "FromDate", day0(l.from), "Todate", day0(l.to), "LeaveRemark", l.remark,
                    "LeaveRemark1", l.approverRemark, "Leavestatus", statusName(l.status), "Approvalstatus", l.status,
                    "Appliedon", ts(l.appliedOn), "LeaveDay", String.valueOf(l.to.toEpochDay() - l.from.toEpochDay()),
                    "ReportTo", u == null ? "" : nz(u.ReportTo)));
        }
        return rows.isEmpty() ? NO_RECORDS : ok(rows);
    }

    /** ClsViewAppliedLeaveDetail: ApprovalStatus A/D by someone above the applicant; reads statusMessage "success". */
    static Object approveLeave(Store s, Map<String, String> p) {
        Store.Leave l = s.leave(p.get("LeavereqId"));
        if (l == null) return NO_RECORDS;
        Store.User by = s.user(p.get("UserID"));
        if (by == null) return fail("User not found.");
        String st = nz(p.get("ApprovalStatus")).toUpperCase(Locale.ROOT), problem = null;
        if (!st.equals("A") && !st.equals("D")) problem = "Invalid approval status.";
        else if (l.user.equalsIgnoreCase(by.UserCode)) problem = "You cannot approve or decline your own leave.";
        else if (!s.reportees(by.UserCode, true).contains(s.user(l.user))) problem = "You are not authorised to approve this leave.";
        if (problem == null) {
            l.status = st; l.approverRemark = nz(p.get("remark")); l.approvedBy = by.UserCode;
        }
        Map<String, Object> r = problem == null
                ? result(true, "Leave " + statusName(st).toLowerCase(Locale.ROOT) + ".") : result(false, problem);
        r.put("statusMessage", problem == null ? "success" : "failed");
        return r;
    }

    // ---------------------------------------------------------------- schedules

    /** ClsNewSchedulefrag (JSON body): ScheduleId "0" = new; dates M/d/yyyy; reads [0].Msg == "Success". */
    static Object saveSchedule(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserId"));
        LocalDate from = parseDate(p.get("StartDate"), "MDY"), to = parseDate(p.get("EndDate"), "MDY");
        double lat = parseDouble(p.get("Latitude")), lon = parseDouble(p.get("Longitude"));
        String id = nz(p.get("ScheduleId")).trim(), problem = null;
        Store.Schedule sc = id.isEmpty() || id.equals("0") ? null : s.schedule(id);
        if (u == null) problem = "User not found.";
        else if (from == null || to == null) problem = "Invalid dates.";
        else if (from.isAfter(to)) problem = "Start date cannot be after end date.";
        else if (nz(p.get("Subject")).trim().isEmpty()) problem = "Subject is required.";
        else if (Double.isNaN(lat) || Double.isNaN(lon)) problem = "Invalid latitude or longitude.";
        else if (sc == null && !id.isEmpty() && !id.equals("0")) problem = "Schedule not found.";
        if (problem != null) return ok(row("Msg", problem));
        LocalDateTime now = LocalDateTime.now();
        if (sc == null) {
            sc = new Store.Schedule();
            sc.id = s.newId(); sc.created = now;
            Store.User by = s.user(p.get("CreatedBy"));
            sc.createdBy = by != null ? by.UserCode : nz(p.get("CreatedBy"));
            s.schedules.add(sc);
        } else {
            sc.updatedBy = nz(p.get("CreatedBy"));
        }
        sc.user = u.UserCode; sc.subject = p.get("Subject").trim(); sc.description = nz(p.get("Description"));
        sc.location = nz(p.get("Location")); sc.address = nz(p.get("Address")); sc.lat = lat; sc.lon = lon;
        sc.start = from; sc.end = to; sc.updated = now;
        return ok(row("Msg", "Success", "ScheduleId", String.valueOf(sc.id)));
    }

    /** ScheduleFragment: dates yyyy/M/d; the user's schedules overlapping the range, by start date. */
    static Object scheduleList(Store s, Map<String, String> p) {
        LocalDate from = parseDate(p.get("ScheduleFromDate"), "MDY"), to = parseDate(p.get("SceduleTodate"), "MDY");
        if (from == null || to == null) return fail("Invalid dates.");
        List<Store.Schedule> list = new ArrayList<>();
        for (Store.Schedule sc : s.schedules)
            if (sc.user.equalsIgnoreCase(nz(p.get("userid"))) && !sc.start.isAfter(to) && !sc.end.isBefore(from)) list.add(sc);
        list.sort(Comparator.comparing((Store.Schedule sc) -> sc.start).thenComparing(sc -> sc.id));
        List<Object> rows = new ArrayList<>();
        for (Store.Schedule sc : list) {
            Store.User u = s.user(sc.user), by = s.user(sc.createdBy);
            rows.add(row("ScheduleId", String.valueOf(sc.id), "UserId", sc.user, "usercode", sc.user,
                    "Employeename", u == null ? sc.user : u.name(), "Subject", sc.subject, "Description", sc.description,
                    "Location", sc.location, "Address", sc.address, "Latitude", String.valueOf(sc.lat),
                    "Longitude", String.valueOf(sc.lon), "StartDate", day0(sc.start), "EndDate", day0(sc.end),
                    "ScheduledDate", ts(sc.created), "CreatedDate", ts(sc.created), "CreatedBy", sc.createdBy,
                    "Assignedby", by == null ? sc.createdBy : by.name(), "UpdatedDate", ts(sc.updated),
                    "UpdatedBy", sc.updatedBy, "TodayDate", day0(LocalDate.now())));
        }
        return ok(rows); // an empty array clears the list on screen
    }

    static Object deleteSchedule(Store s, Map<String, String> p) {
        Store.Schedule sc = s.schedule(p.get("ScheduleId"));
        if (sc == null) return fail("Schedule not found.");
        s.schedules.remove(sc);
        s.scheduleChecks.removeIf(c -> c.scheduleId == sc.id);
        return result(true, "Schedule cancelled successfully.");
    }

    /** ClsScheduleFragDetail: Type IN/OUT at a schedule assigned to the user and running today. */
    static Object scheduleCheck(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return fail("User not found.");
        Store.Schedule sc = s.schedule(p.get("ScheduleId"));
        if (sc == null) return result(false, "Schedule not found.");
        if (!sc.user.equalsIgnoreCase(u.UserCode)) return result(false, "This schedule is not assigned to you.");
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        if (today.isBefore(sc.start) || today.isAfter(sc.end)) return result(false, "This schedule is not for today.");
        double lat = parseDouble(p.get("Lat")), lon = parseDouble(p.get("Log"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return result(false, "Your location is not available.");
        Store.ScheduleCheck c = null;
        for (Store.ScheduleCheck x : s.scheduleChecks)
            if (x.scheduleId == sc.id && x.user.equals(u.UserCode) && x.date.equals(today)) c = x;
        String type = nz(p.get("Type")).toUpperCase(Locale.ROOT), what;
        if (type.equals("IN")) {
            if (c != null) return result(false, "You have already checked in for this schedule today.");
            c = new Store.ScheduleCheck();
            c.scheduleId = sc.id; c.user = u.UserCode; c.date = today; c.in = now; c.inRemark = nz(p.get("Remark")); c.inPic = nz(p.get("Pic"));
            c.location = nz(p.get("Location")).isEmpty() ? sc.location : p.get("Location");
            s.scheduleChecks.add(c);
            what = "Schedule Check-In";
        } else if (type.equals("OUT")) {
            if (c == null) return result(false, "Please check in first.");
            if (c.out != null) return result(false, "You have already checked out for this schedule today.");
            c.out = now; c.outRemark = nz(p.get("Remark")); c.outPic = nz(p.get("Pic"));
            what = "Schedule Check-Out";
        } else {
            return fail("Unknown attendance type '" + type + "'.");
        }
        s.trace(u.UserCode, now, lat, lon, sc.address.contains(c.location) ? sc.address : c.location + ", " + sc.address, what);
        return result(true, what.replace("Schedule ", "") + " done for " + sc.subject + ".");
    }

    /**
     * ClsScheduleFragDetail: today's schedule check of the user (reads CheckInTime, CheckOutTime). An open
     * check wins, then a schedule of today not yet checked in (zero times), then the latest closed check.
     */
    static Object todaySchedule(Store s, Map<String, String> p) {
        Store.User u = s.user(p.get("UserID"));
        if (u == null) return NO_SCHEDULE_TODAY;
        LocalDate today = LocalDate.now();
        Store.ScheduleCheck open = null, closed = null;
        List<Integer> checked = new ArrayList<>();
        for (Store.ScheduleCheck c : s.scheduleChecks) {
            if (!c.user.equals(u.UserCode) || !c.date.equals(today)) continue;
            checked.add(c.scheduleId);
            if (c.out == null) open = c; else closed = c;
        }
        Store.Schedule pending = null;
        for (Store.Schedule sc : s.schedules)
            if (pending == null && sc.user.equals(u.UserCode) && !today.isBefore(sc.start) && !today.isAfter(sc.end)
                    && !checked.contains(sc.id)) pending = sc;
        Store.ScheduleCheck c = open != null ? open : pending != null ? null : closed;
        if (c == null && pending == null) return NO_SCHEDULE_TODAY;
        Map<String, Object> r = row("UserID", u.UserCode, "ScheduleId", String.valueOf(c != null ? c.scheduleId : pending.id),
                "TodayDate", day0(today), "CheckInTime", c == null ? ZERO : ts(c.in), "CheckOutTime", c == null ? ZERO : ts(c.out),
                "Location", c != null ? c.location : pending.location);
        r.put("CheckoutTime", r.get("CheckOutTime"));
        return ok(r);
    }

    /** ClsEmpTracking: dtDate M/d/yyyy; every check-in/out of any kind that day, newest first. */
    static Object locationHistory(Store s, Map<String, String> p) {
        LocalDate d = parseDate(p.get("dtDate"), "MDY");
        if (d == null) return fail("Invalid date.");
        List<Store.Trace> list = new ArrayList<>();
        for (Store.Trace t : s.traces)
            if (t.user.equalsIgnoreCase(nz(p.get("strUserID"))) && t.time.toLocalDate().equals(d)) list.add(t);
        list.sort(Comparator.comparing((Store.Trace t) -> t.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Trace t : list)
            rows.add(row("UserCode", t.user, "Lattitude", String.valueOf(t.lat), "Longitude", String.valueOf(t.lon),
                    "CreatedDate", ts(t.time), "CurrentDateTime", ts(t.time), "Location", t.location,
                    "Description", t.what, "Subject", t.what));
        return rows.isEmpty() ? NO_RECORDS : ok(rows);
    }

    // ---------------------------------------------------------------- helpers

    static Store.Office officeFor(Store s, Map<String, String> p) {
        Store.Office o = s.office(p.get("officeId"));
        Store.User u = s.user(p.get("UserID"));
        return o != null ? o : u == null ? null : s.office(u.OfficeId);
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    /** {"status":"0","StatusResponce":[rows...]} */
    static Map<String, Object> ok(Object rowOrList) {
        List<Object> rows = new ArrayList<>();
        if (rowOrList instanceof List) rows.addAll((List<?>) rowOrList); else rows.add(rowOrList);
        return row("status", "0", "StatusResponce", rows);
    }

    /** {"status":"1","StatusResponce":"message"} */
    static Map<String, Object> fail(String message) {
        return row("status", "1", "StatusResponce", message);
    }

    /** A yes/no outcome: [{"Status":"true|false","Column1":msg,"Msg":msg}] (check-ins read Column1, others Msg). */
    static Map<String, Object> result(boolean success, String message) {
        return ok(row("Status", String.valueOf(success), "Column1", message, "Msg", message));
    }

    /** LeaveFormFragment reads "msg". */
    static Map<String, Object> msgRow(String message) {
        return row("msg", message, "Msg", message);
    }
}
