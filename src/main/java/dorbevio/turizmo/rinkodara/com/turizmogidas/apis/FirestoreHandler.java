package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads events and news from Firestore. Each callback gets the documents mapped to models with
 * their document ids; a failed read gives an empty list, so the caller still gets its answer.
 */
public class FirestoreHandler {
    private static final String TAG = FirestoreHandler.class.getSimpleName();

    public static final String COLLECTION_EVENTS = "events";
    public static final String COLLECTION_NEWS = "news";
    /**
     * News documents keep their publish date under this field (see NewsModel.setDateStart).
     */
    private static final String FIELD_NEWS_DATE = "dateStart";

    public interface EventListCallback {
        void onReceived(EventListData data);
    }

    public interface NewsListCallback {
        void onReceived(List<NewsModel> data);
    }

    /**
     * Events shown in the user's language, at most limit of them, in no set order (sortByDate
     * orders them).
     */
    public static void getEventList(int limit, EventListCallback callback) {
        Log.d(TAG, "getEventList(" + limit + ")");
        FirebaseFirestore.getInstance().collection(COLLECTION_EVENTS)
                .whereArrayContains(EventModel.FIELD_ACTIVE_LANGS, App.user.getUserLangTag())
                .limit(limit)
                .get()
                .addOnSuccessListener(snapshot -> {
                    List<EventModel> list = new ArrayList<>();
                    for (QueryDocumentSnapshot document : snapshot) {
                        EventModel event = document.toObject(EventModel.class);
                        event.setId(document.getId());
                        list.add(event);
                    }
                    Log.d(TAG, "getEventList() received " + list.size());
                    callback.onReceived(new EventListData(list));
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "getEventList() failed: " + e.getMessage());
                    callback.onReceived(new EventListData(new ArrayList<>()));
                });
    }

    /**
     * The newest news items first, at most limit of them.
     */
    public static void getNewsList(int limit, NewsListCallback callback) {
        Log.d(TAG, "getNewsList(" + limit + ")");
        FirebaseFirestore.getInstance().collection(COLLECTION_NEWS)
                .orderBy(FIELD_NEWS_DATE, Query.Direction.DESCENDING)
                .limit(limit)
                .get()
                .addOnSuccessListener(snapshot -> {
                    List<NewsModel> list = new ArrayList<>();
                    for (QueryDocumentSnapshot document : snapshot) {
                        NewsModel news = document.toObject(NewsModel.class);
                        news.setId(document.getId());
                        list.add(news);
                    }
                    Log.d(TAG, "getNewsList() received " + list.size());
                    callback.onReceived(list);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "getNewsList() failed: " + e.getMessage());
                    callback.onReceived(new ArrayList<>());
                });
    }

    public static class EventListData {
        private final List<EventModel> list;

        public EventListData(List<EventModel> list) {
            this.list = list;
        }

        /**
         * Earliest start first (EventModel's natural order).
         */
        public void sortByDate() {
            Collections.sort(list);
        }

        public List<EventModel> getList() {
            return list;
        }
    }
}
