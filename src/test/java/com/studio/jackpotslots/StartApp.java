package com.studio.jackpotslots;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does and shows its first screen: prints the activity, its visible
 * texts and whether its music plays, and writes target/start-screen.png. Run it with the README's
 * start command; the test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private MediaPlayer music;

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer plays only media that it has been told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        Activity shown = AppLauncher.launch().get();
        if (shown.isFinishing()) {
            shown = AppLauncher.followToGame(shown).get();
        }
        View root = shown.getWindow().getDecorView();
        // The reels' images are decoded on Glide's own threads.
        for (int i = 0; i < 100 && !imagesLoaded(root); i++) {
            AppLauncher.idle(20);
            Thread.sleep(20);
        }
        System.out.println("Showing: " + shown.getClass().getName());
        printTexts(root);
        System.out.println("Music: " + (music.isPlaying() ? "playing" : "not playing") + ", "
                + (music.isLooping() ? "looping" : "not looping") + ", volume " + shadowOf(music).getLeftVolume());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    private static boolean imagesLoaded(View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null
                && view.getBackground() == null) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
