package com.zalriza.customclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Attendance.ClsAttendanceAdapter;
import com.zalriza.fragments.AttendanceHistory.ClsAttendanceHistoryDetailFrag;
import com.zalriza.fragments.Schedule.RecyclerItemClickListener;
import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The month calendar of one user's attendance: a header with previous / next and the month title,
 * a 42-cell grid (six weeks from the week's first day) coloured by GridAdapter, and the month's rows
 * below it through ClsAttendanceAdapter. The user is UtillibCommons.UserCode, or the signed-in user
 * when that is empty. A tapped day or row opens ClsAttendanceHistoryDetailFrag.
 */
public class CalendarCustomView extends LinearLayout {
    private static final int MAX_CALENDAR_COLUMN = 42;
    private Context context;
    private Button btn_prev, btn_next;
    private TextView txt_current_month;
    private GridView calendarGridView;
    private RecyclerView recycler_view_list;
    private GridAdapter gridAdapter;
    private ClsAttendanceAdapter attendanceAdapter;
    /**
     * The displayed month; its day is kept at 1 so that adding or removing a month never skips one.
     */
    private Calendar cal = Calendar.getInstance();
    private List<Date> dayValueInCells = new ArrayList<>();
    private List<EventObjects> mEvents = new ArrayList<>();
    private ArrayList<StatusResponce> arylstAttendance = new ArrayList<>();
    private todaysDate todaysDate;

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            Calendar now = Calendar.getInstance();
            todaysDate = new todaysDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            initializeUILayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setUpCalendarAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setPreviousButtonClickEvent();
            setNextButtonClickEvent();
            setGridCellClickEvents();
            setListItemClickEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isInEditMode()) {
            callMonthAttendance();
        }
    }

    private void initializeUILayout() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.calendar_layout, this, true);
        btn_prev = view.findViewById(R.id.btn_prev);
        btn_next = view.findViewById(R.id.btn_next);
        txt_current_month = view.findViewById(R.id.txt_current_month);
        calendarGridView = view.findViewById(R.id.calendar_grid);
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        recycler_view_list.setLayoutManager(new LinearLayoutManager(context));
        // The list sits in the screen's ScrollView, which does the scrolling.
        recycler_view_list.setNestedScrollingEnabled(false);
        attendanceAdapter = new ClsAttendanceAdapter(arylstAttendance);
        recycler_view_list.setAdapter(attendanceAdapter);
    }

    private void setPreviousButtonClickEvent() {
        btn_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cal.add(Calendar.MONTH, -1);
                    callMonthAttendance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setNextButtonClickEvent() {
        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cal.add(Calendar.MONTH, 1);
                    callMonthAttendance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setGridCellClickEvents() {
        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (gridAdapter != null)
                        gridAdapter.onClick(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The tapped cell's date is matched with a row's DT on its date part.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String strCellDate = sdf.format(dayValueInCells.get(position));
                    for (int i = 0; i < arylstAttendance.size(); i++) {
                        StatusResponce item = arylstAttendance.get(i);
                        if (item.getDT() != null && item.getDT().trim().split("T")[0].equals(strCellDate)) {
                            openDetail(item);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setListItemClickEvents() {
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(context, recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The holder's item field is package-private to the adapter, so the row is
                    // read from the list the adapter binds, at the holder's position.
                    RecyclerView.ViewHolder holder = recycler_view_list.getChildViewHolder(view);
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && pos < arylstAttendance.size()) {
                        openDetail(arylstAttendance.get(pos));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    private void openDetail(StatusResponce item) {
        try {
            Fragment fragment = new ClsAttendanceHistoryDetailFrag(item);
            ((onCommonListener) context).ChangeNav(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the 42 cells from the first day of the week holding the 1st of the displayed month and
     * sets the title and the grid adapter with the current events.
     */
    private void setUpCalendarAdapter() {
        try {
            dayValueInCells = new ArrayList<>();
            Calendar mCal = (Calendar) cal.clone();
            mCal.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - mCal.getFirstDayOfWeek();
            if (firstDayOfTheMonth < 0)
                firstDayOfTheMonth += 7;
            mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
            while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
                dayValueInCells.add(mCal.getTime());
                mCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            txt_current_month.setText(formatter.format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            gridAdapter = new GridAdapter(context, dayValueInCells, cal, mEvents, todaysDate);
            calendarGridView.setAdapter(gridAdapter);
            setGridViewHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside the screen's ScrollView a wrap_content GridView would measure one row only, so its
     * height is set to all six rows.
     */
    private void setGridViewHeight() {
        try {
            View cell = gridAdapter.getView(0, null, calendarGridView);
            cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int rows = (gridAdapter.getCount() + 6) / 7;
            ViewGroup.LayoutParams params = calendarGridView.getLayoutParams();
            params.height = cell.getMeasuredHeight() * rows + calendarGridView.getPaddingTop() + calendarGridView.getPaddingBottom();
            calendarGridView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSnakBar(String message) {
        try {
            ((onCommonListener) context).showSnakBar(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shown month, then posts UserID, Month (1-12) and Year to
     * Attendence/GetUserMonthAttendence and fills the grid events and the list from the rows.
     */
    private void callMonthAttendance() {
        try {
            mEvents.clear();
            arylstAttendance.clear();
            attendanceAdapter = new ClsAttendanceAdapter(arylstAttendance);
            recycler_view_list.setAdapter(attendanceAdapter);
            setUpCalendarAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String strUserId = UtillibCommons.UserCode;
            if (strUserId == null || strUserId.trim().length() == 0)
                strUserId = new UtilLibSessionMgr(context).getDetail("usercode");
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("UserID", strUserId);
            final int reqMonth = cal.get(Calendar.MONTH) + 1;
            final int reqYear = cal.get(Calendar.YEAR);
            hMapkiosk.put("Month", reqMonth);
            hMapkiosk.put("Year", reqYear);
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Attendence/GetUserMonthAttendence";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(context);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = wb.generateURL(context, hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, result -> {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An answer for a month that is no longer shown (previous / next tapped meanwhile)
                // is dropped.
                if (reqMonth != cal.get(Calendar.MONTH) + 1 || reqYear != cal.get(Calendar.YEAR))
                    return;
                if (result.contains("No Records Found")) {
                    showSnakBar("No Records Found!");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            ArrayList<StatusResponce> arylstResponce = gson.fromJson(reader, Collectiontype);
                            if (arylstResponce != null && arylstResponce.size() > 0) {
                                arylstAttendance.clear();
                                arylstAttendance.addAll(arylstResponce);
                                mEvents.clear();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                for (int i = 0; i < arylstAttendance.size(); i++) {
                                    try {
                                        StatusResponce item = arylstAttendance.get(i);
                                        Date date = sdf.parse(item.getDT().trim().split("T")[0]);
                                        mEvents.add(new EventObjects(item.getDayStatus(), date));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    setUpCalendarAdapter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    attendanceAdapter = new ClsAttendanceAdapter(arylstAttendance);
                                    recycler_view_list.setAdapter(attendanceAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showSnakBar("No Records Found!");
                            }
                        } else {
                            showSnakBar("No Records Found!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showSnakBar("No Records Found!");
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class todaysDate {
        private final int year, month, day;

        public todaysDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
