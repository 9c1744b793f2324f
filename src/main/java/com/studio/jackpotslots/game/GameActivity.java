/*
 * Hosts the slot game screen: onCreate inflates the layout, goes fullscreen, starts looping
 * background music and installs the game fragment. After that, the toolbar button adds or pops a
 * wins-table fragment on the back stack. Fullscreen is reapplied whenever system UI visibility
 * changes or the window regains focus. The music player is created with the activity, started
 * muted, set to 0.2 volume in onResume, muted in onPause and released in onDestroy.
 */
package com.studio.jackpotslots.game;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.studio.jackpotslots.R;

import java.util.HashMap;

public final class GameActivity extends AppCompatActivity {
    /**
     * Created in the constructor so it exists before onCreate; startBackgroundMusic prepares it
     * and onDestroy releases it, after which it must not be used.
     */
    private final MediaPlayer backgroundPlayer;
    /**
     * Lazily created map from view id to the View found for it, filled only by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Static bridge that lets the anonymous listener in onCreate reach the private hideSystemUi.
     */
    public static final void handleSystemUiChange(GameActivity activity) {
        activity.hideSystemUi();
    }

    public static final void handleMenuClick(GameActivity activity) {
        activity.toggleMenuIcon();
    }

    public GameActivity() {
        super();
        this.backgroundPlayer = new MediaPlayer();
    }

    /**
     * A null bundle means a fresh start; on recreation the fragment manager restores the existing
     * game fragment, so replacing it again would build a second instance.
     */
    private final void setupFragment(Bundle bundle) {
        if (bundle == null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                    GameFragment.Companion.create(), GameFragment.Companion.getFragmentTag()).commit();
        }
    }

    private final void toggleMenuIcon() {
        // A non-empty back stack means the wins table is open: close it, otherwise open it
        int icon = this.getSupportFragmentManager().getBackStackEntryCount() > 0 ? R.drawable.table :
                R.drawable.close;

        // The chosen icon doubles as the action: table means the back stack is popped and the
        // button shows the table icon again, close means the wins table is added and the button
        // then offers close.
        if (icon == R.drawable.table)
            this.getSupportFragmentManager().popBackStack();
        else
            this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,
                    WinsTableFragment.Companion.newInstance(),
                    WinsTableFragment.Companion.getTAG()).addToBackStack(WinsTableFragment.Companion.getTAG()).commit();
        ((ImageView) this.findViewCached(R.id.toolbarMenuButton)).setImageResource(icon);
    }

    /**
     * Starts at zero volume; onResume, which follows onCreate, raises it to 0.2. An exception from
     * opening the asset or preparing the player is caught, so the screen still opens, just without
     * music.
     */
    private final void startBackgroundMusic() {
        try {
            AssetFileDescriptor afd = this.getAssets().openFd("backgroundMusic.mp3");
            MediaPlayer player = this.backgroundPlayer;
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            player.setVolume(0.0f, 0.0f);
            player.prepare();
            player.start();
            afd.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    @TargetApi(19)
    private final void hideSystemUi() {
        // Immersive sticky needs API 19; older devices keep only the FLAG_FULLSCREEN set in
        // onCreate.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = this.getWindow().getDecorView();
            // Immersive sticky fullscreen with hidden navigation
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Must be called after setContentView. A null result is stored, but a null from get triggers a
     * fresh findViewById, so a view that appears later is still found.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Closing the wins table through toggleMenuIcon also restores the toolbar icon, which a
        // plain back press would leave showing close.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.toggleMenuIcon();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_game);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ConstraintLayout) this.findViewCached(R.id.rootView)).setOnSystemUiVisibilityChangeListener((View.OnSystemUiVisibilityChangeListener) (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                GameActivity.handleSystemUiChange(GameActivity.this);
            }
        }));
        this.startBackgroundMusic();
        this.setupFragment(bundle);
        ((ImageView) this.findViewCached(R.id.toolbarMenuButton)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                GameActivity.handleMenuClick(GameActivity.this);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        this.backgroundPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.backgroundPlayer.setVolume(0.0f, 0.0f);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.backgroundPlayer.setVolume(0.2f, 0.2f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars can reappear while focus is elsewhere, so they are hidden again when focus returns.
        if (hasFocus) {
            this.hideSystemUi();
        }
    }
}
