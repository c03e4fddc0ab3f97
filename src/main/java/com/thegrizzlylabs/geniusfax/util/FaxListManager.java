/*
 * Caches the fax list as a JSON array in a private internal file and refreshes it from the API.
 * `getFaxList` reads the cache synchronously; when there is none or it cannot be parsed, it
 * returns null and starts a refresh. A successful refresh sorts the list, rewrites the file and
 * hands the list to the fragment. A failed refresh hands the error message to the fragment.
 * `removeFaxList` is static so that sign-out can delete the cache without an instance.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiFaxList;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListFragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FaxListManager {

    private static final String TAG = "FaxListManager";
    private static final String FAX_LIST_FILENAME = "fax_list";

    private FaxListFragment fragment;
    private Context context;

    public FaxListManager(Context context, FaxListFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * A missing file means nothing is cached yet and is passed over silently. Malformed JSON is
     * reported and treated as no cache. Any other read error is rethrown unchecked.
     */
    public List<Fax> getFaxList() {
        try {
            FileInputStream inputStream = context.openFileInput(FAX_LIST_FILENAME);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String str;
            // Lines are joined without separators. This loses nothing, because Gson's default
            // output written by `storeFaxList` contains no raw line breaks and JSON ignores
            // whitespace between tokens.
            while((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
            }

            inputStream.close();

            // An empty file makes `fromJson` return null, which falls through to the refresh
            // below.
            Fax[] faxList = new Gson().fromJson(stringBuilder.toString(), Fax[].class);

            if (faxList != null) {
                // `Arrays.asList` gives a fixed-size list backed by the parsed array.
                return Arrays.asList(faxList);
            }
        } catch (FileNotFoundException e) {
            //nothing to do here
        } catch (JsonSyntaxException e) {
            LogUtil.reportCaughtException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // This is reached for a missing file, empty content or unparsable JSON; the caller gets
        // null now and the fetched list arrives later through the fragment callback.
        updateFaxList();
        return null;
    }

    private void storeFaxList(List<Fax> list) {
        try {
            // `MODE_PRIVATE` replaces any earlier file content rather than appending to it.
            FileOutputStream outputStream = context.openFileOutput(FAX_LIST_FILENAME, Context.MODE_PRIVATE);
            PrintStream printStream = new PrintStream(outputStream);

            Gson gson = new Gson();
            printStream.print(gson.toJson(list));

            printStream.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void removeFaxList(Context context) {
        context.deleteFile(FAX_LIST_FILENAME);
    }

    public void updateFaxList() {
        // Each call sends a new request; its result is delivered only to the fragment given to the
        // constructor.
        ApiUtil.createService(context).getFaxList().enqueue(new FaxListCallback(context));
    }

    class FaxListCallback extends GeneralCallback<ApiFaxList> {

        public FaxListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiFaxList apiFaxList) {
            LogUtil.log(TAG, "Refresh of fax list successful");

            // Sorted by Fax's natural ordering, so the cached list and the list shown in the
            // fragment share that order. A reply without a list is not cached and shows as empty.
            if (apiFaxList != null && apiFaxList.faxes != null) {
                Collections.sort(apiFaxList.faxes);
                storeFaxList(apiFaxList.faxes);
            }
            if (fragment != null) {
                fragment.onFaxListUpdated(apiFaxList == null ? null : apiFaxList.faxes);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            if (fragment != null) {
                // On failure the cached file is left untouched.
                fragment.onFaxListUpdateFailure(errorMessage);
            }
        }
    }

}
