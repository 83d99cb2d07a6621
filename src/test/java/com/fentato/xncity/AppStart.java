package com.fentato.xncity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches WelComeActivity (with MyApp and the real manifest) against the station
 * server replacement, waits until it opens MainActivity, prints MainActivity's visible texts and saves a
 * PNG of it to target/start-screen.png. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        WelComeActivity welcome = start(WelComeActivity.class);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        System.out.println("WelComeActivity opened: " + (next[0] == null ? "nothing" : next[0].getComponent().getClassName()));
        Activity main = start(MainActivity.class, next[0] == null ? new Intent(welcome, MainActivity.class) : next[0]);
        settle(3000);
        View root = main.getWindow().getDecorView();
        System.out.println("MainActivity shows: " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
