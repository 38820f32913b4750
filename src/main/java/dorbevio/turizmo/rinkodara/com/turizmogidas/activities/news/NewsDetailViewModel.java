/*
 * Reads one news document by id from Firestore and publishes the result through two LiveData
 * values, the model on success or an error code otherwise. A read that finds no document sets
 * ERROR_NOT_FOUND, and a failed read sets ERROR_LOAD_FAILED. Each call starts a new read without
 * cancelling an earlier one, so the value that arrives last is what observers end up seeing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.FirebaseFirestore;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

/**
 * Loads one news entry from the Firestore "news" collection for NewsDetailActivity. A missing
 * document or a failed read is reported through getError.
 */
public class NewsDetailViewModel extends ViewModel {
    private static final String TAG = NewsDetailViewModel.class.getSimpleName();

    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_LOAD_FAILED = 2;

    private final MutableLiveData<NewsModel> newsModel = new MutableLiveData<>();
    private final MutableLiveData<Integer> error = new MutableLiveData<>();

    public void loadEntry(String id) {
        Log.d(TAG, "loadEntry() " + id);
        FirebaseFirestore.getInstance().collection(FirestoreHandler.COLLECTION_NEWS).document(id).get()
                .addOnSuccessListener(document -> {
                    if (document == null || !document.exists()) {
                        Log.d(TAG, "news not found: " + id);
                        error.setValue(ERROR_NOT_FOUND);
                        return;
                    }
                    NewsModel news = document.toObject(NewsModel.class);
                    // The id is taken from the document itself, so the model carries the id it was
                    // loaded by even when its fields hold none.
                    news.setId(document.getId());
                    newsModel.setValue(news);
                })
                .addOnFailureListener(e -> {
                    Log.d(TAG, "news load failed: " + e.getMessage());
                    error.setValue(ERROR_LOAD_FAILED);
                });
    }

    public LiveData<NewsModel> getNewsModel() {
        return newsModel;
    }

    public LiveData<Integer> getError() {
        return error;
    }
}
