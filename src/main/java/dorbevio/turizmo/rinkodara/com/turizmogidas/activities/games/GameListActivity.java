/*
 * Lists the games of one city, read from GameDao by the city id in the launch intent, and starts a
 * tapped game in QuizActivity for a result. GameAdapter binds each game's display name and, when
 * it has a photo, loads the image with Glide; a row click calls startGame. When QuizActivity
 * returns RESULT_OK with data, onActivityResult reads the incorrect-answer count and shows it in a
 * dialog. Up navigation is on unless the intent carries true under DISABLE_UP_NAV.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;

import java.util.List;

/**
 * Games of one city. A tap starts the game in QuizActivity; when the game ends, its count of
 * incorrect answers is shown.
 */
public class GameListActivity extends BaseActivity {
    private static final String TAG = GameListActivity.class.getSimpleName();
    /**
     * Intent extra key for the city id, written by newInstance and read in onCreate.
     */
    private static final String CITY_ID = "cityId";
    /**
     * Put by GameRegionListActivity when this screen is opened directly as the games entry point.
     */
    private static final String DISABLE_UP_NAV = "dis";

    /**
     * Builds the intent for this screen without DISABLE_UP_NAV, so a screen opened this way shows
     * Up navigation.
     */
    public static Intent newInstance(Context context, int cityId) {
        Intent intent = new Intent(context, GameListActivity.class);
        intent.putExtra(CITY_ID, cityId);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.game_list_act);
        setTitle(R.string.game_list_title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing extra defaults to false, which leaves Up enabled; only an explicit true turns
        // it off.
        boolean upEnabled = !getIntent().getBooleanExtra(DISABLE_UP_NAV, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled);
        getSupportActionBar().setHomeButtonEnabled(upEnabled);

        // Without the extra the id is -1, and GameDao is then asked for the games of city -1.
        int cityId = getIntent().getIntExtra(CITY_ID, -1);
        // The list comes straight back from the DAO call, so the adapter gets it before the screen
        // is first drawn.
        List<GameModel> games = new GameDao().getByCity(cityId);
        Log.d(TAG, "city " + cityId + " games: " + games.size());

        RecyclerView recyclerView = findViewById(R.id.gameRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new GameAdapter(games));
    }

    private void startGame(GameModel game) {
        Intent intent = new Intent(this, QuizActivity.class);
        // The game is identified to QuizActivity only by its id under the GameModel.GAME_ID key.
        intent.putExtra(GameModel.GAME_ID, game.getId());
        startActivityForResult(intent, QuizActivity.QUIZ_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, a cancelled quiz or a null result intent show nothing.
        if (requestCode == QuizActivity.QUIZ_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The key must match the one QuizActivity puts in its result; if it is absent the
            // dialog reports 0.
            int incorrectAnswers = data.getIntExtra("incorrectAnswers", 0);
            Log.d(TAG, "game finished, incorrectAnswers " + incorrectAnswers);
            // The OK button has a null listener, so it only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.game_result_title)
                    .setMessage(getString(R.string.game_result_incorrect_answers, incorrectAnswers))
                    .setPositiveButton(R.string.action_button_ok, null)
                    .show();
        }
    }

    /**
     * Keeps the list it was given as is; item count and positions come straight from it.
     */
    private class GameAdapter extends RecyclerView.Adapter<GameViewHolder> {
        private final List<GameModel> games;

        GameAdapter(List<GameModel> games) {
            this.games = games;
        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_list_item, parent, false);
            return new GameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            GameModel game = games.get(position);
            holder.name.setText(game.getNameForUI());
            MediaModel photo = game.getPhotoMedia();
            // Visibility is set in both branches because a recycled holder may still show the
            // previous game's image state.
            if (photo != null) {
                Glide.with(GameListActivity.this).load(photo.getAnyUrl()).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            // The listener captures this position's game; rebinding a recycled holder replaces it
            // with the new one.
            holder.itemView.setOnClickListener(v -> startGame(game));
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }

    private static class GameViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;

        GameViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.game_img);
            name = v.findViewById(R.id.game_name);
        }
    }
}
