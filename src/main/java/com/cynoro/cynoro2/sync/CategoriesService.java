/*
 * Retrofit calls to the club server, each taking its URL through @Url and sending the card number
 * as member_id. login emits the parsed reply as an Observable, while getCategories returns a Call
 * that the caller executes.
 */
package com.cynoro.cynoro2.sync;

import com.cynoro.cynoro2.data.CategoriesResponseDto;
import com.cynoro.cynoro2.data.LoginResponseDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface CategoriesService {
  @GET Observable<LoginResponseDto> login(@Url String url, @Query("member_id") String username,
      @Query("member_sn") String password);

  /**
   * member_id is appended after any query already in the URL, as the sync test's expected path
   * shows.
   */
  @GET Call<List<CategoriesResponseDto>> getCategories(@Url String url,
      @Query("member_id") String cardNumber);
}
