/*
 * Declares one Retrofit GET call that sends login, date range, criteria, search and page as query
 * parameters and returns a Call yielding a list of MedicalResultList.
 */
package com.velvirio.edmc.Service;

import com.velvirio.edmc.MedicalResultList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ResultService {
    /**
     * The relative path resolves against the Retrofit base URL, and Retrofit leaves out any null
     * argument's parameter.
     */
    @GET("getMedicalResultAll.php")
    Call<List<MedicalResultList>> getMedicalResultAll(
            @Query("login_id") String login_id,
            @Query("password") String password,
            @Query("date_from") String date_from,
            @Query("date_to") String date_to,
            @Query("criteria") String criteria,
            @Query("search") String search,
            @Query("page") String page,
            @Query("submit") String submit
    );
}
