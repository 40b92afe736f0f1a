/*
 * Holds one parsed row as plain String fields with getters and setters and no other logic. Gson
 * fills it by matching each JSON key to a field name exactly, case included, and it sets the
 * fields directly, so the getters and setters take no part in parsing. ScheduleFragment builds a
 * list of these from its response and passes single rows to its adapter and detail screen. Fields
 * whose names differ only in case or a trailing digit read different keys and never share a value.
 */
package com.zalriza.fragments.Schedule;

import java.io.Serializable;

/**
 * One row of the "StatusResponce" array, built by Gson through the implicit no-argument
 * constructor. It carries attendance, leave and schedule fields together. Each response fills only
 * the keys it sends, and the rest stay null. It is Serializable so that a screen can keep its row
 * in its fragment arguments across a rotation.
 */
public class StatusResponce implements Serializable {
    /**
     * Gson writes private and public fields alike through reflection, so visibility matters only
     * to Java callers, who must use the getters for the private ones.
     */
    private String DailyAttendanceId;
    /**
     * UserId, UserID and USerid below are three separate keys; a response that sends one leaves
     * the other two null.
     */
    private String UserId;
    private String EmployeeCode;
    /**
     * Every value is a String: Gson stores a JSON number or boolean sent for one of these keys as
     * its text, and a JSON null or an absent key leaves the field null.
     */
    private String TodayDate;
    /**
     * Differs from UserCode below only by case, so getUsercode and getUserCode return different
     * fields.
     */
    public String usercode;
    /**
     * Shares its name with the companyid key the fragment sends, but it is filled only if the
     * response itself contains that key.
     */
    public String companyid;
    private String LunchCheckIn;
    private String LunchCheckOut;
    private String TotalHrs;
    /**
     * AttendenceRemark and AttendenceRemark1 come from two distinct keys; the suffix does not link
     * them.
     */
    private String AttendenceRemark;
    private String AttendenceRemark1;
    private String Address;
    private String DayStatus;
    /**
     * FromTime and TOtime stay as the server's text; nothing here parses or compares them.
     */
    private String FromTime;
    private String TOtime;
    public String ReportTo;
    /**
     * Latitude and Longitude read these exact keys, while Lattitude below reads a differently
     * spelled one, so a coordinate sent under one name never appears through the other getter.
     */
    private String Latitude;
    private String Longitude;
    /**
     * CheckInTime and CheckoutTime differ only in case from Checkintime and Checkouttime below, so
     * each pair reads two different keys, each with its own getter.
     */
    private String CheckInTime;
    private String CheckoutTime;
    /**
     * The leave fields stay null in rows that carry only schedule or attendance keys.
     */
    private String Leave;
    private String LeaveType;
    private String LeaveRemark;
    private String LeaveRemark1;
    private String Leavestatus;
    private String Leavereqid;
    /**
     * DailyAttendanceId1 and EmployeeCode1 are keys separate from DailyAttendanceId and
     * EmployeeCode, and no value is copied between them.
     */
    private String DailyAttendanceId1;
    private String UserID;
    private String EmployeeCode1;
    private String FromDate;
    private String Todate;
    private String workingHrs;
    /**
     * Filled only from a key spelled exactly "DT" and exposed through getDT and setDT.
     */
    private String DT;
    /**
     * EmpName and EmpNameDtls read different keys from Employeename and EmployeeNameDtls below;
     * which pair is filled depends on what the response sends.
     */
    private String EmpName;
    private String EmpNameDtls;
    private String Appliedon;
    private String Approvalstatus;
    private String Name;
    private String USerid;
    private String LeaveDay;

    public String Locationdetail;
    /**
     * Check-in and check-out coordinates stay text; converting them to numbers is left to callers.
     */
    public String CheckInLat;
    public String CheckInlong;
    public String CheckOutLat;
    public String CheckOutLong;

    public String Checkintime;
    public String Checkouttime;
    /**
     * Filled only from the key mobile1, with no format check.
     */
    public String mobile1;

