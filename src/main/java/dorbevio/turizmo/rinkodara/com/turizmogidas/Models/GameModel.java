/*
 * Describes one game through public fields set by whoever builds it. Its photo and its task list
 * are loaded from the database on first use and then kept. getAllMedia gathers the game's photo
 * followed by every task's media.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One game of a city: its description and the tasks (questions) played in order.
 */
public class GameModel extends MyObject {

    /**
     * Intent extra key of the game id.
     */
    public static final String GAME_ID = "game_id";

    public int gameId;
    public int cityId;
    public String name;
    public String description;
    public String travelType;
    public double startLat, startLng;
    public int orderNr;
    public boolean isCached;
    /**
     * Media row id read by getPhotoMedia; 0 or less means the game has no photo.
     */
    public int photoResId;
    public long dataSize;
    public int difficulty;
    public int duration;
    public int distance;

    private MediaModel photoMedia;
    /**
     * Null until the first getQuestions call, then kept for the life of this object.
     */
    private List<GameQuestionModel> questions;

    @Override
    public int getId() {
        return gameId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public CharSequence getNameForUI() {
        return getName();
    }

    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photoResId > 0) {
            photoMedia = MediaModel.byId(photoResId);
        }
        return photoMedia;
    }

    /**
     * The game's tasks ordered by their order number, read once and then kept, so every call
     * returns the same task objects.
     */
    public List<GameQuestionModel> getQuestions() {
        if (questions == null) {
            // The Dao result is copied into a new list, so the sort below reorders only that copy.
            List<GameQuestionModel> list = new ArrayList<>(new GameQuestionDao().getByGameId(gameId));
            // A null order number counts as 0. For example, orders 2, null, 1 come out as null, 1,
            // 2. Collections.sort is stable, so tasks with equal orders keep the Dao's order.
            Collections.sort(list, (a, b) -> Integer.compare(
                    a.getOrderNr() == null ? 0 : a.getOrderNr(),
                    b.getOrderNr() == null ? 0 : b.getOrderNr()));
            questions = list;
        }
        return questions;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        media.add(getPhotoMedia());
        media.removeAll(Collections.singleton(null));
        return media;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        List<MediaModel> media = getBelongingMedia();
        // Each task's media is appended after the game photo. Duplicates shared between tasks are
        // kept.
        for (GameQuestionModel question : getQuestions()) {
            media.addAll(question.getAllMedia());
        }
        // Removes any null entries the task lists contributed.
        media.removeAll(Collections.singleton(null));
        return media;
    }
}
