/*
 * Shows a searchable list of medical results fetched from a server. onCreate wires up the toolbar,
 * the criteria spinner, the search text and two date fields, then runs one search with the
 * defaults: from-date twelve hours back, to-date now. Search, Refresh and the first load all go
 * through loadMedicalList. It reads credentials from the "userInfo" preferences, makes an
 * asynchronous Retrofit call and, on a good reply, replaces the list and installs a fresh
 * MedicalResultListNewAdapter. The date buttons seed a picker from the text shown in their field,
 * and the picker's listener writes the chosen date back, so each TextView holds the only copy of
 * its date.
 */
package com.velvirio.edmc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirio.edmc.ApiConfig.ApiConfig;
import com.velvirio.edmc.Service.ResultService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalResultListActivity extends AppCompatActivity {
    Toolbar toolbar;

    //----------views------------
    private RecyclerView recycleView;
    private ImageView ivNoRecord;
    // Search Area-----
    private Spinner spinnerType;
    private EditText etSearch;
    private TextView tvDateFrom;
    private TextView tvDateTo;
    private Button bDateFrom;
    private Button bDateTo;
    private ImageButton bSearch;
    private ImageButton bRefresh;
    private DatePickerDialog.OnDateSetListener mDateFromSetListener;
    private DatePickerDialog.OnDateSetListener mDateToSetListener;

    /**
     * Replaced by each loadMedicalList call; the Retrofit callbacks dismiss whichever dialog this
     * field holds when they run.
     */
    private ProgressDialog progressDoalog;
    private ResultService resultService;
    /**
     * Replaced on each successful load by a copy of the response body, and that copy is the list
     * the new adapter is given.
     */
    List<MedicalResultList> medicalResultList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_result_list);

        //----Toolbar Section----------------------------------
        toolbar = findViewById(R.id.toolbar_adv_search_layout);
        toolbar.setSubtitle("Medical Result");
        setSupportActionBar(toolbar);

        //---View Initialization section -Start----------------------------------------------------------------------
        // -- RecycleView ---------
        recycleView = findViewById(R.id.activity_medical_result_list);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(layoutManager);

        // No record Image
        ivNoRecord = findViewById(R.id.ivNoRecord);

        //----Spinner binding ---------------------------------------------------------------------------------------------
        spinnerType = findViewById(R.id.spinnerType);
        // These labels are shown in the spinner and also sent unchanged to the server as the
        // search criteria, so renaming one changes the request; index 0 is the entry Refresh
        // restores.
        List<String> list = new ArrayList<String>();
        list.add("Passport_No.");
        list.add("Name");
        list.add("Reg._Number");
        list.add("Inv._Number");
        list.add("Introducer");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_list_spinner, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(dataAdapter);

        //----EditText ------------------------------------------
        etSearch = findViewById(R.id.etSearch);

        // TextView Date_From.
        Date date = new Date();

        tvDateFrom = findViewById(R.id.tvDateFrom);
        CharSequence date_from = "";
        // Twelve hours is 1000*60*60*12 = 43,200,000 ms, well inside int range; before noon this
        // lands on the previous day's date, and from noon on it stays on today. The pattern gives
        // an unpadded month and a two-digit day, the same pattern the date buttons parse with.
        date_from = DateFormat.format("yyyy-M-dd", (date.getTime() - 1000 * 60 * 60 * 12));
        tvDateFrom.setText(date_from);

        // Date From Button
        bDateFrom = findViewById(R.id.bDateFrom);
        bDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                // The picker is seeded from the text on screen, so every writer of that text must
                // keep it parseable by this pattern; the listener's unpadded day still parses
                // because hyphens separate the fields.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
                Date d = null;
                try {
                    d = sdf.parse(tvDateFrom.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                int year = cal.get(Calendar.YEAR);
                // Calendar months are zero-based, which is what DatePickerDialog expects, so no
                // adjustment is needed here.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        MedicalResultListActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateFromSetListener, year, month, day);

                // Makes the dialog window's own background transparent so only the picker's themed
                // background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // The click listener reads this field only when the button is tapped, so assigning it
        // after setOnClickListener works: onCreate finishes before any tap can arrive.
        mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The picker reports a zero-based month, hence month+1; the day is not padded, so
                // day 5 is written as "5" where the default text would show "05".
                String date = year + "-" + (month+1) + "-" + day;
                tvDateFrom.setText(date);
            }
        };

        // TextView Date_To.
        tvDateTo = findViewById(R.id.tvDateTo);
        CharSequence date_to = "";
        // The to-date defaults to the current day.
        date_to = DateFormat.format("yyyy-M-dd", (date.getTime()));
        tvDateTo.setText(date_to);

        // Date To Button
        bDateTo = findViewById(R.id.bDateTo);
        bDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
                Date d = null;
                try {
                    d = sdf.parse(tvDateTo.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        MedicalResultListActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateToSetListener, year, month, day);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        mDateToSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                String date = year + "-" + (month+1) + "-" + day;
                tvDateTo.setText(date);
            }
        };

        // Search Button---------------------------------
        bSearch = findViewById(R.id.bSearch);
        bSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends whatever the fields show at the moment of the tap; the dates go in as
                // CharSequence and are turned into strings inside loadMedicalList.
                loadMedicalList(tvDateFrom.getText(),  tvDateTo.getText(), String.valueOf(spinnerType.getSelectedItem()), etSearch.getText().toString());

            }
        });

        // Refresh Button---------------------------------
        bRefresh = findViewById(R.id.bRefresh);
        bRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refresh resets every search input to its startup value before reloading, so it
                // repeats the first load using a new current time.
                spinnerType.setSelection(0);
                etSearch.setText("");

                Date date = new Date();
                CharSequence date_from = "";
                date_from = DateFormat.format("yyyy-M-dd", (date.getTime() - 1000 * 60 * 60 * 12));
                tvDateFrom.setText(date_from);

                CharSequence date_to = "";
                date_to = DateFormat.format("yyyy-M-dd", (date.getTime()));
                tvDateTo.setText(date_to);

                loadMedicalList(tvDateFrom.getText(), tvDateTo.getText(), String.valueOf(spinnerType.getSelectedItem()), etSearch.getText().toString());

            }
        });
        //---View Initialization section -End----------------------------------------------------------------------

        //--Load Medical Result Entry List---------------------------------------------------------------
        loadMedicalList(tvDateFrom.getText(), tvDateTo.getText(), String.valueOf(spinnerType.getSelectedItem()), etSearch.getText().toString());

    }

    /**
     * Only writes a log line; it makes no request and changes no state.
     */
    public void loadMoreData(){
        Log.d("Acti MSG","Loading more data from activity......................................");
    }

    // Medical Result---------------------------------------------------------------------------------
    private void loadMedicalList(CharSequence datefrom, CharSequence dateto, String criteria, String searchitem) {
        // Getting All SharedPreference
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Creating ProgressDialog
        progressDoalog = new ProgressDialog(MedicalResultListActivity.this);
        progressDoalog.setMessage("Collecting information....");
        progressDoalog.setTitle("Medical Result");
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDoalog.show();
        // Create Service---------------------------
        resultService = ApiConfig.getApiClient().create(ResultService.class);
        // The last two arguments are the fixed values "1" and "Submit" on every search; the others
        // come straight from the form and the stored login.
        Call<List<MedicalResultList>> call = resultService.getMedicalResultAll(
                sharedPreferences.getString("LoginId",""),
                sharedPreferences.getString("Password",""),
                String.valueOf(datefrom),
                String.valueOf(dateto),
                criteria,
                searchitem,
                "1",
                "Submit");
        // Fetching || Processing  Feed---------------------------
        call.enqueue(new Callback<List<MedicalResultList>>() {
            @Override
            public void onResponse(Call<List<MedicalResultList>> call, Response<List<MedicalResultList>> response) {
                // An HTTP error status and an empty body both take the toast branch, which leaves
                // the previously shown adapter in place.
                if(response.isSuccessful() && response.body()!=null) {
                    // get All Results
                    medicalResultList = new ArrayList<>(response.body());
                    progressDoalog.dismiss();

                    // populate to recycle view
                    MedicalResultListNewAdapter adapter = new MedicalResultListNewAdapter(
                            MedicalResultListActivity.this,
                            medicalResultList
                    );
                    recycleView.setAdapter(adapter);
                } else {
                    progressDoalog.dismiss();
                    Toast.makeText(MedicalResultListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<List<MedicalResultList>> call, Throwable t) {
                // Network and conversion failures arrive here, and the throwable's message is
                // shown as it is.
                progressDoalog.dismiss();
                Toast.makeText(MedicalResultListActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }

//  Back Button
    @Override
    public void onBackPressed() {
        // Back always opens UserAreaActivity and closes this screen, instead of returning to
        // whatever was below it in the task.
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }


}