    /**
     * Returns the lowercase usercode field, not UserCode.
     */
    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }


    public String CheckinRemark;
    public String CheckOutRemark;
    /**
     * CheckinPhoto and CheckOutPhoto keep whatever string the server sends; nothing here decodes
     * them.
     */
    public String CheckinPhoto;
    public String CheckOutPhoto;

    public String Employeename;
    public String EmployeeNameDtls;


    /**
     * Returns Employeename, not EmpName, which has its own getter.
     */
    public String getEmployeename() {
        return Employeename;
    }

    public void setEmployeename(String employeename) {
        Employeename = employeename;
    }

    public String getEmployeeNameDtls() {
        return EmployeeNameDtls;
    }

    public void setEmployeeNameDtls(String employeeNameDtls) {
        EmployeeNameDtls = employeeNameDtls;
    }

    /**
     * ScheduledDate, StartDate and EndDate are kept as text; no parsing or comparison happens in
     * this class.
     */
    private String ScheduledDate;
    private String Description;
    private String EndDate;
    private String StartDate;
    private String Subject;
    private String Location;
    private String ScheduleId;
    private String UpdatedDate;
    private String CreatedDate;
    private String CreatedBy;
    private String UpdatedBy;
    private String Assignedby;
    private String Lattitude;
    private String CurrentDateTime;
    private String UserCode;
    /**
     * The lowercase id is its own key, separate from ScheduleId and the other id fields.
     */
    private String id;
    private String theDay;


    public String getTodayDate() {
        return TodayDate;
    }

    public void setTodayDate(String todayDate) {
        TodayDate = todayDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getScheduledDate() {
        return ScheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        ScheduledDate = scheduledDate;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getScheduleId() {
        return ScheduleId;
    }

    public void setScheduleId(String scheduleId) {
        ScheduleId = scheduleId;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    /**
     * Returns only the Latitude field; a value sent as Lattitude is reachable only through
     * getLattitude.
     */
    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getAssignedby() {
        return Assignedby;
    }

    public void setAssignedby(String assignedby) {
        Assignedby = assignedby;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public String getDT() {
        return DT;
    }

    /**
     * The parameter shadows the field, so this. is needed; without it the assignment would set the
     * parameter to itself and leave DT unchanged.
     */
    public void setDT(String DT) {
        this.DT = DT;
    }

    public String getTheDay() {
        return theDay;
    }

    public void setTheDay(String theDay) {
        this.theDay = theDay;
    }

    /**
     * Returns CheckInTime, which is separate from the Checkintime that getCheckintime returns.
     */
    public String getCheckInTime() {
        return CheckInTime;
    }

    public void setCheckInTime(String checkInTime) {
        CheckInTime = checkInTime;
    }

    public String getCheckoutTime() {
        return CheckoutTime;
    }

    public void setCheckoutTime(String checkoutTime) {
        CheckoutTime = checkoutTime;
    }

    public String getLunchCheckIn() {
        return LunchCheckIn;
    }

    public void setLunchCheckIn(String lunchCheckIn) {
        LunchCheckIn = lunchCheckIn;
    }

    public String getLunchCheckOut() {
        return LunchCheckOut;
    }

    public void setLunchCheckOut(String lunchCheckOut) {
        LunchCheckOut = lunchCheckOut;
    }

    public String getEmployeeCode() {
        return EmployeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        EmployeeCode = employeeCode;
    }

    public String getDailyAttendanceId() {
        return DailyAttendanceId;
    }

    public void setDailyAttendanceId(String dailyAttendanceId) {
        DailyAttendanceId = dailyAttendanceId;
    }

    public String getWorkingHrs() {
        return workingHrs;
    }

    public void setWorkingHrs(String workingHrs) {
        this.workingHrs = workingHrs;
    }

    public String getAttendenceRemark() {
        return AttendenceRemark;
    }

    public void setAttendenceRemark(String attendenceRemark) {
        AttendenceRemark = attendenceRemark;
    }

    public String getTotalHrs() {
        return TotalHrs;
    }

    public void setTotalHrs(String totalHrs) {
        TotalHrs = totalHrs;
    }

    public String getDayStatus() {
        return DayStatus;
    }

    public void setDayStatus(String dayStatus) {
        DayStatus = dayStatus;
    }

    public String getAttendenceRemark1() {
        return AttendenceRemark1;
    }

    public void setAttendenceRemark1(String attendenceRemark1) {
        AttendenceRemark1 = attendenceRemark1;
    }

    public String getDailyAttendanceId1() {
        return DailyAttendanceId1;
    }

    public void setDailyAttendanceId1(String dailyAttendanceId1) {
        DailyAttendanceId1 = dailyAttendanceId1;
    }

    public String getEmpName() {
        return EmpName;
    }

    public void setEmpName(String empName) {
        EmpName = empName;
    }

    public String getEmpNameDtls() {
        return EmpNameDtls;
    }

    public void setEmpNameDtls(String empNameDtls) {
        EmpNameDtls = empNameDtls;
    }

    public String getEmployeeCode1() {
        return EmployeeCode1;
    }

    public void setEmployeeCode1(String employeeCode1) {
        EmployeeCode1 = employeeCode1;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getLeavereqid() {
        return Leavereqid;
    }

    public void setLeavereqid(String leavereqid) {
        Leavereqid = leavereqid;
    }

    public String getLeave() {
        return Leave;
    }

    public void setLeave(String leave) {
        Leave = leave;
    }

    public String getLeaveType() {
        return LeaveType;
    }

    public void setLeaveType(String leaveType) {
        LeaveType = leaveType;
    }

    public String getLeaveRemark() {
        return LeaveRemark;
    }

    public void setLeaveRemark(String leaveRemark) {
        LeaveRemark = leaveRemark;
    }

    public String getFromDate() {
        return FromDate;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public String getTodate() {
        return Todate;
    }

    public void setTodate(String todate) {
        Todate = todate;
    }

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String fromTime) {
        FromTime = fromTime;
    }

    public String getTOtime() {
        return TOtime;
    }

    /**
     * Needs this. for the same shadowing reason as setDT.
     */
    public void setTOtime(String TOtime) {
        this.TOtime = TOtime;
    }

    public String getLeaveDay() {
        return LeaveDay;
    }

    public void setLeaveDay(String leaveDay) {
        LeaveDay = leaveDay;
    }

    public String getAppliedon() {
        return Appliedon;
    }

    public void setAppliedon(String appliedon) {
        Appliedon = appliedon;
    }

    public String getLeaveRemark1() {
        return LeaveRemark1;
    }

    public void setLeaveRemark1(String leaveRemark1) {
        LeaveRemark1 = leaveRemark1;
    }

    public String getApprovalstatus() {
        return Approvalstatus;
    }

    public void setApprovalstatus(String approvalstatus) {
        Approvalstatus = approvalstatus;
    }

    public String getLeavestatus() {
        return Leavestatus;
    }

    public void setLeavestatus(String leavestatus) {
        Leavestatus = leavestatus;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUSerid() {
        return USerid;
    }

    /**
     * Needs this. because the parameter has the same name as the field.
     */
    public void setUSerid(String USerid) {
        this.USerid = USerid;
    }

    public String getReportTo() {
        return ReportTo;
    }

    public void setReportTo(String reportTo) {
        ReportTo = reportTo;
    }

    public String getLocationdetail() {
        return Locationdetail;
    }

    public void setLocationdetail(String locationdetail) {
        Locationdetail = locationdetail;
    }

    public String getCheckInLat() {
        return CheckInLat;
    }

    public void setCheckInLat(String checkInLat) {
        CheckInLat = checkInLat;
    }

    public String getCheckInlong() {
        return CheckInlong;
    }

    public void setCheckInlong(String checkInlong) {
        CheckInlong = checkInlong;
    }

    public String getCheckOutLat() {
        return CheckOutLat;
    }

    public void setCheckOutLat(String checkOutLat) {
        CheckOutLat = checkOutLat;
    }

    public String getCheckOutLong() {
        return CheckOutLong;
    }

    public void setCheckOutLong(String checkOutLong) {
        CheckOutLong = checkOutLong;
    }

    /**
     * Returns Checkintime, which is separate from CheckInTime.
     */
    public String getCheckintime() {
        return Checkintime;
    }

    public void setCheckintime(String checkintime) {
        Checkintime = checkintime;
    }

    public String getCheckouttime() {
        return Checkouttime;
    }

    public void setCheckouttime(String checkouttime) {
        Checkouttime = checkouttime;
    }

    public String getCheckinRemark() {
        return CheckinRemark;
    }

    public void setCheckinRemark(String checkinRemark) {
        CheckinRemark = checkinRemark;
    }

    public String getCheckOutRemark() {
        return CheckOutRemark;
    }

    public void setCheckOutRemark(String checkOutRemark) {
        CheckOutRemark = checkOutRemark;
    }

    public String getCheckinPhoto() {
        return CheckinPhoto;
    }

    public void setCheckinPhoto(String checkinPhoto) {
        CheckinPhoto = checkinPhoto;
    }

    public String getCheckOutPhoto() {
        return CheckOutPhoto;
    }

    public void setCheckOutPhoto(String checkOutPhoto) {
        CheckOutPhoto = checkOutPhoto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns UserCode, which is separate from the lowercase usercode that getUsercode returns.
     */
    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    /**
     * Returns only the value sent under the Lattitude key.
     */
    public String getLattitude() {
        return Lattitude;
    }

    public void setLattitude(String lattitude) {
        Lattitude = lattitude;
    }

    public String getCurrentDateTime() {
        return CurrentDateTime;
    }

    public void setCurrentDateTime(String currentDateTime) {
        CurrentDateTime = currentDateTime;
    }

    /**
     * Returns the same value that direct access to the public companyid field gives.
     */
    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

}
