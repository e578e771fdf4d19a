/*
 * Daily background job that fetches the user's category list from the server and compares it with
 * the locally saved tags. On each run it injects its dependencies from the application component,
 * and it does nothing when no card number is stored. It works out added and removed categories as
 * set differences, logs them, and then saves the server's string as the new tags. Any exception in
 * these steps is printed, and the run still reports success.
 */
package com.cynoro.cynoro2.sync;

import android.text.TextUtils;

import com.evernote.android.job.DailyJob;
import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.data.CategoriesResponseDto;
import com.cynoro.cynoro2.settings.UrlBuilder;
import com.cynoro.cynoro2.settings.UserPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

import timber.log.Timber;

public class LegacySyncJob extends DailyJob {
  @Inject CategoriesService categoriesService;
  @Inject UrlBuilder urlBuilder;
  @Inject UserPreferences userPreferences;

  @Override protected DailyJobResult onRunDailyJob(Params params) {
    Timber.d("Start sync");
    // The job library creates this instance through the application's JobCreator, so the fields
    // must be injected here before they are used.
    CynoroApplication.from(getContext()).getAppComponent().inject(this);
    String cardNumber = userPreferences.getCardNumber();

    if (!TextUtils.isEmpty(cardNumber)) {
      try {
        String url = urlBuilder.getCategoriesUrl();
        // execute() runs the request synchronously on the job's worker thread, and only the first
        // element of the returned list is read.
        List<CategoriesResponseDto> body = categoriesService.getCategories(url, cardNumber).execute().body();

        String categoriesCommaSeparated = body.get(0).categories();
        Timber.d("categoriesCommaSeparated: %s", categoriesCommaSeparated);
        // Null or empty text gives no categories, while "1,4" gives {"1","4"}.
        String[] categoriesList = (TextUtils.isEmpty(categoriesCommaSeparated))
            ? new String[0]
            : categoriesCommaSeparated.split(",");
        Set<String> newCategories = new HashSet<>();
        Collections.addAll(newCategories, categoriesList);

        Set<String> existingTags = userPreferences.getTags();
        // With saved tags {1,2} and new categories {2,3}, removed is {1} and added is {3}.
        Set<String> categoriesToDelete = findRemoved(newCategories, existingTags);
        Set<String> categoriesToAdd = findAdded(newCategories, existingTags);

        Timber.d("categoriesToDelete: %s", categoriesToDelete.toString());
        Timber.d("categoriesToAdd: %s", categoriesToAdd.toString());
        if (!categoriesToAdd.isEmpty()) {
          JSONObject jo = new JSONObject();
          for (String key : categoriesToAdd) {
            // Each key gets a "cat" prefix, so category 3 becomes "cat3".
            jo.put("cat" + key, true);
          }
          Timber.d("JSONObject to add: %s", jo.toString());
        }

        if (!categoriesToDelete.isEmpty()) {
          Set<String> segmentsToDelete = new HashSet<>();
          for (String key : categoriesToDelete) {
            segmentsToDelete.add("cat" + key);
          }
        }

        // The unsplit server string is saved, so the next run diffs against exactly this response.
        userPreferences.setTags(categoriesCommaSeparated);
      } catch (Exception e) {
        e.printStackTrace();
        // Reports SUCCESS just like a normal finish, whereas SyncJob returns FAILURE in the same
        // place.
        return DailyJobResult.SUCCESS;
      }
    }
    return DailyJobResult.SUCCESS;
  }
  /**
   * Saved tags that are missing from the new set. The copy leaves both arguments unchanged.
   */
  private Set<String> findRemoved(Set<String> newTags, Set<String> existingTags) {
    Set<String> removed = new HashSet<>(existingTags);
    removed.removeAll(newTags);
    return removed;
  }

  /**
   * New categories that are not saved yet. It works on a copy, as findRemoved does.
   */
  private Set<String> findAdded(Set<String> newTags, Set<String> existingTags) {
    Set<String> added = new HashSet<>(newTags);
    added.removeAll(existingTags);
    return added;
  }
}
